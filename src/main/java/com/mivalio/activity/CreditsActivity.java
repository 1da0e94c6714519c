/*
 * Shows the wallet transaction history for one day, picked from a month calendar grid. onCreate
 * loads today's history. Tapping the date label opens the calendar panel, and the previous and
 * next buttons move it by month. The getHistory callback formats a tapped day as yyyy-MM-dd and
 * passes it to getData. A successful fetch replaces the list adapter, stores the date in
 * selectedDate and slides the calendar away. The month (0-based, as in java.util.Calendar) and
 * year fields are shared by every render method.
 */
package com.mivalio.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mivalio.R;
import com.mivalio.adapters.CalendarAdapter;
import com.mivalio.adapters.CreditAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.CustomAlertDialog;
import com.mivalio.listener.CalendarListener;
import com.mivalio.models.BaseModel;
import com.mivalio.models.DateInfo;
import com.mivalio.models.DateItem;
import com.mivalio.models.DateTasks;
import com.mivalio.models.WalletHistory;
import com.mivalio.models.WalletHistoryData;
import com.mivalio.plugin.MyGridView;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import retrofit2.Call;

/*****This activity displays the history of wallet transactions *****/
public class CreditsActivity extends BaseActivity implements View.OnClickListener, CalendarListener, CreditAdapter.ClickListener {
    private RecyclerView rvCredit;
    private LinearLayout llDetails;
    private MyGridView gvCalendar;
    private TextView tvMonthYear;
    private DateUtils dateUtils;
    /**
     * Zero-based month and calendar year of the grid being shown. renderPreviousMonth and
     * renderNextMonth wrap at 0 and 11.
     */
    private int month, year;
    private CalendarAdapter calendarAdapter;
    private ProgressBar pbLoadingCalendar;
    private CreditAdapter creditAdapter;
    /**
     * Today's date without its time part. It is highlighted until a fetch for another day
     * succeeds.
     */
    private String currentDate;
    /**
     * The 42 cells (six weeks of seven days) rebuilt for each month by renderMonthOnCalendar.
     */
    private ArrayList<DateInfo> dateInfoList;
    private View layoutCalender;
    private TextView tvHeading;
    private TextView tvCalendar, tvHeaderOption;
    /**
     * Stays null until the first fetch succeeds, then holds the date whose history is listed.
     */
    private String selectedDate;
    private ImageView ivCalendarOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        init();
        // Keeps the text before the first space of today's timestamp. That is the same date form
        // that getData sends and isDateSelected parses.
        currentDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        getData(currentDate);
    }

    private void init() {
        mActivity = this;
        tvHeading = findViewById(R.id.tvHeading);
        tvHeading.setText(R.string.history);
        tvHeaderOption = findViewById(R.id.tvHeaderOption);
        rvCredit = findViewById(R.id.rvCredit);
        layoutCalender = findViewById(R.id.layout_calendar_view);
        layoutCalender.setVisibility(View.GONE);
        ivCalendarOverlay = findViewById(R.id.ivCalendarOverlay);
        ivCalendarOverlay.setVisibility(View.GONE);
        dateUtils = DateUtils.getInstance();
        llDetails = findViewById(R.id.llDetails);
        tvMonthYear = findViewById(R.id.tvMonthYear);
        pbLoadingCalendar = findViewById(R.id.pbLoadingCalendar);
        gvCalendar = findViewById(R.id.gvCalendar);
        tvCalendar = findViewById(R.id.tvCalendar);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        tvMonthYear.setOnClickListener(this);
        // Must run after gvCalendar and tvMonthYear are looked up, because it renders into both.
        renderCurrentMonth();
        rvCredit.setLayoutManager(new LinearLayoutManager(this));
        Utils.setOnClickListener(this, findViewById(R.id.llBack), ivCalendarOverlay, tvMonthYear, findViewById(R.id.llCloseCalender), tvCalendar);
        // The credit badge appears only when credits are enabled. A balance of zero or less shows
        // the no-credits text, otherwise the number itself.
        if (AppConfig.getConfig(this).getIsCreditEnabled()) {
            tvHeaderOption.setVisibility(View.VISIBLE);
            if (AppConfig.getCredits(mActivity) <= 0) {
                tvHeaderOption.setText(mActivity.getString(R.string.no_credits));
                tvHeaderOption.setBackgroundResource(R.drawable.app_button_background_slightly_rounded);
                tvHeaderOption.setTextColor(ContextCompat.getColor(this, R.color.white_100));
            } else {
                tvHeaderOption.setText("" + AppConfig.getCredits(mActivity));
                tvHeaderOption.setBackgroundResource(R.drawable.app_button_background_slightly_rounded);
                tvHeaderOption.setTextColor(ContextCompat.getColor(this, R.color.white_100));
            }
        }
        tvCalendar.setText(DateUtils.getInstance().getTodaysDate().split(" ")[0]);
    }


    @Override
    public void onClick(View v) {
        // Clicks that Utils.preventMultipleClicks rejects are dropped before any view is handled.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.btnPrevious:
                renderPreviousMonth();
                break;
            case R.id.btnNext:
                renderNextMonth();
                break;
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.tvMonthYear:
                renderCurrentMonth();
                break;
            case R.id.ivCalendarOverlay:
            case R.id.llCloseCalender:
                // Closing after another day was loaded redraws the grid, so the cells ask
                // isDateSelected again and the highlight moves.
                if (selectedDate != null && !currentDate.equals(selectedDate)) {
                    calendarAdapter.notifyDataSetChanged();
                }
                manageCalenderVisibility(true);
                break;
            case R.id.tvCalendar:
                manageCalenderVisibility(false);
                break;
        }
    }

    /**
     * With hide true, the panel slides up and the overlay fades, and the views are only swapped to
     * GONE and llDetails when the slide ends. With hide false, the grid is rebuilt and then
     * dropped in.
     */
    private void manageCalenderVisibility(boolean hide) {
        if (hide) {
            YoYo.with(Techniques.SlideOutUp).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    YoYo.with(Techniques.FadeOut).duration(350).playOn(ivCalendarOverlay);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    layoutCalender.setVisibility(View.GONE);
                    ivCalendarOverlay.setVisibility(View.GONE);
                    llDetails.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).playOn(layoutCalender);
        } else {
            // Rebuilds the grid from the month and year fields as they stand, so reopening keeps
            // the month last browsed rather than jumping back to today.
            renderAndFetch();
            YoYo.with(Techniques.BounceInDown).duration(500).
                    withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            layoutCalender.setVisibility(View.VISIBLE);
                            ivCalendarOverlay.setVisibility(View.GONE);
                            llDetails.setVisibility(View.GONE);
                            YoYo.with(Techniques.FadeIn).duration(550).playOn(ivCalendarOverlay);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(layoutCalender);
        }
    }

    private void renderAndFetch() {
        setMonthYear();
        renderMonthOnCalendar();
    }

    private void setMonthYear() {
        // Day 1 of the zero-based month formatted as "MMMM yyyy", so month 11 becomes December of
        // that year.
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        Date d = calendar.getTime();
        @SuppressLint("SimpleDateFormat")
        DateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        String text = simpleDateFormat.format(d);
        tvMonthYear.setText(text);
    }

    private void renderMonthOnCalendar() {
        // Builds the cells in three passes: the month's own days, then trailing days of the
        // previous month inserted at the front, then 1, 2, … to fill 42. Previous-month and
        // next-month cells are flagged as extra.
        dateInfoList = new ArrayList<>();
        ArrayList<DateItem> items = dateUtils.getAllDatesInMonth(month, year);
        DateItem item = items.get(0);
        GregorianCalendar cal = new GregorianCalendar(item.getYear(), item.getMonth(), item.getDay());
        int dow = dateUtils.get(cal, Calendar.DAY_OF_WEEK);
        int lastday;
        // The month before January is December of the previous year.
        if (month == 0) {
            lastday = dateUtils.getDaysCount(11, year - 1);
        } else {
            lastday = dateUtils.getDaysCount(month - 1, year);
        }
        for (DateItem dateItem : items) {
            DateInfo info = new DateInfo();
            info.setDateItem(dateItem);
            dateInfoList.add(info);
        }
        // This assumes dateUtils.get yields Calendar.DAY_OF_WEEK, where Sunday is 1, so dow - 1
        // cells are inserted at the front. Take a month that starts on Wednesday (dow 4) after a
        // 30-day month: 30, 29 and 28 are each inserted at index 0, so they end up in the order
        // 28, 29, 30.
        for (int j = 0; j < dow - 1; j++) {
            DateItem dateItem = DateItem.create(lastday - j);
            DateInfo info = new DateInfo();
            info.setDateItem(dateItem);
            info.setIsExtra(true);
            dateInfoList.add(0, info);
        }
        // Continuing the example, a 31-day month gives 3 + 31 = 34 cells, so 8 trailing cells
        // numbered 1 to 8 are added.
        int extraDates = 42 - dateInfoList.size();
        for (int k = 1; k <= extraDates; k++) {
            DateItem dateItem = DateItem.create(k);
            DateInfo info = new DateInfo();
            info.setDateItem(dateItem);
            info.setIsExtra(true);
            dateInfoList.add(info);
            items.add(DateItem.create(k));
        }
        invokeAdapter();
    }

    private void invokeAdapter() {
        // A new adapter is created for each render instead of reusing the old one's data.
        calendarAdapter = new CalendarAdapter(CreditsActivity.this, dateInfoList);
        gvCalendar.setAdapter(calendarAdapter);
    }

    private void renderCurrentMonth() {
        int currentMonth = dateUtils.getCurrentMonth();
        int currentYear = dateUtils.getCurrentYear();
        // Only re-renders when the month or year differs. Both fields start at 0, so the first
        // call from init normally renders.
        if (this.month != currentMonth || this.year != currentYear) {
            this.month = currentMonth;
            this.year = currentYear;
            renderAndFetch();
        }
    }

    @Override
    public void getHistory(DateItem dateItem) {
        // DateItem months are zero-based, so one is added and both parts are zero-padded. Month
        // index 2 and day 5 give "-03-05".
        int mnth = dateItem.getMonth() + 1;
        String month = mnth < 10 ? ("0" + mnth) : ("" + mnth);
        int dat = dateItem.getDay();
        String day = dat < 10 ? ("0" + dat) : ("" + dat);
        getData(dateItem.getYear() + "-" + month + "-" + day);
    }

    @Override
    public boolean isDateSelected(DateItem item) {
        // The date last shown (today until another is picked) is highlighted.
        Date date = DateUtils.getInstance().getDate((selectedDate == null ? currentDate : selectedDate) + " 00:00:00");
        // Calendar.MONTH is also zero-based, so it compares directly with DateItem.getMonth().
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        int day = calender.get(Calendar.DATE);
        int month = calender.get(Calendar.MONTH);
        int year = calender.get(Calendar.YEAR);
        return ((item.getDay() == day) &&
                (item.getMonth() == month) &&
                (item.getYear() == year));
    }

    private void renderPreviousMonth() {
        if (month == 0) {
            month = 11;
            year -= 1;
        } else {
            month -= 1;
        }
        renderAndFetch();
    }

    private void renderNextMonth() {
        if (month == 11) {
            month = 0;
            year += 1;
        } else {
            month += 1;
        }
        renderAndFetch();
    }

    /**
     * Sends the access token, device type and a yyyy-MM-dd date to the wallet history endpoint.
     * All view updates happen only in success.
     */
    private void getData(final String date) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("app_device_type", Dependencies.getDeviceType());
        builder.add("date", date);
        Call<BaseModel> call = RestClient.getApiInterface(this).getWalletHistory(builder.build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // The response body is read as an array of WalletHistory and copied into a list
                // for the adapter.
                WalletHistory[] historyData = baseModel.toResponseModel(WalletHistory[].class);
                WalletHistoryData walletHistoryData = new WalletHistoryData();
                walletHistoryData.setData(new ArrayList<>(Arrays.asList(historyData)));
                creditAdapter = new CreditAdapter(mActivity, walletHistoryData.getData(), CreditsActivity.this);
                rvCredit.setAdapter(creditAdapter);
                // The label, the selected date and the calendar's closing are updated only after a
                // successful response. A failed fetch leaves the previous day's list and highlight
                // in place.
                tvCalendar.setText(date);
                selectedDate = date;
                manageCalenderVisibility(true);
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    @Override
    public void onItemClick(int pos, String refunable) {

        // Tapping a history row shows that row's message text in a dialog.
        CustomAlertDialog alertDialog = new CustomAlertDialog.Builder(CreditsActivity.this).message(refunable).build();
        alertDialog.show();
    }

    @Override
    public void updateCalender(DateTasks tasks) {

    }
}

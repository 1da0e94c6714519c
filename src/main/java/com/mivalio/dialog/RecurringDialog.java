/*
 * Provides a dialog for choosing which weekdays a booking repeats on and when the repetition ends.
 * The end is either one week after the booking time or a date the user picks, up to three months
 * after it. Subclasses get the result through recurringDoneClicked: a JSON map from day keys "0"
 * (Sunday) to "6" (Saturday) with the value 1 or 0, the end date with time 23:59:00, and whether
 * "this week only" was chosen. Cancel calls recurringCancelClicked instead. onCreate sets up the
 * window, and init() binds the views, registers listeners, parses bookingTime, computes the
 * week-only end and then restores any earlier selection, in that order. The two end-date
 * checkboxes act as mutually exclusive, and picking a date needs the hosting activity to be a
 * CheckOutActivity.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.fragment.picker.DatePickerFragment;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecurringDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
    private CheckBox cbSun, cbMon, cbTues, cbWed, cbThurs, cbFri, cbSat, cbThisWeek, cbThrough;
    private Button btnDone, btnCancel;
    private TextView tvSelectDate;
    private final String TAG = RecurringDialog.class.getSimpleName();
    /**
     * Set when restoring an earlier through-date. While true, checking cbThrough reuses
     * alreadySelectedDate instead of opening the picker, and nothing resets it afterwards.
     */
    private boolean isAuto = false;
    private Activity mContext;
    /**
     * bookingTime, alreadySelectedDate and thisWeekOnlyDate use "yyyy-MM-dd HH:mm:ss".
     * selectedDate is a "yyyy-MM-dd" day followed by " 23:59:00".
     */
    private String bookingTime, selectedDate, thisWeekOnlyDate, alreadySelectedDate;
    private Calendar calendar;
    private Date bookingDate;
    private JSONObject alreadySelected;
    private boolean isOnlyWeek;

    public abstract void recurringDoneClicked(JSONObject jsonObject, String selectedDate, boolean isOnlyWeek);

    public abstract void recurringCancelClicked();

    public RecurringDialog(Activity context, String bookingTime, JSONObject alreadySelected, String alreadySelectedDate, boolean isOnlyWeek) {
        super(context);
        this.mContext = context;
        this.bookingTime = bookingTime;
        this.alreadySelected = alreadySelected;
        this.alreadySelectedDate = alreadySelectedDate;
        this.isOnlyWeek = isOnlyWeek;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_recurring);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        init();
    }

    /**
     * Restores checkbox state from a map shaped like the one selectedObject builds.
     * get(...).equals(1) matches only an Integer 1, so a stored string "1" or a long 1 leaves that
     * day unchecked. Listeners are already registered, so each setChecked here fires
     * onCheckedChanged.
     */
    private void setSelectedData() {
        try {
            if (alreadySelected.has("0") && (alreadySelected.get("0").equals(1))) {
                cbSun.setChecked(true);
            }
            if (alreadySelected.has("1") && (alreadySelected.get("1").equals(1))) {
                cbMon.setChecked(true);
            }
            if (alreadySelected.has("2") && (alreadySelected.get("2").equals(1))) {
                cbTues.setChecked(true);
            }
            if (alreadySelected.has("3") && (alreadySelected.get("3").equals(1))) {
                cbWed.setChecked(true);
            }
            if (alreadySelected.has("4") && (alreadySelected.get("4").equals(1))) {
                cbThurs.setChecked(true);
            }
            if (alreadySelected.has("5") && (alreadySelected.get("5").equals(1))) {
                cbFri.setChecked(true);
            }
            if (alreadySelected.has("6") && (alreadySelected.get("6").equals(1))) {
                cbSat.setChecked(true);
            }
            // An end option is restored only when at least one day was restored.
            if (cbSun.isChecked() || cbMon.isChecked() || cbTues.isChecked() || cbWed.isChecked() || cbThurs.isChecked() || cbFri.isChecked() || cbSat.isChecked()) {
                if (isOnlyWeek) {
                    cbThisWeek.setChecked(true);
                } else {
                    // isAuto must be set before cbThrough is checked. Otherwise the change handler
                    // would open the date picker instead of reusing alreadySelectedDate.
                    isAuto = true;
                    cbThrough.setChecked(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        cbSun = (CheckBox) findViewById(R.id.cbSun);
        cbMon = (CheckBox) findViewById(R.id.cbMon);
        cbTues = (CheckBox) findViewById(R.id.cbTues);
        cbWed = (CheckBox) findViewById(R.id.cbWed);
        cbThurs = (CheckBox) findViewById(R.id.cbThurs);
        cbFri = (CheckBox) findViewById(R.id.cbFri);
        cbSat = (CheckBox) findViewById(R.id.cbSat);
        cbThisWeek = (CheckBox) findViewById(R.id.cbThisWeek);
        cbThrough = (CheckBox) findViewById(R.id.cbThrough);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        tvSelectDate = (TextView) findViewById(R.id.tvSelectDate);
        setListener();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(bookingTime);
            System.out.println(date);
            bookingDate = date;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adds six days to the booking time, keeping its clock time. For example, a booking on a
        // Monday at 10:00 gives the following Sunday at 10:00 as the week-only end.
        Calendar c = Calendar.getInstance();
        c.setTime(bookingDate);
        c.add(Calendar.DAY_OF_YEAR, 6);
        thisWeekOnlyDate = formatter.format(c.getTime());
        setSelectedData();
    }

    private void setListener() {
        cbSun.setOnCheckedChangeListener(this);
        cbMon.setOnCheckedChangeListener(this);
        cbTues.setOnCheckedChangeListener(this);
        cbWed.setOnCheckedChangeListener(this);
        cbThurs.setOnCheckedChangeListener(this);
        cbFri.setOnCheckedChangeListener(this);
        cbSat.setOnCheckedChangeListener(this);
        cbThisWeek.setOnCheckedChangeListener(this);
        cbThrough.setOnCheckedChangeListener(this);
        btnDone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvSelectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                doneBtnClicked();
                break;
            case R.id.btnCancel:
                recurringCancelClicked();
                RecurringDialog.this.dismiss();
                break;
            case R.id.tvSelectDate:
                // Tapping the date label reopens the picker only in through-date mode.
                if (!cbThisWeek.isChecked() && cbThrough.isChecked()) {
                    openDatePicker();
                }
                break;
        }
    }

    private void openDatePicker() {
        // The picker allows dates from the booking moment up to exactly three calendar months
        // later.
        final Calendar c = Calendar.getInstance();
        c.setTime(bookingDate);
        c.add(Calendar.MONTH, 3);

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(this);
        // Cancelling the picker unchecks cbThrough, and cbThisWeek was already cleared, so no end
        // option remains selected.
        datePickerFragment.setCancelListener(this);
        datePickerFragment.setMinDate(bookingDate.getTime());
        datePickerFragment.setMaxDate(c.getTimeInMillis());
        // The cast requires the dialog to be hosted by a CheckOutActivity, whose support fragment
        // manager shows the picker.
        datePickerFragment.show(((CheckOutActivity)mContext).getSupportFragmentManager(), TAG);


    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. Day 5 of month index 0 gives "5-1-<year>
        // 23:59:00", which is reformatted to the yyyy-MM-dd pattern for the label. selectedDate
        // also gets the end-of-day time appended.
        String parsed = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year + " 23:59:00";
        tvSelectDate.setText(DateUtils.getInstance().parseDateAs(parsed, "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd"));
        selectedDate = DateUtils.getInstance().parseDateAs(parsed, "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd") + " 23:59:00";
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        cbThrough.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Unchecking either box changes nothing else, so selectedDate keeps its last value
            // until another option is chosen.
            case R.id.cbThisWeek:
                if (isChecked) {
                    cbThrough.setChecked(false);
                    tvSelectDate.setText(DateUtils.getInstance().parseDateAs(thisWeekOnlyDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                    // The week-only end keeps only its day and is forced to 23:59:00, like the
                    // other paths.
                    selectedDate = DateUtils.getInstance().parseDateAs(thisWeekOnlyDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + " 23:59:00";
                }
                break;

            case R.id.cbThrough:
                // Checking cbThrough clears cbThisWeek. It then opens the picker, unless a
                // restored date is being reused.
                if (isChecked) {
                    cbThisWeek.setChecked(false);
                    if (!isAuto) {
                        openDatePicker();
                    } else {
                        tvSelectDate.setText(DateUtils.getInstance().parseDateAs(alreadySelectedDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        selectedDate = DateUtils.getInstance().parseDateAs(alreadySelectedDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + " 23:59:00";
                    }
                }
        }
    }


    private void doneBtnClicked() {

        // Validation runs in order: at least one weekday first, then an end option. Each failure
        // shows a toast and leaves the dialog open.
        if (!cbSun.isChecked() && !cbMon.isChecked() && !cbTues.isChecked() && !cbWed.isChecked() && !cbThurs.isChecked() && !cbFri.isChecked() && !cbSat.isChecked()) {
            Toast.makeText(mContext, R.string.error_please_select_date_and_day_in_week, Toast.LENGTH_LONG).show();
        } else if (!cbThisWeek.isChecked() && !cbThrough.isChecked()) {
            Toast.makeText(mContext, R.string.error_please_select_date, Toast.LENGTH_LONG).show();
        } else {
            try {
                // The third argument is true only for the one-week option.
                recurringDoneClicked(selectedObject(), selectedDate, cbThisWeek.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RecurringDialog.this.dismiss();
        }

    }

    /**
     * All seven keys are always written, using 1 for checked and 0 for unchecked, so the result
     * always holds the full week that setSelectedData reads back.
     */
    private JSONObject selectedObject() throws JSONException {
        JSONObject selectedDays = new JSONObject();
        if (cbSun.isChecked()) {
            selectedDays.put("0", 1);
        } else {
            selectedDays.put("0", 0);
        }
        if (cbMon.isChecked()) {
            selectedDays.put("1", 1);
        } else {
            selectedDays.put("1", 0);
        }
        if (cbTues.isChecked()) {
            selectedDays.put("2", 1);
        } else {
            selectedDays.put("2", 0);
        }
        if (cbWed.isChecked()) {
            selectedDays.put("3", 1);
        } else {
            selectedDays.put("3", 0);
        }
        if (cbThurs.isChecked()) {
            selectedDays.put("4", 1);
        } else {
            selectedDays.put("4", 0);
        }
        if (cbFri.isChecked()) {
            selectedDays.put("5", 1);
        } else {
            selectedDays.put("5", 0);
        }
        if (cbSat.isChecked()) {
            selectedDays.put("6", 1);
        } else {
            selectedDays.put("6", 0);
        }
        Log.e("SELECTED DAYS:", selectedDays.toString());
        return selectedDays;
    }
}

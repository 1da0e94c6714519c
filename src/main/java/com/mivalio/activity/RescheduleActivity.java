/*
 * Lets the user pick a new date and time for an existing task's pickup and deliveries, send the
 * reschedule request, and go on to a payment screen. Tapping rlLater opens the date picker.
 * onDateSet checks and stores the date, then opens the time picker. onTimeSet checks and stores
 * the time, and setDateTimeText writes the resulting time onto the label, the pickup and each
 * delivery. Proceed serializes those objects with user and device data and sends them. On success
 * it starts EditDeliveryPaymentActivity for request code 509, and an OK result from it closes this
 * screen with OK. The year, month, day, hour and minute fields are shared by the pickers, the
 * validators and the formatters.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.fragment.picker.DatePickerFragment;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CustomTimePickerDialog;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RescheduleActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private UserData userData;
    private ArrayList<Data> dataArrayList;
    /**
     * Set to true by getDeliveries when there is more than one delivery or any delivery has a
     * return task, and never reset here; it is passed on to the payment screen.
     */
    private boolean isMultipleDeliveries = false;
    private Data pickupData;
    private int isCodJob = 0;
    private boolean isReturnTask = false;
    private TextView tvDate, tvProceed;
    /**
     * Formatted date-time string, written by setTimeVariables only when its update flag is true,
     * that is, from onTimeSet.
     */
    private String bookingTime;
    private RelativeLayout rlLater;
    /**
     * Chosen date parts, with month zero-based as in Calendar; year 0 means no date has been
     * chosen yet.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * Chosen time; minute stays -1 until a time is stored.
     */
    private int hour = 0, minute = -1;
    /**
     * While true, the time picker starts at the current time plus 32 minutes rather than at the
     * stored hour and minute.
     */
    private boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule);
        // userData is read only when extras exist, while the list and pickup data are read
        // regardless; later methods dereference all three without null checks, so the caller must
        // supply them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
        }
        dataArrayList = (ArrayList<Data>) getIntent().getSerializableExtra("delivery_list");
        pickupData = (Data) getIntent().getSerializableExtra("pickup_data");
        isReturnTask = getIntent().getBooleanExtra("isReturnTask", false);
        initializeData();
    }

    /**
     * Initialised all views of layout
     */
    private void initializeData() {
        TextView tvHeading = (TextView) findViewById(R.id.tvHeading);
        RelativeLayout llBack = (RelativeLayout) findViewById(R.id.llBack);
        tvHeading.setText(getString(R.string.reschedule));
        tvProceed = (TextView) findViewById(R.id.tvProceed);
        rlLater = (RelativeLayout) findViewById(R.id.rlLater);
        tvDate = (TextView) findViewById(R.id.tvDate);
        Utils.setOnClickListener(this, llBack, tvProceed, rlLater);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llBack:
                onBackPressed();
                break;

            case R.id.rlLater:
                bookLaterClicked();
                break;

            case R.id.tvProceed:
                sendPaymentForTask();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 509 is the request code used when the payment screen is started, so only its OK result
        // is passed back before this screen closes.
        if (requestCode == 509 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }



    /**
     * Sends the rescheduled task details and opens the payment screen on success.
     */
    private void sendPaymentForTask() {


        CommonParams.Builder builder = new CommonParams.Builder();
        // Pickups are built before deliveries are read, and getDeliveries also sets
        // isMultipleDeliveries, which the success callback later puts into the bundle.
        builder.add("pickups", getPickUp());
        builder.add("deliveries", getDeliveries());
        builder.add("isReccuringTask",pickupData.getRecurringId());

        // Both template keys are sent only when user options exist, and both carry the same
        // template.
        if (userData.getData().getUserOptions() != null) {
            builder.add("pickup_custom_field_template", userData.getData().getUserOptions().getTemplate())
                    .add("custom_field_template", userData.getData().getUserOptions().getTemplate());
        }
        // Strips the ".0" that a number-to-string conversion leaves, so "12.0" is sent as "12".
        builder.add("vehicle_id", pickupData.getVehicle_id().replace(".0",""));
        // form_id and layout_type come from the first form setting, so that list must not be
        // empty; timezone is sent as the negated minute offset, and time is the label text written
        // by setDateTimeText.
        builder.add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("auto_assignment", 1)
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", Dependencies.getAccessToken(this))
                .add("form_id", "" + userData.getData().getFormSettings().get(0).getFormId())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("domain_name", "")
                .add("layout_type", userData.getData().getFormSettings().get(0).getWorkFlow())
                .add("app_device_type", Dependencies.getDeviceType())
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("vertical", AppConfig.getVertical(this))
                .add("is_multiple_tasks", 1)
                .add("payment_method", ""+Utils.getValuePayment(userData))
                .add("time", tvDate.getText().toString())
                .add("has_delivery", 1)
                .add("has_pickup", 1);


        // The connectivity check runs after the parameters are built; without a connection only a
        // dialog is shown and no request is made.
        if (!Utils.internetCheck(this)) {
            new AlertDialog.Builder(this)
                    .message(getString(R.string.no_internet_try_again))
                    .build()
                    .show();
            return;
        }


        RestClient.getApiInterface(this).sendPaymentForTask(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
        // A failed conversion is only printed, which leaves the data null so that the check below
        // stops the flow.
        SendPaymentForTask sendPaymentForTask=new SendPaymentForTask();
                try {
                    sendPaymentForTask.setData(baseModel.toResponseModel(com.mivalio.models.SendPaymentTask.Data.class));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // A reply with no payment data opens no payment screen.
                if (sendPaymentForTask.getData() == null) {
                    new AlertDialog.Builder(RescheduleActivity.this).message(R.string.unexpected_error_occurred).build().show();
                    return;
                }

                // The payment screen gets the same request map rebuilt from the builder under
                // ChangeAddressActivity's class-name key, along with the updated pickup and
                // deliveries and the COD flag taken from the response.
                Bundle bundle = new Bundle();
                bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putSerializable(ChangeAddressActivity.class.getName(), builder.build().getMap());
                bundle.putSerializable("delivery_list", dataArrayList);
                bundle.putSerializable("pickup_data", pickupData);
                bundle.putBoolean("is_multiple_deliveries", isMultipleDeliveries);
                bundle.putInt("isCodJob",sendPaymentForTask.getData().getIsCodJob());
                bundle.putString("unique_order_id", pickupData.getUniqueOrderId());
                bundle.putString("time", tvDate.getText().toString());
                bundle.putParcelable("send_payment", sendPaymentForTask);
                Intent intent = new Intent(RescheduleActivity.this, EditDeliveryPaymentActivity.class);
                intent.putExtra("isReturnTask", isReturnTask);
                intent.putExtra("isReschedule", true);
                intent.putExtras(bundle);
                // The request code 509 is matched in onActivityResult, which ends this screen when
                // payment succeeds.
                startActivityForResult(intent, 509);

                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle1);

            }

            @Override
            public void failure(APIError error) {
                // On failure only an analytics event is logged here; the screen stays open and
                // proceed can be tapped again.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        });
    }

    /**
     * Wraps the pickup in a one-element array; its time is the one setDateTimeText stored, or the
     * task's existing time if none was picked. A JSONException is only printed, and the partly
     * filled object is still added.
     */
    private JSONArray getPickUp() {
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("address", pickupData.getJobAddress());
            obj.put("latitude", pickupData.getJobLatitude());
            obj.put("longitude", pickupData.getJobLongitude());
            obj.put("landmark", pickupData.getLandmark());
            obj.put("time", pickupData.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(obj);
        return array;
    }

    /**
     * Builds one object per delivery in list order; has_return_task is false only when
     * getIsReturnTask() returns 0, and any other value sets it true and marks the booking as
     * multiple deliveries.
     */
    private JSONArray getDeliveries() {
        if (dataArrayList.size() > 1) {
            isMultipleDeliveries = true;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < dataArrayList.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("address", dataArrayList.get(i).getJobAddress());
                obj.put("latitude", dataArrayList.get(i).getJobLatitude());
                obj.put("longitude", dataArrayList.get(i).getJobLongitude());
                obj.put("landmark", dataArrayList.get(i).getLandmark());
                obj.put("time", dataArrayList.get(i).getTime());
                if (dataArrayList.get(i).getIsReturnTask() == 0) {
                    obj.put("has_return_task", false);
                } else {
                    obj.put("has_return_task", true);
                    isMultipleDeliveries = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        return array;

    }


    /**
     * Booking later always starts at the date step; the time picker opens from onDateSet.
     */
    private void bookLaterClicked() {
        openDatePicker();
    }


    /**
     * Opens Calender DatePicker to select later date
     */
    private void openDatePicker() {
        DatePickerFragment pickerFragment = new DatePickerFragment();
        pickerFragment.setListener(this);
        // Presets the picker only once a date is stored. Month is zero-based, so January is 0.
        if (year > 0 && month >= 0 && day > 0) {
            pickerFragment.setDay(day);
            pickerFragment.setMonth(month);
            pickerFragment.setYear(year);
        }
        pickerFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Shows TimePicker
     */
    private void showTimePicker() {
        // Only hour and minute are taken from the shifted calendar, because set() then replaces
        // its date with the stored one. A 32-minute shift past midnight therefore does not move
        // the date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 32);
        // minute with min buffer of 32 minutes
        calendar.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // On the first pass, at 10:50 the picker offers 11:22. Later passes use the stored fields,
        // which setEndTimeBuffer has already moved to the end time.
        int hour = isFirstTime ? calendar.get(Calendar.HOUR_OF_DAY) : this.hour;
        int minute = isFirstTime ? calendar.get(Calendar.MINUTE) : this.minute;

        CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(RescheduleActivity.this, this, hour, minute, false);
        timePickerDialog.show();

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // An invalid date shows an alert whose OK reopens the date picker. A valid date is stored
        // before the time picker opens, so isValidTime compares against it. The time picker opens
        // only while the date picker view is still shown.
        if (isValidDate(year, month, day)) {
            setDateVariables(year, month, day);
            if (view.isShown()) {
                showTimePicker();
            }
        } else {
            new AlertDialog.Builder(this)
                    .message(R.string.invalid_selected_date)
                    .button(R.string.ok_text)
                    .listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int typeOfDialog, Bundle extras) {
                            openDatePicker();
                        }
                    })
                    .build()
                    .show();
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Cleared only once a time is accepted, so a picker reopened after a rejected first choice
        // still starts from the current time, and later ones from the stored fields.
        if (isValidTime(hourOfDay, minute)) {
            isFirstTime = false;
            setTimeVariables(hourOfDay, minute, true);
            setDateTimeText();
        } else {
            new AlertDialog.Builder(this)
                    .message(R.string.invalid_selected_date)
                    .button(R.string.ok_text)
                    .listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int typeOfDialog, Bundle extras) {
                            showTimePicker();
                        }
                    })
                    .build()
                    .show();
        }

    }

    /**
     * Checks if selected date is valid or not. Selected date must be greater than or equal to current date.
     *
     * @return true if selected date is valid
     */
    private boolean isValidDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        // Compares year, then month, then day. If today is day 15 of month index 5, day 14 of that
        // month fails, day 15 passes, and day 1 of month index 6 passes.
        return year >= currentYear && (year != currentYear || (month >= currentMonth && (month != currentMonth || day >= currentDay)));
    }

    /**
     * Checks against the date already stored by onDateSet, not a passed date. Any other day
     * passes. On today the time must be at least 32 minutes after the current time, across the
     * hour too: at 10:50, 11:21 fails and 11:22 passes.
     */
    private boolean isValidTime(int selectedHour, int selectedMinute) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);
        return year != currentYear || (month != currentMonth
                || (day != currentDay || selectedHour * 60 + selectedMinute >= currentHour * 60 + currentMinute + 32));
    }

    private void setDateVariables(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The flag is true only from onTimeSet; setEndTimeBuffer passes false so the shifted end time
     * does not overwrite bookingTime.
     */
    private void setTimeVariables(int hour, int minute, boolean updateBookingTime) {
        this.hour = hour;
        this.minute = minute;
        if (updateBookingTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day, hour, minute);
            // Builds a "day/month/year hour minute" string with month made one-based, then
            // reformats it into the label pattern. Day 5, month index 2 and 14:07 become
            // "5/3/<year> 14 7".
            String time = calendar.get(Calendar.HOUR_OF_DAY) + " " + calendar.get(Calendar.MINUTE);
            String date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1)
                    + "/" + calendar.get(Calendar.YEAR);
            bookingTime = DateUtils.getInstance().parseDateAs(date + " " + time, "dd/MM/yyyy HH mm", "dd MMM, yyyy, hh:mm aa");
            // Year 0 means no date was chosen before the time, so a snackbar asks for date and
            // time.
            if (year == 0) {
                Utils.snackbar(this, getString(R.string.date_time_is_required), rlLater);
            }
        }
    }

    /**
     * Shows the selected date and time (plus the selected products' duration)
     * and applies it to the pickup and all deliveries.
     */
    private void setDateTimeText() {
        // The calendar starts at the chosen date and time. setEndTimeBuffer then moves it forward
        // by the product durations and writes the moved values back into the fields.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        setEndTimeBuffer(calendar);
        String time = calendar.get(Calendar.HOUR_OF_DAY) + " " + calendar.get(Calendar.MINUTE);
        String date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1)
                + "/" + calendar.get(Calendar.YEAR);
        // The same formatted string goes to the label, the pickup and every delivery, and
        // getPickUp and getDeliveries send it. For example, 10:00 with one product of 1800 seconds
        // at quantity 2 becomes 11:00 on all of them.
        tvDate.setText(DateUtils.getInstance().parseDateAs(date + " " + time, "dd/MM/yyyy HH mm", "dd MMM, yyyy, hh:mm aa"));
        pickupData.setTime(DateUtils.getInstance().parseDateAs(date + " " + time, "dd/MM/yyyy HH mm", "dd MMM, yyyy, hh:mm aa"));
        for(int i=0;i<dataArrayList.size();i++) {
            dataArrayList.get(i).setTime(DateUtils.getInstance().parseDateAs(date + " " + time, "dd/MM/yyyy HH mm", "dd MMM, yyyy, hh:mm aa"));
        }
        // Proceed is made visible only once a date and time have been applied.
        tvProceed.setVisibility(View.VISIBLE);

    }


    /**
     * Adds the total duration of the selected products to the calendar
     * and stores the resulting date and time.
     *
     * @param calendar instance
     */
    private void setEndTimeBuffer( Calendar calendar) {
        // Adds duration times selected quantity for each product in the shared selected list that
        // has a duration; products without one add nothing.
        long durationSeconds = 0;
        for (com.mivalio.models.ProductCatalogueData.Datum productData : Dependencies.getSelectedProductsArrayList()) {
            if (productData.hasDuration()) {
                durationSeconds += productData.getDuration() * productData.getSelectedQuantity();
            }
        }
        // With no duration the calendar is left as it is, since adding zero minutes changes
        // nothing.
        if (durationSeconds != 0) {
            timeConversion(durationSeconds, calendar);
        } else {
            calendar.add(Calendar.MINUTE, 0);
        }

        // Writes the moved time and date back into the fields, so a reopened time picker and any
        // later formatting start from the end time.
        setTimeVariables(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        setDateVariables(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Splits the seconds into hours, minutes and seconds and adds each part, so 3725 seconds adds
     * 1 hour, 2 minutes and 5 seconds. Calendar.add carries any overflow into the next hour or
     * day.
     */
    private void timeConversion(long durationSeconds, Calendar calendar) {
        int seconds = (int) (durationSeconds % 60);
        int minutes = (int) ((durationSeconds / 60) % 60);
        int hours = (int) ((durationSeconds / 60) / 60);
        calendar.add(Calendar.SECOND, seconds);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.HOUR, hours);
        Log.e(TAG, "" + hours + " hours " + minutes + " minutes " + seconds + " seconds");
    }
}

/*
 * Gathers an order's two addresses, pickup time, repeat and cash-on-delivery choice, then turns
 * them into one request map that is priced and handed on. Clicks only update fields: choosing
 * records which address slot the saved-places result will fill, and the time and repeat pickers
 * store their picks. proceed checks those fields before building the map. The priced answer and
 * the same map then go to goOn. goOn either opens another screen with both, or books the task
 * directly and opens the success screen.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.RecurringDialog;
import com.mivalio.fragment.picker.DatePickerFragment;
import com.mivalio.models.BaseModel;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CustomTimePickerDialog;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Checkout of the chosen products: pickup and delivery addresses (chosen on FavLocationActivity,
 * request 513), now or a scheduled time, a repeat through RecurringDialog (which uses this
 * screen's fragment manager), and cash on delivery of the parcel's value; then
 * SEND_PAYMENT_FOR_TASK prices it and the order goes on, as the configuration says, to the agent
 * choice, to the payment screen (both request 509) or straight to CREATE_TASK_VIA_VENDOR. Opened
 * from the home screen with UserData under {@code UserData.class.getName()}. Its task map travels
 * under {@code CheckOutActivity.class.getName()} (a HashMap of request parameters) to the
 * select-agent and payment screens.
 */
public class CheckOutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Format of the time sent in each stop and given to the recurring dialog. The schedule label
     * shows the shorter yyyy-MM-dd HH:mm instead.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private UserData userData;
    /** The pickup's (0) and the delivery's (1) address and {latitude, longitude}; null until chosen. */
    private final String[] addresses = new String[2];
    /**
     * A row is filled only in onActivityResult, in the same step that sets the matching address.
     * proceed reads a row only after checking that both addresses are set.
     */
    private final double[][] places = new double[2][];
    /** Which address the saved places are chosen for. */
    private int choosing;
    /** The pickup time chosen, or null for now. */
    private Calendar scheduled;
    /** The repeat chosen in the recurring dialog: weekdays {"0".."6"}, last day, this week only. */
    private JSONObject recurringDays;
    /**
     * recurringEnd and recurringThisWeek are sent only while recurringDays is non-null.
     */
    private String recurringEnd;
    private boolean recurringThisWeek;
    private TextView tvPickupAddress, tvDeliveryAddress, tvScheduleTime, tvRecurring, tvProceed;
    private RadioButton rbLater;
    private CheckBox cbRecurring, cbCod;
    private EditText etParcelAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        tvPickupAddress = findViewById(R.id.tvPickupAddress);
        tvDeliveryAddress = findViewById(R.id.tvDeliveryAddress);
        tvScheduleTime = findViewById(R.id.tvScheduleTime);
        tvRecurring = findViewById(R.id.tvRecurring);
        tvProceed = findViewById(R.id.tvProceed);
        rbLater = findViewById(R.id.rbLater);
        cbRecurring = findViewById(R.id.cbRecurring);
        cbCod = findViewById(R.id.cbCod);
        etParcelAmount = findViewById(R.id.etParcelAmount);
        // Count and total are summed over the products chosen earlier. For example, 2 at 3.50 and
        // 1 at 5.00 give 3 items and 12.00.
        int count = 0;
        double total = 0;
        for (Datum product : Dependencies.getSelectedProductsArrayList()) {
            count += product.getSelectedQuantity();
            total += product.getSelectedQuantity() * product.getPrice();
        }
        ((TextView) findViewById(R.id.tvCartSummary)).setText(getResources().getQuantityString(R.plurals.cart_items, count, count)
                + "  " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(total));
        // The schedule row is hidden when the configuration offers no scheduled booking, leaving
        // pickup now as the only choice.
        findViewById(R.id.llSchedule).setVisibility(AppConfig.isBookScheduleAvailable(this) ? View.VISIBLE : View.GONE);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), tvPickupAddress, tvDeliveryAddress, findViewById(R.id.rbNow),
                rbLater, tvScheduleTime, cbRecurring, cbCod, tvProceed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.tvPickupAddress:
            case R.id.tvDeliveryAddress:
                // Both address fields open the same saved-places screen. The result does not say
                // which field asked, so choosing remembers which slot it fills.
                choosing = v.getId() == R.id.tvPickupAddress ? 0 : 1;
                startActivityForResult(new Intent(this, FavLocationActivity.class).putExtra(UserData.class.getName(), userData), 513);
                break;
            case R.id.rbNow:
                // Choosing now drops any picked time, so proceed sends an empty time string.
                scheduled = null;
                tvScheduleTime.setVisibility(View.GONE);
                break;
            case R.id.rbLater:
            case R.id.tvScheduleTime:
                // Tapping Later or the shown time opens the pickers again. If they are dismissed,
                // rbLater stays checked with no time, and proceed refuses that.
                pickTime();
                break;
            case R.id.cbRecurring:
                // Checking opens the dialog, and unchecking clears the repeat so proceed sends
                // none. recurringEnd and recurringThisWeek keep their values but travel only with
                // recurringDays.
                if (cbRecurring.isChecked()) {
                    openRecurring();
                } else {
                    recurringDays = null;
                    tvRecurring.setVisibility(View.GONE);
                }
                break;
            case R.id.cbCod:
                etParcelAmount.setVisibility(cbCod.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.tvProceed:
                if (Utils.preventMultipleClicks()) {
                    proceed();
                }
                break;
        }
    }

    /** A date (from today), then a time: the pickup time. */
    private void pickTime() {
        DatePickerFragment picker = new DatePickerFragment();
        // The minimum date is one second before now, so today itself stays selectable.
        picker.setMinDate(System.currentTimeMillis() - 1000);
        picker.setListener((view, year, month, day) -> {
            final Calendar time = Calendar.getInstance();
            // The picked day keeps the current hour and minute as the clock's starting point, with
            // seconds set to zero. For example, picking the 14th at 09:42 opens the clock at 09:42
            // on the 14th.
            time.set(year, month, day, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), 0);
            new CustomTimePickerDialog(this, (timePicker, hour, minute) -> {
                time.set(Calendar.HOUR_OF_DAY, hour);
                time.set(Calendar.MINUTE, minute);
                // scheduled changes only once a time is picked as well. Cancelling either picker
                // keeps the earlier choice.
                scheduled = time;
                tvScheduleTime.setText(DateUtils.getInstance().getFormattedDate(time.getTime(), "yyyy-MM-dd HH:mm"));
                tvScheduleTime.setVisibility(View.VISIBLE);
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false).show();
        });
        picker.show(getSupportFragmentManager(), TAG);
    }

    /** The repeat: weekdays until a day, from the pickup time (now when none is chosen). */
    private void openRecurring() {
        // The dialog gets the scheduled time in TIME_FORMAT, or DateUtils' today string when the
        // pickup is now. Passing the stored repeat lets the dialog reopen with the same days.
        String bookingTime = scheduled == null ? DateUtils.getInstance().getTodaysDate()
                : DateUtils.getInstance().getFormattedDate(scheduled.getTime(), TIME_FORMAT);
        RecurringDialog dialog = new RecurringDialog(this, bookingTime, recurringDays == null ? new JSONObject() : recurringDays,
                recurringEnd, recurringThisWeek) {
            @Override
            public void recurringDoneClicked(JSONObject days, String lastDay, boolean isOnlyWeek) {
                recurringDays = days;
                recurringEnd = lastDay;
                recurringThisWeek = isOnlyWeek;
                // The label shows the first ten characters of lastDay, so lastDay must have at
                // least ten.
                tvRecurring.setText(getString(R.string.repeats_until, lastDay.substring(0, 10)));
            }

            @Override
            public void recurringCancelClicked() {
            }
        };
        // Done and cancel both end here. The check box and label follow whether a repeat is
        // stored: cancelling a first repeat unchecks the box, while cancelling an edit keeps the
        // old repeat.
        dialog.setOnDismissListener(d -> {
            cbRecurring.setChecked(recurringDays != null);
            tvRecurring.setVisibility(recurringDays != null ? View.VISIBLE : View.GONE);
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is stored; backing out of saved places leaves the slot as it was.
        // Missing coordinate extras default to 0.
        if (requestCode == 513 && resultCode == RESULT_OK) {
            addresses[choosing] = data.getStringExtra("address");
            places[choosing] = new double[]{data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)};
            (choosing == 0 ? tvPickupAddress : tvDeliveryAddress).setText(addresses[choosing]);
        }
    }

    /** Checks the addresses and the time, then prices the order (SEND_PAYMENT_FOR_TASK). */
    private void proceed() {
        // Both slots must be filled. places is set together with addresses, so places[0] and
        // places[1] are non-null below.
        if (addresses[0] == null || addresses[1] == null) {
            Utils.snackbar(this, getString(R.string.please_add_pickup_and_delivery), tvProceed);
            return;
        }
        // Later with no picked time is refused; now sends an empty time.
        if (rbLater.isChecked() && scheduled == null) {
            Utils.snackbar(this, getString(R.string.date_time_is_required), tvProceed);
            return;
        }
        final String time = scheduled == null ? "" : DateUtils.getInstance().getFormattedDate(scheduled.getTime(), TIME_FORMAT);
        // A scheduled time goes to Utils.isScheduledTask with the current moment and the first
        // form's schedule offset. When it fails, the user is asked to pick again and nothing is
        // sent.
        if (scheduled != null && !Utils.isScheduledTask(this, new Date(), time, userData.getData().getFormSettings().get(0).getScheduleOffsetTime())) {
            new AlertDialog.Builder(this).message(getString(R.string.please_reselect_your_schedule_date_time)).build().show();
            return;
        }
        JSONArray products = new JSONArray();
        for (Datum product : Dependencies.getSelectedProductsArrayList()) {
            // Each selected product becomes one object holding its catalogue_id and chosen
            // quantity.
            products.put(new JSONObject(Map.of("catalogue_id", product.getCatalogueId(), "quantity", product.getSelectedQuantity())));
        }
        VendorDetails me = userData.getData().getVendorDetails();
        // The pickup coordinates go both inside the pickup stop and as the separate job_pickup
        // fields. Pickup, delivery and auto-assignment flags are always 1.
        CommonParams.Builder params = new CommonParams.Builder()
                .add("pickups", new JSONArray().put(stop(0, time)))
                .add("deliveries", new JSONArray().put(stop(1, time)))
                .add("products", products)
                .add("job_pickup_latitude", places[0][0])
                .add("job_pickup_longitude", places[0][1])
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("user_id", me.getUserId())
                .add("vendor_id", me.getVendorId())
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("layout_type", userData.getData().getFormSettings().get(0).getWorkFlow())
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("vertical", AppConfig.getVertical(this))
                .add("payment_method", Utils.getValuePayment(userData))
                .add("has_pickup", 1)
                .add("has_delivery", 1)
                .add("auto_assignment", 1);
        // The custom field template is sent only when the user data has options.
        if (userData.getData().getUserOptions() != null) {
            params.add("custom_field_template", userData.getData().getUserOptions().getTemplate());
        }
        if (recurringDays != null) {
            params.add("recurring_days", recurringDays).add("recurring_end_date", recurringEnd).add("is_only_week", recurringThisWeek ? 1 : 0);
        }
        if (cbCod.isChecked()) {
            // parcel_amount goes as the trimmed typed text; it is not parsed here.
            params.add("is_cod_job", 1).add("parcel_amount", etParcelAmount.getText().toString().trim());
        }
        // This one map is reused unchanged for pricing, as an extra for the next screen, and for
        // the direct booking call.
        final HashMap<String, String> task = params.build().getMap();
        RestClient.getApiInterface(this).sendPaymentForTask(task).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel model) {
                SendPaymentForTask sendPayment = new SendPaymentForTask();
                // The priced data is wrapped in a SendPaymentForTask so it can travel as a
                // Parcelable extra.
                sendPayment.setData(model.toResponseModel(com.mivalio.models.SendPaymentTask.Data.class));
                goOn(task, sendPayment, time);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /** A stop at the chosen address, in the customer's name. */
    private JSONObject stop(int which, String time) {
        VendorDetails me = userData.getData().getVendorDetails();
        // Both stops share the pickup time and the customer's contact details; only the address
        // and coordinates differ by slot. Each name part, the phone and the e-mail pass through
        // Utils.assign.
        return new JSONObject(Map.of("address", addresses[which], "latitude", places[which][0], "longitude", places[which][1],
                "time", time, "name", Utils.assign(me.getFirstName()) + " " + Utils.assign(me.getLastName()),
                "phone", Utils.assign(me.getPhoneNo()), "email", Utils.assign(me.getEmail()), "landmark", "",
                "template_data", new JSONArray()));
    }

    /** On to the agent choice, the payment screen, or the booking itself, as the configuration says. */
    private void goOn(HashMap<String, String> task, SendPaymentForTask sendPayment, String time) {
        boolean paymentEnabled = AppConfig.getConfig(this).getShowPaymentScreen();
        Bundle extras = new Bundle();
        extras.putSerializable(UserData.class.getName(), userData);
        extras.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
        extras.putBoolean("is_payment_enabled", paymentEnabled);
        // This follows scheduled, so a time picked and then replaced by now counts as not
        // scheduled.
        extras.putBoolean("is_scheduled_booking", scheduled != null);
        extras.putSerializable(CheckOutActivity.class.getName(), task);
        extras.putParcelable("send_payment", sendPayment);
        extras.putString("pickup_time", time);
        // Showing service providers takes precedence. The agent screen opens even when payment is
        // enabled, and it receives the payment flag among the extras.
        if (AppConfig.getShowServiceProviders(this)) {
            Transition.transitForResult(this, SelectAgentActivity.class, 509, extras);
        } else if (paymentEnabled) {
            Transition.transitForResult(this, MakePaymentActivity.class, 509, extras);
        } else {
            // With neither screen configured, the priced map itself creates the task. The server's
            // message is passed to the success screen.
            RestClient.getApiInterface(this).createTaskViaVendor(task).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                @Override
                public void success(BaseModel model) {
                    Bundle bundle = new Bundle();
                    bundle.putString("success_message", model.getMessage());
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Transition.transitBookingSuccess(mActivity, bundle);
                }

                @Override
                public void failure(APIError error) {
                }
            });
        }
    }
}

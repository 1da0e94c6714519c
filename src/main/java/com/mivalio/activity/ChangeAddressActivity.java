/*
 * Lets the user edit the addresses of an order's deliveries and then requests payment details for
 * the edited order. The pickup and the delivery list come from the launching intent, and the
 * adapter shows the deliveries. The adapter calls gotoFavLocationActivity with a row's position
 * and landmark, and the location picked in FavLocationActivity is written back into that row.
 * Proceed sends one request holding the pickup and all deliveries as JSON arrays and, on a reply
 * with payment data, opens EditDeliveryPaymentActivity. When that screen returns OK, this one also
 * closes with OK.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.adapters.ChangeAddressAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user change the delivery addresses of an order
 * and proceed to its payment.
 */

public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row being edited: set in gotoFavLocationActivity and read when the picker result arrives, so
     * only one edit can be pending at a time.
     */
    private int position;

    private ChangeAddressAdapter changeAddressAdapter;
    private UserData userData;
    private ArrayList<Data> dataArrayList;
    private Data pickupData;

    private TextView tvProceed;
    /**
     * Set as a side effect of getDeliveries and never reset to false in this class; it must be
     * computed before the payment screen bundle is built.
     */
    private boolean isMultipleDeliveries = false;
    /**
     * Landmark of the row being edited, kept until the picker returns because the picker result
     * carries none.
     */
    private String landmark;
    private int isCodJob = 0;
    /**
     * Read from the launching intent and passed on unchanged to the payment screen.
     */
    private boolean isReturnTask=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
        }
        // The delivery list is edited in place by the picker results and later forwarded to the
        // payment screen.
        dataArrayList = (ArrayList<Data>) getIntent().getSerializableExtra("delivery_list");
        pickupData = (Data) getIntent().getSerializableExtra("pickup_data");
        isReturnTask=getIntent().getBooleanExtra("isReturnTask",false);
        initializeData();
    }


    /**
     * This method is used to initialize data
     */
    private void initializeData() {

        TextView tvHeading = (TextView) findViewById(R.id.tvHeading);
        RelativeLayout llBack = (RelativeLayout) findViewById(R.id.llBack);
        tvHeading.setText(getString(R.string.change_delivery_address));
        tvProceed = (TextView) findViewById(R.id.tvProceed);
        Utils.setOnClickListener(this, llBack,tvProceed);

        RecyclerView rvAddresses = (RecyclerView) findViewById(R.id.rvAddresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(this));
        changeAddressAdapter = new ChangeAddressAdapter(this, dataArrayList);
        rvAddresses.setAdapter(changeAddressAdapter);
    }

    /**
     * This callback is used to implement click events of views.
     *
     * @param v It is an implicit parameter which is the view that has been clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.tvProceed:
                sendPaymentForTask();
                break;
        }
    }
    /**
     * Records which row and landmark the next picker result belongs to, then opens the location
     * picker with request code 513.
     */
    public void gotoFavLocationActivity(int position,String landmark) {
        this.landmark = landmark;
        this.position = position;
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Intent intent = new Intent(this, FavLocationActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 513);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 513:
                    // Proceed is shown once any address has been changed, if it was hidden.
                    if(tvProceed.getVisibility() == View.GONE) {
                        tvProceed.setVisibility(View.VISIBLE);
                    }
                    // The picked address and coordinates replace the row's values, and a missing
                    // coordinate extra becomes 0. The landmark is the one stored when the picker
                    // was opened.
                    dataArrayList.get(position).setJobAddress(data.getStringExtra("address"));
                    dataArrayList.get(position).setJobLatitude(data.getDoubleExtra("latitude",0));
                    dataArrayList.get(position).setJobLongitude(data.getDoubleExtra("longitude",0));
                    dataArrayList.get(position).setLandmark(landmark);

                    changeAddressAdapter.notifyDataSetChanged();
                    break;
                // An OK result from the payment screen closes this screen with OK as well.
                case 509:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }

    }
    /**
     * This method is used for sending payment for task.
     */
    private void sendPaymentForTask() {

        // getPickUp and getDeliveries run here, before the request is sent, so
        // isMultipleDeliveries is already set when the success handler reads it.
        final CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("pickups", getPickUp())
                .add("deliveries", getDeliveries())
                .add("isReccuringTask",pickupData.getRecurringId());
        // The same template goes into both the pickup and the delivery template fields; without
        // user options neither field is sent.
        if (userData.getData().getUserOptions() != null) {
            commonParams.add("pickup_custom_field_template", userData.getData().getUserOptions().getTemplate())
                    .add("custom_field_template", userData.getData().getUserOptions().getTemplate());
        }
        // The vehicle id text has ".0" removed, e.g. "12.0" is sent as "12".
        commonParams.add("vehicle_id", pickupData.getVehicle_id().replace(".0",""));
        // The time zone offset is sent with its sign flipped, e.g. 330 minutes becomes -330, and
        // the payment method value sent here is the same one later passed to the payment screen.
        commonParams.add("vendor_id", userData.getData().getVendorDetails().getVendorId())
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
                .add("payment_method", "" + Utils.getValuePayment(userData))
                .add("has_delivery", 1)
                .add("has_pickup", 1);
        // When offline, only a dialog is shown and no request is made.
        if (!Utils.internetCheck(this)) {
            new AlertDialog.Builder(this)
                    .message(getString(R.string.no_internet_try_again))
                    .build()
                    .show();
        } else {
            RestClient.getApiInterface(this).sendPaymentForTask(commonParams.build().getMap())
                    .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                        @Override
                        public void success(BaseModel baseModel) {
                            SendPaymentForTask sendPaymentForTask = new SendPaymentForTask();
                            try {
                                // Payment data is parsed from the generic reply; a parse failure
                                // is logged and leaves the data null.
                                sendPaymentForTask.setData(baseModel.toResponseModel(com.mivalio.models.SendPaymentTask.Data.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A reply with no payment data opens no payment screen.
                            if (sendPaymentForTask.getData() == null) {
                                new AlertDialog.Builder(ChangeAddressActivity.this).message(R.string.unexpected_error_occurred).build().show();
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
                            bundle.putSerializable(UserData.class.getName(), userData);
                            // The payment screen receives the parameter map built from the same
                            // builder as this request, keyed by this class's name.
                            bundle.putSerializable(ChangeAddressActivity.class.getName(), commonParams.build().getMap());
                            bundle.putSerializable("delivery_list", dataArrayList);
                            bundle.putBoolean("is_multiple_deliveries", isMultipleDeliveries);
                            // isCodJob is taken from the reply, not from this class's field of the
                            // same name.
                            bundle.putInt("isCodJob", sendPaymentForTask.getData().getIsCodJob());
                            bundle.putString("unique_order_id", pickupData.getUniqueOrderId());
                            bundle.putParcelable("send_payment", sendPaymentForTask);
                            Intent intent = new Intent(ChangeAddressActivity.this, EditDeliveryPaymentActivity.class);
                            intent.putExtra("isReturnTask",isReturnTask);
                            intent.putExtras(bundle);
                            // Request code 509 routes the payment screen's result to the branch
                            // that closes this screen.
                            startActivityForResult(intent, 509);
                            Bundle bundleLogin = new Bundle();
                            bundleLogin.putString("item_id", "api_success");
                            Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleLogin);
                        }

                        @Override
                        public void failure(APIError error) {
                            // Failure only logs an analytics event here; the addresses stay as
                            // edited, so Proceed can be tapped again.
                            Bundle bundleLogin = new Bundle();
                            bundleLogin.putString("item_id", "api_failure");
                            Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleLogin);
                        }
                    });
        }
    }

    /**
     * Wraps the single pickup as a one-element JSON array. A JSONException is only logged, and the
     * partly filled object is still added.
     */
    private JSONArray getPickUp() {
        JSONArray pickUpArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address", pickupData.getJobAddress());
            jsonObject.put("latitude", pickupData.getJobLatitude());
            jsonObject.put("longitude", pickupData.getJobLongitude());
            jsonObject.put("landmark", pickupData.getLandmark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pickUpArray.put(jsonObject);
        return pickUpArray;
    }

    private JSONArray getDeliveries() {

        // More than one delivery marks the order as multiple deliveries; for example, 2 rows set
        // the flag.
        if (dataArrayList.size()>1)
        {
            isMultipleDeliveries = true;
        }

        JSONArray deliveryArray = new JSONArray();
        for (int i=0;i<dataArrayList.size();i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("address", dataArrayList.get(i).getJobAddress());
                jsonObject.put("latitude", dataArrayList.get(i).getJobLatitude());
                jsonObject.put("longitude", dataArrayList.get(i).getJobLongitude());
                jsonObject.put("landmark", dataArrayList.get(i).getLandmark());
                // A delivery with a non-zero return flag is sent with has_return_task true and
                // also counts as a multiple delivery, even when it is the only row.
                if (dataArrayList.get(i).getIsReturnTask()==0)
                {
                    jsonObject.put("has_return_task", false);
                }
                else {
                    jsonObject.put("has_return_task", true);
                    isMultipleDeliveries = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each row's object is added even if filling it threw, so the array always has one
            // entry per delivery.
            deliveryArray.put(jsonObject);
        }

        return deliveryArray;
    }
}

/*
 * Lets the user pick an agent for a booking and then either sends them to payment or creates the
 * task directly. onCreate reads the booking maps, category, payment flags and user data from the
 * intent extras, then calls getServiceProviders. That fetch sends the unique product tags and a
 * pickup coordinate, and lists the agents it gets back without repeated fleet ids. Tapping
 * Continue reads the chosen fleet id from the adapter. It then opens MakePaymentActivity when
 * payment is enabled, or otherwise posts hashMap with that fleet id to createTaskViaVendor.
 * userData must be set from the extras before getServiceProviders runs, because that method reads
 * it without a check.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.adapters.AgentsAdapter;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.getServiceProviders.Array;
import com.mivalio.models.getServiceProviders.GetServiceProviders;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>SelectAgentActivity</h1>
 * <p>
 * This activity is for selection of agent from a fleet list
 */
public class SelectAgentActivity extends BaseActivity {

    private RecyclerView rvServiceProviders;
    private AgentsAdapter agentsAdapter;
    private TextView tvContinue, tvHeading, tvRetry;
    /**
     * Only read by the Continue handler, which refuses to go on while it is false; this class
     * never assigns it, so it stays false unless set from outside.
     */
    public boolean isAgentSelected;
    /**
     * Both come from intent extras and default to false; isPaymentEnabled decides whether Continue
     * opens payment or creates the task itself.
     */
    private boolean isPaymentEnabled = false, isScheduledBooking = false;
    private SendPaymentForTask sendPayment;
    private int valueEnabledPayment;
    /**
     * Stays 0 until Continue copies the adapter's selection into it; gotoPaymentActivity then
     * forwards it as "fleet_id".
     */
    private Integer currentFleetId = 0;
    private UserData userData;

    /**
     * Checkout request parameters, or null when that extra is absent. When present, they are the
     * first source for the pickup coordinates and also the body sent to createTaskViaVendor.
     */
    private HashMap<String, String> hashMap;

    private Category categoryDetail;
    private HashMap<String, String> hashMapFareEstimate;
    /**
     * Location fallback used by getServiceProviders only when hashMap is null; otherwise just
     * forwarded to the payment screen.
     */
    private HashMap<String, String> hashMapCreateTask;
    private TextView tvNoAgents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_agents);
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        // Without extras every field below keeps its default (null, false or 0).
        if (extras != null) {
            hashMapFareEstimate = (HashMap<String, String>) extras.getSerializable("fare_estimate_builder");
            hashMapCreateTask = (HashMap<String, String>) extras.getSerializable("create_task_builder");
            hashMap = (HashMap<String, String>) extras.getSerializable(CheckOutActivity.class.getName());
            categoryDetail = (Category) extras.getSerializable("categoryDetail");
            isPaymentEnabled = getIntent().getBooleanExtra("is_payment_enabled", false);
            isScheduledBooking = getIntent().getBooleanExtra("is_scheduled_booking", false);
            sendPayment = extras.getParcelable("send_payment");
            valueEnabledPayment = getIntent().getIntExtra("VALUE_PAYMENT", 0);
            userData = (UserData) extras.getSerializable(UserData.class.getName());
        }
        rvServiceProviders = findViewById(R.id.rvServiceProviders);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rvServiceProviders.setLayoutManager(new LinearLayoutManager(SelectAgentActivity.this));
        tvNoAgents = findViewById(R.id.tvNoAgents);

        String strNoDrivers = getString(R.string.no_drivers_available);
        // Swaps the default driver word in the message for the app's own name for fleet members.
        strNoDrivers = strNoDrivers.replace(getString(R.string.driver_en), Utils.callFleetAs(this, true));
        tvNoAgents.setText(strNoDrivers);
        tvContinue = findViewById(R.id.tvContinue);
        tvHeading = findViewById(R.id.tvHeading);
        tvRetry = findViewById(R.id.tvRetry);
        setHeading();

        // Fetches the list at once; the Retry button repeats the same call after a failed or empty
        // result.
        getServiceProviders();
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getServiceProviders();
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A false result from Utils.preventMultipleClicks means the tap came too soon
                // after the last one, so it is dropped.
                if (!Utils.preventMultipleClicks()) {
                    return;
                }

                if (!isAgentSelected) {
                    String warning = getString(R.string.please_select_driver);
                    // The driver word is lowercased before replacing, to match its lowercase form
                    // inside this warning text.
                    warning = warning.replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(SelectAgentActivity.this, true));
                    Utils.snackbar(SelectAgentActivity.this, warning, tvContinue);
                    return;
                }

                // agentsAdapter is built only by a fetch that returned providers, and that same
                // branch is the only place Continue is made visible.
                currentFleetId = agentsAdapter.currentSelectedFleetId;

                // The payment path returns early, so no task is created here; the chosen fleet id
                // travels inside the bundle instead.
                if (isPaymentEnabled) {
                    gotoPaymentActivity();
                    return;
                }
                // Writes the fleet id as a string into the shared hashMap, so any later use of
                // that map also carries it.
                hashMap.put("fleet_id", currentFleetId + "");
                RestClient.getApiInterface(SelectAgentActivity.this).createTaskViaVendor(hashMap).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel createTaskViaVendor) {
                        Bundle bundle = new Bundle();
                        bundle.putString("success_message", createTaskViaVendor.getMessage());
                        bundle.putSerializable(UserData.class.getName(), userData);
                        // The success screen gets the server message and the user data, which it
                        // needs to carry on.
                        Transition.transitBookingSuccess(mActivity, bundle);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle1);
                    }

                    // On failure only analytics are logged; the screen stays open so the user can
                    // tap Continue again.
                    @Override
                    public void failure(APIError error) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle1);
                    }
                });

            }
        });
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getServiceProviders();
            }
        });


    }

    private void setHeading() {
        // Builds whose package name contains "healthcare" show a fixed doctor heading. All others
        // use the driver text with the app's fleet naming put in.
        if (getPackageName().contains("healthcare")) {
            tvHeading.setText(getString(R.string.select_doctor));
        } else {
            String strSelectDriver = getString(R.string.select_driver_text);
            strSelectDriver = strSelectDriver.replace(getString(R.string.driver_en), Utils.callFleetAs(this, true));
            tvHeading.setText(strSelectDriver);
        }
    }

    /**
     * Closes this screen on back press
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * <p>Opens the make payment activity with the booking data
     * and the selected agent</p>
     */
    private void gotoPaymentActivity() {
        // Forwards every extra this screen received, plus the selected fleet id as an int, so the
        // payment screen can finish the booking.
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
        bundle.putBoolean("is_payment_enabled", isPaymentEnabled);
        bundle.putBoolean("is_scheduled_booking", isScheduledBooking);
        bundle.putInt("fleet_id", currentFleetId);
        bundle.putString("pickup_time", getIntent().getStringExtra("pickup_time"));
        bundle.putSerializable("categoryDetail", categoryDetail);
        bundle.putSerializable("fare_estimate_builder", hashMapFareEstimate);
        bundle.putSerializable("create_task_builder", hashMapCreateTask);
        bundle.putSerializable(CheckOutActivity.class.getName(), hashMap);
        bundle.putParcelable("send_payment", sendPayment);
        // Opens the payment screen with request code 509.
        Transition.transitForResult(mActivity, MakePaymentActivity.class, 509, bundle);
    }

    /**
     * Fetches the service providers for the tags of the selected products and lists them
     */
    private void getServiceProviders() {
        // Joins the selected products' tags with commas, keeping the first appearance of each. For
        // example, tags A, B, A give "A,B".
        StringBuilder tagName = new StringBuilder();
        ArrayList<String> tags = new ArrayList<>();
        Boolean isTagAlreadyAdded = false;
        for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
            String tag = Dependencies.getSelectedProductsArrayList().get(i).getTag();
            Log.e("tagName", "<<<<<< " + tag);
            // The flag is reset for each product; the inner scan marks a duplicate if any earlier
            // kept tag is equal.
            isTagAlreadyAdded = false;
            for (int j = 0; j < tags.size(); j++) {
                if (tags.get(j).equals(tag)) {
                    isTagAlreadyAdded = true;
                }
            }
            if (!isTagAlreadyAdded) {
                tags.add(tag);
                if (tagName.length() > 0) {
                    tagName.append(",");
                }
                tagName.append(tag);
            }
        }
        Log.e("SelectAgentTags", "<<<<<< " + tagName);

        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(mActivity))
                .add("device_token", Dependencies.getDeviceToken(SelectAgentActivity.this))
                .add("app_version", Dependencies.getAppVersionCode(SelectAgentActivity.this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken());
        // The coordinate source is hashMap when present, else hashMapCreateTask. The keys are
        // tried in order: job_pickup_*, then plain latitude/longitude, then pickup_*, then
        // destination*. If none match, that parameter is left out.
        if (hashMap == null) {
            if (hashMapCreateTask.containsKey("job_pickup_latitude")) {
                builder.add("latitude", hashMapCreateTask.get("job_pickup_latitude"));
            } else if (hashMapCreateTask.containsKey("latitude")) {
                builder.add("latitude", hashMapCreateTask.get("latitude"));
            }else if (hashMapCreateTask.containsKey("pickup_latitude")){
                builder.add("latitude", hashMapCreateTask.get("pickup_latitude"));
            } else if (hashMapCreateTask.containsKey("destinationLatitude")) {
                builder.add("latitude", hashMapCreateTask.get("destinationLatitude"));
            }
            // Longitude is chosen on its own, so it may come from a different key family than
            // latitude did.
            if (hashMapCreateTask.containsKey("job_pickup_longitude")) {
                builder.add("longitude", hashMapCreateTask.get("job_pickup_longitude"));
            } else if (hashMapCreateTask.containsKey("longitude")) {
                builder.add("longitude", hashMapCreateTask.get("longitude"));
            }else if (hashMapCreateTask.containsKey("pickup_longitude")){
                builder.add("longitude", hashMapCreateTask.get("pickup_longitude"));
            } else if (hashMapCreateTask.containsKey("destinationLongitude")) {
                builder.add("longitude", hashMapCreateTask.get("destinationLongitude"));
            }
        } else {
            if (hashMap.containsKey("job_pickup_latitude")) {
                builder.add("latitude", hashMap.get("job_pickup_latitude"));
            } else if (hashMap.containsKey("latitude")) {
                builder.add("latitude", hashMap.get("latitude"));
            }else if (hashMap.containsKey("pickup_latitude")){
                builder.add("latitude", hashMap.get("pickup_latitude"));
            } else if (hashMap.containsKey("destinationLatitude")) {
                builder.add("latitude", hashMap.get("destinationLatitude"));
            }
            if (hashMap.containsKey("job_pickup_longitude")) {
                builder.add("longitude", hashMap.get("job_pickup_longitude"));
            } else if (hashMap.containsKey("longitude")) {
                builder.add("longitude", hashMap.get("longitude"));
            }else if (hashMap.containsKey("pickup_longitude")){
                builder.add("longitude", hashMap.get("pickup_longitude"));
            } else if (hashMap.containsKey("destinationLongitude")) {
                builder.add("longitude", hashMap.get("destinationLongitude"));
            }
        }

        // Uses the form id of the first form settings entry, together with the joined tags.
        builder.add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("tags", tagName.toString());
        RestClient.getApiInterface(this).getServiceProviders(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                GetServiceProviders getServiceProviders = new GetServiceProviders();

                try {
                    // The response body is turned into an array of provider entries. If the
                    // conversion throws, it is only printed and setData is not called, so the
                    // check below decides what is shown.
                    getServiceProviders.setData(new ArrayList<>(Arrays.asList(baseModel.toResponseModel(com.mivalio.models.getServiceProviders.Datum[].class))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-empty list shows the agents and Continue. A null or empty list falls
                // through to the no-agents view with Retry.
                if (getServiceProviders.getData() != null && getServiceProviders.getData().size() != 0) {
                    Log.v("Success", "ServiceProvidersAPiSuccessFull");
                    tvNoAgents.setVisibility(View.GONE);
                    rvServiceProviders.setVisibility(View.VISIBLE);
                    tvContinue.setVisibility(View.VISIBLE);
                    tvRetry.setVisibility(View.GONE);
                    boolean isFleetAlreadyAdded = false;

                    // Collects the agents of all providers, skipping repeated fleet ids
                    List<Array> list = new ArrayList<Array>();
                    // Merges the agents of all providers, keeping the first entry for each fleet
                    // id. For example, providers with fleets [5, 7] and [7, 9] give 5, 7, 9.
                    for (int i = 0; i < getServiceProviders.getData().size(); i++) {
                        for (int j = 0; j < getServiceProviders.getData().get(i).getArray().size(); j++) {
                            isFleetAlreadyAdded = false;
                            for (int k = 0; k < list.size(); k++) {
                                if (getServiceProviders.getData().get(i).getArray().get(j).getFleetId().equals(list.get(k).getFleetId())) {
                                    isFleetAlreadyAdded = true;
                                }
                            }
                            if (!isFleetAlreadyAdded) {
                                list.add(getServiceProviders.getData().get(i).getArray().get(j));
                            }
                        }
                    }

                    // Each successful fetch builds a new adapter, which drops any earlier
                    // selection.
                    agentsAdapter = new AgentsAdapter(SelectAgentActivity.this, list);
                    rvServiceProviders.setAdapter(agentsAdapter);

                } else {
                    tvNoAgents.setVisibility(View.VISIBLE);
                    rvServiceProviders.setVisibility(View.GONE);
                    tvContinue.setVisibility(View.GONE);
                    tvRetry.setVisibility(View.VISIBLE);

                }
                // Logged as a success even when the list came back empty.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
            }

            @Override
            public void failure(APIError error) {
                // A failed request hides the list and Continue, so no stale selection can be sent,
                // and shows Retry.
                tvNoAgents.setVisibility(View.VISIBLE);
                rvServiceProviders.setVisibility(View.GONE);
                tvContinue.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
                tvRetry.setVisibility(View.VISIBLE);
            }
        });
    }

}

/*
 * Shows one customer job: its details come from a REST call, its task pages sit in a tab pager,
 * and a map draws the agent's path and follows the agent live. getTaskDetails stores the first
 * task of each reply in currentTaskData, and setUI, setupViewPager, the map drawing and the
 * buttons all read it from there. When the map is ready, drawPath draws the stored path,
 * getTrackingId fetches a session id, and establishMQTTConnection subscribes to that id so
 * messageArrived can move the marker through animateMarker. A 30-second broadcast loop and
 * incoming broadcasts reload the details, unless an MQTT message arrived in the last 5 seconds. A
 * 7-second SOS countdown, a cancellation flow and a rating hand-off share the screen, and the
 * Boolean tag on rlTrack records whether the map is expanded.
 */
package com.mivalio.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.adapters.CancelReasonAdapter;
import com.mivalio.adapters.TaskDetailsFragmentAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.fragments.TaskDetailsFragment;
import com.mivalio.listener.OnDurationListener;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.CancelData;
import com.mivalio.models.CancellationDatum;
import com.mivalio.models.TaskIdReturnData;
import com.mivalio.models.TrackingData;
import com.mivalio.models.TrackingDataPojo;
import com.mivalio.models.taskdetails.FleetMovement;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.taskdetails.TaskDetails;
import com.mivalio.models.userdata.CancelConfig;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.NonSwipableViewPager;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.DurationFetcher;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map-ready callback, the click listener for every view registered in
 * initId, and the page-change listener of mPager, so map, click and page events all end up in the
 * methods below.
 */
public class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, ViewPager.OnPageChangeListener, Keys.Extras, Keys.APIFieldKeys, Keys.MetaDataKeys {
    private RelativeLayout llSOSLayout, rlTrack, rlMap, rlActionBar, llCurrentLocation;
    private LinearLayout llTaxiOtp, llFleetDistance;
    private TextView tvTaxiOtp;
    private TextView tvSOSTime, tvSOSDescription, tvCancelButton, tvSOSButton,tvEditDeliveryAdd;
    private Button btnDisableEmergencyMode;
    /**
     * countDownTimer is the 7-second countdown before an SOS call is sent; countDownTimerRetry is
     * the 5-second wait before a failed SOS call is retried. Both are built in setCountDownTimer
     * and stopped together by cancelTimer.
     */
    private CountDownTimer countDownTimer, countDownTimerRetry;
    /**
     * Counts failed SOS calls in a row. The failure handler retries while the count is below 5, so
     * a run that keeps failing makes the first call plus 5 retries, 6 calls in all, before it
     * gives up and resets the count to 0.
     */
    private int retryCountSOS = 0;
    private Activity mActivity;
    private CardView cvTimeTaken, cvFleetDetails;
    private GoogleMap mMap;
    /**
     * True until the camera has been framed once, either by the bounds animation in drawPath or by
     * the first MQTT position. Later redraws then keep whatever view the user has chosen.
     */
    private boolean isFirstTime = true;
    // Switch between delivery and pickup tasks
    private NonSwipableViewPager mPager;
    /**
     * The adapter outlives single replies: setupViewPager adds pages to it on a first build and
     * later only calls updateFragment, so the page order has to keep matching taskIdList.
     */
    private TaskDetailsFragmentAdapter mPagerAdapter;
    private TextView tvTimeTaken, tvDistance;
    private ImageView imgTrackIcon;
    private RelativeLayout rlBackSOS;
    private Button btnCancelRide;
    private Button btnRateRide;
    private TabLayout tabLayout;
    public UserData userData;
    private String trackingId;
    /**
     * The job whose details getTaskDetails requests. It comes from the intent and is replaced in
     * onPageSelected. getJobId() instead reads the id of the page currently shown, and the SOS,
     * tracking and masking calls use that.
     */
    private int jobId;
    /**
     * currentTaskData holds the first task of the latest details reply, and every later UI, map
     * and button decision reads it through getCurrentTask. deliveryTask is set only by
     * setDeliveryTask.
     */
    private TaskData pickupTask, deliveryTask, currentTaskData;
    /**
     * isOnlyTracking gives the map the full screen and leaves the pager without pages.
     * bothTrackingDetail keeps the map visible and opens the expanded map on the first build; the
     * broadcast receivers clear it before they reload.
     */
    private boolean isOnlyTracking, bothTrackingDetail;
    /**
     * Tells performBackPressed where to go: -1 when the intent has no "from" extra, and 0 when the
     * caller expects a result.
     */
    private int fromScreen = -1;
    private TextView tvTaskName;
    // Lat Long for handling polylines
    private LatLng previousLatLng;
    /**
     * Last known agent position. drawPath sets it from the path, and animateMarker sets it to each
     * new MQTT position. showMyLocation treats (0,0) as unknown.
     */
    private LatLng lastLatLng;

    private ImageView ivFleetImage;
    private TextView tvFleetName, tvFleetNotes, tvFleetDistLabel, tvFleetDistTravelled;
    private View vFleet;
    private LinearLayout llFleetActionButtons, llFleetDetailLayout;
    private TextView tvCancel, tvContact;
    /**
     * Created only in establishMQTTConnection. getTrackingId does nothing while this client
     * reports itself connected, so a live subscription is not opened twice.
     */
    private MqttAndroidClient mqttAndroidClient;
    /**
     * The agent marker that MQTT positions move. It is null after every map clear, and
     * messageArrived adds a new one when it finds none.
     */
    private Marker marker;
    /**
     * Runs the 30-second refresh loop. Setting it to null ends the loop, because the runnable
     * re-posts itself only while this field is non-null.
     */
    private Handler refreshHandler;
    /**
     * Time of the last MQTT message in milliseconds. getTaskDetails skips its request within 5
     * seconds of it; it starts at 0, so the first request always goes out.
     */
    private long lastSocketTime = 0;
    private String TAG = TaskDetailsActivity.class.getSimpleName();
    /**
     * Ids of the job's tasks in page order, read from the intent. Page i of the pager is the task
     * at index i, and getJobIDList joins all of them for cancellation.
     */
    private ArrayList<TaskIdReturnData> taskIdList = new ArrayList<>();
    //Receive messages for running this activity in realtime
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Listens on the "refresh" action while the screen is resumed (see onResume). The
            // intent is expected to carry "message" and "jobId" string extras.
            String message = intent.getStringExtra("message");
            String jobIdReceived = intent.getStringExtra("jobId");
            // The job id is compared as text with the job shown here. Only a match reloads the
            // details, with a loader and without rebuilding the pages; the message dialog is shown
            // in either case.
            if (jobIdReceived.equals("" + jobId)) {
                bothTrackingDetail = false;
                ProgressDialog.show(mActivity);
                getTaskDetails(false, true, false, 0);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).message(message).button(R.string.ok_text).listener(new AlertDialog.Listener() {
                @Override
                public void performPostAlertAction(int purpose, Bundle backpack) {
                }
            });
            builder.build().show();
        }
    };
    /**
     * Receives the "refresh_screen" broadcast that the 30-second loop in setRefreshHandler sends.
     * It reloads the current job without a loader and updates the existing page instead of adding
     * new ones.
     */
    private BroadcastReceiver mMessageReceiverRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bothTrackingDetail = false;
            getTaskDetails(false, false, false, 0);
        }
    };
    /**
     * Reason picked last in the cancellation dialog's list. It stays empty when nothing is picked,
     * and cancelBooking then sends no reason field.
     */
    String reasonToCanel = "";

    /**
     * End point of the last path segment drawn by animateMarker, so that each frame's segment
     * joins onto the one before it.
     */
    private LatLng taxiLastLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initId must run before initializeData, because the data step reads and tags views.
        // initSOSLayout(false) may call cancelTimer before setCountDownTimer has created the
        // timers; cancelTimer checks both for null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        mActivity = this;
        initId();
        initializeData();
        initSOSLayout(false);
        setCountDownTimer();
        setRefreshHandler();
        fuguNotificationHandle();
    }

    /**
     * Finds every view and creates the pager adapter. Utils.setOnClickListener makes this activity
     * the click handler of the listed views, and onClick tells them apart by view id.
     */
    private void initId() {

        mPagerAdapter = new TaskDetailsFragmentAdapter(getSupportFragmentManager());
        llSOSLayout = findViewById(R.id.llSOSLayout);
        rlBackSOS = findViewById(R.id.rlBackSOS);
        tvSOSTime = findViewById(R.id.tvSOSTime);
        tvSOSDescription = findViewById(R.id.tvSOSDescription);
        tvCancelButton = findViewById(R.id.tvCancelButton);
        btnDisableEmergencyMode = findViewById(R.id.btnDisableEmergencyMode);
        tvSOSButton = findViewById(R.id.tvSOSButton);
        vFleet = findViewById(R.id.vFleet);
        ivFleetImage = findViewById(R.id.ivFleetImage);
        tvFleetName = findViewById(R.id.tvFleetName);
        tvFleetNotes = findViewById(R.id.tvFleetNotes);
        tvFleetDistLabel = findViewById(R.id.tvFleetDistLabel);
        tvFleetDistTravelled = findViewById(R.id.tvFleetDistTravelled);
        llFleetActionButtons = findViewById(R.id.llFleetActionButtons);
        llFleetDetailLayout = findViewById(R.id.llFleetDetailLayout);
        llFleetDistance = findViewById(R.id.llFleetDistance);
        tvCancel = findViewById(R.id.tvCancel);
        tvContact = findViewById(R.id.tvContact);
        tvTaxiOtp = findViewById(R.id.task_details_tv_otp);
        btnCancelRide = findViewById(R.id.btnCancelRide);
        btnRateRide = findViewById(R.id.btnRateRide);
        btnRateRide.setText(getString(R.string.rate));
        rlMap = findViewById(R.id.rlMap);
        rlActionBar = findViewById(R.id.rlActionBar);
        rlTrack = findViewById(R.id.rlTrack);
        llTaxiOtp = findViewById(R.id.task_details_ll_otp);
        imgTrackIcon = findViewById(R.id.imgTrackIcon);
        cvTimeTaken = findViewById(R.id.cvTaskTime);
        cvFleetDetails = findViewById(R.id.cvFleetDetails);
        tvDistance = findViewById(R.id.tvDistance);
        tvTimeTaken = findViewById(R.id.tvTimeTaken);
        tabLayout = findViewById(R.id.tab_layout);
        tvTaskName = findViewById(R.id.tvTaskName);
        llCurrentLocation = findViewById(R.id.llCurrentLocation);
        tvEditDeliveryAdd = findViewById(R.id.tvEditDeliveryAdd);
        mPager = findViewById(R.id.pager);
        Utils.setOnClickListener(this, rlTrack, findViewById(R.id.llBack), btnCancelRide, tvCancel, tvContact,
                btnRateRide, tvSOSButton, llCurrentLocation, rlBackSOS, tvCancelButton, btnDisableEmergencyMode, llSOSLayout,tvEditDeliveryAdd);


    }

    private void initializeData() {
        // The rlTrack tag is the expanded-map flag, and setUI, onClick and setTrackUI cast it to
        // Boolean. It has to be set here, before any details reply can arrive.
        rlTrack.setTag(false);
        mPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(mPager);
        Bundle bundle = getIntent().getExtras();
        // Extras are read only while userData is still null. userData is a public field, so a
        // value set before this point keeps the intent's job data from being read.
        if (bundle != null && userData == null) {
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
            jobId = bundle.getInt("job_id");
            taskIdList = (ArrayList<TaskIdReturnData>) bundle.getSerializable("job_id_array");
            isOnlyTracking = bundle.getBoolean("is_only_tracking");
            bothTrackingDetail = bundle.getBoolean("both_detail_tracking");
            fromScreen = bundle.getInt("from", -1);

        }

        // The first load shows a loader and builds the pages. Without user data there is no vendor
        // id for the request, so none is made.
        if (userData != null)
            getTaskDetails(true, true, false, 0);
        String cancelBtnText = getString(R.string.cancel_tasks);
        // Puts the configured name for a task into the cancel label in place of the default task
        // word, for example turning "Cancel Task" into "Cancel Order" when tasks are called
        // orders.
        cancelBtnText = cancelBtnText.replace(getString(R.string.task_en), Utils.getCallTaskAs(userData, true, true));
        btnCancelRide.setText(cancelBtnText);
        tvTaskName.setText(Utils.getCallTaskAs(userData, true, true));

        if (AppConfig.getIsNLevelApp(mActivity)) {
            CommonAPIUtils.getSuperCategoriesInNotificationCase(userData, mActivity, false, false);
        }

    }

    /**
     * isShowRefresh marks a first build: pages are added and the map fragment is asked for its map
     * again. isShowLoader shows the loader during the call. isShowRefreshFragment updates only the
     * page at selectedTab and skips setupViewPager.
     */
    private void getTaskDetails(boolean isShowRefresh, boolean isShowLoader, boolean isShowRefreshFragment, int selectedTab) {
        Log.e("Order History Time", System.currentTimeMillis() - lastSocketTime + "");
        // While live MQTT positions keep coming, REST refreshes are dropped. For example, a
        // message at 10,000 ms and a call at 13,000 ms give 3,000, which is below 5,000, so the
        // call returns without a request.
        if (System.currentTimeMillis() - lastSocketTime < 5000) {
            return;
        }
        Log.e("Order history", "isShowRefresh :: " + isShowRefresh + " showLoader :: " + isShowLoader);
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("job_id", jobId)
                .add("app_device_type", Dependencies.getDeviceType())
                .build();

        ResponseResolver<BaseModel> resolver = new ResponseResolver<BaseModel>(mActivity, isShowLoader, false) {
            @Override
            public void success(BaseModel baseModel) {
                ProgressDialog.dismiss();
                TaskData[] data = null;
                try {
                    data = baseModel.toResponseModel(TaskData[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply with no task that can be read is handled as a failed request.
                if (data == null || data.length == 0) {
                    failure(new APIError(baseModel.getStatus(), getString(R.string.unexpected_error_occurred)));
                    return;
                }
                TaskDetails tasksData = new TaskDetails();
                tasksData.setData(new ArrayList<>(Arrays.asList(data)));
                // Only the first task of the reply is kept, and everything shown on screen comes
                // from it.
                currentTaskData = tasksData.getData().get(0);
                if (!isShowRefreshFragment) {
                    // Cancel config and the main UI are refreshed from this reply only while the
                    // first page is showing. setDeliveryTask covers the second page.
                    if (mPager.getCurrentItem() == 0) {
                        setCancelConfig(tasksData.getData().get(0).getFormId());
                        setUI(currentTaskData, isShowRefresh);
                    }
                    // Runs for every reply that isn't a single-page refresh: on a first build it
                    // adds the pages, and otherwise it updates the fragment of the current page.
                    setupViewPager(currentTaskData, isShowRefresh);
                } else {
                    // if case refresh delivery task only change UI only
                    setUI(currentTaskData, isShowRefresh);
                    // Only the page that was selected gets the new data, so the other pages keep
                    // their earlier contents.
                    mPagerAdapter.updateFragment(selectedTab, currentTaskData);
                }

            }

            @Override
            public void failure(APIError error) {
                // Any failure, including a reply with no readable task, ends in a dialog whose OK
                // leaves the screen through performBackPressed.
                ProgressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).message(error.getMessage()).button(R.string.ok_text).listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        performBackPressed();
                    }
                });
                builder.build().show();
            }
        };
        RestClient.getApiInterface(this).getJobDetails(params.getMap()).enqueue(resolver);
    }

    /**
     * Sends the SOS request for the task on the current page. The countdown's onFinish calls it,
     * and the retry timer calls it again after a failure.
     */
    private void sosCallback() {
        String accessToken = Dependencies.getAccessToken(mActivity);
        CommonParams commonParams = new CommonParams.Builder()
                .add("app_access_token", accessToken)
                .add("access_token", accessToken)
                .add("device_token", Dependencies.getDeviceToken(mActivity))
                .add("app_version", Dependencies.getAppVersionCode(mActivity))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("job_id", getJobId())
                .build();

        ResponseResolver<BaseModel> resolver = new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(BaseModel responseModel) {
                // The emergency state is stored through Dependencies, so it lasts beyond this
                // screen. initSOSLayout(true) then shows the emergency view instead of the
                // countdown.
                Dependencies.setIsEmergencySOS(mActivity, true);
                initSOSLayout(true);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);

                Bundle bundleSos = new Bundle();
                bundleSos.putString(FirebaseAnalytics.Param.ITEM_ID, "sos_enabled");
                Dependencies.mFirebaseAnalytics.logEvent("sos_enabled", bundleSos);

            }

            @Override
            public void failure(APIError error) {
                Log.e("sosEmergencyCall = ", ",onFailure,");
                // Example: after the first failure the count goes from 0 to 1 and the 5-second
                // retry timer starts; after the failure with count 4 it becomes 5 and one last
                // retry runs; the next failure resets the count and hides the overlay.
                if (retryCountSOS < 5) {
                    retryCountSOS += 1;
                    countDownTimerRetry.start();//start SOS countdown again

                } else {
                    retryCountSOS = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).message(getString(R.string.unable_to_connect_sos));
                    builder.build().show();
                    llSOSLayout.setVisibility(View.GONE);

                }
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        };
        RestClient.getApiInterface(this).sosEmergencyCall(commonParams.getMap()).enqueue(resolver);
    }

    /**
     * isShowTimer only decides whether the overlay is visible and the countdown starts. The stored
     * emergency flag decides what the overlay holds: the emergency notice with a disable button,
     * or the countdown with a cancel button.
     */
    private void initSOSLayout(Boolean isShowTimer) {
        llSOSLayout.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);
        boolean isEmergencySOS = Dependencies.getIsEmergencySOS(mActivity);
        if (isEmergencySOS) {
            Utils.setVisibility(View.GONE, tvCancelButton);
            Utils.setVisibility(View.VISIBLE, btnDisableEmergencyMode);
            tvSOSTime.setBackgroundResource(R.drawable.emergency);
            tvSOSTime.setText("");
            tvSOSDescription.setText(getString(R.string.received_sos_request_text));

        } else {
            // Any countdown left running is stopped first, so a new one starts from the full 7
            // seconds.
            cancelTimer();
            Utils.setVisibility(View.VISIBLE, tvCancelButton);
            Utils.setVisibility(View.GONE, btnDisableEmergencyMode);
            tvSOSTime.setBackgroundResource(R.drawable.sos_rounded_background);
            // 7 is the whole countdown in seconds and matches the 7,000 ms timer built in
            // setCountDownTimer.
            tvSOSTime.setText(String.valueOf(7));
            tvSOSDescription.setText(getString(R.string.sure_to_notify_admin) + getString(R.string.admin_company_name) + "?");
            if (isShowTimer) {
                tvSOSTime.setText(String.valueOf(7));
                countDownTimer.start();
            }
        }
    }

    /**
     * Sets every piece of job state on screen from one task: the rating button, whether the map
     * shows and how it is set up, the cancel button, the OTP, the SOS button, the overlay cards
     * and the driver panel. It reads the rlTrack tag and visibility, so the results depend on
     * whether the map is expanded.
     */
    private void setUI(TaskData taskData, boolean isShowRefresh) {
        if (taskData == null)
            return;

        // Data appearing on the detail view

        tvDistance.setText(taskData.getTotalDistanceTravelled());
        tvTimeTaken.setText(taskData.getTotalTimeTaken());

        // The rating button needs all of these: the task succeeded, the customer hasn't rated, the
        // first form setting requires rating, and the map is not expanded.
        if (taskData.isTaskSuccessful() && taskData.getIsCustomerRated() != 1 && userData.getData().getFormSettings().get(0).getIsRatingRequired() == 1 && !((Boolean) rlTrack.getTag()))
            btnRateRide.setVisibility(View.VISIBLE);
        else
            btnRateRide.setVisibility(View.GONE);
        // Expandable map
        if (taskData.isJobStarted() || bothTrackingDetail || (Utils.isTaxiApp(taskData.getJobVertical()) && taskData.isJobAssigned())) {

            // Setup map only if it should be visible.
            if (!isShowRefresh && mMap != null) {
                // Once the map exists and this isn't a first build, the path is redrawn at once
                // and live tracking is started for a job that isn't finished. getTrackingId itself
                // returns when MQTT is already connected.
                refreshMap();
                if (!taskData.isTaskCompleted()) {
                    getTrackingId();
                }

            } else {
                // On a first build, or before any map exists, the map is requested. onMapReady
                // then draws the path after the tiles load, so drawing never runs against a null
                // map.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }

            rlMap.setVisibility(View.VISIBLE);
            findViewById(R.id.vGradient).setBackground(getResources().getDrawable(UIManager.isMapThemeLight() ? R.drawable.white_gradient : R.drawable.black_gradient));
            rlActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_color));
            // In the collapsed state the tag is false, so the track button is shown along with the
            // matching back icon.
            setUITrackBackButtons(!(Boolean) rlTrack.getTag());

        } else {

            // Without a visible map the tag is reset to false, so the next time the map is shown
            // it starts collapsed.
            rlMap.setVisibility(View.GONE);
            rlTrack.setVisibility(View.GONE);
            rlActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_color));
            rlTrack.setTag(false);
            findViewById(R.id.imgBack).setBackgroundResource(R.drawable.ic_back);

        }

        // The cancel button is hidden first and shown again only when the stored cancel config
        // allows the job's current status and the map is not expanded.
        btnCancelRide.setVisibility(View.GONE);

        // The status comes from the first entry of the task's task list, not from the task itself.
        int isCancellable = getIsCancel(AppConfig.getCancelConfig(mActivity), taskData.getAllTasks().get(0).getJobStatus());
        if (isCancellable == 1)
            btnCancelRide.setVisibility((boolean) rlTrack.getTag() ? View.GONE : View.VISIBLE);

        // Taxi OTP
        if (taskData.getCustomerTaskOtp() != 0 && !taskData.isCompleted()) {
            // A task OTP of 0 means the job has no OTP, and a completed job hides it as well.
            llTaxiOtp.setVisibility(View.VISIBLE);
            tvTaxiOtp.setText(String.valueOf(taskData.getCustomerTaskOtp()));
        } else {
            llTaxiOtp.setVisibility(View.GONE);
        }

        // The SOS button needs a flagged, taxi-type job, and rlTrack must be hidden, which is the
        // case when the map is expanded.
        tvSOSButton.setVisibility(taskData.isSOSVisible() && Utils.isTaxiApp(taskData.getJobVertical()) && rlTrack.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

        // The driver card shows only while the map is expanded (tag true, track button hidden) and
        // the job allows driver details on the map.
        cvFleetDetails.setVisibility((boolean) rlTrack.getTag() && taskData.isDriverDetailShownOnMap() && rlTrack.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

        // The locate button follows the driver card, because it frames the view around that
        // driver.
        llCurrentLocation.setVisibility(cvFleetDetails.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        // Time and Distance taken pop-up
        cvTimeTaken.setVisibility((boolean) rlTrack.getTag() && taskData.isTaskCompleted() && rlTrack.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);


        // The driver panel is filled whenever driver details are allowed, even while the card
        // around it is hidden, so it is ready when the map expands.
        if (taskData.isDriverDetailShownOnMap()) {
            setDriverDetailsOnMap(taskData);
        }

    }

    /**
     * The argument is true in the collapsed state: the track button shows and the back icon is an
     * arrow. False hides the track button and shows a close icon. The icons come from the map
     * theme (light or dark).
     */
    private void setUITrackBackButtons(boolean isTrackingInProgress) {
        rlTrack.setVisibility(isTrackingInProgress ? View.VISIBLE : View.GONE);
        if (UIManager.isMapThemeLight()) {

            findViewById(R.id.imgBack).setBackgroundResource(isTrackingInProgress ? R.drawable.ic_back : R.drawable.ic_icon_close_tracking_black);
        } else {
            findViewById(R.id.imgBack).setBackgroundResource(isTrackingInProgress ? R.drawable.ic_white_back_arrow : R.drawable.ic_icon_close_tracking);
        }
    }

    private void setDriverDetailsOnMap(TaskData taskData) {
        // Fills the driver card: photo, name, notes, distance or ETA, and the action buttons. The
        // action row is hidden at the end when neither of its buttons is visible.
        llFleetDetailLayout.setVisibility(View.VISIBLE);

        // Set Fleet image
        Glide.with(this)
                .asBitmap()
                .apply(new RequestOptions()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .circleCrop())
                .load(taskData.getFleetImage())
                .into(new BitmapImageViewTarget(ivFleetImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        ivFleetImage.setImageBitmap(resource);
                    }
                });

        // Set Fleet name
        tvFleetName.setText(Utils.capitaliseWords(taskData.getFleetName()));

        // Set Fleet notes
        if (!Utils.isEmpty(taskData.getFleetNotes()))
            tvFleetNotes.setText(taskData.getFleetNotes());
        else
            tvFleetNotes.setVisibility(View.GONE);

        // Set divider visibility
        vFleet.setVisibility(View.VISIBLE);
        // The action row is made visible here and hidden again at the end of the method if both of
        // its buttons turn out hidden.
        llFleetActionButtons.setVisibility(View.VISIBLE);

        // Set Label and value for distance fields
        if (taskData.isJobStarted()) {
            // A started job shows the distance travelled. Before the start, the ETA from the agent
            // to the job is fetched asynchronously and fills the same text view when it arrives.
            llFleetDistance.setVisibility(View.GONE);
            tvFleetDistLabel.setText(R.string.distance_travelled);
            tvFleetDistTravelled.setText(taskData.getTotalDistanceTravelled());
        } else {
            llFleetDistance.setVisibility(View.VISIBLE);
            tvFleetDistLabel.setText(R.string.eta);
            try {
                if (taskData.getJobLatitude() != null && taskData.getJobLongitude() != null && taskData.getFleetLatitude() != null && taskData.getFleetLongitude() != null) {
                    // Fleet coordinates arrive as strings and are parsed here. A value that
                    // doesn't parse throws, and the catch below shows "-", as it does when any
                    // coordinate is missing.
                    LatLng startLatLng = new LatLng(Double.valueOf(taskData.getFleetLatitude()), Double.valueOf(taskData.getFleetLongitude()));
                    LatLng endLatLng = new LatLng(taskData.getJobLatitude(), taskData.getJobLongitude());
                    DurationFetcher durationFetcher = new DurationFetcher(this, startLatLng, endLatLng, new OnDurationListener() {
                        @Override
                        public void onDurationFetched(String etaText) {
                            tvFleetDistTravelled.setText(etaText);
                        }
                    });
                    durationFetcher.execute();
                } else {
                    tvFleetDistTravelled.setText("-");
                }
            } catch (Exception e) {
                tvFleetDistTravelled.setText("-");
            }
        }
        // Set Buttons Visibility
        tvCancel.setVisibility(View.GONE);
        // Uses the same cancel rule as setUI, so the card's cancel action and the main cancel
        // button agree.
        int isCancellable = getIsCancel(AppConfig.getCancelConfig(mActivity), taskData.getAllTasks().get(0).getJobStatus());
        if (isCancellable == 1)
            tvCancel.setVisibility(View.VISIBLE);
        tvContact.setVisibility(taskData.isCallBtnEnabled() ? View.VISIBLE : View.GONE);

        // With neither action available, the row is removed so the card keeps no empty space.
        if (tvContact.getVisibility() == View.GONE && tvCancel.getVisibility() == View.GONE)
            llFleetActionButtons.setVisibility(View.GONE);
    }

    /**
     * Fills or refreshes the task pages. Tracking-only mode gives the map the full screen and adds
     * no pages. A first build adds one page per task id, and later calls update the current page's
     * fragment in place.
     */
    private void setupViewPager(final TaskData taskData, boolean isShowRefresh) {
        if (isOnlyTracking) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            // The map gets the whole screen height. The return below happens before any page is
            // added, so the pager stays empty in this mode.
            rlMap.getLayoutParams().height = height;

            rlTrack.setVisibility(View.GONE);
            btnCancelRide.setVisibility(View.GONE);
            cvFleetDetails.setVisibility(taskData.isDriverDetailShownOnMap() ? View.VISIBLE : View.GONE);
            llCurrentLocation.setVisibility(cvFleetDetails.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            return;
        } else if (bothTrackingDetail)
            rlTrack.performClick();

        //Handle refreshFragment case
        if (isShowRefresh) {
            // With a delivery part, tabs are shown and one page is added per entry of taskIdList.
            // For example, [pickup, delivery] gives the tabs pick up and delivery. Every page
            // starts from this same task data and job id, and page i is refreshed later in
            // onPageSelected.
            if (taskData.hasDelivery()) {
                tabLayout.setVisibility(View.VISIBLE);
                // Show Both pick and delivery tasks if there is one
                for (int i = 0; i < taskIdList.size(); i++) {
                    // Index 0 is always the pickup page. Every later entry becomes a return page
                    // or a delivery page, depending on its return flag.
                    if (i == 0) {
                        mPagerAdapter.addFragment(getFragmentInstance(taskData, taskData.getJobId(), false), getString(R.string.pick_up));
                    } else {
                        if (taskIdList.get(i).isReturnTask())
                            mPagerAdapter.addFragment(getFragmentInstance(taskData, taskData.getJobId(), true), getString(R.string.return_task));
                        else
                            mPagerAdapter.addFragment(getFragmentInstance(taskData, taskData.getJobId(), true), getString(R.string.delivery));

                    }

                }
            } else {

                // Without a delivery only one pickup page is built, whatever the length of
                // taskIdList.
                tabLayout.setVisibility(View.GONE);
                // No split required, show only pick up task
                mPagerAdapter.addFragment(getFragmentInstance(taskData, taskData.getJobId(), false), getString(R.string.pick_up));
            }

            mPager.setAdapter(mPagerAdapter);
        } else {
            // Updates the fragment at the first index whose id equals the current page's id, which
            // is the page on screen when ids are unique.
            for (int i = 0; i < taskIdList.size(); i++) {
                if (getJobId() == taskIdList.get(i).getTaskId()) {
                    mPagerAdapter.updateFragment(i, taskData);
                    break;
                }
            }
        }
    }

    private TaskDetailsFragment getFragmentInstance(TaskData taskData, int jobId, boolean isDelivery) {
        return TaskDetailsFragment.newInstance(taskData, userData.getData().getVendorDetails().getVendorId(), jobId, isDelivery);
    }


    /**
     * Keeps the map, removes its location button, compass and rotation, and styles it to the app
     * theme. The first camera position and the first drawing both wait for this callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        mMap.setMapStyle(MapStyleOptions
                .loadRawResourceStyle(this, UIManager.getMapStyle()));
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        LatLng mLocation = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
        // A device location with a zero coordinate counts as unknown, and the job's location is
        // used instead when a task is loaded.
        if (LocationUtils.LATITUDE == 0 || LocationUtils.LONGITUDE == 0) {
            if (getCurrentTask() != null) {
                mLocation = new LatLng(getCurrentTask().getJobLatitude(), getCurrentTask().getJobLongitude());
            }
        }

        // Only before the first framing does the camera go to zoom 12 around that point; drawPath
        // or the first MQTT position then frame it properly.
        if (isFirstTime) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(mLocation).zoom(12).build()));
        }
        // The path is drawn only after the map has loaded, since drawPath animates the camera to
        // path bounds. Live tracking is also started for a job that isn't complete.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                refreshMap();
                TaskData taskData = getCurrentTask();
                if (!taskData.isTaskCompleted() && taskIdList != null) {
                    getTrackingId();
                }
            }
        });


    }

    /**
     * Redraws everything from the task: it clears the map, then adds the path, the start and end
     * markers, the agent marker and, for taxi jobs, a destination marker read from custom fields.
     * With no path points, only taxi jobs get markers.
     */
    private void drawPath(TaskData taskData) {

        mMap.clear();
        // The cleared map holds no agent marker until one is added again.
        marker = null;
        List<FleetMovement> fleetMovementList = taskData.getFleetMovement();

        // Every path point goes into both the line and the camera bounds, so the first framing
        // covers the whole route.
        if (fleetMovementList.size() > 0) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(5)
                    .color(ContextCompat.getColor(this, R.color.colorPath))
                    .geodesic(true);

            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (FleetMovement path : fleetMovementList) {
                LatLng latLngPath = new LatLng(path.getLat(), path.getLng());
                bounds.include(latLngPath);
                polylineOptions.add(latLngPath);
            }

            // Connect the dotted locations only if the job has started
            if (taskData.isJobStarted() || taskData.isTaskCompleted() || taskData.isTaskSuccessful()) {
                // A job that hasn't started keeps its points in the bounds but draws no line
                // between them.
                mMap.addPolyline(polylineOptions);
            }

            // The first path point gets the start marker.
            mMap.addMarker(new MarkerOptions().position(new LatLng(fleetMovementList.get(0).getLat(), fleetMovementList.get(0).getLng())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start_location_track)));
            // The car's heading is the bearing from the second-to-last point to the last one. With
            // points p0, p1 and p2, previousLatLng is p1 and lastLatLng is p2; with a single
            // point, the old last position serves as the previous one.
            if (fleetMovementList.size() > 1)
                previousLatLng = new LatLng(fleetMovementList.get(fleetMovementList.size() - 2).getLat(), fleetMovementList.get(fleetMovementList.size() - 2).getLng());
            else
                previousLatLng = lastLatLng;
            lastLatLng = new LatLng(fleetMovementList.get(fleetMovementList.size() - 1).getLat(), fleetMovementList.get(fleetMovementList.size() - 1).getLng());

            Bitmap bitmap = Utils.getBitmap(mActivity, R.drawable.ic_moving_car);

            // Three cases: a completed job gets an end flag at the last point; an unfinished taxi
            // job gets a turned car, a camera that follows it and a destination flag; any other
            // unfinished job gets a location dot plus a flag at the job location, and that
            // location joins the bounds.
            if (taskData.isTaskCompleted()) {
                mMap.addMarker(new MarkerOptions().position(lastLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_location_track)));
            } else if (Utils.isTaxiApp(taskData.getJobVertical())) {
                marker = mMap.addMarker(new MarkerOptions().position(lastLatLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(.2F, 0.5F).zIndex(2.0F));
                marker.setRotation(MapUtils.getBearing(previousLatLng, lastLatLng));
                // Zoom is at least 13 and keeps any closer zoom: a current zoom of 15 stays 15,
                // and 10 becomes 13.
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(lastLatLng).zoom(mMap.getCameraPosition().zoom > 13 ? mMap.getCameraPosition().zoom : 13).build()));

                //Draw destinationLatitude and destinationLongitude marker
                Double destinationLatitude = 0D;
                Double destinationLongitude = 0D;
                // Scans the custom fields for the two destination labels, ignoring case. A null,
                // empty or "null" value reads as 0, a later matching field overwrites an earlier
                // one, and a non-numeric value makes Double.valueOf throw out of this method.
                for (int i = 0; i < taskData.getFields().getCustomField().size(); i++) {
                    if (taskData.getFields().getCustomField().get(i).getLabel().equalsIgnoreCase("destinationLatitude")) {
                        destinationLatitude = taskData.getFields().getCustomField().get(i).getData() != null && !taskData.getFields().getCustomField().get(i).getData().equals("null") && !taskData.getFields().getCustomField().get(i).getData().isEmpty()
                                ? Double.valueOf(taskData.getFields().getCustomField().get(i).getData()) : 0;
                    }
                    if (taskData.getFields().getCustomField().get(i).getLabel().equalsIgnoreCase("destinationLongitude")) {
                        destinationLongitude = taskData.getFields().getCustomField().get(i).getData() != null && !taskData.getFields().getCustomField().get(i).getData().equals("null") && !taskData.getFields().getCustomField().get(i).getData().isEmpty()
                                ? Double.valueOf(taskData.getFields().getCustomField().get(i).getData()) : 0;
                    }
                }
                // A zero in either coordinate counts as no destination, and no flag is drawn.
                if (destinationLatitude != 0 && destinationLongitude != 0)
                    mMap.addMarker(new MarkerOptions().position(new LatLng(destinationLatitude, destinationLongitude)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_location_track)));
            } else {
                marker = mMap.addMarker(new MarkerOptions().position(lastLatLng).icon(BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(this, R.drawable.ic_current_location))).anchor(.2F, 0.5F).zIndex(2.0F));
                mMap.addMarker(new MarkerOptions().position(new LatLng(taskData.getJobLatitude(), taskData.getJobLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_location_track)));
                bounds.include(new LatLng(taskData.getJobLatitude(), taskData.getJobLongitude()));
            }


            // The first framing fits the bounds with 50 px padding. If that leaves the zoom above
            // 15, for example at 17 for points close together, it zooms out by 3 to 14.
            // isFirstTime is cleared, so later redraws leave the camera alone.
            if (isFirstTime) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 50);
                mMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {

                        if (mMap.getCameraPosition().zoom > 15) {
                            CameraUpdate zoomOut = CameraUpdateFactory.zoomBy(-3f);
                            mMap.animateCamera(zoomOut);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }


                });
                isFirstTime = false;
            }
        } else if (Utils.isTaxiApp(taskData.getJobVertical())) {


            // With no path points yet, a taxi job gets a car at the fleet's reported position if
            // there is one. It is turned only when an earlier path left two known positions.
            if (taskData.getFleetLatitude() != null && taskData.getFleetLongitude() != null) {


                Bitmap bitmap = Utils.getBitmap(mActivity, R.drawable.ic_moving_car);

                marker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(taskData.getFleetLatitude()), Double.valueOf(taskData.getFleetLongitude()))).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(.2F, 0.5F).zIndex(2.0F));
                if (previousLatLng != null && lastLatLng != null)
                    marker.setRotation(MapUtils.getBearing(previousLatLng, lastLatLng));
            }
            // For a taxi job with no path, the job location gets the start icon, which marks it as
            // the pickup point.
            mMap.addMarker(new MarkerOptions().position(new LatLng(taskData.getJobLatitude(), taskData.getJobLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start_location_track)));

            //Draw destinationLatitude and destinationLongitude marker
            Double destinationLatitude = 0D;
            Double destinationLongitude = 0D;
            for (int i = 0; i < taskData.getFields().getCustomField().size(); i++) {
                if (taskData.getFields().getCustomField().get(i).getLabel().equalsIgnoreCase("destinationLatitude")) {
                    destinationLatitude = taskData.getFields().getCustomField().get(i).getData() != null && !taskData.getFields().getCustomField().get(i).getData().equals("null") && !taskData.getFields().getCustomField().get(i).getData().isEmpty()
                            ? Double.valueOf(taskData.getFields().getCustomField().get(i).getData()) : 0;
                }
                if (taskData.getFields().getCustomField().get(i).getLabel().equalsIgnoreCase("destinationLongitude")) {
                    destinationLongitude = taskData.getFields().getCustomField().get(i).getData() != null && !taskData.getFields().getCustomField().get(i).getData().equals("null") && !taskData.getFields().getCustomField().get(i).getData().isEmpty()
                            ? Double.valueOf(taskData.getFields().getCustomField().get(i).getData()) : 0;
                }
            }
            if (destinationLatitude != 0 && destinationLongitude != 0)
                mMap.addMarker(new MarkerOptions().position(new LatLng(destinationLatitude, destinationLongitude)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_location_track)));

        }
    }

    /**
     * Get tracking id for getting location over mqtt using tracking id.
     */
    private void getTrackingId() {
        // An existing, connected subscription keeps running, and no new session is requested.
        // Otherwise the server is asked for the tracking session id of the current page's job,
        // with request type 1.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            return;
        } else {
            CommonParams params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(mActivity))
                    .add("job_id", getJobId())
                    .add("app_device_type", Dependencies.getDeviceType())
                    .add("request_type", 1)
                    .build();

            ResponseResolver<BaseModel> resolver = new ResponseResolver<BaseModel>(mActivity, false, false) {
                @Override
                public void success(BaseModel baseModel) {
                    TrackingData trackingData = new TrackingData();
                    try {
                        trackingData.setData(baseModel.toResponseModel(TrackingDataPojo.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The session id becomes the MQTT topic in subscribeLocations.
                    trackingId = trackingData.getData().getSessionId();
                    // A reply can arrive after another reply has already connected, so the
                    // connection is checked again before a new client is made.
                    if (mqttAndroidClient == null || !mqttAndroidClient.isConnected()) {
                        establishMQTTConnection(mActivity);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                    Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);


                }

                @Override
                public void failure(APIError error) {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                    Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
                }
            };

            RestClient.getApiInterface(this).getTrackingId(params.getMap()).enqueue(resolver);
        }
    }

    /**
     * Establishes the connection and listens for location data from MQTT.
     *
     * @param context
     */
    private void establishMQTTConnection(final Context context) {
        // Each connection gets a fresh random client id and the broker address from Config. The
        // callback and connect listener below feed positions into the map.
        String clientId = MqttClient.generateClientId();
        mqttAndroidClient = new MqttAndroidClient(context,
                Config.getMqttUrl(context),
                clientId);
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean b, String s) {

            }

            @Override
            public void connectionLost(Throwable throwable) {

            }

            // Each message carries the agent's latest position for the subscribed session.
            // Messages are dropped until the map exists.
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                try {
                    if (mMap == null) {
                        return;
                    }

                    // The time is stored before parsing, so even a closing message holds off REST
                    // refreshes for 5 seconds.
                    lastSocketTime = System.currentTimeMillis();
                    if (message.toString().contains("Session Closed")) {
                        Utils.toast(mActivity, getString(R.string.sharing_stopped_by_user));
                        return;
                    }
                    // The payload is a JSON array whose first object has a "location" string,
                    // which itself holds a JSON array of lat/lng objects. Only the last one is
                    // used: a location of [{"lat":1,"lng":2},{"lat":3,"lng":4}] moves the marker
                    // to (3,4).
                    JSONArray jsonArray = new JSONArray(message.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String location = jsonObject.getString("location");
                    JSONArray jsonArray1 = new JSONArray(location);

                    Double latitude = jsonArray1.getJSONObject(jsonArray1.length() - 1).getDouble("lat");
                    Double longitude = jsonArray1.getJSONObject(jsonArray1.length() - 1).getDouble("lng");

                    LatLng mLocation = new LatLng(latitude, longitude);
                    // When drawPath hasn't framed the map yet, the first position centres the
                    // camera once.
                    if (isFirstTime) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(mLocation);
                        mMap.animateCamera(cameraUpdate);
                        isFirstTime = false;
                    }
                    // A job drawn with no path yet has no agent marker: the first position adds it.
                    if (marker == null)
                        marker = mMap.addMarker(new MarkerOptions().position(mLocation).icon(BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(mActivity, Utils.isTaxiApp(getCurrentTask().getJobVertical()) ? R.drawable.ic_moving_car : R.drawable.ic_current_location))).anchor(.2F, 0.5F).zIndex(2.0F));
                    // The marker turns to face from where it is now to the new position before it
                    // starts to slide.
                    MapUtils.rotateMarker(marker, MapUtils.getBearing(marker.getPosition(), mLocation));
                    animateMarker(marker, mLocation);
                    Log.i("lat", latitude + "");
                    Log.i("lng", longitude + "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("message", message + "");
                Log.i("topic", topic + "");
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                Log.d("MQTT ", " MQTT deliveryComplete");
            }
        });
        // Automatic reconnect is on, and cleanSession is false, so under MQTT session rules the
        // broker keeps the subscription across reconnects. connectComplete does not subscribe
        // again.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(false);
        try {
            mqttAndroidClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d("MQTT ", " MQTT onSuccess");
                    // The subscription is made only after the connection succeeds, because
                    // subscribing needs a connected client.
                    subscribeLocations();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d("MQTT ", "MQTT exception" + exception);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * Subscribe to MQTT using trackingID
     */

    private void subscribeLocations() {
        try {
            Log.i("TrackingID", "==" + trackingId);
            // The tracking session id is the topic. QoS 2 asks for each position to be delivered
            // exactly once.
            mqttAndroidClient.subscribe(trackingId, 2);
        } catch (Exception e) {
            Log.i("Error Publishing: ", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Used to make text strings according to the names we give to certain items
     *
     * @param caps - do you need to capitalise the first letter?
     */
    public String getCallTaskAs(Boolean caps) {
        // Returns the configured name for a task, with the first letter in capitals when caps is
        // true.
        return Utils.getCallTaskAs(userData, true, caps);
    }

    @Override
    public void onClick(View view) {

        // Clicks that come too close together are dropped before any case runs.
        if (!Utils.preventMultipleClicks())
            return;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.llCurrentLocation:
                showMyLocation(getCurrentTask());
                break;
            case R.id.tvSOSButton:
                // Opens the SOS overlay and starts the 7-second countdown, or shows the emergency
                // notice when an SOS is already active.
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "action_sos");
                Dependencies.mFirebaseAnalytics.logEvent("action_sos", bundle);
                initSOSLayout(true);
                break;


            case R.id.btnDisableEmergencyMode:
            case R.id.tvCancelButton:
                // Both buttons clear the stored emergency flag, then fall through into the
                // rlBackSOS case, which resets retries, stops both timers and hides the overlay.
                Dependencies.setIsEmergencySOS(mActivity, false);

                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "sos_disabled");
                Dependencies.mFirebaseAnalytics.logEvent("sos_disabled", bundle2);
            case R.id.rlBackSOS:
                retryCountSOS = 0;
                cancelTimer();
                Utils.setVisibility(View.GONE, llSOSLayout);
                break;

            case R.id.llBack:
                // Back on an expanded map collapses it instead of leaving the screen.
                if ((Boolean) rlTrack.getTag())
                    setTrackUI((Boolean) rlTrack.getTag());
                else
                    performBackPressed();
                break;

            case R.id.btnRateRide:
                Bundle arg = new Bundle();
                arg.putSerializable("task_details", getCurrentTask());
                arg.putSerializable(UserData.class.getName(), userData);
                Intent intent = new Intent(this, RateCommentActivity.class);
                intent.putExtras(arg);
                // The same request code is checked in onActivityResult to learn whether the rating
                // was sent.
                startActivityForResult(intent, 511);
                break;
            case R.id.rlTrack:
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "task_details_navigation");
                Dependencies.mFirebaseAnalytics.logEvent("task_details_navigation", bundle);

                // The current tag decides the direction: false expands the map and true collapses
                // it.
                setTrackUI((Boolean) rlTrack.getTag());
                break;

            case R.id.btnCancelRide:
            case R.id.tvCancel:
                // Cancelling always starts by fetching reasons and charges, and the reply chooses
                // which dialog to show.
                getCancellationReasons();
                break;

            case R.id.tvContact: {
                // With masking on, the server connects the call and the agent's number is not
                // dialled here. Otherwise the dialer opens with the fleet's phone.
                if (AppConfig.getConfig(this).isMasking()) {//call agent by masking API
                    callAgentByMasking();
                } else {
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "task_details_call_driver");
                    Dependencies.mFirebaseAnalytics.logEvent("task_details_call_driver", bundle);

                    if (getCurrentTask() != null)
                        Utils.openCallDialer(this, getCurrentTask().getFleetPhone());
                }
            }
            break;

        }
    }

    /**
     * Frames the camera for the locate button. For a started job it uses the destination from
     * custom fields and the agent; before the start it uses the job location and the agent.
     */
    private void showMyLocation(TaskData task) {
        if (task == null)
            return;

        if (task.isJobStarted()) {

            Double destinationLatitude = 0D;
            Double destinationLongitude = 0D;
            for (int i = 0; i < task.getFields().getCustomField().size(); i++) {
                if (task.getFields().getCustomField().get(i).getLabel().equalsIgnoreCase("destinationLatitude")) {
                    destinationLatitude = task.getFields().getCustomField().get(i).getData() != null && !task.getFields().getCustomField().get(i).getData().equals("null") && !task.getFields().getCustomField().get(i).getData().isEmpty()
                            ? Double.valueOf(task.getFields().getCustomField().get(i).getData()) : 0;
                }
                if (task.getFields().getCustomField().get(i).getLabel().equalsIgnoreCase("destinationLongitude")) {
                    destinationLongitude = task.getFields().getCustomField().get(i).getData() != null && !task.getFields().getCustomField().get(i).getData().equals("null") && !task.getFields().getCustomField().get(i).getData().isEmpty()
                            ? Double.valueOf(task.getFields().getCustomField().get(i).getData()) : 0;
                }
            }
            // Without a destination the camera centres at zoom 13 on the agent's last position, or
            // on the device's last location when the agent's is unknown.
            if (destinationLatitude == 0 && destinationLongitude == 0) {
                LatLng target = (lastLatLng != null && (lastLatLng.latitude != 0.0 || lastLatLng.longitude != 0.0))
                        ? lastLatLng
                        : new LatLng(LocationUtils.getLastLocation(this).getLatitude(), LocationUtils.getLastLocation(this).getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).zoom(13).build()));
            } else {
                // Bounds hold the destination and, when known, the agent, with 40 dp padding. With
                // the destination alone, the bounds are a single point.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(destinationLatitude, destinationLongitude));

                if (lastLatLng != null && (lastLatLng.latitude != 0.0 || lastLatLng.longitude != 0.0))
                    builder.include(lastLatLng);
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.convertDpToPixels(this, 40));
                mMap.animateCamera(cu);
            }
        } else {
            // Before the start, the job location is framed with the agent's last live position or,
            // failing that, the fleet coordinates from the task, when those strings are non-empty.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(task.getJobLatitude(), task.getJobLongitude()));

            if (lastLatLng != null && (lastLatLng.latitude != 0.0 || lastLatLng.longitude != 0.0)) {
                builder.include(lastLatLng);
            } else if (task.getFleetLatitude() != null && task.getFleetLongitude() != null
                    && !task.getFleetLatitude().isEmpty() && !task.getFleetLongitude().isEmpty()) {
                builder.include(new LatLng(Double.valueOf(task.getFleetLatitude()), Double.valueOf(task.getFleetLongitude())));
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.convertDpToPixels(this, 40));
            mMap.animateCamera(cu);
        }
    }

    /**
     * Stops both SOS timers; each is skipped when it is still null.
     */
    private void cancelTimer() {
        try {
            if (countDownTimer != null)
                countDownTimer.cancel();
            if (countDownTimerRetry != null)
                countDownTimerRetry.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is the current tag: true collapses the map from screen height to 162 dp, false
     * expands it. On a 2,000 px screen at density 3, expanding animates 486 px to 2,000 px over
     * 200 ms. The tag flips only when the animation ends.
     */
    private void setTrackUI(final boolean isTrackingInProgress) {
        final TaskData taskData = getCurrentTask();
        if (taskData == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        ValueAnimator animator = isTrackingInProgress ? ValueAnimator.ofInt(height, Utils.convertDpToPixels(this, 162)) : ValueAnimator.ofInt(Utils.convertDpToPixels(this, 162), height);
        animator.setDuration(200);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // On collapse, the overlay cards hide at the start, and the rating and cancel
                // buttons are set up again by the same rules as setUI.
                if (taskData.isTaskCompleted() && isTrackingInProgress) {
                    cvTimeTaken.setVisibility(View.GONE);
                }

                if (taskData.isDriverDetailShownOnMap() && isTrackingInProgress) {
                    cvFleetDetails.setVisibility(View.GONE);
                }

                llCurrentLocation.setVisibility(cvFleetDetails.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                if (isTrackingInProgress) {

                    if (taskData.isTaskSuccessful() && taskData.getIsCustomerRated() != 1 && userData.getData().getFormSettings().get(0).getIsRatingRequired() == 1)
                        btnRateRide.setVisibility(View.VISIBLE);
                    else
                        btnRateRide.setVisibility(View.GONE);
                    btnCancelRide.setVisibility(View.GONE);
                    AppConfig.getCancelConfig(mActivity);

                    int isCancellable = getIsCancel(AppConfig.getCancelConfig(mActivity), taskData.getAllTasks().get(0).getJobStatus());
                    if (isCancellable == 1)
                        btnCancelRide.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end, the tag becomes the new state and the track button's icons change.
                // Cards return only when expanding, because only then is the track button hidden.
                imgTrackIcon.setBackgroundResource(isTrackingInProgress ? R.drawable.ic_icon_path_history : R.drawable.ic_icon_close_tracking);
                rlTrack.setBackgroundResource(isTrackingInProgress ? R.drawable.accent_oval : R.drawable.oval_cross);
                rlTrack.setTag(!isTrackingInProgress);
                setUITrackBackButtons(isTrackingInProgress);
                if (taskData.isTaskCompleted() && !isTrackingInProgress && rlTrack.getVisibility() == View.GONE) {
                    cvTimeTaken.setVisibility(View.VISIBLE);
                }

                if (taskData.isDriverDetailShownOnMap() && !isTrackingInProgress && rlTrack.getVisibility() == View.GONE) {
                    cvFleetDetails.setVisibility(View.VISIBLE);
                }
                llCurrentLocation.setVisibility(cvFleetDetails.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                // An expanded map shows no rating or cancel button.
                if (!isTrackingInProgress) {
                    btnCancelRide.setVisibility(View.GONE);
                    btnRateRide.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rlMap.getLayoutParams().height = (int) animation.getAnimatedValue();
                rlMap.requestLayout();
            }
        });
        animator.start();

        // The track button slides 10 dp down on collapse and 120 dp up on expand, alongside the
        // height animation.
        rlTrack.animate().setDuration(200).translationY(Utils.convertDpToPixels(this, isTrackingInProgress ? 10 : -120));
    }

    /**
     * Does nothing until onMapReady has stored the map; after that it redraws from the current
     * task.
     */
    private void refreshMap() {
        TaskData taskData = getCurrentTask();
        if (mMap == null)
            return;
        drawPath(taskData);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Switching pages makes the page's task the job to load, then refreshes only that page and the
     * shared UI with a loader. The 5-second MQTT guard can still skip this request.
     */
    @Override
    public void onPageSelected(final int i) {
        Log.i("Position", "==" + i);
        jobId = taskIdList.get(i).getTaskId();
        getTaskDetails(true, true, true, i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Returns the first task of the latest reply, or null before any reply.
     */
    private TaskData getCurrentTask() {
        return currentTaskData;
    }

    @Override
    protected void onDestroy() {
        Log.i("OnDestroy", "Destroy");
        // Only a connected client is unsubscribed and disconnected; failures are logged and
        // ignored.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            try {
                mqttAndroidClient.unsubscribe(trackingId);
                mqttAndroidClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Connected or not, the client's binding to the MQTT service ends with the screen, and so
        // does the 30-second refresh loop.
        if (mqttAndroidClient != null)
            mqttAndroidClient.unregisterResources();
        // Removes every queued refresh run, then clears the field so a run that is in progress
        // does not post again.
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        performBackPressed();
    }

    /**
     * Leaves the screen or returns to the caller according to the app type and fromScreen. An open
     * SOS overlay is closed instead and the method returns.
     */
    private void performBackPressed() {

        // Clearing the handler stops the 30-second refresh loop, because the runnable re-posts
        // itself only while refreshHandler is non-null. A run that is already queued still fires
        // once. A back press that only closes the SOS overlay below keeps the loop.
        if (llSOSLayout.getVisibility() != View.VISIBLE)
            refreshHandler = null;
        // Closing the overlay resets retries and timers, just like its own back button.
        if (llSOSLayout.getVisibility() == View.VISIBLE) {
            retryCountSOS = 0;
            cancelTimer();
            Utils.setVisibility(View.GONE, llSOSLayout);
            return;
        }

        // Taxi apps go to the task list with the user data.
        if (Utils.isTaxiApp()){
            Bundle args = new Bundle();
            args.putSerializable(UserData.class.getName(), userData);
            Transition.exit(this, AllTasksActivity.class, args);
            return;
        } else if (fromScreen == -1) {
            Log.e("getsuper", UIManager.isGetSuperCategoriesInProgress + "");
            if (UIManager.isGetSuperCategoriesInProgress) {
                finish();
                return;
            } else {
                UIManager.isGetSuperCategoriesInProgress = true;
            }
            if (AppConfig.getIsNLevelApp(mActivity)) {
                CommonAPIUtils.getSuperCategories(userData, mActivity, false, true, new Bundle());
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            // Caller 0 receives RESULT_OK with the user data and the screen finishes. Other caller
            // values do nothing further here.
            if (fromScreen == 0) {
                Intent returnIntent = new Intent();
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }

    }

    /**
     * Finds the cancel setting for a job status. The last matching entry wins, and 0 (not
     * cancellable) comes back when nothing matches or the list is empty. For entries (status 0, 1)
     * and (status 1, 0), status 1 gives 0.
     */
    private int getIsCancel(List<CancelConfig> cancelConfigs, int jobStatus) {
        int success = 0;
        for (int i = 0; i < cancelConfigs.size(); i++) {
            if (cancelConfigs.get(i).getJobStatus() == jobStatus) {
                success = cancelConfigs.get(i).getIsCancel();
            }

        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rating that succeeds comes back with a message. The task is marked rated locally, so
        // later setUI calls keep the button hidden until the next reload.
        if (requestCode == 511 && resultCode == RESULT_OK) {
            if (data.getExtras() != null && data.getExtras().getString("success_message") != null) {
                btnRateRide.setVisibility(View.GONE);
                if (getCurrentTask() != null)
                    getCurrentTask().setIsCustomerRated(1);
                Utils.snackbarSuccess(this, data.getExtras().getString("success_message"), rlActionBar);
            }
        }
    }


    /**
     * Both receivers are active only while resumed, so refresh broadcasts sent while the screen is
     * paused are lost.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("refresh"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverRefresh, new IntentFilter("refresh_screen"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverRefresh);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Cancels every task of the job at once: job_id is the comma-joined list of all task ids.
     * Success leaves the screen through onBackPressed.
     */
    private void cancelBooking(String reason) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("is_from_client", 1)
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("job_id", getJobIDList());

        CommonParams commonParams = builder.build();
        // The reason field is sent only when a reason was picked.
        if (!reason.isEmpty()) {
            commonParams.getMap().put("cancellation_reason", reason);
        }

        ResponseResolver<BaseModel> resolver = new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel responseModel) {
                onBackPressed();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
            }

            @Override
            public void failure(APIError error) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        };
        RestClient.getApiInterface(this).cancelBooking(commonParams.getMap()).enqueue(resolver);
    }

    /**
     * Moves the marker smoothly to the given position and draws the travelled path
     *
     * @param myMarker - marker to be operated on
     * @param toPosition - destination of the marker
     */

    private void animateMarker(final Marker myMarker, final LatLng toPosition) {
        // Slides the marker over 2,000 ms, with a frame about every 64 ms, roughly 31 frames. For
        // a started or finished job it also draws the part covered in each frame.
        if (myMarker == null) {
            return;
        }
        if (toPosition == null) {
            return;
        }
        final TaskData currentTask = getCurrentTask();
        if (currentTask == null) {
            return;
        }
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // The slide starts from the last known position, and that position becomes the target at
        // once, so the next message starts from the new point even while this slide is still
        // running.
        final LatLng startLatLng = lastLatLng != null ? lastLatLng : myMarker.getPosition();
        lastLatLng = toPosition;
        final long duration = 2000;

        final Interpolator interpolator = new LinearInterpolator();
        taxiLastLatLng = startLatLng;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                try {
                    float t = interpolator.getInterpolation((float) elapsed
                            / duration);
                    // Straight-line blend between start and target: from (0,0) to (0,2), t = 0.5
                    // at 1,000 ms gives (0,1).
                    double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                    LatLng newLatLng = new LatLng(lat, lng);
                    myMarker.setPosition(newLatLng);
                    if (currentTask.isJobStarted() || currentTask.isTaskCompleted() || currentTask.isTaskSuccessful())
                        mMap.addPolyline(new PolylineOptions().add(taxiLastLatLng).add(newLatLng).width(5).color(ContextCompat.getColor(mActivity, R.color.colorPath)).geodesic(true));

                    taxiLastLatLng = newLatLng;

                    // Stops after the frame where t reaches 1.
                    if (t < 1.0) {
                        // Post again 64ms later.
                        handler.postDelayed(this, 64);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Task id of the page on screen. It throws when taskIdList has no entry at that index.
     */
    private int getJobId() {
        return taskIdList.get(mPager.getCurrentItem()).getTaskId();
    }

    /**
     * Joins the ids with commas: ids 101 and 102 give "101,102", and an empty list gives "".
     */
    private String getJobIDList() {
        String jobId = "";
        try {
            for (int i = 0; i < taskIdList.size(); i++) {
                if (i == 0) {
                    jobId = String.valueOf(taskIdList.get(i).getTaskId());
                } else {
                    jobId = jobId + "," + String.valueOf(taskIdList.get(i).getTaskId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobId;
    }


    /**
     * Asks the server to place a masked call to the agent for the current page's job, and shows
     * the server's message on success.
     */
    private void callAgentByMasking() {
        CommonParams params = new CommonParams.Builder()
                .add("job_id", getJobId())
                .add("app_access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .build();
        RestClient.getApiInterface(this).setCustomerMasking(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    protected void success(BaseModel successResponse) {
                        Utils.snackbarSuccess(TaskDetailsActivity.this, successResponse.getMessage(), getWindow().getDecorView().findViewById(android.R.id.content));
                    }

                    @Override
                    protected void failure(APIError error) {
                    }
                });

    }

    /**
     * Stores the cancel config of the super category whose form id matches. The last match wins,
     * and without category data the stored config stays as it was.
     */
    private void setCancelConfig(int formId) {
        //Set Canceel config
        if (superCategoriesData != null)
            for (int i = 0; i < superCategoriesData.getData().size(); i++) {
                if (superCategoriesData.getData().get(i).getFormId() == formId)
                    AppConfig.setCancelConfig(mActivity, superCategoriesData.getData().get(i).getCancelConfig());
            }
    }

    /**
     * Keeps the delivery task and, only while the second page is showing, applies its cancel
     * config and UI.
     */
    public void setDeliveryTask(TaskData taskData) {
        Log.e(TAG, "set Delivery Task");
        this.deliveryTask = taskData;

        if (mPager.getCurrentItem() == 1) {
            setCancelConfig(taskData.getFormId());
            setUI(taskData, false);
        }
    }

    /**
     * The SOS countdown ticks each second for 7 seconds and shows whole seconds left minus one: a
     * tick with 5,990 ms left shows 4.
     */
    private void setCountDownTimer() {
        countDownTimer = new CountDownTimer(7000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e("OnTick", "<<< OnTick");
                Log.e("millisUntilFinished", "<<< " + millisUntilFinished);
                try {
                    tvSOSTime.setText(String.valueOf(millisUntilFinished / 1000 - 1));
                } catch (Exception e) {
                    tvSOSTime.setText(String.valueOf(7));
                }
            }

            // At zero the display shows 0, both timers stop, and the SOS request is sent.
            public void onFinish() {
                Log.e("onFinish", "<<< onFinish");
                tvSOSTime.setText("0");
                cancelTimer();
                sosCallback();
            }
        };
        // After a failed SOS call this timer shows a retrying notice for 5 seconds, then sends the
        // request again.
        countDownTimerRetry = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e("OnTick", "<<< OnTick");
                Log.e("millisUntilFinished", "<<< " + millisUntilFinished);
                tvSOSTime.setText("0");
                tvSOSDescription.setText(getString(R.string.retrying));
            }

            public void onFinish() {
                Log.e("onFinish", "<<< onFinish");
                tvSOSTime.setText("0");
                cancelTimer();
                sosCallback();
            }
        };
    }

    /**
     * Starts a loop that first fires 30 seconds after onCreate and every 30 seconds after that. It
     * broadcasts "refresh_screen" only when online, and keeps going while refreshHandler is
     * non-null.
     */
    private void setRefreshHandler() {
        refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (Utils.internetCheck(mActivity)) {
                        Intent intent = new Intent("refresh_screen");
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    }
                    if (refreshHandler != null) {
                        refreshHandler.postDelayed(this, 1000 * 30);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000 * 30);
    }

    /**
     * Dialog to capture reason for cancellation from customer side
     *
     * @param activity - activity from which the call is made
     * @param cancellationData - what are the reasons to be displayed
     * @param cancellationCharge - how much will be charged if the order is cancelled
     */
    public void showDialogCancelReason(Activity activity, final List<CancellationDatum> cancellationData, Double cancellationCharge) {

        // Opens a dialog that cannot be dismissed by back or by touching outside. The adapter's
        // callback stores the picked reason, OK dismisses the dialog and cancels with that reason,
        // and the other button only closes it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(com.mivalio.R.layout.dialog_cancel_reason);
        RecyclerView rvOptions = dialog.findViewById(com.mivalio.R.id.rvOptions);
        rvOptions.setLayoutManager(new LinearLayoutManager(this));
        rvOptions.setAdapter(new CancelReasonAdapter(this, cancellationData, new Reason() {
            @Override
            public void setReason(String data) {
                reasonToCanel = data;
            }
        }));

        TextView tvTitle = dialog.findViewById(com.mivalio.R.id.tvTitle);
        TextView tvCharge = dialog.findViewById(R.id.tvCharge);
        // The greeting uses the user's first and last name from the vendor details.
        String userName = "Hi " + userData.getData().getVendorDetails().getFirstName()+" "+userData.getData().getVendorDetails().getLastName()+",";
        tvTitle.setText(userName);

        String ChargeText = Utils.getCurrencyCode() + cancellationCharge + " for cancelling this order.";
        SpannableString spanString = new SpannableString(ChargeText);
        // The last 27 characters are " for cancelling this order.", so only the currency and
        // amount turn red: in "USD12.5 for cancelling this order.", "USD12.5" is red.
        spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, spanString.length() - 27, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tvCharge.setText("You will be charged ");
        tvCharge.append(spanString);
        Button btnCancel = dialog.findViewById(com.mivalio.R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The booking is cancelled with the last reason picked, or with no reason field
                // when nothing was picked.
                dialog.dismiss();
                cancelBooking(reasonToCanel);
            }
        });
        dialog.show();
    }

    /**
     * The callback through which the reason adapter reports the picked reason text.
     */
    public interface Reason {
        void setReason(String data);
    }

    /**
     * Get the current reasons for cancellations
     */
    private void getCancellationReasons() {
        // Asks the server for reasons and the charge for all of the job's tasks. A reply with
        // enabled, non-empty reasons, or any charge above 0, opens the reason dialog; otherwise a
        // plain yes/no confirmation cancels without a reason.
        HashMap<String, Object> hashMapParams = new HashMap<>();
        hashMapParams.put("access_token", Dependencies.getAccessToken(this));
        hashMapParams.put("app_device_type", Dependencies.getDeviceType());
        hashMapParams.put("job_id", getJobIDList());
        hashMapParams.put("user_id", userData.getData().getVendorDetails().getUserId());

        ResponseResolver<BaseModel> resolver = new ResponseResolver<BaseModel>(this, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                CancelData cancelData = baseModel.toResponseModel(CancelData.class);
                if ((cancelData.getIsCancellationReasonEnabled() == 1 && cancelData.getCancellationData().size() > 0)
                        || cancelData.getCancellationCharge() > 0) {
                    showDialogCancelReason(mActivity, cancelData.getCancellationData(), cancelData.getCancellationCharge());
                } else {
                    // The confirmation text has its lowercase task word replaced with the
                    // configured lowercase name for a task.
                    String canCelOrder = getString(R.string.are_you_sure_cancel).replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData, true, false));
                    OptionsDialog.Builder builder = new OptionsDialog.Builder(mActivity)
                            .message(canCelOrder)
                            .listener(new OptionsDialog.Listener() {
                                @Override
                                public void performPositiveAction(int purpose, Bundle backpack) {
                                    cancelBooking("");
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "task_details_cancel");
                                    Dependencies.mFirebaseAnalytics.logEvent("task_details_cancel", bundle);

                                }

                                @Override
                                public void performNegativeAction(int purpose, Bundle backpack) {
                                }
                            });
                    builder.build().show();
                }
            }

            @Override
            public void failure(APIError error) {

            }
        };
        RestClient.getApiInterface(TaskDetailsActivity.this).getCancellationReason(hashMapParams).enqueue(resolver);
    }
}

package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.createBookingData.CreateBookingResponse;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;

/**
 * Waits for a driver to accept a taxi booking just made. Opened by the payment screen (request 510)
 * with UserData under {@code UserData.class.getName()} and the Parcelable
 * {@code create_booking_response}; it asks for the booked job's state every few seconds and
 * returns RESULT_OK with one String extra: {@code success_message} (a driver accepted),
 * {@code failure_message} (no driver took it) or {@code neutral_message} (cancelled here, with
 * back too, or ended otherwise).
 */
public class WaitingActivity extends BaseActivity {

    private static final long POLL_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::check;
    private UserData userData;
    private int jobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        CreateBookingResponse booking = getIntent().getParcelableExtra("create_booking_response");
        jobId = booking.getData().getJobId();
        findViewById(R.id.tvCancel).setOnClickListener(v -> onBackPressed());
        handler.postDelayed(poll, POLL_MS);
    }

    private CommonParams.Builder params() {
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("job_id", jobId);
    }

    /** Reads the job's state: taken, declined or ended answers the payment screen; else asks again later. */
    private void check() {
        RestClient.getApiInterface(this).getJobDetails(params().add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, false, false) {
            @Override
            public void success(BaseModel body) {
                TaskData task = body.toResponseModel(TaskData[].class)[0];
                if (task.isJobAssigned()) {
                    done("success_message", getString(R.string.taxi_driver_accepted, task.getFleetName()));
                } else if (task.getJobStatus() == Constants.TaskStatus.DECLINED.value) {
                    done("failure_message", getString(R.string.taxi_no_driver));
                } else if (task.isCompleted()) {
                    done("neutral_message", "");
                } else {
                    handler.postDelayed(poll, POLL_MS);
                }
            }

            @Override
            public void failure(APIError error) {
                handler.postDelayed(poll, POLL_MS);
            }
        });
    }

    /** Cancels the booking; once cancelled the payment screen is told so. */
    @Override
    public void onBackPressed() {
        RestClient.getApiInterface(this).cancelBooking(params().add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("is_from_client", 1)
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel body) {
                done("neutral_message", "");
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void done(String key, String message) {
        handler.removeCallbacks(poll);
        setResult(RESULT_OK, new Intent().putExtra(key, message));
        Transition.exit(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }
}

/*
 * Sends the chosen star rating and the trimmed comment for the task's job id when submit is
 * tapped. On success it finishes with the server's message as its result. The back button leaves
 * without setting a result.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

/**
 * Rates a finished task and comments on it (RATE_TASK). Opened by the task details screen
 * (request 511) with the TaskData under {@code task_details} and UserData under
 * {@code UserData.class.getName()}; returns RESULT_OK with the server's {@code success_message}
 * (String).
 */
public class RateCommentActivity extends BaseActivity implements View.OnClickListener {

    private RatingBar rbRating;
    private EditText etComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_comment);
        mActivity = this;
        rbRating = findViewById(R.id.rbRating);
        etComment = findViewById(R.id.etComment);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), findViewById(R.id.tvSubmit));
    }

    @Override
    public void onClick(View v) {
        // A tap rejected by Utils.preventMultipleClicks does nothing, back included.
        if (!Utils.preventMultipleClicks())
            return;
        if (v.getId() == R.id.llBack) {
            onBackPressed();
            return;
        }
        // The task is read from the intent on each submit rather than once in onCreate.
        TaskData task = (TaskData) getIntent().getSerializableExtra("task_details");
        // The rating is cast to int, which drops any fraction, so 3.5 stars is sent as 3.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("job_id", task.getJobId())
                .add("rating", (int) rbRating.getRating())
                .add("comment", etComment.getText().toString().trim())
                .build();
        RestClient.getApiInterface(this).rateTask(params.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // Only success sets the result and finishes. The failure handler is empty, so the
                // screen stays open and the same values can be sent again.
                setResult(RESULT_OK, new Intent().putExtra("success_message", baseModel.getMessage()));
                finish();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}

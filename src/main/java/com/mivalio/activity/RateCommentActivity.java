package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Rates a finished task and comments on it (RATE_TASK). Opened by the task details screen
 * (request 511) with the TaskData under {@code task_details} and UserData under
 * {@code UserData.class.getName()}; returns RESULT_OK with the server's {@code success_message}
 * (String).
 */
public class RateCommentActivity extends BaseActivity {
}

package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Waits for a driver to accept a taxi booking just made. Opened by the payment screen (request 510)
 * with UserData under {@code UserData.class.getName()} and the Parcelable
 * {@code create_booking_response}; returns RESULT_OK with one String extra:
 * {@code success_message} (accepted), {@code failure_message} (no driver) or
 * {@code neutral_message} (cancelled).
 */
public class WaitingActivity extends BaseActivity {
}

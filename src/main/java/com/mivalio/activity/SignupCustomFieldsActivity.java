package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Completes a registration: the customer fills the signup template's custom fields (sent with
 * SUBMIT_VENDER_SIGNUP_TEMPLATE) before reaching the home screen. Opened by the splash, sign-in,
 * sign-up and OTP screens when the registration status is not complete or the config asks for the
 * template; its extras carry UserData under {@code UserData.class.getName()} (from the splash also
 * {@code job_id} and {@code is_only_tracking}).
 */
public class SignupCustomFieldsActivity extends BaseActivity {
}

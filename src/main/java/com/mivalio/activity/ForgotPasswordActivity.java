package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Asks for the e-mail address of an account and has the server send its password reset
 * (VENDOR_FORGOT_PASSWORD). Opened from the sign-in screen without extras.
 */
public class ForgotPasswordActivity extends BaseActivity {
}

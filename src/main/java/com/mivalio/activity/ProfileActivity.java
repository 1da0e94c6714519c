package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Shows and edits the customer's profile (VENDOR_UPDATE_PROFILE, VENDOR_CHANGE_PASSWORD). Opened from
 * the side menu for a result (request 512, read by the home screen) with UserData under
 * {@code UserData.class.getName()}.
 */
public class ProfileActivity extends BaseActivity {
}

package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Shows the support phone, e-mail and website (GET_CONTACT_DETAILS). Opened from the side menu with
 * UserData under {@code UserData.class.getName()}.
 */
public class ContactUsActivity extends BaseActivity {
}

package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Refer and earn: shows the customer's referral code to share. Opened from the side menu with
 * UserData under {@code UserData.class.getName()}.
 */
public class ReferActivity extends BaseActivity {
}

package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

/**
 * Refer and earn: shows the customer's referral code to share. Opened from the side menu with
 * UserData under {@code UserData.class.getName()}; the share button hands an invitation carrying
 * the code to the system's share sheet.
 */
public class ReferActivity extends BaseActivity implements View.OnClickListener {
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        mActivity = this;
        code = ((UserData) getIntent().getSerializableExtra(UserData.class.getName())).getData().getVendorDetails().getReferralCode();
        ((TextView) findViewById(R.id.tvReferralCode)).setText(code);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), findViewById(R.id.btnShare));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llBack) {
            onBackPressed();
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_message, code));
            startActivity(Intent.createChooser(send, getString(R.string.refer_and_earn)));
        }
    }
}

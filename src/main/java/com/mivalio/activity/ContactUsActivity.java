/*
 * Loads the support contact details once, when the screen is created, and fills the phone, e-mail
 * and website labels from the server's answer.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.contactus.ContactDetails;
import com.mivalio.models.contactus.ContactDetailsInfo;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;

/**
 * Shows the support phone, e-mail and website (GET_CONTACT_DETAILS). Opened from the side menu with
 * UserData under {@code UserData.class.getName()}.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        mActivity = this;
        findViewById(R.id.llBack).setOnClickListener(v -> onBackPressed());
        // The request carries only the access token and the device type.
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType()).build();
        RestClient.getApiInterface(this).getContactUsInfo(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel model) {
                // The answer is read as ContactDetailsInfo, and its nested details feed the three
                // labels. failure does nothing, so after a failed call the labels keep whatever
                // the layout gave them.
                ContactDetails details = model.toResponseModel(ContactDetailsInfo.class).getContactDetails();
                ((TextView) findViewById(R.id.tvPhone)).setText(details.getSupportPhone());
                ((TextView) findViewById(R.id.tvEmail)).setText(details.getSupportEmail());
                ((TextView) findViewById(R.id.tvWebsite)).setText(details.getWebsite());
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }
}

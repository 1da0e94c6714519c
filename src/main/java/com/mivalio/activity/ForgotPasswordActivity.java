/*
 * Sends a password reset request for the typed e-mail once ValidateClass accepts the field, then
 * shows the server's message and leaves when that message is acknowledged.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

/**
 * Asks for the e-mail address of an account and has the server send its password reset
 * (VENDOR_FORGOT_PASSWORD). Opened from the sign-in screen without extras. The server's answer is
 * shown in an alert; after a success its button closes the screen.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mActivity = this;
        etEmail = findViewById(R.id.etEmail);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), findViewById(R.id.btnSubmit));
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and submit go through the click guard before acting.
        if (!Utils.preventMultipleClicks()) return;
        if (v.getId() == R.id.llBack) {
            Transition.exit(this);
        } else if (new ValidateClass(this).checkEmail(etEmail, getString(R.string.email_field_required))) {
            sendReset();
        }
    }

    private void sendReset() {
        // The keyboard is hidden before the request starts.
        Utils.hideSoftKeyboard(this);
        // The e-mail is sent trimmed, together with the device token, app version and device type.
        CommonParams params = new CommonParams.Builder()
                .add("email", etEmail.getText().toString().trim())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .build();
        RestClient.getApiInterface(this).forgotPassword(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel model) {
                // failure does nothing here, so after a failed request no alert appears and the
                // user stays on the screen to try again.
                new AlertDialog.Builder(mActivity).message(model.getMessage())
                        .listener((purpose, backpack) -> Transition.exit(mActivity)).build().show();
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }
}

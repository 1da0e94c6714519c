/*
 * Fills the name and phone fields from the vendor details of the user data it was given, then
 * sends either a profile update or a password change through the one save path. Both requests
 * start from params(), which carries only the access token and device type. The flag passed to
 * save decides what success does: a profile answer replaces the held userData, while a password
 * answer clears the two password fields. onBackPressed returns whatever userData is held at that
 * moment, so a profile saved here reaches the caller only when the screen is left.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

/**
 * Shows and edits the customer's profile (VENDOR_UPDATE_PROFILE, VENDOR_CHANGE_PASSWORD). Opened from
 * the side menu for a result (request 512, read by the home screen) with UserData under
 * {@code UserData.class.getName()}; going back hands the user data, as last saved, back under the
 * same key.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private UserData userData;
    private EditText etFirstName, etLastName, etPhone, etOldPassword, etNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        VendorDetails vendor = userData.getData().getVendorDetails();
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etPhone = findViewById(R.id.etPhone);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        ((TextView) findViewById(R.id.tvEmail)).setText(vendor.getEmail());
        etFirstName.setText(vendor.getFirstName());
        etLastName.setText(vendor.getLastName());
        etPhone.setText(vendor.getPhoneNo());
        Utils.setOnClickListener(this, findViewById(R.id.llBack), findViewById(R.id.btnSave), findViewById(R.id.btnChangePassword));
    }

    @Override
    public void onClick(View view) {
        // When Utils.preventMultipleClicks returns false, the tap is dropped before any branch
        // runs, and that includes the back button.
        if (!Utils.preventMultipleClicks())
            return;
        ValidateClass validate = new ValidateClass(this);
        if (view.getId() == R.id.llBack) {
            onBackPressed();
        } else if (view.getId() == R.id.btnSave) {
            // The && chain stops at the first check that fails, so the fields after it are not
            // checked and nothing is sent.
            if (validate.checkFirstName(etFirstName) && validate.checkLastName(etLastName) && validate.checkPhoneNumber(etPhone))
                save(RestClient.getApiInterface(this).updateProfile(params().add("first_name", text(etFirstName))
                        .add("last_name", text(etLastName)).add("phone_no", text(etPhone)).build().getMap()), true);
        } else if (validate.checkPasswordString(etOldPassword, getString(R.string.password_field_required), getString(R.string.password_field_invalid))
                && validate.checkPasswordString(etNewPassword, getString(R.string.password_field_required), getString(R.string.password_field_invalid))) {
            // Any tap other than back or save ends up here, which means the change-password
            // button. Unlike the profile fields, both passwords are sent as typed, without
            // trimming.
            save(RestClient.getApiInterface(this).changePassword(params().add("old_password", etOldPassword.getText().toString())
                    .add("new_password", etNewPassword.getText().toString()).build().getMap()), false);
        }
    }

    /** Sends the change; a profile's answer (the user data) replaces the one kept here. */
    private void save(retrofit2.Call<BaseModel> call, boolean profile) {
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel model) {
                // Replacing the data with the server's answer means a later back returns the saved
                // profile, not the one this screen was opened with.
                if (profile)
                    userData.setData(model.toResponseModel(Data.class));
                else
                    Utils.setCommonText("", etOldPassword, etNewPassword);
                // Both kinds of change show the server's message in a snackbar anchored to the
                // first-name field.
                Utils.snackbarSuccess(mActivity, model.getMessage(), etFirstName);
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }

    private CommonParams.Builder params() {
        return new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType());
    }

    /**
     * The trimmed text is what gets validated-then-sent for the profile fields. For example, "
     * Ana " goes out as "Ana".
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the user data.
        setResult(RESULT_OK, new Intent().putExtra(UserData.class.getName(), userData));
        super.onBackPressed();
    }
}

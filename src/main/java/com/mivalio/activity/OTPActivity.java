/*
 * Runs the phone-verification step with a four-digit code. The user types the code into four
 * single-character boxes, or the code is filled in from an SMS picked up by the Play services SMS
 * Retriever. Finishing the fourth box calls validate(), which joins the digits and posts them to
 * one of two endpoints. The endpoint depends on the ONLY_PHONE and phone_updated extras. On
 * success, userData is updated and saved, and the user is sent to SignupCustomFieldsActivity or
 * handed to CommonAPIUtils. A 60-second countdown keeps the resend link hidden, and a dialog lets
 * the user submit a different number. Every request is built from the shared accessToken and
 * userData fields.
 */
package com.mivalio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.UniversalPojo;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Implements View.OnClickListener so that one onClick method handles the back, done, resend and
 * change-number views. Constants is implemented as an interface, so its members can be used here
 * without a prefix.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener, Constants {

    /**
     * One box per digit. The code sent to the server is always the text of box 1, 2, 3 and 4
     * joined in that order.
     */
    private EditText etOTP1, etOTP2, etOTP3, etOTP4;
    private TextView tvTimer, tvResendOTP;
    /**
     * Read from storage in onCreate before the stored copy may be blanked. It is kept in memory so
     * that every request can still send it, and verifyOTP writes it back after success.
     */
    private String accessToken;
    private UserData userData;
    /**
     * Both flags come from the launching Intent. If either is true, the screen runs in phone-only
     * mode: back and change-number are hidden, and verifyPhoneNumberViaOTP is used instead of
     * verifyOTP.
     */
    private Boolean onlyPhone = false, phoneUpdated = false;
    private CountDownTimer countDownTimer;
    private CountryPicker countryPicker;
    /**
     * Rebuilt each time the change-number link is tapped. Any previous instance is dismissed
     * first, so only one dialog is shown at a time.
     */
    private Dialog changeNumberDialog;

    /**
     * Set to null in onPause and created again in onResume. Registration therefore always pairs
     * with a fresh instance.
     */
    private MySMSBroadcastReceiver smsReceiver;
    private SmsRetrieverClient client;
    /**
     * Built once in onCreate and reused by every registration in onResume.
     */
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        mActivity = this;

        // Get an instance of SmsRetrieverClient, used to start listening for a matching
// SMS message.
        client = SmsRetriever.getClient(OTPActivity.this /* context */);

        intentFilter = new IntentFilter();
        // The filter matches only the SMS Retriever broadcast. MySMSBroadcastReceiver checks the
        // action again before reading any extras.
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        OTPActivity.this.getApplicationContext().registerReceiver(smsReceiver, intentFilter);

        // Must run before the saveAccessToken call below. Otherwise this field would hold the
        // blanked value and every request would send it.
        accessToken = Dependencies.getAccessToken(mActivity);

        // Every request and every routing decision dereferences userData.getData(), so the
        // launching screen has to supply this extra.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());

        onlyPhone = getIntent().getBooleanExtra("ONLY_PHONE", false);
        phoneUpdated = getIntent().getBooleanExtra("phone_updated", false);

        // In the normal login flow, the stored token is blanked while the code is still
        // unverified. verifyOTP saves accessToken back only when the server accepts the code.
        if (!onlyPhone && !phoneUpdated)
            Dependencies.saveAccessToken(mActivity, "");

        // The order matters. initData finds the views that setFilters and setCountdownTimer use,
        // and autoReadSMS needs the client created above.
        initData();
        setFilters();
        fuguNotificationHandle();
        autoReadSMS();
        setCountdownTimer();
    }

    private void initData() {
        etOTP1 = findViewById(R.id.etOTP1);
        etOTP2 = findViewById(R.id.etOTP2);
        etOTP3 = findViewById(R.id.etOTP3);
        etOTP4 = findViewById(R.id.etOTP4);
        tvTimer = findViewById(R.id.tvTimer);
        tvResendOTP = findViewById(R.id.tvResendOTP);

        // In phone-only mode, the user has no visible back or change-number control, so this
        // screen can only be left by verifying.
        if (onlyPhone || phoneUpdated) {
            findViewById(R.id.llBack).setVisibility(View.GONE);
            findViewById(R.id.tvChangeNumber).setVisibility(View.GONE);
        }

        // Sends clicks on the resend, change-number, done and back views to onClick.
        Utils.setOnClickListener(this, tvResendOTP, findViewById(R.id.tvChangeNumber),
                findViewById(R.id.rlDoneOTP), findViewById(R.id.llBack));
    }

    /**
     * The text watchers move focus forward as digits are typed and back when a box is emptied. The
     * key listeners cover a delete pressed on a box that is already empty, which changes no text
     * and so never reaches the watcher.
     */
    private void setFilters() {
        etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
        etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
        etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
        etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));

        etOTP1.setOnKeyListener(new GenericKeyListener(etOTP1));
        etOTP2.setOnKeyListener(new GenericKeyListener(etOTP2));
        etOTP3.setOnKeyListener(new GenericKeyListener(etOTP3));
        etOTP4.setOnKeyListener(new GenericKeyListener(etOTP4));
    }

    @Override
    public void onBackPressed() {
        if (!onlyPhone && !phoneUpdated) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (smsReceiver == null) {
            smsReceiver = new MySMSBroadcastReceiver();
        }
        OTPActivity.this.getApplicationContext().registerReceiver(smsReceiver, intentFilter);
    }


    // Define the listener
    class MySMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // The Retriever puts its Status object under EXTRA_STATUS. The message text is
                // read only after that status reports success.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        // Extract one-time code from the message and fill in the fields.
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                        Log.e("MESSage", "SMS received");

                        // onReceive runs on the main thread, so extractOTP can write straight into
                        // the EditTexts. Those writes fire the text watchers.
                        extractOTP(message);

                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //unregister receiver
        if (smsReceiver != null) {
            OTPActivity.this.getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Hides the resend link and shows a 60-second countdown that updates once per second. When it
     * finishes, the two views swap back. It runs when the screen opens and again after each
     * successful resend, and each call creates a new timer.
     */
    private void setCountdownTimer() {
        tvResendOTP.setVisibility(View.GONE);
        tvTimer.setVisibility(View.VISIBLE);
        final String header = getString(R.string.resend_otp_timer);
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // The label is the string resource followed by mm:ss. For example, 59000 ms
                // remaining gives "… 00:59".
                tvTimer.setText(header + " " + hmsTimeFormatter(millisUntilFinished));
            }

            public void onFinish() {
                tvTimer.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        }.start();
        countDownTimer.start();
    }

    /**
     * Whole minutes come first, then the leftover seconds modulo 60. For example, 61000 ms gives
     * "01:01", and 45500 ms truncates to 45 seconds, giving "00:45". The format uses the default
     * locale.
     */
    private String hmsTimeFormatter(long milliSeconds) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % TimeUnit.MINUTES.toSeconds(1));
    }

    @Override
    public void onClick(View v) {
        if (!Utils.preventMultipleClicks())
            return;
        if (!Utils.internetCheck(mActivity)) {
            new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
            return;
        }
        switch (v.getId()) {
            case R.id.llBack:
                // This view is hidden in phone-only mode, so in practice the guard matters only if
                // onlyPhone is false.
                if (!onlyPhone) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case R.id.rlDoneOTP:
                validate();
                break;

            case R.id.tvChangeNumber:
                changeNumberDialog();
                break;

            case R.id.tvResendOTP:
                resendOTP();
                break;

        }
    }

    /**
     * Every empty box shows its own snackbar. The boxes are checked from 4 down to 1, so focusView
     * ends on the leftmost empty box. For example, if boxes 2 and 4 are empty, focus lands on box
     * 2.
     */
    private void validate() {
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(etOTP4.getText().toString())) {
            Utils.snackbar(this, getString(R.string.verification_code_field_required), etOTP4);
            focusView = etOTP4;
            cancel = true;
        }

        if (TextUtils.isEmpty(etOTP3.getText().toString())) {
            Utils.snackbar(this, getString(R.string.verification_code_field_required), etOTP3);
            focusView = etOTP3;
            cancel = true;
        }

        if (TextUtils.isEmpty(etOTP2.getText().toString())) {
            Utils.snackbar(this, getString(R.string.verification_code_field_required), etOTP2);
            focusView = etOTP2;
            cancel = true;
        }

        if (TextUtils.isEmpty(etOTP1.getText().toString())) {
            Utils.snackbar(this, getString(R.string.verification_code_field_required), etOTP1);
            focusView = etOTP1;
            cancel = true;
        }


        if (cancel) {
            focusView.requestFocus();
        } else {
            // Phone-only mode and the normal login flow post the same code to different endpoints,
            // and they update userData differently on success.
            if (onlyPhone || phoneUpdated)
                verifyPhoneNumberViaOTP();
            else
                verifyOTP();
        }
    }

    /**
     * Sends the joined code with the same parameters verifyOTP uses, but to the phone-verification
     * endpoint. On success, onlyPhone marks the phone verified and returns result 555 to the
     * caller. phone_updated instead promotes the unverified number and routes the user onward.
     */
    private void verifyPhoneNumberViaOTP() {
        final String OTP = etOTP1.getText().toString() + etOTP2.getText().toString() +
                etOTP3.getText().toString() + etOTP4.getText().toString();

        CommonParams params = new CommonParams.Builder()
                .add("otp", OTP)
                .add("access_token", accessToken)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .build();

        RestClient.getApiInterface(this).verifyPhoneNumberViaOTP(params.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                // onlyPhone takes priority. If both extras are true, this branch runs and the
                // unverified-phone copy below is skipped.
                if (onlyPhone) {

                    userData.getData().getVendorDetails().setIsPhoneVerified(1);
                    userData.getData().getVendorDetails().setRegistrationStatus(3);
                    // The caller gets result code 555 with an empty Intent. The changes to
                    // userData made above are saved by saveUserInfo further down, not passed back
                    // in this Intent.
                    setResult(555, new Intent());
                    finish();

                    OTPActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // The number that was waiting for verification becomes the account's phone
                    // number before routing and saving.
                    userData.getData().getVendorDetails().setPhoneNo(userData.getData().getVendorDetails().getUnverifiedPhone());
                    // For customer type 0, registration status 1 or 9 with no active signup
                    // template goes through getSuperCategories. Any other status, or a non-empty
                    // template while template signup is enabled, opens SignupCustomFieldsActivity.
                    // Other customer types skip the template screen only for status 1. For
                    // example, status 9 routes type 0 onward but sends type 1 to the template
                    // screen.
                    if (userData != null && userData.getData().getVendorDetails().getCustomerType() == 0) {
                        if (userData != null && ((userData.getData().getVendorDetails().getRegistrationStatus() != 1 && userData.getData().getVendorDetails().getRegistrationStatus() != 9)
                                || (AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData().getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty()))) {
                            Log.e("LOGIN STATUS", "TEMPLATE" + userData.getData().getVendorDetails().getRegistrationStatus());
                            Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Together with FLAG_ACTIVITY_CLEAR_TOP, finishAffinity removes this
                            // screen and the earlier ones in the task, so back cannot return to
                            // code entry.
                            ActivityCompat.finishAffinity(mActivity);

                            OTPActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            Log.e("LOGIN STATUS", "HOME" + userData.getData().getVendorDetails().getRegistrationStatus());
                            // No activity is started here. The next step is handed to
                            // CommonAPIUtils.getSuperCategories along with the updated userData.
                            CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, new Bundle());
                        }
                    } else {
                        if (userData != null && ((userData.getData().getVendorDetails().getRegistrationStatus() != 1)
                                || (AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData().getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty()))) {
                            Log.e("LOGIN STATUS", "TEMPLATE" + userData.getData().getVendorDetails().getRegistrationStatus());
                            Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            ActivityCompat.finishAffinity(mActivity);

                            OTPActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            Log.e("LOGIN STATUS", "HOME" + userData.getData().getVendorDetails().getRegistrationStatus());
                            CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, new Bundle());
                        }
                    }
                }
                // Saved after both flows have updated userData, so the stored copy carries the
                // verified phone.
                Utils.saveUserInfo(mActivity, userData);
                // Each analytics event uses its own name as ITEM_ID. A success logs both the
                // flow-specific event and the generic api_success event.
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "otp_verify_success");
                Dependencies.mFirebaseAnalytics.logEvent("otp_verify_success", bundle1);
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle2);
            }

            @Override
            public void failure(APIError error) {
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "otp_verify_failure");
                Dependencies.mFirebaseAnalytics.logEvent("otp_verify_failure", bundle1);
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle2);
            }
        });
    }

    /**
     * Handles the normal login flow. On success, the registration status returned by the server
     * replaces the local value, the phone is marked verified, and the token blanked in onCreate is
     * stored again. Routing then follows the same rules as the phone_updated path.
     */
    private void verifyOTP() {
        final String OTP = etOTP1.getText().toString() + etOTP2.getText().toString() +
                etOTP3.getText().toString() + etOTP4.getText().toString();

        CommonParams params = new CommonParams.Builder()
                .add("otp", OTP)
                .add("access_token", accessToken)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .build();

        RestClient.getApiInterface(this).verifyOTP(params.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // The generic response is converted to UniversalPojo only to read the new
                // registration status.
                UniversalPojo pojo = baseModel.toResponseModel(UniversalPojo.class);

                userData.getData().getVendorDetails().setRegistrationStatus(pojo.getRegistrationStatus());
                userData.getData().getVendorDetails().setIsPhoneVerified(1);

                // The token and userData are saved before navigating. Any screen started below, or
                // reached through getSuperCategories, then reads the logged-in state from storage.
                Dependencies.saveAccessToken(mActivity, accessToken);
                Utils.saveUserInfo(mActivity, userData);
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                // The routing rules here match the ones in verifyPhoneNumberViaOTP. The difference
                // is that the status being tested has just come from this server response.
                if (userData != null && userData.getData().getVendorDetails().getCustomerType() == 0) {
                    if (userData != null && ((userData.getData().getVendorDetails().getRegistrationStatus() != 1 && userData.getData().getVendorDetails().getRegistrationStatus() != 9)
                            || (AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData().getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty()))) {
                        Log.e("LOGIN STATUS", "TEMPLATE" + userData.getData().getVendorDetails().getRegistrationStatus());
                        Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        ActivityCompat.finishAffinity(mActivity);

                        OTPActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Log.e("LOGIN STATUS", "HOME" + userData.getData().getVendorDetails().getRegistrationStatus());
                        CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, new Bundle());
                    }
                } else {
                    if (userData != null && ((userData.getData().getVendorDetails().getRegistrationStatus() != 1)
                            || (AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData().getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty()))) {
                        Log.e("LOGIN STATUS", "TEMPLATE" + userData.getData().getVendorDetails().getRegistrationStatus());
                        Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        ActivityCompat.finishAffinity(mActivity);

                        OTPActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Log.e("LOGIN STATUS", "HOME" + userData.getData().getVendorDetails().getRegistrationStatus());
                        CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, new Bundle());
                    }
                }
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "otp_verify_success");
                Dependencies.mFirebaseAnalytics.logEvent("otp_verify_success", bundle1);
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle2);
                // complete_registration is logged only for customer type 0, and only after the
                // routing above has been started.
                if (userData.getData().getVendorDetails().getCustomerType() == 0) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString(FirebaseAnalytics.Param.ITEM_ID, "complete_registration");
                    Dependencies.mFirebaseAnalytics.logEvent("complete_registration", bundle3);
                }

            }

            @Override
            public void failure(APIError error) {
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "otp_verify_failure");
                Dependencies.mFirebaseAnalytics.logEvent("otp_verify_failure", bundle1);
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle2);
                // Beyond analytics, a failed code also triggers the batch push request in
                // otpFailure.
                otpFailure();
            }
        });
    }

    /**
     * Asks the server to send a new code, using the same identity parameters as verification but
     * with no otp. A successful resend restarts the countdown and clears the four boxes. A failure
     * is only logged.
     */
    private void resendOTP() {

        CommonParams params = new CommonParams.Builder()
                .add("access_token", accessToken)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .build();

        RestClient.getApiInterface(this).resendOTP(params.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                setCountdownTimer();
                // The boxes are emptied, so a digit typed for the earlier code is not sent along
                // with the new one.
                Utils.setCommonText("", etOTP1, etOTP2, etOTP3, etOTP4);
                Utils.snackbarSuccess(mActivity, baseModel.getMessage(), etOTP1);
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "otp_resend");
                Dependencies.mFirebaseAnalytics.logEvent("otp_resend", bundle1);
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle2);

            }

            @Override
            public void failure(APIError error) {
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle1);

            }
        });
    }

    /**
     * Builds a dialog with a dial code and a local number. The dial code is prefilled from the
     * SIM's country, or a fixed fallback when the SIM gives none, and it can be changed through
     * the country picker. Done validates the combined number and calls changeNumber. A
     * BadTokenException from showing the dialog while the window is gone is caught and only
     * printed.
     */
    private void changeNumberDialog() {
        try {
            if (changeNumberDialog != null) {
                changeNumberDialog.dismiss();
                changeNumberDialog = null;
            }
            changeNumberDialog = new Dialog(mActivity);
            changeNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            changeNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            changeNumberDialog.setContentView(R.layout.dialog_change_number);
            changeNumberDialog.setCancelable(true);
            changeNumberDialog.setCanceledOnTouchOutside(false);
            changeNumberDialog.getWindow().setGravity(Gravity.CENTER);
            Window window = changeNumberDialog.getWindow();
            // Dimming needs both the dimAmount and FLAG_DIM_BEHIND. The animation style is set on
            // the same attributes object.
            window.getAttributes().dimAmount = 0.6f;
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.CustomDialog;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            final EditText etCountryCode = changeNumberDialog.findViewById(R.id.etCountryCode);
            final EditText etPhoneNumber = changeNumberDialog.findViewById(R.id.etPhoneNumber);
            TextView btnCancel = changeNumberDialog.findViewById(R.id.btnCancel);
            TextView btnDone = changeNumberDialog.findViewById(R.id.btnDone);
            // A new picker is made for each dialog. Its listener writes the chosen dial code into
            // this dialog's field and then closes the picker.
            countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
            Country country = Country.getCountryFromSIM(this);
            etCountryCode.setText(country != null ? country.getDialCode() : "+234");
            countryPicker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                    etCountryCode.setText(dialCode);
                    Utils.hideSoftKeyboard(mActivity);
                    countryPicker.dismiss();
                }
            });
            etCountryCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftKeyboard(mActivity);
                    if (countryPicker == null) {
                        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
                    }
                    // The picker is shown as a fragment through the activity's support
                    // FragmentManager under a fixed tag.
                    countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. No request is sent and the current number
                    // stays as it is.
                    changeNumberDialog.dismiss();
                }
            });

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean cancel = false;
                    View focusView = null;
                    // Drop a leading zero from the local number
                    if (etPhoneNumber.getText().length() > 0
                            && etPhoneNumber.getText().subSequence(0, 1).toString().contains("0")) {

                        etPhoneNumber.getText().delete(0, 1);
                    }
                    // The dial code and local number are joined with no separator. This joined
                    // string is both validated and sent as new_phone_no.
                    final String contact = etCountryCode.getText().toString().trim() + etPhoneNumber.getText().toString().trim();
                    if (TextUtils.isEmpty(contact) || !Utils.isValidPhoneNumber(contact)) {
                        // The snackbar is anchored to etOTP1 on the activity, not to a view inside
                        // the dialog. Its message is chosen by whether the joined contact is
                        // empty.
                        Utils.snackbar(mActivity, getString(TextUtils.isEmpty(contact) ? R.string.error_enter_contact : R.string.enter_valid_phone), etOTP1);
                        focusView = etPhoneNumber;
                        cancel = true;
                    }
                    if (cancel) {
                        focusView.requestFocus();
                    } else {
                        // The dialog stays open while the request runs. It is dismissed only on
                        // success, so after a failure the user can edit the number and try again.
                        changeNumber(contact);
                    }
                }
            });
            changeNumberDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new number along with the current phone_no from userData. On success, it updates
     * only the in-memory userData, which is saved later when verification succeeds, and clears the
     * boxes. The countdown is not restarted.
     */
    private void changeNumber(String contact) {

        Call<BaseModel> call;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", accessToken)
                .add("new_phone_no", contact)
                .add("phone_no", userData.getData().getVendorDetails().getPhoneNo())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .build();
        call = RestClient.getApiInterface(this).changePhoneNumber(params.getMap());
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                changeNumberDialog.dismiss();
                // This update is what lets a later change-number request send the number most
                // recently submitted as phone_no.
                userData.getData().getVendorDetails().setPhoneNo(contact);
                Utils.setCommonText("", etOTP1, etOTP2, etOTP3, etOTP4);
                Utils.snackbarSuccess(mActivity, baseModel.getMessage(), etOTP1);
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "otp_change_number");
                Dependencies.mFirebaseAnalytics.logEvent("otp_change_number", bundle1);
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle2);

            }

            @Override
            public void failure(APIError error) {
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle1);

            }
        });
    }

    /**
     * Starts the Play services SMS Retriever. A matching SMS then arrives as the broadcast handled
     * by MySMSBroadcastReceiver. If starting fails, nothing happens and the code must be typed by
     * hand.
     */
    private void autoReadSMS() {
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                Log.e("MESSAGE Started", "Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Each instance is tied to one box and switches on that box's id. When a box gets text, focus
     * moves to the next box. When a box becomes empty, focus moves to the previous one. Filling
     * the fourth box hides the keyboard and calls validate(), so a code filled in from an SMS is
     * submitted without a tap.
     */
    private class GenericTextWatcher implements TextWatcher {

        private EditText editText;

        private GenericTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text counts as entered, whether it was typed, pasted or set from an
            // SMS.
            if (s.length() >= 1) {
                switch (editText.getId()) {
                    case R.id.etOTP1:
                        etOTP2.requestFocus();

                        break;
                    case R.id.etOTP2:
                        etOTP3.requestFocus();

                        break;
                    case R.id.etOTP3:
                        etOTP4.requestFocus();

                        break;

                    case R.id.etOTP4:
                        etOTP4.clearFocus();
                        Utils.hideSoftKeyboard(mActivity);
                        validate();
                        break;
                }
            } else if (s.length() == 0) {
                switch (editText.getId()) {
                    case R.id.etOTP2:
                        etOTP1.requestFocus();

                        break;
                    case R.id.etOTP3:
                        etOTP2.requestFocus();

                        break;
                    case R.id.etOTP4:
                        etOTP3.requestFocus();

                        break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Covers a delete pressed in an already-empty box. No text changes in that case, so
     * GenericTextWatcher never sees it. Focus then moves one box to the left.
     */
    private class GenericKeyListener implements View.OnKeyListener {
        private EditText editText;

        private GenericKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Switches on the box this listener was built for. The view passed to onKey is not
            // used.
            switch (editText.getId()) {
                case R.id.etOTP1:
                    break;
                case R.id.etOTP2:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP2.getText().toString().trim().length() == 0) {
                        etOTP1.requestFocus();
                    }
                    break;
                case R.id.etOTP3:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP3.getText().toString().trim().length() == 0) {
                        etOTP2.requestFocus();
                    }
                    break;
                case R.id.etOTP4:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP4.getText().toString().trim().length() == 0) {
                        etOTP3.requestFocus();
                    }
                    break;
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles the
            // delete itself.
            return false;
        }
    }

    /**
     * Takes the first run of digits in the message and writes its first four characters into the
     * boxes. For example, "Code 4821 for login" fills 4, 8, 2, 1, and a run like 482190 also fills
     * 4821. Box 4 is written last, so its watcher calls validate() only after all four boxes hold
     * a digit.
     */
    private void extractOTP(String message) {
        Log.e("message-----", "" + message.length());
        final Pattern pattern = Pattern.compile("\\d+");
        final Matcher matcher = pattern.matcher(message);  //Your SMS text is in the 'message' variable.
        //Check whether matcher finds a number and if it does then update the EditText.
        if (matcher.find()) {
            Log.e("PATTERN------", "code found");
            etOTP1.setText(String.valueOf(matcher.group().charAt(0)));
            etOTP2.setText(String.valueOf(matcher.group().charAt(1)));
            etOTP3.setText(String.valueOf(matcher.group().charAt(2)));
            etOTP4.setText(String.valueOf(matcher.group().charAt(3)));

        }
    }

    /**
     * Sends one batch push request for this vendor in the otp_unverified group. Both callbacks are
     * empty, so the result has no effect on this screen.
     */
    private void otpFailure() {
        ArrayList<String> strings = new ArrayList<>();
        // The vendor id is wrapped in literal double quotes before it goes into the custom_ids
        // list.
        strings.add("\"" + userData.getData().getVendorDetails().getVendorId() + "\"");
        CommonParams.Builder params = new CommonParams.Builder()
                .add("access_token", accessToken)
                .add("batch_app", 1)
                .add("group_id", "otp_unverified")
                .add("app_device_type", Dependencies.getDeviceType())
                .add("custom_ids", strings);

        Call<BaseModel> sendPushBatch = RestClient.getApiInterface(mActivity).sendPushBatch(params.build().getMap());
        sendPushBatch.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {

            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}

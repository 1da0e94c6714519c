/*
 * Collects a new customer's sign-up form, posts it to the sign-up API, and then sends the new
 * account on to OTP entry, custom sign-up fields or category loading. Pressing create-account
 * first needs a saved location; without one it starts a LocationFetcher, and that fetcher's first
 * usable fix re-enters validateUsernameContact. That method gates on repeat taps, connectivity,
 * validate() and a first-run dialog before calling signup(). signup() may detour through
 * getCountryCode(), which calls back into it. Its success handler saves the user and routes either
 * directly or through referralCode(). signupInProgress and the button's enabled state and label
 * are shared across these callbacks to block back navigation and repeat taps while a request is
 * out.
 */
package com.mivalio.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.batch.android.Batch;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.AlertDialogSignUp;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.location.LocationFetcher;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.getCountryCode.Data;
import com.mivalio.models.getCountryCode.GetCountryCode;
import com.mivalio.models.referralData.ReferralModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.AccelerateOvershootInterpolator;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;
import com.mivalio.utility.placeapi.LatLngModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * The focus callback drives the validity icons on email and contact and the show-password eye. The
 * click callback handles back, the password eye, the dial-code row and the address field. The
 * country-picker callback only replaces the shown dial code, and the location callback resumes a
 * sign-up that was waiting for a fix.
 */
public class SignUpActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, CountryPickerListener, Constants, LocationFetcher.OnLocationChangedListener {

    /*
     * UI references.
     */
    private EditText mEmailView;
    private EditText mUsernameView;
    private EditText mContactView;
    private EditText mPasswordView;
    private View vErrorIcon, vContactErrorIcon;
    private Button mEmailSignUPButton;
    private EditText mReferralView;
    private CountryPicker countryPicker;
    private TextView tvCountryCode, tvHeader, tvRc, tvPrivacyPolicy;
    private CheckBox cbAddContacts;
    private TextView tvAddContacts;

    /**
     * These ids are used as case labels in onClick, so they must stay constant expressions; that
     * holds only while the R.id values they copy are compile-time constants.
     */
    private final int iViewPassword = R.id.ibViewPassword;
    private final int iBack = R.id.llBack;
    private final int iCountryCode = R.id.rlCountryCode;
    private ImageButton ibViewPassword;
    /**
     * Pickup coordinates start at 0.0 and change only in onActivityResult, from the map picker
     * (513) or the address bundle result (507). signup sends them twice, as the default pickup
     * point and as lat/lng, so they stay 0.0 if no address result ever arrives.
     */
    private double lat, lng;
    private ValidateClass validateClass;
    /**
     * Both start empty and may be filled from intent extras or by getCountryCode(). The sign-in
     * link hands them back to SignInActivity. While either is null or empty, signup() asks for
     * them once before posting.
     */
    private String countryCode = "", continentCode = "";
    /**
     * True from the moment signup() starts a lookup or a request until its success or failure
     * handler runs; the referral failure path also clears it. While set, onClick and
     * performBackAction ignore input.
     */
    private boolean signupInProgress;
    /**
     * Set once the country lookup has been asked for, so that a failed or empty answer leads to
     * one sign-up request rather than another lookup.
     */
    private boolean countryCodeAsked;
    private RelativeLayout rlRcNumber;
    private RelativeLayout rlPassword;
    private RelativeLayout emailRL;
    private TextView emailTV;
    /**
     * metRcNumber is sent only for corporate accounts and only joined with the spinner's rcType,
     * as "type-number".
     */
    private EditText metFamilyName, metCompanyName, metAddress, metRcNumber;
    private Spinner spinner;
    /**
     * Warns about short passwords as the user types, reading the whole field after each edit.
     * Lengths 1 to 5 set the error, so "abc" (3) shows it and "abcdef" (6) does not; an empty
     * field sets nothing.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mPasswordView.getText().toString().length() > 0 && mPasswordView.getText().toString().length() < 6) {
                mPasswordView.setError(getString(R.string.password_length_too_short));
            }
        }
    };
    private FacebookLoginData fbLoginData;
    private LocationFetcher locationFetcher;
    private Snackbar snackbar;
    /**
     * Read from the "customer_type" extra, where getInt yields 0 when the key is absent.
     * setUIAccType shows corporate fields for any non-zero value, while validate() and signup()
     * add company checks and fields only when it is exactly 1.
     */
    private int customerType;

    /**
     * Builds the form, wires listeners, prefills from Facebook data and intent extras, and fills
     * the registration-type spinner. mActivity is assigned before setTermsConditionsText, which
     * reads config through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mActivity = SignUpActivity.this;

        // Records a visit to this screen with the Batch user event API each time the activity is
        // created.
        Batch.User.trackEvent("visited_screen", "sign_up");

        validateClass = new ValidateClass(mActivity);

        // Set up the sign-up form.
        TextView signInTV = (TextView) findViewById(R.id.signInTV);
        emailTV = (TextView) findViewById(R.id.emailTV);
        emailRL = findViewById(R.id.emailRL);
        cbAddContacts = findViewById(R.id.cbAddContacts);
        tvAddContacts = findViewById(R.id.tvAddContacts);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        setTermsConditionsText();
        mEmailView = findViewById(R.id.email);
        mUsernameView =  findViewById(R.id.username);
        mContactView = findViewById(R.id.contact);
        vErrorIcon = findViewById(R.id.vErrorIcon);
        tvHeader = findViewById(R.id.tvHeader);
        tvRc = findViewById(R.id.tvRc);
        metFamilyName = findViewById(R.id.metFamilyName);
        metCompanyName = findViewById(R.id.metCompanyName);
        metRcNumber = findViewById(R.id.metRcNumber);
        spinner = findViewById(R.id.spinner);
        metAddress = findViewById(R.id.metAddress);
        rlRcNumber = findViewById(R.id.rlRcNumber);
        mEmailView.setOnFocusChangeListener(this);

        tvCountryCode =  findViewById(R.id.tvCountryCode);
        // The picker is built up front so a tap on the dial-code row can show it at once; onClick
        // rebuilds it only if this field has become null.
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        countryPicker.setListener(this);
        Country country = Country.getCountryFromSIM(this);
        // The starting dial code comes from the SIM's country when one is found, otherwise from
        // the fixed fallback; onSelectCountry can replace it later.
        tvCountryCode.setText(country != null ? country.getDialCode() : "+234");

        mContactView.setOnFocusChangeListener(this);
        mUsernameView.setOnFocusChangeListener(this);
        metFamilyName.setOnFocusChangeListener(this);

        vContactErrorIcon = findViewById(R.id.vContactErrorIcon);

        mPasswordView =  findViewById(R.id.password);
        mEmailSignUPButton =  findViewById(R.id.email_sign_in_button);
        mReferralView = findViewById(R.id.referral);
        // Emoji are filtered out of the referral code. The field is shown only when config
        // requires referral, and signup's success path sends a code only when the text is
        // non-empty.
        mReferralView.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
        mReferralView.setVisibility(AppConfig.getConfig(this).getIsReferralRequired() ? View.VISIBLE : View.GONE);
        mPasswordView.setOnFocusChangeListener(this);
        FilterUtils.setPasswordFilter(mPasswordView, 25);
        mPasswordView.addTextChangedListener(textWatcher);
        // Carries the typed email and any known country and continent codes back to
        // SignInActivity, under the same extra keys this screen reads in onCreate.
        signInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("email_or_phone", mEmailView.getText().toString().trim());
                args.putString("country_code", countryCode);
                args.putString("continent_code", continentCode);
                Transition.exit(mActivity, SignInActivity.class, args);
            }
        });

        // The keyboard's done action on the password submits straight to validateUsernameContact,
        // skipping the saved-location check that the button makes.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    validateUsernameContact();
                    return true;
                }
                return false;
            }
        });

        // Same done-action submit for the contact field, which becomes the last field when
        // Facebook data hides the password row; see getFbIntent.
        mContactView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    validateUsernameContact();
                    return true;
                }
                return false;
            }
        });

        ibViewPassword =  findViewById(R.id.ibViewPassword);
        rlPassword =  findViewById(R.id.rlPassword);
        // The button submits only when a saved location exists. If either coordinate is exactly 0
        // it starts the fetcher instead, and onLocationChanged calls validateUsernameContact once
        // a fix arrives. The request itself uses lat/lng from the address picker, not this
        // location.
        mEmailSignUPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Location location = LocationUtils.getLastLocation(SignUpActivity.this);
                if (location.getLongitude() == 0 || location.getLatitude() == 0) {
                    startLocationFetcher();
                } else {
                    validateUsernameContact();
                }
            }
        });
        // Handles the done action when the button itself has input focus, hiding the keyboard
        // before the same validation.
        mEmailSignUPButton.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideSoftKeyboard(mActivity, textView);
                    validateUsernameContact();
                    return true;
                }
                return false;
            }
        });
        // Keeps the email field to one scrollable line and strips emoji from what is typed or
        // pasted.
        mEmailView.setScroller(new Scroller(this));
        mEmailView.setMaxLines(1);
        mEmailView.setVerticalScrollBarEnabled(true);
        mEmailView.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
        mEmailView.setMovementMethod(new ScrollingMovementMethod());
        // Only API 21 and 22 get the extra 8-pixel top padding on the dial-code row.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            LinearLayout rlCountryCode = findViewById(R.id.rlCountryCode);
            rlCountryCode.setPadding(0, 8, 0, 0);
        }

        // Routes exactly the four views whose ids onClick switches on to this activity's click
        // handler.
        Utils.setOnClickListener(this, findViewById(iBack), findViewById(iCountryCode), ibViewPassword, metAddress);

        // The Facebook prefill runs first. The extras block below then sets mEmailView again,
        // passing the email_or_phone extra and emailTV's text, which setFbData may have filled, to
        // Utils.assign.
        getFbIntent();

        // Transition names pair these fields with views on another screen for shared-element
        // transitions; setTransitionName exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEmailView.setTransitionName("activity_email_transition");
            mContactView.setTransitionName("activity_phone_transition");
        }

        // Extras may come from the sign-in screen (email, codes) and carry the account type.
        // Without extras, setUIAccType is not called and the layout's own defaults stay.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mEmailView.setText(Utils.assign(args.getString("email_or_phone"), emailTV.getText().toString()));
            continentCode = Utils.assign(args.getString("continent_code"));
            countryCode = Utils.assign(args.getString("country_code"));
            customerType = args.getInt("customer_type");
            setUIAccType();
        }

        //code for spinner
        List<String> list = new ArrayList<>();
        // The first entry is a placeholder. signup() refuses a corporate RC number while the
        // spinner still shows it, so the order of these four strings matters.
        list.add(getString(R.string.choose_text));
        list.add(getString(R.string.rc_text));
        list.add(getString(R.string.bn_text));
        list.add(getString(R.string.it_text));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // rcType holds the displayed text of the chosen item. signup() joins it to the RC
                // number, and the analytics at the end of signup's success path compare it with
                // the literals "RC", "BN" and "IT".
                rcType = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Any value other than 0 gives the corporate layout, with company name and RC row visible and
     * a company-address hint. 0 hides them and asks for a default pickup location.
     */
    private void setUIAccType() {
        if (customerType == 0) {
            tvHeader.setText(getString(R.string.create_individual_account));
            metCompanyName.setVisibility(View.GONE);
            rlRcNumber.setVisibility(View.GONE);
            metAddress.setHint(getString(R.string.default_pickup_location));
        } else {
            tvHeader.setText(getString(R.string.create_corporate_account));
            metCompanyName.setVisibility(View.VISIBLE);
            rlRcNumber.setVisibility(View.VISIBLE);
            metAddress.setHint(getString(R.string.company_address));
        }
    }

    /**
     * Looks up country and continent codes from the network and always ends by calling signup()
     * again, on success or failure. countryCodeAsked is already true at this point, so that second
     * call posts the sign-up whatever the lookup returned.
     */
    private void getCountryCode() {

        RestClient.getZohoApiInterface(this).getCountryCode().enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
            @Override
            public void success(BaseModel baseModel) {
                // A parse exception is only printed; the code below still reads getData() from the
                // holder.
                GetCountryCode getCountryCode = new GetCountryCode();
                try {
                    getCountryCode.setData(baseModel.toResponseModel(Data.class));
                    getCountryCode.setGeo(baseModel.getGeo());
                    getCountryCode.setOriginal(baseModel.getOriginal());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These may still come back empty. signup() will not ask again, so ipConfig is
                // then sent with empty values.
                continentCode = getCountryCode.getData().getContinentCode();
                countryCode = getCountryCode.getData().getCountryCode();
                Log.v("Success", "CountryCodeSuccess");

                signup();

                Bundle bundleApi = new Bundle();
                bundleApi.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleApi);
            }

            @Override
            public void failure(APIError error) {
                signup();
                Bundle bundleApi = new Bundle();
                bundleApi.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleApi);
            }
        });
    }


    /**
     * A non-null "FACEBOOK_DETAILS" extra switches the form to social sign-up. The password row is
     * hidden and the fields are prefilled; validate() then skips the password, and signup() sends
     * the social id instead.
     */
    private void getFbIntent() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            fbLoginData =  (FacebookLoginData) bundle.getSerializable("FACEBOOK_DETAILS");
            if(fbLoginData == null)
                return;

            // Hiding the password row also hides the eye button inside it, so only the contact
            // field is left to finish on.
            fbVisibilityGone();
            setFbData();

            // With the password gone, the contact field's done action (wired in onCreate) becomes
            // the submit key.
            mContactView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private void fbVisibilityGone() {
        rlPassword.setVisibility(View.GONE);
    }

    /**
     * Copies first name, last name and email from the Facebook data. An empty email keeps the
     * editable field so the user can type one. A non-empty email disables and hides that field and
     * shows the address in the emailTV row instead, while the hidden field still holds the value
     * that signup() sends.
     */
    private void setFbData() {
        mUsernameView.setText(fbLoginData.getFirstName());
        metFamilyName.setText(fbLoginData.getLastName());
        mEmailView.setText(fbLoginData.getEmail());
        emailTV.setText(fbLoginData.getEmail());
        if (fbLoginData.getEmail().isEmpty()) {
            mEmailView.setEnabled(true);
            emailRL.setVisibility(View.GONE);
            mEmailView.setVisibility(View.VISIBLE);
        } else {
            mEmailView.setEnabled(false);
            emailRL.setVisibility(View.VISIBLE);
            mEmailView.setVisibility(View.GONE);
        }
        emailTV.setSelected(true);
    }

    /**
     * A first-run, non-white-label app shows a continue/cancel dialog first. Continue calls
     * signup() and cancel re-enables the button. Other callers reach this method from the location
     * callback and the keyboard done actions as well as the button.
     */
    private void validateUsernameContact() {
        // A repeat within the multi-click window leaves the button as it is. Otherwise the button
        // stays disabled while a sign-up may be in flight, and every branch that ends without
        // calling signup() re-enables it.
        if (!Utils.preventMultipleClicks())
            return;
        mEmailSignUPButton.setEnabled(false);

        if (Utils.internetCheck(mActivity)) {
            if (validate()) {
                // Dependencies.setFirstTime(false) runs on sign-up success, so this dialog appears
                // only until the first successful sign-up on the device.
                if (!UIManager.isWhiteLabel() && Dependencies.isFirstTime(SignUpActivity.this)) {
                    String title = getString(R.string.demo_app_title_1) + " " + getString(R.string.app_name) + " ? " + getString(R.string.demo_app_title_2);
                    String message = getString(R.string.app_name) + " " + getString(R.string.demo_app_message_1);
                    new OptionsDialog.Builder(this).positiveButton(R.string.continu).negativeButton(R.string.cancel).title(title).message(message).listener(new OptionsDialog.Listener() {

                        @Override
                        public void performNegativeAction(int flag, Bundle args) {
                            mEmailSignUPButton.setEnabled(true);
                        }

                        @Override
                        public void performPositiveAction(int flag, Bundle args) {
                            signup();
                        }

                    }).build().show();
                } else {
                    signup();
                }
            } else {
                mEmailSignUPButton.setEnabled(true);
            }
        } else {
            new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
            mEmailSignUPButton.setEnabled(true);
        }
    }

    /**
     * The checks run in form order and stop at the first failure. For example, an empty first name
     * returns false before the email is even checked, so at most one field is flagged per attempt.
     */
    private Boolean validate() {
        Boolean value = false;
        if (!validateClass.checkFirstName(mUsernameView))
            return value;
        if (!validateClass.checkLastName(metFamilyName))
            return value;
        if (!validateClass.checkEmail(mEmailView, getString(R.string.email_field_required)))
            return value;
        // The company name is required only for customerType 1, matching signup(), which sends it
        // only in that case.
        if (customerType == 1 && !validateClass.checkEmpty(metCompanyName, getString(R.string.please_select_company_name)))
            return value;
        if (!validateClass.checkPhoneNumber(mContactView))
            return value;
        // Facebook sign-ups have no password field, so the password check is skipped when
        // fbLoginData is set.
        if (fbLoginData == null && !validateClass.checkPasswordString(mPasswordView, getString(R.string.password_field_required),
                getString(R.string.password_field_invalid)))
            return value;
        // An address is required for every account type; only the error text differs between the
        // pickup-location and company-address wording.
        if (customerType == 0) {
            if (!validateClass.checkEmpty(metAddress, getString(R.string.please_enter_pickup_location))) {
                return value;
            }
        } else if (!validateClass.checkEmpty(metAddress, getString(R.string.please_select_company_address))) {
            return value;
        }
        value = true;
        return value;
    }

    /**
     * Applies the referral code after the account exists, using the user id and app access token
     * from the sign-up response. Success stores the returned credits and routes on. Failure clears
     * the code, resets the form, shows the server's message and, once that is dismissed, routes
     * the same way, so the new account still proceeds without the referral.
     */
    private void referralCode(final UserData userDataSignup) {
        // The user id and app access token come from the sign-up response, not from stored data,
        // because this runs straight after signup()'s success handler.
        final CommonParams commonParams = new CommonParams.Builder()
                .add("user_id", userDataSignup.getData().getVendorDetails().getUserId())
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", userDataSignup.getData().getAppAccessToken())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("referral_code", mReferralView.getText().toString())
                .build();
        RestClient.getApiInterface(this).refferal(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {

            @Override
            public void success(BaseModel baseModel) {
                ReferralModel referralModel = new ReferralModel();
                try {
                    referralModel.setData(baseModel.toResponseModel(com.mivalio.models.referralData.Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "referral_applied");
                Dependencies.mFirebaseAnalytics.logEvent("referral_applied", bundle2);

                // Credits are stored before routing so the next screens see the new balance.
                AppConfig.setCredits(mActivity, referralModel.getData().getNewCredits());
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userDataSignup);
                // Routing order: when OTP is required, OTPActivity is opened for result 521 and
                // onActivityResult finishes this screen on RESULT_OK. Otherwise registration
                // status other than 1, or the custom-template config with non-empty template data,
                // leads to the custom-fields screen. Everything else loads categories.
                if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                    Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 521);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (userDataSignup != null
                        && (userDataSignup.getData().getVendorDetails().getRegistrationStatus() != 1
                        || (AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate()
                        && (userDataSignup.getData().getSignupTemplateData() != null && !userDataSignup.getData().getSignupTemplateData().isEmpty())))) {
                    // finishAffinity clears this screen and the ones below it, so back from the
                    // custom-fields screen cannot return to sign-up.
                    Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    ActivityCompat.finishAffinity(mActivity);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // Example: OTP off, registration status 1, template config on but template
                    // data empty; neither of the earlier branches matches, so categories are
                    // loaded.
                    CommonAPIUtils.getSuperCategories(userDataSignup, mActivity, true, true, new Bundle());
                }
                Bundle bundleApi = new Bundle();
                bundleApi.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleApi);
            }

            @Override
            public void failure(APIError error) {
                mEmailSignUPButton.setText(getString(R.string.create_account));
                signupInProgress = false;
                // The rejected code is cleared; the account already exists, so the dialog's action
                // still moves the user forward.
                mReferralView.setText("");
                Bundle bundleApi = new Bundle();
                bundleApi.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleApi);

                // The routing inside this listener repeats the success branch, and it runs only
                // when the dialog reports its post-alert action.
                new AlertDialog.Builder(mActivity).message(error.getMessage()).listener(new AlertDialog.Listener() {

                    @Override
                    public void performPostAlertAction(int flag, Bundle data) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userDataSignup);
                        if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                            Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 521);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else if (userDataSignup != null
                                && (userDataSignup.getData().getVendorDetails().getRegistrationStatus() != 1
                                || (AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate()
                                && (userDataSignup.getData().getSignupTemplateData() != null
                                && !userDataSignup.getData().getSignupTemplateData().isEmpty())))) {
                            Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            ActivityCompat.finishAffinity(mActivity);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            CommonAPIUtils.getSuperCategories(userDataSignup, mActivity, true, true, new Bundle());
                        }
                    }
                }).build().show();
            }
        });
    }

    /**
     * Builds the sign-up request from the form and posts it. Corporate accounts with an RC number
     * but no chosen registration type stop here and give the form back.
     */
    private void signup() {
        // When the platform is not white label, sign-up needs both country and continent codes for
        // ipConfig. If either is null or empty, getCountryCode() runs first, once per screen, and
        // calls back into signup() on success or failure, so this method runs twice in that case.
        if (!UIManager.isWhiteLabel() && !countryCodeAsked && (continentCode == null || countryCode == null || countryCode.isEmpty() || continentCode.isEmpty())) {
            mEmailSignUPButton.setText(getString(R.string.signinig_up));
            signupInProgress = true;
            countryCodeAsked = true;
            getCountryCode();
        } else {
            Utils.hideSoftKeyboard(this);
            Utils.hideSoftKeyboard(SignUpActivity.this);
            LocationUtils.getLastLocation(SignUpActivity.this);

            // The country and continent codes travel as a nested JSON object under "ipConfig"; an
            // empty or null code is put as it stands.
            JSONObject jsonConfig = new JSONObject();
            try {
                jsonConfig.put("country_code", countryCode);
                Log.v("country_code", countryCode);
                jsonConfig.put("continent_code", continentCode);
                Log.v("continent_code", continentCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Drops one leading '0' from the contact field itself, so the dial code can be
            // prefixed. For example "08031234567" with "+234" becomes "+2348031234567". Only the
            // first character is checked, so "00…" loses just one zero.
            if (mContactView.getText().subSequence(0, 1).toString().contains("0")) {
                mContactView.getText().delete(0, 1);
            }
            // The phone number is sent as the displayed dial code followed by the trimmed local
            // number, with no separator.
            String contactWithDialCode = tvCountryCode.getText().toString().trim() + mContactView.getText().toString().trim();

            mEmailSignUPButton.setText(getString(R.string.signinig_up));
            signupInProgress = true;

            // The time zone value from Dependencies is sent negated. Names are trimmed and
            // camel-cased, and the address and coordinates each go out under two keys.
            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("ipConfig", jsonConfig)
                    .add("email", mEmailView.getText().toString())
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("first_name", FilterUtils.toCamelCase(mUsernameView.getText().toString().trim()))
                    .add("last_name", FilterUtils.toCamelCase(metFamilyName.getText().toString().trim()))
                    .add("phone_no", contactWithDialCode)
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("address", metAddress.getText().toString().trim())
                    .add("default_pickup_address", metAddress.getText().toString().trim())
                    .add("default_pickup_latitude", lat)
                    .add("default_pickup_longitude", lng)
                    .add("lat", lat)
                    .add("lng", lng)
                    .add("customer_type", customerType)
                    .add("app_device_type", Dependencies.getDeviceType());
            // For customerType 1 the RC number is optional, but a non-empty one needs a chosen
            // type; for example type "RC" and number "12345" are sent as "RC-12345". Leaving the
            // placeholder selected shows a snackbar and restores the button, label and flag
            // without sending.
            if (customerType == 1) {
                if (!metRcNumber.getText().toString().isEmpty()) {
                    if (rcType.equals(getString(R.string.choose_text))) {
                        Utils.snackBar(this, getString(R.string.err_select_reg_type));
                        mEmailSignUPButton.setText(getString(R.string.create_account));
                        signupInProgress = false;
                        mEmailSignUPButton.setEnabled(true);
                        return;
                    } else {
                        builder.add("company_rc_number", rcType + "-" + metRcNumber.getText().toString().trim());
                    }
                }
                // The company name is sent for every corporate sign-up, whether or not an RC
                // number was given.
                builder.add("company_name", metCompanyName.getText().toString().trim());
            }

            // A Facebook sign-up sends the social user id with a fixed password string; an email
            // sign-up sends the typed password. Each path logs its own analytics event.
            if (fbLoginData != null) {
                builder.add("social_token", fbLoginData.getSocialUserID());
                builder.add("password", "fbPassword");
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_facebook");
                Dependencies.mFirebaseAnalytics.logEvent("sign_up_facebook", bundle);
            } else {
                builder.add("password", mPasswordView.getText().toString());
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_email");
                Dependencies.mFirebaseAnalytics.logEvent("sign_up_email", bundle);
            }

            // The map is taken from the builder only after the conditional company and password
            // keys have been added.
            Call<BaseModel> call = RestClient.getApiInterface(this).signup(builder.build().getMap());
            call.enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {

                // Saves the user, then routes right away or after a welcome popup, and finally
                // logs analytics and updates Batch. It also sends the email-verification request
                // when the vendor's email is unverified.
                @Override
                public void success(BaseModel baseModel) {
                    Batch.User.trackEvent("sign_up");
                    // The form is given back, for when the screen stays after the routing below.
                    mEmailSignUPButton.setText(getString(R.string.create_account));
                    signupInProgress = false;

                    // Clearing the first-time flag means validateUsernameContact skips the demo
                    // dialog on later sign-ups.
                    Dependencies.setFirstTime(SignUpActivity.this, false);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_success");
                    Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_success", bundle2);

                    final UserData userData = new UserData();
                    try {
                        userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The map keys from the response are saved before any routing, so the next
                    // screens can read them.
                    Dependencies.saveMapKeys(SignUpActivity.this, userData.getData().getMap());

                    // In non-white-label builds the response may change the device type and
                    // replace the vendor's user id. Both happen before saveUserInfo, so the stored
                    // user carries the new id.
                    if (!UIManager.isWhiteLabel()) {
                        if (userData.getData().getAndroidDeviceType() != null) {
                            Dependencies.setDeviceType(userData.getData().getAndroidDeviceType());
                            Bundle bundle1 = new Bundle();
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_demo");
                            Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", bundle1);
                        }

                        if (userData.getData().getNewUserId() != null) {
                            userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                        }
                    }
                    Utils.saveUserInfo(mActivity, userData);
                    // A non-empty welcome message defers all routing until its dialog reports its
                    // action. Without one, the same routing runs at once in the else branch.
                    if (!UIManager.isWhiteLabel() && userData.getData().getWelcomePopUp() != null && !userData.getData().getWelcomePopUp().isEmpty()) {
                        new AlertDialogSignUp.Builder(mActivity).title("Hi " + userData.getData().getVendorDetails().getFirstName() + "!").message(userData.getData().getWelcomePopUp()).listener(new AlertDialogSignUp.Listener() {

                            @Override
                            public void performPostAlertAction(int flag, Bundle data) {
                                Log.v("jsonConfig", jsonConfig.toString());
                                // An empty referral field routes straight away. Otherwise
                                // referralCode() performs the routing after its own request
                                // finishes.
                                if (mReferralView.getText().toString().isEmpty()) {
                                    final Bundle bundle = new Bundle();
                                    bundle.putSerializable(UserData.class.getName(), userData);
                                    if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                                        Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 521);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    } else if (userData.getData().getVendorDetails().getRegistrationStatus() == 1
                                            && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate()
                                            || (userData.getData().getSignupTemplateData() == null || userData.getData().getSignupTemplateData().isEmpty()))) {
                                        // This test is the inverse of referralCode's custom-fields
                                        // test (De Morgan): status 1 with the template off or its
                                        // data empty loads categories, and every other case goes
                                        // to custom fields.
                                        CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, new Bundle());
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        ActivityCompat.finishAffinity(mActivity);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                } else {
                                    referralCode(userData);
                                }
                                // The button is re-enabled after routing starts, for when the
                                // screen stays in place, for example behind OTPActivity.
                                mEmailSignUPButton.setEnabled(true);
                            }
                        }).build().show();
                    } else {
                        // Immediate routing path, identical to the popup listener's logic but run
                        // without waiting for a dialog.
                        Log.v("jsonConfig", jsonConfig.toString());
                        if (mReferralView.getText().toString().isEmpty()) {
                            final Bundle bundle = new Bundle();
                            bundle.putSerializable(UserData.class.getName(), userData);
                            if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                                Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 521);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else if (userData.getData().getVendorDetails().getRegistrationStatus() == 1
                                    && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate()
                                    || (userData.getData().getSignupTemplateData() == null || userData.getData().getSignupTemplateData().isEmpty()))) {
                                CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, new Bundle());
                            } else {
                                Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                ActivityCompat.finishAffinity(mActivity);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        } else {
                            referralCode(userData);
                        }
                        mEmailSignUPButton.setEnabled(true);
                    }

                    Bundle bundleApi = new Bundle();
                    bundleApi.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                    Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleApi);

                    // Only these five package names log an extra product-specific sign-up event;
                    // any other package logs nothing here.
                    switch (getApplicationContext().getPackageName()) {
                        case "com.tookan.taxi":
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_taxi_app");
                            Dependencies.mFirebaseAnalytics.logEvent("sign_up_taxi_app", bundle2);
                            break;
                        case "com.tookan.homeservices":
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_home_services");
                            Dependencies.mFirebaseAnalytics.logEvent("sign_up_home_services", bundle2);
                            break;
                        case "com.tookan.carwash":
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_car_wash");
                            Dependencies.mFirebaseAnalytics.logEvent("sign_up_car_wash", bundle2);
                            break;
                        case "com.tookan.beautyservices":
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_beauty_services");
                            Dependencies.mFirebaseAnalytics.logEvent("sign_up_beauty_services", bundle2);
                            break;
                        case "com.tookan.laundry":
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_laundry_services");
                            Dependencies.mFirebaseAnalytics.logEvent("sign_up_laundry_services", bundle2);
                            break;
                    }
                    // Identifies the Batch user by vendor id and stores the typed pickup address
                    // as an attribute, each edit saved on its own.
                    Batch.User.editor().setIdentifier(userData.getData().getVendorDetails().getVendorId().toString()).save();
                    Batch.User.editor().setAttribute("default_pickup_location",metAddress.getText().toString().trim()).save();
                    // An email-verified value of 0 sends the push-group request in
                    // emailVerification; its reply is ignored.
                    if(userData.getData().getVendorDetails().getIsEmailVerified()==0){
                        emailVerification(userData);
                    }
                    // The corporate events fire only when rcType text equals "RC", "BN" or "IT"
                    // exactly, so a sign-up without a chosen type logs none of them.
                    if(customerType == 0) {
                        bundle2 = new Bundle();
                        bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "signup_individual");
                        Dependencies.mFirebaseAnalytics.logEvent("signup_individual", bundle2);
                    }
                    if(customerType == 1){
                        if(rcType.equals("RC")){
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "signup_rc");
                            Dependencies.mFirebaseAnalytics.logEvent("signup_rc", bundle2);
                        }else if(rcType.equals("BN")){
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "signup_bn");
                            Dependencies.mFirebaseAnalytics.logEvent("signup_bn", bundle2);
                        }else if(rcType.equals("IT")){
                            bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "signup_it");
                            Dependencies.mFirebaseAnalytics.logEvent("signup_it", bundle2);
                        }
                    }
                }

                // Only the form state is restored here; the failure is recorded to analytics, and
                // this handler shows no dialog of its own.
                @Override
                public void failure(APIError error) {
                    mEmailSignUPButton.setText(getString(R.string.create_account));
                    signupInProgress = false;
                    mEmailSignUPButton.setEnabled(true);
                    Bundle bundleApi = new Bundle();
                    bundleApi.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                    Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleApi);
                }
            });
        }
    }


    /**
     * Icons are hidden while a field has focus and judged on blur. An empty email hides its icon,
     * and otherwise the icon shows verified or failure from Utils.isEmailValid.
     */
    @Override
    public void onFocusChange(View view, boolean isFoucsed) {
        switch (view.getId()) {
            case R.id.contact: {
                setContactIcon(isFoucsed);
                break;
            }
            case R.id.email: {
                if (isFoucsed) {
                    vErrorIcon.setVisibility(View.GONE);
                } else {
                    vErrorIcon.setVisibility(mEmailView.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
                    vErrorIcon.setBackgroundResource(Utils.isEmailValid(mEmailView.getText().toString()) ? R.drawable.ic_icon_verified :
                            R.drawable.ic_failure);
                }
                break;
            }
            // The eye button exists only while the password has focus. Leaving the field re-masks
            // the text and resets the icon, so the password never stays visible after focus moves
            // on.
            case R.id.password: {
                if (isFoucsed)
                    ibViewPassword.setVisibility(View.VISIBLE);
                else {
                    ibViewPassword.setVisibility(View.GONE);
                    mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
                    ibViewPassword.setImageResource(R.drawable.ic_eye_inactive);
                }
                break;
            }
        }
    }

    /**
     * Contact icon rule: hidden while focused or empty, otherwise verified or failure according to
     * Utils.isValidPhoneNumber on the raw text.
     */
    private void setContactIcon(boolean isFocused) {
        if (isFocused) {
            vContactErrorIcon.setVisibility(View.GONE);
        } else {
            vContactErrorIcon.setVisibility(mContactView.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            vContactErrorIcon.setBackgroundResource(Utils.isValidPhoneNumber(mContactView.getText().toString()) ? R.drawable.ic_icon_verified :
                    R.drawable.ic_failure);
        }
    }

    /**
     * Every click first passes the multi-click guard and is then ignored while signupInProgress is
     * true. Back, the eye, the dial-code row and the address field are therefore all locked during
     * a request.
     */
    @Override
    public void onClick(View view) {

        if (!Utils.preventMultipleClicks())
            return;
        if (signupInProgress)
            return;
        switch (view.getId()) {
            case iBack: {
                performBackAction();
                break;
            }

            case iViewPassword: {
                // A null transformation method means the password is currently shown in plain
                // text, so this toggles between masked and plain, swapping the eye icon to match.
                boolean isShown = mPasswordView.getTransformationMethod() == null;
                if (isShown) {
                    mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
                    ibViewPassword.setImageResource(R.drawable.ic_eye_inactive);
                } else {
                    mPasswordView.setTransformationMethod(null);
                    ibViewPassword.setImageResource(R.drawable.ic_eye_active);
                }
                break;
            }

            case iCountryCode: {

                Utils.hideSoftKeyboard(this, mPasswordView);
                // The picker made in onCreate is reused; it is rebuilt here only if the field is
                // null.
                if (countryPicker == null) {
                    countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
                    countryPicker.setListener(this);
                }
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            }

            // The address comes only from the map screen, which needs a network connection;
            // without one, an alert is shown and nothing opens.
            case R.id.metAddress: {
                if (!Utils.internetCheck(this)) {
                    new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
                    return;
                }
                gotoFavLocationActivity();
                break;
            }
        }

    }

    /**
     * Request 513 comes from gotoFavLocationActivity; 521 comes from the OTP launches in signup()
     * and referralCode(). The keyboard is hidden on every return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.hideSoftKeyboard(mActivity, findViewById(R.id.llBack));
        switch (requestCode) {
            case 513:
                if(resultCode == RESULT_OK) {
                    metAddress.setText(data.getStringExtra("address"));
                    // Missing extras leave the coordinates at 0.0, which signup() then sends as
                    // they are.
                    lat = data.getDoubleExtra("latitude", 0.0);
                    lng = data.getDoubleExtra("longitude", 0.0);
                }
                break;
            // The address text is always taken from this bundle. The coordinates change only when
            // a LatLngModel is present and the address is non-empty.
            case 507:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        String selectedAddress = b.getString("address");
                        metAddress.setText(selectedAddress);
                        LatLngModel latLngModel = b.getParcelable(LatLngModel.class.getName());
                        if (latLngModel != null && !Utils.isEmpty(selectedAddress)) { //To check it returned from Add address screen
                            lat = latLngModel.getLat();
                            lng = latLngModel.getLng();
                        }
                    }
                }
                break;
        }

        // A successful OTP step (521) passes RESULT_OK to this screen's caller and finishes it;
        // any other result keeps the form open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 521: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    }


    /**
     * Leaving is refused while a request is out, so the callbacks that update this screen still
     * find it open.
     */
    private void performBackAction() {
        if(signupInProgress) {
            return;
        }
        Transition.exit(this);
    }

    /**
     * System back goes through the same in-progress check as the on-screen back control.
     */
    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * A fetcher still waiting for a fix stops with the screen.
     */
    @Override
    protected void onDestroy() {
        if (locationFetcher != null)
            locationFetcher.destroy();
        super.onDestroy();
    }

    /**
     * Slides a view from its place to one full parent width to the left, using the overshoot
     * interpolator built with 2 and 0.7.
     */
    private Animation outToLeftAnimation(int duration) {
        Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(duration);
        outToLeft.setInterpolator(new AccelerateOvershootInterpolator(2f, 0.7f));
        return outToLeft;
    }

    /**
     * The mirror slide: from one parent width to the right back to its place, with the same
     * interpolator settings.
     */
    private Animation inFromRightAnimation(int duration) {
        AccelerateOvershootInterpolator accelerateInterpolator = new AccelerateOvershootInterpolator(2f, 0.7f);
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(duration);
        inFromRight.setInterpolator(accelerateInterpolator);
        return inFromRight;
    }

    /**
     * Only the shown dial code changes. countryCode and continentCode for ipConfig keep their
     * extras or lookup values.
     */
    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagResId) {
        tvCountryCode.setText(dialCode);
        Utils.hideSoftKeyboard(this, mPasswordView);
        countryPicker.dismiss();
    }

    /**
     * Builds "intro text + space + clickable terms + period" in tvPrivacyPolicy. The row is shown
     * only when config enables it, but it is built either way.
     */
    private void setTermsConditionsText() {
        tvPrivacyPolicy.setVisibility(AppConfig.getConfig(mActivity).getShowTNC() ? View.VISIBLE : View.GONE);
        tvPrivacyPolicy.setText(getString(R.string.by_proceeding_to_create_your_account));
        tvPrivacyPolicy.append(" ");

        // The span covers the whole terms string, so any tap on it opens the terms URL from config
        // in WebViewActivity. Its draw state uses the button color without an underline.
        Spannable spannableMessage = new SpannableString(getString(R.string.terms_conditions));
        spannableMessage.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.btn_normal_bg_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (!Utils.preventMultipleClicks())
                    return;

                Intent termsCondition = new Intent(SignUpActivity.this, WebViewActivity.class);
                termsCondition.putExtra("url_webview", AppConfig.getConfig(mActivity).getContactDetails().getTnc());
                termsCondition.putExtra("header_webview", getString(R.string.terms_conditions));
                termsCondition.putExtra("isTNC", true);
                startActivity(termsCondition);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }, 0, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacyPolicy.append(spannableMessage);
        tvPrivacyPolicy.append(".");
        // LinkMovementMethod is what passes taps to the ClickableSpan; without it, the terms text
        // would not respond.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Takes the first usable fix, saves it for the next button press, reports it to Batch, stops
     * fetching, dismisses the waiting snackbar and resumes validation.
     */
    @Override
    public void onLocationChanged(Location location, int priority) {
        if (location == null)
            return;

        // A fix is dropped only when both coordinates are 0. The button treats either coordinate
        // being 0 as missing, so a fix such as (0, 5) is saved here but not counted there.
        if (location.getLatitude() == 0 && location.getLongitude() == 0)
            return;

        // Saving makes LocationUtils.getLastLocation return this fix, so the button skips the
        // fetcher on the next press.
        LocationUtils.saveLocation(SignUpActivity.this, location);

        Batch.User.trackLocation(location);

        if (locationFetcher != null)
            locationFetcher.destroy();

        if (snackbar != null)
            snackbar.dismiss();

        // This resumes the submit that was waiting for a location, with the same click guard and
        // checks as a button press.
        validateUsernameContact();
    }

    /**
     * Shows the waiting snackbar even when permission is still missing. In that case it stops, and
     * onRequestPermissionsResult calls back into this method once permission is granted.
     */
    private void startLocationFetcher() {
        displayStatus();
        if (!checkLocationPermissions())
            return;

        // The first call creates the fetcher with 1000 and high-accuracy priority. Later calls
        // reconnect the same instance, which onLocationChanged destroys after each fix.
        if (locationFetcher == null)
            locationFetcher = new LocationFetcher(SignUpActivity.this, 1000, LocationFetcher.PRIORITY_HIGH_ACCURACY);
        else
            locationFetcher.connect();
    }

    /**
     * Shows an indefinite, centered, restyled snackbar that stays until onLocationChanged
     * dismisses it. The snackbar field always holds the most recent one.
     */
    private void displayStatus() {
        try {
            snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.waiting_for_locations_text), Snackbar.LENGTH_INDEFINITE);

            View view = snackbar.getView();
            TextView snackbarText = view.findViewById(R.id.snackbar_text);
            snackbarText.setMaxLines(3);
            snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackbarText.setTextAppearance(this, R.style.CustomTextAppearance_Light);
            snackbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.black_30));
            snackbar.show();
        } catch (Exception e) {
            // A failure while building or styling the snackbar is only printed, so the location
            // fetch still goes ahead.
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 matches checkLocationPermissions. Only a granted first result restarts the
     * fetch; a denial leaves the form as it is and the button can be pressed again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationFetcher();
                }
            }
            break;
        }
    }

    /**
     * Asks for coarse and fine location together under request code 1. A false return makes
     * startLocationFetcher stop and wait for the permission result.
     */
    private boolean checkLocationPermissions() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        String rationale = getString(R.string.please_grant_permission_location_text);
        return AppManager.getInstance().askUserToGrantPermission(this, permissions, rationale, 1);
    }

    /**
     * Opens the map screen with an empty bundle; its result comes back as request 513 carrying
     * address, latitude and longitude.
     */
    private void gotoFavLocationActivity() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, AddFromMapActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 513);
    }

    /**
     * Null until the spinner reports a selection. It then holds the displayed text of the chosen
     * item, starting with the placeholder.
     */
    String rcType;

    /**
     * Asks the server to send a push to the "email_unverified" group for this vendor. Each id goes
     * into the list wrapped in quote characters, so vendor id 42 becomes the string "\"42\"".
     * Success and failure are both ignored.
     */
    private void emailVerification(UserData userData) {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("\""+userData.getData().getVendorDetails().getVendorId()+"\"");
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("batch_app", 1)
                .add("group_id", "email_unverified")
                .add("app_device_type", Dependencies.getDeviceType())
                .add("custom_ids", ids)
                .build();
        // The request uses the access token stored in Dependencies; the reply, success or failure,
        // changes nothing on this screen.
        Call<BaseModel> call = RestClient.getApiInterface(this).sendPushBatch(params.getMap());
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {

            @Override
            public void success(BaseModel baseModel) {

            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

}

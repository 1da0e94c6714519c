/*
 * Drives an email-and-password sign-in screen: it validates the form, requires a saved device
 * location before sending the login request, and sends the signed-in user to the next screen
 * according to the server's reply. A tap on the sign-in button first checks the last stored
 * location. If its latitude or longitude is zero, it shows a waiting snackbar, asks for location
 * permission and starts a LocationFetcher, whose first usable fix is saved and then triggers
 * attemptLogin. login posts the credentials, location, device data and the country and continent
 * codes taken from the launching intent. If the reply names a different device type,
 * fetchAppConfig stores the new configuration and calls login again. The sigInInProgress flag,
 * shared by the click, back and network callbacks, blocks clicks and back navigation while a
 * request is outstanding.
 */
package com.mivalio.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.batch.android.Batch;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationFetcher;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * A login screen that offers login via email/password.
 */
public class SignInActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, Constants,
		LocationFetcher.OnLocationChangedListener {

	private EditText mEmailView, mPasswordView;
	private View vErrorIcon;
	private ImageButton ibViewPassword;
	private ValidateClass validateClass;
	/**
	 * Set to true in login, and cleared on any failure or on the success branch that does not
	 * repeat the login; while it is true, onClick and performBackAction return without acting.
	 */
	private boolean sigInInProgress;
	/**
	 * iBack serves as the case label for the back row in onClick's switch.
	 */
	private final int iBack = R.id.llBack, iForgotPassword = R.id.tvForgotPassword;
	private TextView tvSignIn;
	private LocationFetcher locationFetcher;
	private Snackbar snackbar;
	private ScrollView scrollView;
	/**
	 * These stay as empty strings unless the launching intent carries the matching extras; login
	 * sends both inside the ipConfig object.
	 */
	private String countryCode = "", continentCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		mActivity = this;
		Batch.User.trackEvent("visited_screen", "sign_in");

		validateClass = new ValidateClass(mActivity);

		// getStringExtra is checked first, so a missing key keeps the empty-string default instead
		// of storing null.
		if (getIntent().getExtras() != null && getIntent().getStringExtra("continent_code") != null) {
			continentCode = getIntent().getExtras().getString("continent_code");
		}
		if (getIntent().getExtras() != null && getIntent().getStringExtra("country_code") != null) {
			countryCode = getIntent().getExtras().getString("country_code");
		}
		scrollView = (ScrollView) findViewById(R.id.login_form);
		// Set up the login form.
		mEmailView = (EditText) findViewById(R.id.email);
		mEmailView.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
		vErrorIcon = findViewById(R.id.vErrorIcon);
		mEmailView.setOnFocusChangeListener(this);


		mPasswordView = (EditText) findViewById(R.id.password);
		// Passes a limit of 25 to the shared password filter helper for this field.
		FilterUtils.setPasswordFilter(mPasswordView, 25);
		TextView signUpView = (TextView) findViewById(R.id.signUpTV);
		mPasswordView.setOnFocusChangeListener(this);
		// The keyboard's Done action runs the same validation and login as the button and returns
		// true to mark the event handled, but it skips the zero-location check that onClick
		// performs; other editor actions return false and keep their default handling.
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == EditorInfo.IME_ACTION_DONE) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		ibViewPassword = (ImageButton) findViewById(R.id.ibViewPassword);
		RelativeLayout mEmailSignInButton = (RelativeLayout) findViewById(R.id.email_sign_in_button);
		mEmailSignInButton.setOnClickListener(this);

		// Sign-up simply closes this screen, returning to whatever screen launched it.
		signUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvSignIn = (TextView) findViewById(R.id.tvSignIn);

		TextView tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
		mEmailView.setHint(R.string.your_email);
		// This activity's onClick handles the back row, the password eye button and the
		// forgot-password link.
		Utils.setOnClickListener(this, findViewById(R.id.llBack), ibViewPassword, tvForgotPassword);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mEmailView.setTransitionName("activity_email_transition");
		}
		// The email_or_phone extra is written into the field before the field is handed to
		// AppManager.loadCredentials.
		mEmailView.setText(getIntent().getStringExtra("email_or_phone"));
		AppManager.getInstance().loadCredentials(this, mEmailView);


	}

	/**
	 * Hides the keyboard, then runs validate; only a valid form calls login and logs the generic
	 * email sign-in event. A second, package-specific event is logged only when the application
	 * package matches one of the five listed names; any other package logs only the generic event.
	 */
	private void attemptLogin() {
		Utils.hideSoftKeyboard(this, mPasswordView);
		if (validate()) {
			login();
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_in_via_email");
			Dependencies.mFirebaseAnalytics.logEvent("user_sign_in_via_email", bundle);
			String packageName = getApplicationContext().getPackageName();

			switch (packageName) {
				case "com.tookan.beautyservices":
					Bundle beautyServicesSignIn = new Bundle();
					beautyServicesSignIn.putString(FirebaseAnalytics.Param.ITEM_ID, "signin_beauty_services");
					Dependencies.mFirebaseAnalytics.logEvent("signin_beauty_services", beautyServicesSignIn);
					break;
				case "com.tookan.carwash":
					Bundle carWashSignIn = new Bundle();
					carWashSignIn.putString(FirebaseAnalytics.Param.ITEM_ID, "signin_car_wash");
					Dependencies.mFirebaseAnalytics.logEvent("signin_car_wash", carWashSignIn);
					break;
				case "com.tookan.taxi":
					Bundle taxiSignIn = new Bundle();
					taxiSignIn.putString(FirebaseAnalytics.Param.ITEM_ID, "signin_taxi_app");
					Dependencies.mFirebaseAnalytics.logEvent("signin_taxi_app", taxiSignIn);
					break;
				case "com.tookan.laundry":
					Bundle laundrySignIn = new Bundle();
					laundrySignIn.putString(FirebaseAnalytics.Param.ITEM_ID, "signin_laundry_services");
					Dependencies.mFirebaseAnalytics.logEvent("signin_laundry_services", laundrySignIn);
					break;
				case "com.tookan.homeservices":
					Bundle homeServicesSignIn = new Bundle();
					homeServicesSignIn.putString(FirebaseAnalytics.Param.ITEM_ID, "signin_home_services");
					Dependencies.mFirebaseAnalytics.logEvent("signin_home_services", homeServicesSignIn);
					break;
			}
		}
	}

	/**
	 * The email is checked first, and the password only if the email passes, so a single attempt
	 * reports at most one field error. It never returns null despite the boxed return type.
	 */
	private Boolean validate() {
		if (!validateClass.checkEmail(mEmailView, getString(R.string.email_field_required))) {
			return false;
		}
		if (!validateClass.checkPasswordString(mPasswordView, getString(R.string.password_field_required), getString(R.string.password_field_invalid))) {
			return false;
		}
		return true;
	}

	private void login() {
		// On the button path this is the stored location, which onLocationChanged saves before it
		// calls attemptLogin.
		Location location = LocationUtils.getLastLocation(this);
		// With neither intent extra present, this builds {"country_code":"","continent_code":""};
		// a JSONException here is only printed and the request is still sent.
		JSONObject ipConfig = new JSONObject();
		try {
			ipConfig.put("country_code", countryCode);
			Log.v("country_code", countryCode);
			ipConfig.put("continent_code", continentCode);
			Log.v("continent_code", continentCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		tvSignIn.setText(getString(R.string.signing_in));
		// Set before the request is sent. A failure, or a login that leaves for the next screen,
		// sets it back to false.
		sigInInProgress = true;
		// The email is trimmed but the password is sent exactly as typed, so leading or trailing
		// spaces count as part of it.
		CommonParams commonParams = new CommonParams.Builder()
				.add("ipConfig", ipConfig)
				.add("email", mEmailView.getText().toString().trim())
				.add("password", mPasswordView.getText().toString())
				.add("device_token", Dependencies.getDeviceToken(this))
				.add("app_version", Dependencies.getAppVersionCode(this))
				.add("latitude", location.getLatitude())
				.add("longitude", location.getLongitude())
				.add("app_device_type", Dependencies.getDeviceType()).build();

		Call<BaseModel> call = RestClient.getApiInterface(this).login(commonParams.getMap());
		// Both outcomes of the login call arrive here. sigInInProgress stays true while the login is
		// repeated for a new device type.
		call.enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
			@Override
			public void success(BaseModel baseModel) {
				// Any successful login reply clears the first-time flag before the reply is
				// parsed.
				Dependencies.setFirstTime(SignInActivity.this, false);
				UserData userData = new UserData();
				try {
					userData.setData(baseModel.toResponseModel(Data.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Dependencies.saveMapKeys(SignInActivity.this, userData.getData().getMap());
				// The device types are compared with intValue, so two distinct Integer objects
				// holding the same number count as equal, and a null server value keeps the
				// current type. For example, if the server says 3 while the local type is 2, the
				// type becomes 3 and fetchAppConfig runs, which ends by calling login again.
				if (userData.getData().getAndroidDeviceType() != null && userData.getData().getAndroidDeviceType().intValue() != Dependencies.getDeviceType().intValue()) {
					Dependencies.setDeviceType(userData.getData().getAndroidDeviceType());
					fetchAppConfig();
				} else {
					// The form is given back, since back from the OTP screen returns here.
					sigInInProgress = false;
					tvSignIn.setText(getString(R.string.sign_in));
					// onLoginSuccess saves the user and usually starts the next screen; the Batch
					// identifier and the email check below still run afterwards on this screen.
					onLoginSuccess(userData);
					Batch.User.editor()
							.setIdentifier(userData.getData().getVendorDetails().getVendorId().toString())
							.save();
					// A value of 0 means the email is unverified, which triggers the push request
					// in emailVerification.
					if (userData.getData().getVendorDetails().getIsEmailVerified() == 0) {
						emailVerification(userData);
					}
				}
			}

			@Override
			public void failure(APIError error) {
				// This clears the flag and restores the button label, so the form can be submitted
				// again.
				sigInInProgress = false;
				tvSignIn.setText(getString(R.string.sign_in));
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
				Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.email:
				if (hasFocus) {
					vErrorIcon.setVisibility(View.GONE);
				} else {
					vErrorIcon.setVisibility(mEmailView.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
					vErrorIcon.setBackgroundResource(Utils.isEmailValid(mEmailView.getText().toString().trim()) ? R.drawable.ic_icon_verified : R.drawable.ic_failure);
				}
				break;
			case R.id.password:
				if (hasFocus) {
					ibViewPassword.setVisibility(View.VISIBLE);
				} else {
					ibViewPassword.setVisibility(View.GONE);
					mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
				}
				break;
		}
	}

	private void scrollViewToBottom() {
		// new Handler() binds to the calling thread's looper, and the scroll runs 100 ms later
		// rather than at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		// The click is dropped when the shared multiple-click guard rejects it, or while a sign-in
		// request is running.
		if (!Utils.preventMultipleClicks()) return;
		if (sigInInProgress) return;
		switch (v.getId()) {
			case iBack:
				performBackAction();
				break;
			case R.id.email_sign_in_button:
				Location location = LocationUtils.getLastLocation(this);
				// Either coordinate being exactly zero counts as no location: latitude 12.5 with
				// longitude 0 still starts the fetcher. In that case the login starts later from
				// onLocationChanged instead of here.
				if (location.getLongitude() == 0 || location.getLatitude() == 0) {
					startLocationFetcher();
					return;
				}
				attemptLogin();
				break;
			case R.id.ibViewPassword:
				// Toggles between hidden and visible password text
				boolean isShown = mPasswordView.getTransformationMethod() == null;
				if (isShown) {
					mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
					ibViewPassword.setBackgroundResource(R.drawable.ic_eye_white);
				} else {
					mPasswordView.setTransformationMethod(null);
					ibViewPassword.setBackgroundResource(R.drawable.ic_eye_white);
				}
				break;
			case R.id.tvForgotPassword:
				Transition.startActivity(this, ForgotPasswordActivity.class);
				break;
		}
	}

	/**
	 * Back navigation is ignored during a request; otherwise it returns RESULT_OK to the launching
	 * screen.
	 */
	private void performBackAction() {
		if (sigInInProgress) {
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	/**
	 * A fetcher still waiting for a fix stops with the screen.
	 */
	@Override
	protected void onDestroy() {
		if (locationFetcher != null) {
			locationFetcher.destroy();
		}
		super.onDestroy();
	}

	/**
	 * The snackbar is shown before the permission check, so a call made from
	 * onRequestPermissionsResult shows it again. The first call creates the fetcher with a 1000
	 * interval and high accuracy, and later calls reconnect the existing instance.
	 */
	private void startLocationFetcher() {
		displayStatus();
		if (!checkLocationPermissions()) return;

		if (locationFetcher == null) {
			locationFetcher = new LocationFetcher(this, 1000, LocationFetcher.PRIORITY_HIGH_ACCURACY);
		} else {
			locationFetcher.connect();
		}
	}

	/**
	 * Asks for location permissions required
	 *
	 * @return boolean value suggesting state of permission asking system
	 */
	private boolean checkLocationPermissions() {
		// Request code 1 must match the case handled in onRequestPermissionsResult.
		String permissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION};
		return AppManager.getInstance().askUserToGrantPermission(this, permissions,
				getString(R.string.please_grant_permission_location_text),
				1);
	}

	@Override
	public void onLocationChanged(Location location, int priority) {
		// Only the exact point where both coordinates are zero is rejected here, whereas onClick
		// treats either zero coordinate as missing.
		if (location == null) return;
		if (location.getLatitude() == 0 && location.getLongitude() == 0) return;
		LocationUtils.saveLocation(this, location);
		Batch.User.trackLocation(location);
		// The fetcher is destroyed after the first usable fix, so later fixes do not start more
		// login attempts. The field keeps the instance, so the next startLocationFetcher calls
		// connect on it.
		if (locationFetcher != null) {
			locationFetcher.destroy();
		}
		if (snackbar != null) {
			snackbar.dismiss();
		}
		attemptLogin();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// This method will be called when the user will tap on allow or deny
		Log.e(TAG, "onRequestPermissionsResult: " + requestCode);
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocationFetcher();
				}
				break;
			}
		}
	}

	/**
	 * Displays a snackbar to show location fetching status
	 */
	private void displayStatus() {
		// Any exception while building or styling the snackbar is only printed, and the location
		// fetch still proceeds.
		try {
			// LENGTH_INDEFINITE keeps the snackbar on screen until onLocationChanged dismisses it.
			snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.waiting_for_locations_text), Snackbar.LENGTH_INDEFINITE);
			View sbView = snackbar.getView();
			TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
			textView.setMaxLines(3);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			}
			textView.setTextAppearance(this, R.style.CustomTextAppearance_Light);
			textView.setTextColor(ContextCompat.getColor(this, R.color.white));
			sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_30));

			snackbar.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*Fetches the app configuration for the new device type, stores it and then retries the login*/
	private void fetchAppConfig() {
		// The request carries the device type that the login success handler has just stored.
		CommonParams commonParams = new CommonParams.Builder()
				.add("device_token", Dependencies.getDeviceToken(this))
				.add("app_version", Dependencies.getAppVersionCode(this))
				.add("app_device_type", Dependencies.getDeviceType())
				.build();

		Call<BaseModel> call = RestClient.getApiInterface(this).fetchAppConfig(commonParams.getMap());
		call.enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
			@Override
			public void success(BaseModel baseModel) {
				AppConfigurationModel appConfigurationModel = new AppConfigurationModel();
				try {
					appConfigurationModel.setData(baseModel.toResponseModel(Datum.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Datum appConfigData = appConfigurationModel.getData();
				// The whole configuration is saved first, and the individual flags are then stored
				// separately from the same data.
				AppConfig.saveConfig(SignInActivity.this, appConfigData);
				AppConfig.setIsNLevelApp(mActivity, appConfigData.getIsNLevel());
				AppConfig.setIsBookScheduleAvailable(mActivity, appConfigData.getIsSchedulingEnabled() == 1);
				AppConfig.setVertical(mActivity, appConfigData.getVertical());
				AppConfig.setVertical(mActivity, appConfigData.getVertical());
				AppConfig.setIsBookScheduleAvailable(mActivity, appConfigData.getIsSchedulingEnabled() == 1);
				if (appConfigData.getCancelConfig() != null) {
					AppConfig.setCancelConfig(mActivity, appConfigData.getCancelConfig());
				}
				AppConfig.setIsTipRequired(mActivity, appConfigData.getTipEnabled() == 1);
				AppConfig.setTipType(mActivity, appConfigData.getTip_type());
				// The tip location flag is true when the payment step is 0.
				AppConfig.setTipLocation(mActivity, appConfigData.getPaymentStep() == 0);
				AppConfig.setTipValues(mActivity, appConfigData.getTipDefaultVlues());
				AppConfig.setShowPreFilledData(mActivity, appConfigData.getShowPrefillData());
				AppConfig.setShowServiceProviders(mActivity, appConfigData.getShowServiceProvider() == 1);
				Dependencies.saveMapKeys(mActivity, appConfigData.getMap());
				if (appConfigData.getCancelConfig() != null) {
					AppConfig.setCancelConfig(mActivity, appConfigData.getCancelConfig());
				}
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
				Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
				// This calls login again, rereading the form fields and stored location, now sent
				// with the updated device type.
				login();
			}

			@Override
			public void failure(APIError error) {
				// No login follows, so the form is given back as after a failed login.
				sigInInProgress = false;
				tvSignIn.setText(getString(R.string.sign_in));
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
				Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
			}
		});
	}

	/**
	 * Move user to homescreen when login succeeds or phone verification required
	 *
	 * @param userData user info
	 */
	private void onLoginSuccess(UserData userData) {
		// The email from the reply is saved in lower case, so the next loadCredentials call
		// receives the lowered form.
		AppManager.getInstance().saveCredentials(this, userData.getData().getVendorDetails().getEmail().toLowerCase());
		// The device type and the new user id overrides apply only when the app is not
		// white-label; the user info is saved in either case.
		if (!UIManager.isWhiteLabel()) {
			if (userData.getData().getAndroidDeviceType() != null) {
				Dependencies.setDeviceType(userData.getData().getAndroidDeviceType());
			}
			if (userData.getData().getNewUserId() != null) {
				userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
			}
		}

		Utils.saveUserInfo(mActivity, userData);
		if (userData.getData().getVendorDetails().getCredits() != null) {
			AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(UserData.class.getName(), userData);
		// The routing order is OTP verification first, then pending payment, then registration
		// status, and otherwise the super-category fetch.
		if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(this).getIsOtpRequired()) {
			Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
			intent.putExtras(bundle);
			// phone_updated is true only when an unverified phone is present and non-empty.
			if (userData.getData().getVendorDetails().getUnverifiedPhone() != null && !userData.getData().getVendorDetails().getUnverifiedPhone().isEmpty()) {
				intent.putExtra("phone_updated", true);
			} else {
				intent.putExtra("phone_updated", false);
			}
			// Unlike the other branches, this one does not call finishAffinity, so this screen
			// stays in the back stack beneath the OTP screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		} else if (AppConfig.getConfig(this).getShowPaymentScreen() &&
				userData.getData().getVendorDetails().getPendingAmount() > 0) {
			bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
			bundle.putBoolean("is_pending_payment", true);
			Intent intent = new Intent(getApplicationContext(), MakePaymentActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ActivityCompat.finishAffinity(mActivity);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);

		} else if (userData != null && userData.getData().getVendorDetails().getRegistrationStatus() != 1 ||
				(AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() &&
						userData.getData().getSignupTemplateData() != null &&
						!userData.getData().getSignupTemplateData().isEmpty())) {
			// Statuses 2 to 6 and 8 open the custom signup fields. Status 9 does the same unless
			// the customer type is 0. Status 1, reached when the signup template condition holds,
			// fetches the super categories. Any other value, such as 7, starts no screen.
			switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
				case 1:
					CommonAPIUtils.getSuperCategories(userData, mActivity, false, true, new Bundle());
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
					Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					startActivity(intent);
					ActivityCompat.finishAffinity(mActivity);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					break;
				case 9:
					if (userData.getData().getVendorDetails().getCustomerType() == 0) {
						CommonAPIUtils.getSuperCategories(userData, mActivity, false, true, new Bundle());
					} else {
						intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						startActivity(intent);
						ActivityCompat.finishAffinity(mActivity);
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
					break;

				default:
					break;
			}
		} else {
			CommonAPIUtils.getSuperCategories(userData, mActivity, false, true, new Bundle());
		}

		// This runs after every routing branch, including those that start no screen.
		Dependencies.isAppFirstInstall = false;
		Bundle apiSuccessBundle = new Bundle();
		apiSuccessBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
		Dependencies.mFirebaseAnalytics.logEvent("api_success", apiSuccessBundle);
	}


	/**
	 * When email is unverified, this api is called to send a Batch push to the "email_unverified" group
	 *
	 * @param userData user Info
	 */
	private void emailVerification(UserData userData) {

		// Each id is wrapped in literal double quotes, so vendor id 42 becomes a four-character
		// string that includes both quote marks.
		ArrayList<String> uniqueIds = new ArrayList<>();
		uniqueIds.add("\"" + userData.getData().getVendorDetails().getVendorId() + "\"");
		CommonParams.Builder builder = new CommonParams.Builder();
		builder.add("access_token", Dependencies.getAccessToken(this));
		builder.add("batch_app", 1);
		builder.add("group_id", "email_unverified");
		builder.add("app_device_type", Dependencies.getDeviceType());
		builder.add("custom_ids", uniqueIds);
		Call<BaseModel> call = RestClient.getApiInterface(this).sendPushBatch(builder.build().getMap());
		// Both callbacks are empty, so the outcome of this push request has no effect on the
		// screen.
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

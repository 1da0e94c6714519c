/*
 * Runs the launch screen: it waits for a push token, loads the server app configuration, looks up
 * country codes, compares the installed version with the server's, and then resumes a stored
 * session, starts a guest signup, opens sign-in or reveals the email and social entry points.
 * Control moves as a chain of callbacks: fetchFCMToken calls initializeData, which calls
 * fetchAppConfig, whose success calls getCountryCode, whose success and failure both call
 * getAppVersion, which picks the next step. countryCode and continentCode are filled by
 * getCountryCode and read later by loginViaAccessToken, facebookLogin, signupForDemo and the
 * intents to the sign-in and sign-up screens, so they stay empty strings if that lookup fails. The
 * login callbacks route the user by phone verification, pending payment and registration status to
 * the OTP, payment, custom-fields signup or category screens. Two labels open dialogs that change
 * server mode or device type and then relaunch the app.
 */
package com.mivalio.activity;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.batch.android.Batch;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.CallbackManager;
import com.fugu.FuguNotificationConfig;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.testfairy.TestFairy;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.fcm.FCMInstanceIdService;
import com.mivalio.fcm.FCMTokenInterface;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.getCountryCode.GetCountryCode;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.socialLogin.facebook.FacebookLogin;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.socialLogin.facebook.OnFacebookLoginListener;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.AppSignatureHelper;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements OnFacebookLoginListener so the FacebookLogin built in init can report back through
 * onSocialLogin, onCancel and onError, and View.OnClickListener so one onClick switch handles
 * every view registered in init and initializeData.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener,
        OnFacebookLoginListener, Constants {

    /**
     * tvServer and tvDeviceType show the current server mode and device type; clicking them opens
     * the change dialogs, and initializeData hides them until openSplashScreen shows them again.
     */
    private TextView tvContinueWith, tvServer,
            tvDeviceType, tvContIndividual, tvContCorporate, tvAlreadyAccount, tvAppName, tvWelcomeTo, tvGuestLogin;
    private RelativeLayout rlActionBar, rlFacebook, rlGPlus, llActionButtons,rlBackDemo;
    private LinearLayout llWelcomeTo, llGuestLogin;
    private EditText emailET;
    /**
     * Resource id of the Google button, kept in a final field and used by findViewById in init.
     */
    private final int iGPlus = R.id.rlGPlus;
    private View layoutSplashNormal;
    private ValidateClass validateClass;
    private CallbackManager callbackManager;
    private FacebookLogin socialLogin;
    /**
     * Counts failed push-token fetches across the whole activity; it is never reset, so once it
     * reaches 6 every later failure goes straight to the alert dialog.
     */
    private int retryCount = 0;
    /**
     * Kept as a field because the single-choice listener in openChangeServerDialog dismisses this
     * dialog, and that listener is created before builder.create() returns it.
     */
    private AlertDialog changeServerDialog;
    private ImageView imgSplashText;
    private View colorVW,transparentView;
    /**
     * Top margin of llWelcomeTo saved by the email touch listener before it moves the block to 275
     * pixels; setBakcHandelingFromContinue puts this value back when the user backs out.
     */
    private int llWelcomeToTopMargin;
    /**
     * Both codes start empty and are only set when the country lookup in getCountryCode succeeds;
     * every later request and screen intent sends whatever value they hold at that moment.
     */
    private String countryCode = "";
    private String continentCode = "";
    /**
     * Set by onSocialLogin just before facebookLogin runs, and read again in facebookLogin's
     * failure callback to carry the Facebook details into sign-up.
     */
    private FacebookLoginData fbLoginData;
    private View llAccessTokenLogin;
    private UserData mUserData;
    private AppCompatImageView ivJungleworks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mActivity must be assigned before initFireBase, because AppSignatureHelper there is
        // built from mActivity, and init must bind the views before fetchFCMToken, whose callbacks
        // touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mActivity = this;

        initFireBase();

        init();
        Utils.initializeFreshchat(this);
        Dependencies.setFuguInitialize(this, false);

        validateClass = new ValidateClass(mActivity);
        // rlActionBar is bound here rather than in init; onBackPressed reads its visibility, so it
        // must be set before any back press reaches that method.
        rlActionBar = (RelativeLayout) findViewById(R.id.rlActionBar);

        // Starts the startup chain; nothing further happens on this screen until a push token
        // arrives and initializeData runs.
        fetchFCMToken();
        // Hands the launch intent's extras to the Fugu support library and clears any saved filter
        // location and address, so each launch starts with an empty location filter.
        Dependencies.setFuguBundle(getIntent().getExtras());
        LocationUtils.clearFilterLocation(this);
        LocationUtils.setFilterAddress(this, "");

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // Passing the activity to addOnSuccessListener and addOnFailureListener scopes the
        // listeners to this activity, so the Tasks API drops them when the activity stops instead
        // of calling back into a stopped screen.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Records one app launch with Batch and Firebase Analytics, turns on Batch messaging
     * do-not-disturb, logs the app signature hashes from AppSignatureHelper, and starts TestFairy
     * only when Config reports a non-live server.
     */
    private void initFireBase() {

        Batch.User.trackEvent("app_launch");
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "number_of_opens");
        Dependencies.mFirebaseAnalytics.logEvent("number_of_opens", params);
        Batch.Messaging.setDoNotDisturbEnabled(true);
        Log.e("HASH string", "" + new AppSignatureHelper(mActivity).getAppSignatures());
        if (!Config.isLiveServer()) {
            TestFairy.begin(this, getString(R.string.testfairy_key));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back undoes the screen's states in order: the sign-up step (action bar shown) goes back
        // to the splash layout first, then the rlBackDemo state returns to the plain splash, and
        // only otherwise does the activity close.
        if (rlActionBar.getVisibility() == View.VISIBLE) {
            setBakcHandelingFromContinue();
        } else if (rlBackDemo.getVisibility() == View.VISIBLE) {
            openSplashScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Slides layoutSplashNormal out to the right over 400 ms, and only when the animation ends
     * swaps the views back to the plain splash, so the content stays visible while it moves.
     */
    private void openSplashScreen() {
        YoYo.with(Techniques.SlideOutRight).duration(400).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End state of the plain splash: splash text, server and device-type labels
                // visible; the normal layout, welcome block, action buttons and rlBackDemo hidden.
                layoutSplashNormal.setVisibility(View.GONE);
                imgSplashText.setVisibility(View.VISIBLE);
                llWelcomeTo.setVisibility(View.GONE);
                llActionButtons.setVisibility(View.GONE);
                imgSplashText.setVisibility(View.VISIBLE);
                tvDeviceType.setVisibility(View.VISIBLE);
                tvServer.setVisibility(View.VISIBLE);
                rlBackDemo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(layoutSplashNormal);
    }

    /**
     * Registers a one-shot token callback with FCMInstanceIdService when the device is online; the
     * success path saves the token for later requests, passes it to Fugu notifications and calls
     * initializeData, which runs the rest of startup.
     */
    private void fetchFCMToken() {
        if (Utils.internetCheck(mActivity)) {
            FCMInstanceIdService.setCallback(new FCMTokenInterface() {
                @Override
                public void onTokenReceived(String token) {
                    Log.e("Token = ", token);
                    Dependencies.saveDeviceToken(mActivity, token);
                    FuguNotificationConfig.updateFcmRegistrationToken(token);
                    initializeData();
                }

                @Override
                public void onFailure() {
                    Log.e("Token = ", ",onFailure,");
                    // Failures retry silently while retryCount stays below 6: failures one to five
                    // each call fetchFCMToken again, and the sixth shows a dialog whose button
                    // retries once more.
                    retryCount++;
                    if (retryCount < 6) {
                        fetchFCMToken();
                    } else {
                        new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again))
                                .listener(new com.mivalio.dialog.AlertDialog.Listener() {
                                    @Override
                                    public void performPostAlertAction(int requestCode, Bundle bundle) {
                                        fetchFCMToken();
                                    }
                                }).build().show();
                    }
                }
            });
        } else {
            // When offline no callback is registered; the dialog's button calls fetchFCMToken
            // again, so the user loops here until a connection exists.
            new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again))
                    .listener(new com.mivalio.dialog.AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int requestCode, Bundle bundle) {
                            fetchFCMToken();
                        }
                    }).build().show();
        }
    }

    /**
     * Binds the views used across the class, creates the Facebook login helper and registers click
     * handling for the social, individual, corporate, back, guest and sign-in views.
     */
    private void init() {
        tvContinueWith = (TextView) findViewById(R.id.tvContinueWith);
        rlFacebook = (RelativeLayout) findViewById(R.id.rlFacebook);
        rlGPlus = (RelativeLayout) findViewById(iGPlus);
        tvServer = (TextView) findViewById(R.id.tvServerName);
        tvDeviceType = (TextView) findViewById(R.id.tvDeviceType);
        layoutSplashNormal = findViewById(R.id.layoutSplashNormal);
        tvContIndividual = (TextView) findViewById(R.id.tvContIndividual);
        tvContCorporate = (TextView) findViewById(R.id.tvContCorporate);
        tvAlreadyAccount = (TextView) findViewById(R.id.tvAlreadyAccount);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvWelcomeTo = (TextView) findViewById(R.id.tvWelcomeTo);

        socialLogin = new FacebookLogin(mActivity);
        // The CallbackManager returned here must get every activity result, which onActivityResult
        // forwards before checking its own request codes.
        callbackManager = socialLogin.loginViaFacebook(this);
        imgSplashText = (ImageView) findViewById(R.id.imgSplashText);
        colorVW = findViewById(R.id.colorVW);
        llActionButtons = (RelativeLayout) findViewById(R.id.llActionsButton);
        emailET = (EditText) findViewById(R.id.emailET);
        rlBackDemo = (RelativeLayout) findViewById(R.id.rlBackDemo);
        llAccessTokenLogin = findViewById(R.id.llAccessTokenLogin);
        transparentView = findViewById(R.id.transparentView);
        ivJungleworks = findViewById(R.id.iv_jungleworks);
        // Hides the ivJungleworks image in white-label builds; the reveal paths later hide it
        // again along with llAccessTokenLogin.
        ivJungleworks.setVisibility(UIManager.isWhiteLabel() ? View.GONE : View.VISIBLE);
        llGuestLogin = (LinearLayout) findViewById(R.id.llGuestLogin);
        tvGuestLogin = (TextView) findViewById(R.id.tvGuestLogin);

        Utils.setOnClickListener(this, rlFacebook, rlGPlus, tvContIndividual, tvContCorporate, rlBackDemo,
                llGuestLogin,tvAlreadyAccount);
        // Underlines the whole guest-login string by spanning from index 0 to its length.
        SpannableString content = new SpannableString(getString(R.string.guest_login));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvGuestLogin.setText(content);
    }

    /**
     * Runs once a push token exists: sets up the email field, hides the debug labels, applies any
     * stored configuration to the social buttons, starts fetchAppConfig and the background, and
     * wires the email touch transition into the sign-up state.
     */
    private void initializeData() {
        emailET.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
        tvServer.setOnClickListener(this);
        tvDeviceType.setOnClickListener(this);

        // Posted to the UI thread because initializeData is reached from the token callback; setUI
        // here uses the configuration saved by an earlier launch, and fetchAppConfig calls it
        // again once fresh data arrives.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvServer.setVisibility(View.GONE);
                tvDeviceType.setVisibility(View.GONE);

                tvServer.setText(Config.getCurrentAppModeName(mActivity));
                tvDeviceType.setText(getString(R.string.device_type)
                        + Dependencies.getDeviceType());
                setUI();
            }
        });

        // The welcome block stays INVISIBLE until a reveal path fades it in, so it keeps its
        // layout space while hidden.
        llWelcomeTo = (LinearLayout) findViewById(R.id.llWelcomeTo);
        llWelcomeTo.setVisibility(View.INVISIBLE);

        fetchAppConfig();
        setSplashBackground();


        // Returning false leaves every editor action, such as the keyboard's done key, to the
        // EditText's default handling.
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });


        // The first touch on the email field switches the screen to the sign-up state: splash
        // text, app name and welcome title fade out over 250 ms, the social buttons become
        // INVISIBLE, the welcome block moves up, and the individual and corporate buttons fade in.
        emailET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)
                        llWelcomeTo.getLayoutParams();
                // Reads the current top margin before this listener replaces the layout params, so
                // the back handler can restore the original position.
                llWelcomeToTopMargin = relativeParams.topMargin;
                final AlphaAnimation fade_out = new AlphaAnimation(1, 0);
                AlphaAnimation fade_in = new AlphaAnimation(0, 1);
                // Runs the transition only while the splash text is still VISIBLE; once it has
                // gone INVISIBLE, later touches skip it and simply reach the field.
                if (imgSplashText.getVisibility() == View.VISIBLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            fade_out.setDuration(250);
                            fade_in.setDuration(250);

                            fade_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    tvWelcomeTo.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    tvWelcomeTo.setText(getString(R.string.sign_up));
                                    // INVISIBLE is what setBakcHandelingFromContinue looks for to
                                    // bring these back.
                                    imgSplashText.setVisibility(View.INVISIBLE);
                                    tvAppName.setVisibility(View.INVISIBLE);
                                    if (tvContinueWith.getVisibility() == View.VISIBLE)
                                        tvContinueWith.setVisibility(View.INVISIBLE);
                                    if (rlFacebook.getVisibility() == View.VISIBLE)
                                        rlFacebook.setVisibility(View.INVISIBLE);
                                    if (rlGPlus.getVisibility() == View.VISIBLE)
                                        rlGPlus.setVisibility(View.INVISIBLE);

                                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Replaces the welcome block's params with fresh WRAP_CONTENT
                                    // params at a 275-pixel top margin; any other rules from the
                                    // original params are not carried over.
                                    relativeParams.setMargins(0, 275, 0, 0);
                                    llWelcomeTo.setLayoutParams(relativeParams);

                                    tvWelcomeTo.startAnimation(fade_in);
                                    tvContIndividual.startAnimation(fade_in);
                                    tvContCorporate.startAnimation(fade_in);

                                    // When the fade-in ends the sign-up state is complete: the
                                    // action bar appears, which makes onBackPressed route back
                                    // through setBakcHandelingFromContinue, and the email field
                                    // takes focus with the soft keyboard shown.
                                    fade_in.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            tvContIndividual.setVisibility(View.VISIBLE);
                                            tvContCorporate.setVisibility(View.VISIBLE);
                                            rlActionBar.setVisibility(View.VISIBLE);
                                            tvWelcomeTo.setVisibility(View.VISIBLE);
                                            emailET.requestFocus();

                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(emailET, InputMethodManager.SHOW_IMPLICIT);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            imgSplashText.startAnimation(fade_out);
                            tvAppName.startAnimation(fade_out);
                            tvWelcomeTo.startAnimation(fade_out);
                        }
                    });
                }

                // Returning false lets the EditText still handle the touch itself, so the cursor
                // and focus behave normally alongside the animation.
                return false;
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both branches show the welcome title and set the app name line; only a launch
                // that is not the first install also sets the welcome title to the sign-up string.
                if (!Dependencies.isAppFirstInstall) {
                    tvWelcomeTo.setVisibility(View.VISIBLE);
                    tvWelcomeTo.setText(getString(R.string.sign_up));
                    tvAppName.setText(getString(R.string.register_with_email));
                } else {
                    tvWelcomeTo.setVisibility(View.VISIBLE);
                    tvAppName.setText(getString(R.string.register_with_email));
                }
            }
        });

    }

    /**
     * Reverses the email touch transition: the splash text, app name and social buttons fade back
     * in over 250 ms, the welcome block returns to its saved margin, and when the following
     * fade-out ends the action bar is hidden again.
     */
    private void setBakcHandelingFromContinue() {
        final AlphaAnimation fade_in = new AlphaAnimation(0, 1);
        AlphaAnimation fade_out = new AlphaAnimation(1, 0);

        // Acts only when the splash text is INVISIBLE, a state set only by the email touch
        // transition, so llWelcomeToTopMargin has always been saved before it is used here.
        if (imgSplashText.getVisibility() == View.INVISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    fade_in.setDuration(250);
                    fade_out.setDuration(250);

                    fade_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tvWelcomeTo.setVisibility(View.VISIBLE);

                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            relativeParams.setMargins(0, llWelcomeToTopMargin, 0, 0);
                            llWelcomeTo.setLayoutParams(relativeParams);
                            tvWelcomeTo.setText(getString(R.string.sign_up));
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imgSplashText.setVisibility(View.VISIBLE);
                            tvAppName.setVisibility(View.VISIBLE);
                            if (tvContinueWith.getVisibility() == View.INVISIBLE)
                                tvContinueWith.setVisibility(View.VISIBLE);
                            // A social button comes back only if it was hidden by the transition
                            // and the stored configuration exists and still requires it; with no
                            // stored configuration both stay hidden.
                            if (rlFacebook.getVisibility() == View.INVISIBLE && AppConfig.getConfig(mActivity) != null && AppConfig.getConfig(mActivity).getIsFacebookRequired())
                                rlFacebook.setVisibility(View.VISIBLE);
                            if (rlGPlus.getVisibility() == View.INVISIBLE && AppConfig.getConfig(mActivity) != null && AppConfig.getConfig(mActivity).getIsGoogleRequired())
                                rlGPlus.setVisibility(View.VISIBLE);

                            tvWelcomeTo.startAnimation(fade_out);
                            tvContIndividual.startAnimation(fade_out);
                            tvContCorporate.startAnimation(fade_out);

                            fade_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    tvContIndividual.setVisibility(View.VISIBLE);
                                    tvContCorporate.setVisibility(View.VISIBLE);
                                    // Hiding the action bar ends the sign-up state, so the next
                                    // back press is checked against rlBackDemo and then closes the
                                    // activity.
                                    rlActionBar.setVisibility(View.GONE);
                                    tvWelcomeTo.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // The same fade_in instance drives every restored view, so they all reach full
                    // opacity together and its listener fires from that shared animation.
                    imgSplashText.startAnimation(fade_in);
                    tvAppName.startAnimation(fade_in);
                    tvWelcomeTo.startAnimation(fade_in);
                    if (tvContinueWith.getVisibility() == View.INVISIBLE)
                        tvContinueWith.startAnimation(fade_in);
                    if (rlFacebook.getVisibility() == View.INVISIBLE && AppConfig.getConfig(mActivity) != null && AppConfig.getConfig(mActivity).getIsFacebookRequired())
                        rlFacebook.startAnimation(fade_in);
                    if (rlGPlus.getVisibility() == View.INVISIBLE && AppConfig.getConfig(mActivity) != null && AppConfig.getConfig(mActivity).getIsGoogleRequired())
                        rlGPlus.startAnimation(fade_in);
                }
            });
        }
    }

    /**
     * Chooses the splash background from UIManager.getSplashBackground: 2 plays a bundled raw
     * video, 1 and 0 show the plain colour view, and any other value leaves both views as the
     * layout defines them.
     */
    private void setSplashBackground() {
        VideoView splashVideoVV = (VideoView) findViewById(R.id.splashVideoVV);
        switch (UIManager.getSplashBackground()) {
            case 2:
                colorVW.setVisibility(View.GONE);
                splashVideoVV.setVisibility(View.VISIBLE);
                // Builds an android.resource URI from the package name and the raw resource id, so
                // the video is read from the APK rather than from storage.
                Uri video = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.sprout);
                MediaController mc = new MediaController(this);
                splashVideoVV.setMediaController(mc);
                splashVideoVV.setVideoURI(video);
                splashVideoVV.start();
                // Looping can only be set on the MediaPlayer once it is prepared, so it is done in
                // the prepared callback rather than before start().
                splashVideoVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });
                break;
            case 1:
                colorVW.setVisibility(View.VISIBLE);
                splashVideoVV.setVisibility(View.GONE);
                break;
            case 0:
                colorVW.setVisibility(View.VISIBLE);
                splashVideoVV.setVisibility(View.GONE);
                break;
        }
    }

    private void fetchAppConfig() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows llAccessTokenLogin while the configuration request is running; the failure
                // callback hides it again.
                llAccessTokenLogin.setVisibility(View.VISIBLE);
            }
        });
        // Sends the saved push token, app version code and device type, which is why this call is
        // only reached after fetchFCMToken has saved a token.
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .build();

        RestClient.getApiInterface(this).fetchAppConfig(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // A parse failure is only printed; processing continues with whatever data
                        // the model holds, so the stored configuration comes from this response as
                        // parsed.
                        AppConfigurationModel configurationModel = new AppConfigurationModel();
                        try {
                            configurationModel.setData(baseModel.toResponseModel(com.mivalio.models.appConfiguration.Datum.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Datum config = configurationModel.getData();
                        AppConfig.saveConfig(SplashActivity.this, config);
                        // Shows the guest-login entry when the server allows it; otherwise hides
                        // it and clears the stored guest flag, so a later access-token failure
                        // does not fall into the guest signup path.
                        if (AppConfig.getConfig(mActivity).isGuest_login()) {
                            llGuestLogin.setVisibility(View.VISIBLE);
                        } else {
                            llGuestLogin.setVisibility(View.GONE);
                            Dependencies.setGuestLogin(mActivity, false);
                        }
                        // Copies server settings into AppConfig for later screens; the scheduling
                        // and tip flags are Integer values compared with equals(1), so only an
                        // exact 1 turns them on and 0, 2 or any other value leaves them off.
                        AppConfig.setIsNLevelApp(mActivity, config.getIsNLevel());
                        AppConfig.setIsBookScheduleAvailable(mActivity, config.getIsSchedulingEnabled().equals(1));
                        AppConfig.setVertical(mActivity, config.getVertical());
                        AppConfig.setVertical(mActivity, config.getVertical());
                        AppConfig.setIsBookScheduleAvailable(mActivity, config.getIsSchedulingEnabled().equals(1));
                        if (config.getCancelConfig() != null) {
                            AppConfig.setCancelConfig(mActivity, config.getCancelConfig());
                        }
                        AppConfig.setIsTipRequired(mActivity, config.getTipEnabled().equals(1));
                        AppConfig.setTipType(mActivity, config.getTip_type());
                        // Tip location is stored as true only when the payment step is exactly 0.
                        AppConfig.setTipLocation(mActivity, config.getPaymentStep().equals(0));
                        AppConfig.setTipValues(mActivity, config.getTipDefaultVlues());
                        AppConfig.setShowPreFilledData(mActivity, config.getShowPrefillData());
                        // getShowServiceProvider is compared with == 1, so only the value 1
                        // enables the service-provider listing.
                        AppConfig.setShowServiceProviders(mActivity, config.getShowServiceProvider() == 1);
                        Dependencies.saveMapKeys(mActivity, config.getMap());
                        if (config.getCancelConfig() != null) {
                            AppConfig.setCancelConfig(mActivity, config.getCancelConfig());
                        }
                        // Reapplies the social-button layout now that the fresh configuration is
                        // saved, replacing whatever the earlier setUI call took from the previous
                        // launch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUI();
                            }
                        });
                        // Continues the startup chain; the configuration model is passed along so
                        // getAppVersion can read the server's version fields after the country
                        // lookup.
                        getCountryCode(configurationModel);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                    }

                    @Override
                    public void failure(APIError error) {
                        // On failure the loader view is hidden and the chain stops here:
                        // getCountryCode and getAppVersion do not run until a retry succeeds.
                        llAccessTokenLogin.setVisibility(View.GONE);
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        // Release builds show a dialog whose retry button calls fetchAppConfig
                        // again; other builds only show a snackbar, which offers no retry.
                        if (Config.isRelease()) {
                            new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(error.getMessage())
                                    .button(getString(R.string.retry_text))
                                    .listener(new com.mivalio.dialog.AlertDialog.Listener() {
                                        @Override
                                        public void performPostAlertAction(int requestCode, Bundle bundle) {
                                            fetchAppConfig();
                                        }
                                    }).build().show();
                        } else {
                            Utils.snackBar(SplashActivity.this, error.getMessage());
                        }
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                    }
                });
    }

    /**
     * Asks the geo service returned by getZohoApiInterface for the device's country; either
     * outcome proceeds to getAppVersion, so a failed lookup never blocks startup.
     */
    private void getCountryCode(AppConfigurationModel appConfigurationModel) {
        Call<BaseModel> call = RestClient.getZohoApiInterface(this).getCountryCode();
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
            @Override
            public void success(BaseModel baseModel) {
                GetCountryCode countryCode = new GetCountryCode();
                try {
                    countryCode.setData(baseModel.toResponseModel(com.mivalio.models.getCountryCode.Data.class));
                    countryCode.setGeo(baseModel.getGeo());
                    countryCode.setOriginal(baseModel.getOriginal());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stores continent and country codes in the fields read by the later login, signup
                // and screen intents.
                continentCode = countryCode.getData().getContinentCode();
                SplashActivity.this.countryCode = countryCode.getData().getCountryCode();

                getAppVersion(appConfigurationModel);
                Log.v("Success", "CountryCodeSuccess");
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            @Override
            public void failure(APIError error) {
                // On failure the codes keep their earlier values, empty strings on a first run,
                // and startup continues as on success.
                getAppVersion(appConfigurationModel);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }

    /**
     * Resumes a stored session: sends the saved access token with the country codes, push token,
     * app version, last known location and device type, then routes the user by phone
     * verification, launch extras and registration status.
     */
    private void loginViaAccessToken() {
        final Location lastLocation = LocationUtils.getLastLocation(this);

        llAccessTokenLogin.setVisibility(View.VISIBLE);
        // ipConfig is a nested JSON object holding country_code and continent_code, both empty if
        // the country lookup did not succeed.
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Latitude and longitude come from LocationUtils.getLastLocation, read at the top of this
        // method.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("ipConfig", jsonConfig)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("latitude", lastLocation.getLatitude())
                .add("longitude", lastLocation.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType())
                .build();

        RestClient.getApiInterface(this).loginViaAccessToken(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // A successful token login clears the first-time flag before the response
                        // is parsed.
                        Dependencies.setFirstTime(SplashActivity.this, false);
                        UserData userData = new UserData();
                        try {
                            userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Dependencies.saveMapKeys(SplashActivity.this, userData.getData().getMap());
                        // In builds that are not white-label, the server can override the device
                        // type, and a new user id replaces the one in the vendor details before
                        // the user is saved.
                        if (!UIManager.isWhiteLabel()) {
                            if (userData.getData().getAndroidDeviceType() != null) {
                                Dependencies.setDeviceType(userData.getData().getAndroidDeviceType());
                            }

                            if (userData.getData().getNewUserId() != null) {
                                userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                            }
                        }
                        Utils.saveUserInfo(mActivity, userData);

                        mUserData = userData;
                        // Credits are stored only when present; a null value leaves any earlier
                        // stored credits as they were.
                        if (userData.getData().getVendorDetails().getCredits() != null)
                            AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());

                        Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userData);

                        // An unverified phone with OTP required sends the user to OTPActivity;
                        // phone_updated is true only when the response carries a non-empty
                        // unverified phone number.
                        if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                            if (userData.getData().getVendorDetails().getUnverifiedPhone() != null && !userData.getData().getVendorDetails().getUnverifiedPhone().isEmpty()) {
                                bundle.putBoolean("phone_updated", true);
                            } else {
                                bundle.putBoolean("phone_updated", false);
                            }
                            Transition.transit(mActivity, OTPActivity.class, bundle);
                        } else {
                            // Launch extras may come from a notification: a job_id string and an
                            // int flag select a job-related landing, and any exception while
                            // reading them drops into the registration-status routing in the catch
                            // block.
                            Intent intent = getIntent();
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                try {
                                    // Integer.valueOf throws NumberFormatException for a missing
                                    // or non-numeric job_id, which sends a launch with unrelated
                                    // extras into the catch block below.
                                    int job_id = Integer.valueOf(extras.getString("job_id"));
                                    int flag = extras.getInt("flag", -1);
                                    // Only-tracking mode holds when flag is 6, the job status is
                                    // anything but TaskStatus.ACCEPTED, and the app is not a taxi
                                    // app; flag 6 with an accepted job, or any other flag, gives
                                    // false.
                                    boolean isOnlyTracking = flag == 6 && extras.getInt("jobStatus") != TaskStatus.ACCEPTED.value
                                            && !Utils.isTaxiApp();
                                    // Flag 4 launches the home activity and still continues to
                                    // goToNextActivity below with the job id in the bundle.
                                    switch (flag) {
                                        case 4:
                                            Transition.launchHomeActivity();
                                            break;
                                    }
                                    bundle.putInt("job_id", job_id);
                                    bundle.putBoolean("is_only_tracking", isOnlyTracking);
                                    goToNextActivity(userData, bundle);
                                } catch (Exception e) {
                                    // Status 1 with no custom signup template, or with empty
                                    // template data, goes straight on; otherwise the switch routes
                                    // by status, where status 1 still goes on, so a template never
                                    // stops a status-1 user here.
                                    if (userData.getData().getVendorDetails().getRegistrationStatus() == 1
                                            && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || userData.getData().getSignupTemplateData() == null ||
                                            userData.getData().getSignupTemplateData().isEmpty())) {
                                        goToNextActivity(userData, bundle);
                                    } else {
                                        switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                            case 1:
                                                goToNextActivity(userData, bundle);
                                                break;
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 8:
                                            // Statuses 2, 3, 4, 5, 6 and 8 open the custom signup
                                            // fields screen with the user bundle and clear this
                                            // task; statuses not listed here and not 1 or 9 start
                                            // no screen at all.
                                            case 6: {
                                                Intent signUpIntent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                                signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                signUpIntent.putExtras(bundle);
                                                startActivity(signUpIntent);
                                                ActivityCompat.finishAffinity(mActivity);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                break;
                                            }
                                            // Status 9 goes on only for customer type 0; every
                                            // other type is sent to the custom signup fields
                                            // screen.
                                            case 9:
                                                if (userData.getData().getVendorDetails().getCustomerType() == 0) {
                                                    goToNextActivity(userData, bundle);
                                                } else {
                                                    Intent signUpIntent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                                    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    signUpIntent.putExtras(bundle);
                                                    startActivity(signUpIntent);
                                                    ActivityCompat.finishAffinity(mActivity);
                                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                }
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // Without launch extras the same registration-status routing is
                                // applied as in the catch block above.
                                if (userData.getData().getVendorDetails().getRegistrationStatus() == 1
                                        && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || userData.getData().getSignupTemplateData() == null ||
                                        userData.getData().getSignupTemplateData().isEmpty())) {
                                    goToNextActivity(userData, bundle);
                                } else {
                                    switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                        case 1:
                                            goToNextActivity(userData, bundle);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 8:
                                        case 6: {
                                            Intent signUpIntent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                            signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            signUpIntent.putExtras(bundle);
                                            startActivity(signUpIntent);
                                            ActivityCompat.finishAffinity(mActivity);
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            break;
                                        }
                                        case 9:
                                            if (userData.getData().getVendorDetails().getCustomerType() == 0) {
                                                goToNextActivity(userData, bundle);
                                            } else {
                                                Intent signUpIntent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                                signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                signUpIntent.putExtras(bundle);
                                                startActivity(signUpIntent);
                                                ActivityCompat.finishAffinity(mActivity);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                    }

                    @Override
                    public void failure(APIError error) {
                        // A socket timeout reported as NO_RESPONSE offers a retry that calls
                        // loginViaAccessToken again; both the status code and the message must
                        // match.
                        if (error.getStatusCode() == Codes.StatusCode.NO_RESPONSE.getStatusCode()
                                && error.getMessage().equalsIgnoreCase(getString(R.string.socket_timeout_connection))) {
                            new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(error.getMessage())
                                    .button(getString(R.string.retry_text))
                                    .listener(new com.mivalio.dialog.AlertDialog.Listener() {
                                        @Override
                                        public void performPostAlertAction(int requestCode, Bundle bundle) {
                                            loginViaAccessToken();
                                        }
                                    }).build().show();
                        } else {
                            // For a guest session the demo token is cleared and a fresh guest
                            // signup starts; with saved credentials the sign-in link is tapped in
                            // code; otherwise the welcome block and action buttons are revealed.
                            if (Dependencies.isGuestLogin(mActivity)) {
                                Dependencies.saveDemoAccessToken(mActivity, "");
                                signupForDemo();
                            } else if (AppManager.getInstance().isCredentialsSaved()) {
                                tvAlreadyAccount.performClick();
                            } else {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                Utils.setVisibility(View.GONE, llAccessTokenLogin, ivJungleworks);
                                // Shrinks the splash text to 70% and lifts it by half the screen
                                // height minus Utils.convertDpToPx(mActivity, 120): on a
                                // 1920-pixel-tall screen where that call returns 360, translationY
                                // is -(960 - 360) = -600.
                                imgSplashText.animate()
                                        .setDuration(600).scaleX(0.7f).scaleY(0.7f)
                                        .translationY(-(displayMetrics.heightPixels / 2 - Utils.convertDpToPx(mActivity, 120)));
                                final AlphaAnimation fade_out = new AlphaAnimation(1, 0);
                                final AlphaAnimation fade_in = new AlphaAnimation(0, 1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        fade_in.setDuration(500);
                                        fade_out.setDuration(500);
                                        // The buttons are set INVISIBLE as the 500 ms fade-in
                                        // starts and VISIBLE when it ends, so they take no clicks
                                        // while fading in.
                                        fade_in.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                llActionButtons.setVisibility(View.INVISIBLE);

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                llWelcomeTo.setVisibility(View.VISIBLE);
                                                llActionButtons.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        llWelcomeTo.startAnimation(fade_in);
                                        llActionButtons.startAnimation(fade_in);
                                    }
                                });
                            }
                        }
                        // The failure event is logged for every failure branch, including the
                        // retry dialog.
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                    }
                });
    }

    /**
     * Users with a pending amount above 0 go to the payment screen when the configuration enables
     * it; everyone else goes through CommonAPIUtils.getSuperCategories with the same bundle.
     */
    private void goToNextActivity(UserData userData, Bundle bundle) {
        if (AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
            bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            Transition.transit(mActivity, MakePaymentActivity.class, bundle);
        } else {
            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false, bundle);
        }
    }

    /**
     * Applies the stored configuration to the social login views; with no stored configuration
     * both buttons and the continue-with label are hidden.
     */
    private void setUI() {
        Datum data = AppConfig.getConfig(this);
        if (data != null) {
            // When neither social login is required both buttons become INVISIBLE and keep their
            // space; when at least one is, the unrequired one becomes GONE so the other can take
            // its place.
            if (!data.getIsFacebookRequired() && !data.getIsGoogleRequired()) {
                rlFacebook.setVisibility(data.getIsFacebookRequired() ? View.VISIBLE : View.INVISIBLE);
                rlGPlus.setVisibility(data.getIsGoogleRequired() ? View.VISIBLE : View.INVISIBLE);
            } else {
                rlFacebook.setVisibility(data.getIsFacebookRequired() ? View.VISIBLE : View.GONE);
                rlGPlus.setVisibility(data.getIsGoogleRequired() ? View.VISIBLE : View.GONE);
            }
            // The continue-with label shows when at least one social login is required.
            tvContinueWith.setVisibility(data.getIsFacebookRequired() || data.getIsGoogleRequired() ? View.VISIBLE : View.GONE);
        } else {
            Utils.setVisibility(View.GONE, rlFacebook, rlGPlus);
            tvContinueWith.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Utils.preventMultipleClicks returning false drops the click, so rapid repeated taps do
        // not start duplicate requests or screens.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {

            case R.id.llGuestLogin:
                signupForDemo();
                break;
            // The Facebook login needs a connection; the result arrives through onActivityResult
            // to the CallbackManager and then onSocialLogin.
            case R.id.rlFacebook:
                if (Utils.internetCheck(mActivity)) {
                    socialLogin.doLogin();
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_in_via_facebook");
                    Dependencies.mFirebaseAnalytics.logEvent("user_sign_in_via_facebook", params);
                } else {
                    new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                }
                break;
            case R.id.tvContIndividual:
            // Both account types share one path: the email is validated first and checkUserExist
            // later reads the clicked view's id to choose customer_type.
            case R.id.tvContCorporate:
                if (validate()) {
                    checkUserExist(v);
                }
                break;
            case R.id.tvAlreadyAccount:
                // Opens sign-in for result 520 with an empty email_or_phone and the current
                // country codes; onActivityResult uses 520 to reveal the action buttons on return.
                Intent signin = new Intent(mActivity, SignInActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("email_or_phone", "");
                bundle.putString("country_code", countryCode);
                bundle.putString("continent_code", continentCode);
                signin.putExtras(bundle);
                // On Lollipop and later the email field is shared with the sign-in screen under a
                // fixed transition name for a scene transition; older versions start the activity
                // without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    emailET.setTransitionName("activity_email_transition");
                    Pair email = Pair.create(emailET, emailET.getTransitionName());
                    startActivityForResult(signin, 520,
                            ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, email).toBundle());
                } else {
                    startActivityForResult(signin, 520);
                }
                break;
            case R.id.tvServerName:
                // These debug labels are clickable only after initializeData has set their
                // listeners.
                openChangeServerDialog();
                break;
            case R.id.tvDeviceType:
                openChangeDeviceTypeDialog();
                break;
            case R.id.rlBackDemo:
                openSplashScreen();
                break;
        }

    }

    /**
     * Delegates to ValidateClass.checkEmail with the required-field message; the result decides
     * whether checkUserExist runs.
     */
    private Boolean validate() {
        return validateClass.checkEmail(emailET, getString(R.string.email_field_required));
    }

    /**
     * Asks the server whether the email is already registered: a success with ACTION_COMPLETE
     * means it exists and the user stays here, while a BAD_REQUEST failure means it is free and
     * opens sign-up.
     */
    private void checkUserExist(final View view) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("email", emailET.getText().toString().trim())
                .build();
        RestClient.getApiInterface(this).userExist(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // Only the ACTION_COMPLETE status shows the already-exists snackbar
                        // anchored to the email field; any other success status shows nothing.
                        if (baseModel.getStatus() == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                            Utils.snackbar(mActivity, getString(R.string.email_already_exist), emailET);
                        }

                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                            Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                    }

                    @Override
                    public void failure(APIError error) {
                        Log.e("error - ", "" + error.getStatusCode());
                        // BAD_REQUEST is read as a free email; other failures only log the status
                        // and the analytics event.
                        if (error.getStatusCode() == Codes.StatusCode.BAD_REQUEST.getStatusCode()) {
                            Intent signUp = new Intent(mActivity, SignUpActivity.class);
                            Bundle bundle = new Bundle();
                            // customer_type is 0 when the individual button was clicked and 1 for
                            // any other view, which here is the corporate button.
                            if (view.getId() == R.id.tvContIndividual) {
                                bundle.putInt("customer_type", 0);
                            } else {
                                bundle.putInt("customer_type", 1);
                            }
                            bundle.putString("email_or_phone", emailET.getText().toString().trim());
                            bundle.putString("country_code", countryCode);
                            bundle.putString("continent_code", continentCode);
                            signUp.putExtras(bundle);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Pair email = null;
                                try {
                                    emailET.setTransitionName("activity_phone_transition");
                                    email = Pair.create(emailET, emailET.getTransitionName());
                                } catch (NumberFormatException e) {
                                    emailET.setTransitionName("activity_email_transition");
                                    email = Pair.create(emailET, emailET.getTransitionName());
                                }
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                                        email);
                                // Sign-up runs for result 521; on RESULT_OK, onActivityResult
                                // clears the email field and opens the sign-in screen.
                                startActivityForResult(signUp, 521, options.toBundle());
                            } else {
                                startActivityForResult(signUp, 521);
                            }
                        }

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);


                    }
                });
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError() {

    }


    @Override
    public void onSocialLogin(int socialType, FacebookLoginData loginData) {
        Log.e("facebook data", "" + loginData);
        this.fbLoginData = loginData;
        facebookLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook CallbackManager first, so Facebook login
        // results reach onSocialLogin whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Request 500 is the store intent from getAppVersion; returning from it reruns
        // fetchAppConfig and therefore the whole version check.
        if (requestCode == 500) {
            fetchAppConfig();
        }
        // Coming back from sign-in (520) with the action buttons hidden runs the same reveal as
        // the reveal paths: splash text shrinks and rises, and the welcome block and buttons fade
        // in over 500 ms.
        if (requestCode == 520) {
            if (llActionButtons.getVisibility() == View.GONE || llActionButtons.getVisibility() == View.INVISIBLE) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                imgSplashText.animate()
                        .setDuration(600).scaleX(0.7f).scaleY(0.7f)
                        .translationY(-(displayMetrics.heightPixels / 2 - Utils.convertDpToPx(mActivity, 120)));
                Utils.setVisibility(View.GONE, llAccessTokenLogin, ivJungleworks);
                final AlphaAnimation fade_out = new AlphaAnimation(1, 0);
                final AlphaAnimation fade_in = new AlphaAnimation(0, 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        fade_in.setDuration(500);
                        fade_out.setDuration(500);
                        fade_in.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                llActionButtons.setVisibility(View.INVISIBLE);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                llWelcomeTo.setVisibility(View.VISIBLE);
                                llActionButtons.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        llWelcomeTo.startAnimation(fade_in);
                        llActionButtons.startAnimation(fade_in);
                    }
                });
            }
        }
        // Only a successful sign-up (521) is handled: the email field is cleared and sign-in is
        // opened so the new user can log in.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 521:
                    emailET.setText("");
                    startActivity(new Intent(getApplicationContext(), SignInActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
            }
        }
    }

    /**
     * Logs in with the Facebook email and user id plus country codes, push token, location and
     * device type, then routes by phone verification and pending payment.
     */
    private void facebookLogin() {
        final Location lastLocation = LocationUtils.getLastLocation(this);
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", fbLoginData.getEmail())
                .add("social_token", fbLoginData.getSocialUserID())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("ipConfig", jsonConfig)
                .add("latitude", lastLocation.getLatitude())
                .add("longitude", lastLocation.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType()).build();

        RestClient.getApiInterface(this).socialLogin(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        UserData userData = new UserData();
                        try {
                            userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!UIManager.isWhiteLabel()) {
                            if (userData.getData().getAndroidDeviceType() != null) {
                                Dependencies.setDeviceType(userData.getData().getAndroidDeviceType());
                            }

                            if (userData.getData().getNewUserId() != null) {
                                userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                            }
                        }
                        Utils.saveUserInfo(mActivity, userData);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userData);

                        // Unlike the token login, this path starts OTPActivity with an explicit
                        // intent, CLEAR_TOP and finishAffinity, so no earlier screen of this task
                        // stays behind it.
                        if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                            Intent otpVerify = new Intent(getApplicationContext(), OTPActivity.class);
                            otpVerify.putExtras(bundle);
                            if (userData.getData().getVendorDetails().getUnverifiedPhone() != null && !userData.getData().getVendorDetails().getUnverifiedPhone().isEmpty()) {
                                otpVerify.putExtra("phone_updated", true);
                            } else {
                                otpVerify.putExtra("phone_updated", false);
                            }
                            otpVerify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(otpVerify);
                            ActivityCompat.finishAffinity(mActivity);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else if (AppConfig.getConfig(mActivity).getShowPaymentScreen()
                                && userData.getData().getVendorDetails().getPendingAmount() > 0) {
                            // A pending amount above 0 with the payment screen enabled opens
                            // MakePaymentActivity with the payment value and the pending flag,
                            // also clearing the task.
                            bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
                            bundle.putBoolean("is_pending_payment", true);
                            Intent paymentIntent = new Intent(getApplicationContext(), MakePaymentActivity.class);
                            paymentIntent.putExtras(bundle);
                            paymentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(paymentIntent);
                            ActivityCompat.finishAffinity(mActivity);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        } else {
                            // Other users go to the category flow with an empty bundle, so the
                            // UserData serialized above is not passed on this path.
                            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false, new Bundle());
                        }
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                    }

                    @Override
                    public void failure(APIError error) {

                        // NO_RESPONSE shows the no-internet message; SHOW_ERROR_MESSAGE with a
                        // non-empty Facebook user id opens sign-up carrying the Facebook details;
                        // any other failure shows the server message.
                        if (error.getStatusCode() == Codes.StatusCode.NO_RESPONSE.getStatusCode()) {
                            new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build()
                                    .show();
                        } else if (error.getStatusCode() == Codes.StatusCode.SHOW_ERROR_MESSAGE.getStatusCode()
                                && fbLoginData.getSocialUserID() != null && !fbLoginData.getSocialUserID().equals("")) {
                            Intent signUp = new Intent(getApplicationContext(), SignUpActivity.class);
                            Bundle bundle = new Bundle();
                            // The email extra comes from the email field, not from the Facebook
                            // data, so it is empty unless the user typed one; the Facebook profile
                            // travels under FACEBOOK_DETAILS.
                            bundle.putString("email_or_phone", emailET.getText().toString().trim());
                            bundle.putString("country_code", countryCode);
                            bundle.putString("continent_code", continentCode);
                            bundle.putSerializable("FACEBOOK_DETAILS", fbLoginData);
                            signUp.putExtras(bundle);
                            startActivityForResult(signUp, 521);
                        } else {
                            new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                        }
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                    }
                });

    }

    /**
     * Lists every Config.AppMode by enum name and preselects the current mode; picking MANUAL
     * opens the manual URL dialog, and any other mode is saved and the launcher intent is started
     * with CLEAR_TOP.
     */
    private void openChangeServerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final Config.AppMode[] appModeList = Config.AppMode.values();
        final String[] modeNames = new String[appModeList.length];
        String currentAppMode = Config.getCurrentAppModeName(mActivity);
        int checkedItem = 0;
        // checkedItem stays 0 when no enum name equals the current mode name exactly, so the first
        // mode is preselected.
        for (int i = 0; i < modeNames.length; i++) {
            modeNames[i] = appModeList[i].name();
            if (currentAppMode.equals(modeNames[i])) {
                checkedItem = i;
            }
        }
        builder.setSingleChoiceItems(modeNames, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appModeName = modeNames[which];
                tvServer.setText(appModeName);
                changeServerDialog.dismiss();
                // MANUAL is matched without regard to case, while the preselection above needs an
                // exact match.
                if (appModeName.equalsIgnoreCase("MANUAL")) {
                    openManualServerDialog();
                } else {
                    Config.setAppMode(mActivity, appModeName);
                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                }
            }
        });
        changeServerDialog = builder.create();
        changeServerDialog.show();
    }

    private void openManualServerDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_manual_server, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(view);

        final EditText etScheme = (EditText) view.findViewById(R.id.etScheme);
        final EditText etHost = (EditText) view.findViewById(R.id.etHost);
        final EditText etPort = (EditText) view.findViewById(R.id.etPort);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        final TextView tvManualUrl = (TextView) view.findViewById(R.id.tvManualUrl);
        final TextView tvUrlError = (TextView) view.findViewById(R.id.tvUrlError);
        tvUrlError.setVisibility(View.GONE);
        builder.setCancelable(false);
        if (!Utils.isEmpty(etScheme)) tvManualUrl.setText(etScheme.getText());
        // The dialog is not cancelable, so back or an outside tap cannot close it; only Cancel,
        // which restores the mode label, or a valid Done closes it.
        final AlertDialog manualUrlDialog = builder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualUrlDialog.dismiss();
                tvServer.setText(Config.getCurrentAppModeName(mActivity));
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done checks scheme, host and port for emptiness in that order, marking only the
                // first empty field, and then validates the assembled URL with Utils.isUrlValid.
                if (Utils.isEmpty(etScheme)) {
                    Utils.setErrorOn(etScheme, getString(R.string.field_cannot_be_left_blank));
                } else if (Utils.isEmpty(etHost)) {
                    Utils.setErrorOn(etHost, getString(R.string.field_cannot_be_left_blank));
                } else if (Utils.isEmpty(etPort)) {
                    Utils.setErrorOn(etPort, getString(R.string.field_cannot_be_left_blank));
                } else if (!Utils.isUrlValid(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/")) {
                    tvUrlError.setVisibility(View.VISIBLE);
                } else {
                    String url = etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/";
                    Prefs.with(mActivity).save("app_manual_code", url);
                    Config.setAppMode(mActivity, Config.AppMode.MANUAL.name());
                    Log.e("app mode: ", url);
                    manualUrlDialog.dismiss();
                    Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(intent);
                }
            }
        });
        // Each of the three fields hides the URL error before a change and rebuilds the preview
        // from all three fields after it, so the preview always shows the full URL that Done would
        // save.
        etScheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etHost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        manualUrlDialog.show();
        // Shows the soft keyboard right after the dialog so the fields can be filled without an
        // extra tap.
        Utils.showSoftKeyboard(this);
    }

    /**
     * Shows the current device type in a plain dialog; Set stores the entered number and
     * relaunches the app through its launcher intent with CLEAR_TOP.
     */
    private void openChangeDeviceTypeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_change_device_type);
        dialog.setTitle("Change DEVICE TYPE");

        final EditText etDeviceType = (EditText) dialog.findViewById(R.id.etDeviceType);
        Button btSet = (Button) dialog.findViewById(R.id.btSet);

        etDeviceType.setText(String.valueOf(Dependencies.getDeviceType()));
        btSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text must parse as an int; Integer.parseInt throws
                // NumberFormatException for empty or non-numeric text.
                Dependencies.setDeviceType(Integer.parseInt(etDeviceType.getText().toString()));
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(mStartActivity);
            }
        });
        dialog.show();
    }

    /**
     * Compares the server's app version with the installed versionCode: a newer version with
     * isForce 1 shows a blocking download dialog, with isForce 0 an optional one, and anything
     * else, such as a null version, isForce 2 or an equal version, continues to the normal start
     * path.
     */
    private void getAppVersion(AppConfigurationModel appConfigurationModel) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (appConfigurationModel.getData().getAppVersion() != null
                    && appConfigurationModel.getData().getAppVersion() > packageInfo.versionCode
                    && appConfigurationModel.getData().getIsForce() == 1) {
                // The forced dialog has only a download button, so startup does not go on until
                // onActivityResult for request 500 reruns fetchAppConfig; the message has a fixed
                // word replaced by the app name.
                new com.mivalio.dialog.AlertDialog.Builder(mActivity).message(getString(R.string.critical_update_msg).replace("Tookan", getString(R.string.app_name)))
                        .button(getString(R.string.download))
                        .listener(new com.mivalio.dialog.AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int requestCode, Bundle bundle) {
                                // Opens the store app by its market URI for request 500; if
                                // starting it throws, the same intent is retried with the web
                                // store address.
                                Uri uri = Uri.parse("market://details?id=" + packageInfo.packageName);
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivityForResult(goToMarket, 500);
                                } catch (Exception e) {
                                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName));
                                    startActivityForResult(goToMarket, 500);
                                }
                            }
                        }).build().show();
            } else if (appConfigurationModel.getData().getAppVersion() != null
                    && appConfigurationModel.getData().getAppVersion() > packageInfo.versionCode
                    && appConfigurationModel.getData().getIsForce() == 0) {
                // The optional dialog offers download, which behaves as in the forced case, or
                // cancel, which continues to the normal start path below.
                new OptionsDialog.Builder(mActivity).negativeButton(R.string.cancel).positiveButton(R.string.download).
                        message(getString(R.string.soft_update_msg).replace("Tookan", getString(R.string.app_name)))
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int requestCode, Bundle bundle) {
                                Uri uri = Uri.parse("market://details?id=" + packageInfo.packageName);
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivityForResult(goToMarket, 500);
                                } catch (Exception e) {
                                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName));
                                    startActivityForResult(goToMarket, 500);
                                }
                            }

                            @Override
                            public void performNegativeAction(int requestCode, Bundle bundle) {
                                // With no saved access token: a showcase build starts a guest
                                // signup, saved credentials tap the sign-in link, and otherwise
                                // the welcome block and action buttons are revealed; with a token,
                                // loginViaAccessToken resumes the session.
                                if (Dependencies.getAccessToken(mActivity).isEmpty()) {
                                    if (Dependencies.isShowCaseApp())
                                        signupForDemo();
                                    else if (AppManager.getInstance().isCredentialsSaved()) {
                                        tvAlreadyAccount.performClick();
                                    } else {
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                        imgSplashText.animate()
                                                .setDuration(600).scaleX(0.7f).scaleY(0.7f)
                                                .translationY(-(displayMetrics.heightPixels / 2 - Utils.convertDpToPx(mActivity, 120)));
                                        Utils.setVisibility(View.GONE, llAccessTokenLogin, ivJungleworks);
                                        final AlphaAnimation fade_out = new AlphaAnimation(1, 0);
                                        final AlphaAnimation fade_in = new AlphaAnimation(0, 1);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                fade_in.setDuration(500);
                                                fade_out.setDuration(500);
                                                fade_in.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                        llActionButtons.setVisibility(View.INVISIBLE);

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        llWelcomeTo.setVisibility(View.VISIBLE);
                                                        llActionButtons.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                llWelcomeTo.startAnimation(fade_in);
                                                llActionButtons.startAnimation(fade_in);
                                            }
                                        });
                                    }
                                } else {
                                    loginViaAccessToken();
                                }
                            }
                        }).build().show();
            } else {
                // Same start path as the optional dialog's cancel, reached when no update is
                // pending; for example server version 44 against installed 44 comes here.
                if (Dependencies.getAccessToken(mActivity).isEmpty()) {
                    if (Dependencies.isShowCaseApp())
                        signupForDemo();
                    else if (AppManager.getInstance().isCredentialsSaved()) {
                        tvAlreadyAccount.performClick();
                    } else {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        imgSplashText.animate()
                                .setDuration(600).scaleX(0.7f).scaleY(0.7f)
                                .translationY(-(displayMetrics.heightPixels / 2 - Utils.convertDpToPx(mActivity, 120)));
                        Utils.setVisibility(View.GONE, llAccessTokenLogin, ivJungleworks);
                        final AlphaAnimation fade_out = new AlphaAnimation(1, 0);
                        final AlphaAnimation fade_in = new AlphaAnimation(0, 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                fade_in.setDuration(500);
                                fade_out.setDuration(500);
                                fade_in.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        llActionButtons.setVisibility(View.INVISIBLE);

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        llWelcomeTo.setVisibility(View.VISIBLE);
                                        llActionButtons.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                llWelcomeTo.startAnimation(fade_in);
                                llActionButtons.startAnimation(fade_in);
                            }
                        });
                    }
                } else {
                    loginViaAccessToken();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package queried is this app's own, so the exception is only printed and the
            // start path does not run.
            e.printStackTrace();
        }
    }

    /**
     * Creates a guest account: hides the guest and social entries, shows the loader view, marks
     * the session as guest and clears the stored access token before checking it.
     */
    private void signupForDemo() {
        Utils.setVisibility(View.GONE, llGuestLogin, rlFacebook, rlGPlus, tvContinueWith);
        llAccessTokenLogin.setVisibility(View.VISIBLE);
        Dependencies.setGuestLogin(mActivity, true);
        Dependencies.saveAccessToken(mActivity, "");
        if (Utils.isEmpty(Dependencies.getAccessToken(mActivity))) {
            Utils.hideSoftKeyboard(this);
            final Location lastLocation = LocationUtils.getLastLocation(this);

            JSONObject jsonConfig = getIpConfigObject();
            // The timezone is sent as the negated value of Dependencies.getTimeZoneInMinutes, and
            // guest_login 1 marks the signup as a guest account.
            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("ipConfig", jsonConfig)
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("lat", lastLocation.getLatitude())
                    .add("lng", lastLocation.getLongitude())
                    .add("app_device_type", Dependencies.getDeviceType())
                    .add("guest_login", 1);

            RestClient.getApiInterface(this).signup(builder.build().getMap())
                    .enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
                        @Override
                        public void success(BaseModel baseModel) {
                            UserData userData = new UserData();
                            // The signup success event is logged before parsing, so it is recorded
                            // even if the response model fails to parse.
                            logSuccessEvent();
                            try {
                                userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!UIManager.isWhiteLabel()) {
                                if (userData.getData().getAndroidDeviceType() != null) {
                                    Dependencies.setDeviceType(userData.getData().getAndroidDeviceType());
                                    Bundle params = new Bundle();
                                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_demo");
                                    Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", params);
                                }

                                if (userData.getData().getNewUserId() != null) {
                                    userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                                }
                            }
                            // Saved after the user id override, as in the token and Facebook logins.
                            Utils.saveUserInfo(mActivity, userData);
                            logEvent();
                            // Guest users go straight to the category flow; the two true flags
                            // here differ from the false, false used by the other login paths.
                            CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, new Bundle());
                        }

                        @Override
                        public void failure(APIError error) {
                            // A failed guest signup restores the guest entry, the social buttons
                            // as the stored configuration requires, clears the guest flag and
                            // offers a retry that calls signupForDemo again.
                            logFailureEvent();
                            llGuestLogin.setVisibility(View.VISIBLE);
                            tvContinueWith.setVisibility((AppConfig.getConfig(mActivity).getIsFacebookRequired() ||
                                    AppConfig.getConfig(mActivity).getIsGoogleRequired()) ? View.VISIBLE : View.GONE);
                            rlFacebook.setVisibility(AppConfig.getConfig(mActivity).getIsFacebookRequired() ? View.VISIBLE : View.GONE);
                            rlGPlus.setVisibility(AppConfig.getConfig(mActivity).getIsGoogleRequired() ? View.VISIBLE : View.GONE);
                            Dependencies.setGuestLogin(mActivity, false);
                            new com.mivalio.dialog.AlertDialog.Builder(mActivity)
                                    .message(mActivity.getString(R.string.please_try_again))
                                    .button(mActivity.getString(R.string.retry_text))
                                    .listener(new com.mivalio.dialog.AlertDialog.Listener() {
                                        @Override
                                        public void performPostAlertAction(int requestCode, Bundle bundle) {
                                            signupForDemo();
                                        }
                                    }).build().show();
                        }
                    });
        } else {
            loginViaAccessToken();
        }
    }

    /**
     * Logs api_success and then, when the application package name equals one of five fixed
     * package names, one extra signup event for that package; any other package logs only
     * api_success.
     */
    private void logEvent() {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
            Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            Bundle bundle;
            switch (getApplicationContext().getPackageName()) {
                case "com.tookan.beautyservices":
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_beauty_services");
                    Dependencies.mFirebaseAnalytics.logEvent("sign_up_beauty_services", bundle);
                    break;
                case "com.tookan.carwash":
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_car_wash");
                    Dependencies.mFirebaseAnalytics.logEvent("sign_up_car_wash", bundle);
                    break;
                case "com.tookan.laundry":
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_laundry_services");
                    Dependencies.mFirebaseAnalytics.logEvent("sign_up_laundry_services", bundle);
                    break;
                case "com.tookan.taxi":
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_taxi_app");
                    Dependencies.mFirebaseAnalytics.logEvent("sign_up_taxi_app", bundle);
                    break;
                case "com.tookan.homeservices":
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_home_services");
                    Dependencies.mFirebaseAnalytics.logEvent("sign_up_home_services", bundle);
                    break;
            }
    }

    /**
     * Logs the user_sign_up_success event used by the guest signup success path.
     */
    private void logSuccessEvent() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_success");
        Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_success", params);
    }

    /**
     * Logs the generic api_failure event used by the guest signup failure path.
     */
    private void logFailureEvent() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
        Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
    }

    /**
     * Builds the same country_code and continent_code object that loginViaAccessToken and
     * facebookLogin build inline; any JSONException is printed and the object is returned with
     * whatever keys were added.
     */
    private JSONObject getIpConfigObject() {
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
            Log.v("jsonConfig", jsonConfig.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonConfig;
    }

    /**
     * Sends a push-batch request in the email_unverified group aimed at this user's vendor id;
     * both response callbacks are empty, so the outcome changes nothing on this screen.
     */
    private void emailVerification(UserData userData) {
        List<String> ids = new ArrayList<>();
        // The id is wrapped in literal double quotes, so vendor id 42 becomes the list element
        // "42", quotes included.
        ids.add("\"" + userData.getData().getVendorDetails().getVendorId() + "\"");

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("batch_app", 1)
                .add("group_id", "email_unverified")
                .add("app_device_type", Dependencies.getDeviceType())
                .add("custom_ids", ids)
                .build();
        RestClient.getApiInterface(this).sendPushBatch(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {

                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

}

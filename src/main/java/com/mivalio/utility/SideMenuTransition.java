/*
 * Handles the app's side menu: it routes each tapped entry to a screen, a chat view, a logout
 * prompt or a server call, and fills the menu's header and entry visibility from the user data and
 * app config. sideMenuClick checks connectivity and a click guard, then switches on the tapped
 * view's id; most branches log a Firebase Analytics event and start an activity with the UserData
 * serialized into a bundle. The profile and payment screens start for a result with request codes
 * 512 and 519, and onMenuScreenResult turns their reply into saved user data and a refreshed
 * header. setMenuListener wires exactly the twelve ids that the switch handles. Two branches call
 * the server and act only on success, either opening a URL built from returned keys or showing
 * returned images in a dialog.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.freshchat.consumer.sdk.Freshchat;
import com.fugu.FuguConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.ContactUsActivity;
import com.mivalio.activity.NotificationActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.ProfileActivity;
import com.mivalio.activity.ReferActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ViewImagesDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.ConfigData;
import com.mivalio.models.CustomerKeys;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Keeps no per-instance state: every member is static, so callers use it without creating an
 * instance.
 */
public class SideMenuTransition implements Keys.Extras {

    /**
     * The tapped view's id picks the branch, userData is passed on to whichever screen opens, and
     * VALUE_PAYMENT matters only to the payment branch; an id outside the switch does nothing. The
     * one bundle is shared by the branches that log through it.
     */
    public static void sideMenuClick(View view, Activity mActivity, UserData userData, int VALUE_PAYMENT) {
        Bundle bundle = new Bundle();
        // Connectivity is checked before anything else, so with no network only the alert appears
        // and no branch runs.
        if (!Utils.internetCheck(mActivity)) {
            new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.no_internet_try_again)).build().show();
            return;
        }
        // When the click guard rejects a tap, the call ends silently, with no event logged and no
        // screen opened.
        if (!Utils.preventMultipleClicks())
            return;

        switch (view.getId()) {
            case R.id.llCurrentOrders:
                // Each logging branch sets ITEM_ID to the same string it passes as the event name.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_all_tasks");
                Dependencies.mFirebaseAnalytics.logEvent("side_menu_all_tasks", bundle);
                currentOrderTransition(mActivity, userData);
                break;

            case R.id.llAllOrders:
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_all_tasks");
                Dependencies.mFirebaseAnalytics.logEvent("side_menu_all_tasks", bundle);
                allOrderTransition(mActivity, userData);
                break;

            case R.id.llPaymentMethod:
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_payments");
                Dependencies.mFirebaseAnalytics.logEvent("side_menu_payments", bundle);
                paymentMethodTransition(mActivity, userData, VALUE_PAYMENT);
                break;

            // The Freshchat branch logs its own event inside openFreshChat instead of here.
            case R.id.llFreshChat:
                openFreshChat(mActivity, userData);
                break;

            case R.id.llFuguChat:
                FuguConfig.getInstance().showConversations(mActivity, mActivity.getString(R.string.support));
                break;

            // Referral uses its own params bundle and logs after the screen has been started.
            case R.id.llReferalAndEarn:
                referAndEarnTransition(mActivity, userData);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_refer_and_earn");
                Dependencies.mFirebaseAnalytics.logEvent("side_menu_refer_and_earn", params);
                break;

            case R.id.llLogout:
                // This only asks for confirmation; the session is ended later, in the dialog's
                // positive callback.
                logout(mActivity);
                break;
            case R.id.llContactUs:
                openContactUsScreen(mActivity, userData);
                break;

            case R.id.slider_rl_profile:
                // For a guest login a profile tap does nothing, which matches setSliderUI hiding
                // the profile arrow for guests.
                if (!Dependencies.isGuestLogin(mActivity)) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_profile");
                    Dependencies.mFirebaseAnalytics.logEvent("side_menu_profile", bundle);
                    profileTransition(mActivity, userData);
                }
                break;

            case R.id.llNotifications:
                openNotificationsScreen(mActivity);
                break;

            case R.id.llKwikStore:
                // This is a server call, not a screen change; the entry is shown only when the
                // vendor's customer type is 0.
                getCustomerKey(mActivity, userData);
                break;
            case R.id.llConfiguration:
                getVehicles(mActivity, userData);
                break;
        }
    }

    private static void logout(Activity mActivity) {
        // Confirming calls invalidateSession with false; cancelling leaves the session untouched.
        new OptionsDialog.Builder(mActivity).message(R.string.sure_to_logout).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int dialogAction, Bundle optionalParams) {
                AppManager.getInstance().invalidateSession(mActivity, false);
            }

            @Override
            public void performNegativeAction(int dialogAction, Bundle optionalParams) {

            }
        }).build().show();
    }

    /**
     * ReferActivity gets the user data under the UserData class name, the key every screen
     * launched from here uses.
     */
    private static void referAndEarnTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Transition.startActivity(mActivity, ReferActivity.class, bundle, false);
    }

    // transition to profile
    private static void profileTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        // Request code 512 is one of the two codes onMenuScreenResult accepts back.
        Transition.transitForResult(mActivity, ProfileActivity.class, 512, bundle, false);
    }

    private static void currentOrderTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
    }

    // transition to all orders
    private static void allOrderTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Transition.startActivity(mActivity, AllTasksActivity.class, bundle, false);
    }

    // transition to payment method
    private static void paymentMethodTransition(Activity mActivity, UserData userData, int VALUE_PAYMENT) {
        // A freshly constructed PaymentMethods goes in under "payment_method_data", VALUE_PAYMENT
        // is forwarded unchanged, and request code 519 routes the reply to onMenuScreenResult.
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putParcelable("payment_method_data", new PaymentMethods());
        bundle.putInt("VALUE_PAYMENT", VALUE_PAYMENT);
        Transition.transitForResult(mActivity, PaymentMethodActivity.class, 519, bundle, false);
    }

    /**
     * Needs the menu views to be in the activity's layout and
     * userData.getData().getVendorDetails() to be non-null. It runs again from onMenuScreenResult,
     * so the header can be redrawn at any time from new data.
     */
    public static void setSliderUI(Activity mActivity, UserData userData) {
        Datum configData = AppConfig.getConfig(mActivity);
        VendorDetails vendorDetails = userData.getData().getVendorDetails();
        ((TextView) mActivity.findViewById(R.id.tvCurrentOrders)).setText(mActivity.getString(R.string.current_tasks).replace(mActivity.getString(R.string.tasks_en), Utils.getCallTaskAs(userData, false, true)));
        mActivity.getString(R.string.tasks);
        ((TextView) mActivity.findViewById(R.id.tvAllOrders)).setText(R.string.order_history);
        ((TextView) mActivity.findViewById(R.id.slider_tv_name)).setText(vendorDetails.getFirstName() + " " + vendorDetails.getLastName());
        // Guests get no profile arrow, and their phone field is left as the layout set it.
        if (Dependencies.isGuestLogin(mActivity))
            mActivity.findViewById(R.id.slider_img_profile_arrow).setVisibility(View.GONE);
        else
            ((TextView) mActivity.findViewById(R.id.slider_tv_phone)).setText(vendorDetails.getPhoneNo());
        mActivity.findViewById(R.id.slider_img_profile).setVisibility(Dependencies.isShowCaseApp() ? View.GONE : View.VISIBLE);
        // The referral and Fugu chat entries follow the config flags read from AppConfig at the
        // top of this method.
        mActivity.findViewById(R.id.llReferalAndEarn).setVisibility(configData.getIsReferralRequired() ? View.VISIBLE : View.GONE);
        mActivity.findViewById(R.id.llFuguChat).setVisibility(configData.getIsFuguChatEnabled() ? View.VISIBLE : View.GONE);
        mActivity.findViewById(R.id.llLogout).setVisibility(Dependencies.isGuestLogin(mActivity) ? View.VISIBLE : View.GONE);

        mActivity.findViewById(R.id.llKwikStore).setVisibility(userData.getData().getVendorDetails().getCustomerType() == 0 ? View.VISIBLE : View.GONE);

        final ImageView imgUser = mActivity.findViewById(R.id.slider_img_profile);
        // With no image set, nothing loads and the view keeps its layout drawable. Otherwise Glide
        // shows the placeholder while loading, crops the bitmap to a circle, and caches the
        // transformed result on disk.
        if (vendorDetails.getVendorImage() != null) {
            Glide.with(mActivity).asBitmap()
                    .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.ic_profile_placeholder).
                            circleCrop()).load(vendorDetails.getVendorImage()).into(new BitmapImageViewTarget(imgUser) {
                @Override
                protected void setResource(Bitmap resource) {
                    // The overridden setResource puts the loaded bitmap straight on the captured
                    // view.
                    imgUser.setImageBitmap(resource);
                }
            });
        }
    }

    private static void openContactUsScreen(Activity mActivity, UserData userData) {
        // Contact us logs its event before the screen starts, so the event is recorded even if the
        // launch fails.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "contact_us");
        Dependencies.mFirebaseAnalytics.logEvent("contact_us", params);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Transition.startActivity(mActivity, ContactUsActivity.class, bundle, false);
    }

    private static void openNotificationsScreen(Activity mActivity) {
        // Notifications open with no bundle, so that screen gets no user data from here.
        Transition.startActivity(mActivity, NotificationActivity.class, null, false);
    }


    private static void openFreshChat(Activity mActivity, UserData userData) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "contact_with_us");
        Dependencies.mFirebaseAnalytics.logEvent("contact_with_us", params);
        // The conversation view opens right after the event is logged.
        Freshchat.showConversations(mActivity);
    }


    /**
     * Posts the access token, is_vendor 1 and the device type; success alone triggers a redirect,
     * and failure does nothing further.
     */
    private static void getCustomerKey(Activity mActivity, UserData userData) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(mActivity));
        builder.add("is_vendor", 1);
        builder.add("app_device_type", Dependencies.getDeviceType());
        Call<BaseModel> baseModelCall = RestClient.getApiInterface(mActivity).getCustomerKey(builder.build().getMap());
        baseModelCall.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            protected void success(BaseModel model) {
                CustomerKeys customerKeys = model.toResponseModel(CustomerKeys.class);
                // KWIK_LIVE picks the first template and every other app mode picks the second;
                // both carry the _ID and SESSION_TOKEN placeholders.
                String url = Config.getDefaultAppMode() == Config.AppMode.KWIK_LIVE ?
                        "https://merchant.store.example/dashboard?id=_ID&oauth=SESSION_TOKEN" :
                        "https://merchant-stg.store.example/dashboard?id=_ID&oauth=SESSION_TOKEN";

                // _ID is replaced first, then SESSION_TOKEN; for example, customer id 42 and token
                // abc give a query of id=42&oauth=abc. toString() needs a non-null customer id.
                url = url.replace("_ID", customerKeys.getCustomerId().toString()).replace("SESSION_TOKEN", customerKeys.getSessionToken());
                // the url carries the session token, so it is not logged
                Log.e("MERCHANT STORE", "success");
                // Utils.redirectUserToUrl handles the built URL, so the menu itself opens no
                // screen here.
                Utils.redirectUserToUrl(mActivity, url);
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /**
     * Posts the access token, is_for_fleet 0 and the vendor's user id, then shows the returned
     * entries' images in a viewer dialog.
     */
    private static void getVehicles(Activity mActivity, UserData userData) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("access_token", Dependencies.getAccessToken(mActivity));
        data.put("is_for_fleet", 0);
        data.put("user_id", userData.getData().getVendorDetails().getUserId());
        Call<BaseModel> baseModelCall = RestClient.getApiInterface(mActivity).getFetchConfig(data);
        baseModelCall.enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            protected void success(BaseModel model) {
                // Images keep the response's order; three entries give three images, and the
                // dialog opens on the first because of position(0). An empty array still opens the
                // dialog, with an empty list.
                ConfigData[] configData = model.toResponseModel(ConfigData[].class);
                ArrayList<String> images = new ArrayList<>();
                for (int i = 0; i < configData.length; i++) {
                    images.add(configData[i].getImage());
                }
                new ViewImagesDialog.Builder(mActivity).images(images).title(mActivity.getString(R.string.how_to_use)).position(0).build().show();
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /** The side menu's entries, each handed to {@link #sideMenuClick}. */
    private static final int[] MENU_IDS = {R.id.slider_rl_profile, R.id.llCurrentOrders, R.id.llAllOrders,
            R.id.llPaymentMethod, R.id.llNotifications, R.id.llKwikStore, R.id.llConfiguration, R.id.llReferalAndEarn,
            R.id.llFreshChat, R.id.llFuguChat, R.id.llContactUs, R.id.llLogout};

    /** Lets the home screen's listener take every side menu entry's tap. */
    public static void setMenuListener(Activity mActivity, View.OnClickListener listener) {
        // Each of the twelve ids must be in the current layout, because findViewById's result is
        // used without a check.
        for (int id : MENU_IDS) {
            mActivity.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * The profile (512) and payment methods (519) screens hand back the user data as they left it:
     * it is saved and the menu's header shows it. Returns it, or null for any other result.
     */
    public static UserData onMenuScreenResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        // A cancelled result, a missing intent or any other request code returns null without
        // saving; for example, code 519 with RESULT_CANCELED changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != 512 && requestCode != 519)) {
            return null;
        }
        // The extra is read under the same UserData class-name key that the launching bundles
        // used.
        UserData userData = (UserData) data.getSerializableExtra(UserData.class.getName());
        Utils.saveUserInfo(mActivity, userData);
        // The header is redrawn so the name, phone and image reflect what the screen returned.
        setSliderUI(mActivity, userData);
        return userData;
    }
}

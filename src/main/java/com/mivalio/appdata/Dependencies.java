package com.mivalio.appdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.BuildConfig;
import com.mivalio.MivalioApplication;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.utility.Prefs;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

/**
 * The session's state. What must outlive the process (tokens, device type, flags) is kept in
 * {@link Prefs}; the cart and the chat hand-over live in memory. The signed-in user's data is kept
 * by {@code Utils.saveUserInfo}.
 */
public class Dependencies {
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_DEMO_ACCESS_TOKEN = "demo_access_token";
    private static final String KEY_GUEST_LOGIN = "guest_login";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_MAP_KEYS = "map_keys";
    private static final String KEY_EMERGENCY_SOS = "emergency_sos";

    public static FirebaseAnalytics mFirebaseAnalytics;
    /** True until someone has signed in on this install. */
    public static boolean isAppFirstInstall = true;

    private static final ArrayList<Datum> selectedProducts = new ArrayList<>();
    private static Bundle fuguBundle;

    private static Prefs prefs(Context context) {
        return Prefs.with(context);
    }

    public static void saveDeviceToken(Context context, String token) {
        prefs(context).save(KEY_DEVICE_TOKEN, token);
    }

    public static String getDeviceToken(Context context) {
        return prefs(context).getString(KEY_DEVICE_TOKEN, "");
    }

    /**
     * The access token of the session: a guest session keeps its own token apart from the last
     * signed-in account's.
     */
    public static String getAccessToken(Context context) {
        return prefs(context).getString(isGuestLogin(context) ? KEY_DEMO_ACCESS_TOKEN : KEY_ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        prefs(context).save(isGuestLogin(context) ? KEY_DEMO_ACCESS_TOKEN : KEY_ACCESS_TOKEN, accessToken);
    }

    public static void saveDemoAccessToken(Context context, String accessToken) {
        prefs(context).save(KEY_DEMO_ACCESS_TOKEN, accessToken);
    }

    public static void setGuestLogin(Context context, boolean isGuest) {
        prefs(context).save(KEY_GUEST_LOGIN, isGuest);
    }

    public static boolean isGuestLogin(Context context) {
        return prefs(context).getBoolean(KEY_GUEST_LOGIN, false);
    }

    public static int getAppVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    /** The device type sent with every call; the server or the debug dialog may override it. */
    public static Integer getDeviceType() {
        return prefs(MivalioApplication.getInstance()).getInt(KEY_DEVICE_TYPE, BuildConfig.ANDROID_DEVICE_TYPE);
    }

    public static void setDeviceType(int deviceType) {
        prefs(MivalioApplication.getInstance()).save(KEY_DEVICE_TYPE, deviceType);
    }

    public static void setFirstTime(Context context, boolean isFirstTime) {
        prefs(context).save(KEY_FIRST_TIME, isFirstTime);
    }

    public static boolean isFirstTime(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_TIME, true);
    }

    /** Saves the map service keys handed out by the server. */
    public static void saveMapKeys(Context context, Map<String, String> mapKeys) {
        prefs(context).saveObject(KEY_MAP_KEYS, mapKeys);
    }

    /** Whether emergency mode is on: an SOS alert was sent and not yet turned off. */
    public static boolean getIsEmergencySOS(Context context) {
        return prefs(context).getBoolean(KEY_EMERGENCY_SOS, false);
    }

    public static void setIsEmergencySOS(Context context, boolean isSent) {
        prefs(context).save(KEY_EMERGENCY_SOS, isSent);
    }

    /** Whether this build is the demo showcase, which signs everyone in as a guest. */
    public static boolean isShowCaseApp() {
        return false;
    }

    /** The device's offset from UTC now, in minutes (east positive). */
    public static int getTimeZoneInMinutes() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * Sets up the support chat for the signed-in user. Nothing to do in this build: the chat
     * library's stand-in opens conversations without an account.
     */
    public static void setFuguInitialize(Activity activity, boolean isSignedIn) {
    }

    /** Keeps the launch extras, so a chat notification can be opened once signed in. */
    public static void setFuguBundle(Bundle bundle) {
        fuguBundle = bundle;
    }

    public static Bundle getFuguBundle() {
        return fuguBundle;
    }

    /** The products in the cart, each with its selected quantity. */
    public static ArrayList<Datum> getSelectedProductsArrayList() {
        return selectedProducts;
    }

    /**
     * Puts a product's current quantity into the cart: a product with a quantity replaces its
     * earlier entry, one with none leaves the cart.
     */
    public static void addCartItem(Datum product) {
        removeCartItem(product);
        if (product.getSelectedQuantity() > 0) {
            selectedProducts.add(product);
        }
    }

    /**
     * Clears the selection of every product under the given catalogue path, in the cart and in
     * the shown list.
     */
    public static void removeSelectedProductListByParentId(ArrayList<Integer> parentId, ArrayList<Datum> shownProducts) {
        for (int i = selectedProducts.size() - 1; i >= 0; i--) {
            if (parentId.equals(selectedProducts.get(i).getParentId())) {
                selectedProducts.remove(i);
            }
        }
        for (Datum product : shownProducts) {
            product.setSelectedQuantity(0);
        }
    }

    /** Empties the cart. */
    public static void clearCart() {
        selectedProducts.clear();
    }

    private static void removeCartItem(Datum product) {
        for (int i = selectedProducts.size() - 1; i >= 0; i--) {
            if (selectedProducts.get(i).getCatalogueId() == product.getCatalogueId()) {
                selectedProducts.remove(i);
            }
        }
    }
}

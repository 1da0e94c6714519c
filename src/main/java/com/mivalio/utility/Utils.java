package com.mivalio.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mivalio.MivalioApplication;
import com.mivalio.R;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.PaymentMethod;
import com.mivalio.models.userdata.UserData;

import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: messages, keyboard and view helpers, checks of typed
 * text, money formatting, payment-method codes, the signed-in user's form settings and links to
 * other apps.
 */
public final class Utils {

    /** Payment method codes of the form settings. */
    public static final int PAYMENT_CASH = 8, PAYMENT_PAGA = 131072, PAYMENT_CASH_ON_DELIVERY = 262144,
            PAYMENT_END_MONTH = 524288, PAYMENT_COD_JOB = 1048576;
    /** Prefs key of the signed-in user's data. */
    public static final String KEY_USER_INFO = "user_info";
    /** The app vertical of a taxi (ride) build. */
    public static final int TAXI_VERTICAL = 1;
    /** Taps closer together than this (ms) are ignored. */
    private static final long CLICK_INTERVAL = 1000;
    private static long lastClickTime = Long.MIN_VALUE / 2;
    private static UserData userData;

    private Utils() {
    }

    /**
     * Sets up the support chat. Nothing to do in this build: the chat library's stand-in opens
     * conversations without an account or keys.
     */
    public static void initializeFreshchat(Context context) {
    }

    public static boolean internetCheck(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ------------------------------------------------------------------ messages

    /** An error message at the bottom of the screen. */
    public static void snackBar(Activity activity, String message) {
        snackbar(activity, message, activity.findViewById(android.R.id.content));
    }

    /** An error message shown over the given view's screen. */
    public static void snackbar(Activity activity, String message, View anchor) {
        showSnackbar(activity, message, anchor, R.color.snackbar_bg_color_failure);
    }

    /** A success message shown over the given view's screen. */
    public static void snackbarSuccess(Activity activity, String message, View anchor) {
        showSnackbar(activity, message, anchor, R.color.snackbar_bg_color_success);
    }

    private static void showSnackbar(Activity activity, String message, View anchor, int colorRes) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(anchor, String.valueOf(message), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        snackbar.setTextColor(ContextCompat.getColor(activity, R.color.white));
        snackbar.show();
    }

    public static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for a promo code (then {@link MakePaymentActivity#apply(String)}) or for a tip
     * (then {@link MakePaymentActivity#notifyTip(double)}) on the payment screen.
     */
    public static void showGenericDialog(final Activity activity, final boolean isPromo) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_generic_input);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialog;
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(isPromo ? R.string.enter_promo_code : R.string.enter_tip_manually);
        final EditText etInput = dialog.findViewById(R.id.etInput);
        etInput.setInputType(isPromo ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etInput.getText().toString().trim();
                if (isPromo) {
                    if (text.isEmpty()) {
                        setErrorOn(etInput, activity.getString(R.string.please_enter_a_promo_code));
                        return;
                    }
                    dialog.dismiss();
                    ((MakePaymentActivity) activity).apply(text);
                } else {
                    double tip;
                    try {
                        tip = Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        tip = 0;
                    }
                    if (tip <= 0) {
                        setErrorOn(etInput, activity.getString(R.string.pls_enter_amt));
                        return;
                    }
                    dialog.dismiss();
                    ((MakePaymentActivity) activity).notifyTip(tip);
                }
            }
        });
        dialog.show();
    }

    // ------------------------------------------------------------------ views and keyboard

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public static void setCommonText(String text, TextView... views) {
        for (TextView view : views) {
            view.setText(text);
        }
    }

    /** Shows the message as the field's error and moves the focus there. */
    public static void setErrorOn(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
    }

    /**
     * False for a tap that follows the last accepted one within a second (the tap is to be
     * ignored); true otherwise.
     */
    public static boolean preventMultipleClicks() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static float convertDpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int convertDpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (manager != null && focus != null) {
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideSoftKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Draws a drawable resource (also a vector or shape) into a bitmap of its intrinsic size. */
    public static Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** A round dot in the task status colour, marking a stop in the order lists. */
    public static Drawable getTaskStatusPin(Context context, int colorRes) {
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(ContextCompat.getColor(context, colorRes));
        return pin;
    }

    // ------------------------------------------------------------------ text

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(EditText editText) {
        return isEmpty(editText.getText().toString());
    }

    /** The text, or "" for null. */
    public static String assign(String text) {
        return text == null ? "" : text;
    }

    /** The text, or the fallback when it is null or empty. */
    public static String assign(String text, String fallback) {
        return text == null || text.isEmpty() ? fallback : text;
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 7 to 15 digits, optionally after a "+", once spaces and dashes are removed. */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.replaceAll("[\\s-]", "").matches("\\+?[0-9]{7,15}");
    }

    public static boolean isUrlValid(String url) {
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** Upper-cases the first letter of every word: "ada obi" gives "Ada Obi"; null gives "". */
    public static String capitaliseWords(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /** The whole number in a text such as "12" or "12.0"; 0 when there is none. */
    public static int toInt(String number) {
        try {
            return (int) Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ money

    /** The amount with two decimals, e.g. 12.5 gives "12.50". */
    public static String convertToTwoDecimal(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** The amount text with two decimals; a text that is no number comes back unchanged. */
    public static String convertToTwoDecimal(String amount) {
        try {
            return convertToTwoDecimal(Double.parseDouble(amount));
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    /** The amount without its fraction, e.g. 12.8 gives "12". */
    public static String showIntegerValue(double amount) {
        return String.valueOf((int) amount);
    }

    /** The currency symbol of the signed-in user's form; "" before sign-in. */
    public static String getCurrencyCode() {
        Datum form = getForm();
        return form == null ? "" : assign(form.getCurrencySymbol());
    }

    /** The currency id of the signed-in user's form, as sent to the server. */
    public static String getCurrencyId() {
        Datum form = getForm();
        return form == null ? "" : String.valueOf(form.getCurrencyId());
    }

    // ------------------------------------------------------------------ payment methods

    public static boolean isCashPayment(int paymentMethod) {
        return paymentMethod == PAYMENT_CASH;
    }

    public static boolean isPagaPayment(int paymentMethod) {
        return paymentMethod == PAYMENT_PAGA;
    }

    /** Cash on delivery, offered as a method or for a cash-on-delivery job. */
    public static boolean isCashDELiveryPayment(int paymentMethod) {
        return paymentMethod == PAYMENT_CASH_ON_DELIVERY || paymentMethod == PAYMENT_COD_JOB;
    }

    public static boolean isEndMonthBilling(int paymentMethod) {
        return paymentMethod == PAYMENT_END_MONTH;
    }

    /**
     * The payment method the user's form pays online with: the first enabled method other than
     * cash and cash on delivery, or cash (8) when the form takes cash only. Its saved cards and
     * wallets are fetched with it.
     */
    public static int getValuePayment(UserData userData) {
        for (PaymentMethod method : userData.getData().getFormSettings().get(0).getPaymentMethods()) {
            if (method.getEnabled() == 1 && !isCashPayment(method.getValue()) && !isCashDELiveryPayment(method.getValue())) {
                return method.getValue();
            }
        }
        return PAYMENT_CASH;
    }

    // ------------------------------------------------------------------ user and app set-up

    /**
     * Keeps the signed-in user's data, in memory and in Prefs under {@link #KEY_USER_INFO}, and
     * its session token (vendor_details.app_access_token) as the access token.
     */
    public static void saveUserInfo(Context context, UserData data) {
        userData = data;
        if (data != null) Dependencies.saveAccessToken(context, data.getData().getVendorDetails().getAppAccessToken());
        Prefs.with(context).saveObject(KEY_USER_INFO, data);
    }

    /** The first form of the signed-in user, or null before any sign-in. */
    private static Datum getForm() {
        if (userData == null) {
            userData = Prefs.with(MivalioApplication.getInstance()).getObject(KEY_USER_INFO, UserData.class);
        }
        if (userData == null || userData.getData() == null || userData.getData().getFormSettings() == null
                || userData.getData().getFormSettings().isEmpty()) {
            return null;
        }
        return userData.getData().getFormSettings().get(0);
    }

    public static boolean isTaxiApp() {
        return isTaxiApp(AppConfig.getVertical(MivalioApplication.getInstance()));
    }

    public static boolean isTaxiApp(int vertical) {
        return vertical == TAXI_VERTICAL;
    }

    /**
     * The word the form uses for a task (for example "Delivery"), in the singular or plural and
     * with its first letter capitalised or all lower case; "Task" when the form names none.
     */
    public static String getCallTaskAs(UserData userData, boolean singular, boolean capitalised) {
        String word = "Task";
        if (userData != null && userData.getData().getFormSettings() != null && !userData.getData().getFormSettings().isEmpty()
                && !isEmpty(userData.getData().getFormSettings().get(0).getCallTasksAs())) {
            word = userData.getData().getFormSettings().get(0).getCallTasksAs().trim();
        }
        return inflect(word, singular, capitalised);
    }

    /**
     * The word the signed-in user's form uses for an agent (the "Driver" text when it names none),
     * in the singular or plural, capitalised.
     */
    public static String callFleetAs(Context context, boolean singular) {
        Datum form = getForm();
        String word = form == null || isEmpty(form.getCallFleetAs()) ? context.getString(R.string.driver_en) : form.getCallFleetAs().trim();
        return inflect(word, singular, true);
    }

    private static String inflect(String word, boolean singular, boolean capitalised) {
        if (!singular) {
            String lower = word.toLowerCase(Locale.ENGLISH);
            if (lower.matches(".*[^aeiou]y")) {
                word = word.substring(0, word.length() - 1) + "ies";
            } else if (lower.matches(".*(s|x|z|ch|sh)")) {
                word = word + "es";
            } else {
                word = word + "s";
            }
        }
        return capitalised ? word.substring(0, 1).toUpperCase(Locale.ENGLISH) + word.substring(1)
                : word.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Whether a pickup time still lies beyond the form's schedule offset (minutes) from now, so
     * that it can be booked as scheduled. An unreadable time is not.
     */
    public static boolean isScheduledTask(Context context, Date now, String pickupDateTime, int scheduleOffsetMinutes) {
        Date pickup = DateUtils.getInstance().parse(pickupDateTime);
        return pickup != null && pickup.getTime() > now.getTime() + scheduleOffsetMinutes * 60000L;
    }

    /**
     * Whether an order is to be labelled "scheduled": it is still unassigned and its pickup lies
     * more than the form's schedule offset (minutes) after its creation, whatever the vertical.
     */
    public static boolean isShowScheduledStatus(Activity activity, boolean isUnassigned, String creationDateTime,
                                                String pickupDateTime, int scheduleOffsetMinutes, int vertical) {
        if (!isUnassigned) {
            return false;
        }
        Date created = DateUtils.getInstance().parse(creationDateTime);
        Date pickup = DateUtils.getInstance().parse(pickupDateTime);
        return created != null && pickup != null
                && pickup.getTime() - created.getTime() > scheduleOffsetMinutes * 60000L;
    }

    // ------------------------------------------------------------------ other apps

    public static void openCallDialer(Activity activity, String phone) {
        startOrIgnore(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void openMessagingApplication(Activity activity, String phone) {
        startOrIgnore(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        startOrIgnore(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void startOrIgnore(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Utils", "no app for " + intent);
        }
    }
}

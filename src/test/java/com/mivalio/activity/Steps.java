package com.mivalio.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.stubserver.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** A user's steps on the phone, shared by the account tests. */
final class Steps {

    /** Points the app at the stub server, with no Facebook account on the phone. */
    static void connect() {
        Phone.connect();
        System.clearProperty("facebook.id");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stub server's state (hold its lock while changing it). */
    static Store store() {
        return Phone.server().store;
    }

    /** A verified account with this e-mail and password. */
    static Store.Account account(String email, String password) {
        synchronized (store()) {
            Store.Account a = store().create(email);
            store().setPassword(a, password);
            a.firstName = "Ada";
            a.lastName = "Obi";
            a.phoneNo = "+2348012345678";
            a.isPhoneVerified = 1;
            return a;
        }
    }

    /** Allows location access; with a position, the phone knows it. */
    static void locate(boolean known) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (known) moveTo(6.45, 3.39);
    }

    static void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Opens the app and waits for the sign-up controls. */
    static Activity launch() {
        Activity splash = Phone.launch();
        assertTrue(Phone.waitFor(() -> splash.findViewById(R.id.llActionsButton).getVisibility() == View.VISIBLE, 20000));
        return splash;
    }

    static void tap(Activity a, int id) {
        Phone.idle(1100);
        a.findViewById(id).performClick();
    }

    /** Taps the button of the dialog that shows it, the newest first. */
    static void tapDialog(int id) {
        Phone.idle(1100);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View button = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (button != null) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no showing dialog with that button");
    }

    /** Taps "create account" and goes on through the demo notice and, once signed up, the welcome pop-up. */
    static void createAccount(Activity signUp, String firstName) {
        tap(signUp, R.id.email_sign_in_button);
        sees(signUp, R.string.demo_app_message_1);
        tapDialog(R.id.btnAction);
        sees(signUp, "Hi " + firstName + "!");
        tapDialog(R.id.btnAction);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Sets a member of the server's configuration (back to the file's value in the next test). */
    static void config(String name, Object value) {
        synchronized (store()) {
            store().config.add(name, new Gson().toJsonTree(value));
        }
    }

    /** Waits until the app starts a screen of this type and takes its intent. */
    static Intent started(Class<?> type) {
        assertTrue(type.getSimpleName(), Phone.waitFor(() -> {
            Intent i = shadowOf(app()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        }, 15000));
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen of this type and opens it. */
    static Activity next(Class<?> type) {
        return Phone.start(started(type));
    }

    /** Hands the result of a finished screen back to the screen that asked for it. */
    static void returnTo(Activity caller, Activity callee) {
        assertTrue(Phone.waitFor(callee::isFinishing, 10000));
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Waits until the screen (or its dialog) shows the text. */
    static void sees(Activity a, String text) {
        assertTrue(text + " in:\n" + Phone.screenText(a), Phone.waitFor(() -> Phone.screenText(a).contains(text), 10000));
    }

    static void sees(Activity a, int text) {
        sees(a, a.getString(text));
    }

    /** Signs in from the launch screen through the sign-in screen. */
    static Activity signIn(Activity splash, String email, String password) {
        tap(splash, R.id.tvAlreadyAccount);
        Activity signIn = next(SignInActivity.class);
        type(signIn, R.id.email, email);
        type(signIn, R.id.password, password);
        tap(signIn, R.id.email_sign_in_button);
        return signIn;
    }

    /** The last OTP code the stub server "sent" to the account. */
    static String otp(String email) {
        synchronized (store()) {
            return store().byEmail(email).otp;
        }
    }

    /** Types a code into the OTP screen's four boxes. */
    static void enterOtp(Activity otp, String code) {
        int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        for (int i = 0; i < 4; i++) type(otp, boxes[i], code.substring(i, i + 1));
    }
}

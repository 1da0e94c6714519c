/*
 * Tests the launch screen's own jobs: guest entry and a resumed session, the e-mail check before
 * sign-up, Facebook login, the debug switches for server and device type, and the update prompt.
 * The switch and update tests each end by checking that the splash screen was started again or
 * that its action buttons appeared. Facebook login reads its id, e-mail and name from system
 * properties set by the test.
 */
package com.mivalio.activity;

import static com.mivalio.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivalio.R;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.device.Phone;
import com.mivalio.utility.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The launch screen's own jobs: guest, resumed session, e-mail check, Facebook, debug switches, updates. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void connect() {
        Steps.connect();
    }

    @Test
    public void guestSignUpThenTheSessionResumesOnTheNextLaunch() {
        tap(launch(), R.id.llGuestLogin);
        Activity home = next(NLevelWorkFlowActivity.class);
        assertEquals(home.getString(R.string.guest), ((TextView) home.findViewById(R.id.slider_tv_phone)).getText().toString());
        // Launching again with the guest session saved goes straight home.
        Phone.launch();
        next(NLevelWorkFlowActivity.class);
    }

    @Test
    public void knownEmailIsTakenAndABadOneIsRefused() {
        account("ivy@example.com", "secret1");
        Activity splash = launch();
        type(splash, R.id.emailET, "ivy@example.com");
        tap(splash, R.id.tvContIndividual);
        // A registered e-mail is refused before the form opens, and so is a string without the
        // shape of an address.
        sees(splash, R.string.email_already_exist);
        type(splash, R.id.emailET, "not-an-email");
        tap(splash, R.id.tvContIndividual);
        sees(splash, R.string.email_field_invalid);
    }

    @Test
    public void touchingTheEmailFieldOpensSignUpModeAndBackLeavesIt() {
        Activity splash = launch();
        // A touch on the e-mail field shows the sign-up mode's action bar; back hides the bar
        // instead of leaving the screen.
        splash.findViewById(R.id.emailET).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View bar = splash.findViewById(R.id.rlActionBar);
        assertTrue(Phone.waitFor(() -> bar.getVisibility() == View.VISIBLE, 5000));
        splash.onBackPressed();
        assertTrue(Phone.waitFor(() -> bar.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void facebookKnownAccountGoesHomeAndUnknownOneSignsUp() {
        synchronized (store()) {
            // Links this account to Facebook id fb-1 so that login goes home; fb-2 matches no
            // account and opens sign-up filled with the split name and e-mail and no password
            // field.
            account("jo@example.com", "secret1").socialToken = "fb-1";
        }
        System.setProperty("facebook.id", "fb-1");
        Activity splash = launch();
        tap(splash, R.id.rlFacebook);
        next(NLevelWorkFlowActivity.class);

        System.setProperty("facebook.id", "fb-2");
        System.setProperty("facebook.email", "kim@example.com");
        System.setProperty("facebook.name", "Kim Ade");
        tap(splash, R.id.rlFacebook);
        Activity signUp = next(SignUpActivity.class);
        sees(signUp, "Kim");
        sees(signUp, "Ade");
        assertEquals("kim@example.com", ((TextView) signUp.findViewById(R.id.emailTV)).getText().toString());
        assertEquals(View.GONE, signUp.findViewById(R.id.rlPassword).getVisibility());
    }

    @Test
    public void debugSwitchesSetTheServerAndTheDeviceType() {
        Activity splash = launch();
        tap(splash, R.id.rlBackDemo);
        // The demo back area reveals the server switch.
        assertTrue(Phone.waitFor(() -> splash.findViewById(R.id.tvServerName).getVisibility() == View.VISIBLE, 5000));
        tap(splash, R.id.tvServerName);
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Manual mode is picked by its enum position in the list.
        modes.performItemClick(null, Config.AppMode.MANUAL.ordinal(), 0);
        Dialog manual = ShadowDialog.getLatestDialog();
        String url = "http://127.0.0.1:" + Phone.server().port() + "/";
        // Scheme, host and port are each blanked in turn and must show the blank-field error on
        // Done before getting a value; the port x y cannot form a valid URL, so the next Done
        // shows the URL error.
        int[] fields = {R.id.etScheme, R.id.etHost, R.id.etPort};
        String[] values = {"http", "127.0.0.1", "x y"};
        for (int i = 0; i < 3; i++) {
            EditText field = manual.findViewById(fields[i]);
            field.setText("");
            manual.findViewById(R.id.btnDone).performClick();
            assertEquals(splash.getString(R.string.field_cannot_be_left_blank), String.valueOf(field.getError()));
            field.setText(values[i]);
        }
        manual.findViewById(R.id.btnDone).performClick();
        assertEquals(View.VISIBLE, manual.findViewById(R.id.tvUrlError).getVisibility());
        ((EditText) manual.findViewById(R.id.etPort)).setText(String.valueOf(Phone.server().port()));
        manual.findViewById(R.id.btnDone).performClick();
        assertEquals(url, Prefs.with(splash).getString(Config.KEY_MANUAL_URL, ""));
        started(SplashActivity.class);

        tap(splash, R.id.tvServerName);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, Config.AppMode.TEST.ordinal(), 0);
        assertEquals("TEST", Config.getCurrentAppModeName(splash));
        started(SplashActivity.class);

        tap(splash, R.id.tvDeviceType);
        Dialog deviceType = ShadowDialog.getLatestDialog();
        ((EditText) deviceType.findViewById(R.id.etDeviceType)).setText("5");
        // Setting device type 5 stores it and restarts the splash screen.
        deviceType.findViewById(R.id.btSet).performClick();
        assertEquals(5, Dependencies.getDeviceType().intValue());
        started(SplashActivity.class);
    }

    @Test
    public void updatePromptsWhenTheServersVersionIsHigher() {
        // A server app_version of 130 brings the update prompt, and is_force 1 makes it the
        // critical one.
        config("app_version", 130);
        config("is_force", 1);
        Activity splash = Phone.launch();
        sees(splash, R.string.critical_update_msg);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();
        assertTrue(Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult store = shadowOf(splash).getNextStartedActivityForResult();
        // The update opens a market URI for this package, started for result with request code
        // 500.
        assertEquals(500, store.requestCode);
        assertEquals("market://details?id=" + splash.getPackageName(), store.intent.getDataString());

        // With is_force 0 the soft prompt can be cancelled, and the launch controls then appear.
        config("is_force", 0);
        Activity again = Phone.launch();
        sees(again, R.string.soft_update_msg);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(Phone.waitFor(() -> again.findViewById(R.id.llActionsButton).getVisibility() == View.VISIBLE, 5000));
    }
}

/*
 * Launches the splash screen against the stub server and checks three outcomes: the server's
 * configuration shows the sign-up and sign-in controls; no network opens the no-internet dialog; a
 * failed configuration fetch opens a retry dialog that succeeds once the stored URL points back at
 * the server. Each test connects to the stub server first.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.mivalio.R;
import com.mivalio.appdata.Config;
import com.mivalio.device.Phone;
import com.mivalio.utility.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch screen against the stub server: the sign-up controls, and its two error paths. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void connect() {
        Phone.connect();
    }

    @Test
    public void launchShowsSignUpControlsFromTheServersConfig() {
        Activity splash = Phone.launch();
        // The controls appear only after the configuration has been fetched, so the wait allows up
        // to 20 seconds.
        assertTrue(Phone.waitFor(() -> splash.findViewById(R.id.llActionsButton).getVisibility() == View.VISIBLE, 20000));
        String text = Phone.screenText(splash);
        for (int id : new int[]{R.string.create_individual_account, R.string.create_corporate_account, R.string.guest_login}) {
            assertTrue(text, text.contains(splash.getString(id)));
        }
        assertTrue(text.contains(splash.getString(R.string.your_email)));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvAlreadyAccount).getVisibility());
    }

    @Test
    public void offlineShowsNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Phone.launch();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertTrue(Phone.screenText(splash).contains(splash.getString(R.string.no_internet_try_again)));
        // The controls stay INVISIBLE rather than GONE while offline.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.llActionsButton).getVisibility());
    }

    @Test
    public void configFetchFailureOffersRetry() {
        Context app = RuntimeEnvironment.getApplication();
        // Nothing listens on port 1 of the local host, so the configuration fetch fails.
        Prefs.with(app).save(Config.KEY_MANUAL_URL, "http://127.0.0.1:1/");
        Activity splash = Phone.launch();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Phone.screenText(splash).contains(splash.getString(R.string.retry_text)));

        // The working address is saved before Retry is pressed, so the retry fetches from the stub
        // server and the controls appear.
        Prefs.with(app).save(Config.KEY_MANUAL_URL, "http://127.0.0.1:" + Phone.server().port() + "/");
        dialog.findViewById(R.id.btnAction).performClick();
        assertTrue(Phone.waitFor(() -> splash.findViewById(R.id.llActionsButton).getVisibility() == View.VISIBLE, 20000));
    }
}

/*
 * Robolectric tests that drive the one-time-code screen reached by signing in to an account the
 * stub server marks as phone-unverified. Each test edits the account in the shared server store
 * under that store's lock, signs in, and then checks the screens shown, the server record and the
 * user data stored on the device. The tests cover three paths: a wrong code followed by a resend
 * and a number change, a pending number verified directly, and the phone-only mode that finishes
 * with a result.
 */
package com.mivalio.activity;

import static com.mivalio.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The OTP screen after signing in with an unverified phone. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {

    @Before
    public void connect() {
        // Runs the shared Steps setup before each test, since every helper below comes from that
        // class.
        Steps.connect();
    }

    @Test
    public void wrongCodeResendAfterTimerChangeNumberThenVerify() {
        // Every read or write of the server store below happens under its lock, because the stub
        // server uses the same objects.
        synchronized (store()) {
            // An unverified phone is what makes sign-in move on to the one-time-code screen.
            account("gil@example.com", "secret1").isPhoneVerified = 0;
        }
        locate(true);
        signIn(launch(), "gil@example.com", "secret1");
        Activity otp = next(OTPActivity.class);
        // An empty code is refused before anything is sent to the server.
        tap(otp, R.id.rlDoneOTP);
        sees(otp, R.string.verification_code_field_required);
        // This picks a code that cannot match the real one: if the real code is "0000" it enters
        // "1111", otherwise "0000".
        enterOtp(otp, otp("gil@example.com").equals("0000") ? "1111" : "0000");
        sees(otp, "The code is not correct.");
        // The wrong code should make the server queue a push with group_id "otp_unverified"; this
        // polls the store for up to 20 s.
        assertTrue(Phone.waitFor(() -> {
            synchronized (store()) {
                return store().pushes.stream().anyMatch(p -> "otp_unverified".equals(p.get("group_id")));
            }
        }, 20000));

        // The resend link stays hidden until the timer runs out, so the test idles 61 s before
        // tapping it.
        assertEquals(View.GONE, otp.findViewById(R.id.tvResendOTP).getVisibility());
        Phone.idle(61000);
        tap(otp, R.id.tvResendOTP);
        sees(otp, "A new code has been sent to +2348012345678.");

        // The change-number dialog refuses "12" and keeps showing, so the same dialog is reused;
        // "08099999999" is then sent as +2348099999999.
        tap(otp, R.id.tvChangeNumber);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.etPhoneNumber)).setText("12");
        change.findViewById(R.id.btnDone).performClick();
        sees(otp, R.string.enter_valid_phone);
        ((EditText) change.findViewById(R.id.etPhoneNumber)).setText("08099999999");
        change.findViewById(R.id.btnDone).performClick();
        sees(otp, "A code has been sent to +2348099999999.");

        // The real code for the changed number finishes verification, and the server record now
        // holds the new number.
        enterOtp(otp, otp("gil@example.com"));
        next(NLevelWorkFlowActivity.class);
        synchronized (store()) {
            assertEquals("+2348099999999", store().byEmail("gil@example.com").phoneNo);
        }
    }

    @Test
    public void pendingNumberIsVerifiedWithoutBackOrChangeNumber() {
        synchronized (store()) {
            account("hal@example.com", "secret1").isPhoneVerified = 0;
            // A pending unverifiedPhone puts the screen in a mode without back or change-number
            // links, and verifying it makes that number the account's phoneNo.
            store().byEmail("hal@example.com").unverifiedPhone = "+2348011111111";
        }
        locate(true);
        signIn(launch(), "hal@example.com", "secret1");
        Activity otp = next(OTPActivity.class);
        assertEquals(View.GONE, otp.findViewById(R.id.llBack).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.tvChangeNumber).getVisibility());
        enterOtp(otp, otp("hal@example.com"));
        next(NLevelWorkFlowActivity.class);
        synchronized (store()) {
            assertEquals("+2348011111111", store().byEmail("hal@example.com").phoneNo);
        }
        // The stored user data on the device must also carry the verified number.
        assertEquals("+2348011111111", saved(otp).getPhoneNo());
    }

    @Test
    public void onlyPhoneVerificationKeepsTheVerifiedUser() {
        synchronized (store()) {
            account("ian@example.com", "secret1").isPhoneVerified = 0;
        }
        locate(true);
        signIn(launch(), "ian@example.com", "secret1");
        // Relaunches the screen from the intent that started(OTPActivity.class) returns, adding
        // ONLY_PHONE so that verifying finishes the screen instead of moving on.
        Activity otp = Phone.start(started(OTPActivity.class).putExtra("ONLY_PHONE", true));
        enterOtp(otp, otp("ian@example.com"));
        assertTrue(Phone.waitFor(otp::isFinishing, 10000));
        // The phone-only mode returns result code 555, and the stored user comes back with
        // isPhoneVerified 1 and registrationStatus 3.
        assertEquals(555, shadowOf(otp).getResultCode());
        assertEquals(1, saved(otp).getIsPhoneVerified());
        assertEquals(3, saved(otp).getRegistrationStatus());
    }

    /** The user's details as the app has stored them. */
    private static VendorDetails saved(Activity a) {
        // Reads the UserData that Prefs holds under Utils.KEY_USER_INFO, as the app saved it after
        // verification.
        return Prefs.with(a).getObject(Utils.KEY_USER_INFO, UserData.class).getData().getVendorDetails();
    }
}

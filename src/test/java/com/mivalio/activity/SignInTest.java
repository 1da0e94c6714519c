/*
 * Tests e-mail sign-in from the launch screen, its form checks and the screen the app routes to
 * afterwards. Each test seeds accounts in the stub store, usually grants location through locate,
 * signs in with Steps.signIn and checks the activity that starts next. Two tests replace server
 * routes and re-register AccountApi in a finally block, so later tests get the default routes back
 * even when an assertion fails.
 */
package com.mivalio.activity;

import static com.mivalio.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.retrofit2.ApiInventory;
import com.mivalio.stubserver.AccountApi;
import com.mivalio.stubserver.Reply;
import com.mivalio.stubserver.StubServer;
import com.mivalio.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing in with e-mail and password, its checks, the routing after it and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void connect() {
        Steps.connect();
    }

    @Test
    public void signInReachesHomeWithItsSideMenu() {
        account("ada@example.com", "secret1");
        locate(true);
        signIn(launch(), "ada@example.com", "secret1");
        Activity home = next(NLevelWorkFlowActivity.class);

        tap(home, R.id.tvMenu);
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // The drawer opens with an animation, so its open state is polled for up to 5 seconds.
        assertTrue(Phone.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START), 5000));
        sees(home, "Ada Obi");
        sees(home, "+2348012345678");
        // The All Orders entry must start AllTasksActivity.
        tap(home, R.id.llAllOrders);
        started(AllTasksActivity.class);
    }

    @Test
    public void formChecksAndWrongPassword() {
        account("bea@example.com", "secret1");
        locate(true);
        // Each submit shows only the first failing check, in the order e-mail, missing password,
        // then invalid password; filling one field exposes the next error.
        Activity signIn = signIn(launch(), "", "");
        sees(signIn, R.string.email_field_required);
        type(signIn, R.id.email, "bea@example.com");
        tap(signIn, R.id.email_sign_in_button);
        sees(signIn, R.string.password_field_required);
        type(signIn, R.id.password, "abc");
        tap(signIn, R.id.email_sign_in_button);
        sees(signIn, R.string.password_field_invalid);

        type(signIn, R.id.password, "wrong-one");
        tap(signIn, R.id.email_sign_in_button);
        sees(signIn, "The password is not correct.");
        // After the server refuses the password, the button's label reads sign-in again, so the
        // form can be submitted once more.
        assertEquals(signIn.getString(R.string.sign_in), ((TextView) signIn.findViewById(R.id.tvSignIn)).getText().toString());
    }

    @Test
    public void statusRoutingAfterSignIn() {
        synchronized (store()) {
            // Each account gets one value that sends sign-in somewhere other than home:
            // registration status 2, an unverified phone, status 9 on a corporate account, or 500
            // pending.
            account("two@example.com", "secret1").registrationStatus = 2;
            account("otp@example.com", "secret1").isPhoneVerified = 0;
            Store.Account corporate = account("nine@example.com", "secret1");
            corporate.registrationStatus = 9;
            corporate.customerType = 1;
            account("dues@example.com", "secret1").pendingAmount = 500;
        }
        locate(true);
        Activity splash = launch();
        // All four sign-ins start from the same splash screen, and each is checked against the
        // activity it starts.
        signIn(splash, "two@example.com", "secret1");
        started(SignupCustomFieldsActivity.class);
        signIn(splash, "otp@example.com", "secret1");
        started(OTPActivity.class);
        signIn(splash, "nine@example.com", "secret1");
        started(SignupCustomFieldsActivity.class);
        signIn(splash, "dues@example.com", "secret1");
        // The account with dues opens the payment screen with is_pending_payment set to true.
        assertTrue(started(MakePaymentActivity.class).getBooleanExtra("is_pending_payment", false));
    }

    @Test
    public void backFromTheOtpScreenGivesTheFormBack() {
        synchronized (store()) {
            account("otto@example.com", "secret1").isPhoneVerified = 0;
        }
        locate(true);
        Activity signIn = signIn(launch(), "otto@example.com", "secret1");
        Activity otp = next(OTPActivity.class);
        // Back on the OTP screen finishes only that screen; the sign-in form stays, and its own
        // back button then finishes it.
        otp.onBackPressed();
        assertTrue(otp.isFinishing());
        tap(signIn, R.id.llBack);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void failedConfigForTheServersDeviceTypeGivesTheFormBack() {
        account("eli@example.com", "secret1");
        locate(true);
        Activity splash = launch();
        StubServer server = Phone.server();
        try {
            // The login reply is the usual user data plus an android_device_type of 77, and the
            // configuration fetch that follows is made to fail.
            server.route(ApiInventory.VENDOR_LOGIN, r -> {
                JsonObject data = AccountApi.userData(r.store, r.store.byEmail(r.get("email")));
                data.addProperty("android_device_type", 77);
                return Reply.ok("Signed in.", data);
            });
            server.route(ApiInventory.FETCH_APP_CONFIGURATION, r -> Reply.fail(Reply.FAILURE, "Please try again."));
            Activity signIn = signIn(splash, "eli@example.com", "secret1");
            TextView label = signIn.findViewById(R.id.tvSignIn);
            // Once that failure comes back, the label returns to sign-in within 10 seconds and the
            // back button still finishes the form.
            assertTrue(Phone.waitFor(() -> label.getText().toString().equals(signIn.getString(R.string.sign_in)), 10000));
            tap(signIn, R.id.llBack);
            assertTrue(signIn.isFinishing());
        } finally {
            // Restores the default account routes replaced above.
            new AccountApi().register(server);
        }
    }

    @Test
    public void signInWaitsForLocationPermissionAndAFix() {
        account("cid@example.com", "secret1");
        // Location was not granted here, so sign-in shows the waiting message and asks for
        // permission.
        Activity signIn = signIn(launch(), "cid@example.com", "secret1");
        sees(signIn, R.string.waiting_for_locations_text);
        // The permissions the activity requested are fed back to it with two granted results.
        String[] asked = shadowOf(signIn).getLastRequestedPermission().requestedPermissions;
        locate(false);
        signIn.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A location fix then lets the waiting sign-in go on to home.
        moveTo(6.5, 3.4);
        next(NLevelWorkFlowActivity.class);
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        account("dee@example.com", "secret1");
        tap(launch(), R.id.tvAlreadyAccount);
        // Forgot Password is reached from the sign-in screen, which is opened from the launch
        // screen's already-have-an-account link.
        tap(next(SignInActivity.class), R.id.tvForgotPassword);
        Activity forgot = next(ForgotPasswordActivity.class);
        tap(forgot, R.id.btnSubmit);
        sees(forgot, R.string.email_field_required);
        type(forgot, R.id.etEmail, "nobody@example.com");
        tap(forgot, R.id.btnSubmit);
        // An unknown e-mail gets the server's refusal; a known one gets a confirmation whose
        // button closes the screen.
        sees(forgot, "No account uses this e-mail address.");
        type(forgot, R.id.etEmail, "dee@example.com");
        tap(forgot, R.id.btnSubmit);
        sees(forgot, "A link to reset your password has been sent to dee@example.com.");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();
        assertTrue(forgot.isFinishing());
    }
}

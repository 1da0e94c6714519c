/*
 * Tests the sign-up form, opened from the launch screen's individual or corporate button, through
 * to the OTP step or straight home. openForm and fill are shared steps here, while createAccount,
 * otp and enterOtp come from Steps. Each result is checked on screen first and then on the account
 * saved in the store, read while holding the store's lock. Tests that replace a server route
 * restore the account routes in a finally block.
 */
package com.mivalio.activity;

import static com.mivalio.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.dialog.AlertDialogSignUp;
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

/** Signing up from the launch screen as an individual and as a corporate customer. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void connect() {
        Steps.connect();
    }

    /** Opens the sign-up form for a new e-mail from the launch screen's button. */
    private static Activity openForm(String email, int button) {
        Activity splash = launch();
        type(splash, R.id.emailET, email);
        // The button chosen decides whether the individual or the corporate form opens.
        tap(splash, button);
        return next(SignUpActivity.class);
    }

    /** Fills the individual form with a valid phone, password and address. */
    private static void fill(Activity signUp, String firstName) {
        type(signUp, R.id.username, firstName);
        type(signUp, R.id.metFamilyName, "Obi");
        type(signUp, R.id.contact, "08031234567");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.metAddress, "Yaba, Lagos");
    }

    @Test
    public void individualSignUpWithCountryAddressTermsReferralAndOtp() {
        // The referrer's code is typed into this sign-up's referral field below.
        String referral = account("referrer@example.com", "secret1").referralCode;
        // Location is granted without a fix, so submitting later waits until moveTo supplies one.
        locate(false);
        Activity signUp = openForm("eve@example.com", R.id.tvContIndividual);
        // The e-mail typed on the launch screen carries into the form.
        assertEquals("eve@example.com", ((TextView) signUp.findViewById(R.id.email)).getText().toString());
        sees(signUp, R.string.create_individual_account);
        type(signUp, R.id.username, "eve");
        type(signUp, R.id.metFamilyName, "obi");
        type(signUp, R.id.contact, "0241234567");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.referral, referral);

        tap(signUp, R.id.rlCountryCode);
        // The country picker appears as an AlertDialog; the row starting with Ghana is clicked,
        // which sets the code to +233.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("Ghana")) countries.performItemClick(null, i, i);
        }
        sees(signUp, "+233");

        tap(signUp, R.id.metAddress);
        Activity map = next(AddFromMapActivity.class);
        // Searching lekki gives exactly one place; picking it closes the map screen and fills the
        // address field.
        type(map, R.id.etSearch, "lekki");
        ListView places = map.findViewById(R.id.lvPlaces);
        assertTrue(Phone.waitFor(() -> places.getCount() == 1, 5000));
        places.performItemClick(null, 0, 0);
        returnTo(signUp, map);
        sees(signUp, "Lekki Phase 1, Lagos, Nigeria");

        CharSequence terms = ((TextView) signUp.findViewById(R.id.tvPrivacyPolicy)).getText();
        // The first clickable span in the privacy text opens WebViewActivity with the terms URL,
        // the terms header and the isTNC flag.
        Phone.idle(1100);
        ((Spanned) terms).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(signUp.findViewById(R.id.tvPrivacyPolicy));
        Intent web = started(WebViewActivity.class);
        assertEquals("https://example.com/terms", web.getStringExtra("url_webview"));
        assertEquals(signUp.getString(R.string.terms_conditions), web.getStringExtra("header_webview"));
        assertTrue(web.getBooleanExtra("isTNC", false));

        tap(signUp, R.id.email_sign_in_button);
        // Create waits for a location fix before sending, and moveTo supplies it.
        sees(signUp, R.string.waiting_for_locations_text);
        moveTo(6.5, 3.4);
        // Two dialogs follow, a demo notice and a greeting with the name shown as Eve although eve
        // was typed, and each is dismissed with its action button.
        sees(signUp, R.string.demo_app_message_1);
        tapDialog(R.id.btnAction);
        sees(signUp, "Hi Eve!");
        tapDialog(R.id.btnAction);
        Activity otp = next(OTPActivity.class);
        // Entering the code the server issued for this e-mail leads home.
        enterOtp(otp, otp("eve@example.com"));
        next(NLevelWorkFlowActivity.class);
        synchronized (store()) {
            Store.Account eve = store().byEmail("eve@example.com");
            // Names are saved capitalized, and the phone as the country code plus the number
            // without its leading zero: 0241234567 becomes +233241234567.
            assertEquals("Eve Obi +233241234567", eve.firstName + " " + eve.lastName + " " + eve.phoneNo);
            // The saved latitude is the picked place's 6.4478, not the 6.5 fix given by moveTo.
            assertEquals(6.4478, eve.latitude, 1e-6);
            assertEquals(50.0, eve.credits, 1e-6);
            assertEquals(1, eve.isPhoneVerified);
        }
    }

    @Test
    public void corporateFormChecksThenHomeWithoutOtp() {
        config("is_otp_required", false);
        locate(true);
        Activity signUp = openForm("corp@example.com", R.id.tvContCorporate);
        sees(signUp, R.string.create_corporate_account);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.metCompanyName).getVisibility());
        // Each row holds a field, a value and the error expected before it is typed: the form is
        // submitted, that error is checked, then the field is filled, which exposes the next
        // error. For example, contact 12 is followed by the valid-phone error, and a 0 means no
        // error is checked.
        Object[][] steps = {{R.id.username, "Fay", R.string.first_name_field_required},
                {R.id.metFamilyName, "Obi", R.string.last_name_field_required},
                {R.id.metCompanyName, "Fay Foods", R.string.please_select_company_name},
                {R.id.contact, "12", R.string.error_enter_contact},
                {R.id.contact, "08031234567", R.string.enter_valid_phone},
                {R.id.password, "abc", R.string.password_field_required},
                {R.id.password, "secret1", R.string.password_field_invalid},
                {R.id.metRcNumber, "12345", R.string.please_select_company_address},
                {R.id.metAddress, "Yaba, Lagos", 0}};
        for (Object[] step : steps) {
            tap(signUp, R.id.email_sign_in_button);
            if ((int) step[2] != 0) sees(signUp, (int) step[2]);
            type(signUp, (int) step[0], (String) step[1]);
        }
        // With every field valid, a dialog is dismissed and the registration-type error shows
        // until a spinner item is chosen.
        tap(signUp, R.id.email_sign_in_button);
        tapDialog(R.id.btnAction);
        sees(signUp, R.string.err_select_reg_type);
        ((Spinner) signUp.findViewById(R.id.spinner)).setSelection(1);
        createAccount(signUp, "Fay");
        next(NLevelWorkFlowActivity.class);
        synchronized (store()) {
            Store.Account fay = store().byEmail("corp@example.com");
            // Customer type 1 marks the corporate account, and the RC number is saved with an RC-
            // prefix: 12345 becomes RC-12345.
            assertEquals("1 Fay Foods RC-12345", fay.customerType + " " + fay.companyName + " " + fay.companyRcNumber);
        }
    }

    @Test
    public void signUpGoesOnWhenTheCountryLookupFails() {
        config("is_otp_required", false);
        locate(true);
        StubServer server = Phone.server();
        try {
            // The country-code lookup fails, yet the account is still created.
            server.route(ApiInventory.GET_COUNTRY_CODE, r -> Reply.fail(Reply.FAILURE, "No country known."));
            Activity signUp = openForm("gus@example.com", R.id.tvContIndividual);
            fill(signUp, "Gus");
            createAccount(signUp, "Gus");
        } finally {
            new AccountApi().register(server);
        }
    }

    @Test
    public void backLeavesTheFormWhenHomeCannotLoadAfterSignUp() {
        config("is_otp_required", false);
        locate(true);
        StubServer server = Phone.server();
        try {
            // Loading the home screen's super categories fails after sign-up, leaving the form on
            // screen with the error; back must still finish it.
            server.route(ApiInventory.GET_SUPER_CATEGORIES, r -> Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please try again."));
            Activity signUp = openForm("ida@example.com", R.id.tvContIndividual);
            fill(signUp, "Ida");
            createAccount(signUp, "Ida");
            sees(signUp, "Please try again.");
            signUp.onBackPressed();
            assertTrue(signUp.isFinishing());
        } finally {
            new AccountApi().register(server);
        }
    }

    @Test
    public void aTapJustBeforeCreateLeavesTheButtonEnabled() {
        locate(true);
        Activity signUp = openForm("hugo@example.com", R.id.tvContIndividual);
        // Toggling password visibility and then tapping create must leave the create button
        // enabled.
        tap(signUp, R.id.ibViewPassword);
        View create = signUp.findViewById(R.id.email_sign_in_button);
        create.performClick();
        assertTrue(create.isEnabled());
    }

    @Test
    public void signUpAlertShowsItsButtonLabel() {
        Activity splash = launch();
        // The sign-up alert is built directly, and its button label is taken from the string
        // resource it was given.
        new AlertDialogSignUp.Builder(splash).message("Hello").button(R.string.retry_text).build().show();
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.btnAction);
        assertEquals(splash.getString(R.string.retry_text), button.getText().toString());
    }
}

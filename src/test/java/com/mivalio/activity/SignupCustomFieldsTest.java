/*
 * Tests the custom sign-up fields screen along two routes: relaunching with a saved token for an
 * account whose registration is pending, and a Facebook sign-up with the template config on. The
 * screen adds one EditText per template field to llFields in the template's order, so the tests
 * reach fields by child index. After a successful submit home opens and the store's account holds
 * the submitted values keyed by label.
 */
package com.mivalio.activity;

import static com.mivalio.activity.Steps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonParser;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.device.Phone;
import com.mivalio.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The custom sign-up fields: reached on resuming a pending registration and after a sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SignupCustomFieldsTest {

    @Before
    public void connect() {
        Steps.connect();
    }

    @Test
    public void pendingRegistrationFillsItsTemplateBeforeHome() {
        Store.Account max;
        synchronized (store()) {
            max = account("max@example.com", "secret1");
            max.registrationStatus = 3;
            // The first field arrives filled with TX-9 and the second empty, so the first submit
            // names the second as missing.
            max.signupTemplateData = JsonParser.parseString("[{label: 'Tax_Id', data_type: 'Text', data: 'TX-9'},"
                    + "{label: 'Fleet_Size', data_type: 'Number', data: ''}]").getAsJsonArray();
        }
        // Saving this account's token before launching makes the app resume it instead of showing
        // the launch form.
        Dependencies.saveAccessToken(app(), max.accessToken);
        Phone.launch();
        Activity fields = next(SignupCustomFieldsActivity.class);
        sees(fields, "TX-9");
        tap(fields, R.id.btnSubmit);
        // The label is shown with a space for the underscore: Fleet_Size appears as Fleet Size.
        sees(fields, fields.getString(R.string.please_fill_in, "Fleet Size"));
        ((EditText) ((LinearLayout) fields.findViewById(R.id.llFields)).getChildAt(1)).setText("12");
        tap(fields, R.id.btnSubmit);
        next(NLevelWorkFlowActivity.class);
        synchronized (store()) {
            assertEquals(Map.of("Tax_Id", "TX-9", "Fleet_Size", "12"), max.submittedTemplate);
            // Finishing the template moves the account from registration status 3 to 1.
            assertEquals(1, max.registrationStatus);
        }
    }

    @Test
    public void socialSignUpWithTheTemplateOnAsksForItsFields() {
        config("is_customer_signup_template", true);
        config("is_otp_required", false);
        // These system properties give the Facebook login its id, e-mail and name.
        System.setProperty("facebook.id", "fb-3");
        System.setProperty("facebook.email", "lee@example.com");
        System.setProperty("facebook.name", "Lee Ode");
        locate(true);
        tap(launch(), R.id.rlFacebook);
        Activity signUp = next(SignUpActivity.class);
        type(signUp, R.id.contact, "08031234567");
        type(signUp, R.id.metAddress, "Yaba, Lagos");
        createAccount(signUp, "Lee");
        Activity fields = next(SignupCustomFieldsActivity.class);
        LinearLayout list = fields.findViewById(R.id.llFields);
        ((EditText) list.getChildAt(0)).setText("Food");
        ((EditText) list.getChildAt(1)).setText("40");
        tap(fields, R.id.btnSubmit);
        next(NLevelWorkFlowActivity.class);
        synchronized (store()) {
            Store.Account lee = store().byEmail("lee@example.com");
            // The Facebook id is stored as the social token, and the full name is split into first
            // and last names.
            assertEquals("fb-3 Lee Ode", lee.socialToken + " " + lee.firstName + " " + lee.lastName);
            // The values at index 0 and 1 are saved under Business_Category and Monthly_Orders.
            assertEquals(Map.of("Business_Category", "Food", "Monthly_Orders", "40"), lee.submittedTemplate);
        }
    }
}

// Stands in for the back-end's account calls: app configuration, geo-IP country lookup, sign-up,
// sign-in (e-mail, access token, social, guest), OTP and phone verification, referral, password
// reset, sign-up template, push sending and the super categories of the home screen.
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivalio.retrofit2.ApiInventory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account calls of the launch, sign-in, sign-up and OTP screens. The user data answered is the
 * app's {@code models.userdata.Data} ({@link #userData}).
 */
public final class AccountApi implements Module {

    /** The business whose app this is: every account belongs to it ({@code user_id}). */
    public static final int USER_ID = 1;
    /** Credits a customer gets for applying another customer's referral code. */
    static final double REFERRAL_BONUS = 50.0;

    @Override
    public void register(StubServer s) {
        s.route(ApiInventory.FETCH_APP_CONFIGURATION, this::appConfiguration);
        s.route(ApiInventory.GET_COUNTRY_CODE, this::countryCode);
        s.route(ApiInventory.USER_EXIST, this::emailExists);
        s.route(ApiInventory.VENDOR_SIGNUP, this::signUp);
        s.route(ApiInventory.VENDOR_LOGIN, this::login);
        s.route(ApiInventory.VENDOR_LOGIN_VIA_ACCESS_TOKEN, r -> signedIn(r, r.account()));
        s.route(ApiInventory.SOCIAL_LOGIN, this::socialLogin);
        s.route(ApiInventory.VERIFY_OTP, r -> {
            Store.Account a = verifyPhone(r);
            return Reply.ok("Your phone number is verified.", Map.of("registration_status", a.registrationStatus));
        });
        s.route(ApiInventory.VERIFY_PHONE, r -> {
            verifyPhone(r);
            return Reply.ok("Your phone number is verified.", null);
        });
        s.route(ApiInventory.RESEND_OTP, r -> {
            Store.Account a = r.account();
            String phone = a.unverifiedPhone.isEmpty() ? a.phoneNo : a.unverifiedPhone;
            r.store.newOtp(a, phone);
            return Reply.ok("A new code has been sent to " + phone + ".", null);
        });
        s.route(ApiInventory.CHANGE_NUMBER, r -> {
            Store.Account a = r.account();
            a.unverifiedPhone = r.get("new_phone_no", "");
            r.store.newOtp(a, a.unverifiedPhone);
            return Reply.ok("A code has been sent to " + a.unverifiedPhone + ".", null);
        });
        s.route(ApiInventory.REFERRAL, this::applyReferral);
        s.route(ApiInventory.VENDOR_FORGOT_PASSWORD, r -> {
            Store.Account a = r.store.byEmail(r.get("email"));
            if (a == null) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "No account uses this e-mail address.");
            }
            return Reply.ok("A link to reset your password has been sent to " + a.email + ".", null);
        });
        s.route(ApiInventory.SUBMIT_VENDER_SIGNUP_TEMPLATE, r -> {
            Store.Account a = r.account();
            Map<String, String> given = new LinkedHashMap<>();
            JsonElement fields = r.json("template_data");
            for (JsonElement e : fields == null ? new JsonArray() : fields.getAsJsonArray()) {
                given.put(e.getAsJsonObject().get("label").getAsString(), e.getAsJsonObject().get("data").getAsString());
            }
            for (JsonElement e : a.signupTemplateData) {
                String label = e.getAsJsonObject().get("label").getAsString();
                if (given.getOrDefault(label, "").isBlank()) {
                    return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please fill in " + label + ".");
                }
            }
            a.submittedTemplate = given;
            a.signupTemplateData = new JsonArray();
            a.registrationStatus = 1;
            return Reply.ok("Your details have been saved.", userData(r.store, a));
        });
        s.route(ApiInventory.SEND_PUSH_BATCH, r -> {
            r.store.pushes.add(new LinkedHashMap<>(r.params));
            return Reply.ok("Sent", null);
        });
        s.route(ApiInventory.GET_SUPER_CATEGORIES, r -> Reply.ok(r.store.catalogue.get("super_categories")));
    }

    /** The configuration file, less the stub's own {@code _about}, {@code loopback_country} and {@code signup_template}. */
    private Reply appConfiguration(Request r) {
        JsonObject config = r.store.config.deepCopy();
        config.remove("_about");
        config.remove("loopback_country");
        config.remove("signup_template");
        return Reply.ok(config);
    }

    /** The caller's country: a loopback caller is in the configuration's {@code loopback_country}. */
    private Reply countryCode(Request r) {
        if (!r.remote.isLoopbackAddress()) {
            return Reply.fail(Reply.FAILURE, "No country known for " + r.remote.getHostAddress());
        }
        JsonObject country = r.store.config.getAsJsonObject("loopback_country");
        JsonObject geo = country.deepCopy();
        geo.addProperty("ip", r.remote.getHostAddress());
        return Reply.ok(country).with("geo", geo).with("original", Map.of("ip", r.remote.getHostAddress()));
    }

    /** 200 when the e-mail has an account, 400 when it is free. */
    private Reply emailExists(Request r) {
        return r.store.byEmail(r.get("email")) != null
                ? Reply.ok("An account with this e-mail already exists.", null)
                : Reply.fail(Reply.FAILURE, "This e-mail is available.");
    }

    /**
     * Creates an account: a guest ({@code guest_login=1}) or the full form (with a password or a
     * social id). The full form's account gets an OTP code for its phone number.
     */
    private Reply signUp(Request r) {
        Store.Account a;
        if (r.getInt("guest_login", 0) == 1) {
            a = r.store.create("");
            a.guest = true;
            a.firstName = "Guest";
            a.isPhoneVerified = 1;
        } else {
            String email = r.get("email", "").trim();
            String social = r.get("social_token", null);
            if (email.isEmpty()) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please enter your e-mail address.");
            }
            if (r.store.byEmail(email) != null) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "An account with this e-mail already exists.");
            }
            if (social != null && r.store.bySocialToken(social) != null) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "This social account is already registered.");
            }
            a = r.store.create(email);
            a.firstName = r.get("first_name", "");
            a.lastName = r.get("last_name", "");
            a.phoneNo = r.get("phone_no", "");
            a.customerType = r.getInt("customer_type", 0);
            a.companyName = r.get("company_name", "");
            a.companyRcNumber = r.get("company_rc_number", "");
            a.address = r.get("default_pickup_address", r.get("address", ""));
            a.latitude = r.getDouble("default_pickup_latitude", 0);
            a.longitude = r.getDouble("default_pickup_longitude", 0);
            if (social != null) {
                a.socialToken = social;
            } else {
                r.store.setPassword(a, r.get("password"));
            }
            if (r.store.config.get("is_customer_signup_template").getAsBoolean()) {
                a.signupTemplateData = r.store.config.getAsJsonArray("signup_template").deepCopy();
            }
            r.store.newOtp(a, a.phoneNo);
        }
        a.timezone = r.get("timezone", a.timezone);
        JsonObject data = userData(r.store, a);
        if (!a.guest) {
            data.addProperty("welcome_pop_up", "Your account is ready. Your referral code is <b>" + a.referralCode + "</b>.");
        }
        return Reply.ok("Your account has been created.", data);
    }

    /** E-mail and password sign-in; a new access token each time. */
    private Reply login(Request r) {
        Store.Account a = r.store.byEmail(r.get("email"));
        if (a == null) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "No account uses this e-mail address.");
        }
        if (!r.store.checkPassword(a, r.get("password"))) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "The password is not correct.");
        }
        r.store.issueToken(a);
        return signedIn(r, a);
    }

    /**
     * The signed-in account's data; a phone still unverified gets a new OTP code first, and the
     * place the app sends ({@code latitude, longitude}) is kept as the account's.
     */
    private static Reply signedIn(Request r, Store.Account a) {
        if (a.isPhoneVerified == 0) {
            r.store.newOtp(a, a.unverifiedPhone.isEmpty() ? a.phoneNo : a.unverifiedPhone);
        }
        a.latitude = r.getDouble("latitude", a.latitude);
        a.longitude = r.getDouble("longitude", a.longitude);
        return Reply.ok("Signed in.", userData(r.store, a));
    }

    /** Sign-in by social id; an unknown id answers SHOW_ERROR_MESSAGE (the app then offers sign-up). */
    private Reply socialLogin(Request r) {
        Store.Account a = r.store.bySocialToken(r.get("social_token", null));
        if (a == null) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "No account is linked to this social login.");
        }
        r.store.issueToken(a);
        return signedIn(r, a);
    }

    /**
     * Checks the OTP code; on a match the phone is verified (a number waiting in
     * {@code unverified_phone} becomes the account's number) and the code is used up.
     */
    private Store.Account verifyPhone(Request r) {
        Store.Account a = r.account();
        if (a.otp == null || !a.otp.equals(r.get("otp"))) {
            throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "The code is not correct.");
        }
        a.otp = null;
        a.isPhoneVerified = 1;
        if (!a.unverifiedPhone.isEmpty()) {
            a.phoneNo = a.unverifiedPhone;
            a.unverifiedPhone = "";
        }
        return a;
    }

    /** Applies another customer's referral code once: the customer gets {@link #REFERRAL_BONUS} credits. */
    private Reply applyReferral(Request r) {
        Store.Account a = r.account();
        Store.Account referrer = r.store.byReferralCode(r.get("referral_code", ""));
        if (referrer == null || referrer == a) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "This referral code is not valid.");
        }
        if (a.referredBy != null) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "A referral code has already been applied.");
        }
        a.referredBy = referrer.vendorId;
        a.credits += REFERRAL_BONUS;
        return Reply.ok("Referral applied: " + REFERRAL_BONUS + " credits added.", Map.of("new_credits", a.credits));
    }

    /** The account as the app's {@code models.userdata.Data}. */
    public static JsonObject userData(Store store, Store.Account a) {
        JsonObject v = new JsonObject();
        v.addProperty("user_id", USER_ID);
        v.addProperty("vendor_id", a.vendorId);
        v.addProperty("first_name", a.firstName);
        v.addProperty("last_name", a.lastName);
        v.addProperty("email", a.email);
        v.addProperty("phone_no", a.phoneNo);
        v.addProperty("unverified_phone", a.unverifiedPhone);
        v.addProperty("app_access_token", a.accessToken);
        v.addProperty("credits", a.credits);
        v.addProperty("is_phone_verified", a.isPhoneVerified);
        v.addProperty("is_email_verified", a.isEmailVerified);
        v.addProperty("registration_status", a.registrationStatus);
        v.addProperty("customer_type", a.customerType);
        v.addProperty("pending_amount", a.pendingAmount);
        v.addProperty("is_monthly_invoice", 0);
        v.addProperty("default_payment_option", a.defaultPaymentOption);
        v.addProperty("card_id", a.cardId);
        v.addProperty("referral_code", a.referralCode);

        JsonObject d = new JsonObject();
        d.addProperty("app_access_token", a.accessToken);
        d.addProperty("new_user_id", USER_ID);
        d.addProperty("welcome_pop_up", "");
        d.add("map", store.config.get("map"));
        d.add("signup_template_data", a.signupTemplateData);
        d.add("vendor_details", v);
        d.add("form_settings", store.catalogue.get("form_settings"));
        d.add("user_options", store.catalogue.get("user_options"));
        JsonObject promos = new JsonObject();
        promos.add("promos", store.promos);
        promos.add("coupons", a.coupons);
        d.add("vendor_promos", promos);
        TaxiApi.userData(store, a, d);
        return d;
    }
}

// Stands in for the back-end's operator side: plain admin paths that tries and tests use to read
// what the server "sent" and to set an account's or the configuration's state.
package com.mivalio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Admin paths (GET or POST, plain parameters; answers in the usual envelope):
 * <ul>
 *   <li>{@code /admin/otp?email=} the last OTP code sent to the account: {@code {"otp", "phone"}}.</li>
 *   <li>{@code /admin/account?email=} (or {@code vendor_id=}) the account's user data as the app gets it;
 *       any of {@code registration_status, is_phone_verified, is_email_verified, customer_type,
 *       pending_amount, credits, signup_template_data} (a JSON array) given are set first.</li>
 *   <li>{@code /admin/config?name=value…} sets configuration members (a value that reads as JSON is
 *       stored as such, anything else as text; quote a text that reads as JSON) and answers the whole configuration.</li>
 *   <li>{@code /admin/pushes} the push messages accepted so far (their parameters).</li>
 * </ul>
 */
public final class AdminApi implements Module {

    @Override
    public void register(StubServer server) {
        server.route("/admin/otp", r -> {
            Store.Account a = account(r);
            return Reply.ok(java.util.Map.of("otp", String.valueOf(a.otp),
                    "phone", a.unverifiedPhone.isEmpty() ? a.phoneNo : a.unverifiedPhone));
        });
        server.route("/admin/account", r -> {
            Store.Account a = account(r);
            a.registrationStatus = r.getInt("registration_status", a.registrationStatus);
            a.isPhoneVerified = r.getInt("is_phone_verified", a.isPhoneVerified);
            a.isEmailVerified = r.getInt("is_email_verified", a.isEmailVerified);
            a.customerType = r.getInt("customer_type", a.customerType);
            a.pendingAmount = r.getDouble("pending_amount", a.pendingAmount);
            a.credits = r.getDouble("credits", a.credits);
            if (r.get("signup_template_data") != null) {
                a.signupTemplateData = r.json("signup_template_data").getAsJsonArray();
            }
            return Reply.ok(AccountApi.userData(r.store, a));
        });
        server.route("/admin/config", r -> {
            r.params.forEach((k, v) -> r.store.config.add(k, jsonOrText(v)));
            return Reply.ok(r.store.config);
        });
        server.route("/admin/pushes", r -> Reply.ok(r.store.pushes));
    }

    /** The account named by {@code email} or {@code vendor_id}. */
    private static Store.Account account(Request r) {
        Store.Account a = r.get("vendor_id") != null ? r.store.accounts.get(r.getInt("vendor_id", 0))
                : r.store.byEmail(r.get("email"));
        if (a == null) {
            throw new Reply.Failure(Reply.FAILURE, "No such account");
        }
        return a;
    }

    private static JsonElement jsonOrText(String v) {
        try {
            return JsonParser.parseString(v);
        } catch (RuntimeException e) {
            return new JsonPrimitive(v);
        }
    }
}

// Stands in for the back-end's calls behind the home screen's side menu: notifications, profile and
// password, contact details, the merchant store's key, the how-to images and logout.
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivalio.retrofit2.ApiInventory;

import java.util.Map;
import java.util.UUID;

/**
 * Side menu calls. Notifications are kept per account ({@link Store#notify}). Admin:
 * {@code /admin/notify?email=&text=} records a notification for the account.
 */
public final class MenuApi implements Module {

    /**
     * Read once, when the module is built, from the "images" array of howto.json;
     * FETCH_CONFIG_IMAGES wraps each element as {"image": element}.
     */
    private final JsonArray howTo = Store.resource("howto.json").getAsJsonObject().getAsJsonArray("images");

    @Override
    public void register(StubServer s) {
        // Each change of an order becomes a notification of the account that booked it.
        s.store.orders.listeners.add((order, event) ->
                s.store.notify(s.store.accounts.get(order.vendorId), "Order " + order.id + ": " + event.replace('_', ' ')));
        // Every app path here looks up r.account() first, even where the account is not used
        // further; only /admin/notify finds its account by e-mail instead.
        s.route(ApiInventory.GET_VENDOR_APP_NOTIFICATIONS, r -> {
            JsonArray all = r.account().notifications, page = new JsonArray();
            // limit defaults to 20 and end is clamped to the list size: with 25 notifications,
            // skip=20 answers the last 5 (end = min(25, 40)), and a skip past the end answers an
            // empty page.
            int skip = r.getInt("skip", 0), end = Math.min(all.size(), skip + r.getInt("limit", 20));
            for (int i = skip; i < end; i++) {
                page.add(all.get(i));
            }
            return Reply.ok(Map.of("notifications", page));
        });
        s.route(ApiInventory.CLEAR_VENDOR_NOTIFICATIONS, r -> {
            // Gson's asList() is a view backed by the JsonArray, so clearing it empties the
            // account's own notifications in place.
            r.account().notifications.asList().clear();
            return Reply.ok("Notifications cleared.", null);
        });
        s.route(ApiInventory.VENDOR_UPDATE_PROFILE, r -> {
            Store.Account a = r.account();
            // A parameter that is not given keeps the current value; unlike CHANGE_NUMBER, a
            // phone_no given here replaces the number at once, sends no code and leaves the
            // verification flag as it was.
            a.firstName = r.get("first_name", a.firstName);
            a.lastName = r.get("last_name", a.lastName);
            a.phoneNo = r.get("phone_no", a.phoneNo);
            return Reply.ok("Your profile has been updated.", AccountApi.userData(r.store, a));
        });
        s.route(ApiInventory.VENDOR_CHANGE_PASSWORD, r -> {
            Store.Account a = r.account();
            if (!r.store.checkPassword(a, r.get("old_password"))) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "The current password is not correct.");
            }
            r.store.setPassword(a, r.get("new_password"));
            return Reply.ok("Your password has been changed.", null);
        });
        s.route(ApiInventory.GET_CONTACT_DETAILS, r -> {
            r.account();
            return Reply.ok(Map.of("contactUsInfo", r.store.config.get("contact_details")));
        });
        // The token is a fresh random UUID on each call and is not stored anywhere.
        s.route(ApiInventory.GENERATE_CUSTOMER_KEY, r -> Reply.ok(Map.of("customer_id", r.account().vendorId,
                "session_token", UUID.randomUUID().toString())));
        s.route(ApiInventory.FETCH_CONFIG_IMAGES, r -> {
            r.account();
            JsonArray out = new JsonArray();
            for (JsonElement image : howTo) {
                JsonObject o = new JsonObject();
                o.add("image", image);
                out.add(o);
            }
            return Reply.ok(out);
        });
        s.route(ApiInventory.VENDOR_LOGOUT, r -> {
            // Only the access token is dropped; the account and its notifications stay in the
            // store.
            r.store.dropToken(r.account());
            return Reply.ok("Logged out.", null);
        });
        s.route("/admin/notify", r -> {
            Store.Account a = r.store.byEmail(r.get("email"));
            if (a == null) {
                return Reply.fail(Reply.FAILURE, "No such account");
            }
            r.store.notify(a, r.get("text", ""));
            // Answers the account's whole notification list, the new one included.
            return Reply.ok(a.notifications);
        });
    }
}

// Stands in for the back-end's payment calls: saved cards (from approved Paystack charges), the
// default payment method, the Paga wallet link, the wallet (credits and their dated history),
// promos and coupons.
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivalio.retrofit2.ApiInventory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Payment calls of the payment methods, card, credits and checkout screens, and the Paga wallet's
 * sign-in page ({@link #PAGA}). Admin: {@code /admin/wallet?email=&amount=&status=&event=&order_id=&date=}
 * adds a wallet entry ({@code status} CREDIT adds to the credits, anything else takes off; {@code date}
 * "yyyy-MM-dd HH:mm", default now) and answers the history.
 */
public final class PaymentApi implements Module {

    /** The Paga wallet's sign-in page; it ends at {@code PAGA + "/success"} or {@code "/failure"}. */
    public static final String PAGA = "/paga_login";
    /** Configuration member: credits given for saving a card (none when absent). */
    public static final String CARD_CASHBACK = "card_cashback";

    private final JsonObject promoData = Store.resource("promos.json").getAsJsonObject();
    private StubServer server;
    private int nextId = 1;

    @Override
    public void register(StubServer s) {
        server = s;
        s.store.promos.addAll(promoData.getAsJsonArray("promos"));
        s.route(ApiInventory.FETCH_MERCHANT_CARDS, this::cards);
        s.route(ApiInventory.ADD_MERCHANT_CARD, this::addCard);
        s.route(ApiInventory.DELETE_MERCHANT_CARDS, r -> {
            Store.Account a = r.account();
            a.cards.remove(card(a, r.get("card_id")));
            if (a.defaultPaymentOption == 2 && a.cardId.equals(r.get("card_id"))) {
                a.defaultPaymentOption = 0;
                a.cardId = "";
            }
            return Reply.ok("The card has been deleted.", null);
        });
        s.route(ApiInventory.SET_DEFAULT_PAYMENT_GATEWAY, this::setDefault);
        s.route(ApiInventory.ADD_AMOUNT_WALLET, r -> {
            Store.Account a = r.account();
            JsonObject card = card(a, r.get("card_id"));
            double amount = r.getDouble("amount", 0);
            if (amount <= 0) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please enter an amount greater than zero.");
            }
            record(a, amount, "CREDIT", "0", "Added from card * * * * " + card.get("last4_digits").getAsString());
            return Reply.ok("Credits added.", Map.of("credits", a.credits));
        });
        s.route(ApiInventory.GET_WALLET_HISTORY, r -> Reply.ok(history(r.account(), r.get("date", ""))));
        s.route(ApiInventory.GET_CUSTOMER_PROMOS, r -> Reply.ok(promos(r.store, r.account())));
        s.route(ApiInventory.APPLY_PROMO, this::assignCoupon);
        s.route(PAGA, r -> {
            Store.Account a = r.store.byToken(r.get("access_token"));
            if (a != null) {
                a.isPagaVerified = 1;
            }
            return Reply.redirect(base() + PAGA.substring(1) + (a != null ? "/success" : "/failure"));
        });
        s.route(PAGA + "/success", r -> Reply.ok("Your Paga wallet is linked.", null));
        s.route(PAGA + "/failure", r -> Reply.fail(Reply.FAILURE, "Your Paga wallet could not be linked."));
        s.route("/admin/wallet", r -> {
            Store.Account a = r.store.byEmail(r.get("email"));
            if (a == null) {
                return Reply.fail(Reply.FAILURE, "No such account");
            }
            JsonObject entry = record(a, r.getDouble("amount", 0), r.get("status", "CREDIT"),
                    r.get("order_id", "0"), r.get("event", ""));
            entry.addProperty("date", r.get("date", entry.get("date").getAsString()));
            return Reply.ok(a.walletHistory);
        });
    }

    /**
     * Adds a wallet entry dated now and changes the credits by it: CREDIT adds the amount, any other
     * status takes it off. Answers the entry.
     */
    public static JsonObject record(Store.Account a, double amount, String status, String orderId, String event) {
        a.credits += status.contains("CREDIT") ? amount : -amount;
        JsonObject e = new JsonObject();
        e.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        e.addProperty("amount", amount);
        e.addProperty("status", status);
        e.addProperty("order_id", orderId);
        e.addProperty("event", event);
        a.walletHistory.add(e);
        return e;
    }

    /** The account's saved card with this id; fails with a message when there is none. */
    public static JsonObject card(Store.Account a, String cardId) {
        for (JsonElement c : a.cards) {
            if (c.getAsJsonObject().get("card_id").getAsString().equals(cardId)) {
                return c.getAsJsonObject();
            }
        }
        throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "This card is not saved on your account.");
    }

    /** The saved cards and the Paga wallet's state and sign-in page. */
    private Reply cards(Request r) {
        Store.Account a = r.account();
        JsonObject paga = new JsonObject();
        paga.addProperty("redirect_uri", base() + PAGA.substring(1) + "?access_token=" + a.accessToken);
        paga.addProperty("is_paga_verified", a.isPagaVerified);
        JsonObject data = new JsonObject();
        data.add("cards", a.cards);
        data.add("pagaSettings", paga);
        return Reply.ok(data);
    }

    /**
     * Saves the card of an approved charge (JSON body; the charge's reference in card_details), once
     * per charge. With {@link #CARD_CASHBACK} configured, that many credits are given for it.
     */
    private Reply addCard(Request r) {
        Store.Account a = r.account();
        JsonElement reference = r.json("card_details").getAsJsonObject().get("reference");
        String last4 = reference == null || reference.isJsonNull() ? null : r.store.paystackCharges.remove(reference.getAsString());
        if (last4 == null) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "This card payment was not approved.");
        }
        JsonObject card = new JsonObject();
        card.addProperty("card_id", "card" + nextId++);
        card.addProperty("payment_method", r.getInt("payment_method", OrderApi.CARD));
        card.addProperty("last4_digits", last4);
        a.cards.add(card);
        double cashback = r.store.config.has(CARD_CASHBACK) ? r.store.config.get(CARD_CASHBACK).getAsDouble() : 0;
        String message = "";
        if (cashback > 0) {
            record(a, cashback, "CREDIT", "0", "Cashback for saving a card");
            message = "You got " + cashback + " credits for saving your card.";
        }
        return Reply.ok("Your card has been saved.", Map.of("cashback", cashback, "cashback_message", message));
    }

    /** 0 cash, 1 Paga (a linked wallet), 2 a saved card (card_id), 3 cash on delivery. */
    private Reply setDefault(Request r) {
        Store.Account a = r.account();
        int option = r.getInt("default_payment_option", -1);
        if (option == 2) {
            card(a, r.get("card_id"));
        } else if (option == 1 && a.isPagaVerified == 0) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please link your Paga wallet first.");
        } else if (option < 0 || option > 3) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Unknown payment method.");
        }
        a.defaultPaymentOption = option;
        a.cardId = option == 2 ? r.get("card_id") : "";
        return Reply.ok("Your default payment method has been changed.", null);
    }

    /** The entries of one day ("yyyy-MM-dd"). */
    private static JsonArray history(Store.Account a, String date) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a.walletHistory) {
            if (e.getAsJsonObject().get("date").getAsString().startsWith(date)) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Adds the coupon with this code (case-insensitive) to the customer's coupons; a code of the
     * promos every customer has is accepted as it is.
     */
    private Reply assignCoupon(Request r) {
        Store.Account a = r.account();
        String code = r.get("promo_code", "").trim();
        if (!has(r.store.promos, code) && !has(a.coupons, code)) {
            JsonObject coupon = null;
            for (JsonElement c : promoData.getAsJsonArray("coupons")) {
                if (c.getAsJsonObject().get("promo_code").getAsString().equalsIgnoreCase(code)) {
                    coupon = c.getAsJsonObject().deepCopy();
                }
            }
            if (coupon == null) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "The promo code " + code + " is not valid.");
            }
            coupon.addProperty("access_id", nextId++);
            a.coupons.add(coupon);
        }
        return Reply.ok("Promo code applied.", promos(r.store, a));
    }

    private static boolean has(JsonArray promos, String code) {
        for (JsonElement p : promos) {
            if (p.getAsJsonObject().get("promo_code").getAsString().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /** The app's {@code userdata.VendorPromos}. */
    private static JsonObject promos(Store store, Store.Account a) {
        JsonObject p = new JsonObject();
        p.add("promos", store.promos);
        p.add("coupons", a.coupons);
        return p;
    }

    private String base() {
        return "http://127.0.0.1:" + server.port() + "/";
    }
}

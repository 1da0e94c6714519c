// Stands in for the back-end's database: the in-memory state that every stub module shares.
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub back-end's state, kept in memory and shared by the modules. Calls are served one at a
 * time while holding this object's lock, so code that reaches it from outside a call (a test)
 * synchronizes on it too.
 */
public final class Store {

    /** The app configuration ({@code app_configuration.json}); admin paths may change it. */
    public final JsonObject config = resource("app_configuration.json").getAsJsonObject();
    /** The product catalogue ({@code catalogue.json}). */
    public final JsonObject catalogue = resource("catalogue.json").getAsJsonObject();
    /** Accounts by id, in creation order. */
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** Promotions open to every customer (shape of the app's {@code userdata.Promos}). */
    public final JsonArray promos = new JsonArray();
    /** Push messages accepted by {@code batch_transactional_send}: their parameters. */
    public final List<Map<String, String>> pushes = new ArrayList<>();
    /**
     * Card charges the payment service approved, by transaction reference: the card number's last
     * four digits (put there by a test's charge handler, as the service would record them).
     */
    public final Map<String, String> paystackCharges = new HashMap<>();
    /** Orders, favourite places and the listeners told of each order change ({@link OrderApi}). */
    public final OrderApi.State orders = new OrderApi.State();

    private final Map<String, Account> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    /** One customer account. Plain fields; modules and admin paths read and set them directly. */
    public static final class Account {
        public final int vendorId;
        public String email = "";
        public String firstName = "";
        public String lastName = "";
        public String phoneNo = "";
        /** A new number waiting for its OTP ({@code change_phone_number}); "" when none. */
        public String unverifiedPhone = "";
        public String companyName = "";
        public String companyRcNumber = "";
        public String address = "";
        public double latitude;
        public double longitude;
        public String socialToken;
        public String timezone = "0";
        public int customerType;
        public int isPhoneVerified;
        public int isEmailVerified;
        public int registrationStatus = 1;
        public double pendingAmount;
        public double credits;
        /** 0 cash, 1 Paga, 2 card ({@link #cardId}), 3 cash on delivery. */
        public int defaultPaymentOption;
        public String cardId = "";
        /** Coupons assigned to this customer (shape of the app's {@code userdata.Promos}). */
        public JsonArray coupons = new JsonArray();
        /** Saved cards (shape of the app's {@code paymentMethodData.Datum}). */
        public JsonArray cards = new JsonArray();
        /** 1 once the Paga wallet is linked. */
        public int isPagaVerified;
        /** Wallet entries, oldest first (shape of the app's {@code WalletHistory}). */
        public JsonArray walletHistory = new JsonArray();
        public boolean guest;
        /** The sign-up template fields still to fill (a JSON array; empty when none). */
        public JsonArray signupTemplateData = new JsonArray();
        /** The values {@code submit_vendor_signup_template} received, by label. */
        public Map<String, String> submittedTemplate;
        public String referralCode;
        /** The account whose referral code this one applied, or null. */
        public Integer referredBy;
        public String accessToken;
        /** The last OTP code "sent by SMS". */
        public String otp;
        String salt;
        String passwordHash;
        /** Notifications sent to the customer, newest first (shape of the app's {@code notificationData.Notification}). */
        public final JsonArray notifications = new JsonArray();

        Account(int vendorId) {
            this.vendorId = vendorId;
        }
    }

    /** Creates an account with a new id, referral code and access token. */
    public Account create(String email) {
        Account a = new Account(nextId++);
        a.email = email == null ? "" : email.trim();
        a.referralCode = "REF" + (1000 + a.vendorId);
        accounts.put(a.vendorId, a);
        issueToken(a);
        return a;
    }

    /** The account with this e-mail (case-insensitive), or null. */
    public Account byEmail(String email) {
        if (email == null || email.isBlank()) {
            return null;
        }
        return accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    /** The account holding this access token, or null. */
    public Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The account signed up with this social id, or null. */
    public Account bySocialToken(String socialToken) {
        return accounts.values().stream().filter(a -> socialToken != null && socialToken.equals(a.socialToken))
                .findFirst().orElse(null);
    }

    /** The account with this referral code (case-insensitive), or null. */
    public Account byReferralCode(String code) {
        return accounts.values().stream().filter(a -> a.referralCode.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    /** Gives the account a new access token; its old one stops working. */
    public String issueToken(Account a) {
        tokens.remove(a.accessToken);
        a.accessToken = hex(16);
        tokens.put(a.accessToken, a);
        return a.accessToken;
    }

    /** Ends the account's session: its token stops working. */
    public void dropToken(Account a) {
        tokens.remove(a.accessToken);
        a.accessToken = null;
    }

    /** Stores a salted SHA-256 hash of the password. */
    public void setPassword(Account a, String password) {
        a.salt = hex(16);
        a.passwordHash = hash(a.salt, password);
    }

    /** Whether the password matches the stored hash (false for an account with none). */
    public boolean checkPassword(Account a, String password) {
        return a.passwordHash != null && password != null
                && MessageDigest.isEqual(a.passwordHash.getBytes(), hash(a.salt, password).getBytes());
    }

    /** Makes a new 4-digit OTP code for the account and "sends" it (logs it). */
    public String newOtp(Account a, String phone) {
        a.otp = String.format("%04d", random.nextInt(10000));
        System.out.println("[stub-server] SMS to " + phone + ": your code is " + a.otp);
        return a.otp;
    }

    /**
     * Records a notification for the customer, newest first, as the server does when one of their
     * orders changes state.
     */
    public void notify(Account a, String text) {
        JsonObject n = new JsonObject();
        n.addProperty("title", "Order update");
        n.addProperty("message", text);
        n.addProperty("creation_datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        a.notifications.asList().add(0, n);
    }

    /** Reads a JSON resource from the class path ({@code stubs/data}). */
    public static JsonElement resource(String name) {
        try (InputStreamReader r = new InputStreamReader(
                Store.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(md.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

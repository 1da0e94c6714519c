/*
 * Robolectric tests of the payment screens reached from the side menu, run against the stub HTTP
 * server. Each test signs up a fresh account and logs in through plain HTTP calls in the setup
 * method. It then opens PaymentMethodActivity with the extras the side menu passes and checks
 * rows, ticks, dialogs and snackbars. Child screens such as the card, card-detail and web screens
 * are driven through Phone.next, and their results are handed back by returnTo. The server store
 * and PaystackSdk.chargeHandler are shared state: tests change them under the store's lock, and
 * the teardown puts charges and cashback back to declining and zero. The checkout tests instead
 * build a PaymentListAdapter inside a bare MakePaymentActivity.
 */
package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.tap;
import static com.mivalio.activity.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.models.billbreakdown.BillBreakDowns;
import com.mivalio.appdata.AppConfig;
import com.mivalio.device.Phone;
import com.mivalio.dialog.AddCardDialog;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;

/** The side menu's payment screens against the stub server: cards, default method, credits, promos, Paga. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {
    /**
     * One Gson instance parses the server replies, the saved configuration and the bills.
     */
    private static final Gson GSON = new Gson();
    /** A bill that the account's credits do not cover. */
    private static final String CREDITS_SHORT = "{\"data\":{\"NET_CREDITS_PAYABLE_AMOUNT\":-1}}";
    /**
     * Set by Phone.connect before each test and used to resolve strings and to save preferences.
     */
    private Application app;
    /**
     * Each test gets its own account address, so accounts left on the shared server never collide.
     */
    private String email;
    /**
     * The last login reply; login() replaces it, so screens opened afterwards see the server's
     * latest state.
     */
    private UserData userData;

    @Before
    public void signIn() throws Exception {
        app = Phone.connect();
        email = "pay" + System.nanoTime() + "@example.com";
        call("vendor_signup", "first_name=Ada&password=secret&email=" + email);
        // The app configuration is saved before login, so the screens opened later can read it.
        AppConfig.saveConfig(app, GSON.fromJson(call("fetch_app_configuration", "").get("data"), Datum.class));
        login();
    }

    @After
    public void declineCharges() throws IOException {
        // Tests that approve charges or give cashback would otherwise leave them on for later
        // tests; the declined-card test relies on declines.
        PaystackSdk.chargeHandler = PaystackSdk.DECLINE;
        call("admin/config", "card_cashback=0");
    }

    @Test
    public void listShowsSavedCardsTheFormsMethodsAndTheCreditBadge() throws IOException {
        saveCard("4084084084084081");
        Activity payments = openPayments();
        // Saved cards are named by their last four digits after a masked prefix.
        assertEquals(" * * * * 4081", name(row(payments, "4081")));
        // A new account's list shows Paga not linked, cash as the default tick and cash on
        // delivery unticked. The zero-credit badge reads no_credits, and the add-credits link is
        // offered once a card exists.
        assertEquals(View.VISIBLE, row(payments, app.getString(R.string.my_paga)).findViewById(R.id.tvPagaLogin).getVisibility());
        assertTrue(ticked(row(payments, app.getString(R.string.continue_with_cash))));
        assertFalse(ticked(row(payments, app.getString(R.string.continue_with_cash_delivery))));
        assertEquals(app.getString(R.string.no_credits), text(payments, R.id.tvHeaderOption));
        assertEquals(View.VISIBLE, payments.findViewById(R.id.tvAddCredits).getVisibility());
    }

    @Test
    public void settingTheDefaultMethodKeepsItsTickAfterReopening() throws IOException {
        Activity payments = openPayments();
        // Tapping an unticked row asks for confirmation, and btnAction confirms. The tick moves
        // only once the server replies, hence the wait.
        tap(row(payments, app.getString(R.string.continue_with_cash_delivery)).findViewById(R.id.ivSelectedCard));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));
        assertTrue(Phone.waitFor(() -> ticked(row(payments, app.getString(R.string.continue_with_cash_delivery))), 10000));
        assertFalse(ticked(row(payments, app.getString(R.string.continue_with_cash))));
        // Going back returns the updated UserData in the result intent, with default option 3 for
        // cash on delivery.
        tap(payments.findViewById(R.id.llBack));
        UserData back = (UserData) shadowOf(payments).getResultIntent().getSerializableExtra(UserData.class.getName());
        assertEquals(3, back.getData().getVendorDetails().getDefaultPaymentOption());

        // A fresh login and reopening show that the server stored the choice.
        login();
        assertTrue(ticked(row(openPayments(), app.getString(R.string.continue_with_cash_delivery))));
    }

    @Test
    public void cardFormChecksItsFieldsAndShowsADecline() {
        Activity add = openAddCard(openPayments());
        // Each step gives card number, expiry, CVV and the name of the error string expected. The
        // fields fail in turn: empty number, missing expiry, missing CVV, a number changed in its
        // last digit, the past expiry 01/20 and a two-digit CVV.
        String[][] steps = {{"", "", "", "error_card_number"}, {"4084084084084081", "", "", "error_expiry_date"},
                {"4084084084084081", "12/40", "", "error_cvv"}, {"4084084084084082", "12/40", "408", "error_card_number"},
                {"4084084084084081", "01/20", "408", "error_expiry_date"}, {"4084084084084081", "12/40", "40", "error_cvv"}};
        for (String[] step : steps) {
            fill(add, step[0], step[1], step[2]);
            // The error text is looked up by resource name, so the table can hold plain names.
            int message = app.getResources().getIdentifier(step[3], "string", app.getPackageName());
            assertTrue(step[3], Phone.waitFor(() -> Phone.screenText(add).contains(app.getString(message)), 3000));
            Phone.idle(3000);
        }
        // With every field valid, the charge reaches PaystackSdk.chargeHandler, which this test
        // does not replace. The decline is shown and the screen stays open.
        fill(add, "4084084084084081", "12/40", "408");
        assertTrue(Phone.waitFor(() -> Phone.screenText(add).contains("Card declined"), 5000));
        assertFalse(add.isFinishing());
    }

    @Test
    public void anApprovedCardIsSavedWithItsCashbackAndListed() throws IOException {
        // With cashback set to 100, a saved card earns 100.0 credits, as shown in the dialog
        // below.
        call("admin/config", "card_cashback=100");
        // The approving handler records reference → last four digits (substring(12) of
        // "4111111111111111" is "1111") in the server store, so the server can resolve the charge,
        // then it reports success.
        PaystackSdk.chargeHandler = (activity, charge, callback) -> {
            String reference = "ref" + System.nanoTime();
            synchronized (Phone.server().store) {
                Phone.server().store.paystackCharges.put(reference, charge.getCard().getNumber().substring(12));
            }
            callback.onSuccess(new Transaction(reference));
        };
        Activity payments = openPayments();
        Activity add = openAddCard(payments);
        fill(add, "4111111111111111", "12/40", "123");
        assertTrue(Phone.waitFor(() -> Phone.screenText(add).contains("You got 100.0 credits"), 10000));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertTrue(add.isFinishing());
        // The finished card screen asks its caller to refetch cards. Once the result is delivered,
        // the new card appears as "1111".
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("hitFetchMerchantCard", false));

        returnTo(payments, add);
        assertTrue(Phone.waitFor(() -> rowOrNull(payments, "1111") != null, 10000));
    }

    @Test
    public void cashbackDialogShowsTheButtonLabelItIsGiven() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is built on a bare Activity to check only that the button shows the label
        // passed to button().
        new AddCardDialog.Builder(screen).message("You got 5.0 credits").button(R.string.done).build().show();
        assertEquals(app.getString(R.string.done), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk)).getText().toString());
    }

    @Test
    public void cardDetailsShowTheCardAndDeleteIt() throws IOException {
        saveCard("4084084084084081");
        Activity payments = openPayments();
        // Tapping a card row opens its details, and deleting needs the confirmation dialog.
        tap(row(payments, "4081"));
        Activity card = Phone.next();
        assertEquals(" * * * * 4081", text(card, R.id.tvCardNumber));
        tap(card.findViewById(R.id.btnDeleteCard));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));
        assertTrue(Phone.waitFor(card::isFinishing, 10000));

        returnTo(payments, card);
        // After the delete, only the three non-card rows remain and the add-credits link is hidden
        // again.
        assertTrue(Phone.waitFor(() -> rowOrNull(payments, "4081") == null && rows(payments) == 3, 10000));
        assertEquals(View.GONE, payments.findViewById(R.id.tvAddCredits).getVisibility());
    }

    @Test
    public void creditsFromTheDefaultCardGrowTheBadge() throws IOException {
        saveCard("4084084084084081");
        // The default is set on the server, and login() fetches it so the card row opens ticked.
        makeDefault();
        login();
        Activity payments = openPayments();
        assertTrue(ticked(row(payments, "4081")));
        tap(payments.findViewById(R.id.tvAddCredits));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCredits)).setText("25");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));
        assertTrue(Phone.waitFor(() -> Phone.screenText(payments).contains(app.getString(R.string.credits_added)), 10000));
        assertEquals("25.0 " + app.getString(R.string.credits), text(payments, R.id.tvHeaderOption));
    }

    @Test
    public void topUpNeedsADefaultCardAndAPositiveAmount() throws IOException {
        saveCard("4084084084084081");
        Activity payments = openPayments();
        tap(payments.findViewById(R.id.tvAddCredits));
        // Without a default card, the link only shows pls_select_default.
        assertTrue(Phone.waitFor(() -> Phone.screenText(payments).contains(app.getString(R.string.pls_select_default)), 3000));

        makeDefault();
        login();
        Activity again = openPayments();
        tap(again.findViewById(R.id.tvAddCredits));
        EditText amount = ShadowDialog.getLatestDialog().findViewById(R.id.etCredits);
        // Empty, zero, negative and lone-dot amounts are each refused with pls_enter_amt on the
        // field. The error is cleared first so each check sees a fresh error, and the dialog stays
        // open throughout.
        for (String wrong : new String[]{"", "0", "-5", "."}) {
            amount.setError(null);
            amount.setText(wrong);
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));
            assertEquals(wrong, app.getString(R.string.pls_enter_amt), String.valueOf(amount.getError()));
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void preselectionFollowsALinkedPagaDefault() throws IOException {
        // Requesting the Paga sign-in page, as a browser would, links the wallet on the stub
        // server before Paga (option 1) is made the default.
        redirect(pagaPage());
        call("set_default_payment_gateway", "default_payment_option=1&access_token=" + token());
        login();
        Activity payments = openPayments();
        assertTrue(ticked(row(payments, app.getString(R.string.my_paga))));
        // A linked Paga default shows the change-Paga link.
        assertEquals(View.VISIBLE, payments.findViewById(R.id.tvChangePaga).getVisibility());
    }

    @Test
    public void promosAreListedAndCodesApplied() {
        Activity payments = openPayments();
        // The server's promotions are listed when the screen opens, and the apply field is shown
        // with the add-promo icon.
        assertTrue(Phone.screenText(payments).contains("WELCOME10"));
        tap(payments.findViewById(R.id.ivAddPromoGift));
        tap(payments.findViewById(R.id.tvApplyPromo));
        assertTrue(Phone.waitFor(() -> Phone.screenText(payments).contains(app.getString(R.string.please_enter_a_promo_code)), 3000));

        ((EditText) payments.findViewById(R.id.etAddPromoCode)).setText("NOPE1");
        tap(payments.findViewById(R.id.tvApplyPromo));
        assertTrue(Phone.waitFor(() -> Phone.screenText(payments).contains("The promo code NOPE1 is not valid."), 10000));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));

        ((EditText) payments.findViewById(R.id.etAddPromoCode)).setText("save20");
        tap(payments.findViewById(R.id.tvApplyPromo));
        assertTrue(Phone.waitFor(() -> Phone.screenText(payments).contains("SAVE20"), 10000));
        assertEquals(View.GONE, payments.findViewById(R.id.rlApply).getVisibility());
    }

    @Test
    public void creditsHistoryShowsADayPickedInTheCalendarAndAnEntrysEvent() throws IOException {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // This picks a day of the current month other than today: day 2 if today is the 1st,
        // otherwise day 1. otherDay keeps the first 8 characters ("yyyy-MM-") and appends "0" and
        // that digit.
        int other = today.endsWith("-01") ? 2 : 1;
        String otherDay = today.substring(0, 8) + "0" + other;
        // A credit of 50 today and a debit of 20 on the other day leave a balance of "30.0". The
        // history first shows only today's CREDIT.
        call("admin/wallet", "amount=50&status=CREDIT&event=Referral+bonus&email=" + email);
        call("admin/wallet", "amount=20&status=DEBIT&order_id=77&event=Paid+order+77&date=" + otherDay + "+09:00&email=" + email);
        login();
        Activity payments = openPayments();
        assertEquals("30.0", text(payments, R.id.tvHeaderOption));
        tap(payments.findViewById(R.id.tvHeaderOption));
        Activity credits = Phone.next();
        assertTrue(Phone.waitFor(() -> Phone.screenText(credits).contains("CREDIT"), 10000));
        assertFalse(Phone.screenText(credits).contains("DEBIT"));

        // Choosing the other day in the calendar lists only its debit, and the calendar label
        // shows that date.
        tap(credits.findViewById(R.id.tvCalendar));
        assertTrue(Phone.waitFor(() -> dayCell(credits, other) != null, 5000));
        tap(dayCell(credits, other));
        assertTrue(Phone.waitFor(() -> Phone.screenText(credits).contains("DEBIT"), 10000));
        assertEquals(otherDay, text(credits, R.id.tvCalendar));
        RecyclerView list = credits.findViewById(R.id.rvCredit);
        assertEquals(1, list.getChildCount());
        // Tapping the entry opens a dialog with its event text.
        tap(list.getChildAt(0));
        assertTrue(Phone.screenText(credits).contains("Paid order 77"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));

        // Reopening the calendar shows the picked day's number in white.
        tap(credits.findViewById(R.id.tvCalendar));
        assertTrue(Phone.waitFor(() -> dayCell(credits, other) != null, 5000));
        TextView picked = dayCell(credits, other).findViewById(R.id.tvDay);
        assertEquals(app.getColor(R.color.white), picked.getCurrentTextColor());
    }

    @Test
    public void pagaLoginShowsTheOutcomeAndLinksTheWallet() throws IOException {
        Activity payments = openPayments();
        String page = pagaPage();
        // A sign-in that redirects with a stale token reports my_paga_error. The real one reports
        // success, after which the change link shows and the sign-in link hides.
        signInToPaga(payments, page, page.replace("access_token=", "access_token=stale"), R.string.my_paga_error);
        signInToPaga(payments, page, page, R.string.my_paga_success);
        assertTrue(Phone.waitFor(() -> payments.findViewById(R.id.tvChangePaga).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, row(payments, app.getString(R.string.my_paga)).findViewById(R.id.tvPagaLogin).getVisibility());
    }

    /** Taps the Paga row's sign-in, where the web page opens {@code page}; the sign-in goes to {@code url}. */
    private void signInToPaga(Activity payments, String page, String url, int message) throws IOException {
        tap(row(payments, app.getString(R.string.my_paga)).findViewById(R.id.tvPagaLogin));
        Activity web = Phone.next();
        android.webkit.WebView view = web.findViewById(R.id.webView);
        // The web screen must have loaded the page it was given.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // Simulates the browser landing where the sign-in URL redirects, which makes the web
        // screen finish.
        shadowOf(view).getWebViewClient().onPageFinished(view, redirect(url));
        assertTrue(web.isFinishing());
        returnTo(payments, web);
        assertTrue(Phone.waitFor(() -> Phone.screenText(payments).contains(app.getString(message)), 5000));
    }

    @Test
    public void checkoutListRefusesCreditsWhenTheyDoNotCoverTheBill() {
        // The bill's NET_CREDITS_PAYABLE_AMOUNT of -1 means the credits do not cover it. Tapping
        // the tick leaves the method unselected and shows credits_less in a snackbar.
        com.mivalio.models.paymentMethodData.Datum credits = new com.mivalio.models.paymentMethodData.Datum(2097152, "Credits");
        RecyclerView list = checkoutList(CREDITS_SHORT, credits);
        tap(list.getChildAt(0).findViewById(R.id.ivSelectedCard));
        Phone.idle(500);
        assertFalse(credits.selectedCard);
        // The snackbar attaches inside the FrameLayout that checkoutList wraps around the list.
        TextView message = ((View) list.getParent()).findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.credits_less), message.getText().toString());
    }

    @Test
    public void checkoutRowRefusesCreditsLikeItsTick() {
        com.mivalio.models.paymentMethodData.Datum credits = new com.mivalio.models.paymentMethodData.Datum(2097152, "Credits");
        RecyclerView list = checkoutList(CREDITS_SHORT, credits);
        // Tapping anywhere on the row goes through the same check as the tick.
        tap(list.getChildAt(0));
        Phone.idle(500);
        assertFalse(credits.selectedCard);
        assertEquals(app.getString(R.string.credits_less), text((View) list.getParent(), com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void checkoutRowOfAnUnlinkedPagaWalletKeepsTheChosenMethod() {
        // Cash is selected first; tapping the unlinked Paga row must not take that selection away.
        com.mivalio.models.paymentMethodData.Datum cash = new com.mivalio.models.paymentMethodData.Datum(8, "Cash");
        cash.selectedCard = true;
        tap(checkoutList(null, new com.mivalio.models.paymentMethodData.Datum(131072, "Paga"), cash).getChildAt(0));
        Phone.idle(500);
        assertTrue(cash.selectedCard);
    }

    /** A checkout screen's list of these methods, laid out, with Paga not linked, on this bill (JSON; null: none yet). */
    private static RecyclerView checkoutList(String bill, com.mivalio.models.paymentMethodData.Datum... methods) {
        // The activity is only built, not created, and billBreakDown is set directly. A null bill
        // string makes Gson return null, meaning no bill yet.
        MakePaymentActivity checkout = Robolectric.buildActivity(MakePaymentActivity.class).get();
        checkout.billBreakDown = GSON.fromJson(bill, BillBreakDowns.class);
        RecyclerView list = new RecyclerView(checkout);
        list.setLayoutManager(new LinearLayoutManager(checkout));
        // List.of gives an immutable list, so it is copied into an ArrayList before the adapter
        // gets it.
        list.setAdapter(new PaymentListAdapter(checkout, new ArrayList<>(List.of(methods)), 0));
        FrameLayout screen = new FrameLayout(checkout);
        screen.addView(list);
        // Measuring and laying out at 800×800 makes the RecyclerView create its rows; without
        // this, getChildAt(0) would return null.
        screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 800);
        return list;
    }

    // ------------------------------------------------------------------ steps

    /** Opens the payment methods as the side menu does, and waits for its lists. */
    private Activity openPayments() {
        // These are the extras the side menu passes: the user, an empty PaymentMethods and the
        // payment value derived from the user.
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putParcelable("payment_method_data", new PaymentMethods());
        bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
        Activity payments = Phone.start(new Intent(app, PaymentMethodActivity.class).putExtras(bundle));
        // The screen counts as open once the method rows and the promotions list are both shown,
        // so both server fetches have arrived.
        assertTrue(Phone.waitFor(() -> rows(payments) > 0
                && payments.findViewById(R.id.rvPromotionsList).getVisibility() == View.VISIBLE, 10000));
        return payments;
    }

    private Activity openAddCard(Activity payments) {
        // The add icon opens the card screen, which Phone.next returns.
        tap(payments.findViewById(R.id.ivAddPaymentOptions));
        return Phone.next();
    }

    private static void fill(Activity add, String number, String expiry, String cvv) {
        ((EditText) add.findViewById(R.id.metCardNumber)).setText(number);
        ((EditText) add.findViewById(R.id.metExpiryDate)).setText(expiry);
        ((EditText) add.findViewById(R.id.metCvv)).setText(cvv);
        // Each fill overwrites all three fields, so no value carries over from an earlier step.
        tap(add.findViewById(R.id.btnAddCard));
    }

    /** The screen returns its result to the one that opened it, which then resumes. */
    private static void returnTo(Activity caller, Activity screen) {
        // The result is delivered before onResume, as Android does, so the caller's resume already
        // sees it.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
    }

    /** The Paga sign-in address the server gives with the cards. */
    private String pagaPage() throws IOException {
        // The sign-in address comes from data.pagaSettings.redirect_uri in the card fetch reply.
        JsonObject cards = call("fetch_merchant_cards", "access_token=" + token()).getAsJsonObject("data");
        return cards.getAsJsonObject("pagaSettings").get("redirect_uri").getAsString();
    }

    private void login() throws IOException {
        // Saves the reply as the app's user info and copies its credits into AppConfig, where the
        // payment screens read them.
        userData = GSON.fromJson(call("vendor_login", "password=secret&email=" + email), UserData.class);
        Utils.saveUserInfo(app, userData);
        AppConfig.setCredits(app, userData.getData().getVendorDetails().getCredits());
    }

    private String token() {
        return userData.getData().getVendorDetails().getAppAccessToken();
    }

    /** A card charged and saved through the server, as the card screen does. */
    private void saveCard(String number) throws IOException {
        synchronized (Phone.server().store) {
            // The charge reference "ref-" plus the email maps to the card's last four digits, so
            // add_merchant_card can resolve the card.
            Phone.server().store.paystackCharges.put("ref-" + email, number.substring(12));
        }
        call("add_merchant_card", "{\"access_token\":\"" + token() + "\",\"payment_method\":\"32\",\"card_details\":{\"reference\":\"ref-" + email + "\"}}");
    }

    private void makeDefault() throws IOException {
        JsonObject cards = call("fetch_merchant_cards", "access_token=" + token()).getAsJsonObject("data");
        // Makes the first card the default, as default option 2 with its card_id.
        String id = cards.getAsJsonArray("cards").get(0).getAsJsonObject().get("card_id").getAsString();
        call("set_default_payment_gateway", "default_payment_option=2&card_id=" + id + "&access_token=" + token());
    }

    private static JsonObject call(String path, String body) throws IOException {
        // setDoOutput makes this a POST. A body starting with "{" is sent as JSON, anything else
        // as a form. A reply status of 400 or more makes getInputStream throw an IOException.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.server().port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Opens the page as a browser would and answers where it sends the browser on to. */
    private static String redirect(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the reply's 302 and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static int rows(Activity payments) {
        return ((RecyclerView) payments.findViewById(R.id.rvPaymentCardList)).getChildCount();
    }

    private static View rowOrNull(Activity payments, String text) {
        RecyclerView list = payments.findViewById(R.id.rvPaymentCardList);
        // Only rows the RecyclerView has laid out are searched, and the first whose name contains
        // the text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static View row(Activity payments, String text) {
        View row = rowOrNull(payments, text);
        // Failing with the screen's text shows which rows were present.
        if (row == null) throw new AssertionError(text + " not listed in " + Phone.screenText(payments));
        return row;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    private static boolean ticked(View row) {
        ImageView tick = row.findViewById(R.id.ivSelectedCard);
        // Drawables loaded from the same resource share a ConstantState, so the row is ticked
        // exactly when its image is the green tick.
        return tick.getDrawable().getConstantState().equals(row.getContext().getDrawable(R.drawable.ic_green_tick).getConstantState());
    }

    /** The calendar's cell of this day of the shown month. */
    private static View dayCell(Activity credits, int day) {
        // Returns null while the calendar is hidden, so waitFor keeps polling until it opens.
        if (credits.findViewById(R.id.layout_calendar_view).getVisibility() != View.VISIBLE) return null;
        android.widget.GridView grid = credits.findViewById(R.id.gvCalendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Matches the day number exactly, so day 1 does not match 10 or 21.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tvDay)).getText().toString().equals(String.valueOf(day))) return grid.getChildAt(i);
        }
        return null;
    }
}

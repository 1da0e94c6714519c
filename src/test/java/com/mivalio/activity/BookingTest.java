/*
 * Robolectric tests that drive a whole booking against the stub server, from sign-in through cart,
 * checkout, agent choice and payment to the order history. The static helpers chain in flow order:
 * home or signIn changes the server's configuration, creates an account and signs it in; product,
 * press and checkout work the catalogue; addresses, pick, payment and place fill in the later
 * screens; booked reads the newest stored order. signIn stores the new account in the shared
 * static field, which booked and the assertions read afterwards, so it must run first. Most tests
 * assert amounts as the screen formats them and as the server stores them.
 */
package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.dialog.CashbackDialog;
import com.mivalio.dialog.RecurringDialog;
import com.mivalio.stubserver.OrderApi;
import com.mivalio.stubserver.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.function.Consumer;

/** Booking from the home screen: catalogue and cart, checkout, agent, payment, and the order in the history. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Set by each signIn call. booked matches the order's vendorId against it, and tests read its
     * credits and pendingAmount after paying.
     */
    static Store.Account account;

    /** Signs a new account (set up first) in from the app's start, the server's configuration changed; the home screen. */
    static Activity home(Consumer<Store.Account> setUp, String... config) throws Exception {
        // Steps.next with the home screen's class returns that activity once sign-in has moved on
        // to it.
        signIn(setUp, config);
        return Steps.next(NLevelWorkFlowActivity.class);
    }

    static void signIn(Consumer<Store.Account> setUp, String... config) throws Exception {
        Steps.connect();
        // Each string has the form key=value and is sent through admin before the account exists
        // and before the app launches, so the launch already sees the changed configuration.
        for (String c : config) {
            admin("config", c);
        }
        // nanoTime gives every call a new address, so each test signs up its own account on the
        // shared store.
        String email = "b" + System.nanoTime() + "@example.com";
        account = Steps.account(email, "secret1");
        // The lambda edits account data the stub server also reads, so it runs under the store's
        // lock, like every other store edit in this class.
        synchronized (Steps.store()) {
            setUp.accept(account);
        }
        Steps.locate(true);
        Steps.signIn(Steps.launch(), email, "secret1");
    }

    /** The catalogue row whose first line reads {@code name}, once shown. */
    static View product(Activity home, String name) {
        RecyclerView list = home.findViewById(R.id.rvProducts);
        // A one-element array lets the lambda handed to until record the matching row, because a
        // local captured by a lambda must be effectively final.
        View[] found = new View[1];
        // until repeats the scan while the list is still loading. Only the RecyclerView's attached
        // children are searched, so a row scrolled out of view is never found.
        until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), R.id.tvDescription1).equals(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the button {@code id} of a product's row. */
    static void press(Activity home, String name, int id) {
        tap(product(home, name).findViewById(id));
        // The 100 ms of idle time lets the cart update after the tap, before the next lookup of
        // the same row.
        Phone.idle(100);
    }

    /** Opens a category and puts one of its products in the cart; on to checkout. */
    static Activity checkout(Activity home, String category, String name, int button) {
        // Tapping the category's row opens its level, and press then finds the product inside that
        // level.
        tap(product(home, category));
        press(home, name, button);
        tap(home.findViewById(R.id.tvCheckout));
        return Steps.next(CheckOutActivity.class);
    }

    /** Chooses the saved pickup (Shop) and delivery (Home) places. */
    static void addresses(Activity checkout) throws Exception {
        // Both places are saved through the API before either picker opens, so the saved list
        // shows both of them.
        call(api().addFavLocation(Map.of("access_token", token(), "name", "Shop", "address", "1 Broad St", "latitude", "6.45", "longitude", "3.39")));
        call(api().addFavLocation(Map.of("access_token", token(), "name", "Home", "address", "2 Marina Rd", "latitude", "6.455", "longitude", "3.395")));
        // On the first pass the pickup field takes the first saved row (Shop). On the second pass
        // the delivery field takes the second row (Home).
        for (int i = 0; i < 2; i++) {
            tap(checkout.findViewById(i == 0 ? R.id.tvPickupAddress : R.id.tvDeliveryAddress));
            Activity places = next();
            ViewGroup saved = places.findViewById(R.id.llPlaces);
            // The rows load asynchronously, so the tap waits until both of them are shown.
            until(() -> saved.getChildCount() == 2);
            tap(saved.getChildAt(i));
            // Closes the places screen and gets back to the same checkout, which keeps the choice.
            Steps.returnTo(checkout, places);
        }
        assertEquals("2 Marina Rd", text(checkout, R.id.tvDeliveryAddress));
    }

    /** Picks a day and a time in the pickers the checkout opens. */
    static void pick(Calendar at) {
        // Checkout opens the date picker first and the time picker only after the date is
        // confirmed, so the two waits follow that order.
        until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed
        // unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The payment screen, once its bill and payment methods show. */
    static Activity payment() {
        Activity pay = next();
        // The screen counts as ready only when the payment methods list has an adapter and the
        // total is not empty.
        until(() -> ((RecyclerView) pay.findViewById(R.id.rvPaymentCardList)).getAdapter() != null
                && !text(pay, R.id.tvTotal).isEmpty());
        return pay;
    }

    /** Places the order and confirms it. */
    static void place(Activity pay) {
        tap(pay.findViewById(R.id.tvAmountPrice));
        // answer confirms the dialog that shows this question.
        answer(pay, "Are you sure you want to book this delivery?");
    }

    /** The order history the booking opened, showing the server's message; the order booked. */
    static OrderApi.Order booked() {
        Activity history = next();
        until(() -> Phone.screenText(history).contains("has been booked"));
        // The last order in the store's collection is taken as the one this booking created.
        OrderApi.Order[] all = Phone.server().store.orders.orders.values().toArray(new OrderApi.Order[0]);
        OrderApi.Order order = all[all.length - 1];
        // The history must show this order's id in the server's message, not just any booking
        // text.
        assertTrue(Phone.screenText(history).contains("Your order " + order.id + " has been booked."));
        // Proves the order belongs to the account this test signed in.
        assertEquals(account.vendorId, order.vendorId);
        return order;
    }

    /** Taps a box or switch (which has no click listener of its own). */
    static void check(View box) {
        // Waits 1100 ms of idle time before each click, so consecutive boxes are clicked at least
        // that far apart.
        Phone.idle(1100);
        box.performClick();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Seconds are fixed at 00 because the pickers set only the hour and minute. For example, 10:05
     * on 7 January 2030 gives 2030-01-07 10:05:00, the form that the pickup time and the intent
     * extra are compared in.
     */
    static String time(Calendar at) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(at.getTime());
    }

    @Test
    public void catalogueAndCartAreBookedStraightAway() throws Exception {
        // With show_payment_screen=false, proceeding from checkout books the order at once. With
        // show_service_provider=0 the agent screen is skipped.
        Activity home = home(a -> { }, "show_payment_screen=false", "show_service_provider=0");
        // Waiting for the Pharmacy row proves that the top level of the catalogue has loaded.
        product(home, "Pharmacy");
        tap(product(home, "Groceries"));
        until(() -> text(home, R.id.tvLevel).equals("‹ Groceries"));
        assertEquals(View.VISIBLE, product(home, "Palm oil, 1 l").findViewById(R.id.tvSoldOut).getVisibility());
        // Add sets the quantity to 1 and the first two plus taps give 2 and 3. The third plus tap
        // is refused with cannot_add_product, and minus then leaves 2.
        press(home, "Rice, 5 kg", R.id.tvAddButton);
        press(home, "Rice, 5 kg", R.id.ivAddButton);
        press(home, "Rice, 5 kg", R.id.ivAddButton);
        press(home, "Rice, 5 kg", R.id.ivAddButton);
        Steps.sees(home, R.string.cannot_add_product);
        press(home, "Rice, 5 kg", R.id.ivMinusButton);
        assertEquals("2", text(product(home, "Rice, 5 kg"), R.id.tvProductQuantity));
        tap(home.findViewById(R.id.tvLevel));
        tap(product(home, "Pharmacy"));
        press(home, "Paracetamol", R.id.tvAddRemoveButton);
        assertEquals(home.getString(R.string.remove), text(product(home, "Paracetamol"), R.id.tvAddRemoveButton));
        // Two rice and one paracetamol make three items in a cart that spans both categories.
        assertEquals("3 items", text(home, R.id.tvCartCount));
        assertEquals("₦9500.00", text(home, R.id.tvCartTotal));
        // Back returns to the top level, and reopening Groceries shows that the quantity survived
        // the navigation.
        home.onBackPressed();
        tap(product(home, "Groceries"));
        assertEquals("2", text(product(home, "Rice, 5 kg"), R.id.tvProductQuantity));

        tap(home.findViewById(R.id.tvCheckout));
        Activity checkout = Steps.next(CheckOutActivity.class);
        assertEquals("3 items  ₦9500.00", text(checkout, R.id.tvCartSummary));
        tap(checkout.findViewById(R.id.tvProceed));
        // Proceeding with no pickup or delivery place set only shows a prompt.
        Steps.sees(checkout, R.string.please_add_pickup_and_delivery);
        addresses(checkout);
        tap(checkout.findViewById(R.id.tvProceed));
        OrderApi.Order order = booked();
        // (fare 578.38 + products 9500 + service 50) + VAT 7.5%, picked up now
        assertEquals(10888.01, order.total, 0.001);
        assertEquals("1 Broad St", order.pickup().get("job_address").getAsString());
        long pickedUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.pickup().get("job_pickup_datetime").getAsString()).getTime();
        // An immediate booking stores a pickup time within five minutes (300000 ms) of now.
        assertTrue(Math.abs(pickedUp - System.currentTimeMillis()) < 300000);
    }

    @Test
    public void checkoutSchedulesARepeatThatThePaymentBills() throws Exception {
        Activity checkout = checkout(home(a -> { }, "show_service_provider=0"), "Groceries", "Eggs, crate of 30", R.id.tvAddButton);
        addresses(checkout);
        Calendar at = Calendar.getInstance();
        // Ten minutes ahead is too soon, so checkout answers with the prompt to reselect the date
        // and time.
        at.add(Calendar.MINUTE, 10);
        tap(checkout.findViewById(R.id.rbLater));
        pick(at);
        tap(checkout.findViewById(R.id.tvProceed));
        answer(checkout, checkout.getString(R.string.please_reselect_your_schedule_date_time));

        // The same calendar moves on one day, so the new time is tomorrow plus ten minutes.
        at.add(Calendar.DAY_OF_MONTH, 1);
        tap(checkout.findViewById(R.id.tvScheduleTime));
        pick(at);
        tap(checkout.findViewById(R.id.cbRecurring));
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cbMon) != null);
        Dialog repeat = ShadowDialog.getLatestDialog();
        // Monday and Wednesday with "this week" only, then Done. The repeat therefore ends six
        // days after the start, and the label shows only the yyyy-MM-dd part of that day.
        for (int box : new int[]{R.id.cbMon, R.id.cbWed, R.id.cbThisWeek, R.id.btnDone}) {
            check(repeat.findViewById(box));
        }
        Calendar last = (Calendar) at.clone();
        last.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals("Repeats until " + time(last).substring(0, 10), text(checkout, R.id.tvRecurring));
        tap(checkout.findViewById(R.id.tvProceed));

        Activity pay = payment();
        assertEquals(View.VISIBLE, shown(pay, R.id.rlRecurringTasks));
        // The payment screen shows the recurring row and bills both tasks that the repeat
        // produces.
        assertEquals("2", text(pay, R.id.tvNoOftasks));
        // each task: fare 578.38 + eggs 2500
        assertEquals("₦6156.76", text(pay, R.id.tvSubTotal));
        place(pay);
        OrderApi.Order order = booked();
        assertEquals(2, order.tasksBooked);
        // The order's first pickup is the time that was picked, not the time of the repeat's later
        // task.
        assertEquals(time(at), order.pickup().get("job_pickup_datetime").getAsString());
    }

    @Test
    public void aRepeatUntilADayChosenAgainAfterThisWeekOnlyKeepsItsDay() throws Exception {
        // Holds lastDay and isOnlyWeek as the dialog's done callback reports them.
        Object[] done = new Object[2];
        // Starts from one day set, with a last day of 2030-01-20 23:59:00 and the this-week flag
        // off.
        RecurringDialog repeat = new RecurringDialog(Robolectric.buildActivity(Activity.class).setup().get(), "2030-01-07 10:00:00",
                new JSONObject().put("1", 1), "2030-01-20 23:59:00", false) {
            @Override
            public void recurringDoneClicked(JSONObject days, String lastDay, boolean isOnlyWeek) {
                done[0] = lastDay;
                done[1] = isOnlyWeek;
            }

            @Override
            public void recurringCancelClicked() {
            }
        };
        repeat.show();
        // Choosing "through" after "this week" must clear the this-week flag and keep the given
        // last day.
        for (int box : new int[]{R.id.cbThisWeek, R.id.cbThrough, R.id.btnDone}) {
            check(repeat.findViewById(box));
        }
        assertEquals(false, done[1]);
        assertEquals("2030-01-20 23:59:00", done[0]);
    }

    @Test
    public void agentsNearThePickupServingTheCartAreOfferedAndTheChosenOneGetsTheOrder() throws Exception {
        // service_radius_km=0 leaves no agent in range of the pickup, so the first search finds
        // nobody.
        Activity checkout = checkout(home(a -> { }, "show_payment_screen=false", "service_radius_km=0"),
                "Pharmacy", "Vitamin C", R.id.tvAddRemoveButton);
        addresses(checkout);
        tap(checkout.findViewById(R.id.tvProceed));
        Activity agents = next();
        // With nobody found, Retry is shown and Continue stays hidden.
        until(() -> shown(agents, R.id.tvRetry) == View.VISIBLE);
        assertEquals(View.GONE, shown(agents, R.id.tvContinue));
        Steps.sees(agents, "No Driver is available right now.");

        // Widening the radius to 20 km before Retry brings the agent near the pickup into the
        // list.
        admin("config", "service_radius_km=20");
        tap(agents.findViewById(R.id.tvRetry));
        RecyclerView list = agents.findViewById(R.id.rvServiceProviders);
        until(() -> list.getChildCount() == 1);
        View sam = list.getChildAt(0);
        assertEquals("Sam Driver", text(sam, R.id.tvAgentName));
        assertEquals("ETA 4 mins", text(sam, R.id.tvEta));
        tap(agents.findViewById(R.id.tvContinue));
        // Continue without a chosen row only shows this prompt.
        Steps.sees(agents, "Please select a Driver.");
        tap(sam.findViewById(R.id.rlAgentView));
        tap(agents.findViewById(R.id.tvContinue));
        OrderApi.Order order = booked();
        // The chosen agent's fleet_id is stored on the order.
        assertEquals(7, order.agent.get("fleet_id").getAsInt());
        assertEquals(0, order.status());
    }

    @Test
    public void aScheduledBookingKeepsItsTimeThroughTheAgentChoiceToThePayment() throws Exception {
        Activity checkout = checkout(home(a -> { }), "Groceries", "Rice, 5 kg", R.id.tvAddButton);
        addresses(checkout);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        tap(checkout.findViewById(R.id.rbLater));
        pick(at);
        tap(checkout.findViewById(R.id.tvProceed));
        Activity agents = next();
        RecyclerView list = agents.findViewById(R.id.rvServiceProviders);
        until(() -> list.getChildCount() == 2);
        // Selecting any agent is enough here. The test follows only the scheduled time through to
        // the payment screen's intent extras.
        tap(list.getChildAt(0).findViewById(R.id.ibAgentSelect));
        tap(agents.findViewById(R.id.tvContinue));
        Activity pay = payment();
        assertTrue(pay.getIntent().getBooleanExtra("is_scheduled_booking", false));
        assertEquals(time(at), pay.getIntent().getStringExtra("pickup_time"));
    }

    @Test
    public void paymentWithPromoAndTipPlacesTheOrderAndShowsTheCashback() throws Exception {
        Activity checkout = checkout(home(a -> { }, "order_cashback=100"), "Groceries", "Rice, 5 kg", R.id.tvAddButton);
        addresses(checkout);
        tap(checkout.findViewById(R.id.tvProceed));
        Activity agents = next();
        RecyclerView list = agents.findViewById(R.id.rvServiceProviders);
        until(() -> list.getChildCount() == 2);
        // The two rows may come in either order, so Ada Rider's row is found by its name.
        int ada = text(list.getChildAt(0), R.id.tvAgentName).equals("Ada Rider") ? 0 : 1;
        tap(list.getChildAt(ada).findViewById(R.id.ibAgentSelect));
        tap(agents.findViewById(R.id.tvContinue));

        Activity pay = payment();
        assertEquals("₦5078.38", text(pay, R.id.tvSubTotal));
        assertEquals("₦50.00", text(pay, R.id.tvServiceCharge));
        // (5078.38 + 50) × 0.075 = 384.6285 → 384.63, and 5078.38 + 50 + 384.63 = 5513.01.
        assertEquals("₦384.63", text(pay, R.id.tvVat));
        assertEquals("₦5513.01", text(pay, R.id.tvTotal));
        tap(pay.findViewById(R.id.rlPromoHeader));
        RecyclerView promos = pay.findViewById(R.id.promosRV);
        until(() -> promos.getChildCount() == 1);
        tap(promos.getChildAt(0));
        // 512.84 is 10% of 5128.38 (5078.38 + 50).
        until(() -> text(pay, R.id.tvDiscount).equals("- ₦512.84"));
        assertEquals(pay.getString(R.string.applied), text(pay, R.id.tvPromoAction));
        tap(pay.findViewById(R.id.tvTip2));
        until(() -> text(pay, R.id.tvTip).equals("₦200.00"));
        // Traced: 5128.38 − 512.84 = 4615.54, VAT 4615.54 × 0.075 = 346.17, and 4615.54 + 346.17 +
        // tip 200 = 5161.71, so the tip is added after VAT.
        assertEquals("₦5161.71", text(pay, R.id.tvTotal));
        tap(pay.findViewById(R.id.rlBillHeader));
        // The opened bill shows the total from before the promo, printed as a double (5513.0).
        assertEquals("₦5513.0", text(pay, R.id.tvInitialAmount));
        assertEquals(View.VISIBLE, shown(pay, R.id.tvInitialAmount));
        place(pay);
        // With order_cashback=100, placing the order shows the cashback dialog, and its OK button
        // leads on to the history.
        Steps.sees(pay, "Cashback added to your wallet: 100.0");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        OrderApi.Order order = booked();
        assertEquals(8, order.agent.get("fleet_id").getAsInt());
        assertEquals(8, order.paymentMethod);
        assertEquals(200, order.tip, 0.001);
        assertEquals(512.84, order.discount, 0.001);
        assertEquals(100, account.credits, 0.001);
    }

    @Test
    public void theCashbackDialogWithItsDefaultTextsClosesOnItsButton() {
        boolean[] closed = {false};
        // The listener is the only text-independent sign that the OK button was handled.
        new CashbackDialog.Builder(Robolectric.buildActivity(Activity.class).setup().get()).listener((purpose, backpack) -> closed[0] = true).build().show();
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(shown.findViewById(R.id.btnOk));
        assertTrue(closed[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void theCashbackDialogShowsTheButtonLabelItIsGiven() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CashbackDialog.Builder(host).button(R.string.close).build().show();
        // The label is read from the dialog's window, since that is where the button lives.
        assertEquals(host.getString(R.string.close), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnOk));
    }

    @Test
    public void billRowsFollowTheBillAndCreditsCoveringItHideTheMethods() throws Exception {
        // A balance of 1000 is set on the account before sign-in, so it is applied to the bill as
        // credit.
        Activity checkout = checkout(home(a -> a.credits = 1000, "show_service_provider=0"), "Groceries", "Rice, 5 kg", R.id.tvAddButton);
        addresses(checkout);
        tap(checkout.findViewById(R.id.tvProceed));
        Activity pay = payment();
        for (int row : new int[]{R.id.rlServiceTax, R.id.rlTip, R.id.rlDiscount, R.id.rlInsurance, R.id.rlRecurringTasks, R.id.rlCod}) {
            assertEquals(View.GONE, shown(pay, row));
        }
        for (int row : new int[]{R.id.rlVat, R.id.rlServiceCharge, R.id.rlCreditUsed, R.id.llPayments}) {
            assertEquals(View.VISIBLE, shown(pay, row));
        }
        // 5513.01 − 1000 = 4513.01. The credit row shows the part that was used.
        assertEquals("- ₦1000.00", text(pay, R.id.tvCreditUsed));
        assertEquals("₦4513.01", text(pay, R.id.tvTotal));
        tap(pay.findViewById(R.id.llBack));
        // Waits until the payment screen is closing before the balance is changed and checkout
        // proceeds again.
        until(pay::isFinishing);

        // Edited under the store's lock, so the second payment screen loads the new balance.
        synchronized (Steps.store()) {
            account.credits = 9000;
        }
        tap(checkout.findViewById(R.id.tvProceed));
        Activity free = payment();
        // Credits of 9000 cover the 5513.01 bill, so the total is zero and no payment methods are
        // shown.
        assertEquals("₦0.00", text(free, R.id.tvTotal));
        assertEquals(View.GONE, shown(free, R.id.llPayments));
        place(free);
        OrderApi.Order order = booked();
        assertEquals(2097152, order.paymentMethod);
        // Only the billed amount is taken from the balance.
        assertEquals(9000 - 5513.01, account.credits, 0.001);
    }

    @Test
    public void aMethodMustBeChosenBeforePlacingTheOrder() throws Exception {
        // A default payment option of 1 is set on the account, and the screen still requires a
        // method to be tapped before placing the order.
        Activity checkout = checkout(home(a -> a.defaultPaymentOption = 1, "show_service_provider=0"),
                "Groceries", "Rice, 5 kg", R.id.tvAddButton);
        addresses(checkout);
        tap(checkout.findViewById(R.id.tvProceed));
        Activity pay = payment();
        tap(pay.findViewById(R.id.tvAmountPrice));
        Steps.sees(pay, R.string.please_select_a_payment_option);
        RecyclerView methods = pay.findViewById(R.id.rvPaymentCardList);
        // Taps the second row of the payment methods list.
        tap(methods.getChildAt(1));
        place(pay);
        assertEquals(8, booked().paymentMethod);
    }

    @Test
    public void cashOnDeliveryAsksWhoPaysTheDeliveryAndBillsTheParcel() throws Exception {
        Activity checkout = checkout(home(a -> { }, "show_service_provider=0"), "Groceries", "Rice, 5 kg", R.id.tvAddButton);
        addresses(checkout);
        // Cash on delivery with a parcel value of 10000 typed in checkout.
        tap(checkout.findViewById(R.id.cbCod));
        Steps.type(checkout, R.id.etParcelAmount, "10000");
        tap(checkout.findViewById(R.id.tvProceed));
        Activity pay = next();
        Steps.sees(pay, "The receiver pays 5513.01 in cash on delivery.");
        Dialog charges = ShadowDialog.getLatestDialog();
        // Toggling the switch in the charges dialog changes who pays the delivery before the
        // dialog is confirmed.
        check(charges.findViewById(R.id.swCharges));
        tap(charges.findViewById(R.id.btnAction));
        until(() -> text(pay, R.id.tvCod).equals("₦10000.00"));
        assertEquals("₦150.00", text(pay, R.id.tvCashHandling));
        assertEquals("₦10000.00", text(pay, R.id.tvConsignmentValue));
        // 10000 − (5513.01 + 150 cash handling) = 4336.99.
        assertEquals("₦4336.99", text(pay, R.id.tvTotal));
        RecyclerView methods = pay.findViewById(R.id.rvPaymentCardList);
        // Cash on delivery leaves a single method and hides adding another.
        assertEquals(1, methods.getAdapter().getItemCount());
        assertEquals(View.GONE, shown(pay, R.id.ivAddPaymentOptions));
        place(pay);
        assertEquals(1048576, booked().paymentMethod);
    }

    @Test
    public void aTimeTheServerNoLongerTakesClosesThePaymentScreen() throws Exception {
        Activity checkout = checkout(home(a -> { }, "show_service_provider=0"), "Groceries", "Rice, 5 kg", R.id.tvAddButton);
        addresses(checkout);
        Calendar at = Calendar.getInstance();
        // Two hours ahead passes the offset that is in force while the order is scheduled.
        at.add(Calendar.HOUR_OF_DAY, 2);
        tap(checkout.findViewById(R.id.rbLater));
        pick(at);
        tap(checkout.findViewById(R.id.tvProceed));
        Activity pay = payment();
        JsonObject form = Steps.store().catalogue.getAsJsonArray("form_settings").get(0).getAsJsonObject();
        synchronized (Steps.store()) {
            // Raising the form's offset to 180 minutes after the payment screen has opened makes
            // the chosen time too early when the order is placed.
            form.addProperty("schedule_offset_time", 180);
        }
        try {
            place(pay);
            Steps.sees(pay, "The time chosen is no longer open: please choose one at least 180 minutes from now.");
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));
            // Confirming the message closes the payment screen as cancelled, and no order exists
            // for this account.
            assertTrue(pay.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(pay).getResultCode());
            assertTrue(Phone.server().store.orders.orders.values().stream().noneMatch(o -> o.vendorId == account.vendorId));
        } finally {
            // Put back in finally, so the tests that follow on the same store see an offset of 30
            // minutes even if an assertion fails.
            synchronized (Steps.store()) {
                form.addProperty("schedule_offset_time", 30);
            }
        }
    }

    @Test
    public void aPendingAmountIsPaidWithANewCardAfterSignInAndTheHomeScreenFollows() throws Exception {
        // An account with 300 pending goes from sign-in to the payment screen instead of the home
        // screen.
        signIn(a -> a.pendingAmount = 300);
        Activity pay = Steps.next(MakePaymentActivity.class);
        until(() -> shown(pay, R.id.tvNoPaymentCardFound) == View.VISIBLE && text(pay, R.id.tvTotal).equals("₦300.00"));
        // The first tip button adds 100, so the total goes from 300 to 400.
        tap(pay.findViewById(R.id.tvTip1));
        until(() -> text(pay, R.id.tvTotal).equals("₦400.00"));
        assertEquals("₦100.0", text(pay, R.id.tvTipAction));
        pay.onBackPressed();
        // Back does not close the screen while an amount is pending.
        assertFalse(pay.isFinishing());
        tap(pay.findViewById(R.id.tvAmountPrice));
        Steps.sees(pay, R.string.please_add_a_payment_option_first);

        // The replaced charge handler records the card's last four digits (substring(12) of a
        // 16-digit number) under the reference and reports success.
        PaystackSdk.chargeHandler = (activity, charge, callback) -> {
            synchronized (Steps.store()) {
                Steps.store().paystackCharges.put("ref-pending", charge.getCard().getNumber().substring(12));
            }
            callback.onSuccess(new Transaction("ref-pending"));
        };
        try {
            tap(pay.findViewById(R.id.ivAddPaymentOptions));
            Activity card = next();
            Steps.type(card, R.id.metCardNumber, "4111111111111111");
            Steps.type(card, R.id.metExpiryDate, "12/40");
            Steps.type(card, R.id.metCvv, "123");
            tap(card.findViewById(R.id.btnAddCard));
            Steps.returnTo(pay, card);
        } finally {
            // Restored in finally, so later tests get declined charges again.
            PaystackSdk.chargeHandler = PaystackSdk.DECLINE;
        }
        // Resuming the payment screen makes it show the new card, which is recognised by its last
        // digits.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pay);
        Steps.sees(pay, "1111");
        tap(pay.findViewById(R.id.tvAmountPrice));
        answer(pay, pay.getString(R.string.are_you_sure_pay_pending_payment));
        Steps.next(NLevelWorkFlowActivity.class);
        // Paying leads on to the home screen and clears the pending amount.
        assertEquals(0, account.pendingAmount, 0.001);
    }
}

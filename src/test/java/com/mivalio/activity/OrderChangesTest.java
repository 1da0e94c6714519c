/*
 * Robolectric tests of changing a booked order from the history list: rescheduling through date
 * and time pickers, and replacing the delivery address with a saved place. They also cover paying
 * or refunding the price difference on the payment screen. changeAddress saves a place through the
 * API, opens the change screen, picks that place and proceeds to the payment screen, returning
 * both screens. confirm then taps pay, answers the confirmation and walks back to the history.
 * Assertions compare the screen text with the stub server's stored order and account, reading the
 * order's total before and after the change.
 */
package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/** Changing an order from the history: a new time, new delivery addresses, the bill of the change, and when each is allowed. */
@RunWith(RobolectricTestRunner.class)
public class OrderChangesTest {

    /** Picks a date, then a time when the date passes. */
    private static void pick(Calendar day, int hour, int minute) {
        // The date dialog can appear after the tap returns, so the helper waits for it before
        // setting the date.
        until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waiting for a dialog other than the date picker catches whatever the app shows next,
        // either the time picker or a message.
        until(() -> ShadowDialog.getLatestDialog() != date);
        Dialog time = ShadowDialog.getLatestDialog();
        // When the app rejects the date, the next dialog is its message rather than a time picker;
        // no time is set and the caller answers that message.
        if (time instanceof TimePickerDialog) {
            ((TimePickerDialog) time).updateTime(hour, minute);
            tap(((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE));
            // A short idle lets the app handle the chosen time before the caller reads the screen.
            Phone.idle(100);
        }
    }

    /** The payment screen, once its bill and payment list are built. */
    private static Activity paymentScreen() {
        Activity payment = next();
        // The payment list's adapter is only checked as a sign that the bill has been built, so
        // later text reads do not see empty fields.
        until(() -> ((RecyclerView) payment.findViewById(R.id.rvPaymentCardList)).getAdapter() != null);
        return payment;
    }

    private static String day(String pattern, Calendar day) {
        // Locale.ENGLISH keeps month abbreviations in English whatever the default locale is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(day.getTime());
    }

    private static String money(double amount) {
        // For example, money(50) gives "₦50.00"; Locale.US forces a dot as the decimal separator.
        return "₦" + String.format(Locale.US, "%.2f", amount);
    }

    @Test
    public void rescheduleMovesTheOrderToTheChosenTime() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        Activity history = history(user);
        // row(history, 1, 0) waits for at least one row; row 0 is the order just booked.
        tap(row(history, 1, 0).findViewById(R.id.tvReschedule));
        Activity reschedule = next();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tap(reschedule.findViewById(R.id.rlLater));
        pick(tomorrow, 10, 30);
        assertEquals(day("dd MMM, yyyy", tomorrow) + ", 10:30 AM", text(reschedule, R.id.tvDate));
        tap(reschedule.findViewById(R.id.tvProceed));
        Activity payment = paymentScreen();
        // This reschedule costs nothing, so the price button reads "Continue for free" and tapping
        // it leads straight to the confirmation.
        assertEquals("Continue for free", text(payment, R.id.tvAmountPrice));
        tap(payment.findViewById(R.id.tvAmountPrice));
        answer(payment, payment.getString(R.string.confirmation_reschedule));
        // Each returnTo walks back one screen, from payment to reschedule and then from reschedule
        // to history.
        Steps.returnTo(reschedule, payment);
        Steps.returnTo(history, reschedule);
        // The store keeps the pickup time as yyyy-MM-dd HH:mm:ss, so a 10:30 pick is stored ending
        // in "10:30:00", while the screen shows "dd MMM, yyyy, 10:30 AM".
        assertEquals(day("yyyy-MM-dd", tomorrow) + " 10:30:00", order(id).pickup().get("job_pickup_datetime").getAsString());
        // The history row may still show the old time until it reloads, hence the wait.
        until(() -> text(row(history, 1, 0), R.id.tvPickupDate).endsWith(day("dd MMM yyyy", tomorrow) + ", 10:30 AM"));
    }

    @Test
    public void rescheduleRefusesPastDatesAndTimesTooSoon() throws Exception {
        UserData user = signIn();
        book(NEAR);
        tap(row(history(user), 1, 0).findViewById(R.id.tvReschedule));
        Activity reschedule = next();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tap(reschedule.findViewById(R.id.rlLater));
        // Yesterday at 00:00 is expected to be rejected with the invalid-date message.
        pick(yesterday, 0, 0);
        String invalid = reschedule.getString(R.string.invalid_selected_date);
        answer(reschedule, invalid);
        Calendar now = Calendar.getInstance();
        // Today at the current hour and minute is also rejected with the same message, since it is
        // too soon.
        pick(now, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        answer(reschedule, invalid);
        // After the second refusal the time picker is expected to come back, and Proceed stays
        // hidden because no valid time was accepted.
        until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertEquals(View.GONE, reschedule.findViewById(R.id.tvProceed).getVisibility());
    }

    /** Changes the delivery to a place saved at {@code to}, with a landmark; [change, payment]. */
    private static Activity[] changeAddress(Activity history, double[] to) throws Exception {
        // Saving the place first makes it the only entry on the saved-places screen, so tapping
        // child 0 there picks it; its coordinates come from to, so NEAR or FAR sets whether the
        // new price is lower or higher.
        call(api().addFavLocation(Map.of("access_token", token(),
                "name", "Office", "address", "5 Akin Ave", "latitude", "" + to[0], "longitude", "" + to[1])));
        tap(row(history, 1, 0).findViewById(R.id.tvEditDeliveryAdd));
        Activity change = next();
        RecyclerView addresses = change.findViewById(R.id.rvAddresses);
        // Each booked order has one delivery, so the change screen shows a single address row.
        until(() -> addresses.getChildCount() == 1);
        ((EditText) addresses.getChildAt(0).findViewById(R.id.etLandmark)).setText("Blue gate");
        tap(addresses.getChildAt(0));
        Activity places = next();
        ViewGroup saved = places.findViewById(R.id.llPlaces);
        until(() -> saved.getChildCount() == 1);
        tap(saved.getChildAt(0));
        Steps.returnTo(change, places);
        // The row shows the saved place's address once the places screen hands back its choice.
        until(() -> text(addresses.getChildAt(0), R.id.tvDeliveryDetailsAddress).equals("5 Akin Ave"));
        tap(change.findViewById(R.id.tvProceed));
        // The array order [change, payment] is what confirm relies on.
        return new Activity[]{change, paymentScreen()};
    }

    /** Confirms the change on its payment screen; the history reloads. */
    private static void confirm(Activity history, Activity[] screens) {
        // Tapping the price starts payment, which asks for confirmation with the change-delivery
        // text.
        tap(screens[1].findViewById(R.id.tvAmountPrice));
        answer(screens[1], screens[1].getString(R.string.confirmation_change_delivery_address));
        // Screens are left in reverse order of opening: payment back to change, then change back
        // to history.
        Steps.returnTo(screens[0], screens[1]);
        Steps.returnTo(history, screens[0]);
    }

    @Test
    public void deliveryAddressChangesToASavedPlaceAndTheDifferenceIsRefunded() throws Exception {
        UserData user = signIn();
        // Booking to FAR and changing to NEAR makes the new total lower, so the bill shows a
        // refund.
        String id = book(FAR);
        double before = order(id).total;
        Activity history = history(user);
        Activity[] screens = changeAddress(history, NEAR);
        Activity bill = screens[1];
        assertEquals(money(before), text(bill, R.id.tvPreviousTotal));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.rlServiceCharge).getVisibility());
        assertEquals(money(50), text(bill, R.id.tvServiceCharge));
        // A service charge of ₦50.00 is shown, and the payment methods are hidden because nothing
        // is owed.
        assertEquals(View.GONE, bill.findViewById(R.id.llPayments).getVisibility());
        // The new total shown before confirming must equal the total the store holds after the
        // change.
        String current = text(bill, R.id.tvCurrentTotal);
        confirm(history, screens);

        double after = order(id).total;
        assertEquals(money(after), current);
        // tvTotal shows after - before, which is negative here: with before 900 and after 600 it
        // reads "₦-300.00", while the refund line reads "₦300.00".
        assertEquals(money(after - before), text(bill, R.id.tvTotal));
        assertEquals("Amount " + money(before - after) + " will be refunded to your wallet as credits.", text(bill, R.id.tvPaymentRefund));
        // The refunded difference is expected to land in the account's credits.
        assertEquals(before - after, account(id).credits, 0.001);
        assertEquals("Blue gate", order(id).tasks.get(1).get("landmark").getAsString());
        // Once the address has changed, the history hides the edit-address action for that order.
        until(() -> row(history, 1, 0).findViewById(R.id.tvEditDeliveryAdd).getVisibility() == View.GONE);
    }

    @Test
    public void dearerAddressIsPaidWithCreditsFirstThenTheChosenMethod() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        Store.Account account = account(id);
        // The account gets 100 credits before the history opens, so the bill uses them first: "-
        // ₦100.00", leaving after - before - 100 to pay.
        admin("account", "vendor_id=" + account.vendorId + "&credits=100");
        double before = order(id).total;
        Activity history = history(user);
        Activity[] screens = changeAddress(history, FAR);
        Activity bill = screens[1];
        assertEquals("- ₦100.00", text(bill, R.id.tvCreditUsed));
        RecyclerView methods = bill.findViewById(R.id.rvPaymentCardList);
        // The last row of the methods list is picked to pay the remainder.
        tap(methods.getChildAt(methods.getChildCount() - 1).findViewById(R.id.rlAddCard));
        confirm(history, screens);

        double after = order(id).total;
        assertEquals(money(after - before - 100), text(bill, R.id.tvTotal));
        // The credits are read from the account object fetched before the change, which must now
        // hold 0, showing all 100 were spent.
        assertEquals(0, account.credits, 0.001);
        until(() -> row(history, 1, 0).findViewById(R.id.tvEditDeliveryAdd).getVisibility() == View.GONE);
    }

    @Test
    public void aWalletLinkedOnThePaymentScreenIsFetchedAgainAndPaysTheChange() throws Exception {
        UserData user = signIn();
        book(NEAR);
        Activity history = history(user);
        Activity[] screens = changeAddress(history, FAR);
        RecyclerView methods = screens[1].findViewById(R.id.rvPaymentCardList);
        // Row 0 offers the wallet login; tapping it opens a web screen.
        tap(methods.getChildAt(0).findViewById(R.id.tvPagaLogin));
        Activity web = next();
        WebView view = web.findViewById(R.id.webView);
        // The last loaded URL is requested without following redirects, so its Location header
        // gives the page the login ends on.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        // Passing that page to onPageFinished makes the web screen act as if the login had
        // finished there.
        shadowOf(view).getWebViewClient().onPageFinished(view, page.getHeaderField("Location"));
        Steps.returnTo(screens[1], web);
        // Resuming the payment screen makes it fetch its methods again; the login button hiding
        // shows that the wallet is now linked.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screens[1]);
        until(() -> methods.getChildAt(0).findViewById(R.id.tvPagaLogin).getVisibility() == View.GONE);
        tap(methods.getChildAt(0).findViewById(R.id.rlAddCard));
        confirm(history, screens);
        until(() -> row(history, 1, 0).findViewById(R.id.tvEditDeliveryAdd).getVisibility() == View.GONE);
    }

    /** Picks an address as the address picker would, then names the place. */
    private static void pickAndName(Activity places, String address, String name) {
        // Answers the picker the places screen started for a result with a fixed address and
        // coordinates, then fills and submits the naming dialog that follows.
        shadowOf(places).receiveResult(shadowOf(places).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("address", address).putExtra("latitude", 6.5).putExtra("longitude", 3.4));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(name);
        tap(dialog.findViewById(R.id.btnAction));
    }

    @Test
    public void savedPlacesAreAddedChosenEditedAndDeleted() throws Exception {
        UserData user = signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FavLocationActivity.class).putExtra(UserData.class.getName(), user);
        Activity places = Phone.start(open);
        // A new customer has no saved places, so the empty text shows first.
        until(() -> places.findViewById(R.id.tvNoPlaces).getVisibility() == View.VISIBLE);
        tap(places.findViewById(R.id.tvAddPlace));
        pickAndName(places, "7 Ade St", "Home");
        // Adding a place from this screen finishes it, handing the address back in the result
        // intent.
        until(places::isFinishing);
        assertEquals("7 Ade St", shadowOf(places).getResultIntent().getStringExtra("address"));

        // A second screen started from the same intent loads the place saved by the first.
        Activity again = Phone.start(open);
        ViewGroup saved = again.findViewById(R.id.llPlaces);
        until(() -> saved.getChildCount() == 1);
        tap(saved.getChildAt(0).findViewById(R.id.tvEdit));
        pickAndName(again, "9 Oba Rd", "Office");
        // Editing replaces the place rather than adding one, so there is still one row, now with
        // the new name and address.
        until(() -> saved.getChildCount() == 1 && text(saved.getChildAt(0), R.id.tvName).equals("Office"));
        assertEquals("9 Oba Rd", text(saved.getChildAt(0), R.id.tvAddress));
        tap(saved.getChildAt(0).findViewById(R.id.tvDelete));
        answer(again, again.getString(R.string.fav_delete_confirmation));
        // Deleting after confirmation empties the list and brings the empty text back.
        until(() -> saved.getChildCount() == 0 && again.findViewById(R.id.tvNoPlaces).getVisibility() == View.VISIBLE);
    }

    @Test
    public void onlyWaitingOrdersMayBeRescheduledAndOnlyUnfinishedOnesEdited() throws Exception {
        UserData user = signIn();
        book(NEAR);
        String assigned = book(NEAR), done = book(NEAR);
        agent(assigned, "assign");
        agent(done, "assign", "start", "complete");
        Activity history = history(user);
        // Rows are newest first: row 0 is the completed order, row 1 the assigned one and row 2
        // the waiting one; each pair gives the expected visibility of reschedule and of
        // edit-address.
        int[][] shown = {{View.GONE, View.GONE}, {View.GONE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < 3; i++) {
            View row = row(history, 3, i);
            assertEquals(shown[i][0], row.findViewById(R.id.tvReschedule).getVisibility());
            assertEquals(shown[i][1], row.findViewById(R.id.tvEditDeliveryAdd).getVisibility());
        }
        // The server is expected to refuse the same actions when they are called directly.
        assertEquals("Only an order no agent has taken yet can be rescheduled.", refusal(api().rescheduleTask(
                Map.of("access_token", token(), "unique_order_id", assigned))));
        assertEquals("The delivery address of this order can no longer be changed.", refusal(api().confirmChangeDelivery(
                Map.of("access_token", token(), "unique_order_id", done))));
    }
}

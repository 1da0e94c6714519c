package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.admin;
import static com.mivalio.activity.OrderSteps.answer;
import static com.mivalio.activity.OrderSteps.next;
import static com.mivalio.activity.OrderSteps.order;
import static com.mivalio.activity.OrderSteps.result;
import static com.mivalio.activity.OrderSteps.row;
import static com.mivalio.activity.OrderSteps.tap;
import static com.mivalio.activity.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/** Changing an order from the history: a new time, new delivery addresses, the bill of the change, and when each is allowed. */
@RunWith(RobolectricTestRunner.class)
public class OrderChangesTest {

    /** Picks a date (then a time, when the date passes) in the dialog showing over the screen. */
    private static void pick(Activity on, Calendar day, int hour, int minute) {
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != date, 5000));
        Dialog time = ShadowDialog.getLatestDialog();
        if (time instanceof TimePickerDialog) {
            ((TimePickerDialog) time).updateTime(hour, minute);
            tap(((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE));
            Phone.idle(100);
        }
    }

    private static String money(double amount) {
        return "₦" + String.format(Locale.US, "%.2f", amount);
    }

    @Test
    public void rescheduleMovesTheOrderToTheChosenTime() throws Exception {
        UserData user = OrderSteps.signIn();
        String id = OrderSteps.book(OrderSteps.NEAR);
        Activity history = OrderSteps.history(user);
        tap(row(history, 1, 0).findViewById(R.id.tvReschedule));
        Activity reschedule = next();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tap(reschedule.findViewById(R.id.rlLater));
        pick(reschedule, tomorrow, 10, 30);
        String day = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH).format(tomorrow.getTime());
        assertEquals(day + ", 10:30 AM", text(reschedule.getWindow().getDecorView(), R.id.tvDate));
        tap(reschedule.findViewById(R.id.tvProceed));
        Activity payment = next();
        assertTrue(Phone.waitFor(() -> text(payment.getWindow().getDecorView(), R.id.tvAmountPrice).equals("Continue for free"), 10000));
        tap(payment.findViewById(R.id.tvAmountPrice));
        answer(payment, payment.getString(R.string.confirmation_reschedule), R.id.btnAction);
        result(payment, reschedule);
        result(reschedule, history);
        String when = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime()) + " 10:30:00";
        assertEquals(when, order(id).pickup().get("job_pickup_datetime").getAsString());
        String shown = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(tomorrow.getTime()) + ", 10:30 AM";
        assertTrue(Phone.waitFor(() -> text(row(history, 1, 0), R.id.tvPickupDate).endsWith(shown), 10000));
    }

    @Test
    public void rescheduleRefusesPastDatesAndTimesTooSoon() throws Exception {
        UserData user = OrderSteps.signIn();
        String id = OrderSteps.book(OrderSteps.NEAR);
        tap(row(OrderSteps.history(user), 1, 0).findViewById(R.id.tvReschedule));
        Activity reschedule = next();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tap(reschedule.findViewById(R.id.rlLater));
        pick(reschedule, yesterday, 0, 0);
        String invalid = reschedule.getString(R.string.invalid_selected_date);
        answer(reschedule, invalid, R.id.btnAction);
        Calendar now = Calendar.getInstance();
        pick(reschedule, now, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        answer(reschedule, invalid, R.id.btnAction);
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 5000));
        assertEquals(View.GONE, reschedule.findViewById(R.id.tvProceed).getVisibility());

        String past = "[{\"job_id\":" + order(id).pickup().get("job_id") + ",\"time\":\"2020-01-01 10:00:00\",\"timezone\":0}]";
        assertEquals("Please choose a time later than now.", OrderSteps.api().rescheduleTask(Map.of("access_token",
                Dependencies.getAccessToken(reschedule), "unique_order_id", id, "pickups", past)).execute().body().getMessage());
    }

    /**
     * Changes the order's delivery address from the history to a saved place at {@code to} (saved
     * first), with a landmark; the payment screen of the change.
     */
    private static Activity[] changeAddress(Activity history, double[] to) throws Exception {
        OrderSteps.call(OrderSteps.api().addFavLocation(Map.of("access_token", Dependencies.getAccessToken(history),
                "name", "Office", "address", "5 Akin Ave", "latitude", "" + to[0], "longitude", "" + to[1])));
        tap(row(history, 1, 0).findViewById(R.id.tvEditDeliveryAdd));
        Activity change = next();
        RecyclerView addresses = change.findViewById(R.id.rvAddresses);
        assertTrue(Phone.waitFor(() -> addresses.getChildCount() == 1, 5000));
        ((EditText) addresses.getChildAt(0).findViewById(R.id.etLandmark)).setText("Blue gate");
        tap(addresses.getChildAt(0));
        Activity places = next();
        ViewGroup saved = places.findViewById(R.id.llPlaces);
        assertTrue(Phone.waitFor(() -> saved.getChildCount() == 1, 5000));
        tap(saved.getChildAt(0));
        result(places, change);
        assertTrue(Phone.waitFor(() -> text(addresses.getChildAt(0), R.id.tvDeliveryDetailsAddress).equals("5 Akin Ave"), 5000));
        tap(change.findViewById(R.id.tvProceed));
        Activity payment = next();
        assertTrue(Phone.waitFor(() -> !text(payment.getWindow().getDecorView(), R.id.tvCurrentTotal).isEmpty(), 10000));
        return new Activity[]{change, payment};
    }

    /** Confirms the change on its payment screen; the history reloads. */
    private static void confirm(Activity history, Activity[] screens) {
        tap(screens[1].findViewById(R.id.tvAmountPrice));
        answer(screens[1], screens[1].getString(R.string.confirmation_change_delivery_address), R.id.btnAction);
        result(screens[1], screens[0]);
        result(screens[0], history);
    }

    @Test
    public void deliveryAddressChangesToASavedPlaceAndTheDifferenceIsRefunded() throws Exception {
        UserData user = OrderSteps.signIn();
        String id = OrderSteps.book(OrderSteps.FAR);
        double before = order(id).total;
        Activity history = OrderSteps.history(user);
        Activity[] screens = changeAddress(history, OrderSteps.NEAR);
        View bill = screens[1].getWindow().getDecorView();
        assertEquals(money(before), text(bill, R.id.tvPreviousTotal));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.rlServiceCharge).getVisibility());
        assertEquals(money(50), text(bill, R.id.tvServiceCharge));
        assertEquals(View.GONE, bill.findViewById(R.id.llPayments).getVisibility());
        String current = text(bill, R.id.tvCurrentTotal);
        confirm(history, screens);

        double after = order(id).total;
        assertEquals(money(after), current);
        assertEquals(money(after - before), text(bill, R.id.tvTotal));
        assertEquals("Amount " + money(before - after) + " will be refunded to your wallet as credits.", text(bill, R.id.tvPaymentRefund));
        assertEquals(before - after, Phone.server().store.accounts.get(order(id).vendorId).credits, 0.001);
        assertEquals("5 Akin Ave", order(id).tasks.get(1).get("job_address").getAsString());
        assertEquals("Blue gate", order(id).tasks.get(1).get("landmark").getAsString());
        assertTrue(Phone.waitFor(() -> row(history, 1, 0).findViewById(R.id.tvEditDeliveryAdd).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void dearerAddressIsPaidWithCreditsFirstThenTheChosenMethod() throws Exception {
        UserData user = OrderSteps.signIn();
        String id = OrderSteps.book(OrderSteps.NEAR);
        Store.Account account = Phone.server().store.accounts.get(order(id).vendorId);
        admin("account", "vendor_id=" + account.vendorId + "&credits=100");
        double before = order(id).total;
        Activity history = OrderSteps.history(user);
        Activity[] screens = changeAddress(history, OrderSteps.FAR);
        View bill = screens[1].getWindow().getDecorView();
        assertEquals("- ₦100.00", text(bill, R.id.tvCreditUsed));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.llPayments).getVisibility());
        tap(screens[1].findViewById(R.id.tvAmountPrice));
        assertTrue(Phone.waitFor(() -> Phone.screenText(screens[1]).contains(screens[1].getString(R.string.please_select_a_payment_option)), 5000));
        RecyclerView methods = bill.findViewById(R.id.rvPaymentCardList);
        tap(methods.getChildAt(methods.getChildCount() - 1).findViewById(R.id.rlAddCard));
        confirm(history, screens);

        double after = order(id).total;
        assertEquals(money(after - before - 100), text(bill, R.id.tvTotal));
        assertEquals(0, account.credits, 0.001);
        assertTrue(Phone.waitFor(() -> row(history, 1, 0).findViewById(R.id.tvEditDeliveryAdd).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void onlyWaitingOrdersMayBeRescheduledAndOnlyUnfinishedOnesEdited() throws Exception {
        UserData user = OrderSteps.signIn();
        String waiting = OrderSteps.book(OrderSteps.NEAR), assigned = OrderSteps.book(OrderSteps.NEAR), done = OrderSteps.book(OrderSteps.NEAR);
        admin("assign", "order=" + assigned);
        for (String step : new String[]{"assign", "start", "complete"}) {
            admin(step, "order=" + done);
        }
        Activity history = OrderSteps.history(user);
        int[][] shown = {{View.GONE, View.GONE}, {View.GONE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < 3; i++) {
            View row = row(history, 3, i);
            assertEquals(shown[i][0], row.findViewById(R.id.tvReschedule).getVisibility());
            assertEquals(shown[i][1], row.findViewById(R.id.tvEditDeliveryAdd).getVisibility());
        }
        String token = Dependencies.getAccessToken(history);
        assertEquals("Only an order no agent has taken yet can be rescheduled.", OrderSteps.api().rescheduleTask(
                Map.of("access_token", token, "unique_order_id", assigned)).execute().body().getMessage());
        assertEquals("The delivery address of this order can no longer be changed.", OrderSteps.api().confirmChangeDelivery(
                Map.of("access_token", token, "unique_order_id", done)).execute().body().getMessage());
        assertEquals(6, order(waiting).status());
    }
}

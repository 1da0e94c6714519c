/*
 * Drives the taxi screens end to end under Robolectric against the stub server. Each test signs a
 * fresh customer in through Steps, then taps through the home, payment, waiting, history and
 * details screens. Along the way it reads and changes the stub server's store (orders, favourites,
 * configuration) and fires server-side events through OrderSteps. The account field is set by
 * home(), and ride() always reads the server's newest order, so a test's assertions follow the
 * order its own taps created.
 */
package com.mivalio.activity;

import static com.mivalio.activity.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.Category;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.stubserver.OrderApi;
import com.mivalio.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The taxi set-up from the app's start: the home's categories, booking a ride, its details and tracking, SOS. */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {
    /**
     * Set by home() and read for its vendorId when a favourite place is stored; null until home()
     * has run in the current test.
     */
    private Store.Account account;

    @Before
    public void taxiSetUp() {
        // Must come first: connect reloads the server's configuration from its data file, so a
        // config call made before it would be overwritten.
        connect();
        config("vertical", 1);
        // Grants location access and puts the phone at 6.45, 3.39, which the home shows as the
        // pickup and the direct bookings use.
        locate(true);
    }

    /**
     * Allows up to a minute of real time, longer than the Steps waits, and fails the test if the
     * condition never holds.
     */
    private static void await(BooleanSupplier done) {
        assertTrue(Phone.waitFor(done, 60000));
    }

    /** Signs a new customer in from the launch screen: the taxi home. */
    private Activity home() {
        // nanoTime keeps each e-mail unique, since the stub server and its store live as long as
        // the process, not one test.
        String email = "rider" + System.nanoTime() + "@example.com";
        account = account(email, "secret1");
        signIn(launch(), email, "secret1");
        // signIn returns the sign-in screen; the home is the TaxiHomeActivity the app starts after
        // it.
        return next(TaxiHomeActivity.class);
    }

    /** The payment screen for a ride now. */
    private static Activity pay(Activity home) {
        tap(home, R.id.tvRideNow);
        return payment();
    }

    /** Chooses a ride in {@code minutes} (to the minute) on the home; its pickup time. */
    private static String later(Activity home, int minutes) {
        tap(home, R.id.tvRideLater);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // The tap on tvRideLater shows the time picker, taken here as the newest dialog; only its
        // hour and minute are set.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // %tF gives the year-month-day and %<tR reuses the same Calendar for hour:minute, with
        // seconds fixed at 00, so a time of 14:05 yields the date followed by "14:05:00", the form
        // the server stores as the pickup time.
        return String.format("%tF %<tR:00", at);
    }

    /** The payment screen the app opens, once its payment list shows. */
    private static Activity payment() {
        Activity pay = next(MakePaymentActivity.class);
        RecyclerView methods = pay.findViewById(R.id.rvPaymentCardList);
        // Waits for three payment rows, so later taps on a row or on Book find the list filled.
        await(() -> methods.getChildCount() == 3);
        return pay;
    }

    /** Taps Book and confirms. */
    private static void book(Activity pay) {
        tap(pay, R.id.tvAmountPrice);
        tapDialog(R.id.btnAction);
    }

    /** The stub server's newest ride. */
    private static OrderApi.Order ride() {
        // Copies the order map's values and takes the last as the newest, relying on the map's
        // iteration order; with no orders, get(-1) throws.
        List<OrderApi.Order> all = List.copyOf(store().orders.orders.values());
        return all.get(all.size() - 1);
    }

    @Test
    public void homeListsTheCategoriesWithTheirTaxisNearThePickup() {
        Activity home = home();
        sees(home, "Pickup: 6.45000, 3.39000");
        // One line per view: each category name is followed by its arrival time, or "No vehicle"
        // when none is near.
        sees(home, "Economy\n4 min\nComfort\n7 min\nXL\nNo vehicle");
        sees(home, "Base fare ₦500 · ₦100 per km · ₦20 per min");
        RecyclerView categories = home.findViewById(R.id.rvCategories);
        // Selecting the second category changes the fares shown and, below, the category sent to
        // the payment screen.
        categories.getChildAt(1).findViewById(R.id.rlCategoryImageeView).performClick();
        sees(home, "Base fare ₦800 · ₦150 per km · ₦30 per min");

        tap(home, R.id.tvRideNow);
        Intent payment = started(MakePaymentActivity.class);
        assertEquals(2, ((Category) payment.getSerializableExtra("categoryDetail")).getCategoryId());
        // The default is true, so the assertion only passes if the extra is present and false.
        assertFalse(payment.getBooleanExtra("is_scheduled_booking", true));
    }

    @Test
    public void rideToASavedPlaceWithATipWaitsForTheDriver() throws Exception {
        Activity home = home();
        Activity pay = pay(home);
        sees(pay, "₦ 500 - ₦ 501");
        JsonObject place = new JsonObject();
        place.addProperty("fav_id", 1);
        place.addProperty("name", "Office");
        place.addProperty("address", "Victoria Island, Lagos");
        place.addProperty("latitude", 6.4281);
        place.addProperty("longitude", 3.4219);
        // The store is changed under its lock, as Steps requires; the list is created for the
        // account's vendorId on first use.
        synchronized (store()) {
            store().orders.favourites.computeIfAbsent(account.vendorId, id -> new com.google.gson.JsonArray()).add(place);
        }
        tap(pay, R.id.rlBillHeader);
        Activity places = next(FavLocationActivity.class);
        ViewGroup rows = places.findViewById(R.id.llPlaces);
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Waits for the places screen to finish and hands its chosen place back to the payment
        // screen, which then prices the trip to it.
        returnTo(pay, places);
        sees(pay, "₦ 1099 - ₦ 1271");

        tap(pay, R.id.tvTip2);
        // The second payment row is chosen; the server records it as payment method 8.
        OrderSteps.tap(((RecyclerView) pay.findViewById(R.id.rvPaymentCardList)).getChildAt(1).findViewById(R.id.ivSelectedCard));
        book(pay);
        Activity waiting = next(WaitingActivity.class);
        OrderApi.Order ride = ride();
        assertEquals(200.0, ride.tip, 0.001);
        assertEquals(8, ride.paymentMethod);
        // Task 1 of the order holds the destination; task 0 is the pickup.
        assertEquals("Victoria Island, Lagos", ride.tasks.get(1).get("job_address").getAsString());

        OrderSteps.admin("accept", "order=" + ride.id);
        // Accepting on the server finishes the waiting screen, whose result reaches the payment
        // screen.
        returnTo(pay, waiting);
        sees(pay, "Tunde Bello has accepted your ride.");
    }

    @Test
    public void declinedOrCancelledRideGoesBackHomeAndATipTakenBackIsNotSent() throws Exception {
        Activity home = home();
        Activity pay = pay(home);
        tap(pay, R.id.tvTip2);
        // A second tap on the same tip takes it back, so the order is sent with a tip of 0.
        tap(pay, R.id.tvTip2);
        book(pay);
        Activity waiting = next(WaitingActivity.class);
        assertEquals(0.0, ride().tip, 0.001);

        OrderSteps.admin("decline", "order=" + ride().id);
        returnTo(pay, waiting);
        // The declined result goes from waiting to payment, which then finishes and passes it to
        // the home.
        returnTo(home, pay);
        sees(home, "No driver could take your ride. Please try again.");
        tapDialog(R.id.btnAction);

        pay = pay(home);
        book(pay);
        waiting = next(WaitingActivity.class);
        tap(waiting, R.id.tvCancel);
        returnTo(pay, waiting);
        assertTrue(pay.isFinishing());
        assertEquals(9, ride().status());
    }

    @Test
    public void laterRideIsBookedOnlyBeyondTheScheduleOffset() {
        Activity home = home();
        // Ten minutes ahead is refused with the reselect message; forty minutes ahead below is
        // accepted.
        later(home, 10);
        Activity pay = payment();
        book(pay);
        sees(pay, R.string.please_reselect_your_schedule_date_time);
        tapDialog(R.id.btnAction);
        assertTrue(pay.isFinishing());

        String time = later(home, 40);
        book(payment());
        Intent history = started(AllTasksActivity.class);
        assertEquals("Your ride " + ride().id + " has been booked.", history.getStringExtra("success_message"));
        // The server keeps the pickup time exactly as later() formatted it.
        assertEquals(time, ride().pickup().get("job_pickup_datetime").getAsString());
    }

    /** Books a ride to (6.4281, 3.4219) on the stub server, which its nearest driver accepts; its id. */
    private static String accepted() throws Exception {
        // The destination goes as label/data pairs in pickup_meta_data; the pickup is the phone's
        // position 6.45, 3.39.
        String destination = "[{\"label\":\"destinationLatitude\",\"data\":\"6.4281\"},"
                + "{\"label\":\"destinationLongitude\",\"data\":\"3.4219\"},{\"label\":\"destinationAddress\",\"data\":\"VI\"}]";
        OrderSteps.call(OrderSteps.api().createBookingTaxi(new CommonParams.Builder().add("access_token", OrderSteps.token())
                .add("category_id", 1).add("latitude", 6.45).add("longitude", 3.39).add("pickup_meta_data", destination)
                .build().getMap()));
        // The booking goes straight to the API rather than through the screens, then the admin
        // accepts it.
        OrderSteps.admin("accept", "order=" + ride().id);
        return ride().id;
    }

    /** Opens the newest ride from the side menu's order history. */
    private static Activity details(Activity home) {
        tap(home, R.id.tvMenu);
        tap(home, R.id.llAllOrders);
        Activity history = next(AllTasksActivity.class);
        OrderSteps.tap(OrderSteps.row(history, 1, 0));
        return next(TaskDetailsActivity.class);
    }

    private static boolean markerAt(GoogleMap map, double lat, double lng) {
        // Compares positions within 1e-6 degrees, since marker coordinates are doubles.
        return map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - lat) < 1e-6
                && Math.abs(m.getPosition().longitude - lng) < 1e-6);
    }

    @Test
    public void acceptedRideShowsItsOtpAndTheTaxiOnTheWay() throws Exception {
        Activity home = home();
        String id = accepted();
        Activity details = details(home);
        String otp = ride().pickup().get("customer_task_otp").getAsString();
        await(() -> details.findViewById(R.id.task_details_ll_otp).getVisibility() == View.VISIBLE
                && OrderSteps.text(details, R.id.task_details_tv_otp).equals(otp));
        // A one-element array lets the async callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        // Waits for markers at 6.46, 3.40, at the pickup and at the destination.
        await(() -> map[0] != null && markerAt(map[0], 6.46, 3.40) && markerAt(map[0], 6.45, 3.39) && markerAt(map[0], 6.4281, 3.4219));

        // Repeats the admin move up to ten times, waiting up to three seconds after each, and
        // stops once the marker shows; the assertion after the loop fails if it never did.
        for (int i = 0; i < 10 && !markerAt(map[0], 6.452, 3.392); i++) {
            OrderSteps.admin("move", "order=" + id + "&path=6.452,3.392");
            Phone.waitFor(() -> markerAt(map[0], 6.452, 3.392), 3000);
        }
        assertTrue(markerAt(map[0], 6.452, 3.392));
    }

    @Test
    public void sosCountsDownRetriesAndHoldsTheEmergencyUntilTurnedOff() throws Exception {
        Activity home = home();
        OrderSteps.agent(accepted(), "start");
        Activity details = details(home);
        View overlay = details.findViewById(R.id.llSOSLayout);
        await(() -> details.findViewById(R.id.rlTrack).getVisibility() == View.VISIBLE);
        tap(details, R.id.rlTrack);
        // Advances the app's clock by thirty seconds before the SOS button is expected.
        Phone.idle(30000);
        await(() -> details.findViewById(R.id.tvSOSButton).getVisibility() == View.VISIBLE);

        // With fail=6 the app ends on the unable-to-connect message and the SOS overlay stays
        // hidden.
        OrderSteps.admin("sos", "fail=6");
        tap(details, R.id.tvSOSButton);
        sees(details, "Are you sure you want to send an SOS alert to the admin?");
        await(() -> Phone.screenText(details).contains(details.getString(R.string.unable_to_connect_sos)));
        assertEquals(View.GONE, overlay.getVisibility());
        tapDialog(R.id.btnAction);

        // With fail=1 the app shows its retrying text and then the received text.
        OrderSteps.admin("sos", "fail=1");
        tap(details, R.id.tvSOSButton);
        await(() -> Phone.screenText(details).contains(details.getString(R.string.retrying)));
        await(() -> Phone.screenText(details).contains(details.getString(R.string.received_sos_request_text)));
        // The emergency flag is kept by the app until the disable button is tapped.
        assertTrue(Dependencies.getIsEmergencySOS(app()));
        assertTrue(ride().history.toString().contains("SOS alert sent to the admin"));
        tap(details, R.id.btnDisableEmergencyMode);
        assertFalse(Dependencies.getIsEmergencySOS(app()));
        assertEquals(View.GONE, overlay.getVisibility());
    }
}

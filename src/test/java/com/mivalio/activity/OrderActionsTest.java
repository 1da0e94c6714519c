/*
 * Robolectric tests that drive an order's details screen against the stub server using the shared
 * steps in OrderSteps. Each test signs in a fresh customer, books an order and moves it forward on
 * the agent's side. It then opens the details and taps through them, checking what the screen
 * shows and what the server's store recorded. Whether cancel, rate or contact is offered depends
 * on the order's status and on the server configuration. Tests therefore set both with agent or
 * admin calls before opening the screen.
 */
package com.mivalio.activity;

import static com.mivalio.activity.OrderDetailsTest.open;
import static com.mivalio.activity.OrderDetailsTest.page;
import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** What the customer does with an order on its details screen: cancel, rate, contact the agent. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {

    @Test
    public void assignedOrderIsCancelledWithAReasonAndItsCharge() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        // Assigning first puts the order in the state whose cancel dialog quotes a ₦200.0 charge;
        // the same amount must later show up as the account's pending amount.
        agent(id, "assign");
        Activity details = open(user);
        tap(details.findViewById(R.id.btnCancelRide));
        until(() -> Phone.screenText(details).contains("You will be charged ₦200.0 for cancelling this order."));
        // The reasons list lives inside the latest dialog, and its three rows can be bound after
        // the dialog appears, hence the wait on the child count.
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.rvOptions);
        until(() -> reasons.getChildCount() == 3);
        // Row index 1 is the reason the store is expected to record as "Booked by mistake".
        tap(reasons.getChildAt(1).findViewById(R.id.tvName));
        until(() -> ((RadioButton) reasons.getChildAt(1).findViewById(R.id.tvName)).isChecked());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        // The details screen finishing marks that the cancel answer came back; reading the store
        // before that could race the request.
        until(details::isFinishing);
        assertEquals(9, order(id).status());
        assertEquals("Booked by mistake", order(id).cancellationReason);
        assertEquals(200.0, account(id).pendingAmount, 0.001);
    }

    @Test
    public void cancelFollowsTheConfigsRulesForTheStatus() throws Exception {
        UserData user = signIn();
        String started = book(NEAR);
        agent(started, "assign", "start");
        Activity details = open(user);
        // A started order hides the cancel button, and the direct API call checks that the server
        // refuses too, so the rule does not rest on the hidden button alone.
        assertEquals(View.GONE, details.findViewById(R.id.btnCancelRide).getVisibility());
        assertEquals("This order can no longer be cancelled.", refusal(api().cancelBooking(Map.of("access_token", token(),
                "job_id", order(started).pickup().get("job_id").getAsString()))));

        String waiting = book(NEAR);
        // With reasons turned off, cancelling is a plain confirmation instead of the reasons
        // dialog; the finally block turns them back on even if these steps fail.
        admin("config", "is_cancellation_reason_enabled=0");
        try {
            // open() taps the newest history row, which is the order booked just above, not the
            // started one.
            Activity other = open(user);
            tap(other.findViewById(R.id.btnCancelRide));
            answer(other, "Are you sure you want to cancel this delivery?");
            until(other::isFinishing);
        } finally {
            admin("config", "is_cancellation_reason_enabled=1");
        }
        assertEquals(9, order(waiting).status());
        // The started order must still be at status 1 after both the refused API call and the
        // other order's cancellation.
        assertEquals(1, order(started).status());
    }

    @Test
    public void completedOrderIsRated() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        agent(id, "assign", "start", "complete");
        Activity details = open(user);
        // The same button view is kept across the trip to the rating screen so its visibility can
        // be checked after coming back.
        View rate = details.findViewById(R.id.btnRateRide);
        assertEquals(View.VISIBLE, rate.getVisibility());
        tap(rate);
        // next() waits for the rating screen that the tap starts.
        Activity rating = next();
        ((RatingBar) rating.findViewById(R.id.rbRating)).setRating(4);
        ((EditText) rating.findViewById(R.id.etComment)).setText("Quick and careful");
        tap(rating.findViewById(R.id.tvSubmit));
        Steps.returnTo(details, rating);
        // Back on the details, the rate button must be hidden and a thanks message shown, and the
        // store must hold the rating and comment as entered.
        assertEquals(View.GONE, rate.getVisibility());
        until(() -> Phone.screenText(details).contains("Thank you for rating your order."));
        assertEquals(4, order(id).rating);
        assertEquals("Quick and careful", order(id).comment);
    }

    @Test
    public void agentIsCalledAndMessagedFromTheDetails() throws Exception {
        UserData user = signIn();
        agent(book(NEAR), "assign");
        // Page 0 is the pickup tab's fragment view, which holds the agent's call and message
        // buttons.
        View pickup = page(open(user), 0);
        tap(pickup.findViewById(R.id.ivDriverCall));
        // Robolectric records the dial intent instead of starting it; getNextStartedActivity
        // consumes it, so the next read sees the message intent.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The call uses ACTION_DIAL with a tel: URI and the message a smsto: URI, both carrying
        // the same agent number.
        assertEquals("tel:+2348011111111", call.getDataString());
        tap(pickup.findViewById(R.id.ivDriverMessage));
        assertEquals("smsto:+2348011111111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void maskedCallGoesThroughTheServer() throws Exception {
        // The masking setting is changed on the server before the app launches and loads its
        // configuration, so it is in effect from the start.
        UserData user = signIn("is_masking=true");
        agent(book(NEAR), "assign");
        Activity details = open(user);
        View pickup = page(details, 0);
        // With masking on, the message button is hidden and a call tap is expected to show a
        // notice that the call will come through a masked number.
        assertEquals(View.GONE, pickup.findViewById(R.id.ivDriverMessage).getVisibility());
        tap(pickup.findViewById(R.id.ivDriverCall));
        Steps.sees(details, "You will get a call from Sam Driver through a masked number shortly.");
    }
}

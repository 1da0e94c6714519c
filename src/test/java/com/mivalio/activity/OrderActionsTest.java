package com.mivalio.activity;

import static com.mivalio.activity.OrderDetailsTest.open;
import static com.mivalio.activity.OrderDetailsTest.page;
import static com.mivalio.activity.OrderSteps.admin;
import static com.mivalio.activity.OrderSteps.order;
import static com.mivalio.activity.OrderSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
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
        UserData user = OrderSteps.signIn();
        String id = OrderSteps.book(OrderSteps.NEAR);
        admin("assign", "order=" + id);
        Activity details = open(user);
        tap(details.findViewById(R.id.btnCancelRide));
        assertTrue(Phone.waitFor(() -> Phone.screenText(details).contains("You will be charged ₦200.0 for cancelling this order."), 10000));
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.rvOptions);
        assertTrue(Phone.waitFor(() -> reasons.getChildCount() == 3, 5000));
        tap(reasons.getChildAt(1).findViewById(R.id.tvName));
        assertTrue(Phone.waitFor(() -> ((RadioButton) reasons.getChildAt(1).findViewById(R.id.tvName)).isChecked(), 5000));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertTrue(Phone.waitFor(details::isFinishing, 10000));
        assertEquals(9, order(id).status());
        assertEquals("Booked by mistake", order(id).cancellationReason);
        assertEquals(200.0, Phone.server().store.accounts.get(order(id).vendorId).pendingAmount, 0.001);
    }

    @Test
    public void cancelFollowsTheConfigsRulesForTheStatus() throws Exception {
        UserData user = OrderSteps.signIn();
        String started = OrderSteps.book(OrderSteps.NEAR);
        admin("assign", "order=" + started);
        admin("start", "order=" + started);
        Activity details = open(user);
        assertEquals(View.GONE, details.findViewById(R.id.btnCancelRide).getVisibility());
        String refused = OrderSteps.api().cancelBooking(Map.of("access_token", Dependencies.getAccessToken(details),
                "job_id", order(started).pickup().get("job_id").getAsString())).execute().body().getMessage();
        assertEquals("This order can no longer be cancelled.", refused);

        String waiting = OrderSteps.book(OrderSteps.NEAR);
        admin("config", "is_cancellation_reason_enabled=0");
        try {
            Activity other = open(user);
            tap(other.findViewById(R.id.btnCancelRide));
            OrderSteps.answer(other, "Are you sure you want to cancel this delivery?", R.id.btnAction);
            assertTrue(Phone.waitFor(other::isFinishing, 10000));
        } finally {
            admin("config", "is_cancellation_reason_enabled=1");
        }
        assertEquals(9, order(waiting).status());
        assertEquals(1, order(started).status());
    }

    @Test
    public void completedOrderIsRated() throws Exception {
        UserData user = OrderSteps.signIn();
        String id = OrderSteps.book(OrderSteps.NEAR);
        for (String step : new String[]{"assign", "start", "complete"}) {
            admin(step, "order=" + id);
        }
        Activity details = open(user);
        View rate = details.findViewById(R.id.btnRateRide);
        assertEquals(View.VISIBLE, rate.getVisibility());
        tap(rate);
        Activity rating = OrderSteps.next();
        ((RatingBar) rating.findViewById(R.id.rbRating)).setRating(4);
        ((EditText) rating.findViewById(R.id.etComment)).setText("Quick and careful");
        tap(rating.findViewById(R.id.tvSubmit));
        OrderSteps.result(rating, details);
        assertEquals(View.GONE, rate.getVisibility());
        assertTrue(Phone.waitFor(() -> Phone.screenText(details).contains("Thank you for rating your order."), 5000));
        assertEquals(4, order(id).rating);
        assertEquals("Quick and careful", order(id).comment);
    }

    @Test
    public void agentIsCalledAndMessagedFromTheDetails() throws Exception {
        UserData user = OrderSteps.signIn();
        admin("assign", "order=" + OrderSteps.book(OrderSteps.NEAR));
        View pickup = page(open(user), 0);
        tap(pickup.findViewById(R.id.ivDriverCall));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+2348011111111", call.getDataString());
        tap(pickup.findViewById(R.id.ivDriverMessage));
        assertEquals("smsto:+2348011111111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void maskedCallGoesThroughTheServer() throws Exception {
        admin("config", "is_masking=true");
        try {
            UserData user = OrderSteps.signIn();
            admin("assign", "order=" + OrderSteps.book(OrderSteps.NEAR));
            Activity details = open(user);
            View pickup = page(details, 0);
            assertEquals(View.GONE, pickup.findViewById(R.id.ivDriverMessage).getVisibility());
            tap(pickup.findViewById(R.id.ivDriverCall));
            assertTrue(Phone.waitFor(() -> Phone.screenText(details).contains(
                    "You will get a call from Sam Driver through a masked number shortly."), 10000));
        } finally {
            admin("config", "is_masking=false");
        }
    }
}

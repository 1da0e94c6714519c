/*
 * Robolectric tests of the order history list, backed by orders booked on the stub server. In two
 * tests the orders are also changed directly in the store, under its lock, before the list loads.
 * The tests cover a first page of 10 rows with more loaded on scroll, pull to refresh, and rows
 * for groups shaped unlike a pickup-plus-delivery booking. They also cover the empty state and the
 * message shown after a booking. row() from OrderSteps waits for a minimum row count, which is how
 * the tests tell that a page has loaded.
 */
package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The order history: pages, pull to refresh, groups without a pickup or of one task, the empty text and the message after a booking. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    @Test
    public void historyPagesOnScrollAndRefreshesOnPull() throws Exception {
        UserData user = signIn();
        String last = null;
        // Twelve orders are more than the first page of 10, so the last two only appear after
        // scrolling.
        for (int i = 0; i < 12; i++) {
            last = book(NEAR);
        }
        Activity history = history(user);
        View newest = row(history, 10, 0);
        int pickupId = order(last).pickup().get("job_id").getAsInt();
        // The row text starts with the pickup label, a newline and "#<pickup job id> - ".
        assertTrue(text(newest, R.id.tvPickupDate).startsWith(history.getString(R.string.pick_up) + "\n#" + pickupId + " - "));
        assertEquals("1 Broad St", text(newest, R.id.tvPickupAddress));

        RecyclerView list = history.findViewById(R.id.rvAllTasks);
        // Scrolling far past the end shows the load-more view and fetches the next page, after
        // which at least 12 rows are present.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, history.findViewById(R.id.llLoadMoreView).getVisibility());
        row(history, 12, 0);

        String latest = book(FAR);
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field; reflection lets the test call
        // onRefresh directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh the order booked just before is row 0.
        assertTrue(text(row(history, 10, 0), R.id.tvOrderId).endsWith(latest));
        until(() -> !swipe.isRefreshing());

        // Pausing, resuming and the "refresh" broadcast must reload the list without stacking
        // rows: after the wait it must hold exactly 10.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(history);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(history);
        LocalBroadcastManager.getInstance(history).sendBroadcast(new Intent("refresh"));
        row(history, 10, 0);
        Phone.waitFor(() -> false, 2000);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void groupWithoutPickupShowsItsTasksAsDeliveries() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        synchronized (Phone.server().store) {
            // Changing the pickup task's job_type in the store before the list loads makes the
            // group come back without a pickup, so both tasks are expected in the delivery list
            // and reschedule is hidden.
            order(id).pickup().addProperty("job_type", 1);
        }
        View row = row(history(user), 1, 0);
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.rvDeliveryTasks)).getAdapter().getItemCount());
        assertEquals(View.GONE, row.findViewById(R.id.tvReschedule).getVisibility());
    }

    @Test
    public void singleTaskGroupOnAReusedRowShowsNoOtherOrder() throws Exception {
        UserData user = signIn();
        String single = book(NEAR);
        synchronized (Phone.server().store) {
            // Removing the delivery leaves a single-task group; it is booked first, so it ends up
            // at position 9 and is reached only by scrolling.
            order(single).tasks.remove(1);
        }
        for (int i = 0; i < 9; i++) {
            book(NEAR);
        }
        Activity history = history(user);
        row(history, 10, 0);
        RecyclerView list = history.findViewById(R.id.rvAllTasks);
        // Scrolling down reuses the newer orders' rows for the older ones.
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(9) == null; i++) {
            // The list is scrolled in small steps, at most 50 times, until position 9 has a view
            // holder.
            list.scrollBy(0, 300);
            Phone.idle(100);
        }
        Phone.waitFor(() -> false, 1500);
        // The reused row must drop the order id left over from the newer order it showed before.
        assertEquals("", text(list.findViewHolderForAdapterPosition(9).itemView, R.id.tvOrderId));
    }

    @Test
    public void emptyHistoryThenBookingOpensItWithTheServersMessage() throws Exception {
        UserData user = signIn();
        Activity history = history(user);
        // A new customer's history shows the server's empty text.
        until(() -> text(history, R.id.tvNoData).equals("No Delivery found."));

        String id = book(NEAR);
        Bundle extras = new Bundle();
        extras.putString("success_message", "Your order " + id + " has been booked.");
        extras.putSerializable(UserData.class.getName(), user);
        // transitBookingSuccess with the success message opens a new history screen, which must
        // show the message and list the new order.
        Transition.transitBookingSuccess(history, extras);
        Activity booked = Phone.next();
        until(() -> Phone.screenText(booked).contains("Your order " + id + " has been booked."));
        assertTrue(text(row(booked, 1, 0), R.id.tvOrderId).endsWith(id));
        assertEquals(View.GONE, booked.findViewById(R.id.tvNoData).getVisibility());
    }
}

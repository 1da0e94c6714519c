/*
 * Robolectric tests of an order's details screen, which holds one TaskDetailsFragment page per
 * task behind tabs. The static helpers page and open are shared with OrderActionsTest. open
 * reaches the details through the history and waits until the pickup page shows its task id. Tests
 * compare the pages with the stub server's stored order, and one test locks the store to control
 * when the screen is left while an answer is pending.
 */
package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.fragments.TaskDetailsFragment;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.OrderApi;
import com.mivalio.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An order's details, opened from the history: tabs per task, status, times, OTP, history rows, custom fields, refresh, leaving early. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    /** The page of tab {@code i} of the details screen. */
    static View page(Activity details, int i) {
        // Fragments are filtered to TaskDetailsFragment and the i-th is taken in the manager's
        // order, which the tests use as tab order; orElseThrow fails the test if that page has not
        // been added.
        return ((FragmentActivity) details).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TaskDetailsFragment).skip(i).findFirst().orElseThrow().getView();
    }

    /** Opens the newest order of the history; its details screen once the pickup's page is drawn. */
    static Activity open(UserData user) {
        Activity history = history(user);
        tap(row(history, 1, 0));
        Activity details = next();
        // The first clause waits for the layout, the second for the pickup page to be filled from
        // the server's answer, since its id text starts empty.
        until(() -> details.findViewById(R.id.tvTaskId) != null && !text(page(details, 0), R.id.tvTaskId).isEmpty());
        return details;
    }

    @Test
    public void leavingBeforeTheDeliveryTaskArrivesIsHarmless() throws Exception {
        UserData user = signIn();
        book(NEAR);
        // detailsScreen returns a controller that has not been created, so the test decides when
        // setup and teardown run.
        ActivityController<TaskDetailsActivity> details = detailsScreen(user);
        Store store = Phone.server().store;
        synchronized (store) {
            details.setup();
        }
        // The screen's own details answer is on its way; the server then holds the delivery
        // page's request until the screen has been left.
        Thread.sleep(1000);
        synchronized (store) {
            // Both pages must have views before teardown, so the delivery page has asked for its
            // data by the time the screen is left.
            until(() -> details.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof TaskDetailsFragment && f.getView() != null).count() == 2);
            // Pause, stop and destroy run in the order the system uses; the test passes if no
            // error surfaces while the late answer is handled during the wait that follows.
            details.pause().stop().destroy();
        }
        // The delivery page's answer now reaches a page that has been left.
        Phone.waitFor(() -> false, 2000);
    }

    @Test
    public void detailsShowEachTaskAndFollowTheOrder() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        agent(id, "assign");
        // The stored order is read after the assign so its task ids and OTPs match what the pages
        // show.
        OrderApi.Order order = order(id);
        Activity details = open(user);

        TabLayout tabs = details.findViewById(R.id.tab_layout);
        assertEquals(details.getString(R.string.pick_up), tabs.getTabAt(0).getText().toString());
        assertEquals(details.getString(R.string.delivery), tabs.getTabAt(1).getText().toString());
        View pickup = page(details, 0);
        assertEquals("Assigned", text(pickup, R.id.tvTaskStatus));
        assertEquals("#" + order.pickup().get("job_id").getAsInt(), text(pickup, R.id.tvTaskId));
        assertEquals(id, text(pickup, R.id.tvOrderId));
        assertEquals("1 Broad St", text(pickup, R.id.tvAddress));
        assertEquals("Your OTP is : " + order.pickup().get("customer_task_otp").getAsInt(),
                text(pickup, R.id.task_details_fragment_tv_otp));
        // The pickup time depends on when the test runs, so only its shape is checked: two-digit
        // day, three-letter month, year and a 12-hour time.
        assertTrue(text(pickup, R.id.tvDateTime).matches("\\d\\d \\w{3}, \\d{4}, \\d\\d:\\d\\d [AP]M"));
        ViewGroup history = pickup.findViewById(R.id.llTaskHistory);
        // Assigning adds one history row; starting the order later adds the second.
        assertEquals(1, history.getChildCount());
        assertEquals("Assigned to Sam Driver", text(history.getChildAt(0), R.id.tvHistoryDescription));
        ViewGroup fields = pickup.findViewById(R.id.llCustomFields);
        assertEquals(1, fields.getChildCount());
        // "4321" is the "Gate code" custom field that every booked stop carries.
        assertEquals("4321", text(fields.getChildAt(0), R.id.tvValue));

        agent(id, "start");
        // The screen has to pick up the start without any user action; the long idle gives it time
        // to refresh before the wait.
        Phone.idle(30000);
        until(() -> text(pickup, R.id.tvTaskStatus).equals("Started"));
        assertEquals(2, history.getChildCount());

        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        // Switching the pager to tab 1 shows the delivery page, whose id is filled in later, hence
        // the wait.
        View delivery = page(details, 1);
        int deliveryId = order.tasks.get(1).get("job_id").getAsInt();
        until(() -> text(delivery, R.id.tvTaskId).equals("#" + deliveryId));
        assertEquals("2 Marina Rd", text(delivery, R.id.tvAddress));
        assertEquals("Your OTP is : " + order.tasks.get(1).get("customer_task_otp").getAsInt(),
                text(delivery, R.id.task_details_fragment_tv_otp));
    }
}

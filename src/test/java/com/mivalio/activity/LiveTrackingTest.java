/*
 * Tests the order details screen while an agent is tracked: the travel time before the start, a
 * map marker that follows the positions published for the order, the map growing to full screen
 * and back, and the stop notice on completion. moveTo publishes a position through the admin
 * endpoint and polls markerAt until the marker matches. map waits for the details screen's map
 * fragment to deliver its GoogleMap. One test also checks that leaving the screen unbinds its
 * tracking service and stops its refresh broadcasts.
 */
package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.OrderApi;
import com.mivalio.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Following the agent: the travel time, the map's marker moved by the positions the agent publishes, the map's size, the screen's end. */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    /**
     * Positions are compared within 1e-6 degrees, since they pass through text and doubles on the
     * way to the marker.
     */
    private static boolean markerAt(GoogleMap map, double lat, double lng) {
        return map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - lat) < 1e-6
                && Math.abs(m.getPosition().longitude - lng) < 1e-6);
    }

    /** Publishes the agent's position until the map's marker has moved to it. */
    private static void moveTo(String order, GoogleMap map, double lat, double lng) throws Exception {
        // Republishes up to ten times, waiting up to 3 seconds each time, in case a message
        // arrives before the screen is listening. The final assert fails if the marker never
        // moves.
        for (int i = 0; i < 10 && !markerAt(map, lat, lng); i++) {
            admin("move", "order=" + order + "&path=" + lat + "," + lng);
            Phone.waitFor(() -> markerAt(map, lat, lng), 3000);
        }
        assertTrue(markerAt(map, lat, lng));
    }

    /** The details screen's map, once it is ready. */
    private static GoogleMap map(Activity details) {
        // getMapAsync delivers the map in a callback, so a one-element array carries it out of the
        // lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void agentWithNoPathYetShowsAtTheFirstPositionPublished() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        agent(id, "assign", "start");
        OrderApi.Order order = order(id);
        synchronized (Phone.server().store) {
            // Clearing the path under the store's lock means the agent has no position when the
            // screen opens.
            order.path.asList().clear();
        }
        GoogleMap map = map(OrderDetailsTest.open(user));
        for (int i = 0; i < 10 && !markerAt(map, 6.442, 3.382); i++) {
            // The location field holds a JSON string of a lat/lng array inside the JSON message,
            // so its inner quotes are escaped twice.
            Phone.server().publish(order.topic(), "[{\"location\":\"[{\\\"lat\\\":6.442,\\\"lng\\\":3.382}]\"}]");
            Phone.waitFor(() -> markerAt(map, 6.442, 3.382), 3000);
        }
        assertTrue(markerAt(map, 6.442, 3.382));
    }

    @Test
    public void leftScreenEndsItsRefreshesAndItsTrackingBinding() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        agent(id, "assign", "start");
        ActivityController<TaskDetailsActivity> details = detailsScreen(user);
        details.setup();
        GoogleMap map = map(details.get());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The first marker and a bound service must both be present before the screen is left, so
        // their absence afterwards shows the teardown.
        until(() -> markerAt(map, 6.44, 3.38) && !app.getBoundServiceConnections().isEmpty());

        details.pause().stop().destroy();
        // Destroying the screen must release its service binding.
        assertTrue(app.getBoundServiceConnections().isEmpty());
        int[] refreshes = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("refresh_screen"));
        // The 61 seconds of idle time must pass with no refresh_screen broadcast once the screen
        // is gone.
        Phone.idle(61000);
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void startedOrderShowsTheAgentMovingOnTheMap() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        agent(id, "assign");
        Activity details = OrderDetailsTest.open(user);
        // Before the start, only the travel time is shown and the map stays hidden.
        until(() -> text(details, R.id.tvFleetDistTravelled).equals("3 mins"));
        assertEquals(View.GONE, details.findViewById(R.id.rlMap).getVisibility());

        agent(id, "start");
        // 30 seconds of idle time pass after the start before the map is expected to show.
        Phone.idle(30000);
        until(() -> details.findViewById(R.id.rlMap).getVisibility() == View.VISIBLE);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null && markerAt(map[0], 6.44, 3.38));
        moveTo(id, map[0], 6.442, 3.382);
        moveTo(id, map[0], 6.446, 3.386);

        View rlMap = details.findViewById(R.id.rlMap);
        tap(details.findViewById(R.id.rlTrack));
        int screenHeight = details.getResources().getDisplayMetrics().heightPixels;
        // Tracking grows the map to the full display height, and back shrinks it to 162 dp.
        until(() -> rlMap.getLayoutParams().height == screenHeight);
        tap(details.findViewById(R.id.llBack));
        until(() -> rlMap.getLayoutParams().height == Utils.convertDpToPixels(details, 162));

        agent(id, "complete");
        // Completing the order shows the toast saying that sharing was stopped.
        until(() -> details.getString(R.string.sharing_stopped_by_user).equals(ShadowToast.getTextOfLatestToast()));
    }
}

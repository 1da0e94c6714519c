package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Following the agent: the travel time, the map's marker moved by the positions the agent publishes, the map's size. */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    private static boolean markerAt(GoogleMap map, double lat, double lng) {
        return map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - lat) < 1e-6
                && Math.abs(m.getPosition().longitude - lng) < 1e-6);
    }

    /** Publishes the agent's position until the map's marker has moved to it. */
    private static void moveTo(String order, GoogleMap map, double lat, double lng) throws Exception {
        for (int i = 0; i < 10 && !markerAt(map, lat, lng); i++) {
            admin("move", "order=" + order + "&path=" + lat + "," + lng);
            Phone.waitFor(() -> markerAt(map, lat, lng), 3000);
        }
        assertTrue(markerAt(map, lat, lng));
    }

    @Test
    public void startedOrderShowsTheAgentMovingOnTheMap() throws Exception {
        UserData user = signIn();
        String id = book(NEAR);
        agent(id, "assign");
        Activity details = OrderDetailsTest.open(user);
        until(() -> text(details, R.id.tvFleetDistTravelled).equals("3 mins"));
        assertEquals(View.GONE, details.findViewById(R.id.rlMap).getVisibility());

        agent(id, "start");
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
        until(() -> rlMap.getLayoutParams().height == screenHeight);
        tap(details.findViewById(R.id.llBack));
        until(() -> rlMap.getLayoutParams().height == Utils.convertDpToPixels(details, 162));

        agent(id, "complete");
        until(() -> details.getString(R.string.sharing_stopped_by_user).equals(ShadowToast.getTextOfLatestToast()));
    }
}

package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.TrackerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrackingJobsTest extends AppTestCase {

    /** Signs in, picks the device in Home's detail list and opens the drawer item, as the user does. */
    private Activity open(int menuId, int devicePosition) throws Exception {
        signIn("demo1234", "demo1234");
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView detail = home.findViewById(R.id.rv_devices_detail);
        waitFor(() -> detail.getAdapter() != null && detail.getChildCount() == 3);
        detail.getChildAt(devicePosition).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = home.findViewById(R.id.nav_menu_view);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemIdAtPosition(i) == menuId) menu.performItemClick(null, i, menuId);
        }
        drawer.closeDrawer(GravityCompat.START, false);
        return follow(home);
    }

    private static GoogleMap map(Activity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((android.support.v7.app.AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void trackerShowsLastPointThenFollowsNewReports() throws Exception {
        Activity tracker = open(R.id.menu_real_time_track, 0);
        assertTrue(tracker instanceof TrackerActivity);
        GoogleMap map = map(tracker);
        List<Marker> markers = map.getMarkers();
        waitFor(() -> markers.size() == 1 && text(tracker, R.id.tracker_device_address).contains("Amphitheatre"));
        assertEquals(new LatLng(37.4218, -122.0839), markers.get(0).getPosition());
        assertEquals("37.4218", text(tracker, R.id.last_location_lat));
        assertEquals("-122.0839", text(tracker, R.id.last_location_lng));
        assertEquals("Battery: 87%", text(tracker, R.id.tracker_device_battery));
        assertEquals("Satellites: 9", text(tracker, R.id.tracker_device_satellite));

        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled); // the first poll's reply comes in
        long now = System.currentTimeMillis() / 1000;
        server.report(new JSONObject().put("SerialNumber", "861234567890123").put("Lat", 37.4230).put("Lng", -122.0850).put("GPSTime", now - 2));
        server.report(new JSONObject().put("SerialNumber", "861234567890123").put("Lat", 37.4240).put("Lng", -122.0860).put("GPSTime", now - 1));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        waitFor(() -> markers.get(0).getPosition().equals(new LatLng(37.4240, -122.0860)));
        Polyline track = map.getPolylines().get(0);
        assertEquals(Color.RED, track.getColor());
        assertEquals(3, track.getPoints().size());
        assertEquals("37.424", text(tracker, R.id.last_location_lat));
    }
}

/*
 * Tests of the real-time tracker, navigation, location history and device switching, each reaching
 * its screen as a user would: Home, a device in the detail list, then a drawer entry. New device
 * positions go to the server through report. Phone positions go in through the shadow
 * LocationManager, and a return to a screen is played by leaveAndReturn. Results are read from the
 * map's markers and polylines, the panel's text views, toasts and dialogs. Device positions 0 to 2
 * are the three devices that Home's detail list waits for.
 */
package com.telvario.vehicle.usanew;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.telvario.vehicle.usanew.services.FetchAddressIntentService;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.LocationHistoryActivity;
import com.telvario.vehicle.usanew.ui.activity.NavigatingActivity;
import com.telvario.vehicle.usanew.ui.activity.TrackerActivity;
import com.telvario.vehicle.usanew.ui.fragment.ChooseOtherDeviceFragment;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingJobsTest extends AppTestCase {

    /** Signs in, picks the device in Home's detail list and opens the drawer item, as the user does. */
    private Activity open(int menuId, int devicePosition) throws Exception {
        return fromDrawer(chosen(devicePosition), menuId);
    }

    private HomeActivity chosen(int devicePosition) throws Exception {
        HomeActivity home = home(null);
        RecyclerView detail = home.findViewById(R.id.rv_devices_detail);
        // All three devices must be shown before a child is clicked, since getChildAt returns null
        // for an index that is not there yet.
        waitFor(() -> detail.getAdapter() != null && detail.getChildCount() == 3);
        detail.getChildAt(devicePosition).performClick();
        return home;
    }

    /** The user leaves the screen and comes back to it. */
    private static void leaveAndReturn(Activity screen) {
        // Pause, stop, restart, start and resume run in the order the platform uses when a screen
        // is left and reopened, so the screen's code tied to those callbacks runs as it would on a
        // real return.
        Instrumentation run = InstrumentationRegistry.getInstrumentation();
        run.callActivityOnPause(screen);
        run.callActivityOnStop(screen);
        run.callActivityOnRestart(screen);
        run.callActivityOnStart(screen);
        run.callActivityOnResume(screen);
    }

    private static void assertNear(double lat, double lng, LatLng at) {
        // A tolerance of 1e-5 degrees, because route end points need not equal the input
        // coordinates exactly.
        assertEquals(lat, at.latitude, 1e-5);
        assertEquals(lng, at.longitude, 1e-5);
    }

    private void report(String serial, double lat, double lng, long time) throws Exception {
        // Each point is JSON with SerialNumber, Lat, Lng and GPSTime; callers pass GPSTime in
        // seconds.
        server.report(new JSONObject().put("SerialNumber", serial).put("Lat", lat).put("Lng", lng).put("GPSTime", time));
    }

    @Test
    public void trackerShowsLastPointThenFollowsNewReports() throws Exception {
        Activity tracker = open(R.id.menu_real_time_track, 0);
        assertTrue(tracker instanceof TrackerActivity);
        GoogleMap map = map(tracker);
        List<Marker> markers = map.getMarkers();
        // Waits for the single marker and for an address containing "Amphitheatre".
        waitFor(() -> markers.size() == 1 && text(tracker, R.id.tracker_device_address).contains("Amphitheatre"));
        assertEquals(new LatLng(37.4218, -122.0839), markers.get(0).getPosition());
        assertEquals("37.4218", text(tracker, R.id.last_location_lat));
        assertEquals("-122.0839", text(tracker, R.id.last_location_lng));
        assertEquals("Battery: 87%", text(tracker, R.id.tracker_device_battery));
        assertEquals("Satellites: 9", text(tracker, R.id.tracker_device_satellite));

        settle(); // the first poll's reply (the last point alone) comes in before the new points
        leaveAndReturn(tracker); // polling goes on after the user comes back
        // Epoch seconds; the two reports are 2 and 1 seconds old, so they come after the last
        // point and in that order.
        long now = System.currentTimeMillis() / 1000;
        report("861234567890123", 37.4230, -122.0850, now - 2);
        report("861234567890123", 37.4240, -122.0860, now - 1);
        // Eight seconds of main-looper time leave room for polling to pick up both reports.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        waitFor(() -> markers.get(0).getPosition().equals(new LatLng(37.4240, -122.0860)));
        Polyline track = map.getPolylines().get(0);
        assertEquals(Color.RED, track.getColor());
        // Three points: the first last point plus the two new reports, with the marker moved to
        // the newest.
        assertEquals(3, track.getPoints().size());
        // The panel shows 37.4240 as "37.424".
        assertEquals("37.424", text(tracker, R.id.last_location_lat));
    }

    @Test
    public void trackerFailedFirstRequestClosesLoadingAndStartsOnReturn() throws Exception {
        HomeActivity home = chosen(0);
        // Nothing listens on loopback port 1, so the tracker's first request fails.
        BackendServer.pointAppAt("http://127.0.0.1:1/"); // nothing answers there
        Activity tracker = fromDrawer(home, R.id.menu_real_time_track);
        // The loading dialog is taken as soon as the tracker opens, so it can be checked as closed
        // after the error toast.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> tracker.getString(R.string.word_request_error).equals(toast()));
        assertFalse(loading.isShowing());
        // pointApp sends the app back to the server before the return, so the request made on
        // resume succeeds.
        server.pointApp();
        leaveAndReturn(tracker);
        List<Marker> markers = map(tracker).getMarkers();
        waitFor(() -> markers.size() == 1);
    }

    @Test
    public void positionRequestAsksForMissingPhoneThenStartsSms() throws Exception {
        AppCompatActivity tracker = (AppCompatActivity) open(R.id.menu_real_time_track, 2); // Bike has no phone
        tracker.findViewById(R.id.request_satellite_location_container).findViewById(R.id.iv_request_location).performClick();
        View ask = dialog(tracker, ""); // CheckDevicePhoneNumber
        // Country code 1 and the number are joined into "16505550103", the number asserted for the
        // SMS below.
        type(ask, R.id.check_device_country_code, "1");
        type(ask, R.id.check_device_phone_number, "6505550103");
        ask.findViewById(R.id.check_device_save).performClick();
        // The typed number is stored on the device at position 2.
        assertEquals("6505550103", DeviceUtils.getDevicesList().get(2).getPhoneNumber());

        // Buttons and commands pair by index: the satellite request sends "*getpos**GPRS*2" and
        // the station request sends "*getposl**GPRS*2".
        int[] buttons = {R.id.request_satellite_location_container, R.id.request_station_location_container};
        String[] commands = {"*getpos**GPRS*2", "*getposl**GPRS*2"};
        for (int i = 0; i < 2; i++) {
            tracker.findViewById(buttons[i]).findViewById(R.id.iv_request_location).performClick();
            // Each request asks for confirmation before the SMS is started.
            positive();
            assertSms(tracker, "16505550103", commands[i]);
        }
    }

    /** Hands in the phone's fix again and again until the condition holds. */
    private static void fixesUntil(LocationManager lm, Location fix, Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            boolean holds = condition.call();
            // A location is handed in only while the condition is false, so none is added after it
            // holds.
            if (!holds) shadowOf(lm).simulateLocation(fix);
            return holds;
        });
    }

    @Test
    public void navigatingDrawsRouteFromPhoneToDevice() throws Exception {
        // The permission is granted before the screen opens, so the screen can ask for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity nav = open(R.id.menu_navigating, 0);
        assertTrue(nav instanceof NavigatingActivity);
        GoogleMap map = map(nav);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.3946);
        fix.setLongitude(-122.0762);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) nav.getSystemService(Context.LOCATION_SERVICE);
        settle(); // the device's point is in; two fixes come before the route
        // The two locations handed in here come before the route, as the comment above says.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(lm).simulateLocation(fix);
        // Fixes come until one finds the device's point in (the panel fills then).
        fixesUntil(lm, fix, () -> text(nav, R.id.last_location_lat).equals("37.4218"));
        waitFor(() -> map.getPolylines().size() == 1 && text(nav, R.id.tracker_device_address).contains("Amphitheatre"));
        // The power comes by its own reply and shows on the next fix after it: fixes come until it does.
        fixesUntil(lm, fix, () -> text(nav, R.id.tracker_device_battery).equals("Battery: 87%"));
        // Two markers: the device's point first, then the phone's location.
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(37.4218, -122.0839), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(37.3946, -122.0762), map.getMarkers().get(1).getPosition());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(Color.parseColor("#7F8082"), map.getPolylines().get(0).getColor());
        // The route runs from the phone's location to the device's point.
        assertNear(37.3946, -122.0762, route.get(0));
        assertNear(37.4218, -122.0839, route.get(route.size() - 1));

        leaveAndReturn(nav); // the phone's fix comes again, so no location failure shows
        // Twenty-one seconds is the wait after which the next test sees the failure dialog; here
        // no dialog text may show.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals("", dialogText());
    }

    @Test
    public void navigatingWithoutPhoneFixShowsFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity nav = open(R.id.menu_navigating, 0);
        // No phone location is ever handed in, so after 21 seconds navigating_get_location_failure
        // must show.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals(nav.getString(R.string.navigating_get_location_failure), dialogText());
    }

    /** Picks the day and the start and end times in the screen's own pickers, then searches. */
    private static void search(LocationHistoryActivity history, Calendar day, int startHour, int endHour) throws Exception {
        history.findViewById(R.id.location_history_day_indicator).performClick();
        ShadowLooper.idleMainLooper();
        // After the looper runs the tap, the date picker is found by its tag "datePickerDialog".
        pickDay((DatePickerDialog) history.getFragmentManager().findFragmentByTag("datePickerDialog"), day);
        // Each pair is an indicator's id and the hour to set, always on the hour.
        int[][] times = {{R.id.location_history_start_time_indicator, startHour}, {R.id.location_history_end_time_indicator, endHour}};
        for (int[] time : times) {
            history.findViewById(time[0]).performClick();
            ShadowLooper.idleMainLooper();
            TimePickerDialog picker = (TimePickerDialog) history.getFragmentManager().findFragmentByTag("timePickerDialog");
            ((RadialPickerLayout) picker.getView().findViewById(R.id.time_picker)).setTime(new Timepoint(time[1], 0));
            picker.getView().findViewById(R.id.ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        history.findViewById(R.id.location_history_search_btn).performClick();
    }

    private static Calendar yesterdayAt(int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        return day;
    }

    @Test
    public void historyDrawsRouteAndShowsTappedPoint() throws Exception {
        // Three reports at 9:00, 9:05 and 9:10 yesterday, at latitudes 37.400, 37.405 and 37.410.
        for (int minute = 0; minute <= 10; minute += 5) {
            report("861234567890123", 37.40 + minute / 1000.0, -122.08, yesterdayAt(9, minute).getTimeInMillis() / 1000);
        }
        LocationHistoryActivity history = (LocationHistoryActivity) open(R.id.menu_location_history, 0);
        GoogleMap map = map(history);
        // An 8 to 10 range on that day takes in all three reports.
        search(history, yesterdayAt(9, 0), 8, 10);
        waitFor(() -> dialogText().equals(history.getString(R.string.history_show)));
        // Confirming the history_show dialog draws the points.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_positive).performClick();
        assertEquals(3, map.getMarkers().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // Marker 2 is the 9:10 point at 37.41.
        assertEquals(new LatLng(37.41, -122.08), map.getMarkers().get(2).getPosition());

        map.clickMarker(map.getMarkers().get(2));
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent lookup = started.get(started.size() - 1); // the tap's address lookup, run as the platform would
        assertEquals(37.41, lookup.getDoubleExtra("lat", 0), 1e-9);
        // The service is built and its intent handled directly, so its answer reaches the screen
        // before the panel is read.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
        ShadowLooper.idleMainLooper();
        // The panel shows the tapped point's time, 9:10 on a 12-hour clock.
        assertEquals("9:10 AM", text(history, R.id.i_location_history_time));
        assertEquals("No Data", text(history, R.id.i_location_history_address)); // Robolectric's Geocoder knows no address
    }

    @Test
    public void historyRejectsEndBeforeStartAndReportsEmptyRange() throws Exception {
        LocationHistoryActivity history = (LocationHistoryActivity) open(R.id.menu_location_history, 0);
        // An end of 8 before a start of 10 is refused with history_time_error_above, asserted with
        // no wait.
        search(history, yesterdayAt(9, 0), 10, 8);
        assertEquals(history.getString(R.string.history_time_error_above), toast());
        // This test made no reports, so the 10 to 11 range finds nothing and history_no_data
        // shows.
        search(history, yesterdayAt(9, 0), 10, 11);
        waitFor(() -> dialogText().equals(history.getString(R.string.history_no_data)));
    }

    @Test
    public void menuSwitchesTrackingToAnotherDevice() throws Exception {
        AppCompatActivity tracker = (AppCompatActivity) open(R.id.menu_real_time_track, 0);
        Toolbar toolbar = tracker.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu item is handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_other_device, 0));
        ShadowLooper.idleMainLooper();
        ChooseOtherDeviceFragment choose = (ChooseOtherDeviceFragment) tracker.getSupportFragmentManager().findFragmentByTag("ChooseOtherDeviceFragment");
        RecyclerView list = choose.getView().findViewById(R.id.choose_device_list);
        waitFor(() -> list.getChildCount() == 3);
        // Picking row 1 stores that device's serial as current_device and finishes the tracker.
        list.getChildAt(1).findViewById(R.id.device_item_display_name).performClick();
        assertEquals("861234567890456", PreferencesUtils.getInstance().getString("current_device"));
        assertTrue(tracker.isFinishing());

        // The screen started next is a new TrackerActivity, which shows the picked device at
        // 37.4140, -122.0775.
        Activity next = follow(tracker);
        assertTrue(next instanceof TrackerActivity);
        List<Marker> markers = map(next).getMarkers();
        waitFor(() -> markers.size() == 1);
        assertEquals(new LatLng(37.4140, -122.0775), markers.get(0).getPosition());
    }
}

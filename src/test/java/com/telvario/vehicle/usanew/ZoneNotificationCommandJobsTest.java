/*
 * Drives the zone list, zone creation and detail screens, device binding, zone deletion,
 * notification list, push switch and online command screens under Robolectric; every test starts
 * at the home screen for a device and opens its screen from the drawer. Views, menu items and
 * dialogs are driven directly, and waitFor polls until asynchronous loading has updated the UI.
 * Some tests change the JVM's default time zone or locale, and restoreTimeZone puts both back
 * after each test. The helpers ok, marked and confirm wrap repeated dialog and row steps.
 */
package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.ZoneItem;
import com.telvario.vehicle.usanew.mode.model.ZoneAlertsModel;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.NewZoneActivity;
import com.telvario.vehicle.usanew.ui.activity.NotificationsActivity;
import com.telvario.vehicle.usanew.ui.activity.OnlineCommandActivity;
import com.telvario.vehicle.usanew.ui.activity.ZoneAlertsActivity;
import com.telvario.vehicle.usanew.util.ServerEnum;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZoneNotificationCommandJobsTest extends AppTestCase {
    /**
     * With BIKE the first command asks for the device phone number, while with CAR the SMS goes
     * straight to 16505550101, so the command tests depend on the two devices' seeded data
     * differing.
     */
    private static final String CAR = "861234567890123", BIKE = "861234567890789";
    /**
     * Captured when the class loads, before any test changes the defaults, so restoreTimeZone can
     * restore the JVM-wide values.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void restoreTimeZone() {
        // TimeZone and Locale defaults are JVM-wide, so without this the German locale or the
        // "noon" zone would carry into later tests in the same run.
        TimeZone.setDefault(ZONE);
        Locale.setDefault(LOCALE);
    }

    @Test
    public void zonesListShowsMapsAndDistancesAndRefreshReloads() throws Exception {
        ZoneAlertsActivity zones = (ZoneAlertsActivity) fromDrawer(home(CAR), R.id.menu_alerts);
        final ListView list = zones.findViewById(android.R.id.list);
        // The wait also requires the second row's distance to differ from "0m", so the 3000m check
        // below is not made before that row's value has changed.
        waitFor(() -> list.getCount() == 2 && !text(list.getChildAt(1), R.id.zone_device_distance).equals("0m"));
        assertEquals("Home", text(list.getChildAt(0), R.id.zone_name));
        assertEquals("0m", text(list.getChildAt(0), R.id.zone_device_distance));
        assertEquals("3000m", text(list.getChildAt(1), R.id.zone_device_distance));
        // map(...) is given the row's getMapAsync method; its first circle must sit at latitude
        // 37.3894 with a radius of 600 m, within 2 m.
        Circle circle = map(((MapView) list.getChildAt(1).findViewById(R.id.map_view))::getMapAsync).getCircles().get(0);
        assertEquals(37.3894, circle.getCenter().latitude, 1e-6);
        assertEquals(600, circle.getRadius(), 2);

        // org.json accepts the unquoted keys; School is added through ZoneAlertsModel, outside the
        // screen, so only the refresh menu item can bring it in as the third row.
        JSONArray school = new JSONArray("[{Lat:37.40,Lng:-122.08},{Lat:37.40,Lng:-122.07}]");
        reply(r -> new ZoneAlertsModel().addNewFence("School", school, 1, "WGS84", r));
        shadowOf(zones).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> list.getCount() == 3);
        assertEquals("School", ((ZoneItem) list.getItemAtPosition(2)).getName());
    }

    @Test
    public void createZoneFollowsMapCentreRadiusAndAddressSearch() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a comma is the decimal separator here
        ZoneAlertsActivity zones = (ZoneAlertsActivity) fromDrawer(home(CAR), R.id.menu_alerts);
        final ListView list = zones.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        shadowOf(zones).clickMenuItem(R.id.alert_add_new_zone);
        final NewZoneActivity add = (NewZoneActivity) follow(zones);
        GoogleMap map = map(add);
        Circle circle = map.getCircles().get(0);
        // The new zone's circle starts at 500 m.
        assertEquals(500, circle.getRadius(), 0);

        // NaN keeps the zoom; the camera listener fires and the screen must recentre the circle on
        // the new target.
        map.moveCameraTo(new LatLng(37.41, -122.09), Float.NaN);
        assertEquals(new LatLng(37.41, -122.09), circle.getCenter());
        ((SeekBar) add.findViewById(R.id.sb_radius_control)).setProgress(250);
        // Progress 250 moves the radius from 500 m to 750 m.
        assertEquals(750, circle.getRadius(), 0);

        click(add, R.id.btn_search);
        type(add, R.id.search_view_address, "Computer History");
        final ListView suggestions = add.findViewById(R.id.suggestion_address_list);
        waitFor(() -> suggestions.getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        assertEquals(new LatLng(37.4143, -122.0774), circle.getCenter());

        // Saving without a name must stay on the screen and show the zone_name_empty toast.
        click(add, R.id.btn_new_zone_save);
        assertEquals(add.getString(R.string.zone_name_empty), toast());
        type(add, R.id.edit_new_zone_name, "Museum");
        click(add, R.id.btn_new_zone_save);
        waitFor(add::isFinishing);
        // Robolectric does not pass a finished activity's result back to its caller by itself, so
        // the test hands add's intent and result code to zones, which then reloads to three rows.
        shadowOf(zones).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        waitFor(() -> list.getCount() == 3);
        ZoneItem made = (ZoneItem) list.getItemAtPosition(2);
        assertEquals("Museum", made.getName());
        assertEquals(37.4143, made.getCenter().latitude, 1e-6);
        assertEquals(750, made.getRadiusMeters(), 2);
    }

    @Test
    public void polygonZoneDetailMovesToAPickedAddress() throws Exception {
        HomeActivity home = home(CAR);
        JSONArray school = new JSONArray("[{Lat:37.40,Lng:-122.08},{Lat:37.40,Lng:-122.07},{Lat:37.41,Lng:-122.07}]");
        reply(r -> new ZoneAlertsModel().addNewFence("School", school, 2, "WGS84", r));
        ZoneAlertsActivity zones = (ZoneAlertsActivity) fromDrawer(home, R.id.menu_alerts);
        final ListView list = zones.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 3);
        list.performItemClick(null, 2, 0);
        NewZoneActivity detail = (NewZoneActivity) follow(zones);
        GoogleMap map = map(detail);
        // The stub map keeps no polygons, so for this polygon zone only the absence of a circle
        // can be checked.
        assertTrue(map.getCircles().isEmpty());
        click(detail, R.id.btn_search);
        type(detail, R.id.search_view_address, "Computer History");
        final ListView suggestions = detail.findViewById(R.id.suggestion_address_list);
        waitFor(() -> suggestions.getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        // With no circle to move, the picked address is checked through the camera target instead.
        assertEquals(new LatLng(37.4143, -122.0774), map.getCameraPosition().target);
    }

    @Test
    public void zoneDevicesBindAndUnbindAfterConfirm() throws Exception {
        ZoneAlertsActivity zones = (ZoneAlertsActivity) fromDrawer(home(CAR), R.id.menu_alerts);
        final ListView list = zones.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = follow(zones);
        final RecyclerView devices = detail.findViewById(R.id.new_zone_users);
        // The first zone starts bound to row 0 and not to row 1.
        waitFor(() -> marked(devices, 0));
        assertFalse(marked(devices, 1));

        // Row 1 is bound and row 0 unbound, each confirmed in the app's dialog, which swaps the
        // bindings.
        tapRow(devices, 1);
        confirm(detail.getString(R.string.zone_bind_success));
        tapRow(devices, 0);
        confirm(detail.getString(R.string.zone_unbind_success));

        // A fresh screen opened with the same intent reloads the bindings, proving the swap was
        // stored: row 1 marked, row 0 not.
        final RecyclerView again = start(NewZoneActivity.class, detail.getIntent()).findViewById(R.id.new_zone_users);
        waitFor(() -> marked(again, 1));
        assertFalse(marked(again, 0));
    }

    @Test
    public void deleteZonesUntilTheListIsEmpty() throws Exception {
        ZoneAlertsActivity zones = (ZoneAlertsActivity) fromDrawer(home(CAR), R.id.menu_alerts);
        final ListView list = zones.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        // Puts the list into removal mode so each row shows its real remove button.
        click(zones, R.id.btn_remove_zone);
        // Two passes, left = 1 then 0: each deletes the current first row, confirms, and waits for
        // the count to drop; count is a final copy because the lambda needs one.
        for (int left = 1; left >= 0; left--) {
            final int count = left;
            list.getChildAt(0).findViewById(R.id.btn_real_remove_zone).performClick();
            positive();
            waitFor(() -> list.getCount() == count);
        }
        assertEquals(zones.getString(R.string.word_delete_success), toast());
    }

    /** Also the regression test for the type-41 slip: the car's seeded events of today include type 41. */
    @Test
    public void notificationsOfADayNewestFirstForThisOrAnotherDevice() throws Exception {
        // The events are seeded minutes before now; a zone where it is noon keeps them on today's date.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000 - System.currentTimeMillis() % 86400000), "noon"));
        // The offset is 12 h minus the time since UTC midnight: at 09:00 UTC that is 43200000 -
        // 32400000 = 10800000 ms, +3 h, so local time is 12:00.
        final NotificationsActivity notes = (NotificationsActivity) fromDrawer(home(CAR), R.id.menu_notifications);
        final RecyclerView events = notes.findViewById(R.id.recycler_view_notifications);
        final SwipeRefreshLayout refresh = notes.findViewById(R.id.refresh_notification_layout);
        waitFor(() -> events.getAdapter() != null && events.getChildCount() > 1);
        assertEquals("Event: Enter Fence Alert", text(events.getChildAt(0), R.id.notification_type));
        assertEquals("Event: Over Speed Alert", text(events.getChildAt(1), R.id.notification_type));
        // Four of today's events in all, with Enter Fence shown before Over Speed.
        assertEquals(4, events.getAdapter().getItemCount());

        // Pull-to-refresh of the same day must still give four items, not add duplicates; the wait
        // ends when the activity clears the indicator.
        refresh.setRefreshing(true);
        notes.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(4, events.getAdapter().getItemCount());

        shadowOf(notes).clickMenuItem(R.id.menu_other_device);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the device list is chosen and confirmed; that device has two events, SOS
        // first.
        positive();
        waitFor(() -> events.getAdapter().getItemCount() == 2);
        assertEquals("Event: SOS Alert", text(events.getChildAt(0), R.id.notification_type));

        shadowOf(notes).clickMenuItem(R.id.menu_select_date);
        // The picker is looked up by its "DatePickerDialog" tag in the framework fragment manager,
        // waiting until it has been added.
        waitFor(() -> notes.getFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        DatePickerDialog picker = (DatePickerDialog) notes.getFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDay(picker, yesterday);
        // Yesterday, counted in the noon zone, has no events, so the empty view shows and the
        // adapter holds none.
        waitFor(() -> notes.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, events.getAdapter().getItemCount());
    }

    @Test
    public void pushSwitchSubscribesAndIsKeptAcrossStarts() throws Exception {
        // Cleared so the assertion sees only topics subscribed during this test.
        FirebaseMessaging.getTopics().clear();
        NotificationsActivity notes = (NotificationsActivity) fromDrawer(home(CAR), R.id.menu_notifications);
        ((Switch) notes.findViewById(R.id.notification_switch)).performClick();
        assertEquals(Collections.singleton("PUSH_1"), FirebaseMessaging.getTopics());

        // After clearing, a fresh HomeActivity must subscribe to PUSH_1 again, so the switch's
        // state is stored and applied at start.
        FirebaseMessaging.getTopics().clear();
        start(HomeActivity.class, null);
        assertEquals(Collections.singleton("PUSH_1"), FirebaseMessaging.getTopics());
        Switch again = start(NotificationsActivity.class, notes.getIntent()).findViewById(R.id.notification_switch);
        // A new notifications screen shows the switch still on; turning it off must leave no
        // topics.
        assertTrue(again.isChecked());
        again.performClick();
        assertTrue(FirebaseMessaging.getTopics().isEmpty());
    }

    @Test
    public void onlineCommandAsksForThePhoneThenOpensTheSmsApp() throws Exception {
        final OnlineCommandActivity commands = (OnlineCommandActivity) fromDrawer(home(BIKE), R.id.menu_command);
        final RecyclerView list = commands.findViewById(R.id.command_list);
        // More than six rows are needed because row 6 is used below.
        waitFor(() -> list.getChildCount() > 6);
        list.getChildAt(1).findViewById(R.id.command_item).performClick();
        View phone = dialog(commands, "");
        type(phone, R.id.check_device_country_code, "1");
        type(phone, R.id.check_device_phone_number, "6505550103");
        phone.findViewById(R.id.check_device_save).performClick();
        positive();
        ok(commands, null);
        // The number is country code "1" joined to "6505550103".
        assertSms(commands, "16505550103", "*getpos**GPRS*2");

        list.getChildAt(6).findViewById(R.id.command_item).performClick();
        positive();
        // An empty interval is refused with a toast and the options stay open, so OK can be
        // pressed again with 30.
        ok(commands, "");
        assertEquals(commands.getString(R.string.command_value_empty), toast());
        ok(commands, "30");
        assertSms(commands, "16505550103", "*checkm*30**GPRS*2");

        list.getChildAt(6).findViewById(R.id.command_item).performClick();
        positive();
        // Choosing off sends 0 in place of the interval.
        dialog(commands, "OnlineCommandFragment").findViewById(R.id.command_params_off).performClick();
        ok(commands, null);
        assertSms(commands, "16505550103", "*checkm*0**GPRS*2");
    }

    @Test
    public void onlineCommandOptionsOutliveRecreationAndNeedNoCountryCode() throws Exception {
        OnlineCommandActivity first = (OnlineCommandActivity) fromDrawer(home(CAR), R.id.menu_command);
        // A second instance under a controller, so it can be recreated while the options dialog is
        // open.
        ActivityController<OnlineCommandActivity> screen = Robolectric.buildActivity(OnlineCommandActivity.class, first.getIntent()).setup();
        RecyclerView list = screen.get().findViewById(R.id.command_list);
        waitFor(() -> list.getChildCount() > 6);
        list.getChildAt(1).findViewById(R.id.command_item).performClick();
        positive();
        dialog(screen.get(), "OnlineCommandFragment");
        screen.recreate(); // e.g. the screen is turned
        // The options dialog must still be found and work after recreation.
        ok(screen.get(), null);
        assertSms(screen.get(), "16505550101", "*getpos**GPRS*2");

        Intent noCode = new Intent(first.getIntent()).putExtra(ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.getValue(),
                new GPSDevice(CAR, "My Car", null, "6505550101"));
        // This device has a null country code, so the SMS goes to the bare number with no prefix.
        OnlineCommandActivity other = start(OnlineCommandActivity.class, noCode);
        RecyclerView commands = other.findViewById(R.id.command_list);
        waitFor(() -> commands.getChildCount() > 6);
        commands.getChildAt(1).findViewById(R.id.command_item).performClick();
        positive();
        dialog(other, "OnlineCommandFragment");
        ok(other, null);
        assertSms(other, "6505550101", "*getpos**GPRS*2");
    }

    /** Presses OK in the command's options, with the interval typed in first if one is given. */
    private static void ok(OnlineCommandActivity commands, String value) throws Exception {
        View options = dialog(commands, "OnlineCommandFragment");
        // null leaves the field untouched, while "" types an empty value.
        if (value != null) type(options, R.id.command_params_on_value, value);
        options.findViewById(R.id.ok).performClick();
    }

    private static boolean marked(RecyclerView devices, int row) {
        // The child count is checked first, since getChildAt gives null for a row not laid out
        // yet; the index counts laid-out children.
        return devices.getChildCount() > row && devices.getChildAt(row).findViewById(R.id.device_item_activated).getVisibility() == View.VISIBLE;
    }

    /** Confirms the app's message dialog and waits for the result message. */
    private static void confirm(final String result) throws Exception {
        // Presses the positive button of the latest dialog, then polls until the shown text equals
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_positive).performClick();
        waitFor(() -> result.equals(dialogText()));
    }
}

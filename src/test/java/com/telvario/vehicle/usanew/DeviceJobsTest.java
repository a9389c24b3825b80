/*
 * Drives the device screens against the test server: the home device lists and the map, the
 * settings list with delete, rename, phone and picture edits, and the device cache in DeviceUtils.
 * Tests sign in with AppTestCase.signIn and seed positions with server.report or add devices with
 * bind. They then build HomeActivity or SettingActivity directly through the private home and
 * settings helpers, which wait for the lists to load. Rows are tapped as touch events with tapRow
 * or clicked through their view holders. Screens started for a result get their answer through
 * Robolectric's receiveResult, which the tests call by hand.
 */
package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.telvario.vehicle.usanew.adapter.DeviceAdapter;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.mode.model.DeviceModel;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.ui.activity.DeviceProfileActivity;
import com.telvario.vehicle.usanew.ui.activity.DeviceProfileEditActivity;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.NavigatingActivity;
import com.telvario.vehicle.usanew.ui.activity.SettingActivity;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceJobsTest extends AppTestCase {
    /**
     * Base64 image bytes that the picture test writes into the crop's output file; the later pixel
     * checks compare against Color.RED.
     */
    private static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";
    /**
     * Serial numbers the tests expect at rows 0, 1 and 2 of the account's device list, in that
     * order.
     */
    private static final String CAR = "861234567890123", VAN = "861234567890456", BIKE = "861234567890789";

    @Test
    public void tappingADeviceMarksItOnTheMapOrToastsNoData() throws Exception {
        signIn("demo1234", "demo1234");
        // Binding a fourth device makes row 3 exist. The server has a position only for VAN, so
        // row 1 should give a marker and row 3 the no-data toast.
        bind("861234567890999:BINDME01");
        server.report(new JSONObject().put("SerialNumber", VAN).put("Lat", 37.5).put("Lng", -122.2));
        HomeActivity home = home().get();
        GoogleMap map = map(home);
        tapRow(list(home, R.id.rv_devices), 1);
        tapRow(list(home, R.id.rv_devices), 3); // before the first reply: each reply goes to its own row
        // Both replies must have been handled: one marker from row 1 and the no-data toast from
        // row 3.
        waitFor(() -> map.getMarkers().size() == 1 && home.getString(R.string.word_no_data).equals(toast()));
        // settle lets every outstanding reply finish, so the checks below see the final map: still
        // one marker at the reported coordinates.
        settle();
        assertEquals(37.5, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-122.2, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(1, map.getMarkers().size());
        DeviceAdapter rows = (DeviceAdapter) list(home, R.id.rv_devices).getAdapter();
        // The row that got a position stays activated and the no-data row does not, even though it
        // was tapped last.
        assertTrue(rows.isActivated(1));
        assertFalse(rows.isActivated(3));
    }

    @Test
    public void detailListSetsTheDeviceTheDrawerScreensGet() throws Exception {
        signIn("demo1234", "demo1234");
        HomeActivity home = home().get();
        // Clicking row 2 of the detail list stores BIKE as current_device.
        list(home, R.id.rv_devices_detail).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(BIKE, PreferencesUtils.getInstance().getString("current_device"));
        SettingActivity settings = (SettingActivity) fromDrawer(home, R.id.menu_settings);
        // The settings screen opened from the drawer receives that stored device as its
        // activated_device extra.
        assertEquals(BIKE, ((GPSDevice) settings.getIntent().getParcelableExtra("activated_device")).getSerialNumber());
    }

    @Test
    public void mapButtonsZoomSwitchTypeAndGoFullScreen() throws Exception {
        signIn("demo1234", "demo1234");
        HomeActivity home = home().get();
        GoogleMap map = map(home);
        click(home, R.id.iv_zoom_up);
        // The zoom is sampled after one click. Each further click must move it by exactly one
        // level, so up then down returns to the sample.
        float zoom = map.getCameraPosition().zoom;
        click(home, R.id.iv_zoom_up);
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-6);
        click(home, R.id.iv_zoom_down);
        assertEquals(zoom, map.getCameraPosition().zoom, 1e-6);
        // The type button toggles between normal and satellite maps.
        click(home, R.id.iv_map_type_switch);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(home, R.id.iv_map_type_switch);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // The full-screen button hides the action bar, and a second press shows it again.
        click(home, R.id.iv_map_screen_switch);
        assertFalse(home.getSupportActionBar().isShowing());
        click(home, R.id.iv_map_screen_switch);
        assertTrue(home.getSupportActionBar().isShowing());
    }

    @Test
    public void markerTapOpensTheProfileAndTrackNow() throws Exception {
        signIn("demo1234", "demo1234");
        // Gives CAR a position and a power value of 66, so tapping row 0 places one marker and the
        // profile shows 66%.
        server.report(new JSONObject().put("SerialNumber", CAR).put("Lat", 37.4221).put("Lng", -122.0842).put("PowerValue", 66));
        HomeActivity home = home().get();
        GoogleMap map = map(home);
        tapRow(list(home, R.id.rv_devices), 0);
        waitFor(() -> map.getMarkers().size() == 1);
        // Clicking the marker opens DeviceProfileActivity, and its address and battery lines fill
        // in from separate replies, hence two waits.
        map.clickMarker(map.getMarkers().get(0));
        DeviceProfileActivity profile = (DeviceProfileActivity) follow(home);
        TextView address = profile.findViewById(R.id.tracker_device_address);
        waitFor(() -> address.getText().toString().startsWith("1600 Amphitheatre Pkwy"));
        String battery = profile.getString(R.string.track_info_battery, "66%"); // set by the power's own reply
        waitFor(() -> battery.equals(text(profile, R.id.tracker_device_battery)));
        // Track now starts NavigatingActivity with the same device as activated_device.
        click(profile, R.id.track_now_btn);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(NavigatingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CAR, ((GPSDevice) next.getParcelableExtra("activated_device")).getSerialNumber());
    }

    @Test
    public void settingsDeletesADeviceAndHomeRefreshes() throws Exception {
        signIn("demo1234", "demo1234");
        // Home is kept as a controller so its lifecycle can be replayed later to make it reload
        // its list.
        ActivityController<HomeActivity> home = home();
        SettingActivity settings = settings().get();
        RecyclerView rows = list(settings, R.id.setting_device_list);
        // Deletes row 1 (VAN), and positive accepts the confirmation dialog.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.setting_master_control_delete_btn).performClick();
        positive();
        waitFor(() -> settings.getString(R.string.word_delete_success).equals(toast()));
        // The deletion must reach three places: the settings rows, the DeviceUtils cache and the
        // server's own list.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, DeviceUtils.getDevicesList().size());
        assertFalse(serverList().contains(VAN));
        // Replays the lifecycle of an activity the user returns to, so Home's restart path reloads
        // the list from the cache.
        home.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list(home.get(), R.id.rv_devices).getAdapter().getItemCount());
        for (int left = 1; left >= 0; left--) { // Home still opens once the last device is gone
            // The toast is reset each pass so waitFor sees this deletion's toast rather than the
            // one left by the previous deletion.
            ShadowToast.reset();
            // Row 0 is deleted on both passes, since each deletion shifts the remaining device to
            // the top.
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_master_control_delete_btn).performClick();
            positive();
            waitFor(() -> settings.getString(R.string.word_delete_success).equals(toast()));
        }
        home.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        // With no device left, Home still comes back and its detail list has zero rows.
        assertEquals(0, list(home.get(), R.id.rv_devices_detail).getAdapter().getItemCount());
        DeviceUtils.updateDevice(CAR, "Car"); // with no device stored, edits leave the cache empty
        DeviceUtils.updateDevicePhone(CAR, "1", "6505550199");
        DeviceUtils.removeDevice(new GPSDevice(CAR, "Car"));
        // getDevicesList returns null, not an empty list, when nothing is stored.
        assertEquals(null, DeviceUtils.getDevicesList());
    }

    /** Regression: DeviceAdapter.replaceData rebuilds its row states, and SettingPresenter.getAllDevice stops at a failure. */
    @Test
    public void mendedSlips() throws Exception {
        // Checks two behaviours: a device added from settings reaches both lists, and a failed
        // device query in settings shows a single failure toast.
        signIn("demo1234", "demo1234");
        ActivityController<HomeActivity> home = home();
        SettingActivity adder = settings().get();
        // The add-device item starts a screen for a result. The test binds the device itself and
        // answers that screen with RESULT_OK, which must make settings reload to four rows.
        shadowOf(adder).clickMenuItem(R.id.menu_add_device);
        bind("861234567890999:BINDME01");
        shadowOf(adder).receiveResult(shadowOf(adder).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> list(adder, R.id.setting_device_list).getAdapter().getItemCount() == 4);
        // After Home is restarted it must show all four devices, not the three it had before.
        home.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(4, list(home.get(), R.id.rv_devices).getAdapter().getItemCount());

        // Toasts are reset so the count below covers only the failing load.
        ShadowToast.reset();
        // Points every request at a path on the test server that serves no device list, so the
        // query made by the new settings screen fails.
        ServerEnum.URL_BASE.setValue(server.url() + "nowhere/");
        SettingActivity settings = start(SettingActivity.class, null);
        waitFor(() -> toast() != null);
        // Runs the looper one more second so that any further failure toast would appear; exactly
        // one may have been shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(settings.getString(R.string.word_query_device_failure), toast());
    }

    @Test
    public void renameDeviceUnlessUnchanged() throws Exception {
        signIn("demo1234", "demo1234");
        // The flag is cleared first so the final check proves that the rename set it.
        HomeActivity.hasUpdateDevice = false;
        ActivityController<SettingActivity> settings = settings();
        DeviceProfileEditActivity edit = edit(settings.get(), 0);
        // Saving the unchanged name is refused locally with profile_no_change.
        click(edit, R.id.change_profile_save_name);
        assertEquals(edit.getString(R.string.profile_no_change), toast());
        // A name containing a comma and a space must reach the server's list unchanged.
        type(edit, R.id.new_device_name, "Family Car, blue");
        click(edit, R.id.change_profile_save_name);
        waitFor(() -> edit.getString(R.string.word_update_success).equals(toast()));
        assertTrue(serverList().contains("Family Car, blue"));
        // Pausing and resuming makes settings reload: row 0 shows the new name and row 1 keeps its
        // old one.
        settings.pause().resume();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = list(settings.get(), R.id.setting_device_list);
        assertEquals("Family Car, blue", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.master_control_display_name));
        assertEquals("Delivery Van", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.master_control_display_name));
        assertTrue(HomeActivity.hasUpdateDevice);
    }

    @Test
    public void setDevicePhone() throws Exception {
        signIn("demo1234", "demo1234");
        DeviceProfileEditActivity edit = edit(settings().get(), 2);
        type(edit, R.id.device_country_code, "1");
        type(edit, R.id.device_phone_number, "6505550199");
        // The success toast is read at once after the click. The device at index 2 in the
        // DeviceUtils cache must be BIKE and carry the new number.
        click(edit, R.id.change_profile_save_sim);
        assertEquals(edit.getString(R.string.word_update_success), toast());
        GPSDevice bike = DeviceUtils.getDevicesList().get(2);
        assertEquals(BIKE, bike.getSerialNumber());
        assertEquals("6505550199", bike.getPhoneNumber());
    }

    @Test
    public void setDevicePictureByPickingAndCropping() throws Exception {
        signIn("demo1234", "demo1234");
        ActivityController<SettingActivity> settings = settings();
        DeviceProfileEditActivity edit = edit(settings.get(), 0);
        click(edit, R.id.change_profile_picture_btn);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The picture button starts the crop library's pick request.
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The picked content URI must be passed to CropImageActivity as its data, along with an
        // output file URI under EXTRA_OUTPUT.
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        home(); // Home lists the device (default picture) while its picture file waits, empty, for the crop
        Files.write(new File(output.getPath()).toPath(), Base64.getDecoder().decode(RED_PNG)); // what the crop writes
        // Returns the crop result naming the file that now holds the image, so the edit screen
        // takes it as the device picture.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        click(edit, R.id.change_profile_picture_btn); // a second pick whose crop is cancelled keeps the picture
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The cancelled second crop must leave the written file non-empty.
        assertTrue(new File(output.getPath()).length() > 0);
        // Settings reloads on resume, and the first pixel of row 0's picture must be red.
        settings.pause().resume();
        ShadowLooper.idleMainLooper();
        ImageView row = list(settings.get(), R.id.setting_device_list).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.setting_head_portrait);
        assertEquals(Color.RED, ((BitmapDrawable) row.getDrawable()).getBitmap().getPixel(0, 0));

        // A fresh Home must use the same picture in the marker icon. The pixel checked is in the
        // middle column, 10 pixels from the top.
        HomeActivity home = home().get();
        GoogleMap map = map(home);
        tapRow(list(home, R.id.rv_devices), 0);
        waitFor(() -> map.getMarkers().size() == 1);
        Bitmap icon = map.getMarkers().get(0).getIcon().getBitmap();
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, 10));
    }

    /**
     * Builds HomeActivity directly, without AppTestCase's splash, so the caller must have signed
     * in. It waits only for the detail list to get an adapter, then idles once more to run any
     * posted work.
     */
    private ActivityController<HomeActivity> home() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> list(c.get(), R.id.rv_devices_detail).getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * Returns only once the settings list has at least one row. With no device, waitFor fails
     * after its 500 tries.
     */
    private ActivityController<SettingActivity> settings() throws Exception {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        waitFor(() -> list(c.get(), R.id.setting_device_list).getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * Clicks the edit button of the given row and starts the DeviceProfileEditActivity it
     * launched. The row must be laid out, or findViewHolderForAdapterPosition returns null.
     */
    private DeviceProfileEditActivity edit(SettingActivity settings, int row) throws Exception {
        list(settings, R.id.setting_device_list).findViewHolderForAdapterPosition(row)
                .itemView.findViewById(R.id.setting_master_control_edit_btn).performClick();
        return (DeviceProfileEditActivity) follow(settings);
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Binds a device to the signed-in account, as the add-device screen does. */
    private static void bind(String code) throws Exception {
        // Waits for the server's answer but ignores the body, so a failed bind shows up only in
        // later checks.
        reply(r -> new DeviceModel().bindDevice(code, r));
    }

    /**
     * The raw body of the server's device list, used for plain contains checks on serials and
     * names.
     */
    private static String serverList() throws Exception {
        return reply(new HomeModel()::getAllDevice);
    }
}

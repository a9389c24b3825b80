package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.ZoneAlertsActivity;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ZoneNotificationCommandJobsTest extends AppTestCase {

    @Test
    public void zonesList() throws Exception {
        final ZoneAlertsActivity zones = (ZoneAlertsActivity) drawer(home("861234567890123"), R.id.menu_alerts);
        final ListView list = zones.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2 && !text(list.getChildAt(1), R.id.zone_device_distance).equals("0m"));
        for (int i = 0; i < 2; i++) {
            System.out.println(text(list.getChildAt(i), R.id.zone_name) + " " + text(list.getChildAt(i), R.id.zone_device_distance));
            final GoogleMap[] map = new GoogleMap[1];
            ((MapView) list.getChildAt(i).findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
            waitFor(() -> map[0] != null);
            System.out.println(map[0].getCircles().get(0).getCenter() + " " + map[0].getCircles().get(0).getRadius());
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs in and opens Home with the given device as the current one, once its devices are listed. */
    private HomeActivity home(String serial) throws Exception {
        signIn("demo1234", "demo1234");
        PreferencesUtils.getInstance().putString("current_device", serial);
        final HomeActivity home = start(HomeActivity.class, null);
        final RecyclerView devices = home.findViewById(R.id.rv_devices);
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() > 0);
        return home;
    }

    /** Picks a drawer item as the user does: open the drawer, tap the item, the drawer closes. */
    private static Activity drawer(HomeActivity home, long itemId) throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = home.findViewById(R.id.nav_menu_view);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemIdAtPosition(i) == itemId) menu.performItemClick(null, i, itemId);
        }
        drawer.closeDrawer(GravityCompat.START, false);
        return follow(home);
    }
}

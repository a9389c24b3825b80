/*
 * Opens a zone's detail screen when a list row is clicked. The adapter must be a
 * ZoneAlertsAdapter. The clicked ZoneItem, its type and its points are passed to NewZoneActivity
 * in DETAIL mode.
 */
package com.telvario.vehicle.usanew.ui.fragment;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.telvario.vehicle.usanew.adapter.ZoneAlertsAdapter;
import com.telvario.vehicle.usanew.entity.ZoneItem;
import com.telvario.vehicle.usanew.ui.activity.NewZoneActivity;
import com.telvario.vehicle.usanew.ui.activity.ZoneAlertsActivity;

import java.io.Serializable;

public class ZoneListFragment extends ListFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ZoneItem zoneItem = ((ZoneAlertsAdapter) getListAdapter()).getItem(position);

        Intent intent = new Intent(getActivity(), NewZoneActivity.class);
        intent.putExtra(NewZoneActivity.EXTRA_VIEW_TYPE, NewZoneActivity.DETAIL);
        intent.putExtra("zone_item", zoneItem);
        intent.putExtra("zone_type", zoneItem.getType());
        // The cast picks the Serializable putExtra overload; it throws at runtime if getPoints
        // returns a non-serializable object.
        intent.putExtra("POINTS", (Serializable) zoneItem.getPoints());
        // This is started from the activity, so the result for REQUEST_CODE_REFRESH goes to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, ZoneAlertsActivity.REQUEST_CODE_REFRESH);
    }
}

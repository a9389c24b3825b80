/*
 * Shows each alert zone as a list row holding its name, its distance from the device and a small
 * map with the zone drawn on it, plus a delete button shown only in delete mode. Rows reuse
 * ViewHolder objects stored as view tags. Each holder's map loads asynchronously, so the zone is
 * drawn either in onMapReady, from the item left in the map view's tag, or directly in getView
 * once the map exists. The hosting list must register the listener from getRecycleListener so that
 * scrapped rows lose their shapes and tiles. Changing the device location or toggling delete mode
 * rebinds every visible row.
 */
package com.telvario.vehicle.usanew.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.telvario.vehicle.usanew.AppApplication;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.ZoneItem;

import java.util.List;

public class ZoneAlertsAdapter extends ArrayAdapter<ZoneItem> {

    /**
     * An alpha of 100 out of 255 makes the fill about 39 percent opaque, so the map stays visible
     * under the zone.
     */
    private final int ZONE_FILL_COLOR = Color.argb(100, 118, 215, 107);
    private int ZONE_STROKE_COLOR = Color.parseColor("#3F971C");
    private LatLng mDeviceLocation;
    private OnDeleteBtnClickListener mDeleteListener;
    private boolean mDeleteMode;

    private class ViewHolder implements OnMapReadyCallback, View.OnClickListener {
        private TextView zoneName;
        private TextView distance;
        private MapView mapView;
        private GoogleMap map;
        /**
         * Rewritten on every bind, so a recycled row's delete click reports the item the row shows
         * now.
         */
        private int position;
        private View deleteBtn;

        public ViewHolder(final View convertView) {
            mapView = (MapView) convertView.findViewById(R.id.map_view);
            mapView.setClickable(false);
            zoneName = (TextView) convertView.findViewById(R.id.zone_name);
            distance = (TextView) convertView.findViewById(R.id.zone_device_distance);
            deleteBtn = convertView.findViewById(R.id.btn_real_remove_zone);
            deleteBtn.setOnClickListener(this);
        }

        public void initializeMapView() {
            if (mapView != null) {
                // A null bundle starts the map with no saved state, and getMapAsync later calls
                // onMapReady on this holder.
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(AppApplication.getInstance().getApplicationContext());
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);
            // getView sets this tag on every bind, so the map draws whichever zone the row shows
            // when the map becomes ready.
            ZoneItem data = (ZoneItem) mapView.getTag();
            if (data != null) {
                setMapLocation(map, data.getCenter());
                // Types above 1 are drawn from the point list as a polygon, and types 1 and below
                // are drawn as a circle from the center and radius.
                if (data.getType() > 1)
                    drawPolygonZoneArea(map, data.getPoints(), ZONE_FILL_COLOR, ZONE_STROKE_COLOR);
                else
                    drawCircleZoneArea(map, data.getCenter(), data.getRadiusMeters(), ZONE_FILL_COLOR, ZONE_STROKE_COLOR);
            }
        }

        @Override
        public void onClick(View v) {
            mDeleteListener.onDeleteClick(position);
        }
    }

    public interface OnDeleteBtnClickListener {
        void onDeleteClick(int position);
    }

    /**
     * 由于地图展示在listView 使用滚动加载 当前的item滚动时 有可能地图上面已经有了覆盖物 所以利用回收监听把地图上的覆盖物清空
     */
    private AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null && holder.map != null) {
                holder.map.clear();
                // MAP_TYPE_NONE hides the old location's tiles until setMapLocation sets the
                // normal type again on the next bind.
                holder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    };

    public ZoneAlertsAdapter(Context context, OnDeleteBtnClickListener listener) {
        super(context, 0);
        mDeleteListener = listener;
    }

    public void switchMode() {
        // With no rows there is nothing to show a delete button on, so the mode stays as it is.
        if (getCount() > 0) {
            mDeleteMode = !mDeleteMode;
            notifyDataSetChanged();
        }
    }

    public void setDeviceLocation(LatLng location) {
        mDeviceLocation = location;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows start loading their map here, and a reused row keeps the holder and map made
        // when it was first created.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_alert_zone_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            holder.initializeMapView();
        } else
            holder = (ViewHolder) convertView.getTag();
        ZoneItem data = getItem(position);
        holder.mapView.setTag(data);

        String zoneName = data.getName();
        int zoneType = data.getType();

        // Names longer than 20 characters are cut to the first 20 plus an ellipsis, so a
        // 25-character name shows 20 characters followed by "...".
        if (zoneName.length() > 20)
            holder.zoneName.setText(zoneName.substring(0, 20).concat("..."));
        else
            holder.zoneName.setText(zoneName);
        holder.position = position;

        // Until onMapReady runs, the map is null and drawing is left to that callback; once the
        // map is ready, old shapes are cleared before the new zone is drawn.
        if (holder.map != null) {
            setMapLocation(holder.map, data.getCenter());
            holder.map.clear();
            if (zoneType > 1)
                drawPolygonZoneArea(holder.map, data.getPoints(), ZONE_FILL_COLOR, ZONE_STROKE_COLOR);
            else
                drawCircleZoneArea(holder.map, data.getCenter(), data.getRadiusMeters(), ZONE_FILL_COLOR, ZONE_STROKE_COLOR);
        }

        // Recomputed on every bind from the latest location given to setDeviceLocation.
        holder.distance.setText(data.getDistance(mDeviceLocation));

        if (mDeleteMode)
            holder.deleteBtn.setVisibility(View.VISIBLE);
        else
            holder.deleteBtn.setVisibility(View.GONE);

        return convertView;
    }


    private void setMapLocation(GoogleMap map, LatLng center) {
        // A fixed zoom of 14 is used, whatever the size of the zone.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void drawCircleZoneArea(GoogleMap map, LatLng center, double radiusMeters, int fill, int stroke) {
        CircleOptions options = new CircleOptions();
        options.center(center);
        options.radius(radiusMeters);
        options.fillColor(fill);
        options.strokeColor(stroke);
        // Stroke width is in screen pixels, so the outline looks the same width at any zoom.
        options.strokeWidth(5);
        map.addCircle(options);
    }

    private void drawPolygonZoneArea(GoogleMap map, List<LatLng> points, int fillColor, int strokeColor) {
        PolygonOptions options = new PolygonOptions();
        options.addAll(points);
        options.fillColor(fillColor);
        options.strokeColor(strokeColor);
        options.strokeWidth(5);
        map.addPolygon(options);
    }

    public AbsListView.RecyclerListener getRecycleListener() {
        return mRecycleListener;
    }
}

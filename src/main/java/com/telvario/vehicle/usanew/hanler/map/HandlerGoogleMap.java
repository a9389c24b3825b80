/*
 * Wraps a GoogleMap so callers can zoom, move the camera and add shapes through one object, and
 * keeps a cache from vehicle serial numbers to the markers drawn for them. The constructor
 * registers this object as the map's camera listener, so each camera change updates the cached
 * zoom before it is forwarded to an optional outer listener. Map clicks are forwarded the same way
 * once setOnMapClickListener is called. The cached zoom feeds the relative zoom and move methods,
 * and hideMarker and clear keep the marker cache in step with what the map shows.
 */
package com.telvario.vehicle.usanew.hanler.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Set;

/**
 * 带有缓存标记的GoogleMap
 */
public class HandlerGoogleMap implements IGoogleMapAction, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener {

    private static final String TAG = "HandlerGoogleMap";
    private GoogleMap mMap;
    /**
     * Last zoom reported by onCameraChange; it stays 0 until the map fires its first camera
     * change, so zoomUp before then targets level 1.
     */
    private float mZoom;
    /**
     * Created lazily on the first serial-numbered marker, so every reader checks it for null
     * first.
     */
    private HashMap<String, Marker> mMonitorMarkers;
    private GoogleMap.OnCameraChangeListener mCameraChangeListener;
    private GoogleMap.OnMapClickListener mapClickListener;

    public HandlerGoogleMap(GoogleMap map) {
        mMap = map;
        //隐藏导航工具栏
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Needed for mZoom to track the camera; an outer listener is stored through
        // setOnCameraChangeListener instead, so this registration is never replaced.
        mMap.setOnCameraChangeListener(this);
    }

    @Override
    public void zoomUp() {
        zoomTo(mZoom + 1);
    }

    @Override
    public void zoomDown() {
        zoomTo(mZoom - 1);
    }

    @Override
    public float getZoomLevel() {
        return mZoom;
    }

    @Override
    public void zoomTo(float level) {
        if (level > mMap.getMinZoomLevel() || level < mMap.getMaxZoomLevel()){
            mMap.animateCamera(CameraUpdateFactory.zoomTo(level));
        }
    }

    @Override
    public void moveCamera(LatLng location) {
        // Keeps the current zoom by passing the cached level, which is only as fresh as the last
        // camera change callback.
        moveCameraAndSetZoom(location, mZoom);
    }

    @Override
    public void moveCameraAndSetZoom(LatLng location, float zoom) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }

    @Override
    public void animateMoveCameraAndSetZoom(LatLng location, float zoom) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }

    @Override
    public Marker addMarker(MarkerOptions opt) {
        return mMap.addMarker(opt);
    }

    /**
     * 添加监视车辆的Marker,每个Marker对应车辆的序列号
     */
    public Marker addMarker(MarkerOptions opt, String serialNumber) {
        if (mMonitorMarkers == null) {
            mMonitorMarkers = new HashMap<>(1);
        }
        Marker marker = addMarker(opt);
        // A second call with the same serial number replaces the cached entry; the earlier marker
        // stays on the map but can no longer be found or hidden by serial.
        mMonitorMarkers.put(serialNumber, marker);
        return marker;
    }

    /**
     * 根据marker获取对应的序列号
     */
    public String getSerialNumberByMarker(Marker marker) {
        if (mMonitorMarkers == null) {
            return "";
        }
        Set<String> serialNumbers = mMonitorMarkers.keySet();
        // Linear scan comparing each cached marker with the given one; an unknown marker, or no
        // cache yet, yields an empty string rather than null.
        for (String serialNumber : serialNumbers) {
            if (mMonitorMarkers.get(serialNumber).equals(marker)) {
                return serialNumber;
            }
        }
        return "";
    }

    public Circle addCircle(CircleOptions circleOptions) {
        return mMap.addCircle(circleOptions);
    }

    public Polygon addPolygon(PolygonOptions opt) {
        return mMap.addPolygon(opt);
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener l) {
        mMap.setOnMarkerClickListener(l);
    }

    public void hideMarker(String serialNumber) {
        if (mMonitorMarkers == null) {
            return;
        }
        if (mMonitorMarkers.containsKey(serialNumber)) {
            // Removes the marker from the map first, then drops the cache entry so later getMarker
            // calls return null.
            mMonitorMarkers.get(serialNumber).remove();
            mMonitorMarkers.remove(serialNumber);
        }
    }

    /**
     * 根据车辆的序列号获得改车辆的marker
     */
    public Marker getMarker(String serialNumber) {
        if (mMonitorMarkers == null) {
            return null;
        }
        return mMonitorMarkers.get(serialNumber);
    }

    public void clear() {
        // Clears the map and the cached markers, which are gone from it.
        mMap.clear();
        if (mMonitorMarkers != null) mMonitorMarkers.clear();
    }

    @Override
    public void animateMoveCamera(LatLng location) {
        animateMoveCameraAndSetZoom(location, mZoom);
    }

    @Override
    public Polyline addPolyLine(PolylineOptions opt) {
        return mMap.addPolyline(opt);
    }

    @Override
    public void setMapType(int type) {
        mMap.setMapType(type);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        mZoom = position.zoom;
        if (mCameraChangeListener != null)
            mCameraChangeListener.onCameraChange(position);
    }

    public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener mapClickListener) {
        // Registers this object rather than the given listener, so onMapClick can skip clicks
        // while the delegate is null.
        mMap.setOnMapClickListener(this);
        this.mapClickListener = mapClickListener;
    }


    @Override
    public void onMapClick(LatLng latLng) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(latLng);
    }
}

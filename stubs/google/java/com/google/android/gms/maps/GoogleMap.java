// Stand-in for Google Play services' GoogleMap, not the real library.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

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

import java.util.ArrayList;
import java.util.List;

/** An in-memory map: keeps markers, polylines, circles, the camera and camera/marker listeners; draws nothing. */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = MIN_ZOOM;
    private int mMapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener mCameraListener;
    private OnMarkerClickListener mMarkerClickListener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    void deliverTo(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }

    public void moveCamera(CameraUpdate update) {
        moveCameraTo(update.target, update.zoom);
    }

    /**
     * Jumps at once with no animation, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) {
        moveCameraTo(update.target, update.zoom);
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(mMarkers, options);
        mMarkers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(mPolylines, options);
        mPolylines.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        mCircles.add(c);
        return c;
    }

    public Polygon addPolygon(PolygonOptions options) {
        // The polygon is neither kept nor drawn, unlike the real map, which draws it.
        return new Polygon();
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mCircles.clear();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    /**
     * The listener is ignored, so no map tap ever reaches it.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    // Test hooks: what is on the map (live lists), and user gestures.

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public List<Circle> getCircles() {
        return mCircles;
    }

    /** A user's tap on a marker; unhandled taps centre the camera on it, as the real map does. */
    public void clickMarker(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            moveCameraTo(marker.getPosition(), Float.NaN);
        }
    }

    /** Moves the camera (null target or NaN zoom keep the current one) and reports it. */
    public void moveCameraTo(LatLng target, float zoom) {
        if (target != null) mTarget = target;
        if (!Float.isNaN(zoom)) mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (mCameraListener != null) mCameraListener.onCameraChange(getCameraPosition());
    }
}

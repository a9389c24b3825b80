/*
 * Declares the map operations a map wrapper offers: zoom steps and absolute zoom, camera moves
 * with or without animation and with or without a new zoom, adding markers and polylines, and
 * choosing the map type.
 */
package com.telvario.vehicle.usanew.hanler.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public interface IGoogleMapAction {

    void zoomUp();

    void zoomDown();

    float getZoomLevel();

    void zoomTo(float level);

    /**
     * 移动到指定点不改变级别,没有动画
     *
     * @param location
     */
    void moveCamera(LatLng location);

    /**
     * 移动到指定点并改变级别,没有动画
     *
     * @param location
     */
    void moveCameraAndSetZoom(LatLng location, float zoom);

    /**
     * 移动到指定点
     *
     * @param location
     */
    void animateMoveCamera(LatLng location);

    /**
     * 移动到指定点并改变缩放级别
     *
     * @param location
     */
    void animateMoveCameraAndSetZoom(LatLng location, float zoom);

    Marker addMarker(MarkerOptions opt);

    Polyline addPolyLine(PolylineOptions opt);

    /**
     * HandlerGoogleMap passes the value straight to GoogleMap.setMapType, so it must be one of
     * GoogleMap's map type constants.
     */
    void setMapType(int type);

}

/*
 * Callback that receives a route's points as a list of LatLng coordinates.
 */
package com.telvario.vehicle.usanew.listener;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface OnGetDirectionListener {
    void onGetDirectionSuccess(List<LatLng> points);
}

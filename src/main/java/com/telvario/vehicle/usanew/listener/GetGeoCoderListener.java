/*
 * Callback that receives the GeoCoderItem list from a geocoding lookup.
 */
package com.telvario.vehicle.usanew.listener;

import com.telvario.vehicle.usanew.entity.GeoCoderItem;

import java.util.List;

public interface GetGeoCoderListener {
    void onSuccess(List<GeoCoderItem> geoCoderList);
}

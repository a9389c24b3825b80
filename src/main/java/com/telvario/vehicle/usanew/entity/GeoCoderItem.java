/*
 * Pairs a geocoding result's display name with its map coordinate; both are set in the constructor
 * and never changed afterwards.
 */
package com.telvario.vehicle.usanew.entity;

import com.google.android.gms.maps.model.LatLng;

public class GeoCoderItem {

    private String formattedName;
    private LatLng location;

    public GeoCoderItem(String formattedName, LatLng location) {
        this.formattedName = formattedName;
        this.location = location;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public LatLng getLocation() {
        return location;
    }
}

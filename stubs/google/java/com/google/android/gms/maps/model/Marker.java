// Stand-in for Google Play services' Marker, not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    /** Made by GoogleMap.addMarker; {@code map} is the map's marker list. */
    public Marker(List<Marker> map, MarkerOptions opt) {
        mMap = map;
        mPosition = opt.getPosition();
        mIcon = opt.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng latLng) {
        mPosition = latLng;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void remove() {
        mMap.remove(this);
    }
}

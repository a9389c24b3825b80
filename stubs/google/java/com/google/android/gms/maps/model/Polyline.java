// Stand-in for Google Play services' Polyline, not the real library.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mMap;
    private List<LatLng> mPoints;
    private final int mColor;

    /** Made by GoogleMap.addPolyline; {@code map} is the map's polyline list. */
    public Polyline(List<Polyline> map, PolylineOptions opt) {
        mMap = map;
        mPoints = new ArrayList<>(opt.getPoints());
        mColor = opt.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public int getColor() {
        return mColor;
    }

    public void remove() {
        mMap.remove(this);
    }
}

// Stand-in for Google Play services' Polygon, not the real library.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> mPoints;
    private final int mFillColor;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(PolygonOptions opt) {
        mPoints = new ArrayList<>(opt.getPoints());
        mFillColor = opt.getFillColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getFillColor() {
        return mFillColor;
    }
}

// Stand-in for Google Play services' Circle, not the real library.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng mCenter;
    private double mRadius;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions opt) {
        mCenter = opt.getCenter();
        mRadius = opt.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }
}

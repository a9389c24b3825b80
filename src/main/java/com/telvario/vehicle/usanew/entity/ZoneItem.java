/*
 * Represents a geographic alert zone with an id, name, type, purview value, a center, a second
 * LatLng held as the radius, and an optional list of points. It is parcelable for passing between
 * components. It converts the radius point to meters lazily through GMapUtils and caches the
 * result, and it reports a distance from a given location as text. The center and radius setters
 * clear the cache so the next getRadiusMeters call recomputes it, and equality and hashing use
 * only the id.
 */
package com.telvario.vehicle.usanew.entity;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.telvario.vehicle.usanew.util.GMapUtils;

import java.util.List;

public class ZoneItem implements Parcelable{

    /**
     * Rebuilds zones through the Parcel constructor.
     */
    public static final Creator<ZoneItem> CREATOR = new Creator<ZoneItem>() {
        @Override
        public ZoneItem createFromParcel(Parcel source) {
            return new ZoneItem(source);
        }

        @Override
        public ZoneItem[] newArray(int size) {
            return new ZoneItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads; points and the cached meters are not
        // written, so an unparceled copy has null points and recomputes its radius on first use.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.purview);
        dest.writeParcelable(this.mCenter, flags);
        dest.writeParcelable(this.mRadius, flags);
    }

    public ZoneItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.purview = in.readInt();
        // LatLng's class loader is passed so the nested Parcelable can be resolved when reading.
        this.mCenter = in.readParcelable(LatLng.class.getClassLoader());
        this.mRadius = in.readParcelable(LatLng.class.getClassLoader());
    }

    public ZoneItem() {
    }

    /**
     * Safe Zone
     */
    public final static int TYPE_SAFE = 1;

    /**
     * Dangerous Zone
     */
    public final static int TYPE_DANGER = 3;

    /**
     * A third type value lying between the safe and danger values; getZoneTypeName labels it One
     * Time.
     */
    public final static int ONE_TIME = 2;

    private int id;
    private String name;
    private int type;
    private int purview;
    private LatLng mCenter;
    private LatLng mRadius;

    // -0.0 marks the radius as not yet computed
    private double mRadiusMeters = -0.0;
    private List<LatLng> points;

    /**
     * Returns whole meters as text. For type TYPE_SAFE or lower the radius is subtracted, giving
     * the distance to the zone edge: 1500.7 m from the center with a 500 m radius gives 1500 - 500
     * = 1000m, while other types measure to the center. A negative result, meaning the location is
     * inside the circle, clamps to 0m, and a null location also yields 0m.
     */
    public String getDistance(LatLng location) {
        if (location == null) return "0m";

        float[] result = new float[1];
        Location.distanceBetween(location.latitude, location.longitude, mCenter.latitude, mCenter.longitude, result);
        int radius = type <= TYPE_SAFE ? (int) getRadiusMeters() : 0;
        int distance = (int) (result[0]) - radius;
        return (distance < 0 ? 0 : distance) + "m";
    }

    public double getRadiusMeters() {
        // In Java 0.0 == -0.0 is true, so a radius that computes to exactly 0 is recomputed on
        // every call.
        if (mRadiusMeters == -0.0) {
            mRadiusMeters = GMapUtils.toRadiusMeters(mCenter, mRadius);
        }
        return mRadiusMeters;
    }

    public String getZoneTypeName() {
        // Any type not matched above, including 0, falls through to Danger Zone.
        switch (type) {
            case TYPE_SAFE:
                return "Safe Zone";
            case ONE_TIME:
                return "One Time";
            case TYPE_DANGER:
            default:
                return "Danger Zone";
        }

    }

    public LatLng getRadius() {
        return mRadius;
    }

    public void setRadius(LatLng radius) {
        mRadius = radius;
        // Clears the cached meters because the radius point changed.
        mRadiusMeters = -0.0;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
        mRadiusMeters = -0.0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPurview() {
        return purview;
    }

    public void setPurview(int purview) {
        this.purview = purview;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "ZoneItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", purview=" + purview +
                ", mCenter=" + mCenter +
                ", mRadius=" + mRadius +
                ", mRadiusMeters=" + mRadiusMeters +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Two zones with the same id are equal even if their other fields differ, which matches
        // hashCode.
        return (obj instanceof ZoneItem) && (((ZoneItem) obj).getId() == getId());
    }

    @Override
    public int hashCode() {
        return id;
    }

}

/*
 * Models one reported position fix of a device, built from a JSON object or from an array of them.
 * It holds coordinates, report mode, satellite count, serial number and a time in seconds.
 * Equality and hashing use only the time, so two points from the same instant compare equal
 * whatever their position. toString renders that time as a local date string through a shared
 * formatter.
 */
package com.telvario.vehicle.usanew.entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSPoint {
	private double mLat;
	private double mLng;
	private int mMode;
	private int mPower;
	private int mSatellites;
	private int mSpeed;
	private String mSerialNumber;
	private long mTime;

	public int getSpeed() {
		return mSpeed;
	}

	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		mSerialNumber = serialNumber;
	}

	public double getLat() {
		return mLat;
	}

	public void setLat(double lat) {
		mLat = lat;
	}

	public double getLng() {
		return mLng;
	}

	public void setLng(double lng) {
		mLng = lng;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getPower() {
		return mPower;
	}

	public void setPower(int power) {
		mPower = power;
	}

	public int getSatellites() {
		return mSatellites;
	}

	public void setSatellites(int satellites) {
		mSatellites = satellites;
	}

	public String getModeString() {
		// Only mode 1 reads as GPS; 0, 2 or any other value reads as LBS.
		return mMode == 1 ? "GPS" : "LBS";
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GPSPoint && getTime() == ((GPSPoint) obj).getTime();
	}

	@Override
	public int hashCode() {
		// Follows equals: the time alone.
		return (int) (mTime ^ (mTime >>> 32));
	}

	@Override
	public String toString() {
		// mTime holds seconds, so it is scaled to milliseconds for Date; 60 becomes 60000.
		return FormatDate.format(getTime() * 1000);
	}

	public static GPSPoint parseFromJSONObject(JSONObject object) {
		GPSPoint point = new GPSPoint();
		// optDouble yields NaN for a missing key, optInt and optLong yield 0, and optString yields
		// an empty string; speed and power are not read here and stay 0.
		point.setLat(object.optDouble("Lat"));
		point.setLng(object.optDouble("Lng"));
		point.setMode(object.optInt("UpMode"));
		point.setSatellites(object.optInt("Sates"));
		point.setSerialNumber(object.optString("SerialNumber"));
		point.setTime(object.optLong("GPSTime"));
		return point;
	}

	// Private static classes ......................................................................

	/**
	 * {@link #DATE_FORMAT}format the date
	 */
	private static class FormatDate {
		/**
		 * Built once, with the default locale current when this nested class first loads, so later
		 * locale changes do not alter the format.
		 */
		private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

		static String format(long time) {
			return DATE_FORMAT.format(new Date(time));
		}
	}

	public static List<GPSPoint> parseFromJSONArray(JSONArray points) {
		// An empty array returns the shared immutable empty list, so callers must not add to that
		// result; non-empty input gives a mutable ArrayList in array order.
		if (points.length() == 0) {
			return Collections.emptyList();
		}
		final List<GPSPoint> list = new ArrayList<>(points.length());
		for (int i = 0; i < points.length(); i++) {
			list.add(parseFromJSONObject(points.optJSONObject(i)));
		}
		return list;
	}
}

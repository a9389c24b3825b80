// Stand-in for Google Play services' Polygon, not the real library.
package com.google.android.gms.maps.model;

public final class Polygon {
}

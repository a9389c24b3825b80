// Stand-in for Google Play services' BitmapDescriptor, not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Keeps its source (a bitmap or a resource id) so tests can tell icons apart. */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getResourceId() {
        return mResourceId;
    }
}

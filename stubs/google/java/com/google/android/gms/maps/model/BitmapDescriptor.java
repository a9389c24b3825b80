// Stand-in for Google Play services' BitmapDescriptor, not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Keeps its bitmap (null for a resource icon) so tests can tell icons apart. */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}

// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// BitmapDescriptor: a marker image; the stand-in map draws it as it is.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Stand-in only: the image, for the stand-in map's drawing and tap test.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

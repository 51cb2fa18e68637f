// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// BitmapDescriptorFactory: wraps the app's marker bitmaps.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}

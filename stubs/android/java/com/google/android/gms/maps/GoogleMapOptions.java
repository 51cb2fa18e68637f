// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// GoogleMapOptions: the options a MapView is made with; the stand-in draws one plain map type.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    public GoogleMapOptions mapType(int mapType) {
        return this;
    }
}

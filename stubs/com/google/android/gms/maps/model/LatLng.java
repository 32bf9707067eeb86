/* Stand-in for the maps SDK's LatLng: a latitude and longitude in degrees. */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        // The SDK clamps latitude to -90..90 and wraps longitude into -180..180; this stub keeps
        // both as given.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

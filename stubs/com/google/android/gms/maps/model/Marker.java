/* Stand-in for the maps SDK's marker. */
package com.google.android.gms.maps.model;

public class Marker {
    /**
     * The SDK's Marker exposes no options; this one keeps them so they can be read back.
     */
    public final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}

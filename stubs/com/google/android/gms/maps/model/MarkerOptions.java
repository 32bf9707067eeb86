/* Stand-in for the maps SDK's marker options. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public String title, snippet;
    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        // The anchor is dropped here, while the SDK keeps it to place the image over the point.
        return this;
    }
}

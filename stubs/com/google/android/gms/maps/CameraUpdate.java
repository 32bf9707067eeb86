/* Stand-in for the maps SDK's camera move: a target and zoom, or bounds to fit. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    public LatLng target;
    public float zoom;
    public LatLngBounds bounds;
}

/*
 * Stand-in for the maps SDK's map object: it draws nothing and keeps the last camera move, the
 * markers and the lines it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public CameraUpdate camera;
    public final List<Marker> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final UiSettings settings = new UiSettings();

    public static class UiSettings {
        public boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Only stores the update here; the maps SDK moves the camera.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return new Polyline();
    }

    public UiSettings getUiSettings() {
        return settings;
    }
}

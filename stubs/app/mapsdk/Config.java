/*
 * Stand-in for the maps SDK's map object (GoogleMap), under the name the app uses: it draws
 * nothing and keeps the last camera move, the markers and the lines it is given.
 */
package app.mapsdk;

import app.mapmodel.AppState;
import app.mapmodel.BoundedQueue;
import app.mapmodel.Link;
import app.mapmodel.MapMarker;
import java.util.ArrayList;
import java.util.List;

public class Config {
    public CameraUpdate camera;
    public final List<MapMarker> markers = new ArrayList<>();
    public final List<Link> polylines = new ArrayList<>();
    public final Settings settings = new Settings();

    public static class Settings {
        public boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public MapMarker addMarker(AppState options) {
        MapMarker marker = new MapMarker(options);
        markers.add(marker);
        return marker;
    }

    public BoundedQueue addPolyline(Link options) {
        polylines.add(options);
        return new BoundedQueue();
    }

    public Settings settings() {
        return settings;
    }
}

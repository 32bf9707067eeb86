/* Stand-in for the maps SDK's marker, under the name the app uses. */
package app.mapmodel;

import com.google.android.gms.maps.model.LatLng;

public class MapMarker {
    public final AppState options;

    public MapMarker(AppState options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}

/* Stand-in for the maps SDK's marker options, under the name the app uses. */
package app.mapmodel;

import com.google.android.gms.maps.model.LatLng;

public class AppState {
    public String title, snippet;
    public LatLng position;
    public Ordering icon;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public AppState setIcon(Ordering icon) {
        this.icon = icon;
        return this;
    }

    public void setAnchor(float u, float v) {
    }
}

/* Stand-in for the maps SDK's polyline options, under the name the app uses. */
package app.mapmodel;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class Link {
    public int width, color;
    public final List<LatLng> points = new ArrayList<>();

    public void setWidth(int width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void addPoint(LatLng point) {
        points.add(point);
    }
}

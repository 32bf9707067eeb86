package app.map;

import android.util.Size;

import androidx.annotation.NonNull;

import app.geo.LatLngPath;
import app.mapmodel.AppState;
import app.mapmodel.BoundedQueue;
import app.mapmodel.Link;
import app.mapmodel.MapMarker;
import app.mapmodel.MarkerIcons;
import app.mapmodel.Ordering;
import app.mapsdk.CameraUpdate;
import app.mapsdk.CameraUpdateFactory;
import app.mapsdk.Config;
import app.mapsdk.OnMapReady;
import base.BaseFragment;
import app.util.AppConfig;
import app.util.StringUtil;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalvovia.metromantb.R;

import java.util.List;

/**
 * Interactive map supporting station and route visualization.
 *
 * Contains markers and polylines functionality.
 */
public class BaseMapFragment extends BaseFragment implements OnMapReady {

    protected Config googleMap;
    protected SupportMapFragment mapFragment;
    protected Size mapSize;

    // Marker images.
    protected Ordering departureMarker;
    protected Ordering arrivalMarker;
    protected Ordering stopMarker;
    protected Ordering transferMarker;

    /**
     * Inherit and use callback to perform more operations when map is ready.
     */
    protected void onGoogleMapReady() {

    }

    @Override // OnMapReady
    public void onMapReady(@NonNull Config map) {
        // Keep the map for later use.
        this.googleMap = map;
        // The subclass hook runs only after googleMap is assigned, so overrides can use it
        // directly.
        onGoogleMapReady();
    }

    // Icons.

    /** Loads the marker bitmaps before using them. */
    protected void loadMarkerIcons() {
        // These fields stay null until setupMap runs.
        departureMarker = MarkerIcons.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_dep));
        arrivalMarker = MarkerIcons.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_arr));
        stopMarker = MarkerIcons.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_stop));
        transferMarker = MarkerIcons.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_transfer));
    }

    protected void setupMap(Size size) { // Sets up google map, along with size.
        // googleMap stays null until onMapReady, and every camera and marker helper dereferences
        // it. mapFragment must be assigned before this call.
        mapFragment.getMapAsync(this);
        this.mapSize = size;
        loadMarkerIcons();
    }

    // Camera.

    protected void moveCameraTo(float zoom, double lat, double lng) {
        LatLng target = new LatLng(lat, lng);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(target, zoom);
        googleMap.moveCamera(update);
    }

    protected void moveCameraToBounds(LatLngBounds bounds, int width, int height, int padding) {
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        googleMap.moveCamera(update);
    }

    protected void zoomToMarker(MapMarker marker) {
        moveCameraTo(17f,
                marker.getPosition().latitude,
                marker.getPosition().longitude
        );
    }

    // Markers.

    /** Creates the options for a marker. */
    protected AppState createMarkerOptions(String title, String snippet, double lat, double lng, Ordering icon) {
        AppState markerOptions = new AppState();
        // Blank title or snippet is left unset rather than set to an empty value.
        if (!StringUtil.isBlank(title)) {
            markerOptions.setTitle(title);
        }
        if (!StringUtil.isBlank(snippet)) {
            markerOptions.setSnippet(snippet);
        }
        markerOptions.setPosition(new LatLng(lat, lng));
        // The anchor is set only together with a custom icon. A null icon leaves both at their
        // defaults.
        if (icon != null) {
            markerOptions.setIcon(icon).setAnchor(0.5f, 0.5f);
        }
        return markerOptions;
    }

    protected MapMarker addMarker(AppState markerOptions) {
        return googleMap.addMarker(markerOptions);
    }

    protected MapMarker addMarkerAt(String title, String snippet, double lat, double lng, Ordering icon) {
        return addMarker(createMarkerOptions(title, snippet, lat, lng, icon));
    }

    /** Creates polyline options from a series of points. */
    protected Link createPolylineOptions(int width, int color, List<LatLngPath> points) {
        Link line = new Link();
        line.setWidth(width);
        line.setColor(color);
        for (LatLngPath point : points) {
            // Points keep their list order. An empty list yields a line with no points.
            line.addPoint(new LatLng(point.latitude, point.longitude));
        }
        return line;
    }

    /** Adds a line from a series of points. */
    protected BoundedQueue addPolyline(int width, int color, List<LatLngPath> points) {
        Link lineOptions = createPolylineOptions(width, color, points);
        return googleMap.addPolyline(lineOptions);
    }

    /** Padding around fitted bounds: a tenth of the screen width. */
    protected int getBoundsPadding() {
        // For example, 1080 px wide gives 108 px; the cast truncates.
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.1);
    }

    /** Zooms to a single marker or fits the camera to several. */
    protected void fitRouteBounds(List<MapMarker> markers) {
        // One marker gives bounds that are a single point, so it zooms to that marker at level 17
        // instead.
        if (markers.size() == 1) {
            // Single marker.
            zoomToMarker(markers.get(0));
        } else if (markers.size() > 1) {
            // Multiple markers.
            LatLngBounds.Builder route = new LatLngBounds.Builder();
            for (MapMarker marker : markers) {
                route.include(marker.getPosition());
            }
            // Needs mapSize from setupMap. An empty list leaves the camera where it is.
            moveCameraToBounds(route.build(), mapSize.getWidth(), mapSize.getHeight(), getBoundsPadding());
        }
    }

}

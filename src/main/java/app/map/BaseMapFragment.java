/*
 * Wraps a Google Map in a fragment and offers helpers to move the camera, add markers and draw
 * polylines. A subclass first assigns mapFragment, then calls setupMap, which requests the map
 * asynchronously, stores the size used for bounds fitting and loads the four marker icons. When
 * the map arrives, onMapReady stores it and calls the onGoogleMapReady hook, where subclasses do
 * their drawing. Every camera, marker and polyline helper goes through googleMap, so each one
 * needs the map delivered first, and fitRouteBounds also needs mapSize from setupMap.
 */
package app.map;

import android.util.Size;

import androidx.annotation.NonNull;

import app.geo.LatLngPath;
import base.BaseFragment;
import app.util.AppConfig;
import app.util.StringUtil;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalvovia.metromantb.R;

import java.util.List;

/**
 * Interactive map supporting station and route visualization.
 *
 * Contains markers and polylines functionality.
 */
public class BaseMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so helpers called earlier throw.
     */
    protected GoogleMap googleMap;
    protected SupportMapFragment mapFragment;
    /**
     * Width and height passed to the bounds camera update in fitRouteBounds.
     */
    protected Size mapSize;

    // Marker images.
    protected BitmapDescriptor departureMarker;
    protected BitmapDescriptor arrivalMarker;
    protected BitmapDescriptor stopMarker;
    protected BitmapDescriptor transferMarker;

    /**
     * Inherit and use callback to perform more operations when map is ready.
     */
    protected void onGoogleMapReady() {

    }

    @Override // OnMapReadyCallback
    public void onMapReady(@NonNull GoogleMap map) {
        // Keep the map for later use.
        this.googleMap = map;
        // Called after the field is assigned so overrides can use googleMap straight away.
        onGoogleMapReady();
    }

    // Icons.

    /** Loads the marker bitmaps before using them. */
    protected void loadMarkerIcons() {
        departureMarker = BitmapDescriptorFactory.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_dep));
        arrivalMarker = BitmapDescriptorFactory.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_arr));
        stopMarker = BitmapDescriptorFactory.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_stop));
        transferMarker = BitmapDescriptorFactory.fromBitmap(AppConfig.loadBitmap(getResources(), R.drawable.map_transfer));
    }

    protected void setupMap(Size size) { // Sets up google map, along with size.
        // Requires mapFragment to be set by the subclass beforehand, otherwise this line throws.
        mapFragment.getMapAsync(this);
        this.mapSize = size;
        loadMarkerIcons();
    }

    // Camera.

    protected void moveCameraTo(float zoom, double lat, double lng) {
        LatLng target = new LatLng(lat, lng);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(target, zoom);
        // moveCamera jumps without animation.
        googleMap.moveCamera(update);
    }

    protected void moveCameraToBounds(LatLngBounds bounds, int width, int height, int padding) {
        // The explicit width and height let this update be built without the map view's own
        // measured size.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        googleMap.moveCamera(update);
    }

    protected void zoomToMarker(Marker marker) {
        // Zoom 17 is a close, street-level view.
        moveCameraTo(17f,
                marker.getPosition().latitude,
                marker.getPosition().longitude
        );
    }

    // Markers.

    /** Creates the options for a marker. */
    protected MarkerOptions createMarkerOptions(String title, String snippet, double lat, double lng, BitmapDescriptor icon) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Blank or null title and snippet are left unset rather than set to empty text.
        if (!StringUtil.isBlank(title)) {
            markerOptions.title(title);
        }
        if (!StringUtil.isBlank(snippet)) {
            markerOptions.snippet(snippet);
        }
        markerOptions.position(new LatLng(lat, lng));
        if (icon != null) {
            // A centre anchor puts the icon's middle on the position; markers without a custom
            // icon keep the default anchor.
            markerOptions.icon(icon).anchor(0.5f, 0.5f);
        }
        return markerOptions;
    }

    protected Marker addMarker(MarkerOptions markerOptions) {
        return googleMap.addMarker(markerOptions);
    }

    protected Marker addMarkerAt(String title, String snippet, double lat, double lng, BitmapDescriptor icon) {
        return addMarker(createMarkerOptions(title, snippet, lat, lng, icon));
    }

    /** Creates polyline options from a series of points. */
    protected PolylineOptions createPolylineOptions(int width, int color, List<LatLngPath> points) {
        PolylineOptions line = new PolylineOptions();
        line.width(width);
        line.color(color);
        // An empty list yields options with no points, so the added polyline draws nothing.
        for (LatLngPath point : points) {
            line.add(new LatLng(point.latitude, point.longitude));
        }
        return line;
    }

    /** Adds a line from a series of points. */
    protected Polyline addPolyline(int width, int color, List<LatLngPath> points) {
        PolylineOptions lineOptions = createPolylineOptions(width, color, points);
        return googleMap.addPolyline(lineOptions);
    }

    /** Padding around fitted bounds: a tenth of the screen width. */
    protected int getBoundsPadding() {
        // For example, a 1080-pixel-wide screen gives 108 pixels; the cast truncates any fraction.
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.1);
    }

    /** Zooms to a single marker or fits the camera to several. */
    protected void fitRouteBounds(List<Marker> markers) {
        // An empty list leaves the camera unchanged; a single marker is zoomed to at 17 because
        // bounds around one point have no extent to fit.
        if (markers.size() == 1) {
            // Single marker.
            zoomToMarker(markers.get(0));
        } else if (markers.size() > 1) {
            // Multiple markers.
            LatLngBounds.Builder route = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                route.include(marker.getPosition());
            }
            // mapSize must already be set by setupMap, or this throws.
            moveCameraToBounds(route.build(), mapSize.getWidth(), mapSize.getHeight(), getBoundsPadding());
        }
    }

}

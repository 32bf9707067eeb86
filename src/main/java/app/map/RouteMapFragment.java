package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.TransitData;
import app.geo.LatLngPath;
import app.info.RouteText;
import app.model.LineDetail;
import app.route.Leg;
import app.route.Route;
import app.update.InfoText;
import app.update.UpdateChecker;
import app.util.AppConfig;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.jalvovia.metromantb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Map for a Route.
 */
public class RouteMapFragment extends BaseMapFragment {

    /** Creates a new fragment with the given arguments. */
    public static RouteMapFragment newInstance() {
        // Path data is loaded before Segment reads it through findRailPaths.
        TransitData.loadPaths();
        Bundle args = new Bundle();
        RouteMapFragment frag = new RouteMapFragment();
        frag.setArguments(args);
        return frag;
    }

    @Nullable @Override // Fragment
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_gmap_route, container, false);

        // Access the map fragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.route_map_container);
        // Here setupMap runs in onCreateView with the screen size, right after mapFragment is
        // found.
        setupMap(AppConfig.getScreenSize(getContext()));
        bindView(view);
        UpdateChecker.register(host);
        return view;
    }

    @Override // BaseMapFragment
    protected void onGoogleMapReady() {
        googleMap.getUiSettings().setEnabled(true);
        // Segments must exist first: buildMarkers takes every marker position from segment
        // endpoints by index. A recreated view builds them again from empty lists.
        segments.clear();
        routeMarkers.clear();
        buildSegments();
        buildMarkers();
    }

    // Data.

    private final List<Segment> segments = new ArrayList<>();
    private final List<RouteMarker> routeMarkers = new ArrayList<>();

    // Routes.

    private class Segment {

        private final int stationId;
        private final List<LatLngPath> points;

        /**
         * Creates a route segment between two stations.
         * @param routeName Route name.
         * @param code1 Station code 1.
         * @param code2 Station code 2.
         */
        private Segment(String routeName, String code1, String code2) {
            // stationId holds the line colour from RouteText.lineColor and is used as the polyline
            // colour.
            this.stationId = RouteText.lineColor(routeName);
            this.points = TransitData.findRailPaths(routeName, code1, code2);
            // With no rail path, a straight line joins the two stations. findRailPaths must return
            // a modifiable list. Coordinates are strings, and parseDouble throws on malformed
            // text.
            if (this.points.isEmpty()) {
                LineDetail fromUno = TransitData.findUnoByName(code1);
                LineDetail toUno = TransitData.findUnoByName(code2);
                this.points.add(new LatLngPath(Double.parseDouble(fromUno.latitude), Double.parseDouble(fromUno.longitude)));
                this.points.add(new LatLngPath(Double.parseDouble(toUno.latitude), Double.parseDouble(toUno.longitude)));
            }
        }

        /** Draws this segment on the map. */
        private void draw() {
            addPolyline(8, stationId, points);
        }

        /**
         * Explicit connection between two path segments.
         *
         * Some paths may differ slightly from the previous path's last point.
         * This function connects them.
         */
        private void connectTo(Segment previous) {
            if (previous == null) {
                return;
            }
            LatLngPath lastPoint = previous.lastPoint();
            LatLngPath firstPoint = firstPoint();
            if (lastPoint == null || firstPoint == null) {
                return;
            }
            // Exact double comparison: endpoints that differ only slightly still get a connector.
            if (lastPoint.latitude == firstPoint.latitude && lastPoint.longitude == firstPoint.longitude) {
                return;
            }
            List<LatLngPath> connectedPoints = new ArrayList<>();
            connectedPoints.add(lastPoint);
            connectedPoints.add(firstPoint);
            // The connector takes this segment's colour, so a gap at a transfer shows the new
            // line's colour.
            addPolyline(8, stationId, connectedPoints);
        }

        private LatLngPath firstPoint() {
            return !points.isEmpty() ? points.get(0) : null;
        }

        private LatLngPath lastPoint() {
            return !points.isEmpty() ? points.get(points.size() - 1) : null;
        }
    }

    // Markers.

    private class RouteMarker {

        private final String stationName;
        private final double latitude;
        private final double longitude;
        private final BitmapDescriptor icon;

        /**
         * Creates a marker.
         * @param code Station code to get the name reading.
         */
        private RouteMarker(String code, double latitude, double longitude, BitmapDescriptor icon) {
            // Formats the station name for display.
            this.stationName = InfoText.nameOf(TransitData.findStationByName(code).name);
            this.latitude = latitude;
            this.longitude = longitude;
            this.icon = icon;
        }

        /**
         * @return The marker added to the map.
         */
        private Marker addToMap() {
            // Lat-Lng are for the marker, not the station.
            return addMarkerAt(stationName, null, latitude, longitude, icon);
        }

    }

    // Building.

    /** Generates segments going along the route. */
    private void buildSegments() {
        Route route = RouteText.currentRoute();

        // Create route segments.
        for (int i = 0; i < route.legs.size(); i++) {
            Leg leg = route.legs.get(i);
            List<String> stopCodes = new ArrayList<>();

            // Stops of the leg in order: departure, intermediate stops, arrival.
            stopCodes.add(leg.fromStation);
            stopCodes.addAll(leg.stops); // Intermediates.
            stopCodes.add(leg.toStation);

            // A leg with n intermediate stops yields n + 1 segments. Departure, two stops and
            // arrival give four codes and three segments. buildMarkers depends on this count.
            for (int s = 0; s < stopCodes.size() - 1; s++) {
                String from = stopCodes.get(s);
                String to = stopCodes.get(s + 1);
                Segment segment = new Segment(leg.line, from, to);
                segments.add(segment);
            }
        }

        // Connect consecutive segments and draw them.
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (i != 0) {
                Segment previous = segments.get(i - 1);
                segment.connectTo(previous);
            }
            segment.draw();
        }
    }


    /** Adds station markers to the route. */
    private void buildMarkers() {
        // segmentIndex walks segments in the order buildSegments made them. Each intermediate stop
        // sits at the end of its segment. After a leg's stops, the index points at the leg's last
        // segment, whose end is the arrival. The final increment moves to the next leg's first
        // segment. Legs with 2 and 0 stops: stops end segments 0 and 1, the transfer ends 2, the
        // arrival ends 3.
        int segmentIndex = 0;
        Route route = RouteText.currentRoute();

        // Loops through each leg.
        for (int i = 0; i < route.legs.size(); i++) {

            Leg leg = route.legs.get(i);

            // Only the first leg gets a departure marker. Each later leg start is shown by the
            // previous leg's transfer marker.
            if (i == 0) {
                // Beginning of route.
                LatLngPath firstPoint = segments.get(segmentIndex).firstPoint();
                if (firstPoint != null) {
                    RouteMarker segment = new RouteMarker(leg.fromStation, firstPoint.latitude, firstPoint.longitude, departureMarker);
                    routeMarkers.add(segment);
                }
            }

            // Loop through the stops.
            for (int s = 0; s < leg.stops.size(); s++) {
                LatLngPath lastPoint = segments.get(segmentIndex).lastPoint();
                if (lastPoint != null) {
                    RouteMarker lastSegment = new RouteMarker(leg.stops.get(s), lastPoint.latitude, lastPoint.longitude, stopMarker);
                    routeMarkers.add(lastSegment);
                }
                segmentIndex++;
            }

            if (i == route.legs.size() - 1) {
                // End of route.
                LatLngPath lastPoint = segments.get(segmentIndex).lastPoint();
                if (lastPoint != null) {
                    RouteMarker segment = new RouteMarker(leg.toStation, lastPoint.latitude, lastPoint.longitude, arrivalMarker);
                    routeMarkers.add(segment);
                }
            } else {
                // Transferring. Get the marker between the two segments.
                LatLngPath lastPoint = segments.get(segmentIndex).lastPoint();
                if (lastPoint != null) {
                    RouteMarker segment = new RouteMarker(leg.toStation, lastPoint.latitude, lastPoint.longitude, transferMarker);
                    routeMarkers.add(segment);
                }
            }
            segmentIndex++;
        }

        // Adds to map and fits.
        List<Marker> googleMarkers = new ArrayList<>();
        for (RouteMarker info : routeMarkers) {
            googleMarkers.add(info.addToMap());
        }
        fitRouteBounds(googleMarkers);
    }

}

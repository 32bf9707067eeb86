/*
 * Drives the map screens under Robolectric and checks what each one handed its GoogleMap: camera
 * zoom, target and bounds, polylines with their colours and points, and markers with titles and
 * icons. mapOf pulls the map out of the SupportMapFragment nested in the current top screen.
 * routeMap fills the ResultStore search fields directly, runs the search and opens the first
 * route's map, so both route tests take the same path from search to drawing.
 */
package app.map;

import static com.jalvovia.metromantb.Ui.click;
import static com.jalvovia.metromantb.Ui.idle;
import static com.jalvovia.metromantb.Ui.list;
import static com.jalvovia.metromantb.Ui.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.core.DateUtils;
import app.core.TransitData;
import app.update.ResultStore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalvovia.metromantb.Launcher;
import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the map screens hand the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * The map fragment belongs to the top screen, not to the activity, so it is found through
     * getChildFragmentManager; an id that finds no fragment ends in a NullPointerException on map.
     */
    private static GoogleMap mapOf(MainActivity main, int id) {
        return ((SupportMapFragment) main.topScreen().getChildFragmentManager().findFragmentById(id)).map;
    }

    /** The route detail of the first route from one station to another, 2025-12-15 08:00. */
    private static MainActivity routeMap(String from, String to) {
        MainActivity main = Launcher.start();
        // The stations are set on ResultStore instead of being picked on screen, and a fixed
        // minute with timeMode 0 makes every run look up the same trips.
        ResultStore.depStation = TransitData.findUnoByName(from);
        ResultStore.arrStation = TransitData.findUnoByName(to);
        ResultStore.timeMode = 0;
        ResultStore.timeDate = DateUtils.parseMinute("202512150800");
        click(main, R.id.search_search);
        // Position 1 opens Route 1; the map button is then found inside the laid-out route list,
        // and idle lets the map screen settle before its fields are read.
        tapRow(main, R.id.result_recycler_view, 1);
        list(main, R.id.route_recycler_view).findViewById(R.id.route_header_map).performClick();
        idle();
        return main;
    }

    @Test
    public void mapTabCentresOnTheCity() {
        MainActivity main = Launcher.start();
        main.selectTab(3);
        idle();
        GoogleMap map = mapOf(main, R.id.map_container);
        assertEquals(12f, map.camera.zoom, 0);
        assertEquals(40.010, map.camera.target.latitude, 1e-9);
        assertEquals(20.020, map.camera.target.longitude, 1e-9);
        assertTrue(map.settings.enabled);
    }

    @Test
    public void stationMapCentresOnTheStation() {
        MainActivity main = Launcher.start();
        main.selectTab(1);
        idle();
        tapRow(main, R.id.station_recycler_view, 10);
        list(main, R.id.info_recycler_view);
        click(main, R.id.info_header_map_icon);
        assertTrue(main.topScreen() instanceof StationMapFragment);
        GoogleMap map = mapOf(main, R.id.station_map_container);
        assertEquals(17f, map.camera.zoom, 0);
        assertEquals(40.000, map.camera.target.latitude, 1e-9);
        assertEquals(20.020, map.camera.target.longitude, 1e-9);
    }

    @Test
    public void routeMapDrawsEachSegmentAndMarksTheStations() {
        GoogleMap map = mapOf(routeMap("TB00101", "TB00203"), R.id.route_map_container);
        // Aston-Brook and Brook-Central on Line 1, Central-Harbor on Line 2, along path_latlng.
        assertEquals(3, map.polylines.size());
        PolylineOptions first = map.polylines.get(0);
        assertEquals(Color.parseColor("#E53935"), first.color);
        assertEquals(3, first.points.size());
        assertEquals(40.010, first.points.get(0).latitude, 1e-9);
        assertEquals(20.005, first.points.get(1).longitude, 1e-9);
        assertEquals(Color.parseColor("#1E88E5"), map.polylines.get(2).color);
        // There is one marker per station passed, in travel order, and the start and end markers
        // must not share an icon.
        assertEquals(4, map.markers.size());
        String[] titles = {"Aston", "Brook", "Central", "Harbor"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], map.markers.get(i).options.title);
        }
        assertTrue(map.markers.get(0).options.icon != map.markers.get(3).options.icon);
        // The camera is fitted to the box around every drawn point.
        assertEquals(20.000, map.camera.bounds.southwest.longitude, 1e-9);
        assertEquals(40.000, map.camera.bounds.southwest.latitude, 1e-9);
        assertEquals(40.010, map.camera.bounds.northeast.latitude, 1e-9);
        assertEquals(20.020, map.camera.bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void walkWithoutAPathIsAStraightLine() {
        // Brook to Iris: Line 1 to Elm, then on foot to Iris.
        GoogleMap map = mapOf(routeMap("TB00102", "TB00204"), R.id.route_map_container);
        // The walk from Elm to Iris is the last polyline; with only two points it runs straight,
        // ending at Iris's latitude 39.990 where the last marker sits.
        PolylineOptions walk = map.polylines.get(map.polylines.size() - 1);
        assertEquals(2, walk.points.size());
        assertEquals(39.990, walk.points.get(1).latitude, 1e-9);
        Marker last = map.markers.get(map.markers.size() - 1);
        assertEquals("Iris", last.options.title);
    }
}

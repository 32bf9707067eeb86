/*
 * Exercises the metro map tab and the metro sub-map screens on the bundled city's map. Each test
 * waits for the map to be ready, then reads what was drawn through Robolectric's recording canvas.
 * Circle colours are turned into names such as "dep" or "via", so a test can state which stations
 * are marked. Input goes in as taps at source-image points, picks in the station menu, search
 * queries and list taps. The stored departure, arrival and time are set by hand where a route
 * search follows.
 */
package metro.ui;

import static com.jalvovia.metromantb.Ui.click;
import static com.jalvovia.metromantb.Ui.idle;
import static com.jalvovia.metromantb.Ui.list;
import static com.jalvovia.metromantb.Ui.screen;
import static com.jalvovia.metromantb.Ui.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import app.core.DateUtils;
import app.screens.ResultFragment;
import app.screens.RouteFragment;
import app.ui.InfoFragment;
import app.update.ResultStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovia.metromantb.Launcher;
import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;
import com.jalvovia.metromantb.view.MetroView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The Metro tab and the metro map screens over the bundled city's map image. */
@RunWith(RobolectricTestRunner.class)
public class MetroJobsTest {
    /**
     * The tests recognise marks only by these exact paint colours, so if the map's colours change
     * these must change with them.
     */
    private static final int STOP = Color.parseColor("#1E88E5"), DEP = Color.parseColor("#43A047"),
            ARR = Color.parseColor("#E53935"), VIA = Color.parseColor("#8E24AA"), ROUTE = Color.parseColor("#FF6F00");

    /** Draws the view as the screen would, after the image is decoded, and returns what was drawn. */
    private static ShadowLegacyCanvas drawn(MetroView view) throws InterruptedException {
        // Polls at most 100 times 20 ms, about 2 s in all, until the map says it is ready. Each
        // pass drains the main looper and draws, so results delivered from background work get
        // applied. If the map is still not ready after that, the last draw happens anyway.
        for (int i = 0; i < 100 && !view.isReady(); i++) {
            Thread.sleep(20);
            idle();
            view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        }
        // A fresh canvas, so its history holds only the final draw and not the polling draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Under Robolectric's legacy graphics the canvas shadow records each drawn circle and line
        // with its paint.
        return Shadow.extract(canvas);
    }

    private static String circleColors(ShadowLegacyCanvas canvas) {
        StringBuilder colors = new StringBuilder();
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            int color = canvas.getDrawnCircle(i).paint.getColor();
            // A colour the tests don't know shows up as "?". For example, a departure then an
            // arrival mark give "dep arr".
            colors.append(color == STOP ? "stop " : color == DEP ? "dep " : color == ARR ? "arr " : color == VIA ? "via " : color == ROUTE ? "route " : "? ");
        }
        // trim drops the trailing space; no circles give "".
        return colors.toString().trim();
    }

    private static MainActivity metroTab() {
        MainActivity main = Launcher.start();
        // Tab 2 is the metro map tab.
        main.selectTab(2);
        idle();
        return main;
    }

    private static MetroView map(MainActivity main, int id) {
        return main.topScreen().getView().findViewById(id);
    }

    /** A single tap on the map at a point of the source image. */
    private static void tapMap(MetroView view, float x, float y) throws InterruptedException {
        drawn(view);
        // The source point is turned into a view point with the scale and offset the map has after
        // drawing, which is why drawn() runs first.
        PointF point = view.sourceToViewCoord(x, y);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // Advances the main looper clock by a second, so tap handling that waits for a delay, not
        // only posted work, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void searchListsLinesThenStationsAndMarksTheChoice() throws InterruptedException {
        MainActivity main = metroTab();
        MetroView view = map(main, R.id.metro_view);
        // Nothing is marked before any search or tap.
        assertEquals("", circleColors(drawn(view)));
        // On a phone screen the map fills the view and can still be zoomed out from there.
        assertTrue(view.getMinScale() < view.getMaxScale());
        // The map image is 2400 source pixels wide, the space the tap points below are given in.
        assertEquals(2400, view.getSWidth());
        ((SearchView) main.topScreen().getView().findViewById(R.id.toolbar_search)).setQuery("l", false);
        idle();
        list(main, R.id.metro_recycler_view);
        // With "l", lines come before stations. endsWith skips the toolbar texts above the list.
        assertTrue(screen(main).endsWith("Line 1\nLine 2\nCentral\nDale\nElm\nGlen\n"));
        tapRow(main, R.id.metro_recycler_view, 1);
        drawn(view);
        // Line 2 is focused on its first stop, Fern.
        assertEquals(view.getWidth() / 2f, view.sourceToViewCoord(1200, 160).x, 1);
        ((SearchView) main.topScreen().getView().findViewById(R.id.toolbar_search)).setQuery("l", false);
        idle();
        tapRow(main, R.id.metro_recycler_view, 0);
        assertEquals(View.INVISIBLE, main.topScreen().getView().findViewById(R.id.metro_recycler_view).getVisibility());
        assertEquals("stop stop stop stop stop", circleColors(drawn(view)));
        ((SearchView) main.topScreen().getView().findViewById(R.id.toolbar_search)).setQuery("har", false);
        idle();
        // The one match for "har" is marked in the via colour.
        tapRow(main, R.id.metro_recycler_view, 0);
        assertEquals("via", circleColors(drawn(view)));
        FloatingActionButton clear = main.topScreen().getView().findViewById(R.id.metro_clear_fab);
        assertTrue(clear.isOrWillBeShown());
        clear.performClick();
        idle();
        assertEquals("", circleColors(drawn(view)));
        // The clear button removes every mark and then hides itself.
        assertTrue(clear.isOrWillBeHidden());
    }

    @Test
    public void mapTapsChooseBothEndsAndOfferTheSearch() throws InterruptedException {
        MainActivity main = metroTab();
        MetroView view = map(main, R.id.metro_view);
        // The tap lands 20 source pixels from a station and still opens its menu, the first half
        // of "Central→Harbor".
        tapMap(view, 1220, 780);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Dep", menu.getListView().getAdapter().getItem(0));
        choose(0);
        assertEquals("dep", circleColors(drawn(view)));
        tapMap(view, 1200, 1120);
        // Picking the arrival once a departure is set offers a search between the two.
        choose(1);
        assertEquals("dep arr", circleColors(drawn(view)));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Central→Harbor", ((android.widget.TextView) offer.findViewById(android.R.id.message)).getText().toString());
        ResultStore.timeMode = 0;
        // Fixed time mode and date, so the search that follows finds the same results on every
        // run.
        ResultStore.timeDate = DateUtils.parseMinute("202512150800");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.topScreen() instanceof ResultFragment);
        assertEquals("TB00103", ResultStore.depStation.code);
        assertEquals("TB00203", ResultStore.arrStation.code);
        // Back returns to the same metro map, whose marks stay, so view is still the one on
        // screen.
        main.onBackPressed();
        idle();
        tapMap(view, 1680, 1360);
        choose(2);
        assertTrue(main.topScreen() instanceof InfoFragment);
        // Index 2 opens station 8's info screen.
        assertEquals(8, ((InfoFragment) main.topScreen()).station);
    }

    @Test
    public void tapsAwayFromStationsOrOnTheSameStationOfferNothing() throws InterruptedException {
        MainActivity main = metroTab();
        MetroView view = map(main, R.id.metro_view);
        Dialog before = ShadowDialog.getLatestDialog();
        tapMap(view, 600, 1320);
        // A tap with no station near it opens no menu, so the latest dialog stays the same.
        assertEquals(before, ShadowDialog.getLatestDialog());
        tapMap(view, 1200, 800);
        choose(0);
        tapMap(view, 1200, 800);
        // The same station is picked as departure, then as arrival.
        choose(1);
        // The station moves from departure to arrival, so no search is offered.
        assertEquals("arr", circleColors(drawn(view)));
        // The latest dialog is the station menu, already closed, so no search dialog opened after
        // it.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void subMapDrawsTheRouteOrOneStation() throws InterruptedException {
        MainActivity main = Launcher.start();
        // Both ends are set directly in the static store, skipping the search screen's pickers.
        ResultStore.depStation = app.core.TransitData.findUnoByName("TB00101");
        ResultStore.arrStation = app.core.TransitData.findUnoByName("TB00203");
        ResultStore.timeMode = 0;
        ResultStore.timeDate = DateUtils.parseMinute("202512150800");
        click(main, R.id.search_search);
        // Result row 1 is opened.
        tapRow(main, R.id.result_recycler_view, 1);
        assertTrue(main.topScreen() instanceof RouteFragment);
        // The route list is laid out first so the header row exists to be clicked.
        list(main, R.id.route_recycler_view).findViewById(R.id.route_header_metro).performClick();
        idle();
        MetroView route = map(main, R.id.sub_metro_view);
        ShadowLegacyCanvas canvas = drawn(route);
        // Aston, Brook, Central, Harbor joined by three lines; Central ringed as the transfer.
        assertEquals(3, canvas.getLinePaintHistoryCount());
        assertEquals("route", circleColors(canvas));
        PointF central = route.sourceToViewCoord(1200, 800);
        assertTrue(route.getScale() > 0);
        // The only circle sits on the transfer's view point, here source (1200, 800), to within
        // 0.01 px.
        assertEquals(canvas.getDrawnCircle(0).centerX, central.x, 0.01);
        assertEquals(canvas.getDrawnCircle(0).centerY, central.y, 0.01);
        // Opens a sub-map of one station on top of the route sub-map, so map() now finds the new
        // screen's view.
        main.topScreen().showFragment(MetroSubFragment.newInstance(2, 7));
        idle();
        MetroView station = map(main, R.id.sub_metro_view);
        canvas = drawn(station);
        // Harbor's mark, centred across the view.
        assertEquals("via", circleColors(canvas));
        // The single mark is drawn at the view's horizontal centre within 1 px.
        assertEquals(station.getWidth() / 2f, canvas.getDrawnCircle(0).centerX, 1);
    }
}

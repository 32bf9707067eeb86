/*
 * Checks the Station tab, the station info screen and the timetable screen under Robolectric,
 * through taps and the flattened screen text. openInfo opens the Station tab and taps a station
 * row; its two-argument form takes an activity that is already running, so a test can change
 * TransitData first. touch presses the side index bar at a chosen height, and firstShown reads
 * which row the list then shows first. pickSchedule switches a timetable through its dialog.
 */
package app.ui;

import static com.jalvovia.metromantb.Ui.click;
import static com.jalvovia.metromantb.Ui.idle;
import static com.jalvovia.metromantb.Ui.list;
import static com.jalvovia.metromantb.Ui.screen;
import static com.jalvovia.metromantb.Ui.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TransitData;
import app.info.RouteText;
import app.map.StationMapFragment;
import app.update.ResultStore;
import com.jalvovia.metromantb.Launcher;
import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import metro.ui.MetroSubFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Station tab, station info and timetables of the bundled city. */
@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {
    // Station tab rows: Line 1 header, Aston, Brook, Central, Dale, Elm, Line 2 header, Fern, ...
    private static final int CENTRAL = 3, JADE = 12;

    private static MainActivity openInfo(int row) {
        return openInfo(Launcher.start(), row);
    }

    private static MainActivity openInfo(MainActivity main, int row) {
        main.selectTab(1);
        idle();
        tapRow(main, R.id.station_recycler_view, row);
        list(main, R.id.info_recycler_view);
        return main;
    }

    /** Picks a schedule in the timetable's dialog, whose entry there reads title. */
    private static void pickSchedule(MainActivity main, int item, String title) {
        // The entry's label is checked before it is clicked, so a change in the dialog's order
        // fails here instead of quietly showing another schedule; the list is then laid out again.
        click(main, R.id.timetable_header_schedule);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getListView().getAdapter().getItem(item));
        dialog.getListView().performItemClick(null, item, item);
        idle();
        list(main, R.id.timetable_recycler_view);
    }

    /** First row shown when the list is 40 pixels tall. */
    private static int firstShown(MainActivity main, int listId) {
        RecyclerView list = main.topScreen().getView().findViewById(listId);
        // Exact sizes give the layout manager a viewport only 40 pixels tall, so the first visible
        // position is the row the bar scrolled to the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static void touch(View view, float y) {
        long time = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at x 5 inside the 28-pixel bar, with equal down and event
        // times; idle then runs whatever the bar posted.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
    }

    @Test
    public void stationTabIndexesFiltersAndOpensInfo() {
        MainActivity main = Launcher.start();
        main.selectTab(1);
        idle();
        list(main, R.id.station_recycler_view);
        assertTrue(screen(main).startsWith("Line 1\nAston\n阿斯顿\nBrook\n"));
        View bar = main.topScreen().getView().findViewById(R.id.station_side_bar);
        bar.layout(0, 0, 28, 400);
        touch(bar, 300);
        assertEquals(6, firstShown(main, R.id.station_recycler_view));
        ((SearchView) main.topScreen().getView().findViewById(R.id.toolbar_search)).setQuery("har", false);
        idle();
        list(main, R.id.station_recycler_view);
        assertTrue(screen(main).endsWith("Line 2\nHarbor\n港口\n"));
        assertFalse(screen(main).contains("Aston"));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        tapRow(main, R.id.station_recycler_view, 1);
        assertTrue(main.topScreen() instanceof InfoFragment);
        assertEquals(7, ((InfoFragment) main.topScreen()).station);
    }

    @Test
    public void infoHeaderSetsTheSearchAndOpensTheMaps() {
        MainActivity main = openInfo(CENTRAL);
        assertTrue(screen(main).startsWith("Station\nCentral\n中央\nDep\nArr\nMetro\nMap\n"));
        // Dep and Arr each put Central, code TB00103, into the search, and Dep confirms with a
        // toast; Metro and Map push their own screens.
        click(main, R.id.info_header_dep_icon);
        assertEquals("TB00103", ResultStore.depStation.code);
        assertEquals("Dep: Central", ShadowToast.getTextOfLatestToast());
        click(main, R.id.info_header_arr_icon);
        assertEquals("TB00103", ResultStore.arrStation.code);
        click(main, R.id.info_header_metro_icon);
        assertTrue(main.topScreen() instanceof MetroSubFragment);
        main.onBackPressed();
        idle();
        click(main, R.id.info_header_map_icon);
        assertTrue(main.topScreen() instanceof StationMapFragment);
    }

    @Test
    public void infoFromARouteLeavesTheSearchAlone() {
        MainActivity main = Launcher.start();
        // When info is built with newInstance(2, 1) instead of from the Station tab, the header
        // has no Dep entry and the click leaves the departure unset.
        main.topScreen().showFragment(InfoFragment.newInstance(2, 1));
        idle();
        list(main, R.id.info_recycler_view);
        assertFalse(screen(main).contains("Dep\n"));
        click(main, R.id.info_header_dep_icon);
        assertEquals(null, ResultStore.depStation);
    }

    @Test
    public void infoRowsOpenTheirTextOrLinkAndListTheLines() {
        MainActivity main = openInfo(CENTRAL);
        // Per direction there is a first and last time for each schedule, and 00:15 is a last
        // train after midnight. Row 3 starts an activity with the facilities link, and row 1 opens
        // the exit text.
        assertTrue(screen(main).contains("Exits\nFacilities\nLine 1\nLine 1\nTimetable\nFor Elm\nWeekdays\n05:35 ~ 00:15\nWeekends and holidays\n05:40 ~ 23:40\n"));
        tapRow(main, R.id.info_recycler_view, 3);
        assertEquals("https://example.org/tb/central-facilities", shadowOf(main).getNextStartedActivity().getDataString());
        tapRow(main, R.id.info_recycler_view, 1);
        assertTrue(main.topScreen() instanceof InfoTextFragment);
        assertEquals("Central\nExit 1: City Hall\nExit 2: Market\n\n\n", screen(main));
    }

    @Test
    public void stationWithoutInfoOrHolidayTripsShowsLinesOnly() {
        // Jade has no exit text, and its trains run on weekdays only.
        MainActivity main = openInfo(JADE);
        // With no info text there is no Exits row, and the holiday schedule, which has no trips,
        // ends the screen without a time range.
        assertTrue(screen(main), screen(main).contains("Map\nLine 2\nLine 2\nTimetable\nFor Fern\nWeekdays\n05:32 ~ 23:52\nWeekends and holidays\n"));
        assertFalse(screen(main).contains("Exits"));
        assertTrue(screen(main).endsWith("Weekends and holidays\n"));
    }

    @Test
    public void timetableGroupsByHourAndSwitchesSchedule() {
        MainActivity main = openInfo(CENTRAL);
        tapRow(main, R.id.info_recycler_view, 7);
        assertTrue(main.topScreen() instanceof TimetableFragment);
        list(main, R.id.timetable_recycler_view);
        assertTrue(screen(main).startsWith("Timetable\nFor Elm\nWeekdays\n5\n35\n55\n6\n15\n35\n55\n"));
        View bar = main.topScreen().getView().findViewById(R.id.timetable_side_bar);
        // At 2000 pixels each of the twenty hours gets 100, so y 750 lies in index 7.
        bar.layout(0, 0, 28, 2000);
        // Twenty hours, 5 to 23 and 0: the eighth is 12.
        touch(bar, 750);
        TimetableFragment timetable = (TimetableFragment) main.topScreen();
        // Hour 0 follows 23 as the last section, index 19, so trips after midnight close the day.
        assertEquals("0", timetable.adapter.getSectionTitles().get(19));
        assertEquals(timetable.adapter.getPositionForTitle("12"), firstShown(main, R.id.timetable_recycler_view));
        // Scrolling back to the top makes the text read after the switch start at the header.
        list(main, R.id.timetable_recycler_view).scrollToPosition(0);
        list(main, R.id.timetable_recycler_view);
        pickSchedule(main, 1, "Weekends and holidays");
        assertTrue(screen(main).startsWith("Timetable\nFor Elm\nWeekends and holidays\n5\n40\n6\n10\n40\n"));
    }

    @Test
    public void lineIconsKeepTheirOwnColors() {
        MainActivity main = openInfo(CENTRAL);
        RecyclerView rows = list(main, R.id.info_recycler_view);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView icon = rows.getChildAt(i).findViewById(R.id.info_line_icon);
            if (icon != null) {
                colors.add(((GradientDrawable) icon.getBackground()).getColor().getDefaultColor());
            }
        }
        assertEquals(Arrays.asList(RouteText.lineColor("TBL1"), RouteText.lineColor("TBL2")), colors);
    }

    @Test
    public void timetableSkipsScheduleIdsWithoutASchedule() {
        MainActivity main = Launcher.start();
        // Line 1 towards Elm lists a schedule id that the city has no schedule for, first.
        TransitData.getWay(0).scheduleIds.add(0, "TBXX");
        // The info screen is opened only after way 0 gains the unknown id.
        openInfo(main, CENTRAL);
        assertTrue(screen(main).contains("For Elm\nWeekdays\n05:35 ~ 00:15\nWeekends and holidays\n"));
        // The way's own row opens its first schedule; the holiday row opens the holiday one.
        tapRow(main, R.id.info_recycler_view, 7);
        list(main, R.id.timetable_recycler_view);
        assertTrue(screen(main).startsWith("Timetable\nFor Elm\nWeekdays\n5\n35\n"));
        main.onBackPressed();
        idle();
        // Row 9 opens the holiday schedule, and the dialog lists Weekdays at 0, without the
        // unknown id.
        tapRow(main, R.id.info_recycler_view, 9);
        list(main, R.id.timetable_recycler_view);
        assertTrue(screen(main).startsWith("Timetable\nFor Elm\nWeekends and holidays\n5\n40\n"));
        pickSchedule(main, 0, "Weekdays");
        assertTrue(screen(main).startsWith("Timetable\nFor Elm\nWeekdays\n5\n35\n"));
    }
}

/*
 * Drives the Search tab and the screens it leads to through taps under Robolectric, reading back
 * both the flattened screen text and the ResultStore fields the screens write. pick opens a
 * station picker from a field of the search screen and taps a row given by the constants, whose
 * positions count the line headers. search chains two picks, sets the time picker to MONDAY,
 * confirms and runs the search, so most tests begin from a real result list. Toasts, dialogs and
 * started intents are read back through Robolectric's shadows.
 */
package app.screens;

import static com.jalvovia.metromantb.Ui.click;
import static com.jalvovia.metromantb.Ui.idle;
import static com.jalvovia.metromantb.Ui.screen;
import static com.jalvovia.metromantb.Ui.tapRow;
import static com.jalvovia.metromantb.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import app.core.DateUtils;
import app.core.TransitData;
import app.map.RouteMapFragment;
import app.ui.InfoFragment;
import app.ui.StationSubFragment;
import app.update.AppPreferences;
import app.update.ResultStore;
import app.util.DateFormats;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.jalvovia.metromantb.Launcher;
import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;
import com.jalvovia.metromantb.Ui;
import java.util.Calendar;
import java.util.Date;
import metro.ui.MetroSubFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Search tab, station picker, time, results, route detail and remembered search, by taps on
 * the screens of the bundled city.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    // Picker rows: Line 1 header, Aston, Brook, Central, Dale, Elm, Line 2 header, Fern, Glen, Central, Harbor, Iris, Jade.
    private static final int ASTON = 1, BROOK = 2, CENTRAL = 3, DALE = 4, FERN = 7, HARBOR = 10, IRIS = 11;
    /** 08:00 of the coming Monday: a plain weekday inside the Time screen's range. */
    private static final Date MONDAY = nextMonday();

    /**
     * Seconds and milliseconds are cleared so the time is a whole minute. The loop always steps at
     * least one day before checking the weekday, so the result is 1 to 7 days ahead and never
     * today: from a Wednesday it lands 5 days on, from a Monday 7 days on.
     */
    private static Date nextMonday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return day.getTime();
    }

    /**
     * row is the id of the search screen's departure or arrival field; position indexes the picker
     * list, headers included.
     */
    private static void pick(MainActivity main, int row, int position) {
        click(main, row);
        tapRow(main, R.id.sub_station_recycler_view, position);
    }

    /** A search departing Monday 08:00, chosen on the screens. */
    private static MainActivity search(int from, int to) {
        MainActivity main = Launcher.start();
        pick(main, R.id.search_dep, from);
        pick(main, R.id.search_arr, to);
        click(main, R.id.search_time);
        ((SingleDateAndTimePicker) main.topScreen().getView().findViewById(R.id.time_picker)).setDefaultDate(MONDAY);
        // Done carries the date just set on the picker into the search.
        click(main, R.id.time_done);
        click(main, R.id.search_search);
        return main;
    }

    @Test
    public void searchTabChecksTheStationsAndSwaps() {
        MainActivity main = Launcher.start();
        // Search refuses in a fixed order, each time with its own toast from the language table:
        // first for no departure, then for no arrival, then for the same station twice.
        assertEquals("Testburg", text(main, R.id.search_city_label));
        assertNotNull(((ImageView) main.topScreen().getView().findViewById(R.id.search_city_logo)).getDrawable());
        click(main, R.id.search_search);
        assertEquals(TransitData.getLangName("MsgNoneDep"), ShadowToast.getTextOfLatestToast());
        pick(main, R.id.search_dep, CENTRAL);
        click(main, R.id.search_search);
        assertEquals(TransitData.getLangName("MsgNoneArr"), ShadowToast.getTextOfLatestToast());
        pick(main, R.id.search_arr, 9);
        click(main, R.id.search_search);
        assertEquals(TransitData.getLangName("MsgSameStation"), ShadowToast.getTextOfLatestToast());
        pick(main, R.id.search_arr, HARBOR);
        click(main, R.id.search_switch);
        assertEquals("Harbor", text(main, R.id.search_dep_text));
        assertEquals("Central", text(main, R.id.search_arr_text));
    }

    @Test
    public void stationPickerShowsHistoryFiltersAndPicks() {
        // Aston to Harbor is searched first so that the picker has a history to show; Harbor,
        // picked last, heads it, with both of its names.
        MainActivity main = search(ASTON, HARBOR);
        main.onBackPressed();
        idle();
        click(main, R.id.search_dep);
        assertTrue(main.topScreen() instanceof StationSubFragment);
        assertTrue(screen(main).startsWith("History\nHarbor\n港口\nAston\n"));
        SearchView search = main.topScreen().getView().findViewById(R.id.toolbar_search);
        search.setQuery("gle", false);
        idle();
        assertEquals(View.INVISIBLE, main.topScreen().getView().findViewById(R.id.sub_station_side_bar).getVisibility());
        assertTrue(screen(main).contains("Line 2\nGlen\n"));
        assertTrue(!screen(main).contains("Aston"));
        tapRow(main, R.id.sub_station_recycler_view, 1);
        assertTrue(main.topScreen() instanceof SearchFragment);
        assertEquals("TB00202", ResultStore.depStation.code);
    }

    @Test
    public void timeScreenSetsTheModeAndDateOrNow() {
        MainActivity main = Launcher.start();
        click(main, R.id.search_time);
        ((RadioButton) main.topScreen().getView().findViewById(R.id.time_arr_radio)).performClick();
        // A Monday 50 weeks ahead lies inside the picker's year.
        Date later = new Date(MONDAY.getTime() + 50 * 7 * 24 * 3600 * 1000L);
        ((SingleDateAndTimePicker) main.topScreen().getView().findViewById(R.id.time_picker)).setDefaultDate(later);
        // With the arrival radio checked, Done stores mode 1 and the picked date unchanged, and
        // the label shows that date followed by Arrive.
        click(main, R.id.time_done);
        assertEquals(1, ResultStore.timeMode);
        assertEquals(later, ResultStore.timeDate);
        assertEquals(DateFormats.format(later, "MM/dd HH:mm") + " Arrive", text(main, R.id.search_time_text).trim());
        click(main, R.id.search_time);
        // The time screen's toolbar button chooses the current time: mode 4, labelled Now.
        click(main, R.id.toolbar_button);
        assertEquals(4, ResultStore.timeMode);
        assertEquals("Now", text(main, R.id.search_time_text));
        // Done on the picker as it opens in "now" mode keeps "now" (today is in range).
        click(main, R.id.search_time);
        click(main, R.id.time_done);
        assertEquals(4, ResultStore.timeMode);
        assertEquals("Now", text(main, R.id.search_time_text));
    }

    @Test
    public void resultsListTheRoutesAndTheOptionReruns() {
        // Brook to Iris: on foot from Elm (no transfer) or by Line 2 from Central (one).
        MainActivity main = search(BROOK, IRIS);
        // The list is laid out before screen() reads it. Both routes run 08:13 to 08:28 for the
        // same fare and differ in transfers, stops and the station they pass through.
        Ui.list(main, R.id.result_recycler_view);
        String byTime = screen(main);
        assertTrue(byTime, byTime.contains("1\n08:13 → 08:28  (15 min)\nTransfer: 0  Fare: $3.50  4 stops\nDep→Elm→Arr\n"));
        assertTrue(byTime, byTime.contains("2\n08:13 → 08:28  (15 min)\nTransfer: 1  Fare: $3.50  3 stops\nDep→Central→Arr\n"));
        ((RadioButton) main.topScreen().getView().findViewById(R.id.result_transfer_radio)).performClick();
        idle();
        // Choosing the transfer option sets routeOption 1 and reruns the search; the second row
        // then holds a trip leaving 08:33 with no transfer.
        assertEquals(1, ResultStore.routeOption);
        Ui.list(main, R.id.result_recycler_view);
        assertTrue(screen(main).contains("2\n08:33 → 08:48  (15 min)\nTransfer: 0"));
    }

    @Test
    public void searchWithoutRoutesSaysSo() {
        // Jade has no trains on holidays (2027-01-01).
        MainActivity main = Launcher.start();
        // Jade and Aston are given by code with a fixed departure minute; the results come back
        // empty and a toast says so.
        ResultStore.depStation = TransitData.findUnoByName("TB00205");
        ResultStore.arrStation = TransitData.findUnoByName("TB00101");
        ResultStore.timeMode = 0;
        ResultStore.timeDate = DateUtils.parseMinute("202701010800");
        click(main, R.id.search_search);
        assertTrue(ResultStore.results.isEmpty());
        assertEquals(TransitData.getLangName("MsgNoneResult"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routeDetailExpandsPagesSharesAndOpens() {
        MainActivity main = search(ASTON, HARBOR);
        tapRow(main, R.id.result_recycler_view, 1);
        // The detail opens on route 1, titled with MONDAY's month and day, and the stops between
        // legs stay folded until the open control is pressed.
        assertTrue(screen(main).startsWith("Route 1 - " + DateFormats.format(MONDAY, "MM/dd") + "\nShare\n"));
        assertTrue(!screen(main).contains("Brook"));
        Ui.list(main, R.id.route_recycler_view).findViewById(R.id.route_line_time_open).performClick();
        Ui.list(main, R.id.route_recycler_view);
        assertTrue(screen(main).contains("08:13\nBrook\n"));
        Ui.list(main, R.id.route_recycler_view).findViewById(R.id.route_line_time_close).performClick();
        Ui.list(main, R.id.route_recycler_view);
        assertTrue(!screen(main).contains("Brook"));
        // The previous button is hidden on the first route; next and previous move resultIndex by
        // one.
        assertEquals(View.INVISIBLE, Ui.list(main, R.id.route_recycler_view).findViewById(R.id.route_header_prev).getVisibility());
        click(main, R.id.route_header_next);
        assertEquals(1, ResultStore.resultIndex);
        assertTrue(screen(main).startsWith("Route 2 - " + DateFormats.format(MONDAY, "MM/dd") + "\n"));
        click(main, R.id.route_header_prev);
        assertEquals(0, ResultStore.resultIndex);

        click(main, R.id.toolbar_button);
        // Share offers a list: item 0 starts an smsto intent whose sms_body holds the route text,
        // and item 1 starts one whose subject names the two stations.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message", share.getListView().getAdapter().getItem(0));
        share.getListView().performItemClick(null, 0, 0);
        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:", message.getDataString());
        assertTrue(message.getStringExtra("sms_body").contains("■Aston\n↓ 08:10--08:15\n↓ Line 1(For Elm)\n"));
        click(main, R.id.toolbar_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("[MetroMan]Aston→Harbor", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // Each header button pushes its own screen, and back returns to the detail before the next
        // one is tried; the station row opens info for station 0, the departure Aston.
        Ui.list(main, R.id.route_recycler_view).findViewById(R.id.route_header_metro).performClick();
        idle();
        assertTrue(main.topScreen() instanceof MetroSubFragment);
        main.onBackPressed();
        idle();
        Ui.list(main, R.id.route_recycler_view).findViewById(R.id.route_header_map).performClick();
        idle();
        assertTrue(main.topScreen() instanceof RouteMapFragment);
        main.onBackPressed();
        idle();
        Ui.list(main, R.id.route_recycler_view).findViewById(R.id.route_station_layout_info).performClick();
        idle();
        assertTrue(main.topScreen() instanceof InfoFragment);
        assertEquals(0, ((InfoFragment) main.topScreen()).station);
    }

    @Test
    public void aLegThatTheRunsFareCoversShowsNoFare() {
        // Fern to Dale: Line 2 to Central, then Line 1 on the same fare ("0").
        MainActivity main = search(FERN, DALE);
        tapRow(main, R.id.result_recycler_view, 1);
        Ui.list(main, R.id.route_recycler_view);
        // On the Fern to Dale route the first leg shows $3.50 and the leg it covers shows no fare,
        // so no $0 may appear anywhere.
        assertTrue(screen(main), screen(main).contains("$3.50\n") && !screen(main).contains("$0"));
    }

    @Test
    public void lastSearchAndHistoryComeBackAfterARestart() {
        search(ASTON, HARBOR);
        // Both the in-memory departure and the AppPreferences field are cleared, yet the restart
        // brings back TB00101, the arrival label and mode 0, so the last search comes from the
        // stored preferences. The newest history entry holds Harbor's code TB00203 in its name
        // field.
        ResultStore.depStation = null;
        AppPreferences.depStation = "";
        MainActivity main = Launcher.start();
        assertEquals("TB00101", ResultStore.depStation.code);
        assertEquals("Harbor", text(main, R.id.search_arr_text));
        assertEquals(0, ResultStore.timeMode);
        assertEquals("TB00203", AppPreferences.getRecentStations().get(0).name);
    }
}

/*
 * Runs route searches against the bundled test city and checks the results' times, transfers, fare
 * and legs. setUp reloads the city before each test. search then builds the same search code the
 * app builds, and ServiceState.reverseSort chooses between RouteFinder and RouteBuilder. Together
 * the assertions pin down timetable behaviour: day types, trips after midnight, searches just
 * after midnight and the order of results under each option.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.route.Leg;
import app.route.Route;
import app.util.AppContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searches on the bundled city "tb" (assets/tb), as RouteText.searchResults runs them. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
    /**
     * Station codes as stored in the bundled city's data.
     */
    private static final String ASTON = "TB00101", BROOK = "TB00102", ELM = "TB00105";
    private static final String FERN = "TB00201", HARBOR = "TB00203", IRIS = "TB00204", JADE = "TB00205";

    @Before
    public void setUp() {
        // The application context is set before TransitData.init, and the city is loaded afresh
        // before every test.
        AppContext.init(RuntimeEnvironment.getApplication());
        TransitData.init("tb", "en", "", "tb");
    }

    /** The code RouteText.searchCode builds: city, yyyyMMddHHmm, both stations, rule. */
    private static List<Route> search(String dateTime, String from, String to, String rule) {
        // Way stops are rebuilt for each search, and parseRecord sets ServiceState from the code
        // before either searcher runs.
        TransitData.buildWayStops();
        ServiceState.parseRecord("tb" + dateTime + from + to + rule);
        return ServiceState.reverseSort ? new RouteFinder().run() : new RouteBuilder().build();
    }

    @Test
    public void departureSearchRidesLineOneThenLineTwo() {
        assertEquals("tb", TransitData.currentCityData.code);
        assertEquals(10, TransitData.stations.size());
        // Departing at 08:00, the first route leaves at 08:10, changes at TB00103 and arrives at
        // 08:25, with one transfer and a fare of 3.50.
        Route route = search("202612150800", ASTON, HARBOR, "V001").get(0);
        assertEquals("1", route.number);
        assertEquals("202612150810", route.departTime);
        assertEquals("202612150825", route.arriveTime);
        assertEquals("1", route.transfers);
        assertEquals("3.50", route.fare);
        Leg first = route.legs.get(0), second = route.legs.get(1);
        assertEquals(Arrays.asList(ASTON, "TB00103", "TBL1", "TBL1E"), Arrays.asList(first.fromStation, first.toStation, first.line, first.lineCode));
        // stops holds the stations passed between a leg's two ends, here only Brook.
        assertEquals(Arrays.asList(BROOK), first.stops);
        assertEquals(Arrays.asList("TB00103", HARBOR, "TBL2", "TBL2S"), Arrays.asList(second.fromStation, second.toStation, second.line, second.lineCode));
        // The second leg leaves the transfer station at 08:23.
        assertEquals("202612150823", second.departTime);
    }

    @Test
    public void arrivalSearchGivesTheLatestTripArrivingInTime() {
        Route route = search("202612150800", ASTON, HARBOR, "V011").get(0);
        // The latest trip reaching Harbor by 08:00 leaves at 07:30 and arrives at 07:45.
        assertEquals("202612150730", route.departTime);
        assertEquals("202612150745", route.arriveTime);
    }

    @Test
    public void firstTrainSearchStartsWithTheDaysFirstTrip() {
        Route route = search("202612150800", ASTON, HARBOR, "V021").get(0);
        // Same request time, but the answer is the day's first trip, leaving at 05:30.
        assertEquals("202612150530", route.departTime);
        assertEquals("202612150545", route.arriveTime);
    }

    @Test
    public void lastTrainSearchEndsAfterMidnight() {
        Route route = search("202612150800", ASTON, HARBOR, "V031").get(0);
        assertEquals("202612152350", route.departTime);
        // The day's last trip leaves at 23:50 and arrives at 00:05, and the arrival carries the
        // next day's date.
        assertEquals("202612160005", route.arriveTime);
    }

    @Test
    public void dayTypesPickTheirTimetable() {
        // 2027-01-01 is a holiday (trains every 30 minutes), 2027-01-09 a Saturday made workday.
        assertEquals("202701010805", search("202701010800", ASTON, HARBOR, "V001").get(0).departTime);
        // The day made a workday gives 08:10, as in the workday search above, while the holiday
        // and the ordinary day a week later both give 08:05.
        assertEquals("202701090810", search("202701090800", ASTON, HARBOR, "V001").get(0).departTime);
        assertEquals("202701160805", search("202701160800", ASTON, HARBOR, "V001").get(0).departTime);
    }

    @Test
    public void noRouteWhenTheStationHasNoTripsThatDay() {
        // Jade is served on workdays only.
        assertTrue(search("202701010800", JADE, ASTON, "V001").isEmpty());
    }

    @Test
    public void searchBeforeTwoBelongsToThePreviousServiceDay() {
        // A search at 00:05 still finds the 00:10 trip, which reaches Brook at 00:13.
        Route route = search("202612160005", ASTON, BROOK, "V001").get(0);
        assertEquals("202612160010", route.departTime);
        assertEquals("202612160013", route.arriveTime);
    }

    @Test
    public void transferOptionPutsFewerTransfersFirst() {
        // Brook to Iris: by Line 2 (one transfer) or on foot from Elm (no transfer), same times.
        List<Route> byTime = search("202612150800", BROOK, IRIS, "V001");
        // With equal times, the time option still lists the no-transfer route first, and its
        // second leg is the walk TBWLA.
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(byTime.get(0).transfers, byTime.get(1).transfers));
        assertEquals("TBWLA", byTime.get(0).legs.get(1).lineCode);
        List<Route> byTransfer = search("202612150800", BROOK, IRIS, "V002");
        // The transfer option puts three no-transfer routes first, the second of them arriving at
        // 08:48.
        assertEquals(Arrays.asList("0", "0", "0"), Arrays.asList(byTransfer.get(0).transfers, byTransfer.get(1).transfers, byTransfer.get(2).transfers));
        assertEquals("202612150848", byTransfer.get(1).arriveTime);
    }

    private static List<String> departures(List<Route> routes) {
        List<String> times = new ArrayList<>();
        for (Route route : routes) {
            // substring(8) drops the yyyyMMdd part, so a time ending in 0818 gives "0818".
            times.add(route.departTime.substring(8));
        }
        return times;
    }

    @Test
    public void resultsComeOutInTheirOptionsOrder() {
        // Arrive by 12:00 with the transfer option: latest departure first.
        assertEquals(Arrays.asList("1112", "1112", "1052", "1032", "1012", "0952"), departures(search("202612151200", JADE, BROOK, "V012")));
        // Depart at 08:00 with the time option: earliest arrival first.
        assertEquals(Arrays.asList("0818", "0818", "0838", "0838", "0858", "0858"), departures(search("202612150800", FERN, "TB00104", "V001")));
    }

    @Test
    public void firstTrainOverAWalkSkipsLinksWithoutTrips() {
        // From Elm the walk to Iris feeds Line 2 towards Harbor; Iris-Jade has no holiday trips.
        Route route = search("202701010800", ELM, HARBOR, "V021").get(0);
        // The day's first trip reached over the walk leaves at 05:33, and the first leg is the
        // walk itself.
        assertEquals("202701010533", route.departTime);
        assertEquals("TBWLA", route.legs.get(0).lineCode);
    }
}

package app.core;

import fare.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import app.route.Leg;
import app.route.Route;
import app.schedule.Candidate;
import app.schedule.Chain;
import app.schedule.Itinerary;
import app.schedule.KeyedRoutes;
import app.schedule.Path;
import app.schedule.Plan;
import app.schedule.Probe;
import app.schedule.Snapshot;
import app.schedule.Step;
import app.schedule.Tally;
import network.Group;
import model.Line;
import app.model.LineDetail;
import network.Link;
import model.Station;
import network.Transfer;

/**
 * Finds routes from ServiceState.originIndex to ServiceState.destinationIndex. run() drives the
 * stages, each reading the public fields the previous stage filled.
 */
public class RouteFinder {

    /**
     * Capacity of the paths and candidates pools. Once candidates holds this many, isOverLimit and
     * tryPair measure new entries against candidates.first().
     */
    private static final  int LIST_SIZE = 10;

    /**
     * search runs refineBySplit at most this many times. step is incremented before the check, so
     * with 3 the rounds are 1, 2 and 3.
     */
    private static final int TRANSFER_SEARCH_LIMIT = 3;

    public List<Chain> slots;                //one slot of options for each link
    public RedBlackTree queue;                          //states whose link reaches the destination
    public BoundedSet paths;                                //pool containing possible paths generated from the queue
    public List<Path> segments;                                  //list of paths as described inside the paths container
    public BoundedSet candidates;                        //pool that stores single planned trips
    public RedBlackTree cache;                                          //lookup of the itineraries created so far
    public List<Itinerary> results;
    public List<Plan> plans;
    public List<Route> outputs;

    /**
     * Slots are read by link end and by transfer node, one per entry of TransitData.links. queue
     * is recreated here too.
     */
    private void initSlots() {
        int segmentCount;
        queue = new RedBlackTree(RedBlackTree.COMPARATOR_ENTRY_OF_ROUTE);
        segmentCount = TransitData.links.size();
        slots = new ArrayList<Chain>(segmentCount);                //create an array to contain all the placeholders
        for (int i = 0; i < segmentCount; i++) {
            slots.add(new Chain());            //initialize every slot
        }
    }

    private void initPaths() {
        paths = new BoundedSet(RedBlackTree.COMPARATOR_SCHEDULE_OF_DAY, LIST_SIZE); //to store all possible paths created from the queue
        segments = new ArrayList<Path>(LIST_SIZE);                     //to store all routes stored inside paths
    }

    private void initSegments() {
        outputs = new ArrayList<Route>(5);             //to store the final list of route for output
    }

    private void searchTrips() {
        RedBlackTree next = new RedBlackTree(RedBlackTree.COMPARATOR_ENTRY_OF_ROUTE); //a sorted set of states
        List<Range> row;            //a list of connections from the current route
        Probe state, last;                //the current state and last state to test
        Step partial, step;               //connections found from the current one
        int lastOption;                    //the index of the option of the last connection, in its slot
        int option;
        boolean finish = false;

        last = null;
        lastOption = -1;
        // With no link leaving the origin, queue stays empty and collectPaths returns at once.
        row = TransitData.getLinksStartingAt(ServiceState.originIndex);
        if (row.size() == 0) {
            return;
        }
        do {
            for (Range link : row) {                    //for each possible connection
                // Each link gets its own Probe built from the polled state.
                if (last == null) {
                    state = new Probe();        //if it is the first iteration, create a new state for the step
                } else {
                    state = new Probe(last);    //else create a copy of the last state
                }
                if (!state.applyTarget(link)) {        //if the link is invalid
                    continue;                        //try the next one
                }
                                Chain chain = slotAt(link.end);    //get the slot at the end of the link
                // current is -1 until the slot receives its first option.
                if (chain.current == -1) {                //the slot was empty
                    option = chain.addOption(state, lastOption);
                    step = new Step(state, option);
                    next.add(step);
                    // A link ending at the destination is queued immediately, as well as added to
                    // next.
                    if (ServiceState.destinationIndex == TransitData.getLinkOfRoute(link).toStation) {
                        queue.add(new Step(state, option));
                    }
                } else if (Comparators.compareHolders(state, chain.currentOption().state) == -1) {
                    next.remove(chain.currentOption());                //the new state beats the current option; replace it
                    option = chain.addOption(state, lastOption);
                    step = new Step(state, option);
                    next.add(step);
                } else {                                    //otherwise keep the state only if its path does not loop
                    boolean hasLoop = false;
                    List<Integer> existingStations = new ArrayList<Integer>();
                    int targetStation = TransitData.getLinkOfRoute(link).toStation;        //the station the link arrives at
                    // The walk begins at the new state itself; lastOption is the index of the
                    // option it was extended from.
                    partial = new Step(state, lastOption);        //get the option that led to it
                    do {
                        int fromStationOfPartial = TransitData.getLinkOfRoute(partial.state.target).fromStation;

                        if (!existingStations.contains(fromStationOfPartial)) {
                            existingStations.add(fromStationOfPartial);
                            if (targetStation == TransitData.getLinkOfRoute(partial.state.target).fromStation) {

                                hasLoop = true;
                                break;
                            }
                            // Index -1 marks the first state out of the origin, which has no
                            // predecessor.
                            if (partial.index == -1) {           //we have nothing more to check
                                break;
                            }
                            partial = nextState(partial);            //check the state with which the current one was arrived at
                        }
                        else {
                            hasLoop = true;
                            break;
                        }
                    } while (true);
                    if (!hasLoop) {
                        option = chain.addOption(state, lastOption);
                        if (ServiceState.destinationIndex == TransitData.getLinkOfRoute(link).toStation) {
                            queue.add(new Step(state, option));

                        }
                    }
                }
            }
            // Poll until a state has continuing links. States ending at the destination are queued
            // instead of expanded, and finish is set once next runs dry.
            do {
                if (next.size == 0) {                //no states left to expand
                    finish = true;
                    break;
                }
                step = (Step) next.pollLast();            //get the next state
                last = step.state;
                lastOption = step.index;
                while (ServiceState.destinationIndex == TransitData.getLinkOfRoute(last.target).toStation) {//while the state ends at the destination
                    queue.add(new Step(last, lastOption));                            //add it to the queue
                    if (next.size == 0) {
                        //next is empty; generate paths then exit
                        finish = true;
                        break;
                    }
                    step = (Step) next.pollLast();            //get the next state
                    last = step.state;
                    lastOption = step.index;
                }
                if (finish) {
                    break;
                }
                row = TransitData.getTransferFromRoutes(last.target.end);    //the links continuing from the state
            } while (row.size() == 0);
        } while (!finish);
    }

    private void collectPaths() {
        Step queued;
        RedBlackTree stops;
        Probe probe;
        Step previous;
        int best, resume;
        boolean go;

        if (queue.size == 0) {            //no trip was found
            return;                        //exit
        }
        while (queue.size > 0) {                    //while there are states left
            queued = (Step) queue.pollLast();        //poll a step
            stops = new RedBlackTree(RedBlackTree.COMPARATOR_INT_PAIR);        //the points marked as used while searching from this step
            go = true;
            do {
                probe = queued.state;                        //get the remaining trip
                Probe traced = new Probe(probe);        //clone the current trip
                RedBlackTree seen = new RedBlackTree(RedBlackTree.COMPARATOR_INT_SCALAR);
                List<Point> steps = new ArrayList<Point>();        //the steps of the current path
                best = queued.index;
                resume = probe.target.end;
                steps.add(new Point(resume, best));        //add the destination as a stop
                seen.add(TransitData.getLinkOfRoute(probe.target).toStation);
                seen.add(TransitData.getLinkOfRoute(probe.target).fromStation);
                // Walk backwards from the destination, one slot option per link, until the current
                // link departs from the origin.
                while (TransitData.getLinkOfRoute(probe.target).fromStation != ServiceState.originIndex) {    //start from the destination, go until the beginning is reached
                    previous = slotAt(resume).optionAt(best);//get the state that led here
                    best = previous.index;
                    resume = nodeIndex(probe.target);
                    Chain slot = slotAt(resume);
                    // A marked option was already followed by an earlier trace. Follow the slot's
                    // current option instead and swap the tallies in traced, so the snapshot's
                    // totals match the branch actually taken.
                    if (!slot.isUnused(best) && slot.current != -1) {        //if the state that led here has been previously encountered in a path
                        traced.tally.subtract(slotAt(resume).optionAt(best).state.tally);            //forfeit this connection and follow the current option instead
                        traced.tally.add(slotAt(resume).optionAt(slot.current).state.tally);
                        best = slot.current;
                    }
                    steps.add(new Point(resume, best));            //add a stop
                    probe = slotAt(resume).optionAt(best).state;    //get the connection before that
                    // seen.add returns false when the back-trace reaches a from-station it already
                    // passed. Every step back to the one arriving at that station is then marked
                    // used. These marks are not put in stops, so the cleanup loop below leaves
                    // them set.
                    if (!seen.add(TransitData.getLinkOfRoute(probe.target).fromStation)) {
                        int repeatedStation = TransitData.getLinkOfRoute(probe.target).fromStation;
                        for (int j = steps.size() - 1; j >= 0; j--) {
                            Point p = steps.get(j);
                            slotAt(p.x).markUsed(p.y);
                            if (repeatedStation == TransitData.getLinkOfRoute(slotAt(p.x).optionAt(p.y).state.target).toStation) {
                                break;
                            }
                        }
                    }
                }
                // Steps were collected destination first. Reversing makes steps and path run
                // origin first and in the same order, which applyFlags relies on.
                Collections.reverse(steps);                        //reverse the list
                List<Range> path = new ArrayList<Range>(steps.size());    //create a list of connections that the path travels upon
                for (int j = 0; j < steps.size(); j++) {
                    Point step = steps.get(j);
                    path.add(slotAt(step.x).optionAt(step.y).state.target);
                }
                // applyFlags returns false when every point it would bookmark is already in stops,
                // meaning this trace repeats an earlier one. That, or a paths pool that refuses
                // the snapshot, ends tracing for this queued state.
                go = go && applyFlags(steps, path, stops);                //if no more bookmarks can be made, or the path cannot fit in the list, cease the search
                if (!go || !paths.offer(new Snapshot(traced, path))) {
                    go = false;
                    break;
                }
            } while (go);
            // Marks from applyFlags apply to one queued destination state only; clearing them lets
            // the next one trace from unmarked slots.
            while (stops.size > 0) {                //at the end of the loop, make every marked point vacant again
                Point skip = (Point) stops.pollLast();
                slotAt(skip.x).unmarkUsed(skip.y);
            }
        }
        for (Snapshot snapshot : (List<Snapshot>) paths.toList()) {
            segments.add(toPath(snapshot.targets));
        }
    }

    private void initTables() {
        candidates = new BoundedSet(RedBlackTree.COMPARATOR_TIMETABLE_ENTRY, LIST_SIZE);    //to store unique fully-decided plans
        cache = new RedBlackTree(RedBlackTree.COMPARATOR_LEG_START);                    //stores created itineraries (to skip ones that have been created)
    }

    private void search() {
        Itinerary candidate;
        KeyedRoutes groups;
        List<Itinerary> crossovers = new ArrayList<Itinerary>(), nextCrossovers;
        RedBlackTree continuing, departing;
        List<Candidate> forwards, reversals;
        int step = 0;

        //Cache the created ones to avoid repeating
        for (Path path : segments) {            //for each possible path
            candidate = newCandidate(path);    //create a decided plan
            if (candidate == null) {        //if no valid plan can be created
                continue;                    //then go to the next one
            }
            tryAdd(candidate);                //add the new plan to the result list
        }

        //Build all possible matches at the same stations
        results = (List<Itinerary>) candidates.toList();
        if (candidates.size() <= 0) //no candidate was found
        {
            return;
        }
        //assemble all crossover stations
        groups = buildGroups(0, results);            //map the trips into their positions
        for (int i = 0; i < groups.keys.size(); i++) {                                    //at every crossover station
            continuing = groups.forwardAt(i);                                        //get all the continuing trips
            departing = groups.backwardAt(i);                                        //and the departing trips
            // In this first round only stations with more than one trip on each side are paired.
            if (continuing.size > 1 && departing.size > 1) {
                //if both groups hold more than one trip, try to match them
                forwards = (List<Candidate>) continuing.toList();
                reversals = (List<Candidate>) departing.toList();
                for (Candidate forward : forwards) {
                    // The loop stops at the first branch that cannot rank ahead of a full pool's
                    // head; later entries are not examined.
                    if (isOverLimit(forward)) {
                        break;
                    }
                    for (Candidate reversal : reversals) {
                        if (isOverLimit(reversal)) {
                            break;
                        }
                        Itinerary[] partialResults = new Itinerary[1];
                        // -1 ends this inner loop; 1 means the joined itinerary was added.
                        int resultCode = tryPair(forward, reversal, partialResults);
                        if (resultCode == -1) {
                            break;
                        } else {
                            if (resultCode == 1) {
                                crossovers.add(partialResults[0]);
                            }
                        }
                    }
                }
            }
        }
        if (crossovers.size() <= 0) {                //no more crossovers exist
            return;
        } else {
            do {
                // Each round pairs the previous round's crossovers with the groups, which
                // refineBySplit extends. The search ends when a round finds nothing.
                nextCrossovers = refineBySplit(groups, crossovers);
                if (nextCrossovers.size() == 0 || ++step >= TRANSFER_SEARCH_LIMIT) {
                    break;
                }
                crossovers = nextCrossovers;
            } while (true);
        }
    }

    private List<Itinerary> refineBySplit(KeyedRoutes groups, List<Itinerary> crossovers) {
        List<Itinerary> newCrossovers;
        KeyedRoutes newGroups;
        RedBlackTree continuing, departing;
        List<Candidate> forwards, reversals;
        Itinerary[] testCrossovers;
        int station, indexOfBeg;
        int resultCode;

        //check if the crossovers with the partial trips in the groups are valid
        newCrossovers = new ArrayList<Itinerary>();
        // base is taken before addAll, so each new Candidate's index is its itinerary's position
        // in results. checkPair reads results back by that index.
        newGroups = buildGroups(results.size(), crossovers);
        results.addAll(crossovers);
        // Each new forward part is paired with the existing backward parts at its station, and
        // each new backward part with the existing forward parts. Parts that putForward or
        // putBackward refuse are not paired.
        for (int i = 0; i < newGroups.keys.size(); i++) {
            forwards = (List<Candidate>) newGroups.forwardAt(i).toList();
            reversals = (List<Candidate>) newGroups.backwardAt(i).toList();
            station = newGroups.keyAt(i);
            continuing = departing = null;
            indexOfBeg = groups.keys.indexOf(station);
            if (indexOfBeg != -1) {    //if there is existing group
                continuing = groups.forwardAt(indexOfBeg);    //set the variables to point towards them
                departing = groups.backwardAt(indexOfBeg);
            }
            for (Candidate forward : forwards) {                    //for each partial trip continuing out
                if (isOverLimit(forward)) {
                    break;
                }
                if (!groups.putForward(station, forward)) {    //add it to the group; skip it if that fails
                    continue;
                }
                if (departing != null && departing.size > 0) {    //if it is possible for the segments to match at the current station
                    List<Candidate> reversable = (List<Candidate>) departing.toList();
                    for (Candidate reversal : reversable) {            //for each partial trip spawning from the current station
                        if (isOverLimit(reversal)) {
                            break;
                        }
                        testCrossovers = new Itinerary[1];
                        resultCode = tryPair(forward, reversal, testCrossovers);
                        if (resultCode == -1) {
                            break;
                        } else if (resultCode == 1) {
                            newCrossovers.add(testCrossovers[0]);
                        }
                    }
                }
            }
            for (Candidate reversal : reversals) {                    //for each partial trip spawning from the current station
                if (isOverLimit(reversal)) {
                    break;
                }
                if (!groups.putBackward(station, reversal)) {    //add it to the group; skip it if that fails
                    continue;
                }
                if (continuing != null && continuing.size > 0) {    //if it is possible for the segments to match at the current station
                    List<Candidate> forwardable = (List<Candidate>) continuing.toList();
                    for (Candidate forward : forwardable) {            //for each partial trip continuing out of the current station
                        if (isOverLimit(forward)) {
                            break;
                        }
                        testCrossovers = new Itinerary[1];
                        resultCode = tryPair(forward, reversal, testCrossovers);
                        if (resultCode == -1) {
                            break;
                        } else if (resultCode == 1) {
                            newCrossovers.add(testCrossovers[0]);
                        }
                    }
                }
            }
        }
        return newCrossovers;
    }

    private Chain slotAt (int i)
    {
        return slots.get(i);
    }

    /**
     * Formats with at most two decimals, truncating through the int cast. 7 gives "7", 3.5 gives
     * "3.50" (x=350, z=50), 3.25 gives "3.25" (x=325, z/10=2, z%10=5).
     */
    private String formatValue(float cost) {
        String str = null;
        int x, y, z;

        if (cost == 0) {
            str = "0";
        } else {
            x = (int) (cost * 100);
            y = x / 100;
            z = x % 100;
            // With a zero hundredths digit z is a multiple of 10, so %d.%d still prints two
            // digits.
            if ((x % 10) == 0) {    //no hundredths digit
                if (z == 0) {    //x.00 (integer value)
                    str = String.format("%d", y);
                } else {
                    str = String.format("%d.%d", y, z);
                }
            } else {
                str = String.format("%d.%d%d", y, z / 10, z % 10);
            }
        }
        return str;
    }

    /**
     * Returns the option this state was extended from, found in the slot of its link's transfer
     * node.
     */
    private Step nextState(Step step) {

        return slotAt(nodeIndex(step.state.target)).optionAt(step.index);
    }

    private Transfer stationOf(Range range) {
        if (range != null && range.start != -1) {
            return TransitData.getTransferFrom(range.start);
        }
        return null;
    }

    /**
     * A link whose start is -1 has no transfer and maps to -1.
     */
    private int nodeIndex(Range range) {
        return (range == null || range.start == -1) ? (-1) : TransitData.getTransferFrom(range.start).node;
    }

    /**
     * Positions in path whose link has a transfer and whose slot holds more than one option.
     */
    private List<Integer> multiStops(List<Range> path) {
        Transfer station;
        List<Integer> stops = new ArrayList<Integer>();

        for (int i = 0; i < path.size(); i++) {
            Range connection = path.get(i);
            station = stationOf(connection);
            if (station != null) {
                Chain chain = slotAt(connection.end);
                if (chain.options.size() > 1) {    //if it has a transfer, and its slot contains more than one option
                    stops.add(i);
                }
            }
        }
        return stops;
    }

    /**
     * Returns the latest departure that still arrives when findFirst from t0 does. If findFirst
     * gives 8:00 to 9:00, it retries one minute after each found start and keeps the last result
     * still ending at 9:00. Null when no trip exists from t0.
     */
    private Tally findLatest(Path route, Date t0) {
        Tally tally;
        Date t;

        tally = findFirst(route, t0);
        if (tally != null) {
            do {
                t = new Date(tally.startTime.getTime() + 60000);  //try one minute after the current start
                Tally next = findFirst(route, t);
                if (next == null || !next.endTime.equals(tally.endTime)) {              //a later start no longer arrives at the same time
                    break;
                }
                tally = next;
            } while (true);
        }
        return tally;
    }

    /**
     * Collects up to repeat trips, each search starting one minute after the previous trip's
     * start. The list is shorter when trips run out, and empty for repeat 0.
     */
    private List<Tally> listTrips(Path route, int repeat) {
        List<Tally> list;
        Tally tally;
        Date t0;

        list = new ArrayList<Tally>(repeat);                //create a new list of catches
        t0 = ServiceState.serviceDate;        //start searching from the service date
        while (repeat > 0) {            //get the specified number of catches
            tally = findLatest(route, t0);        //try to get the latest catch since the specified time
            if (tally == null) {                    //there are no more catches from the time
                break;
            }
            t0 = new Date(tally.startTime.getTime() + 60000);
            list.add(tally);                    //add the found catch to the list and iterate from one minute later as the earliest time
            repeat--;
        }
        return list;                    //return the list of catches found
    }

    /**
     * Tracks route from startTime under day type 1. ServiceState's date and day type are changed
     * meanwhile and restored before returning. Null if any step cannot be tracked.
     */
    private Tally findFirst(Path route, Date startTime) {
                Tally result;
        int extension;
        boolean succeed;

        ServiceState.setServiceDate(startTime);                //set the specified departure time
        ServiceState.setDayType(1);
        result = new Tally();
        succeed = result.setLeg(route.start);                    //init the path with the starting point
        for (Integer move : route.stops) {
            extension = TransitData.getTransferFrom(move).link;
            // After the first failure succeed stays false and the short-circuit skips further
            // extend calls.
            if (!succeed || !result.extend(move, extension)) {        //if the move cannot be added to the path, for whichever reason, stop tracking
                succeed = false;
            }
        }
        result = succeed ? result : null;            //if the whole route CAN be tracked, return its result; otherwise, return null
        ServiceState.restoreServiceDate();
        ServiceState.restoreDayType();
        return result;                                    //return the result
    }

    /**
     * One Leg per ride: kind 0 transfers add an intermediate stop to the current leg, and any
     * other kind closes it and opens a new one.
     */
    private Route buildOutput(Path path, Tally tally) {
        Route route;
        Leg leg;
        Date nextTime;
        int a, b;
        Transfer transfer;
        Station station;
        Link conn, prevConn;
        Group line, prevLine;
        Line zone, prevZone;
        Tally walk;
        int stopCount;
        int duration;

        route = new Route();
        route.departTime = DateUtils.formatMinute(tally.startTime);
        route.arriveTime = DateUtils.formatMinute(tally.endTime);
        route.totalMinutes = String.format("%d", tally.totalTime + tally.waitTime);
        route.rideMinutes = String.format("%d", tally.totalTime);
        route.waitMinutes = String.format("%d", tally.waitTime);
        route.cost = String.format("%d", tally.cost);
        route.fare = "";
        route.transfers = String.format("%d", tally.legCount);
        // ServiceState is moved to the trip's start for the Tally replay and restored at the end.
        ServiceState.setServiceDate(tally.startTime);
        ServiceState.setDayType(1);

        walk = new Tally();
        walk.setLeg(path.start);
        conn = TransitData.getLink(path.start);
        line = TransitData.getWay(conn.way);
        zone = TransitData.getLine(line.lineId);

        leg = new Leg();                                // Initialize leg data of the first station
        station = TransitData.getStation(ServiceState.originIndex);
        leg.fromStation = station.name;
        leg.departTime = route.departTime;

        duration = conn.minutes;
        stopCount = 1;

        for (int i = 0; i < path.stops.size(); i++) {

            transfer = TransitData.getTransferFrom(path.getStop(i));
            prevConn = conn;
            prevLine = line;
            prevZone = zone;
            conn = TransitData.getLink(transfer.link);
            line = TransitData.getWay(conn.way);
            zone = TransitData.getLine(line.lineId);

            if (transfer.newLeg == 0) {
                stopCount++;
                duration += conn.minutes;

                station = TransitData.getStation(prevConn.toStation);
                leg.stops.add(station.name);

                leg.stopTimes.add(DateUtils.formatMinute(walk.endTime));

                walk.extend(transfer.index, conn.index);
            } else {
                station = TransitData.getStation(prevConn.toStation);
                leg.toStation = station.name;
                leg.arriveTime = (DateUtils.formatMinute(walk.endTime));
                leg.count = String.format("%d", stopCount);
                leg.line = prevZone.name;
                leg.lineCode = prevLine.code;
                leg.fare = "";

                leg.kind = String.format("%d", transfer.newLeg);
                leg.durationMinutes = String.format("%d", duration);

                route.legs.add(leg);

                a = walk.totalTime;
                walk.extend(transfer.index, conn.index);
                b = walk.totalTime;
                duration = conn.minutes;
                leg = new Leg();
                station = TransitData.getStation(conn.fromStation);
                leg.fromStation = station.name;
                // a - b is minus the minutes extend just added, so the new leg departs that long
                // before walk.endTime. Totals 30 then 42 with endTime 9:42 give a departure of
                // 9:30.
                nextTime = new Date(walk.endTime.getTime() + ((a - b) * 60000));
                leg.departTime = DateUtils.formatMinute(nextTime);
                stopCount = 1;
            }
        }
        station = TransitData.getStation(ServiceState.destinationIndex);
        leg.toStation = station.name;
        leg.arriveTime = route.arriveTime;
        leg.count = String.format("%d", stopCount);
        leg.durationMinutes = String.format("%d", duration);
        leg.line = zone.name;
        leg.lineCode = line.code;
        leg.fare = "";
        // The final leg always gets kind 0 and the route's end time as arrival.
        leg.kind = String.format("%d", 0);
        leg.durationMinutes = String.format("%d", duration);

        route.legs.add(leg);
        // fillTotals overwrites totalMinutes and waitMinutes set above.
        fillTotals(route, tally);
        ServiceState.restoreServiceDate();
        ServiceState.restoreDayType();

        return route;
    }

    private void buildOutputs() {
        if (plans.size() == 0) {
            return;
        }
        sortPlans(plans);
        for (Plan plan : plans) {
            outputs.add(buildOutput(plan.path, plan.tally));
        }
        // For every other route code the ranked plan order stands.
        if (ServiceState.routeCode.equals("HK") || ServiceState.routeCode.equals("TB")) {
            sortOutputs();
        }
        // index is 1-based, starting at "1".
        for (int i = 0; i < outputs.size();) {
            Route route = outputs.get(i);
            i++;
            route.number = String.format("%d", i);
        }
    }

    /**
     * Exchange sort: by times for day type 1, by transfers first for day type 2. Any
     * other day type leaves the order as built. p tracks the element now at i after a swap.
     */
    private void sortOutputs() {
        Route p, pNext;
        int i, j;

        if (ServiceState.dayType == 1) {
            i = 0;
            while (i < outputs.size()) {
                p = outputs.get(i);
                j = i + 1;
                while (j < outputs.size()) {
                    pNext = outputs.get(j);
                    if (Comparators.compareRouteTimes(p, pNext) == 1) {
                        outputs.set(i, pNext);
                        outputs.set(j, p);
                        p = pNext;
                    }
                    j++;
                }
                i++;
            }
        } else if (ServiceState.dayType == 2) {
            i = 0;
            while (i < outputs.size()) {
                p = outputs.get(i);
                j = i + 1;
                while (j < outputs.size()) {
                    pNext = outputs.get(j);
                    if (Comparators.compareRouteTransfers(p, pNext) == 1) {
                        outputs.set(i, pNext);
                        outputs.set(j, p);
                        p = pNext;
                    }
                    j++;
                }
                i++;
            }
        }
    }

    /**
     * The first link's end becomes start; every link with a start other than -1 adds it as a stop.
     */
    private Path toPath(List<Range> ranges) {
        Path route = new Path();
        route.start = ranges.get(0).end;
        for (Range connection : ranges) {
            if (connection.start != -1) {
                route.addStop(connection.start);
            }
        }
        return route;
    }

    /**
     * The loop does not stop at a match, so the last group listing lineId decides; 0 when none
     * does. A non-blank fareText is a flat fare; otherwise the fare comes from the stations'
     * positions in the group.
     */
    private float computeFare(String lineId, String fromStationName, String toStationName) {
        float fareValue;

        fareValue = 0;
        for (Connection connection : TransitData.fares) {
            if (connection.lines.contains(lineId)) {
                if (!DateUtils.isBlank(connection.fareText)) {
                    fareValue = Float.parseFloat(connection.fareText);
                } else {
                    fareValue = connection.fareBetween(connection.stations.indexOf(fromStationName),
                            connection.stations.indexOf(toStationName));
                }
            }
        }
        return fareValue;
    }

    /**
     * Returns -1 when the pool is full and the combined tally does not rank ahead of
     * candidates.first(), 1 when the joined itinerary was added, and 0 otherwise.
     */
    private int tryPair(Candidate forward, Candidate reversal, Itinerary[] result) {

        int resultCode = 0;
        Tally probeTally;

        probeTally = new Tally(forward.schedule.tally);    //create a dummy plan to test whether they are deal-breaker
        probeTally.add(reversal.schedule.tally);            //evaluate whether they are good enough
        if (candidates.size() == LIST_SIZE && Comparators.compareTrips(probeTally, ((Itinerary) candidates.first()).plan.tally) >= 0) {    //it doesn't surpass the first one in the list
            resultCode = -1;
        } else {
            if (checkPair(forward, reversal, result)) {
                if (tryAdd(result[0])) {
                    //add the new plan to the result list
                    resultCode = 1;
                }
            }
        }
        return resultCode;
    }

    /**
     * True only when candidates is full and the branch's partial path does not rank ahead of
     * candidates.first().
     */
    private boolean isOverLimit(Candidate branch) {
        return candidates.size() == LIST_SIZE &&
                (Comparators.compareTrips(branch.schedule.tally, ((Itinerary) candidates.first()).plan.tally) >= 0);
    }

    private void buildPlans() {
        List<Plan> queue;
        List<Tally> tallies;
        Plan drop;

        if (segments.size() <= 0) return;
        int modeCount = ServiceState.mode;

        if (segments.size() == 1)                            //a single route: take several trips on it
        {
            tallies = listTrips(segments.get(0), modeCount);
            for (Tally tally : tallies) {
                drop = new Plan(tally, segments.get(0));
                plans.add(drop);
            }
        } else if (1 < segments.size() && segments.size() < modeCount)    //need backup plans
        {
            queue = new ArrayList<Plan>();

            for (Path route : segments) {
                // With planCount 5 and 3 routes, each route asks for 3 trips. The first of each
                // goes to plans (3 in all), up to 6 others wait in queue, and the 2 best of those
                // fill plans to 5.
                tallies = listTrips(route, modeCount - segments.size() + 1);
                for (int i = 0; i < tallies.size(); i++) {
                    drop = new Plan(tallies.get(i), route);
                    if (i == 0) {
                        plans.add(drop);                            //the first catch goes into the main list
                    } else {
                        queue.add(drop);                    //remaining ones go into a backup list
                    }
                }
            }
            sortPlans(queue);
            while (plans.size() < modeCount && queue.size() > 0) {    //fill up the main list from the backup list
                plans.add(queue.get(0));                            //go for the best plans
                queue.remove(0);
            }
        } else if (segments.size() >= modeCount)            //many routes: take one trip on each
        {
            for (Path route : segments) {
                tallies = listTrips(route, 1);
                if (tallies.size() > 0) {
                    drop = new Plan(tallies.get(0), route);
                    plans.add(drop);
                }
            }
        }
        sortPlans(plans);
        //at this point we have the best option at the top of the list
        if (plans.size() > modeCount) {                    //if there are too many plans, then we need to filter them by elimination
            List<Plan> keep = new ArrayList<Plan>(), rest = new ArrayList<Plan>();
            boolean innovation;

            for (Plan iPlan : plans) {
                innovation = true;
                if (keep.size() >= modeCount)
                {
                    rest.add(iPlan);
                    continue;
                }
                for (Plan jPlan : keep) {
                    if (conflicts(jPlan, iPlan)) {                    //if a kept plan takes the same route
                        innovation = false;
                        break;                            //then the plan does not add a distinctive route
                    }
                }
                if (innovation) {
                    keep.add(iPlan);
                }
                else
                {
                    rest.add(iPlan);
                }
            }
            plans.clear();
            plans.addAll(keep);
            plans.addAll(rest);
            while (plans.size() > modeCount)
            {
                plans.remove(plans.size() - 1);
            }
            sortPlans(plans);
        }
        for (Plan plan: plans)
        {
            if (plan.tally != null) {
                // Wait is the minutes from the service date to arrival minus ride time. Service
                // 8:00, arrival 9:10 and 50 ride minutes give 20.
                plan.tally.waitTime = (int) (plan.tally.endTime.getTime() - ServiceState.serviceDate.getTime()) / 60000 - plan.tally.totalTime;
            }
        }
    }

    /**
     * Exchange sort in place, moving plans that compareTrips ranks first to the front.
     */
    private void sortPlans(List<Plan> plans) {
                Plan p, pNext;
        int i, j;

        for (i = 0; i < plans.size(); i++) {
            p = plans.get(i);
            j = i + 1;
            while (j < plans.size()) {
                pNext = plans.get(j);
                if (Comparators.compareTrips(p.tally, pNext.tally) == 1) {
                    plans.set(i, pNext);
                    plans.set(j, p);
                    p = pNext;
                }
                j++;
            }
        }
    }

    /**
     * Bookmarks points of a traced path so later traces avoid them: every point when there are no
     * forks, otherwise only the forks. Fork positions index links and are reused to index steps.
     * Returns true if at least one point was new to skip.
     */
    private boolean applyFlags(List<Point> steps, List<Range> links, RedBlackTree skip) {
        List<Integer> forks;
        boolean innovation;

        innovation = false;
        forks = multiStops(links);
        if (forks.size() == 0) {            //no stop with more than one option
            for (int j = 0; j < steps.size(); j++) {                //bookmark all the points along the path
                Point step = steps.get(j);
                if (skip.add(step)) {
                    innovation = true;
                    slotAt(step.x).markUsed(step.y);
                }
            }
        } else {                                            //otherwise bookmark only the forking points
            for (int j = 0; j < forks.size(); j++) {
                Point step = steps.get(forks.get(j));
                if (skip.add(step)) {
                    innovation = true;
                    slotAt(step.x).markUsed(step.y);
                }
            }
        }
        return innovation;
    }

    /**
     * Stops match when their indexes are equal or their transfers lead onto links on the same
     * line.
     */
    private boolean sameStop(int a, int b) {
        Transfer p1, p2;

        if (a == b) {    //exactly the same stop
            return true;
        }
        p1 = TransitData.getTransferFrom(a);
        p2 = TransitData.getTransferFrom(b);
        return sameStation(p1.link, p2.link);
    }

    /**
     * Compares lines, not stations: true when both links' ways share lineIndex.
     */
    private boolean sameStation(int connLink1, int connLink2) {
        Link conn1, conn2;
        Group line1, line2;

        if (connLink1 == connLink2) {
            return true;
        }
        conn1 = TransitData.getLink(connLink1);
        conn2 = TransitData.getLink(connLink2);
        line1 = TransitData.getWay(conn1.way);
        line2 = TransitData.getWay(conn2.way);
        if (line1.lineId != line2.lineId) {        //not taking THE SAME line
            return false;
        }
        return true;
    }

    /**
     * Plans conflict when they start on the same line, have equally many stops, and every stop
     * pair matches by sameStop.
     */
    private boolean conflicts(Plan p1, Plan p2) {
        Path r1, r2;

        r1 = p1.path;
        r2 = p2.path;
        if (sameStation(r1.start, r2.start) && r1.stops.size() == r2.stops.size()) {
            for (int i = 0; i < r1.stops.size(); i++) {
                if (!sameStop(r1.getStop(i), r2.getStop(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void fillTotals(Route r, Tally plan) {
        float totalFare;

        r.totalMinutes = String.format("%d", (plan.endTime.getTime() - plan.startTime.getTime()) / 60000L);
        r.waitMinutes = String.format("%d", Integer.parseInt(r.totalMinutes) - Integer.parseInt(r.rideMinutes));
        //every listed "WW" entry for a leg's line takes one off the transfer count
        for (int j = 0; j < r.legs.size(); j++)
        {
            Leg leg = r.legs.get(j);
            for (LineDetail lineInformation : TransitData.unos) {
                if (lineInformation.code.equals(leg.lineCode) && lineInformation.dayType.equals("WW")) {
                    int value = Integer.parseInt(r.transfers);
                    if (value > 0)
                    {
                        r.transfers = String.format("%d", value - 1);
                    }
                }
            }
        }
        // Consecutive legs whose lines share a fare group with the leg opening the run are fared
        // as one trip, from the run's first station to its latest one, and charged on the opening
        // leg. Legs A and B in one group and C outside it: A gets the fare from A.from to B.to, C
        // gets its own, and B stays blank and becomes 0 below.
        String startStation = "";
        int runStart = -1;
        String endStation = "";
        Leg fareLeg;
        for (int j = 0; j < r.legs.size(); j++)
        {
            Leg leg = r.legs.get(j);
            if (j == 0) {
                startStation = leg.fromStation;
                endStation = leg.toStation;
                runStart = j;
            }
            else
            {
                boolean sameCluster;
                Leg prev;
                prev = r.legs.get(runStart);
                sameCluster = false;
                for (Connection group : TransitData.fares)
                {
                    if (group.lines.contains(prev.lineCode) && group.lines.contains(leg.lineCode))
                    {
                        sameCluster = true;
                        break;
                    }
                }
                if (sameCluster) {
                    endStation = leg.toStation;
                }
                else {
                    prev.fare = formatValue(computeFare(prev.lineCode, startStation, endStation));
                    startStation = leg.fromStation;
                    endStation = leg.toStation;
                    runStart = j;
                }
            }
            // The open run's fare is recomputed on every iteration, so after the last leg it
            // covers the whole run.
            fareLeg = r.legs.get(runStart);
            fareLeg.fare = formatValue(computeFare(fareLeg.lineCode, startStation, endStation));
        }
        totalFare = 0;
        for (int i = 0; i < r.legs.size(); i++) {
            fareLeg = r.legs.get(i);
            if (DateUtils.isBlank(fareLeg.fare)) {
                fareLeg.fare = "0";
            } else {
                totalFare += Float.parseFloat(fareLeg.fare);
            }
        }
        r.fare = formatValue(totalFare);
    }

    /**
     * Joins the front of forward's itinerary with the back of reversal's through a transfer
     * between the two links. False when the second link ends where the first begins, when the
     * first has no transfer range, when no transfer in it reaches the second link, or when the
     * joined path has no tally.
     */
    private boolean checkPair(Candidate forward, Candidate reversal, Itinerary[] result) {
        Itinerary partialResult1, partialResult2;
        int transferFrom, transferTo;
        Link firstLink, secondLink;
        Path p;
        // Cleared first, so a false return never leaves a stale itinerary.
        result[0] = null;

        partialResult1 = results.get(forward.originStop);
        partialResult2 = results.get(reversal.originStop);
        transferFrom = TransitData.getTransferFrom(partialResult1.path.getStop(forward.departTime)).node;
        transferTo = TransitData.getTransferFrom(partialResult2.path.getStop(reversal.destStop)).link;

        firstLink = TransitData.getLink(transferFrom);
        secondLink = TransitData.getLink(transferTo);

        if (firstLink.fromStation == secondLink.toStation) {
            return false;
        }
        p = new Path();
        p.start = partialResult1.path.start;        //get the starting station

        for (int i = forward.destStop; i < forward.departTime; i++) {    //for all stations until the current departure
            p.stops.add(partialResult1.path.stops.get(i));            //append them to the final result
        }

        // An inclusive range of transfer indexes; -1 at either end means none.
        int lo = firstLink.transferFromStart, hi = firstLink.transferFromEnd;
        if (lo == -1 || hi == -1)
        {
            return false;
        }
        while (lo <= hi)    //look for the transfer onto the second link
        {
            Transfer transfer = TransitData.getTransferFrom(lo);
            if (transfer.link == transferTo) {
                p.addStop(transfer.index);
                for (int i = reversal.destStop + 1; i < reversal.departTime; i++) {    //append the rest of the second route
                    p.stops.add(partialResult2.path.stops.get(i));
                }
                result[0] = newCandidate(p);    //build the joined itinerary

                return result[0] != null;
            }
            lo++;
        }
        return false;
    }

    /**
     * Null when the path yields an empty tally.
     */
    private Itinerary newCandidate(Path p)
    {
        Itinerary progress = new Itinerary(p);
        if (progress.plan.legs.size() == 0)
        {
            return null;
        }
        return progress;
    }

    /**
     * cache.putAs gives back the candidate itself, another stored entry, or null. For the
     * candidate itself nothing is offered and the result is false. Another entry is removed from
     * candidates first. The result is whether candidates accepted the offer.
     */
    private boolean tryAdd(Itinerary candidate)
    {
        Itinerary present = null;
        present = (Itinerary) cache.putAs(candidate, RedBlackTree.COMPARATOR_LEG_DURATION);
        if (present != null) {                    //the plan already existed; quit if the stored one is kept
            if (present == candidate) {
                return false;
            }
            candidates.remove(present);                //otherwise, replace it with the new one
        }
        return candidates.offer(candidate);            //add the plan to the result list
    }

    /**
     * True when any link reached through a transfer ends at a station already on the path,
     * counting both ends of the first link.
     */
    private boolean hasRepeat(Path r1) {
        List<Integer> stops = new ArrayList<Integer>();
        Link conn;

        conn = TransitData.getLink(r1.start);
        stops.add(conn.fromStation);    //add both ends of the first link as existing stops
        stops.add(conn.toStation);
        for (Integer m : r1.stops) {        //for every move on the path
            conn = TransitData.getLink(TransitData.getTransferFrom(m).link);    //get the link the transfer leads to
            if (stops.contains(conn.toStation)) //it lands on an existing stop
            {
                return true;
            }
            stops.add(conn.toStation);        //otherwise, add it to the path
        }
        return false;
    }

    /**
     * segments is reused: the traced paths are replaced by the candidates' paths that visit no
     * station twice.
     */
    private void collectCandidates() {
        List<Itinerary> itineraries = (List<Itinerary>) candidates.toList();    //get the list of plans
        plans = new ArrayList<Plan>();

        segments.clear();                        //and decide which routes are valid
        for (Itinerary itinerary : itineraries) {
            if (!hasRepeat(itinerary.path)) {    //if the route does not have repeating stops
                segments.add(itinerary.path);
            }
        }
    }

    /**
     * At each stop whose station is boardable or alightable, registers a Candidate for the part
     * before and one for the part after, keyed by that station.
     */
    private KeyedRoutes buildGroups(int base, List<Itinerary> crossovers)
    {
        KeyedRoutes groups = new KeyedRoutes();
        Itinerary crossover;
        Itinerary changeover;
        Tally before, after;
        List<Point> beforeSteps, afterSteps;
        Link link;
        Transfer transfer;
        Station station;
        int current;
        int position;

        current = base;
        // current advances in the for header, so it still equals base plus the list position when
        // an itinerary without stops is skipped.
        for (int i = 0; i < crossovers.size(); i++, current++) {
            crossover = crossovers.get(i);
            if (crossover.path.stops.size() == 0) {
                continue;
            }
            changeover = new Itinerary(crossover);
            before = new Tally();
            after = new Tally(changeover.plan.tally);
            beforeSteps = new ArrayList<Point>();
            afterSteps = new ArrayList<Point>();
            afterSteps.addAll(changeover.plan.legs);
            before.setLeg(changeover.path.start);
            after.waitTime -= before.waitTime;

            link = TransitData.getLink(changeover.path.start);    //start from the beginning of the trip
            beforeSteps.add(new Point(link.way, link.fromStation));    //add the starting station to the route
            position = 0;                                      //the position of the current stop on the path
            for (Integer move : changeover.path.stops) {
                // The part after starts with the whole path and drops each link as it is passed,
                // while the part before accumulates it.
                after.remove(link.index, move);
                if (afterSteps.size() > 1)         //pop the current step
                {
                    afterSteps.remove(0);
                }
                station = TransitData.getStation(link.toStation);
                if (station.boardable == 1 || station.alightable == 1) {
                    groups.putBoth(link.toStation,
                            new Candidate(current, 0, position, link.toStation, beforeSteps, before),
                            new Candidate(current, position, changeover.path.stops.size(), link.toStation, afterSteps, after)
                    );
                }
                position++;                                    //iterate to the next step
                transfer = TransitData.getTransferFrom(move);    //follow the transfer to the next link
                link = TransitData.getLink(transfer.link);
                before.extend(move, transfer.link);                //calculate the travel times
                beforeSteps.add(new Point(link.way, link.fromStation));    //add the next starting station to the route
            }
        }
        return groups;
    }

    /**
     * Order matters: each init creates containers the next stage fills, search needs candidates
     * and cache, and collectCandidates creates plans before buildPlans adds to it.
     */
    public List<Route> run() {

        initSlots();
        searchTrips();
        initPaths();
        collectPaths();
        initTables();
        search();
        collectCandidates();
        buildPlans();
        initSegments();
        buildOutputs();
        return outputs;
    }

}

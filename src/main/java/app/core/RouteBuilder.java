/*
 * Finds up to ServiceState.mode itineraries between ServiceState.originIndex and
 * ServiceState.destinationIndex and turns them into numbered Route records. build runs a fixed
 * pipeline over shared fields: enumerateRoutes grows per-link option lists backward from the links
 * that reach the destination and collects seeds that board at the origin in pending; buildPaths
 * walks each seed forward to the destination and turns the walks into stop lists in chains;
 * prepareItems scores those lists, splices halves of different itineraries at shared stations and
 * keeps the best in pool; selectTopRoutes picks timed trips per chain and fillOutput formats them.
 * Each init method must run before the stage that reads its field. findTripAt and toRecord
 * temporarily change the global service date and day type.
 */
package app.core;

import fare.Connection;
import network.Group;
import model.Line;
import app.model.LineDetail;
import network.Link;
import model.Station;
import network.Transfer;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Enumerates every feasible transfer sequence between the
 * origin and the destination, then searches those candidates for itineraries that join into continuous service.
 */
public class RouteBuilder {
    /**
     * One Chain per entry of TransitData.links, created in initNodes, so a link index doubles as
     * an index into this list; each Chain holds the options recorded for that link and their used
     * marks.
     */
    public List<Chain> nodes;

    /**
     * Seeds: Steps whose option boards at the origin station, collected by enumerateRoutes and
     * drained from the largest end by buildPaths.
     */
    public RedBlackTree pending;

    /**
     * Snapshots produced by buildPaths, capped at MAX_HISTORY_COUNT; a rejected offer ends the
     * search from the current seed.
     */
    public BoundedSet graph;

    /**
     * Stop lists to be scored; filled by buildPaths, then replaced in filterChains by the pool
     * entries that never board at an already visited station.
     */
    public List<Path> chains;

    /**
     * Best itineraries found so far, capped at MAX_HISTORY_COUNT; once full, its first entry is
     * the bar a new trip must beat in tryMerge and isLimitReached.
     */
    public BoundedSet pool;

    /**
     * Keyed index of pool entries, used by offerCandidate to replace an equivalent itinerary
     * instead of keeping both.
     */
    public RedBlackTree table;

    /**
     * Every itinerary that candidates can point back to; positions here must match the index
     * values handed to buildCandidateSets, so entries are only ever appended.
     */
    public List<Itinerary> items;

    /**
     * Timed plans chosen by selectTopRoutes, trimmed to ServiceState.mode when more were found.
     */
    public List<Plan> results;

    /**
     * Final formatted routes, numbered from 1 in fillOutput.
     */
    public List<Route> output;


    // Walks the leg and transfers and rewrites the duration of every record
    private void computeDurations(Route route, Tally schedule) {
        // Total minutes come from the trip's start and end by integer division; wait is that total
        // minus the ride minutes toRecord stored, e.g. 07:10 to 08:00 with 42 ride minutes gives
        // 50 total and 8 wait.
        Long totalMinutes = (schedule.endTime.getTime() - schedule.startTime.getTime()) / 60000;
        route.totalMinutes = String.format("%d", totalMinutes);
        int rideMinutes = Integer.parseInt(route.totalMinutes);
        int waitMinutes = rideMinutes - Integer.parseInt(route.rideMinutes);
        route.waitMinutes = String.format("%d", waitMinutes);
        // Each leg whose line code matches a LineDetail with day type "WW" lowers the transfer
        // count by one per matching entry, never going below zero.
        for (Leg record : route.legs) {
            for (LineDetail unoRecord : TransitData.unos) {
                if (unoRecord.code.equals(record.lineCode) && unoRecord.dayType.equals("WW")) {
                    int count = Integer.parseInt(route.transfers);
                    if (count > 0) {
                        count = count - 1;
                        route.transfers = String.format("%d", count);
                    }
                }
            }
        }
        // Fare grouping: consecutive legs whose lines share a fare Connection with the group's
        // first leg are priced as one ride from the group's first boarding to its latest
        // alighting, and the price is written on that first leg only.
        String fareFromName = "";
        int fareLegIndex = -1;
        String fareToName = "";
        for (int i = 0; i < route.legs.size(); i++) {
            Leg record = route.legs.get(i);
            boolean isFareCombo;
            if (i != 0) {
                // The combination test pairs the current leg with the first leg of the open group,
                // not with the previous leg.
                Leg fareLeg = route.legs.get(fareLegIndex);
                isFareCombo = false;
                for (Connection fare : TransitData.fares) {
                    if (fare.lines.contains(fareLeg.lineCode) && fare.lines.contains(record.lineCode)) {
                        isFareCombo = true;
                        break;
                    }
                }
                if (isFareCombo) {
                    fareToName = record.toStation;
                } else {
                    // The group is closing: its first leg is priced once more before a new group
                    // starts at this leg.
                    fareLeg.fare = formatNumber(lookupWeight(fareLeg.lineCode, fareFromName, fareToName));
                    fareFromName = record.fromStation;
                    fareToName = record.toStation;
                    fareLegIndex = i;
                }
            } else {
                fareFromName = record.fromStation;
                fareToName = record.toStation;
                fareLegIndex = i;
            }
            // Repricing the open group on every pass keeps its fare current as it grows and is
            // what prices the final group. Example with legs A, B, C where only A and B share a
            // fare: A is priced A.from to A.to, then A.from to B.to, then C alone; B keeps a blank
            // fare.
            Leg fareLeg = route.legs.get(fareLegIndex);
            fareLeg.fare = formatNumber(lookupWeight(fareLeg.lineCode, fareFromName, fareToName));
        }
        // Legs left blank by grouping are shown as "0" and add nothing, so the total is the sum of
        // the group prices.
        float totalFare = 0;
        for (int i = 0; i < route.legs.size(); i++) {
            Leg record = route.legs.get(i);
            if (DateUtils.isBlank(record.fare)) {
                record.fare = "0";
            } else {
                totalFare = totalFare + Float.parseFloat(record.fare);
            }
        }
        route.fare = formatNumber(totalFare);
    }

    /**
     * Merges every candidate that was just registered against the ones
     * already on file from earlier rounds
     */
    private List<Itinerary> expandCandidates(KeyedRoutes baseline, List<Itinerary> additions) {
        List<Itinerary> fresh = new ArrayList<>();
        // Starting the index at items.size() before appending makes each new candidate's item
        // index equal the position its itinerary takes in items after addAll.
        KeyedRoutes latest = buildCandidateSets(items.size(), additions);
        items.addAll(additions);
        int count = latest.keys.size();
        for (int i = 0; i < count; i++) {
            List<Candidate> lefts = (List<Candidate>) latest.forwardAt(i).toList();
            List<Candidate> rights = (List<Candidate>) latest.backwardAt(i).toList();
            int stopId = latest.keyAt(i);
            // A stop that baseline has never seen has nothing on file to pair with, so both
            // opposite trees stay null.
            int bucket = baseline.keys.indexOf(stopId);
            RedBlackTree knownLefts = null;
            RedBlackTree knownRights = null;
            if (bucket != -1) {
                knownLefts = baseline.forwardAt(bucket);
                knownRights = baseline.backwardAt(bucket);
            }
            // Each new left half that baseline accepts is paired with every right half already on
            // file at this stop; a -1 from tryMerge ends that inner scan because the pool is full
            // and the joined trip does not beat its first entry.
            for (Candidate left : lefts) {
                if (isLimitReached(left)) {
                    break;
                }
                if (baseline.putForward(stopId, left)) {
                    if (knownRights != null && knownRights.size > 0) {
                        List<Candidate> opposites = (List<Candidate>) knownRights.toList();
                        for (Candidate right : opposites) {
                            if (isLimitReached(right)) {
                                break;
                            }
                            Itinerary[] merged = new Itinerary[1];
                            int result = tryMerge(left, right, merged);
                            if (result == -1) {
                                break;
                            }
                            if (result == 1) {
                                fresh.add(merged[0]);
                            }
                        }
                    }
                }
            }
            // Symmetrically, each accepted new right half is paired with the left halves on file;
            // halves that baseline rejects are not paired at all.
            for (Candidate right : rights) {
                if (isLimitReached(right)) {
                    break;
                }
                if (baseline.putBackward(stopId, right)) {
                    if (knownLefts != null && knownLefts.size > 0) {
                        List<Candidate> opposites = (List<Candidate>) knownLefts.toList();
                        for (Candidate left : opposites) {
                            if (isLimitReached(left)) {
                                break;
                            }
                            Itinerary[] merged = new Itinerary[1];
                            int result = tryMerge(left, right, merged);
                            if (result == -1) {
                                break;
                            }
                            if (result == 1) {
                                fresh.add(merged[0]);
                            }
                        }
                    }
                }
            }
        }
        // Itineraries merged in this round become the additions of the next round.
        return fresh;
    }

    /**
     * Returns null when the new itinerary's plan has no legs, so callers only offer itineraries
     * with at least one leg.
     */
    private Itinerary buildCandidate(Path chain) {
        Itinerary record = new Itinerary(chain);
        if (record.plan.legs.size() == 0) {
            return null;
        }
        return record;
    }

    /**
     * Registers every chain as a candidate, then joins complementary halves
     * of the registered candidates into new ones
     */
    private void prepareItems() {
        // Every chain from buildPaths is offered; pool keeps at most MAX_HISTORY_COUNT of them and
        // table collapses equivalent ones.
        for (Path chain : chains) {
            Itinerary record = buildCandidate(chain);
            if (record != null) {
                offerCandidate(record);
            }
        }
        // Candidate indexes of round 0 refer to positions in this snapshot of the pool.
        items = (List<Itinerary>) pool.toList();
        if (pool.size() <= 0) {
            return;
        }

        // First round - search for two complementary halves
        int round = 0;
        List<Itinerary> added = items;
        KeyedRoutes baseline = buildCandidateSets(round, added);
        List<Itinerary> fresh = new ArrayList<>();
        for (int i = 0; i < baseline.keys.size(); i++) {
            RedBlackTree lefts = baseline.forwardAt(i);
            RedBlackTree rights = baseline.backwardAt(i);
            // Stations with at most one half on either side are skipped, so round 0 only pairs
            // where at least two left and two right halves meet.
            if (lefts.size <= 1) {
                continue;
            }
            if (rights.size <= 1) {
                continue;
            }
            List<Candidate> leftList = (List<Candidate>) lefts.toList();
            List<Candidate> rightList = (List<Candidate>) rights.toList();
            for (Candidate left : leftList) {
                if (isLimitReached(left)) {
                    break;
                }
                for (Candidate right : rightList) {
                    if (isLimitReached(right)) {
                        break;
                    }
                    Itinerary[] merged = new Itinerary[1];
                    int result = tryMerge(left, right, merged);
                    if (result == -1) {
                        break;
                    }
                    if (result == 1) {
                        fresh.add(merged[0]);
                    }
                }
            }
        }
        // Without any join in round 0 the later rounds would have nothing new to pair.
        if (fresh.size() <= 0) {
            return;
        }

        // Search up to three more rounds from the candidates of earlier rounds
        for (int i = 0; i < 3; i++) {
            added = fresh;
            fresh = expandCandidates(baseline, added);
            if (fresh.size() == 0) {
                break;
            }
        }
    }

    /**
     * Compares the sorted chains and selects the best ones
     */
    private void selectTopRoutes() {
        if (chains.size() <= 0) {
            return;
        }

        // limit is the number of plans wanted.
        int limit = ServiceState.mode;
        // A single chain supplies up to limit successive trips.
        if (chains.size() == 1) {
            Path chain = chains.get(0);
            List<Tally> schedules = findRecentTrips(chain, limit);
            for (Tally schedule : schedules) {
                Plan record = new Plan(schedule, chains.get(0));
                results.add(record);
            }
        } else if (1 < chains.size() && chains.size() < limit) {
            List<Plan> alternates = new ArrayList<>();
            int runs = limit - chains.size() + 1;
            for (Path chain : chains) {
                List<Tally> schedules = findRecentTrips(chain, runs);
                for (int i = 0; i < schedules.size(); i++) {
                    Plan record = new Plan(schedules.get(i), chain);
                    if (i == 0) {
                        results.add(record);
                    } else {
                        alternates.add(record);
                    }
                }
            }
            sortByScore(alternates);
            while (results.size() < limit && alternates.size() > 0) {
                results.add(alternates.get(0));
                alternates.remove(0);
            }
        } else if (chains.size() >= limit) {
            for (Path chain : chains) {
                List<Tally> schedules = findRecentTrips(chain, 1);
                if (schedules.size() > 0) {
                    Plan record = new Plan(schedules.get(0), chain);
                    results.add(record);
                }
            }
        }
        sortByScore(results);
        // Over the limit, plans are taken in score order while skipping any whose path rides the
        // same lines as a plan already chosen; skipped plans only fill places left over.
        if (results.size() > limit) {
            List<Plan> diverse = new ArrayList<>();
            List<Plan> residual = new ArrayList<>();
            for (Plan record : results) {
                if (diverse.size() >= limit) {
                    residual.add(record);
                    continue;
                }
                boolean covered = false;
                for (Plan chosen : diverse) {
                    if (isDominated(chosen, record)) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    diverse.add(record);
                } else {
                    residual.add(record);
                }
            }
            // Chosen plans go first so that trimming from the end drops residual plans before
            // diverse ones; the final sort restores score order.
            results.clear();
            results.addAll(diverse);
            results.addAll(residual);
            while (results.size() > limit) {
                results.remove(results.size() - 1);
            }
            sortByScore(results);
        }
        for (Plan record : results) {
            if (record.tally != null) {
                // Wait time is the minutes from the trip's start to the service date less the
                // riding time; the int cast applies to the millisecond difference before the
                // division.
                record.tally.waitTime = (int) (ServiceState.serviceDate.getTime() - record.tally.startTime.getTime()) / 60000 - record.tally.totalTime;
            }
        }
    }

    /**
     * Walk-back of each seed in pending
     */
    private void buildPaths() {
        if (pending.size == 0) {
            return;
        }
        // Seeds are taken from the largest end; each seed is walked repeatedly, every walk marking
        // steps used so the next walk from it takes other options.
        while (pending.size > 0) {
            Step top = (Step) pending.pollLast();
            // Records each step marked by releaseEdges for this seed so the marks can be cleared
            // before the next seed.
            RedBlackTree removed = new RedBlackTree(RedBlackTree.COMPARATOR_INT_PAIR);
            boolean found = true;
            while (found) {
                Probe end = top.state;
                // start copies the seed's probe; its tally is corrected below whenever the walk
                // switches a step to another option.
                Probe start = new Probe(end);
                int prev = -1;
                int prevIdx = -1;
                int curr = end.target.end;
                int currIdx = top.index;
                RedBlackTree stops = new RedBlackTree(RedBlackTree.COMPARATOR_INT_SCALAR);
                List<Point> released = new ArrayList<>();
                released.add(new Point(curr, currIdx));
                stops.add(TransitData.getLinkOfRoute(end.target).fromStation);
                stops.add(TransitData.getLinkOfRoute(end.target).toStation);
                // Follows back-pointers from the origin side until a link ends at the destination.
                while (TransitData.getLinkOfRoute(end.target).toStation != ServiceState.destinationIndex) {
                    prev = curr;
                    prevIdx = currIdx;
                    // The next link is the node reached through the current target's transfer, and
                    // the previous option's index selects which of its options to take.
                    currIdx = getNode(prev).optionAt(prevIdx).index;
                    curr = getLineId(end.target);
                    // If that option is marked used, the node's current option replaces it when
                    // one exists, and start's tally drops the used option's tally and adds the
                    // replacement's.
                    if (!getNode(curr).isUnused(currIdx)) {
                        int newIdx = getNode(curr).current;
                        if (newIdx != -1) {
                            Tally dropped = getNode(curr).optionAt(currIdx).state.tally;
                            start.tally.subtract(dropped);
                            Tally accepted = getNode(curr).optionAt(newIdx).state.tally;
                            start.tally.add(accepted);
                            currIdx = newIdx;
                        }
                    }
                    released.add(new Point(curr, currIdx));
                    end = getNode(curr).optionAt(currIdx).state;
                    // stops.add returns false when this alighting station was already reached,
                    // which triggers the marking below.
                    boolean first = stops.add(TransitData.getLinkOfRoute(end.target).toStation);
                    if (!first) {

                        // A station reached twice: mark the steps back to the one boarding there as used
                        int alightingTo = TransitData.getLinkOfRoute(end.target).toStation;
                        for (int i = released.size() - 1; i >= 0; i--) {
                            Point point = released.get(i);
                            Chain node = getNode(point.x);
                            node.markUsed(point.y);
                            int boardingFrom = TransitData.getLinkOfRoute(getNode(point.x).optionAt(point.y).state.target).fromStation;
                            // Marking runs from the newest step backward and stops after the step
                            // that boards at the repeated station.
                            if (alightingTo == boardingFrom) {
                                break;
                            }
                        }
                    }
                }
                // Reversed, released and routes run from the destination-side step back to the
                // seed, the order toChain reads.
                Collections.reverse(released);
                List<Range> routes = new ArrayList<>(released.size());
                for (int i = 0; i < released.size(); i++) {
                    Point point2 = released.get(i);
                    Range route = getNode(point2.x).optionAt(point2.y).state.target;
                    routes.add(route);
                }
                boolean repeat = false;
                // releaseEdges returning false means nothing new was marked, so the walk would
                // repeat an earlier path and this seed is finished.
                if (found) {
                    if (releaseEdges(released, routes, removed)) {
                        repeat = true;
                    }
                }
                if (!repeat) {
                    break;
                }
                // The snapshot is kept only if graph accepts it; a rejection also ends the work on
                // this seed.
                Snapshot record = new Snapshot(start, routes);
                if (graph.offer(record)) {
                    found = true;
                } else {
                    found = false;
                }
            }
            // Only marks recorded in removed are cleared here; marks set by the repeated-station
            // pass stay in place for later seeds.
            while (removed.size > 0) {
                Point point = (Point) removed.pollLast();
                Chain item = getNode(point.x);
                item.unmarkUsed(point.y);
            }
        }

        // Turn every retained snapshot back into a runnable chain
        List<Snapshot> snapshots = (List<Snapshot>) graph.toList();
        for (Snapshot snapshot : snapshots) {
            Path chain = toChain(snapshot.targets);
            chains.add(chain);
        }
    }

    private void fillOutput() {
        if (results.size() == 0) {
            return;
        }
        // Output order starts from score order.
        sortByScore(results);
        for (Plan record : results) {
            Route route = toRecord(record.path, record.tally);
            output.add(route);
        }
        // Only route codes "HK" and "TB" re-sort by time or transfers, and sortRecords itself
        // leaves day types other than 1 and 2 untouched.
        boolean isHk = ServiceState.routeCode.equals("HK");
        if (isHk) {
            sortRecords();
        } else {
            boolean isTb = ServiceState.routeCode.equals("TB");
            if (isTb) {
                sortRecords();
            }
        }
        // Numbers are 1-based positions in the final order.
        for (int i = 0; i < output.size(); i++) {
            Route record = output.get(i);
            record.number = String.format("%d", (i + 1));
        }
    }

    /**
     * Cap shared by pool and graph and the initial capacity of chains; pool counts as full at
     * exactly this size in tryMerge and isLimitReached.
     */
    private static final int MAX_HISTORY_COUNT = 10;

    private void enumerateRoutes() {
        // Options still to be expanded, drained from the largest end.
        RedBlackTree captured = new RedBlackTree(RedBlackTree.COMPARATOR_ENTRY_OF_ROUTE);
        // The search starts from the links ending at the destination and extends backward through
        // transfers; with no such link there is nothing to do.
        List<Range> routes = TransitData.getLinksEndingAt(ServiceState.destinationIndex);
        if (routes.size() == 0) {
            return;
        }
        // state and stopIdx describe the option being expanded; null and -1 mark the first pass,
        // whose options have no predecessor.
        Probe state = null;
        int stopIdx = -1;
        boolean stopped = false;
        while (true) {
            for (Range route : routes) {
                Probe probe;
                if (state == null) {
                    probe = new Probe();
                } else {
                    probe = new Probe(state);
                }
                // A probe that rejects the target is skipped.
                if (!probe.applyTarget(route)) {
                    continue;
                }
                Chain chain = getNode(route.end);
                // The first option at a link is queued for expansion, and also becomes a seed when
                // its link boards at the origin.
                if (chain.current == -1) {
                    int newIdx = chain.addOption(probe, stopIdx);
                    Step record = new Step(probe, newIdx);
                    captured.add(record);
                    if (ServiceState.originIndex == TransitData.getLinkOfRoute(route).fromStation) {
                        Step item = new Step(probe, newIdx);
                        pending.add(item);
                    }
                    continue;
                }
                // A probe that compares lower than the link's current option is added and queued
                // in its place, and the old one is withdrawn from expansion.
                int cmp = Comparators.compareHolders(probe, chain.currentOption().state);
                if (cmp == -1) {
                    Step record = chain.currentOption();
                    captured.remove(record);
                    int newIdx = chain.addOption(probe, stopIdx);
                    Step item = new Step(probe, newIdx);
                    captured.add(item);
                    continue;
                }

                // Walk back the option chain; a repeated station or the boarding station again rejects the option
                List<Integer> lines = new ArrayList<>();
                int boardingStation = TransitData.getLinkOfRoute(route).fromStation;
                Step option = new Step(probe, stopIdx);
                boolean last;
                while (true) {
                    // Example: boarding at station S, the walk rejects as soon as an option in the
                    // chain alights at S or at a station already seen; reaching an option with
                    // index -1 means the chain has no loop.
                    int targetStation = TransitData.getLinkOfRoute(option.state.target).toStation;
                    if (!lines.contains(targetStation)) {
                        lines.add(targetStation);
                        if (boardingStation != TransitData.getLinkOfRoute(option.state.target).toStation) {
                            if (option.index == -1) {
                                last = false;
                                break;
                            }
                            option = stepBack(option);
                            continue;
                        }
                    }
                    last = true;
                    break;
                }
                // A loop-free option that is not better is still recorded at the link as an
                // alternative and may become a seed, but is not queued for expansion.
                if (!last) {
                    int newIdx = chain.addOption(probe, stopIdx);
                    if (ServiceState.originIndex == TransitData.getLinkOfRoute(route).fromStation) {
                        Step item = new Step(probe, newIdx);
                        pending.add(item);
                    }
                }
            }
            // Picks the next option to expand.
            while (true) {
                if (captured.size != 0) {
                    Step item = (Step) captured.pollLast();
                    state = item.state;
                    stopIdx = item.index;

                    // Options that board at the origin become seeds and are not expanded further
                    while (ServiceState.originIndex == TransitData.getLinkOfRoute(state.target).fromStation) {
                        Step item2 = new Step(state, stopIdx);
                        pending.add(item2);
                        // When nothing is left to expand the search ends.
                        if (captured.size == 0) {
                            stopped = true;
                            break;
                        }
                        item = (Step) captured.pollLast();
                        state = item.state;
                        stopIdx = item.index;
                    }
                    if (!stopped) {
                        // The next pass tries the routes reachable by transfer from the expanded
                        // option's link end.
                        routes = TransitData.getTransferToRoutes(state.target.end);
                        if (routes.size() == 0) {

                            // No route leads on from this option
                            continue;
                        }
                    }
                } else {
                    stopped = true;
                }
                if (stopped) {
                    return;
                }
                break;
            }
        }
    }

    /**
     * Puts a candidate schedule list in ascending order
     */
    private void sortByScore(List<Plan> list) {
        // Exchange sort: position i is swapped with any later item that compareTrips ranks lower
        // (result 1), so after pass i the smallest remaining item sits at i; equal items keep no
        // guaranteed order.
        for (int i = 0; i < list.size(); i++) {
            Plan item = list.get(i);
            for (int j = i + 1; j < list.size(); j++) {
                Plan item2 = list.get(j);
                int cmp = Comparators.compareTrips(item.tally, item2.tally);
                if (cmp == 1) {

                    // Swapping items
                    list.set(i, item2);
                    list.set(j, item);
                    item = item2;
                }
            }
        }
    }

    private void sortRecords() {
        // Day type 1 sorts by times and day type 2 by transfers first. Any other day type leaves
        // the order as built.
        if (ServiceState.dayType == 1) {
            for (int i = 0; i < output.size(); i++) {
                Route item = output.get(i);
                for (int j = i + 1; j < output.size(); j++) {
                    Route item2 = output.get(j);
                    // Same exchange sort as sortByScore, ordered by compareRouteTimes; the branch
                    // below uses compareRouteTransfers.
                    int cmp = Comparators.compareRouteTimes(item, item2);
                    if (cmp == 1) {

                        // Swap the items
                        output.set(i, item2);
                        output.set(j, item);
                        item = item2;
                    }
                }
            }
        } else if (ServiceState.dayType == 2) {
            for (int i = 0; i < output.size(); i++) {
                Route item = output.get(i);
                for (int j = i + 1; j < output.size(); j++) {
                    Route item2 = output.get(j);
                    int cmp = Comparators.compareRouteTransfers(item, item2);
                    if (cmp == 1) {

                        // Swap the items
                        output.set(i, item2);
                        output.set(j, item);
                        item = item2;
                    }
                }
            }
        }
    }

    /**
     * Builds a Path whose start is the end of the first range and whose stops are the start values
     * of the ranges that have one; a start of -1 marks a range with no incoming transfer.
     */
    private Path toChain(List<Range> targets) {
        Path record = new Path();
        record.start = targets.get(0).end;
        for (Range target : targets) {
            if (target.start == -1) {
                continue;
            }
            record.addStop(target.start);
        }
        return record;
    }

    /**
     * Scans every fare Connection listing the line and the last match wins: a blank fareText means
     * a distance fare between the two stations' positions in its station list, otherwise a flat
     * fare parsed from fareText; no match gives 0.
     */
    private float lookupWeight(String lineCode, String fromName, String toName) {
        float weight = 0;
        for (Connection fare : TransitData.fares) {
            if (!fare.lines.contains(lineCode)) {
                continue;
            }
            if (DateUtils.isBlank(fare.fareText)) {
                int fromPos = fare.stations.indexOf(fromName);
                int toPos = fare.stations.indexOf(toName);
                weight = fare.fareBetween(fromPos, toPos);
            } else {
                weight = Float.parseFloat(fare.fareText);
            }
        }
        return weight;
    }

    /**
    * Joins two halves and adds the result to the pool: 1 when added,
    * -1 when the pool is full and the joined trip is no better than its first entry, else 0
    */
    private int tryMerge(Candidate left, Candidate right, Itinerary[] holder) {
        // The joined tally is the sum of both halves' tallies and serves only to compare against
        // pool's first entry before any join is tried.
        Tally tryTally = new Tally(left.schedule.tally);
        tryTally.add(right.schedule.tally);
        boolean full = pool.size() == MAX_HISTORY_COUNT;
        boolean worse = false;
        boolean made = false;
        if (full) {
            Tally limit = ((Itinerary) pool.first()).plan.tally;
            int cmp = Comparators.compareTrips(tryTally, limit);
            if (cmp >= 0) {
                worse = true;
            }
        }
        if (!worse) {
            made = canJoin(left, right, holder);
            if (made) {
                // A joined itinerary counts as made only if offerCandidate accepts it.
                boolean added = offerCandidate(holder[0]);
                if (added) {
                    made = true;
                } else {
                    made = false;
                }
            }
        }
        if (made) {
            return 1;
        }
        if (worse) {
            return -1;
        }
        return 0;
    }

    /**
     * Glues the origin half and the destination half across a transfer gap
     */
    private boolean canJoin(Candidate leftPart, Candidate rightPart, Itinerary[] holder) {
        boolean stored = false;
        holder[0] = null;
        // Each half looks up its itinerary in items by its stored item index.
        Itinerary leftItem = items.get(leftPart.originStop);
        Itinerary rightItem = items.get(rightPart.originStop);
        // The left half's last link is the node of the transfer at its departTime stop; the right
        // half's first link is the link of the transfer at its destStop stop.
        int leftLinkId = TransitData.getTransferTo(leftItem.path.getStop(leftPart.departTime)).node;
        int rightLinkId = TransitData.getTransferTo(rightItem.path.getStop(rightPart.destStop)).link;
        Link lastLeftLink = TransitData.getLink(leftLinkId);
        Link firstRightLink = TransitData.getLink(rightLinkId);
        // Halves whose links meet directly at the same station are refused.
        boolean impossible = lastLeftLink.toStation == firstRightLink.fromStation;
        if (impossible) {
            return false;
        }
        // The joined path keeps the left itinerary's start and its stops from destStop up to but
        // excluding departTime.
        Path chain = new Path();
        chain.start = leftItem.path.start;
        for (int i = leftPart.destStop; i < leftPart.departTime; i++) {
            chain.stops.add(leftItem.path.stops.get(i));
        }
        int currentTransfer = lastLeftLink.transferToStart;
        // A link with no departing transfer range cannot be joined.
        if (currentTransfer == -1 || lastLeftLink.transferToEnd == -1) {
            return stored;
        }

        // Scan the departing transfers for the one onto the boarding link of the right half
        while (currentTransfer <= lastLeftLink.transferToEnd) {
            Transfer currentTransferInfo = TransitData.getTransferTo(currentTransfer);
            if (currentTransferInfo.link == rightLinkId) {
                // The matching transfer becomes the joining stop, followed by the right
                // itinerary's stops after destStop up to but excluding departTime.
                chain.addStop(currentTransferInfo.index);
                for (int i = rightPart.destStop + 1; i < rightPart.departTime; i++) {
                    chain.stops.add(rightItem.path.stops.get(i));
                }
                Itinerary newItem = buildCandidate(chain);
                holder[0] = newItem;
                if (newItem != null) {
                    stored = true;
                }
                return stored;
            }
            currentTransfer = currentTransfer + 1;
        }
        // No transfer led onto the right half's link, so holder stays null.
        return stored;
    }

    private Chain getNode(int index) {
        return nodes.get(index);
    }

    /**
     * Formats a fare with up to two decimal places
     */
    private String formatNumber(float value) {
        // Zero is printed as a bare "0".
        if (value == 0) {
            return "0";
        }
        // The value is scaled to hundredths and truncated, not rounded. Examples: 3.0 gives 300
        // and "3"; 2.5 gives 250 with decimal 50 and unit 0, so "2.50"; 1.25 gives 125 with unit
        // 5, so "1.25".
        int integer = (int) (value * 100);
        int money = integer / 100;
        int decimal = integer % 100;
        int unit = integer % 10;
        String formatted = "0";
        if (unit == 0) {
            if (decimal == 0) {

                // whole amount
                formatted = String.format("%d", money);
            } else {
                formatted = String.format("%d.%d", money, decimal);
            }
        } else {

            // two decimal places
            formatted = String.format("%d.%d%d", money, decimal / 10, unit);
        }
        return formatted;
    }

    /**
     * Moves one option back: the link is the node reached through the option's target transfer,
     * and the option's index selects the Step there.
     */
    private Step stepBack(Step item) {
        int back = getLineId(item.state.target);
        int currentIndex = item.index;
        return getNode(back).optionAt(currentIndex);
    }

    /**
     * Transfer into the target, or null when the target is null or has no incoming transfer (start
     * -1).
     */
    private Transfer getEdgeInfo(Range target) {
        Transfer edge = null;
        if (target != null && target.start != -1) {
            edge = TransitData.getTransferTo(target.start);
        }
        return edge;
    }

    /**
     * Node of the target's incoming transfer, or -1 in the same cases where getEdgeInfo gives
     * null.
     */
    private int getLineId(Range target) {
        int from = -1;
        if (target != null && target.start != -1) {
            from = TransitData.getTransferTo(target.start).node;
        }
        return from;
    }

    /**
     * Positions of ranges entered by a transfer whose end link holds more than one option, the
     * steps where a later walk could choose differently.
     */
    private List<Integer> findWaitingIndices(List<Range> targets) {
        List<Integer> waitingIndices = new ArrayList<>();
        for (int currentIndex = 0; currentIndex < targets.size(); currentIndex++) {
            Range target = targets.get(currentIndex);
            Transfer edgeInfo = getEdgeInfo(target);
            boolean waiting = false;
            if (edgeInfo != null) {
                int nextStopId = target.end;
                Chain nextNode = getNode(nextStopId);
                int alternates = nextNode.options.size();
                if (alternates > 1) {
                    waiting = true;
                } else {
                    waiting = false;
                }
            }
            if (waiting) {
                waitingIndices.add(currentIndex);
            }
        }
        return waitingIndices;
    }

    /**
     * Takes the trip found at the given date, then moves to the trip found one minute before its
     * arrival as long as that trip leaves at the same time; null when the first search finds
     * nothing.
     */
    private Tally findLatestTrip(Path chain, Date serviceDate) {
        Tally record = null;
        record = findTripAt(chain, serviceDate);
        if (record != null) {

            // Search one minute before the arrival while the trip still departs at the same time
            boolean again = false;
            do {
                again = false;
                Long endTime = record.endTime.getTime() + -60000L;
                Date searchDate = new Date(endTime);
                Tally nextRecord = findTripAt(chain, searchDate);
                if (nextRecord != null) {
                    if (nextRecord.startTime.equals(record.startTime)) {
                        again = true;
                        record = nextRecord;
                    }
                }
            } while (again);
        }
        return record;
    }

    /**
     * Collects up to maxRuns successive trips, each searched from one minute before the previous
     * trip's arrival, stopping at the first empty search. Example: trips arriving 09:00 and 08:30
     * and none earlier give two tallies, the second found by searching at 08:59.
     */
    private List<Tally> findRecentTrips(Path chain, int maxRuns) {
        List<Tally> records = new ArrayList<>(maxRuns);
        Date latestDate = ServiceState.serviceDate;
        for (int i = 0; i < maxRuns; i++) {
            Tally record = findLatestTrip(chain, latestDate);
            if (record == null) {
                break;
            }
            Long endTime = record.endTime.getTime() + -60000L;
            latestDate = new Date(endTime);
            records.add(record);
        }
        return records;
    }

    /**
     * Computes the schedule of one stop list as the sum of the selected times
     */
    private Tally findTripAt(Path chain, Date serviceDate) {
        // The global service date and day type are set for the lookups and restored before
        // returning, also when the trip is aborted.
        ServiceState.setServiceDate(serviceDate);
        ServiceState.setDayType(1);
        Tally record = new Tally();
        boolean aborted = false;
        // After a failed step the remaining stops are still read but no longer extend the tally,
        // and the result is null.
        if (!record.setLeg(chain.start)) {
            aborted = true;
        }
        int linkId = -1;
        List<Integer> stops = chain.stops;
        for (int i = 0; i < stops.size(); i++) {
            int stopIndex = stops.get(i);
            Transfer edgeInfo = TransitData.getTransferTo(stopIndex);
            linkId = edgeInfo.link;
            if (!aborted) {
                if (record.extend(stopIndex, linkId)) {
                    aborted = false;
                } else {
                    aborted = true;
                }
            }
        }
        if (aborted) {
            record = null;
        }
        ServiceState.restoreServiceDate();
        ServiceState.restoreDayType();
        return record;
    }

    private Route toRecord(Path chain, Tally tally) {
        Route record = new Route();
        record.departTime = DateUtils.formatMinute(tally.startTime);
        record.arriveTime = DateUtils.formatMinute(tally.endTime);
        // Total minutes include waiting and ride minutes exclude it; transfers start as the
        // tally's leg count and computeDurations adjusts them.
        record.totalMinutes = String.format("%d", tally.totalTime + tally.waitTime);
        record.rideMinutes = String.format("%d", tally.totalTime);
        record.waitMinutes = String.format("%d", tally.waitTime);
        record.cost = String.format("%d", tally.cost);
        record.fare = "";
        record.transfers = String.format("%d", tally.legCount);
        // A second tally timed from the trip's end replays the path to give per-stop times; the
        // global date and day type are restored at the end.
        ServiceState.setServiceDate(tally.endTime);
        ServiceState.setDayType(1);
        Tally timer = new Tally();
        timer.setLeg(chain.start);
        Link link = TransitData.getLink(chain.start);
        Group way = TransitData.getWay(link.way);
        Line line = TransitData.getLine(way.lineId);
        Leg leg = new Leg();
        // Legs are built from the destination backward, so the first open leg ends at the
        // destination and the last one starts at the origin.
        Station last = TransitData.getStation(ServiceState.destinationIndex);
        leg.toStation = last.name;
        leg.arriveTime = record.arriveTime;
        int stopMinutes = link.minutes;
        int legCount = 1;
        for (int i = 0; i < chain.stops.size(); i++) {
            int stopIndex = chain.getStop(i);
            Transfer edgeInfo = TransitData.getTransferTo(stopIndex);
            Link nextLink = TransitData.getLink(edgeInfo.link);
            Group nextWay = TransitData.getWay(nextLink.way);
            Line nextLine = TransitData.getLine(nextWay.lineId);
            // A transfer with newLeg 0 stays on the current leg: its link's minutes and boarding
            // station are added and the leg's link count grows.
            boolean walking = edgeInfo.newLeg == 0;
            if (walking) {
                legCount = legCount + 1;
                stopMinutes = stopMinutes + nextLink.minutes;
                Station boardingStation = TransitData.getStation(link.fromStation);
                leg.stops.add(boardingStation.name);
                String time = DateUtils.formatMinute(timer.startTime);
                leg.stopTimes.add(time);
                timer.extend(edgeInfo.index, nextLink.index);
            } else {

                // Close the leg ridden on the previous line and open one on the next line
                leg.fromStation = TransitData.getStation(link.fromStation).name;
                leg.departTime = DateUtils.formatMinute(timer.startTime);
                leg.count = String.format("%d", legCount);
                leg.line = line.name;
                leg.lineCode = way.code;
                leg.fare = "";
                leg.kind = String.format("%d", edgeInfo.newLeg);
                leg.durationMinutes = String.format("%d", stopMinutes);
                record.legs.add(leg);
                int previousTotal = timer.totalTime;
                timer.extend(edgeInfo.index, nextLink.index);
                int currentTotal = timer.totalTime;
                stopMinutes = nextLink.minutes;
                leg = new Leg();
                Station toStation = TransitData.getStation(nextLink.toStation);
                leg.toStation = toStation.name;
                // The new leg's arrival is the timer's start plus the minutes the extend added,
                // e.g. a total rising from 20 to 32 puts it 12 minutes after the timer's start.
                Long newArriveTime = timer.startTime.getTime() + (currentTotal - previousTotal) * 60000;
                Date arriveTime = new Date(newArriveTime);
                leg.arriveTime = DateUtils.formatMinute(arriveTime);
                legCount = 1;
            }
            way = nextWay;
            line = nextLine;
            link = nextLink;
        }
        // The last open leg starts at the origin, departs at the trip's departure and has kind 0.
        Station currentStation = TransitData.getStation(ServiceState.originIndex);
        leg.fromStation = currentStation.name;
        leg.departTime = record.departTime;
        leg.count = String.format("%d", legCount);
        leg.durationMinutes = String.format("%d", stopMinutes);
        leg.line = line.name;
        leg.lineCode = way.code;
        leg.fare = "";
        leg.kind = String.format("%d", 0);
        leg.durationMinutes = String.format("%d", stopMinutes);
        record.legs.add(leg);
        // Reversing the legs and each leg's stop lists puts everything in travel order before
        // fares and durations are computed.
        Collections.reverse(record.legs);
        for (int i = 0; i < record.legs.size(); i++) {
            Leg current = record.legs.get(i);
            Collections.reverse(current.stops);
            Collections.reverse(current.stopTimes);
        }
        computeDurations(record, tally);
        ServiceState.restoreServiceDate();
        ServiceState.restoreDayType();
        return record;
    }

    /**
     * pool and table must exist before prepareItems calls offerCandidate.
     */
    private void initPools() {
        pool = new BoundedSet(RedBlackTree.COMPARATOR_TIMETABLE_ENTRY, MAX_HISTORY_COUNT);
        table = new RedBlackTree(RedBlackTree.COMPARATOR_LEG_START);
    }

    /**
     * Resets results for selectTopRoutes and replaces chains with the pool's paths.
     */
    private void filterChains() {
        results = new ArrayList<>();
        List<Itinerary> list = (List<Itinerary>) pool.toList();
        chains.clear();
        for (Itinerary chain : list) {

            // Remove a chain that revisits the same stop during its journey
            if (!hasRepeatedStop(chain.path)) {
                Path item = chain.path;
                chains.add(item);
            }
        }
    }

    /**
     * graph and chains must be ready before buildPaths adds to them.
     */
    private void initSearch() {
        graph = new BoundedSet(RedBlackTree.COMPARATOR_SCHEDULE_OF_DAY, MAX_HISTORY_COUNT);
        chains = new ArrayList<>(MAX_HISTORY_COUNT);
    }

    /**
     * Sized for ServiceState.mode routes.
     */
    private void initOutput() {
        output = new ArrayList<>(ServiceState.mode);
    }

    /**
     * Creates pending and one empty Chain per link, since enumerateRoutes indexes nodes by link.
     */
    private void initNodes() {
        pending = new RedBlackTree(RedBlackTree.COMPARATOR_ENTRY_OF_ROUTE);
        int total = TransitData.links.size();
        nodes = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            Chain node = new Chain();
            nodes.add(node);
        }
    }

    /**
     * Registers a new item
     */
    private boolean offerCandidate(Itinerary chain) {
        // putAs stores the itinerary in table under the leg-duration comparison and returns the
        // entry already there; getting the same object back means it is already registered, so
        // nothing is offered.
        Itinerary existed = (Itinerary) table.putAs(chain, RedBlackTree.COMPARATOR_LEG_DURATION);
        if (existed != null) {
            if (existed == chain) {
                return false;
            }
            // A different itinerary under the same key is removed from pool so the new one
            // replaces it; the result is whether pool accepts the new one.
            pool.remove(existed);
        }
        return pool.offer(chain);
    }

    /**
     * Tells whether the chain boards at a station it has already passed
     */
    private boolean hasRepeatedStop(Path chain) {
        boolean yes = false;
        List<Integer> stationIds = new ArrayList<>();

        // Store the origin and the destination of the link to be boarded
        int linkId = chain.start;
        Link firstLink = TransitData.getLink(linkId);
        stationIds.add(firstLink.toStation);
        stationIds.add(firstLink.fromStation);

        // Each stop adds the boarding station of its transfer's link; e.g. a start link from X to
        // Y followed by links boarding at Z and then X gives true at X.
        for (Integer stopIndex : chain.stops) {
            Transfer edgeInfo = TransitData.getTransferTo(stopIndex);
            linkId = edgeInfo.link;
            Link link = TransitData.getLink(linkId);

            int fromStationId = link.fromStation;
            if (stationIds.contains(fromStationId)) {
                yes = true;
                break;
            } else {
                stationIds.add(fromStationId);
            }
        }
        return yes;
    }

    /**
     * Two stops match when equal or when their transfers lead onto links of the same line.
     */
    private boolean sameStop(int left, int right) {
        if (left == right) {
            return true;
        }

        // Change the stop index to the link index
        Transfer leftInfo = TransitData.getTransferTo(left);
        Transfer rightInfo = TransitData.getTransferTo(right);
        return sameRoute(leftInfo.link, rightInfo.link);
    }

    /**
     * Two links match when equal or when their ways belong to the same line, regardless of their
     * stations.
     */
    private boolean sameRoute(int left, int right) {
        if (left == right) {
            return true;
        }
        Link leftLink = TransitData.getLink(left);
        Link rightLink = TransitData.getLink(right);
        Group leftWay = TransitData.getWay(leftLink.way);
        Group rightWay = TransitData.getWay(rightLink.way);
        if (leftWay.lineId != rightWay.lineId) {
            return false;
        }
        return true;
    }

    /**
     * Treats right as covered by left when both start on the same line and have the same number of
     * stops, each leading onto the same line; timing is not compared.
     */
    private boolean isDominated(Plan left, Plan right) {
        Path leftPath = left.path;
        Path rightPath = right.path;

        // Compare the origin first
        boolean sameStart = sameRoute(leftPath.start, rightPath.start);
        if (!sameStart) {
            return false;
        }

        // Only then compare the stops in sequence
        if (leftPath.stops.size() != rightPath.stops.size()) {
            return false;
        }
        for (int i = 0; i < leftPath.stops.size(); i++) {
            int leftStop = leftPath.getStop(i);
            int rightStop = rightPath.getStop(i);
            if (!sameStop(leftStop, rightStop)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks steps of the path as used so the next walk-back takes other options;
     * tells whether any step was newly marked
     */
    private boolean releaseEdges(List<Point> path, List<Range> routes, RedBlackTree visit) {
        boolean out = false;

        // A successful visit.add means the point was not yet recorded; only such points are
        // marked, and recording them lets buildPaths clear the marks later.
        List<Integer> list = findWaitingIndices(routes);
        if (list.size() == 0) {

            // No step has alternatives: mark every step
            for (int i = 0; i < path.size(); i++) {
                Point item = path.get(i);
                boolean deleted = visit.add(item);
                if (deleted) {
                    Chain chain = getNode(item.x);
                    chain.markUsed(item.y);
                    out = true;
                }
            }
        } else {

            // Mark only the steps that have alternatives
            for (int i = 0; i < list.size(); i++) {
                int index = list.get(i);
                Point item = path.get(index);
                boolean deleted = visit.add(item);
                if (deleted) {
                    Chain chain = getNode(item.x);
                    chain.markUsed(item.y);
                    out = true;
                }
            }
        }
        return out;
    }

    /**
     * Loads complementary boarding and alighting options
     */
    private KeyedRoutes buildCandidateSets(int index, List<Itinerary> items) {
        KeyedRoutes routes = new KeyedRoutes();
        int i = 0;
        // index counts every item, including those without stops, so it stays aligned with the
        // item's position for the starting value the caller passes.
        while (i < items.size()) {
            Itinerary item = items.get(i);
            if (item.path.stops.size() != 0) {
                Itinerary itinerary = new Itinerary(item);
                // tally grows from the start as stops are passed, while tally2 starts as the whole
                // plan and loses each link passed.
                Tally tally = new Tally();
                Tally tally2 = new Tally(itinerary.plan.tally);
                List<Point> travels = new ArrayList<>();
                List<Point> capacities = new ArrayList<>();
                capacities.addAll(itinerary.plan.legs);
                tally.setLeg(itinerary.path.start);
                // The start leg's wait is taken off the remaining half.
                tally2.waitTime = tally2.waitTime - tally.waitTime;
                Transfer edgeInfo = null;
                Link link = TransitData.getLink(itinerary.path.start);
                Point point = new Point(link.way, link.toStation);
                travels.add(point);
                int targetStop = 0;
                for (Integer stop : itinerary.path.stops) {
                    int stopId = stop;
                    tally2.remove(link.index, stopId);
                    if (capacities.size() > 1) {
                        capacities.remove(0);
                    }
                    Station station = TransitData.getStation(link.fromStation);
                    // Candidates are registered only at stations that allow boarding or alighting,
                    // keyed by that station so halves of different itineraries meet there.
                    boolean boardable = station.boardable == 1;
                    boolean alightable = station.alightable == 1;
                    if (boardable || alightable) {
                        // The go candidate gets the stop range 0 to targetStop and the back
                        // candidate targetStop to the stop count.
                        Candidate go = new Candidate(index, 0, targetStop, link.fromStation, travels, tally);
                        Candidate back = new Candidate(index, targetStop, itinerary.path.stops.size(), link.fromStation, capacities, tally2);
                        routes.putBoth(link.fromStation, go, back);
                    }
                    targetStop++;
                    edgeInfo = TransitData.getTransferTo(stopId);

                    // Change the stop index to the link index
                    link = TransitData.getLink(edgeInfo.link);
                    tally.extend(stopId, edgeInfo.link);
                    point = new Point(link.way, link.toStation);
                    travels.add(point);
                }
            }
            i++;
            index++;
        }
        return routes;
    }

    /**
     * Tells whether the pool is full and the candidate is no better than its first entry
     */
    private boolean isLimitReached(Candidate left) {
        boolean worse = false;
        boolean full = pool.size() == MAX_HISTORY_COUNT;
        if (full) {
            Itinerary last = (Itinerary) pool.first();
            Tally limit = last.plan.tally;
            // A compareTrips result of 0 also counts as not better, so ties stop the scan.
            int cmp = Comparators.compareTrips(left.schedule.tally, limit);
            if (cmp >= 0) {
                worse = true;
            }
        }
        return worse;
    }

    /**
     * Runs the stages in the order their fields require: nodes and pending before enumerateRoutes,
     * graph and chains before buildPaths, pool and table before prepareItems, results before
     * selectTopRoutes, output before fillOutput; each call rebuilds every shared field.
     */
    public List<Route> build() {
        initNodes();
        enumerateRoutes();
        initSearch();
        buildPaths();
        initPools();
        prepareItems();
        filterChains();
        selectTopRoutes();
        initOutput();
        fillOutput();
        return output;
    }
}

/*
 * Three-way comparison helpers for sorting trips, schedules and routes, returning negative, zero
 * or positive. Every trip-level comparison goes through compareTrips, which reads the static
 * ServiceState.reverseSort and ServiceState.dayType on each call, so the order depends on those
 * globals and must not change while a sort is running. Record comparators compare tallies first
 * and then break ties with path, leg or range data. Route comparators compare time strings,
 * transfer counts parsed as ints and a numeric prefix of the fare.
 */
package app.core;

import app.route.Route;
import app.schedule.Candidate;
import app.schedule.Itinerary;
import app.schedule.Path;
import app.schedule.Probe;
import app.schedule.Schedule;
import app.schedule.Snapshot;
import app.schedule.Step;
import app.schedule.Tally;
import java.util.Date;
import java.util.List;

/** Comparison helpers for schedule and route records. */
public class Comparators {

	public static int compareDates(Date a, Date b) {
		return a.compareTo(b);
	}

	public static int compareFloats(float a, float b) {
		// A NaN argument makes both tests false, so NaN compares equal to every value.
		return a < b ? -1 : a > b ? 1 : 0;
	}

	public static int compareInts(int a, int b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}

	public static int compareIntPairs(Point a, Point b) {
		int r = compareInts(a.x, b.x);
		// x decides first and y only breaks ties, so (1,5) against (1,3) gives compareInts(5,3) =
		// 1.
		return r == 0 ? compareInts(a.y, b.y) : r;
	}

	public static int compareTimetableEntries(Itinerary a, Itinerary b) {
		int r = Comparators.compareTrips(a.plan.tally, b.plan.tally);
		// Equal tallies fall back to path order, so two itineraries tie only if both tally and
		// path match.
		return r == 0 ? Comparators.compareIntLists(a.path, b.path) : r;
	}

	public static int compareLegDurations(Itinerary a, Itinerary b) {
		return Comparators.compareTrips(a.plan.tally, b.plan.tally);
	}

	public static int compareLegStarts(Itinerary a, Itinerary b) {
		// Only the leg point lists are compared here; the tally is ignored.
		return Comparators.compareLists(a.plan.legs, b.plan.legs);
	}

	public static int compareIntLists(Path a, Path b) {
		int r = Comparators.compareInts(a.start, b.start);
		if (r == 0)
			r = Comparators.compareInts(a.stops.size(), b.stops.size());
		if (r == 0) {
			int n = a.stops.size();
			for (int k = 0; k < n; ++k) {
				r = Comparators.compareInts(a.stops.get(k), b.stops.get(k));
				if (r != 0)
					return r;
			}
		}
		return r;
	}

	/**
	 * Orders by the key sequence chosen by {@link ServiceState#dayType}; with
	 * {@link ServiceState#reverseSort} the end time is compared before the start time.
	 */
	public static int compareTrips(Tally a, Tally b) {
		if (ServiceState.reverseSort) {
			switch (ServiceState.dayType) {
			case 1:
				// Here the end time leads in ascending order, and the negated start comparison
				// puts later starts first, e.g. equal ends with starts 08:10 and 08:00 give -1 for
				// the 08:10 trip.
				int c = Comparators.compareDates(a.endTime, b.endTime);
				if (c == 0)
					c = Comparators.compareDates(a.startTime, b.startTime) * -1;
				if (c == 0)
					c = Comparators.compareInts(a.legCount, b.legCount);
				if (c == 0)
					return Comparators.compareInts(a.cost, b.cost);
				return c;
			case 2:
				// The combined duration is total plus wait time, e.g. 40+5 = 45 against 50+0 = 50
				// gives -1 when it is reached as the fourth key.
				int d = a.totalTime + a.waitTime;
				int e = b.totalTime + b.waitTime;
				int i = Comparators.compareInts(a.legCount, b.legCount);
				if (i == 0)
					i = Comparators.compareDates(a.endTime, b.endTime);
				if (i == 0)
					i = Comparators.compareDates(a.startTime, b.startTime) * -1;
				if (i == 0)
					i = Comparators.compareInts(d, e);
				if (i == 0)
					return Comparators.compareInts(a.cost, b.cost);
				return i;
			case 3:
				int d1 = a.totalTime + a.waitTime;
				int e1 = b.totalTime + b.waitTime;
				// Day type 3 leads with cost; the leg count is the last tie-break instead of the
				// first.
				int j1 = Comparators.compareInts(a.cost, b.cost);
				if (j1 == 0)
					j1 = Comparators.compareDates(a.endTime, b.endTime);
				if (j1 == 0)
					j1 = Comparators.compareDates(a.startTime, b.startTime) * -1;
				if (j1 == 0)
					j1 = Comparators.compareInts(d1, e1);
				if (j1 == 0)
					return Comparators.compareInts(a.legCount, b.legCount);
				return j1;
			default:
				// Any other dayType, including the initial -1, makes every pair equal, so a stable
				// sort keeps the input order.
				return 0;
			}
		} else {
			switch (ServiceState.dayType) {
			case 1:
				// In forward mode the start time leads, descending, and the end time only breaks
				// ties.
				int c = Comparators.compareDates(a.startTime, b.startTime) * -1;
				if (c == 0)
					c = Comparators.compareDates(a.endTime, b.endTime);
				if (c == 0)
					c = Comparators.compareInts(a.legCount, b.legCount);
				if (c == 0)
					return Comparators.compareInts(a.cost, b.cost);
				return c;
			case 2:
				int d = a.totalTime + a.waitTime;
				int e = b.totalTime + b.waitTime;
				int i = Comparators.compareInts(a.legCount, b.legCount);
				if (i == 0)
					i = Comparators.compareDates(a.startTime, b.startTime) * -1;
				if (i == 0)
					i = Comparators.compareDates(a.endTime, b.endTime);
				if (i == 0)
					i = Comparators.compareInts(d, e);
				if (i == 0)
					return Comparators.compareInts(a.cost, b.cost);
				return i;
			case 3:
				int d1 = a.totalTime + a.waitTime;
				int e1 = b.totalTime + b.waitTime;
				int j1 = Comparators.compareInts(a.cost, b.cost);
				if (j1 == 0)
					j1 = Comparators.compareDates(a.startTime, b.startTime) * -1;
				if (j1 == 0)
					j1 = Comparators.compareDates(a.endTime, b.endTime);
				if (j1 == 0)
					j1 = Comparators.compareInts(d1, e1);
				if (j1 == 0)
					return Comparators.compareInts(a.legCount, b.legCount);
				return j1;
			default:
				return 0;
			}
		}
	}

	public static int compareGroups(Candidate a, Candidate b) {
		return Comparators.compareRuns(a.schedule, b.schedule);
	}

	/** Compares element by element, then by size. */
	public static int compareLists(List<Point> a, List<Point> b) {
		// n is the shorter length, so a list that is a prefix of the other sorts first, e.g.
		// [(1,2)] before [(1,2),(3,4)] through the final size comparison.
		int n = a.size() < b.size() ? a.size() : b.size();

		for (int k = 0; k < n; ++k) {
			if (Comparators.compareIntPairs(a.get(k), b.get(k)) != 0) {
				return Comparators.compareIntPairs(a.get(k), b.get(k));
			}
		}
		return Comparators.compareInts(a.size(), b.size());
	}

	public static int compareRuns(Schedule a, Schedule b) {
		int result = Comparators.compareTrips(a.tally, b.tally);
		// Legs are compared only when the tallies tie.
		return result == 0 ? Comparators.compareLists(a.legs, b.legs) : result;
	}

	/** Treats a null argument as equal. */
	public static int compareHolders(Probe a, Probe b) {
		int ret = 0;
		if (a == null || b == null)
			return ret;
		else {

			ret = Comparators.compareTrips(a.tally, b.tally);
			if (ret == 0)
				ret = Comparators.compareInts(a.target.end, b.target.end);
			if (ret == 0)
				ret = Comparators.compareInts(a.target.start, b.target.start);
		}
		return ret;
	}

	public static int compareSchedules(Snapshot a, Snapshot b) {
		int result = Comparators.compareHolders(a.state, b.state);
		if (result == 0)
			result = Comparators.compareInts(a.targets.size(), b.targets.size());

		if (result == 0) {

			int n = a.targets.size();

			for (int k = 0; k < n; ++k) {
				Range rangeA = a.targets.get(k);
				Range rangeB = b.targets.get(k);
				// Only the range ends are compared; two snapshots whose ranges differ only in
				// their starts compare equal.
				result = Comparators.compareInts(rangeA.end, rangeB.end);
				if (result != 0)
					return result;
			}
		}
		return result;
	}

	public static int compareEntries(Step a, Step b) {
		return Comparators.compareHolders(a.state, b.state);
	}

	public static int compareStrings(String a, String b) {
		// String.compareTo can return any character or length difference; signum reduces it to -1,
		// 0 or 1 so that negating it gives a plain reversal.
		return Integer.signum(a.compareTo(b));
	}

	public static int compareRouteTimes(Route a, Route b) {
		int ret = 0;

		// 전체 구간 이동시 방향별로 정렬
		if (ServiceState.reverseSort) {

			// Times are compared as strings, which follows clock order only for zero-padded values
			// of equal width. transfers must parse as an int.
			ret = Comparators.compareStrings(a.arriveTime, b.arriveTime);
			if (ret == 0)
				ret = Comparators.compareStrings(a.departTime, b.departTime) * -1;
			if (ret == 0)
				ret = Comparators.compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));
		} else {
			// Forward mode puts later departures first, then earlier arrivals, then fewer
			// transfers.
			ret = Comparators.compareStrings(a.departTime, b.departTime) * -1;
			if (ret == 0)
				ret = Comparators.compareStrings(a.arriveTime, b.arriveTime);
			if (ret == 0)
				ret = Comparators.compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));
		}

		// The last tie-break is the number before '-' in fare, e.g. "1.5-3.0" gives 1.5. If either
		// fare does not split into exactly two parts, the result stays 0.
		if (ret == 0) {
			String[] aa = a.fare.split("-");
			String[] bb = b.fare.split("-");

			if (aa.length == 2 && bb.length == 2) {
				ret = Comparators.compareFloats(Float.parseFloat(aa[0]), Float.parseFloat(bb[0]));
			}
		}
		return ret;
	}

	public static int compareRouteTransfers(Route a, Route b) {
		int ret = 0;

		// 전체 구간 이동시 방향별로 정렬
		if (ServiceState.reverseSort) {

			// Same keys as compareRouteTimes, but the transfer count leads.
			ret = Comparators.compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));

			if (ret == 0)
				ret = Comparators.compareStrings(a.arriveTime, b.arriveTime);
			if (ret == 0)
				ret = Comparators.compareStrings(a.departTime, b.departTime) * -1;

		} else {
			// In forward mode the transfer count still leads, but departure (descending) is
			// compared before arrival.
			ret = Comparators.compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));
			if (ret == 0)
				ret = Comparators.compareStrings(a.departTime, b.departTime) * -1;
			if (ret == 0)
				ret = Comparators.compareStrings(a.arriveTime, b.arriveTime);
		}

		if (ret == 0) {
			// The same fare tie-break as compareRouteTimes: a fare that does not split into two
			// parts leaves the pair tied.
			String[] aa = a.fare.split("-");
			String[] bb = b.fare.split("-");

			if (aa.length == 2 && bb.length == 2) {
				ret = Comparators.compareFloats(Float.parseFloat(aa[0]), Float.parseFloat(bb[0]));
			}
		}
		return ret;
	}

}

/*
 * Plain text-field holder for one ride, with the stop lists starting empty so they can be appended
 * to without a null check.
 */
package app.route;

import java.util.ArrayList;
import java.util.List;

/**
 * One ride of a route on one way: station codes, times (yyyyMMddHHmm), the stops between and
 * their times, stop count, line code, way code, fare ("0" when the run's fare covers it) and
 * transfer kind. shownStops is the detail screen's expanded state.
 */
public class Leg {
	public String fromStation, toStation, departTime, arriveTime, count, line, lineCode, fare, kind, durationMinutes, shownStops;
	public List<String> stops = new ArrayList<>(), stopTimes = new ArrayList<>();
}

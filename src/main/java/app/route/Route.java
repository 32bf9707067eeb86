/*
 * Plain text-field holder for one found route, whose rides go in legs, a list that starts empty.
 */
package app.route;

import java.util.ArrayList;
import java.util.List;

/** One found route; times are yyyyMMddHHmm, counts and minutes are number strings. */
public class Route {
	public String departTime, arriveTime, number, transfers, totalMinutes, rideMinutes, waitMinutes, cost, fare;
	public List<Leg> legs = new ArrayList<>();
}

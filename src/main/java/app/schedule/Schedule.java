package app.schedule;

import app.core.Point;
import app.core.ServiceState;
import app.core.TransitData;
import java.util.ArrayList;
import java.util.List;
import network.Link;
import network.Transfer;

/**
 * Legs are (way, stop) points for output; tally holds the totals the legs were built with.
 */
public class Schedule {
    public Tally tally;
    public List<Point> legs;

    /** Creates a timetable corresponding to the given legs and tally. The legs and tally given
     * are copied.
     * @param legs Legs to copy into this instance.
     * @param tally Tally to copy into this instance.
     */
    public Schedule(List<Point> legs, Tally tally) {
        // The list is new, so later adds or removes on the caller's list don't reach it.
        this.legs = new ArrayList<Point>(legs.size());

        for(Point item : legs) {
            this.legs.add(new Point(item));
        }

        this.tally = new Tally(tally);
    }

    /* Creates a timetable for the given path. If the path cannot be
     * completed, the legs are cleared at the end. */
    public Schedule(Path path) {
        // A default tally starts both times at the service date, where dayType 1 lookups begin.
        this.tally = new Tally();
        this.legs = new ArrayList<Point>();
        Link originLink = TransitData.getLink(path.start);

        // Init tally and compact legs for output.
        if(!tally.setLeg(path.start))
            return;

        // Unless dayType is 1, consecutive links on the same way share one leg.
        int firstLegWay = originLink.way;

        // Reverse reads each stop with getTransferFrom and records link origins; forward uses
        // getTransferTo and destinations.
        if(ServiceState.reverseSort) {
            // dayType 1 records one point per link; otherwise a point is added only when the way
            // changes.
            if(ServiceState.dayType == 1)
                reverseLoop:
                    {
                        addLeg(firstLegWay, originLink.fromStation);

                        for(int stop : path.stops) {
                            Transfer transfer = TransitData.getTransferFrom(stop);
                            Link nextLink = TransitData.getLink(transfer.link);

                            if(!tally.extend(transfer.index, nextLink.index)) {
                                // The break skips the return below, so a failed step reaches
                                // legs.clear() and leaves no legs. The tally keeps what was added
                                // before the failure.
                                break reverseLoop;
                            }

                            addLeg(nextLink.way, nextLink.fromStation);
                        }
                        return;
                    }
            else
                scroll:{
                    addLeg(firstLegWay, originLink.fromStation);
                    for(int stop : path.stops) {
                        Transfer transfer = TransitData.getTransferFrom(stop);
                        Link nextLink = TransitData.getLink(transfer.link);

                        if(!tally.extend(transfer.index, nextLink.index)) {
                            break scroll;
                        }

                        int nextWay = nextLink.way;

                        if(firstLegWay != nextWay) {
                            addLeg(nextWay, nextLink.fromStation);
                            // Tracks the way of the last recorded point, not the first.
                            firstLegWay = nextLink.way;
                        }
                    }
                    return;
                }
        } else {
            if(ServiceState.dayType == 1)
                forwardLoop:
                    {
                        addLeg(firstLegWay, originLink.toStation);

                        for(int stop : path.stops) {
                            Transfer transfer = TransitData.getTransferTo(stop);
                            Link nextLink = TransitData.getLink(transfer.link);

                            if(!tally.extend(transfer.index, nextLink.index)) {
                                break forwardLoop;
                            }

                            addLeg(nextLink.way, nextLink.toStation);
                        }
                        return;
                    }
            else
                scroll:{
                    addLeg(firstLegWay, originLink.toStation);
                    for(int stop : path.stops) {
                        Transfer transfer = TransitData.getTransferTo(stop);
                        Link nextLink = TransitData.getLink(transfer.link);

                        if(!tally.extend(transfer.index, nextLink.index)) {
                            break scroll;
                        }

                        int nextWay = nextLink.way;

                        if(firstLegWay != nextWay) {
                            addLeg(nextWay, nextLink.toStation);
                            firstLegWay = nextLink.way;
                        }
                    }

                    return;
                }
        }

        // Reached only through a labeled break, so an incomplete path yields no legs.
        this.legs.clear();
    }

    // Copies another schedule.
    public Schedule(Schedule other) {
        this.legs = new ArrayList<Point>(other.legs.size());

        for(Point item : other.legs) {
            this.legs.add(new Point(item));
        }

        this.tally = new Tally(other.tally);
    }

    // Generates a leg and appends it at the end of legs.
    public void addLeg(int way, int stop) {
        Point leg = new Point(way, stop);
        this.legs.add(leg);
    }
}

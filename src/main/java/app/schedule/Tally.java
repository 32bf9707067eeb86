/*
 * Accumulates travel minutes, wait, cost and leg count for a route built link by link, in one of
 * four modes chosen by ServiceState.reverseSort and ServiceState.dayType. setLeg starts the counts
 * from a first link, extend adds a transfer and the next link, remove takes one off, and add and
 * subtract merge whole tallies. With dayType 1 the counts follow real trips found through
 * TransitData and move startTime or endTime; otherwise they sum fixed link minutes and way delays
 * and never touch the times. setLeg, extend and remove return false on an index of -1 before
 * changing anything.
 */
package app.schedule;

import app.core.ServiceState;
import app.core.TransitData;
import java.util.Date;
import network.Group;
import network.Link;
import network.Transfer;
import timetable.ScheduleEntry;

public class Tally {
    // Minutes spent travelling.
    public int totalTime;
    // Minutes spent waiting.
    public int waitTime;
    // Total cost of links and transfers.
    public int cost;
    // Number of transfers that start a new leg.
    public int legCount;
    // Start and end times of the plan in question.
    public Date startTime, endTime;

    public Tally() {
        this.totalTime = 0;
        this.waitTime = 0;
        this.cost = 0;
        this.legCount = 0;
        // The first timed setLeg searches from startTime in reverse and from endTime going
        // forward, so both begin at the service date.
        this.startTime = this.endTime = ServiceState.serviceDate;
    }

    public Tally(Tally other) {
        // A null source leaves every field at its Java default, zero counts and null times, unlike
        // the no-argument constructor which sets both times.
        if(other == null)
            return;

        this.totalTime = other.totalTime;
        this.waitTime = other.waitTime;
        this.cost = other.cost;
        this.legCount = other.legCount;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
    }

    /**
     * The two untimed routines always return true; the timed ones return false when no trip is
     * found.
     */
    public boolean setLeg(int linkIndex) {
        if(linkIndex == -1)
            return false;
        if(ServiceState.reverseSort) {
            if(ServiceState.dayType == 1) {
                return shiftEndLater(linkIndex);
            } else {
                return resetToLeg(linkIndex);
            }
        } else if(ServiceState.dayType == 1) {
            return shiftStartEarlier(linkIndex);
        } else {
            return applyFirstLeg(linkIndex);
        }
    }

    /**
     * Arguments run transfer then link, the reverse of remove; the transfer is looked up with
     * getTransferTo going forward and getTransferFrom in reverse.
     */
    public boolean extend(int transferIndex, int linkIndex) {
        if(transferIndex == -1 || linkIndex == -1)
            return false;
        if(ServiceState.reverseSort) {
            if(ServiceState.dayType == 1) {
                return shiftEndLaterWith(transferIndex, linkIndex);
            } else {
                return extendLegWithHop(transferIndex, linkIndex);
            }
        } else if(ServiceState.dayType == 1) {
            return shiftStartEarlierWith(transferIndex, linkIndex);
        } else {
            return extendLeg(transferIndex, linkIndex);
        }
    }

    /**
     * Counters are summed in every mode; only dayType 1 moves a time, endTime later in reverse and
     * startTime earlier going forward. Example: another tally with totalTime 30 and waitTime 5
     * moves it by 35 × 60000 = 2,100,000 ms.
     */
    public void add(Tally other) {
        this.totalTime += other.totalTime;
        this.waitTime += other.waitTime;
        this.legCount += other.legCount;
        this.cost += other.cost;
        if(ServiceState.reverseSort) {
            if(ServiceState.dayType == 1) {
                // The minute product is int arithmetic, so it stays exact only up to 35,791
                // minutes.
                this.endTime = new Date(this.endTime.getTime() + (other.totalTime + other.waitTime) * 60000);
            }
        } else {
            if(ServiceState.dayType == 1) {
                this.startTime = new Date(this.startTime.getTime() + (other.totalTime + other.waitTime) * 60000 * -1);
            }
        }
    }

    /**
     * Inverse of add: subtracting the same tally under the same mode restores the counters and the
     * shifted time.
     */
    public void subtract(Tally other) {
        this.totalTime -= other.totalTime;
        this.waitTime -= other.waitTime;
        this.legCount -= other.legCount;
        this.cost -= other.cost;
        if(ServiceState.reverseSort) {
            if(ServiceState.dayType == 1) {
                this.endTime = new Date(this.endTime.getTime() + (other.totalTime + other.waitTime) * 60000 * -1);
            }
        } else {
            if(ServiceState.dayType == 1) {
                this.startTime = new Date(this.startTime.getTime() + (other.totalTime + other.waitTime) * 60000);
            }
        }
    }

    /**
     * Arguments run link then transfer; the timed routines return false and change nothing when no
     * trip is found, the untimed ones always return true.
     */
    public boolean remove(int linkIndex, int transferIndex) {
        if(linkIndex == -1 || transferIndex == -1) {
            return false;
        }
        if(ServiceState.reverseSort) {
            if(ServiceState.dayType == 1) {
                return removeLegFromEnd(linkIndex, transferIndex);
            } else {
                return removeWithHop(linkIndex, transferIndex);
            }
        } else if(ServiceState.dayType == 1) {
            return removeLegFromStart(linkIndex, transferIndex);
        } else {
            return removeLeg(linkIndex, transferIndex);
        }
    }

    /**
     * Overwrites rather than adds, so a second setLeg restarts the counts; legCount and both times
     * keep their values. Example: a 12-minute link costing 3 on a way with delay 4 gives waitTime
     * 4, totalTime 12, cost 3.
     */
    private boolean applyFirstLeg(int linkIndex) {
        int realWaitTime;
        Link firstLeg = TransitData.getLink(linkIndex);

        // The first leg starts with the delay of its way as waiting time.
        realWaitTime = TransitData.getWay(firstLeg.way).delay;
        this.waitTime = realWaitTime;
        this.totalTime = firstLeg.minutes;
        this.cost = firstLeg.cost;

        return true;
    }

    /**
     * Same computation as applyFirstLeg, used for the reverse untimed mode.
     */
    private boolean resetToLeg(int linkIndex) {
        int realWaitTime;
        Link firstLeg = TransitData.getLink(linkIndex);

        // The first leg starts with the delay of its way as waiting time.
        realWaitTime = TransitData.getWay(firstLeg.way).delay;
        this.waitTime = realWaitTime;
        this.totalTime = firstLeg.minutes;
        this.cost = firstLeg.cost;

        return true;
    }

    /**
     * Undoes extendLeg for the same pair: the transfer is found with getTransferTo, and the leg
     * count, transfer wait, way delay and transfer cost come off only when newLeg is non-zero.
     */
    private boolean removeLeg(int possibleIn, int removeOut) {
        int realWaitTime;
        int realTransferCost;
        Link removePassed = TransitData.getLink(possibleIn);
        Group removeWay = TransitData.getWay(removePassed.way);
        Transfer removeToo = TransitData.getTransferTo(removeOut);
        this.totalTime -= removePassed.minutes;
        this.cost -= removePassed.cost;
        if (removeToo.newLeg != 0) {
            this.legCount--;

            realWaitTime = removeToo.waitTime + removeWay.delay;
            this.waitTime -= realWaitTime;
            realTransferCost = removeToo.cost;
            this.cost -= realTransferCost;
        }

        return true;
    }

    /**
     * A transfer with newLeg 0 continues the current leg, so only the link's minutes and cost are
     * added. Example: a 10-minute link costing 2 after a new-leg transfer with waitTime 3, on a
     * way with delay 4, adds totalTime 10, waitTime 7, one leg, and cost 2 plus the transfer cost.
     */
    private boolean extendLeg(int hopOff, int boardOn) {
        int realWaitTime;
        int realTransferCost;
        Link extendPassed = TransitData.getLink(boardOn);
        Transfer extender = TransitData.getTransferTo(hopOff);
        Group group = TransitData.getWay(extendPassed.way);

        this.totalTime += extendPassed.minutes;
        this.cost += extendPassed.cost;
        if (extender.newLeg != 0) {
            this.legCount++;
            realWaitTime = extender.waitTime + group.delay;
            this.waitTime += realWaitTime;
            realTransferCost = extender.cost;
            this.cost += realTransferCost;
        }
        return true;
    }

    /**
     * Reverses a forward timed step by searching again rather than reading stored values; the
     * returned flag is true only when a trip was found, and nothing changes otherwise.
     */
    private boolean removeLegFromStart(int legIndex, int transferIn) {
        int realWaitTime;
        int realTransferCost;
        Date nextDepartureTime;
        ScheduleEntry nextEntry;
        boolean insufficientTimeLeft;

        Transfer transferTo = TransitData.getTransferTo(transferIn);
        // The one-element array lets findLatestTrip write a time back, read afterwards as
        // nextDepartureTime.
        Date[] startTime = {this.endTime};
        nextEntry = TransitData.findLatestTrip(-1, legIndex, startTime);
        nextDepartureTime = startTime[0];
        if (nextEntry == null) {
            insufficientTimeLeft = false;
        } else {
            this.totalTime -= nextEntry.endMinute - nextEntry.startMinute;
            this.cost -= TransitData.getLink(legIndex).cost;
            insufficientTimeLeft = true;
            // Example: endTime at minute 600 and a time written back at minute 590 remove 10 wait
            // minutes; with a 20-minute trip and newLeg 0, endTime becomes minute 570.
            realWaitTime = (int) ((this.endTime.getTime() - nextDepartureTime.getTime()) / 60000L);
            this.waitTime -= realWaitTime;

            if (transferTo.newLeg == 0) {
                this.endTime = new Date(nextDepartureTime.getTime() + (nextEntry.endMinute - nextEntry.startMinute) * 60000 * -1);
            } else {
                this.legCount--;
                realWaitTime = transferTo.waitTime;
                this.waitTime -= realWaitTime;
                realTransferCost = transferTo.cost;
                this.cost -= realTransferCost;

                // A new leg also pulls endTime back by the transfer's waitTime, so 5 more minutes
                // in the example gives minute 565.
                this.endTime = new Date(nextDepartureTime.getTime() + (nextEntry.endMinute - nextEntry.startMinute + transferTo.waitTime) * 60000 * -1);
            }
        }
        return insufficientTimeLeft;
    }

    /**
     * Mirror of removeLegFromStart for reverse timed mode: findEarliestTrip searches from
     * startTime and startTime moves later instead of endTime moving back.
     */
    private boolean removeLegFromEnd(int legIndex, int transferOut) {
        int realWaitTime;
        int realTransferCost;
        boolean insufficientTimeLeft;
        Transfer transferFrom = TransitData.getTransferFrom(transferOut);
        Date[] startTime = {this.startTime};
        Date nextDepartureTime;
        ScheduleEntry nextEntry = TransitData.findEarliestTrip(-1, legIndex, startTime);
        nextDepartureTime = startTime[0];
        if (nextEntry == null) {
            insufficientTimeLeft = false;
        } else {
            insufficientTimeLeft = true;
            this.totalTime -= nextEntry.endMinute - nextEntry.startMinute;
            this.cost -= TransitData.getLink(legIndex).cost;
            // Example: startTime at minute 480 and a time written back at minute 495 remove 15
            // wait minutes; a 30-minute trip then puts startTime at minute 525, plus the
            // transfer's waitTime when newLeg is set.
            realWaitTime = (int) ((nextDepartureTime.getTime() - this.startTime.getTime()) / 60000L);
            this.waitTime -= realWaitTime;

            if (transferFrom.newLeg == 0) {
                this.startTime = new Date(nextDepartureTime.getTime() + (nextEntry.endMinute - nextEntry.startMinute) * 60000);
            } else {
                this.legCount--;
                realWaitTime = transferFrom.waitTime;
                this.waitTime -= realWaitTime;
                realTransferCost = transferFrom.cost;
                this.cost -= realTransferCost;

                this.startTime = new Date(nextDepartureTime.getTime() + (nextEntry.endMinute - nextEntry.startMinute + transferFrom.waitTime) * 60000);
            }
        }
        return insufficientTimeLeft;
    }

    /**
     * Undoes extendLegWithHop for the reverse untimed mode; only remove screens out -1, so direct
     * callers of this public method must pass real indexes.
     */
    public boolean removeWithHop(int linkIndex, int transferIndex) {
        int realWaitTime;
        int realTransferCost;
        Link removePassed = TransitData.getLink(linkIndex);
        Group removeWay = TransitData.getWay(removePassed.way);
        Transfer removeFrom = TransitData.getTransferFrom(transferIndex);
        this.totalTime -= removePassed.minutes;
        this.cost -= removePassed.cost;
        if (removeFrom.newLeg != 0) {
            this.legCount--;
            realWaitTime = removeFrom.waitTime + removeWay.delay;
            this.waitTime -= realWaitTime;
            realTransferCost = removeFrom.cost;
            this.cost -= realTransferCost;
        }

        return true;
    }

    /**
     * Same sums as extendLeg, but the transfer comes from getTransferFrom, matching how Schedule
     * walks stops when reverseSort is set.
     */
    private boolean extendLegWithHop(int transferIndex, int linkIndex) {
        int realWaitTime;
        int realTransferCost;
        Link extendPassed = TransitData.getLink(linkIndex);
        Transfer extender = TransitData.getTransferFrom(transferIndex);
        Group way = TransitData.getWay(extendPassed.way);

        this.totalTime += extendPassed.minutes;
        this.cost += extendPassed.cost;
        if (extender.newLeg != 0) {
            this.legCount++;
            realWaitTime = extender.waitTime + way.delay;
            this.waitTime += realWaitTime;
            realTransferCost = extender.cost;
            this.cost += realTransferCost;
        }

        return true;
    }

    /**
     * Starts a reverse timed tally: findEarliestTrip searches from startTime and may write a new
     * time into the array. Counts are overwritten, not added, and legCount is untouched.
     */
    private boolean shiftEndLater(int prependHere) {
        boolean found;
        Date lastDeparture, legArrival;
        ScheduleEntry prependThis;
        int realWaitTime;
        int realTransferCost;
        found = true;
        Date[] startTime = {this.startTime};
        prependThis = TransitData.findEarliestTrip(-1, prependHere, startTime);
        if (prependThis == null) {
            found = false;
        } else {
            lastDeparture = this.startTime;
            legArrival = startTime[0];
            // The cast applies to the millisecond difference before the division. Example:
            // startTime at minute 480, a time written back at 495 and a 30-minute trip give
            // waitTime 15, totalTime 30, startTime 495 and endTime 525.
            realWaitTime = (int) (legArrival.getTime() - lastDeparture.getTime()) / 60000;
            this.waitTime = realWaitTime;
            this.totalTime = prependThis.endMinute - prependThis.startMinute;
            realTransferCost = TransitData.getLink(prependHere).cost;
            this.cost = realTransferCost;

            this.startTime = legArrival;
            this.endTime = new Date(legArrival.getTime() + this.totalTime * 60000);
        }
        return found;
    }

    private boolean shiftEndLaterWith(int hopFrom, int prependHere) {
        boolean found;
        Date lastDeparture, legArrival;
        ScheduleEntry prependThis;
        int prependStopIndex;
        int realWaitTime;
        int realTransferCost;
        Transfer transferFrom = TransitData.getTransferFrom(hopFrom);
        found = true;


        // Find the trip for the added link.
        Date[] startTime = {this.endTime};
        // Only a transfer that starts a new leg passes hopFrom to the search; otherwise -1 is
        // passed, as for a first link.
        if (transferFrom.newLeg == 0) {
            prependStopIndex = -1;
        } else {
            prependStopIndex = hopFrom;
        }
        prependThis = TransitData.findEarliestTrip(prependStopIndex, prependHere, startTime);
        if (prependThis == null) {
            found = false;
        } else {

            lastDeparture = this.endTime;
            legArrival = startTime[0];
            // Wait grows by the gap from endTime to the written-back time; the transfer's own
            // waitTime is not added here, only its cost when newLeg is set.
            realWaitTime = (int) ((legArrival.getTime() - lastDeparture.getTime()) / 60000L);
            this.waitTime += realWaitTime;
            this.totalTime += prependThis.endMinute - prependThis.startMinute;
            realTransferCost = TransitData.getLink(prependHere).cost;
            this.cost += realTransferCost;

            if (transferFrom.newLeg != 0) {
                this.legCount++;
                this.cost += transferFrom.cost;
            }

            // endTime moves to the written-back time plus the trip's duration while startTime
            // stays fixed.
            this.endTime = new Date(legArrival.getTime() + (prependThis.endMinute - prependThis.startMinute) * 60000);
        }

        return found;
    }

    /**
     * Forward timed first link, mirrored in time: findLatestTrip searches back from endTime, the
     * wait is the gap up to endTime, and the trip is placed to end at the written-back time.
     */
    private boolean shiftStartEarlier(int prependHere) {
        boolean found;
        Date lastDeparture, legArrival;
        ScheduleEntry prependThis;
        int realTransferCost;
        found = true;
        Date[] shiftedTime = {this.endTime};
        prependThis = TransitData.findLatestTrip(-1, prependHere, shiftedTime);
        if (prependThis == null) {
            found = false;
        } else {
            lastDeparture = this.endTime;
            legArrival = shiftedTime[0];
            // Example: endTime at minute 600, a time written back at 590 and a 25-minute trip give
            // waitTime 10, startTime 565 and endTime 590.
            this.waitTime = (int) (lastDeparture.getTime() - legArrival.getTime()) / 60000;
            this.totalTime = prependThis.endMinute - prependThis.startMinute;
            realTransferCost = TransitData.getLink(prependHere).cost;
            this.cost = realTransferCost;

            this.startTime = new Date(legArrival.getTime() + this.totalTime * 60000 * -1);
            this.endTime = legArrival;
        }
        return found;
    }

    private boolean shiftStartEarlierWith(int hopFrom, int prependHere) {
        boolean found;
        Date lastDeparture, legArrival;
        ScheduleEntry prependThis;
        int prependStopIndex;
        int realTransferCost;
        Transfer transferTo = TransitData.getTransferTo(hopFrom);
        found = true;

        // Find the trip for the added link.
        Date[] shiftedTime = {this.startTime};
        // As in shiftEndLaterWith, only a new-leg transfer passes hopFrom to the search.
        if (transferTo.newLeg == 0) {
            prependStopIndex = -1;
            prependThis = TransitData.findLatestTrip(-1, prependHere, shiftedTime);
        } else {
            prependStopIndex = hopFrom;
            prependThis = TransitData.findLatestTrip(prependStopIndex, prependHere, shiftedTime);
        }
        if (prependThis == null) {
            found = false;
        } else {
            lastDeparture = this.startTime;
            legArrival = shiftedTime[0];
            // The long minute gap, startTime minus the written-back time, is narrowed to int by
            // the compound assignment.
            this.waitTime += (lastDeparture.getTime() - legArrival.getTime()) / 60000;
            this.totalTime += prependThis.endMinute - prependThis.startMinute;
            realTransferCost = TransitData.getLink(prependHere).cost;
            this.cost += realTransferCost;

            if (transferTo.newLeg != 0) {
                this.legCount++;
                this.cost += transferTo.cost;
            }

            // Only startTime moves, to the written-back time minus the trip's duration; endTime
            // keeps its value.
            this.startTime = new Date(legArrival.getTime() + (prependThis.endMinute - prependThis.startMinute) * 60000 * -1);
        }

        return found;
    }
}

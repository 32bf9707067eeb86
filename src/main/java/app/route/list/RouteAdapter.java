/*
 * Lays out one route as a vertical list: a header row, the departure station, then for each leg a
 * line row, that leg's shown stop rows and the station where the leg ends, and last a footer. The
 * row count, the view type and the binding each walk routeInfo.legs the same way and read each
 * leg's shownStops as a decimal string, so all three must change together. The row holders read
 * the shared routeInfo directly and send every click to the RouteFragment passed in. Station rows
 * carry their station as the click tag and the line-row toggles carry their leg index.
 */
package app.route.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TransitData;
import app.info.RouteText;
import app.route.Leg;
import app.route.Route;
import app.screens.RouteFragment;
import app.update.InfoText;
import app.util.StringUtil;
import com.jalvovia.metromantb.R;

public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Receives clicks from station rows, line-row toggles and header buttons; it is handed
     * straight to setOnClickListener, so RouteFragment must implement View.OnClickListener.
     */
    private RouteFragment listener;
    /**
     * Held by reference: each count, type or bind call reads the current legs and their shownStops
     * at that moment.
     */
    private Route routeInfo;
    
    public RouteAdapter(RouteFragment listener, Route routeInfo) {
        this.listener = listener;
        this.routeInfo = routeInfo;
    }
    
    /**
     * Header, departure station, the rows of every leg, and footer
     */
    @Override
    public int getItemCount() {
        // Example: two legs showing "2" and "0" stops give 2 + (1 + 2 + 1) + (1 + 0 + 1) + 1 = 9
        // rows.
        int itemCount = 2; // header and departure station
    
        for (int x = 0; x < this.routeInfo.legs.size(); x++) {
            Leg leg = this.routeInfo.legs.get(x);
            itemCount++; // line
            // Integer.parseInt throws NumberFormatException if shownStops is not a decimal number;
            // the extra row is a transfer station, or the arrival station for the last leg.
            itemCount += Integer.parseInt(leg.shownStops) + 1; // stops and the following station
        }
        
        itemCount++; // footer
        return itemCount;
    }
    
    /**
     * Define the view type that is needed at a given position.
     */
    @Override
    public int getItemViewType(int position) {
        // Types are 1 header, 2 departure, 3 arrival, 4 transfer station, 5 line, 6 stop and 7
        // footer; onBindViewHolder repeats these same position checks, so the two must stay in
        // step.
        if (position == 0) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 7;
        } else {
            // Tested before the loop because the loop alone would report position 1 as a transfer
            // (4) and the arrival row as -1.
            if (position == 1) {
                return 2;
            } else if (position == getItemCount() - 2) {
                return 3;
            }
            
            // itemCount holds the last position used so far, starting at the departure row; each
            // leg adds its line row, its shown stops and its end station, and the first bound the
            // position does not exceed picks the type. With legs showing 2 and 0 stops, position 5
            // passes leg 0's bounds 1, 2 and 4, and then meets leg 1's transfer check at 5, so it
            // is type 4.
            int itemCount = 1;
            for (int x = 0; x < this.routeInfo.legs.size(); x++) {
                if (position <= itemCount) {
                    return 4;
                }
                itemCount++;
    
                if (position <= itemCount) {
                    return 5;
                }
                itemCount += Integer.parseInt(this.routeInfo.legs.get(x).shownStops);
    
                if (position <= itemCount) {
                    return 6;
                }
                itemCount++;
            }
        }
        // Not reached for positions below getItemCount(); a -1 type would still get a footer
        // holder from onCreateViewHolder.
        return -1;
    }
    
    /**
     * Return the view holder for a given view type.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_header, parent, false);
            holder = new HeaderHolder(v);
        } else if (viewType == 2 || viewType == 3 || viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_station, parent, false);
            holder = new StationHolder(v);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_line, parent, false);
            holder = new LineHolder(v);
        } else if (viewType == 6) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_stop, parent, false);
            holder = new StopHolder(v);
        } else {
            // Footer (7) and any unmatched type such as -1 end up here.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_footer, parent, false);
            holder = new FooterHolder(v);
        }
        return holder;
    }
    
    /**
     * Bind values to the view elements of a view holder for a given view based on the position (and view type)
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts below hold only while these checks match getItemViewType for the same
        // position; a mismatch throws ClassCastException.
        if (position == 0) { // header
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.bind();
        } else if (position == this.getItemCount() - 1) { //footer
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.bind();
        } else if (position == 1){ // departure station
            StationHolder stationHolder = (StationHolder) holder;
            stationHolder.bind(2, 0);
        } else if (position == this.getItemCount() - 2){ // arrival station
            StationHolder stationHolder = (StationHolder) holder;
            // The arrival row binds the last leg and reads its arriveTime, line and toStation.
            stationHolder.bind(3, this.routeInfo.legs.size() - 1);
        } else {
            // Same walk as getItemViewType, but each branch binds with the leg index x at which
            // the position was found.
            int itemCount = 1;
            for (int x = 0; x < this.routeInfo.legs.size(); x++) {
                // x is at least 1 here, because position 1 was handled above, so StationHolder can
                // read the previous leg's arrival time and line.
                if (position <= itemCount) { // transfer station
                    StationHolder stationHolder = (StationHolder) holder;
                    stationHolder.bind(4, x);
                    return;
                }
                itemCount++;
    
                if (position <= itemCount) { // line
                    LineHolder lineHolder = (LineHolder) holder;
                    lineHolder.bind(x);
                    return;
                }
                itemCount += Integer.parseInt(this.routeInfo.legs.get(x).shownStops);
    
                if (position <= itemCount) { // leg stop
                    StopHolder stopHolder = (StopHolder) holder;
                    // itemCount now equals the line row plus the shown stops, so the stop index is
                    // the position minus the line row minus 1. With the line row at 2 and 2 shown
                    // stops, positions 3 and 4 give 3 - 4 + 2 - 1 = 0 and 1. The index goes into
                    // leg.stops and leg.stopTimes, so shownStops must not exceed their size.
                    stopHolder.bind(x, position - itemCount + Integer.parseInt(this.routeInfo.legs.get(x).shownStops) - 1);
                    return;
                }
                itemCount++;
            }
        }
    }
    
    // holds either the departure or arrival station, or a transfer station
    private class StationHolder extends RecyclerView.ViewHolder {
        
        /**
         * Times above, centred and below the icon: end stations use only the centre, while a
         * transfer shows its arrival above and its departure below.
         */
        private TextView timeUpView;
        private TextView timeView;
        private TextView timeDownView;
        /**
         * Colour bars above and below the icon, tinted with the lines of the arriving and
         * departing legs.
         */
        private TextView lineUpView;
        private TextView lineDownView;
        /**
         * The plain icon marks the departure or arrival station and the transfer icon marks a
         * transfer; each bind shows exactly one of the two.
         */
        private ImageView lineStationIcon;
        private ImageView lineTransferIcon;
        private RelativeLayout infoLayout;
        private TextView infoView;
        private TextView fareView;
        
        private StationHolder(View v) {
            super(v);
            this.timeUpView = v.findViewById(R.id.route_station_time_up);
            this.timeView = v.findViewById(R.id.route_station_time);
            this.timeDownView = v.findViewById(R.id.route_station_time_down);
            this.lineUpView = v.findViewById(R.id.route_station_line_up);
            this.lineDownView = v.findViewById(R.id.route_station_line_down);
            this.lineStationIcon = v.findViewById(R.id.route_station_line_station);
            this.lineTransferIcon = v.findViewById(R.id.route_station_line_transfer);
            this.infoLayout = v.findViewById(R.id.route_station_layout_info);
            this.infoView = v.findViewById(R.id.route_station_info);
            this.fareView = v.findViewById(R.id.route_station_fare);
        }
    
        /**
         * viewType picks departure (2), arrival (3) or transfer (4), and index is the leg the row
         * belongs to. Holders are recycled among these three kinds, so every branch sets each time
         * text and each visibility again instead of relying on the layout's defaults.
         */
        private void bind(int viewType, int index) {
            Leg leg = routeInfo.legs.get(index);
            
            if (viewType == 2) { // departure station
                this.timeUpView.setText("");
                this.timeView.setText(RouteText.timeLabel(leg.departTime));
                this.timeDownView.setText("");
    
                this.lineUpView.setVisibility(View.INVISIBLE);
    
                this.lineDownView.setVisibility(View.VISIBLE);
                this.lineDownView.setBackgroundColor(RouteText.lineColor(leg.line));
                this.lineStationIcon.setVisibility(View.VISIBLE);
                this.lineTransferIcon.setVisibility(View.INVISIBLE);
                
                this.infoView.setText(InfoText.nameOf(leg.fromStation));
                // The station becomes the click tag, which tells the listener which station was
                // tapped.
                this.infoLayout.setTag(leg.fromStation);
                this.infoLayout.setOnClickListener(listener);
                
                this.fareView.setVisibility(View.INVISIBLE);
            } else if (viewType == 3) { // arrival station
                this.timeUpView.setText("");
                // Only the upper bar is shown because no line continues past the final station.
                this.timeView.setText(RouteText.timeLabel(leg.arriveTime));
                this.timeDownView.setText("");
    
                this.lineUpView.setVisibility(View.VISIBLE);
                this.lineUpView.setBackgroundColor(RouteText.lineColor(leg.line));
                        
                this.lineDownView.setVisibility(View.INVISIBLE);
                this.lineStationIcon.setVisibility(View.VISIBLE);
                this.lineTransferIcon.setVisibility(View.INVISIBLE);
                
                this.infoView.setText(InfoText.nameOf(leg.toStation));
                this.infoLayout.setTag(leg.toStation);
                this.infoLayout.setOnClickListener(listener);
                
                this.fareView.setVisibility(View.INVISIBLE);
            }
            else if (viewType == 4) { // transfer station
                // The upper half describes the leg arriving here (index - 1) and the lower half
                // the leg leaving (index).
                this.timeUpView.setText(RouteText.timeLabel(routeInfo.legs.get(index-1).arriveTime));
                this.timeView.setText("");
                this.timeDownView.setText(RouteText.timeLabel(leg.departTime));
    
                this.lineUpView.setVisibility(View.VISIBLE);
                this.lineUpView.setBackgroundColor(RouteText.lineColor(routeInfo.legs.get(index-1).line));
                        
                this.lineDownView.setVisibility(View.VISIBLE);
                this.lineDownView.setBackgroundColor(RouteText.lineColor(leg.line));
                
                this.lineStationIcon.setVisibility(View.INVISIBLE);
                this.lineTransferIcon.setVisibility(View.VISIBLE);
                
                this.infoView.setText(InfoText.nameOf(leg.fromStation));
                this.infoLayout.setTag(leg.fromStation);
                this.infoLayout.setOnClickListener(listener);
                
                // The fare marker shows when isClosedAt holds and isWlAt does not; when isWlAt
                // holds it needs both isClosedAt and isSkippable; in every other case it stays
                // hidden.
                if (!RouteText.isWlAt(routeInfo, index)) {
                    this.fareView.setVisibility(RouteText.isClosedAt(routeInfo, index) ? View.VISIBLE : View.INVISIBLE);
                } else if (RouteText.isClosedAt(routeInfo, index)) {
                    this.fareView.setVisibility(RouteText.isSkippable(routeInfo, index) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    this.fareView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    // contains the metro line for a given leg
    private class LineHolder extends RecyclerView.ViewHolder {
        
        /**
         * Toggles that expand or collapse the leg's stop list; the tapped icon carries the leg
         * index as its tag.
         */
        private ImageView openIcon;
        private ImageView closeIcon;
        /**
         * Shows the stop count plus one, followed by a localized suffix.
         */
        private TextView stopTimeView;
        private TextView lineView;
        private TextView infoView;
        /**
         * Fare column pieces: a connecting bar, start and end markers, and the fare amount.
         */
        private TextView fareLineView;
        private ImageView fareUpIcon;
        private ImageView fareDownIcon;
        private TextView fareView;
        
        private LineHolder(View v) {
            super(v);
            this.openIcon = v.findViewById(R.id.route_line_time_open);
            this.closeIcon = v.findViewById(R.id.route_line_time_close);
            this.stopTimeView = v.findViewById(R.id.route_line_time_stop);
            this.lineView = v.findViewById(R.id.route_line_line);
            this.infoView = v.findViewById(R.id.route_line_info);
            this.fareLineView = v.findViewById(R.id.route_line_fare_line);
            this.fareUpIcon = v.findViewById(R.id.route_line_fare_up);
            this.fareDownIcon = v.findViewById(R.id.route_line_fare_down);
            this.fareView = v.findViewById(R.id.route_line_fare);
        }
        
        /**
         * An empty stops list hides both toggles and the count, since there is nothing to expand.
         * Otherwise shownStops "0" means the stops are collapsed, so only the open icon shows; any
         * other value shows the close icon.
         */
        private void bind(int index) {
            Leg leg = routeInfo.legs.get(index);
            
            if (leg.stops.size() == 0) {
                this.openIcon.setVisibility(View.INVISIBLE);
                this.closeIcon.setVisibility(View.INVISIBLE);
                this.stopTimeView.setVisibility(View.INVISIBLE);
            } else {
                if (leg.shownStops.equals("0")) {
                    this.openIcon.setVisibility(View.VISIBLE);
                    this.openIcon.setTag(index);
                    this.openIcon.setOnClickListener(listener);
                    this.closeIcon.setVisibility(View.INVISIBLE);
                } else {
                    this.openIcon.setVisibility(View.INVISIBLE);
                    this.closeIcon.setVisibility(View.VISIBLE);
                    this.closeIcon.setTag(index);
                    this.closeIcon.setOnClickListener(listener);
                }
                this.stopTimeView.setVisibility(View.VISIBLE);
                // Example: a leg with 3 stops between its ends shows "4" followed by the RouteStop
                // text from TransitData.getLangName.
                this.stopTimeView.setText(StringUtil.format("%d%s", leg.stops.size() + 1, TransitData.getLangName("RouteStop")));
            }
            
            this.lineView.setBackgroundColor(RouteText.lineColor(leg.line));
            this.infoView.setText(RouteText.segmentText(leg));
            // The amount is hidden when isClosedStop(leg) holds, and is prefixed with the current
            // city's fareUnit.
            this.fareView.setVisibility(RouteText.isClosedStop(leg) ? View.INVISIBLE : View.VISIBLE);
            this.fareView.setText(StringUtil.format("%s%s", TransitData.currentCityData.fareUnit, leg.fare));
            
            // For an isWlLine leg the bar depends on isSkippable and this row draws no end marker.
            // For any other leg the bar always shows, and the end marker appears here only while
            // the leg is collapsed and not skippable, because an expanded leg carries that marker
            // on its last stop row.
            if (RouteText.isWlLine(leg)) {
                this.fareLineView.setVisibility(RouteText.isSkippable(routeInfo, index) ? View.VISIBLE : View.INVISIBLE);
                this.fareUpIcon.setVisibility(RouteText.isClosedStop(leg) ? View.INVISIBLE : View.VISIBLE);
                this.fareDownIcon.setVisibility(View.INVISIBLE);
            } else {
                this.fareLineView.setVisibility(View.VISIBLE);
                this.fareUpIcon.setVisibility(RouteText.isClosedStop(leg) ? View.INVISIBLE : View.VISIBLE);
                this.fareDownIcon.setVisibility(leg.shownStops.equals("0") ? (RouteText.isSkippable(routeInfo, index) ? View.INVISIBLE : View.VISIBLE) : View.INVISIBLE);
            }
        }
    }
    
    // contains a metro stop within a given leg
    private class StopHolder extends RecyclerView.ViewHolder {
        
        private TextView timeView;
        private TextView lineView;
        private TextView infoView;
        private ImageView fareDownIcon;
        
        private StopHolder(View v) {
            super(v);
            this.timeView = v.findViewById(R.id.route_stop_time);
            this.lineView = v.findViewById(R.id.route_stop_line);
            this.infoView = v.findViewById(R.id.route_stop_info);
            this.fareDownIcon = v.findViewById(R.id.route_stop_fare_down);
        }
        
        /**
         * stopIndex indexes both leg.stops and leg.stopTimes. Only the row for stops.size() - 1
         * may show the fare end marker, when the leg is not isSkippable, and that row exists only
         * while shownStops reaches stops.size().
         */
        private void bind(int legIndex, int stopIndex) {
            Leg leg = routeInfo.legs.get(legIndex);
            
            this.timeView.setText(RouteText.timeLabel(leg.stopTimes.get(stopIndex)));
            this.lineView.setBackgroundColor(RouteText.lineColor(leg.line));
            this.infoView.setText(InfoText.nameOf(leg.stops.get(stopIndex)));
            
            if (stopIndex != leg.stops.size() - 1) {
                this.fareDownIcon.setVisibility(View.INVISIBLE);
            } else {
                this.fareDownIcon.setVisibility(RouteText.isSkippable(routeInfo, legIndex) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
    
    // route summary with previous/next buttons and the metro and map buttons
    private class HeaderHolder extends RecyclerView.ViewHolder {
        
        private ImageView prevButton;
        private ImageView nextButton;
        private TextView timeView;
        private TextView costView;
        private ImageView metroButton;
        private ImageView mapButton;
        
        private HeaderHolder(View v) {
            super(v);
            this.prevButton = v.findViewById(R.id.route_header_prev);
            this.nextButton = v.findViewById(R.id.route_header_next);
            this.timeView = v.findViewById(R.id.route_header_time);
            this.costView = v.findViewById(R.id.route_header_cost);
            this.metroButton = v.findViewById(R.id.route_header_metro);
            this.mapButton = v.findViewById(R.id.route_header_map);
        }
        
        /**
         * All four buttons share the fragment listener, which has to tell them apart by their
         * view. The previous and next visibility come from RouteText checks that are called
         * without routeInfo.
         */
        private void bind() {
            this.prevButton.setOnClickListener(listener);
            this.prevButton.setVisibility(RouteText.isFirstStop() ? View.INVISIBLE : View.VISIBLE);
            
            this.nextButton.setOnClickListener(listener);
            this.nextButton.setVisibility(RouteText.isLastRoute() ? View.INVISIBLE : View.VISIBLE);
    
            // Both summary texts are formatted by RouteText from the whole route, with false as
            // the second argument.
            this.timeView.setText(RouteText.journeyLegText(routeInfo, false));
            this.costView.setText(RouteText.transferText(routeInfo, false));
            
            this.metroButton.setOnClickListener(listener);
            this.mapButton.setOnClickListener(listener);
        }
    }
    
    // empty footer row
    private static class FooterHolder extends RecyclerView.ViewHolder {
        
        /**
         * Static because it uses no adapter state; its bind is empty, so the row shows only the
         * footer layout as inflated.
         */
        private FooterHolder(View v) {
            super(v);
        }
        
        private void bind() {
        }
    }
}

/*
 * Lays out the departure table of the fragment's station, way and schedule as one flat
 * RecyclerView list. Position 0 is a header, and each hour group follows as a title row and then
 * its minute rows. The constructor groups the departures once through TimetableBuilder. It then
 * flattens them into two parallel index lists, groupOf and rowOf, which every position lookup
 * reads one place back to skip the header. The header's schedule text sends clicks to the
 * fragment, and section titles map back to positions so the list can jump to an hour.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TransitData;
import app.info.RouteLabels;
import app.info.TimetableBuilder;
import app.ui.TimetableFragment;
import app.update.InfoText;
import com.jalvovia.metromantb.R;
import java.util.ArrayList;
import java.util.List;
import network.Group;

/**
 * Departures of one station and way under one schedule: a header (direction, and the schedule
 * button that opens the schedule dialog), then each hour and its rows of six minutes.
 */
public class TimetableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_HOUR = 1, TYPE_ROW = 2;

    private final TimetableFragment fragment;
    private final List<TimetableBuilder.HourGroup> hours;
    // Per position after the header: the hour group, and the row in it (-1 for the hour title).
    private final List<Integer> groupOf = new ArrayList<>();
    private final List<Integer> rowOf = new ArrayList<>();

    /**
     * Station, way and schedule are read from the fragment only here, so a different choice needs
     * a new adapter. Example: two hours with 2 and 1 minute rows give groupOf [0,0,0,1,1] and
     * rowOf [-1,0,1,-1,0].
     */
    public TimetableAdapter(TimetableFragment fragment) {
        this.fragment = fragment;
        this.hours = TimetableBuilder.groupByHour(fragment.station, fragment.way, fragment.schedule);
        for (int group = 0; group < hours.size(); group++) {
            // Starting at -1 puts each hour's title entry before its minute rows.
            for (int row = -1; row < hours.get(group).rows.size(); row++) {
                groupOf.add(group);
                rowOf.add(row);
            }
        }
    }

    /**
     * Hour titles in list order; each one can be given to getPositionForTitle.
     */
    public List<String> getSectionTitles() {
        List<String> titles = new ArrayList<>();
        for (TimetableBuilder.HourGroup hour : hours) {
            titles.add(hour.hour);
        }
        return titles;
    }

    /** Position of the hour's title row, or -1. */
    public int getPositionForTitle(String title) {
        // Scans the title entries in order, so a repeated hour title resolves to its first
        // occurrence; the +1 skips the header. In the example above, the second hour's title at
        // index 3 is at position 4.
        for (int i = 0; i < groupOf.size(); i++) {
            if (rowOf.get(i) == -1 && hours.get(groupOf.get(i)).hour.equals(title)) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; other positions read rowOf one place back, where -1
        // marks an hour title.
        return position == 0 ? TYPE_HEADER : rowOf.get(position - 1) == -1 ? TYPE_HOUR : TYPE_ROW;
    }

    @Override
    public int getItemCount() {
        // One more than the index lists, for the header; with no departures the list holds only
        // the header.
        return groupOf.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.list_timetable_header
                : viewType == TYPE_HOUR ? R.layout.list_timetable_hour : R.layout.list_timetable_row;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; views are
        // looked up again at each bind instead of being kept in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            Group way = TransitData.getWay(fragment.way);
            ((TextView) v.findViewById(R.id.timetable_header_title)).setText(InfoText.getWayName(fragment.way));
            TextView schedule = v.findViewById(R.id.timetable_header_schedule);
            // fragment.schedule indexes the way's scheduleIds; the matching schedule is looked up
            // and its localized title shown.
            schedule.setText(InfoText.titleOf(RouteLabels.findStop(way.scheduleIds.get(fragment.schedule))));
            // The fragment itself handles the tap that opens the schedule dialog.
            schedule.setOnClickListener(fragment);
        } else if (type == TYPE_HOUR) {
            ((TextView) v).setText(hours.get(groupOf.get(position - 1)).hour);
        } else {
            // A minute row holds six cells, filled from minute1 to minute6 of the row picked by
            // the group and row indexes.
            TimetableBuilder.MinuteRow row = hours.get(groupOf.get(position - 1)).rows.get(rowOf.get(position - 1));
            ((TextView) v.findViewById(R.id.timetable_minute1)).setText(row.minute1);
            ((TextView) v.findViewById(R.id.timetable_minute2)).setText(row.minute2);
            ((TextView) v.findViewById(R.id.timetable_minute3)).setText(row.minute3);
            ((TextView) v.findViewById(R.id.timetable_minute4)).setText(row.minute4);
            ((TextView) v.findViewById(R.id.timetable_minute5)).setText(row.minute5);
            ((TextView) v.findViewById(R.id.timetable_minute6)).setText(row.minute6);
        }
    }
}

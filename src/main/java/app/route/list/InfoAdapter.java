/*
 * Lays out a station's information page as one flat list: a header, then the station info items
 * with split rows between them, then one section per line with its routes and time labels. Nothing
 * is stored per position. Instead, getItemViewType, onBindViewHolder and onItemClick each walk the
 * same arithmetic over stationInfo and sections to turn an adapter position into a local offset.
 * The three walks must stay in step, or holders get cast to the wrong type. Taps on info items
 * open a text fragment or a link, and taps on route rows open a timetable fragment.
 */
package app.route.list;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.R;

import app.util.AppConfig;
import app.util.StringUtil;
import info.StationDetails;
import network.Group;
import model.Line;
import app.model.LineDetail;
import app.core.TransitData;
import app.info.RouteLabels;
import app.info.RouteLabels.LineGroup;
import app.info.RouteLabels.Label;
import app.info.RouteLabels.RouteInfo;
import app.info.RouteText;
import app.ui.InfoFragment;
import app.ui.InfoTextFragment;
import app.ui.TimetableFragment;
import app.update.InfoText;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClickListeners.ItemClickListener
{
    /**
     * Owning fragment: it supplies the station, the from value and showFragment, and it is the
     * click listener for the header icons.
     */
    private InfoFragment host;
    /**
     * Loaded once in the constructor and never reassigned; every count and offset below is
     * recomputed from these two fields on each call.
     */
    private StationDetails stationInfo;
    private List<LineGroup> sections; // 線ばらし部分

    // rows of one line section: line row, then a split row and the route rows per route
    private int sectionSize(LineGroup group)
    {
        int ret = 1; // line row
        // Each route adds one split row before it plus its legSize rows, so one route with 2
        // labels gives 1 + (1 + 4) = 6 rows.
        for (RouteInfo info : group.routes)
            ret += 1 + legSize(info);
        return ret;
    }

    // rows of one route: way title, time rows and end row
    private int legSize(RouteInfo info)
    {
        int wayTitleRow = 1; // 駅間表題
        int timeEndRow = 1;
        // Title, one row per label, then the end row: 2 labels give 4 rows.
        return wayTitleRow + info.labels.size() + timeEndRow;
    }

    public InfoAdapter(InfoFragment fragment)
    {
        host = fragment;
        stationInfo = TransitData.getStationInfo(fragment.station);
        sections = RouteLabels.groupLines(fragment.station);
    }

    @Override
    public int getItemCount()
    {
        // Total is header + info span + one split after the info part when it exists, plus each
        // group's rows and one section split after each group. For example, 3 info items and one
        // 6-row group give 1 + 5 + 1 + 6 + 1 = 14.
        int ret = 1;    // station header

        // station info rows and the split after them
        int height = infoRowSpan();
        // With no info items the span is -1, so this guard leaves out both the info rows and their
        // split.
        if (height > 0)
            ret += height + 1;

        // route source
        for (LineGroup section : sections)
            ret += sectionSize(section) + 1;

        return ret;
    }

    /**
     * View types returned by getItemViewType; onCreateViewHolder dispatches on them, and 0,
     * returned past every section, gets the empty layout.
     */
    private static final int HEADER = 1;
    private static final int SECTION = 2;
    private static final int SPLIT_ROW = 3;
    private static final int SPLIT_UPPER = 4;

    private static final int LINE = 5;
    private static final int WAY = 6;
    private static final int TIME = 7;
    private static final int TIME_END = 8;
    private static final int FOOTER = 9;

    /**
     * Info items with a split row between each pair but none after the last: 3 items give 5 rows,
     * 1 gives 1, and 0 gives -1, which every caller treats as no info part.
     */
    private int infoRowSpan()
    {
        // 本体と間線
        return countInfoRows() * 2 - 1;
    }

    private int countInfoRows()
    {
        int ret = 0;
        // These conditions must match buildInfoItems one for one, because clicks and binding index
        // that list with the halved row offset.
        if (!StringUtil.isBlank(stationInfo.exitText) || !StringUtil.isBlank(stationInfo.exitUrl))
            ret++;
        if (!StringUtil.isBlank(stationInfo.facilityText) || !StringUtil.isBlank(stationInfo.facilityUrl))
            ret++;
        if (!StringUtil.isBlank(stationInfo.floorUrl))
            ret++;
        return ret;
    }

    /**
     * Even offsets are info items (SPLIT_UPPER inflates the station layout); odd offsets are the
     * split rows between them.
     */
    private int stationViewType(int stationPosition)
    {
        // 本体または間線
        return (stationPosition % 2 == 0) ? SPLIT_UPPER : SPLIT_ROW;
    }

    /**
     * Walks a group the same way sectionSize counts it: offset 0 is the line row, then each route
     * has a split row followed by its legSize rows. Offsets past the last route give 0.
     */
    private int sectionViewType(LineGroup group, int sectionPosition)
    {
        if (sectionPosition == 0)
            return LINE;

        int legPos = sectionPosition - 1;

        for (RouteInfo info : group.routes)
        {
            int subCount = legSize(info);

            // legPos 0 at a route boundary is that route's leading split row.
            if (legPos != 0)
            {
                // Inside the route, legPos - 1 indexes title, labels and end row; with 2 labels,
                // legPos 4 gives index 3, the end row.
                if (legPos <= subCount)
                    return legViewType(info, legPos - 1);
                
                // Skips this route's split row and its rows to reach the next route.
                legPos -= 1 + subCount;
            }
            else
                return SPLIT_ROW;
        }

        return 0;
    }

    /**
     * Index 0 is the way title, indexes 1 to labels.size() are time rows, and any higher index is
     * the end row.
     */
    private int legViewType(RouteInfo info, int legPos)
    {
        if (legPos == 0)
            return WAY;
        if (legPos <= info.labels.size())
            return TIME;
        return TIME_END;
    }

    /**
     * Strips off the header, then the info part, then each group in order, shifting position into
     * a local offset at each step.
     */
    @Override
    public int getItemViewType(int position)
    {
        // first position is for header
        if (position == 0)
            return HEADER;
        position--;

        // station part
        int infoSpan = infoRowSpan();
        if (infoSpan > 0)
        {
            if (position < infoSpan)
                return stationViewType(position);
            if (position == infoSpan)
                return SECTION;
            
            // Skips the info rows and the split after them, so position becomes an offset into the
            // groups.
            position -= 1 + infoSpan;
        }

        for (LineGroup group : sections)
        {
            int groupSize = sectionSize(group);
            
            if (position < groupSize)
                return sectionViewType(group, position);
            
            // The row right after each group is that group's section split.
            if (position == groupSize)
                return SECTION;
            
            position -= 1 + groupSize;
        }
        
        // Positions beyond every group give 0, which onCreateViewHolder turns into an empty row.
        return 0;
    }

    /**
     * Routes a tapped position to onInfoClick or onSectionClick with a local offset; the header
     * and the section splits do nothing.
     */
    @Override
    public void onItemClick(View view, int position)
    {
        if (position == 0)
            return;
        position--;

        int infoSpan = infoRowSpan();
        if (infoSpan > 0)
        {
            if (position < infoSpan)
            {
                onInfoClick(position);
                return;
            }
            if (position == infoSpan)
                return;
            position -= 1 + infoSpan;
        }

        for (LineGroup group : sections)
        {
            int groupSize = sectionSize(group);

            if (position < groupSize)
            {
                onSectionClick(group, position);
                return;
            }

            if (position == groupSize)
                return;

            position -= 1 + groupSize;
        }
    }

    private void onInfoClick(int stationPos)
    {
        // Odd offsets are split rows and have no action.
        if (stationPos % 2 != 0)
            return;

        List<String> items = buildInfoItems();
        // Halving the offset gives the item index: offsets 0, 2 and 4 map to items 0, 1 and 2.
        String item = items.get(stationPos / 2);

        // The action is chosen by comparing the row's localized text, so it relies on
        // buildInfoItems adding items under these same keys.
        if (StringUtil.isEqual(item, TransitData.getLangName("InfoExit")))
        {
            // Stored text takes precedence; the link is opened only when no text is present.
            if (!StringUtil.isBlank(stationInfo.exitText))
                host.showFragment(InfoTextFragment.newInstance(host.station, stationInfo.exitText));
            else if (!StringUtil.isBlank(stationInfo.exitUrl))
                AppConfig.openLink(host.getActivity(), stationInfo.exitUrl);
        }
        else if (StringUtil.isEqual(item, TransitData.getLangName("InfoFacility")))
        {
            if (!StringUtil.isBlank(stationInfo.facilityText))
                host.showFragment(InfoTextFragment.newInstance(host.station, stationInfo.facilityText));
            else if (!StringUtil.isBlank(stationInfo.facilityUrl))
                AppConfig.openLink(host.getActivity(), stationInfo.facilityUrl);
        }
        else if (StringUtil.isEqual(item, TransitData.getLangName("InfoFloor")))
        {
            // The floor item has only a link, no text form.
            if (!StringUtil.isBlank(stationInfo.floorUrl))
                AppConfig.openLink(host.getActivity(), stationInfo.floorUrl);
        }
    }

    private void onSectionClick(LineGroup group, int position)
    {
        // Offset 0 is the line row, which has no click action.
        if (position == 0)
            return;

        int legPos = position - 1;

        for (RouteInfo info : group.routes)
        {
            int subSpan = legSize(info);

            // legPos 0 is a route's split row, and tapping it ends the walk with no action.
            if (legPos != 0)
            {
                if (legPos <= subSpan)
                {
                    // The decrement turns the offset into the index onLegClick expects: 0 for the
                    // title, 1 to labels.size() for time rows, then the end row.
                    legPos--;
                    onLegClick(info, legPos);
                    return;
                }

                legPos -= 1 + subSpan;
            }
            else
                return;
        }
    }

    /**
     * The way title opens the timetable at its first schedule, and a time row opens it at its
     * label's schedule (legPos 1 gives the first). The end row does nothing.
     */
    private void onLegClick(RouteInfo info, int legPos)
    {
        if (legPos == 0)
            host.showFragment(TimetableFragment.newInstance(host.station, info.route.id, RouteLabels.scheduleIndex(info.route, 0)));
        else if (legPos <= info.labels.size())
            host.showFragment(TimetableFragment.newInstance(host.station, info.route.id, RouteLabels.scheduleIndex(info.route, legPos-1)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Follows the same walk as getItemViewType, so the cast in each branch matches the holder
        // created for that position. Split rows need no binding.
        if (position == 0)
        {
            HeaderHolder header = (HeaderHolder)holder;
            header.bind();
            return;
        }
        position--;

        // station part
        int infoSpan = infoRowSpan();
        if (infoSpan > 0)
        {
            if (position < infoSpan)
            {
                bindStation(holder, position);
                return;
            }
            // The split after the info part has nothing to bind.
            if (position == infoSpan)
                return;
            position -= 1 + infoSpan;
        }

        // route part
        for (LineGroup group : sections)
        {
            int groupSize = sectionSize(group);

            if (position < groupSize)
            {
                bindSection(holder, group, position);
                return;
            }

            if (position == groupSize)
                return;

            position -= 1 + groupSize;
        }
    }

    private void bindStation(@NonNull RecyclerView.ViewHolder holder, int stationPos)
    {
        // Odd offsets were created as SplitRowHolder, so they are neither cast nor bound.
        if (stationPos % 2 != 0)
            return;

        StationHolder station = (StationHolder)holder;
        station.bind(stationPos/2);
    }

    private void bindSection(@NonNull RecyclerView.ViewHolder holder, LineGroup group, int sectionPos)
    {
        if (sectionPos == 0)
        {
            LineHolder line = (LineHolder)holder;
            line.bind(group.line);
            return;
        }

        int legPos = sectionPos - 1;

        for (RouteInfo info : group.routes)
        {
            int subSpan = legSize(info);

            if (legPos != 0)
            {
                if (legPos <= subSpan)
                {
                    legPos--;
                    // Only the group's last route, found by identity with the list's final
                    // element, gets the rounded bottom end row.
                    bindLeg(holder, info, legPos, info == group.routes.get(group.routes.size() - 1));
                    return;
                }

                legPos -= 1 + subSpan;
            }
            else
                return;
        }
    }

    private void bindLeg(@NonNull RecyclerView.ViewHolder holder,
                         RouteInfo way, int legPos, boolean lastWay)
    {
        // legPos uses the same index scheme as legViewType, so each cast matches the holder made
        // for that type.
        if (legPos == 0)
        {
            WayHolder wayHolder = (WayHolder)holder;
            wayHolder.bind(way.route);
        }
        else if (legPos <= way.labels.size())
        {
            TimeHolder label = (TimeHolder)holder;
            // Time rows start at index 1, hence legPos - 1 into labels.
            label.bind(way.labels.get(legPos-1));
        }
        else
        {
            TimeEndHolder label = (TimeEndHolder)holder;
            label.bind(lastWay);
        }
    }

    /**
     * Inflates one layout per type; any type not listed, including 0, falls through to
     * list_item_none with an EmptyHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type)
    {
        View itemView;

        if (type == HEADER)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_header, parent, false);
            return new HeaderHolder(itemView);
        }

        if (type == SECTION)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_split_section, parent, false);
            return new SectionHolder(itemView);
        }
        if (type == SPLIT_ROW)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_split_row, parent, false);
            return new SplitRowHolder(itemView);
        }
        if (type == SPLIT_UPPER)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_station, parent, false);
            return new StationHolder(itemView);
        }

        if (type == LINE)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_line, parent, false);
            return new LineHolder(itemView);
        }
        if (type == WAY)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_way, parent, false);
            return new WayHolder(itemView);
        }
        if (type == TIME)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_time, parent, false);
            return new TimeHolder(itemView);
        }
        if (type == TIME_END)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_time_end, parent, false);
            return new TimeEndHolder(itemView);
        }

        if (type == FOOTER)
        {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_info_footer, parent, false);
            return new FooterHolder(itemView);
        }

        itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_none, parent, false);
        return new EmptyHolder(itemView);
    }

    private class HeaderHolder extends RecyclerView.ViewHolder
    {
        private TextView mainText;
        private TextView subText;
        private RelativeLayout depRow;
        private ImageView depIcon;
        private TextView depText;
        private RelativeLayout arrRow;
        private ImageView arrIcon;
        private TextView arrText;
        private RelativeLayout metroRow;
        private ImageView metroIcon;
        private TextView metroText;
        private RelativeLayout mapRow;
        private ImageView mapIcon;
        private TextView mapText;

        private HeaderHolder(View item)
        {
            super(item);

            mainText = item.findViewById(R.id.info_header_main);
            subText = item.findViewById(R.id.info_header_sub);

            depRow = item.findViewById(R.id.info_header_dep);
            depIcon = item.findViewById(R.id.info_header_dep_icon);
            depText = item.findViewById(R.id.info_header_dep_text);

            arrRow = item.findViewById(R.id.info_header_arr);
            arrIcon = item.findViewById(R.id.info_header_arr_icon);
            arrText = item.findViewById(R.id.info_header_arr_text);

            metroRow = item.findViewById(R.id.info_header_metro);
            metroIcon = item.findViewById(R.id.info_header_metro_icon);
            metroText = item.findViewById(R.id.info_header_metro_text);

            mapRow = item.findViewById(R.id.info_header_map);
            mapIcon = item.findViewById(R.id.info_header_map_icon);
            mapText = item.findViewById(R.id.info_header_map_text);
        }

        private void bind()
        {
            mainText.setText(InfoText.stationName(host.station));
            subText.setText(InfoText.getHeaderSub(host.station));

            // All four header icons share host as their click listener.
            depIcon.setOnClickListener(host);
            depText.setText(TransitData.getLangName("Dep"));

            arrIcon.setOnClickListener(host);
            arrText.setText(TransitData.getLangName("Arr"));

            metroIcon.setOnClickListener(host);
            metroText.setText(TransitData.getLangName("Metro"));

            mapIcon.setOnClickListener(host);
            mapText.setText(TransitData.getLangName("Map"));

            // The departure and arrival rows are shown only when host.from is 0; otherwise GONE
            // removes them, so they take no space.
            if (host.from == 0)
            {
                depRow.setVisibility(View.VISIBLE);
                arrRow.setVisibility(View.VISIBLE);
            }
            else
            {
                depRow.setVisibility(View.GONE);
                arrRow.setVisibility(View.GONE);
            }

            metroRow.setVisibility(View.VISIBLE);
            mapRow.setVisibility(View.VISIBLE);
        }
    }

    private static class SectionHolder extends RecyclerView.ViewHolder
    {
        private SectionHolder(View item)
        {
            super(item);
        }
    }

    private static class SplitRowHolder extends RecyclerView.ViewHolder
    {
        private SplitRowHolder(View item)
        {
            super(item);
        }
    }

    private static class EmptyHolder extends RecyclerView.ViewHolder
    {
        private EmptyHolder(View item)
        {
            super(item);
        }
    }

    private class StationHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout stationRow;
        private TextView title;

        private StationHolder(View item)
        {
            super(item);

            stationRow = item.findViewById(R.id.info_station_row);
            title = item.findViewById(R.id.info_station_title);
        }

        private void bind(int stationPos)
        {
            // The list is rebuilt on every bind; stationPos is already the item index, because
            // bindStation halves the offset.
            List<String> items = buildInfoItems();
            String text = items.get(stationPos);

            // The background rounds the outer corners of the info block: a lone item is fully
            // rounded, the first item has a rounded top, the last a rounded bottom, and middle
            // items use a flat color.
            if (items.size() == 1)
                stationRow.setBackgroundResource(R.drawable.shape_info);
            else if (stationPos == 0)
                stationRow.setBackgroundResource(R.drawable.shape_info_up);
            else if (stationPos == items.size() - 1)
                stationRow.setBackgroundResource(R.drawable.shape_info_down);
            else
                stationRow.setBackgroundResource(R.color.metroman_info_back);

            title.setText(text);
        }
    }

    /**
     * Localized labels of the info items present, always in the order exit, facility, floor; the
     * conditions mirror countInfoRows.
     */
    private List<String> buildInfoItems()
    {
        List<String> items = new ArrayList<>();
        if (!StringUtil.isBlank(stationInfo.exitText) || !StringUtil.isBlank(stationInfo.exitUrl))
            items.add(TransitData.getLangName("InfoExit"));
        if (!StringUtil.isBlank(stationInfo.facilityText) || !StringUtil.isBlank(stationInfo.facilityUrl))
            items.add(TransitData.getLangName("InfoFacility"));
        if (!StringUtil.isBlank(stationInfo.floorUrl))
            items.add(TransitData.getLangName("InfoFloor"));
        return items;
    }

    private static class LineHolder extends RecyclerView.ViewHolder
    {
        private TextView icon;
        private TextView name;
        private TextView timetable;

        private LineHolder(View item)
        {
            super(item);

            icon = item.findViewById(R.id.info_line_icon);
            name = item.findViewById(R.id.info_line_name);
            timetable = item.findViewById(R.id.info_line_timetable);
        }

        private void bind(Line line)
        {
            // The icon shows the line's display name on a background tinted with the line's color
            // from RouteText.
            LineDetail lineInfo = TransitData.getUnoByLine(line.id);

            icon.setText(lineInfo.displayName);

            // Mutated first, so each row's icon gets its own color rather than the shared state's.
            Drawable shape = icon.getBackground().mutate();
            if (shape instanceof GradientDrawable)
                ((GradientDrawable) shape).setColor(RouteText.lineColor(lineInfo.code));

            String lineName = InfoText.lineName(line.id);
            name.setText(lineName);

            timetable.setText(TransitData.getLangName("Timetable"));
        }
    }

    private static class WayHolder extends RecyclerView.ViewHolder
    {
        private TextView name;

        private WayHolder(View item)
        {
            super(item);

            name = item.findViewById(R.id.info_way_name);
        }

        private void bind(Group way)
        {
            String wayName = InfoText.getWayName(way.id);
            RouteLabels.setDirectionText(name, wayName);
        }
    }

    private static class TimeHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private TextView text;

        private TimeHolder(View item)
        {
            super(item);

            title = item.findViewById(R.id.info_time_title);
            text = item.findViewById(R.id.info_time_text);
        }

        private void bind(Label label)
        {
            title.setText(label.title);
            text.setText(label.range);
        }
    }

    private static class TimeEndHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout row;

        private TimeEndHolder(View item)
        {
            super(item);

            row = item.findViewById(R.id.info_time_end_row);
        }

        private void bind(boolean lastWay)
        {
            // Only the last route's end row closes the section with the rounded bottom shape; the
            // other routes' end rows use the flat color, so the routes continue as one block.
            if (lastWay)
                row.setBackgroundResource(R.drawable.shape_info_down);
            else
                row.setBackgroundResource(R.color.metroman_info_back);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder
    {
        private FooterHolder(View item)
        {
            super(item);
        }
    }
}

/*
 * Holds titled sections of strings and shows them through SectionAdapter with one item layout
 * chosen by mode: 1 shows a single text, while 2 and 3 show a title and a subtitle. Callers build
 * the content with addSection followed by addItem or addItemWithSubtitle, and both of these append
 * to the last section. titles, items and subtitles are parallel lists indexed by section, and
 * items and subtitles are also parallel per item. The position helpers count one header for every
 * section, including empty ones.
 */
package app.route.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.R;

import java.util.ArrayList;
import java.util.List;

public class SectionListAdapter extends SectionAdapter<SectionListAdapter.ItemHolder> {
    
    /**
     * One entry per section; its size is the section count.
     */
    private List<String> titles;
    private List<List<String>> items;
    /**
     * Same shape as items; items added through addItem hold "" here.
     */
    private List<List<String>> subtitles;
    
    /**
     * 1 default, 2 subtitle, 3 detail item layout.
     */
    private int mode;
    
    public SectionListAdapter(int mode) {
        super();
        this.mode = mode;
        
        this.titles = new ArrayList<>();
        this.items = new ArrayList<>();
        this.subtitles = new ArrayList<>();
    }
    
    @Override
    public int getItemCountInSection(int section) {
        return this.items.get(section).size();
    }
    
    @Override
    public int getSectionCount() {
        return this.titles.size();
    }
    
    /**
     * Add an item to the most recently added section
     */
    public void addItem(String item) {
        // Stores an empty subtitle so that subtitles stays aligned with items.
        addItemWithSubtitle(item, "");
    }
    
    /**
     * Add an item and subtitle to the most recently added section
     */
    public void addItemWithSubtitle(String item, String subtitle) {
        // Requires an earlier addSection: with no sections the index is -1 and get throws
        // IndexOutOfBoundsException. The same index works for subtitles because addSection grows
        // both lists together.
        this.items.get(this.items.size() - 1).add(item);
        this.subtitles.get(this.items.size() - 1).add(subtitle);
    }
    
    /**
     * Add a section
     */
    public void addSection(String title) {
        this.titles.add(title);
        this.items.add(new ArrayList<>());
        this.subtitles.add(new ArrayList<>());
    }
    
    /**
     * Get the index within its section of the item at the provided position
     */
    public int getItemPositionInSection(int position) {
        // Subtracts each section's header and items until the position falls inside a section.
        // With sections of 2 and 3 items, position 4 becomes 3, then 1 after section 0, then 0
        // inside section 1, so it returns 0. A header position returns -1, and a position past the
        // last row makes items.get throw IndexOutOfBoundsException.
        int sectionIndex = 0;
        while (true) {
            position--; // section header
            int listSize = this.items.get(sectionIndex).size();
            if (position < listSize) {
                return position;
            } else {
                position -= listSize;
                sectionIndex++;
            }
        }
    }
    
    /**
     * Get the index of the section containing the provided position
     */
    public int getSectionForPosition(int position) {
        // Same walk as getItemPositionInSection but returns the section reached; in that example
        // position 4 gives 1, and a header position gives its own section.
        int sectionIndex = 0;
        while (true) {
            position--; // section header
            int listSize = this.items.get(sectionIndex).size();
            if (position < listSize) {
                return sectionIndex;
            } else {
                position -= listSize;
                sectionIndex++;
            }
        }
    }
    
    /**
     * Get the index of the first item for a given section
     */
    public int getSectionStartPosition(int section) {
        // Each earlier section adds its items plus one header row, so the result is the position
        // of the section's header. With sizes 2 and 3, section 1 gives 3, and its first item sits
        // at 4.
        int itemCount = 0;
        for (int x = 0; x < section; x++) {
            itemCount += this.items.get(x).size() + 1;
        }
        return itemCount;
    }
    
    @Override
    public void bindSectionHeader(ItemHolder holder, int section) {
        // Header holders come only from viewType -2, so this cast holds for rows that
        // isSectionHeader reports.
        SectionHeaderHolder sectionHeaderHolder = (SectionHeaderHolder) holder;
        sectionHeaderHolder.textView.setText(this.titles.get(section));
    }
    
    @Override
    public void bindItem(ItemHolder holder, int section, int item, int position) {
        TextView textView = null;
        List<List<String>> listView = null;
        // Modes 2 and 3 set the title here and leave the subtitle to the shared assignment below;
        // mode 1 writes its item text through that same assignment.
        switch (this.mode) {
            case 1:
                DefaultItemHolder defaultItemHolder = (DefaultItemHolder) holder;
                textView = defaultItemHolder.textView;
                listView = this.items;
                break;
            case 2:
                SubtitleItemHolder subtitleItemHolder = (SubtitleItemHolder) holder;
                subtitleItemHolder.titleView.setText(this.items.get(section).get(item));
                
                textView = subtitleItemHolder.subtitleView;
                listView = this.subtitles;
                break;
            case 3:
                DetailItemHolder detailItemHolder = (DetailItemHolder) holder;
                detailItemHolder.titleView.setText(this.items.get(section).get(item));
                
                textView = detailItemHolder.subtitleView;
                listView = this.subtitles;
        }
        if (textView != null) {
            textView.setText(listView.get(section).get(item));
        }
    }
    
    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        ItemHolder holder = null;
        // -2 is SectionAdapter's default section view type; every other type is an item row laid
        // out by mode.
        if (viewType == -2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section, parent, false);
            holder = new SectionHeaderHolder(v);
        } else {
            switch (this.mode) {
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_default, parent, false);
                    holder = new DefaultItemHolder(v);
                    break;
                case 2:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subtitle, parent, false);
                    holder = new SubtitleItemHolder(v);
                    break;
                case 3:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_detail, parent, false);
                    holder = new DetailItemHolder(v);
            }
        }
        return holder;
    }
    
    class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Common base so that SectionAdapter's VH covers both header and item holders.
         */
        ItemHolder(View v) {
            super(v);
        }
    }
    
    private class SectionHeaderHolder extends ItemHolder {
        TextView textView;
        SectionHeaderHolder(View v) {
            super(v);
            // The section layout's root view must itself be a TextView, or this cast throws
            // ClassCastException.
            this.textView = (TextView) v;
        }
    }
    
    private class SubtitleItemHolder extends ItemHolder {
        TextView titleView;
        TextView subtitleView;
    
        SubtitleItemHolder(View v) {
            super(v);
            // Uses the platform text1 and text2 ids, so the subtitle layout must contain views
            // with those ids or setText fails on null.
            this.titleView = v.findViewById(android.R.id.text1);
            this.subtitleView = v.findViewById(android.R.id.text2);
        }
    }
    
    private class DetailItemHolder extends ItemHolder {
        TextView titleView;
        TextView subtitleView;
    
        DetailItemHolder(View v) {
            super(v);
            // Same id rule as SubtitleItemHolder, applied to the detail layout.
            this.titleView = v.findViewById(android.R.id.text1);
            this.subtitleView = v.findViewById(android.R.id.text2);
        }
    }
    
    private class DefaultItemHolder extends ItemHolder {
        TextView textView;
        DefaultItemHolder(View v) {
            super(v);
            // The default item layout's root view must be a TextView for this cast to hold.
            this.textView = (TextView) v;
        }
    }
}

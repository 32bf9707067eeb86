/*
 * Turns a list of sections into flat RecyclerView positions and puts a header row before each
 * section that has items, or before every section when showEmptySections is set. getItemCount
 * rebuilds the map of header positions on each call, and getItemViewType, onBindViewHolder and
 * isSectionHeader all read that map, so they see the layout as of the last getItemCount call.
 * Subclasses supply counts, view types and binding through the abstract and overridable hooks,
 * while the final overrides turn positions into section and item indices.
 */
package app.route.list;

import androidx.annotation.IntRange;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** Maps the position of each section header to its section index */
    private final ArrayMap<Integer, Integer> sectionIndexMap = new ArrayMap<>();
    /**
     * When false, a section with zero items gets neither a header nor rows.
     */
    private boolean showEmptySections;
    
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getSectionViewType(int section) {
        // Subclasses that keep this default must treat -2 as the header type, as
        // SectionListAdapter does in onCreateViewHolder.
        return -2;
    }
    
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getItemViewTypeForItem(int section, int item, int position) {
        // The last argument is the item's position counted over item rows only.
        return -1;
    }

    public abstract void bindSectionHeader(VH holder, int section);
    public abstract void bindItem(VH holder, int section, int item, int position);
    
    public abstract int getSectionCount();
    
    public abstract int getItemCountInSection(int section);
    
    /**
     * Valid only for the layout built by the most recent getItemCount call.
     */
    public final boolean isSectionHeader(int position) {
        return sectionIndexMap.get(position) != null;
    }
    
    /**
     * Returns the number of items in the adapter including sections.
     */
    @Override
    public final int getItemCount() {
        // Clearing first drops header positions left from an earlier layout. Example: item counts
        // 2, 0 and 3 with showEmptySections false give headers at 0 (section 0) and 3 (section 2),
        // and 7 rows in total.
        sectionIndexMap.clear();
        int totalItems = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int itemCount = getItemCountInSection(section);
            if (showEmptySections || itemCount > 0) {
                sectionIndexMap.put(totalItems, section);
                totalItems += itemCount + 1;
            }
        }
        return totalItems;
    }
    
    @Deprecated @Override
    public final int getItemViewType(int position) {
        // A header row takes its type from the section index stored at its position.
        if (isSectionHeader(position))
            return getSectionViewType(sectionIndexMap.get(position));
        
        int[] sectionAndItem = resolveSection(position);
        int section = sectionAndItem[0], item = sectionAndItem[1];
        // The last argument is the position with header rows subtracted. With sections of 2 and 3,
        // position 5 is in section 1, giving 5 - 2 = 3. Headers are counted in the map, since an
        // empty section has none.
        return getItemViewTypeForItem(section, item, position - (1 + sectionIndexMap.indexOfKey(position - item - 1)));
    }
    
    /**
     * Returns the section index and the index of the item within that section for a given position.
     */
    private int[] resolveSection(int position) {
        synchronized (sectionIndexMap) {
            // ArrayMap keeps its entries sorted by hash code, and an Integer's hash is its value,
            // so the keys come in ascending order and the last header below the position is the
            // one that owns it. Example: with headers at 0 and 3, position 5 stops at header 3,
            // which gives section 1 and item 5 - 3 - 1 = 1.
            Integer section = -1;
            for (Integer x : sectionIndexMap.keySet()) {
                if (position <= x)
                    break;
                section = x;
            }
            return new int[]{sectionIndexMap.get(section), position - section - 1};
        }
    }
    
    @Deprecated @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Stays null for any other layout manager, which skips the span handling below.
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        // A plain grid keeps its own layout params; its span lookup gives headers the whole row.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        
        if (isSectionHeader(position)) {
            if (layoutParams != null) {
                layoutParams.setFullSpan(true);
            }
            bindSectionHeader(holder, sectionIndexMap.get(position));
        } else {
            // Reset because a recycled holder may still carry the full span it had as a header.
            if (layoutParams != null) {
                layoutParams.setFullSpan(false);
            }
            int[] sectionAndItem = resolveSection(position);
            int section = sectionAndItem[0], item = sectionAndItem[1];
            // indexOfKey of this section's header position counts the headers before it, which
            // gives the same item-only position as in getItemViewType.
            bindItem(holder, section, item, position - (1 + sectionIndexMap.indexOfKey(position - item - 1)));
        }
        
        if (layoutParams != null) {
            // Setting the params again makes the view request a layout with the changed span.
            holder.itemView.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers take every column and items take one.
                    return isSectionHeader(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Deprecated @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // super forwards to the two-argument onBindViewHolder, so an update that carries payloads
        // rebinds the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }
}

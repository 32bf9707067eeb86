/*
 * Base for searchable station lists. Subclasses bind recyclerView and sideBar, call loadStations,
 * then call setupRecyclerView, setupSideBar and filterStations in that order. Each new query
 * refilters the loaded lists into filteredStations and filteredGroups through StationListBuilder
 * and rebuilds the adapter, and the letter side bar shows only while the query is empty. Item taps
 * resolve a Station from the filtered groups and pass it to onStationSelected, which subclasses
 * override.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;
import app.util.TimeFormat;

import com.gjiazhe.wavesidebar.WaveSideBar;

import java.util.ArrayList;
import java.util.List;

import model.Line;
import model.Station;

import app.route.list.ClickListeners;
import app.route.list.SectionListAdapter;

import app.update.AppPreferences;
import app.update.ResultStore;

import base.BaseFragment;

import app.info.StationListBuilder;

public class StationListFragment extends BaseFragment implements ClickListeners.ItemClickListener {
    // 站點列表
    protected List<String> indexTitles = new ArrayList<>();
    /**
     * stations and stationGroups run in step with indexTitles: loadStations adds the recent "#"
     * entry to all three together, then appends the ResultStore lists to each.
     */
    protected List<Line> stations = new ArrayList<>();
    protected List<List<Station>> stationGroups = new ArrayList<>();

    // 查詢相關
    protected String query = "";
    /**
     * Replaced by new lists on each refilter rather than cleared in place.
     */
    protected List<Line> filteredStations = new ArrayList<>();
    protected List<List<Station>> filteredGroups = new ArrayList<>();

    // 定位
    protected double userLatitude = 0.0;
    protected double userLongitude = 0.0;

    // 介面元件
    protected RecyclerView recyclerView;
    protected WaveSideBar sideBar;
    protected SectionListAdapter adapter;

    private void scrollToIndex(String letter) {
        // indexOf gives -1 for a letter not in indexTitles, and then no scroll happens.
        int titleIdx = indexTitles.indexOf(letter);
        if (titleIdx >= 0) {
            int pos = adapter.getSectionStartPosition(titleIdx);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // An offset of 0 puts the section's first row at the top of the list.
                layoutManager.scrollToPositionWithOffset(pos, 0);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        hideKeyboard();
        // position is an adapter position over the filtered sections; a null result means no
        // station is selected.
        Station station = StationListBuilder.stationAt(adapter, filteredGroups, position);
        if (station != null) {
            onStationSelected(station);
        }
    }

    // 元件點擊
    protected void onStationSelected(Station station) {
    }

    protected SearchView.OnQueryTextListener createSearchListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterStations(s);
                // Both callbacks return false, so the SearchView still performs its default
                // action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterStations(s);
                return false;
            }
        };
    }

    // 初始化 RecyclerView
    protected void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new ClickListeners(context, this));
        recyclerView.addOnScrollListener(getScrollListener());
    }

    // 初始化側邊欄（字母索引）
    protected void setupSideBar() {
        sideBar.setIndexItems(TimeFormat.toArray(indexTitles));
        sideBar.setOnSelectIndexItemListener(index -> scrollToIndex(index));
    }

    // 建立/更新 Adapter（依 filteredStations / filteredGroups）
    protected void updateAdapter() {
        adapter = StationListBuilder.buildSections(
                filteredStations, filteredGroups, userLatitude, userLongitude);
        // A new adapter replaces the old one each time, so adapter always matches the filtered
        // lists that onItemClick reads.
        recyclerView.setAdapter(adapter);
    }

    protected void filterStations(String query) {
        String q = query.trim().toLowerCase();
        // 比較新舊查詢字串
        if (!StringUtil.isEmpty(q) && StringUtil.isEqual(q, this.query)) {
            updateSideBarVisibility();
            return;
        }

        this.query = q;
        filteredStations = new ArrayList<>();
        filteredGroups = new ArrayList<>();

        // 過濾車站資料
        StationListBuilder.filterStations(
                q, stations, stationGroups, filteredStations, filteredGroups);
        updateAdapter();

        updateSideBarVisibility();
    }

    // 若現在沒有輸入條件，则显示标头 index bar
    protected void updateSideBarVisibility() {
        sideBar.setVisibility(StringUtil.isEmpty(query) ? View.VISIBLE : View.INVISIBLE);
    }

    // 載入資料
    protected void loadStations(Boolean readRecent) {
        // 最近車站放在開頭位置
        if (readRecent) {
            List<Station> recent = AppPreferences.getRecentStations();
            // With no recent stations nothing is added, so no empty "#" section appears.
            if (recent.size() > 0) {
                indexTitles.add("#");
                // Integer.MIN_VALUE is the id of the placeholder line for the recent section,
                // which is titled "#" like its index entry.
                stations.add(new Line(Integer.MIN_VALUE, "#"));
                stationGroups.add(recent);
            }
        }

        // 讀取站點資料
        indexTitles.addAll(ResultStore.indexTitles);
        // The lists are appended to, not replaced, so each call adds another copy of the sections;
        // call it once per instance.
        stations.addAll(ResultStore.stations);
        stationGroups.addAll(ResultStore.stationGroups);
    }
}

/*
 * Shows the full station list as a searchable screen and opens a station's detail screen when one
 * is picked. onCreateView only binds the views and search toolbar, while data loading and list
 * setup wait for onLazyInitView; recent stations are left out.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromantb.R;

import app.core.TransitData;

import model.Station;

public class StationFragment extends StationListFragment {

    public static StationFragment newInstance() {
        Bundle args = new Bundle();
        StationFragment fragment = new StationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_station, container, false);
        recyclerView = root.findViewById(R.id.station_recycler_view);
        sideBar = root.findViewById(R.id.station_side_bar);
        initSearchToolbar(root, false, TransitData.getLangName("HintStation"), createSearchListener());
        return root;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // 載入資料
        loadStations(false);

        // 設定 RecyclerView 與 SideBar
        setupRecyclerView();
        // The list and side bar are wired before filterStations, because filtering sets the
        // adapter on recyclerView and toggles sideBar.
        setupSideBar();
        // An empty query always refilters, so this builds the first adapter from all loaded
        // stations.
        filterStations("");
    }

    // 實作元件點擊
    @Override
    protected void onStationSelected(Station item) {
        super.onStationSelected(item);

        // Origin 0 lets InfoFragment's departure and arrival icons store this station.
        InfoFragment fragment = InfoFragment.newInstance(item.id, 0);
        startFromParent(fragment);
    }
}

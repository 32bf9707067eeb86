/*
 * Lets the user pick a departure or arrival station from a searchable list with recent stations
 * first. It stores the pick in ResultStore and returns to the previous screen. Unlike
 * StationFragment, it loads data and builds the list directly in onCreateView.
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

import app.update.ResultStore;

public class StationSubFragment extends StationListFragment {
    // 來源 0: 起站, 1: 到站
    private Integer fromType;

    private void readArguments() {
        // 參數為空時離開
        if (getArguments() == null) {
            return;
        }
        fromType = getArguments().getInt("PARAM_FROM");
    }

    public static StationSubFragment newInstance(int from) {
        Bundle args = new Bundle();
        args.putInt("PARAM_FROM", from);
        StationSubFragment fragment = new StationSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 讀取參數
        readArguments();

        View root = inflater.inflate(R.layout.fragment_station_sub, container, false);
        recyclerView = root.findViewById(R.id.sub_station_recycler_view);
        sideBar = root.findViewById(R.id.sub_station_side_bar);
        initSearchToolbar(root, true, TransitData.getLangName("HintStation"), createSearchListener());

        // 載入資料
        loadStations(true);

        // 建立 RecyclerView 與 SideBar
        setupRecyclerView();
        // setupSideBar reads indexTitles, so it must follow loadStations, which here adds the
        // recent "#" title first.
        setupSideBar();
        filterStations("");

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStationSelected(Station item) {
        super.onStationSelected(item);

        // 登錄車站資料
        if (this.fromType == 0) {
            // The station is looked up by name, not id, to get the value stored as the departure.
            ResultStore.depStation = TransitData.findUnoByName(item.name);
        } else if (this.fromType == 1) {
            ResultStore.arrStation = TransitData.findUnoByName(item.name);
        }

        // 返回上一頁
        pop();
    }
}

/*
 * Shows one station's detail screen as a list and reacts to taps on its header icons. newInstance
 * runs TransitData.loadInfo and buildWayStops before building the fragment. onCreateView reads the
 * station id and origin flag from the arguments, inflates the layout and wires the list. onClick
 * does one of two things: it stores the station as departure or arrival in ResultStore and shows a
 * status message, or it opens a metro or map screen for the same station.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.jalvovia.metromantb.R;

import metro.ui.MetroSubFragment;

import app.map.StationMapFragment;

import app.route.list.ClickListeners;
import app.route.list.InfoAdapter;

import app.update.InfoText;
import app.update.ResultStore;

import app.core.TransitData;

import base.BaseFragment;

public class InfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Station id from PARAM_STATION; it stays 0 when the fragment has no arguments.
     */
    public int station;
    /**
     * Origin flag from PARAM_FROM; only 0 lets the departure and arrival icons act, and
     * StationFragment passes 0.
     */
    public int from;
    private RecyclerView recyclerView;

    // 讀取參數
    private void readArguments() {
        // 參數為空時不做事
        if (getArguments() == null) {
            return;
        }

        station = getArguments().getInt("PARAM_STATION");
        from = getArguments().getInt("PARAM_FROM");
    }

    private void setupRecyclerView() {
        // 設定 RecyclerView
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given this fragment, and the same adapter is passed to ClickListeners as
        // the item click handler.
        InfoAdapter adapter = new InfoAdapter(this);
        recyclerView.addOnItemTouchListener(new ClickListeners(context, adapter));
        recyclerView.setAdapter(adapter);
    }

    public static InfoFragment newInstance(int station, int from) {
        // These static calls run on every newInstance, before the fragment or its view exists.
        TransitData.loadInfo();
        TransitData.buildWayStops();

        Bundle args = new Bundle();
        args.putInt("PARAM_STATION", station);
        args.putInt("PARAM_FROM", from);

        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        BaseFragment nextFragment = null;
        String statusBarTitle = "";

        if (view.getId() == R.id.info_header_dep_icon) {
            // 設定出發站
            if (this.from != 0) {
                return;
            }
            ResultStore.depStation = TransitData.getUnoByStation(station);
            String langStationName = TransitData.getLangName("Dep");
            String infoText = InfoText.stationName(this.station);
            // The message joins the localized label and the station name, as in "<label>: <name>".
            statusBarTitle = StringUtil.format("%s: %s", langStationName, infoText);
        } else if (view.getId() == R.id.info_header_arr_icon) {
            // 設定到達站
            if (this.from != 0) {
                return;
            }
            ResultStore.arrStation = TransitData.getUnoByStation(station);
            String langStationName = TransitData.getLangName("Arr");
            String infoText = InfoText.stationName(this.station);
            statusBarTitle = StringUtil.format("%s: %s", langStationName, infoText);
        } else if (view.getId() == R.id.info_header_metro_icon) {
            // 捷運, 地鐵
            nextFragment = MetroSubFragment.newInstance(2, this.station);
        } else if (view.getId() == R.id.info_header_map_icon) {
            // 地圖
            nextFragment = StationMapFragment.newInstance(this.station, -1);
        } else {
            return;
        }

        // The departure and arrival branches leave nextFragment null, so they end with the status
        // message, while the metro and map branches navigate instead.
        if (nextFragment != null) {
            showFragment(nextFragment);
        } else {
            showMessage(statusBarTitle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 讀取參數
        readArguments();

        // 設定參數
        View root = inflater.inflate(R.layout.fragment_info, container, false);
        // recyclerView must be set before setupRecyclerView, which dereferences it.
        recyclerView = root.findViewById(R.id.info_recycler_view);
        initToolbar(root, true, TransitData.getLangName("Station"));

        setupRecyclerView();
        return root;
    }
}

/*
 * Shows a station's timetable for one way as a sectioned list with a side index, and lets the user
 * switch schedules through a dialog. The arguments set station, way and schedule. setupAdapter
 * builds a TimetableAdapter from this fragment, then rebuilds the side bar from that adapter's
 * section titles. Picking a dialog entry updates schedule and calls setupAdapter again, so the
 * list and index follow the new schedule.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.DialogHelper;
import app.util.TimeFormat;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.metromantb.R;

import java.util.ArrayList;
import java.util.List;

import app.info.RouteLabels;

import adapter.TimetableAdapter;

import app.update.InfoText;

import app.core.TransitData;

import timetable.Schedule;

import base.BaseFragment;

public class TimetableFragment extends BaseFragment implements View.OnClickListener {
    public int station;
    public int way;
    /**
     * Index into the way's schedules; it is replaced when a dialog entry is picked.
     */
    public int schedule;
    private RecyclerView recyclerView;
    private WaveSideBar sideBar;
    protected TimetableAdapter adapter;

    private void readArguments() {
        // 參數為空時不做事
        if (getArguments() == null) {
            return;
        }
        station = getArguments().getInt("PARAM_STATION");
        way = getArguments().getInt("PARAM_WAY");
        schedule = getArguments().getInt("PARAM_SCHEDULE");
    }

    private void setupRecyclerView() {
        // 設定 RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void scrollToIndex(String title) {
        // 捲動到指定章節，從側邊欄點擊時觸發
        int pos = adapter.getPositionForTitle(title);
        // A negative position means no section has that title, so nothing scrolls.
        if (pos >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(pos, 0);
            }
        }
    }

    /**
     * scheduleIndex is the position in the dialog list, which skips stops with no schedule, so it
     * is mapped back to the way's schedule index.
     */
    private void onScheduleSelected(DialogInterface dialogInterface, int scheduleIndex) {
        // 選擇時刻表，顯示對話框後的動作
        this.schedule = RouteLabels.scheduleIndex(TransitData.getWay(way), scheduleIndex);
        // schedule is set before the adapter is rebuilt, because the new adapter is built from
        // this fragment.
        setupAdapter();
        // The dialog is dismissed here because tapping a single-choice item does not close it on
        // its own.
        dialogInterface.dismiss();
    }

    public static TimetableFragment newInstance(int station, int way, int schedule) {
        Bundle args = new Bundle();
        args.putInt("PARAM_STATION", station);
        args.putInt("PARAM_WAY", way);
        args.putInt("PARAM_SCHEDULE", schedule);
        TimetableFragment fragment = new TimetableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupAdapter() {
        // 建立 Adapter 並更新側邊欄
        adapter = new TimetableAdapter(this);
        recyclerView.setAdapter(adapter);
        // setupSideBar reads adapter.getSectionTitles(), so it runs only after the new adapter
        // exists.
        setupSideBar();
    }

    @Override
    public void onClick(View v) {
        // 處理按鈕點擊
        if (v.getId() == R.id.timetable_header_schedule) {
            List<String> timetables = new ArrayList<>();
            // Stops with no Schedule are skipped, so dialog positions can differ from scheduleIds
            // positions. With ids A, B, C and none for B, the dialog lists A and C, and position 1
            // stands for C, which is index 2 in scheduleIds.
            for (String stopName: TransitData.getWay(way).scheduleIds) {
                Schedule schedule = RouteLabels.findStop(stopName);
                if (schedule != null) {
                    timetables.add(InfoText.titleOf(schedule));
                }
            }

            // Checked item -1 leaves nothing preselected, and the Cancel button with a null
            // listener just closes the dialog.
            DialogHelper.createDialog(context, TransitData.getLangName("Timetable"), null)
                    .setSingleChoiceItems(TimeFormat.toArray(timetables), -1, (dialogInterface, which) ->
                            onScheduleSelected(dialogInterface, which))
                    .setNegativeButton(TransitData.getLangName("Cancel"), null)
                    .show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 讀取參數
        readArguments();

        // 設定標題與內容
        View root = inflater.inflate(R.layout.fragment_timetable, container, false);
        recyclerView = root.findViewById(R.id.timetable_recycler_view);
        sideBar = root.findViewById(R.id.timetable_side_bar);
        initToolbar(root, true, TransitData.getLangName("Timetable"));

        // 設定 RecyclerView 與 SideBar
        setupRecyclerView();
        // readArguments ran first, so station, way and schedule hold the argument values before
        // the adapter is built.
        setupAdapter();

        return root;
    }

    protected void setupSideBar() {
        // 設定側邊欄（字母索引）
        sideBar.setIndexItems(TimeFormat.toArray(adapter.getSectionTitles()));
        sideBar.setOnSelectIndexItemListener(index ->
                scrollToIndex(index));
    }
}

/*
 * Drives the main search form, with rows for city, departure, arrival and time, plus a swap button
 * and a search button. The query lives in static ResultStore fields (depStation, arrStation,
 * timeMode, timeDate), which the sub-screens opened from here write. refreshStations re-reads
 * those fields when the view is created and again each time the fragment becomes visible, so a
 * choice made elsewhere shows up on return. Search validates the query and opens ResultFragment.
 * On becoming visible, the screen either sends the user to the city chooser once or offers a
 * pending data update.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.DialogHelper;
import app.util.StringUtil;

import com.jalvovia.metromantb.R;

import app.core.TransitData;

import app.model.LineDetail;

import java.util.Date;

import app.update.AppPreferences;
import app.update.InfoText;
import app.update.ResultStore;
import app.update.UpdateChecker;

import base.BaseFragment;

import settings.CityFragment;

import app.ui.StationSubFragment;

import app.info.LogoLookup;
import app.info.RouteText;

import app.city.CityItem;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout cityLayout;
    private ImageView cityLogo;
    private TextView cityLabel;
    private RelativeLayout depLayout;
    private TextView depLabel;
    private TextView depText;
    private RelativeLayout arrLayout;
    private TextView arrLabel;
    private TextView arrText;
    private RelativeLayout timeLayout;
    private TextView timeLabel;
    private TextView timeText;
    private ImageView switchButton;
    private RelativeLayout searchLayout;
    private TextView searchLabel;

    /**
     * needUpdate is cleared before the dialog is shown, so one raised flag produces at most one
     * prompt. Any exception, for example from reading latestUpdate, is printed and swallowed, and
     * the form stays usable.
     */
    private void showUpdateDialog() {
        try {
            if (UpdateChecker.needUpdate) {
                UpdateChecker.needUpdate = false;

                String title = TransitData.getLangName("MsgNeedUpdate");
                String message = UpdateChecker.latestUpdate.getMessage();
                UpdateChecker.UpdateCallback callback = this::onUpdateChecked;
                DialogHelper.showConfirmDialog(activity, title, message,
                        TransitData.getLangName("Update"),
                        TransitData.getLangName("Cancel"),
                        (dialog, which) -> startUpdate(callback, dialog, which),
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The CityItem argument is not used. After a successful download, the data is reloaded through
     * ResultStore with null for both extra arguments.
     */
    private void onUpdateChecked(CityItem update) {
        ResultStore.reloadData(activity, null, null);
    }

    /**
     * The dialog and button index are ignored. This fragment and the stored latestUpdate are
     * passed on, and success is run when the download finishes.
     */
    private void startUpdate(UpdateChecker.UpdateCallback success,
                             DialogInterface dialog, int which) {
        UpdateChecker.startDownloadUpdate(
                this,
                UpdateChecker.latestUpdate,
                TransitData.getLangName("MsgUpdating"),
                success);
    }

    /**
     * All six rows and buttons share this fragment's onClick, which tells them apart by view id.
     */
    private void setupLabels() {
        cityLogo.setImageResource(LogoLookup.logoResource(AppPreferences.city));
        cityLabel.setText(AppPreferences.getCityName());

        depLabel.setText(TransitData.getLangName("Dep"));
        arrLabel.setText(TransitData.getLangName("Arr"));
        timeLabel.setText(TransitData.getLangName("Time"));
        searchLabel.setText(TransitData.getLangName("Search"));

        cityLayout.setOnClickListener(this);
        depLayout.setOnClickListener(this);
        arrLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Station text comes from InfoText.stationLabel for whatever the store holds, including null
     * before a station is chosen.
     */
    private void refreshStations() {
        depText.setText(InfoText.stationLabel(ResultStore.depStation));
        arrText.setText(InfoText.stationLabel(ResultStore.arrStation));
        // time mode 4 means "depart now"
        timeText.setText(ResultStore.timeMode == 4
                ? TransitData.getLangName("SearchTypeNow")
                : RouteText.dateLabel(true));
    }

    /**
     * This is the root screen, so back handling goes to the root behaviour instead of popping a
     * parent.
     */
    @Override
    public boolean handleBackPressed() {
        return onRootBackPressed();

    }

    @Override
    public void onClick(View v) {
        BaseFragment f = null;
        if (v.getId() == R.id.search_city) {
            f = CityFragment.newInstance();
        } else if (v.getId() == R.id.search_dep) {
            // The argument tells StationSubFragment which end it edits: 0 for departure, 1 for
            // arrival.
            f = StationSubFragment.newInstance(0);
        } else if (v.getId() == R.id.search_arr) {
            f = StationSubFragment.newInstance(1);
        } else if (v.getId() == R.id.search_time) {
            f = TimeFragment.newInstance();
        } else if (v.getId() == R.id.search_switch) {
            // This is a plain swap through a temporary. It does no validation, so if only one end
            // is set, the null moves to the other side.
            LineDetail swap = ResultStore.depStation;
            ResultStore.depStation = ResultStore.arrStation;
            ResultStore.arrStation = swap;
            refreshStations();
            return;
        } else if (v.getId() == R.id.search_search) {
            // Checks run in order: missing departure, missing arrival, then the same station code
            // at both ends. Only the first failure is reported.
            if (ResultStore.depStation == null) {
                showMessage(TransitData.getLangName("MsgNoneDep"));
                return;
            } else if (ResultStore.arrStation == null) {
                showMessage(TransitData.getLangName("MsgNoneArr"));
                return;
            } else if (StringUtil.isEqual(
                    ResultStore.depStation.code,
                    ResultStore.arrStation.code)) {
                showMessage(TransitData.getLangName("MsgSameStation"));
                return;
            }
            // For "now" (mode 4), the time is stamped at the moment Search is tapped, not when the
            // mode was chosen.
            if (ResultStore.timeMode == 4) {
                ResultStore.timeDate = new Date();
            }
            f = ResultFragment.newInstance();
        } else {
            // Ids not matched above return here, so startFromParent is only reached with a
            // non-null fragment.
            return;
        }
        startFromParent(f);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        cityLayout = view.findViewById(R.id.search_city);
        cityLogo = view.findViewById(R.id.search_city_logo);
        cityLabel = view.findViewById(R.id.search_city_label);

        depLayout = view.findViewById(R.id.search_dep);
        depLabel = view.findViewById(R.id.search_dep_label);
        depText = view.findViewById(R.id.search_dep_text);

        arrLayout = view.findViewById(R.id.search_arr);
        arrLabel = view.findViewById(R.id.search_arr_label);
        arrText = view.findViewById(R.id.search_arr_text);

        timeLayout = view.findViewById(R.id.search_time);
        timeLabel = view.findViewById(R.id.search_time_label);
        timeText = view.findViewById(R.id.search_time_text);

        switchButton = view.findViewById(R.id.search_switch);
        searchLayout = view.findViewById(R.id.search_search);
        searchLabel = view.findViewById(R.id.search_search_label);

        initToolbar(view, false, TransitData.getLangName("MetroManAppName"));

        return view;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState) {
        // Labels and listeners are set here, after onCreateView has bound every field they touch.
        super.onViewCreated(savedInstanceState);
        setupLabels();
        refreshStations();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        refreshStations();
        // The frequent-user flag is cleared before redirecting, so the city chooser opens once.
        // That visit skips the update prompt, which can appear on a later visit.
        if (AppPreferences.isFrequentUser) {
            AppPreferences.isFrequentUser = false;
            startFromParent(CityFragment.newInstance());
        } else {
            showUpdateDialog();
        }
    }
}

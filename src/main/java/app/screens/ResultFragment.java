/*
 * Shows the search results for the stored departure and arrival query, with a two-way segmented
 * toggle between the two search options. onCreateView binds the views, labels the radios and
 * checks the one matching ResultStore.routeOption, then loadResults fetches
 * RouteText.searchResults() into ResultStore.results and attaches a fresh ResultAdapter. Switching
 * the toggle writes routeOption as 0 or 1 and reloads. Tapping a row writes
 * ResultStore.resultIndex and opens RouteFragment, which works from that shared state.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;

import app.core.TransitData;

import info.hoang8f.android.segmented.SegmentedGroup;

import app.route.list.ClickListeners;
import app.route.list.ResultAdapter;

import app.update.ResultStore;

import base.BaseFragment;

import app.info.RouteText;

/**
 * Lists the search results for the tab saved in ResultStore.routeOption. Tapping a row opens
 * RouteFragment for that result.
 */
public class ResultFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener,
        ClickListeners.ItemClickListener {
    private SegmentedGroup tripTypeGroup;
    private RadioButton timeRadio;
    private RadioButton transferRadio;
    private RecyclerView resultRecycler;

    /**
     * Row positions are offset by one from result indexes: with 3 results, position 3 selects
     * index 2, while position 0 or 4 is ignored. The null and empty checks come first, so a tap on
     * an empty list does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (ResultStore.results == null) return;
        if (ResultStore.results.size() == 0) return;
        if (position < 1 || position > ResultStore.results.size()) return;

        ResultStore.resultIndex = position - 1;
        showFragment(RouteFragment.newInstance());
    }

    public static ResultFragment newInstance() {
        Bundle args = new Bundle();
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView() {
        resultRecycler.setLayoutManager(new LinearLayoutManager(activity));
        resultRecycler.addOnItemTouchListener(new ClickListeners(activity, this));

    }

    /**
     * The initial check() runs before the listener is attached, so restoring the saved option does
     * not fire onCheckedChanged. That keeps loadResults from running a second time when
     * onCreateView builds the screen.
     */
    private void setupRadioButtons() {
        timeRadio.setText(TransitData.getLangName("SearchOptionTime"));
        transferRadio.setText(TransitData.getLangName("SearchOptionTransfer"));
        if (ResultStore.routeOption == 0) {
            tripTypeGroup.check(R.id.result_time_radio);
        } else {
            tripTypeGroup.check(R.id.result_transfer_radio);
        }
        tripTypeGroup.setOnCheckedChangeListener(this);
    }

    /**
     * A new adapter is set even when the list is empty, so rows from the previously selected
     * option are replaced. The message only tells the user that nothing was found.
     */
    private void loadResults() {
        ResultStore.results = RouteText.searchResults();
        if (ResultStore.results == null || ResultStore.results.size() == 0) {
            showMessage(TransitData.getLangName("MsgNoneResult"));
        }
        resultRecycler.setAdapter(new ResultAdapter());
    }

    /**
     * An id matching neither radio leaves routeOption unchanged, but the results are still
     * reloaded.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.result_time_radio) {
            ResultStore.routeOption = 0;
        } else if (checkedId == R.id.result_transfer_radio) {
            ResultStore.routeOption = 1;
        }
        loadResults();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_result, container, false);


        // The views must be bound before setupRadioButtons, setupRecyclerView and loadResults,
        // because all three use these fields.
        tripTypeGroup = view.findViewById(R.id.result_segmented);
        timeRadio = view.findViewById(R.id.result_time_radio);
        transferRadio = view.findViewById(R.id.result_transfer_radio);
        resultRecycler = view.findViewById(R.id.result_recycler_view);

        initToolbar(view, true, RouteText.routeHeader());

        setupRadioButtons();
        setupRecyclerView();

        loadResults();

        ((MainActivity) activity).onResultShown();

        return view;
    }
}

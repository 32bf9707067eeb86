/*
 * City list screen. loadCities builds a new adapter from the server body each time, so every
 * reload shows the rows' current states. A button tap looks up the row's city at click time and
 * then either opens it or starts a download. After a download or an open, the data is reloaded
 * when the current city changed or was refreshed, and the pending update prompt is narrowed to the
 * current city. Opening also saves the choice, resets the search and closes this screen.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.city.CityItem;
import app.core.TransitData;
import app.route.list.CityListAdapter;
import app.update.AppPreferences;
import app.update.ResultStore;
import app.update.UpdateChecker;
import base.BaseFragment;
import com.jalvovia.metromantb.R;

/**
 * Cities of the server's version list (or every known code): a row's Update or Download button
 * fetches the city from the server, its Open button makes it the current city.
 */
public class CityFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private CityListAdapter adapter;

    public static CityFragment newInstance() {
        Bundle args = new Bundle();
        CityFragment fragment = new CityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadCities() {
        // A fresh adapter each time, so the list reflects any download that just finished.
        adapter = new CityListAdapter(UpdateChecker.getCurrentBody());
        recyclerView.setAdapter(adapter);
    }

    /** A tap on one of the row's buttons; the adapter shows only those that the city's state allows. */
    private void onButtonClick(View button, int position) {
        CityItem city = adapter.getCity(position);
        // Drops taps for which the adapter returns no city.
        if (city == null) {
            return;
        }
        if (button.getId() == R.id.city_open) {
            openCity(city.code);
        } else {
            // The download and update buttons take the same path; the message text comes from the
            // current language, and onDownloaded runs when the download finishes.
            UpdateChecker.startDownloadUpdate(this, city, TransitData.getLangName("MsgUpdating"), this::onDownloaded);
        }
    }

    private void onDownloaded(CityItem city) {
        // Only the current city's data is reloaded; downloading another city just refreshes its
        // row.
        if (city.code.equals(AppPreferences.city)) {
            ResultStore.reloadData(activity, null, null);
        }
        // Runs after any download, since an installed update can make the pending prompt stale.
        keepPromptForCurrentCity();
        loadCities();
    }

    /** A pending update prompt stays only for the current city's version that is not installed. */
    private static void keepPromptForCurrentCity() {
        CityItem update = UpdateChecker.latestUpdate;
        // &= can only clear the flag, never set it. For example, needUpdate true with latestUpdate
        // for another city gives false; for the current city, and still newer, it stays true.
        UpdateChecker.needUpdate &= update != null && update.code.equals(AppPreferences.city) && update.isNewer();
    }

    /** Makes the city current, with a fresh search, and goes back. */
    private void openCity(String code) {
        // The city is stored and saved before reloadData runs.
        AppPreferences.city = code;
        AppPreferences.saveAppState(true);
        AppPreferences.resetSearch();
        ResultStore.reloadData(activity, null, null);
        keepPromptForCurrentCity();
        // Closes this screen once the new city is loaded.
        pop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_city, container, false);
        recyclerView = view.findViewById(R.id.city_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Click listeners are set when a row attaches, not when it is bound, and the position is
        // read at click time, so a recycled row reports its current position.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                // Every row layout must contain all three button ids; setOnClickListener replaces
                // any earlier listener, so reattaching does not stack them.
                for (int id : new int[] {R.id.city_open, R.id.city_download, R.id.city_update}) {
                    row.findViewById(id).setOnClickListener(v -> onButtonClick(v, recyclerView.getChildAdapterPosition(row)));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
        // The toolbar is titled with the current city's name.
        initToolbar(view, true, AppPreferences.getCityName());
        // Needs recyclerView, so it runs after the view is set up.
        loadCities();
        return view;
    }
}

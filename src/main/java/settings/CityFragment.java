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
import app.route.list.ClickListeners;
import app.update.AppPreferences;
import app.update.ResultStore;
import app.update.UpdateChecker;
import base.BaseFragment;
import com.jalvovia.metromantb.R;

/**
 * Cities of the server's version list (or every known code): tapping a row updates or downloads
 * the city when the server has it newer, else opens it when it is on the device.
 */
public class CityFragment extends BaseFragment implements ClickListeners.ItemClickListener {
    private RecyclerView recyclerView;
    private CityListAdapter adapter;

    public static CityFragment newInstance() {
        Bundle args = new Bundle();
        CityFragment fragment = new CityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadCities() {
        adapter = new CityListAdapter(UpdateChecker.getCurrentBody());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        CityItem city = adapter.getCity(position);
        if (city == null) {
            return;
        }
        if (city.isUpdatable() || city.isDownloadable()) {
            UpdateChecker.startDownloadUpdate(this, city, TransitData.getLangName("MsgUpdating"), this::onDownloaded);
        } else if (city.isOpenable()) {
            openCity(city.code);
        }
    }

    private void onDownloaded(CityItem city) {
        if (city.code.equals(AppPreferences.city)) {
            ResultStore.reloadData(activity, null, null);
        }
        loadCities();
    }

    /** Makes the city current, with a fresh search, and goes back. */
    private void openCity(String code) {
        AppPreferences.city = code;
        AppPreferences.saveAppState(true);
        AppPreferences.resetSearch();
        ResultStore.reloadData(activity, null, null);
        pop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_city, container, false);
        recyclerView = view.findViewById(R.id.city_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnItemTouchListener(new ClickListeners(context, this));
        initToolbar(view, true, AppPreferences.getCityName());
        loadCities();
        return view;
    }
}

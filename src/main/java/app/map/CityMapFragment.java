/*
 * Shows a map centred on the current city. onCreateView inflates the layout, finds the child map
 * fragment and adds the toolbar, while setupMap runs later in onLazyInitView. Once the map is
 * ready, onGoogleMapReady enables the map's UI settings and moves the camera to the city's
 * coordinates at zoom 12.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ParsedRecord;
import app.core.TransitData;
import app.update.UpdateChecker;
import app.util.AppConfig;

import com.google.android.gms.maps.SupportMapFragment;
import com.jalvovia.metromantb.R;

/**
 * Map for the current city.
 */
public class CityMapFragment extends BaseMapFragment {

    /**
     * The bundle is empty, since this map reads nothing from its arguments.
     */
    public static CityMapFragment newInstance() {
        Bundle args = new Bundle();
        CityMapFragment frag = new CityMapFragment();
        frag.setArguments(args);
        return frag;
    }

    @Nullable @Override // Fragment
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_gmap, container, false);

        // Access the map fragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);

        // Adds top bar.
        String title = TransitData.getLangName("Map");
        initToolbar(view, Boolean.FALSE, title);
        return view;
    }

    @Override // BaseMapFragment
    protected void onGoogleMapReady() {
        googleMap.getUiSettings().setEnabled(true);

        // Moves the map to the current city.
        ParsedRecord city = TransitData.currentCityData;
        // Relies on TransitData.currentCityData being set before the map loads; a null value
        // throws here.
        moveCameraTo(12f, city.latitude, city.longitude);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Uses the mapFragment found in onCreateView, so the view must exist before this runs.
        setupMap(AppConfig.getScreenSize(getContext()));
        UpdateChecker.register(host);
    }

}

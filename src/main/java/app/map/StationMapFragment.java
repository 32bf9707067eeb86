/*
 * Centres a map on one station chosen by id. newInstance stores the station and nearby ids in the
 * arguments, and onCreateView reads them back before inflating, finds the child map fragment and
 * calls setupMap. When the map is ready, the camera jumps to the station's coordinates at zoom 17.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.TransitData;
import app.model.LineDetail;
import app.update.UpdateChecker;
import app.util.AppConfig;

import com.google.android.gms.maps.SupportMapFragment;
import com.jalvovia.metromantb.R;

/**
 * Map for a Station.
 */
public class StationMapFragment extends BaseMapFragment {

    protected int stationId;
    protected int nearbyId;

    /** Reads the fragment arguments. */
    private void readArguments() {
        // Without arguments both ids stay at their default of 0.
        if (getArguments() == null) {
            return;
        }
        // getInt also returns 0 when a key is absent.
        stationId = getArguments().getInt("ARG_STATION");
        nearbyId = getArguments().getInt("ARG_NEARBY");
    }

    /** Creates a new fragment with the given arguments. */
    public static StationMapFragment newInstance(int stationId, int nearbyId) {
        Bundle args = new Bundle();
        args.putInt("ARG_STATION", stationId);
        args.putInt("ARG_NEARBY", nearbyId);
        StationMapFragment frag = new StationMapFragment();
        frag.setArguments(args);
        return frag;
    }

    @Nullable @Override // Fragment
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs before setupMap, so stationId is in place by the time the map callback calls
        // moveToStation.
        readArguments();

        View view = inflater.inflate(R.layout.fragment_gmap_station, container, false);

        // Access the map fragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.station_map_container);
        // Needs mapFragment, which the previous step assigns.
        setupMap(AppConfig.getScreenSize(getContext()));
        bindView(view);
        UpdateChecker.register(host);
        return view;
    }

    /** Move to the station once the map loads. */
    private void moveToStation() {
        // Coordinates are stored as strings; Double.parseDouble throws on malformed text and on
        // null.
        LineDetail station = TransitData.getUnoByStation(stationId);
        moveCameraTo(17f,
                Double.parseDouble(station.latitude),
                Double.parseDouble(station.longitude)
        );
    }

    @Override // BaseMapFragment
    protected void onGoogleMapReady() {
        googleMap.getUiSettings().setEnabled(true);
        moveToStation();
    }

}

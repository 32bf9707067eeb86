/*
 * Shows a metro map in one of two modes chosen by the fragment arguments. Mode 1 draws the current
 * route with its main and intermediate stops; mode 2 marks a single station. newInstance stores
 * the mode and station id, and onCreateView reads them back, inflates the map, loads the map image
 * and then draws and focuses according to the mode.
 */
package metro.ui;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromantb.R;
import com.jalvovia.metromantb.view.MetroView;

import app.core.TransitData;
import app.info.MapPoints;
import app.info.RouteText;

import java.util.List;

import model.Station;

import base.BaseFragment;

/**
 * Displays the MetroView widget, which shows maps of metro networks.
 */
public class MetroSubFragment extends BaseFragment {

  /**
   * Bundle keys shared by newInstance and readArguments.
   */
  private static final String ARG_METRO_TYPE = "ARG_METRO_TYPE";
  private static final String ARG_STATION = "ARG_STATION";

  protected MetroView metroView;
  private int metroType;
  private Station station;

  // ----------------------------------------------------------------------------------------------------
  // Lifecycle

  /**
   * Creates an instance of MetroSubFragment.
   * Type 1 shows the current route, type 2 shows the given station.
   */
  public static MetroSubFragment newInstance(int type, Integer stationId) {
    Bundle args = new Bundle();
    args.putInt(ARG_METRO_TYPE, type);
    // The station id is stored only for type 2 and is unboxed there, so it must be non-null in
    // that case; other types ignore it.
    if (type == 2) {
      args.putInt(ARG_STATION, stationId);
    }

    MetroSubFragment fragment = new MetroSubFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Arguments are read before drawing, since setupMapView depends on metroType and station.
    readArguments();

    View view = inflater.inflate(R.layout.fragment_metro_sub, container, false);
    metroView = view.findViewById(R.id.sub_metro_view);

    // Set up the map view.
    configureMap();
    bindView(view);
    setupMapView();
    return view;
  }

  private void readArguments() {
    // With no arguments metroType stays 0, and setupMapView then draws nothing beyond the map
    // image.
    if (getArguments() == null) {
      return;
    }
    metroType = getArguments().getInt(ARG_METRO_TYPE);
    if (metroType == 2) {
      int stationUno = getArguments().getInt(ARG_STATION);
      station = TransitData.getStation(stationUno);
    }
  }

  /**
   * Protected so a subclass can change the scaling or the image; it runs before setupMapView draws
   * on the view.
   */
  protected void configureMap() {
    metroView.setMinimumScaleType(MetroView.SCALE_TYPE_CENTER_CROP);
    metroView.setImage(MapPoints.createMapImage());
  }

  private void setupMapView() {
    if (metroType == 1) {
      // Show stops and intermediate stops.
      List<Station> majorStops = RouteText.routeStations();
      List<Station> minorStops = RouteText.intermediateStations();
      List<PointF> majorPoints = MapPoints.toPoints(majorStops);
      List<PointF> minorPoints = MapPoints.toPoints(minorStops);
      metroView.setRoute(majorPoints, minorPoints);
      // Focuses on the first main stop of the route.
      metroView.focusOn(majorPoints.get(0));
    } else if (metroType == 2) {
      // Show the page of one station.
      PointF point = MapPoints.toPointF(station);
      // The station takes the third slot of setPoints, the one MetroMapFragment uses for via, with
      // no departure or arrival.
      metroView.setPoints(null, null, point);
      metroView.focusOn(point);
    }
  }

}

/*
 * Shows a zoomable metro map with a search list of lines and stations, and keeps one selection:
 * either a line, or up to three stations in the departure, arrival and via roles. Typed queries
 * refill the list. Picking a list row or tapping a station on the map changes the selection
 * through setSelection, which redraws the map and shows or hides the clear button. Once departure
 * and arrival are set and differ, a confirm dialog copies them into ResultStore and opens the
 * result screen. Views are bound in onCreateView and wired up in onLazyInitView.
 */
package metro.ui;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.DialogHelper;
import app.util.StringUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovia.metromantb.R;
import com.jalvovia.metromantb.view.MetroView;

import app.core.TransitData;
import app.info.MapPoints;
import app.route.list.ClickListeners;
import app.route.list.TextListAdapter;
import app.screens.ResultFragment;
import app.ui.InfoFragment;
import app.update.InfoText;
import app.update.ResultStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Line;
import model.Station;

import base.BaseFragment;

/**
 * Displays the metro map and lets users select lines, stations, or routes.
 */
public class MetroMapFragment extends BaseFragment implements ClickListeners.ItemClickListener  {

  /**
   * Found in onCreateView; the setup, selection and query methods all draw on these views, so they
   * must be bound before any of them runs.
   */
  protected MetroView metroView;
  protected FloatingActionButton clearButton;
  protected RecyclerView recyclerView;

  // Current selection.
  private Line selectedLine;
  /**
   * The event handlers clear a station from the other roles before assigning it a new one, so a
   * station picked there holds only one role at a time.
   */
  private Station departureStation;
  private Station arrivalStation;
  private Station viaStation;

  // Filter text and search results currently shown in recyclerView.
  private String query = "";
  /**
   * The adapter lists lines first and then stations, and onItemClick relies on that order to map a
   * row position back to its object.
   */
  private List<Line> lineResults = new ArrayList<>();
  private List<Station> stationResults = new ArrayList<>();

  /**
   * Creates an instance of MetroMapFragment.
   */
  public static MetroMapFragment newInstance() {
    // The bundle stays empty; this fragment takes no arguments.
    Bundle args = new Bundle();

    MetroMapFragment fragment = new MetroMapFragment();
    fragment.setArguments(args);
    return fragment;
  }

  // ----------------------------------------------------------------------------------------------------
  // UI

  private void setupMap() {
    // Set up the map view.
    metroView.setMinimumScaleType(MetroView.SCALE_TYPE_CENTER_CROP);
    metroView.setImage(MapPoints.createMapImage());
    // Touches on the map pass through a GestureDetector, so a confirmed single tap can open the
    // station menu.
    metroView.setOnTouchListener(createTouchListener());
  }

  private void setupClearButton() {
    // Set up the clear button.
    clearButton.setOnClickListener(this::onClearClicked);
  }

  private void setupRecyclerView() {
    // Set up the RecyclerView.
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    // Row taps come back through onItemClick, because this fragment is passed as the item click
    // listener.
    recyclerView.addOnItemTouchListener(new ClickListeners(context, this));
    recyclerView.addOnScrollListener(getScrollListener());
  }

  @Override
  public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);

    setupMap();
    setupClearButton();
    setupRecyclerView();
    // Filters with an empty query. If that matches the stored query, no lookup runs, and
    // updateResultList below still installs an adapter for whatever results are held.
    onQueryChanged("");
    // Starts with no selection, which clears the route on the map and hides the clear button.
    setSelection(null, null, null, null);
    updateResultList();
  }

  // ----------------------------------------------------------------------------------------------------
  // Selection

  private void setSelection(Line line, Station departure, Station arrival, Station via) {
    // The fields are assigned before any drawing, so that updateFabVisibility at the end sees the
    // new selection.
    selectedLine = line;
    departureStation = departure;
    arrivalStation = arrival;
    viaStation = via;

    // Update the map according to the selection.
    if (line != null) {
      // If a line is selected,
      // show the map with stops of a line.
      List<PointF> stops = MapPoints.pointsOfLine(line);
      // A selected line takes precedence: any stations passed with it are stored but not drawn.
      metroView.setStops(stops);
    } else {
      if (departure != null || arrival != null || via != null) {
        // If departure/arrival/via is selected,
        // show the map with their coordinates.
        PointF dep = MapPoints.toPointF(departure);
        PointF arr = MapPoints.toPointF(arrival);
        PointF viaPoint = MapPoints.toPointF(via);
        // Argument order is departure, arrival, via, and any of them may be null here when only
        // some roles are set.
        metroView.setPoints(dep, arr, viaPoint);
      } else {
        // Show the empty map.
        metroView.clearRoute();
      }
    }
    updateFabVisibility();
  }

  private void updateFabVisibility() {
    // Show the button when the map is not empty.
    // Hide the button when the map is empty.
    boolean showButton = selectedLine != null
                         | departureStation != null
                         | arrivalStation != null
                         | viaStation != null;
    // For example, only arrival set gives true and the button shows; all four null hides it. The
    // single | evaluates all four checks.
    if (showButton) {
      clearButton.show();
    } else {
      clearButton.hide();
    }
  }

  // ----------------------------------------------------------------------------------------------------
  // Query

  private void updateResultList() {
    // Update the result list shown in recyclerView.
    List<String> items = new ArrayList<>();
    // Rows are built lines first, then stations, and a new adapter replaces the old one on each
    // call.
    for (Line line : lineResults) {
      items.add(InfoText.nameOf(line.name));
    }
    for (Station station : stationResults) {
      items.add(InfoText.nameOf(station.name));
    }
    recyclerView.setAdapter(new TextListAdapter(items));
  }

  private void onQueryChanged(String newQuery) {
    // Change search result according to the query.
    newQuery = newQuery.trim().toLowerCase();
    // Both sides are already trimmed and lowercased, so "  Abc" and "abc" reduce to the same text
    // before the comparison; only a real change triggers new lookups.
    if (!StringUtil.isSame(newQuery, query)) {
      query = newQuery;
      lineResults = MapPoints.linesMatching(query);
      stationResults = MapPoints.stopsMatching(query);
      updateResultList();
    }
  }

  private SearchView.OnQueryTextListener createQueryListener() {
    return new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextChange(String newText) {
        // Typing makes the list visible again after an item click has hidden it.
        recyclerView.setVisibility(View.VISIBLE);
        onQueryChanged(newText);
        // Returning false leaves SearchView's own handling of the event in place.
        return false;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same filter as typing; there is no separate search action.
        onQueryChanged(query);
        return false;
      }
    };
  }

  // ----------------------------------------------------------------------------------------------------
  // Search

  private void showSearchDialog() {
    // If both origin and destination are chosen,
    // show a dialog to search with that origin and destination.
    if (departureStation == null) {
      // The dialog shows only when both ends are set and have different ids; for example,
      // departure 12 and arrival 12 returns without a dialog.
      return;
    }
    if (arrivalStation == null) {
      return;
    }
    if (departureStation.id == arrivalStation.id) {
      return;
    }

    String title = TransitData.getLangName("MsgSearchNow");
    // The message is the departure name, a right arrow and the arrival name, such as "A→B".
    String message = StringUtil.format("%s%s%s", InfoText.stationName(departureStation.id), "\u2192", InfoText.stationName(arrivalStation.id));
    String okText = TransitData.getLangName("Search");
    String cancelText = TransitData.getLangName("Cancel");
    DialogInterface.OnClickListener okListener = this::onSearchConfirmed;
    // Cancel is given a null listener, so only confirming leads on to onSearchConfirmed.
    DialogHelper.showConfirmDialog(context, title, message, okText, cancelText, okListener, null);
  }

  private void showStationMenu(Station station) {
    // Show a menu with set origin, set destination, or station info.
    String title = InfoText.stationName(station.id);
    // This order fixes the indices handled in onStationChoice: 0 sets departure, 1 sets arrival, 2
    // opens station info.
    CharSequence[] items = {
        TransitData.getLangName("Dep"),
        TransitData.getLangName("Arr"),
        TransitData.getLangName("Station"),
    };
    // A checked index of -1 opens the list with nothing selected; a choice acts at once through
    // onStationChoice, without an OK button.
    DialogHelper.createDialog(context, title, null)
        .setSingleChoiceItems(items, -1, (dialog, which) -> onStationChoice(station, dialog, which))
        .setNegativeButton(TransitData.getLangName("Cancel"), null)
        .show();
  }

  // ----------------------------------------------------------------------------------------------------
  // Events

  private void onSearchConfirmed(DialogInterface dialog, int position) {
    // Set up origin and destination, then jump to the search result screen.
    ResultStore.depStation = TransitData.getUnoByStation(departureStation.id);
    // Ids are converted with getUnoByStation before being stored for the result screen.
    ResultStore.arrStation = TransitData.getUnoByStation(arrivalStation.id);
    // When timeMode is 4 the search time is reset to the current time; other modes keep the stored
    // timeDate.
    if (ResultStore.timeMode == 4) {
      ResultStore.timeDate = new Date();
    }
    startFromParent(ResultFragment.newInstance());
  }

  private void onStationChoice(Station station, DialogInterface dialog, int position) {
    // Apply the chosen menu item: set origin, set destination, or open the station info.
    switch (position) {
      case 0: {
        // Choosing departure removes the same station from arrival and via. For example, picking
        // station 5 as departure when it was the arrival leaves arrival empty.
        if (arrivalStation != null && arrivalStation.id == station.id) {
          arrivalStation = null;
        }
        if (viaStation != null && viaStation.id == station.id) {
          viaStation = null;
        }
        // Passing null for the line drops any selected line; the search dialog then opens only if
        // both ends are now set and differ.
        setSelection(null, station, arrivalStation, viaStation);
        showSearchDialog();
        break;
      }
      case 1: {
        // Mirror of the departure case: the new arrival is removed from departure and via.
        if (departureStation != null && departureStation.id == station.id) {
          departureStation = null;
        }
        if (viaStation != null && viaStation.id == station.id) {
          viaStation = null;
        }
        setSelection(null, departureStation, station, viaStation);
        showSearchDialog();
        break;
      }
      case 2: {
        // Opens the station info screen and leaves the selection unchanged.
        startFromParent(InfoFragment.newInstance(station.id, 2));
        break;
      }
    }
    // The dialog is dismissed for every choice, including the info screen.
    dialog.dismiss();
  }

  private void onClearClicked(View v) {
    // Clear the current selection.
    setSelection(null, null, null, null);
  }

  private GestureDetector.SimpleOnGestureListener createGestureListener() {
    return new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // Double taps are not consumed.
        return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {
        // Do nothing.
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        // Show a menu for a tapped station.
        if (metroView.isReady()) {
          // Converts the touch into map image coordinates; a null result, or no nearest stop,
          // leaves the tap without effect.
          PointF p = metroView.viewToSourceCoord(e.getX(), e.getY());
          if (p != null) {
            Station station = MapPoints.findNearestStop(p);
            if (station != null) {
              showStationMenu(station);
            }
          }
        }
        // The tap counts as handled even when no station was found.
        return true;
      }
    };
  }

  private boolean handleMapTouch(GestureDetector detector, View v, MotionEvent ev) {
    // Any touch on the map hides the keyboard and reports a click to the view before the detector
    // sees the event. The detector's result decides whether the touch is consumed.
    hideKeyboard();
    v.performClick();
    return detector.onTouchEvent(ev);
  }

  private View.OnTouchListener createTouchListener() {
    // One detector is created per listener and reused across events, because gesture detection
    // tracks the sequence of down, move and up events.
    GestureDetector detector = new GestureDetector(context, createGestureListener());
    return (View v, MotionEvent ev) -> handleMapTouch(detector, v, ev);
  }

  /**
   * Positions below lineResults.size() are lines, and the next stationResults.size() positions are
   * stations. For example, with 3 lines and 5 stations, position 4 is station index 1, and
   * position 8 or higher does nothing.
   */
  @Override
  public void onItemClick(View v, int position) {
    // If an item in the result list is chosen,
    // update the map accordingly.
    if (position < lineResults.size()) {
      // Hide the result list.
      hideKeyboard();
      recyclerView.setVisibility(View.INVISIBLE);
      // Make the chosen line visible.
      Line line = lineResults.get(position);
      // Selecting a line clears all three station roles.
      setSelection(line, null, null, null);
      List<PointF> points = MapPoints.pointsOfLine(line);
      // With no stops the map keeps its current focus.
      if (points.isEmpty()) {
        return;
      }
      // Focus at the first station.
      metroView.focusOn(points.get(0));
    } else if (position < lineResults.size() + stationResults.size()) {
      // Hide the result list.
      hideKeyboard();
      recyclerView.setVisibility(View.INVISIBLE);
      // Make the chosen station visible.
      Station station = stationResults.get(position - lineResults.size());
      // The chosen station becomes the via point and is removed from departure or arrival if it
      // held either.
      if (departureStation != null && departureStation.id == station.id) {
        departureStation = null;
      }
      if (arrivalStation != null && arrivalStation.id == station.id) {
        arrivalStation = null;
      }
      setSelection(null, departureStation, arrivalStation, station);
      PointF point = MapPoints.toPointF(station);
      // Focus at the chosen station.
      metroView.focusOn(point);
    }
  }

  @Override
  public boolean handleBackPressed() {
    // Back presses are delegated to the base fragment's root handling.
    return super.onRootBackPressed();
  }

  // ----------------------------------------------------------------------------------------------------
  // Lifecycle

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_metro, container, false);
    metroView = view.findViewById(R.id.metro_view);
    clearButton = view.findViewById(R.id.metro_clear_fab);
    recyclerView = view.findViewById(R.id.metro_recycler_view);
    // The search toolbar is wired to createQueryListener, which drives onQueryChanged and the
    // result list.
    initSearchToolbar(view, false, TransitData.getLangName("HintMetro"), createQueryListener());
    return view;
  }

}

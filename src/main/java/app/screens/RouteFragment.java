/*
 * Shows one chosen route leg by leg and lets the user step through neighbouring results.
 * onCreateView first runs loadRoute, which takes RouteText.currentRoute() and collapses every leg.
 * Only then is RouteAdapter built on that route, with this fragment as its click listener. onClick
 * handles the toolbar share dialog, the header buttons and the per-leg open and close buttons.
 * Prev and next change ResultStore.resultIndex and replace this screen with a new instance, so the
 * new route is loaded through the same path.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import b.DialogHelper;

import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;

import app.core.TransitData;

import model.Station;

import app.route.Leg;
import app.route.Route;

import app.route.list.RouteAdapter;

import app.update.ResultStore;

import base.BaseFragment;

import app.map.RouteMapFragment;

import metro.ui.MetroSubFragment;

import app.ui.InfoFragment;

import app.info.RouteText;

public class RouteFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView routeRecycler;
    /**
     * Assigned in loadRoute during onCreateView. The adapter and the leg toggles in onClick read
     * the same Leg objects, so changing shownStops here changes what the list draws.
     */
    private Route route;


    private RouteAdapter adapter;

    /**
     * Each leg's shownStops is reset to "0", so every leg starts collapsed, including after prev
     * or next recreates the screen.
     */
    private void loadRoute() {
        route = RouteText.currentRoute();
        for (Leg leg : route.legs) {
            leg.shownStops = "0";
        }
    }

    private void setupRecyclerView() {
        routeRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupAdapter() {
        adapter = new RouteAdapter(this, route);
        routeRecycler.setAdapter(adapter);
    }

    /**
     * Choice 0 sends the share text as a message. Any other choice sends it as mail with an empty
     * recipient and the share title as subject. The dialog is dismissed after either choice.
     */
    private void onShareChosen(DialogInterface dialog, int which) {
        if (which == 0) {
            AppConfig.sendMessage(activity, RouteText.shareText());
        } else {
            AppConfig.sendMail(
                    activity, "", RouteText.shareTitle(), RouteText.shareText());
        }
        dialog.dismiss();
    }

    public static RouteFragment newInstance() {
        Bundle args = new Bundle();
        RouteFragment fragment = new RouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The share branch does not return. It falls through the id chain, matches nothing there,
     * leaves f null and exits at the final check. Prev is refused when RouteText.isFirstStop() is
     * true, and next is refused when RouteText.isLastRoute() is true.
     */
    @Override
    public void onClick(View v) {
        BaseFragment f = null;
        int index;
        if (v.getId() == R.id.toolbar_button) {
            String title = TransitData.getLangName("Share");
            CharSequence[] items = {TransitData.getLangName("Message"), TransitData.getLangName("Mail")};

            // The -1 checked item leaves no option preselected, so the first tap on an option
            // sends it.
            DialogHelper.createDialog(activity, title, null).
                    setSingleChoiceItems(items, -1, this::onShareChosen).
                    setNegativeButton(TransitData.getLangName("Cancel"), null).
                    show();
        }
        if (v.getId() == R.id.route_header_prev) {
            if (RouteText.isFirstStop()) return;
            index = ResultStore.resultIndex - 1;
            ResultStore.resultIndex = index;
            replaceFragment(RouteFragment.newInstance());
        } else if (v.getId() == R.id.route_header_next) {
            if (RouteText.isLastRoute()) return;
            index = ResultStore.resultIndex + 1;
            ResultStore.resultIndex = index;
            replaceFragment(RouteFragment.newInstance());
        } else if (v.getId() == R.id.route_header_metro) {
            f = MetroSubFragment.newInstance(1, null);
        } else if (v.getId() == R.id.route_header_map) {
            f = RouteMapFragment.newInstance();
        } else if (v.getId() == R.id.route_line_time_open) {
            // The view tag holds the leg index. Opening sets shownStops to the stop count written
            // as a string: a leg with 5 stops gets "5". Closing sets it back to "0". Both branches
            // refresh the whole list and return before any navigation.
            Leg leg = route.legs.get((int) v.getTag());
            leg.shownStops = Integer.toString(leg.stops.size());
            adapter.notifyDataSetChanged();
            return;
        } else if (v.getId() == R.id.route_line_time_close) {
            Leg leg = route.legs.get((int) v.getTag());
            leg.shownStops = "0";
            adapter.notifyDataSetChanged();
            return;
        } else if (v.getId() == R.id.route_station_layout_info) {
            // The tag holds the station name, and the name is resolved to a station before its id
            // is passed to InfoFragment.
            String name = (String) v.getTag();
            Station station = TransitData.findStationByName(name);
            f = InfoFragment.newInstance(station.id, 1);
        }
        if (f == null) return;
        showFragment(f);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // loadRoute runs before setupAdapter, because the adapter is constructed with the route.
        loadRoute();
        View view = inflater.inflate(R.layout.fragment_route, container, false);
        routeRecycler = view.findViewById(R.id.route_recycler_view);

        setupToolbarWithButton(view, true, RouteText.routeTitle(), TransitData.getLangName("Share"), this);

        setupRecyclerView();
        setupAdapter();

        ((MainActivity) activity).onRouteShown();
        return view;
    }
}

/*
 * Runs the app's single screen: start-up loading in onCreate, then four tab roots kept in one
 * container and a back stack of pushed screens in another. selectTab swaps which root is visible,
 * while push and pop change the stack. topScreen picks whichever of the two is in front, and Back
 * handling, isTopScreen and the stack listener all consult it. The shared index of TAB_IDS,
 * TAB_KEYS and tabs ties each button to its root. Result and route screens report through
 * onResultShown and onRouteShown, which share one counter for interstitial ads.
 */
package com.jalvovia.metromantb;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.interstitial.InterstitialActivity;
import app.core.TransitData;
import app.map.CityMapFragment;
import app.screens.SearchFragment;
import app.ui.StationFragment;
import app.update.AppPreferences;
import app.update.ResultStore;
import app.update.UpdateChecker;
import app.util.AppContext;
import base.BaseFragment;
import metro.ui.MetroMapFragment;

/**
 * Main screen: four tabs (Search, Station, Metro, Map) whose roots stay alive and are shown or
 * hidden, and a stack of screens opened over the tabs. Back closes the top screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Parallel to TAB_KEYS and to tabs: index i is the same tab in all three, so their lengths
     * must stay equal.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_search, R.id.main_tab_station, R.id.main_tab_metro, R.id.main_tab_map};
    private static final String[] TAB_KEYS = {"Search", "Station", "Metro", "Map"};

    private final BaseFragment[] tabs = new BaseFragment[4];
    /**
     * Index into tabs; it starts at 0, so Search is shown first, and buildTabs keeps the chosen
     * tab across a rebuild.
     */
    private int currentTab;
    // Result and route screens shown, for the interstitial interval from the server config.
    private int shownCount;
    /**
     * Back stack size seen at the last change; onStackChanged compares against it to tell a close
     * from an open.
     */
    private int stackSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start-up work: context, saved settings, the chosen city's data, the update lookup.
        AppContext.init(this);
        AppPreferences.loadAll();
        ResultStore.reloadData(this, null, null);
        UpdateChecker.init();

        setContentView(R.layout.activity_main);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = findViewById(TAB_IDS[i]);
            // The labels are looked up only after the start-up calls above have reloaded the data.
            tab.setText(TransitData.getLangName(TAB_KEYS[i]));
            tab.setOnClickListener(v -> selectTab(index));
        }
        buildTabs();
        updateTabColors();
        // Registered after the tabs exist, since the listener calls topScreen, which may fall back
        // to tabs[currentTab].
        getSupportFragmentManager().addOnBackStackChangedListener(this::onStackChanged);
    }

    /** The tab roots, built from the loaded city's data; called again when the data is reloaded. */
    public void buildTabs() {
        // One transaction both removes the old roots and adds the new ones, so the container never
        // ends up holding two sets.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment old : tabs) {
            if (old != null) {
                transaction.remove(old);
            }
        }
        tabs[0] = SearchFragment.newInstance();
        tabs[1] = StationFragment.newInstance();
        tabs[2] = MetroMapFragment.newInstance();
        tabs[3] = CityMapFragment.newInstance();
        for (int i = 0; i < tabs.length; i++) {
            transaction.add(R.id.main_tab_container, tabs[i]);
            // Every root is added, but only currentTab's stays visible; the rest are hidden, not
            // detached, so their state is kept.
            if (i != currentTab) {
                transaction.hide(tabs[i]);
            }
        }
        // commitNow applies the change before returning, so tabs[currentTab] is attached when
        // topScreen or selectTab next uses it.
        transaction.commitNow();
    }

    public void selectTab(int index) {
        // Reselecting the visible tab does nothing, which also avoids hiding and showing the same
        // root.
        if (index == currentTab) {
            return;
        }
        int previous = currentTab;
        currentTab = index;
        // Touches only the outgoing and incoming roots, since the other two are already hidden.
        getSupportFragmentManager().beginTransaction().hide(tabs[previous]).show(tabs[index]).commitNow();
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            TextView tab = findViewById(TAB_IDS[i]);
            // The selected tab gets the filled style with white text, the others the plain one.
            tab.setBackgroundColor(i == currentTab ? Color.parseColor("#1E88E5") : Color.parseColor("#ECEFF1"));
            tab.setTextColor(i == currentTab ? Color.WHITE : Color.parseColor("#37474F"));
        }
    }

    /** The screen in front: the last one opened, or the current tab's root. */
    public BaseFragment topScreen() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = manager.findFragmentById(R.id.main_container);
        // Pushed screens are added rather than replaced, so the container's most recently added
        // fragment is the front one. With an empty back stack, whatever sits in main_container is
        // ignored.
        return manager.getBackStackEntryCount() > 0 && top instanceof BaseFragment ? (BaseFragment) top : tabs[currentTab];
    }

    public boolean isTopScreen(BaseFragment fragment) {
        return topScreen() == fragment;
    }

    public void push(BaseFragment fragment) {
        // add keeps the screens below in place, and addToBackStack lets pop and Back undo this.
        // commit is asynchronous, so topScreen reflects the new screen only after the transaction
        // runs.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void pop() {
        // Also asynchronous; onStackChanged runs once the removal is done.
        getSupportFragmentManager().popBackStack();
    }

    /** A newly opened screen reports itself in onResume; one uncovered by a close is told here. */
    private void onStackChanged() {
        int size = getSupportFragmentManager().getBackStackEntryCount();
        BaseFragment top = topScreen();
        // Only a shrinking stack counts: going from 2 to 1 tells the screen now on top, while a
        // push from 1 to 2 is left to the new screen. isResumed skips the call while that screen
        // is not resumed.
        if (size < stackSize && top.isResumed()) {
            top.dispatchVisible();
        }
        // Updated on every change, pushes included, so the next comparison starts from the current
        // count.
        stackSize = size;
    }

    @Override
    public void onBackPressed() {
        // The front screen may consume Back first; only if it declines does the stack or the
        // activity react.
        if (topScreen().handleBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            // With an empty stack and a root that declined, the activity's default Back handling
            // runs.
            super.onBackPressed();
        }
    }

    public void onResultShown() {
        countShown();
    }

    public void onRouteShown() {
        countShown();
    }

    /** Every googleCount-th result or route screen asks for an interstitial ad. */
    private void countShown() {
        shownCount++;
        // A googleCount of zero or less turns ads off and keeps the modulo from dividing by zero.
        // With googleCount 3, the 3rd, 6th and 9th screens ask for an ad; the count lives only as
        // long as this activity instance.
        if (AppPreferences.googleCount > 0 && shownCount % AppPreferences.googleCount == 0) {
            new InterstitialActivity(this);
        }
    }
}

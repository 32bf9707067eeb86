/*
 * Checks that the app comes up the way its host starts it, through Launcher: the splash leads to
 * the main screen, and the screen text is read back as one newline-joined string. The tests cover
 * the first tab's labels, the English fallback for a device language that has no tables, and the
 * screen each bottom tab opens. Every test builds a fresh splash and main activity.
 */
package com.jalvovia.metromantb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.map.CityMapFragment;
import app.ui.StationFragment;
import java.util.Locale;
import metro.ui.MetroMapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashOpensTheSearchTabOfTheBundledCity() {
        String texts = Launcher.visibleTexts(Launcher.start().getWindow().getDecorView());
        // Each label is matched with its trailing newline. That newline ends one TextView's text
        // in visibleTexts, so "Dep" only passes if some visible text ends in "Dep".
        for (String text : new String[] {"Testburg", "Dep", "Arr", "Time", "Search"}) {
            assertTrue(text + " in " + texts, texts.contains(text + "\n"));
        }
    }

    @Test
    public void aDeviceLanguageWithoutTablesFallsBackToEnglish() {
        Locale device = Locale.getDefault();
        // French stands in for a language the bundled city lacks. The city name and a station name
        // must still show in English.
        Locale.setDefault(Locale.FRENCH);
        try {
            MainActivity main = Launcher.start();
            assertTrue(Launcher.visibleTexts(main.getWindow().getDecorView()).contains("Testburg\n"));
            main.selectTab(1);
            // Runs the work that selecting a tab posts to the main looper, so the station screen
            // is in place before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Launcher.visibleTexts(main.topScreen().getView()).contains("Aston\n"));
        } finally {
            // Restores the JVM-wide default locale so later tests in the same process keep the
            // device language.
            Locale.setDefault(device);
        }
    }

    @Test
    public void eachTabOpensItsScreen() {
        MainActivity main = Launcher.start();
        Class<?>[] roots = {StationFragment.class, MetroMapFragment.class, CityMapFragment.class};
        // Tabs are numbered from 1, so roots[tab - 1] pairs tab 1 with StationFragment, tab 2 with
        // MetroMapFragment and tab 3 with CityMapFragment.
        for (int tab = 1; tab <= 3; tab++) {
            main.selectTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(roots[tab - 1].isInstance(main.topScreen()));
            assertTrue(main.topScreen().getView().isShown());
        }
    }
}

/*
 * Brings the app up as a test harness: it runs the splash, takes the intent the splash fires, and
 * starts MainActivity with it. It also collects every shown text of a view tree into one string.
 * The static store of chosen stations is reset first, because the tests share one JVM.
 * AppStartTest, Ui and MetroJobsTest all start from start(), and they read screens through
 * visibleTexts.
 */
package com.jalvovia.metromantb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.update.ResultStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does (README: Start): SplashActivity, then the MainActivity it
 * opens, and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** The splash screen, its ad answer, and the main screen it starts. */
    public static MainActivity start() {
        // A new process has no stations being chosen; the app's statics outlive a test here.
        ResultStore.depStation = ResultStore.arrStation = null;
        // setup() drives the splash through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Drains the main looper so whatever the splash posts, such as starting the next screen,
        // has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records a started activity and does not launch it, so the recorded
        // intent is replayed by hand on the next line. If the splash started nothing, this is
        // null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Second drain, so that work MainActivity posts while it builds its first tab is done
        // before callers look at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The visible texts of the view tree, in drawing order. */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        // isShown() is false if the view or any ancestor is not visible, so hidden screens add
        // nothing. Empty TextViews are skipped, so no blank lines appear.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child-index order, so a parent's own text comes before its
                // children's. Every text ends in '\n', which is why callers match "Name\n".
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    @Test
    public void run() {
        // Prints the first screen for a person to read; it makes no assertion.
        System.out.print(visibleTexts(start().getWindow().getDecorView()));
    }
}

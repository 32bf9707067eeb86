/*
 * Acts for a user in the tests: it clicks views, taps list rows with real touch events, and reads
 * the current top screen. Every action drains the main looper afterwards, so handlers the app
 * posts have run before the next step. All lookups go through main.topScreen().
 */
package com.jalvovia.metromantb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** What a user does in the tests: taps, list taps, and reading the screen in front. */
public class Ui {
    public static void idle() {
        // Drains only tasks already due on the main looper. Delayed tasks wait until the clock is
        // advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(MainActivity main, int id) {
        // The id is looked up only inside the top screen's view, so an id that screen lacks throws
        // a NullPointerException.
        main.topScreen().getView().findViewById(id).performClick();
        idle();
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) main.topScreen().getView().findViewById(id)).getText().toString();
    }

    /** Lays a list out on a tall screen, so that its rows exist. */
    public static RecyclerView list(MainActivity main, int id) {
        RecyclerView list = main.topScreen().getView().findViewById(id);
        // Views in these tests have no real window size, so the list is given an exact 480 by 4000
        // px box. That makes its layout manager bind every row that fits, and findViewByPosition
        // can then see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** A finger tap on the list row at the adapter position. */
    public static void tapRow(MainActivity main, int listId, int position) {
        RecyclerView list = list(main, listId);
        // Null if the position is beyond the rows laid out in the 4000 px box.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's position is relative to the list, which is the coordinate space the list's
        // touch events use, so the tap lands in the row's centre.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 10 ms apart read as a tap rather than a long press or
        // a scroll, so the row's touch handling runs as it would for a finger.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click the tap caused finish, such as opening a screen or changing the list.
        idle();
    }

    public static String screen(MainActivity main) {
        return Launcher.visibleTexts(main.topScreen().getView());
    }
}

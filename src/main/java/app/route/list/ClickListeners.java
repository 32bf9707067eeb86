/*
 * Watches touches on a RecyclerView through a GestureDetector. When a touch ends as a single tap
 * over a row, it passes that row's view and adapter position to the listener. It only observes the
 * events and never intercepts them, so scrolling and the row's own clicks behave as usual.
 */
package app.route.list;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a list row with its adapter position. The touch is not consumed, so views in
 * the row keep their own click listeners.
 */
public class ClickListeners implements RecyclerView.OnItemTouchListener {
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final ItemClickListener listener;
    private final GestureDetector detector;

    public ClickListeners(Context context, ItemClickListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes detector.onTouchEvent report the tap on its up event, which
                // is what triggers the callback.
                return true;
            }
        });
        // Every tap counts; a quick second tap is not a double tap here.
        this.detector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && detector.onTouchEvent(e)) {
            // The position is RecyclerView.NO_POSITION when the child has no adapter position, so
            // the listener should check it.
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

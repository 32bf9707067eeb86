/*
 * Supplies each screen with its host activity, toolbar setup, navigation, messages and a
 * visibility signal. Visibility comes from two paths: onResume when MainActivity reports the
 * screen on top, and onHiddenChanged when a hidden screen is shown again while resumed. Both paths
 * go through dispatchVisible, which runs the one-time lazy init before the first visible callback.
 * Navigation and visibility cast the activity to MainActivity, so screens must be hosted there.
 * The progress and error helpers post to the UI thread so that worker threads can call them.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;

/**
 * Base of every screen: the host activity, the toolbar (R.layout.toolbar included in each
 * layout), navigation through MainActivity, messages and progress, and the hooks MainActivity
 * calls (first show, each show, back).
 */
public class BaseFragment extends Fragment {
    // The attached activity, under the three names the screens use.
    protected AppCompatActivity activity;
    protected Context context;
    protected AppCompatActivity host;

    private boolean lazyInitDone;
    private AlertDialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not an AppCompatActivity fails here with ClassCastException.
        this.activity = (AppCompatActivity) context;
        this.context = context;
        this.host = this.activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forwards to the one-argument hook so subclasses need not take the view.
        onViewCreated(savedInstanceState);
    }

    /** Each time the view is created, after onCreateView. */
    public void onViewCreated(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed screen that sits under another one is not announced as visible.
        if (((MainActivity) activity).isTopScreen(this)) {
            dispatchVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers tab switches, which hide and show screens without resuming them; a screen not yet
        // resumed waits for onResume.
        if (!hidden && isResumed()) {
            dispatchVisible();
        }
    }

    /** Called when this screen comes into view: the first time onLazyInitView, then each time onFragmentVisible. */
    public void dispatchVisible() {
        // The flag lives only in this instance, so a new instance of the same screen runs the lazy
        // init again.
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(null);
        }
        onFragmentVisible();
    }

    /** Once, the first time the screen is shown. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** Each time the screen becomes visible (tab switch, or a screen above it closed). */
    public void onFragmentVisible() {
    }

    /** Back pressed while this screen is on top; true when consumed. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Back on a tab root: not consumed, so the app closes. */
    public boolean onRootBackPressed() {
        return false;
    }

    // ---------- Toolbar

    public void initToolbar(View view, boolean showBack, CharSequence title) {
        ImageView back = view.findViewById(R.id.toolbar_back);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        // Back in the toolbar pops the top screen through MainActivity.
        back.setOnClickListener(v -> pop());
        TextView titleView = view.findViewById(R.id.toolbar_title);
        titleView.setText(title);
    }

    /** Toolbar of a pushed screen without a title. */
    public void bindView(View view) {
        initToolbar(view, true, null);
    }

    public void setupToolbarWithButton(View view, boolean showBack, CharSequence title, String buttonText, View.OnClickListener listener) {
        initToolbar(view, showBack, title);
        TextView button = view.findViewById(R.id.toolbar_button);
        button.setVisibility(View.VISIBLE);
        button.setText(buttonText);
        button.setOnClickListener(listener);
    }

    public void initSearchToolbar(View view, boolean showBack, String hint, SearchView.OnQueryTextListener listener) {
        initToolbar(view, showBack, null);
        // The search field takes the title's place.
        view.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        SearchView searchView = view.findViewById(R.id.toolbar_search);
        searchView.setVisibility(View.VISIBLE);
        // Not iconified, so the field is open and ready for typing at once.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(hint);
        searchView.setOnQueryTextListener(listener);
    }

    // ---------- Navigation

    /** Opens a screen over this one. */
    public void showFragment(BaseFragment fragment) {
        ((MainActivity) activity).push(fragment);
    }

    /** Opens a screen from a tab root, over the tab bar. */
    public void startFromParent(BaseFragment fragment) {
        // Same as showFragment here.
        showFragment(fragment);
    }

    /** Replaces this screen, without a new back entry. */
    public void replaceFragment(BaseFragment fragment) {
        ((MainActivity) activity).pop();
        ((MainActivity) activity).push(fragment);
    }

    public void pop() {
        ((MainActivity) activity).pop();
    }

    // ---------- Messages and progress (the last three may be called from a worker thread)

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showStatus(String text) {
        // Must run on the UI thread; the user cannot cancel the dialog, so hideProgress must close
        // it.
        progressDialog = new AlertDialog.Builder(context).setMessage(text).setCancelable(false).show();
    }

    public void setProgressText(String text) {
        // Posted to the UI thread; the null check skips the update when no dialog is showing.
        activity.runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.setMessage(text);
            }
        });
    }

    public void hideProgress() {
        activity.runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the reference makes a second call do nothing.
                progressDialog = null;
            }
        });
    }

    public void showError(Exception e) {
        // Shows the exception's message, or its toString when it has none.
        activity.runOnUiThread(() -> showMessage(String.valueOf(e.getMessage() != null ? e.getMessage() : e)));
    }

    public void hideKeyboard() {
        // Does nothing before the view exists or after it is gone.
        View view = getView();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard when a list starts to be dragged. */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a user drag hides the keyboard; a settling fling or a scroll started from
                // code does not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        };
    }
}

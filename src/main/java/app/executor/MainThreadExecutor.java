/*
 * Runs each submitted task on the Android main thread by posting it to a handler bound to the main
 * looper; the single enum constant is the shared instance.
 */
package app.executor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executes tasks on the main thread.
 */
public enum MainThreadExecutor implements Executor {

INSTANCE; /// Singleton instance.

    @SuppressLint("ThreadPoolCreation")
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Override
    public void execute(Runnable command) {
        // The task is queued, not run inline, so it runs after the caller returns, even when the
        // caller is already on the main thread.
        mainHandler.post(command);
    }

}

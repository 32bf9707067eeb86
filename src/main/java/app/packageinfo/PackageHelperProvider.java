/*
 * Hands out a single process-wide PackageHelper, created lazily on the first request under the
 * instance lock.
 */
package app.packageinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public class PackageHelperProvider {
    private static final PackageHelperProvider instance = new PackageHelperProvider();

    @Nullable
    private PackageHelper helper = null;

    @NonNull
    public static PackageHelper getPackageHelper(@NonNull Context context) {
        return instance.ensurePackageHelper(context);
    }

    @NonNull
    @VisibleForTesting
    public final synchronized PackageHelper ensurePackageHelper(@NonNull Context context) {
        if (helper == null) {
            // Later calls ignore their context and return the first helper; the application
            // context is preferred, falling back to the given one when it is null.
            Context appContext = (context.getApplicationContext() != null) ?
                    context.getApplicationContext() : context;
            helper = new PackageHelper(appContext);
        }
        return helper;
    }
}

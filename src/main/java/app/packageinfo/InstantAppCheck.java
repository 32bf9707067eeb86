/*
 * Reports whether the app runs as an instant app, caching one answer per application context. Oreo
 * and later ask the package manager; older releases check whether a runtime class can be loaded.
 */
package app.packageinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.platform.SdkVersion;

public class InstantAppCheck {

    @Nullable
    private static Boolean cachedInstantFlag;

    private static Context appContext;

    public static synchronized boolean isInstantApp(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        // Reuse the cached flag only when it was computed for this very application context
        // object.
        if (appContext != null && cachedInstantFlag != null && appContext == applicationContext) {
            return cachedInstantFlag;
        }
        cachedInstantFlag = null;
        if (SdkVersion.isAtLeastOreo()) {
            cachedInstantFlag = applicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantFlag = true;
            } catch (ClassNotFoundException e) {
                cachedInstantFlag = false;
            }
        }
        appContext = applicationContext;
        return cachedInstantFlag;
    }
}

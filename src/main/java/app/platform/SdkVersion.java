/*
 * Tells whether the running Android release is at least Oreo or at least KitKat by comparing
 * SDK_INT.
 */
package app.platform;

import android.os.Build;

public class SdkVersion {
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

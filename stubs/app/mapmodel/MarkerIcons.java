/* Stand-in for the maps SDK's marker image factory, under the name the app uses. */
package app.mapmodel;

import android.graphics.Bitmap;

public class MarkerIcons {
    public static Ordering fromBitmap(Bitmap bitmap) {
        return new Ordering(bitmap);
    }
}

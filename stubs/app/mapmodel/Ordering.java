/* Stand-in for the maps SDK's marker image, under the name the app uses. */
package app.mapmodel;

import android.graphics.Bitmap;

public class Ordering {
    public final Bitmap bitmap;

    public Ordering(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

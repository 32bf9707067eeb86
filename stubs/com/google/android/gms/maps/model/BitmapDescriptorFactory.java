/* Stand-in for the maps SDK's marker image factory. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        // The SDK fails here until the maps library is initialized; this stub wraps the bitmap at
        // any time.
        return new BitmapDescriptor(bitmap);
    }
}

/* Stand-in for the maps SDK's marker image. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    /**
     * The SDK's BitmapDescriptor exposes no bitmap; this one keeps it readable.
     */
    public final Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

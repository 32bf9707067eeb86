/*
 * Stand-in for the maps SDK's SupportMapFragment (a map renderer, not rebuilt here): it shows a
 * plain placeholder view and hands the app a GoogleMap that keeps the camera, markers and lines it
 * is given, so that they can be read.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    /**
     * Unlike the SDK, which keeps its map private, one GoogleMap is made with the fragment and
     * handed to every callback.
     */
    public final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.parseColor("#CFD8DC"));
        return placeholder;
    }

    /** Like the SDK, answers later on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}

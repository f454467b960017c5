/* Stand-in for the Google Maps SDK (Play services cannot run here): the fragment that holds a map
 * (declared in layouts as a <fragment>). Its view is the stand-in map view; getMapAsync hands
 * the map over on the main thread once the view exists. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurfaceView surface = new MapSurfaceView(inflater.getContext());
        map = new GoogleMap(surface);
        deliverMap();
        return surface;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (map != null && !callbacks.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    while (map != null && !callbacks.isEmpty()) {
                        callbacks.remove(0).onMapReady(map);
                    }
                }
            });
        }
    }
}

package com.fenlara.m2acore.maps;

import java.util.ArrayList;

/**
 * Receives, on the main thread, the marker options built in the background for a list of POIs.
 * M is the map SDK's own marker options class.
 */
public interface LMPoisLoadable<M> {

    void poisLoadedCallback(ArrayList<M> markerOptionsList);
}

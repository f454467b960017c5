package com.fenlara.wikitudelib;

public class EvvivoConstants {

    /**
     * The AR world page, a path in the app's assets. It defines World.loadPoisFromJsonData and
     * World.removeMarker and sends myId, messagePoiDistance and loaded_pois back.
     */
    public static final String WORLD_URL = "evvivo/world/index.html";
}

package com.fenlara.m2acore.maps;

import com.fenlara.m2acore.maps.models.LMMapStyle;

/**
 * A map whose look can be changed: the style parsed from the tab options, and the map type
 * chosen by the user (normal or satellite).
 */
public interface LMMapCustomizable {

    void retrieveMapTypeCallback(LMMapStyle mapStyle);

    void setSatelliteType();

    void setNormalType();
}

package com.fenlara.lib.map;

/**
 * The general part of a map tab's options (Gson bean): the style id, which can hide the top bar,
 * and the augmented reality flag.
 */
public class MapStyleBean {

    private String styleId;

    private String augmentedReality;

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getAugmentedReality() {
        return augmentedReality;
    }

    public void setAugmentedReality(String augmentedReality) {
        this.augmentedReality = augmentedReality;
    }
}

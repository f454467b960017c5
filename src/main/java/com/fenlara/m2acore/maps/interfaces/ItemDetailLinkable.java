package com.fenlara.m2acore.maps.interfaces;

/**
 * Implement this in the map's host to open the detail of the item behind a tapped info window.
 */
public interface ItemDetailLinkable {

    /**
     * @param id Key of the item to open
     */
    void linkOnItemDetail(String id);
}

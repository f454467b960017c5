package com.fenlara.m2acore.maps.presenters;

/**
 * Implemented by a map's host (activity or parent fragment) so the map fragment can reach the
 * presenter of the surrounding views.
 */
public interface MapPresenterRecoverable {

    MapPresenter getMapPresenter();
}

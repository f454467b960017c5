package com.fenlara.m2acore.maps.presenters;

/**
 * Presenter of the views around a map (top bar, buttons). Offline maps use the richer
 * MapOfflinePresenter.
 */
public interface MapPresenter {
}

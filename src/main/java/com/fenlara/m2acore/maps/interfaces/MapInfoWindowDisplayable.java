package com.fenlara.m2acore.maps.interfaces;

import androidx.annotation.Nullable;

import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.models.LMPoiItem;

/**
 * Implement this class if you want to display a information window on a Marker.
 * Is recommended to use this object with a viewHolder to reuse views (and save
 * many many resources).
 */
public interface MapInfoWindowDisplayable {

    /**
     * Get a info window for the selected item.
     * Call this method to set up your info windows for a specific LMPoiItem.
     * Recommendation of reusable views goes here. View objects are slow to inflate and instantiate, advice the use
     * of ViewHolders for this case.
     *
     * @param lmPoiItem POi to set up info window
     * @return A valid {@link LMMapInfoViewHolder} object.
     */
    @Nullable
    LMMapInfoViewHolder getInfoWindow(LMPoiItem lmPoiItem);
}

package it.lastminute.onlinemaps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.fenlara.m2acore.maps.LMPoisLoadable;

/**
 * Receives the Google Maps marker options built for a list of POIs.
 */
public interface OnPoisLoadable extends LMPoisLoadable<MarkerOptions> {
}

/* Stand-in for the Google Maps SDK (Play services cannot run here): receives the map once its
 * fragment has a view. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

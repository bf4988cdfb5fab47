// Stand-in for Google Maps (its renderer needs Google Play services and Google's tiles).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

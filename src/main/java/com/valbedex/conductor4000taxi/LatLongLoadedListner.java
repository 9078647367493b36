/*
 * Callback contract taking a list of LatLng points; implementers decide how to use them.
 */
package com.valbedex.conductor4000taxi;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface LatLongLoadedListner {
    void LatLongs(ArrayList<LatLng> latLongs);
}

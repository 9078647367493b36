package com.valbedex.conductor4000taxi;

import android.location.Location;

/**
 * Recibe cada nueva ubicación obtenida.
 */

public interface OnNewLocationListener {
    public void onNewLocationReceived(Location loc);
}

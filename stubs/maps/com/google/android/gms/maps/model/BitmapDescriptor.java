// Stand-in for Google Maps (play-services-maps), used because the real one draws only through
// Google Play services, which Robolectric lacks. Only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * What a marker icon is: the default pin in a hue, or a drawable resource.
 */
public final class BitmapDescriptor {
    final float hue;
    final int recurso;

    BitmapDescriptor(float hue, int recurso) {
        this.hue = hue;
        this.recurso = recurso;
    }
}

// Stand-in for Google Maps (play-services-maps), used because the real one draws only through
// Google Play services, which Robolectric lacks. Only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by GoogleMap.addMarker from its options.
 */
public final class Marker {
    private LatLng position;
    private String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private Object tag;

    public Marker(MarkerOptions opciones) {
        this.position = opciones.getPosition();
        this.title = opciones.getTitle();
        this.snippet = opciones.getSnippet();
        this.icon = opciones.getIcon();
        this.draggable = opciones.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Nothing is drawn here, so there is no info window to hide.
     */
    public void hideInfoWindow() {
    }
}

// Stand-in for Google Maps (play-services-maps), used because the real one draws only through
// Google Play services, which Robolectric lacks. Only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that keeps its markers and camera; nothing is drawn. Camera moves, animated or not, take
 * effect at once.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> marcadores = new ArrayList<Marker>();
    private CameraPosition camara = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0f).build();
    private int tipoMapa = MAP_TYPE_NORMAL;
    private boolean miUbicacion = false;
    private OnMarkerDragListener escuchaArrastre;

    GoogleMap() {
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public Marker addMarker(MarkerOptions opciones) {
        Marker marcador = new Marker(opciones);
        marcadores.add(marcador);
        return marcador;
    }

    public void moveCamera(CameraUpdate update) {
        camara = update.aplicaA(camara);
    }

    public void animateCamera(CameraUpdate update) {
        camara = update.aplicaA(camara);
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }

    public void setMapType(int tipo) {
        this.tipoMapa = tipo;
    }

    public void setMyLocationEnabled(boolean habilitado) {
        this.miUbicacion = habilitado;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.escuchaArrastre = listener;
    }
}

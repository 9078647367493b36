package com.valbedex.cbx;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Ayudante del mapa: busca una direccion escrita y acerca la camara a un punto.
 */
public class MapHelper {
    private GoogleMap mapa;
    private Context contexto;

    public MapHelper(GoogleMap mapa, Context contexto) {
        this.mapa = mapa;
        this.contexto = contexto;
    }

    /**
     * First Geocoder match for the text, or null when nothing is found or the lookup fails.
     */
    public Address getDireccion(String direccionTexto) {
        try {
            Geocoder geocoder = new Geocoder(contexto);
            List<Address> direcciones = geocoder.getFromLocationName(direccionTexto, 1);
            if (direcciones != null && direcciones.size() > 0) {
                return direcciones.get(0);
            }
            Log.d("CBX_debug", "Sin resultados para la direccion:" + direccionTexto);
        } catch (IOException e) {
            Log.d("CBX_debug", "Error funcion getDireccion:" + e.getMessage());
        }
        return null;
    }

    public void zoomToLocation(double lat, double lon) {
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15.3f));
    }
}

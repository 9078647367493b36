package com.valbedex.conductor4000taxi;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map helper under this package's name (FragmentMapaServicio's field type).
 */
public class MapHelper extends com.valbedex.cbx.MapHelper {

    public MapHelper(GoogleMap mapa, Context contexto) {
        super(mapa, contexto);
    }
}

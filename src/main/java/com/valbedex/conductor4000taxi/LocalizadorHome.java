/*
 * Registers a location listener on the best enabled provider at construction and lets callers read
 * that provider's last known position. detener unregisters the listener again. The listener
 * ignores every callback, so registering it only gets the provider producing fixes, and
 * getUltimaUbicacion returns the cached one. Each entry point checks that at least one of fine or
 * coarse location permission is granted, and shows a toast instead when neither is.
 */
package com.valbedex.conductor4000taxi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class LocalizadorHome {

    /**
     * The provider is chosen once with a default Criteria. A provider enabled later is not picked
     * up by this instance.
     */
    LocationManager locManager;
    Criteria criteria;
    String provider;
    LocationListener locListener;
    Context context;

    public LocalizadorHome(Context _context){
        context=_context;

        locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        // true limits the choice to enabled providers. With none enabled, provider is null, no
        // updates are requested and getUltimaUbicacion returns null.
        provider = locManager.getBestProvider(criteria, true);

        locListener  = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
            public void onLocationChanged(Location location) {}
        };

        // This branch runs only when both permissions are missing; either one alone is enough to
        // proceed. Granting permission after construction does not register updates, so a new
        // instance is needed.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("CBX_debug", "No contamos con los permisos necesarios");
            Toast.makeText(context, "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion " +
                    "despues de confirmar los permisos", Toast.LENGTH_LONG).show();
        }else if(provider != null){
            // minTime 0 and minDistance 0 ask for every update the provider delivers.
            locManager.requestLocationUpdates(provider, 0, 0, locListener);
        }

    }

    /**
     * Returns null when neither permission is granted, no provider was enabled or the provider has
     * no fix yet.
     */
    public Location getUltimaUbicacion(){
        Location miUltimaUbicacion=null;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("CBX_debug", "No contamos con los permisos necesarios");
            Toast.makeText(context, "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion " +
                    "despues de confirmar los permisos", Toast.LENGTH_LONG).show();
            return null;
        }
        // Reads only the chosen provider's cache and never waits for a new fix.
        if(provider != null) miUltimaUbicacion=locManager.getLastKnownLocation(provider);
        if(miUltimaUbicacion!=null){
            Log.i("ULTIMA POSICION", "lat="+miUltimaUbicacion.getLatitude()+", lon="+miUltimaUbicacion.getLongitude());
        }

        return miUltimaUbicacion;
    }

    /**
     * Unregisters the listener registered at construction. Call it when location is no longer
     * needed so the provider stops delivering updates.
     */
    public void detener(){
        locManager.removeUpdates(locListener);
    }
}

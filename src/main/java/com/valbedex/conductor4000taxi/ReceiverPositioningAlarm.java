/*
 * Runs a self-rearming location poll that stays alive only while listeners are registered in the
 * static list. Each broadcast first sets the next alarm if the list is non-empty, then reads the
 * last known fix and passes it to a copy of the list. When the list empties, the next broadcast
 * sets no alarm and the chain stops; registering a listener does not itself send a broadcast.
 */
package com.valbedex.conductor4000taxi;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * On each broadcast reads the last known location (GPS first, then network) and hands it to every
 * registered OnNewLocationListener. While there are listeners it sends itself the broadcast again,
 * explicitly, every SrvPositioning.INTERVALO_ALARMA.
 */
public class ReceiverPositioningAlarm extends BroadcastReceiver {
    /**
     * Shared by all instances and guarded by the class lock, which the static synchronized methods
     * also take; null and duplicate listeners are refused.
     */
    private static final List<OnNewLocationListener> escuchas = new ArrayList<OnNewLocationListener>();

    public static synchronized void setOnNewLocationListener(OnNewLocationListener listener) {
        if (listener != null && !escuchas.contains(listener)) {
            escuchas.add(listener);
        }
    }

    public static synchronized void clearOnNewLocationListener(OnNewLocationListener listener) {
        escuchas.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rescheduled before the lookup, so a missing fix or permission does not break the chain.
        programaSiguiente(context);
        Location ubicacion = dameUltimaUbicacion(context);
        if (ubicacion == null) {
            Log.d("CBX_debug", "ReceiverPositioningAlarm sin ubicacion");
            return;
        }
        List<OnNewLocationListener> copia;
        synchronized (ReceiverPositioningAlarm.class) {
            // A listener may unregister itself while being called.
            copia = new ArrayList<OnNewLocationListener>(escuchas);
        }
        for (OnNewLocationListener listener : copia) {
            listener.onNewLocationReceived(ubicacion);
        }
    }

    private void programaSiguiente(Context context) {
        synchronized (ReceiverPositioningAlarm.class) {
            if (escuchas.isEmpty()) {
                return;
            }
        }
        AlarmManager alarmManagerPositioning = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit intent give an equal PendingIntent each time, so a
        // new set replaces any alarm still pending instead of adding another.
        PendingIntent pendingIntentPositioning = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ReceiverPositioningAlarm.class), PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; the broadcast comes at
        // the first wake-up after the interval.
        alarmManagerPositioning.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + SrvPositioning.INTERVALO_ALARMA, pendingIntentPositioning);
    }

    /**
     * null when neither location permission is granted or no provider has a fix.
     */
    private Location dameUltimaUbicacion(Context context) {
        // Either location permission is enough.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("CBX_debug", "No contamos con los permisos necesarios");
            return null;
        }
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locManager == null) {
            return null;
        }
        Location ubicacion = null;
        try {
            // If the GPS call throws, the network provider is not tried and null is returned.
            ubicacion = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (ubicacion == null) {
                ubicacion = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.d("CBX_debug", "Error funcion dameUltimaUbicacion:" + e.getMessage());
        }
        return ubicacion;
    }
}

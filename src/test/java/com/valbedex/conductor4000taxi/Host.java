package com.valbedex.conductor4000taxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

/** The part a phone does and Robolectric lacks: permissions, a GPS fix, a Wi-Fi network, Firebase's init provider. */
public class Host {
    public static final double LAT = 19.4326, LON = -99.1332;

    public static void prepara() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        fijaGps(LAT, LON);
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
    }

    public static void fijaGps(double lat, double lon) {
        ShadowLocationManager slm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            slm.setProviderEnabled(p, true);
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            slm.simulateLocation(l);
        }
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks answer on real threads. */
    public static void espera(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
        fail("la condicion no se cumplio a tiempo");
    }

    /** Free space on the external storage (MainActivity wants at least 7 MB), as a phone has. */
    public static void disco() {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** The phone loses its network: the active network reports no transport. */
    public static void sinRed() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    /** Home2 as LoginOperador starts it after a stored login (plaza 1, plate login, unit allowed). */
    public static Home2 abreHome2(String unidad, String operador) {
        prepara();
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), Home2.class)
                .putExtra("unidad", unidad).putExtra("operador", operador).putExtra("ddonde", 1)
                .putExtra("tipou", 0).putExtra("bloqueado", "1");
        Home2 home = org.robolectric.Robolectric.buildActivity(Home2.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}

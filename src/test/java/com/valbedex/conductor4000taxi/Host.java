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
        olvidaFileProvider();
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

    /**
     * The camera's part: answers the activity's pending ACTION_IMAGE_CAPTURE by writing a small JPEG to its
     * EXTRA_OUTPUT and returning RESULT_OK. The output is the app's FileProvider URI of "pictures"
     * (res/xml/provider_paths: getExternalFilesDir(Pictures)), written as the camera would write it.
     */
    public static void fotoDeCamara(android.app.Activity a) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(pedido.intent.getAction())) fail("no se abrio la camara");
        android.net.Uri salida = pedido.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (!"pictures".equals(salida.getPathSegments().get(0))) fail("salida inesperada " + salida);
        java.io.File f = new java.io.File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), salida.getLastPathSegment());
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures").mkdirs(); // the phone's /sdcard/Pictures
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        shadowOf(a).receiveResult(pedido.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
    }

    /** Each test is a fresh phone with its own storage: FileProvider's static cache (not reset by Robolectric) keeps the last one's roots. */
    public static void olvidaFileProvider() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) { ((java.util.Map<?, ?>) cache.get(null)).clear(); }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** The session row LoginOperador stores at login (APPData id 1), which Home's enHome gate and the stored login read. */
    public static void guardaSesion(String unidad, String operador) {
        android.database.sqlite.SQLiteDatabase db = new OperadoresSQLiteHelper(RuntimeEnvironment.getApplication(), "DBApp4000",
                null, BuildConfig.VERSION_CODE).getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO APPData (id, ddo, unidad, operador, fechaLogin, tpl) VALUES (1, 1, ?, ?, ?, 0)",
                new Object[]{unidad, operador, new java.text.SimpleDateFormat("yyMMdd", java.util.Locale.getDefault()).format(new java.util.Date())});
        db.close();
    }
}

/*
 * Tests the background side of the driver app: the on/off duty toggle in FragmentQR, which
 * schedules or cancels position job 1. They also cover the SrvPositioning job's reports, kept
 * locally when rejected or unanswered, and the alarm that moves the taxi marker on the service
 * map. The rest concern the minute pass on Home2, which uploads queued ratings, stops and ends.
 * Each test starts from `Host.prepara` and ends with `SrvPositioning.detiene`, so no job timer or
 * location listener carries over. `validaGPS` is private, so tests call it by reflection after
 * `arrancaJob` has stopped the job's own timer.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PersistableBundle;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.valbedex.cbx.CBXSQLite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Servidor;

/** On/off duty, position reports and the location broadcast, the minute pass. */
@RunWith(RobolectricTestRunner.class)
public class SegundoPlanoTest {
    static Servidor servidor;
    /**
     * The application, taken fresh in each test's setup.
     */
    Application app;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    @Before public void prepara() {
        Host.prepara();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Stops the position job's timer and listener after every test, including those that never
     * started it.
     */
    @After public void termina() { SrvPositioning.detiene(app); }

    /**
     * Reads column 1 of the first row, so the query must return a row; COUNT(*) always does.
     */
    static int cuenta(String sql) throws Exception {
        try (ResultSet rs = servidor.db().createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void activoEInactivoAgendanYCancelanElReporteDePosicion() throws Exception {
        // Opening Home2 for unit 501 already has job 1 pending.
        Home2 h = Host.abreHome2("501", "101");
        JobScheduler js = app.getSystemService(JobScheduler.class);
        assertNotNull(js.getPendingJob(1));
        h.findViewById(R.id.btnHome37).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment transaction commits on the looper, so the fragment is looked up only after
        // idling.
        FragmentQR qr = (FragmentQR) h.getSupportFragmentManager().findFragmentByTag("FragmentQR");
        // The QR page is loaded for the unit's plate, ABC123.
        assertEquals("https://qr-service.example/sw/qr.php?placa=ABC123&tp=2d", shadowOf(qr.wqr).getLastLoadedUrl());
        assertEquals("Actualmente activo", qr.botonT3.getText().toString());

        // Going inactive cancels job 1.
        qr.botonT3.performClick();
        assertEquals("Ahora está inactivo o fuera de labores", ShadowToast.getTextOfLatestToast());
        assertEquals("Actualmente inactivo", qr.botonT3.getText().toString());
        assertNull(js.getPendingJob(1));

        // Going active again reschedules job 1 with the unit in its extras.
        qr.botonT3.performClick();
        assertEquals("Ahora está activo o en labores", ShadowToast.getTextOfLatestToast());
        assertEquals("501", js.getPendingJob(1).getExtras().getString("unidad"));

        // a service under way keeps the driver on duty and the report scheduled
        servidor.db().createStatement().execute("UPDATE call_ds SET un=501, op=101, stat=10 WHERE id=5011");
        qr.botonT3.performClick();
        assertEquals("No puede cambiar a inactivo. Tiene un servicio sin terminar.", ShadowToast.getTextOfLatestToast());
        assertNotNull(js.getPendingJob(1));
    }

    /**
     * The job started for the unit. Its Timer runs validaGPS at once (no fix yet) and then each real minute: it is
     * cancelled (the listener stays), that first run let end, and the phone given a fix, so a test drives validaGPS itself.
     */
    SrvPositioning arrancaJob(String unidad) throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("unidad", unidad);
        SrvPositioning srv = Robolectric.setupService(SrvPositioning.class);
        srv.onStartJob(parametros(extras));
        ((java.util.Timer) ReflectionHelpers.getStaticField(SrvPositioning.class, "timer")).cancel();
        // Waits up to 5 s for each Timer thread, so the immediate first run, made without a GPS
        // position, has ended.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) t.join(5000);
        // The GPS position is set only after that first run has ended.
        Host.fijaGps(Host.LAT, Host.LON);
        shadowOf(Looper.getMainLooper()).idle();
        return srv;
    }

    /** The JobParameters the system hands the job: its hidden constructor, with the scheduled extras. */
    static JobParameters parametros(PersistableBundle extras) throws Exception {
        Constructor<?> c = null;
        // Takes the last declared constructor with a PersistableBundle parameter.
        for (Constructor<?> k : JobParameters.class.getDeclaredConstructors())
            if (java.util.Arrays.asList(k.getParameterTypes()).contains(PersistableBundle.class)) c = k;
        Class<?>[] tipos = c.getParameterTypes();
        Object[] args = new Object[tipos.length];
        for (int i = 0; i < tipos.length; i++) {
            // Fills each parameter by type: ints get 1 (the job id used here), booleans false,
            // longs 0, anything else null.
            args[i] = tipos[i] == PersistableBundle.class ? extras : tipos[i] == int.class ? 1
                    : tipos[i] == boolean.class ? false : tipos[i] == long.class ? 0L : null;
        }
        c.setAccessible(true);
        return (JobParameters) c.newInstance(args);
    }

    @Test
    public void elJobEnviaLaPosicionLaGuardaSiSeRechazaYLaReenviaDespues() throws Exception {
        SrvPositioning srv = arrancaJob("599");

        // unit 599 unknown to the positions host: CBX_ERROR, the point is kept locally
        ReflectionHelpers.callInstanceMethod(srv, "validaGPS");
        Host.espera(() -> new CBXSQLite(app).getLastGPS() != null);
        String[][] guardadas = new CBXSQLite(app).getLastGPS();
        assertEquals(1, guardadas.length);
        // Column 2 of a kept row holds the latitude.
        assertEquals(Host.LAT, Double.parseDouble(guardadas[0][2]), 1e-6);
        assertEquals(0, cuenta("SELECT COUNT(*) FROM gps WHERE un=599"));

        // the unit is registered; a minute after the kept point the kept one and the live one go, and the kept is cleared
        servidor.db().createStatement().execute("INSERT INTO ata_un (id, etiqueta) VALUES (599, 'XYZ599')");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DBApp4000").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Backdates the kept point by two minutes, so that it is old enough for the next pass to
        // send.
        db.execSQL("UPDATE gps SET fr=date('now','localtime','-2 minutes'), hr=time('now','localtime','-2 minutes')");
        db.close();
        ReflectionHelpers.callInstanceMethod(srv, "validaGPS");
        // The kept point is cleared once sent, and the host then has two rows: the kept one and
        // the live one.
        Host.espera(() -> new CBXSQLite(app).getLastGPS() == null);
        Host.espera(() -> {
            try { return cuenta("SELECT COUNT(*) FROM gps WHERE un=599") == 2; } catch (Exception e) { return false; }
        });
        assertEquals(2, cuenta("SELECT COUNT(*) FROM gps WHERE un=599 AND ABS(lat-19.4326)<1e-6 AND ABS(lon+99.1332)<1e-6"));

        // Turning off the GPS provider makes the listener warn the driver.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No apagues el GPS es necesario para el correcto funcionamiento de la aplicacion.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laUbicacionDelBroadcastMueveElTaxiDelMapa() {
        // With auto-schedule on, alarms fire as the looper clock advances.
        ShadowAlarmManager.setAutoSchedule(true);
        Home2 h = Host.abreHome2("502", "102");
        h.findViewById(R.id.btnHome33).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentServiciosAsignados asignados = (FragmentServiciosAsignados) h.getSupportFragmentManager()
                .findFragmentByTag("FragmentServiciosAsignados");
        ListView lista = asignados.listaServicios;
        // The assigned services load asynchronously; the first one opens its map.
        Host.espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        shadowOf(lista).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentMapaServicio mapa = (FragmentMapaServicio) h.getSupportFragmentManager().findFragmentByTag("FragmentMapaServicio");
        assertEquals(Host.LAT, mapa.taxi.getPosition().latitude, 1e-6);

        // every INTERVALO_ALARMA the receiver hands the new fix to the map
        Host.fijaGps(19.4340, -99.1380);
        // Advancing by one alarm interval makes the receiver deliver the new position to the map's
        // taxi marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SrvPositioning.INTERVALO_ALARMA));
        LatLng taxi = mapa.taxi.getPosition();
        assertEquals(19.4340, taxi.latitude, 1e-6);
        assertEquals(-99.1380, taxi.longitude, 1e-6);
    }

    @Test
    public void laPasadaDelMinutoSubeLoPendienteYAvisaQueEstaEnDomicilio() throws Exception {
        OperadoresSQLite lite = new OperadoresSQLite(app);
        // A rating of 4 for service 5001 is queued locally before Home2 opens.
        lite.calificaServicio("5001", "4");
        lite.cerrar();
        Home2 h = Host.abreHome2("502", "102");
        // Sixty seconds of looper time run one minute pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertEquals(1, cuenta("SELECT COUNT(*) FROM call_ds WHERE id=5001 AND calificacion=4"));
        lite = new OperadoresSQLite(app);
        // With the queue empty, procesosPendientes gives null rather than an empty array.
        assertNull(lite.procesosPendientes());
        lite.cerrar();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Te encuentras en domicilio", shadowOf(aviso).getTitle().toString());

        // offline the pass keeps the queue and turns the header dark red
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Empty network capabilities make the phone look offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        lite = new OperadoresSQLite(app);
        lite.calificaServicio("5001", "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, lite.procesosPendientes().length);
        lite.cerrar();
        // The header turns dark red, rgb(128, 0, 0), while offline.
        assertEquals(Color.rgb(128, 0, 0), ((ColorDrawable) h.findViewById(R.id.LayoutPerfil).getBackground()).getColor());
    }

    // ---------------------------------------------------------------- the minute pass's queued stops and ends

    /** A stop and an end queued offline stay queued while the server does not answer. */
    @Test
    public void sinRespuestaDelServidorLaEscalaYElFinSiguenEnCola() throws Exception {
        OperadoresSQLite lite = new OperadoresSQLite(app);
        // A stop and an end for service 5002 are queued as if they had been made offline.
        lite.escalaLocal("5002", "19.4340", "-99.1380", "0", "19.4326", "-99.1332");
        lite.finalizaLocal("5002", "19.4350", "-99.1390", "1", "19.4340", "-99.1380");
        lite.cerrar();
        Host.abreHome2("503", "103");
        String backend = System.getProperty("backend.example");
        // The backend is pointed at an unreachable address only while the pass runs, and restored
        // in finally.
        System.setProperty("backend.example", "http://127.0.0.1:9");
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        } finally {
            System.setProperty("backend.example", backend);
        }
        lite = new OperadoresSQLite(app);
        // Both entries stay queued: one stop and one end.
        assertEquals(2, lite.procesosPendientes().length);
        lite.cerrar();
    }

    /** The geocoder's answer for a queued stop: a borough as sub-admin area, no locality, no feature name. */
    @Implements(Geocoder.class)
    public static class GeocoderSoloAlcaldia {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.getDefault());
            a.setSubAdminArea("Cuauhtémoc");
            return Collections.singletonList(a);
        }
    }

    /** The stop goes up with the sub-admin area as its borough. */
    @Test
    @Config(shadows = GeocoderSoloAlcaldia.class)
    public void laEscalaEnColaSubeConLaAlcaldiaDelGeocoder() throws Exception {
        OperadoresSQLite lite = new OperadoresSQLite(app);
        lite.escalaLocal("5002", "19.4340", "-99.1380", "0", "19.4326", "-99.1332");
        lite.cerrar();
        Host.abreHome2("503", "103");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The stop is stored with deltext set to the geocoder's sub-admin area.
        assertEquals(1, cuenta("SELECT COUNT(*) FROM call_esca WHERE ds=5002 AND deltext='Cuauhtémoc'"));
    }

    // ---------------------------------------------------------------- the position job's timer, listener and local rows

    /** A second start of the job replaces the first one's timer and location listener; going off duty stops both. */
    @Test
    public void otroArranqueDelJobReemplazaAlAnterior() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("unidad", "501");
        // Two service instances, each started as the system would start the job.
        Robolectric.setupService(SrvPositioning.class).onStartJob(parametros(extras));
        Robolectric.setupService(SrvPositioning.class).onStartJob(parametros(extras));
        // Only one location listener remains registered after the second start.
        assertEquals(1, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
        SrvPositioning.detiene(app);
        assertEquals(0, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) t.join(5000);
        // After detiene and the joins, no Timer thread is left.
        assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count());
    }

    /** Before any fix the minute pass keeps no 0,0 point beside the stored one. */
    @Test
    public void sinFijaNoSeGuardaUnPuntoEnCero() throws Exception {
        CBXSQLite lite = new CBXSQLite(app);
        // One stored point, backdated below so that the pass treats it as old enough to send.
        lite.guardaGPS("19.4326", "-99.1332");
        lite.cerrar();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DBApp4000").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE gps SET fr=date('now','localtime','-2 minutes'), hr=time('now','localtime','-2 minutes')");
        db.close();
        // A service that was never started has no GPS position, and its pass must not store a 0,0
        // point.
        ReflectionHelpers.callInstanceMethod(Robolectric.setupService(SrvPositioning.class), "validaGPS");
        assertEquals(1, new CBXSQLite(app).getLastGPS().length);
    }

    /** A position the positions host does not answer is kept locally. */
    @Test
    public void unaPosicionSinRespuestaSeGuardaLocal() throws Exception {
        SrvPositioning srv = arrancaJob("501");
        String posiciones = System.getProperty("positions.example");
        // With the positions host unreachable, the live point is kept locally; the property is
        // restored in finally.
        System.setProperty("positions.example", "http://127.0.0.1:9");
        try {
            ReflectionHelpers.callInstanceMethod(srv, "validaGPS");
            Host.espera(() -> new CBXSQLite(app).getLastGPS() != null);
        } finally {
            System.setProperty("positions.example", posiciones);
        }
    }
}

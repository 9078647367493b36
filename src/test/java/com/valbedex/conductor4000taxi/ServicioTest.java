/*
 * Robolectric tests that start Home2 as it runs after a stored login, drive its fragments by
 * clicking views and running the main looper, and then check both what is on screen and the rows
 * in the database of a backend Servidor started once for the class. Each test first calls entra,
 * which writes the local APPData row and builds the activity. The rows a test needs are cloned
 * from call_ds row 5001 by servicio, or come from seeded rows for units 503 and 504. Offline tests
 * switch the network off with Host.sinRed and point a system property at a local port where
 * requests fail, restoring it in a finally block.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.Servidor;

/** Taking a service and driving it, through the real fragments inside Home2. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest {
    /**
     * Shared by every test: started once in arranca and stopped in detiene. Each test logs in with
     * a different unit number, so the rows one test adds are not listed for another.
     */
    static Servidor servidor;
    Application app;
    Home2 home;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }
    /**
     * Runs before each test; app is then used both to open the local SQLite database and to build
     * Home2's intent.
     */
    @Before public void prepara() { Host.prepara(); app = RuntimeEnvironment.getApplication(); }

    /** Home2 as LoginOperador starts it after a stored login (its APPData row written as LoginOperador writes it). */
    void entra(int unidad, int tipou) {
        // The APPData row must exist before buildActivity, because setup() runs Home2 through
        // create, start and resume, and Home2 reads the stored login during that pass.
        new OperadoresSQLiteHelper(app, "DBApp4000", null, BuildConfig.VERSION_CODE).getWritableDatabase().execSQL(
                "INSERT INTO APPData (id, ddo, unidad, operador, fechaLogin) VALUES (1, 1, ?, 101, ?)",
                new Object[]{unidad, new OperadoresSQLite(app).fechaActual()});
        // The unit and operator go in as strings while ddonde and tipou are ints; j12 checks that
        // tipou and bloqueado reach FragmentHome3's arguments unchanged.
        Intent i = new Intent(app, Home2.class).putExtra("unidad", "" + unidad).putExtra("operador", "101")
                .putExtra("ddonde", 1).putExtra("tipou", tipou).putExtra("bloqueado", "1");
        home = Robolectric.buildActivity(Home2.class, i).setup().get();
    }

    /**
     * Re-read on every call because each navigation replaces the fragment in content_frame, so a
     * kept reference would go stale.
     */
    Fragment pantalla() { return home.getSupportFragmentManager().findFragmentById(R.id.content_frame); }
    /**
     * Searches only the current fragment's view, so it returns null when that fragment has no such
     * view; laListaVuelveTrasUnaCargaSinServicios relies on this for R.id.list.
     */
    View vista(int id) { return pantalla().getView().findViewById(id); }
    String texto(int id) { return ((TextView) vista(id)).getText().toString(); }
    /**
     * Runs every task that is due now on the paused main looper without moving the clock, so
     * delayed refreshes and polls stay pending until idleFor is used.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Idling after the click lets posted fragment transactions and dialogs finish before the next
     * assertion reads pantalla().
     */
    void clic(int id) { vista(id).performClick(); idle(); }
    void clic(View v) { v.performClick(); idle(); }

    /** The home screen's button, then the row of the list it opens. */
    void abre(int boton, int fila) {
        // Clicking tvInfo in the activity brings back FragmentHome3 from any other screen, so the
        // home button can be found afterwards.
        if (!(pantalla() instanceof FragmentHome3)) { clic(home.findViewById(R.id.tvInfo)); }
        clic(boton);
        ListView l = (ListView) vista(R.id.list);
        // A real row view from the adapter is passed as the clicked view, with position and id
        // both set to fila, so listeners that read the row's contents get one.
        l.performItemClick(l.getAdapter().getView(fila, null, l), fila, fila);
        idle();
    }

    /**
     * Returns the first generated key when the statement created one, otherwise the update count.
     * An INSERT from servicio therefore yields the new service id, while an UPDATE yields the
     * number of rows changed, for example 1.
     */
    static int sql(String sql, Object... p) throws Exception {
        try (PreparedStatement st = servidor.db().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < p.length; i++) st.setObject(i + 1, p[i]);
            int n = st.executeUpdate();
            ResultSet k = st.getGeneratedKeys();
            return k.next() ? k.getInt(1) : n;
        }
    }

    /**
     * Returns the first column of the first row as a string, or null when there is no row; a
     * COUNT(*) query comes back as text such as "1".
     */
    static String valor(String sql, Object... p) throws Exception {
        try (PreparedStatement st = servidor.db().prepareStatement(sql)) {
            for (int i = 0; i < p.length; i++) st.setObject(i + 1, p[i]);
            ResultSet r = st.executeQuery();
            return r.next() ? r.getString(1) : null;
        }
    }

    /** A service like 5001 (pickup ~90 m from the fix) assigned to the unit, with its status and time from now. */
    static int servicio(int unidad, int stat, int minutos) throws Exception {
        // The minutes argument is bound twice because date and time are separate columns. With
        // -80, both are taken from NOW() minus 80 minutes, which puts the pickup in the past,
        // while 120 puts it two hours ahead.
        return sql("INSERT INTO call_ds (un, op, em, fp, stat, fs, hs, dir, gcno, sete, lat, lon, colonia, calle, delegacion,"
                + " cliente, telefono, ref, dest_lat, dest_lon, dest_txt) SELECT ?, 101, em, fp, ?, DATE(NOW() + INTERVAL ? MINUTE),"
                + " TIME(NOW() + INTERVAL ? MINUTE), dir, gcno, sete, lat, lon, colonia, calle, delegacion, cliente, telefono, ref,"
                + " dest_lat, dest_lon, dest_txt FROM call_ds WHERE id=5001", unidad, stat, minutos, minutos);
    }

    /**
     * Only dialogs built through AlertDialog are recorded here; the assignment and logbook dialogs
     * are fetched with ShadowDialog.getLatestDialog instead.
     */
    static AlertDialog alerta() { return ShadowAlertDialog.getLatestAlertDialog(); }


    @Test
    public void j12TomaUnServicioDisponible() throws Exception {
        entra(601, 1);
        // btnHome32 opens the list of available services directly, without choosing a row.
        clic(R.id.btnHome32);
        assertTrue(pantalla() instanceof FragmentServicios);
        ListView l = (ListView) vista(R.id.list);
        assertTrue(l.getCount() >= 2);
        // another driver takes 5012 while its dialog is open
        int fila5012 = fila(((FragmentServicios) pantalla()).respuesta, "5012");
        l.performItemClick(null, fila5012, fila5012);
        idle();
        // The row is reassigned on the server after its dialog opened and before confirmation, so
        // the confirmation has to find it already taken.
        sql("UPDATE call_ds SET un=502, op=102, stat=2 WHERE id=5012");
        clic(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkServicio));
        assertEquals("NO SE PUDO ASIGNAR EL SERVICIO PORQUE YA SE ASIGNÓ A OTRO OPERADOR.",
                shadowOf(alerta()).getMessage().toString());

        int fila5011 = fila(((FragmentServicios) pantalla()).respuesta, "5011");
        l.performItemClick(null, fila5011, fila5011);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.textDir)).getText().toString().startsWith("Av. 5 de Mayo 10"));
        clic(d.findViewById(R.id.btnOkServicio));
        assertEquals("Servicio asignado correctamente.", shadowOf(alerta()).getMessage().toString());
        // On success the server row now carries this unit, 601.
        assertEquals("601", valor("SELECT un FROM call_ds WHERE id=5011"));
        // two hours ahead: back home, still as the electric-fleet driver Home2 was given
        assertTrue(pantalla() instanceof FragmentHome3);
        assertEquals(1, pantalla().getArguments().getInt("tipou"));
        assertEquals("1", pantalla().getArguments().getString("bloqueado"));
    }

    /**
     * Scans the first column of the first ndatos rows for the service id. It throws AssertionError
     * rather than returning -1, so a missing row fails the test with the id in the message.
     */
    static int fila(DatosSW d, String ds) {
        for (int i = 0; i < d.ndatos; i++) if (d.datos[i][0].equals(ds)) return i;
        throw new AssertionError("sin fila " + ds);
    }


    @Test
    public void j13ListaDeAsignadosAbreLaPantallaDeCadaEstatus() throws Exception {
        // Four services for unit 520 with statuses 2, 11, 11 and 20, each 10 minutes later than
        // the one before, so the list shows them in that order after the pre-assigned row.
        int mapa = servicio(520, 2, 120), enServicio = servicio(520, 11, 130), ruta = servicio(520, 11, 140),
                cierre = servicio(520, 20, 150);
        // npt=2 sets the route trip apart from enServicio, which has the same status 11, and sends
        // it to FragmentDesaforo.
        sql("UPDATE call_ds SET npt=2 WHERE id=?", ruta);
        // The pre-assigned 5013 takes row 0 of the list, which is why the cases below start at row
        // 1.
        sql("INSERT INTO preasignado (ds, un, calle, colonia, linea1, linea2, linea3) VALUES (5013, 520, 'Tlalpan', 'Obrera', 'a', 'b', 'c')");
        entra(520, 0);
        Object[][] casos = {{1, FragmentMapaServicio.class, mapa}, {2, FragmentEnServicio.class, enServicio},
                {3, FragmentDesaforo.class, ruta}, {4, FragmentFinServicio.class, cierre}};
        for (Object[] c : casos) {
            abre(R.id.btnHome33, (Integer) c[0]);
            assertEquals(c[1], pantalla().getClass());
            // After a service opens, tvInfo in the activity shows that service's id.
            assertEquals("" + c[2], ((TextView) home.findViewById(R.id.tvInfo)).getText().toString());
        }
        // Row 0 is the pre-assigned service: it leaves the list in place and only shows the toast.
        abre(R.id.btnHome33, 0);
        assertTrue(pantalla() instanceof FragmentServiciosAsignados);
        assertEquals("Este es un servicio pre-asignado y estara disponible hasta que se llene o despues de 18 minutos.",
                ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void j14ElMapaMuestraElServicioYSusMarcadores() throws Exception {
        // Status 2, fifteen minutes ahead, opens the map screen with the arrival button shown.
        servicio(530, 2, 15);
        entra(530, 0);
        abre(R.id.btnHome33, 0);
        FragmentMapaServicio mapa = (FragmentMapaServicio) pantalla();
        assertEquals("Ana López", texto(R.id.textMapaNombre));
        assertEquals("Corporativo Reforma", texto(R.id.textMapaEmpresa));
        assertEquals("Plaza de la Constitución 1, Centro", texto(R.id.textMapaDir));
        assertEquals(View.VISIBLE, vista(R.id.btnEnDomicilio).getVisibility());
        // The map object's private marcadores list is read by reflection; the operator's marker
        // comes first and the taxi's second.
        List<?> marcadores = (List<?>) campo(mapa.mapa, "marcadores");
        assertEquals("Operador", campo(marcadores.get(0), "title"));
        assertEquals("Taxi", campo(marcadores.get(1), "title"));
        assertEquals(Host.LAT, mapa.taxi.getPosition().latitude, 1e-6);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    static Object campo(Object o, String nombre) throws Exception {
        Field f = o.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void j17LlegadaAlDomicilio() throws Exception {
        int ds = servicio(531, 2, 15);
        entra(531, 0);
        abre(R.id.btnHome33, 0);
        // Arriving sets the server status to 10 and marks the service aboard in the local
        // database, which swaps the arrival button for the client button.
        clic(R.id.btnEnDomicilio);
        assertEquals("10", valor("SELECT stat FROM call_ds WHERE id=?", ds));
        assertEquals(View.GONE, vista(R.id.btnEnDomicilio).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.btnMapaCliente).getVisibility());
        assertEquals(ds, new OperadoresSQLite(app).servicioAbordo());
    }

    @Test
    public void j18PasajeroAbordo() throws Exception {
        // Status 10 means arrival was already marked, so the map screen opens showing the client
        // button instead of the arrival button.
        int ds = servicio(532, 10, 5);
        entra(532, 0);
        abre(R.id.btnHome33, 0);
        clic(R.id.btnMapaCliente);
        assertEquals("El cliente está abordo de la unidad", ShadowToast.getTextOfLatestToast());
        assertEquals("11", valor("SELECT stat FROM call_ds WHERE id=?", ds));
        assertTrue(pantalla() instanceof FragmentEnServicio);
        assertEquals("Escala actual: 0", texto(R.id.tvNEscala));
    }


    @Test
    public void j20PasajerosDeRutaAbordanYElViajeInicia() throws Exception {
        // Unit 504 has no servicio call: it opens the seeded route service 5003 with its tele_ruta
        // passengers.
        entra(504, 0);
        abre(R.id.btnHome33, 0);
        assertTrue(pantalla() instanceof FragmentDesaforo);
        assertEquals("Debes seleccionar los kronos que abordan a tu unidad RUTA:R-12", texto(R.id.textView1Desaforo));
        // Each click toggles a passenger. The first sets confirmado=1 and writes the name into t9,
        // the second clears it to 0 and an empty string, and a later selected passenger goes into
        // t92.
        kronos(0);
        assertEquals("1", valor("SELECT confirmado FROM tele_ruta WHERE id=7001"));
        assertEquals("LAURA MENDEZ", valor("SELECT t9 FROM call_ds WHERE id=5003"));
        kronos(0);
        assertEquals("0", valor("SELECT confirmado FROM tele_ruta WHERE id=7001"));
        assertEquals("", valor("SELECT t9 FROM call_ds WHERE id=5003"));
        // Row 2 has not been confirmed in the portal, so it is refused with a toast and nothing is
        // written.
        kronos(2);
        assertEquals("No puedes dar abordo a este kronos porque aun no lo confirman en portal.", ShadowToast.getTextOfLatestToast());
        kronos(0);
        kronos(1);
        assertEquals("OSCAR JIMENEZ", valor("SELECT t92 FROM call_ds WHERE id=5003"));
        // Row 7003 is changed on the server just before continuing. The toast then reports the two
        // passengers selected, and the trip opens as a desaforo service.
        sql("UPDATE tele_ruta SET vale=1 WHERE id=7003");
        clic(R.id.btnContinuarDesaforo);
        assertEquals("Ok. 2 abordo", ShadowToast.getTextOfLatestToast());
        assertTrue(pantalla() instanceof FragmentEnServicio);
        assertEquals("desaforo", pantalla().getArguments().getString("tServicio"));
    }

    /**
     * Same row click as abre but on the passenger list, and without returning home first.
     */
    void kronos(int fila) {
        ListView l = (ListView) vista(R.id.listDesaforo);
        l.performItemClick(l.getAdapter().getView(fila, null, l), fila, fila);
        idle();
    }


    @Test
    public void j21EscalaRegistrada() throws Exception {
        // Unit 503 opens the seeded service 5002, already on its trip, so the stop button is
        // visible.
        entra(503, 0);
        abre(R.id.btnHome33, 0);
        assertEquals(View.VISIBLE, vista(R.id.btnEscala).getVisibility());
        clic(R.id.btnEscala);
        assertEquals("¿Realmente quiere realizar la escala?", shadowOf(alerta()).getMessage().toString());
        clic(alerta().getButton(DialogInterface.BUTTON_POSITIVE));
        // The confirmation's result arrives after the click's idle, so the test waits for the
        // toast instead of asserting at once.
        Host.espera(() -> "Escala realizada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("21", valor("SELECT stat FROM call_ds WHERE id=5002"));
        assertEquals("1", valor("SELECT COUNT(*) FROM call_esca WHERE ds=5002"));
        assertEquals(View.VISIBLE, vista(R.id.btnReanudar).getVisibility());
        // The comment dialog is shown after the stop is saved; choosing item 0 stores its text as
        // that stop's comment.
        AlertDialog comentario = alerta();
        assertEquals("Captura comentario", shadowOf(comentario).getTitle().toString());
        shadowOf(comentario).clickOnItem(0);
        idle();
        assertEquals("A petición del usuario", valor("SELECT comentario FROM call_esca WHERE ds=5002"));
    }

    @Test
    public void j22ReanudaTrasLaEscala() throws Exception {
        // Status 21 together with an open stop row (stat 1) opens the trip screen paused, with the
        // end button hidden.
        int ds = servicio(534, 21, -20);
        sql("INSERT INTO call_esca (ds, escala, stat, fr, hr, lat, lon) VALUES (?, 1, 1, CURDATE(), CURTIME(), 19.43, -99.14)", ds);
        entra(534, 0);
        abre(R.id.btnHome33, 0);
        assertEquals(View.GONE, vista(R.id.btnFinServicio).getVisibility());
        // Resuming sets the service back to 11, closes the stop with stat 2 and shows the end
        // button again.
        clic(R.id.btnReanudar);
        assertEquals("Se reanudó el servició.", ShadowToast.getTextOfLatestToast());
        assertEquals("11", valor("SELECT stat FROM call_ds WHERE id=?", ds));
        assertEquals("2", valor("SELECT stat FROM call_esca WHERE ds=?", ds));
        assertEquals(View.VISIBLE, vista(R.id.btnFinServicio).getVisibility());
    }

    @Test
    public void j23FinDelViajeAbreElCierre() throws Exception {
        int ds = servicio(535, 11, -20);
        entra(535, 0);
        abre(R.id.btnHome33, 0);
        clic(R.id.btnFinServicio);
        assertEquals("¿Realmente quiere registrar el fin del servicio?", shadowOf(alerta()).getMessage().toString());
        clic(alerta().getButton(DialogInterface.BUTTON_POSITIVE));
        Host.espera(() -> pantalla() instanceof FragmentFinServicio);
        assertEquals("" + ds, pantalla().getArguments().getString("servicio"));
        // The test inserted no stop, so the call_esca row with escala 1 and comment "En domicilio"
        // is written by the end itself.
        assertEquals("1", valor("SELECT fin FROM call_ds WHERE id=?", ds));
        assertEquals("En domicilio", valor("SELECT comentario FROM call_esca WHERE ds=? AND escala=1", ds));
        // left unclosed, the ended trip opens from the list on the close screen again
        abre(R.id.btnHome33, 0);
        assertTrue(pantalla() instanceof FragmentFinServicio);
    }

    @Test
    public void j25LibroDeOperacion() throws Exception {
        // The logbook's company title and checkboxes come from row 5001's company, which the clone
        // keeps.
        servicio(536, 11, -20);
        entra(536, 0);
        abre(R.id.btnHome33, 0);
        clic(R.id.btnLibro);
        Dialog libro = ShadowDialog.getLatestDialog();
        TextView titulo = libro.findViewById(android.R.id.title);
        assertEquals(View.VISIBLE, titulo.getVisibility());
        assertEquals("Corporativo Reforma", titulo.getText().toString());
        CheckBox peaje = libro.findViewById(R.id.chkpeaje), camioneta = libro.findViewById(R.id.chkcamioneta);
        assertTrue(peaje.isChecked());
        // The toll box is both checked and disabled, so the driver cannot clear it.
        assertFalse(peaje.isEnabled());
        assertFalse(camioneta.isChecked());
        clic(libro.findViewById(R.id.btnOkServicio));
        assertFalse(libro.isShowing());
    }

    // ---------------------------------------------------------------- offline, timers, Home2's arrival mark

    /** Offline: the assigned service opens from the local copy, and its stops and end go to the queue with their legs. */
    @Test
    public void sinRedElAsignadoSeAbreYSeConduceDeLaCopiaLocal() throws Exception {
        // Eighty minutes in the past, so the first leg of the trip is at least 80 minutes long.
        int ds = servicio(537, 11, -80);
        entra(537, 0);
        abre(R.id.btnHome33, 0);
        assertTrue(pantalla() instanceof FragmentEnServicio);
        // Going home first makes the next open happen after the network is lost, so it must use
        // the local copy.
        clic(home.findViewById(R.id.tvInfo));
        Host.sinRed();
        String backend = System.getProperty("backend.example");
        System.setProperty("backend.example", "http://127.0.0.1:9");
        try {
            abre(R.id.btnHome33, 0);
            assertTrue(pantalla() instanceof FragmentEnServicio);
            assertEquals("Ana López", texto(R.id.tvlinea12));
            assertEquals("Paseo de la Reforma 222", texto(R.id.tvDestinoS));
            // Two stop and resume cycles, then the end: three legs in all, which the three local
            // rows below record.
            for (int i = 0; i < 2; i++) {
                clic(R.id.btnEscala);
                clic(alerta().getButton(DialogInterface.BUTTON_POSITIVE));
                Host.espera(() -> vista(R.id.btnReanudar).getVisibility() == View.VISIBLE);
                clic(R.id.btnReanudar);
                assertEquals("Se reanudó el servició.", ShadowToast.getTextOfLatestToast());
            }
            clic(R.id.btnFinServicio);
            clic(alerta().getButton(DialogInterface.BUTTON_POSITIVE));
            Host.espera(() -> pantalla() instanceof FragmentFinServicio);
        } finally {
            System.setProperty("backend.example", backend);
        }
        OperadoresSQLite local = new OperadoresSQLite(app);
        String[][] escalas = local.escalasLocales("" + ds);
        assertEquals(3, escalas.length);
        assertTrue(Long.parseLong(escalas[0][7]) >= 80); // the first leg's minutes count its hour too
        String[][] cola = local.procesosPendientes();
        // The offline queue keeps the actions in the order they were taken, with one entry for
        // each stop, each resume and the end.
        assertEquals("escala,reanuda,escala,reanuda,finaliza",
                java.util.Arrays.stream(cola).map(p -> p[1]).collect(java.util.stream.Collectors.joining(",")));
    }

    /** Leaving the list (45 s refresh) or the map (10 s poll) leaves only Home2's 60 s check on the main looper. */
    @Test
    public void listaYMapaDejanDeConsultarAlSalir() throws Exception {
        servicio(538, 2, 120);
        entra(538, 0);
        for (int boton : new int[]{R.id.btnHome32, R.id.btnHome33}) {
            // The list opens straight from btnHome32, while btnHome33 needs row 0, which for a
            // status-2 service opens the map.
            if (boton == R.id.btnHome32) clic(boton); else abre(boton, 0);
            // While the list or map is open, a task is due within its refresh or poll interval, at
            // most 45 seconds.
            assertTrue(siguienteTarea() <= 45000);
            clic(home.findViewById(R.id.tvInfo));
            assertTrue(pantalla() instanceof FragmentHome3);
            assertTrue(siguienteTarea() > 45000);
        }
    }

    /**
     * Milliseconds until the next task queued on the main looper, measured against the same uptime
     * clock the looper uses.
     */
    long siguienteTarea() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void home2MarcaAbordoElServicioEnSuDomicilio() throws Exception {
        int ds = servicio(539, 2, 15);
        entra(539, 0);
        // Sixty-one seconds lets Home2's minute check run once. The pickup near the fix then
        // raises the arrival dialog and marks the service aboard locally.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Te encuentras en domicilio", shadowOf(alerta()).getTitle().toString());
        assertEquals(ds, new OperadoresSQLite(app).servicioAbordo());
    }

    /** A service left marked on board gets its point in the minute pass even when the server lists none for the unit. */
    @Test
    public void elAbordoGuardaSuPuntoAunqueElServidorNoLoListe() throws Exception {
        entra(550, 0);
        android.database.sqlite.SQLiteDatabase db = new OperadoresSQLiteHelper(app, "DBApp4000", null, BuildConfig.VERSION_CODE).getWritableDatabase();
        // Service 9540 exists only in the local tables, not on the server, and is then marked
        // aboard with 1.
        db.execSQL("INSERT INTO local_asignados (ds, stat) VALUES (9540, 11)");
        new OperadoresSQLite(app).marcaAbordo(1, 9540);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After one minute pass, the local point table holds exactly one row for 9540.
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sys_cds WHERE ds=9540", null));
    }

    /** Equal points are 0 km apart, and the legacy answer "rows,cols_row,col=value}" fills each cell by its own key. */
    @Test
    public void distanciaNulaYRespuestaAntiguaPorClave() {
        LatLng p = new LatLng(19.0003655, -99.1332);
        assertEquals(0.0, new ServicioWeb().getDistanceBetweenLatLongs_Kilometers(p, p), 0.0);
        DatosSW d = new DatosSW();
        // The header "1,2" gives one row and two columns. Each cell is "row,col=value}", and only
        // the text before "=" is the key, so the comma inside "Calle 0,1" stays part of the value
        // for cell 0,0.
        d.parsea("1,2_0,0=Calle 0,1}0,1=b}");
        assertEquals("Calle 0,1", d.datos[0][0]);
        assertEquals("b", d.datos[0][1]);
    }

    // ---------------------------------------------------------------- lists, map and trip screen on empty or failed answers

    /** Every provider loses its last fix, as a phone with GPS on but no fix yet. */
    static void sinFix() {
        android.location.LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class);
        // Setting null for every provider leaves the app with no fix from any source.
        for (String p : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(p, null);
    }

    /**
     * Does not wait for the result; callers follow it with Host.espera.
     */
    void terminaViaje() {
        clic(R.id.btnFinServicio);
        clic(alerta().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void empresaSinConfiguracionAbreElViaje() throws Exception {
        int ds = servicio(541, 11, -20);
        // Company 999 is set only on this service, and the trip screen still opens and shows its
        // destination.
        sql("UPDATE call_ds SET em=999 WHERE id=?", ds);
        entra(541, 0);
        abre(R.id.btnHome33, 0);
        assertTrue(pantalla() instanceof FragmentEnServicio);
        assertEquals("Paseo de la Reforma 222", texto(R.id.tvDestinoS));
    }

    @Test
    public void sinRedElFinSinEscalasGuardaLasCoordenadasDeCierre() throws Exception {
        int ds = servicio(546, 11, -20);
        entra(546, 0);
        abre(R.id.btnHome33, 0);
        clic(home.findViewById(R.id.tvInfo));
        Host.sinRed();
        String backend = System.getProperty("backend.example");
        System.setProperty("backend.example", "http://127.0.0.1:9");
        try {
            abre(R.id.btnHome33, 0);
            terminaViaje();
            Host.espera(() -> pantalla() instanceof FragmentFinServicio);
        } finally {
            System.setProperty("backend.example", backend);
        }
        // Ending offline with no stops leaves the service stored locally as pending under its own
        // id.
        assertEquals("" + ds, new OperadoresSQLite(app).dsPendiente("" + ds));
    }

    @Test
    public void finDeUnPendienteSinFixAvisa() throws Exception {
        int ds = servicio(547, 11, -20);
        // Stores a pending record with the service id and coordinates before login, so the end
        // runs the pending path, which needs a current fix.
        new OperadoresSQLite(app).dejaDeGuardar(new String[]{"" + ds, "19.43", "-99.13"});
        entra(547, 0);
        abre(R.id.btnHome33, 0);
        assertTrue(pantalla() instanceof FragmentEnServicio);
        sinFix();
        terminaViaje();
        Host.espera(() -> "NO SE PUDO OBTENER LA UBICACIÓN ACTUAL, VERIFIQUE GPS, ESPERE O TRATE DESDE OTRO LUGAR.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void finConUnaEscalaSinPuntoRegistradoAbreElCierre() throws Exception {
        int ds = servicio(548, 11, -20);
        // One stop already closed (stat 2) is inserted directly on the server, and the end still
        // completes with fin set to 1.
        sql("INSERT INTO call_esca (ds, escala, stat, fr, hr, lat, lon) VALUES (?, 1, 2, CURDATE(), CURTIME(), 19.43, -99.14)", ds);
        entra(548, 0);
        abre(R.id.btnHome33, 0);
        terminaViaje();
        Host.espera(() -> pantalla() instanceof FragmentFinServicio);
        assertEquals("1", valor("SELECT fin FROM call_ds WHERE id=?", ds));
    }

    @Test
    public void finSinRespuestaDeRutasAvisa() throws Exception {
        int ds = servicio(549, 11, -20);
        entra(549, 0);
        abre(R.id.btnHome33, 0);
        String google = System.getProperty("maps.googleapis.com");
        // Route requests go to a failing local port, so the end shows the server error and fin
        // stays 0.
        System.setProperty("maps.googleapis.com", "http://127.0.0.1:9");
        try {
            terminaViaje();
            Host.espera(() -> "OCURRIO UN ERROR AL RECIBIR LOS DATOS DEL SERVIDOR INTENTA MAS TARDE.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("maps.googleapis.com", google);
        }
        assertEquals("0", valor("SELECT fin FROM call_ds WHERE id=?", ds));
    }

    /**
     * Same text as the toast checked in j13, shared by the two tests that tap the pre-assigned
     * row.
     */
    static final String PREASIGNADO = "Este es un servicio pre-asignado y estara disponible hasta que se llene o despues de 18 minutos.";

    void tocaFila0() {
        ListView l = (ListView) vista(R.id.list);
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        idle();
    }

    @Test
    public void sinRedUnAsignadoSinCopiaLocalNoCierraLaLista() throws Exception {
        servicio(543, 2, 120);
        entra(543, 0);
        clic(R.id.btnHome33);
        // The list was loaded with the network on; clearing the local copies before going offline
        // leaves the tapped service nothing to open from, so the list stays.
        new OperadoresSQLite(app).limpiaLocales();
        Host.sinRed();
        tocaFila0();
        assertTrue(pantalla() instanceof FragmentServiciosAsignados);
    }

    @Test
    public void listaHechaSinRedYTocadaConRedAvisa() throws Exception {
        sql("INSERT INTO preasignado (ds, un, calle, colonia, linea1, linea2, linea3) VALUES (5013, 544, 'Tlalpan', 'Obrera', 'a', 'b', 'c')");
        entra(544, 0);
        Host.sinRed();
        clic(R.id.btnHome33);
        // The list was built offline and the network is back on before the tap, and the
        // pre-assigned row 5013 still shows its toast.
        FinServicioTest.red(true);
        tocaFila0();
        assertEquals(PREASIGNADO, ShadowToast.getTextOfLatestToast());
    }

    /** Offline with no fix: the map opened from the local copy keeps its screen when it resumes. */
    @Test
    public void sinRedNiFixElMapaAvisaYNoSeCierra() throws Exception {
        servicio(542, 2, 15);
        entra(542, 0);
        clic(R.id.btnHome33);
        Host.sinRed();
        sinFix();
        String backend = System.getProperty("backend.example");
        System.setProperty("backend.example", "http://127.0.0.1:9");
        try {
            // The property is restored right after the tap, before the assertions, so they run
            // with the normal backend.
            tocaFila0();
        } finally {
            System.setProperty("backend.example", backend);
        }
        assertTrue(pantalla() instanceof FragmentMapaServicio);
        assertEquals("No se pudo establecer la conexion con el GPS vuelve a intentarlo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laListaVuelveTrasUnaCargaSinServicios() throws Exception {
        entra(602, 1);
        clic(R.id.btnHome32);
        // Moves every available service (stat 1, un 0) to un -9, so the next 45-second refresh
        // gets no rows and the list view is removed.
        sql("UPDATE call_ds SET un=-9 WHERE stat=1 AND un=0");
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
            assertEquals(null, vista(R.id.list));
        } finally {
            // Restored in finally so later tests still see the available services even when the
            // assertion fails.
            sql("UPDATE call_ds SET un=0 WHERE un=-9");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(((ListView) vista(R.id.list)).getCount() >= 2);
    }

    @Test
    public void cerrarElDialogoDeAsignacionNoDetieneLaLista() throws Exception {
        entra(603, 1);
        clic(R.id.btnHome32);
        ((ListView) vista(R.id.list)).performItemClick(null, 0, 0);
        idle();
        // Cancelling the assignment dialog rather than confirming it must leave the list's refresh
        // scheduled.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Clears earlier toasts so the next check can only pass on a toast shown during the 45
        // seconds that follow.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(ShadowToast.showedToast("Actualizando..."));
    }

    /** A kronos marked aboard keeps its check when the list draws its row again. */
    @Test
    public void kronosMarcadoConservaSuMarcaAlRedibujar() throws Exception {
        int ds = servicio(540, 11, -20);
        // A single route passenger with vale=1 on a status-11 service with npt=1, which opens the
        // passenger screen.
        sql("UPDATE call_ds SET npt=1 WHERE id=?", ds);
        sql("INSERT INTO tele_ruta (ds, nombre, valor_t9, vale, ruta, hora) VALUES (?, 'Ana Ruiz', 'ANA RUIZ', 1, 'R-7', '08:00:00')", ds);
        entra(540, 0);
        abre(R.id.btnHome33, 0);
        kronos(0);
        ListView l = (ListView) vista(R.id.listDesaforo);
        // Checked through the adapter's item rather than the drawn row, because the mark has to be
        // kept on the item for the row to show it again when it is redrawn.
        assertEquals(R.drawable.ic_okweb, ((ItemDesaforo) l.getAdapter().getItem(0)).getImage());
    }
}

/*
 * Runs start-up and login the way a phone would: MainActivity from the launcher intent, the
 * "registrado" choice, then LoginOperador with a plate and password, ending with the intent that
 * starts Home2. Everything is checked against a backend server started once per class. Robolectric
 * records started activities in a queue instead of launching them, so siguiente reads that queue
 * up to the first intent for the wanted class, and each test builds the next activity from that
 * intent itself. aLogin and entra chain these steps, and HomeTest reuses entra to get real Home2
 * intents. The GPS fix set through Host decides which plaza the launcher sends as ddonde.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Servidor;

/** Start-up, "registrado" and login, through MainActivity and LoginOperador as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /**
     * Grants what the launcher needs before it is started: permissions, a network, a location fix
     * and free external storage.
     */
    @Before public void host() {
        Host.prepara();
        Host.disco();
    }

    /** The launcher, as the phone starts it. */
    static MainActivity lanza() {
        // This is the same launcher intent the phone's home screen sends, so MainActivity runs its
        // normal start-up path.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The next activity started of that class (the TTS check and others before it are passed over). */
    static Intent siguiente(Class<?> c) {
        // Each intent read is removed from the queue, including the ones skipped here. For
        // example, if a TTS check and then LoginOperador were started,
        // siguiente(LoginOperador.class) returns the second and drops the first. Intents with no
        // component are passed over, and null means the queue ran out without a match.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        return null;
    }

    /** "Ya estoy registrado" on the launcher, then Cromatico (0) or Electrico (1): the LoginOperador intent MainActivity sends. */
    static Intent aLogin(int tipo) {
        // The dialog title is checked before clicking, so tipo always selects an item of the
        // operator-type question.
        lanza().findViewById(R.id.btn_op_registrado).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿ERES UN OPERADOR DE VEHÍCULO?", shadowOf(d).getTitle().toString());
        shadowOf(d).clickOnItem(tipo);
        return siguiente(LoginOperador.class);
    }

    /**
     * Returns the same activity, so a test can type wrong credentials and then right ones on one
     * screen.
     */
    static LoginOperador teclea(LoginOperador l, String usuario, String pass) {
        ((EditText) l.findViewById(R.id.login_placa_txt)).setText(usuario);
        ((EditText) l.findViewById(R.id.login_pass_txt)).setText(pass);
        l.findViewById(R.id.boton_login).performClick();
        return l;
    }

    /** A regular driver's login as the app does it; returns the intent that starts Home2. */
    static Intent entra(String placa) {
        // Every plate used through entra logs in with password 1234 as a Cromatico driver, which
        // is type 0.
        teclea(Robolectric.buildActivity(LoginOperador.class, aLogin(0)).setup().get(), placa, "1234");
        return siguiente(Home2.class);
    }

    @Test
    public void conSesionGuardadaElLanzadorVaAHome2() throws Exception {
        // The login leaves a stored session, so the launcher opened next goes straight to Home2
        // for unit 501 and operator 101.
        entra("ABC123");
        lanza();
        Intent home = siguiente(Home2.class);
        assertEquals("501", home.getStringExtra("unidad"));
        assertEquals("101", home.getStringExtra("operador"));
        assertEquals("1", home.getStringExtra("bloqueado"));

        // a unit blocked since: the launcher sends the driver to the login screen instead
        servidor.db().createStatement().executeUpdate("UPDATE ata_un SET pvcc=0 WHERE id=501");
        try {
            lanza();
            assertEquals("Te encuentras bloqueado.", ShadowToast.getTextOfLatestToast());
            // Because the unit is blocked, the launcher sends LoginOperador instead of Home2, and
            // its intent carries bloqueado as "0".
            assertEquals("0", siguiente(LoginOperador.class).getStringExtra("bloqueado"));
            assertNull(siguiente(Home2.class));
        } finally {
            servidor.db().createStatement().executeUpdate("UPDATE ata_un SET pvcc=1 WHERE id=501");
        }
    }

    @Test
    public void registradoEligeLasFormasDeIngresoDeLaPlaza() throws Exception {
        // At Host's default fix, Electrico gives plaza 1 and tipou 1.
        Intent login = aLogin(1);
        assertEquals(1, login.getIntExtra("ddonde", 0));
        assertEquals(1, login.getIntExtra("tipou", 0));

        // Each getIntExtra default differs from the value expected, so a missing extra fails the
        // assertion instead of passing by accident.
        Host.fijaGps(20.67, -103.35); // plaza 2: only Cromatico, no question
        lanza().findViewById(R.id.btn_op_registrado).performClick();
        login = siguiente(LoginOperador.class);
        assertEquals(2, login.getIntExtra("ddonde", 0));
        assertEquals(0, login.getIntExtra("tipou", 1));

        Host.fijaGps(25.67, -100.31); // plaza 3: no way in
        lanza().findViewById(R.id.btn_op_registrado).performClick();
        assertEquals("La plaza actual no cuenta con formas de ingreso, consulta con el administrador", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente(LoginOperador.class));

        // an electric-only plaza goes on as Electrico, no question
        servidor.db().createStatement().executeUpdate("UPDATE plaza SET ue=1 WHERE id=3");
        lanza().findViewById(R.id.btn_op_registrado).performClick();
        login = siguiente(LoginOperador.class);
        assertEquals(3, login.getIntExtra("ddonde", 0));
        assertEquals(1, login.getIntExtra("tipou", 0));
    }

    @Test
    public void elConductorEntraConPlacaYContrasena() {
        LoginOperador l = Robolectric.buildActivity(LoginOperador.class, aLogin(0)).setup().get();
        // For a Cromatico login the unit spinner is hidden.
        assertEquals(View.GONE, l.findViewById(R.id.spinUdis).getVisibility());
        // A wrong password gets the no-match toast and starts nothing.
        teclea(l, "ABC123", "mala");
        assertEquals("No existen coincidencias para los datos proporcionados, verificalos", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente(Home2.class));

        teclea(l, "ABC123", "1234");
        assertEquals("Login correcto, entrando a tu aplicacion", ShadowToast.getTextOfLatestToast());
        Intent home = siguiente(Home2.class);
        assertEquals("501", home.getStringExtra("unidad"));
        assertEquals("101", home.getStringExtra("operador"));
        assertEquals(0, home.getIntExtra("tipou", -1));
    }

    @Test
    public void unaUnidadBloqueadaNoEntra() {
        // BLQ001 exists but is blocked, so the login is refused with the blocked message.
        teclea(Robolectric.buildActivity(LoginOperador.class, aLogin(0)).setup().get(), "BLQ001", "1234");
        assertEquals("Tu usuario se encuentra bloqueado, acude con soporte técnico.", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente(Home2.class));
    }

    @Test
    public void elEmpleadoElectricoEligeUnidad() throws Exception {
        Intent login = aLogin(1);
        LoginOperador l = Robolectric.buildActivity(LoginOperador.class, login).setup().get();
        Spinner udis = l.findViewById(R.id.spinUdis);
        assertEquals(View.VISIBLE, udis.getVisibility());
        // An Electrico employee picks a unit from the spinner, which here offers two.
        assertEquals(2, udis.getCount());
        assertEquals("E-601 Nissan Leaf", udis.getItemAtPosition(0));
        assertEquals("E-602 BYD D1", udis.getItemAtPosition(1));
        // Idling lets the spinner's selection callback run before login reads the chosen unit.
        udis.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) l.findViewById(R.id.login_bitacora_txt)).setText("Sin novedad");
        teclea(l, "E100", "1234");
        Intent home = siguiente(Home2.class);
        assertEquals("602", home.getStringExtra("unidad"));
        assertEquals("201", home.getStringExtra("operador"));
        assertEquals(1, home.getIntExtra("tipou", 0));
        // The server records operator 201 as the current driver of the chosen unit 602.
        java.sql.ResultSet rs = servidor.db().createStatement().executeQuery("SELECT operador_actual FROM ata_un WHERE id=602");
        rs.next();
        assertEquals(201, rs.getInt(1));

        // the login screen opened again, as MainActivity opens it (no "bloqueado"), goes on to Home2 at once
        Robolectric.buildActivity(LoginOperador.class, login).setup();
        home = siguiente(Home2.class);
        assertEquals("1", home.getStringExtra("bloqueado"));
        Home2 h = Robolectric.buildActivity(Home2.class, home).setup().get();
        h.findViewById(R.id.imgPerfil).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(h.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(FragmentPerfil.class, h.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    /** An update of the app (a higher versionCode) keeps the saved session and the pending queue, apostrophes and NULLs included. */
    @Test
    public void unaVersionNuevaConservaLaSesionYLaCola() {
        // Opening the helper with VERSION_CODE - 1 creates the database at the previous version.
        // Opening it later at the current version makes SQLiteOpenHelper run onUpgrade.
        android.database.sqlite.SQLiteDatabase db = new OperadoresSQLiteHelper(RuntimeEnvironment.getApplication(), "DBApp4000",
                null, BuildConfig.VERSION_CODE - 1).getWritableDatabase();
        db.execSQL("INSERT INTO APPData (id, ddo, unidad, operador, fechaLogin, tpl) VALUES (1, 1, 501, 101, ?, 0)",
                new Object[]{new java.text.SimpleDateFormat("yyMMdd", java.util.Locale.getDefault()).format(new java.util.Date())});
        // A NULL fr, plus a value whose apostrophe is written as '' in SQL, are the cases the
        // upgrade has to carry over unchanged.
        db.execSQL("INSERT INTO local_cola (id, proceso, fr, hr) VALUES (1, 'escala', NULL, '10:00:00')");
        db.execSQL("INSERT INTO local_parametros (cola, orden, valor) VALUES (1, 1, 'Calle O''Donojú')");
        db.close();
        lanza();
        assertEquals("501", siguiente(Home2.class).getStringExtra("unidad"));
        db = new OperadoresSQLiteHelper(RuntimeEnvironment.getApplication(), "DBApp4000", null, BuildConfig.VERSION_CODE).getWritableDatabase();
        // Joining on the queue id checks that the parameter row still points to its queue row
        // after the upgrade.
        android.database.Cursor c = db.rawQuery("SELECT p.valor, c.fr FROM local_cola c JOIN local_parametros p ON p.cola = c.id", null);
        assertTrue(c.moveToFirst());
        assertEquals("Calle O'Donojú", c.getString(0));
        assertTrue(c.isNull(1));
        c.close();
    }
}

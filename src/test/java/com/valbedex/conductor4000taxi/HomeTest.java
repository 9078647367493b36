/*
 * Checks Home2 when it is opened with intents produced by InicioTest's real login flow, or
 * directly through Host.abreHome2. The tests cover the six home buttons and their inactive and
 * blocked gates, the unread-messages prompt, logout and revocation, all against a backend server
 * started once per class. Before each test, Host prepares permissions, a Wi-Fi network, a GPS fix
 * and free storage. Two tests advance the main looper by 61 seconds so that Home2's delayed work
 * runs once, then read the unit's t3 value from the server to see what that work left behind.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;

import backend.Servidor;

/** Home2 as LoginOperador opens it, FragmentHome3's buttons and gates, the unread-messages prompt, logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /**
     * Every test starts from the same phone state; disco is needed because the login flow goes
     * through MainActivity's storage check.
     */
    @Before public void host() {
        Host.prepara();
        Host.disco();
    }

    /**
     * The six home buttons; the first test expects every one of them to be visible.
     */
    static final int[] BOTONES = {R.id.btnHome32, R.id.btnHome33, R.id.btnHome35, R.id.btnHome36, R.id.btnHome37, R.id.btnHome38};

    /**
     * setup runs create, start and resume; idling then finishes work posted during start-up before
     * the test looks at the screen.
     */
    static Home2 abre(Intent i) {
        Home2 h = Robolectric.buildActivity(Home2.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return h;
    }

    @Test
    public void elInicioMuestraSeisBotonesYLosCondiciona() {
        // A real login with plate DEF456, so Home2 receives exactly the extras that LoginOperador
        // puts on its intent.
        Intent i = InicioTest.entra("DEF456");
        Home2 h = abre(i);
        for (int b : BOTONES) assertEquals(View.VISIBLE, h.findViewById(b).getVisibility());
        h.findViewById(R.id.btnHome32).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FragmentServicios.class, h.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

        h = abre(i);
        // Marks the driver as not at home in the local store, after which the street-hail button
        // is refused as inactive and the frame keeps the home fragment.
        new OperadoresSQLite(h).noEstaEnHome();
        h.findViewById(R.id.btnHome36).performClick();
        assertEquals("Estas inactivo.", ShadowToast.getTextOfLatestToast());
        assertEquals(FragmentHome3.class, h.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

        // A copy of the login intent with bloqueado set to "0". Four buttons and the profile image
        // are each refused with the blocked toast.
        h = abre(new Intent(i).putExtra("bloqueado", "0"));
        for (int b : new int[]{R.id.btnHome32, R.id.btnHome36, R.id.btnHome37, R.id.btnHome38}) {
            // Clearing the toasts makes each assertion see the toast from this click, not one left
            // over from the previous button.
            ShadowToast.reset();
            h.findViewById(b).performClick();
            assertEquals("Te encuentras bloqueado.", ShadowToast.getTextOfLatestToast());
        }
        h.findViewById(R.id.imgPerfil).performClick();
        assertEquals("Te encuentras bloqueado.", ShadowToast.getTextOfLatestToast());
        assertEquals(FragmentHome3.class, h.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    @Test
    public void noLeerLosMensajesNoVuelveAPreguntar() {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<Home2> c = Robolectric.buildActivity(Home2.class, InicioTest.entra("ABC123")).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mensajes sin leer", shadowOf(d).getTitle().toString());
        // The negative button declines reading the messages now.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the pause and resume, the latest dialog is still the same object, so coming back
        // did not ask again.
        c.pause().resume();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cerrarSesionPreguntaBorraLaSesionYVuelveAlInicio() throws Exception {
        // Logs in with plate GHI789; the server query below finds that login's operator row under
        // id 103.
        Home2 h = abre(InicioTest.entra("GHI789"));
        h.findViewById(R.id.imgLogout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cerrar Sesión", shadowOf(d).getTitle().toString());
        assertEquals("¿Realmente quiere salir de su sesión?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = InicioTest.siguiente(MainActivity.class);
        assertNotNull(main);
        // The local stored login is empty after logout.
        assertNull(new OperadoresSQLite(h).tieneLogin()[0]);
        ResultSet rs = servidor.db().createStatement().executeQuery("SELECT o.token, u.t3 FROM sih_op o JOIN ata_un u ON u.id=o.uni WHERE o.id=103");
        rs.next();
        // On the server, the operator's token is emptied and the unit's t3 is 1.
        assertEquals("", rs.getString(1));
        assertEquals(1, rs.getInt(2));

        // Home2 closes, and its minute check no longer puts the unit back on duty
        assertTrue(h.isFinishing());
        // Advancing past a minute runs any delayed work Home2 left queued; t3 still being 1 shows
        // it did not change back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        rs = servidor.db().createStatement().executeQuery("SELECT t3 FROM ata_un WHERE id=(SELECT uni FROM sih_op WHERE id=103)");
        rs.next();
        assertEquals(1, rs.getInt(1));

        // logged out and offline, the start screen asks for a connection, and goes nowhere
        Host.sinRed();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("Debe estar conectado a internet para poder usar esta aplicación.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(InicioTest.siguiente(Home2.class));
    }

    /** A revocation found by the minute check logs out, closes Home2 and leaves the unit off duty in that same tick. */
    @Test
    public void unaRevocacionCierraHome2SinVolverALabores() throws Exception {
        Home2 h = abre(InicioTest.entra("JKL012"));
        // The revocation is set directly on the server for the operator who logged in with JKL012.
        servidor.db().createStatement().executeUpdate("UPDATE sih_op SET revocado=1 WHERE uip='JKL012'");
        // One minute later Home2 is finishing, the local login is gone and t3 is 1, all within the
        // same 61 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(h.isFinishing());
        assertNull(new OperadoresSQLite(h).tieneLogin()[0]);
        ResultSet rs = servidor.db().createStatement().executeQuery("SELECT u.t3 FROM sih_op o JOIN ata_un u ON u.id=o.uni WHERE o.uip='JKL012'");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }

    // ---------------------------------------------------------------- every location provider off

    /** With every location provider off, the location helper the screens make has no fix to give, and no failure. */
    @Test
    public void sinProveedoresDeUbicacionElLocalizadorNoTieneUbicacion() {
        // The providers are turned off after Home2 has opened, so only the LocalizadorHome built
        // afterwards runs without them; detener is still called to stop it.
        Home2 h = Host.abreHome2("501", "101");
        LocationManager lm = h.getSystemService(LocationManager.class);
        for (String p : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(p, false);
        LocalizadorHome l = new LocalizadorHome(h);
        assertNull(l.getUltimaUbicacion());
        l.detener();
    }
}

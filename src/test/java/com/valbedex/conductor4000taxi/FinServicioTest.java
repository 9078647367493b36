/*
 * Drives Home2 against the test backend through the close of a trip and checks the outcome in the
 * backend's database. Helpers find the current fragment, read one SQL value, switch the shadowed
 * network on or off, fill and submit the close form, and open the first assigned trip. The tests
 * cover an online close followed by the client rating, an offline close that Home2's periodic pass
 * sends later, and a declined card charge.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Servidor;

/** End a trip, close it in FragmentFinServicio, rate the client. */
@RunWith(RobolectricTestRunner.class)
public class FinServicioTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /**
     * The fragment now in content_frame, used to wait for each screen change.
     */
    static Fragment actual(Home2 h) { return h.getSupportFragmentManager().findFragmentById(R.id.content_frame); }

    static String valor(String sql) throws Exception {
        // First column of the first row, or null when the query finds nothing.
        try (java.sql.ResultSet r = servidor.db().createStatement().executeQuery(sql)) { return r.next() ? r.getString(1) : null; }
    }

    static void red(boolean hay) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With hay false the active network gets null capabilities, so the app sees no connection;
        // with true it gets a Wi-Fi transport.
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), hay ? nc : null);
    }

    /** Types the amount, picks the payment form by its name and closes. */
    static void cierra(Home2 h, String importe, String formaPago) {
        ((EditText) h.findViewById(R.id.etFinTaximetro)).setText(importe);
        ((EditText) h.findViewById(R.id.etFinPeaj1)).setText("35");
        Spinner sp = h.findViewById(R.id.spFinFormaPago);
        // Selects by exact label; the assert fails if no entry matches formaPago.
        for (int i = 0; i < sp.getAdapter().getCount(); i++) if (sp.getAdapter().getItem(i).equals(formaPago)) sp.setSelection(i);
        assertEquals(formaPago, sp.getSelectedItem());
        h.findViewById(R.id.btnFinCerrar).performClick();
    }

    static void abreAsignado(Home2 h) {
        h.findViewById(R.id.btnHome33).performClick();
        // Waits for the list fragment, then for its adapter to hold a row, before clicking row 0.
        Host.espera(() -> actual(h) instanceof FragmentServiciosAsignados);
        ListView lista = h.findViewById(R.id.list);
        Host.espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
    }

    @Test
    public void terminaCierraYCalifica() throws Exception {
        Home2 h = Host.abreHome2("503", "103");
        Host.espera(() -> actual(h) instanceof FragmentHome3);
        abreAsignado(h);
        Host.espera(() -> actual(h) instanceof FragmentEnServicio);
        h.findViewById(R.id.btnFinServicio).performClick();
        // Confirms the end-of-trip dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> actual(h) instanceof FragmentFinServicio);
        assertEquals("Destino final registrado", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) h.findViewById(R.id.tvFinServicio)).getText().toString().startsWith("Servicio 5002"));
        assertEquals(View.GONE, h.findViewById(R.id.lyFinAmex).getVisibility());

        cierra(h, "185.50", "Efectivo");
        assertEquals("El servicio 5002 se cerró correctamente.", ShadowToast.getTextOfLatestToast());
        // Expected row: stat 8, fin 2, nt as typed, and fp 2 for Efectivo.
        assertEquals("8 2 185.50 2", valor("SELECT CONCAT(stat,' ',fin,' ',nt,' ',fp) FROM call_ds WHERE id=5002"));
        // A closed trip no longer appears among the driver's assigned trips.
        assertEquals("[]", new MainCore(1).misAsignados("503"));
        Intent califica = shadowOf(h).getNextStartedActivity();
        assertEquals(CalificaCliente.class.getName(), califica.getComponent().getClassName());
        assertEquals("5002", califica.getStringExtra("servicio"));
        Host.espera(() -> actual(h) instanceof FragmentHome3);

        // the client's rating
        CalificaCliente c = Robolectric.buildActivity(CalificaCliente.class, califica).setup().get();
        ((RatingBar) c.findViewById(R.id.rtbVoto)).setRating(4);
        // A 4-star vote is stored in the trip's calificacion, and the activity finishes.
        c.findViewById(R.id.btnVotar).performClick();
        assertEquals("Cliente evaluado correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals("4", valor("SELECT calificacion FROM call_ds WHERE id=5002"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void cierreSinConexionLoEnviaElRepasoDeHome2() throws Exception {
        // Seeds trip 5901 with status 20 and fin 0, the state the offline close must leave
        // unchanged.
        servidor.db().createStatement().executeUpdate("INSERT INTO call_ds (id, un, op, em, fp, stat, fin, fs, hs, dir, cliente)"
                + " VALUES (5901, 501, 101, 10, 3, 20, 0, CURDATE(), CURTIME(), 'Av. Reforma 1', 'Ana López')");
        Home2 h = Host.abreHome2("501", "101");
        Host.espera(() -> actual(h) instanceof FragmentHome3);
        abreAsignado(h);                          // online: the list is kept in local_asignados
        Host.espera(() -> actual(h) instanceof FragmentFinServicio);
        h.findViewById(R.id.imgAtras).performClick();
        Host.espera(() -> actual(h) instanceof FragmentHome3);
        red(false);
        abreAsignado(h);                          // offline: from the local copy
        Host.espera(() -> actual(h) instanceof FragmentFinServicio);
        assertEquals(View.VISIBLE, h.findViewById(R.id.lyFinAmex).getVisibility());   // status 20: AMEX
        ((EditText) h.findViewById(R.id.etFinAutAmex)).setText("A-778");
        cierra(h, "240", "Tarjeta");
        // Offline, the close is kept and the rating screen still opens, but the row stays at "20
        // 0".
        assertEquals("Sin conexión: el cierre del servicio 5901 se enviará al recuperarla.", ShadowToast.getTextOfLatestToast());
        assertEquals(CalificaCliente.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertEquals("20 0", valor("SELECT CONCAT(stat,' ',fin) FROM call_ds WHERE id=5901"));

        red(true);
        // Idling 61 seconds of main-looper time lets the once-a-minute pass run with the network
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Home2's minute pass sends the kept amount and payment form, not zeros
        assertEquals("8 2 240 3", valor("SELECT CONCAT(stat,' ',fin,' ',nt,' ',fp) FROM call_ds WHERE id=5901"));
    }

    @Test
    public void cargoConTarjetaRechazado() {
        Home2 h = Host.abreHome2("502", "102");
        // Called directly with trip 5001 and 120.75; the return value is the reason text shown to
        // the driver.
        String motivo = FragmentFinServicio.pagarConTarjetaForaneo("5001", 120.75, h);
        // "" would be an approval; the billing service declines and its reason is what is shown
        assertEquals("Pago con tarjeta rechazado.", motivo);
    }
}

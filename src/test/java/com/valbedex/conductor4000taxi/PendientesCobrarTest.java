/*
 * Tests the pending-collection list reached from FragmentHome3's history dialog, against a shared
 * local server. Tests open Home2 for a seeded unit, read the folio rows, and tap rows to mark
 * them. They then generate a payment order through the branch chooser and check the order summary
 * and the reloaded list. Orders created by a test are deleted afterwards, so each test's first
 * order is again 9002.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Servidor;

/** "Pendientes": services pending collection and the payment order made from the marked ones. */
@RunWith(RobolectricTestRunner.class)
public class PendientesCobrarTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /** Orders made by a test leave; the seed's 9001 stays. */
    @After public void borraOrdenes() throws Exception {
        // orden_ds rows are removed before the orden rows they refer to. Only ids above the seed's
        // 9001 go.
        servidor.db().createStatement().execute("DELETE FROM orden_ds WHERE orden>9001; DELETE FROM orden WHERE id>9001");
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** FragmentHome3's history button, then "Pendientes" in its "Seleccione una opcion" dialog. */
    static void abrePendientes(Home2 home) {
        home.findViewById(R.id.btnHome35).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Asserts item 0 is "Pendientes", so clickOnItem(0) makes the intended choice.
        assertEquals("Pendientes", d.getListView().getAdapter().getItem(0).toString());
        shadowOf(d).clickOnItem(0);
        idle();
    }

    /** The folios of the rows listed. */
    static List<String> folios(Home2 home) {
        // May be null when no list was built. The loop guard then returns an empty list, as for
        // unit 505.
        ViewGroup ly = home.findViewById(R.id.listPadrePendientes);
        List<String> r = new ArrayList<>();
        for (int i = 0; ly != null && i < ly.getChildCount(); i++)
            r.add(((TextView) ly.getChildAt(i).findViewById(R.id.tvHistorialFolio)).getText().toString());
        return r;
    }

    @Test
    public void laListaMuestraLosPendientesDeLaSemilla() {
        Home2 home = Host.abreHome2("501", "101");
        abrePendientes(home);
        assertEquals(List.of("CALL-5103", "CALL-5104", "CALL-5105"), folios(home));
        // Row views get ids from 1000 in list order, so 1001 is the second row, CALL-5104.
        View fila = home.findViewById(R.id.listPadrePendientes).findViewById(1001);
        assertEquals("$ 95.50", ((TextView) fila.findViewById(R.id.tvHistorialMonto)).getText().toString());
    }

    @Test
    public void laOrdenDeDosMarcadosSeMuestraYEllosSalenDeLaLista() {
        Home2 home = Host.abreHome2("501", "101");
        abrePendientes(home);
        ViewGroup ly = home.findViewById(R.id.listPadrePendientes);
        // Marks the first and third rows, 1000 and 1002, which are services 5103 and 5105.
        ly.findViewById(1000).performClick();
        ly.findViewById(1002).performClick();
        home.findViewById(R.id.btnPendientesGenerar).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The branch chooser opens only after Generar finds marked rows.
        assertEquals("Sucursal Centro", d.getListView().getAdapter().getItem(0).toString());
        shadowOf(d).clickOnItem(0);
        idle();

        String orden = ((TextView) home.findViewById(R.id.tvPendientesOrden)).getText().toString();
        // 9002 is the next id after the seed's 9001; it relies on borraOrdenes having run after
        // earlier tests.
        assertTrue(orden, orden.startsWith("Orden: 9002\n"));
        assertTrue(orden, orden.contains("Monto: $ 330.25\nSucursal: Sucursal Centro\nServicios: 5103, 5105"));

        home.findViewById(R.id.btnPendientesRegresa).performClick();
        idle();
        abrePendientes(home);
        // The reloaded list keeps only the unmarked service.
        assertEquals(List.of("CALL-5104"), folios(home));
    }

    @Test
    public void sinMarcasNoHayOrdenYSinPendientesLaListaLoDice() {
        Home2 home = Host.abreHome2("501", "101");
        abrePendientes(home);
        home.findViewById(R.id.btnPendientesGenerar).performClick();
        idle();
        // With no row marked, no order is made and a toast explains why.
        assertEquals("Marque al menos un servicio", ShadowToast.getTextOfLatestToast());

        home = Host.abreHome2("505", "105");
        abrePendientes(home);
        assertEquals(List.of(), folios(home));
        ViewGroup rl = home.findViewById(R.id.rlPendientesLista);
        // With no rows, the first child of rlPendientesLista is the empty-list message.
        assertEquals("NO HAY SERVICIOS PENDIENTES DE COBRAR", ((TextView) rl.getChildAt(0)).getText().toString());
    }
}

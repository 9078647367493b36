/*
 * Drives Home2's option buttons under Robolectric against a backend server that is started once
 * for the whole class, and checks both the toasts and screens the app shows and the rows it writes
 * to that server's database. A shadowed Geocoder gives the same address for every reverse lookup,
 * so the neighbourhood and district that a street-hail save stores are known in advance. Each test
 * stores a session and opens Home2 through home, then steps through the screens with pulsa and
 * opcion. Both of these idle the main looper after a click, so fragment transactions are committed
 * before actual reads the content frame. consulta flattens a query's cells into one
 * pipe-terminated string, so a whole row can be compared at once.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Servidor;

/** The terms, and Home's options street hail, accident, history, support and account statement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeOpcionesTest.SombraGeocoder.class)
public class HomeOpcionesTest {
    /**
     * Shared by every test in the class: it is started before the first test and stopped after the
     * last, so rows written by one test are still there for the next. Its db() connection serves
     * consulta and the direct SQL statements.
     */
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /** The host's Geocoder: what a phone's geocoding service answers for the fix. */
    @Implements(Geocoder.class)
    public static class SombraGeocoder {
        /**
         * Answers the same way whatever the coordinates and max are: one address whose
         * sub-locality is Centro and whose locality is Cuauhtémoc. These are the colonia and
         * delegacion values that bahiaGuardaElServicioDeLaEmpresa expects in call_ds.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.getDefault());
            a.setThoroughfare("Plaza de la Constitución");
            a.setSubLocality("Centro");
            a.setLocality("Cuauhtémoc");
            return Collections.singletonList(a);
        }
    }

    /** Home2 after a stored login of the unit. */
    public static Home2 home(String unidad, String operador) {
        // The session row is written before Home2 starts, so the activity finds a saved login when
        // it is created.
        Host.guardaSesion(unidad, operador);
        return Host.abreHome2(unidad, operador);
    }

    /**
     * Idling first lets pending fragment transactions commit; without it, findFragmentById could
     * still return the fragment that was being replaced.
     */
    public static Fragment actual(Home2 h) {
        shadowOf(Looper.getMainLooper()).idle();
        return h.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Walks the tree depth-first and appends the text of each shown TextView followed by a
     * newline. Buttons count, since they are TextViews. A view under a hidden ancestor reports
     * isShown false, so text on hidden screens is left out. For example, a label "Monto" above "$
     * 380.50" gives "Monto\n$ 380.50\n", which lets a test match adjacent label and value pairs
     * with contains.
     */
    public static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Idling after the click runs whatever the handler posted, such as a dialog, toast or fragment
     * change, before the test asserts.
     */
    public static void pulsa(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a Home button and then the item of the dialog it shows; the fragment left in the frame. */
    static View opcion(Home2 h, int boton, int item) {
        // The button opens an AlertDialog list; clickOnItem picks the entry by its zero-based
        // position, and that choice decides which fragment replaces the home screen.
        pulsa(actual(h).getView().findViewById(boton));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return actual(h).getView();
    }

    /**
     * The id is looked up under raiz only, so a caller passes a single extra-field row when
     * several rows reuse the same id.
     */
    static void escribe(View raiz, int id, String texto) {
        ((TextView) raiz.findViewById(id)).setText(texto);
    }

    /**
     * Each cell is followed by '|' and rows follow each other with no separator. For example, two
     * rows (1, E-55) and (2, CC-9) become "1|E-55|2|CC-9|". A NULL cell shows as "null", and an
     * empty result gives "".
     */
    static String consulta(String sql) throws Exception {
        try (ResultSet r = servidor.db().createStatement().executeQuery(sql)) {
            StringBuilder sb = new StringBuilder();
            while (r.next()) for (int c = 1; c <= r.getMetaData().getColumnCount(); c++) sb.append(r.getString(c)).append('|');
            return sb.toString();
        }
    }

    @Test
    public void terminosAceptadosNoSePreguntanOtraVez() throws Exception {
        // The intent taken here is removed from Robolectric's queue of started activities. The
        // assertNull at the end checks that the second Home2 starts nothing new.
        Intent i = shadowOf(home("507", "107")).getNextStartedActivity();
        assertEquals(TerminosCondiciones.class.getName(), i.getComponent().getClassName());
        TerminosCondiciones t = Robolectric.buildActivity(TerminosCondiciones.class, i).setup().get();
        // Only the end of the URL is checked, so the host part of the terms address can change
        // without breaking the test.
        assertTrue(shadowOf((WebView) t.findViewById(R.id.miWebView)).getLastLoadedUrl().endsWith("files.example/terminos.pdf"));
        t.findViewById(R.id.btnCerrarFinaliza).performClick();
        assertEquals("Terminos aceptados", ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());
        // "1|" means one row with terminos set to 1, so the acceptance reached the server for
        // operator 107.
        assertEquals("1|", consulta("SELECT terminos FROM sih_op WHERE id=107"));
        assertNull(shadowOf(home("507", "107")).getNextStartedActivity());
    }

    @Test
    public void bahiaGuardaElServicioDeLaEmpresa() throws Exception {
        Home2 h = home("501", "101");
        View f = opcion(h, R.id.btnHome36, 2); // Corporativo Reforma, with two extra fields
        // Each extra field sits in its own row that reuses etBahiaX, so each escribe is given one
        // row view; searching the whole form would always find the first field.
        ViewGroup extras = f.findViewById(R.id.lyBahia1);
        assertEquals(3, extras.getChildCount()); // its label and the two fields
        escribe(extras.getChildAt(1), R.id.etBahiaX, "E-55");
        escribe(extras.getChildAt(2), R.id.etBahiaX, "CC-9");
        escribe(f, R.id.etBahiaTicket, "TK-900");
        escribe(f, R.id.etocu1, "Pedro Luna");
        pulsa(f.findViewById(R.id.btnBahiaG));
        assertEquals("Se guardó el servicio.", ShadowToast.getTextOfLatestToast());
        assertTrue(actual(h) instanceof FragmentHome3);
        // Removing the pipes leaves the bare id, because the query returns one row with one
        // column. The id is then spliced into the next two queries.
        String ds = consulta("SELECT id FROM call_ds WHERE ticket='TK-900'").replace("|", "");
        // The expected values include unit 501, the Geocoder's Centro and Cuauhtémoc, the typed
        // occupant name, and coordinates equal to Host's GPS fix of 19.4326, -99.1332.
        assertEquals("501|10|1|11|Centro|Cuauhtémoc|Pedro Luna|1|19.4326|-99.1332|",
                consulta("SELECT un, em, fp, stat, colonia, delegacion, t9, oba, lat, lon FROM call_ds WHERE id=" + ds));
        // Ordered by campo_id, each stored value sits next to the id of the field it was typed
        // into: E-55 with 1, CC-9 with 2.
        assertEquals("1|E-55|2|CC-9|", consulta("SELECT campo_id, valor FROM call_ds_campo WHERE ds=" + ds + " ORDER BY campo_id"));
    }

    @Test
    public void bahiaRechazaTicketRepetidoYDatosIncompletos() throws Exception {
        // This row already owns ticket TK-777, so the second save attempt below fails the
        // duplicate-ticket check rather than the empty-fields one.
        servidor.db().createStatement().execute("INSERT INTO call_ds (un, em, stat, ticket) VALUES (0, 30, 8, 'TK-777')");
        Home2 h = home("501", "101");
        View f = opcion(h, R.id.btnHome36, 1); // Calle
        // Nothing has been typed yet, so the first rule to fail is the one requiring every field.
        pulsa(f.findViewById(R.id.btnBahiaG));
        assertEquals("Todos los campos son necesarios.", ShadowToast.getTextOfLatestToast());
        escribe(f, R.id.etBahiaTicket, "TK-777");
        escribe(f, R.id.etocu1, "Pedro Luna");
        pulsa(f.findViewById(R.id.btnBahiaG));
        assertEquals("El Ticket ya existe.", ShadowToast.getTextOfLatestToast());
        ((Spinner) f.findViewById(R.id.spBahiaNO)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        escribe(f, R.id.etBahiaTicket, "TK-778");
        escribe(f, R.id.etocu1, "Pedro Luna");
        pulsa(f.findViewById(R.id.btnBahiaG));
        assertEquals("No se guardó. Debes capturar todos los nombres de los ocupantes.", ShadowToast.getTextOfLatestToast());
        // After all three rejections the form stays open; none of them returns to the home screen.
        assertTrue(actual(h) instanceof FragmentBahia);
        // The count of 1 is only the row inserted at the start of this test, so neither rejected
        // attempt stored a service.
        assertEquals("1|", consulta("SELECT COUNT(*) FROM call_ds WHERE ticket IN ('TK-777', 'TK-778')"));
    }

    @Test
    public void accidenteConComentarioYSinEl() throws Exception {
        Home2 h = home("501", "101");
        pulsa(actual(h).getView().findViewById(R.id.btnHome38));
        View f = actual(h).getView();
        pulsa(f.findViewById(R.id.btnAccidente));
        // The confirmation dialog's positive button sends the report; with an empty comment it is
        // refused before anything is written.
        pulsa(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("No se envió la notificación. Necesitas capturar un comentario.", ShadowToast.getTextOfLatestToast());
        escribe(f, R.id.etAccidente, "Choque leve en Reforma");
        pulsa(f.findViewById(R.id.btnAccidente));
        pulsa(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Se envió la notificación", ShadowToast.getTextOfLatestToast());
        assertTrue(actual(h) instanceof FragmentHome3);
        // With no WHERE clause, the exact match holds only while alerta has this single row, so
        // the refused attempt wrote nothing.
        assertEquals("501|Choque leve en Reforma|19.4326|-99.1332|", consulta("SELECT un, mensaje, lat, lon FROM alerta"));
    }

    @Test
    public void historialOrdenServiciosYTicket() {
        Home2 h = home("501", "101");
        View f = opcion(h, R.id.btnHome35, 1);
        // The date is read from the database rather than written out, so only the layout of the
        // order number, date and amount is fixed here.
        assertTrue(textos(f).contains("9001\nFecha\n" + consulta0("SELECT fecha FROM orden WHERE id=9001") + "\nMonto\n$ 380.50"));
        // The views with ids 1000 and 3000 are looked up by number rather than by R.id. Clicking
        // the first shows the order's services in rlHistorialLista2, and clicking the second loads
        // a ticket into the WebView.
        pulsa(f.findViewById(1000));
        String servicios = textos(f.findViewById(R.id.rlHistorialLista2));
        assertTrue(servicios, servicios.contains("CALL-5101\nCorporativo Reforma\n") && servicios.contains("Ticket: TK-5101"));
        assertTrue(servicios, servicios.contains("CALL-5102\nSeguros Atlas\n") && servicios.contains("Pagado con tarjeta"));
        pulsa(f.findViewById(3000));
        assertEquals("https://erp.example/portal/app/validacionDeServicio5/ticket_5101.pdf",
                shadowOf((WebView) f.findViewById(R.id.wvHistorialTicket)).getLastLoadedUrl());
        // Each back button goes up one level: ticket to services list, then services list to
        // orders list.
        pulsa(f.findViewById(R.id.btnHistoiralTicketRegresa));
        assertTrue(f.findViewById(R.id.rlHistorialLista2).isShown());
        pulsa(f.findViewById(R.id.btnHistoiralServiciosRegresa));
        assertTrue(f.findViewById(R.id.rlHistorialLista1).isShown());
    }

    /**
     * Wraps the checked exception so tests without a throws clause can use it. Removing the pipes
     * makes sense only for a single cell.
     */
    static String consulta0(String sql) {
        try { return consulta(sql).replace("|", ""); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void soporteYEstadoDeCuenta() {
        Home2 h = home("501", "101");
        View f = opcion(h, R.id.btnHome35, 2);
        // The service date is followed by the fixed time 10:30:00, then the ticket and folio
        // labels, each next to its value.
        assertTrue(textos(f).contains("CALL-5101\nFecha servicio\n" + consulta0("SELECT fecha FROM soporte") + " 10:30:00\nTicket\nTK-5101\nFolio\nSOP-0001"));
        // Tapping tvInfo brings back the home screen, so btnHome35 can be found again for the next
        // option.
        pulsa(h.findViewById(R.id.tvInfo));
        f = opcion(h, R.id.btnHome35, 3);
        // The statement page is requested with unit 501 as the us parameter.
        assertEquals("https://erp.example/portalop/app/estado_cuenta_op/pondatos.php?us=501&empresa=2&app=1",
                shadowOf((WebView) f.findViewById(R.id.wvHistorialTicket)).getLastLoadedUrl());
        pulsa(f.findViewById(R.id.btnHistoiralTicketRegresa));
        // Backing out of the statement returns to the home screen, not to a history list.
        assertTrue(actual(h) instanceof FragmentHome3);
    }

    /** Empty lists; a unit with a rank ("sitio") goes straight to its history. */
    @Test
    public void sinHistorialNiSoporte() throws Exception {
        // Unit 505 has no support rows, so the list shows its empty-state text.
        Home2 h = home("505", "105");
        assertTrue(textos(opcion(h, R.id.btnHome35, 2)).contains("NO HAY NADA EN SOPORTE"));
        // With sitio set, btnHome35 skips the choice dialog and opens the history directly, which
        // is why pulsa is used here instead of opcion.
        servidor.db().createStatement().execute("UPDATE ata_un SET sitio=1 WHERE id=505");
        pulsa(h.findViewById(R.id.tvInfo));
        pulsa(actual(h).getView().findViewById(R.id.btnHome35));
        assertTrue(textos(actual(h).getView()).contains("NO HAY NADA EN EL HISTORIAL"));
    }

    /** With a service under way, history and street hail wait; the accident report does not. */
    @Test
    public void conServicioEnCurso() {
        // Unit 503 has a service in progress, which triggers the gate being tested.
        Home2 h = home("503", "103");
        // History and street hail are both refused with the same toast, and the home screen stays
        // in the frame.
        for (int b : new int[]{R.id.btnHome35, R.id.btnHome36}) {
            pulsa(actual(h).getView().findViewById(b));
            assertEquals("Tienes servicios sin concluir, finalizalos antes.", ShadowToast.getTextOfLatestToast());
            assertTrue(actual(h) instanceof FragmentHome3);
        }
        // The accident button is not gated and opens its form even with the service unfinished.
        pulsa(actual(h).getView().findViewById(R.id.btnHome38));
        assertTrue(actual(h) instanceof FragmentAccidente);
    }

    /** No payment method active: the street-hail form still opens (the ticket asked as for payment 1). */
    @Test
    public void bahiaSinFormasDePagoAbreElFormulario() throws Exception {
        // Every active payment method is switched to ac '2'; the finally block switches them back
        // so later tests in the class still see them.
        servidor.db().createStatement().execute("UPDATE call_fp SET ac='2' WHERE ac='1'");
        try {
            Home2 h = home("501", "101");
            // Item 1 is the street option, and its form opens even with no payment method active.
            View f = opcion(h, R.id.btnHome36, 1);
            assertTrue(actual(h) instanceof FragmentBahia);
            assertTrue(f.findViewById(R.id.btnBahiaG).isShown());
        } finally {
            servidor.db().createStatement().execute("UPDATE call_fp SET ac='1' WHERE ac='2'");
        }
    }
}

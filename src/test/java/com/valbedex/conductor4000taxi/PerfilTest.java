/*
 * Tests the profile screen, the read-only terms screens and the address screen it opens, under a
 * Geocoder shadow that resolves only names a test has registered. Tests open Home2 for unit 501
 * and tap the profile icon. They then build each started activity by hand from the intent
 * Robolectric recorded, because Robolectric does not launch it. The address tests check that the
 * text is loaded from the profile, geocoded when searched, and saved with its coordinates in
 * coordenada_temporal, with or without the location permission at first.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Servidor;

/** The profile, with the read-only terms and the address it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PerfilTest.GeocoderHost.class)
public class PerfilTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /** The host's geocoder: the places it knows by name (MapHelper makes a new Geocoder per call). */
    @Implements(Geocoder.class)
    public static class GeocoderHost {
        /**
         * Static, so every shadow instance sees the same map. A name put by one test stays for
         * later tests, since nothing here removes entries.
         */
        static final Map<String, double[]> LUGARES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String nombre, int max) {
            List<Address> r = new ArrayList<>();
            double[] ll = LUGARES.get(nombre);
            if (ll != null && max > 0) {
                // Only latitude and longitude are set; every other Address field keeps its
                // default.
                Address a = new Address(Locale.getDefault());
                a.setLatitude(ll[0]);
                a.setLongitude(ll[1]);
                r.add(a);
            }
            return r;
        }
    }

    static Home2 abrePerfil() {
        Home2 home = Host.abreHome2("501", "101");
        home.findViewById(R.id.imgPerfil).performClick();
        // Idles so the profile fragment's transaction commits before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void elPerfilMuestraAlOperadorDeLaSemilla() {
        Home2 home = abrePerfil();
        assertEquals("Nombre: Juan Pérez", texto(home, R.id.tvPerfilNombre));
        assertEquals("Usuario: ABC123 (operador 101)", texto(home, R.id.tvPerfilUsuario));
        assertEquals("Unidad: ABC123 Nissan Versa", texto(home, R.id.tvPerfilUnidad));
        assertEquals("Dirección: Madero 20, Centro, Cuauhtémoc, Ciudad de México", texto(home, R.id.tvPerfilDireccion));
    }

    @Test
    public void losTerminosYLasCondicionesSeAbrenSoloParaLeer() {
        Home2 home = abrePerfil();
        int[] botones = {R.id.btnPerfilTerminos, R.id.btnPerfilCondiciones};
        String[] pdfs = {"terminos.pdf", "condiciones.pdf"};
        for (int n = 0; n < 2; n++) {
            home.findViewById(botones[n]).performClick();
            // The intent carries the extras that make TerminosCondiciones open read-only, so the
            // activity is built from it.
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(TerminosCondiciones.class.getName(), i.getComponent().getClassName());
            TerminosCondiciones tc = Robolectric.buildActivity(TerminosCondiciones.class, i).setup().get();
            // Each button loads its own PDF into the WebView.
            assertTrue(shadowOf((WebView) tc.findViewById(R.id.miWebView)).getLastLoadedUrl().endsWith(pdfs[n]));
            Button b = tc.findViewById(R.id.btnCerrarFinaliza);
            assertEquals("Regresar", b.getText().toString());
            b.performClick();
            assertTrue(tc.isFinishing());
            // Read-only mode finishes without the acceptance toast that accepting the terms would
            // show.
            assertNotEquals("Terminos aceptados", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void laDireccionSeCargaSeEscribeYSeGuarda() throws Exception {
        // Both names must be registered: the stored address the screen loads and the text typed
        // afterwards.
        GeocoderHost.LUGARES.put("Madero 20, Centro, Cuauhtémoc, Ciudad de México", new double[]{19.4335, -99.1360});
        GeocoderHost.LUGARES.put("Paseo de la Reforma 222, Juárez", new double[]{19.4270, -99.1677});
        Home2 home = abrePerfil();
        home.findViewById(R.id.btnPerfilDireccion).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(confirmaDireccion.class.getName(), i.getComponent().getClassName());
        confirmaDireccion cd = Robolectric.buildActivity(confirmaDireccion.class, i).setup().get();
        EditText et = cd.findViewById(R.id.etDireccion);
        // Polls, because the address field is filled from the stored profile asynchronously.
        Host.espera(() -> et.getText().toString().equals("Madero 20, Centro, Cuauhtémoc, Ciudad de México"));

        et.setText("Paseo de la Reforma 222, Juárez");
        // The search geocodes the typed text. Confirming saves it and finishes with RESULT_OK.
        cd.findViewById(R.id.ivbusca).performClick();
        cd.findViewById(R.id.btnconfirma).performClick();
        Host.espera(cd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cd).getResultCode());
        // The newest row for operator 101 is the one this save wrote.
        try (ResultSet rs = servidor.db().createStatement().executeQuery(
                "SELECT lat, lon, direccion FROM coordenada_temporal WHERE op=101 ORDER BY id DESC LIMIT 1")) {
            assertTrue(rs.next());
            // A tolerance of 1e-9 means the stored coordinates are exactly those the shadow
            // geocoder returned.
            assertEquals(19.4270, rs.getDouble(1), 1e-9);
            assertEquals(-99.1677, rs.getDouble(2), 1e-9);
            assertEquals("Paseo de la Reforma 222, Juárez", rs.getString(3));
        }
    }

    /** Without the location permission the address screen asks for it; once granted it loads and answers as with it. */
    @Test
    public void laDireccionSeCargaAlConcederElPermiso() {
        GeocoderHost.LUGARES.put("Madero 20, Centro, Cuauhtémoc, Ciudad de México", new double[]{19.4335, -99.1360});
        Home2 home = abrePerfil();
        home.findViewById(R.id.btnPerfilDireccion).performClick();
        String[] ubicacion = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denied before the activity is built, so its setup finds the permission missing.
        shadowOf(home.getApplication()).denyPermissions(ubicacion);
        ActivityController<confirmaDireccion> c = Robolectric.buildActivity(confirmaDireccion.class, shadowOf(home).getNextStartedActivity()).setup();
        // The screen asks with request code 200, which the callback below must repeat.
        assertEquals(200, shadowOf(c.get()).getLastRequestedPermission().requestCode);
        shadowOf(home.getApplication()).grantPermissions(ubicacion);
        // Robolectric records permission requests but does not answer them, so the granted result
        // is delivered by calling the callback directly.
        c.get().onRequestPermissionsResult(200, ubicacion, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        EditText et = c.get().findViewById(R.id.etDireccion);
        Host.espera(() -> et.getText().toString().equals("Madero 20, Centro, Cuauhtémoc, Ciudad de México"));
        // The menu icon closes the address screen.
        c.get().findViewById(R.id.ivbtnMenu).performClick();
        assertTrue(c.get().isFinishing());
    }
}

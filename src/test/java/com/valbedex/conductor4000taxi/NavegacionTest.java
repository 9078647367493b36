/*
 * Tests trip-screen navigation and calling from Home2, reusing HomeOpcionesTest's helpers to open
 * Home2 for a unit and tap through to its first assigned service. Unit 502's service opens the
 * pickup map screen and unit 503's opens the in-service screen. Each test presses a navigation or
 * call button and reads the intent Robolectric recorded as started. It checks the URI built for
 * each app in the chooser, the tel: URI, the store fallback when no app resolves, and the
 * permission request when calling is denied.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Servidor;

/** Waze / Google Maps to the pickup and the destination, the call-centre call, from the trip screens. */
@RunWith(RobolectricTestRunner.class)
public class NavegacionTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /** Home2 of the unit, btnHome33 and its first assigned service tapped: the trip screen it opens. */
    static View servicio(Home2 h, Class<?> pantalla) {
        // btnHome33 replaces the current fragment with the list of assigned services.
        HomeOpcionesTest.pulsa(HomeOpcionesTest.actual(h).getView().findViewById(R.id.btnHome33));
        ListView lista = HomeOpcionesTest.actual(h).getView().findViewById(R.id.list);
        // Clicks the first visible row (position 0, id 0), so the service wanted must be listed
        // first.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        // The screen class is checked here, so a service in the wrong state fails at this line
        // rather than at a missing button.
        assertEquals(pantalla, HomeOpcionesTest.actual(h).getClass());
        return HomeOpcionesTest.actual(h).getView();
    }

    /** The navigation button, then "Waze" (0) or "Google Maps" (1): the address of the intent started. */
    static String navega(Home2 h, View pantalla, int boton, int app) {
        HomeOpcionesTest.pulsa(pantalla.findViewById(boton));
        // The chooser is the latest AlertDialog, and its items are picked by index.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seleccione una aplicacion para navegar", shadowOf(d).getTitle());
        shadowOf(d).clickOnItem(app);
        // getNextStartedActivity removes the intent from the recorded queue, so each call sees
        // only the intent from its own tap.
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    static String llamada(Home2 h) {
        // Must follow the call button's tap directly. ACTION_CALL, unlike ACTION_DIAL, places the
        // call at once.
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        return i.getDataString();
    }

    @Test
    public void alDomicilioDelCliente() {
        Home2 h = HomeOpcionesTest.home("502", "102");
        View v = servicio(h, FragmentMapaServicio.class);
        // The same button builds both apps' URIs from the pickup coordinates; index 0 gives the
        // waze: scheme and index 1 gives google.navigation.
        assertEquals("waze://?ll=19.433,-99.134&navigate=yes", navega(h, v, R.id.btnMapaWaze, 0));
        assertEquals("google.navigation:q=19.433,-99.134", navega(h, v, R.id.btnMapaWaze, 1));
        HomeOpcionesTest.pulsa(v.findViewById(R.id.btnMarcaCallcenter));
        assertEquals("tel:5550000000", llamada(h));
    }

    @Test
    public void alDestino() {
        Home2 h = HomeOpcionesTest.home("503", "103");
        View v = servicio(h, FragmentEnServicio.class);
        // On the in-service screen, the destination button uses the destination's coordinates
        // instead.
        assertEquals("waze://?ll=19.4200,-99.1300&navigate=yes", navega(h, v, R.id.btnDestino, 0));
        assertEquals("google.navigation:q=19.4200,-99.1300", navega(h, v, R.id.btnDestino, 1));
        HomeOpcionesTest.pulsa(v.findViewById(R.id.btnMarcaCallcenter));
        // The call-centre number depends on the unit's service data, so it differs from the pickup
        // test.
        assertEquals("tel:55500100", llamada(h));
    }

    /** A phone without Waze or Google Maps (only the store) opens their store pages. */
    @Test
    public void sinLasAppsLaTienda() {
        Home2 h = HomeOpcionesTest.home("502", "102");
        View v = servicio(h, FragmentMapaServicio.class);
        // With checkActivities on, startActivity throws when no activity resolves the intent. Only
        // the market: intents are registered below, so the navigation intents fail and the store
        // intents go through.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String app : new String[]{"com.waze", "com.google.android.apps.maps"}) {
            // A store activity that resolves only the market page of each app.
            ResolveInfo tienda = new ResolveInfo();
            tienda.activityInfo = new ActivityInfo();
            tienda.activityInfo.packageName = "com.android.vending";
            tienda.activityInfo.name = "Tienda";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)), tienda);
        }
        assertEquals("market://details?id=com.waze", navega(h, v, R.id.btnMapaWaze, 0));
        assertEquals("market://details?id=com.google.android.apps.maps", navega(h, v, R.id.btnMapaWaze, 1));
    }

    /** Without the call permission the trip screen asks for it and calls nobody. */
    @Test
    public void sinPermisoDeLlamar() {
        Home2 h = HomeOpcionesTest.home("503", "103");
        View v = servicio(h, FragmentEnServicio.class);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        HomeOpcionesTest.pulsa(v.findViewById(R.id.btnMarcaCallcenter));
        // Only the ending of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("es necesario el permiso para realizar llamadas"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(h).getLastRequestedPermission().requestedPermissions[0]);
        Intent i = shadowOf(h).getNextStartedActivity();
        // Passes when nothing was started, or when what was started is not a call.
        assertTrue(i == null || !Intent.ACTION_CALL.equals(i.getAction()));
    }
}

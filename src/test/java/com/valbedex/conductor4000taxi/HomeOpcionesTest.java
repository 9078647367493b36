package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Servidor;

/** J29, J30: the history and support options of Home's btnHome35, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeOpcionesTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    static Home2 home(String unidad, String operador) {
        Host.guardaSesion(unidad, operador);
        return Host.abreHome2(unidad, operador);
    }

    static Fragment actual(Home2 h) {
        shadowOf(Looper.getMainLooper()).idle();
        return h.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void historial() {
        Home2 h = home("501", "101");
        actual(h).getView().findViewById(R.id.btnHome35).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(1);
        Fragment f = actual(h);
        System.out.println(textos(f.getView()));
        f.getView().findViewById(1000).performClick();
        System.out.println("SERVICIOS:\n"+textos(f.getView()));
        f.getView().findViewById(3001).performClick();
        System.out.println("URL "+shadowOf((WebView) f.getView().findViewById(R.id.wvHistorialTicket)).getLastLoadedUrl());
    }

    @Test
    public void soporteYEstado() {
        Home2 h = home("501", "101");
        actual(h).getView().findViewById(R.id.btnHome35).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        System.out.println("SOPORTE:\n"+textos(actual(h).getView()));
        h.findViewById(R.id.tvInfo).performClick();
        actual(h).getView().findViewById(R.id.btnHome35).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Fragment f = actual(h);
        System.out.println("URL "+shadowOf((WebView) f.getView().findViewById(R.id.wvHistorialTicket)).getLastLoadedUrl());
        f.getView().findViewById(R.id.btnHistoiralTicketRegresa).performClick();
        System.out.println("TRAS REGRESA "+actual(h));
    }

    /** The host's Geocoder: the address a phone's geocoding service gives for the fix. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class SombraGeocoder {
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double lat, double lon, int max) {
            android.location.Address a = new android.location.Address(java.util.Locale.getDefault());
            a.setThoroughfare("Plaza de la Constitución"); a.setSubThoroughfare("1"); a.setSubLocality("Centro");
            a.setLocality("Cuauhtémoc"); a.setAdminArea("Ciudad de México"); a.setLatitude(lat); a.setLongitude(lon);
            return java.util.Collections.singletonList(a);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = SombraGeocoder.class)
    public void bahia() throws Exception {
        Home2 h = home("501", "101");
        actual(h).getView().findViewById(R.id.btnHome36).performClick();
        Fragment f = actual(h);
        System.out.println("F "+f+" T "+org.robolectric.shadows.ShadowToast.getTextOfLatestToast()+" D "+org.robolectric.shadows.ShadowDialog.getLatestDialog());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("EMPRESAS "+java.util.Arrays.toString(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("FORM:\n"+textos(f.getView()));
        ((TextView) f.getView().findViewById(R.id.etBahiaTicket)).setText("TK-900");
        ((TextView) f.getView().findViewById(R.id.etocu1)).setText("Pedro Luna");
        f.getView().findViewById(R.id.btnBahiaG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TOAST "+org.robolectric.shadows.ShadowToast.getTextOfLatestToast()+" "+actual(h));
        try (java.sql.ResultSet r = servidor.db().createStatement().executeQuery("SELECT id,un,em,fp,ticket,colonia,delegacion,t9,oba,lat,lon,stat FROM call_ds WHERE ticket='TK-900'")) {
            while (r.next()) { StringBuilder sb=new StringBuilder(); for (int c=1;c<=12;c++) sb.append(r.getString(c)).append('|'); System.out.println("ROW "+sb); }
        }
    }

    @Test
    public void accidente() {
        Home2 h = home("501", "101");
        actual(h).getView().findViewById(R.id.btnHome38).performClick();
        Fragment f = actual(h);
        f.getView().findViewById(R.id.btnAccidente).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TOAST1 "+org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) f.getView().findViewById(R.id.etAccidente)).setText("Choque leve en Reforma");
        f.getView().findViewById(R.id.btnAccidente).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TOAST2 "+org.robolectric.shadows.ShadowToast.getTextOfLatestToast()+" "+actual(h));
    }

    @Test
    public void terminos() throws Exception {
        Home2 h = home("507", "107");
        Intent i = shadowOf(h).getNextStartedActivity();
        System.out.println("STARTED "+i);
        TerminosCondiciones t = Robolectric.buildActivity(TerminosCondiciones.class, i).setup().get();
        System.out.println("URL "+shadowOf((WebView) t.findViewById(R.id.miWebView)).getLastLoadedUrl());
        t.findViewById(R.id.btnCerrarFinaliza).performClick();
        System.out.println("TOAST "+org.robolectric.shadows.ShadowToast.getTextOfLatestToast()+" fin "+t.isFinishing());
        Home2 h2 = home("507", "107");
        System.out.println("STARTED2 "+shadowOf(h2).getNextStartedActivity());
    }
}

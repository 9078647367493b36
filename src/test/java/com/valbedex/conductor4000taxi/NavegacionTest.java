package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Servidor;

/** J15, J16: navigation apps and calls from the trip screens, opened from Home's assigned services. */
@RunWith(RobolectricTestRunner.class)
public class NavegacionTest {
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /** Home2 of the unit, btnHome33 and the first assigned service tapped: the trip screen it opens. */
    static View pantallaDelServicio(Home2 h) {
        HomeOpcionesTest.actual(h).getView().findViewById(R.id.btnHome33).performClick();
        ListView lista = HomeOpcionesTest.actual(h).getView().findViewById(R.id.list);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        return HomeOpcionesTest.actual(h).getView();
    }

    static Intent elige(Home2 h, View pantalla, int boton, int opcion) {
        pantalla.findViewById(boton).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOGO " + shadowOf(d).getTitle() + " " + java.util.Arrays.toString(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(opcion);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(h).getNextStartedActivity();
    }

    @Test
    public void recogida() {
        Home2 h = HomeOpcionesTest.home("502", "102");
        View v = pantallaDelServicio(h);
        System.out.println("FRAG " + HomeOpcionesTest.actual(h));
        System.out.println(HomeOpcionesTest.textos(v));
        System.out.println("WAZE " + elige(h, v, R.id.btnMapaWaze, 0));
        System.out.println("MAPS " + elige(h, v, R.id.btnMapaWaze, 1));
        System.out.println("CC vis " + v.findViewById(R.id.btnMarcaCallcenter).getVisibility());
        v.findViewById(R.id.btnMarcaCallcenter).performClick();
        System.out.println("CALL " + shadowOf(h).getNextStartedActivity());
    }

    @Test
    public void destino() {
        Home2 h = HomeOpcionesTest.home("503", "103");
        View v = pantallaDelServicio(h);
        System.out.println("FRAG " + HomeOpcionesTest.actual(h));
        System.out.println(HomeOpcionesTest.textos(v));
        System.out.println("DEST vis " + v.findViewById(R.id.btnDestino).getVisibility());
        System.out.println("WAZE " + elige(h, v, R.id.btnDestino, 0));
        System.out.println("MAPS " + elige(h, v, R.id.btnDestino, 1));
        v.findViewById(R.id.btnMarcaCallcenter).performClick();
        System.out.println("CALL " + shadowOf(h).getNextStartedActivity());
    }
}

/*
 * Starts MainActivity with the launcher's intent against the test backend, prints every visible
 * text and writes the rendered first screen to target/arranque.png. It then checks that the
 * new-operator button is visible, that the app name is not empty, and that both the new and
 * registered buttons carry a label.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Servidor;

/** The app's start, as the launcher starts it: also the README's start command, which prints the first screen and saves its PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {
    /**
     * One backend for the whole class, started before the first test and stopped after the last.
     */
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    @Test
    public void elLanzadorMuestraLosDosBotones() throws Exception {
        Host.prepara();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the window is laid out
        // before it is drawn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
        View raiz = main.getWindow().getDecorView();
        imprimeTextos(raiz);
        // createBitmap rejects a zero size, so each side is at least 1 pixel even if the view was
        // never measured.
        Bitmap bmp = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
        raiz.draw(new android.graphics.Canvas(bmp));
        // The target directory must already exist; otherwise the stream fails and the test fails
        // with it.
        try (FileOutputStream out = new FileOutputStream("target/arranque.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla guardada en target/arranque.png");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_op_nuevo).getVisibility());
        assertEquals(main.getString(R.string.app_name).isEmpty(), false);
        assertEquals(true, ((Button) main.findViewById(R.id.btn_op_nuevo)).getText().length() > 0);
        assertEquals(true, ((Button) main.findViewById(R.id.btn_op_registrado)).getText().length() > 0);
    }

    /**
     * Walks the view tree depth first; buttons are TextViews too, so their labels are printed.
     */
    static void imprimeTextos(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            System.out.println("[pantalla] " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimeTextos(((ViewGroup) v).getChildAt(i));
    }
}

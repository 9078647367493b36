package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import backend.Servidor;

/** Taking a service and driving it (J12-J23, J25), through the real fragments inside Home2. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest {
    static Servidor servidor;
    Application app;
    Home2 home;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }
    @Before public void prepara() { Host.prepara(); app = RuntimeEnvironment.getApplication(); }

    /** Home2 as LoginOperador starts it after a stored login (its APPData row written as LoginOperador writes it). */
    Home2 entra(int unidad, int tipou) {
        new OperadoresSQLiteHelper(app, "DBApp4000", null, BuildConfig.VERSION_CODE).getWritableDatabase().execSQL(
                "INSERT INTO APPData (id, ddo, unidad, operador, fechaLogin) VALUES (1, 1, ?, 101, ?)",
                new Object[]{unidad, new OperadoresSQLite(app).fechaActual()});
        Intent i = new Intent(app, Home2.class).putExtra("unidad", "" + unidad).putExtra("operador", "101")
                .putExtra("ddonde", 1).putExtra("tipou", tipou).putExtra("bloqueado", "1");
        home = Robolectric.buildActivity(Home2.class, i).setup().get();
        return home;
    }

    Fragment pantalla() { return home.getSupportFragmentManager().findFragmentById(R.id.content_frame); }
    View vista(int id) { return pantalla().getView().findViewById(id); }
    String texto(int id) { return ((TextView) vista(id)).getText().toString(); }
    void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    void clic(int id) { vista(id).performClick(); idle(); }
    void clic(View v) { v.performClick(); idle(); }

    /** The home screen's button, then the row of the list it opens. */
    void abre(int boton, int fila) {
        if (!(pantalla() instanceof FragmentHome3)) { clic(home.findViewById(R.id.tvInfo)); }
        clic(boton);
        ListView l = (ListView) vista(R.id.list);
        l.performItemClick(l.getAdapter().getView(fila, null, l), fila, fila);
        idle();
    }

    static int sql(String sql, Object... p) throws Exception {
        try (PreparedStatement st = servidor.db().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < p.length; i++) st.setObject(i + 1, p[i]);
            int n = st.executeUpdate();
            ResultSet k = st.getGeneratedKeys();
            return k.next() ? k.getInt(1) : n;
        }
    }

    static String valor(String sql, Object... p) throws Exception {
        try (PreparedStatement st = servidor.db().prepareStatement(sql)) {
            for (int i = 0; i < p.length; i++) st.setObject(i + 1, p[i]);
            ResultSet r = st.executeQuery();
            return r.next() ? r.getString(1) : null;
        }
    }

    /** A service like 5001 (pickup ~90 m from the fix) assigned to the unit, with its status and time from now. */
    static int servicio(int unidad, int stat, int minutos) throws Exception {
        return sql("INSERT INTO call_ds (un, op, em, fp, stat, fs, hs, dir, gcno, sete, lat, lon, colonia, calle, delegacion,"
                + " cliente, telefono, ref, dest_lat, dest_lon, dest_txt) SELECT ?, 101, em, fp, ?, DATE(NOW() + INTERVAL ? MINUTE),"
                + " TIME(NOW() + INTERVAL ? MINUTE), dir, gcno, sete, lat, lon, colonia, calle, delegacion, cliente, telefono, ref,"
                + " dest_lat, dest_lon, dest_txt FROM call_ds WHERE id=5001", unidad, stat, minutos, minutos);
    }

    static AlertDialog alerta() { return ShadowAlertDialog.getLatestAlertDialog(); }

    // ---------------------------------------------------------------- J12

    @Test
    public void j12TomaUnServicioDisponible() throws Exception {
        entra(601, 1);
        clic(R.id.btnHome32);
        assertTrue(pantalla() instanceof FragmentServicios);
        ListView l = (ListView) vista(R.id.list);
        assertTrue(l.getCount() >= 2);
        // another driver takes 5012 while its dialog is open
        int fila5012 = fila(((FragmentServicios) pantalla()).respuesta, "5012");
        l.performItemClick(null, fila5012, fila5012);
        idle();
        sql("UPDATE call_ds SET un=502, op=102, stat=2 WHERE id=5012");
        clic(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkServicio));
        assertEquals("NO SE PUDO ASIGNAR EL SERVICIO PORQUE YA SE ASIGNÓ A OTRO OPERADOR.",
                shadowOf(alerta()).getMessage().toString());

        int fila5011 = fila(((FragmentServicios) pantalla()).respuesta, "5011");
        l.performItemClick(null, fila5011, fila5011);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.textDir)).getText().toString().startsWith("Av. 5 de Mayo 10"));
        clic(d.findViewById(R.id.btnOkServicio));
        assertEquals("Servicio asignado correctamente.", shadowOf(alerta()).getMessage().toString());
        assertEquals("601", valor("SELECT un FROM call_ds WHERE id=5011"));
        // two hours ahead: back home, still as the electric-fleet driver Home2 was given
        assertTrue(pantalla() instanceof FragmentHome3);
        assertEquals(1, pantalla().getArguments().getInt("tipou"));
        assertEquals("1", pantalla().getArguments().getString("bloqueado"));
    }

    static int fila(DatosSW d, String ds) {
        for (int i = 0; i < d.ndatos; i++) if (d.datos[i][0].equals(ds)) return i;
        throw new AssertionError("sin fila " + ds);
    }

    // ---------------------------------------------------------------- J13

    @Test
    public void j13ListaDeAsignadosAbreLaPantallaDeCadaEstatus() throws Exception {
        int mapa = servicio(520, 2, 120), enServicio = servicio(520, 11, 130), ruta = servicio(520, 11, 140),
                cierre = servicio(520, 20, 150);
        sql("UPDATE call_ds SET npt=2 WHERE id=?", ruta);
        sql("INSERT INTO preasignado (ds, un, calle, colonia, linea1, linea2, linea3) VALUES (5013, 520, 'Tlalpan', 'Obrera', 'a', 'b', 'c')");
        entra(520, 0);
        Object[][] casos = {{1, FragmentMapaServicio.class, mapa}, {2, FragmentEnServicio.class, enServicio},
                {3, FragmentDesaforo.class, ruta}, {4, FragmentFinServicio.class, cierre}};
        for (Object[] c : casos) {
            abre(R.id.btnHome33, (Integer) c[0]);
            assertEquals(c[1], pantalla().getClass());
            assertEquals("" + c[2], ((TextView) home.findViewById(R.id.tvInfo)).getText().toString());
        }
        abre(R.id.btnHome33, 0);
        assertTrue(pantalla() instanceof FragmentServiciosAsignados);
        assertEquals("Este es un servicio pre-asignado y estara disponible hasta que se llene o despues de 18 minutos.",
                ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the driver sign-up and insurance renewal screens as a user would under Robolectric,
 * against a local Servidor whose database the tests read back. `menu` picks a medium from
 * MainActivity's list, and `sigue` finds the Intent a screen started for a given class and builds
 * that activity from it. `escribe`, `fecha`, `responde` and `pulsa` fill fields and answer
 * dialogs, and `fila` reads the stored row as a '|'-joined string. The later tests feed camera
 * results straight to onActivityResult through `camara` and `resultado`. They make uploads fail by
 * pointing a system property at an unreachable address, restoring the old value in a finally
 * block.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;

import backend.Servidor;

/** Signing up from MainActivity's menu, and the insurance renewal. */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest {
    /**
     * Shared by every test; the `fila` queries read its database.
     */
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /** MainActivity's "¿MEDIO PUBLICITARIO?" list, item picked. */
    static MainActivity menu(int item) {
        // Each call resets the host before building a new MainActivity.
        Host.prepara();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The button opens the medium list; checking the title ensures the click lands on that
        // list and not on another dialog. Items used: 0 page web, 2 sales executive, 3 membership.
        main.findViewById(R.id.btn_op_nuevo).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿MEDIO PUBLICITARIO?", shadowOf(d).getTitle().toString());
        shadowOf(d).clickOnItem(item);
        return main;
    }

    /** The screen the activity opened, started with its intent. */
    static <T extends Activity> T sigue(Activity de, Class<T> clase) {
        // A one-element array, because the lambda below can only assign through an effectively
        // final holder.
        Intent[] i = {null};
        Host.espera(() -> {
            // Drains started Intents in order and keeps the first whose component is `clase`.
            // Intents with no component or another target are consumed and dropped; if none
            // matches, the wait keeps polling.
            while (i[0] == null && shadowOf(de).peekNextStartedActivity() != null) {
                Intent otro = shadowOf(de).getNextStartedActivity(); // MainActivity also asks for the TTS data check
                if (otro.getComponent() != null && otro.getComponent().getClassName().equals(clase.getName())) i[0] = otro;
            }
            return i[0] != null;
        });
        // The new activity gets the matched Intent, so it sees every extra the previous screen
        // set.
        return Robolectric.buildActivity(clase, i[0]).setup().get();
    }

    static void escribe(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    static AlertDialog dialogo(String titulo) {
        // `"" + title` turns a missing title into the text "null", so the comparison never throws
        // while no titled dialog is showing.
        Host.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && titulo.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void responde(AlertDialog d, String texto) {
        ((EditText) shadowOf(d).getView()).setText(texto);
        pulsa(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** A dialog button: its listener runs from the main looper. */
    static void pulsa(AlertDialog d, int boton) {
        d.getButton(boton).performClick();
        // Draining the main looper runs whatever the click listener posted before the test goes
        // on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the view that opens a date picker and picks 2031-03-15. */
    static void fecha(Activity a, int id) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2031, 2, 15) is 15 March 2031, stored as
        // "2031-03-15".
        d.updateDate(2031, 2, 15);
        pulsa(d, DialogInterface.BUTTON_POSITIVE);
    }

    static void datosPersonales(Activity a, String nombre) {
        escribe(a, R.id.textNombre, nombre);
        escribe(a, R.id.textAPaterno, "PEREZ");
        escribe(a, R.id.textAMaterno, "SOTO");
        escribe(a, R.id.textTelefono, "5551234567");
        escribe(a, R.id.textMail, "registro@example.com");
    }

    static void vehiculo(Activity a, String placas) {
        escribe(a, R.id.textMarca, "NISSAN");
        escribe(a, R.id.textPlacas, placas);
        escribe(a, R.id.textUnidad, "TSURU");
        escribe(a, R.id.textAnio, "2018");
        escribe(a, R.id.textColor, "BLANCO");
    }

    static String fila(String sql, Object... params) throws Exception {
        java.sql.PreparedStatement ps = servidor.db().prepareStatement(sql);
        // JDBC parameters are 1-based, so params[0] binds the first `?`.
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        try (ResultSet rs = ps.executeQuery()) {
            // No matching row gives null rather than an empty string.
            if (!rs.next()) return null;
            StringBuilder sb = new StringBuilder(rs.getString(1));
            // Columns are joined in SELECT order: nombre, plaza, medio for ANA gives "ANA|1|0".
            for (int c = 2; c <= rs.getMetaData().getColumnCount(); c++) sb.append('|').append(rs.getString(c));
            return sb.toString();
        }
    }

    /** Página web: personal data, vehicle, then the folio to keep. */
    @Test
    public void medioWebTerminaConSuFolio() throws Exception {
        MainActivity main = menu(0);
        NuevoOperadorActivity p1 = sigue(main, NuevoOperadorActivity.class);
        datosPersonales(p1, "ANA");
        // Ticking recomendado is what makes the stored codPromo "AMIGO20" on the vehicle row.
        p1.findViewById(R.id.checkRecomendado).performClick(); // recommended by a driver: step 2 takes the next such code
        p1.findViewById(R.id.btn_op_nuevo_2).performClick();
        NuevoOperadorActivity2 p2 = sigue(p1, NuevoOperadorActivity2.class);
        String id = p2.getIntent().getStringExtra("id");
        // The web medium is stored as medio 0, and the default plaza as 1, which step 2 also
        // receives as "plazaE".
        assertEquals("ANA|1|0", fila("SELECT nombre, plaza, medio FROM conductor_nuevo WHERE id=?", id));
        assertEquals("1", p2.getIntent().getStringExtra("plazaE"));
        vehiculo(p2, "WEB123");
        fecha(p2, R.id.btn_fecha_seguro);
        p2.findViewById(R.id.btn_op_nuevo_3).performClick();
        // The final dialog is found by title, because earlier dialogs may still be the latest
        // shown.
        AlertDialog fin = dialogo("Fin del registro");
        assertEquals("Su folio es: " + id + " conservalo hasta que un agente lo confirme.", shadowOf(fin).getMessage().toString());
        assertEquals("WEB123|2031-03-15|AMIGO20", fila("SELECT placas, vseguro, codPromo FROM vehiculo_nuevo WHERE op=?", id));
        pulsa(fin, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button on the final dialog returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(p2).getNextStartedActivity().getComponent().getClassName());

        // a plaza with no free code sends none, and the sign-up ends all the same
        p1 = sigue(menu(0), NuevoOperadorActivity.class);
        datosPersonales(p1, "EVA");
        Spinner plazas = p1.findViewById(R.id.spinplazas);
        // Index 2 is Monterrey; idling lets the spinner's selection listener run before the next
        // step reads the plaza.
        plazas.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Monterrey", plazas.getSelectedItem());
        p1.findViewById(R.id.btn_op_nuevo_2).performClick();
        p2 = sigue(p1, NuevoOperadorActivity2.class);
        vehiculo(p2, "WEB456");
        fecha(p2, R.id.btn_fecha_seguro);
        p2.findViewById(R.id.btn_op_nuevo_3).performClick();
        dialogo("Fin del registro");
        // With no code left for that plaza, codPromo is stored as an empty string and the sign-up
        // still finishes.
        assertEquals("", fila("SELECT codPromo FROM vehiculo_nuevo WHERE op=?", p2.getIntent().getStringExtra("id")));
    }

    /** Ejecutivo de venta with a folio, through to the documents; two photos from the camera. */
    @Test
    public void folioDeVentaLlegaALasFotos() throws Exception {
        MainActivity main = menu(2);
        // The sales executive medium asks for a folio before step 1 opens; VTA-100 preselects
        // Guadalajara.
        responde(dialogo("Captura folio"), "VTA-100");
        NuevoOperadorActivity p1 = sigue(main, NuevoOperadorActivity.class);
        assertEquals("Guadalajara", ((Spinner) p1.findViewById(R.id.spinplazas)).getSelectedItem());
        datosPersonales(p1, "LUIS");
        p1.findViewById(R.id.btn_op_nuevo_2).performClick();
        NuevoOperadorActivity2 p2 = sigue(p1, NuevoOperadorActivity2.class);
        String id = p2.getIntent().getStringExtra("id");
        // The promo code "EJEC30" for this folio is already filled in on step 2.
        assertEquals("EJEC30", ((TextView) p2.findViewById(R.id.textCodigoPromo)).getText().toString());
        vehiculo(p2, "VTA777");
        fecha(p2, R.id.btn_fecha_seguro);
        p2.findViewById(R.id.btn_op_nuevo_3).performClick();
        NuevoOperadorActivity3 p3 = sigue(p2, NuevoOperadorActivity3.class);
        assertEquals("VTA777", p3.getIntent().getStringExtra("placa"));
        int[] botones = {R.id.buttonFoto1, R.id.buttonFoto2};
        for (int b : botones) {
            Button boton = p3.findViewById(b);
            // After a good upload the label becomes this text plus " (ok)", which the wait below
            // looks for.
            String etiqueta = boton.getText().toString(); // the photo's own name, as it is filed
            boton.performClick();
            // Item 0 is the camera.
            shadowOf(dialogo("Origen de la foto")).clickOnItem(0);
            Host.fotoDeCamara(p3);
            Host.espera(() -> boton.getText().toString().equals(etiqueta + " (ok)"));
        }
        for (String n : new String[]{"1", "2"}) {
            // The archivo column holds a local path; n numbers the photo by its button, 1 and 2
            // here.
            byte[] f = Files.readAllBytes(Path.of(fila("SELECT archivo FROM foto_subida WHERE op=? AND n=?", id, n)));
            assertEquals((byte) 0xFF, f[0]); // the camera's JPEG
            assertEquals((byte) 0xD8, f[1]);
        }
        // Only two photos were taken, so moving on is refused.
        p3.findViewById(R.id.bsig1).performClick();
        assertEquals("Todas las fotos son obligatorias", ShadowToast.getTextOfLatestToast());
    }

    /** The driver with a membership, personal data then the vehicle. */
    @Test
    public void membresiaRegistraConductorYVehiculo() throws Exception {
        // The membership medium goes straight to NuevoConductor, which then asks for the
        // membership and the plate.
        MainActivity main = menu(3);
        NuevoConductor nc = sigue(main, NuevoConductor.class);
        responde(dialogo("Captura membresia"), "MEM100");
        // The plate dialog may not be the latest one, so all shown dialogs are searched by title.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if ("Captura placa".equals("" + shadowOf((AlertDialog) d).getTitle())) responde((AlertDialog) d, "PQR321");
        assertTrue(ShadowToast.showedToast("Membresia valida"));
        datosPersonales(nc, "PEDRO");
        nc.findViewById(R.id.btn_op_nuevo_2).performClick();
        NuevoConductor2 nc2 = sigue(nc, NuevoConductor2.class);
        String id = nc2.getIntent().getStringExtra("id");
        vehiculo(nc2, "PQR321");
        // Without an insurance date the step refuses once; after picking one, the same button ends
        // the sign-up.
        nc2.findViewById(R.id.btn_op_nuevo_3).performClick();
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast());
        fecha(nc2, R.id.btn_fecha_seguro);
        nc2.findViewById(R.id.btn_op_nuevo_3).performClick();
        AlertDialog fin = dialogo("Fin del registro");
        assertEquals("Su folio es: " + id + " conservalo hasta que un agente lo confirme.", shadowOf(fin).getMessage().toString());
        // The membership row stores mem MEM100 and plaza 1.
        assertEquals("PEDRO|MEM100|1", fila("SELECT nombre, mem, plaza FROM conductor_nuevo WHERE id=?", id));
        assertEquals("PQR321|TSURU|2031-03-15", fila("SELECT placas, unidad, vseguro FROM vehiculo_nuevo WHERE op=?", id));
        pulsa(fin, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainActivity.class.getName(), shadowOf(nc2).getNextStartedActivity().getComponent().getClassName());
    }

    /** The insurance renewal, started as LoginOperador.irAVigencia starts it: photo first, then the date. */
    @Test
    public void renuevaSeguroConFechaYFoto() throws Exception {
        Host.prepara();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubeSeguro.class);
        i.putExtra("unidad", "505");
        i.putExtra("operador", "105");
        i.putExtra("ddonde", 1);
        i.putExtra("tipou", 0);
        // The new-task and clear-task flags are set as they would be for the screen being started
        // by another screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SubeSeguro s = Robolectric.buildActivity(SubeSeguro.class, i).setup().get();
        // Pressed before any photo, the button asks for the photo ("Sube la foto"), so the photo
        // must come first.
        s.findViewById(R.id.btnCambiaFecha).performClick();
        dialogo("Sube la foto");
        Button foto = s.findViewById(R.id.btFotoseguro);
        foto.performClick();
        Host.fotoDeCamara(s);
        Host.espera(() -> foto.getText().toString().endsWith("(ok)"));
        // The upload row is keyed by the "operador" extra (105), with n=0 for the policy photo.
        assertTrue(Files.size(Path.of(fila("SELECT archivo FROM foto_subida WHERE op=105 AND n=0"))) > 0);
        // With the photo in but no date chosen, the same button asks to check the date.
        s.findViewById(R.id.btnCambiaFecha).performClick();
        dialogo("Verifica la fecha");
        fecha(s, R.id.lyFechaNS);
        s.findViewById(R.id.btnCambiaFecha).performClick();
        // The third press asks for confirmation; accepting it saves, shows the toast and finishes
        // the screen.
        pulsa(dialogo("Confirma fecha"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Se han guardado tus datos"));
        assertTrue(s.isFinishing());
        // The picked date is stored as nfs for operator 105.
        assertEquals("2031-03-15", fila("SELECT nfs FROM app_nuevo_op_ftS WHERE op=105 AND nfc=0"));
    }

    /** Step 1's rules: an unknown sales folio closes it; a saved sign-up comes back filled (nv=3); its checks. */
    @Test
    public void pasoUnoRevisaFolioYCampos() throws Exception {
        Host.prepara();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NuevoOperadorActivity.class);
        NuevoOperadorActivity p1 = Robolectric.buildActivity(NuevoOperadorActivity.class,
                new Intent(i).putExtra("medio", 2).putExtra("folio", "VTA-999")).setup().get();
        assertEquals("El folio no es válido", ShadowToast.getTextOfLatestToast());
        assertTrue(p1.isFinishing());

        // Opens the app's own local database with the same name and version, and sets op=301 in
        // APPData row 1 so that step 1 loads that saved sign-up.
        android.database.sqlite.SQLiteDatabase db = new OperadoresSQLiteHelper(p1, "DBApp4000", null, BuildConfig.VERSION_CODE)
                .getWritableDatabase();
        db.execSQL("UPDATE APPData SET op=301 WHERE id=1");
        db.close();
        NuevoOperadorActivity p = Robolectric.buildActivity(NuevoOperadorActivity.class, new Intent(i).putExtra("medio", 1))
                .setup().get();
        EditText mail = p.findViewById(R.id.textMail);
        // The saved data arrives asynchronously, so the test waits for the mail field before
        // editing it.
        Host.espera(() -> mail.getText().toString().equals("jose@example.com"));
        mail.setText("jose@");
        p.findViewById(R.id.btn_op_nuevo_2).performClick();
        assertEquals("Ingrese un correo electrónico valido", ShadowToast.getTextOfLatestToast());
        // A single space counts as empty.
        escribe(p, R.id.textTelefono, " ");
        p.findViewById(R.id.btn_op_nuevo_2).performClick();
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- photos and dates that did not go through

    /** The camera's answer to the capture `pidio` started: the photo in its EXTRA_OUTPUT, RESULT_OK given to `a`. */
    static void camara(Activity pidio, Activity a, boolean carpeta) throws Exception {
        // The capture request is read from `pidio`, which may be an older instance than `a`; the
        // last segment of the EXTRA_OUTPUT Uri names the photo file.
        org.robolectric.shadows.ShadowActivity.IntentForResult pedido = shadowOf(pidio).getNextStartedActivityForResult();
        android.net.Uri salida = pedido.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The file is written in `a`'s external Pictures directory under that name, where the
        // receiving screen looks for it.
        java.io.File f = new java.io.File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), salida.getLastPathSegment());
        // An 8x8 RGB image written by ImageIO as JPEG stands in for the camera's picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        // When `carpeta` is false the folder is left missing, which the copy-failure tests rely
        // on.
        if (carpeta) new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures").mkdirs(); // the phone's /sdcard/Pictures
        resultado(a, pedido.requestCode, new Intent());
    }

    static void resultado(Activity a, int codigo, Intent datos) throws Exception {
        // Reflection is needed because onActivityResult is protected; getDeclaredMethod looks only
        // on `a`'s own class, so that class must declare it.
        java.lang.reflect.Method m = a.getClass().getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        // Every result delivered this way is RESULT_OK; only the request code and data vary.
        m.invoke(a, codigo, Activity.RESULT_OK, datos);
    }

    /**
     * The controller comes back through the array so that the caller can recreate the activity.
     */
    static SubeSeguro seguro(org.robolectric.android.controller.ActivityController<SubeSeguro>[] c) {
        Host.prepara();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubeSeguro.class).putExtra("unidad", "505")
                .putExtra("operador", "105").putExtra("ddonde", 1).putExtra("tipou", 0);
        c[0] = Robolectric.buildActivity(SubeSeguro.class, i).setup();
        // Pressing the photo button starts the camera request that `camara` later answers.
        c[0].get().findViewById(R.id.btFotoseguro).performClick();
        return c[0].get();
    }

    /**
     * The plate is built from the id: "9311" gives "FOT9311".
     */
    static NuevoOperadorActivity3 fotos(String id) {
        Host.prepara();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NuevoOperadorActivity3.class).putExtra("id", id)
                .putExtra("nombre", "ANA").putExtra("placa", "FOT" + id);
        NuevoOperadorActivity3 p3 = Robolectric.buildActivity(NuevoOperadorActivity3.class, i).setup().get();
        // buttonFoto1 opens the "Origen de la foto" choice.
        p3.findViewById(R.id.buttonFoto1).performClick();
        return p3;
    }

    static String textoTrasSubir(Activity a, int boton) {
        // Waits until the label loses "(subiendo...)", whatever the upload's outcome, and then
        // returns the final text.
        Host.espera(() -> !((TextView) a.findViewById(boton)).getText().toString().endsWith("(subiendo...)"));
        return ((TextView) a.findViewById(boton)).getText().toString();
    }

    /** Stored vehicle data whose insurance date is the "not set" placeholder: the date is still asked for. */
    @Test
    public void vehiculoGuardadoSinFechaDeSeguroLaPide() throws Exception {
        // A stored vehicle whose vseguro is '0000-00-00' makes step 2 treat the date as not set.
        servidor.db().createStatement().execute("INSERT INTO vehiculo_nuevo (op, marca, placas, unidad, anio, color, sitio, vseguro)"
                + " VALUES (9302, 'NISSAN', 'SEG302', 'TSURU', '2018', 'BLANCO', '', '0000-00-00')");
        Host.prepara();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NuevoOperadorActivity2.class).putExtra("medio", 1)
                .putExtra("plazaE", "1").putExtra("nombre", "ANA").putExtra("id", "9302");
        NuevoOperadorActivity2 p2 = Robolectric.buildActivity(NuevoOperadorActivity2.class, i).setup().get();
        // Waits for the stored vehicle data to be loaded before pressing next.
        Host.espera(() -> ((TextView) p2.findViewById(R.id.textPlacas)).getText().toString().equals("SEG302"));
        p2.findViewById(R.id.btn_op_nuevo_3).performClick();
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast());
    }

    /** The insurance photo's upload fails (host down): the button asks for it again and it does not count. */
    @Test
    public void seguroFotoQueNoSeSubeSePideOtraVez() throws Exception {
        // A raw array of the generic controller type, filled in by `seguro`.
        org.robolectric.android.controller.ActivityController<SubeSeguro>[] c = new org.robolectric.android.controller.ActivityController[1];
        SubeSeguro s = seguro(c);
        // The upload address is swapped for an unreachable one and restored in finally, so later
        // tests reach the real host.
        String host = System.getProperty("uploads.example");
        System.setProperty("uploads.example", "http://127.0.0.1:9");
        try {
            camara(s, s, true);
            assertTrue(textoTrasSubir(s, R.id.btFotoseguro).endsWith("(resubir)"));
        } finally {
            System.setProperty("uploads.example", host);
        }
        // A failed upload leaves nfsubidos at 0.
        assertEquals(0, s.nfsubidos);
    }

    /** The phone has no /sdcard/Pictures, so the insurance photo can't be copied: nothing is uploaded. */
    @Test
    public void seguroCopiaFallidaNoSube() throws Exception {
        org.robolectric.android.controller.ActivityController<SubeSeguro>[] c = new org.robolectric.android.controller.ActivityController[1];
        SubeSeguro s = seguro(c);
        camara(s, s, false);
        // The error toast is posted, so the looper is drained before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Error al copiar archivo...", ShadowToast.getTextOfLatestToast());
        // The label keeps its original text, with no status suffix.
        assertEquals("Foto de la póliza de seguro", ((TextView) s.findViewById(R.id.btFotoseguro)).getText().toString());
    }

    /** The system recreates the renewal while the camera is open: the new one uploads the photo. */
    @Test
    public void seguroRecreadoConLaCamaraAbiertaSubeLaFoto() throws Exception {
        org.robolectric.android.controller.ActivityController<SubeSeguro>[] c = new org.robolectric.android.controller.ActivityController[1];
        SubeSeguro viejo = seguro(c);
        // The activity is recreated after the camera request; the request is read from the old
        // instance and the result is delivered to the new one.
        c[0].recreate();
        camara(viejo, c[0].get(), true);
        // The new instance's label, lower-case here, ends in " (ok)".
        assertEquals("foto de la poliza de seguro (ok)", textoTrasSubir(c[0].get(), R.id.btFotoseguro));
    }

    /** A sign-up photo whose upload fails (host down) is asked for again, not counted. */
    @Test
    public void registroFotoQueNoSeSubeSePideOtraVez() throws Exception {
        NuevoOperadorActivity3 p3 = fotos("9311");
        shadowOf(dialogo("Origen de la foto")).clickOnItem(0);
        String host = System.getProperty("backend.example");
        System.setProperty("backend.example", "http://127.0.0.1:9");
        try {
            camara(p3, p3, true);
            assertEquals("Foto del conductor (resubir)", textoTrasSubir(p3, R.id.buttonFoto1));
        } finally {
            System.setProperty("backend.example", host);
        }
        assertEquals(0, p3.nfsubidos);
    }

    /** No /sdcard/Pictures on the phone: the sign-up photo can't be copied and nothing is uploaded. */
    @Test
    public void registroCopiaFallidaNoSube() throws Exception {
        NuevoOperadorActivity3 p3 = fotos("9312");
        shadowOf(dialogo("Origen de la foto")).clickOnItem(0);
        camara(p3, p3, false);
        // Gives the work started by the result half a second before the looper is drained and the
        // toast read.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Error al copiar archivo...", ShadowToast.getTextOfLatestToast());
    }

    /** A picture picked from a provider that gives no file path: an error toast, the screen stays. */
    @Test
    public void registroGaleriaSinRutaAvisa() throws Exception {
        NuevoOperadorActivity3 p3 = fotos("9313");
        // Item 1 is the gallery; its result below uses request code 2.
        shadowOf(dialogo("Origen de la foto")).clickOnItem(1);
        // A content Uri with no file path behind it.
        resultado(p3, 2, new Intent().setData(android.net.Uri.parse("content://nube.example/fotos/1")));
        assertEquals("Error al copiar archivo...", ShadowToast.getTextOfLatestToast());
        assertTrue(!p3.isFinishing());
    }

    /** The system recreates the photo step while the camera is open: the new one uploads the photo. */
    @Test
    public void registroRecreadoConLaCamaraAbiertaSubeLaFoto() throws Exception {
        Host.prepara();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NuevoOperadorActivity3.class).putExtra("id", "9314")
                .putExtra("nombre", "ANA").putExtra("placa", "FOT9314");
        org.robolectric.android.controller.ActivityController<NuevoOperadorActivity3> c =
                Robolectric.buildActivity(NuevoOperadorActivity3.class, i).setup();
        NuevoOperadorActivity3 viejo = c.get();
        viejo.findViewById(R.id.buttonFoto1).performClick();
        shadowOf(dialogo("Origen de la foto")).clickOnItem(0);
        c.recreate();
        camara(viejo, c.get(), true);
        assertEquals("Foto del conductor (ok)", textoTrasSubir(c.get(), R.id.buttonFoto1));
    }
}

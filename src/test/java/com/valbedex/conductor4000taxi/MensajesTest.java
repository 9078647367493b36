/*
 * Tests the driver app's messages screen under Robolectric against a local backend server that is
 * started once for the class and shared by every test. Each test seeds or adjusts rows with direct
 * SQL on the server's database. It then opens Home2 with the unit and operator extras, taps the
 * messages icon, and walks the list rows and the chat screen. Finally it checks toasts, dialogs,
 * the audio bytes played or uploaded, and the rows left in the database. The helpers idle the main
 * looper after each tap so fragment transactions and posted work finish before any assertion reads
 * the view tree.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;

import backend.Servidor;
import com.sun.net.httpserver.HttpServer;

/** Messages of unit 501 (seed 8001-8005, voice message 8101) read in FragmentMensajes, reached by Home2's imgMensajes. */
@RunWith(RobolectricTestRunner.class)
public class MensajesTest {
    /**
     * Started in arranca before the first test and stopped after the last. The sql and valor
     * helpers reach its database through db().
     */
    static Servidor servidor;
    /**
     * Set by abreMensajes or by recargaConservaElTipoDeUnidad. fragmento reads its fragment
     * manager, so it must be assigned before any view helper runs.
     */
    Home2 home;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /** Home2 as LoginOperador starts it, then the messages icon; audioSinOir: the voice message 8101 is still unplayed. */
    private ViewGroup abreMensajes(boolean audioSinOir) throws Exception {
        // Sets the voice message's state before the screen loads. With true, st is 0 and the
        // "Aviso" row is expected to show the play button. With false, st is 2, the same value
        // playback writes later in audioSeReproduceYGrabacionSeEnvia.
        sql("UPDATE audio_chat SET st=" + (audioSinOir ? 0 : 2) + " WHERE id=8101");
        // Called before the activity is built, so whatever it sets up is already in effect during
        // Home2's setup.
        Host.prepara();
        // unidad, operador and bloqueado go as strings, while ddonde and tipou go as ints. A
        // reader that uses the other typed getter would get its default value instead.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Home2.class).putExtra("unidad", "501")
                .putExtra("operador", "101").putExtra("ddonde", 1).putExtra("tipou", 0).putExtra("bloqueado", "1");
        // setup() drives the activity through create, start and resume, so the view tree exists
        // before the icon is looked up.
        home = Robolectric.buildActivity(Home2.class, i).setup().get();
        home.findViewById(R.id.imgMensajes).performClick();
        return lista();
    }

    private ViewGroup lista() {
        // Runs the fragment transaction the click committed. Without it the content frame still
        // holds the previous fragment and the instanceof check fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragmento() instanceof FragmentMensajes);
        // The container that holds one child view per message row. fila scans it.
        return fragmento().getView().findViewById(R.id.listPadreMensajes);
    }

    private Fragment fragmento() { return home.getSupportFragmentManager().findFragmentById(R.id.content_frame); }

    /**
     * A linear scan that compares each row's tvMensaje text exactly with the preview, so a
     * truncated preview such as "Hola, ¿en cuánto..." must be given as shown. It returns the first
     * match, or null, which lets tests assert that a row is gone.
     */
    private View fila(ViewGroup lista, String preview) {
        for (int i = 0; i < lista.getChildCount(); i++)
            if (((TextView) lista.getChildAt(i).findViewById(R.id.tvMensaje)).getText().toString().equals(preview)) return lista.getChildAt(i);
        return null;
    }

    private void abre(ViewGroup lista, String preview) {
        // Throws NullPointerException when no row matches, so a missing row fails the test at the
        // tap.
        fila(lista, preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View vista(int id) { return fragmento().getView().findViewById(id); }

    private String texto(int id) { return ((TextView) vista(id)).getText().toString(); }

    private void clic(int id) {
        vista(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * execute accepts any statement kind. try-with-resources closes the Statement even when it
     * fails.
     */
    private void sql(String s) throws Exception {
        try (Statement st = servidor.db().createStatement()) { st.execute(s); }
    }

    private String valor(String s) throws Exception {
        // Returns the first column of the first row as text, or null when the query finds nothing.
        // Tests use that null both as an existence check and as a value.
        try (Statement st = servidor.db().createStatement(); ResultSet rs = st.executeQuery(s)) { return rs.next() ? rs.getString(1) : null; }
    }

    @Test
    public void chatConClienteSeRespondeYNoVacio() throws Exception {
        ViewGroup lista = abreMensajes(false);
        // Checks only the shape of the combined date and time, not its value, because the rows
        // carry real dates.
        assertTrue(((TextView) fila(lista, "Aviso").findViewById(R.id.tvMensajesFechaHora)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        abre(lista, "Hola, ¿en cuánto...");
        assertEquals("Chat con cliente", texto(R.id.tvChatTitulo));
        assertEquals("Hola, ¿en cuánto tiempo llega?", texto(R.id.tvChatMensaje));
        // A chat with a client offers only a typed reply, so the record button stays hidden.
        assertEquals(View.GONE, vista(R.id.btnRecordAudio).getVisibility());

        clic(R.id.btnChatResponder);
        assertEquals("No puede enviar un mensaje vacio.", ShadowToast.getTextOfLatestToast());
        // The empty reply is rejected before anything is written, so message 8001 keeps st 0.
        assertEquals("0", valor("SELECT st FROM call_messop WHERE id=8001"));

        ((EditText) vista(R.id.etChatRespuesta)).setText("Llego en 5 minutos");
        // The text set above makes this tap send a real reply.
        clic(R.id.btnChatResponder);
        assertEquals("Mensaje enviado correctamente.", ShadowToast.getTextOfLatestToast());
        // The reply is stored as a new call_messop row with origen 1 for unit 501. The original
        // message is then marked st 1.
        assertEquals("501", valor("SELECT un FROM call_messop WHERE origen=1 AND texto='Llego en 5 minutos'"));
        assertEquals("1", valor("SELECT st FROM call_messop WHERE id=8001"));
        // Sending reloads the list. lista() idles and checks the fragment is FragmentMensajes
        // again, so the answered row is gone while "Aviso" remains.
        lista = lista();
        assertNull(fila(lista, "Hola, ¿en cuánto..."));
        assertTrue(fila(lista, "Aviso") != null);
    }

    @Test
    public void servicioDelClienteAceptadoYEspecialTomado() throws Exception {
        abre(abreMensajes(false), "Servicio solicitado");
        assertEquals("Servicio solicitado por cliente", texto(R.id.tvChatTitulo));
        // A service request relabels the reply and cancel buttons as accept and reject.
        assertEquals("ACEPTAR", texto(R.id.btnChatResponder));
        assertEquals("RECHAZAR", texto(R.id.btnChatCancelar));
        clic(R.id.btnChatResponder);
        assertEquals("Aceptó el servio asignado por el cliente.", ShadowToast.getTextOfLatestToast());
        // CONCAT packs unit and status into one value. After acceptance, service 5016 reads "501
        // 2": assigned to unit 501 with stat 2.
        assertEquals("501 2", valor("SELECT CONCAT(un, ' ', stat) FROM call_ds WHERE id=5016"));

        // Acceptance returns to the list, which is read again before the next row is opened.
        abre(lista(), "Servicio especial");
        assertEquals(View.VISIBLE, vista(R.id.lyChatDsEs).getVisibility());
        clic(R.id.btnChatDsAceptar);
        // A confirmation AlertDialog comes before the service detail is shown.
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Realmente quiere ver el detalle del servicio?", shadowOf(pregunta).getMessage().toString());
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail is a plain Dialog, so it is taken from ShadowDialog, not ShadowAlertDialog.
        Dialog detalle = ShadowDialog.getLatestDialog();
        assertEquals("Madero 20, ", ((TextView) detalle.findViewById(R.id.textDir)).getText().toString());
        detalle.findViewById(R.id.btnOkServicio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the detail assigns service 5015 to the unit with stat 2, marks message 8004
        // as st 1, and moves the content frame to FragmentMapaServicio.
        assertEquals("Servicio asignado correctamente.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("501 2", valor("SELECT CONCAT(un, ' ', stat) FROM call_ds WHERE id=5015"));
        assertEquals("1", valor("SELECT st FROM call_messop WHERE id=8004"));
        assertTrue(fragmento() instanceof FragmentMapaServicio);
    }

    @Test
    public void audioSeReproduceYGrabacionSeEnvia() throws Exception {
        abre(abreMensajes(true), "Aviso");
        assertEquals(View.VISIBLE, vista(R.id.btnPlayAudio).getVisibility());
        assertEquals(View.GONE, vista(R.id.etChatRespuesta).getVisibility());

        // Collects every buffer the app writes to any AudioTrack while the listener is registered.
        ByteArrayOutputStream oido = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener bocina = (track, datos, formato) -> oido.write(datos, 0, datos.length);
        // The listener is registered on the shadow class, not on one track, so the finally block
        // removes it before later tests play audio.
        ShadowAudioTrack.addAudioDataListener(bocina);
        try {
            clic(R.id.btnPlayAudio);
            // Polls until 16000 bytes, the full length of the file checked below, have been
            // written.
            Host.espera(() -> oido.size() >= 16000);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(bocina);
        }
        // The clip is fetched straight from the server, so the comparison proves playback wrote
        // the file's bytes unchanged.
        byte[] archivo = descarga("501_audio1.pcm");
        assertEquals(16000, archivo.length);
        assertArrayEquals(archivo, oido.toByteArray());
        // Playing the voice message sets its st to 2.
        assertEquals("2", valor("SELECT st FROM audio_chat WHERE id=8101"));

        // the microphone: a sawtooth, 8000 samples a second, given at its pace
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Fills n samples with a ramp: k % 64 * 256 gives 0, 256, … 16128 and then wraps.
            // Sleeping n / 8 ms paces the source at 8000 samples a second; for example, 1024
            // samples take 128 ms. The ramp restarts at every read.
            public int readInShortArray(short[] buf, int off, int n, boolean bloquea) {
                for (int k = 0; k < n; k++) buf[off + k] = (short) ((k % 64) * 256);
                try { Thread.sleep(n / 8); } catch (InterruptedException e) { }
                return n;
            }
        });
        clic(R.id.btnRecordAudio);
        // While recording, the same button turns into the stop-and-send control.
        assertEquals("Detener y enviar", texto(R.id.btnRecordAudio));
        // About 400 ms of recording, roughly 3200 samples or 6400 bytes at this pace, before the
        // second tap stops it.
        Thread.sleep(400);
        clic(R.id.btnRecordAudio);
        // Polls until sending has returned the app to FragmentHome3, so the toast and the upload
        // are complete before they are checked.
        Host.espera(() -> fragmento() instanceof FragmentHome3);
        ShadowAudioRecord.clearSource();
        assertEquals("Mensaje enviado correctamente", ShadowToast.getTextOfLatestToast());

        byte[] voz = descarga("voice8K16bitmono.pcm");
        // The upload must be a whole number of 2048-byte blocks, each 1024 16-bit samples, and at
        // least one block.
        assertTrue(voz.length >= 2048 && voz.length % 2048 == 0);
        // Rebuilds each little-endian sample: the low byte is masked to unsigned and the high byte
        // shifted up. For k = 1 the ramp gives 256, stored as bytes 0x00 then 0x01. Because 64
        // divides 1024, the expected value is k % 64, so the file must hold an unbroken ramp.
        for (int k = 0; k < voz.length / 2; k++)
            assertEquals((k % 1024 % 64) * 256, (voz[2 * k] & 0xff) | (voz[2 * k + 1] << 8));
        // A voice message is announced to the unit by a text row with origen 1.
        assertEquals("501", valor("SELECT un FROM call_messop WHERE origen=1 AND texto='Tienes un nuevo mensaje de audio.'"));
    }

    private byte[] descarga(String nombre) throws Exception {
        // Reads the whole named file from the server's /upfotop/ path.
        try (InputStream in = new URL(servidor.url() + "/upfotop/" + nombre).openStream()) { return in.readAllBytes(); }
    }

    /** The file host fails once, then sends the clip chunked (no length): the next tap downloads and plays it. */
    @Test
    public void audioSeDescargaOtraVezTrasUnFalloYSinLongitud() throws Exception {
        // The clip from the main server is what the local file host serves later.
        byte[] clip = descarga("501_audio1.pcm");
        // A one-element array, so the handler lambda can count requests.
        int[] pedidos = {0};
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        HttpServer archivos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        archivos.createContext("/", ex -> {
            // Only the first request fails; every later one is answered.
            boolean falla = pedidos[0]++ == 0;
            // A length of -1 sends the 404 with no body. A length of 0 sends the 200 chunked, with
            // no Content-Length.
            ex.sendResponseHeaders(falla ? 404 : 200, falla ? -1 : 0);
            if (!falla) ex.getResponseBody().write(clip);
            // Closing the exchange ends the chunked body.
            ex.close();
        });
        archivos.start();
        // The previous value is kept so the finally block can put it back.
        String host = System.getProperty("files.example");
        System.setProperty("files.example", "http://127.0.0.1:" + archivos.getAddress().getPort());
        ByteArrayOutputStream oido = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener bocina = (track, datos, formato) -> oido.write(datos, 0, datos.length);
        ShadowAudioTrack.addAudioDataListener(bocina);
        sql("INSERT INTO call_messop (un, fecha, hora, texto, preview, st, ds_especial, central)"
                + " VALUES (501, CURDATE(), CURTIME(), 'Audio por partes', 'Audio por partes', 5, 0, 0)");
        try {
            abre(abreMensajes(true), "Audio por partes");
            clic(R.id.btnPlayAudio);
            // Waits until the first, failing request has reached the host.
            Host.espera(() -> pedidos[0] > 0);
            // Gives the failed attempt time to settle before the second tap.
            Thread.sleep(300);
            // This tap must fetch the clip again; the test only passes if the bytes of this
            // second, successful download reach the speaker.
            clic(R.id.btnPlayAudio);
            Host.espera(() -> oido.size() >= clip.length);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(bocina);
            System.setProperty("files.example", host);
            archivos.stop(0);
        }
        assertArrayEquals(clip, oido.toByteArray());
    }

    /** A special service already gone when its message is accepted: a message, not its detail. */
    @Test
    public void servicioEspecialQueYaNoExiste() throws Exception {
        // Points the message at a special-service id the test expects to have no service.
        sql("INSERT INTO call_messop (un, fecha, hora, texto, preview, st, ds_especial, central)"
                + " VALUES (501, CURDATE(), CURTIME(), 'Servicio especial', 'Especial retirado', 99, 999999, 0)");
        abre(abreMensajes(false), "Especial retirado");
        clic(R.id.btnChatDsAceptar);
        // Confirms the "see the detail" question, which is where the missing service is found.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A toast appears instead of the detail dialog.
        assertEquals("El servicio ya no está disponible.", ShadowToast.getTextOfLatestToast());
    }

    /** The list reloaded after a message is closed keeps Home2's unit type (tipou 1, electric fleet). */
    @Test
    public void recargaConservaElTipoDeUnidad() throws Exception {
        sql("INSERT INTO call_messop (un, fecha, hora, texto, preview, st, ds_especial, central)"
                + " VALUES (501, CURDATE(), CURTIME(), 'Aviso de base', 'Aviso de base', 5, 0, 0)");
        // Marks the voice message as played, as abreMensajes(false) does.
        sql("UPDATE audio_chat SET st=2 WHERE id=8101");
        // Builds Home2 by hand, not through abreMensajes, because that helper always passes tipou
        // 0.
        Host.prepara();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Home2.class).putExtra("unidad", "501")
                .putExtra("operador", "101").putExtra("ddonde", 1).putExtra("tipou", 1).putExtra("bloqueado", "1");
        home = Robolectric.buildActivity(Home2.class, i).setup().get();
        home.findViewById(R.id.imgMensajes).performClick();
        abre(lista(), "Aviso de base");
        // Closing the message reloads the list, creating a new FragmentMensajes.
        clic(R.id.btnChatAceptar);
        lista();
        // The reloaded fragment's arguments carry the tipou the activity was started with.
        assertEquals(1, fragmento().getArguments().getInt("tipou"));
    }
}

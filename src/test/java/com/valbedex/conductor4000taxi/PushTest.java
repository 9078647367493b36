/*
 * Feeds NotificacionesHandler push Bundles shaped like those FCM delivers, then checks the
 * notification posted under id 200 and the activity its tap opens. `recibe` builds the Bundle from
 * key/value pairs, runs `onMessageReceived`, and returns whatever the shadow NotificationManager
 * holds. Each test then takes the PendingIntent's saved Intent and launches MainActivity, Home2 or
 * LoginOperador with it. The tests also check what that screen does with the push data: logging
 * out, showing a dialog, or opening another step. One Servidor runs for the whole class, and each
 * test starts from `Host.prepara` followed by `Host.disco`.
 */
package com.valbedex.conductor4000taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Servidor;

/** A push reaches NotificacionesHandler as FCM hands it over; the notification it posts, and the screen its tap opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One backend for the whole class: started once before the first test and stopped after the
     * last.
     */
    static Servidor servidor;

    @BeforeClass public static void arranca() throws Exception { servidor = Servidor.inicia(); }
    @AfterClass public static void detiene() { servidor.detiene(); }

    /**
     * Runs before every test, so each push is handled from the same starting state.
     */
    @Before public void host() {
        Host.prepara();
        Host.disco();
    }

    /** FCM's Bundle: the gcm.n.* keys make the notification block, the plain keys the data. */
    static Notification recibe(String... claves) {
        // The "from" entry names the topic the push came through; the keys passed in only add to
        // it.
        Bundle b = new Bundle();
        b.putString("from", "/topics/conductores");
        // Arguments are read as key, value pairs: recibe("title", "Aviso", "message", "x") puts
        // two keys, and an odd count fails on claves[i + 1].
        for (int i = 0; i < claves.length; i += 2) b.putString(claves[i], claves[i + 1]);
        // A fresh service instance handles each push, and the RemoteMessage wraps exactly this
        // Bundle.
        Robolectric.setupService(NotificacionesHandler.class).onMessageReceived(new RemoteMessage(b));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Gives null when nothing was posted under id 200, which is why the tests assert non-null
        // first.
        return shadowOf(nm).getNotification(200);
    }

    static String sesion() {
        // Element 0 of tieneLogin() is the session the tests compare: "504" after entering with
        // JKL012, null after a logout.
        return new OperadoresSQLite(RuntimeEnvironment.getApplication()).tieneLogin()[0];
    }

    @Test
    public void unPushConNotificacionSePublicaEnMyChannel() {
        InicioTest.lanza();
        // Only gcm.n.* keys, so the push carries a notification block and no data keys.
        Notification n = recibe("gcm.n.e", "1", "gcm.n.title", "Aviso", "gcm.n.body", "Hay mucho trafico en Reforma");
        assertNotNull(n);
        assertEquals("myChannel", n.getChannelId());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The channel must also exist on the manager, not just be named on the notification.
        assertNotNull(nm.getNotificationChannel("myChannel"));
        assertEquals("Aviso", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hay mucho trafico en Reforma", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void unPushDeDatosConLogoutCierraLaSesion() {
        InicioTest.entra("JKL012");
        assertEquals("504", sesion());
        Notification n = recibe("title", "Sesión", "message", "Tu sesion ha sido revocada", "logout", "si");
        assertNotNull(n);
        // The tapped Intent carries the push's data keys inside its "extras" Bundle, not as
        // top-level extras.
        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("si", toque.getBundleExtra("extras").getString("logout"));

        // setup() runs create, start and resume, so the logout happens while the activity is being
        // set up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toque).setup();
        // The dialog shows the push's message with a period appended.
        assertEquals("Tu sesion ha sido revocada.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(sesion());
        assertTrue(main.get().isFinishing());
        main.destroy();

        // Home2 acts on the same Bundle: it logs out, closes, and its end does not fail
        InicioTest.entra("JKL012");
        // A copy of the same Intent, retargeted with setClass, so Home2 sees exactly the extras
        // MainActivity got.
        ActivityController<Home2> home = Robolectric.buildActivity(Home2.class, new Intent(toque).setClass(RuntimeEnvironment.getApplication(), Home2.class)).setup();
        assertTrue(home.get().isFinishing());
        assertNull(sesion());
        home.destroy();
    }

    /** A dictamen stays on screen until Aceptar, then the app starts anew; "fotos" opens the photos alone. */
    @Test
    public void losPushDeDictamenYFotosQuedanEnPantalla() {
        // The dictamen value ("Aprobado"), not the message text, becomes the dialog's message.
        Intent toque = shadowOf(recibe("title", "Registro", "message", "Dictamen listo", "dictamen", "Aprobado").contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toque).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aprobado", shadowOf(d).getMessage().toString());
        assertFalse(main.isFinishing());
        // No alarm is scheduled while the dialog waits, so nothing restarts the app before the
        // button is pressed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the button posted, after which MainActivity is finishing and a new start
        // with no extras is queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(InicioTest.siguiente(MainActivity.class).getExtras());

        // The push's "op" value reaches the photo step as its "id" extra ("77").
        toque = shadowOf(recibe("title", "Registro", "message", "Sube tus fotos", "fotos", "si", "op", "77").contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, toque).setup();
        assertEquals("77", InicioTest.siguiente(NuevoOperadorActivity3.class).getStringExtra("id"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    /** A push whose action opens "SecondActivity": the login screen, with no extras, logs in as MainActivity's does. */
    @Test
    public void unPushAlLoginAbreElLogin() {
        Notification n = recibe("title", "Aviso", "message", "Vuelve a entrar", "action", "activity", "action_destination", "SecondActivity");
        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        // The push names "SecondActivity", yet the tap Intent targets LoginOperador.
        assertEquals(LoginOperador.class.getName(), toque.getComponent().getClassName());
        // Logging in with ABC123 / 1234 leads to Home2 for unit "501" with ddonde 1.
        InicioTest.teclea(Robolectric.buildActivity(LoginOperador.class, toque).setup().get(), "ABC123", "1234");
        Intent home = InicioTest.siguiente(Home2.class);
        assertEquals("501", home.getStringExtra("unidad"));
        assertEquals(1, home.getIntExtra("ddonde", 0));
    }
}

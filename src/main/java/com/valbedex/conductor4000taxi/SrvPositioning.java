/*
 * Tracks the device position from a scheduled job and reports it to a web service, keeping in
 * SQLite through CBXSQLite the positions that could not be sent. onStartJob registers a location
 * listener that only records the latest latitude, longitude and speed in fields. It also starts a
 * timer whose validaGPS tick decides whether enough time has passed to report. saveGPS first
 * resends stored rows with evento 2, then sends the current position with evento 1, each through a
 * CBXConeccion AsyncTask whose onPostExecute stores or deletes local rows according to the cbx_res
 * of the reply. The timer and listener live in static fields so that a later start or the static
 * detiene can stop them.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valbedex.cbx.CBXSQLite;
import com.valbedex.cbx.Generales;

import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrvPositioning extends JobService {
    private static final String TAG = "4000GPS";
    private AlarmManager alarmManagerPositioning;
    public PendingIntent pendingIntentPositioning;
    private LocationManager mLocationManager = null;
    /**
     * Passed to requestLocationUpdates as the minimum time between updates in milliseconds (30 s),
     * together with the minimum distance of 25 m in LOCATION_DISTANCE.
     */
    private static final int LOCATION_INTERVAL = 30000;
    private static final float LOCATION_DISTANCE = 25;
    private MainCore funciones;
    public static final long INTERVALO_ALARMA = 30000;
    /**
     * Set by initializeLocationManager to the best enabled provider for coarse accuracy; it is
     * null when none is enabled, and requestLocationUpdates then throws the
     * IllegalArgumentException that onStartJob logs.
     */
    private String provider;
    /**
     * Static, like timer, so that a new onStartJob or the static detiene can remove a listener
     * registered by an earlier service instance.
     */
    private static LocationListener locListener;
    private String CBX_us = "0";
    /**
     * Written by the listener, read by the timer thread and by CBXConeccion replies; 0.0 in either
     * coordinate means no fix has arrived yet.
     */
    private Double latitud  = 0.0;
    private Double longitud = 0.0;
    private float velocidad = 0;
    private static Timer timer;
    /**
     * Timer period in minutes: 1 gives 1 * 60 * 1000 = 60000 ms between validaGPS runs.
     */
    private static int minutosTimer = 1;
    /**
     * Minimum gap in minutes since the latest stored row before reporting again; validaGPS turns
     * it into seconds, so 1 becomes 60.
     */
    private static int minutos = 1;

    @Override
    public boolean onStartJob(JobParameters params) {
        // The unit id from the job extras; saveGPS sends nothing while it is null, empty or "0".
        CBX_us = params.getExtras().getString("unidad");
        funciones = new MainCore(1);
        // A new start replaces the timer and the listener of the previous one, which returning
        // false below leaves running.
        if (timer != null) {
            timer.cancel();
        }
        if (locListener != null) {
            ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locListener);
        }
        locListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                latitud = location.getLatitude();
                longitud = location.getLongitude();
                velocidad = location.getSpeed();
                Log.d(TAG, "onLocationChanged: " + location);
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {
                Toast.makeText(getApplicationContext(),
                        "No apagues el GPS es necesario para el correcto funcionamiento de la aplicacion.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        // mLocationManager is looked up once per service instance, so the provider chosen on its
        // first start is reused by later starts on the same instance.
        initializeLocationManager();
        try {
            mLocationManager.requestLocationUpdates(provider, SrvPositioning.LOCATION_INTERVAL, SrvPositioning.LOCATION_DISTANCE, locListener);
        } catch (SecurityException ex) {
            Log.e(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "network provider does not exist, " + ex.getMessage());
        }
        // Revisa periodicamente si toca guardar la posicion
        timer = new Timer();
        // The first run has delay 0, so validaGPS runs at once, while the coordinates of a fresh
        // instance are still 0.0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                validaGPS();
            }
        }, 0, minutosTimer * 60 * 1000);
        // Returning false tells the system the job is already finished. The timer and location
        // listener started here keep running without the job being held, until the next start
        // replaces them or detiene stops them.
        return false;
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        try {
            // Only the first call per instance picks a provider; later calls keep the existing one
            // and only log.
            if (mLocationManager == null) {
                mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    // With enabledOnly true this returns null when no provider is enabled.
                    provider = mLocationManager.getBestProvider(criteria, true);
                    Log.d(TAG, "Arranco el location mannager");
            } else {
                Log.d(TAG, "No pudimos iniciar el location mannager");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validaGPS() {
        long minimoSegundos = minutos * 60;
        long segundosEntreFechas;
        Generales generales = new Generales();
        try {
            CBXSQLite lite = new CBXSQLite(getApplicationContext());
            String[][] resultado = lite.getLastGPS();
            // Column 0 and column 1 of row 0 are taken as the date and time compared against the
            // phone clock.
            if (resultado != null && resultado.length > 0) {
                String fechaGPS = resultado[0][0];
                String horaGPS = resultado[0][1];
                String ahora = generales.getDatePhone();
                // Example with minutos 1: a row stored at 10:00:00 and now 10:00:45 give 45 < 60,
                // so nothing is sent; at 10:01:05 they give 65 and saveGPS runs.
                segundosEntreFechas = generales.segundosEntreFechas(fechaGPS + " " + horaGPS, ahora);
                if (segundosEntreFechas >= minimoSegundos) {
                    Log.d("CBX_debug", "Intento de guardado correcto, ultima hora de guardado:" + fechaGPS + " " + horaGPS + " actualmente son las:" + ahora + " han pasado:" + segundosEntreFechas + " y lo minimo para guardar es:" + minimoSegundos);
                    // saveGPS returning true means only that the request was queued. A rejected,
                    // unparsable or missing server reply stores the position locally later, in
                    // onPostExecute.
                    // A successful send writes no local row, so the elapsed time keeps being
                    // measured from the last stored row.
                    // Before any fix latitud and longitud are still 0.0, and nothing is stored.
                    if(!saveGPS() && latitud != 0 && longitud != 0) {
                        // Reached only when saveGPS refused for lack of a valid unidad, since the
                        // coordinates were already checked as nonzero.
                        lite.guardaGPS(latitud + "", longitud + "");
                    }
                }
                else {
                    Log.d("CBX_debug", "Intento de guardado fallido, ultima hora de guardado:" + fechaGPS + " " + horaGPS + " actualmente son las:" + ahora  + " han pasado:" + segundosEntreFechas + " y lo minimo para guardar es:" + minimoSegundos);
                }
            } else {
                Log.d("CBX_debug", "Sin rastro GPS intentamos guardar la primer coordenada");
                // With no stored row there is no time to compare, so any valid fix is reported at
                // once.
                if(latitud != 0 && longitud != 0) {
                    if(!saveGPS()) {
                        lite.guardaGPS(latitud + "", longitud + "");
                    }
                    // Logged whenever the coordinates were valid, whether the position was queued
                    // for the server or written locally.
                    Log.d("CBX_debug", "Primer coordenada guardada");
                } else {
                    Log.d("CBX_debug", "Aun no tenemos coordenadas validas para guardar");
                }
            }
            lite.cerrar();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private boolean saveGPS() {
        if (CBX_us != null && !CBX_us.equals("0") && !CBX_us.equals("")) {
            if (latitud != 0 && longitud != 0) {
                // Stored rows are queued before the current position, so every report resends each
                // stored row until a CBX_OK reply to evento 2 leads to borraLocal.
                enviaPrevias();
                List<AbstractMap.SimpleEntry> parametros = new ArrayList<AbstractMap.SimpleEntry>();
                parametros.add(new AbstractMap.SimpleEntry("proceso", "guardacordenada"));
                parametros.add(new AbstractMap.SimpleEntry("unidad", "" + CBX_us));
                parametros.add(new AbstractMap.SimpleEntry("longitud", "" + longitud));
                parametros.add(new AbstractMap.SimpleEntry("latitud", "" + latitud));
                parametros.add(new AbstractMap.SimpleEntry("velocidad", "" + velocidad));
                // Evento 1 marks a live position. If the reply is not CBX_OK, cannot be parsed or
                // does not come, the current coordinates are stored locally.
                new CBXConeccion(parametros, 1).execute();
                return true;
            } else {
                Log.d(TAG, "No tenemos coordenadas validas no guardamos basura...");
                return false;
            }
        } else {
            Log.d(TAG, "No tenemos usuario valido no guardamos basura...");
            return false;
        }
    }

    /**
     * Reads latitud and longitud when it is called, which is when a reply is handled, so it stores
     * the position current at that moment rather than the one that was sent.
     */
    private void guardaLocal() {
        try {
            CBXSQLite lite = new CBXSQLite(getApplicationContext());
            lite.guardaGPS(latitud + "", longitud + "");
            lite.cerrar();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after any CBX_OK reply to evento 2; what it removes is decided by borraGPS.
     */
    private void borraLocal() {
        CBXSQLite lite = new CBXSQLite(getApplicationContext());
        lite.borraGPS();
        lite.cerrar();
    }

    private void enviaPrevias() {
        // Las posiciones guardadas cuando fallo un envio se mandan con evento 2; su CBX_OK las borra.
        CBXSQLite lite = new CBXSQLite(getApplicationContext());
        String[][] previas = lite.getLastGPS();
        lite.cerrar();
        if (previas == null) {
            return;
        }
        // Walks from the last row down to row 0, the row validaGPS treats as the latest, so row 0
        // is queued last.
        for (int i = previas.length - 1; i >= 0; i--) {
            List<AbstractMap.SimpleEntry> parametros = new ArrayList<AbstractMap.SimpleEntry>();
            parametros.add(new AbstractMap.SimpleEntry("proceso", "guardacordenada"));
            parametros.add(new AbstractMap.SimpleEntry("unidad", "" + CBX_us));
            // Columns 3 and 2 are read as longitude and latitude; speed is not stored, so 0 is
            // sent.
            parametros.add(new AbstractMap.SimpleEntry("longitud", "" + previas[i][3]));
            parametros.add(new AbstractMap.SimpleEntry("latitud", "" + previas[i][2]));
            parametros.add(new AbstractMap.SimpleEntry("velocidad", "0"));
            new CBXConeccion(parametros, 2).execute();
        }
    }

    /**
     * Fuera de labores: cancela el job 1 que agenda Home2 y el timer y el listener que arranco onStartJob.
     */
    public static void detiene(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(1);
        if (timer != null) {
            timer.cancel();
        }
        if (locListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locListener);
        }
        Log.d("CBX_debug", "Detiene el reporte de posicion");
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("CBX_debug", "Detiene JOB");
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        if (mLocationManager != null) {
            // Only the listener is removed here; the static timer keeps running after a stop.
            mLocationManager.removeUpdates(locListener);
        }
        // False asks the scheduler not to reschedule this run.
        return false;
    }

    public class CBXConeccion extends AsyncTask<Void, Void, Void> {
        /**
         * The base address comes from a system property with a fixed fallback; onPreExecute
         * appends the query string after the trailing question mark.
         */
        private String url = System.getProperty("positions.example", "https://positions.example") + "/sw/wsGG.php?";
        private JSONArray data;
        private List<AbstractMap.SimpleEntry> parametros;
        /**
         * 1 marks a live position and 2 a resent stored row; onPostExecute chooses its handling by
         * this value.
         */
        private int evento = 0;
        public CBXConeccion(List<AbstractMap.SimpleEntry> parametros, int evento) {
            this.parametros = parametros;
            this.evento = evento;
        }
        @Override
        protected void onPreExecute() {
            // Each pair is URL-encoded as UTF-8 and joined with &, for example
            // proceso=guardacordenada&unidad=7&longitud=...
            for (int i = 0; i < parametros.size(); i++) {
                try {
                    if (i == 0) {
                        url += URLEncoder.encode("" + parametros.get(i).getKey(), "UTF-8") + "=" + URLEncoder.encode("" + parametros.get(i).getValue(), "UTF-8");
                    } else {
                        url += "&" + URLEncoder.encode("" + parametros.get(i).getKey(), "UTF-8") + "=" + URLEncoder.encode("" + parametros.get(i).getValue(), "UTF-8");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("CBXWS", "P:" + url);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; any exception leaves data null, which onPostExecute treats
            // as no reply.
            ConectorHttpJSON conector = new ConectorHttpJSON(url);
            try {
                data = conector.execute();
            } catch (Exception r) {
                Log.d("CBXWS", "FALLO" + r.getMessage());
                r.printStackTrace();
            }
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            JSONObject json = null;
            switch (evento) {
                case 1:
                    if(data != null) {
                        try {
                            // Only the first object of the reply array is read; an empty array
                            // throws JSONException and ends in the catch.
                            json = data.getJSONObject(0);
                            if(json.getString("cbx_res").equals("CBX_OK")) {
                                Log.d(TAG, "guardado ok:" + json.getString("mensaje"));
                            } else {
                                // A refusal keeps the position locally so that enviaPrevias
                                // resends it with a later report.
                                guardaLocal();
                                Log.d(TAG, "guardado bad:" + json.getString("mensaje"));
                            }
                        } catch (JSONException  e) {
                            guardaLocal();
                            e.printStackTrace();
                            Log.d(TAG, "Error en respuesta");
                        }
                    } else {
                        // No reply at all, such as a connection failure, stores the position
                        // locally too.
                        guardaLocal();
                        Log.d(TAG, "Respuesta vacia...");
                    }
                    break;
                case 2:
                    // For a resent row only CBX_OK changes local storage; a refusal or no reply
                    // leaves the stored rows to be sent again.
                    if(data != null) {
                        try {
                            json = data.getJSONObject(0);
                            if(json.getString("cbx_res").equals("CBX_OK")) {
                                Log.d(TAG, "guardado ok:" + json.getString("mensaje"));
                                borraLocal();
                            } else {
                                Log.d(TAG, "guardado bad:" + json.getString("mensaje"));
                            }
                        } catch (JSONException  e) {
                            // An unreadable reply here stores the current coordinates as a new
                            // row, not the row that was resent.
                            guardaLocal();
                            e.printStackTrace();
                            Log.d(TAG, "Error en respuesta");
                        }
                    } else {
                        Log.d(TAG, "Respuesta vacia...");
                    }
                    break;
            }
            super.onPostExecute(result);
        }
    }
}

/*
 * Runs one GET in three steps of the AsyncTask lifecycle. onPreExecute, on the UI thread, appends
 * the encoded pairs to url and may show a blocking spinner. doInBackground fetches the JSONArray
 * through ConectorHttpJSON. onPostExecute closes the spinner and calls back. url is changed in
 * place, so the query exists only after onPreExecute, and pDialog is the only state shared by the
 * first and last steps.
 */
package com.valbedex.cbx;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.valbedex.conductor4000taxi.ConectorHttpJSON;

import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Sends the pairs as a GET to wsGG.php and hands the reply to actividad.wsBack(respuesta, proceso)
 * on the UI thread; respuesta is null when the request failed. Built as SrvPositioning.CBXConeccion.
 */
public class CBXConeccion extends AsyncTask<Void, Void, JSONArray> {
    /**
     * Parameters are appended directly after the trailing "?".
     */
    private String url = System.getProperty("backend.example", "https://backend.example") + "/sw/wsGG.php?";
    private cbxActivity actividad;
    private List<AbstractMap.SimpleEntry> parametros;
    private String mensajeProgreso;
    private int proceso;
    private boolean mostrarProgreso;
    private ProgressDialog pDialog = null;

    public CBXConeccion(cbxActivity actividad, List<AbstractMap.SimpleEntry> parametros, String mensajeProgreso, int proceso, boolean mostrarProgreso) {
        this.actividad = actividad;
        this.parametros = parametros;
        this.mensajeProgreso = mensajeProgreso;
        this.proceso = proceso;
        this.mostrarProgreso = mostrarProgreso;
    }

    @Override
    protected void onPreExecute() {
        // Keys and values are turned to text with "" +, so a null becomes "null", and are then
        // UTF-8 encoded: pairs (a, 1) and (b, "x y") give "a=1&b=x+y". A pair whose encoding
        // throws is skipped and the rest are kept.
        for (int i = 0; i < parametros.size(); i++) {
            try {
                // The first pair gets no "&".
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
        // Without the flag pDialog stays null, and onPostExecute checks for that before
        // dismissing.
        if (mostrarProgreso) {
            pDialog = new ProgressDialog(actividad);
            pDialog.setMessage(mensajeProgreso);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        ConectorHttpJSON conector = new ConectorHttpJSON(url);
        try {
            // Any exception from the request turns into a null result.
            return conector.execute();
        } catch (Exception r) {
            Log.d("CBXWS", "FALLO" + r.getMessage());
            r.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray respuesta) {
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                Log.d("CBX_debug", "Error al cerrar el dialogo:" + e.getMessage());
            }
        }
        // A dismiss error is only logged, so the callback runs in every case.
        actividad.wsBack(respuesta, proceso);
        super.onPostExecute(respuesta);
    }
}

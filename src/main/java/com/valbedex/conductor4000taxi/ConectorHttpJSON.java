/*
 * Fetches a URL over HTTP and turns the response body into a JSONArray. execute opens the
 * connection, reads the whole body as UTF-8 through readStream, disconnects in a finally block,
 * and only then parses. Network and read failures propagate to the caller as IOException. A body
 * that is not a JSON array is caught and returned as an empty array. setUrl changes the target for
 * later calls.
 */
package com.valbedex.conductor4000taxi;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class ConectorHttpJSON {
    private String url;

    public ConectorHttpJSON(String url) {
        this.url=url;
    }

    public JSONArray execute() throws IOException,IllegalStateException, JSONException {
        String respuesta="";
        URL urlMM = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) urlMM.openConnection();
        try {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            respuesta=readStream(in);
            Log.d("CBXWS","R:"+ respuesta);

        } finally {
            urlConnection.disconnect();
        }

        // Fallback returned when the body is empty or not a JSON array, so an empty result and an
        // unparseable one look alike to callers.
        JSONArray jsonArray = new JSONArray();
        try{
        jsonArray = new JSONArray(respuesta);
        }catch (Exception e){
            Log.d("CBX_debug","respuesta vacia");
        }
        return jsonArray;
    }

    /**
     * Lines are joined without separators, so a body of "[1," and "2]" on two lines becomes
     * "[1,2]". For JSON this is harmless, because newlines between tokens are only whitespace.
     */
    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is,"UTF-8"),1000);
        String linea="";
        while((linea = r.readLine()) != null) {
            sb.append(linea);
        }
        is.close();
        return sb.toString();
    }

    /**
     * Like readStream, but each line is trimmed and read errors are swallowed, returning whatever
     * was read before the error.
     */
    private String inputStreamToString(InputStream is) throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();

        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);

        try {
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line.trim());
            }
        } catch (Exception e) {

        }

        return sb.toString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Fetches a URL with a GET request and parses the whole body as one JSON object, returning null
 * when anything fails. getJSONfromURL opens the connection and hands the stream to readStream,
 * which joins every line into one string, and then builds the JSONObject from that string.
 */
package com.valbedex.cbx;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para obtener y parsear JSON de un servicio web via GET
 */

public class cbx_parser_Json
{
    public static JSONObject getJSONfromURL(String direccion)
    {
        // Sentinel left in place when any step fails. It is not valid JSON, so parsing below
        // throws and jObj stays null.
        String json = "Error";
        JSONObject jObj = null;
        URL url = null;
        HttpURLConnection urlConnection =null;

        try
        {
            url = new URL(direccion);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each step has its own catch, so a malformed address leaves url null and the later steps
        // fail with caught NullPointerExceptions instead of stopping early.
        try
        {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            json=readStream(in);
            Log.d("CBXWS","R:"+json);
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even when reading failed, so the connection is released on every path that
            // opened one.
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        try
        {
            jObj = new JSONObject(json);
        }
        catch (JSONException e)
        {
            Log.e("log_tag", "Error parsing data "+e.toString());
        }

        return jObj;
    }

    private static String readStream(InputStream is) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // Line breaks are dropped as lines are appended, and the reader uses the platform default
        // charset with a 1000-character buffer.
        BufferedReader r = new BufferedReader(new InputStreamReader(is),1000);
        for (String line = r.readLine(); line != null; line =r.readLine())
        {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }

    private String inputStreamToString(InputStream is) throws UnsupportedEncodingException
    {
        String line = "";
        StringBuilder total = new StringBuilder();

        // Reads as UTF-8 and trims each line. A read error ends the loop quietly and returns what
        // was read so far.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is,"utf-8"),8);

        try
        {
            while ((line = rd.readLine()) != null)
            {
                total.append(line.trim());
            }
        }
        catch (Exception ex)
        {
        }
        return total.toString();
    }

}

/*
 * Sends a GET request built from a base URL plus encoded key/value pairs on a background AsyncTask
 * and hands the response text to an ActivityCibox on the UI thread. ejecutar starts the Consultar
 * task. Its doInBackground calls consultar, which appends the query to url and reads the body. The
 * task then posts despuesDeConsultar with claveFin and that text. No separator is added before the
 * first pair, so url must already end where a parameter can follow, for example with "?". An
 * AsyncTask can run only once, so ejecutar can be called only once per instance.
 */
package com.valbedex.conductor4000taxi;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.List;

public class ConsultaServidor {

    private ActivityCibox contexto;
    private Consultar objetoConsultar;
    private String resultado;
    private String url;
    /**
     * Handed back unchanged to despuesDeConsultar along with the response.
     */
    private String claveFin;
    private List<AbstractMap.SimpleEntry> variables;

    /**
     * Leaves url and variables null; both must be set through setUrl and setVariables before
     * ejecutar.
     */
    public ConsultaServidor(ActivityCibox contexto){
        this.contexto = contexto;
        objetoConsultar = new Consultar(this.contexto);
    }

    public ConsultaServidor(ActivityCibox contexto, String url, List<AbstractMap.SimpleEntry> variables,String claveFin) {
        this.contexto = contexto;
        this.url=url;
        this.variables=variables;
        this.claveFin=claveFin;
        objetoConsultar = new Consultar(this.contexto);
    }

    public void ejecutar(){
        objetoConsultar.execute();
    }

    public String getResultado() {
        return resultado;

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVariables(List<AbstractMap.SimpleEntry> variables) {
        this.variables = variables;
    }

    private String consultar(List<AbstractMap.SimpleEntry> variables) {
        int i;
        for(i=0;i<variables.size();i++){
            try{
                if(i==0){
                    //La primera variable se concatena sin separador
                    this.url +=URLEncoder.encode(variables.get(i).getKey()+"", "UTF-8")
                            +"="
                            +URLEncoder.encode(variables.get(i).getValue()+"", "UTF-8");
                }else{
                    //Ya no es la primera concatena con &
                    this.url +="&"
                            +URLEncoder.encode(variables.get(i).getKey()+"", "UTF-8")
                            +"="
                            +URLEncoder.encode(variables.get(i).getValue()+"", "UTF-8");
                }
            }catch (Exception e){
                // A pair whose encoding throws is not appended, and the loop moves on to the next
                // pair.
                e.printStackTrace();
            }
        }

        Log.d("CBXWS","PET:" + url);
        try {
            URL urlMM = new URL(this.url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlMM.openConnection();
            String respuesta = "";
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                respuesta=readStream(in);
                Log.d("CBXWS","R:"+ respuesta);
            } finally {
                urlConnection.disconnect();
            }
            return respuesta;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sentinel text the activity receives in place of a body when the request fails.
        return "E01";
    }

    /**
     * Joins the body's lines with no separator between them.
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
     * The task ignores its String parameters and its own return value. The response reaches the
     * activity only through the runOnUiThread callback.
     */
    class Consultar extends AsyncTask<String, String, String> {
        private String respuesta;
        private ActivityCibox context;

        Consultar(ActivityCibox context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread. The response is stored in a field so that the
            // Runnable posted below can read it.
            respuesta = consultar(variables);
            //este runOnUiThread hace que lo que se ejecute despues se haga en el hilo principal
            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.despuesDeConsultar(claveFin,respuesta);
                }
            });
            return null;
        }
    }


}

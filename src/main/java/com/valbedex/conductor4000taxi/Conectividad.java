/*
 * Checks the device's network state, whether a host answers a ping, and whether an accelerometer
 * is present and GPS is enabled. It can show a blocking dialog naming the first missing
 * requirement. The stored Context is used for every system-service lookup and as the owner of the
 * dialogs built in Dialogo, so it must be able to host a window, such as an Activity.
 * checaRecursos and checaTodo run the same checks in the same order: network (Wi-Fi or mobile),
 * then accelerometer, then GPS. checaRecursos reports the result as a boolean, while checaTodo
 * shows a dialog instead.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Log;

public class Conectividad {
    private Context context;
    /**
     * Host pinged by servidorActivo; the second constructor replaces it.
     */
    private String servidor="203.0.113.10";

    public Conectividad(Context context){
        this.context = context;
    }

    public Conectividad(Context context, String servidor){
        this.context = context;
        this.servidor=servidor;
    }

    /**
     * True only when the legacy Wi-Fi NetworkInfo is both connected and available. A missing
     * ConnectivityManager or missing Wi-Fi info gives false.
     */
    protected Boolean conectadoWifi(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        if ( cm != null ){
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ( info != null ){
                if ( info.isConnected() && info.isAvailable()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Judges only the local active network through getConnectionType and never contacts the
     * server. Any positive type (1 mobile, 2 Wi-Fi) counts as connected. The flag starts true, so
     * an exception leaves the result as connected.
     */
    public boolean verificaConexion() {
        boolean conectado = true;
        try {
            int tipo = getConnectionType(context);
            if( tipo > 0){
                Log.d("CBX_debug","Se detecta respuesta de internet");
            }else{
                Log.d("CBX_debug","El servidor no responde");
                conectado = false;
            }
        }catch (Exception e) {}
        return conectado;
    }

    /**
     * Reads the transports of the currently active network. Wi-Fi is tested first, so a network
     * reporting both Wi-Fi and cellular yields 2. Any other transport leaves 0, the same value as
     * no network at all.
     */
    public static int getConnectionType(Context context) {
        int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: wifi
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    result = 2;
                    Log.d("CBX_debug","Tenemos acceso via WIFI");
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    result = 1;
                    Log.d("CBX_debug","Tenemos acceso via DATOS CELULARES");
                }
            }else{
                Log.d("CBX_debug","No se tienen capacidades de RED");
            }
        }else{
            Log.d("CBX_debug","No se inicializo el controlador de la conexion");
        }
        return result;
    }

    public boolean servidorActivo(){
        return executeCommand();
    }

    /**
     * Runs the system ping binary for a single echo request and waits for it to finish. Exit code
     * 0 means a reply arrived and gives true. Any other exit code, or an exception while starting
     * or waiting on the process, gives false. The calling thread stays blocked for as long as ping
     * runs.
     */
    private boolean executeCommand(){
        try{
            Runtime run = Runtime.getRuntime();
            Log.d("CBX_debug","PING a " + this.servidor);
            Process proc = run.exec("/system/bin/ping -c 1 "+ this.servidor);
            int mPingResult = proc.waitFor();
            if(mPingResult == 0){
                Log.d("CBX_debug","Tenemos internet");
                return true;
            }else{
                Log.d("CBX_debug","NO Tenemos internet");
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace();
            Log.d("CBX_debug"," Exception:"+e.getMessage());
            return false;
        }
    }
    /**
     * Unlike conectadoWifi, only availability is tested. Wi-Fi that is available but not connected
     * therefore still returns true.
     */
    protected Boolean encendidoWifi(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        if ( cm != null ){
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ( info != null ){
                if (info.isAvailable()){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Requires the mobile NetworkInfo to be both available and connected. Each failing level logs
     * its own message. Exceptions are swallowed and give false.
     */
    protected Boolean conectadoRedMovil(){
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( cm != null ){
                NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if ( info != null ){
                    if ( info.isAvailable()){
                        if(info.isConnected()){
                            return true;
                        }else{
                            Log.d("CBX_debug","No se detecta red movil...");
                        }
                    }else{
                        Log.d("CBX_debug","No se detecta conexion movil activa...");
                    }
                }else{
                    Log.d("CBX_debug","No pudimos tener acceso a la informacion de la conexion...");
                }
            }else{
                Log.d("CBX_debug","No pudimos tener acceso al manager de conexion...");
            }
        }catch (Exception e){
        }
        return false;
    }

    /**
     * Returns true when a requirement is missing: neither Wi-Fi nor mobile is connected, no
     * accelerometer exists, or the GPS provider is disabled. Returns false when everything is
     * present, and also when an exception interrupts the checks.
     */
    public boolean checaRecursos(){
        try{
            if((conectadoWifi() || conectadoRedMovil())){
                SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                if ( sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null ){
                    return  true;
                }
                LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if( ! service.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    return true;
                }
            }else{
                return true;
            }
        }catch (Exception e){}
        return false;
    }

    /**
     * Shows a dialog for the first missing requirement and stops there. Nothing is shown when all
     * checks pass or when an exception is thrown.
     */
    public void checaTodo(){
        try{
            if((conectadoWifi() || conectadoRedMovil())){
                SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                if ( sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null ){
                    Dialogo("Acelerómetro","Este dispositivo no cuenta con un acelerómetro.");
                    return;
                }
                LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if( ! service.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    Dialogo("GPS","El GPS o servicios de localización deben estar activados para usar esta aplicación.");
                    return;
                }
            }else{
                Dialogo("Conexión a Internet", "Debe estar conectado a internet para poder usar esta aplicación.");
                // Of the three failures, only a missing connection is also logged as an error.
                Log.e("Conexión a Internet", "Debe estar conectado a internet para poder usar esta aplicación.");
                return;
            }
        }catch (Exception e){
            return;
        }
    }

    /**
     * Checks GPS alone. When the provider is disabled it shows the GPS dialog and returns false.
     */
    public boolean checaGPS(){
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if( ! service.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Dialogo("GPS","El GPS o servicios de localización deben estar activados para usar esta aplicación.");
            return false;
        }
        return true;
    }

    /**
     * The dialog is not cancelable, so it closes only through its single Aceptar button, whose
     * handler cancels it.
     */
    public void Dialogo(String titulo,String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle(titulo)
                .setCancelable(false)
                .setNeutralButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}

package com.valbedex.cbx;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Funciones generales de fecha y configuracion. Each call builds its own SimpleDateFormat, because
 * SrvPositioning calls these from its Timer thread.
 */
public class Generales {

    public Generales() {
    }

    /**
     * Fecha y hora local del telefono como "yyyy-MM-dd HH:mm:ss".
     */
    public String getDatePhone() {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return ft.format(new Date());
    }

    /**
     * Absolute difference in whole seconds between two "yyyy-MM-dd HH:mm:ss" values. A value that
     * cannot be parsed gives 0.
     */
    public long segundosEntreFechas(String inicio, String fin) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = format.parse(inicio);
            Date d2 = format.parse(fin);
            return Math.abs((d2.getTime() - d1.getTime()) / 1000);
        } catch (ParseException e) {
            Log.d("CBX_debug", "Error funcion segundosEntreFechas:" + e.getMessage());
        }
        return 0;
    }

    /**
     * The Directions API key is a setting (system property "directions.key"), empty when unset.
     */
    public static String getApiEncriptada() {
        return System.getProperty("directions.key", "");
    }

    /**
     * The setting is kept in plain text, so the value is handed back as given.
     */
    public static String decrypt(String valor) {
        return valor;
    }
}

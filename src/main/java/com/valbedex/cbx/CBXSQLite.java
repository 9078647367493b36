package com.valbedex.cbx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valbedex.conductor4000taxi.OperadoresSQLiteHelper;

/**
 * Buffer local de posiciones GPS no enviadas, en la tabla gps de DBApp4000. The database is opened
 * with the app's versionCode, as OperadoresSQLite does, so both helpers agree on the version.
 */
public class CBXSQLite {
    private OperadoresSQLiteHelper usdbh;
    private SQLiteDatabase db;
    private Context context;

    public CBXSQLite(Context c) {
        this.context = c;
        this.inicializaBD();
    }

    private void inicializaBD() {
        int cVersion = 1;
        try {
            cVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (cVersion <= 0) {
            cVersion = 1;
        }
        usdbh = new OperadoresSQLiteHelper(this.context, "DBApp4000", null, cVersion);
        db = usdbh.getWritableDatabase();
    }

    /**
     * Rows newest first, columns fr, hr, lat, lon, id. null when there are no rows or the query
     * fails.
     */
    public String[][] getLastGPS() {
        String[][] output = null;
        Cursor cr = null;
        try {
            if (db == null || !db.isOpen()) {
                this.inicializaBD();
            }
            cr = db.rawQuery("SELECT fr, hr, lat, lon, id FROM gps ORDER BY id DESC", null);
            if (cr.getCount() > 0) {
                output = new String[cr.getCount()][cr.getColumnCount()];
                int fila = 0;
                while (cr.moveToNext()) {
                    for (int columna = 0; columna < cr.getColumnCount(); columna++) {
                        output[fila][columna] = cr.getString(columna);
                    }
                    fila++;
                }
            }
        } catch (Exception e) {
            Log.d("CBX_debug", "Error funcion getLastGPS:" + e.getMessage());
        } finally {
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
        }
        return output;
    }

    /**
     * Stores one position with the local date and time of the phone.
     */
    public void guardaGPS(String lat, String lon) {
        try {
            if (db == null || !db.isOpen()) {
                this.inicializaBD();
            }
            db.execSQL("INSERT INTO gps(lat, lon, fr, hr) VALUES(?, ?, date('now','localtime'), time('now','localtime'))",
                    new Object[]{lat, lon});
            Log.d("CBX_debug", "Guardamos GPS local " + lat + "," + lon);
        } catch (Exception e) {
            Log.d("CBX_debug", "Error funcion guardaGPS:" + e.getMessage());
        }
    }

    /**
     * Deletes every buffered position.
     */
    public void borraGPS() {
        try {
            if (db == null || !db.isOpen()) {
                this.inicializaBD();
            }
            db.delete("gps", null, null);
            Log.d("CBX_debug", "Borramos GPS local");
        } catch (Exception e) {
            Log.d("CBX_debug", "Error funcion borraGPS:" + e.getMessage());
        }
    }

    public void cerrar() {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
        }
    }
}

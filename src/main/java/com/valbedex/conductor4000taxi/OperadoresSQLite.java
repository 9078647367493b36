/*
 * Keeps the driver app's local SQLite state and exposes it as one method per read or write.
 * Assigned services, their extra rows and their stop legs live in local_asignados,
 * local_adicionalds and local_detalleescala. Each action taken on a service is written as a named
 * row in local_cola plus numbered values in local_parametros; procesosPendientes later lists these
 * rows, obtenParametro reads their values and borraPendiente removes them. GPS points go to
 * sys_cds, closed services to APPCerrados, finish data to cache with an attempt counter in confi,
 * and single-value flags to row id=1 of APPData and maindata. All methods share one SQLiteDatabase
 * handle opened by inicializaBD; many reopen it when it is null or closed, while the rest skip
 * their work when it is null.
 */
package com.valbedex.conductor4000taxi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class OperadoresSQLite {
    /**
     * Holds the open helper built with the app's version code as its schema version, so installing
     * a build with a higher version code makes the helper run its upgrade on the next open.
     */
    private OperadoresSQLiteHelper usdbh;
    /**
     * Single handle used by every query. Methods that test db==null||!db.isOpen() reopen it
     * through inicializaBD, while methods that only test db!=null act on whatever handle is
     * already there.
     */
    private SQLiteDatabase db;
    private Context context;
    /**
     * Opens the database at construction, so an instance holds a handle before its first call; the
     * Context is kept so the handle can be rebuilt later.
     */
    public OperadoresSQLite(Context c){
        this.context=c;
        this.inicializaBD();
    }

    /**
     * Rebuilds both usdbh and db. It is called from the constructor and again whenever a method
     * finds the handle null or closed.
     */
    private void inicializaBD(){
        PackageInfo pInfo = null;
        PackageManager pManager = this.context.getPackageManager();
        try {
            pInfo = pManager.getPackageInfo(this.context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int cVersion = pInfo.versionCode;
        // SQLiteOpenHelper rejects versions below 1, so a zero or negative version code is raised
        // to 1.
        if(cVersion<=0){
            cVersion = 1;
        }
        usdbh = new OperadoresSQLiteHelper(this.context,"DBApp4000",null, cVersion);
        // On Android this normally returns the same writable handle getWritableDatabase would,
        // which is why the inserts, updates and deletes in this class all go through it.
        db = usdbh.getReadableDatabase();
    }

    //**************** FUNCIONES DE SOPORTE PARA LA APLICACION DEL CONDUCTOR
    public String getToken(){
        // Returns the token of the most recently inserted cbx_token row (highest id), or an empty
        // string when the table is empty or the query fails, since sql2array yields null in both
        // cases.
        String token = "";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String sql = "SELECT token FROM cbx_token ORDER BY id DESC LIMIT 1";
            String[][] resultados = this.sql2array(sql);
            if(resultados!=null && resultados.length>0){
                token = resultados[0][0];
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion getToken:" + e.getMessage());
        }
        return token;
    }
    /**
     * Appends a new cbx_token row rather than replacing one, so getToken's ORDER BY id DESC is
     * what selects the current token. The insert sits in the else branch, so it runs only when db
     * was already non-null on entry.
     */
    public void guardaToken(String token){
    try{
        if(db==null){
            this.inicializaBD();
            if(this.db==null){
                //No se pudo inicializar la bd acabar el proceso de guardado.
                Log.d("CBX_debug", "No podemos arrancar la base de datos local");
                return;
            }
        }else{
            String statemen = "INSERT INTO cbx_token(token) VALUES(?) ";
            this.db.execSQL(statemen, new Object[]{String.valueOf(token)});
            Log.d("CBX_debug", "Insertamos token " + statemen);
        }
    }catch (Exception e){
        Log.d("CBX_debug", "Error funcion debug:" + e.getMessage());
    }
    }

    /**
     * Logs row id=1 of APPData as a header line of column names wrapped in !! followed by a line
     * of values, or NO DATA when the row is missing or db is null. Nothing is written to the
     * database.
     */
    public void debug(){
        try{
            String output = "NO DATA";
            int columna = 0;
            if(this.db!=null){
                Cursor cr = this.db.rawQuery("SELECT * FROM APPData WHERE id=1", null);
                if(cr.getCount()>0){
                    String texto = "=============RESULT==========\n";
                    cr.moveToFirst();

                    for (columna = 0; columna < cr.getColumnCount(); columna++) {
                        texto = texto + "!!" + cr.getColumnName(columna) + "!!";
                    }
                    texto = texto + "\n";
                    // Values of successive rows are appended to the same line, with no separator
                    // between one row and the next.
                    while (!cr.isAfterLast()) {
                        for (columna = 0; columna < cr.getColumnCount(); columna++) {
                            texto = texto + "!!" + cr.getString(columna) + "!!";
                        }
                        cr.moveToNext();
                    }
                    cr.close();
                    texto = texto + "\n=============FIN==========";
                    output = texto;
                }else{
                    cr.close();
                    Log.d("CBX_debug", "Cursor vacio no hubo datos del query");
                }
            }
            Log.d("CBX_debug", output);
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion debug:" + e.getMessage());
        }
    }

    /**
     * Same dump for any table that has an id column, listing every row with id>0. tabla is
     * concatenated into the SQL, so it must be a plain table name supplied by the calling code.
     */
    public void debug(String tabla){
        try{
            String output = "NO DATA";
            int columna = 0;
            if(this.db!=null){
                Cursor cr = this.db.rawQuery("SELECT * FROM "+tabla+" WHERE id>0 ", null);
                if(cr.getCount()>0){
                    String texto = "=============DEBUG FOR TABLE "+tabla+"==========\n";
                    texto = texto + "=============RESULT==========\n";
                    cr.moveToFirst();

                    for (columna = 0; columna < cr.getColumnCount(); columna++) {
                        texto = texto + "!!" + cr.getColumnName(columna) + "!!";
                    }
                    texto = texto + "\n";
                    while (!cr.isAfterLast()) {
                        for (columna = 0; columna < cr.getColumnCount(); columna++) {
                            texto = texto + "!!" + cr.getString(columna) + "!!";
                        }
                        cr.moveToNext();
                    }
                    cr.close();
                    texto = texto + "\n=============FIN==========";
                    output = texto;
                }else{
                    cr.close();
                    Log.d("CBX_debug", "Cursor vacio no hubo datos del query");
                }
            }
            Log.d("CBX_debug", output);
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion debug:" + e.getMessage());
        }
    }

    /**
     * Stores one assigned service as a new local_asignados row. It does not look for an existing
     * row with the same ds, so storing a service twice gives two rows. Any failure, including an
     * adicionales array with fewer than 13 entries, is logged and the row is not written.
     */
    public void guardaServicioLocal(ServicioAsignado sa){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            // The 38 placeholders map in order to 25 ServicioAsignado fields, each turned to text
            // with String.valueOf, followed by adicionales[0] to adicionales[12] for naforo
            // through dtxt, which are passed as they are.
            String statemen = "INSERT INTO local_asignados(ds,dir,gcno,fs,hs,sete,lat,lon,sip,colonia,calle,delegacion,cliente,ref,empresa,stat,npt,piu,fin,fsx,hsx,fPago,otk,nt,fp,naforo,an1,ad1,an2,ad2,an3,ad3,an4,ad4,aforo34,dlat,dlon,dtxt) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
            db.execSQL(statemen, new Object[]{
                    String.valueOf(sa.ds),String.valueOf(sa.dir),String.valueOf(sa.gcno),String.valueOf(sa.fs),String.valueOf(sa.hs),
                    String.valueOf(sa.sete),String.valueOf(sa.lat),String.valueOf(sa.lon),String.valueOf(sa.sip),String.valueOf(sa.colonia),
                    String.valueOf(sa.calle),String.valueOf(sa.delegacion),String.valueOf(sa.cliente),String.valueOf(sa.ref),String.valueOf(sa.empresa),
                    String.valueOf(sa.stat),String.valueOf(sa.npt),String.valueOf(sa.piu),String.valueOf(sa.fin),String.valueOf(sa.fsx),
                    String.valueOf(sa.hsx),String.valueOf(sa.fPago),String.valueOf(sa.otk),String.valueOf(sa.nt),String.valueOf(sa.fp),
                    sa.adicionales[0],sa.adicionales[1],sa.adicionales[2],sa.adicionales[3],sa.adicionales[4],sa.adicionales[5],sa.adicionales[6],
                    sa.adicionales[7],sa.adicionales[8],sa.adicionales[9],sa.adicionales[10],sa.adicionales[11],sa.adicionales[12]});

        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaLocales:" + e.getMessage());
        }
    }
    /**
     * Deletes every local_asignados row with a positive id, for all services at once.
     */
    public void limpiaLocales(){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String statemen = "DELETE FROM local_asignados WHERE id>0 ";
            db.execSQL(statemen);

        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaLocales:" + e.getMessage());
        }
    }

    /**
     * Returns the stored services whose fin is 0 or 1 as a DatosSW grid, or null when none match
     * or the query fails. Services set to fin=2 by confirmaFinLocal or calificaServicio drop out
     * of this list, while finalizaLocal's fin=1 keeps a service in it.
     */
    public DatosSW misAsignadosLocales(){
        DatosSW salida = null;
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            // The column list repeats the insert order of guardaServicioLocal, so index 0 is ds,
            // index 15 is stat and index 25 is naforo.
            String[][] rs = sql2array("SELECT ds,dir,gcno,fs,hs,sete,lat,lon,sip,colonia,calle,delegacion,cliente,ref,empresa,stat,npt,piu,fin,fsx,hsx,fPago,otk,nt,fp,naforo,an1,ad1,an2,ad2,an3,ad3,an4,ad4,aforo34,dlat,dlon,dtxt FROM local_asignados WHERE id>0 AND (fin=0 OR fin=1)");
            if(rs!=null && rs.length>0){
                salida = new DatosSW();
                salida.datos = rs;
                salida.ndatos = salida.datos.length;
                // ncampos is taken from the first row; every row has the same 38 columns, one per
                // selected name.
                salida.ncampos = salida.datos[0].length;
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion misAsignadosLocales:" + e.getMessage());
        }
        return salida;
    }

    /**
     * Reads one column of the service with this ds and returns it as text. It returns an empty
     * string when no row matches or the query fails, and null when the stored value is SQL NULL.
     * campo is pasted into the SQL, so it must be a column name; ds is bound as a parameter.
     */
    public String datoDS(String ds,String campo){
        String salida = "";
        String sql = "SELECT "+campo+" FROM local_asignados WHERE ds=? ";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql, new String[]{String.valueOf(ds)});
            if(rs!=null && rs.length>0){
                salida = rs[0][0];
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion datoDS:" + e.getMessage());
        }
        return salida;
    }

    /**
     * Returns stat of the service as an int, or 0 when no row matches, the value is not numeric or
     * the query fails. A stored 0 therefore looks the same as a missing service, and
     * insertaCoordenadasServicio skips both.
     */
    public int statds(String ds){
        int salida = 0;
        String sql = "SELECT stat FROM local_asignados WHERE ds=? ";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql, new String[]{String.valueOf(ds)});
            if(rs!=null && rs.length>0){
                salida = Integer.parseInt(rs[0][0]);
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion statds:" + e.getMessage());
        }
        return salida;
    }

    /**
     * Inserts one local_adicionalds row per entry, and each entry needs at least 8 values in the
     * order ds, xhora, tct, fp, ruta, nds, tt3, oba. A null or empty array does nothing. The
     * inserts are separate statements, so a failure on one entry leaves the earlier entries
     * written and skips the rest.
     */
    public void guardaAdicionalesLocales(String[][] adicionales){
        if(adicionales!=null && adicionales.length>0){
            try{
                if(db==null || !db.isOpen()){
                    this.inicializaBD();
                }
                for(int i=0;i<adicionales.length;i++){
                    String statemen = "INSERT INTO local_adicionalds(ds,xhora,tct,fp,ruta,nds,tt3,oba) VALUES(?,?,?,?,?,?,?,?) ";
                    db.execSQL(statemen, new Object[]{
                            String.valueOf(adicionales[i][0]),String.valueOf(adicionales[i][1]),String.valueOf(adicionales[i][2]),String.valueOf(adicionales[i][3]),
                            String.valueOf(adicionales[i][4]),String.valueOf(adicionales[i][5]),String.valueOf(adicionales[i][6]),String.valueOf(adicionales[i][7])});
                }
            }catch (Exception e){
                Log.d("CBX_debug", "Error funcion guardaAdicionalesLocales:" + e.getMessage());
            }
        }
    }

    /**
     * Deletes the extra rows of every service at once, not of a single ds.
     */
    public void limpiaDatosAdicionales(){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String statemen = "DELETE FROM local_adicionalds WHERE id>0 ";
            db.execSQL(statemen);
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaAdicionalesLocales:" + e.getMessage());
        }
    }

    /**
     * Returns the extras of one service as a DatosSW of 7 columns (xhora, tct, fp, ruta, nds, tt3,
     * oba) without the ds column, or null when it has none.
     */
    public DatosSW obtenAdicionales(String ds){
        DatosSW output = null;
        String sql = "SELECT xhora,tct,fp,ruta,nds,tt3,oba FROM local_adicionalds WHERE ds=?";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql, new String[]{String.valueOf(ds)});
            if(rs!=null && rs.length>0){
                output = new DatosSW();
                output.datos = rs;
                output.ndatos = rs.length;
                output.ncampos = rs[0].length;
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion obtenAdicionales:" + e.getMessage());
        }
        return output;
    }

    /**
     * Adds one leg row for a service. lat, lon, fr and hr are not part of this insert; escalaLocal
     * fills them afterwards with an UPDATE on the same ds and escala.
     */
    public void guardaEscalasLocales(String escala,String ds,String colOrigen,String delOrigen,String colDestino,String delDestino,String km,String dur,String tar,String costo,String tt3){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String statemen = "INSERT INTO local_detalleescala(escala,ds,colOrigen, delOrigen,colDestino,delDestino,km,dur,tar,costo,tt3) VALUES(?,?,?,?,?,?,?,?,?,?,?) ";
            db.execSQL(statemen, new Object[]{
                    String.valueOf(escala),String.valueOf(ds),String.valueOf(colOrigen),String.valueOf(delOrigen),String.valueOf(colDestino),
                    String.valueOf(delDestino),String.valueOf(km),String.valueOf(dur),String.valueOf(tar),String.valueOf(costo),String.valueOf(tt3)});
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion guardaEscalasLocales:" + e.getMessage());
        }
    }

    /**
     * Removes every leg of one service and leaves the legs of other services in place.
     */
    public void limpiaDetalleEscalasLocales(String ds){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String statemen = "DELETE FROM local_detalleescala WHERE ds=? ";
            db.execSQL(statemen, new Object[]{String.valueOf(ds)});
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaDetalleEscalasLocales:" + e.getMessage());
        }
    }

    /**
     * Returns the legs of one service in insertion order (ascending id), or null when it has none.
     * The column order differs from the insert: colOrigen, colDestino, delOrigen, delDestino, km,
     * tar, costo, dur, tt3, so index 4 is km and index 7 is dur.
     */
    public String[][] escalasLocales(String ds){
        String[][] output = null;
        String sql = "SELECT colOrigen,colDestino, delOrigen,delDestino,km,tar,costo,dur,tt3 FROM local_detalleescala WHERE ds=? ORDER BY id ASC";
        output = this.sql2array(sql, new String[]{String.valueOf(ds)});
        return output;
    }

    /**
     * Queues a 'termina' action with ds as parameter 1 and sets the service to stat=8, fin=2.
     * Returns 1 when all three statements ran and 0 when any of them threw; statements that ran
     * before the failure stay written.
     */
    public int confirmaFinLocal(String ds){
        int output = 0;
        String statement = "";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }

            //guardamos en proceso
            statement = "INSERT INTO local_cola(proceso,fr,hr) VALUES('termina',date('now', 'localtime'),time('now', 'localtime')) ";
            this.db.execSQL(statement);
            // The queue id is read back as the highest id in local_cola, so the parameter rows
            // attach to the row just inserted as long as no other insert into local_cola runs in
            // between.
            String ultimoProceso = this.obtenUltimoIDTabla("local_cola");

            // ultimoProceso is concatenated into the SQL. If it came back empty the statement is
            // malformed and throws, which ends the method before the status update.
            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",1,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            statement = "UPDATE local_asignados SET stat=8,fin=2 WHERE ds=?  ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});
            output = 1;
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaAdicionalesLocales:" + e.getMessage());
            output = 0;
        }
        return output;
    }

    /**
     * Queues a 'califica' action with ds as parameter 1 and valor1 as parameter 2, then sets the
     * service to stat=8, fin=2 as confirmaFinLocal does. Returns 1 on success and 0 after any
     * failure; earlier statements are kept.
     */
    public int calificaServicio(String ds,String valor1){
        int output = 0;
        String statement = "";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }

            //guardamos en proceso
            statement =  "INSERT INTO local_cola(proceso,fr,hr) VALUES('califica',date('now', 'localtime'),time('now', 'localtime')) ";
            this.db.execSQL(statement);
            String ultimoProceso = this.obtenUltimoIDTabla("local_cola");

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",1,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",2,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor1)});

            statement =  "UPDATE local_asignados SET stat=8,fin=2 WHERE ds=?  ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});
            output = 1;
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaAdicionalesLocales:" + e.getMessage());
            output = 0;
        }
        return output;
    }

    /**
     * Queues an 'abordo' action with ds, lat and lon as parameters 1 to 3 and sets the service's
     * stat to 11, leaving fin unchanged. Returns 1 on success and 0 on failure.
     */
    public int abordoLocal(String ds,String lat,String lon){
        int output = 0;
        String statement = "";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }

            //guardamos en proceso
            statement =  "INSERT INTO local_cola(proceso,fr,hr) VALUES('abordo',date('now', 'localtime'),time('now', 'localtime')) ";
            this.db.execSQL(statement);
            String ultimoProceso = this.obtenUltimoIDTabla("local_cola");

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",1,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",2,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lat)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",3,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lon)});

            statement =  "UPDATE local_asignados SET stat=11 WHERE ds=?  ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});
            output = 1;
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaAdicionalesLocales:" + e.getMessage());
            output = 0;
        }
        return output;
    }


    /**
     * Writes the same three parameters and the same stat=11 as abordoLocal, but under the process
     * name 'reanuda', and returns nothing to the caller.
     */
    public void reanudaLocal(String ds,String lat,String lon){
        String statement = "";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }

            //guardamos en proceso
            statement =  "INSERT INTO local_cola(proceso,fr,hr) VALUES('reanuda',date('now', 'localtime'),time('now', 'localtime')) ";
            this.db.execSQL(statement);
            String ultimoProceso = this.obtenUltimoIDTabla("local_cola");

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",1,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",2,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lat)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",3,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lon)});

            statement =  "UPDATE local_asignados SET stat=11 WHERE ds=?  ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaAdicionalesLocales:" + e.getMessage());
        }
    }

    /**
     * Queues an 'escala' action with six parameters and sets stat=21. It then appends a leg row
     * numbered escala+1 whose km and duration are measured from the previous point to (lat, lon).
     * escala is parsed before the try block, so a non-numeric value throws to the caller before
     * anything is written.
     */
    public void escalaLocal(String ds,String lat, String lon, String escala,String valor2,String valor3){
        int es = Integer.parseInt(escala);
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }

            //guardamos en proceso
            String proceso = "escala";
            String statement = "INSERT INTO local_cola(proceso,fr,hr) VALUES('"+proceso+"',date('now', 'localtime'),time('now', 'localtime')) ";
            this.db.execSQL(statement);
            String ultimoProceso = this.obtenUltimoIDTabla("local_cola");


            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",1,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",2,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lat)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",3,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lon)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",4,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(escala)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",5,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor2)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",6,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor3)});

            statement = "UPDATE local_asignados SET stat=21 WHERE ds=?  ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            //Obtenemos la ultima coordenada
            String nla = "";
            String nlo = "";
            String hora = "";
            // For escala 0 or 1 the leg starts at the service's own lat and lon and at its fs plus
            // hs departure time. For later stops it starts at the point and time saved on the leg
            // row numbered escala.
            if(es<=1) {//si es menor o igual a 1 es el primer recorrido
                nla = this.datoDS(ds,"lat");
                nlo = this.datoDS(ds,"lon");
                hora = this.datoDS(ds,"fs")+" "+this.datoDS(ds,"hs");//fecha de salida + hora de salida
            }else{
                //revisamos detalle escala
                String condicion = " ds="+DatabaseUtils.sqlEscapeString(String.valueOf(ds))+" AND escala='"+es+"' ";
                // The condition quotes ds with sqlEscapeString and compares escala as text, which
                // matches the string ""+(es+1) stored by guardaEscalasLocales. Each datoTabla call
                // runs its own query.
                nla = this.datoTabla("lat","local_detalleescala",condicion); //ultima escala
                nlo = this.datoTabla("lon","local_detalleescala",condicion); //ultima escala
                hora = this.datoTabla("fr","local_detalleescala",condicion)+" "+this.datoTabla("hr","local_detalleescala",condicion);
            }
            //Obtenemos la distancia entre una y otra coordenada
            //Distancia redondeada a 4 decimales
            double Dkilometros = this.redondearDecimales(this.getDistanceBetweenLatLongs_Kilometers(new LatLng(Double.parseDouble(nla),Double.parseDouble(nlo)),new LatLng(Double.parseDouble(lat),Double.parseDouble(lon))),4);

            //La duracion del mismo desde las coordenadas contra hora del servicio o hora de la ultima escala
            final Date DateTime = new Date( );
            // The current moment is formatted with the same yyyy-MM-dd HH:mm:ss pattern that
            // getDifferenceBetweenTwoDates parses, so the start stamp in hora must use that
            // pattern too.
            SimpleDateFormat dfm;
            dfm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String fecha = dfm.format(DateTime);
            SimpleDateFormat clck;
            clck = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String hora_actual = clck.format( DateTime );
            fecha = fecha+" "+hora_actual;

            long[] dr = this.getDifferenceBetweenTwoDates(hora,fecha); //en date time
            // Counts whole minutes only, so seconds are dropped. For a gap of 1 day, 2 hours, 5
            // minutes and 40 seconds, dr is {1,2,5,40} and duracion is 1440+120+5 = 1565. A start
            // time that does not parse makes dr all zeros and gives 0.
            long duracion = dr[0]*1440 + dr[1]*60 + dr[2]; //minutos

            // If no starting coordinate was found, parseDouble above has already thrown. The queue
            // rows and status change stay written, but no detail row is added. Otherwise the row
            // holds placeholders for the location and tariff fields, costo 0 and tt3 1.
            // Numbered as the server's stops (1 for the first), with its point and time for the next leg.
            this.guardaEscalasLocales(""+(es+1),ds,"NL","NL","NL","NL",""+Dkilometros,""+duracion,"ND","0","1");
            // Binds ds and es+1 as text, the same values just inserted. fr and hr come from
            // SQLite's local clock, not from the Java date computed above.
            this.db.execSQL("UPDATE local_detalleescala SET lat=?, lon=?, fr=date('now', 'localtime'), hr=time('now', 'localtime') WHERE ds=? AND escala=?",
                    new Object[]{String.valueOf(lat), String.valueOf(lon), String.valueOf(ds), String.valueOf(es+1)});
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion escala local:" + e.getMessage());
        }

    }

    /**
     * Rounds to numeroDecimales places by rounding only the fractional part and adding the floor
     * back. Example: 3.14159 with 4 gives floor 3 and fraction 0.14159 times 10000 = 1415.9,
     * rounded to 1416, so 0.1416 + 3 = 3.1416. For negatives the floor lies below the value: -2.5
     * with 0 places gives floor -3, and the fraction 0.5 rounds to 1, so the result is -2.
     */
    public static double redondearDecimales(double valorInicial, int numeroDecimales) {
        double parteEntera, resultado;
        double ninpd = numeroDecimales;
        parteEntera = Math.floor(valorInicial);
        resultado=(valorInicial-parteEntera)*Math.pow(10, ninpd);
        resultado=Math.round(resultado);
        resultado=(resultado/Math.pow(10, ninpd))+parteEntera;
        return resultado;
    }
    
    /**
     * Great-circle distance by the spherical law of cosines. The arc in degrees times 60 nautical
     * miles per degree times 1.1515 gives statute miles, and 1.609344 turns miles into kilometres.
     * One degree of latitude along a meridian gives 60 × 1.1515 = 69.09 miles, about 111.19 km.
     */
    public double getDistanceBetweenLatLongs_Kilometers(LatLng coord1, LatLng coord2) {
        double theta = coord1.longitude - coord2.longitude;
        double distance = 60 * 1.1515 * (180/Math.PI) * Math.acos(
                Math.sin(coord1.latitude * (Math.PI/180)) * Math.sin(coord2.latitude * (Math.PI/180)) +
                        Math.cos(coord1.latitude * (Math.PI/180)) * Math.cos(coord2.latitude * (Math.PI/180)) * Math.cos(theta * (Math.PI/180))
        );
        // Rounding can push the acos argument slightly above 1 for identical or very close points,
        // which makes acos NaN; those calls return 0.001 km instead.
        if(Double.isNaN(distance*1.609344)){
            return 0.001;
        }
        return (distance * 1.609344);
    }

    /**
     * Splits Date2 minus Date1 into {days, hours, minutes, seconds}, reducing every part except
     * days by its modulus. Example: 93784000 ms is 93784 s, which gives seconds 4, minutes 1563 %
     * 60 = 3, hours 26 % 24 = 2 and days 1. If either string does not parse, all four parts stay
     * 0; if Date2 is earlier, the parts come out negative.
     */
    public long[] getDifferenceBetweenTwoDates(String Date1, String Date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d1 = null;
        Date d2 = null;
        long[] diff = {0,0,0,0};
        try {
            d1 = sdf.parse(Date1);
            d2 = sdf.parse(Date2);
            //in milliseconds
            long diffInMs = d2.getTime() - d1.getTime();
            diff[3] = (diffInMs/1000) % 60; //segundos
            diff[2] = (diffInMs/(60 * 1000)) % 60; //minutos
            diff[1] = (diffInMs/(60 * 60 * 1000)) % 24; //horas
            diff[0] = (diffInMs/(24 * 60 * 60 * 1000)); //dias
        }catch (Exception e){
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Returns the first matching value as text, or an empty string when nothing matches. All three
     * arguments are pasted into the SQL unchanged, so the caller must quote and escape any values
     * inside condicion, as escalaLocal and finalizaLocal do.
     */
    public String datoTabla(String campo, String tabla,String condicion){
        String salida = "";
        String sql = "SELECT "+campo+" FROM "+tabla+" WHERE "+condicion+" LIMIT 1 ";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql);
            if(rs!=null && rs.length>0){
                salida = rs[0][0];
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion datoDS:" + e.getMessage());
        }
        return salida;

    }


    /**
     * Repeats escalaLocal's steps under the process name 'finaliza', but sets stat=8 and fin=1,
     * which keeps the service in misAsignadosLocales. The closing leg row it appends is not given
     * lat, lon, fr or hr. A non-numeric escala throws to the caller before anything is written.
     */
    public void finalizaLocal(String ds,String lat, String lon, String escala,String valor2,String valor3){
        int es = Integer.parseInt(escala);
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            //guardamos en proceso
            String proceso = "finaliza";
            String statement = "INSERT INTO local_cola(proceso,fr,hr) VALUES('"+proceso+"',date('now', 'localtime'),time('now', 'localtime')) ";
            this.db.execSQL(statement);
            String ultimoProceso = this.obtenUltimoIDTabla("local_cola");

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",1,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",2,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lat)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",3,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(lon)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",4,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(escala)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",5,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor2)});

            statement = "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",6,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor3)});

            statement = "UPDATE local_asignados SET stat=8,fin=1 WHERE ds=?  ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            //Obtenemos la ultima coordenada
            String nla = "";
            String nlo = "";
            String hora = "";
            if(es<=1) {//si es menor o igual a 1 es el primer recorrido
                nla = this.datoDS(ds,"lat");
                nlo = this.datoDS(ds,"lon");
                hora = this.datoDS(ds,"fs")+" "+this.datoDS(ds,"hs");//fecha de salida + hora de salida
            }else{
                //revisamos detalle escala
                String condicion = " ds="+DatabaseUtils.sqlEscapeString(String.valueOf(ds))+" AND escala='"+es+"' ";
                nla = this.datoTabla("lat","local_detalleescala",condicion); //ultima escala
                nlo = this.datoTabla("lon","local_detalleescala",condicion); //ultima escala
                hora = this.datoTabla("fr","local_detalleescala",condicion)+" "+this.datoTabla("hr","local_detalleescala",condicion);
            }
            //Obtenemos la distancia entre una y otra coordenada
            //Distancia redondeada a 4 decimales
            double Dkilometros = this.redondearDecimales(this.getDistanceBetweenLatLongs_Kilometers(new LatLng(Double.parseDouble(nla),Double.parseDouble(nlo)),new LatLng(Double.parseDouble(lat),Double.parseDouble(lon))),4);

            //La duracion del mismo desde las coordenadas contra hora del servicio o hora de la ultima escala
            final Date DateTime = new Date( );
            SimpleDateFormat dfm;
            dfm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String fecha = dfm.format(DateTime);
            SimpleDateFormat clck;
            clck = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String hora_actual = clck.format( DateTime );
            fecha = fecha+" "+hora_actual;

            long[] dr = this.getDifferenceBetweenTwoDates(hora,fecha); //en date time
            long duracion = dr[0]*1440 + dr[1]*60 + dr[2]; //minutos

            // The closing leg is numbered escala+1, with km and minutes measured as in
            // escalaLocal, from the last saved point and time up to now.
            this.guardaEscalasLocales(""+(es+1),ds,"NL","NL","NL","NL",""+Dkilometros,""+duracion,"ND","0","1");
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion escala local:" + e.getMessage());
        }

    }

    /**
     * Queues a 'domicilio' action whose parameters are ordered valor1, ds, valor2, valor3, so ds
     * is parameter 2 here, unlike the other actions where it is parameter 1. Sets stat=10 and
     * returns 1 on success and 0 on failure.
     */
    public int domicilioLocal(String valor1,String ds,String valor2,String valor3){
        int output = 1;
        String statement = "";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }

            //guardamos en proceso
            statement =  "INSERT INTO local_cola(proceso,fr,hr) VALUES('domicilio',date('now', 'localtime'),time('now', 'localtime')) ";
            this.db.execSQL(statement);
            String ultimoProceso = this.obtenUltimoIDTabla("local_cola");

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",1,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor1)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",2,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",3,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor2)});

            statement =  "INSERT INTO local_parametros(cola,orden,valor) VALUES("+ultimoProceso+",4,?) ";
            this.db.execSQL(statement, new Object[]{String.valueOf(valor3)});

            statement =  "UPDATE local_asignados SET stat=10 WHERE ds=?  ";
            this.db.execSQL(statement, new Object[]{String.valueOf(ds)});
            output = 1;
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion limpiaAdicionalesLocales:" + e.getMessage());
            output = 0;
        }
        return output;
    }

    /**
     * Removes a processed queue entry: its local_cola row first, then all of its local_parametros
     * rows. The two deletes are independent, so if the second one fails the parameters remain
     * without a queue row.
     */
    public void borraPendiente(String idProceso){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String statemen = "DELETE FROM local_cola WHERE id=? ";
            db.execSQL(statemen, new Object[]{String.valueOf(idProceso)});
            String statemen1 = "DELETE FROM local_parametros WHERE cola=? ";
            db.execSQL(statemen1, new Object[]{String.valueOf(idProceso)});
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion borraPendiente:" + e.getMessage());
        }

    }

    /**
     * Returns the highest id in the table as text, or an empty string when the table is empty or
     * the query fails. tabla is pasted into the SQL.
     */
    public String obtenUltimoIDTabla(String tabla){
        String output = "";
        String sql = "SELECT id FROM "+tabla+" ORDER BY id DESC LIMIT 1";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql);
            if(rs!=null && rs.length>0){
                output = rs[0][0];
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion ultimoID:" + e.getMessage());
        }
        return output;
    }



    /**
     * Lists pending actions oldest first as rows of id, proceso, fr and hr, or returns null when
     * the queue is empty. The id is the key passed to obtenParametro and borraPendiente.
     */
    public String[][] procesosPendientes(){
        String[][] output = null;
        String sql = "SELECT id,proceso,fr,hr FROM local_cola ORDER BY id ASC";
        output = this.sql2array(sql);
        return output;
    }

    /**
     * Returns parameter number orden of queue entry cola, or an empty string when it does not
     * exist. Both values are bound as text.
     */
    public String obtenParametro(String cola,String orden){
        String output = "";
        String sql = "SELECT valor FROM local_parametros WHERE cola=? AND orden=? ";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql, new String[]{String.valueOf(cola), String.valueOf(orden)});
            if(rs!=null && rs.length>0){
                output = rs[0][0];
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion obtenParametro:" + e.getMessage());
        }
        return output;
    }


    /**
     * Returns null when APPData has no row id=1 or the query fails. Otherwise it returns a
     * two-element array of unidad and operador, where each entry stays null unless its stored
     * value is a positive integer. Example: unidad 5 and operador 0 give {"5", null}. A
     * non-numeric unidad throws inside the try, and the array comes back with both entries null.
     */
    public String[] tieneLogin(){
        String[] output = null;
        String sql = "SELECT unidad,operador FROM APPData WHERE id=1";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql);
            if(rs!=null){
                output = new String[2];
                if(rs.length>0){
                    if(Integer.parseInt(rs[0][0])>0){
                        output[0] = rs[0][0];
                    }
                    if(Integer.parseInt(rs[0][1])>0){
                        output[1] = rs[0][1];
                    }
                }
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion tieneLogin:" + e.getMessage());
        }
        return output;
    }

    /**
     * Reads plaza from maindata row id=1. Returns 0 when the row is missing, the value is not
     * numeric or the query fails.
     */
    public int getPlaza(){
        int output = 0;
        String sql = "SELECT plaza FROM maindata WHERE id=1";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql);
            if(rs!=null && rs.length>0){
                output = Integer.parseInt(rs[0][0]);
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion getplaza:" + e.getMessage());
        }
        return output;
    }

    public void setPlaza(int plaza){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            // Updates row id=1 only when getPlaza finds a positive plaza there; otherwise it
            // inserts a new row with op and un set to '0'.
            if(getPlaza()>0){
                this.db.execSQL("UPDATE maindata SET plaza='"+plaza+"' WHERE id=1");
            }else{
                this.db.execSQL("INSERT INTO maindata(op,un,plaza) VALUES('0','0','"+plaza+"')");
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion setplaza:" + e.getMessage());
        }
    }

    /**
     * Writes the unit, the operator and plaza to maindata, updating row id=1 when it exists and
     * inserting otherwise. The insert binds op before un to follow its column list.
     */
    public void arrancaLocal(String un, String op, int plaza){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String sql = "SELECT plaza FROM maindata WHERE id=1";
            String[][] rs = sql2array(sql);
            // rs is null exactly when row id=1 is missing or the query failed; a row holding any
            // plaza value counts as existing.
            if(rs!=null){
                this.db.execSQL("UPDATE maindata SET un=?,op=?, plaza='"+plaza+"' WHERE id=1", new Object[]{String.valueOf(un), String.valueOf(op)});
            }else{
                this.db.execSQL("INSERT INTO maindata(op,un,plaza) VALUES(?,?,'"+plaza+"')", new Object[]{String.valueOf(op), String.valueOf(un)});
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion arrancaLocal:" + e.getMessage());
        }
    }

    /**
     * Returns the stored stop number for ds. When there is none, it creates one set to 0 through
     * setEscala and returns 0. A non-numeric stored value is logged and gives 0 without creating a
     * row.
     */
    public int queEscalaLocal(String ds){
        int output = 0;
        String sql = "SELECT escala FROM local_quescala WHERE ds=? ";
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String[][] rs = sql2array(sql, new String[]{String.valueOf(ds)});
            if(rs!=null){
                if(rs.length>0){
                    output = Integer.parseInt(rs[0][0]);
                }else{
                    this.setEscala(ds,"0");
                }
            }else{
                this.setEscala(ds,"0");
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion queEscala:" + e.getMessage());
        }
        return output;
    }

    /**
     * Upserts the stop number of ds: it updates the first matching local_quescala row by its id,
     * or inserts a new row when none match or the lookup failed.
     */
    public void setEscala(String ds,String escala){
        try{
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            String sql = "SELECT id FROM local_quescala WHERE ds=? ";
            String[][] rs = sql2array(sql, new String[]{String.valueOf(ds)});
            if(rs!=null){
                //si hay que actualizar por que ya esta el id insertado
                if(rs.length>0){
                    this.db.execSQL("UPDATE local_quescala SET escala=? WHERE id=? ", new Object[]{String.valueOf(escala), String.valueOf(rs[0][0])});
                }else{
                    //si no hay que insertar por que no hay registros en la bd de la tabla
                    this.db.execSQL("INSERT INTO local_quescala(escala,ds) VALUES(?,?)", new Object[]{String.valueOf(escala), String.valueOf(ds)});
                }
            }else{
                //si no hay que insertar por que no hay registros en la bd de la tabla
                this.db.execSQL("INSERT INTO local_quescala(escala,ds) VALUES(?,?)", new Object[]{String.valueOf(escala), String.valueOf(ds)});
            }
        }catch (Exception e){
            Log.d("CBX_debug", "Error funcion setEscala:" + e.getMessage());
        }
    }


    /**
     * Shorthand for queries that bind no arguments.
     */
    private String[][] sql2array(String sql){
        return this.sql2array(sql, null);
    }

    /**
     * Runs a query and copies every row into a String grid of rows by columns. Returns null for
     * zero rows and for any failure, so callers test for null before reading length. SQL NULL
     * values come back as null cells from getString.
     */
    private String[][] sql2array(String sql, String[] args){
        String[][] output = null;
        Cursor cr = null;
        try{
            // Reopening here lets every caller of sql2array work after cerrar, including
            // escalasLocales and procesosPendientes, which do no check of their own.
            if(db==null || !db.isOpen()){
                this.inicializaBD();
            }
            cr = db.rawQuery(sql, args);
            if(cr!=null && cr.getCount()>0){
                output = new String[cr.getCount()][cr.getColumnCount()];
                cr.moveToFirst();
                int fila=0;
                while (!cr.isAfterLast()) {
                    for (int columna = 0; columna < cr.getColumnCount(); columna++) {
                        output[fila][columna] = cr.getString(columna);
                    }
                    fila++;
                    cr.moveToNext();
                }
            }
            // The cursor is closed on both the empty and the filled path; the catch closes it when
            // the failure came after rawQuery.
            cr.close();
        }catch (Exception e){
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
        }
        return output;
    }

    /**
     * Allows up to six views per counter cycle. While csv is below 6 it is raised by one and true
     * is returned; at 6 or more the method returns false and leaves csv unchanged. From 5 the call
     * stores 6 and returns true, and the next call returns false. With no row or a null db it
     * returns true.
     */
    public boolean puedeVerServicio(){
        boolean output = true;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT csv FROM APPData WHERE id=1", null);
            if(cr.getCount()>0){
                cr.moveToFirst();
                int accesos = cr.getInt(0);
                if(accesos<6){
                    accesos = accesos+1;
                    this.db.execSQL("UPDATE APPData SET csv='"+accesos+"' WHERE id=1");
                }else{
                    output = false;
                }
            }
            cr.close();
        }
        return output;
    }

    /**
     * Undoes one counted view by lowering csv by one, never below 0; reiniciaCSV sets it straight
     * back to 0.
     */
    public void reduceCSV(){
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT csv FROM APPData WHERE id=1", null);
            if(cr.getCount()>0){
                cr.moveToFirst();
                int accesos = cr.getInt(0);
                if(accesos>0){
                    accesos = accesos-1;
                    this.db.execSQL("UPDATE APPData SET csv='"+accesos+"' WHERE id=1");
                }
            }
            cr.close();
        }
    }

    public void reiniciaCSV(){
        if(this.db!=null){
            this.db.execSQL("UPDATE APPData SET csv=0 WHERE id=1");
        }
    }

    /**
     * cds holds ds, lat, lon, fr, hr and es in that order, with at least six entries. A point is
     * stored only when ds has no APPCerrados row and its local stat is not 21, 8 or 0. Because
     * statds also returns 0 for a service missing from local_asignados, points for unknown
     * services are skipped as well.
     */
    public void insertaCoordenadasServicio(String[] cds){
        if(this.db!=null){
            try {
                if(!this.dsBetado(cds[0])){
                    // statds runs its query once for each comparison, so up to three times here.
                    if(this.statds(cds[0])!=21 && this.statds(cds[0])!=8 && this.statds(cds[0])!=0){
                        this.db.execSQL("INSERT INTO sys_cds (id, ds, lat, lon, fr, hr,es) VALUES (NULL, ?,?,?,?,?,?)",
                                new Object[]{String.valueOf(cds[0]),String.valueOf(cds[1]),String.valueOf(cds[2]),String.valueOf(cds[3]),String.valueOf(cds[4]),String.valueOf(cds[5])});
                        Log.i("CBX_debug","Servicio con ID:"+cds[0]+" no presenta problemas se almacenan coordenadas localmente ("+cds[1]+","+cds[2]+") ");
                    }else{
                        Log.i("CBX_debug","El estatus de este servicio impide que se guarde coordenada");
                    }
                }else{
                    Log.i("CBX_debug","Servicio con ID:"+cds[0]+" no presenta problemas pero ya esta amrcado como cerrado no se almacenan mas coordenadas");
                }
            }catch (Exception e){

                Log.i("CBX_debug","Ocurrio un error al guardar coordenadas locales"+e.getMessage());
            }
        }
    }

    /**
     * True when ds has any APPCerrados row; false when it has none, the query fails or db is null.
     */
    public boolean dsBetado(String ds){
        boolean output = false;
        if(this.db!=null){
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT id FROM APPCerrados WHERE ds=? ", new String[]{String.valueOf(ds)});
                if(cr.getCount()>0){
                    output=true;
                }
                cr.close();
            }catch (Exception e){
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        return output;
    }

    /**
     * Returns the ds of the oldest APPCerrados row still at atendiendo=0, or "0" when there is
     * none, the query fails or db is null. atendiendo(ds) takes a service out of this selection.
     */
    public String dsPendiente() {
        String output="0";
        if(this.db!=null){
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT ds FROM APPCerrados WHERE atendiendo=0 ORDER BY id ASC LIMIT 1 ", null);
                if(cr!=null && cr.getCount()>0){
                    cr.moveToFirst();
                    output = cr.getString(0);
                    cr.close();
                }else{
                    if (cr != null && !cr.isClosed()) {
                        cr.close();
                    }
                    Log.i("GCoordenada","Error en el query no arrojo valores cursor=null");
                }
            }catch (Exception e){
                Log.i("GCoordenada","Error al intentar buscar servicio: "+e.getMessage());
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        return output;
    }

    /**
     * Returns ds itself when it has an APPCerrados row and "0" otherwise; the ORDER BY and LIMIT
     * only choose among possible duplicates.
     */
    public String dsPendiente(String ds) {
        String output="0";
        if(this.db!=null){
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT ds FROM APPCerrados WHERE ds=? ORDER BY id ASC LIMIT 1 ", new String[]{String.valueOf(ds)});
                if(cr.getCount()>0){
                    cr.moveToFirst();
                    output = cr.getString(0);
                }
                cr.close();
            }catch (Exception e){
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        return output;
    }

    public void atendiendo(String ds){
        if(this.db!=null){
            try {
                // SQLite table names ignore case, so appCerrados here is the same table as
                // APPCerrados.
                this.db.execSQL("UPDATE appCerrados SET atendiendo=1 WHERE ds=? ", new Object[]{String.valueOf(ds)});


            }catch (Exception e){

                Log.i("CERRADOS","Ocurrio un error al SETEAR cerrados locales"+e.getMessage());
            }
        }
    }

    /**
     * Records ds as closed so that insertaCoordenadasServicio stops storing its points. Deleting
     * first keeps one APPCerrados row per ds, and the new row starts with atendiendo=0 so
     * dsPendiente() returns it. cds[0] to cds[2] are ds, lat and lon.
     */
    public void dejaDeGuardar(String[] cds){
        if(this.db!=null){
            try {
                this.db.execSQL("DELETE FROM APPCerrados WHERE ds=? ", new Object[]{String.valueOf(cds[0])});
                // fr and hr both receive the full datetime('now') text, which SQLite gives in UTC,
                // unlike the localtime stamps written to local_cola.
                this.db.execSQL("INSERT INTO APPCerrados (id, ds, lat, lon, fr, hr,atendiendo) VALUES (NULL, ?,?,?,datetime('now'),datetime('now'),0)",
                        new Object[]{String.valueOf(cds[0]),String.valueOf(cds[1]),String.valueOf(cds[2])});


            }catch (Exception e){

                Log.i("CERRADOS","Ocurrio un error al guardar cerrados locales"+e.getMessage());
            }
        }
    }

    /**
     * Counts attempts per id in confi. The first call inserts intentos '1' and sta '1', and each
     * later call adds one, so three calls leave intentos at 3. Failures are ignored.
     */
    public void setEvento(String id){
        if(this.db!=null){
            String statement = "";
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT id FROM confi WHERE ds=? ", new String[]{String.valueOf(id)});
                if(cr.getCount()>0){
                    statement = "UPDATE confi SET intentos=intentos+1 WHERE ds=? ";
                    this.db.execSQL(statement, new Object[]{String.valueOf(id)});
                }else{
                    statement = "INSERT INTO confi(ds,intentos,sta) VALUES(?,'1','1') ";
                    this.db.execSQL(statement, new Object[]{String.valueOf(id)});
                }
                cr.close();
            }catch (Exception e){
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
    }

    /**
     * Returns the attempt count for id, or 0 when it has no row, the query fails or db is null.
     */
    public int getEvento(String id){
        int intentos = 0;
        if(this.db!=null){
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT intentos FROM confi WHERE ds=? LIMIT 1 ", new String[]{String.valueOf(id)});
                if(cr.getCount()>0){
                    cr.moveToFirst();
                    intentos = cr.getInt(0);
                    cr.close();
                }
            }catch (Exception e){
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        return intentos;
    }


    /**
     * Keeps one cache row per ds that holds the finish data, replacing any earlier row for the
     * same ds. Returns 1 when the data is stored, -1 when either statement threw, and 0 when db is
     * null.
     */
    public  int confirmaFin(String ds,String nt,String ntar, String fp,String esta1,String esta2,String esta3,String esta4,String peaj1,String peaj2,String peaj3,String peaj4,String horas,String importeTaximetro,String b64,String iamex,String namex,String kmamex,String tamex){
        int output = 0;
        if(this.db!=null){
            try {
                // Deleting first replaces the row for ds instead of adding a second one. If the
                // insert then fails, the old row is already gone and the method returns -1.
                this.db.execSQL("DELETE FROM cache WHERE ds=? ", new Object[]{String.valueOf(ds)});
                this.db.execSQL("INSERT INTO cache(ds,nt,ntar,fp,esta1,esta2,esta3,esta4,peaj1,peaj2,peaj3,peaj4,horas,importeTaximetro,b64,iamex,namex,kmamex,tamex) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                        String.valueOf(ds),String.valueOf(nt),String.valueOf(ntar),String.valueOf(fp),String.valueOf(esta1),
                        String.valueOf(esta2),String.valueOf(esta3),String.valueOf(esta4),String.valueOf(peaj1),String.valueOf(peaj2),
                        String.valueOf(peaj3),String.valueOf(peaj4),String.valueOf(horas),String.valueOf(importeTaximetro),String.valueOf(b64),
                        String.valueOf(iamex),String.valueOf(namex),String.valueOf(kmamex),String.valueOf(tamex)});
                output = 1;
            }catch (Exception e){
                output = -1;
            }
        }
        return output;
    }

    /**
     * True when the cache holds at least one row of finish data.
     */
    public boolean pendientes(){
        boolean output = false;
        if(this.db!=null){
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT id FROM cache ", null);
                if(cr.getCount()>0){
                    output = true;
                }
                cr.close();
            }catch (Exception e){
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        return output;
    }

    /**
     * Returns every cache row with all of its columns, including id, in the table's own column
     * order, so indices follow the table definition rather than the insert list. Returns null when
     * the cache is empty or the query fails.
     */
    public String[][] DamePendientes(){
        String[][] output = null;
        if(this.db!=null){
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT * FROM cache ", null);
                if(cr.getCount()>0){
                    output = new String[cr.getCount()][cr.getColumnCount()];
                    cr.moveToFirst();
                    int fila = 0;
                    while (!cr.isAfterLast()) {
                        for (int columna = 0; columna < cr.getColumnCount(); columna++) {
                            output[fila][columna] = cr.getString(columna);
                        }
                        fila++;
                        cr.moveToNext();
                    }
                }
                cr.close();
            }catch (Exception e){
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        return output;
    }

    /**
     * Same copy as DamePendientes, limited to the rows of one ds.
     */
    public String[][] DameUnPendiente(String ds){
        String[][] output = null;
        if(this.db!=null){
            Cursor cr = null;
            try{
                cr = this.db.rawQuery("SELECT * FROM cache WHERE ds=? ", new String[]{String.valueOf(ds)});
                if(cr.getCount()>0){
                    output = new String[cr.getCount()][cr.getColumnCount()];
                    cr.moveToFirst();
                    int fila = 0;
                    while (!cr.isAfterLast()) {
                        for (int columna = 0; columna < cr.getColumnCount(); columna++) {
                            output[fila][columna] = cr.getString(columna);
                        }
                        fila++;
                        cr.moveToNext();
                    }
                }
                cr.close();
            }catch (Exception e){
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        return output;
    }

    /**
     * Drops both the cached finish data and the attempt counter of ds; errors are ignored.
     */
    public void eliminacache(String ds){
        if(this.db!=null){
            try {
                this.db.execSQL("DELETE FROM cache WHERE ds=? ", new Object[]{String.valueOf(ds)});
                this.db.execSQL("DELETE FROM confi WHERE ds=? ", new Object[]{String.valueOf(ds)});
            }catch (Exception e){

            }
        }
    }

    /**
     * Returns the stored points of a service as rows of lat, lon, fr, hr, ds, es, sorted by fr and
     * then hr as text. Returns null when there are none, the query fails or db is null.
     */
    public String[][] dameCoordenadasServicio(String ds){
        String[][] output = null;
        if(this.db!=null){
            Cursor cr = null;
            try{
                Log.i("CBX_debug","Intentamos obtener coordenadas para el servicio: "+ds);
                cr = this.db.rawQuery("SELECT lat, lon, fr, hr, ds,es FROM sys_cds WHERE ds=? ORDER BY fr ASC , hr ASC", new String[]{String.valueOf(ds)});
                if(cr.getCount()>0){
                    Log.i("CBX_debug","Se obtivueron coordenadas total: "+cr.getCount());
                    output = new String[cr.getCount()][6];
                    cr.moveToFirst();
                    int fila = 0;
                    while (!cr.isAfterLast()) {
                        output[fila][0]= cr.getString(0);
                        output[fila][1]= cr.getString(1);
                        output[fila][2]= cr.getString(2);
                        output[fila][3]= cr.getString(3);
                        output[fila][4]= cr.getString(4);
                        output[fila][5]= cr.getString(5);
                        fila++;
                        cr.moveToNext();
                    }
                    Log.i("CBX_debug","Se obtuvieron todos los registros.");
                }else{
                    Log.i("CBX_debug","El query no obtuvo resultados.");
                }
                cr.close();
            }catch (Exception e){
                Log.i("CBX_debug","Ocurrio una excepcion intentamos cerrar el cursor.");
                e.printStackTrace();
                if (cr != null){
                    if(!cr.isClosed()) {
                        cr.close();
                    }
                    Log.i("CBX_debug","Se cerro el cursor.");
                }else{
                    Log.i("CBX_debug","el cursor era null.");
                }
            }
        }else{
            Log.i("CBX_debug","Base de datos null.");
        }
        Log.i("CBX_debug","Termina la funcion se regresa lo obtenido.");
        return output;
    }

    /**
     * Decides whether a new point (la, lo) may be stored for ds by comparing it with the latest
     * stored point. The new point must come at least 30 seconds later and lie no more than 25
     * metres per elapsed second away. Example: 40 seconds allow 1000 m, so a move of 0.8 km passes
     * and 1.2 km fails, while 20 seconds fail at any distance. With no earlier point it returns
     * true; any failure during the check leaves false.
     */
    public boolean puedoInsertarCoordenada(String ds,String la,String lo){

        AuxMethods aux = new AuxMethods(1);
        boolean output = false;
        if(this.db!=null){
            // Ordering fr and hr descending with LIMIT 1 picks the newest point, so the loop below
            // runs once.
            Cursor cr = this.db.rawQuery("SELECT lat, lon, fr, hr FROM sys_cds WHERE ds=? ORDER BY fr DESC , hr DESC LIMIT 1", new String[]{String.valueOf(ds)});
            try{
                Log.d("ValidaCoor","PROCESO VALIDADOR--");
                if(cr.getCount()>0){
                    Log.d("ValidaCoor","Sabemos que hay datos");
                    cr.moveToFirst();
                    Log.d("ValidaCoor","Observamos el primero");
                    while (!cr.isAfterLast()) {
                        Log.d("ValidaCoor","Comenzamos a validar");
                        //obtenemos la diferencia entre la ultima fecha de guardado y la maxima fecha permitida para guardar nueva coordenada
                        long segundo =  this.segundosEntreFechas(cr.getString(2)+" "+cr.getString(3),this.getDatePhone());
                        Log.d("ValidaCoor","Sabemos cuantos segundos han pasado");
                        //por segundo se permiten recorrer veinticinco metros
                        long metrosMaximosRecorridos = 25*segundo;
                        Log.d("ValidaCoor","Sabemos cuantos metros se permiten");
                        //Obtenemos la coordeanda de la ultima guardada
                        //-Coordenada a comparar
                        double lati = Double.parseDouble(cr.getString(0));
                        double longi = Double.parseDouble(cr.getString(1));
                        LatLng coord1 = new LatLng(lati, longi);
                        //--------------------
                        lati = Double.parseDouble(la);
                        longi = Double.parseDouble(lo);
                        LatLng coord2 = new LatLng(lati, longi);
                        //obtenemos la distancia entre la ultima coordenada y la nueva.
                        double dis = aux.getDistanceBetweenLatLongs_Kilometers(coord1,coord2);
                        Log.d("ValidaCoor","Sabemos cuantos kilometros avanzamos");
                        // Kilometres become whole metres by truncation: 0.8129 km gives 812 m.
                        long metrosRecorridos = (long)(dis*1000);
                        Log.d("ValidaCoor","Sabemos cuantos metros son");
                        Log.d("ValidaCoor","Se evalua guardado de coordenada han pasado "+segundo+" segudnos desde el ultimo intento de guardado con este tiempo el maximo de metros permitidos es de "+metrosMaximosRecorridos+" se indica que se han recorrido "+dis+" KM ["+metrosRecorridos+" metros]");
                        // Both conditions must hold, so the 30-second floor limits how often
                        // points are stored even when the distance is small.
                        if(metrosRecorridos<=metrosMaximosRecorridos && segundo>=30){
                            output = true;
                        }
                        Log.d("ValidaCoor","Sabemos si se guardara o no.");
                        if(output){
                            Log.d("ValidaCoor","Se guardan coordenadas.");
                        }else{
                            Log.d("ValidaCoor","NO se guardan coordenadas razon: ma="+metrosRecorridos+" mp="+metrosMaximosRecorridos+" st="+segundo+" min=30");
                        }
                        cr.moveToNext();
                    }
                }else{
                    output = true;
                    Log.d("ValidaCoor","Se evalua guardado de coordenada no hay registros previos por ser la priemr coordenada se guarda.");
                }
            }catch (Exception e){
                Log.d("EXCEP","Error...");
            }
            cr.close();
        }
        return output;
    }

    /**
     * Current device time as yyyy-MM-dd HH:mm:ss, the pattern segundosEntreFechas parses.
     */
    private  String getDatePhone(){

        Date now = new GregorianCalendar().getTime();

        SimpleDateFormat ft =
                new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

        return ft.format(now);
    }

    /**
     * Absolute number of seconds between two yyyy-MM-dd HH:mm:ss stamps, so their order does not
     * matter: two stamps 90 seconds apart give 90 either way. A stamp that fails to parse leaves
     * its Date null, and setTime then throws to the caller.
     */
    public  long segundosEntreFechas(String start, String end)
    {
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try
        {
            d1 = format.parse(start);
            d2 = format.parse(end);
        }catch(ParseException e){
            Log.e("SEG","Funcion diferenciaFechas: Error Parse "+e);
        }
        catch(Exception e){
            Log.e("SEG","Funcion diferenciaFechas: Error "+e);
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        // Integer division drops the leftover milliseconds.
        return  Math.abs((cal2.getTimeInMillis() - cal1.getTimeInMillis())/1000);
    }

    /**
     * Lists each service that has stored points once, as ds and es, with rows sorted by es
     * descending, or returns null when sys_cds is empty. A row that fails to read is filled with
     * "0", "0".
     */
    public String[][] obtenserviciosLocales(){
        String[][] output = null;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT ds,es FROM sys_cds GROUP BY ds ORDER BY es DESC", null);
            if(cr.getCount()>0){
                output = new String[cr.getCount()][2];
                cr.moveToFirst();
                int fila = 0;
                while (!cr.isAfterLast()) {
                    try {
                        output[fila][0]= cr.getString(0);
                        output[fila][1]= cr.getString(1);
                    }catch(Exception e){
                        output[fila][0]= "0";
                        output[fila][1]= "0";
                    }
                    fila++;
                    cr.moveToNext();
                }
            }
            cr.close();
        }
        return output;
    }

    /**
     * Sums the straight-line legs between consecutive stored points of one service and stop es, in
     * time order, and returns at least 1. Example: legs of 2.0 and 1.5 km give 0.01 + 3.5 = 3.51,
     * while legs of 0.4 and 0.3 km give 0.71, which is raised to 1.
     */
    public double getDistanciaLocal(String ds,String es){
        AuxMethods aux = new AuxMethods(1);
        // The sum starts at 0.01 rather than 0, so any total above the floor is 0.01 more than the
        // summed legs.
        double distancia = 0.01;
        if(this.db!=null){
            Log.i("ESCALA","Hacemos peticion local de coordenadas");
            Cursor cr = this.db.rawQuery("SELECT lat, lon FROM sys_cds WHERE ds=? AND es=? ORDER BY fr ASC , hr ASC", new String[]{String.valueOf(ds), String.valueOf(es)});
            if(cr.getCount()>0){
                Log.i("ESCALA","Encontramos "+cr.getCount()+" registros de coordenadas");
                String[][] cds = new String[cr.getCount()][2];
                cr.moveToFirst();
                int fila = 0;
                while (!cr.isAfterLast()) {
                    try {
                        cds[fila][0]= cr.getString(0);
                        cds[fila][1]= cr.getString(1);
                        // A point with an empty lat or lon does not advance fila, so the next row
                        // overwrites it and only filled points are joined. A null value passes
                        // this test, and parseDouble then throws for that leg, which skips only
                        // that leg.
                        if(!"".equals(cds[fila][0]) && !"".equals(cds[fila][1])){
                            fila++;
                        }else{
                            Log.d("Coordenadas","Una coordenada esta vacia!!!");
                        }
                    }catch(Exception e){
                        Log.d("Coordenadas","fallo al obtener coordenada:"+e);
                    }
                    cr.moveToNext();
                }
                // Fewer than two usable points give no leg, which leaves 0.01 to be raised to 1
                // below.
                if(fila>1){
                    for(int row=0;row<fila-1;row++) {
                        try{
                            Log.i("ESCALA","Tratamos de ir sumando la distancia entre las coordenadas... valor actual="+distancia);
                            double lati = Double.parseDouble(cds[row][0]);
                            double longi = Double.parseDouble(cds[row][1]);
                            LatLng coord1 = new LatLng(lati, longi);
                            lati = Double.parseDouble(cds[row+1][0]);
                            longi = Double.parseDouble(cds[row+1][1]);
                            LatLng coord2 = new LatLng(lati, longi);
                            distancia = distancia+aux.getDistanceBetweenLatLongs_Kilometers(coord1,coord2);
                            Log.i("ESCALA","Suma actual="+distancia);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    Log.i("ESCALA","Todos los registros son incorrectos...");
                }
            }
            cr.close();
        }
        if(distancia<1){
            distancia = 1;
        }
        return distancia;
    }

    /**
     * Deletes all stored points of ds; errors are ignored.
     */
    public void eliminaCorrdenadasServicio(String ds){
        if(this.db!=null){
            try {
                this.db.execSQL("DELETE FROM sys_cds WHERE ds=?", new Object[]{String.valueOf(ds)});
            }catch(Exception e){

            }
        }
    }

    /**
     * Clears unidad, operador, fechaLogin and home in one update. Afterwards tieneLogin returns
     * {null, null}, enHome returns false and horaDelTD returns true for any positive hora.
     */
    public  void logout(){
        if(this.db!=null){
            String sql = "UPDATE APPData SET unidad=0, operador=0, fechaLogin=0, home=0 WHERE id=1";
            this.db.execSQL(sql);
        }
    }

    /**
     * Sets the home flag read by enHome; noEstaEnHome and logout clear it.
     */
    public void estaEnHome(){
        if(this.db!=null){
            String sql = "UPDATE APPData SET home=1 WHERE id=1";
            this.db.execSQL(sql);
        }
    }

    /**
     * Stores the proximo flag as 1 or 0 for estaProximo() to read back.
     */
    public void estaProximo(boolean esta){
        if(this.db!=null){
            String sql = "";
            if(esta){
                sql="UPDATE APPData SET proximo=1 WHERE id=1";
            }else{
                sql="UPDATE APPData SET proximo=0 WHERE id=1";
            }
            this.db.execSQL(sql);
        }
    }

    /**
     * True only when proximo equals 1; a missing row or a null db gives false.
     */
    public boolean estaProximo(){
        boolean output = false;
        int coin = 0;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT proximo FROM APPData WHERE id=1", null);
            if(cr.getCount()>0){
                cr.moveToFirst();
                coin = cr.getInt(0);
            }
            cr.close();
        }
        if(coin==1){
            output = true;
        }
        return output;
    }

    public void noEstaEnHome(){
        if(this.db!=null){
            String sql = "UPDATE APPData SET home=0 WHERE id=1";
            this.db.execSQL(sql);
        }
    }
    /**
     * True only when home equals 1; a missing row or a null db gives false.
     */
    public boolean enHome(){
        Log.d("CBX_debug","Inicia funcion home");
        boolean output = false;
        int coin = 0;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT home FROM APPData WHERE id=1", null);
            Log.d("CBX_debug","Se ejecuta query local");
            if(cr.getCount()>0){
                cr.moveToFirst();
                coin = cr.getInt(0);
                Log.d("CBX_debug","Tenemos valor local="+coin);
            }else{
                Log.d("CBX_debug","No hay registro local");
            }
            cr.close();
        }else{
            Log.d("CBX_debug","no esta inicialziada la BD=NULL");
        }
        if(coin==1){
            output = true;
        }

        return output;
    }
    /**
     * Stores the service id in notif; hayNotificacion reports true while that value is positive.
     */
    public void marcaNotificacion(int idServicio){
        if(this.db!=null){
            String sql = "UPDATE APPData SET notif='"+idServicio+"' WHERE id=1";
            this.db.execSQL(sql);
        }
    }
    /**
     * Lowers notif by one from its stored value, or writes 0 when row id=1 is missing. Example:
     * from 5 it becomes 4, and from 0 it becomes -1, which hayNotificacionEnDomicilio reports as
     * true.
     */
    public void desmarcaNotificacion(){
        if(this.db!=null){
            String sql = "";
            Cursor cr = this.db.rawQuery("SELECT notif FROM APPData WHERE id=1", null);
            int coin = 0;
            if(cr.getCount()>0){
                cr.moveToFirst();
                coin = cr.getInt(0);
                coin--;
            }
            cr.close();
            sql = "UPDATE APPData SET notif='"+coin+"' WHERE id=1";
            this.db.execSQL(sql);
            Log.e("NOTIFI", "UPDATE APPData SET notif=0 WHERE id=1");
        }
    }
    /**
     * Resets notif to 0, so both hayNotificacion and hayNotificacionEnDomicilio report false.
     */
    public void NONotificacion(){
        try{
            if(this.db!=null){
                String sql = "UPDATE APPData SET notif='0' WHERE id=1";
                this.db.execSQL(sql);
                Log.d("NOTIFI", "UPDATE APPData SET notif=0 WHERE id=1");
            }
        }catch (Exception e){
            Log.e("NOTIFI", "Fallo notificacion");
            e.printStackTrace();
        }
    }
    /**
     * True when notif is positive; a missing row or a null db gives false.
     */
    public boolean hayNotificacion(){
        boolean output = false;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT notif FROM APPData WHERE id=1", null);
            int coin = 0;
            if(cr.getCount()>0){
                cr.moveToFirst();
                coin = cr.getInt(0);
                if(coin>0){
                    output = true;
                }
            }
            cr.close();
        }
        return output;
    }
    /**
     * True only when notif is exactly -1, the value desmarcaNotificacion leaves when it starts
     * from 0.
     */
    public boolean hayNotificacionEnDomicilio(){
        boolean output = false;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT notif FROM APPData WHERE id=1", null);
            int coin = 0;
            if(cr.getCount()>0){
                cr.moveToFirst();
                coin = cr.getInt(0);
                if(coin==-1){
                    output = true;
                }
            }
            cr.close();
        }
        return output;
    }
    /**
     * Closes the shared handle. Methods that check isOpen reopen it on their next call; methods
     * that check only db!=null, such as the flag readers above, do not reopen it.
     */
    public  void cerrar(){
        if(this.db!=null && this.db.isOpen()){
            this.db.close();
        }
    }

    /**
     * True when the stored fechaLogin is smaller than hora; false when it is equal or larger, when
     * the row is missing, or when db is null. ActualizaLogin writes yyMMdd integers, which grow
     * from one day to the next within a century, and logout writes 0.
     */
    public boolean horaDelTD(int hora){
        boolean emitir = false;
        if(this.db!=null){
            String sql = "SELECT fechaLogin FROM APPData WHERE id=1";
            Cursor cr = this.db.rawQuery(sql, null);
            if(cr.getCount()>0){
                cr.moveToFirst();
                int value = cr.getInt(0);
                if(value < hora){
                    emitir = true;
                }
            }
            cr.close();
        }
        return emitir;
    }

    public void ActualizaLogin(){
        if(this.db!=null){
            try{
                // fechaActual returns an int, so it is concatenated into the SQL without quotes.
                String sql = "UPDATE APPData SET fechaLogin="+this.fechaActual()+" WHERE id=1";
                this.db.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //Devuelve la fecha actual en entero de seis digitos.
    public  int fechaActual(){
        // The pattern produces digits only, so parseInt cannot fail on it; a leading zero in the
        // year is dropped from the int.
        SimpleDateFormat ft = new SimpleDateFormat ("yyMMdd", Locale.getDefault());
        String fecha = ft.format(new Date());
        Log.i("Fecha de Login",""+Integer.parseInt(fecha));
        return Integer.parseInt(fecha);
    }

    //MARCA ESTATUS ABORDO SI HAY UN ABORDO MARCAR 1 Y TAMBIEN EL NUMERO DE DS
    public void marcaAbordo(int abordo,int servicio){
        // Writes both values in one update. marcadoAbordo tests abordo for a positive value, and
        // servicioAbordo returns servicio as stored.
        if(this.db!=null){
            try{
                String sql = "UPDATE APPData SET abordo='"+abordo+"', servicio='"+servicio+"' WHERE id=1";
                this.db.execSQL(sql);
            }catch (Exception e){
                //ocurrio algun problema en el marcado de abordo
            }
        }
    }
    /**
     * True when abordo is above 0; false for 0 or below, for a missing row and for a null db.
     */
    public  boolean marcadoAbordo(){
        boolean output = false;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT abordo FROM APPData WHERE id=1", null);
            if(cr.getCount()>0){
                cr.moveToFirst();
                //si tiene uno es abordo si tiene cero no hay abordo
                int abordo = cr.getInt(0);
                if(abordo>0){
                    output = true;
                }
            }
            cr.close();
        }
        return output;
    }

    /**
     * Returns the stored servicio, or 0 when the row is missing or db is null.
     */
    public  int servicioAbordo(){
        int output = 0;
        if(this.db!=null){
            Cursor cr = this.db.rawQuery("SELECT servicio FROM APPData WHERE id=1", null);
            if(cr.getCount()>0){
                cr.moveToFirst();
                output = cr.getInt(0);
            }
            cr.close();
        }
        return output;
    }
}

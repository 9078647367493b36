/*
 * Defines and maintains the app's local SQLite schema through SQLiteOpenHelper. Each table is a
 * CREATE TABLE string field, and both lifecycle callbacks run these through creaTabla, which
 * prints any failure and swallows it. onCreate builds all fifteen tables. onUpgrade ignores the
 * version numbers and keeps data for APPData (row 1 only), maindata (row 1 only) and the six
 * local_* tables: it reads each table, drops it, recreates it and reinserts the rows. sys_cds,
 * confi, cache, APPCerrados, cbx_token, ultimogps and gps come back empty. isTableExists answers
 * from sqlite_master.
 */
package com.valbedex.conductor4000taxi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OperadoresSQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Kept as plain strings so onCreate and onUpgrade share one definition per table; none uses IF
	 * NOT EXISTS, so running one against an existing table fails inside creaTabla.
	 */
	String sqlCerrados = "CREATE TABLE APPCerrados (id INTEGER PRIMARY KEY, ds INTEGER,atendiendo INTEGER, lat VARCHAR(100), lon VARCHAR(100), fr DATE, hr TIME)";
	// BASD DE DATOS PARA RELACIONAR LA APP CON EL SISTEMA
	String sqlCreate = "CREATE TABLE APPData (id INTEGER PRIMARY KEY, ddo INTEGER, op INTEGER, no TEXT, unidad INTEGER, operador INTEGER, fechaLogin INTENGER, csv INTEGER, home INTEGER, notif INTEGER, abordo INTEGER, servicio INTEGER, proximo INTEGER, tpl INTEGER)";
	String sqlInfo = "CREATE TABLE confi (id INTEGER PRIMARY KEY,ds INTEGER,sta INTEGER,intentos INTEGER) ";
	String sqlEscala = "CREATE TABLE sys_cds (id INTEGER PRIMARY KEY, ds INTEGER, lat VARCHAR(100), lon VARCHAR(100), fr DATE, hr TIME,es INTEGER,pendiente INTEGER)";
	String sqlcache = "CREATE TABLE cache (id INTEGER PRIMARY KEY, ds INTEGER,  nt VARCHAR(50), ntar VARCHAR(50), fp INTEGER, esta1 VARCHAR(20), esta2 VARCHAR(20), esta3 VARCHAR(20), esta4 VARCHAR(20), peaj1 VARCHAR(20), peaj2 VARCHAR(20), peaj3 VARCHAR(20), peaj4 VARCHAR(20), horas VARCHAR(20), importeTaximetro VARCHAR(20), b64 VARCHAR(200), iamex VARCHAR(20), namex VARCHAR(20), kmamex VARCHAR(20), tamex VARCHAR(20)) ";

	/**
	 * onUpgrade reinserts its four columns by position as id, un, op, plaza.
	 */
	String sqlMain ="CREATE TABLE maindata(id INTEGER PRIMARY KEY, un INTEGER, op INTEGER,plaza INTEGER)";
	/**
	 * gps and ultimogps have identical columns; on upgrade both are dropped and recreated empty.
	 */
	private String sqlUbica = "CREATE TABLE gps(id INTEGER PRIMARY KEY,lat VARCHAR(50), lon VARCHAR(50), fr DATE, hr TIME)";
	private String sqlUltimoGPS = "CREATE TABLE ultimogps(id INTEGER PRIMARY KEY,lat VARCHAR(50), lon VARCHAR(50), fr DATE, hr TIME)";
	/**
	 * onUpgrade reinserts old rows of this and the other local_* tables with one placeholder per
	 * old column. SQLite rejects a VALUES list whose length differs from the table's column count,
	 * so a column added here makes that copy throw and ends the upgrade in its catch.
	 */
	String sql_Asignados = "CREATE TABLE local_asignados(id INTEGER PRIMARY KEY, ds INTEGER, dir varchar(255),gcno varchar(100), fs DATE, hs TIME, sete INTEGER, lat VARCHAR(20), lon VARCHAR(20), " +
			"sip INTEGER, colonia VARCHAR(100), calle VARCHAR(100),delegacion VARCHAR(100),cliente VARCHAR(100), ref VARCHAR(100), empresa VARCHAR(60), stat INTEGER, npt INTEGER, " +
			"piu INTEGER, fin INTEGER, fsx DATE, hsx TIME, fPago VARCHAR(20), otk INTEGER, nt VARCHAR(20), fp INTEGER, naforo INTEGER, an1 VARCHAR(100), ad1 VARCHAR(255), " +
			"an2 VARCHAR(100), ad2 VARCHAR(255), an3 VARCHAR(100), ad3 VARCHAR(255), an4 VARCHAR(100), ad4 VARCHAR(255), aforo34 INTEGER, dlat VARCHAR(20), dlon VARCHAR(20), dtxt VARCHAR(255) )";
	String sql_Adicionalds = "CREATE TABLE local_adicionalds(id INTEGER PRIMARY KEY,ds INTEGER,xhora INTEGER,tct INTEGER,fp INTEGER,ruta INTEGER,nds INTEGER,tt3 INTEGER,oba INTEGER) ";
	String sql_qpendientes = "CREATE TABLE local_cola(id INTEGER PRIMARY KEY,proceso varchar(256),fr DATE,hr TIME)";
	String sql_parametros = "CREATE TABLE local_parametros(id INTEGER PRIMARY KEY,cola INTEGER,orden INTEGER,valor varchar(255))";
	String sql_quescala = "CREATE TABLE local_quescala(id INTEGER PRIMARY KEY,escala INTEGER,ds INTEGER) ";
	String sql_detalleEscala = "CREATE TABLE local_detalleescala(id INTEGER PRIMARY KEY,escala INTEGER,ds INTEGER,colOrigen varchar(255), delOrigen varchar(255)," +
			"colDestino varchar(255),delDestino varchar(255),km varchar(255),dur varchar(255),tar varchar(255),costo varchar(255),tt3 INTEGER,lat VARCHAR(50),lon VARCHAR(50),fr DATE,hr TIME) ";
	String sql_Notificaciones = "CREATE TABLE cbx_token(id INTEGER PRIMARY KEY,token varchar(256))";
	
	/**
	 * nombre and version go straight to SQLiteOpenHelper, which calls onCreate when the database
	 * file does not exist yet and onUpgrade when the stored version is lower than version.
	 */
	public OperadoresSQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
		
	}

	/**
	 * Each creaTabla result is ignored, so a failing statement leaves only that table missing
	 * while the rest are still created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creamos la tabla APPData
		creaTabla(db, sqlCreate);
		creaTabla(db, sqlEscala);
		creaTabla(db, sqlInfo);
		creaTabla(db, sqlcache);
		creaTabla(db, sqlCerrados);
		creaTabla(db, sqlMain);
		creaTabla(db, sql_Asignados);
		creaTabla(db, sql_Adicionalds);
		creaTabla(db, sql_qpendientes);
		creaTabla(db, sql_parametros);
		creaTabla(db, sql_quescala);
		creaTabla(db, sql_detalleEscala);
		creaTabla(db, sql_Notificaciones);
		creaTabla(db, sqlUbica);
		creaTabla(db, sqlUltimoGPS);
	}
	
	/**
	 * Returns true only when execSQL completes; any exception, such as a CREATE on a table that
	 * already exists, is printed and becomes false instead of propagating.
	 */
	public boolean creaTabla(SQLiteDatabase db, String query){
		boolean exito = false;
		try{
			db.execSQL(query);
			exito = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return exito;
	}
	
	/**
	 * With openDb false the caller's db is used as given and must already be open. With openDb
	 * true, a null or closed db is replaced by getReadableDatabase(), and one that is not
	 * read-only is closed and reopened the same way; the reassigned db is never closed here.
	 */
	public boolean isTableExists(String tableName, boolean openDb, SQLiteDatabase db) {
	    if(openDb) {
	        if(db == null || !db.isOpen()) {
	            db = getReadableDatabase();
	        }

	        if(!db.isReadOnly()) {
	            db.close();
	            db = getReadableDatabase();
	        }
	    }

	    // sqlite_master lists indexes and triggers under their table's tbl_name, so any schema row
	    // tied to the name counts; String.valueOf turns a null name into the text "null".
	    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
	    if(cursor!=null) {
	        if(cursor.getCount()>0) {
	            cursor.close();
	            return true;
	        }
	        cursor.close();
	    }
	    return false;
	}

	/**
	 * Every block follows the same order: query the old rows, load the cursor, drop, recreate,
	 * then reinsert from the loaded cursor.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// A single try covers every block, so the first exception, for example "no such table"
		// from an older schema, skips every later block.
		try{
			// id is the primary key, so this cursor holds zero or one row.
			Cursor c=db.rawQuery("SELECT * FROM APPData WHERE id=1",null);
			c.getCount(); // runs the query now, before the drop below
			db.execSQL("DROP TABLE IF EXISTS APPData");
			db.execSQL("DROP TABLE IF EXISTS sys_cds");
			db.execSQL("DROP TABLE IF EXISTS confi");
			db.execSQL("DROP TABLE IF EXISTS cache");
			db.execSQL("DROP TABLE IF EXISTS APPCerrados");
			db.execSQL("DROP TABLE IF EXISTS cbx_token");
			db.execSQL("DROP TABLE IF EXISTS ultimogps");
			db.execSQL("DROP TABLE IF EXISTS gps");
			creaTabla(db, sqlCreate);
			creaTabla(db, sqlEscala);
			creaTabla(db, sqlcache);
			creaTabla(db, sqlInfo);
			creaTabla(db, sqlCerrados);
			creaTabla(db, sql_Notificaciones);
			creaTabla(db, sqlUltimoGPS);
			creaTabla(db, sqlUbica);
			if(c.getCount()>0){
				c.moveToFirst();
					// Index 3 (no) is bound as a parameter; the other twelve are read with getInt
					// and embedded as quoted numbers, which INTEGER columns store as integers
					// again, e.g. an op of 7 becomes '7' and is stored as 7.
					db.execSQL("INSERT INTO APPData " +
							"VALUES('1', '"+c.getInt(1)+"', '"+c.getInt(2)+"', ?, '"+c.getInt(4)+"', '"+c.getInt(5)+"', " +
							"'"+c.getInt(6)+"', '"+c.getInt(7)+"', '"+c.getInt(8)+"', '"+c.getInt(9)+"', '"+c.getInt(10)+"', '"+c.getInt(11)+"'" +
									",'"+c.getInt(12)+"', '"+c.getInt(13)+"')", new Object[]{c.getString(3)});
			}
			
			// Same single-row copy for maindata, so the while loop below runs at most once.
			Cursor c2=db.rawQuery("SELECT * FROM maindata WHERE id=1",null);
			c2.getCount(); // runs the query now, before the drop below
			db.execSQL("DROP TABLE IF EXISTS maindata");
			creaTabla(db, sqlMain);
			//add datos anteriores
			if(c2.getCount()>0){
				
				c2.moveToFirst();
				while(c2.isAfterLast()==false){
					db.execSQL("INSERT INTO maindata " +
							"VALUES('"+c2.getInt(0)+"', '"+c2.getInt(1)+"', '"+c2.getInt(2)+"', '"+c2.getInt(3)+"')");
					c2.moveToNext();
				}
			}
			
			//Querys con las que se pretende modificar tabla - agregar instruccion nueva a
			//tablas que no existan en la bd local
			Log.d("CBX_local","Nueva version ejecutamos querys");
			// From here each local_* table keeps all of its rows, not just id 1.
			Cursor c_2 = db.rawQuery("SELECT * FROM local_asignados ", null);
			c_2.getCount();
			db.execSQL("DROP TABLE IF EXISTS local_asignados");
			creaTabla(db, sql_Asignados);
			if(c_2.getCount()>0){
				String valuesInsert = "";
				String sqlInsert ="INSERT INTO local_asignados VALUES(";
				Log.d("CBX_local","Tenemos registros de asignados pendientes");
				c_2.moveToFirst();
				while (c_2.isAfterLast()==false){
					// Sized from the old table's column count on each row, so the placeholder
					// count always matches the values bound.
					String[] valores = new String[c_2.getColumnCount()];
					valuesInsert = sqlInsert;
					// Every column is read as a string and bound as a parameter (NULL stays NULL), and
					// INTEGER columns turn numeric text back into numbers on insert.
					for(int x = 0;x<c_2.getColumnCount();x++){
						valores[x] = c_2.getString(x);
						// Only the first placeholder has no leading comma: for 3 columns the text
						// grows VALUES(? then VALUES(?,? then VALUES(?,?,? before the closing
						// parenthesis.
						if(x==0){
							valuesInsert+="?";
						}else{
							valuesInsert+=",?";
						}
					}//for
					valuesInsert+=")";
					db.execSQL(valuesInsert, valores);
					c_2.moveToNext();
				}
			}//regreso de asignados
			
			Cursor c_3 = db.rawQuery("SELECT * FROM local_adicionalds ", null);
			c_3.getCount();
			db.execSQL("DROP TABLE IF EXISTS local_adicionalds");
			creaTabla(db, sql_Adicionalds);
			if(c_3.getCount()>0){
				String valuesInsert = "";
				String sqlInsert ="INSERT INTO local_adicionalds VALUES(";
				Log.d("CBX_local","Tenemos registros de adicionales pendientes");
				c_3.moveToFirst();
				while (c_3.isAfterLast()==false){
					String[] valores = new String[c_3.getColumnCount()];
					valuesInsert = sqlInsert;
					for(int x = 0;x<c_3.getColumnCount();x++){
						valores[x] = c_3.getString(x);
						if(x==0){
							valuesInsert+="?";
						}else{
							valuesInsert+=",?";
						}
					}//for
					valuesInsert+=")";
					db.execSQL(valuesInsert, valores);
					c_3.moveToNext();
				}//while
			}//adicionales
			Cursor c_4 = db.rawQuery("SELECT * FROM local_cola ", null);
			c_4.getCount();
			db.execSQL("DROP TABLE IF EXISTS local_cola");
			creaTabla(db, sql_qpendientes);
			if(c_4.getCount()>0){
				String valuesInsert = "";
				String sqlInsert ="INSERT INTO local_cola VALUES(";
				Log.d("CBX_local","Tenemos registros de querys pendientes");
				c_4.moveToFirst();
				while (c_4.isAfterLast()==false){
					String[] valores = new String[c_4.getColumnCount()];
					valuesInsert = sqlInsert;
					for(int x = 0;x<c_4.getColumnCount();x++){
						valores[x] = c_4.getString(x);
						if(x==0){
							valuesInsert+="?";
						}else{
							valuesInsert+=",?";
						}
					}//for
					valuesInsert+=")";
					db.execSQL(valuesInsert, valores);
					c_4.moveToNext();
				}//while
			}//cola de pendientes
			Cursor c_5 = db.rawQuery("SELECT * FROM local_parametros ", null);
			c_5.getCount();
			db.execSQL("DROP TABLE IF EXISTS local_parametros");
			creaTabla(db, sql_parametros);
			if(c_5.getCount()>0){
				String valuesInsert = "";
				String sqlInsert ="INSERT INTO local_parametros VALUES(";
				Log.d("CBX_local","Tenemos registros de parametros pendientes");
				c_5.moveToFirst();
				while (c_5.isAfterLast()==false){
					String[] valores = new String[c_5.getColumnCount()];
					valuesInsert = sqlInsert;
					// local_parametros has four columns (id, cola, orden, valor), so each row runs
					// INSERT INTO local_parametros VALUES(?,?,?,?) with its four strings.
					for(int x = 0;x<c_5.getColumnCount();x++){
						valores[x] = c_5.getString(x);
						if(x==0){
							valuesInsert+="?";
						}else{
							valuesInsert+=",?";
						}
					}//for
					valuesInsert+=")";
					db.execSQL(valuesInsert, valores);
					c_5.moveToNext();
				}//while
			}//parametros

			Cursor c_6 = db.rawQuery("SELECT * FROM local_quescala ", null);
			c_6.getCount();
			db.execSQL("DROP TABLE IF EXISTS local_quescala");
			creaTabla(db, sql_quescala);
			if(c_6.getCount()>0){
				String valuesInsert = "";
				String sqlInsert ="INSERT INTO local_quescala VALUES(";
				Log.d("CBX_local","Tenemos registros de parametros pendientes");
				c_6.moveToFirst();
				while (c_6.isAfterLast()==false){
					String[] valores = new String[c_6.getColumnCount()];
					valuesInsert = sqlInsert;
					for(int x = 0;x<c_6.getColumnCount();x++){
						valores[x] = c_6.getString(x);
						if(x==0){
							valuesInsert+="?";
						}else{
							valuesInsert+=",?";
						}
					}//for
					valuesInsert+=")";
					db.execSQL(valuesInsert, valores);
					c_6.moveToNext();
				}//while
			}//quescala

			Cursor c_7 = db.rawQuery("SELECT * FROM local_detalleescala ", null);
			c_7.getCount();
			db.execSQL("DROP TABLE IF EXISTS local_detalleescala");
			creaTabla(db, sql_detalleEscala);
			if(c_7.getCount()>0){
				String valuesInsert = "";
				String sqlInsert ="INSERT INTO local_detalleescala VALUES(";
				Log.d("CBX_local","Tenemos registros de detalles de escalas");
				c_7.moveToFirst();
				while (c_7.isAfterLast()==false){
					String[] valores = new String[c_7.getColumnCount()];
					valuesInsert = sqlInsert;
					for(int x = 0;x<c_7.getColumnCount();x++){
						valores[x] = c_7.getString(x);
						if(x==0){
							valuesInsert+="?";
						}else{
							valuesInsert+=",?";
						}
					}//for
					valuesInsert+=")";
					db.execSQL(valuesInsert, valores);
					c_7.moveToNext();
				}//while
			}//detalleEscala
			c_7.close();
		}catch(Exception e){
			// Errors are only printed, so onUpgrade returns normally and whatever steps already
			// ran stay in effect.
			e.printStackTrace();
		}
	}	
}

/*
 * Registration screen for a new driver. onCreate reads the stored operator id from the local
 * APPData row, creating that row with op 0 when it is missing. It asks the server for existing
 * data for that id under tag "datos" and stacks two dialogs. The membership dialog, shown last,
 * sits on top, so membresia is set before the plate dialog's OK validates the pair and loads the
 * plazas. onClick checks the form and posts it under tag "guardado". despuesDeConsultar handles
 * both replies, and a positive saved id is stored (first time only) and passed to NuevoConductor2.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

public class NuevoConductor
extends ActivityCibox
implements View.OnClickListener
{
	
	/**
	 * Operator id read from APPData; 0 means nothing has been saved yet, and it is sent to the
	 * server as "id".
	 */
	private int op = 0;
	private EditText apaterno;
	private Spinner spinplazas;
	private EditText nombre;
	private EditText amaterno;
	private EditText telefono;
	private EditText mail;
	private ConsultaServidor consultor;
	private int registeredVersion = 1;
	OperadoresSQLiteHelper usdbh;
	SQLiteDatabase db;
	/**
	 * Typed in the membership dialog, checked together with placa in the plate dialog, and sent as
	 * "mem".
	 */
	String membresia="";
	String placa="";
	int idmembresia=0;
	/**
	 * Plaza ids in the same order as the spinner entries, so a selected position maps straight to
	 * its id.
	 */
	String [] idUdis;
	private MainCore funciones = new MainCore(1);
	DatosSW dsw = new DatosSW();
	/**
	 * Plaza id sent as "plazaE": starts at "0", is set to the membership's plaza by cargaPlazas,
	 * replaced by the spinner choice, and reset to "0" when nothing is selected.
	 */
	String udisel="0";
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_nuevo_conductor );
		
		  SharedPreferences prefs = getSharedPreferences(
		MainActivity.class.getSimpleName(), Context.MODE_PRIVATE );
		      // This preference value is replaced by the package versionCode below before it is
		      // used.
		      registeredVersion = prefs.getInt( "appVersion",
		Integer.MIN_VALUE );
		
		  PackageManager manager = this.getPackageManager();
		  PackageInfo info = null;
		try {
			info = manager.getPackageInfo(
			this.getPackageName(), 0 );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		registeredVersion = info.versionCode;
		usdbh = new OperadoresSQLiteHelper(
		this,
		"DBApp4000",
		null,
		registeredVersion<=0?1:registeredVersion );
		
		
		db = usdbh.getReadableDatabase();
		if( db != null ){
			// Row id=1 holds the operator id; inserting it with op 0 when absent gives siguiente's
			// UPDATE a row to change.
			Cursor c = db.rawQuery( "SELECT op FROM APPData WHERE id=1", null );
			if( c.getCount() == 0 ){
				db.execSQL( "INSERT INTO APPData (`id`, `op`, `no`) VALUES (1, 0, '')" );
				Log.d( "SQLite", "Insertado" );
			}
			else{
				c.moveToFirst();
				op = c.getInt( 0 );
				Log.d( "SQLite", "Leido " + op );
			}
			c.close();
			db.close();
		}
		nombre = findViewById( R.id.textNombre );
		nombre.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		
		apaterno = findViewById( R.id.textAPaterno );
		apaterno.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		
		amaterno = findViewById( R.id.textAMaterno );
		amaterno.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		
		telefono = findViewById( R.id.textTelefono );
		mail = findViewById( R.id.textMail );
		findViewById( R.id.btn_op_nuevo_2 ).setOnClickListener(
		this );
		
		List<SimpleEntry> params = new ArrayList<SimpleEntry>();
		params.add( new AbstractMap.SimpleEntry( "nv", "3" ) );
		// op is still 0 on a first registration; the reply arrives in despuesDeConsultar under
		// "datos".
		params.add( new AbstractMap.SimpleEntry( "id", Integer.toString( op ) ) );
		consultor = new ConsultaServidor(
		this,
				System.getProperty("server.example", "https://server.example") + "/upfotop/GuardaNuevoConductor.php?",
		params,
		"datos" );
		consultor.ejecutar();
		
		// Built and shown before the membership dialog, so it ends up underneath it and its OK
		// runs only after the membership has been entered.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Captura placa");
	  	alert.setCancelable(false);
		alert.setMessage("Captura la placa correspondiente a la membresia");
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  placa = input.getText().toString();
		  // A result above 0 is the membership id, from which the plaza is looked up; 0 or below
		  // closes the screen.
		  idmembresia=funciones.validaMembresia(membresia,placa);
		  if (idmembresia>0){
			  int plaza=funciones.getPlazaMem(idmembresia+"");
			  Log.d("MEM","Se regresa el valor:"+idmembresia+" plaza="+plaza);
			  Toast.makeText(NuevoConductor.this,"Membresia valida",Toast.LENGTH_SHORT).show();
			  cargaPlazas(plaza);
		  }
		  else{
			  Log.d("MEM","Se regresa el valor erroneo:"+idmembresia);
			  Toast.makeText(NuevoConductor.this,"Datos de membresia no son validos",Toast.LENGTH_SHORT).show();
			  finish();
		  }
		}});
		alert.show();
		
		AlertDialog.Builder alertmem = new AlertDialog.Builder(this);
		alertmem.setTitle("Captura membresia");
	  	alertmem.setCancelable(false);
		alertmem.setMessage("Captura la membresia");
		// Set an EditText view to get user input 
		final EditText inputmem = new EditText(this);
		alertmem.setView(inputmem);
		alertmem.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  membresia = inputmem.getText().toString();
		    }
	     });
		alertmem.show();
		
	}
	/**
	 * plaza > 0 loads only that plaza, otherwise the full list; rows in dsw.datos hold the id in
	 * column 0 and the display name in column 1. udisel takes the given plaza, e.g. 4 gives "4",
	 * so the form can be sent without touching the spinner, which is only filled when editplaza is
	 * tapped.
	 */
	public void cargaPlazas(int plaza){
	    if (plaza>0){
	    	dsw.parsea(funciones.unaplaza(plaza));
	    }
	    else{
           dsw.parsea(funciones.plazas());
	    }
        idUdis = new String[dsw.ndatos];
        udisel=plaza+"";
        findViewById(R.id.editplaza).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MEM","Se registra click al select de plaza");
                final ArrayList<String> opciones = new ArrayList();
                // Each tap refills idUdis and opciones in one loop, keeping their indexes aligned.
                for(int i = 0; i < dsw.ndatos; i++) {
                    idUdis[i] = dsw.datos[i][0];
                    opciones.add(dsw.datos[i][1]);
                }
                ArrayAdapter<String> adPlazas = new ArrayAdapter<String>(
                        NuevoConductor.this, android.R.layout.simple_spinner_dropdown_item, opciones);
                spinplazas = findViewById(R.id.spinplazas);
                spinplazas.setAdapter(adPlazas);

                spinplazas.setSelection(0);
                spinplazas.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                        udisel = idUdis[arg2];
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                        udisel="0";
                    }
                });
            }
        });
    }
	@Override
	public void onClick( View view ) {
		// All five fields must be non-blank after trimming. udisel is "0" rather than blank when
		// no plaza was picked, so it never blocks this check.
		if( !( nombre.getText().toString().trim().equalsIgnoreCase( "" ) || apaterno.getText().toString().trim().equalsIgnoreCase( "" ) || amaterno.getText().toString().trim().equalsIgnoreCase( "" ) ||
		telefono.getText().toString().trim().equalsIgnoreCase( "" ) || mail.getText().toString().trim().equalsIgnoreCase( "" )|| udisel.trim().equalsIgnoreCase( "" ) ) ){
			if( Patterns.EMAIL_ADDRESS.matcher( mail.getText().toString().trim() ).matches() ){
				List<SimpleEntry> data = new ArrayList<SimpleEntry>();
				// nv is 1 for this save request and 3 for the lookup in onCreate. Names and phone
				// are upper-cased, while mail is only trimmed.
				data.add( new SimpleEntry( "nv", "1" ) );
				data.add( new SimpleEntry( "id", Integer.toString( op ) ) );
				data.add( new SimpleEntry( "nombre", nombre.getText().toString().trim().toUpperCase() ) );
				data.add( new SimpleEntry( "apaterno", apaterno.getText().toString().trim().toUpperCase() ) );
				data.add( new SimpleEntry( "amaterno", amaterno.getText().toString().trim().toUpperCase() ) );
				data.add( new SimpleEntry( "telefono", telefono.getText().toString().trim().toUpperCase() ) );
				data.add( new SimpleEntry( "mail", mail.getText().toString().trim() ) );
				data.add( new SimpleEntry( "plazaE", udisel ) );
				data.add( new SimpleEntry( "mem", membresia ) );
				
				consultor = new ConsultaServidor(
				this,
						System.getProperty("server.example", "https://server.example") + "/upfotop/GuardaNuevoConductor.php?",
				data,
				"guardado" );
				consultor.ejecutar();
			}
			else{
				Toast.makeText( this, "Ingrese un correo electr\u00f3nico valido", Toast.LENGTH_LONG ).show();
			}
		}
		else{
			Toast.makeText( this, "Todos los campos son obligatorios", Toast.LENGTH_LONG ).show();
		}
	}
	
	@Override
	public void despuesDeConsultar( String tag, String msg ) {
		// For "guardado", "E01" or a number of 0 or less is reported as an error; a positive
		// number is the new operator id.
		if( tag.equals( "guardado" ) ){
			if( !( msg.equals( "E01" ) ) ){
				if( Integer.parseInt( msg ) > 0 )
					siguiente( msg );
				else
					Toast.makeText( this, "ERROR EN EL GUARDADO: " + msg, Toast.LENGTH_SHORT ).show();
			}
			else{
				Toast.makeText( this, "ERROR EN EL GUARDADO: " + msg, Toast.LENGTH_SHORT ).show();
			}
		}
		else if( tag.equals( "datos" ) ){
			// For "datos", "no" means no record exists. Otherwise the reply is split on ">" into
			// name, paternal surname, maternal surname, phone, mail and a status. A status below 2
			// pre-fills the form (e.g. "A>B>C>D>E>1" fills all five fields); 2 or more shows the
			// already-approved dialog.
			if( !msg.equals( "no" ) ){
				String [] res = msg.split( ">" );
				if( Integer.parseInt( res[5] ) < 2 ){
					nombre.setText( res[0] );
					apaterno.setText( res[1] );
					amaterno.setText( res[2] );
					telefono.setText( res[3] );
					mail.setText( res[4] );
				}
				else{
					Dialogo3("Registro", "Ya cuenta con un registro aprobado."); 
				}
			}
		}
	}
	private void siguiente( String msg ) {
		// The id is stored only on first registration. For example, reply "57" makes APPData op
		// 57, which later runs send as "id". The UPDATE has no WHERE clause, so it changes every
		// APPData row; onCreate only ever inserts id=1.
		if( op == 0 ){
			db = usdbh.getWritableDatabase();
			db.execSQL( "UPDATE APPData SET op=" + msg );
			db.close();
			Log.d( "SQLite", "Actualizado " + msg );
		}
		Intent i = new Intent( this, NuevoConductor2.class );
		i.putExtra( "id", msg );
		startActivity( i );
	}
	/**
	 * Non-cancelable message whose single button closes it and opens MainActivity.
	 */
	public void Dialogo3(String Titulo,String Mensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Mensaje)
               .setTitle(Titulo).setCancelable(false)
               .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();                         
        				Intent i = new Intent( NuevoConductor.this, MainActivity.class );
        				startActivity( i );
                   }
               });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

/*
 * Runs the driver login screen and routes the driver to either the home screen (Home2) or the
 * insurance upload screen (SubeSeguro). onCreate reads the intent extras and configures the form
 * for the user type. For tipou 1 it also fills a unit spinner and starts a timer that re-queries
 * units after typing. It ends with misDatosLocales, which can reuse the session stored in local
 * row APPData id=1 and jump straight to Home2. loginClick checks the minimum server version,
 * authenticates, rewrites that local row, then checks insurance expiry to choose the next screen.
 * The fields unidad, operador, ddonde, tipou and bloqueado carry the session into the extras of
 * both destination intents.
 */
package com.valbedex.conductor4000taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LoginOperador extends Activity implements View.OnClickListener
{
    /**
     * User type from the intent extras. A value of 1 selects employee-number login with the unit
     * spinner and log field. Any other value selects plate login. It is also compared with the tpl
     * column stored locally.
     */
    int tipou=0;
    int registeredVersion = 1;
    /**
     * Installed versionCode, compared in loginClick against the minimum version returned by the
     * server.
     */
    int versionActual = 0;
    /**
     * The helper and database are recreated on each local read or write, and the database is
     * closed right after use.
     */
    OperadoresSQLiteHelper usdbh;
    SQLiteDatabase db;
    /**
     * Built in onCreate with ddonde. The timer and the background release task use it. loginClick
     * builds its own local MainCore instead.
     */
    MainCore funciones;
    /**
     * Shared parse target for onCreate and actualizaUnidades. Each parsea call replaces ndatos and
     * datos, so results must be read before the next call.
     */
    DatosSW dsw = new DatosSW();
    /**
     * Session values taken from the login response or the stored row and passed as extras. In
     * bloqueado, "0" means blocked; the default is "1".
     */
    String unidad,operador,bloqueado;
    /**
     * Value passed into every MainCore, ServicioWeb and AuxMethods constructor and stored in
     * column ddo. It defaults to 1 when the intent has no extra.
     */
    int ddonde;

    /**
     * Id of the unit selected in the spinner, sent to inicioSesion. It is "0" when nothing is
     * selected or only the placeholder entry is shown.
     */
    String udisel = "0";
    /**
     * Parallel to the spinner adapter: spinner position i maps to idUdis[i]. It is replaced
     * together with the adapter on every rebuild.
     */
    String[] idUdis;
    Spinner spinUdis;

    //Timer
    UITimer timertaxi;
    /**
     * Gate for the polling timer. It starts true, so ticks do nothing until a key press clears it.
     * The next tick sets it back to true and runs one query, so a burst of typing causes one
     * search per tick at most.
     */
    private boolean buscando = true;
    /**
     * Local store used after a plate login to call arrancaLocal with the unit, operator and
     * ddonde.
     */
    private OperadoresSQLite cbx_local = null;
    boolean error = false;
    private TextToSpeech ttobj;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_operador);

        cbx_local = new OperadoresSQLite(this);

        // Reads the extras with defaults: ddonde 1, tipou 0, and bloqueado "1" (not blocked) when
        // absent.
        ddonde = getIntent().getIntExtra("ddonde", 1);
        tipou = getIntent().getIntExtra("tipou", 0);
        bloqueado = getIntent().hasExtra("bloqueado") ? getIntent().getStringExtra("bloqueado") : "1";

        funciones = new MainCore(ddonde);

        Button btnLogin = findViewById(R.id.boton_login);
        btnLogin.setOnClickListener(this);

        /* Cargamos datos de la version */
        SharedPreferences prefs = getSharedPreferences("MainActivity", MODE_PRIVATE);
        registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try
        {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String version = info.versionName;
        versionActual = info.versionCode;
        ((TextView)findViewById(R.id.tvLoginVersion)).setText("Conductor 4000-TAXI v. "+version);

        // A package counts as installed when it has a launch intent. If starting it throws,
        // Dialogo is shown, and its button finishes this activity.
        if (isAppInstalled("com.ex.jo.jogpstracking"))
        {
            try {
                startActivity(this.getPackageManager().getLaunchIntentForPackage("com.ex.jo.jogpstracking"));
            } catch (Exception e) {
                Dialogo("GPS","Se requiere tener isntalada la app GPS Ubicacion Coordenadas para mejorar el rendimiento del gps, instalala.");
            }
        }

        if(tipou == 1)
        {
            // The Handler is created on the main thread in onCreate, so actualizaUnidades runs on
            // the UI thread and can change the spinner directly.
            final Handler handler = new Handler();
            final Runnable actualizar = new Runnable() {
                @Override
                public void run() {
                    actualizaUnidades();
                }
            };
            // The timer runs actualizaUnidades through the handler with a 3000 ms interval.
            // onDestroy stops it; for other user types it stays null.
            timertaxi = new UITimer(handler, actualizar, 3000);
            timertaxi.start();

            // The initial query passes "0" as the filter. In each returned row, column 0 is the
            // unit id and column 1 is the label shown in the spinner.
            dsw.parsea(funciones.unidadesDisponibles("0"));
            if(dsw.ndatos >0)
            {
                idUdis = new String[dsw.ndatos];
                ArrayList<String> unidades = new ArrayList<String>();
                for(int ctTR = 0; ctTR < dsw.ndatos; ctTR++)  {
                    idUdis[ctTR] = dsw.datos[ctTR][0];
                    unidades.add(dsw.datos[ctTR][1]);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, unidades);
                /* Creamos los eventos del spinner y creamos referencias */
                spinUdis          = findViewById(R.id.spinUdis);
                spinUdis.setAdapter(adapter);
                spinUdis.setSelection(0);
                // The listener copies the id at the chosen position into udisel. onNothingSelected
                // resets it to "0".
                spinUdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        udisel = idUdis[position];
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                        udisel = "0";
                    }
                });
            }
            else
            {
                // With no rows, a single placeholder label is shown with id "0". Picking it leaves
                // udisel at "0", the same as having no selection.
                idUdis = new String[1];
                ArrayList<String> unidades = new ArrayList<String>();
                idUdis[0] = "0";
                unidades.add("No hay unidades disponibles");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, unidades);
                /* Creamos los eventos del spinner y creamos referencias */
                spinUdis          = findViewById(R.id.spinUdis);
                spinUdis.setAdapter(adapter);
                spinUdis.setSelection(0);
                spinUdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        udisel = idUdis[position];
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                        udisel = "0";
                    }
                });
            }



            // The employee mode shows the spinner and the log field, and reuses the plate field
            // for the employee number.
            findViewById(R.id.spinUdis).setVisibility(View.VISIBLE);
            ((EditText)findViewById(R.id.login_placa_txt)).setHint("No. Empleado");
            findViewById(R.id.login_bitacora_txt).setVisibility(View.VISIBLE);
            // The key listener only clears buscando, which lets the next timer tick search with
            // the typed text. Returning false lets the EditText still handle the key normally.
            findViewById(R.id.login_placa_txt).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {

                    if(buscando){
                        buscando = false;
                    }

                    return false;
                }
            });
        }
        else
        {
            findViewById(R.id.spinUdis).setVisibility(View.GONE);
            ((EditText)findViewById(R.id.login_placa_txt)).setHint("Placa");
            findViewById(R.id.login_bitacora_txt).setVisibility(View.GONE);
        }

        // Runs last, after the views and listeners exist. If a matching stored session is found,
        // it starts Home2 right away.
        misDatosLocales();
    }

    @Override
    protected void onDestroy() {
        // The null check covers user types that never created the timer. Stopping it prevents
        // ticks after the activity is gone.
        if(timertaxi != null) timertaxi.stop();
        super.onDestroy();
    }

    protected boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();

        // Uses getLaunchIntentForPackage as the test, so a package without a launcher activity is
        // reported as not installed.
        return (pm.getLaunchIntentForPackage(uri) != null);
    }

    public void Dialogo(String titulo,String mensaje){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside. Its only button sets RESULT_OK and
        // finishes the activity, so showing it always ends this screen.
        alertDialogBuilder.setMessage(mensaje).setTitle(titulo).setCancelable(false)
                .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void actualizaUnidades() {
        Log.d("AU","Entra timmer");
        // Runs a query only after a key press has cleared buscando; other ticks just log.
        if(!buscando) {

            // Set before the query so later ticks skip until the next key press clears the flag
            // again.
            buscando = true;

            EditText placa = findViewById(R.id.login_placa_txt);
            Log.d("AU","Comienza busqueda, empleado: " + placa.getText().toString());

            // Filters available units by the typed employee number, using the same response layout
            // as the initial list in onCreate.
            String dats = funciones.unidadesDisponibles(placa.getText().toString());

            dsw.parsea(dats);

            // Rebuilds idUdis and the adapter from scratch. The selection returns to position 0,
            // so a unit chosen earlier is replaced by the first entry of the new list.
            if (dsw.ndatos > 0) {
                Log.d("AU","Encontramos resultados");
                idUdis = new String[dsw.ndatos];
                ArrayList<String> unidades = new ArrayList<String>();
                for (int ctTR = 0; ctTR < dsw.ndatos; ctTR++) {
                    idUdis[ctTR] = dsw.datos[ctTR][0];
                    unidades.add(dsw.datos[ctTR][1]);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, unidades);
                /* Creamos los eventos del spinner y creamos referencias */
                spinUdis = findViewById(R.id.spinUdis);
                spinUdis.setAdapter(adapter);
                spinUdis.setSelection(0);
                spinUdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        udisel = idUdis[position];
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        udisel = "0";
                    }
                });
            } else {
                Log.d("AU","No encontramos resultados");
                // Same placeholder as onCreate, so udisel ends up "0" whenever the search finds
                // nothing.
                idUdis = new String[1];
                ArrayList<String> unidades = new ArrayList<String>();
                idUdis[0] = "0";
                unidades.add("No hay unidades disponibles");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, unidades);
                /* Creamos los eventos del spinner y creamos referencias */
                spinUdis = findViewById(R.id.spinUdis);
                spinUdis.setAdapter(adapter);
                spinUdis.setSelection(0);
                spinUdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        udisel = idUdis[position];
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        udisel = "0";
                    }
                });
            }

        }else{
            Log.d("AU","Sale sin hacer nada");
        }
    }

    /** Metodo mandado a llamar al dar clic en el boton */
    @Override
    public void onClick(View v)
    {
        // Passes tipou as text. The employee branch sends this string to inicioSesion, hazdeuda
        // and the stored tpl column.
        loginClick(""+tipou);
    }

    /** Escapa un texto para usarlo dentro de una cadena SQL entre comillas simples */
    private static String escapaSql(CharSequence texto)
    {
        // Backslashes are doubled, then single quotes are doubled. For example, a\b'c becomes
        // a\\b''c, so the value cannot end the quoted SQL literal early.
        return texto.toString().replace("\\", "\\\\").replace("'", "''");
    }

    public void loginClick(String tipo)
    {
        ServicioWeb verW = new ServicioWeb(ddonde);
        DatosSW dVer = new DatosSW();

        // Asks the server for the minimum app version before any credentials are sent.
        dVer.parsea(verW.select("SELECT ver FROM version_app WHERE id=1"));

        if(dVer.ndatos > 0)
        {
            // The server value is parsed as an int and compared with versionCode. If the installed
            // code is 12 and the server returns 13, the login stops with a toast. If it returns 12
            // or less, the login continues.
            if(versionActual<Integer.parseInt(dVer.datos[0][0]))
            {
                Toast.makeText(LoginOperador.this,"Existe una version mas reciente actualiza para poder usar la aplicacion.", Toast.LENGTH_LONG).show();
                return;
            }
            else
            {
                Toast.makeText(LoginOperador.this,"Version verificada correctamente.", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // An empty version response only shows a warning; the login still goes on.
            Toast.makeText(LoginOperador.this,"No se pudo verificar la version mas reciente.", Toast.LENGTH_LONG).show();
        }

        EditText uipi = findViewById(R.id.login_placa_txt);
        EditText pipi = findViewById(R.id.login_pass_txt);
        EditText bita = findViewById(R.id.login_bitacora_txt);

        /** Clase para hacer peticiones al servidor mediante WebService */
        ServicioWeb sw = new ServicioWeb(ddonde);
        DatosSW d = new DatosSW();
        MainCore funciones = new MainCore(ddonde);



        // Branches on the tipou field rather than the tipo argument. The two agree when the call
        // comes from onClick.
        if(tipou == 1)
        {
            String dats = funciones.inicioSesion(uipi.getText().toString(),pipi.getText().toString(),tipo,udisel,bita.getText().toString());

            d.parsea(dats);

            // A null datos means the server returned nothing (connection error). datos present
            // with ndatos 0 means no account matched.
            if(d.datos != null)
            {
                if(d.ndatos>0)
                {
                    // Column 5 equal to "0" means the server rejected the login, and column 6
                    // holds the message shown to the user.
                    if(d.datos[0][5].equals("0"))
                    {
                        Toast.makeText(LoginOperador.this,""+d.datos[0][6], Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Row layout used below: column 0 is the operator id, column 2 the unit id,
                    // column 4 the blocked flag.
                    unidad = d.datos[0][2];
                    operador = d.datos[0][0];

                    bloqueado = d.datos[0][4];
                    // "0" in the flag means blocked. In that case the login stops before any
                    // server calls or local writes.
                    if(bloqueado.equals("0"))
                    {
                        Toast.makeText(LoginOperador.this,"Tu usuario se encuentra bloqueado, acude con soporte técnico.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Log.d("CBX_debug","Bloqueo="+bloqueado);

                    // These server calls run only after the block check passes and before the
                    // local session is written.
                    funciones.hazdeuda(d.datos[0][0],tipo);
                    funciones.hazTL(d.datos[0][2]);
                    funciones.hazRT3(d.datos[0][2]);
                    Toast.makeText(LoginOperador.this,"Login correcto, entrando a tu aplicacion", Toast.LENGTH_LONG).show();

                    /* Guardamos en SQLLite para ebitar que cada vez tenga que iniciar sesion */
                    PackageManager manager = this.getPackageManager();
                    PackageInfo info = null;
                    try
                    {
                        info = manager.getPackageInfo(this.getPackageName(), 0);
                    }catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    registeredVersion = info.versionCode;
                    // The database helper version is the installed versionCode, forced to at least
                    // 1.
                    usdbh = new OperadoresSQLiteHelper(this, "DBApp4000", null, (registeredVersion>0)? registeredVersion : 1);
                    db = usdbh.getReadableDatabase();
                    if (db != null)
                    {
                        // APPData holds a single session row with id=1. It is inserted when absent
                        // and updated otherwise, so a second login overwrites the first.
                        Cursor data = db.rawQuery("SELECT ddo, unidad, operador FROM APPData WHERE id=1", null);

                        if (data.getCount() == 0)
                        {
                            // Stores tipou in tpl so that misDatosLocales can later tell which
                            // login type owns the saved session. fechaLogin comes from
                            // fechaActual.
                            db.execSQL("INSERT INTO APPData (id, ddo, unidad, operador, fechaLogin,tpl) VALUES (1, '"+ddonde+"', '" + d.datos[0][2] + "', '" + d.datos[0][0] + "', '" + fechaActual() + "','"+tipou+"')");
                            Log.d("SQLite","Insertado");
                        }
                        else
                        {
                            db.execSQL("UPDATE APPData SET ddo='"+ddonde+"', unidad='" + d.datos[0][2] + "', operador='" + d.datos[0][0] + "', fechaLogin='" + fechaActual() + "',tpl='"+tipo+"' WHERE id=1");
                            Log.d("SQLite","Actualizado");
                        }

                        data.close();
                        db.close();
                    }

                    /* Verificacion de seguro */
                    Log.d("DBGAPP","verificando fechas...");
                    // The insurance response is read as column 0 the expiry date and column 1 a
                    // pending-validation flag.
                    String vigencia = funciones.vigenciaSeguro(d.datos[0][2]);
                    DatosSW respVigencia = new DatosSW();
                    respVigencia.parsea(vigencia);
                    if(respVigencia.ndatos > 0)
                    {
                        Log.d("DBGAPP","obtenemos respuesta del servidor");
                        // This branch compares against the phone clock; the plate branch first
                        // tries the server time.
                        String fa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        // The expiry date is extended to midnight so both strings share the
                        // yyyy-MM-dd HH:mm:ss shape.
                        String fs = respVigencia.datos[0][0] + " 00:00:00";
                        AuxMethods helper = new AuxMethods(ddonde);
                        Log.d("DBGAPP","comparamos "+fa+" con fs="+fs);
                        // d2[0] is treated as whole days from now until expiry: positive means
                        // days remaining, zero or negative means expired.
                        long []d2 = helper.getDifferenceBetweenTwoDates(fa,fs);

                        // With 1 to 30 days left, for example 15, a warning dialog is shown and
                        // Aceptar continues to Home2. Outside that range, the code checks the
                        // other cases below.
                        if(d2[0]<=30 && d2[0]>0)
                        {

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginOperador.this);
                            alertDialogBuilder.setMessage("Faltan "+d2[0]+" días para el vencimiento del seguro.").setTitle("Vigencia del seguro").setCancelable(false)
                                    .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            irAHome();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                        else
                        {
                            Log.d("DBGAPP","No esta en el rango de un mes para vencerse");
                            // A pending-validation flag of "0" shows a dialog whose button only
                            // closes it, so the user stays on the login screen.
                            if(respVigencia.datos[0][1].equals("0"))
                            {
                                Log.d("DBGAPP","Tiene proceso de valdiacion pendiente");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginOperador.this);
                                alertDialogBuilder.setMessage("Estas en en proceso de validacion de seguro").setTitle("Vigencia del seguro").setCancelable(false)
                                        .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();

                                alertDialog.show();
                            }
                            else
                            {
                                Log.d("DBGAPP","No hay registro de validacion de seguro pendiente");
                                // With no validation pending and zero or fewer days left, the only
                                // button leads to SubeSeguro through irAVigencia.
                                if(d2[0]<=0)
                                {
                                    Log.d("DBGAPP","seguro vencido no puede entrar");
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginOperador.this);
                                    alertDialogBuilder.setMessage("Tu seguro se ha vencido favor de presentarse a 4000Taxi a la brevedad..").setTitle("Vigencia del seguro").setCancelable(false)
                                            .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    irAVigencia();
                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                    alertDialog.show();
                                }
                                else
                                {
                                    Log.d("DBGAPP","Seguro en regla accedemos");
                                    irAHome();
                                }
                            }

                        }
                    }
                    else
                    {
                        // No insurance row means no insurance check applies, so login goes
                        // straight to Home2.
                        irAHome();
                    }



                }
                else
                {
                    Toast.makeText(LoginOperador.this,"No existen coincidencias para los datos proporcionados, verificalos", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(LoginOperador.this,"Ocurrio un error de conexion con el servidor (no se devolvieron datos) intentalo nuevamente.", Toast.LENGTH_LONG).show();
            }


        }
        else
        {
            // The plate login queries the server directly. The password is hashed with SHA1 in the
            // query and compared with pip, and both inputs go through escapaSql. Column 3 is the
            // unit's stat value and column 4 its pvcc value.
            String dats = sw.select(
                    "SELECT id,aip,uni," +
                            "" +
                            "(SELECT stat FROM ata_un WHERE ata_un.id= sih_op.uni LIMIT 1)," +
                            "(SELECT pvcc FROM ata_un WHERE ata_un.id= sih_op.uni LIMIT 1) " +
                            "" +
                            "FROM sih_op WHERE uip='" + escapaSql(uipi.getText()) + "' AND pip=SHA1('" + escapaSql(pipi.getText()) + "') LIMIT 1 ");

            d.parsea(dats);

            if (d.ndatos > 0)
            {

                unidad = d.datos[0][2];
                operador = d.datos[0][0];

                // Here the blocked flag is the pvcc column of the unit, read with the same "0"
                // means blocked rule.
                bloqueado = d.datos[0][4];
                if(bloqueado.equals("0"))
                {
                    Toast.makeText(LoginOperador.this,"Tu usuario se encuentra bloqueado, acude con soporte técnico.", Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("CBX_debug","Bloqueo="+bloqueado);

                funciones.hazTL(d.datos[0][2]);
                funciones.hazRT3(d.datos[0][2]);
                // Records ddonde as the unit's plaza on the server before the session is saved
                // locally.
                sw.insert("UPDATE ata_un SET plaza='"+ddonde+"' WHERE id='"+d.datos[0][2]+"'");

                Toast.makeText(LoginOperador.this,"Login correcto, entrando a tu aplicacion", Toast.LENGTH_LONG).show();

                /* Guardamos en SQLLite para ebitar que cada vez tenga que iniciar sesion */
                PackageManager manager = this.getPackageManager();
                PackageInfo info = null;
                try
                {
                    info = manager.getPackageInfo(this.getPackageName(), 0);
                }catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
                registeredVersion = info.versionCode;
                usdbh = new OperadoresSQLiteHelper(this, "DBApp4000", null, (registeredVersion>0)? registeredVersion : 1);
                db = usdbh.getReadableDatabase();
                if (db != null)
                {
                    Cursor data = db.rawQuery("SELECT ddo, unidad, operador FROM APPData WHERE id=1", null);

                    if (data.getCount() == 0)
                    {
                        // Unlike the employee branch, this write leaves out tpl. arrancaLocal runs
                        // after both the insert and the update.
                        db.execSQL("INSERT INTO APPData (id, ddo, unidad, operador, fechaLogin) VALUES (1, '"+ddonde+"', '" + d.datos[0][2] + "', '" + d.datos[0][0] + "', '" + fechaActual() + "')");
                        cbx_local.arrancaLocal(d.datos[0][2],d.datos[0][0],ddonde);
                        Log.d("SQLite","Insertado");
                    }
                    else
                    {
                        db.execSQL("UPDATE APPData SET ddo='"+ddonde+"', unidad='" + d.datos[0][2] + "', operador='" + d.datos[0][0] + "', fechaLogin='" + fechaActual() + "' WHERE id=1");
                        cbx_local.arrancaLocal(d.datos[0][2],d.datos[0][0],ddonde);
                        Log.d("SQLite","Actualizado");
                    }

                    data.close();
                    db.close();
                }

                /* Verificacion de seguro */
                String respuesta = sw.select("SELECT vseguro,(SELECT nfc FROM app_nuevo_op_ftS WHERE op='"+d.datos[0][0]+"' AND nfc=0 LIMIT 1) FROM ata_un WHERE vseguro!='0000-00-00' and id='"+d.datos[0][2]+"'");
                DatosSW respVigencia = new DatosSW();
                respVigencia.parsea(respuesta);
                if(respVigencia.ndatos > 0)
                {
                    String fa = "";
                    DatosSW hora = new DatosSW();
                    try
                    {
                        // Prefers the server time from column 2 of infoRelevante. Any exception,
                        // such as a missing row or column, falls back to the phone clock.
                        hora.parsea(funciones.infoRelevante());
                        fa = hora.datos[0][2];
                        Log.i("Home", "Obtenemos fecha y hora del servidor: " + fa);
                    }catch (Exception error)
                    {
                        fa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        Log.i("Home", "Obtenemos fecha y hora del telefono: " + fa);
                    }
                    String fs = respVigencia.datos[0][0]+" 00:00:00";

                    AuxMethods helper = new AuxMethods(ddonde);
                    long []d2 = helper.getDifferenceBetweenTwoDates(fa,fs);

                    // Same 1 to 30 day window as the employee branch, but this dialog adds a
                    // second button that goes straight to SubeSeguro.
                    if(d2[0]<=30 && d2[0]>0)
                    {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginOperador.this);
                        alertDialogBuilder.setMessage("Faltan "+d2[0]+" días para el vencimiento del seguro.").setTitle("Vigencia del seguro").setCancelable(false)
                                .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        irAHome();
                                    }
                                }).setNegativeButton("Subir seguro",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        irAVigencia();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                    else
                    {
                        // A pending validation keeps the user on the login screen after the dialog
                        // closes.
                        if(respVigencia.datos[0][1].equals("0"))
                        {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginOperador.this);
                            alertDialogBuilder.setMessage("Estas en en proceso de validacion de seguro").setTitle("Vigencia del seguro").setCancelable(false)
                                    .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                        else
                        {
                            // An expired policy with no pending validation can only continue to
                            // SubeSeguro.
                            if(d2[0]<=0)
                            {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginOperador.this);
                                alertDialogBuilder.setMessage("Tu seguro se ha vencido favor de presentarse a 4000Taxi a la brevedad..").setTitle("Vigencia del seguro").setCancelable(false)
                                        .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                irAVigencia();
                                            }
                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();

                                alertDialog.show();
                            }
                            else
                            {
                                irAHome();
                            }
                        }

                    }
                }
                else
                {
                    // A unit without a usable insurance date skips the check and goes to Home2.
                    irAHome();
                }

            }
            else
            {
                Toast.makeText(LoginOperador.this,"No existen coincidencias para los datos proporcionados, verificalos", Toast.LENGTH_LONG).show();
            }

        }
    }

    private Boolean misDatosLocales() {
        Boolean hayDatos = false;

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try
        {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        registeredVersion = info.versionCode;
        // Opens the same DBApp4000 database and version rule as loginClick, so the stored session
        // written there is what is read here.
        usdbh = new OperadoresSQLiteHelper(this, "DBApp4000", null, (registeredVersion>0)? registeredVersion : 1);
        db = usdbh.getReadableDatabase();
        if(db != null)
        {
            Cursor data = db.rawQuery("SELECT ddo, unidad, operador,tpl FROM APPData WHERE id=1", null);

            if(data.getCount() == 0)
            {
                Log.d("LOGIN", "No tenemos datos registrados");
            }
            else
            {
                Log.d("LOGIN", "Hay datos guardados previamente...");
                data.moveToFirst();
                // getInt converts the quoted text values that loginClick stored into numbers.
                // Columns are tpl, unidad, operador and ddo, read in that order.
                int tipDat = data.getInt(3);
                int unit = data.getInt(1);
                int operad = data.getInt(2);
                int ciudad = data.getInt(0);

                // A session counts only for the same user type. A unit or operator of 0 or less
                // means no active session, so the form stays open for a fresh login.
                if(tipDat == tipou)
                {
                    if(unit > 0 && operad > 0)
                    {
                        Log.d("LOGIN", "Tenemos todo lo necesario lo mandamos a su pantalla de inicio unidad=" + unit + " operador=" + operad);

                        // The stored ddo replaces the intent's ddonde, so Home2 gets the value
                        // saved with the session.
                        ddonde = ciudad;

                        unidad = "" + unit;
                        operador = "" + operad;

                        irAHome();
                    }
                    else
                    {
                        Log.d("LOGIN", "Tenemos registro pero no datos esto obedece a un logout previo debe iniciar sesion nuevamente");
                    }
                }
                else
                {
                    // A session stored under a different user type is cleared locally. The stored
                    // unit and operator are kept in fields for the background release below.
                    ddonde = ciudad;

                    unidad = "" + unit;
                    operador = "" + operad;

                    /* Limpiamos datos */
                    OperadoresSQLite opsql = new OperadoresSQLite(LoginOperador.this);
                    opsql.logout();
                    opsql.cerrar();
                    Log.d("LOGIN", "Se han borrado datos locales, en segundo plano comenzamos a borrar los del servidor mientras el usuario ya puede trabajar...");


                    // Runs the server release off the UI thread, so the login screen stays usable
                    // while the request runs.
                    class PeticionWS extends AsyncTask<String,Void,Void>
                    {


                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(String... parametros)
                        {
                            try
                            {
                                // Releases the unit only when one was recorded ("0" means none)
                                // and the current user type is 0. Any exception is logged and
                                // swallowed.
                                if(!unidad.equals("0") && tipou == 0) {Log.d("LOGIN",
                                        "Hacemos peticion de liberacion para unidad:" + unidad);
                                    funciones.liberaElectrica(unidad);
                                }
                                else {Log.d("LOGIN",
                                        "El registro nos dice que la unidad esta liberada nos ahorramos la peticion al webservice");
                                }
                            }
                            catch(Exception e)
                            {
                                Log.e("LOGIN","Error: "+e.getMessage());
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void resultado)
                        {
                            Log.d("LOGIN","Peticion finalizada");
                            super.onPostExecute(resultado);
                        }
                    }
                    PeticionWS peticion= new PeticionWS();
                    peticion.execute("");
                }
            }

            // The cursor and database are closed on both paths, after any Home2 launch.
            data.close();
            db.close();
        }

        return hayDatos;
    }

    public int fechaActual()
    {
        // The date is formatted as two digits each for year, month and day and parsed as an int.
        // Any leading zero of the year drops away, but values still sort in date order within one
        // century.
        String fa = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date());
        Log.i("Fecha de Login", "" + Integer.parseInt(fa));
        return Integer.parseInt(fa);
    }

    public void irAHome()
    {
        // The spoken greeting is started before the navigation, and its speech engine is bound to
        // the application context.
        habla("Bienvenido, 4000 taxi te desea que tengas mucho éxito.");
        Intent intento = new Intent(this, Home2.class);
        intento.putExtra("unidad",unidad);
        intento.putExtra("operador",operador);
        intento.putExtra("ddonde",ddonde);
        intento.putExtra("tipou",tipou);
        intento.putExtra("bloqueado",bloqueado);
        // NEW_TASK together with CLEAR_TASK clears the current task, so this login screen is
        // removed without an explicit finish.
        intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intento);
    }

    private void habla(final String toSpeak) {
        // A new TextToSpeech is created on each call. The speech plays only after onInit reports
        // no error. The ttobj null check covers a callback that arrives before the assignment
        // finishes.
        ttobj = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR && ttobj != null) {
                    ttobj.setLanguage(Locale.getDefault());
                    ttobj.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }

    public void irAVigencia()
    {
        // Finishes this screen first, then opens SubeSeguro with the same extras as irAHome except
        // bloqueado.
        finish();
        Intent intento = new Intent(this, SubeSeguro.class);
        intento.putExtra("unidad",unidad);
        intento.putExtra("operador",operador);
        intento.putExtra("ddonde",ddonde);
        intento.putExtra("tipou",tipou);
        intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intento);
    }

    @Override
    public void onBackPressed() {
        // The back key is consumed without calling super, so the login screen cannot be left with
        // back.
        return;
    }

}

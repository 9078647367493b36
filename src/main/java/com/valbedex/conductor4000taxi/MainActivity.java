/*
 * Launcher screen that decides whether a driver goes straight to Home2, to LoginOperador, or into
 * one of the registration flows. onCreate first handles notification payloads and stores the push
 * token in the background. It then runs the connectivity, GPS, storage and speech-engine checks,
 * each of which can set the shared error flag. When location permission is present, it takes a
 * last-known location and calls checaLogeo. checaLogeo resolves the plaza number ddonde, checks
 * the app version and the remote account state, and starts the next activity. The fields ddonde,
 * tipou, ue, uc, unidad, operador, loginprevio and error are shared by onCreate, the button
 * handler and checaLogeo, so checaLogeo depends on onCreate having already set loginprevio and
 * osqx.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for both entry buttons itself. The error and vieneN flags set in onCreate decide
 * whether any later navigation happens.
 */
public class MainActivity extends ActivityCibox implements View.OnClickListener{
    LocationManager locManager;
    String provider;
    Location loc;
    AuxMethods am;
    /**
     * Set to true by any failed startup check (logout, no internet, GPS off, low storage). While
     * it is true, checaLogeo opens neither Home2 nor LoginOperador.
     */
    boolean error = false;
    /**
     * ddonde starts at 1 and is later replaced by the APPData ddo value, the plaza stored through
     * osqx, or geoUbicacion. A result of 0 is mapped back to 1, and -2 selects the checaLogeoAGS
     * path. uc and ue keep these defaults until configuracionPlaza overrides them.
     */
    int ddonde=1, registeredVersion = 1, uc=1, ue=0;
    /**
     * Request code that lets onActivityResult recognise the answer to the speech-data check
     * started in onCreate.
     */
    private int MY_DATA_CHECK_CODE = 33;
    /**
     * True when the launch intent carries an extras bundle that no returning branch handled,
     * including the logout case. It triggers a delayed self-restart and also skips the version and
     * remote account checks in checaLogeo.
     */
    boolean vieneN = false;
    SQLiteDatabase db;
    OperadoresSQLiteHelper usdbh;
    MainCore funciones,funcionesAGS;
    /**
     * Vehicle type sent to the next screens. It comes from the Cromatico/Electrico dialog (index 0
     * or 1), from the ue/uc combination, or from the tpl column of APPData.
     */
    int tipou=0;
    private int CBX_debug=1;
    /**
     * True when osqx.tieneLogin returns an array whose first entry is not null. checaLogeo then
     * reads the plaza from osqx instead of geolocating, and it trusts the local APPData row
     * without querying the server.
     */
    private boolean loginprevio = false;
    /**
     * Created in onCreate and used again by tieneLogin, getPlaza and setPlaza, so checaLogeo must
     * run after onCreate has assigned it.
     */
    private OperadoresSQLite osqx = null;

    /**
     * Filled in asynchronously by the instance-id callback in onCreate.
     */
    private String token="";
    UITimer timerServicio;

    /**
     * unidad and operador are read from the APPData row in checaLogeo and trimmed before being
     * passed to Home2.
     */
    String unidad;
    String operador;
    /**
     * Holds the first value returned by the remote pvcc lookup; the string "0" means the account
     * is blocked.
     */
    String bloqueado;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Builds the helper kept in osqx for the later login and plaza calls; debug and cerrar run
        // on it straight away.
        osqx = new OperadoresSQLite(this);
        osqx.debug();
        osqx.cerrar();


        // Permits every operation on the main thread, where the synchronous ServicioWeb and
        // MainCore calls in checaLogeo and onClick run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        funcionesAGS = new MainCore(1);
        funciones = new MainCore(1);

        Bundle bundle = this.getIntent().getExtras();
        // Notification payloads arrive nested under the "extras" key, and the first matching
        // branch decides what happens.
        if (bundle!= null && bundle.containsKey("extras")) {
            Bundle anotherBundle = bundle.getBundle("extras");
            // A logout payload clears the local session and shows a dialog that finishes the
            // activity. There is no return here, so execution also reaches vieneN = true and the
            // restart below.
            if(anotherBundle.containsKey("logout") && anotherBundle.getString("logout").equals("si")){
                error = true;
                OperadoresSQLite osq = new OperadoresSQLite(this);
                osq.logout();
                osq.cerrar();
                Dialogo("Logout","Tu sesion ha sido revocada.");
            }else if(anotherBundle.containsKey("fotos") && anotherBundle.getString("fotos").equals("si")) {
                // A photos payload passes the operator id op to NuevoOperadorActivity3 and closes
                // this screen before any startup check runs.
                String npid = anotherBundle.getString("op");

                Intent newActivity1 = new Intent(MainActivity.this,NuevoOperadorActivity3.class);
                newActivity1.putExtra("id", npid);
                MainActivity.this.finish();
                MainActivity.this.startActivity(newActivity1);
                return;

            }else if(anotherBundle.containsKey("dictamen")){
                String mensaje = anotherBundle.getString("dictamen");
                Dialogo2("Dictamen",mensaje);
                return;
            }else if(anotherBundle.containsKey("credenciales")){
                String mensaje = anotherBundle.getString("credenciales");
                Dialogo2("Credenciales",mensaje);
                return;
            }
            // Reached by the logout payload and by any payload that none of the branches above
            // recognised.
            vieneN = true;
        }

        final String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
        // Notification channels only exist from API 26, so older devices skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));

        // The token arrives later on the callback. A failure is only logged; success saves the
        // token through a separate OperadoresSQLite that is closed right away.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("CBX_debug", "getInstanceId failed", task.getException());
                            return;
                        }
                        token = task.getResult().getToken();
                        Log.d("CBX_debug", getString(R.string.msg_token_fmt, token));
                        OperadoresSQLite osqx = new OperadoresSQLite(MainActivity.this);
                        osqx.guardaToken(token);
                        osqx.cerrar();
                    }
                });

        // Schedules this activity to start again about 100 ms later using an RTC alarm, then
        // finishes. The relaunched intent has no extras, so it runs the normal startup path.
        // FLAG_CANCEL_CURRENT replaces any pending alarm that uses the same request code.
        if(vieneN) {
            Intent i =new Intent(MainActivity.this,MainActivity.class);
            PendingIntent pending = PendingIntent.getActivity(MainActivity.this, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(MainActivity.this.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
            finish();
            return;
        }

        // Always true at this point, because the vieneN branch above returns.
        if(!vieneN) {

            Conectividad cconectividad = new Conectividad(this);

            // A non-null first entry means an operator is already logged in locally. That relaxes
            // the internet check and changes how checaLogeo works.
            String pstrings[] = osqx.tieneLogin();
            if(pstrings != null){
                if(pstrings[0]!=null){
                    loginprevio = true;
                }
            }

            boolean hayinternet = cconectividad.verificaConexion();
            // No internet blocks startup only when there is no earlier login. The GPS check runs
            // in every other case, so a stored login still requires GPS to be enabled.
            if (!hayinternet && !loginprevio) {
                error = true;
                Dialogo("Conexión a Internet", "Debe estar conectado a internet para poder usar esta aplicación.");
            } else {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGPSEnabled) {
                    error = true;
                    Dialogo("GPS", "El GPS o servicios de localización deben estar activados para usar esta aplicación.");
                }
            }

            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Both factors are cast to long before multiplying so the byte count cannot
                // overflow an int. For example, 4096-byte blocks × 1,000,000 free blocks =
                // 4,096,000,000 bytes; dividing by 1048576 gives 3906 MB, which passes the 7 MB
                // limit.
                long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getFreeBlocks();
                long megAvailable = bytesAvailable / 1048576;
                System.out.println("Megs :" + megAvailable);
                Log.i("espacio","Megs :" + megAvailable);

                if(megAvailable < 7){
                    error = true;
                    Dialogo("Almacenamiento", "El dispositivo debe contar con al menos 7MB de espacio libre.");
                }
            } catch (Exception e) {
                // If the storage query fails, the exception is only printed and error is left as
                // it was.
                e.printStackTrace();
            }


            SharedPreferences prefs = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE); //Set the value to Integer.MIN_VALUE as a default
            PackageManager manager = this.getPackageManager();
            PackageInfo info = null;
            try{
                info = manager.getPackageInfo(this.getPackageName(), 0);
            }catch(NameNotFoundException ex){
                ex.printStackTrace();
            }
            // registeredVersion ends up as the installed versionCode, which is then used as the
            // SQLite database version.
            registeredVersion = info.versionCode;

            Button btn_op_nuevo = findViewById(R.id.btn_op_nuevo);
            btn_op_nuevo.setOnClickListener(this);

            Button btn_op_registrado = findViewById(R.id.btn_op_registrado);
            btn_op_registrado.setOnClickListener(this);

            // A version of zero or below is replaced by 1 before the helper is built.
            usdbh = new OperadoresSQLiteHelper(this, "DBApp4000", null, (registeredVersion<=0)?1:registeredVersion);
            db = usdbh.getReadableDatabase();

            if(db != null)
            {
                // Only row id=1 is read. If the table is empty, ddonde keeps its current value.
                Cursor c = db.rawQuery("SELECT ddo FROM APPData WHERE id=1", null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    ddonde = c.getInt(0);
                    Log.d("SQLite", "DDonde: " + ddonde);
                }
                c.close();
                db.close();
            }

            am = new AuxMethods(1);


            // The result of this check comes back in onActivityResult under MY_DATA_CHECK_CODE.
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
        }

        // If neither location permission is granted, the code asks for them and returns without
        // geolocating or trying auto login. The toast tells the user to restart after granting.
        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            Log.d("CBX_debug", "No contamos con los permisos necesarios");
            Toast.makeText(this, "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion despues de confirmar los permisos", Toast.LENGTH_LONG).show();
            askPermissions();
            return;
        }
        arrancaGeolocalizacion();
        // The "auto" event means that a failed login stays on this screen instead of opening
        // LoginOperador.
        checaLogeo("auto");





    }

    /**
     * Requires five permissions (fine and coarse location, external read and write, camera), more
     * than the caller checks. If any is missing it asks again. It uses the best enabled provider
     * for fine accuracy and reads only that provider's last known fix without requesting updates,
     * so loc can stay null.
     */
    private void arrancaGeolocalizacion(){
        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED ) {
            locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            criteria.setAltitudeRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            criteria.setBearingRequired(false);

            provider= locManager.getBestProvider(criteria, true);
            loc = provider != null ? locManager.getLastKnownLocation(provider) : null;

        }else{
            Log.d("CBX_debug", "No contamos con los permisos necesarios");
            Toast.makeText(this, "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion despues de confirmar los permisos", Toast.LENGTH_LONG).show();
            askPermissions();
        }
    }


    /**
     * Returns true on SDK levels above 21.
     */
    protected boolean shouldAskPermissions() {
        return (android.os.Build.VERSION.SDK_INT > 21);
    }

    /**
     * Requests seven permissions at once with request code 200. This Activity method is only
     * available from API 23.
     */
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CALL_PHONE",
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO"
        };
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    /**
     * A package counts as installed when the package manager can supply a launch intent for it.
     */
    protected boolean isAppInstalled(String packageName) {
        Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }

  /**
   * The empty body stops the back button from leaving this screen.
   */
  @Override
  public void onBackPressed() {
  }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_op_nuevo:
                // List index decides the flow: 2 asks for a sales folio first, 3 opens
                // NuevoConductor, and 0 or 1 open NuevoOperadorActivity with that index as
                // "medio".
                final String[] itemsm = new String[]{"PAGINA WEB","REDES SOCIALES", "EJECUTIVO DE VENTA","REGISTRAR CONDUCTOR"};


                AlertDialog.Builder builderrm = new AlertDialog.Builder(this);
                builderrm.setTitle("¿MEDIO PUBLICITARIO?")
                        .setCancelable(true)


                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                }).setItems(itemsm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if(which==2){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Captura folio");
                            builder.setMessage("Captura el folio proporcionado por el ejecutivo de ventas.");

                            // Set up the input
                            final EditText input = new EditText(MainActivity.this);
                            builder.setView(input);

                            // Set up the buttons
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String folio = input.getText().toString();
                                    // A blank folio only shows a toast. The dialog still closes,
                                    // so the user has to pick the option again.
                                    if(folio.trim().equals("")){
                                        Toast.makeText(getApplicationContext(), "El folio es obligatorio", Toast.LENGTH_LONG).show();
                                    }else{
                                        Intent newActivity1 = new Intent(MainActivity.this,NuevoOperadorActivity.class);
                                        // which is the outer list index, so "medio" is always 2 on
                                        // this path.
                                        newActivity1.putExtra("medio", which);
                                        newActivity1.putExtra("folio", folio.trim());
                                        MainActivity.this.startActivity(newActivity1);
                                    }
                                }
                            });
                            builder.show();

                        }else if(which==3){
                            Intent newActivity1 = new Intent(MainActivity.this, NuevoConductor.class);
                            MainActivity.this.startActivity(newActivity1);
                        }else {
                            Intent newActivity1 = new Intent(MainActivity.this, NuevoOperadorActivity.class);
                            newActivity1.putExtra("medio", which);
                            MainActivity.this.startActivity(newActivity1);
                        }

                    }
                });
                AlertDialog alertdm = builderrm.create();
                alertdm.show();


                break;
            case R.id.btn_op_registrado:
                // A stored ddonde of 0 is treated as plaza 1.
                if(ddonde==0)ddonde=1;

                // With no location yet, this tap only retries getting a fix and shows the chosen
                // provider; the user has to tap again to continue.
                if(loc == null){
                    Toast.makeText(getApplicationContext(), "Fallo ingreso aun no adquirimos coordenadas", Toast.LENGTH_LONG).show();
                    if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                        Log.d("CBX_debug", "No contamos con los permisos necesarios");
                        Toast.makeText(this, "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion despues de confirmar los permisos", Toast.LENGTH_LONG).show();
                        askPermissions();
                        return;
                    }
                    locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setPowerRequirement(Criteria.POWER_HIGH);
                    criteria.setAltitudeRequired(false);
                    criteria.setSpeedRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setBearingRequired(false);

                    provider= locManager.getBestProvider(criteria, true);
                    loc = provider != null ? locManager.getLastKnownLocation(provider) : null;
                    Toast.makeText(getApplicationContext(), "Proveedor"+provider, Toast.LENGTH_LONG).show();

                }else {
                    try {
                        ddonde = 1;
                        // geoUbicacion receives the coordinates as strings. If it throws, the tap
                        // stops at the break without changing ue, uc or tipou.
                        ddonde = new MainCore(ddonde).geoUbicacion(""+loc.getLatitude(), ""+loc.getLongitude());
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Fallo  geo ingreso aun no adquirimos coordenadas", Toast.LENGTH_LONG).show();
                        break;
                    }

                    // For -2, the type dialog hands off to checaLogeoAGS instead of checaLogeo.
                    if (ddonde == -2) {
                        //AGS
                        final String[] items = new String[]{"Cromatico","Electrico"};


                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("¿ERES UN OPERADOR DE VEHÍCULO?")
                                .setCancelable(true)


                                .setNegativeButton("Cancelar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                            }
                                        }).setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The 'which' argument contains the index position
                                                // of the selected item
                                                tipou = which;
                                                checaLogeoAGS("boton");
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // configuracionPlaza returns a JSON array, and only its last element sets
                        // ue and uc. For example, [{"ue":0,"uc":1},{"ue":1,"uc":1}] gives ue=1 and
                        // uc=1. If parsing fails, the previous values are kept.
                        if(ddonde<=0)ddonde=1;

                        String configuracion = new MainCore(ddonde).configuracionPlaza(ddonde);

                        try {
                            JSONArray jsonConfig = new JSONArray(configuracion);
                            JSONObject json = null;

                            if(jsonConfig.length() > 0 ){
                                for(int i=0;i < jsonConfig.length();i++){
                                    json = jsonConfig.getJSONObject(i);
                                }

                                ue=json.getInt("ue");
                                uc=json.getInt("uc");

                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        // The four ue/uc combinations are checked in turn. 0/0 only warns. uc
                        // alone sets tipou 0, ue alone sets tipou 1, and both show a chooser whose
                        // index becomes tipou. Any value other than 0 or 1 matches no case and
                        // nothing happens.
                        if(ue == 0 && uc == 0){
                            Toast.makeText(getApplicationContext(), "La plaza actual no cuenta con formas de ingreso, consulta con el administrador", Toast.LENGTH_LONG).show();
                        }
                        if(ue == 0 && uc == 1){
                            tipou = 0;
                            checaLogeo("boton");
                        }
                        if(ue == 1 && uc == 0){
                            tipou = 1;
                            checaLogeo("boton");
                        }
                        if(ue == 1 && uc == 1){
                            final String[] items = new String[]{"Cromatico","Electrico"};


                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("¿ERES UN OPERADOR DE VEHÍCULO?")
                                    .setCancelable(true)


                                    .setNegativeButton("Cancelar",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                }
                                            }).setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    tipou = which;
                                    checaLogeo("boton");
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }


                    }
                }

                break;
        }
    }
    /**
     * The dialog cannot be cancelled, so its only exit is Aceptar, which finishes the activity
     * with RESULT_OK. Startup errors use it to end the screen.
     */
    public void Dialogo(String titulo, String cuerpo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(cuerpo)
                .setTitle(titulo)
                .setCancelable(false)

                .setNeutralButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                setResult(RESULT_OK);
                                finish();

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Aceptar replaces this instance with a fresh MainActivity that has no extras, so the full
     * startup path runs again.
     */
    public void Dialogo2(String titulo, String cuerpo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(cuerpo)
                .setTitle(titulo)
                .setCancelable(false)

                .setNeutralButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                startActivity(new Intent(MainActivity.this, MainActivity.class));
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * evento is "auto" for the attempt made from onCreate and "boton" for taps. Only "boton" falls
     * back to LoginOperador when there is no valid session.
     */
    public void checaLogeo(String evento){
        PackageManager managerb = this.getPackageManager();
        PackageInfo infob = null;

        // If the package lookup fails, registeredVersionb stays 0, so any positive server version
        // will block login.
        int registeredVersionb=0;
        try{
            infob = managerb.getPackageInfo(this.getPackageName(), 0);
            registeredVersionb = infob.versionCode;

        }catch(NameNotFoundException ex){
            ex.printStackTrace();
        }


        // Without a fix, the method restarts geolocation and returns. Nothing calls it again
        // automatically, so a later tap is needed.
        if(loc == null){
            Toast.makeText(getApplicationContext(), "Fallo ingreso aun no adquirimos coordenadas reintentando", Toast.LENGTH_LONG).show();
            if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                Log.d("CBX_debug", "No contamos con los permisos necesarios");
                Toast.makeText(this, "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion despues de confirmar los permisos", Toast.LENGTH_LONG).show();
                askPermissions();
                return;
            }
            arrancaGeolocalizacion();
            return;
        }else {
            try {
                ddonde = 1;
                // With a previous login, the plaza comes from local storage. Otherwise it is
                // geolocated and saved through setPlaza. In both cases a value of 0 becomes 1.
                if (loginprevio) {
                    ddonde = osqx.getPlaza();
                    if (ddonde==0) {
                        ddonde = 1;
                    }
                }else {
                    ddonde = new MainCore(ddonde).geoUbicacion(""+loc.getLatitude(), ""+loc.getLongitude());
                    if (ddonde==0) {
                        ddonde = 1;
                    }
                    osqx.setPlaza(ddonde);

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Fallo ingreso aun no adquirimos coordenadas", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The -2 plaza is handed to checaLogeoAGS, and this method ends there.
        if (ddonde == -2) {
            //AGS
            checaLogeoAGS(evento);
            return;
        }


        // Fresh logins compare the installed versionCode with the server value as integers. For
        // example, installed 15 against server "16" shows the update toast and stops, while server
        // "15" passes. An empty server result only warns and continues.
        if(!vieneN && !loginprevio) {

            ServicioWeb sw1 = new ServicioWeb(ddonde);
            DatosSW consulta = new DatosSW();
            consulta.parsea(sw1.select("SELECT ver FROM version_app WHERE id=1"));

            if(consulta.ndatos > 0 ){
                if(registeredVersionb < Integer.parseInt(consulta.datos[0][0])){
                    Toast.makeText(this, "Existe una version mas reciente actualiza para poder usar la aplicacion.", Toast.LENGTH_LONG).show();
                    return;
                }else{
                    Toast.makeText(this, "Version verificada correctamente.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "No se pudo verificar la version mas reciente.", Toast.LENGTH_LONG).show();
            }
        }

        SharedPreferences prefs = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE); //Set the value to Integer.MIN_VALUE as a default
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try{
            info = manager.getPackageInfo(this.getPackageName(), 0);
        }catch(NameNotFoundException ex){
            ex.printStackTrace();
        }
        registeredVersion = info.versionCode;

        // The database is reopened on every call and closed again after the APPData read below.
        usdbh = new OperadoresSQLiteHelper(this, "DBApp4000", null,(registeredVersion<=0)?1:registeredVersion);
        db = usdbh.getReadableDatabase();


        boolean successb = false;
        if(db != null)
        {
            Cursor c = db.rawQuery("SELECT unidad, operador,tpl FROM APPData WHERE id=1", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                // A login is only considered when the unidad column, read as an integer, is
                // positive. tpl then gives tipou.
                if (c.getInt(0) > 0 && c.getInt(0) > 0) {
                    unidad = c.getString(0);
                    operador =  c.getString(1);
                    tipou = c.getInt(2);
                    Log.d("Login", "Ya hay registro ");

                    // Fresh logins re-check the account on the server. Previous logins trust the
                    // local row and succeed without any remote query.
                    if(!vieneN && !loginprevio) {

                        ServicioWeb sw = new ServicioWeb(ddonde);
                        DatosSW con = new DatosSW();
                        con.parsea(sw.select("SELECT aip,(SELECT vseguro FROM ata_un WHERE vseguro!='0000-00-00' and id='"+unidad+"' LIMIT 1),(SELECT pvcc FROM ata_un WHERE  id='"+unidad+"' LIMIT 1) FROM sih_op WHERE id='" + operador + "' "));//mandas el query

                        if (con.ndatos > 0) {
                            // Column 2 of the query is the pvcc value of the unit; "0" marks the
                            // account as blocked.
                            bloqueado = con.datos[0][2];
                            Log.d("Login", "Ya hay registro ");
                            if (bloqueado.equals("0")) {
                                successb = false;
                                Toast.makeText(this, "Tu cuenta está bloqueada.", Toast.LENGTH_LONG).show();
                            } else {
                                successb = true;
                            }

                            DatosSW hfService = new DatosSW();
                            String datetime;

                            // The reference time is the third column of infoRelevante. If that
                            // fails for any reason, the phone's clock in the same yyyy-MM-dd
                            // HH:mm:ss format is used instead.
                            try {
                                hfService.parsea(funciones.infoRelevante());
                                datetime = hfService.datos[0][2];
                                Log.i("Home","Obtenemos fecha y hora del servidor: "+datetime);
                            } catch (Exception e) {
                                datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                                Log.i("Home","Obtenemos fecha y hora del telefono: "+datetime);
                            }

                            // vseguro (column 1) gets " 00:00:01" appended to make a full
                            // timestamp. When the first element of getDifferenceBetweenTwoDates is
                            // zero or less, the local session is logged out and login fails.
                            String fechaVencida = con.datos[0][1] + " 00:00:01";
                            Long fechavencidaSDB = new AuxMethods(ddonde).getDifferenceBetweenTwoDates(datetime,fechaVencida)[0];
                            if(fechavencidaSDB <= 0){
                                OperadoresSQLite osq = new OperadoresSQLite(MainActivity.this);
                                osq.logout();
                                osq.cerrar();
                                Toast.makeText(this, "Seguro vencido.", Toast.LENGTH_SHORT).show();
                                successb = false;
                            }

                        } else {
                            Log.d("Login", "No se encontro registro ");
                            successb = false;
                        }
                    }else{
                        successb = true;
                    }
                }
            }
            c.close();
            db.close();
        }

        // Before navigating, pvcc is queried again. A missing row is treated as "1" (not blocked).
        // "0" goes to LoginOperador with bloqueado; anything else goes to Home2. Both intents
        // clear the task so back cannot return here.
        if(successb && !error){
            ServicioWeb sw = new ServicioWeb(ddonde);
            DatosSW con = new DatosSW();
            con.parsea(sw.select("SELECT pvcc FROM ata_un WHERE  id='"+unidad+"' LIMIT 1 "));//mandas el query
            if (con.ndatos > 0) {
                bloqueado = con.datos[0][0];
            }else{
                bloqueado = "1";
            }

            if(bloqueado.equals("0")){
                Toast.makeText(this, "Te encuentras bloqueado.", Toast.LENGTH_SHORT).show();
                Intent newActivity1 = new Intent(MainActivity.this,LoginOperador.class);
                newActivity1.putExtra("ddonde", ddonde);
                newActivity1.putExtra("tipou", tipou);
                newActivity1.putExtra("ue", ue);
                newActivity1.putExtra("uc", uc);
                newActivity1.putExtra("bloqueado", bloqueado);
                newActivity1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainActivity.this.startActivity(newActivity1);

            }else{
                Intent newActivity1 = new Intent(MainActivity.this,Home2.class);
                newActivity1.putExtra("unidad", unidad.trim());
                newActivity1.putExtra("operador", operador.trim());
                newActivity1.putExtra("ddonde", ddonde);
                newActivity1.putExtra("tipou", tipou);
                newActivity1.putExtra("bloqueado", bloqueado);
                newActivity1.putExtra("ue", ue);
                newActivity1.putExtra("uc", uc);
                newActivity1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MainActivity.this.startActivity(newActivity1);

            }


        }else {
            // Failed automatic attempts stay on this screen with its buttons, and any startup
            // error also suppresses the fallback.
            if(!evento.equals("auto") && !error) {
                Intent newActivity1 = new Intent(MainActivity.this, LoginOperador.class);
                newActivity1.putExtra("ddonde", ddonde);
                newActivity1.putExtra("tipou", tipou);
                newActivity1.putExtra("ue", ue);
                newActivity1.putExtra("uc", uc);
                newActivity1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MainActivity.this.startActivity(newActivity1);
            }
        }
    }

    public void checaLogeoAGS(String evento){
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the speech-data check is handled here; other request codes are ignored.
        if (requestCode == MY_DATA_CHECK_CODE)
        {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
            {
                //el dato de voz se encontró, no hay nada que hacer
            }
            else
            {

                // Any result other than CHECK_VOICE_DATA_PASS offers to install speech data.
                // Declining only closes the dialog and login continues unaffected.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sintetizador de voz")
                        .setMessage("No cuenta con el sintetizador de voz instalado. Para poder reproducir a voz sus notificaciones, es necesario instalado. ¿Desea instalarlo ahora? ")
                        .setCancelable(true)
                        .setPositiveButton("Si",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();

                                        Intent installIntent = new Intent();
                                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                        startActivity(installIntent);
                                    }
                                }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }


}

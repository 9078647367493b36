/*
 * Runs the driver's main screen: it reads the unit, operator and origin extras, checks insurance
 * dates and accepted terms, schedules the background positioning job, and swaps fragments into
 * content_frame from the header icons. A UITimer firing every 60 s calls pruebaInternet. That
 * method forces a logout inside the 06:00 and 18:00 minute windows, tracks connectivity, replays
 * actions queued offline (subePendientes) and refreshes assigned services and stops into local
 * storage. Click handlers, dialogs and timer ticks share state through the sinConexion, conectado,
 * enFragmentMensajes and enpantalla fields. Local storage is reached by opening an
 * OperadoresSQLite helper for each operation and closing it afterwards.
 */
package com.valbedex.conductor4000taxi;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Back navigation is ignored (see onBackPressed), so the screen is left through the header icons,
 * the logout button or a dialog that calls finish().
 */
public class Home2 extends FragmentActivity {

    private String[] mPlanetTitles;
    /**
     * Stays null unless assigned elsewhere; chechaNotificacionesPendientes checks it before
     * swapping the message icon.
     */
    private Menu menu=null;
    /**
     * One parser shared by chechaNotificacionesPendientes, tieneServicioAbierto and veAServicio.
     * Each parsea call replaces the previous rows, so a caller must read its results before
     * another of these methods runs.
     */
    private DatosSW dsw=new DatosSW();

    private MainCore funciones;
    private LocalizadorHome localizador;
    private Conectividad checaConexion;

    private ImageView imgAtras,imgMensajes,imgLogout,imgPerfil;
    private TextView tvInfo;
    private LinearLayout LayoutPerfil;
    private int ddonde;
    /**
     * Static, so the unit and operator read from the launching intent are shared across instances
     * of this activity. They are passed on to every fragment bundle and to the job extras.
     */
    private static String unidad;
    private static String operador;
    private OperadoresSQLite osq;
    private AuxMethods am;

    /**
     * Built once in onCreate and shown only by veACerrarServicio. Its button opens
     * FragmentFinServicio for the id stored in idServicioACerrar.
     */
    private AlertDialog alertColgados;
    private String idServicioACerrar="0";
    String toSpeak;
    private TextToSpeech ttobj;
    /**
     * 0 until the arrival dialog in pruebaInternet has been shown; it is then set to 1 and not
     * reset here, so that dialog appears at most once per activity instance.
     */
    private int enpantalla=0;

    boolean enFragmentCierre=false;
    boolean enFragmentMensajes=false;

    private UITimer timerConectividad;
    /**
     * Remembers the last connectivity result between timer ticks, while sinConexion is what the
     * click handlers read to refuse online-only screens.
     */
    private boolean conectado=true;

    private String ahora="";
    private int tipou=0;

    Location loc;
    String provider;
    LocationManager locManager;
    /**
     * Request code used when TerminosCondiciones is started for a result.
     */
    private final int CODE_TERMINOS=4;
    private boolean aceptaTerminos=false;
    private boolean sinConexion=false;
    /**
     * The string "0" marks a blocked operator, and the profile icon then refuses to open. The
     * default "1" lets it open.
     */
    private String bloqueado="1";
    private long telapse[];
    /**
     * Placeholder that is replaced by the token stored in OperadoresSQLite before it is sent to
     * the server.
     */
    String token = "CBX_SIN_TOKEN";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // allow main thread network acceess
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        // Se lee extras de intent
        Bundle extras = getIntent().getExtras();
        boolean notificacion = false;
        if(extras != null){
            // A nested "extras" bundle marks a launch from a notification. Inside it, a "logout"
            // value of "si" ends the session at once.
            if(extras.containsKey("extras")){
                notificacion = true;
                Bundle b = extras.getBundle("extras");
                if (b.containsKey("logout")){
                    String variable = b.getString("logout");

                    if(variable.equals("si")){
                        hazLogout();
                        Dialogo("Logout","Tu sesion ha sido revocada.");
                    }

                }
            }
        }else{
            Log.d("CBX_debug","No tenemos extras, no hay notificacion entonces? ");
        }

        // For a notification launch, MainActivity is scheduled 100 ms later through AlarmManager
        // and this instance finishes, so none of the setup below runs. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent with the same request id.
        if(notificacion){
            Intent mStartActivity = new Intent(this, MainActivity.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            finish();
            return;
        }

        checaConexion=new Conectividad(this);
        // From here on the intent must carry extras, because getExtras() is dereferenced directly;
        // a missing "ddonde" or "tipou" key yields 0.
        ddonde=this.getIntent().getExtras().getInt("ddonde");
        unidad = this.getIntent().getStringExtra("unidad");
        operador = this.getIntent().getStringExtra("operador");
        try{
            bloqueado=this.getIntent().getStringExtra("bloqueado");
        }catch(Exception e)
        {
            bloqueado="1";
        }
        tipou = this.getIntent().getExtras().getInt("tipou");

        am=new AuxMethods(ddonde);
        funciones=new MainCore(ddonde);

        // Starting offline state; each timer tick recomputes it.
        if(!this.checaConexion.verificaConexion())
            sinConexion=true;

        LayoutPerfil = findViewById(R.id.LayoutPerfil);

        tvInfo=findViewById(R.id.tvInfo);
        imgAtras=findViewById(R.id.imgAtras);
        imgMensajes=findViewById(R.id.imgMensajes);
        imgLogout=findViewById(R.id.imgLogout);
        imgPerfil=findViewById(R.id.imgPerfil);


        imgMensajes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messages need the server, so the handler only shows a toast while sinConexion is
                // set.
                if(!sinConexion) {
                    tvInfo.setText("Inicio");
                    fragmentMensajes();
                }
                else {
                    Toast.makeText(getApplicationContext(),"Se ha perdido la comunicacion con internet intenta mas tarde.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Home2.this);

                builder.setTitle("Cerrar Sesión").setMessage("¿Realmente quiere salir de su sesión?").setCancelable(true)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,    int which) {

                                hazLogout();
                            }
                        })
                        .setNegativeButton("No",        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });

        imgPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Being blocked is checked before connectivity, so a blocked operator gets the
                // blocked message even while offline.
                if(bloqueado.equals("0")){
                    Toast.makeText(getApplicationContext(),"Te encuentras bloqueado.",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!sinConexion) {
                    tvInfo.setText("Inicio");
                    fragmentPerfil();
                }
                else {
                    Toast.makeText(getApplicationContext(),"Se ha perdido la comunicacion con internet intenta mas tarde.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The back arrow and the title text behave the same: they refresh the unit's local
        // proximity flag and return to the home fragment. A failure in verificaUnidad is swallowed
        // so that home still opens.
        imgAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sinConexion){
                    Toast.makeText(getApplicationContext(),"No habilitado sin conexion.",Toast.LENGTH_SHORT).show();
                    return;
                }
                tvInfo.setText("Inicio");
                try {
                    verificaUnidad();
                }catch(Exception e){}
                FragmentHome3();
            }
        });
        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sinConexion){
                    Toast.makeText(getApplicationContext(),"No habilitado sin conexion.",Toast.LENGTH_SHORT).show();
                    return;
                }
                tvInfo.setText("Inicio");
                try {
                    verificaUnidad();
                }catch(Exception e){}
                FragmentHome3();
            }
        });

        // The locally stored token is pushed to the server for this operator with a "0" argument
        // before the helper is closed.
        osq=new OperadoresSQLite(this);
        token = osq.getToken();
        funciones.actualizaToken(token,operador,"0");
        osq.cerrar();
        // Validamos la vigencia del seguro ...
        String resView = funciones.vigenciaSeguro(unidad);
        DatosSW ds = new DatosSW();
        ds.parsea(resView);
        if(ds.ndatos > 0){
            String ahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            String fi = ds.datos[0][0]+" 00:00:00";
            AuxMethods ax = new AuxMethods(ddonde);
            Log.d("DBGAPP","comparamos "+ahora+" con fs="+fi);
            long []diff = ax.getDifferenceBetweenTwoDates(ahora,fi);
            if(diff[0] > 30 || diff[0] <= 0){
                if(ds.datos[0][1].equals("0")){
                    // These dialogs do not block onCreate. Setup continues, and the activity
                    // closes only when the operator taps Aceptar.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("En proceso de validacion del seguro aun no puedes entrar").setTitle("Vigencia del seguro").setCancelable(false)
                            .setNeutralButton("Aceptar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else if(diff[0] <= 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Tu seguro se ha vencido favor de presentarse a 4000Taxi a la brevedad..").setTitle("Vigencia del seguro").setCancelable(false)
                            .setNeutralButton("Aceptar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        // Marks locally that the home screen is open. onDestroy and the switch to inactive clear
        // this mark.
        osq=new OperadoresSQLite(this);
        osq.estaEnHome();
        osq.cerrar();

        funciones.actualizaEstatus(unidad);
        //Validamos Terminos y condiciones
        if(!sinConexion)
            aceptaTerminos=funciones.buscaTerminos(""+operador)==1;
        else
            aceptaTerminos=true;

        if(!aceptaTerminos)
        {
            Intent i = new Intent(getApplicationContext(), TerminosCondiciones.class);
            i.putExtra("operador",operador);
            startActivityForResult(i,CODE_TERMINOS);
        }
        telapse = new long[4];
        telapse[0]=0;
        telapse[1]=0;
        telapse[2]=0;
        telapse[3]=0;
        ahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // Must run after unidad is read, because the job extras carry it.
        scheduleJob();

        // setClass makes the broadcast explicit, so it reaches only ReceiverPositioningAlarm.
        sendBroadcast(new Intent("com.valbedex.conductor4000taxi.ReceiverPositioningAlarm").setClass(this, ReceiverPositioningAlarm.class));

        ReceiverPositioningAlarm.setOnNewLocationListener(new OnNewLocationListener() {
            @Override
            public void onNewLocationReceived(Location location) {
                Log.i("Home","lat="+location.getLatitude()+",lon="+location.getLongitude());
            }
        });


        //Rutina de arranque
        if (savedInstanceState == null) {
            FragmentHome3();
            tieneHorario();
        }

        // Built here but not shown. The neutral button reads idServicioACerrar when it is tapped,
        // so the id stored by veACerrarServicio is the one that gets closed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Servicio abierto").setMessage("Tiene un servicio abierto, debe cerrarlo.").setCancelable(false)
                .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();

                        final Bundle b = new Bundle();
                        b.putInt("menu_option", 3);
                        b.putInt("ddonde", ddonde);
                        b.putString("unidad", unidad);
                        b.putInt("tipou",tipou);
                        b.putString("operador", operador);
                        b.putString("servicio", idServicioACerrar);
                        Fragment fragment = new FragmentFinServicio();
                        fragment.setArguments(b);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                    }
                });

        alertColgados = builder.create();
        // onResume runs right after onCreate and repeats this check. If the first call opens the
        // unread-messages prompt, enFragmentMensajes is already true and the second call does not
        // open another.
        chechaNotificacionesPendientes(true);
        Handler internetTesterHandler = new Handler();
        Runnable pruebainternet = new Runnable() {
            @Override
            public void run() {
                pruebaInternet();
            }
        };
        // The period is 60000 ms. onDestroy and hazLogout stop the timer so that no tick runs
        // against a finished activity.
        timerConectividad = new UITimer(internetTesterHandler,pruebainternet,60000); // 60 segundos
        timerConectividad.start();
        //Aqui solo para marcar que tenemos abierto home2
        osq=new OperadoresSQLite(this);
        osq.estaEnHome();
        osq.cerrar();
    }

    /**
     * On the first run the job is only scheduled and the flag is saved with commit(), which writes
     * synchronously. On later runs every job of this app is cancelled first and then the
     * positioning job is scheduled again.
     */
    private void scheduleJob(){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstRunComplete = settings.getBoolean("firstRunComplete", false);

        if (!firstRunComplete) {//App is running first time
            Log.d("CBX_debug","Almacenamiento interno dice que NO estamos ejecutando un Job");
            trabajoGeolocalizacion();
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstRunComplete", true);
            editor.commit();
        } else {
            JobScheduler jobScheduler = (JobScheduler)getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
            trabajoGeolocalizacion();
            Log.d("CBX_debug","Almacenamiento interno dice que ya estamos ejecutando un Job");
        }
    }

    /**
     * Both branches use job id 1, so scheduling again replaces the existing positioning job
     * instead of adding another. On API 24 and later, periodic jobs cannot run more often than
     * every 15 minutes, so the job is scheduled once with a 30 s minimum latency. Earlier versions
     * get a true 30 s period. Both require a non-roaming network and persist across reboots.
     */
    void trabajoGeolocalizacion(){
        //Enviamos variables al servicio
        PersistableBundle extras= new PersistableBundle();
        extras.putString("unidad", unidad);
        JobScheduler jobScheduler = (JobScheduler)getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(this, SrvPositioning.class);
        Log.i("SrvPositioning","llamada en Home");
        if(android.os.Build.VERSION.SDK_INT>=24) {
            JobInfo info = new JobInfo.Builder(1, componentName)
                    .setMinimumLatency(60 * 1000 / 2) // 30 seg
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING)
                    .setExtras(extras)
                    .setPersisted(true)
                    .build();
            jobScheduler.schedule(info);
        }
        else{
            JobInfo info = new JobInfo.Builder(1, componentName)
                    .setPeriodic(60 * 1000 /2 ) // 30 seg
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING)
                    .setExtras(extras)
                    .setPersisted(true)
                    .build();
            jobScheduler.schedule(info);
        }
    }

    // FECHA DE TELEFONO
    public String getDatePhone(){
        Date date= new GregorianCalendar().getTime() ;
        SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formateador.format(date);
    }
    // VERIFICA INTERVALO ...
    private boolean estaenIntervalo(String fdesde,String fhasta){

        boolean resultado = false;

        try{
            // Fecha desde
            String desde = fdesde;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = dateFormat.parse(desde);
            Calendar desdecal = Calendar.getInstance();
            desdecal.setTime(d);
            // Fecha hasta
            String hasta = fhasta;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = dateFormat.parse(hasta);
            Calendar hastacal = Calendar.getInstance();
            hastacal.setTime(d);

            // Now is taken through the same text format as the bounds, so all three values are
            // compared at one-second precision.
            String fechaactual = getDatePhone();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = dateFormat.parse(fechaactual);
            Calendar fechaactualcal = Calendar.getInstance();
            fechaactualcal.setTime(d);
            Date actual = fechaactualcal.getTime();
            if ((actual.after(desdecal.getTime()) && actual.before(hastacal.getTime())))
            {
                resultado = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error al calcular tiempos", Toast.LENGTH_LONG).show();
        }

        return resultado;
    }
    //DIALOGO DE LOGOUTS
    public void Dialogo(String titulo, String mensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje).setTitle(titulo).setCancelable(false)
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
    // GEOCODER
    public List<Address> getDireccion(double latitud, double longitud) {

        List<Address> direcciones = null;
        try {
            Log.d("GEOCO", "Inicializamos");
            Geocoder geo = new Geocoder(this);
            direcciones = geo.getFromLocation(latitud, longitud, 10);
            Log.d("GEOCO", "Obtenemos resultados");
        } catch (Exception ex) {
            Log.d("GEOCO", "Fallo al obtener direccion del geocoder info: "+ex.getMessage()+" "+ex.getCause());
        }

        return direcciones;
    }

    /**
     * The timer tick. First come the forced logouts; each step below is guarded so that a failure
     * in one does not skip the next on later ticks.
     */
    private void pruebaInternet(){
        String device_date = getDatePhone();
        // partes[0] is the day part of the phone date, so both windows refer to today. A tick
        // landing between 06:00:01 and 06:00:58, or 18:00:01 and 18:00:58, logs out. The two
        // windows are 59 s wide and the tick runs every 60 s, so a given tick can fall outside
        // them.
        String []partes = device_date.split(" ");
        boolean isIntervalo6 = estaenIntervalo(partes[0]+" 06:00:00",partes[0]+" 06:00:59");
        if(isIntervalo6){
            hazLogout();
        }else{
            boolean isIntervalo18 = estaenIntervalo(partes[0]+" 18:00:00",partes[0]+" 18:00:59");
            if(isIntervalo18){
                hazLogout();
            }
        }
        // hazLogout finishes the activity, so later work is skipped once it has run.
        if(isFinishing()) return;
        if(conectadoInternet()){
            if(!conectado){
                conectado=true;
            }
            sinConexion=false;
            // A black header means online; the dark red set in the offline branch means offline.
            LayoutPerfil.setBackground(new ColorDrawable(Color.BLACK));
            try {
                buscaCastigo();
            }catch (Exception e){e.printStackTrace();}
            // buscaCastigo can log out too, so finishing is checked again before the queue is
            // replayed.
            if(isFinishing()) return;
            try {
                subePendientes();
            }catch (Exception e){e.printStackTrace();}
            try {
                buscaAsignados();
            }catch (Exception e){e.printStackTrace();}
            OperadoresSQLite lite = new  OperadoresSQLite(this);
            // fechaActual gives today as a yyMMdd integer. When horaDelTD reports false, the
            // location and arrival checks run. Otherwise hazTL, hazRT3 and ActualizaLogin run
            // instead.
            if(!lite.horaDelTD(fechaActual())){

                // Both fine and coarse location must be granted. If either is missing, the tick
                // ends here with a toast.
                if (ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Aqui no tenemos permisos.
                    Log.d("CBX_debug","No contamos con los permisos necesarios");
                    Toast.makeText(getApplication(), "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion despues de confirmar los permisos", Toast.LENGTH_LONG).show();
                    return;
                }

                locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                criteria.setAltitudeRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);
                criteria.setBearingRequired(false);
                // Only enabled providers are considered. With no provider, loc is null and that
                // null is passed to the AuxMethods calls below.
                provider = locManager.getBestProvider(criteria, true);

                loc = provider != null ? locManager.getLastKnownLocation(provider) : null;
                Log.d("COOR","Tenemos internet, procedemos");
                // On the arrival check, a result of 1 sets the local proximity flag, shows the
                // dialog that leads to veAServicio, and marks the service on board using the id in
                // the first row of am.respuesta. show() does not block, so marcaAbordo runs
                // immediately and does not wait for the operator to tap.
                if(enpantalla == 0){
                    try {
                        int endomicilio = am.enDomicilioProximoServicio(unidad,operador,loc,this);
                        if(endomicilio == 1){
                            enpantalla=1;
                            lite.estaProximo(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Te encuentras en domicilio").setMessage("Ahora estas en el domciilio del cliente ve a asignados.").setCancelable(false)
                                    .setNeutralButton("Aceptar",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    veAServicio();
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                            OperadoresSQLite osqx = new OperadoresSQLite(this);
                            osqx.marcaAbordo(1,Integer.parseInt(am.respuesta.datos[0][0]));
                            osqx.cerrar();
                        }
                    }catch (Exception e){ e.printStackTrace(); }
                }
                try{
                    // Runs on every online tick, whether or not the arrival dialog has already
                    // been shown.
                    am.abordoServicio(this,unidad,operador,loc);
                }catch (Exception e){
                    Log.d("COOR","Error en la funcion de guardado");
                    e.printStackTrace();
                }
                Log.d("COOR","Tenemos internet, procedemos");
                // conectado was set to true at the start of this branch, so this test always
                // passes here. Passing false refreshes the unread count without prompting.
                if(conectado)
                    chechaNotificacionesPendientes(false);
            } else {
                funciones.hazTL(unidad);
                funciones.hazRT3(unidad);
                lite.ActualizaLogin();
            }
            lite.cerrar();
        } else {
            // Offline: the flags change and the header turns red, and the click handlers then
            // refuse online-only screens.
            if(conectado){
                conectado=false;

            }
            LayoutPerfil.setBackground(new ColorDrawable(Color.rgb(128, 0, 0)));
            sinConexion=true;
        }
    }

    /**
     * Only a result of 1 revokes the session. Any other value leaves it open.
     */
    private void buscaCastigo(){
        int castigado = funciones.estoyCastigado(unidad);
        if(castigado == 1){
            Log.d("CBX_debug","Tenemos orden de cerrar la aplicacion");
            hazLogout();
            Dialogo("Logout","Tu sesion ha sido revocada.");
        } else{
            Log.d("CBX_debug","Sin novedad revocacion de acceso");
        }
    }

    /**
     * Replays queued offline actions in stored order. Each row holds a key in column 0, an action
     * name in column 1, and the queued date and time in columns 2 and 3. The values for each
     * action are fetched by key with numbered parameter names. A row is deleted only where its
     * case calls borraPendiente. Rows that hit continue stay for the next tick, and so do rows
     * with unknown action names.
     */
    private void subePendientes(){
        OperadoresSQLite lite = new OperadoresSQLite(this);
        String [][] pendientes = lite.procesosPendientes();
        ServicioWeb sw = new ServicioWeb();
        if(pendientes!=null && pendientes.length>0){
            for(int i=0;i<pendientes.length;i++){
                switch(pendientes[i][1]){
                    case "finaliza":
                        //Obtenemos la ultima escala ...
                        int ultimaescala = Integer.parseInt(lite.obtenParametro(pendientes[i][0],"4"));
                        String ds = lite.obtenParametro (pendientes[i][0],"1");
                        String latDestino = lite.obtenParametro(pendientes[i][0],"5");
                        String lonDestino = lite.obtenParametro(pendientes[i][0],"6");
                        String latActual = lite.obtenParametro(pendientes[i][0],"2");
                        String lonActual= lite.obtenParametro(pendientes[i][0],"3");
                        List<android.location.Address> address = getDireccion(Double.parseDouble(latActual),Double.parseDouble(lonActual));
                        Log.i("ESCALA","Pedimos distancia a google ("+latDestino+","+lonDestino+") - ("+latActual+","+lonActual+") ");
                        String jsonrutas = sw.getRoutesGoogle(latDestino,lonDestino,""+latActual,""+lonActual);
                        Log.i("ESCALA","Tambien pedimos distancia al telefono Id="+ds+" ES="+ultimaescala);
                        double distanciarealTel = lite.getDistanciaLocal(ds,""+ultimaescala);
                        try {
                            int meters = 0;
                            double distanceMeters = 0;
                            // Of all returned routes, the one whose first leg has the smallest
                            // distance value (in metres) is kept. Reading the duration text does
                            // nothing with the value, but it still throws when the text is
                            // missing, which sends the row to the catch and keeps it queued.
                            JSONObject jsonObj = new JSONObject(jsonrutas);
                            JSONArray rutas = jsonObj.getJSONArray("routes");
                            for (int ii = 0; ii < rutas.length(); ii++) {
                                JSONObject route = rutas.getJSONObject(ii);
                                JSONArray routelegs = route.getJSONArray("legs");
                                JSONObject e = routelegs.getJSONObject(0);
                                JSONObject distancia = e.getJSONObject("distance");
                                JSONObject durationt = e.getJSONObject("duration");
                                if(ii == 0 ){
                                    meters = distancia.getInt("value");
                                    distanceMeters = distancia.getDouble("value");
                                    durationt.getString("text");
                                }
                                else{
                                    // comparamos distancia
                                    if(distancia.getInt("value") < meters){
                                        meters = distancia.getInt("value");
                                        distanceMeters = distancia.getDouble("value");
                                        durationt.getString("text");
                                    }
                                }
                            }

                            // Converts metres to kilometres with two decimals: 12345 m becomes
                            // 1234.5, which rounds to 1235, which gives 12.35. With no routes,
                            // distanceMeters stays 0 and Dg is 0.0.
                            double Dg = ((double) Math.round(((distanceMeters/10))))/100;
                            Log.i("ESCALA","Se obtuvo el siguiente kilometraje por google: "+Dg);
                            String Dg2 = ""+Dg;
                            // Pads only strings four characters long. "12.3" becomes "12.30",
                            // while "1.2" and "123.4" keep one decimal.
                            if(Dg2.length() == 4){
                                Log.i("ESCALA","Se cumple un if extraño...: "+Dg2);
                                Dg2 = Dg2+"0";
                                Log.i("ESCALA","Asi queda despues de modificarlo...: "+Dg2);
                            }

                            double Dc = distanciarealTel;
                            Direccion dir = new Direccion(address);
                            String colonia = dir.getColonia();
                            String delegacion = dir.getDelegacion();
                            Log.i("ESCALA","Intentemos guardar Dg="+Dg2+" Dc="+Dc);

                            int finalizamoservicio = funciones.finServicio(ds, ""+latActual, ""+lonActual, "", "0", "0", colonia, delegacion, ""+ultimaescala, Dg2, ""+Dc);
                            // On success, the server record gets the queued date and time instead
                            // of the upload time. A result other than 0 or 1 does not continue, so
                            // the row is still deleted below.
                            if(finalizamoservicio == 1){
                                sw.insert("UPDATE call_ds SET fc='"+pendientes[i][2]+"',hc='"+pendientes[i][3]+"' WHERE id='"+lite.obtenParametro(pendientes[i][0],"1")+"' ");
                            }else{
                                Log.d("CBX_debug","Tenemos problema al hacer fin valor:"+finalizamoservicio);
                                if(finalizamoservicio == 0) continue; // sin respuesta del servidor: queda para la siguiente pasada
                            }
                        } catch (Exception e) {
                            continue; // la ruta no se pudo leer: queda para la siguiente pasada
                        }
                        lite.borraPendiente(pendientes[i][0]);
                        break;
                    case "escala":
                        //Obtenemos la ultima escala ...
                        int ultimaescalaesca = Integer.parseInt(lite.obtenParametro(pendientes[i][0],"4"));
                        String dsesca = lite.obtenParametro (pendientes[i][0],"1");
                        String latDestinoesca = lite.obtenParametro(pendientes[i][0],"5");
                        String lonDestinoesca = lite.obtenParametro(pendientes[i][0],"6");
                        String latActualesca = lite.obtenParametro(pendientes[i][0],"2");
                        String lonActualesca= lite.obtenParametro(pendientes[i][0],"3");
                        List<android.location.Address> addressesc = getDireccion(Double.parseDouble(latActualesca),Double.parseDouble(lonActualesca));
                        Log.i("ESCALA","Pedimos distancia a google ("+latDestinoesca+","+lonDestinoesca+") - ("+latActualesca+","+lonActualesca+") ");
                        String jsonrutasesc = sw.getRoutesGoogle(latDestinoesca,lonDestinoesca,""+latActualesca,""+lonActualesca);
                        Log.i("ESCALA","Tambien pedimos distancia al telefono Id="+dsesca+" ES="+ultimaescalaesca);
                        double distanciarTelesca = lite.getDistanciaLocal(dsesca,""+ultimaescalaesca);
                        // Se ejecuto la escala ahora añadimos a escalas ....
                        try {
                            int meters = 0;
                            double distanceMeters = 0;
                            JSONObject jsonObj = new JSONObject(jsonrutasesc);
                            JSONArray rutas = jsonObj.getJSONArray("routes");
                            for (int ii = 0; ii < rutas.length(); ii++) {
                                JSONObject route = rutas.getJSONObject(ii);
                                JSONArray routelegs = route.getJSONArray("legs");
                                JSONObject e = routelegs.getJSONObject(0);
                                JSONObject distancia = e.getJSONObject("distance");
                                JSONObject durationt = e.getJSONObject("duration");
                                if(ii == 0 ){
                                    meters = distancia.getInt("value");
                                    distanceMeters = distancia.getDouble("value");
                                    durationt.getString("text");
                                }
                                else{
                                    // comparamos distancia
                                    if(distancia.getInt("value") < meters){
                                        meters = distancia.getInt("value");
                                        distanceMeters = distancia.getDouble("value");
                                        durationt.getString("text");
                                    }
                                }
                            }

                            double Dg = ((double) Math.round(((distanceMeters/10))))/100;
                            Log.i("ESCALA","Se obtuvo el siguiente kilometraje por google: "+Dg);
                            String Dg2 = ""+Dg;
                            if(Dg2.length() == 4){
                                Log.i("ESCALA","Se cumple un if extraño...: "+Dg2);
                                Dg2 = Dg2+"0";
                                Log.i("ESCALA","Asi queda despues de modificarlo...: "+Dg2);
                            }

                            double Dc = distanciarTelesca;
                            Direccion dir = new Direccion(addressesc);
                            String colonia = dir.getColonia();
                            String delegacion = dir.getDelegacion();
                            Log.i("ESCALA","Intentemos guardar Dg="+Dg2+" Dc="+Dc);

                            int escalaserdividida = funciones.escala(dsesca, ""+latActualesca, ""+lonActualesca, "", "0", "0", colonia, delegacion, ""+ultimaescalaesca, Dg2, ""+Dc);
                            // On success, the open stop (stat=1) receives the queued date and
                            // time, and its duration is recalculated from those same values.
                            if(escalaserdividida == 1){
                                sw.insert("UPDATE call_esca SET fr='"+pendientes[i][2]+"',hr='"+pendientes[i][3]+"' WHERE stat=1 AND ds='"+lite.obtenParametro(pendientes[i][0],"1")+"' ");
                                funciones.recalculaTiempoEscala(""+lite.obtenParametro(pendientes[i][0],"1"),""+ultimaescalaesca,""+pendientes[i][2],""+pendientes[i][3]);
                            }else{
                                Log.d("CBX_debug","Tenemos problema al hacer la escala valor:"+escalaserdividida);
                                if(escalaserdividida == 0) continue; // sin respuesta del servidor: queda para la siguiente pasada
                            }

                        } catch (Exception e) {
                            continue; // la ruta no se pudo leer: queda para la siguiente pasada
                        }
                        lite.borraPendiente(pendientes[i][0]);
                        break;
                    // Coordinates are synced first, but confirmaFin runs whether or not the sync
                    // succeeded. hayc counts coordinates only when sincroniza returned 1.
                    case "termina":
                        OperadoresSQLite lite2 = new OperadoresSQLite(this);
                        String dsfin= lite.obtenParametro (pendientes[i][0],"1");
                        //Sincronizamos coordenadas serializador....
                        String [][] coord = lite2.dameCoordenadasServicio(dsfin);
                        lite2.cerrar();
                        int hayc=0;
                        if(funciones.sincroniza(dsfin,coord)==1)
                        {
                            if(coord!=null)
                                hayc=coord.length;

                            Toast.makeText(this,"Se sincronizaron "+hayc+" coordenadas",Toast.LENGTH_SHORT).show();
                            funciones.guardaIncidencia(dsfin,"1","1");
                            //Fin de sincronizacion
                        }else{
                            Toast.makeText(this,"No se pudieron sincronizar tus coordenadas se va a reintentar",Toast.LENGTH_SHORT).show();
                        }
                        OperadoresSQLite lite3 = new OperadoresSQLite(this);
                        String nt = lite3.datoDS(dsfin,"nt");
                        String fpago = lite3.datoDS(dsfin,"fp");

                        // the values FragmentFinServicio kept in cache, when it kept them
                        String[][] c = lite3.DameUnPendiente(dsfin);
                        if((c!=null ? funciones.confirmaFin(dsfin,c[0][2],c[0][3],c[0][4],c[0][5],c[0][6],c[0][7],c[0][8],c[0][9],c[0][10],c[0][11],c[0][12],c[0][13],c[0][14],c[0][15],c[0][16],c[0][17],c[0][18],c[0][19])
                                : funciones.confirmaFin(dsfin,nt,"",fpago,"0","0","0","0","0","0","0","0","0","0","","","","",""))==1)
                        {
                            lite3.eliminacache(dsfin);
                            //Borramos coordenadas ya serealizo el serveticio...
                            lite3.eliminaCorrdenadasServicio(dsfin);
                            lite3.marcaAbordo(0,0);
                            lite3.borraPendiente(pendientes[i][0]);
                            habla("El servicio "+dsfin+" se cerró correctamente. Se sincronizaron "+hayc+" coordenadas.");
                        }
                        lite3.cerrar();

                        break;
                    // For abordo, domicilio, califica and reanuda, the row is deleted whatever the
                    // server calls return.
                    case "abordo":
                        funciones.abordo(lite.obtenParametro(pendientes[i][0],"1"),lite.obtenParametro(pendientes[i][0],"2"),lite.obtenParametro(pendientes[i][0],"3"));
                        sw.insert("UPDATE call_ds SET fab='"+pendientes[i][2]+"',hab='"+pendientes[i][3]+"' WHERE id='"+lite.obtenParametro(pendientes[i][0],"1")+"' ");
                        lite.borraPendiente(pendientes[i][0]);
                        break;
                    case "domicilio":
                        funciones.enDomicilio(lite.obtenParametro(pendientes[i][0],"1"),lite.obtenParametro(pendientes[i][0],"2"),lite.obtenParametro(pendientes[i][0],"3"),lite.obtenParametro(pendientes[i][0],"4"));
                        // Here the service id is parameter "2", not "1". The second update derives
                        // hla from the hl value written by the first, minus the minutes in
                        // call_restam row 1, so the two updates must stay in this order.
                        sw.insert("UPDATE call_ds SET fl='"+pendientes[i][2]+"',hl='"+pendientes[i][3]+"' WHERE id='"+lite.obtenParametro(pendientes[i][0],"2")+"' ");
                        sw.insert("UPDATE call_ds SET hla=SUBTIME(call_ds.hl,(SELECT minutos FROM call_restam WHERE id=1)) WHERE id='"+lite.obtenParametro(pendientes[i][0],"2")+"' ");
                        lite.borraPendiente(pendientes[i][0]);
                        break;
                    case "califica":
                        funciones.calificacliente(lite.obtenParametro(pendientes[i][0],"1"),lite.obtenParametro(pendientes[i][0],"2"));
                        lite.borraPendiente(pendientes[i][0]);
                        break;
                    case "reanuda":
                        funciones.reanuda(lite.obtenParametro(pendientes[i][0],"1"),""+lite.obtenParametro(pendientes[i][0],"2"),""+lite.obtenParametro(pendientes[i][0],"3"));
                        // Only the most recent paused stop (stat=2) of the service gets the resume
                        // date and time.
                        sw.insert("UPDATE call_esca SET fre='"+pendientes[i][2]+"',hre='"+pendientes[i][3]+"' WHERE stat=2 AND ds='"+lite.obtenParametro(pendientes[i][0],"1")+"' ORDER BY id DESC LIMIT 1 ");
                        lite.borraPendiente(pendientes[i][0]);
                        break;
                    // Unknown action names are never deleted, so they are seen again on every
                    // pass.
                    default:
                        break;
                }
            }
        }
        lite.cerrar();
    }

    /**
     * Local copies are cleared and rebuilt only when the server returns at least one row. With
     * zero rows, the previous local services and extra data stay as they were.
     */
    private void buscaAsignados(){
        DatosSW asignados = new DatosSW();
        DatosSW detalleDS = new DatosSW();
        funciones.actualizaEstatus(unidad);
        asignados.parsea(funciones.misAsignados(unidad));
        if(asignados.ndatos > 0){ //Tenemos servicios
            OperadoresSQLite lite = new OperadoresSQLite(this);
            lite.limpiaLocales();
            lite.limpiaDatosAdicionales();
            for(int i=0;i<asignados.ndatos;i++){
                ServicioAsignado sa = new ServicioAsignado();
                // Columns 0 to 24 map to fields. A non-numeric value in an integer column throws
                // and abandons the remaining rows; pruebaInternet catches the exception.
                sa.ds = Integer.parseInt(asignados.datos[i][0]);
                sa.dir = asignados.datos[i][1];
                sa.gcno = asignados.datos[i][2];
                sa.fs = asignados.datos[i][3];
                sa.hs = asignados.datos[i][4];
                sa.sete = Integer.parseInt(asignados.datos[i][5]);
                sa.lat = asignados.datos[i][6];
                sa.lon = asignados.datos[i][7];
                sa.sip = Integer.parseInt(asignados.datos[i][8]);
                sa.colonia = asignados.datos[i][9];
                sa.calle = asignados.datos[i][10];
                sa.delegacion = asignados.datos[i][11];
                sa.cliente = asignados.datos[i][12];
                sa.ref = asignados.datos[i][13];
                sa.empresa = asignados.datos[i][14];
                sa.stat = Integer.parseInt(asignados.datos[i][15]);
                sa.npt = Integer.parseInt(asignados.datos[i][16]);
                sa.piu = Integer.parseInt(asignados.datos[i][17]);
                sa.fin = Integer.parseInt(asignados.datos[i][18]);
                sa.fsx = asignados.datos[i][19];
                sa.hsx = asignados.datos[i][20];
                sa.fPago = asignados.datos[i][21];
                sa.otk = Integer.parseInt(asignados.datos[i][22]);
                sa.nt = asignados.datos[i][23];
                sa.fp = Integer.parseInt(asignados.datos[i][24]);
                // Takes columns 25 to 37, which is 13 values because the end index is exclusive.
                // If a row is shorter than 38 columns, copyOfRange pads the missing entries with
                // null.
                sa.adicionales = java.util.Arrays.copyOfRange(asignados.datos[i], 25, 38);
                lite.guardaServicioLocal(sa);
                //Obtenemos datos adicionales ...
                DatosSW dsad = new DatosSW();
                String respuestadsad = funciones.obtenAdicionalesds(asignados.datos[i][0]);
                dsad.parsea(respuestadsad);
                lite.guardaAdicionalesLocales(dsad.datos);
                // Every assigned service also has its extra data and stops refreshed, which means
                // several server calls per service on each tick.
                obtenEscalasActuales(asignados.datos[i][0]);
            }
            lite.cerrar();
        }
    }

    /**
     * The local stops of this service are cleared after parsing but before the row count is
     * checked, so an empty server answer also empties them. Stops are numbered from 1 in the order
     * the server returns them. The column order passed to guardaEscalasLocales differs from the
     * response order, so both must change together.
     */
    private void obtenEscalasActuales(String ds){
        OperadoresSQLite lite = new OperadoresSQLite(this);
        try{
            DatosSW dsw = new DatosSW();
            String txt = funciones.misescalas(ds);
            dsw.parsea(txt);
            lite.limpiaDetalleEscalasLocales(ds);
            if(dsw.ndatos > 0){
                int numEscala = 0;
                for(String []esca : dsw.datos){
                    numEscala++;
                    lite.guardaEscalasLocales(""+numEscala,ds,esca[0],esca[2],esca[1],esca[3],esca[4],esca[7],esca[5],esca[6],esca[8]);
                }
                lite.debug("local_detalleescala");
            }
        }catch(Exception ex){ Log.d("CBX_debug","Problema con la funcion obtenEscalasActuales:"+ex.getMessage()); }
        lite.cerrar();
    }

    /**
     * A fragment transaction that fails, for example after the activity state has been saved,
     * falls back to a toast telling the driver to close the service from the assigned list.
     */
    private void cierrapendiente(String servicio){
        try{
            Bundle b = new Bundle();
            b.putInt("ddonde", ddonde);
            b.putString("unidad", unidad);
            b.putString("operador", operador);
            b.putInt("tipou",tipou);
            b.putString("servicioPendiente",servicio);
            Fragment fragment = new FragmentEnServicio();
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }catch(Exception e)
        {
            Toast.makeText(getApplicationContext(),"Tienes un servicio pendiente por cerrar ve a asignados se cerrara con las coordenadas de cierre no las actuales.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new engine is created on each call, and it speaks in onInit using the toSpeak field. If
     * two calls happen before the first engine is ready, both engines speak the later text.
     * QUEUE_FLUSH drops anything already queued on that engine.
     */
    private void habla(String leer){

        toSpeak=leer;

        ttobj=new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if(status != TextToSpeech.ERROR && ttobj != null){
                            ttobj.setLanguage(Locale.getDefault());
                            ttobj.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                });
    }
    public boolean conectadoInternet(){

        return this.checaConexion.verificaConexion();
    }
    /**
     * Undoes what onCreate set up: it clears the home mark, stops the connectivity timer so no
     * tick runs afterwards, and stops positioning.
     */
    @Override
    public void onDestroy() {

        Log.i("APP","DESTRUIDA");
        //Aqui cerramos la variable que estamos en HOME ...
        osq=new OperadoresSQLite(this);
        osq.noEstaEnHome();
        osq.cerrar();
        if(timerConectividad!=null) timerConectividad.stop();
        timerConectividad=null;
        SrvPositioning.detiene(this);
        super.onDestroy();
    }

    // Marca localmente si la unidad tiene un servicio proximo segun sus pendientes
    public void verificaUnidad() {

        // A result of -1 calls the no-argument estaProximo. Any other value sets the flag to
        // false. The helper is closed in both the success and error paths.
        int utilizada=funciones.tienePendientes(unidad);
        OperadoresSQLite lite=null;
        if(utilizada==-1)
        {
            try{
                lite=new OperadoresSQLite(Home2.this);
                lite.estaProximo();
                lite.cerrar();
            }catch(Exception e)
            {
                if(lite!=null)
                    lite.cerrar();
            }
        }else{
            try {
                lite=new OperadoresSQLite(Home2.this);
                lite.estaProximo(false);
                lite.cerrar();
            }catch(Exception e){
                if(lite!=null)
                    lite.cerrar();
            }
        }
    }

    /**
     * Prompts about unread messages each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        chechaNotificacionesPendientes(true);
    }

    /**
     * Both flags are reset so that the next resume may prompt about unread messages again.
     * bloqueado is forwarded so the home fragment can apply the block. Replacing without a back
     * stack keeps exactly one fragment in content_frame.
     */
    private void FragmentHome3(){
        // use the fragment manager to handle our fragment
        enFragmentCierre=false;
        enFragmentMensajes=false;
        final Bundle b = new Bundle();
        b.putInt("ddonde", ddonde);
        b.putString("unidad", unidad);
        b.putInt("tipou",tipou);
        b.putString("operador", operador);
        b.putString("bloqueado", bloqueado);
        Fragment fragment = new FragmentHome3();
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * enFragmentMensajes is reset here too, so later resumes still ask about unread messages.
     */
    private void fragmentMensajes(){
        // use the fragment manager to handle our fragment
        enFragmentCierre=false;
        enFragmentMensajes=false;
        final Bundle b = new Bundle();
        b.putInt("ddonde", ddonde);
        b.putInt("tipou",tipou);
        b.putString("unidad", unidad);
        b.putString("operador", operador);
        Fragment fragment = new FragmentMensajes();
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Unlike the other two screens, this one leaves the flags unchanged.
     */
    private void fragmentPerfil(){
        // use the fragment manager to handle our fragment
        final Bundle b = new Bundle();
        b.putInt("ddonde", ddonde);
        b.putInt("tipou",tipou);
        b.putString("unidad", unidad);
        b.putString("operador", operador);
        Fragment fragment = new FragmentPerfil();
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * The id must be stored before the dialog is shown, because its button reads idServicioACerrar
     * when tapped.
     */
    private void veACerrarServicio(int servicio){
        enFragmentCierre=true;
        enFragmentMensajes=false;
        idServicioACerrar=""+servicio;
        alertColgados.show();
    }

    /**
     * Overridden without calling super, so only mTitle changes and the window title stays as it
     * is.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    private CharSequence mTitle;

    /**
     * Works in two phases across calls. While the local flag is clear, the server count of unread
     * messages is stored. Once the flag is set, the messages are fetched again: if any remain, the
     * icon changes and, when the call comes from a resume and the prompt is not already open, the
     * operator is asked to read them; if none remain, the flag is cleared. For example, a tick
     * that finds 3 messages stores 3, and the next resume shows the prompt.
     */
    public void chechaNotificacionesPendientes(boolean llamadadeOnResume){

        final OperadoresSQLite osq=new OperadoresSQLite(this);

        try{
            if(osq.hayNotificacion()){
                    dsw.parsea(funciones.obtenMensajes(unidad));
                    if(dsw.ndatos > 0) {
                        // The icon is swapped on item 1 of the options menu, so the menu must have
                        // at least two items.
                        if (menu!=null)
                            menu.getItem(1).setIcon(R.drawable.mensaje2);
                        if(!enFragmentMensajes && llamadadeOnResume){
                            enFragmentMensajes=true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(Home2.this);
                            builder.setTitle("Mensajes sin leer").setMessage("Tiene mensajes sin leer. ¿Quiere leerlos ahora?").setCancelable(false)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,    int which) {
                                            fragmentMensajes();
                                            dialog.cancel();
                                        }
                                    })
                                    .setNegativeButton("No",        new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining clears the local flag, so the prompt does
                                            // not return until a later call finds messages again.
                                            OperadoresSQLite osqNo=new OperadoresSQLite(Home2.this); osqNo.NONotificacion(); osqNo.cerrar();
                                            dialog.cancel();
                                            enFragmentMensajes=false;
                                        }
                                    });
                            builder.create().show();
                        }
                    }else{
                        osq.NONotificacion();
                        enFragmentMensajes=false;
                    }
            }else{
                //Checamos si hay algo nuevo y actualizamos la BDD..
                OperadoresSQLite osqx=new OperadoresSQLite(this);
                dsw.parsea(funciones.obtenMensajes(unidad));
                if(dsw.ndatos > 0){
                    osqx.marcaNotificacion(dsw.ndatos);
                }else{
                    osqx.marcaNotificacion(0);
                }
                osqx.cerrar();
            }
            osq.cerrar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks the operator's token on the server, then clears the local session. The steps run in
     * order inside one try: if hazT3 or the update throws, the local logout is skipped, but
     * positioning, the timer and the navigation to login below still run.
     */
    public void hazLogout(){
        try{ // mandamos a activar T3

            String query_operador = "UPDATE sih_op SET token='' WHERE id='"+operador+"'";
            new MainCore(ddonde).hazT3(unidad); // funciones is not made yet when a push logout arrives
            new ServicioWeb(ddonde).insert(query_operador);
            OperadoresSQLite lite = new OperadoresSQLite(this);
            lite.logout();
            lite.cerrar();
        }catch(Exception e){}
        SrvPositioning.detiene(this);
        if(timerConectividad!=null) timerConectividad.stop();
        Intent irlogin = new Intent(this,MainActivity.class) ;
        startActivity(irlogin);
        finish();
    }

    /**
     * buscaT3 returning 2 sends the unit back to active through hazRT3, where 1 means success.
     * Otherwise it goes inactive through hazT3, but only when no service is open; there 2 means
     * success and 1 means the unit already had it. A return of 0 keeps the generic error message.
     * An unlisted code clears the message, and then no toast is shown.
     */
    public void checaActivoInactivo(MenuItem item){

        // Tenemos que lanzar una peticion al servidor
        int rt3 = 0;
        String mensaje = "Error en la operación";
        if(funciones.buscaT3(unidad) == 2){
            rt3 = funciones.hazRT3(unidad);
            if(rt3 != 0){
                switch(rt3){
                    case 1: //exitoso
                        // Reactivating reschedules the positioning job and restores the home mark,
                        // mirroring what the inactive branch undoes.
                        trabajoGeolocalizacion();
                        Log.i("SrvPositining","Inicio el servicio localización temporizado");
                        item.setIcon(R.drawable.activo);
                        osq = new OperadoresSQLite(this);
                        osq.estaEnHome();
                        osq.cerrar();
                        mensaje = "Ahora está activo o en labores";
                        break;
                    case 2: // error T3 no existe
                        mensaje = "Esta unidad no tiene T3";
                        break;
                    case 3:
                        mensaje = "No puede realizar RT3";
                        break;
                    default:
                        mensaje = "";
                        break;
                }
            }
        }else{ // aqui ya validamos que no tenga servicio abierto ...
            boolean tiene = tieneServicioAbierto();
            if(tiene) {
                mensaje = "No puede cambiar a inactivo. Tiene un servicio pendiente.";
            }else{
                rt3 = funciones.hazT3(unidad);
                if(rt3 != 0) {
                    switch (rt3) {
                        case 1: //Ya tiene t3
                            mensaje = "Esta unidad ya tiene T3";
                            break;
                        case 2: //exitoso
                            SrvPositioning.detiene(this);
                            Log.i("SrvPositining","Detengo el servicio localización temporizado");
                            item.setIcon(R.drawable.inactivo);
                            osq = new OperadoresSQLite(this);
                            osq.noEstaEnHome();
                            osq.cerrar();
                            mensaje = "Ahora está inactivo o fuera de labores";
                            break;
                        case 3:
                            mensaje = "No puede realizar T3";

                            break;
                        default:
                            mensaje = "";
                            break;
                    }
                }
            }
        }
        if (!mensaje.equals("")){
            Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
        }
    }

    // revisar servicios abiertos sin terminar

    public boolean tieneServicioAbierto(){
        String respuesta = funciones.misAsignados(unidad);
        dsw.parsea(respuesta);
        boolean tieneFalsoProtesto = false;
        if(dsw.ndatos > 0){
            for(int i = 0;i<dsw.ndatos;i++){
                if(dsw.datos[i][15].equals("10") || dsw.datos[i][15].equals("11") || dsw.datos[i][15].equals("21")){
                    tieneFalsoProtesto = true;
                }
            }
        }
        String respTT = funciones.misPendientesTeletech(unidad);
        dsw.parsea(respTT);
        if(dsw.ndatos > 0){
            tieneFalsoProtesto = true;
        }
        return tieneFalsoProtesto;
    }

    public void setTitulo(String titulo){

        // A blank or whitespace-only title falls back to "Inicio".
        if(titulo.trim().equals(""))
            titulo = "Inicio";
        tvInfo.setText(""+titulo);

    }

    /**
     * Only the first assigned row is used, and nothing happens when there are none. Statuses other
     * than "11" and "21" open the service map. For those two, a positive value in column 16 opens
     * FragmentDesaforo; otherwise FragmentEnServicio opens, flagged as pickups when column 17 is
     * "1".
     */
    public void veAServicio(){
        Bundle b = new Bundle();
        b.putInt("ddonde", ddonde);
        b.putString("unidad", unidad);
        b.putString("operador", operador);
        String respuesta = funciones.misAsignados(unidad);
        dsw.parsea(respuesta);
        if(dsw.ndatos > 0){
            tvInfo.setText(""+dsw.datos[0][0]);
            Fragment fragment=null;
            if(!dsw.datos[0][15].equals("11") && !dsw.datos[0][15].equals("21")){

                fragment = new FragmentMapaServicio();
            }else{
                b.putString("servicio",dsw.datos[0][0]);

                if(Integer.parseInt(dsw.datos[0][16]) > 0 ){
                    fragment = new FragmentDesaforo();
                }else{
                    if(dsw.datos[0][17].equals("1"))
                        b.putString("tServicio","pickups");
                    fragment = new FragmentEnServicio();
                }

            }
            fragment.setArguments(b);
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment tempFrag = fragmentManager.findFragmentByTag("FragmentMapaServicio");
            // The fragment is replaced unless a visible fragment tagged "FragmentMapaServicio" is
            // already showing.
            if(tempFrag==null || !tempFrag.isVisible())
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Always returns true.
     */
    public boolean tieneHorario(){
        return true;
    }

    /**
     * Concatenates the two-digit year, month and day into one integer of at most six digits, so it
     * fits in an int.
     */
    public int fechaActual(){
        String format="yyMMdd";
        SimpleDateFormat sdf=new SimpleDateFormat(format, Locale.getDefault());
        return Integer.parseInt(sdf.format(new Date()));
    }

    /**
     * Does nothing and skips super, so the system back button neither pops fragments nor closes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}

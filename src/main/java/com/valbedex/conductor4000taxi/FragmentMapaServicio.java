/*
 * Shows a driver one assigned service on a map, chosen from the assigned list by the opcion
 * argument, with buttons to navigate, call, mark arrival at the address, mark the passenger on
 * board, or close without a passenger. onCreateView loads the assigned list from the server, or
 * from local SQLite when there is no connectivity. It keeps the chosen row in datos and fills
 * labels and button visibility from its columns; verificaBotones repeats the visibility pass from
 * a fresh server read on every resume. The sinConexion flag, set again by each action, decides
 * whether later steps go to OperadoresSQLite or to MainCore and ServicioWeb. A UITimer polls
 * cambiaPantalla every ten seconds and, like the on-board buttons, hands off to subiendoCliente,
 * which replaces this fragment according to the service status; onDestroyView unregisters the
 * location listener and stops the timer.
 */
package com.valbedex.conductor4000taxi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so the SupportMapFragment in the layout can deliver its GoogleMap
 * to onMapReady after getMapAsync is called.
 */
public class  FragmentMapaServicio extends FragmentCibox implements OnMapReadyCallback {


    /**
     * Inflated once in onCreateView; verificaBotones and ponEnDomicilio look up buttons through
     * it, so they must only run after onCreateView has returned a view.
     */
    View rootView;
    private Button btnDestino;
    ListView listaServicios;
    /**
     * Passed to the MainCore, ServicioWeb and AuxMethods constructors and forwarded unchanged in
     * every bundle built for the next fragment.
     */
    int ddonde;
    /**
     * Row index into the assigned-services list; every reload reads datos from this index again,
     * so it must be below the number of rows returned or the array access throws.
     */
    int opcion;
    String unidad;
    String operador;
    ServicioWeb sw;
    MapHelper mapHelper;
    MainCore funciones;
    /**
     * Shared holder for most replies: the assigned list, the service-type flags,
     * close-without-passenger and reprogramming answers all parse into it or replace it, so its
     * contents only reflect the latest call; code that needs the service row reads datos instead.
     */
    DatosSW respuesta= new DatosSW();
    /**
     * Used only by subiendoCliente for the status query, so that check does not replace respuesta.
     */
    DatosSW respuesta2= new DatosSW();
    /**
     * Used only by abreLibro, keeping the operation-sheet reply apart from respuesta.
     */
    DatosSW respuestaAux= new DatosSW();
    GoogleMap mapa;
    /**
     * latLng1 is the driver's last known position at creation and places both map markers; latLng2
     * is built from datos[6] and datos[7].
     */
    LatLng latLng1,latLng2;
    /**
     * Current service row. Columns used here: 0 id, 1 and 2 or 9 and 10 address parts, 3 and 4
     * scheduled date and time, 6 and 7 latitude and longitude, 8 address selector, 15 status code,
     * 25 and 34 counts that switch the extra panel, 12 to 14 and 19 to 21 label texts.
     */
    String[] datos;
    String[][] dPickups;
    private AuxMethods am;
    private Conectividad checaConexion;
    /**
     * Polling period in seconds; UITimer receives it multiplied by 1000, so 10 becomes 10,000 ms.
     */
    private final int intervalServicio=10;
    /**
     * Guard for estatusServicio so a tick never starts a second status check while one is still
     * marked as running.
     */
    boolean buscando = false;
    /**
     * Chooses between local SQLite and server calls; set once at creation and reset by the arrival
     * and on-board handlers before they act, then read by ponEnDomicilio and subiendoCliente.
     */
    private boolean sinConexion = false;
    /**
     * Opened, used for a single call, closed and set back to null each time, so no local
     * connection stays open between calls.
     */
    private OperadoresSQLite FuncionesLocales;
    /**
     * Moving taxi marker; null until onMapReady adds it, which is why the location listener checks
     * it before moving it.
     */
    Marker taxi;
    /**
     * Created only when an assigned row was found; onDestroyView relies on its catch block when it
     * was never created.
     */
    UITimer timerServicio;
    private static boolean fragmentovivo;
    private String numeromarcado;
    /**
     * Also reassigned by ponEnDomicilio, so after an arrival attempt loc holds that newer fix,
     * while latLng1 keeps the first one.
     */
    LocalizadorHome loch=null;
    Location loc=null;
    /**
     * Set from datos[0] during creation and used by abreLibro; stays empty when no assigned row
     * was found.
     */
    private String IDSERVICIO = "";



    /**
     * Requires arguments holding ddonde, unidad, operador and opcion; getInt yields 0 for a
     * missing key, so an absent opcion selects the first row. All screen setup happens only when a
     * usable location fix and at least one assigned row exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Bundle extras=getArguments();
        ddonde = extras.getInt("ddonde");
        unidad = extras.getString("unidad");
        operador= extras.getString("operador");
        opcion=extras.getInt("opcion");
        funciones =new MainCore(ddonde);

        sw=new ServicioWeb(ddonde);
        am=new AuxMethods(ddonde);
        checaConexion = new Conectividad(getActivity());

        // Takes the last known fix and stops the localizer at once; live position updates come
        // later through the positioning receiver, not through this object.
        loch = new LocalizadorHome(getActivity());
        loc  = loch.getUltimaUbicacion();
        loch.detener();

        rootView = inflater.inflate(R.layout.fragment_mapa_servicio, container, false);



        // Connectivity is sampled once here and only decides where the initial data come from;
        // each button handler checks again at click time.
        if(!checaConexion.verificaConexion()){
            sinConexion = true;
        }


        // A latitude or longitude of exactly 0.0 is treated like no fix, so the whole setup is
        // skipped and only a toast is shown.
        if (loc !=null && loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0){
            // Computed before loading the list; a value of 1 makes the arrival button visible
            // further down unless the status check overrides it.
            final int enDomicilioProximoServicio = am.enDomicilioProximoServicio(unidad,operador,loc,getActivity());

            if(sinConexion){
                FuncionesLocales = new OperadoresSQLite(getActivity());
                respuesta = FuncionesLocales.misAsignadosLocales();
                FuncionesLocales.cerrar();
                FuncionesLocales = null;
            }else {
                String respuestaAsignado = funciones.misAsignados(unidad);
                respuesta.parsea(respuestaAsignado);
            }

            // With zero rows nothing below is built, yet verificaBotones still runs and can load
            // datos from the server.
            if(respuesta.ndatos>0){
                datos=respuesta.datos[opcion];
                IDSERVICIO = datos[0];
                int xhora = 0;
                int tct = 0;
                String mensaje ="";
                // Offline, both flags come from one local row (column 0 for hourly, column 1 for
                // taximeter); online, they come from two server queries. Either way respuesta is
                // replaced, so it no longer holds the assigned list afterwards.
                if(sinConexion){
                    FuncionesLocales = new OperadoresSQLite(getActivity());
                    respuesta = FuncionesLocales.obtenAdicionales(datos[0]);
                    FuncionesLocales.cerrar();
                    FuncionesLocales = null;
                    if(respuesta.ndatos>0 && respuesta.datos[0][0].equals("1")){
                        xhora=1;
                    }else{
                        xhora=0;
                    }

                    if(respuesta.ndatos>0 && respuesta.datos[0][1].equals("1")){
                        tct=1;
                    }else{
                        tct=0;
                    }

                }else{
                    respuesta.parsea(sw.select("SELECT xhora FROM call_ds WHERE id='" + datos[0] + "'"));
                    // Only the exact string "1" sets the flag; an empty result or any other value
                    // leaves it at 0.
                    if(respuesta.ndatos>0 && respuesta.datos[0][0].equals("1")){
                        xhora=1;
                    }else{
                        xhora=0;
                    }

                    respuesta.parsea(sw.select("SELECT ef.tct FROM cbx_ef ef, call_ds ds WHERE ef.idx=ds.em and ds.id='" + datos[0] + "'"));
                    if(respuesta.ndatos>0 && respuesta.datos[0][0].equals("1")){
                        tct=1;
                    }else{
                        tct=0;
                    }


                }

                // The hourly flag wins: when both flags are 1 the label reads hourly and the
                // taximeter text is never shown.
                if(xhora != 0){
                    mensaje = "SERVICIO POR HORA";
                }else if(tct != 0){
                    mensaje = "SERVICIO POR TAXIMETRO";
                }

                ((TextView) rootView.findViewById(R.id.tvTipoServicio)).setText(mensaje);
                // An empty message means neither flag was set, so the label is removed from the
                // layout instead of showing blank.
                if(mensaje.equals("")){
                    rootView.findViewById(R.id.tvTipoServicio).setVisibility(View.GONE);
                }

                btnDestino = rootView.findViewById(R.id.btnDestino);
                btnDestino.setVisibility(View.GONE);

                final Button btnMapaWaze = rootView.findViewById(R.id.btnMapaWaze);
                // Offers two navigation targets; choice 0 goes to abreWaze and choice 1 to
                // abreMaps, both with the raw latitude and longitude strings of the row.
                btnMapaWaze.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        final CharSequence[] items = {"Waze", "Google Maps"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // setCancelable(false) stops the back key and outside touches from closing
                        // the dialog, so only Cancel or a choice closes it.
                        builder.setTitle("Seleccione una aplicacion para navegar").setCancelable(false).setNegativeButton("Cancelar", new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    abreWaze(datos[6],datos[7]) ;
                                }

                                if (which == 1) {
                                    abreMaps(datos[6],datos[7]) ;
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

                final Button btnMarcaCliente = rootView.findViewById(R.id.btnMarcaCliente);
                // ACTION_CALL places the call directly, without a dialer confirmation, and needs
                // the CALL_PHONE permission granted at runtime; the number comes from obtenNumero
                // for the service id and must be non-null for trim.
                btnMarcaCliente.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        String numero = funciones.obtenNumero(datos[0]+"");
                        numeromarcado = numero;
                        String uri = "tel:" + numero.trim();
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse(uri));
                        startActivityForResult(i, 1024);
                    }
                });

                final Button btnMCC = rootView.findViewById(R.id.btnMarcaCallcenter);
                // Dials the fixed number set in the code through the same direct-call path and
                // request code as the client button.
                btnMCC.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        numeromarcado = "5550000000";
                        String uri = "tel:" + numeromarcado.trim();
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse(uri));
                        startActivityForResult(i, 1024);
                    }
                });


                btnMarcaCliente.setVisibility(View.GONE);

                // Both the current time and the service time are formatted and parsed with the
                // same pattern, default locale and default time zone, so they are compared on the
                // same basis.
                final SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String fechaActual = simpleDate.format(new Date());
                // Column 3 must hold the date as yyyy-MM-dd and column 4 the time as HH:mm:ss;
                // otherwise parsing fails and the difference comes back as all zeros, which counts
                // as within 30 minutes.
                String fechaServicio = datos[3] +" "+ datos[4] ;
                // [0] dias, [1] horas, [2] minutos, [3] segundos
                long[] diferencia = getDifferenceBetweenTwoDates(fechaActual,fechaServicio);
                // Example: now 10:00:00 and service 10:20:00 gives {0,0,20,0}, so the button
                // shows; service 10:45:00 gives 45 minutes and hides it. A service ten minutes
                // past gives {0,0,-10,0}, which also passes. The status check below can still
                // change this visibility.
                if (diferencia[0] == 0 && diferencia[1] == 0 && diferencia[2] <= 30) {
                    Log.d("CBX_debug", "Diferencia menor de 30 mins");
                    btnMCC.setVisibility(View.VISIBLE);
                }else{
                    Log.d("CBX_debug", "Diferencia mayor de 30 mins");
                    btnMCC.setVisibility(View.GONE);
                }



                final Button btnCancelaCliente = rootView.findViewById(R.id.btnCancelaCliente);
                // Closes the service without a passenger after a yes/no confirmation; it runs only
                // online, because the outcome is decided by the server reply.
                btnCancelaCliente.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        final CharSequence[] items = {"SI", "NO"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("¿Seguro que quieres cerrar sin usuario?").setCancelable(false).setItems(items, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(which == 0){
                                            //SELECCION SI
                                            if(!checaConexion.verificaConexion()){
                                                Toast.makeText(getActivity(), "No se pudo establecer la conexion con el servidor intenta mas tarde", Toast.LENGTH_LONG).show();
                                                return;
                                            }

                                            Toast.makeText(getActivity(), "Buscamos informacion por el servicio:"+datos[0], Toast.LENGTH_LONG).show();

                                            // Reply layout used below: first column "1" marks
                                            // success, second column carries a message, third
                                            // column is the outcome code that selects cancel,
                                            // charge, or close.
                                            String rest = funciones.cierraSinCliente(datos[0]);

                                            respuesta.parsea(rest);
                                            if(respuesta.ndatos>0){
                                                if(respuesta.datos != null && respuesta.datos[0][0].equals("1")){
                                                    Toast.makeText(getActivity(), "-- "+respuesta.datos[0][1]+" X=" + respuesta.datos[0][2], Toast.LENGTH_LONG).show();
                                                    // Outcome "0" cancels; "1" closes and charges the
                                                    // card; "2" and "3" only close with different
                                                    // toasts; any other code shows an error but still
                                                    // returns home.
                                                    if( respuesta.datos[0][2].equals("0")){
                                                        //CANCELAR EL SERVICIO
                                                        funciones.cancelarServicio(datos[0],"Cancelado por operador en domicilio");
                                                        Toast.makeText(getActivity(), "El servicio fue cancelado.", Toast.LENGTH_LONG).show();
                                                    }else if( respuesta.datos[0][2].equals("1")){
                                                        //CERRAR, CALCULAR PRECIO Y CARGAR TARJETA
                                                        funciones.cierraCancela(datos[0]);
                                                        // Example: a service cost of 100 becomes 105 after
                                                        // the 1.05 factor, then 121.8 after the 1.16 factor;
                                                        // rounding through cents (12180 / 100.0) gives
                                                        // 121.8. costoServicio must return a numeric string
                                                        // or parseDouble throws.
                                                        Double costo = Double.valueOf(0);
                                                        costo = costo + Double.parseDouble(funciones.costoServicio(datos[0]));

                                                        costo = costo * 1.05;
                                                        costo = costo * 1.16;
                                                        costo = Math.round(costo * 100) / 100.0;

                                                        Log.i("BILL POCKET", "" + costo + "");
                                                        // Incidence code "1" is stored before the charge
                                                        // attempt; afterwards "2" is stored when
                                                        // pagarConTarjetaForaneo returns an empty string, or
                                                        // "0" together with a cancellation when it returns
                                                        // any error text, which is also shown.
                                                        funciones.guardaIncidencia(datos[0], "2", "1");
                                                        String resultado = FragmentFinServicio.pagarConTarjetaForaneo(datos[0], costo, getActivity());
                                                        if(resultado.equals("")){
                                                            //SI AUTORIZO EL PAGO CON TARJETA
                                                            funciones.guardaIncidencia(datos[0], "2", "2");
                                                            Toast.makeText(getActivity(), "Se aprobo el pago con tarjeta correctamente.", Toast.LENGTH_LONG).show();

                                                        } else{
                                                            //SI NO AUTORIZO EL PAGO CON TARJETA SE CANCELA EL SERVICIO
                                                            funciones.guardaIncidencia(datos[0], "2", "0");
                                                            funciones.cancelarServicio(datos[0],"Cancelado por operador en domicilio");
                                                            Toast.makeText(getActivity(), resultado + " se procede a cancelar el servicio", Toast.LENGTH_LONG).show();
                                                        }
                                                    }else if( respuesta.datos[0][2].equals("2")){
                                                        //VIAJE AMEX
                                                        funciones.cierraCancela(datos[0]);
                                                        Toast.makeText(getActivity(), "Se envia a AMEX.", Toast.LENGTH_LONG).show();
                                                    }else if( respuesta.datos[0][2].equals("3")){
                                                        funciones.cierraCancela(datos[0]);
                                                        Toast.makeText(getActivity(), "El servicio fue cancelado.", Toast.LENGTH_LONG).show();
                                                    }else{
                                                        Toast.makeText(getActivity(), "Ocurrio un error en la funcion principal.", Toast.LENGTH_LONG).show();
                                                    }
                                                    // After any recognized or unrecognized outcome the
                                                    // dialog is closed and the screen returns home; only
                                                    // the error and no-reply branches keep the driver
                                                    // here.
                                                    dialog.cancel();

                                                    irAHome();
                                                } else{
                                                    Toast.makeText(getActivity(), "Error: "+respuesta.datos[0][1], Toast.LENGTH_LONG).show();
                                                }
                                            }else{
                                                Toast.makeText(getActivity(), "No se recibio respuesta del servidor intenta mas tarde", Toast.LENGTH_LONG).show();
                                            }
                                            dialog.cancel();
                                        } else{
                                            //SELECCION NO
                                            dialog.cancel();
                                        }
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });

                // Both variables look up the same view id, so they refer to the same button; the
                // listeners use btnDomicilio to hide it.
                final Button btnEnDomicilio = rootView.findViewById(R.id.btnEnDomicilio);
                final Button btnDomicilio = rootView.findViewById(R.id.btnEnDomicilio);
                Button btnMapaCliente = rootView.findViewById(R.id.btnMapaCliente);
                // Marks the passenger on board. Offline, abordoLocal must return 1; the local list
                // is then reloaded so datos reflects the local change before subiendoCliente takes
                // its offline branch. Online, abordo must return 1.
                btnMapaCliente.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        if(!checaConexion.verificaConexion()){
                            sinConexion = true;
                            FuncionesLocales  = new OperadoresSQLite(getActivity());
                            int resultado = FuncionesLocales.abordoLocal(datos[0],datos[6],datos[7]);
                            FuncionesLocales.cerrar();
                            FuncionesLocales = null;
                            if(resultado ==1){
                                view.setVisibility(View.GONE);
                                FuncionesLocales  = new OperadoresSQLite(getActivity());
                                respuesta = FuncionesLocales.misAsignadosLocales();
                                FuncionesLocales.cerrar();
                                FuncionesLocales = null;
                                datos = respuesta.datos[opcion];
                                subiendoCliente();
                            }
                        }else{

                            // Resetting the flag matters because subiendoCliente picks its server
                            // branch from it.
                            sinConexion = false;
                            if(funciones.abordo(datos[0],datos[6],datos[7])==1){
                                view.setVisibility(View.GONE);
                                subiendoCliente();
                            }
                        }
                    }
                });

                btnMapaCliente.setVisibility(View.GONE);
                // Marks arrival at the address. Offline it goes straight to ponEnDomicilio and
                // reloads the local row whatever the result; online it first asks the server about
                // reprogramming with the argument "0".
                btnEnDomicilio.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!checaConexion.verificaConexion()){
                            sinConexion = true;
                            if(ponEnDomicilio()){
                                btnDomicilio.setVisibility(View.GONE);
                                btnMCC.setVisibility(View.VISIBLE);
                            }
                            FuncionesLocales = new OperadoresSQLite(getActivity());
                            respuesta = FuncionesLocales.misAsignadosLocales();
                            FuncionesLocales.cerrar();
                            FuncionesLocales = null;
                            datos = respuesta.datos[opcion];
                        }else{
                            sinConexion = false;
                            // A reply whose first column is "0" opens the acceptance dialog; a
                            // null reply is reported as a failure; any other reply goes straight
                            // to ponEnDomicilio.
                            String rest = funciones.reprogramado(datos[0],"0");
                            respuesta = null;
                            respuesta = new DatosSW();
                            respuesta.parsea(rest);
                            if(respuesta.datos != null && respuesta.datos[0][0].equals("0")){
                                final CharSequence[] items = {"SI", "NO"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("¿Aceptas la reprogramacion del servicio?").setCancelable(false).setItems(items, new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if(which == 0){
                                                    //SELECCION SI
                                                    if(!checaConexion.verificaConexion()){
                                                        Toast.makeText(getActivity(), "No se pudo establecer la conexion con el servidor intenta mas tarde", Toast.LENGTH_LONG).show();
                                                        return;
                                                    }

                                                    dialog.cancel();
                                                    // Accepting sends "1"; arrival is recorded only when
                                                    // the reply's first column is "1", and only then is
                                                    // the call-center button revealed.
                                                    String rest2 = funciones.reprogramado(datos[0],"1");
                                                    respuesta = null;
                                                    respuesta = new DatosSW();
                                                    respuesta.parsea(rest2);
                                                    if(respuesta.datos != null && respuesta.datos[0][0].equals("1")){
                                                        if(ponEnDomicilio()){
                                                            btnDomicilio.setVisibility(View.GONE);
                                                            btnMCC.setVisibility(View.VISIBLE);
                                                        }
                                                    }



                                                } else if(which == 1){
                                                    //SELECCION NO
                                                    if(!checaConexion.verificaConexion()){
                                                        Toast.makeText(getActivity(), "No se pudo establecer la conexion con el servidor intenta mas tarde", Toast.LENGTH_LONG).show();
                                                        return;
                                                    }

                                                    dialog.cancel();
                                                    // Rejecting sends "2" and clears the local on-board
                                                    // marker with marcaAbordo(0,0) regardless of the
                                                    // reply; the server's message, or a generic error
                                                    // when the reply is null, is shown.
                                                    String rest2 = funciones.reprogramado(datos[0],"2");
                                                    respuesta = null;
                                                    respuesta = new DatosSW();
                                                    respuesta.parsea(rest2);

                                                    OperadoresSQLite LOCAL_sqlite = new OperadoresSQLite(getActivity());
                                                    LOCAL_sqlite.marcaAbordo(0,0);
                                                    LOCAL_sqlite.cerrar();
                                                    if(respuesta.datos != null) {
                                                        Toast.makeText(getActivity(), ""+respuesta.datos[0][1], Toast.LENGTH_LONG).show();
                                                    }else{
                                                        Toast.makeText(getActivity(), "Ocurrio un problema intentalo nuevamente", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }else if(respuesta.datos == null) {
                                Log.d("domicilio","Fallo al tratatr de verificar reprogramado");
                                Toast.makeText(getActivity(), "Ocurrio un problema intentalo nuevamente", Toast.LENGTH_SHORT).show();
                            }else{

                                // Unlike the offline and accepted paths, this path does not reveal
                                // the call-center button after a successful arrival.
                                if(ponEnDomicilio()){
                                    btnDomicilio.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                });

                // Runs before the status check below, so for status "10" these settings are
                // overridden again.
                if(enDomicilioProximoServicio==1){
                    btnEnDomicilio.setVisibility(View.VISIBLE);
                    btnMapaWaze.setVisibility(View.GONE);
                }


                // Status "10" leaves only the on-board button visible among these; any other
                // status shows arrival, navigation and call-center buttons, replacing the
                // 30-minute decision made above.
                if (datos[15].equals("10")) {
                    btnMapaCliente.setVisibility(View.VISIBLE);
                    btnCancelaCliente.setVisibility(View.GONE);
                    btnMapaWaze.setVisibility(View.GONE);
                    btnMarcaCliente.setVisibility(View.GONE);
                    btnEnDomicilio.setVisibility(View.GONE);

                } else {
                    btnMapaCliente.setVisibility(View.GONE);
                    btnCancelaCliente.setVisibility(View.GONE);
                    btnEnDomicilio.setVisibility(View.VISIBLE);
                    btnMapaWaze.setVisibility(View.VISIBLE);
                    btnMCC.setVisibility(View.VISIBLE);

                }


                ((TextView) rootView.findViewById(R.id.textMapaNombre)).setText(datos[12]);
                ((TextView) rootView.findViewById(R.id.textMapaEmpresa)).setText(datos[14]);
                ((TextView) rootView.findViewById(R.id.textMapaRef)).setText(datos[13]);
                ((TextView) rootView.findViewById(R.id.textMapaFecha)).setText(datos[19]);
                ((TextView) rootView.findViewById(R.id.textMapaHora)).setText(datos[20]);
                ((TextView) rootView.findViewById(R.id.textMapaFormaPago)).setText(datos[21]);

                TextView textMapaDir= rootView.findViewById(R.id.textMapaDir);
                // Column 8 equal to "0" shows columns 1 and 2 in order; any other value shows
                // column 10 before column 9.
                if(datos[8].equals("0")){
                    textMapaDir.setText(datos[1]+", "+datos[2]);
                }else{
                    textMapaDir.setText(datos[10]+", "+datos[9]);
                }

////////////////////////////////// APUNTADOR A GOOOGLE MAPS
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map);
                // onMapReady reads latLng1, which is assigned just below in this same method.
                mapFragment.getMapAsync(this);
//////////////////////////////////

                double latDir =  Double.parseDouble(datos[6]);
                // Both coordinates must be numeric strings or parseDouble throws and creation
                // stops here.
                double lonDir =  Double.parseDouble(datos[7]);

                latLng1=new LatLng(loc.getLatitude(), loc.getLongitude());
                latLng2=new LatLng(latDir, lonDir);


                // A positive count in column 25 swaps the regular panel for the four-entry panel
                // filled from columns 26 to 33; the column must be an integer string or parseInt
                // throws.
                if (Integer.parseInt(datos[25])>0) {
                    rootView.findViewById(R.id.lyAforos).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.editLinearLayout2).setVisibility(View.GONE);

                    ((TextView) rootView.findViewById(R.id.aforonombre01)).setText(datos[26]);
                    ((TextView) rootView.findViewById(R.id.aforodireccion01)).setText(datos[27]);
                    ((TextView) rootView.findViewById(R.id.aforonombre02)).setText(datos[28]);
                    ((TextView) rootView.findViewById(R.id.aforodireccion02)).setText(datos[29]);
                    ((TextView) rootView.findViewById(R.id.aforonombre03)).setText(datos[30]);
                    ((TextView) rootView.findViewById(R.id.aforodireccion03)).setText(datos[31]);
                    ((TextView) rootView.findViewById(R.id.aforonombre04)).setText(datos[32]);
                    ((TextView) rootView.findViewById(R.id.aforodireccion04)).setText(datos[33]);
                }


                // A positive count in column 34 reuses the same panel but puts references,
                // company, and date plus time under the first three names and hides the fourth
                // address; when both counts are positive these texts replace the ones set just
                // above.
                if (Integer.parseInt(datos[34])>0) {
                    rootView.findViewById(R.id.lyAforos).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.editLinearLayout2).setVisibility(View.GONE);

                    ((TextView) rootView.findViewById(R.id.aforonombre01)).setText(datos[26]);
                    ((TextView) rootView.findViewById(R.id.aforodireccion01)).setText(datos[13]);
                    ((TextView) rootView.findViewById(R.id.aforodireccionTXT01)).setText("Referencias:");
                    ((TextView) rootView.findViewById(R.id.aforonombre02)).setText(datos[28]);
                    ((TextView) rootView.findViewById(R.id.aforodireccion02)).setText(datos[14]);
                    ((TextView) rootView.findViewById(R.id.aforodireccionTXT02)).setText("Empresa:");
                    ((TextView) rootView.findViewById(R.id.aforonombre03)).setText(datos[30]);
                    ((TextView) rootView.findViewById(R.id.aforodireccion03)).setText(datos[19]+" "+datos[20]);
                    ((TextView) rootView.findViewById(R.id.aforodireccionTXT03)).setText("Fecha:");
                    ((TextView) rootView.findViewById(R.id.aforonombre04)).setText(datos[32]);

                    rootView.findViewById(R.id.aforodireccion04).setVisibility(View.GONE);
                    rootView.findViewById(R.id.aforodireccionTXT04).setVisibility(View.GONE);
                }

                // Explicit broadcast aimed at ReceiverPositioningAlarm so it starts delivering
                // positions to the listener registered next.
                Intent i = new Intent ("com.valbedex.conductor4000taxi.ReceiverPositioningAlarm").setClass(getActivity(), ReceiverPositioningAlarm.class);
                getActivity().sendBroadcast (i);
                // Only the taxi marker moves with new positions; the green driver marker stays at
                // latLng1, and updates arriving before onMapReady are logged and dropped.
                onNewLocationListener = new OnNewLocationListener() {


                    @Override
                    public void onNewLocationReceived(Location location) {
                        Log.i("Mapa", "lat="+location.getLatitude()+",lon="+location.getLongitude());
                        if(taxi!=null)
                            taxi.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                };

                // The listener stays registered on the receiver until onDestroyView clears it.
                ReceiverPositioningAlarm.setOnNewLocationListener(
                        onNewLocationListener);

                // The Handler is created on the main thread that runs onCreateView, so
                // estatusServicio and any navigation it triggers run on the UI thread.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        //Consulta periodica del estatus del servicio
                        estatusServicio();
                    }
                };
                // UITimer 1er param handler 2o Corrutina
                timerServicio = new UITimer(handler, runnable, this.intervalServicio * 1000);
                timerServicio.start();

                final Button btnLibro = rootView.findViewById(R.id.btnLibro);
                btnLibro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        abreLibro();
                    }
                });

            }

            // Also reached when no row was found; it performs its own server read and returns
            // early if datos is still null.
            verificaBotones();
        }else{
            // Without a fix the fragment shows only the inflated layout: no map callback, timer or
            // location listener is set up.
            Toast.makeText(getActivity(), "No se pudo establecer la conexion con el GPS vuelve a intentarlo", Toast.LENGTH_LONG).show();
            return rootView;
        }


        return rootView;



    }


    /**
     * Stores the map and, when location permission is present, enables the my-location layer and
     * adds two markers at latLng1: a fixed green one and the taxi icon that later follows position
     * updates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Markers are added only when fine or coarse permission is granted; otherwise permission
        // is requested and the method returns, leaving taxi null so later location updates are
        // ignored.
        if (ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
            Log.d("CBX_debug", "No contamos con los permisos necesarios");
            Toast.makeText(getActivity(), "Concede los permisos necesarios para que la aplicacion funcione correctamente, si es necesario reinicia la aplicacion despues de confirmar los permisos" , Toast.LENGTH_LONG).show();
            askPermissions();
            return;
        }
        mapa.setMyLocationEnabled(true);
        mapa.addMarker(new MarkerOptions()
                .position(latLng1)
                .title("Operador")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

        taxi=mapa.addMarker(new MarkerOptions()
                .position(latLng1)
                .title("Taxi")
                .snippet("Moviendo")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_taxi)));
    }

    /**
     * Requests fine and coarse location with request code 200; the result is delivered to this
     * fragment's permission callback.
     */
    protected void askPermissions() {
        requestPermissions(new String[]{
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"},
                200);
    }

    /**
     * Fetches the operation data for IDSERVICIO and shows it in a dialog with read-only
     * checkboxes; nothing is shown when the reply has no rows.
     */
    private void abreLibro(){

        String rest = funciones.datosOperacion(IDSERVICIO);
        respuestaAux.parsea(rest);
        if(respuestaAux.datos != null && respuestaAux.datos.length > 0){
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.doperacion);
            dialog.setTitle(respuestaAux.datos[0][0]);
            // Columns 1 to 11 each drive one checkbox, checked only when the value parses to 1;
            // every box is then disabled so the dialog cannot change them. Any non-integer value
            // makes parseInt throw.
            if(Integer.parseInt(respuestaAux.datos[0][1])==1){
                ((CheckBox) dialog.findViewById(R.id.chkpeaje)).setChecked(true);
            }
            dialog.findViewById(R.id.chkpeaje).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][2])==1){
                ((CheckBox) dialog.findViewById(R.id.chkesta)).setChecked(true);
            }
            dialog.findViewById(R.id.chkesta).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][3])==1){
                ((CheckBox) dialog.findViewById(R.id.chkvalee)).setChecked(true);
            }
            dialog.findViewById(R.id.chkvalee).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][4])==1){
                ((CheckBox) dialog.findViewById(R.id.chkfolio)).setChecked(true);
            }
            dialog.findViewById(R.id.chkfolio).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][5])==1){
                ((CheckBox) dialog.findViewById(R.id.chksaldo)).setChecked(true);
            }
            dialog.findViewById(R.id.chksaldo).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][6])==1){
                ((CheckBox) dialog.findViewById(R.id.chkcamioneta)).setChecked(true);
            }
            dialog.findViewById(R.id.chkcamioneta).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][7])==1){
                ((CheckBox) dialog.findViewById(R.id.chknoempleado)).setChecked(true);
            }
            dialog.findViewById(R.id.chknoempleado).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][8])==1){
                ((CheckBox) dialog.findViewById(R.id.chkccostos)).setChecked(true);
            }
            dialog.findViewById(R.id.chkccostos).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][9])==1){
                ((CheckBox) dialog.findViewById(R.id.chkdepartamento)).setChecked(true);
            }
            dialog.findViewById(R.id.chkdepartamento).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][10])==1){
                ((CheckBox) dialog.findViewById(R.id.chkextencion)).setChecked(true);
            }
            dialog.findViewById(R.id.chkextencion).setEnabled(false);

            if(Integer.parseInt(respuestaAux.datos[0][11])==1){
                ((CheckBox) dialog.findViewById(R.id.chkcierre)).setChecked(true);
            }
            dialog.findViewById(R.id.chkcierre).setEnabled(false);

            Button btnOk = dialog.findViewById(R.id.btnOkServicio);
            // if button is clicked, close the custom dialog
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }


    }



    /**
     * Starts turn-by-turn navigation limited to the Google Maps package; if starting it throws any
     * exception, typically because the app is missing, it opens the store listing for that app
     * instead.
     */
    private void abreMaps(String lat, String lon) {
        try {
            Uri navigationIntentUri = Uri.parse("google.navigation:q="+lat+","+lon );
            Intent intent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        } catch(Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
            startActivity(intent);
        }
    }

    /**
     * Opens the navigation URI with the destination and navigate=yes; only
     * ActivityNotFoundException leads to the store listing, other exceptions propagate.
     */
    private void abreWaze(String lat, String lon) {
        try {
            String url ="waze://?ll="+lat+","+lon+"&navigate=yes";
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            startActivity( intent );
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent);
        }


    }

    /**
     * Despite the parameter name, it expects a package name and reports whether the package
     * manager has a launch intent for it.
     */
    protected boolean isAppInstalled(String uri) {
        return getActivity().getPackageManager().getLaunchIntentForPackage(uri) != null;
    }

    /**
     * onResume also runs right after the first onCreateView, so the visibility pass is applied
     * twice on first display and again on every return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        verificaBotones();
    }

    /**
     * Recomputes button visibility from a fresh location fix and a fresh assigned list, and
     * rebinds the on-board listener; it uses local loch and loc variables, leaving the fields
     * untouched.
     */
    private void verificaBotones() {
        LocalizadorHome loch = new LocalizadorHome(getActivity());
        Location loc = loch.getUltimaUbicacion();
        loch.detener();
        int enDomicilioProximoServicio = am.enDomicilioProximoServicio(unidad,operador,loc,getActivity());

        ////// BOTONES
        Button btnEnDomicilio = rootView.findViewById(R.id.btnEnDomicilio);
        Button btnMapaWaze =rootView.findViewById(R.id.btnMapaWaze);
        Button btnMapaCliente=rootView.findViewById(R.id.btnMapaCliente);

        // Defaults before the server read; if no row can be found these stay as they are, with
        // only the arrival button visible.
        btnEnDomicilio.setVisibility(View.VISIBLE);
        btnMapaWaze.setVisibility(View.GONE);
        btnMapaCliente.setVisibility(View.GONE);


        // The list always comes from the server here, without consulting sinConexion; the previous
        // datos is kept when the reply has no rows.
        String rest = funciones.misAsignados(unidad);
        respuesta.parsea(rest);
        if(respuesta.ndatos>0){
            datos=respuesta.datos[opcion];
        }
        if(datos==null){
            return;
        }


        // Replaces the on-board listener set during creation with the same offline and online
        // logic.
        btnMapaCliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                if(!checaConexion.verificaConexion()){
                    sinConexion = true;
                    FuncionesLocales  = new OperadoresSQLite(getActivity());
                    int resultado = FuncionesLocales.abordoLocal(datos[0],datos[6],datos[7]);
                    FuncionesLocales.cerrar();
                    FuncionesLocales = null;
                    if(resultado ==1){
                        view.setVisibility(View.GONE);
                        FuncionesLocales  = new OperadoresSQLite(getActivity());
                        respuesta = FuncionesLocales.misAsignadosLocales();
                        FuncionesLocales.cerrar();
                        FuncionesLocales = null;
                        datos = respuesta.datos[opcion];
                        subiendoCliente();
                    }
                }else{
                    sinConexion = false;
                    if(funciones.abordo(datos[0],datos[6],datos[7])==1){
                        view.setVisibility(View.GONE);
                        subiendoCliente();
                    }
                }




            }
        });

        // Same status rule as in creation, except that the call-center button is left untouched
        // and arrival depends on the proximity flag.
        if (datos[15].equals("10")) {
            btnMapaCliente.setVisibility(View.VISIBLE);
            btnEnDomicilio.setVisibility(View.GONE);
            btnMapaWaze.setVisibility(View.GONE);

        }else
        {
            btnMapaWaze.setVisibility(View.VISIBLE);
            ///// BOTON EN DOMICILIO
            if (enDomicilioProximoServicio == 1) {
                btnEnDomicilio.setVisibility(View.VISIBLE);
                btnMapaCliente.setVisibility(View.GONE);
            }else{
                btnEnDomicilio.setVisibility(View.GONE);
                btnMapaCliente.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the signed difference FechaServicio minus FechaActual split into days, hours,
     * minutes and seconds; both strings must use yyyy-MM-dd HH:mm:ss.
     */
    public long[] getDifferenceBetweenTwoDates(String FechaActual, String FechaServicio) {
        long[] diff = { 0, 0, 0, 0 };
        long timeDiff;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dateObj1 = simpleDateFormat.parse(FechaActual);
            Date dateObj2 = simpleDateFormat.parse(FechaServicio);
            // Positive when the service is in the future; Java division truncates toward zero, so
            // every component carries the same sign as the total.
            timeDiff = dateObj2.getTime() - dateObj1.getTime();
            // Example: 93,784,000 ms gives 1 day, leaves 7,384,000; 2 hours, leaves 184,000; 3
            // minutes, leaves 4,000; 4 seconds, so {1,2,3,4}.
            diff[0] = timeDiff / daysInMilli;
            timeDiff = timeDiff % daysInMilli;
            diff[1] = timeDiff / hoursInMilli;
            timeDiff = timeDiff % hoursInMilli;
            diff[2] = timeDiff / minutesInMilli;
            timeDiff = timeDiff % minutesInMilli;
            diff[3] = timeDiff / secondsInMilli;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }


    /**
     * Records arrival at the address using a fresh location fix and returns true only on success;
     * callers must set sinConexion first, since it decides between local and server recording.
     */
    private boolean ponEnDomicilio() {
        boolean ok = false;
        loch = new LocalizadorHome(getActivity());
        loc  = loch.getUltimaUbicacion();
        loch.detener();
        if (loc !=null) {
            if(sinConexion){
                FuncionesLocales  = new OperadoresSQLite(getActivity());
                int resultado = FuncionesLocales.domicilioLocal(unidad, datos[0], ""+loc.getLatitude(), ""+loc.getLongitude());
                FuncionesLocales.cerrar();
                FuncionesLocales = null;
                // Both recorders use the same codes: 1 success, -1 too early for the scheduled
                // time, anything else a generic failure.
                if(resultado ==1 ){
                    ok=true;
                    OperadoresSQLite LOCAL_sqlite = new OperadoresSQLite(getActivity());
                    // Success also marks the service as on board locally and clears the proximity
                    // flag; datos[0] must be an integer string for parseInt.
                    LOCAL_sqlite.marcaAbordo(1,Integer.parseInt(datos[0]));
                    LOCAL_sqlite.estaProximo(false);
                    LOCAL_sqlite.cerrar();

                    Button btnMapaCliente = rootView.findViewById(R.id.btnMapaCliente);
                    btnMapaCliente.setVisibility(View.VISIBLE);
                    Button btnEnDomicilio = rootView.findViewById(R.id.btnEnDomicilio);
                    btnEnDomicilio.setVisibility(View.GONE);

                }else if(resultado == -1){
                    Toast.makeText(getActivity(), "No es posible poner en domicilio este servicio, debes esperar hasta la fecha y hora de servicio o unos minutos antes", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), "Ocurrio un problema vuelve a intentarlo", Toast.LENGTH_LONG).show();
                }
            }else{
                int resultado = funciones.enDomicilio(unidad, datos[0], loc.getLatitude()+"", loc.getLongitude()+"");
                if (resultado == 1) {
                    ok=true;
                    OperadoresSQLite LOCAL_sqlite = new OperadoresSQLite(getActivity());
                    LOCAL_sqlite.marcaAbordo(1,Integer.parseInt(datos[0]));
                    LOCAL_sqlite.estaProximo(false);
                    LOCAL_sqlite.cerrar();

                    Button btnMapaCliente = rootView.findViewById(R.id.btnMapaCliente);
                    btnMapaCliente.setVisibility(View.VISIBLE);
                    Button btnEnDomicilio = rootView.findViewById(R.id.btnEnDomicilio);
                    btnEnDomicilio.setVisibility(View.GONE);

                } else if(resultado == -1){
                    Toast.makeText(getActivity(), "No es posible poner en domicilio este servicio, debes esperar hasta la fecha y hora de servicio o unos minutos antes", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), "Ocurrio un problema vuelve a intentarlo", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(getActivity(), "Ocurrio un problema con el GPS reintenta mas tarde", Toast.LENGTH_LONG).show();
        }



        return ok;
    }

    /**
     * When cambiaPantalla returns 1 the timer is stopped and buscando stays true, so ticks that
     * still arrive skip the check; any other result resets the guard for the next tick.
     */
    private void estatusServicio(){
        if(!buscando){
            buscando=true;
            if(funciones.cambiaPantalla(unidad)==1){
                timerServicio.stop();
                subiendoCliente();
            }else{
                buscando=false;
            }
        }
    }

    /**
     * Moves on to the next screen after boarding. Offline it always opens FragmentEnServicio for
     * datos[0]; online it reads id, stat, npt and piu for the service and chooses the next
     * fragment from them. Any exception, such as a host activity that is not Home2, is only logged
     * and the screen stays.
     */
    private void subiendoCliente(){
        try {
            Toast.makeText(getActivity(), "El cliente está abordo de la unidad", Toast.LENGTH_SHORT).show();
            Fragment fragment = null;
            String tag = "FragmentEnServicio";
            Bundle bundle = new Bundle();
            bundle.putInt("ddonde", ddonde);
            bundle.putString("unidad", unidad);
            bundle.putString("operador", operador);
            bundle.putInt("opcion",opcion);

            if(sinConexion){
                ((Home2) getActivity()).setTitulo(datos[0]+"");
                bundle.putString("servicio", datos[0]);


                FragmentDesaforo fragmentDesaforo = new FragmentDesaforo();
                fragment = new FragmentEnServicio();
                tag = "FragmentEnServicio";

                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, tag).commit();

            }else {

                // When the query returns no row, nothing is replaced and the driver stays on this
                // screen.
                respuesta2.parsea(sw.select("SELECT id,stat,npt,piu FROM call_ds WHERE id='" + datos[0] + "'"));
                if (respuesta2.ndatos > 0) {

                    ((Home2) getActivity()).setTitulo(respuesta2.datos[0][0]+"");
                    // Statuses "11" and "21" continue to the trip screens; any other status opens
                    // a new instance of this map fragment without a servicio argument.
                    if (respuesta2.datos[0][1].equals("11") || respuesta2.datos[0][1].equals("21")) {
                        bundle.putString("servicio", respuesta2.datos[0][0]);

                        // A positive npt, or either panel count from the row, selects
                        // FragmentDesaforo; otherwise piu equal to "1" adds the pickups type
                        // before opening FragmentEnServicio. Non-integer values throw and end up
                        // in the catch.
                        if (Integer.parseInt(respuesta2.datos[0][2]) > 0 || Integer.parseInt(datos[25])>0 || Integer.parseInt(datos[34])>0) {

                            fragment = new FragmentDesaforo();
                            tag = "FragmentDesaforo";

                        } else {
                            if (respuesta2.datos[0][3].equals("1")) {
                                bundle.putString("tServicio", "pickups");
                            }

                            fragment = new FragmentEnServicio();
                            tag = "FragmentEnServicio";
                        }
                    } else {
                        fragment = new FragmentMapaServicio();
                        tag = "FragmentMapaServicio";
                    }

                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment, tag).commit();
                }
            }


        }catch (Exception ex){
            Log.d("ERROR","Funcion subiendoCliente "+ex);
        }
    }



    /**
     * Assigned only when creation finds an assigned row, so it is null when onDestroyView clears
     * it otherwise.
     */
    OnNewLocationListener onNewLocationListener;


    /**
     * Unregisters the location listener and stops the poll timer; the catch also covers a timer
     * that was never created because setup stopped early.
     */
    @Override
    public void onDestroyView(){
        try {
            super.onDestroyView();
            ReceiverPositioningAlarm.clearOnNewLocationListener(onNewLocationListener);
            timerServicio.stop();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void deleteNumberFromCallLog(String number) {
    }

    /**
     * Returns to FragmentHome3 with the unit, operator and ddonde, plus tipou and bloqueado read
     * from the hosting activity's intent, where tipou defaults to 0.
     */
    public void irAHome(){
        Bundle bundle = new Bundle();
        bundle.putInt("ddonde", ddonde);
        bundle.putString("unidad",unidad);
        bundle.putString("operador",operador);
        bundle.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
        bundle.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));
        Fragment fragment = new FragmentHome3();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The removal of this fragment and the replacement are committed as two separate
        // transactions, in that order.
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }
}

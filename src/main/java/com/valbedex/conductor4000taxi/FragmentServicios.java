/*
 * Lists the services offered to a unit near its last known location, reloads the list every 45
 * seconds and lets the operator claim one. cargaServicios checks connectivity and GPS, parses the
 * server rows into the shared respuesta field and rebuilds the adapter. The click listener and
 * confirmaServicio index respuesta by the clicked position, so list order and row order must
 * match. The ejecuta flag pauses reloading while the claim dialog is open. After a successful
 * claim, control goes either to the service screens through irAServicio or back to FragmentHome3
 * through irAHome.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentServicios extends Fragment {
	
	View rootView;
	ListView listaServicios; //Obtiene un ListView desde el Layout
	ServicioCustomAdapter adapter;
    /**
     * Backing list of the adapter. It is cleared and refilled on each load, so position i shows
     * row i of respuesta.
     */
    ArrayList<ItemServicio> arrServicios = new ArrayList<ItemServicio>();
	
	private Conectividad checaConexion;
	int opcion, ddonde;
	String tipo, unidad;
	/**
	 * col and del hold the two address lines of the current row, taken from columns 2 and 5, or
	 * from 13 and 15 when column 14 is 1.
	 */
	String col,del,operador;
	MainCore funciones;
    UITimer timerServicio;
    int intervalServicio;
    private ProgressDialog pd = null;
    /**
     * Latest parsed reply. The click listener, confirmaServicio and irAServicio all read it, and
     * irAServicio replaces it with the unit's assigned services.
     */
    DatosSW respuesta = new DatosSW();
    AuxMethods am;
    int tipou = 0;
    /**
     * Set to false while a claim is being confirmed, so the timer cannot replace respuesta under
     * the open dialog.
     */
    boolean ejecuta=true;
	String calle;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	ddonde = getArguments().getInt("ddonde");
		unidad = getArguments().getString("unidad");
        operador = getArguments().getString("operador");
		tipo = getArguments().getString("tipo");
		tipou = getArguments().getInt("tipou");
		funciones = new MainCore(ddonde);
        am = new AuxMethods(ddonde);
        
        //Set the xml layout you just created
        rootView = inflater.inflate(R.layout.fragment_servicios,container, false);    
        checaConexion = new Conectividad(getActivity());
		cargaServicios();
		
		final Handler handler = new Handler();
        Runnable mUpdateTimeTask = new Runnable() {
            public void run() {
                cargaServicios();
            }
        };
        intervalServicio = 45;
        // The period in milliseconds is 1*1000*45 = 45000, so cargaServicios runs every 45 seconds
        // until onDestroyView stops the timer.
        timerServicio = new UITimer(handler,mUpdateTimeTask,(1*1000*intervalServicio));
        timerServicio.start();
        return rootView;        
    }
	
	/**
	 * The whole body sits in one try, so any exception during a load ends that load with no
	 * message, and the next timer tick tries again. Returns at once while ejecuta is false.
	 */
	private void cargaServicios(){
        try {
            if(!ejecuta) return;
            if(!checaConexion.verificaConexion()){
                Toast.makeText(getActivity(), "Problemas con la conexion al actualizar los servicios", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(getActivity(), "Actualizando...", Toast.LENGTH_SHORT).show();

            if(listaServicios==null) listaServicios = rootView.findViewById(R.id.list);//Se conserva aunque se quite del layout

			try {
                // Attaching an empty adapter first clears the visible list, even when a later
                // connectivity, GPS or location check stops the load.
                arrServicios.clear();
				adapter = new ServicioCustomAdapter(getActivity(),R.layout.item_servicio,arrServicios);
                listaServicios.setAdapter(adapter);
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.i("CargaS", "No sirvio el remover servicios");
			}		
		
			Conectividad cct = new Conectividad(getActivity());
			// Either failure shows a dialog that cannot be cancelled, and its button leaves for
			// FragmentHome3.
			if(!cct.conectadoWifi() && !cct.conectadoRedMovil()) {
				Dialogo("Conexión a Internet","Debe estar conectado a internet para poder usar esta aplicación.");
			}
			else {			
				LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
				if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Dialogo("GPS","El GPS o servicios de localización deben estar activados para usar esta aplicación.");
				}
				else {
					LocalizadorHome l = new LocalizadorHome(getActivity()); //Obtiene la ultima ubicación conocida
					Location loc = l.getUltimaUbicacion();
					// The locator is stopped right after reading, so only an already known fix is
					// used. A null fix shows a toast and leaves the list empty.
					l.detener();
					if(loc != null) {
						int i=0;
						// Coordinates are sent as Double.toString text; for example, 19.5 becomes
						// "19.5".
						respuesta.parsea(funciones.dameServicios(unidad, tipo, Double.toString(loc.getLatitude()), Double.toString(loc.getLongitude())));
						if(respuesta.ndatos>0){
                            for(i=0;i<respuesta.ndatos;i++){
                                col = respuesta.datos[i][2];
                                del = respuesta.datos[i][5];
                                ItemServicio temp = null;
                                int icono=0;
                                // The click listener repeats this same column choice, so the
                                // dialog shows the same address that the row showed.
                                if (respuesta.datos[i][14].equals("1")){
                                    col = respuesta.datos[i][13];
                                    del = respuesta.datos[i][15];
                                }
                                DecimalFormat formatter = new DecimalFormat("#0.00");
                                String aux="";
                                aux+=col+"\n";
                                aux+=del;
                                String aux2="";
                                aux2+=respuesta.datos[i][9]+"\n";
                                // Column 17 is printed with two decimals and a Km suffix, so
                                // "3.456" shows as 3.46 Km. A non-numeric value throws and ends
                                // the whole load through the outer catch.
                                aux2+=formatter.format(Double.parseDouble(respuesta.datos[i][17]))+" Km\n";
                                aux2+=respuesta.datos[i][10];

                                if(respuesta.datos[i][16].equals("1") )//PickUp
                                    icono= R.drawable.ic_servicio_pickup_2web;
                                else
                                    icono= R.drawable.ic_servicio_normal_2web;
                                temp = new ItemServicio(icono,aux,aux2);
                                arrServicios.add(temp);
                            }
                            adapter = new ServicioCustomAdapter(getActivity(),R.layout.item_servicio,arrServicios);
                            listaServicios.setAdapter(adapter);
                            // An empty load removes the ListView from list_padre. Here
                            // removeAllViews drops the "no services" text, and the list is put
                            // back once rows arrive.
                            if(listaServicios.getParent()==null) {//Una carga sin servicios la quito del layout
                                LinearLayout root = rootView.findViewById(R.id.list_padre);
                                root.removeAllViews();
                                root.addView(listaServicios);
                            }
						} else {
							// listaServicios keeps its reference after being removed, because it
							// is looked up only while it is still null.
							TextView textView = new TextView(getActivity());
							textView.setText("NO SE ENCONTRARON SERVICIOS.");
							textView.setTextSize(25);
							textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
							textView.setGravity(Gravity.CENTER);						
							LinearLayout root = rootView.findViewById(R.id.list_padre);							
							root.setOrientation(LinearLayout.VERTICAL);
							root.removeAllViews();
							root.setGravity(Gravity.CENTER);							
							root.addView(textView);
						}
						// Set on every load that has a location, including empty ones. The new
						// listener replaces the earlier one.
						listaServicios.setOnItemClickListener(new ListaItemClickListener());
					}
					else Toast.makeText(getActivity(), "NO SE PUDO OBTENER LA UBICACIÓN ACTUAL, VERIFIQUE GPS, ESPERE O TRATE DESDE OTRO LUGAR.", Toast.LENGTH_LONG).show();			
				}
			}
		}
		catch(Exception e) {

		}
	}
	
	/**
	 * The position is used as a row index into respuesta, which holds because the adapter is built
	 * from respuesta in the same order. A result of 1 from intentaAbusar stops the dialog from
	 * opening. Otherwise reloading is paused first.
	 */
	private class ListaItemClickListener implements AdapterView.OnItemClickListener {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int posicion,long id) {
			opcion = posicion;
			col = respuesta.datos[opcion][2];
            del = respuesta.datos[opcion][5];
            if (respuesta.datos[opcion][14].equals("1")){
                col = respuesta.datos[opcion][13];
                del = respuesta.datos[opcion][15];
            }
			boolean hayConexion= checaConexion.verificaConexion();
			if(!hayConexion){
				Toast.makeText(getActivity(), "Estamos teniendo problemas con la conexion a internet intentalo mas tarde.", Toast.LENGTH_LONG).show();
			}
			else{
                int tieneServAbiertos = funciones.intentaAbusar(unidad);
                if (tieneServAbiertos==1){
                    Toast.makeText(getActivity(), "No puedes ver informacion del servicio tienes asignados", Toast.LENGTH_LONG).show();
                    return;
                }
                ejecuta=false;
				confirmaServicio();
			}
		}
    }

    /**
     * Shows the claim dialog for row opcion, and every way of closing without claiming sets
     * ejecuta back to true. On confirm, intentoAbusar must return 0 before asignaServicio runs.
     * Any other value logs out, stops positioning and opens MainActivity. asignaServicio returns 1
     * for success, 0 when another operator took the service, -2 when a service is within an hour
     * and -3 when it is reserved too far ahead. Any other value is a generic error.
     */
    public void confirmaServicio() {
        final Dialog dialog = new Dialog(getActivity());
        String dir1tmp, dir2tmp;
        dialog.setContentView(R.layout.dialog_servicio_asignar);
        dialog.setTitle("Asignación de Servicio");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//Cerrado con atras o tocando fuera
            @Override
            public void onCancel(DialogInterface d) {
                ejecuta=true;
            }
        });
        dir1tmp = respuesta.datos[opcion][1];
        // col was set by the click listener, so it already reflects the column 14 choice.
        dir2tmp = col;
        TextView texto = dialog.findViewById(R.id.textDir);
        texto.setText(dir1tmp + ", " + dir2tmp);
        TextView hora = dialog.findViewById(R.id.textHora);
        hora.setText(respuesta.datos[opcion][9]);
        final Button btnNoServicio = dialog.findViewById(R.id.btnNoServicio);
        btnNoServicio.setOnClickListener(new View.OnClickListener() {//Caso en que no se asigne el servicio
            @Override
            public void onClick(View v) {
                ejecuta=true;
                dialog.dismiss();
            }
        });
        final Button btnOkServicio = dialog.findViewById(R.id.btnOkServicio);
        btnOkServicio.setOnClickListener(new View.OnClickListener() {//Caso en que si se asigne el servicio
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int intentaAsignar = funciones.intentoAbusar(unidad, operador, tipou + "");
                if (intentaAsignar == 0) {
                    int asignacion = funciones.asignaServicio(unidad, operador, respuesta.datos[opcion][0], tipou + "");
                    ejecuta=true;
                    String msg = "";
                    if (asignacion == 1) {
                        OperadoresSQLite osq0 = new OperadoresSQLite(getActivity());
                        // Success calls reiniciaCSV, while codes 0, -2 and -3 call reduceCSV. A
                        // generic error touches neither.
                        osq0.reiniciaCSV();
                        osq0.cerrar();

                        String fecha = "";
                        DatosSW datosRelevantes = new DatosSW();
                        try {
                            // Server time is used first. If the call or parsing throws, for
                            // example on an empty reply, the phone time in the same yyyy-MM-dd
                            // HH:mm:ss layout is used instead.
                            String cresp = funciones.infoRelevante();
                            datosRelevantes.parsea(cresp);
                            fecha = datosRelevantes.datos[0][2];
                            Log.i("Home", "Obtenemos fecha y hora del servidor: " + fecha);
                        } catch (Exception e) {
                            fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                            Log.i("Home", "Obtenemos fecha y hora del telefono: " + fecha);
                        }
                        String fservicio = respuesta.datos[opcion][3] + " " + respuesta.datos[opcion][4];
                        // The service time is columns 3 and 4 joined by a space. With diff {0, 0,
                        // 40} or {0, 1, 0}, control goes to irAServicio; with {0, 1, 5} or {1, 0,
                        // 0}, it goes to irAHome.
                        long diff[] = am.getDifferenceBetweenTwoDates(fecha, fservicio);
                        if (diff[0] == 0 && ((diff[1] == 1 && diff[2] == 0) || diff[1] == 0)) {
                            irAServicio();
                        } else {
                            irAHome();
                        }
                        msg = "Servicio asignado correctamente.";
                    } else if (asignacion == 0) {
                        OperadoresSQLite osq = new OperadoresSQLite(getActivity());
                        osq.reduceCSV();
                        osq.cerrar();
                        msg = "NO SE PUDO ASIGNAR EL SERVICIO PORQUE YA SE ASIGNÓ A OTRO OPERADOR.";
                    } else if (asignacion == -2) {
                        OperadoresSQLite osq = new OperadoresSQLite(getActivity());
                        osq.reduceCSV();
                        osq.cerrar();
                        msg = "No se te puede asignar este servicio debido a que tienes un servicio asignado con menos de una hora de diferencia.";
                    } else {
                        msg = "Error. No se asignó el servicio.";
                        if (asignacion == -3) {
                            OperadoresSQLite osq1 = new OperadoresSQLite(getActivity());
                            osq1.reduceCSV();
                            osq1.cerrar();
                            msg = "Este servicio esta reservado con mas de 60 dias aun no puede asignarse.";
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Asignación de Servicio").setMessage(msg).setCancelable(true).setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    //Cierra la sesion y detiene el servicio de localizacion
                    OperadoresSQLite osq = new OperadoresSQLite(getActivity());
                    osq.logout();
                    osq.cerrar();
                    SrvPositioning.detiene(getActivity());
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    startActivity(i);
                }
            }
        });
        dialog.show();
    }
	
    /**
     * Because the dialog cannot be cancelled, Aceptar is its only exit, and that also swaps this
     * fragment for FragmentHome3.
     */
    public void Dialogo(String titulo, String msg) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg).setTitle(titulo).setCancelable(false).setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				irAHome();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    /**
     * Reloads the assigned services into respuesta and routes by the first row. Status 11 or 21
     * opens FragmentDesaforo when column 16 is above 0, else FragmentEnServicio, with tServicio
     * set to pickups when column 17 is 1. Any other status opens FragmentMapaServicio. Column 0
     * becomes the Home2 title. With no rows, nothing is replaced.
     */
    public void irAServicio(){
    	Fragment fragmentoUno = null;
    	String etiqueta;
    	Bundle fragmentArguments = new Bundle();
    	
    	//Argumentos basicos
    	fragmentArguments.putInt("ddonde",ddonde );
    	fragmentArguments.putString("unidad",unidad);
    	fragmentArguments.putString("operador",operador);
		
		//Argumentos extra
		fragmentArguments.putInt("opcion",0);
    	respuesta.parsea(funciones.misAsignados(unidad));
    	if(respuesta.ndatos>0){
    		String titulo = ""+respuesta.datos[0][0];
    		((Home2)getActivity()).setTitulo(titulo);
			if(respuesta.datos[0][15].equals("11") || respuesta.datos[0][15].equals("21")){
				//Identificadores del servicio
				String servicio = respuesta.datos[0][0];
				fragmentArguments.putString("servicio",servicio);
				
				// parseInt throws NumberFormatException if column 16 is not an integer.
				if(Integer.parseInt(respuesta.datos[0][16])>0){
					fragmentoUno = new FragmentDesaforo();
					etiqueta = "FragmentDesaforo";
				}
				else{
					//PickUp;
					if(respuesta.datos[0][17].equals("1")){
						fragmentArguments.putString("tServicio","pickups");
					}
					fragmentoUno = new FragmentEnServicio();
					etiqueta = "FragmentEnServicio";
				}
			}
			else{
				fragmentoUno = new FragmentMapaServicio();
				etiqueta = "FragmentMapaServicio";
			}
	    	//Añadir el fragmento al contenedor
			fragmentoUno.setArguments(fragmentArguments);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentoUno, etiqueta).commit();
    	}
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this stop, the 45-second timer would keep calling cargaServicios after the view
        // is destroyed.
        timerServicio.stop();
    }

    /**
     * tipou and bloqueado come from the activity's launch intent, not from this fragment's
     * arguments, and tipou defaults to 0. This fragment is removed in its own transaction before
     * FragmentHome3 replaces the container.
     */
    public void irAHome(){
    	Fragment fragmentoUno = null;	
    	fragmentoUno = new FragmentHome3();
    	Bundle fragmentArguments = new Bundle();
    	fragmentArguments.putInt("ddonde",ddonde );
		fragmentArguments.putString("unidad",unidad);
		fragmentArguments.putString("operador",operador);
		fragmentArguments.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
		fragmentArguments.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));
		fragmentoUno.setArguments(fragmentArguments);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction().remove(this).commit();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentoUno).commit();
    }
    
}

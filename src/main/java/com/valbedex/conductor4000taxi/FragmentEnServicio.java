/*
 * Runs the in-service screen for one assigned trip. onCreateView reads the trip from the fragment
 * arguments and may swap in a pending trip id from the local SQLite store. It then loads the
 * trip's settings (route, portals, lv10, hourly, taximeter, bahia, empresa) from the server when
 * online, or from locally stored extras when offline. The screen switches between an on-board
 * layout (goAbordo) and an at-stop layout (goEnEscala), both driven by the current stop (escala)
 * number. The stop and finish buttons first run validacionesPrevias on the UI thread, which
 * refreshes loc, and then run realizaUnaEscala or finalizaservicio on a new thread that reports
 * back through runOnUiThread. Fields such as servicio, nEscalaGlobal, respuesta, krData,
 * itemSelected and barProgressDialog are shared by all these paths, and the conectado flag,
 * re-read at each action, picks server or local storage.
 */
package com.valbedex.conductor4000taxi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEnServicio extends Fragment {
	View			rootView;
	/**
	 * Row index into the assigned-trips list loaded in onCreateView. ListaItemClickListener also
	 * overwrites it with the tapped row position, and the current value is forwarded to
	 * FragmentFinServicio.
	 */
	int				opcion;
	/**
	 * Passed unchanged to the MainCore, ServicioWeb and AuxMethods constructors and forwarded in
	 * every Bundle built for the next screen.
	 */
	int				ddonde;
	/**
	 * Trip id used in every query. onCreateView may replace it with a pending trip id, while
	 * IDSERVICIO keeps the value received in the arguments.
	 */
	String			servicio;
	String			unidad;
	String			kronosSelected	= "";
	String			operador;
	String			servicioPendiente;
	DatosSW			respuestaAux	= new DatosSW();
	Button			btnWaze;
	/**
	 * Person-row count, -1 when not given. It comes from the nKronos argument or, online for
	 * pickups, from the number of rows returned. It caps stops: a stop is allowed while the stop
	 * number is below nKronos - 1, and finishing happens at exactly nKronos - 1.
	 */
	int				nKronos			= -1;
	private TextView		tvlinea62;
	private TextView		tvlinea22;
	private TextView		tvlinea32;
	private TextView		tvlinea12;
	private TextView		tvlinea42;
	private TextView		tvlinea52;
	private TextView		tvlinea54;
	private TextView	tvDestinoS;
	private LinearLayout	lyDestino;
	private Button			btnDestino;
	MainCore			funciones;
	ServicioWeb			sw;
	Button				btnEsc;
	Button				btnFin;
	Button				btnRea;
	TextView			tvNEscala;
	String[]			datos;
	/**
	 * Person rows. For the desaforo list, column 2 is the row id and column 3 a type code ("1",
	 * "3" or "5") that selects the table updated on resume. For pickups, row nEscalaGlobal
	 * supplies the name, time, coordinates and references shown at the current stop.
	 */
	String[][]		krData;
	Chronometer		cro;
	ListView			listaDesaforo;
	DatosSW			respuesta		= new DatosSW();
	ArrayList<ItemDesaforo>	arrDesaforo		= new ArrayList<ItemDesaforo>();
	DesaforoCustomAdapter	adapter			= null;
	/**
	 * One flag per row of the desaforo list, reset to 0 when goEnEscala rebuilds the list and set
	 * to 1 when a row is tapped.
	 */
	int				items[];
	/**
	 * Position of the tapped person row, -1 while nothing is chosen; the resume handlers read
	 * krData at this index.
	 */
	int				itemSelected	= -1;
	/**
	 * Row view last marked as chosen, kept so the next tap can restore its icon and padding.
	 */
	View			antView			= null;
	/**
	 * Occupant count read from the oba column or the local extras; finishing is offered at stop
	 * nOBahia - 1.
	 */
	int				nOBahia			= 0;
	boolean			desaforo		= false;
	boolean			porHora			= false;
	boolean			taximetro		= false;
	boolean			tieneT3			= false;
	boolean			bahia			= false;
	boolean			pickups			= false;
	boolean			esruta			= false;
	boolean			eslevantado		= false;
	boolean			lv10			= false;
	int				empresa			= 1;
	/**
	 * Portal count from the nds column. Above zero it sets eslevantado, and goAbordo then hides
	 * the stop button once queEscala + 1 reaches it.
	 */
	int				numeroPortal	= 0;
	/**
	 * Value of the lv10 column. Any value above zero turns lv10 on, which only happens online
	 * because the offline branch never sets it.
	 */
	int				numerolv10		= 0;
	float			zoomlocal		= 12;
	float			ptcorrectivo		= 10;
	LinearLayout	lyNEscala;
	LinearLayout	lyPickups;
	LinearLayout	lyBahia;
	LinearLayout	lyRuta;
	LinearLayout	listaPadre;
	LinearLayout	listaPortal;
	String			coloniaGoogle		= "";
	String			delegacionGoogle	= "";
	/**
	 * latO and lonO are the origin of the leg being measured. They start from datos columns 6 and
	 * 7 and are replaced by the coordinates stored in call_eskm for the current stop before each
	 * distance request.
	 */
	String			lonO;
	String			latO;
	String			lonD;
	String			latD;
	/**
	 * Target for the navigation chooser, first from datos columns 35 and 36, later refreshed by
	 * ponUbicacionActualziada when the server returns both coordinates.
	 */
	private String	latWaze;
	private String	lonWaze;
	/**
	 * Pairs of id and label from obtenDatosLv10: the label is listed in the picker and the id is
	 * what setlv10 receives.
	 */
	private String[][]	lv10Array;
	TextToSpeech	ttobj;
	private ProgressBar	pbarProgreso	= null;
	private Conectividad checaConexion;
	private String complemento = "";
	private String msg = "";
	LocalizadorHome loch = null;
	Location loc = null;

	/**
	 * Progress dialog created on the UI thread by the stop and finish handlers and dismissed by
	 * the worker thread when its work ends.
	 */
	ProgressDialog barProgressDialog = null;
	boolean ejecutaEscala = false;
	/**
	 * True when the screen loaded a trip already closed locally, whose closing coordinates are on
	 * the device.
	 */
	boolean esPendiente = false;
	/**
	 * Online flag re-read from Conectividad at each action; it decides whether the server or the
	 * local SQLite store is used.
	 */
	boolean conectado = false;
	
	/**
	 * Connection kept open for the fragment's whole life and closed in onDestroyView. It serves
	 * the pending-trip lookup and the locally summed leg distances.
	 */
	OperadoresSQLite baseLocal;
	/**
	 * Short-lived connection: each use opens it, calls one or two methods, closes it and sets it
	 * back to null.
	 */
	OperadoresSQLite FuncionesLocales;
	
	/**
	 * Keeps goEnEscala from adding the portal lines more than once, since goEnEscala runs at every
	 * stop.
	 */
	private boolean listaunavez=true;
	/**
	 * Locally stored extras for this trip. Offline, column 2 gives the payment form, and columns
	 * 0, 1, 3, 4, 5 and 6 give the hourly, taximeter, route, portal, T3 and bahia settings.
	 */
	String[][] adicionales=null;
	

    /**
     * Trip id exactly as received in the arguments, before any pending-trip substitution;
     * abreLibro queries with it.
     */
    private String IDSERVICIO="";
    /**
     * Result of testAforoGenerico; the boarded-count confirmation in goAbordo only appears while
     * it is 0.
     */
    private int aforoGenerico=0;
    /**
     * When 1, the stop and resume buttons get other labels; their actions stay the same.
     */
    private int bambiaBoton=0;
    /**
     * Set when the finish flow starts. It makes validacionesPrevias send the first lv10 entry
     * without asking, and makes finalizaservicio store the "En domicilio" comment without a
     * picker.
     */
    private boolean finaliza=false;
    /**
     * Current stop number shared by the UI and worker threads. It is refreshed from the server or
     * the local store before each stop or finish, and raised by one after an offline record.
     */
    private int nEscalaGlobal=1;

    //auxiliares 
    AuxMethods am;
    OnNewLocationListener onNewLocationListener;
    /**
     * Adapter for the desaforo list. Each getView call inflates a fresh row instead of reusing
     * convertView, sets the icon only for a positive resource id, shows linea1 as the name and
     * always hides the row's edit field.
     */
    private class DesaforoCustomAdapter extends ArrayAdapter<ItemDesaforo> {
		Context					context;
		int						layoutResourceId;
		ArrayList<ItemDesaforo>	data	= new ArrayList<ItemDesaforo>();
		LinearLayout linearMain;
		public DesaforoCustomAdapter( Context context, int layoutResourceId, ArrayList<ItemDesaforo> data ) {
			super( context, layoutResourceId, data );
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View row = convertView;
			LayoutInflater inflater = ( (Activity) context ).getLayoutInflater();
			row = inflater.inflate( layoutResourceId, parent, false );
			ItemDesaforo item = data.get( position );
			if (item.image > 0){
				ImageView x = row.findViewById( R.id.imageDesaforo );
				x.setImageResource( item.image );
			}
			TextView line = row.findViewById( R.id.tvKronos );
			line.setText( item.linea1 );
			row.findViewById( R.id.etKronos ).setVisibility( View.GONE );
			return row;
		}
	}

	/**
	 * Marks the tapped row as chosen. The previous row goes back to the default icon, an emptied
	 * hidden field and 10 dp padding; the new row gets the check icon and 5 dp padding. Padding is
	 * density-scaled and rounded, so at density 2.0, 10 dp gives (int)(20 + 0.5) = 20 px and 5 dp
	 * gives 10 px.
	 */
	private class ListaItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			float scale = getResources().getDisplayMetrics().density;
			// The tapped position also becomes opcion, which is forwarded when the finish screen
			// opens.
			opcion = position;
			if (itemSelected > -1) {
				ImageView x = antView.findViewById( R.id.imageDesaforo );
				x.setImageResource( R.drawable.ic_kronosweb );
				antView.findViewById( R.id.etKronos ).setVisibility( View.GONE );
				( (EditText) antView.findViewById( R.id.etKronos ) ).setText( "" );
				int padding = (int) ( 10 * scale + 0.5f );
				antView.findViewById( R.id.lineraMainDesaforo2 ).setPadding(padding,padding,padding,padding);
			}
			ImageView x = view.findViewById( R.id.imageDesaforo );
			x.setImageResource( R.drawable.ic_okweb );
			view.findViewById( R.id.etKronos ).setVisibility( View.GONE );
			int padding = (int) ( 5 * scale + 0.5f );
			view.findViewById( R.id.lineraMainDesaforo2 ).setPadding(padding,padding,padding,padding);
			items[position] = 1;
			itemSelected = position;
			antView = view;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the screen in one pass. It picks which trip to show, reads its stop number and
		// settings, fills the labels from the assigned-trips row and wires every button.
		// getArguments must hold ddonde, unidad, operador, servicio and opcion, and all lookups
		// here run on the calling thread.
		rootView = inflater.inflate(R.layout.fragment_en_servicio, container, false );
		ddonde = getArguments().getInt("ddonde");
		unidad = getArguments().getString("unidad");
		operador = getArguments().getString("operador");
		servicio = getArguments().getString("servicio");
		servicioPendiente = getArguments().getString("servicioPendiente");
		opcion = getArguments().getInt("opcion");
		IDSERVICIO=servicio;
		baseLocal = new OperadoresSQLite(getActivity());


		btnDestino = rootView.findViewById(R.id.btnDestino);
		btnDestino.setVisibility( View.GONE );
		tvDestinoS = rootView.findViewById(R.id.tvDestinoS);
		lyDestino = rootView.findViewById(R.id.lyDestino);
		lyDestino.setVisibility(View.GONE);
		// A servicioPendiente other than "" or "0" wins; otherwise the local store is asked for a
		// pending id for servicio. For example, servicioPendiente "0" with dsPendiente returning
		// "" keeps servicio and leaves esPendiente false. A lookup that throws leaves both as they
		// were.
		if (servicioPendiente != null && ( servicioPendiente.equals("") || servicioPendiente.equals("0") )) {
			try {
				String dsPendiente = baseLocal.dsPendiente(servicio);
				if (!dsPendiente.equals("") && !dsPendiente.equals("0")) {
					servicio = dsPendiente;
					esPendiente = true;
				} else {
					esPendiente = false;
				}
			} catch (Exception e) {
			}
		} else if (servicioPendiente != null) {
			servicio = servicioPendiente;
			esPendiente = true;
		} else {
			// A missing servicioPendiente argument takes the same local lookup as "" or "0".
			try {
				String dsPendiente = baseLocal.dsPendiente(servicio);
				if (!dsPendiente.equals("") && !dsPendiente.equals("0")) {
					servicio = dsPendiente;
					esPendiente = true;
				} else {
					esPendiente = false;
				}
			} catch (Exception e) {
			}
		}

		if(esPendiente) {
			Toast.makeText(getActivity(),
					"Estas cargando un servicio previamente cerrado las coordenadas de cierre ya estan previamente almacenadas",
					Toast.LENGTH_LONG).show();
		}

		pbarProgreso = rootView.findViewById(R.id.barraProgreso);
		funciones = new MainCore(ddonde);
		sw = new ServicioWeb(ddonde);
		am = new AuxMethods(ddonde);
		int queEscala = 0;
		/**
		 * Determinamos si hay conexion.
		 */
		checaConexion = new Conectividad(getActivity());
		// Online, the server's stop number is also written to the local store, so a later offline
		// action starts from the last known stop; offline, the cached value is used.
		if (!checaConexion.verificaConexion()) {
			conectado = false;
			FuncionesLocales = new OperadoresSQLite(getActivity());
			queEscala = FuncionesLocales.queEscalaLocal(servicio);
			FuncionesLocales.cerrar();
			FuncionesLocales = null;

		} else {
			conectado = true;
			queEscala = funciones.queEscala(servicio);
			FuncionesLocales = new OperadoresSQLite(getActivity());
			FuncionesLocales.setEscala(servicio, queEscala + "");
			FuncionesLocales.cerrar();
			FuncionesLocales = null;

		}
		aforoGenerico = funciones.testAforoGenerico( servicio );
		bambiaBoton = funciones.cambiaBotonGenerico( servicio );
		lyNEscala = rootView.findViewById(R.id.lyNEscala);
		lyNEscala.setVisibility( View.VISIBLE );
		tvNEscala = rootView.findViewById( R.id.tvNEscala);
		tvNEscala.setText( "Escala actual: " + queEscala );

		Button btnMarcaCallcenter = rootView.findViewById(R.id.btnMarcaCallcenter);
		btnMarcaCallcenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the call center only when CALL_PHONE is granted. Otherwise it explains
				// why, requests the permission, and the user must tap again after granting it.
				int permissionCheck = ActivityCompat.checkSelfPermission(
						getActivity(), Manifest.permission.CALL_PHONE);
				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
					Log.d("CBX_debug", "No contamos con los permisos necesarios");
					Toast.makeText(getActivity(), "Concede los permisos necesarios para que la aplicacion funcione correctamente, es necesario el permiso para realizar llamadas", Toast.LENGTH_LONG).show();
					askPermissions();
				} else {
					String tel = "tel:" + "55500100";
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(tel));
					startActivityForResult(intent, 1024);
				}
			}
		});
		try {
			// Takes one last-known fix and stops the locator at once; the fix stays in loc for the
			// offline closing coordinates. If no fix exists, dereferencing loc throws, the rest of
			// the block is abandoned and the periodic timer is not started.
			loch = new LocalizadorHome(getActivity());
			loc = loch.getUltimaUbicacion();
			loch.detener();
			LatLng ubActual = new LatLng(loc.getLatitude(), loc.getLongitude());
			zoomlocal = zoomservicio( servicio );
			CameraUpdateFactory.newCameraPosition(
				new CameraPosition.Builder().target(ubActual).zoom( zoomlocal ).build());
			if(conectado ) {
                pintaRuta(ubActual);
            }
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					pintaRuta(ubActual);
				}
			};

			// Repeats the route refresh every 45000 ms until onDestroyView stops it.
			timerServicio = new UITimer(handler, runnable, 45000);
			timerServicio.start();

		} catch ( Exception e ) {}
		if ( getArguments().containsKey( "nKronos" ) ) {
			nKronos = getArguments().getInt( "nKronos" );
		}
		// tServicio picks the trip type: "desaforo" shows a selectable person list at stops and
		// "pickups" shows one pickup row per stop. A missing key leaves both false.
		desaforo = getArguments().containsKey( "tServicio" ) && getArguments().getString("tServicio").equals("desaforo");
		pickups = getArguments().containsKey( "tServicio" ) && getArguments().getString("tServicio").equals("pickups");
		// Online pickups replace nKronos with the number of pickup rows, so the stop limits follow
		// the server's list.
		if ( conectado && pickups ) {
			respuesta.parsea( funciones.obtenKronosPickups( servicio ) );
			nKronos = respuesta.ndatos;
			krData = respuesta.datos;
		}
		btnWaze = rootView.findViewById( R.id.btnMapaWazeEscala );
		btnWaze.setVisibility( View.GONE );
		btnEsc = rootView.findViewById( R.id.btnEscala );
		btnFin = rootView.findViewById( R.id.btnFinServicio );
		btnRea = rootView.findViewById( R.id.btnReanudar );
		cro = rootView.findViewById( R.id.chronometer1 );
		listaPortal = rootView.findViewById( R.id.lyPortal );

		listaPadre = rootView.findViewById( R.id.listPadreDesaforo2 );
		lyPickups = rootView.findViewById( R.id.lyPikupsEnServicio );
		lyBahia = rootView.findViewById( R.id.lyBahiaEnServicio );
		lyRuta = rootView.findViewById( R.id.lyRuta );

		FuncionesLocales = new OperadoresSQLite(getActivity());
		// Read before the online/offline split because, offline, the settings below and the
		// payment form in goAbordo come from these rows.
		DatosSW respuestali = FuncionesLocales.obtenAdicionales(servicio);
		FuncionesLocales.cerrar();
		FuncionesLocales = null;

		if(respuestali!=null && respuestali.ndatos>0) {
			adicionales = respuestali.datos;
		}

		/*
		 * Traemos las configuraciones dee este servicio.
		 */
		if (conectado) {
			/*
			  Misma si tiene ruta como el numero de portales.
			 */

			respuesta.parsea(sw.select("SELECT ruta,nds,lv10 FROM call_ds WHERE id='" + servicio + "'"));
			esruta = ((respuesta.ndatos > 0 && respuesta.datos[0][0].equals("1")));
			numeroPortal = respuesta.ndatos > 0 ? Integer.parseInt(respuesta.datos[0][1]) : 0;
			eslevantado = ((respuesta.ndatos > 0 && numeroPortal > 0));
			numerolv10 = respuesta.ndatos > 0 ? Integer.parseInt(respuesta.datos[0][2]) : 0;
			lv10 = ((respuesta.ndatos > 0 && numerolv10 > 0));

			respuesta.parsea(sw.select("SELECT xhora FROM call_ds WHERE id='" + servicio + "'"));
			porHora = ((respuesta.ndatos > 0 && respuesta.datos[0][0].equals("1")));
			// Company-level flags: tct turns on taximetro, tt3 turns on tieneT3 and idx becomes
			// empresa, which stays 1 when the join finds no row.
			respuesta.parsea(
					sw.select("SELECT ef.tct,ef.tt3,ef.idx FROM cbx_ef ef, call_ds ds WHERE ef.idx=ds.em and ds.id='" + servicio + "'"));
			taximetro = ((respuesta.ndatos > 0 && respuesta.datos[0][0].equals("1")));
			tieneT3 = ((respuesta.ndatos > 0 && respuesta.datos[0][1].equals("1")));
			if (respuesta.ndatos > 0) { empresa = Integer.parseInt(respuesta.datos[0][2]); }
			respuesta.parsea( sw.select( "SELECT oba FROM call_ds WHERE id='" + servicio + "'" ) );
			// bahia is on when oba is a positive number, and that number becomes nOBahia.
			bahia = ( respuesta.ndatos > 0 && Integer.parseInt( respuesta.datos[0][0] ) > 0 );
			if ( bahia ) {
				nOBahia = Integer.parseInt( respuesta.datos[0][0] );
			}
		} else {
			// Offline settings come from the locally stored extras; lv10 and empresa keep their
			// defaults of false and 1 because these rows carry neither.
			if(respuestali!=null && respuestali.ndatos>0) {
				esruta = ((respuestali.datos[0][3].equals("1")));
				numeroPortal = Integer.parseInt(respuestali.datos[0][4]);
				eslevantado = ((numeroPortal > 0));
				porHora = ((respuestali.datos[0][0].equals("1")));
				taximetro = ((respuestali.datos[0][1].equals("1")));
				tieneT3 = ((respuestali.datos[0][5].equals("1")));
				bahia = (Integer.parseInt(respuestali.datos[0][6]) > 0 );
				if(bahia){nOBahia=Integer.parseInt(respuestali.datos[0][6]);}
			}

		}

		/*
		 * Traemos los datos asignados a esta unidad ojo opcion debe coincidir siempre con el id de
		 * los datos que se reciban.
		 */
		if (conectado) {
			String asignados = funciones.misAsignados( unidad);
			respuesta.parsea( asignados );

		} else {
			FuncionesLocales = new OperadoresSQLite(getActivity());
			// Offline, the respuesta object itself is replaced by the local result, so later
			// parsea calls work on that new object.
			respuesta = FuncionesLocales.misAsignadosLocales();
			FuncionesLocales.cerrar();
			FuncionesLocales = null;
		}
		if ( respuesta.ndatos > 0 ) {

			// datos keeps the whole row for later use. Column 0 is the id given to the local stop
			// and finish records, columns 6 and 7 the start coordinates, column 15 the trip status
			// and columns 35 to 37 the destination.
			datos = respuesta.datos[opcion];

			tvlinea12 = rootView.findViewById( R.id.tvlinea12 );
			tvlinea12.setText( datos[12] );
			tvlinea62 = rootView.findViewById( R.id.tvlinea62 );
			// When column 8 is "0" the location line shows columns 1 and 2; otherwise it shows
			// columns 10 and 9, in that order.
			if (datos[8].equals("0")) {
				tvlinea62.setText(datos[1] + ", " + datos[2]);
			} else {
				tvlinea62.setText(datos[10] + ", " + datos[9]);
			}

			tvlinea22 = rootView.findViewById( R.id.tvlinea22 );
			tvlinea22.setText( datos[14] );
			tvlinea42 = rootView.findViewById( R.id.tvlinea42 );
			tvlinea42.setText( datos[13] );
			tvlinea52 = rootView.findViewById( R.id.tvlinea52 );
			tvlinea52.setText( datos[19] );
			tvlinea54 = rootView.findViewById( R.id.tvlinea54 );
			tvlinea54.setText( datos[20] );
			tvlinea32 = rootView.findViewById( R.id.tvlinea32 );
			tvlinea32.setText( datos[21] );

			latWaze = datos[35];
			lonWaze = datos[36];
			// Navigation chooser: item 0 opens Waze and item 1 Google Maps. Both use latWaze and
			// lonWaze as they are at tap time, so later refreshes take effect.
			btnDestino.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder alert;
							alert = new AlertDialog.Builder(getActivity());
							String[] items = {"Waze", "Google Maps"};
							alert.setTitle("Seleccione una aplicacion para navegar").setCancelable(false)
									.setNegativeButton("Cancelar",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
							alert.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										abreWaze(latWaze, lonWaze);
									}
									if (which == 1) {
										abreMaps(latWaze, lonWaze);
									}
								}
							});
							AlertDialog dialog = alert.create();
							dialog.show();
						}
					});
			try {
				// Destination controls appear only when both coordinates are non-empty. A row too
				// short to hold these columns throws and is only logged, leaving the controls
				// hidden.
				if (!datos[35].equals("") && !datos[36].equals("")) {
					btnDestino.setVisibility(View.VISIBLE);
					lyDestino.setVisibility(View.VISIBLE);
					tvDestinoS.setText(datos[37]);
				} else {
					btnDestino.setVisibility(View.GONE);
					lyDestino.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Restores the layout from the server's trip status: "11" opens on board and "21" at a
			// stop; any other status leaves the layout as inflated.
			if ( datos[15].equals( "11" ) ) {
				goAbordo();
			}else if ( datos[15].equals( "21" ) ) {
				goEnEscala();
			}

			// Start coordinates serve as the first leg's origin until finalizaservicio or
			// realizaUnaEscala find a stored stop point.
			latO = datos[6];
			lonO = datos[7];
			// Confirms the stop, then refreshes conectado and shows the progress dialog before
			// validation so that either outcome can dismiss it. validacionesPrevias runs on the UI
			// thread because it may show dialogs. Only on success does realizaUnaEscala run on a
			// new thread, and that method dismisses the dialog when it ends.
			btnEsc.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert;
						alert = new AlertDialog.Builder( getActivity() );
						alert.setTitle( "Realizar escala" ).setMessage( "¿Realmente quiere realizar la escala?" ).setCancelable( false )
							.setPositiveButton( "Si", new DialogInterface.OnClickListener() {
								public void onClick( final DialogInterface dialog, int id ) {
									if (!checaConexion.verificaConexion()) {
										conectado = false;
									}else{
										conectado = true;
									}
									barProgressDialog = new ProgressDialog(getActivity());
									barProgressDialog.setTitle("Procesando espere...");
									barProgressDialog.setMessage("Realizando escala ...");
									barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									barProgressDialog.setProgress(10);
									barProgressDialog.setMax(100);
									barProgressDialog.setCancelable(false);
									barProgressDialog.show();
									ejecutaEscala = false;
									if(validacionesPrevias()){
										new Thread(new Runnable() {
											public void run() {
												realizaUnaEscala();
											}
										}).start();
									}else{
										barProgressDialog.dismiss();
									}
								}
							} ).setNegativeButton( "No", new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id ) {}
							} );
						AlertDialog dialogo = alert.create();
						dialogo.show();
					}
				} );



			// bambiaBoton 1 changes the stop button's label to "Domicilio" and the resume button's
			// label to "Abordo".
			if(bambiaBoton==1){
				btnEsc.setText("Domicilio");
			}
			if(bambiaBoton==1){
				btnRea.setText("Abordo");
			}

			// Resumes the trip after a stop. Both branches require the GPS provider to be on and
			// then run up to three input checks: chosen person, bahia occupant name and route
			// occupant name. Each check can clear response, but pickups trips resume regardless.
			btnRea.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Conectividad checaConexion = new Conectividad(getActivity());
						if (!checaConexion.verificaConexion()) {

							// Offline branch: the resume is recorded only in the local store, with
							// the last known fix.
							conectado = false;

							/*
							 * Reanudando servicio solo localmente.
							 */

							String mensaje="Debe introducir el nombre de la persona que baja.";
							String encabezado="";
							/*
							 * Si no hay GPS cancela el proceso.
							 */
							LocationManager manager =(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
							if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								Dialogo("GPS", "El GPS o servicios de localización deben estar activados para usar esta aplicación.");

							}else {
								boolean response = true;
				//nivel1
								if ( desaforo && nKronos > 0 && !lv10) {
									// With a desaforo list a row must be chosen. Its type in
									// krData column 3 picks the table: "1" writes the stop number
									// into tele_ruta's order, while "3" and "5" stamp the stop
									// time and set cov to 2 in mesa_desaforo or mesa_aforo. The
									// list is then cleared.
									if ( itemSelected == -1 ) {
										encabezado="Debe seleccionar el nombre de la persona.";
										response = false;

									}else{
									try {
										int queEscala = funciones.queEscala( servicio );
										encabezado="Ok. Escala: " + queEscala ;
										if(krData[itemSelected][3].equals("1")){
											sw.insert("UPDATE tele_ruta SET orden='"+queEscala+"', fesc=NOW(), hesc=NOW() WHERE id='"+krData[itemSelected][2]+"'");
										}
										if(krData[itemSelected][3].equals("3")){
											sw.insert("UPDATE mesa_desaforo SET fesc=NOW(), hesc=NOW(),cov=2 WHERE id='"+krData[itemSelected][2]+"'");
										}
										if(krData[itemSelected][3].equals("5")){
											sw.insert("UPDATE mesa_aforo SET fesc=NOW(), hesc=NOW(),cov=2 WHERE id='"+krData[itemSelected][2]+"'");
										}
										adapter.clear();
									}catch (Exception e){}
									}
								}
				//nivel2
								if ( bahia && nOBahia > 0){

									try {
										// The occupant name goes into call_ds column t9, with the
										// stop number appended from stop 2 on: stop 1 writes t9
										// and stop 2 writes t92. Single quotes are doubled so the
										// name fits inside the quoted SQL literal.
										String bahia1 = ( (EditText) lyBahia.findViewById( R.id.etBahiaEnServicioOcu ) ).getText().toString();
										if(bahia1.equals("")){
											encabezado="Debe introducir el nombre de la persona que baja.";
											response=false;
										}else{
											//Buscamos siguiente escala.
											try {
												int queEscala = funciones.queEscala(servicio);
												encabezado="Ok. Escala: " + queEscala;
												String nEscala = "";
												if (queEscala > 1) {
													nEscala = ((queEscala) + "");
												}
												sw.insert("UPDATE call_ds SET t9" + nEscala + "='" + bahia1.replace("'", "''") + "' WHERE id='" + servicio + "'");
											}catch (Exception e){}
											response=true;
										}
									}catch (Exception e){
										response=false;
									}
								}
				//nivel3
								if ( esruta && !lv10 ) {
									// Same t9 naming for the route occupant; an empty name only
									// clears response and leaves the message unchanged.
									String ruta1 = ( (EditText) lyRuta.findViewById( R.id.etRuta ) ).getText().toString();
									if(ruta1.equals("")){
										response=false;
								}else{
									int queEscala = funciones.queEscala( servicio );
									mensaje="Ok. Escala: " + queEscala ;
									String nEscala="";
									if(queEscala>1){nEscala=((queEscala)+"");}
									sw.insert("UPDATE call_ds SET t9"+nEscala+"='"+ruta1.replace("'", "''")+"' WHERE id='"+servicio+"'");
									response=true;
								}
								} else {
									// Without a route check, the toast shows encabezado, the
									// message left by the person and bahia checks. For example, no
									// chosen person gives "Debe seleccionar el nombre de la
									// persona."
									mensaje=encabezado;
								}
								// reanudaLocal stores the resume coordinates and goAbordo switches
								// the screen back to the on-board layout.
								if(response || pickups) {
									LocalizadorHome loch = new LocalizadorHome(getActivity());
									Location loc = loch.getUltimaUbicacion();
									loch.detener();
									if(loc != null) {
										FuncionesLocales = new OperadoresSQLite(getActivity());
										FuncionesLocales.reanudaLocal(servicio, loc.getLatitude() + "", loc.getLongitude() + "");
										FuncionesLocales.cerrar();
										FuncionesLocales = null;
										goAbordo();
										mensaje = "Se reanudó el servició.";
									}else{

										Toast.makeText( getActivity(), "NO SE PUDO OBTENER LA UBICACIÓN ACTUAL, VERIFIQUE GPS, ESPERE O TRATE DESDE OTRO LUGAR.", Toast.LENGTH_LONG ).show();
									}
								}

								// The toast is shown on every path after the GPS check, including
								// when no fix was found.
								Toast.makeText( getActivity(), mensaje, Toast.LENGTH_LONG ).show();
							}
						}else{

							// Online branch: the same checks run, but the resume is sent to the
							// server through funciones.reanuda, which reports success as 1.
							conectado = true;
							//Si el GPS no esta encendido muestra el dialogo.

							/*
							 * Si no hay GPS cancela el proceso.
							 */
							LocationManager manager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
							if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
								Dialogo("GPS", "El GPS o servicios de localización deben estar activados para usar esta aplicación.");

							}else {

								boolean response = true;
								String mensaje = "Debe introducir el nombre de la persona que baja.";
								String complemento = "Debe seleccionar el nombre de la persona.";
								//nivel1
								if ( desaforo && nKronos > 0 && !lv10) {
									// In every no-selection case response ends false, so the code
									// below does not resume.
									if ( itemSelected == -1 ) {
										// When the first row has type "5", row 0 is preselected
										// and a dialog offers to resume with no one boarding. Its
										// "NO abordo" button records row 0 and resumes on the
										// server by itself, while "cancelar" does nothing.
										if ( krData[0][3].equals( "5" ) ) {
											itemSelected = 0;
											AlertDialog.Builder alert;
											alert = new AlertDialog.Builder(getActivity());
											alert.setCancelable(false);
											alert.setTitle("Servicio aforo");
											alert.setMessage("No seleccionaste al que aborda ");
											alert.setPositiveButton("cancelar", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											});
											alert.setNegativeButton("NO abordo", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													int queEscala = funciones.queEscala(servicio);
													if (krData[itemSelected][3].equals("1")) {
														sw.insert("UPDATE tele_ruta SET orden='" + queEscala + "', fesc=NOW(), hesc=NOW() WHERE id='" + krData[itemSelected][2] + "'");
													}
													if (krData[itemSelected][3].equals("3")) {
														sw.insert("UPDATE mesa_desaforo SET fesc=NOW(), hesc=NOW(),cov=2 WHERE id='" + krData[itemSelected][2] + "'");
													}
													if (krData[itemSelected][3].equals("5")) {
														sw.insert("UPDATE mesa_aforo SET fesc=NOW(), hesc=NOW(),cov=2 WHERE id='" + krData[itemSelected][2] + "'");
													}
													adapter.clear();
													LocalizadorHome loch = new LocalizadorHome(getActivity());
													Location loc = loch.getUltimaUbicacion();
													loch.detener();
													if (loc != null) {
														int resultado = funciones.reanuda(servicio, loc.getLatitude() + "", loc.getLongitude() + "");
														if (resultado == 1) {
															goAbordo();
														}
													} else {
														Toast.makeText(getActivity(), "NO SE PUDO OBTENER LA UBICACIÓN ACTUAL, VERIFIQUE GPS, ESPERE O TRATE DESDE OTRO LUGAR.", Toast.LENGTH_LONG).show();

													}

												}
											});
											alert.show();

										}
										response = false;

									} else {
										((EditText) antView.findViewById(R.id.etKronos)).getText().toString();
										int queEscala = funciones.queEscala(servicio);
										complemento = "Ok. Escala: " + queEscala;

										if (krData[itemSelected][3].equals("1")) {
											sw.insert("UPDATE tele_ruta SET orden='" + queEscala + "', fesc=NOW(), hesc=NOW() WHERE id='" + krData[itemSelected][2] + "'");
										}
										if (krData[itemSelected][3].equals("3")) {
											sw.insert("UPDATE mesa_desaforo SET fesc=NOW(), hesc=NOW(),cov=2 WHERE id='" + krData[itemSelected][2] + "'");
										}
										if (krData[itemSelected][3].equals("5")) {
											sw.insert("UPDATE mesa_aforo SET fesc=NOW(), hesc=NOW(),cov=2 WHERE id='" + krData[itemSelected][2] + "'");
										}
										adapter.clear();
										response = true;
									}
								} else {
									// Trips without a desaforo list pass this check with no
									// message.
									complemento = "";
									response = true;
								}

							//nivel2
								if ( bahia && nOBahia > 0 && !lv10 ) {
									// Unlike the offline branch, this check is skipped for lv10
									// trips.
									String bahia1 = ( (EditText) lyBahia.findViewById( R.id.etBahiaEnServicioOcu ) ).getText().toString();
									if(bahia1.equals("")){
										complemento="Debe introducir el nombre de la persona que baja.";
										response=false;
									}else{
										int queEscala = funciones.queEscala( servicio );
										complemento="Ok. Escala: " + queEscala ;
										String nEscala="";
										if(queEscala>1){nEscala=((queEscala)+"");}
										sw.insert("UPDATE call_ds SET t9"+nEscala+"='"+bahia1.replace("'", "''")+"' WHERE id='"+servicio+"'");
										response=true;
									}
								}
								//nivel2.5
								if ( esruta && !lv10 ) {
									String bahia1 = ( (EditText) lyRuta.findViewById( R.id.etRuta ) ).getText().toString();
									if(bahia1.equals("")){
										response=false;
									}else{
										int queEscala = funciones.queEscala( servicio );
										mensaje="Ok. Escala: " + queEscala ;
										String nEscala="";
										if(queEscala>1){nEscala=((queEscala)+"");}
										sw.insert("UPDATE call_ds SET t9"+nEscala+"='"+bahia1.replace("'", "''")+"' WHERE id='"+servicio+"'");
										response=true;
									}
								} else {
									// Without a route check, the toast shows complemento, the
									// result of the person and bahia checks.
									mensaje=complemento;
								}

								if(response ||pickups ) {
									// Reanudamos el servicio en el servidor
									LocalizadorHome loch = new LocalizadorHome(getActivity());
									Location loc = loch.getUltimaUbicacion();
									loch.detener();
									if(loc != null) {
										// Any result other than 1 keeps the at-stop layout and
										// reports the error.
										response = funciones.reanuda(servicio, loc.getLatitude() + "", loc.getLongitude() + "") == 1;
										if (response) {
											goAbordo();
											mensaje = "Se reanudó el servició.";
										} else {
											mensaje = "Error al reanudar";
										}
									}else{
										Toast.makeText( getActivity(), "NO SE PUDO OBTENER LA UBICACIÓN ACTUAL, VERIFIQUE GPS, ESPERE O TRATE DESDE OTRO LUGAR.", Toast.LENGTH_LONG ).show();
									}
								}

								Toast.makeText( getActivity(), mensaje, Toast.LENGTH_LONG ).show();
							}

						}


					}
				} );

			// Confirms the finish. Like the stop button, it then shows the progress dialog, sets
			// finaliza, validates on the UI thread and runs finalizaservicio on a new thread; any
			// exception in this handler is ignored.
			btnFin.setOnClickListener(
				new View.OnClickListener() {
					@Override public void onClick( View view ) {

						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setTitle("Fin de servicio")
								.setMessage("¿Realmente quiere registrar el fin del servicio?").setCancelable(true)
								.setPositiveButton("Si", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										try {
											if (!checaConexion.verificaConexion()) {
												conectado = false;
												// Offline with a known fix, the closing point is
												// stored locally through dejaDeGuardar before
												// validation. Without a fix the user is told the
												// closing coordinates are not kept, and the flow
												// continues.
												if (loc != null) {
													OperadoresSQLite db = new OperadoresSQLite(getActivity());
													String[] datosCierre = new String[5];
													datosCierre[0] = servicio;
													datosCierre[1] = loc.getLatitude() + "";
													datosCierre[2] = loc.getLongitude() + "";
													db.dejaDeGuardar(datosCierre);
													db.cerrar();
												} else {
													Toast.makeText(getActivity(), "No se pudo establecer la conexion con el servidor intenta mas tarde, adicionalmente no pudimos obtener tu ubicacion con el gps no se almacenan las coordenadas de cierre.", Toast.LENGTH_LONG).show();
												}
											} else {
												conectado = true;
											}
											barProgressDialog = new ProgressDialog(getActivity());
											barProgressDialog.setTitle("Procesando espere...");
											barProgressDialog.setMessage("Finalizando servicio ...");
											barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
											barProgressDialog.setProgress(10);
											barProgressDialog.setMax(100);
											barProgressDialog.setCancelable(false);
											barProgressDialog.show();
											ejecutaEscala = false;
											finaliza = true;
											if (validacionesPrevias()) {
												new Thread(new Runnable() {
													public void run() {
														finalizaservicio();
													}
												}).start();
											} else {
												barProgressDialog.dismiss();
											}
											dialog.cancel();
										} catch (Exception e) {}
									}
								})
								.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
							AlertDialog alert = builder.create();

							alert.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} );

				// Opens the read-only checklist built by abreLibro.
				Button libro=rootView.findViewById(R.id.btnLibro);
				libro.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						abreLibro();
					}
				});

		}//if respuesta.ndatos>0
		return rootView;
	}


	//abre google maps para navegar
	private void abreMaps(String lat, String lon)
	{
		// Starts turn-by-turn navigation in the Google Maps app by limiting the intent to that
		// package. Any failure opens the app's store page instead, and a failure there is not
		// caught.
		try
		{

			String url = "google.navigation:q="+lat+","+lon ;
			Uri gmmIntentUri = Uri.parse(url);
			Intent mapaIntent = new Intent(Intent.ACTION_VIEW,gmmIntentUri);
			mapaIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapaIntent);
		}
		catch (Exception e)
		{
			//Si la aplicación no esta instalada, buscamos en google play las aplicaciones relacionadas
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
		}
	}

	//abre Waze
	private void abreWaze(String lat, String lon)
	{
		// Only ActivityNotFoundException, thrown when no app handles the Waze URI, leads to the
		// store page; other exceptions reach the dialog click.
		try
		{
			String url = "waze://?ll="+lat+","+lon +"&navigate=yes";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e)
		{
			//Si la aplicación no esta instalada, mandamos a la googleplay para su descarga
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
		}
	}

	/**
	 * Requests CALL_PHONE with request code 1; the call button must be tapped again once it is
	 * granted.
	 */
	protected void askPermissions() {
		String[] permissions = {
				"android.permission.CALL_PHONE"
		};
				ActivityCompat.requestPermissions(
					getActivity(),
					permissions,
					1
			);
		}
	/**
	 * Shows a read-only checklist for the trip queried by the original argument id. Column 0 of
	 * the first row titles the dialog, and columns 1 to 11 each check one box when equal to 1.
	 * Every flag must parse as an integer, and the dialog appears only when at least one row came
	 * back.
	 */
	private void abreLibro(){

		respuestaAux.parsea(funciones.datosOperacion(IDSERVICIO));
		if(respuestaAux.datos!=null && respuestaAux.datos.length>0 ) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.doperacion);
			dialog.setTitle(respuestaAux.datos[0][0]);

			if (Integer.parseInt(respuestaAux.datos[0][1]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkpeaje)).setChecked(true);
			}
			dialog.findViewById(R.id.chkpeaje).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][2]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkesta)).setChecked(true);
			}
			dialog.findViewById(R.id.chkesta).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][3]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkvalee)).setChecked(true);
			}
			dialog.findViewById(R.id.chkvalee).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][4]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkfolio)).setChecked(true);
			}
			dialog.findViewById(R.id.chkfolio).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][5]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chksaldo)).setChecked(true);
			}
			dialog.findViewById(R.id.chksaldo).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][6]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkcamioneta)).setChecked(true);
			}
			dialog.findViewById(R.id.chkcamioneta).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][7]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chknoempleado)).setChecked(true);
			}
			dialog.findViewById(R.id.chknoempleado).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][8]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkccostos)).setChecked(true);
			}
			dialog.findViewById(R.id.chkccostos).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][9]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkdepartamento)).setChecked(true);
			}
			dialog.findViewById(R.id.chkdepartamento).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][10]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkextencion)).setChecked(true);
			}
			dialog.findViewById(R.id.chkextencion).setEnabled(false);

			if (Integer.parseInt(respuestaAux.datos[0][11]) == 1) {
				((CheckBox) dialog.findViewById(R.id.chkcierre)).setChecked(true);
			}
			dialog.findViewById(R.id.chkcierre).setEnabled(false);

			Button cerrar = dialog.findViewById(R.id.btnOkServicio);
			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}

	}

	/**
	 * Records the trip's end on a worker thread and moves to the finish screen. It checks the
	 * occupant name and refreshes nEscalaGlobal. Then it either sends the end point with the
	 * routes distance and the local distance to the server or, offline, stores it locally. UI
	 * changes go back through runOnUiThread.
	 */
	public void finalizaservicio(){
		final Activity actividad = getActivity(); // the close screen may replace this fragment before its toast runs
		boolean ok=true;
        msg = "";
		// The last occupant's name is written to t9, suffixed with the stop number plus one from
		// stop 2 on, so stop 2 writes t93 and stops 0 and 1 write t9. An empty name stops the
		// finish, and its message is shown below.
		if ( bahia && !lv10 ) {
			String bahia1 = ( (EditText) lyBahia.findViewById( R.id.etBahiaEnServicioOcu ) ).getText().toString();
			if(bahia1.equals("")){
				ok=false;
				msg = "Debe introducir el nombre de la persona que baja.";
			}else{
				try {
					int queEscala = funciones.queEscala(servicio);
					msg = "Ok. Escala: " + queEscala;
					String nEscala = "";
					if (queEscala > 1) {
						nEscala = ((queEscala + 1) + "");
					}
					sw.insert("UPDATE call_ds SET t9" + nEscala + "='" + bahia1.replace("'", "''") + "' WHERE id='" + servicio + "'");
				}catch (Exception e){}
			}
		}

		if(ok) {
			// The stop number is refreshed from the server and cached locally, or read from the
			// cache offline, because the origin lookup and the records below are keyed by it.
			if(conectado){
                nEscalaGlobal = funciones.queEscala( servicio );
					FuncionesLocales = new OperadoresSQLite(getActivity());
					FuncionesLocales.setEscala(servicio, nEscalaGlobal + "");
					FuncionesLocales.cerrar();
					FuncionesLocales = null;
			}else{
				//Recuperamos el nEscalaGlobal para reanudar el servicio desde el dispositivo
				FuncionesLocales = new OperadoresSQLite(getActivity());
				nEscalaGlobal = FuncionesLocales.queEscalaLocal(servicio);
				FuncionesLocales.cerrar();
				FuncionesLocales = null;
			}

            // loc was refreshed by validacionesPrevias; without a fix nothing is recorded.
            if (loc == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "NO SE PUDO OBTENER LA UBICACIÓN ACTUAL, VERIFIQUE GPS, ESPERE O TRATE DESDE OTRO LUGAR.", Toast.LENGTH_LONG).show();
                        barProgressDialog.dismiss();
                    }
                });
            } else {

                    if (conectado) {
                        if (esPendiente) {
                            getDireccion(loc.getLatitude(), loc.getLongitude());
                        } else {
                            getDireccion(loc.getLatitude(), loc.getLongitude());
                        }
                            List<Address> direccion = getDireccion(loc.getLatitude(), loc.getLongitude());
                            // From the first stop on, the origin becomes the coordinates stored
                            // for the current stop in call_eskm, so the distance covers only the
                            // last leg. With no stored row, the earlier latO and lonO remain.
                            if (nEscalaGlobal > 0) {
                                String sql = "SELECT lat, lon FROM call_eskm WHERE ds='" + servicio + "' and escala='" + nEscalaGlobal + "'";
                                Log.i("CBX_debug", sql);
                                String textoOrigen = sw.select(sql);
                                Log.i("TEXTO", sql);
                                respuesta.parsea(textoOrigen);
                                if (respuesta.ndatos > 0) {
                                    latO = respuesta.datos[0][0];
                                    lonO = respuesta.datos[0][1];
                                }

                            }
                            Log.d("ESCALA", "Fin de servicio Escala: " + nEscalaGlobal + " coordenadas previas=(" + latO + "," + lonO + ")");
                            Log.d("ESCALA", "Fin de servicio Escala: " + nEscalaGlobal + " coordenadas actuales=(" + loc.getLatitude() + "," + loc.getLongitude() + ")");

                            // Locally summed distance for this leg; if the lookup throws it stays
                            // 0 and is replaced below by the routes figure.
                            double distancia_hc = 0.0;
                            try {
                                distancia_hc = baseLocal.getDistanciaLocal(servicio, nEscalaGlobal + "");
                            } catch (Exception e) {
                                Log.d("Coordenadas", "fallo la suma de coordenadas tomemos lo que google nos dio");
                            }
                            String salidaHttp = sw.getRoutesGoogle(latO, lonO, "" + loc.getLatitude(), "" + loc.getLongitude());
                            try {
                                JSONObject jsonData = new JSONObject(salidaHttp);
                                JSONArray jsonRoutes = jsonData.getJSONArray("routes");
                                // Keeps the shortest distance in meters among all returned routes,
                                // using only the first leg of each; route 0 always sets the
                                // starting value.
                                double distanciaCorta = 0;
                                /* Recorremos todas las rutas */
                                for (int i = 0; i < jsonRoutes.length(); i++) {
                                    JSONObject route = jsonRoutes.getJSONObject(i);
                                    JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
                                    JSONObject steps_distance = leg.getJSONObject("distance");
                                    JSONObject steps_duration = leg.getJSONObject("duration");

                                    if (i == 0 || steps_distance.getInt("value") < distanciaCorta) {
                                        /*
                                        Si es la primer ruta analizada o la distancia es menor la guardamos.*/
                                        distanciaCorta = steps_distance.getDouble("value");
                                        steps_duration.getString("text");
                                    }
                                }

                                // Converts meters to kilometers rounded to two decimals: 12345 m
                                // gives Math.round(1234.5) = 1235, which becomes 12.35 km.
                                double dg_hc = Math.round(distanciaCorta / 10) / 100.0;
                                Log.d("ESCALA", "Fin de servicio google dice: " + dg_hc);

                                String dgs_hc = dg_hc + "";
                                // A four-character value such as "12.3" is padded to "12.30";
                                // "1.5" has three characters and is left as it is.
                                if (dgs_hc.length() == 4) {
                                    dgs_hc = dgs_hc + "0";

                                }
                                Direccion dg = new Direccion(direccion);
                                coloniaGoogle = dg.getColonia();
                                delegacionGoogle = dg.getDelegacion();
                                // A zero local distance, from a failed lookup or no stored points,
                                // falls back to the routes distance.
                                if(distancia_hc==0){
                                    distancia_hc=dg_hc;
                                }

                                // The server answers 1 on success and -5 when the close time would
                                // be earlier than the trip's; any other value is shown after the
                                // generic error text.
                                int resultado_hc = funciones.finServicio(servicio, loc.getLatitude() + "", loc.getLongitude() + "", "", "0", "0", coloniaGoogle, delegacionGoogle, nEscalaGlobal + "", dgs_hc, distancia_hc + "");

                                msg = "Error al registrar el destino final. " + resultado_hc;

                                if (resultado_hc == 1) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For desaforo and pickups trips, the next available
                                            // person row gets order nEscalaGlobal + 1.
                                            if ((desaforo || pickups) && nKronos > 0) {
                                                respuesta.parsea(funciones.obtenKronosDisponibles(servicio));
                                                if (respuesta.ndatos > 0) {
                                                    sw.insert("UPDATE tele_ruta SET orden='" + (nEscalaGlobal + 1) + "' WHERE id='" + respuesta.datos[0][2] + "'");
                                                }
                                            }
                                            barProgressDialog.dismiss();

                                            // The finish comment is stored as "En domicilio"
                                            // automatically for lv10 trips when empresa is 405 and
                                            // whenever finaliza is set; otherwise the user picks
                                            // one of three reasons. The comment is keyed by
                                            // nEscalaGlobal + 1.
                                            if (lv10 && empresa == 405) {
                                                funciones.comentaEscala(servicio, "En domicilio", ((nEscalaGlobal + 1) + ""));
                                            } else if(finaliza){
                                                funciones.comentaEscala(servicio, "En domicilio", ((nEscalaGlobal + 1) + ""));
                                            }else {
                                                final String[] items = { "A petición del usuario","En domicilio", "Error de escala" };
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setTitle("Captura comentario");
                                                builder.setCancelable(false);
                                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int item) {
                                                        String motivo = items[item];
                                                        //Finalizamos el servicio habiendo seleccionado el motivo
                                                        funciones.comentaEscala(servicio, motivo, ((nEscalaGlobal + 1) + ""));
                                                    }
                                                });
                                                builder.show();
                                            }

                                            // Hands the trip on to FragmentFinServicio with the
                                            // possibly substituted servicio, the current opcion
                                            // and nKronos.
                                            Bundle args = new Bundle();
                                            args.putInt("ddonde", ddonde);
                                            args.putString("unidad", unidad);
                                            args.putString("operador", operador);
                                            args.putInt("opcion", opcion);
                                            args.putString("servicio", servicio);
                                            args.putInt("nKronos", nKronos);

                                            Fragment newFragment = new FragmentFinServicio();
                                            newFragment.setArguments(args);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.content_frame, newFragment, "FragmentFinServicio")
                                                    .commit();
                                        }
                                    });

                                    // msg is read when the toast task below runs, which is after
                                    // this assignment, so this is the text shown.
                                    msg = "Destino final registrado";

                                }else if(resultado_hc==-5){
                                    msg = "NO PUEDES CERRAR EL SERVICIO CON FECHA Y HORA MENOR A LA DEL SERVICIO";
                                }
                                actividad.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(actividad, msg, Toast.LENGTH_LONG).show();
                                        barProgressDialog.dismiss();
                                    }
                                });

                        } catch ( JSONException e ) {
                                // An unreadable routes response records nothing; the user gets a
                                // server error toast and the final dismiss closes the dialog.
                                e.printStackTrace();
                                actividad.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(actividad, "OCURRIO UN ERROR AL RECIBIR LOS DATOS DEL SERVIDOR INTENTA MAS TARDE.", Toast.LENGTH_LONG).show();
                                    }
                                });
                        }
				} else {
						// Offline finish: the end point and leg origin are stored locally under
						// datos[0], and the stop number is raised by one and cached. The screen
						// then moves to FragmentFinServicio without any server call.
						FuncionesLocales = new OperadoresSQLite( getActivity() );
						FuncionesLocales.finalizaLocal( datos[0], loc.getLatitude() + "", loc.getLongitude() + "",nEscalaGlobal +"",latO+"",lonO+"" );
						nEscalaGlobal++;
						FuncionesLocales.setEscala( servicio, nEscalaGlobal + "" );
						FuncionesLocales.cerrar();
						FuncionesLocales = null;
                        msg = "Destino final registrado";
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								barProgressDialog.dismiss();
								Bundle args = new Bundle();
								args.putInt("ddonde", ddonde);
								args.putString("unidad", unidad);
								args.putString("operador", operador);
								args.putInt("opcion", opcion);
								args.putString("servicio", servicio);
								args.putInt("nKronos", nKronos);
								Fragment newFragment = new FragmentFinServicio();
								newFragment.setArguments(args);
								getActivity().getSupportFragmentManager().beginTransaction()
										.replace(R.id.content_frame, newFragment, "FragmentFinServicio")
										.commit();

							}
						});
						actividad.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(actividad, msg, Toast.LENGTH_LONG).show();
								barProgressDialog.dismiss();
							}
						});
					}//Fin if conectado
			}
		}else{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					barProgressDialog.dismiss();
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}
		// Dialog.dismiss can be called from this worker thread because it hands itself to the
		// dialog's own thread; this closes the dialog on every path.
		barProgressDialog.dismiss();
	}
	/**
	 * In order, stops the periodic timer, closes the long-lived database connection and detaches
	 * the location listener, all within one try.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			timerServicio.stop();
			if (baseLocal!=null) {
				baseLocal.cerrar();
				baseLocal=null;
			}
			ReceiverPositioningAlarm.clearOnNewLocationListener(onNewLocationListener);
    	}catch(Exception e){}
	}


	/**
	 * Runs on the UI thread before a stop or finish. It returns false when the GPS provider is off
	 * (after showing a dialog) or the locator throws; otherwise it refreshes loc, which may still
	 * be null and is checked by the worker. For lv10 trips it also records who asks for the stop,
	 * but its picker does not block, so the caller's worker thread can start before a choice is
	 * made.
	 */
	public boolean validacionesPrevias(){
		//Comprobamos la existencia de GPS
		boolean status;
		boolean hayDatos = true;
		boolean mostrar = false;
		try {
			LocationManager manager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Dialogo("GPS","El GPS o servicios de localización deben estar activados para usar esta aplicación.");
				status = false;
			}else{
                try {
					loch = new LocalizadorHome(getActivity());
					loc= loch.getUltimaUbicacion();
					loch.detener();
                    status = true;
                }catch (Exception e){
					e.printStackTrace();
					Log.d("localizador", "Error en escala: " + e);
					Toast.makeText(getActivity(), "Ocurrio un problema con tu servicio gps intentalo nuevamente", Toast.LENGTH_LONG).show();
					status = false;
				}

			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		try {
			//Comprueba si el servicio es de LV 10 y obtiene quien solicita ascenso/escala
			if (lv10) {
				// The two lv10 branches differ only in the dialog title, chosen by whether empresa
				// is 405.
				if(empresa==405){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Quien solicita escala").setCancelable(false);
					String[] items = null;
					try {
						// Each row gives an id in column 0 and a label in column 1; with no rows,
						// items is empty, hayDatos is false and no picker is shown.
						respuesta.parsea(funciones.obtenDatosLv10(servicio));
						lv10Array = new String[respuesta.ndatos][2];
						items = new String[respuesta.ndatos];
						if (respuesta.ndatos > 0) {
							for (int i = 0; i < respuesta.ndatos; i++) {
								lv10Array[i][0] = respuesta.datos[i][0];
								lv10Array[i][1] = respuesta.datos[i][1];
								items[i] = respuesta.datos[i][1];
							}
						} else {
							hayDatos = false;
						}
					} catch (Exception e) {}

					// When finishing, the first entry is sent without asking; with no entries the
					// array access throws and is ignored.
					if(finaliza){
						try {
							funciones.setlv10(servicio, lv10Array[0][0]);
						}catch(Exception e){}
					}else{
						mostrar = hayDatos;
					}
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							funciones.setlv10(servicio, lv10Array[which][0]);
						}
					});
					AlertDialog dialog = builder.create();
					if (mostrar) {
						dialog.show();
					}
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Quien desciende").setCancelable(false);
					String[] items = null;
					try {
						respuesta.parsea(funciones.obtenDatosLv10(servicio));
						lv10Array = new String[respuesta.ndatos][2];
						items = new String[respuesta.ndatos];
						if (respuesta.ndatos > 0) {
							for (int i = 0; i < respuesta.ndatos; i++) {
								lv10Array[i][0] = respuesta.datos[i][0];
								lv10Array[i][1] = respuesta.datos[i][1];
								items[i] = respuesta.datos[i][1];
							}
						} else {
							hayDatos = false;
						}
					} catch (Exception e) {}

					if(finaliza){
						try {
							funciones.setlv10(servicio, lv10Array[0][0]);
						}catch(Exception e){}
					}else{
						mostrar = hayDatos;
					}
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							funciones.setlv10(servicio, lv10Array[which][0]);
						}
					});
					AlertDialog dialog = builder.create();
					if (mostrar) {
						dialog.show();
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Records one stop on a worker thread. It refreshes nEscalaGlobal and refuses when the stop
	 * limits are reached. Otherwise it either sends the stop to the server with its routes and
	 * local leg distances, or stores it locally. Every path ends by dismissing the progress dialog
	 * on the UI thread.
	 */
	public void realizaUnaEscala(){
		try {
			//Obtenemos el número de escala
			if (conectado) {
				nEscalaGlobal = funciones.queEscala(servicio);
				FuncionesLocales = new OperadoresSQLite(getActivity());
				FuncionesLocales.setEscala(servicio, nEscalaGlobal + "");
				FuncionesLocales.cerrar();
				FuncionesLocales = null;
			} else {
				FuncionesLocales = new OperadoresSQLite(getActivity());
				nEscalaGlobal = FuncionesLocales.queEscalaLocal(servicio);
				FuncionesLocales.cerrar();
				FuncionesLocales = null;
			}
				int numero = nEscalaGlobal;
				// Stop numbers above 2 are refused outright.
				if(numero>2){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "YA NO PUEDE HACER MAS ESCALAS. DEBE TERMINAR EL SERVICIO.", Toast.LENGTH_LONG).show();
						}
					});
				}else {
					// Desaforo, pickups and bahia trips are refused unless their own allowance
					// holds: the stop number below nKronos - 1 or below nOBahia - 1. lv10 trips
					// with empresa 405 are never refused here. For example, a desaforo trip with
					// nKronos 4 may stop at number 2 (2 < 3), but not with nKronos 3. Other trips
					// pass, since numero is at most 2 in this branch.
					if ((desaforo || pickups || bahia || numero >= 3) && !((desaforo || pickups) && nKronos > 0 && numero < nKronos - 1) && !(bahia && nOBahia > 0 && numero < nOBahia - 1) && !(lv10 && empresa == 405)) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "YA NO PUEDE HACER MAS ESCALAS. DEBE TERMINAR EL SERVICIO.", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						if(loc==null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "NO SE PUDO OBTENER LA UBICACIÓN ACTUAL, VERIFIQUE GPS, ESPERE O TRATE DESDE OTRO LUGAR.", Toast.LENGTH_LONG).show();
								}
							});
						}else {
							if (conectado) {
								List<Address> direccion = getDireccion(loc.getLatitude(), loc.getLongitude());
								// As in finalizaservicio, the origin switches to the coordinates
								// stored for the current stop, so only the last leg is measured.
								if (nEscalaGlobal > 0) {
									//Ya hay un origen ?
									String sql = "SELECT lat, lon FROM call_eskm WHERE ds='" + servicio + "' and escala='" + nEscalaGlobal + "'";
									Log.i("SQL", sql);
									String textoOrigen = sw.select(sql);
									Log.i("TEXTO", sql);
									respuesta.parsea(textoOrigen);
									if (respuesta.ndatos > 0) {
										latO = respuesta.datos[0][0];
										lonO = respuesta.datos[0][1];
									}

								}
								Log.i("ESCALA", "Pedimos distancia a google (" + latO + "," + lonO + ") - (" + loc.getLatitude() + "," + loc.getLongitude() + ") ");

								String salidaHttp = sw.getRoutesGoogle(latO, lonO, "" + loc.getLatitude(), "" + loc.getLongitude());
								Log.i("ESCALA", "Tambien pedimos distancia al telefono Id=" + servicio + " ES=" + nEscalaGlobal);
								// Distance summed on the device for the same leg. Unlike in
								// finalizaservicio, an exception here ends the stop with the
								// generic error toast.
								double distanciaCalculada = baseLocal.getDistanciaLocal(servicio, nEscalaGlobal + "");
								try {
									JSONObject jsonData = new JSONObject(salidaHttp);
									JSONArray jsonRoutes = jsonData.getJSONArray("routes");
									// Same shortest-route choice as in finalizaservicio: the
									// smallest first-leg distance among all routes, in meters.
									double distanciaCorta = 0;
									/* Recorremos todas las rutas */
									for (int i = 0; i < jsonRoutes.length(); i++) {
										JSONObject route = jsonRoutes.getJSONObject(i);
										JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
										JSONObject steps_distance = leg.getJSONObject("distance");
										JSONObject steps_duration = leg.getJSONObject("duration");
										if (i == 0 || steps_distance.getInt("value") < distanciaCorta) {
											/*
											Si es la primer ruta analizada o la distancia es menor la guardamos.*/
											distanciaCorta = steps_distance.getDouble("value");
											steps_duration.getString("text");
										}
									}

									// Same meter-to-kilometer rounding and four-character padding
									// as in finalizaservicio: 12300 m gives 12.3, which is padded
									// to "12.30".
									double dg = Math.round( distanciaCorta/10 )/ 100.0;
									Log.i("ESCALA", "Se obtuvo el siguiente kilometraje por google: " + dg);
									String dgs = dg + "";
									if (dgs.length() == 4) {
										Log.i("ESCALA", "Se cumple un if extraño...: " + dgs);
										dgs = dgs + "0";
										Log.i("ESCALA", "Asi queda despues de modificarlo...: " + dgs);
									}
									Direccion dgalver = new Direccion(direccion); //Formateo
									coloniaGoogle = dgalver.getColonia();
									delegacionGoogle = dgalver.getDelegacion();
									Log.i("ESCALA", "Intentemos guardar Dg=" + dgs + " Dc=" + distanciaCalculada);
									// The server answers 1 on success; -1 to -4 get an explanation
									// appended to the toast.
									int resultado = funciones.escala(servicio, loc.getLatitude() + "", loc.getLongitude() + "", "", "0", "0", coloniaGoogle, delegacionGoogle, nEscalaGlobal + "", dgs, distanciaCalculada + "");
									msg = "Error al registrar la escala reintenta o reinicia la aplicacion. " + resultado;
									if (resultado == 1) {
										// the stop just recorded; goEnEscala below raises nEscalaGlobal before a comment is picked
										final String nEscalaHecha = (nEscalaGlobal + 1) + "";

										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// For lv10 trips with empresa 405, the user gives
												// the stop's reason. "Error de escala" deletes the
												// stop through borraescala; the other choices store
												// the comment, and "A petición del usuario" also
												// calls regresaPasajero. The at-stop layout is
												// applied at once and again after some choices.
												if (empresa == 405 && lv10) {
													final String[] items = { "A petición del usuario","En domicilio", "Error de escala" };
													AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
													builder.setTitle("Motivo de la escala");
													builder.setCancelable(false);
													builder.setItems(items, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int item) {
															String motivo = items[item];
															if(item==2){
																funciones.borraescala(servicio);
																goEnEscala();
															}else{
																funciones.comentaEscala(servicio, motivo, nEscalaHecha);
																if(item==0){
																	funciones.regresaPasajero(servicio);
																	goEnEscala();
																}
															}
														}
													});
													builder.show();
													goEnEscala();
												} else {
													// Other trips only attach the chosen comment to the
													// stop just recorded.
													final String[] items = { "A petición del usuario","En domicilio", "Error de escala" };
													AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
													builder.setTitle("Captura comentario");
													builder.setCancelable(false);
													builder.setItems(items, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int item) {
															//Get the selected motivo value
															String motivo=items[item];
															funciones.comentaEscala(servicio, motivo, nEscalaHecha);
														}
													});
													builder.show();
													goEnEscala();
												}
											}
										});
										msg = "Escala realizada";
									}

									//Si es negativo no se recibe el dato con costo
									if (resultado == -3) { complemento = " T3, no se puede obtener costo"; } else if (resultado == -4) { complemento = " T1,T2 no se puede obtener costo"; } else if (resultado == -1) {	complemento = " No se pudo obtener informacion sobre tu escala actual vuelve a intentarlo"; } else if (resultado == -2) { complemento = " kilometros fijos, no hay definida relacion KM costo para esta empresa (" + distanciaCalculada + " KM [" + dgs + " KM])";}
									// For -2 the toast also shows both distances, the local sum
									// first and the routes figure in brackets.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), msg+complemento, Toast.LENGTH_LONG).show();
										}
									});
								} catch (JSONException e) {
									Log.i("ESCALA", "Error guardando escala");
									e.printStackTrace();
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), "OCURRIO UN ERROR AL RECIBIR LOS DATOS DEL SERVIDOR INTENTA MAS TARDE.", Toast.LENGTH_LONG).show();
										}
									});
								}
							} else {
								// Offline stop: stored under datos[0] with the leg origin, then
								// the stop number is raised by one and cached so the next offline
								// action sees it.
								FuncionesLocales = new OperadoresSQLite(getActivity());
								FuncionesLocales.escalaLocal(datos[0], loc.getLatitude() + "", loc.getLongitude() + "",nEscalaGlobal +"",latO+"",lonO+"" );
								nEscalaGlobal = nEscalaGlobal + 1;
								FuncionesLocales.setEscala(servicio, nEscalaGlobal + "");
								FuncionesLocales.cerrar();
								FuncionesLocales = null;

								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										goEnEscala();
									}
								});
								msg = "Escala realizada";

							}
						}
					}
				}

		} catch (Exception e) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "OCURRIO UN ERROR AL INTENTAR HACER LA ESCALA.", Toast.LENGTH_LONG).show();
				}
			});
			e.printStackTrace();
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				barProgressDialog.dismiss();
			}
		});
	}
		/**
		 * Stops and releases the text-to-speech engine, if one was created, whenever the fragment
		 * pauses.
		 */
		@Override
	public void onPause() {
		if(ttobj !=null){
			ttobj.stop();
			ttobj.shutdown();
		}
		super.onPause();
	}
	//Cuando se reaunda un servicio
	public void goAbordo() {

		// Switches to the on-board layout. It refreshes conectado, the stop number and the payment
		// form, then decides which of the stop and finish buttons show, which occupant fields
		// appear and whether to confirm the boarded count.
		int  queEscala=0,formapago=0,totalkronoscerrados=0;
		if ( !checaConexion.verificaConexion() ) {

			conectado = false;
		} else {
			conectado = true;
		}

		if (conectado) {
			queEscala = funciones.queEscala( servicio );
		} else {
			FuncionesLocales = new OperadoresSQLite(getActivity());
			queEscala = FuncionesLocales.queEscalaLocal(servicio);
			FuncionesLocales.cerrar();
			FuncionesLocales = null;
		}

		// Offline, the payment form comes from local extras column 2; with no extras it stays 0
		// and the trip is reported as broken.
		if(conectado) {
			formapago = funciones.formaPago(servicio);
		}else{
			if ( adicionales!=null ){
				formapago=Integer.parseInt( adicionales[0][2] );
			}
		}
		totalkronoscerrados = funciones.cuantosKronosCK(servicio);
        btnWaze.setVisibility(View.GONE);
		Log.i("goAbordo","Tenemos FP="+formapago);
		// Payment form 0 hides both stop and finish and asks the user to report the trip id.
		if ( formapago == 0  ) {
			//error por defecto
			btnEsc.setVisibility( View.GONE );
			btnFin.setVisibility(View.GONE);
			Toast.makeText( getActivity(), "Ocurrio un problema con tu servicio debes reportarlo a soporte, ID de servicio:" + servicio, Toast.LENGTH_LONG ).show();

		} else {
			//escala normal
			if (desaforo || pickups || porHora || taximetro || bahia || queEscala >= 3) {
				// Plain trips always get the stop button. Typed trips, or any trip at stop 3 or
				// above, get it only within their desaforo, pickups or bahia allowance, so porHora
				// and taximetro trips never get it here. For a desaforo trip with nKronos 4, stops
				// 0 to 2 show it and stop 3 hides it.
				if (((desaforo || pickups ) && nKronos > 0 && queEscala < nKronos-1) || (bahia && nOBahia > 0 && queEscala < nOBahia-1)) {
					btnEsc.setVisibility( View.VISIBLE );
				} else {
					btnEsc.setVisibility( View.GONE );
				}
			} else {
				btnEsc.setVisibility( View.VISIBLE );
			}
			// Finish shows on trips without a person list or bahia, and otherwise only at the last
			// allowed stop, nKronos - 1 or nOBahia - 1; for nKronos 4 that is stop 3.
			if ( !( desaforo || pickups ) && !bahia) {
				btnFin.setVisibility( View.VISIBLE );
			} else if((desaforo || pickups) && (queEscala==(nKronos-1))){
				btnFin.setVisibility( View.VISIBLE );
			}else if(bahia && (queEscala==(nOBahia-1))){
				btnFin.setVisibility( View.VISIBLE );
			}else{
				btnFin.setVisibility( View.GONE );
			}
			btnRea.setVisibility( View.GONE );
			cro.setVisibility( View.GONE );
			listaPadre.setVisibility( View.GONE );
			lyPickups.setVisibility(View.GONE);

			// The occupant name field appears only at the last stop, now asking for the last
			// occupant.
			if ( bahia ) {
				if(queEscala==(nOBahia-1)){
					lyBahia.setVisibility(View.VISIBLE);
					TextView textBahia = lyBahia.findViewById( R.id.etBahiaEnServicioOcu );
					textBahia.setText( "" );
					textBahia.setHint("último ocupante");
				}else{
					lyBahia.setVisibility(View.GONE);
				}
			} else {
				lyBahia.setVisibility( View.GONE );
			}
            if ( esruta ) {
                // The route name field appears only at stop 3.
                if(queEscala==(3)){
                    lyRuta.setVisibility(View.VISIBLE);
                    TextView textBahia = lyRuta.findViewById( R.id.etRuta);
                    textBahia.setText( "" );
                    textBahia.setHint("último ocupante");
                }else{
                    lyRuta.setVisibility(View.GONE);
                }
            } else {
                lyRuta.setVisibility( View.GONE );
            }
			// On a desaforo trip's first boarding, unless aforoGenerico is set, the user confirms
			// the boarded count. Yes closes the route with cierraRuta; no resets the boarded marks
			// and returns to FragmentDesaforo.
			if ( desaforo &&  queEscala == 0 && aforoGenerico==0 ) {
				AlertDialog.Builder alert;
				alert = new AlertDialog.Builder(getActivity());
				alert.setCancelable(false);
				alert.setTitle("Servicio");
				alert.setMessage("Este servicio tiene "+totalkronoscerrados+" abordo ¿es correcto? ");

				alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						funciones.cierraRuta(servicio);

					}
				});

				alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						funciones.resetKronosCK(servicio);
						Bundle args = new Bundle();
						args.putInt("ddonde", ddonde);
						args.putString("unidad", unidad);
						args.putString("operador", operador);
						args.putString("servicio", servicio);
						Fragment newFragment = new FragmentDesaforo();

						newFragment.setArguments(args);
						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.content_frame, newFragment, "FragmentDesaforo")
								.commit();
					}
				});
				alert.show();
		}



			if(eslevantado){
				// Portal trips hide the stop button once queEscala + 1 reaches numeroPortal: with
				// 2 portals it shows at stop 0 and is hidden from stop 1 on.
				if((queEscala + 1) >= numeroPortal){
					btnEsc.setVisibility(View.GONE);
				}
			}

			// lv10 trips with empresa 405 always show both buttons, overriding every rule above.
			if(lv10 && empresa==405){
				btnEsc.setVisibility(View.VISIBLE);
				btnFin.setVisibility(View.VISIBLE);
			}

			/*
				Obtiene la dirección en caso de tener a bordo a un desaforo.
			 */
			if ( totalkronoscerrados > 0 ) {
				// The desaforo address is set first, and ponUbicacionActualziada may then
				// overwrite the same labels with the current address.
				setDireccionDesaforo();
			}
        ponUbicacionActualziada();

		}
	}
    /**
     * Shows the trip's current address from obtenDireccionActual: column 0 goes to the street line
     * and column 1 to the district line. Columns 2 and 3 retarget navigation only when both are
     * non-empty. Any exception is logged and leaves the labels and target as they were.
     */
    private void ponUbicacionActualziada(){
        try {
            DatosSW respaldo = new DatosSW();
            respaldo.parsea(funciones.obtenDireccionActual(servicio));
            int similitud = respaldo.ndatos;
            String[][] sim = respaldo.datos;

            TextView tvlinea12 = rootView.findViewById(R.id.tvlinea12);
            TextView tvlinea62 = rootView.findViewById(R.id.tvlinea62);
            if (similitud > 0) {
                tvlinea12.setText(sim[0][0]);//calle y número
                tvlinea62.setText(sim[0][1]);//delegación y colonia
            }
            if (!sim[0][2].equals("") && !sim[0][3].equals("")) {
                latWaze = sim[0][2];
                lonWaze = sim[0][3];
            }
        } catch (Exception e) {e.printStackTrace();}
    }
	/**
	 * Obtenemos la última ubicación dada por el desaforo.
	 */
	public void setDireccionDesaforo() {
		// Shows the current person's address from obtenKronosActual, column 0 as the street line
		// and column 8 as the district line; with no rows the labels stay unchanged.
		try {
			DatosSW respaldo = new DatosSW();
			respaldo.parsea( funciones.obtenKronosActual( servicio ) );
			int similitud = respaldo.ndatos;
			String[][] sim = respaldo.datos;
			TextView tvlinea12 = rootView.findViewById( R.id.tvlinea12 );
			TextView tvlinea62 = rootView.findViewById( R.id.tvlinea62 );
			if ( similitud > 0 ) {
				tvlinea12.setText( sim[0][0] );//calle y número
				tvlinea62.setText( sim[0][8] );//delegación y colonia
			}
		} catch ( Exception e ) {e.printStackTrace();	}
	}


	/**
	 * Switches to the at-stop layout: only the resume button stays available and the stop label is
	 * refreshed. The person list, pickup details, occupant fields and portal lines for the coming
	 * resume are shown as the trip type requires.
	 */
	public void goEnEscala() {
		btnEsc.setVisibility(View.GONE);
		btnFin.setVisibility(View.GONE);
	    btnWaze.setVisibility(View.GONE);
		btnRea.setVisibility(View.VISIBLE);
		/*
		 * Obtenemos la escala del servidor o del dispositivo segun la conexion
		 */
		if (conectado) {
			nEscalaGlobal = funciones.queEscala(servicio);
			FuncionesLocales = new OperadoresSQLite(getActivity());
			FuncionesLocales.setEscala(servicio, nEscalaGlobal + "");
			FuncionesLocales.cerrar();
			FuncionesLocales = null;

		} else {
			FuncionesLocales = new OperadoresSQLite(getActivity());
			nEscalaGlobal = FuncionesLocales.queEscalaLocal(servicio);
			FuncionesLocales.cerrar();
			FuncionesLocales = null;
		}
		tvNEscala.setText("Escala actual: " + nEscalaGlobal);
		// Rebuilds the person list from the rows still available and resets every selection flag.
		// krData is replaced by these rows, so resume indexes match the list as shown.
		if ( desaforo && nKronos > 0 ) {
			listaPadre.setVisibility( View.VISIBLE );
			listaDesaforo = rootView.findViewById( R.id.listDesaforo2 );
			respuesta.parsea( funciones.obtenKronosDisponibles( servicio ) );
			if ( respuesta.ndatos > 0 ) {
				items = new int[respuesta.ndatos];
				krData = respuesta.datos;
				arrDesaforo.clear();
				for (int i = 0; i < respuesta.ndatos; i++) {
					items[i] = 0;
					arrDesaforo.add(new ItemDesaforo(R.drawable.ic_kronosweb, respuesta.datos[i][0]));
				}
				adapter = new DesaforoCustomAdapter(getActivity(), R.layout.item_desaforo2, arrDesaforo);
				listaDesaforo.setAdapter(adapter);
				listaDesaforo.setOnItemClickListener(new ListaItemClickListener());
				// Mostramos el titulo de aforo si aplica
				if ( krData!=null && krData.length>0 && krData[0][3].equals( "5")) {
				// A first row of type "5" shows the aforo title, and the first person's name
				// replaces the street line.
				LinearLayout infoaforo= rootView.findViewById( R.id.lyTituloAforo );
				infoaforo.setVisibility( View.VISIBLE );
			}else{
				LinearLayout infoaforo= rootView.findViewById( R.id.lyTituloAforo );
				infoaforo.setVisibility( View.GONE );
				}
				if (krData != null && krData.length>0 && krData[0][3].equals( "5" )) {
				TextView tvlinea12 = rootView.findViewById( R.id.tvlinea12 );
				tvlinea12.setText(""+krData[0][0]);
			}
		}

		}
		// Pickup trips show row nEscalaGlobal of krData, so stop 1 shows the second pickup. Waze
		// targets its columns 4 and 5, and the labels take the name from column 0, then columns 3
		// and 2, the time from column 1 and the references from column 6.
		if(pickups && nKronos>0){
            btnWaze.setVisibility(View.VISIBLE);
            btnWaze.setOnClickListener( new View.OnClickListener() {
                @Override public void onClick( View view ) {
                    try {
                        String url = "waze://?ll=" + krData[nEscalaGlobal][4] + "," + krData[nEscalaGlobal][5] + "&navigate=yes";
                        Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( url ) );
                        startActivity( intent );
                    } catch ( ActivityNotFoundException ex ) {
                        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
                        startActivity( intent );
                    }
                }
            } );
			lyPickups.setVisibility(View.VISIBLE);
			((TextView) lyPickups.findViewById( R.id.tvPikupsEnServicioNombre )).setText(krData[nEscalaGlobal][0]);
			((TextView) lyPickups.findViewById( R.id.tvPickupEnServicioKronos )).setText(krData[nEscalaGlobal][3]);
			((TextView) lyPickups.findViewById( R.id.tvPickupEnServicioProyecto )).setText(krData[nEscalaGlobal][2]);
			((TextView) lyPickups.findViewById( R.id.tvPickupEnServicioHora )).setText(krData[nEscalaGlobal][1]);
			((TextView) lyPickups.findViewById( R.id.tvPickupEnServicioReferencias )).setText(krData[nEscalaGlobal][6]);
		}

			// The occupant field is emptied and now asks for the occupant who leaves at this stop.
			if ( bahia && nOBahia > 0 ) {
				lyBahia.setVisibility( View.VISIBLE );
				TextView textBahia = lyBahia.findViewById( R.id.etBahiaEnServicioOcu );
				textBahia.setText( "" );
				textBahia.setHint("ocupante que deja");
			}
         // The route name field is emptied and shown at every stop of a route trip.
         if ( esruta) {
             lyRuta.setVisibility( View.VISIBLE );
             TextView textRuta = lyRuta.findViewById( R.id.etRuta);
             textRuta.setText( "" );
             textRuta.setHint("Nombre del ocupante");
         }
			// Portal lines are added only on the first call that finds data. Each row gives the
			// text in column 1 and an RGB color from columns 2 to 4, each expected in 0 to 255.
			if(eslevantado){
				listaPortal.setVisibility(View.VISIBLE);
				try {
					respuesta.parsea(funciones.obtenDatosPortal(servicio));
					if (respuesta.ndatos > 0 && listaunavez) {
						for (int i = 0; i < respuesta.ndatos; i++) {
							TextView tv = new TextView(getActivity());
							tv.setText(respuesta.datos[i][1]);
							tv.setTextColor(Color.rgb(Integer.parseInt(respuesta.datos[i][2]),Integer.parseInt(respuesta.datos[i][3]),Integer.parseInt(respuesta.datos[i][4])));
							listaPortal.addView(tv);
						}
						listaunavez=false;
					}
				}catch (Exception e){}

			}

			// Same override as in goAbordo: lv10 trips with empresa 405 keep stop and finish
			// visible even at a stop.
			if(lv10 && empresa==405){
				btnEsc.setVisibility(View.VISIBLE);
				btnFin.setVisibility(View.VISIBLE);
			}

        ponUbicacionActualziada();
	}

	//Obtiene la direccion de unas coordenadas
	public List<Address> getDireccion(double lat, double lon){
		// Reverse-geocodes up to 12 addresses for the point; any failure is logged and null is
		// returned, which Direccion then receives.
		List<Address> direccion = null;
		try{
			Geocoder geocoder = new Geocoder(getActivity());
			direccion = geocoder.getFromLocation(
					lat,lon,
					12);
		} catch (Exception ex) {
			Log.i("Direcciones","Fallo al obtener direccion del geocoder info: "+ex.getMessage() +" " +ex.getCause());
			ex.printStackTrace();
		}

		return direccion;
	}

	/*
		Muestra en pantalla un dialogo
	*/
	public void Dialogo(String titulo,String texto){
		// Back presses and outside touches cannot dismiss the dialog; only its single button
		// closes it.
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(texto).setTitle(titulo).setCancelable(false)
				.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialogo = alert.create();

		dialogo.show();
	}
	//Regresa a home
	public void irAHome(){
		// Returns to the home screen, forwarding tipou (0 when absent) and bloqueado from the
		// activity's launch intent. The fragment is removed in its own transaction, then the
		// content frame is replaced with FragmentHome3.
		Bundle args = new Bundle();
		args.putInt("ddonde",ddonde);
		args.putString("unidad",unidad);
		args.putString("operador",operador);
		args.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
		args.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));
		Fragment newFragment = new FragmentHome3();
		newFragment.setArguments(args);


		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction().remove(this).commit();
		fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment)
		.commit();

	}
	/**
	 * Periodic timer created in onCreateView when a fix is available and stopped in onDestroyView.
	 */
	UITimer timerServicio;

	private void pintaRuta(LatLng ubActual) {}


	private float zoomservicio( String servicio ) {
		return 0.0f;
	}


}

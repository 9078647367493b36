/*
 * Shows the kronos attached to one service as a tappable list and lets the driver mark which ones
 * board the unit, then either starts the service or sends the driver back to the assigned-services
 * screen. The rows come from MainCore.obtenKronos, and each row's confirmed state comes from
 * verificaConfirmado. The fields respuesta, items, conVale and cerrado are shared by inicializa,
 * the continue button and the item listener, and each of those three refetches and rebuilds them
 * from the server before acting. onCreateView must run first: it reads the arguments and builds
 * the helpers that every later call uses.
 */
package com.valbedex.conductor4000taxi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Expects arguments with the keys ddonde, unidad, operador and servicio, which it passes on
 * unchanged to whichever fragment replaces it.
 */
public class FragmentDesaforo extends Fragment {
	MainCore funciones;
	ServicioWeb sw;
	ListView listaDesaforo;
	TextView tvd;
	AuxMethods am;
	DatosSW respuesta = new DatosSW();
	DatosSW confirmacion = new DatosSW();
	View rootView;
	int ddonde, opcion;
	String unidad, operador, servicio, datos[];
	private Conectividad checaConexion;
	DesaforoCustomAdapter adapter;
	/**
	 * Holds one entry per row of respuesta.datos in the same order, so a list position is also the
	 * row index used in items, conVale and respuesta.datos.
	 */
	ArrayList<ItemDesaforo> arrDesaforo=new ArrayList<ItemDesaforo>();
	/**
	 * items[i] is 1 when kronos i counts as aboard and 0 otherwise; conVale[i] is column 3 of row
	 * i parsed as an int, and a value of 0 blocks tapping that kronos.
	 */
	int items[], conVale[];
	/**
	 * Each rebuild loop overwrites this on every row, so it ends up reflecting only the last row's
	 * column 4 being 2.
	 */
	public boolean cerrado=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() is dereferenced directly, so the fragment must be created with a Bundle
		// set; a missing int key reads as 0.
		ddonde=getArguments().getInt("ddonde");
		unidad=getArguments().getString("unidad");
		operador=getArguments().getString("operador");
        servicio=getArguments().getString("servicio");
		funciones=new MainCore(ddonde);
		sw=new ServicioWeb(ddonde);
		checaConexion = new Conectividad(getActivity());

		rootView = inflater.inflate(R.layout.fragment_desaforo, container, false);
		listaDesaforo=rootView.findViewById(R.id.listDesaforo);
		
		tvd=rootView.findViewById(R.id.textView1Desaforo);		
		tvd.setText("Debes seleccionar los kronos que abordan a tu unidad");		

		// Without a connection inicializa is skipped, so the list stays empty and the continue
		// button never gets a listener.
		if (checaConexion.verificaConexion()) {
	    	inicializa();
		} else {
			Toast.makeText(getActivity(), "No se pudo establecer la conexion con el servidor intenta mas tarde", Toast.LENGTH_LONG).show();
		}

		// The listener is attached even when offline, which is why it repeats the connectivity
		// check on each tap.
		listaDesaforo.setOnItemClickListener(new ListaItemClickListener());
    	return rootView;
	}
	private void inicializa() {
		respuesta.parsea(funciones.obtenKronos(servicio));

		if (respuesta.ndatos>0) {
			items=new int[respuesta.ndatos];
			conVale=new int[respuesta.ndatos];
			int n=respuesta.ndatos;
			int confirmados=0;
			for (int i = 0; i < respuesta.ndatos; i++) {
				// The header is rewritten on each pass, so it ends up showing the route from the
				// last row's column 5.
				tvd.setText("Debes seleccionar los kronos que abordan a tu unidad RUTA:"+respuesta.datos[i][5]);		

				items[i]=0;
				conVale[i]=Integer.parseInt(respuesta.datos[i][3]);
				cerrado=(Integer.parseInt(respuesta.datos[i][4])==2) ? true : false;
				int imagen=R.drawable.ic_kronosweb;
				// confirmacion is reused for every row, and only its first cell is compared with
				// "1" to decide whether the row starts as aboard.
				confirmacion.parsea(funciones.verificaConfirmado(respuesta.datos[i][2], respuesta.datos[i][6]));
				if(confirmacion.ndatos>0){
					if(confirmacion.datos[0][0].equals("1")){
						imagen=R.drawable.ic_okweb;
						items[i]=1;
						confirmados++;
					}
				}
				// The text shown is column 0, and the icon records the confirmed state found
				// above.
				arrDesaforo.add(new ItemDesaforo(imagen, respuesta.datos[i][0]));
			}
			adapter = 	new DesaforoCustomAdapter(getActivity(), R.layout.item_desaforo,
			arrDesaforo);
			listaDesaforo.setAdapter(adapter);

			rootView.findViewById(R.id.btnContinuarDesaforo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checaConexion.verificaConexion()) {
						// Refetches so the decision uses the current server state rather than the
						// list built when the screen opened.
						respuesta.parsea(funciones.obtenKronos(servicio));
						int hora=0;
						if (respuesta.ndatos>0) {
							items=new int[respuesta.ndatos];
							conVale=new int[respuesta.ndatos];
							for (int i = 0; i < respuesta.ndatos; i++) {
								tvd.setText("Debes seleccionar los kronos que abordan a tu unidad RUTA:"+respuesta.datos[i][5]);		
								items[i]=0;
								conVale[i]=Integer.parseInt(respuesta.datos[i][3]);
								cerrado=(Integer.parseInt(respuesta.datos[i][4])==2) ? true : false;
								confirmacion.parsea(funciones.verificaConfirmado(respuesta.datos[i][2], respuesta.datos[i][6]));
								if(confirmacion.ndatos>0){
									if(confirmacion.datos[0][0].equals("1")){
										items[i]=1;
									}
								}
								// hora keeps only the last row's column 7; if no rows come back it
								// stays 0 and the "wait for the scheduled time" message is shown.
								hora=Integer.parseInt(respuesta.datos[i][7]);
							}
						}
						String mensaje="";
						if(hora>0){
							// kronos is the row count, and the service can start only if the
							// summed conVale reaches it or the service is closed.
							int kronos=items.length;
							int nkronos=0;
							for (int i = 0; i < items.length; i++) {
								nkronos+=items[i];
							}
							int kronos_conVale=0;
							for (int i = 0; i < conVale.length; i++) {
								kronos_conVale+=conVale[i];
							}

							if(nkronos>0){
								// Example: three kronos with conVale 1, 1, 0 give kronos_conVale
								// 2, which is less than 3, so unless cerrado is true the driver is
								// sent back to FragmentServiciosAsignados.
								if(kronos_conVale>=kronos || cerrado){
									mensaje="Ok. "+nkronos+" abordo";
									// iniciaServicio runs before the screen switch, and the new
									// fragment receives the count of aboard kronos as nKronos.
									funciones.iniciaServicio(servicio);
									// enviar a pantalla 	
									Bundle argumentos = new Bundle();
									argumentos.putInt("ddonde", ddonde);
									argumentos.putString("unidad", unidad);
									argumentos.putString("operador",operador);
									argumentos.putString("servicio",servicio);
									argumentos.putInt("nKronos",nkronos);
									argumentos.putString("tServicio","desaforo");
									Fragment nuevoFragmento = new FragmentEnServicio();
									nuevoFragmento.setArguments(argumentos);
									FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
									fragmentManager.beginTransaction().replace(R.id.content_frame, nuevoFragmento).commit();
								} else{
									mensaje="Solo han confirmado. "+kronos_conVale+" abordo espera a que todos esten confirmados";
									// enviar a pantalla 	
									Bundle argumentos = new Bundle();
									argumentos.putInt("ddonde", ddonde);
									argumentos.putString("unidad", unidad);
									argumentos.putString("operador",operador);
									Fragment nuevoFragmento = new FragmentServiciosAsignados();
									nuevoFragmento.setArguments(argumentos);
									FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
									fragmentManager.beginTransaction().replace(R.id.content_frame, nuevoFragmento).commit();
								}
							} else
								mensaje="No ha seleccionado ningún kronos";
						} else
							  mensaje="Debes esperar a la hora programada para iniciar el servicio";
						// The toast is shown after the transaction is committed, so the message
						// appears on top of the replacement screen.
						Toast.makeText(getActivity(),mensaje, Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getActivity(), "No se pudo establecer la conexion con el servidor intenta mas tarde", Toast.LENGTH_LONG).show();
					}
			});

			// Continue automatically when all kronos are confirmed or the service is closed
			if (confirmados>0 || cerrado) {
				// n is the row count from when the screen opened. Example: n=2 with conVale 1, 1
				// gives conv=2, so the button is clicked in code and its handler runs right away,
				// refetching and navigating.
				int conv=0;
				for (int i = 0; i < conVale.length; i++) {
					conv+=conVale[i];
				}
				if(conv>=n || cerrado){
					rootView.findViewById(R.id.btnContinuarDesaforo).performClick();
				}
			}
		} else {
			// When there are no rows, the list area is replaced by a centred message, and the
			// continue button is left without a listener.
			TextView tv= new TextView(getActivity());
			tv.setText("ESTE SERVICIO NO TIENE KRONOS.");
			tv.setTextSize(25);
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			tv.setGravity(Gravity.CENTER);
			LinearLayout layout = rootView. findViewById(R.id.listPadreDesaforo);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.removeAllViews();
			layout.setGravity(Gravity.CENTER);
			layout.addView(tv);
		}
	}
	private class ListaItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
			// The tapped position is kept in a field and then used as the row index after the
			// refetch.
			opcion=position;
			if (checaConexion.verificaConexion()) {
				// Refetches before toggling so the on-screen state matches the server; items and
				// conVale are rebuilt from scratch here.
				respuesta.parsea(funciones.obtenKronos(servicio));
				if (respuesta.ndatos>0) {
					items=new int[respuesta.ndatos];
					conVale=new int[respuesta.ndatos];
					for (int i = 0; i < respuesta.ndatos; i++) {
						tvd.setText("Debes seleccionar los kronos que abordan a tu unidad RUTA:"+respuesta.datos[i][5]);		

						items[i]=0;
						conVale[i]=Integer.parseInt(respuesta.datos[i][3]);
						cerrado=(Integer.parseInt(respuesta.datos[i][4])==2) ? true : false;
						confirmacion.parsea(funciones.verificaConfirmado(respuesta.datos[i][2], respuesta.datos[i][6]));
						if(confirmacion.ndatos>0){
							if(confirmacion.datos[0][0].equals("1")){
								items[i]=1;
							}
						}
					}
				}
				// A kronos with conVale 0 only gets the toast, and nothing is changed locally or
				// sent.
				if (conVale[opcion]==0) {
					Toast.makeText(getActivity(),"No puedes dar abordo a este kronos porque aun no lo confirman en portal.", Toast.LENGTH_LONG).show();
				} else {
					// Tapping toggles the row: 0 marks it aboard and sends confirmations, and 1
					// unmarks it and sends the reverse updates.
					if (items[opcion]==0) {
						((ImageView) view.findViewById(R.id.imageDesaforo)).setImageResource(R.drawable.ic_okweb);
						// The backing item is updated along with the visible view, because getView
						// redraws rows only from item.image.
						arrDesaforo.get(opcion).setImage(R.drawable.ic_okweb);
						items[opcion]=1;
						// the first kronos uses column t9, the rest t9 followed by their position
						String suf=(opcion>0) ? ""+(opcion+1) : "";
						// Column 6 selects which table gets the confirmation, with the values "1"
						// to "5" mapping to five tables; any other value sends nothing. Each
						// branch passes two statements to sw.insert: one for the row id from
						// column 2, and one writing column 1 into call_ds for this servicio.
						if(respuesta.datos[opcion][6].equals("1")){
							sw.insert("UPDATE tele_ruta SET confirmado='1',fcu=NOW(),hcu=NOW() WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='"+respuesta.datos[opcion][1]+"' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("2")){
							sw.insert("UPDATE call_dses SET confirmado='1',fcu=NOW(),hcu=NOW() WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='"+respuesta.datos[opcion][1]+"' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("3")){
							sw.insert("UPDATE mesa_desaforo SET confirmado='1',fcu=NOW(),hcu=NOW() WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='"+respuesta.datos[opcion][1]+"' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("4")){
							sw.insert("UPDATE call_destino SET confirmado='1',fcu=NOW(),hcu=NOW() WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='"+respuesta.datos[opcion][1]+"' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("5")){
							sw.insert("UPDATE mesa_aforo SET confirmado='1',fcu=NOW(),hcu=NOW() WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='"+respuesta.datos[opcion][1]+"' WHERE id='"+servicio+"'");
						}
					} else {
						((ImageView) view.findViewById(R.id.imageDesaforo)).setImageResource(R.drawable.ic_kronosweb);
						arrDesaforo.get(opcion).setImage(R.drawable.ic_kronosweb);
						// Unmarking resets confirmado to '0' with fcu and hcu set to their zero
						// literals, and blanks the same t9 column in call_ds.
						items[opcion]=0;
						String suf=(opcion>0) ? ""+(opcion+1) : "";
						if(respuesta.datos[opcion][6].equals("1")){
							sw.insert("UPDATE tele_ruta SET confirmado='0',fcu='0000-00-00',hcu='00:00:00' WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("2")){
							sw.insert("UPDATE call_dses SET confirmado='0',fcu='0000-00-00',hcu='00:00:00' WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("3")){
							sw.insert("UPDATE mesa_desaforo SET confirmado='0',fcu='0000-00-00',hcu='00:00:00' WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("4")){
							sw.insert("UPDATE call_destino SET confirmado='0',fcu='0000-00-00',hcu='00:00:00' WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='' WHERE id='"+servicio+"'");
						}
						if(respuesta.datos[opcion][6].equals("5")){
							sw.insert("UPDATE mesa_aforo SET confirmado='0',fcu='0000-00-00',hcu='00:00:00' WHERE id='"+respuesta.datos[opcion][2]+"'");
							sw.insert("UPDATE call_ds SET t9"+suf+"='' WHERE id='"+servicio+"'");
						}						
					}
				}	
			} else
				Toast.makeText(getActivity(), "No se pudo establecer la conexion con el servidor intenta mas tarde", Toast.LENGTH_LONG).show();
			}
	}
	/**
	 * Draws each ItemDesaforo as one row, showing its icon and its linea1 text.
	 */
	private class DesaforoCustomAdapter extends ArrayAdapter<ItemDesaforo> {
		Context			context;
	    int				layoutResourceId;
	    LinearLayout	linearMain;
	    ArrayList<ItemDesaforo> data = new ArrayList<ItemDesaforo>();
		public DesaforoCustomAdapter(Context context, int layoutResourceId,ArrayList<ItemDesaforo> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
		    this.context = context;
		    this.data = data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The context is cast to Activity, which works because the fragment passes
			// getActivity().
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// A new row is inflated on every call and convertView is ignored, so each row's look
			// comes entirely from its data item.
			View row = inflater.inflate(layoutResourceId, parent, false);
		    ItemDesaforo item = data.get(position);
		    // An image of 0 or less leaves the layout's default image in place.
		    if (item.image>0) {
		    	((ImageView)row.findViewById(R.id.imageDesaforo)).setImageResource(item.image);
			}
	        ((TextView)row.findViewById(R.id.tvKronos)).setText(item.linea1);
		    return row;
		}
	}	
}

/*
 * Builds the driver's service list for one unit and routes a tapped row to the screen that handles
 * it. Rows from misPendientesTeletech come first. After them come the assigned services: fetched
 * online and cached into SQLite together with each service's extras, or read back from that cache
 * when offline. Every row becomes an ItemServicio shown through ServicioCustomAdapter, and a
 * centered message replaces the list when there are no rows. A click re-reads the assigned list,
 * subtracts preAsignadosTT from the position and replaces content_frame with one of four
 * fragments. The shared field respuesta is re-parsed at each stage, so values taken from it must
 * be copied out before the next parse.
 */
package com.valbedex.conductor4000taxi;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

/**
 * Fragment that expects arguments ddonde, unidad, operador and tipo, and a host activity of type
 * Home2, since both the click paths cast getActivity() to it.
 */
public class FragmentServiciosAsignados extends Fragment {
    View rootView;
    ListView listaServicios;
    /**
     * Passed to MainCore and forwarded unchanged in every bundle sent to the next screen.
     */
    int ddonde;
    MainCore funciones;
    private Conectividad checaConexion;
    private OperadoresSQLite FuncionesLocales;
    ArrayList<ItemServicio> arrServicios = new ArrayList<>();
    ServicioCustomAdapter adapter;
    /**
     * Shared parse buffer: inicializa re-parses it, the offline path replaces it with the local
     * query result, and the click handler overwrites it again.
     */
    DatosSW respuesta = new DatosSW();
    int opcion;
    /**
     * Number of leading list rows that came from the pre-assigned query. List positions below this
     * value have no assigned row behind them.
     */
    int preAsignadosTT=0;
    String unidad,operador,tipo;
    String calle,col,del;
    GoogleMap mapa;
    /**
     * Sampled once when the view is created. The click handler checks connectivity again, so the
     * list and the click can draw on different sources.
     */
    private boolean tieneConexion=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null for a fragment created without arguments, and this chain would
        // then throw before the view exists.
        ddonde=getArguments().getInt("ddonde");
        unidad=getArguments().getString("unidad");
        operador=getArguments().getString("operador");
        tipo=getArguments().getString("tipo");
        funciones=new MainCore(ddonde);
        checaConexion=new Conectividad(getActivity());

        rootView = inflater.inflate(R.layout.fragment_servicios, container, false);
        listaServicios = rootView.findViewById(R.id.list);

        // Only this snapshot decides whether inicializa uses the web service or the local SQLite
        // copy.
        if(checaConexion.verificaConexion()){
            tieneConexion=true;
        }else{
            tieneConexion=false;
        }
        inicializa();
        return rootView;
    }



    /**
     * Fills arrServicios in display order, pre-assigned rows first and then assigned ones, before
     * the adapter is attached.
     */
    private void inicializa(){
        String respuestaPendientesTT="";
        String respuestaMisAsignados="";
        preAsignadosTT=0;
        // Called whether or not there is connectivity. Its rows always get the colgadoweb icon.
        respuestaPendientesTT=funciones.misPendientesTeletech(unidad);//OBTENER PRE ASIGNADOS
        respuesta.parsea(respuestaPendientesTT);
        if(respuesta.ndatos>0){
            for(int m=0;m<respuesta.ndatos;m++){
                calle=respuesta.datos[m][1];
                col=respuesta.datos[m][2];
                String DxCL=calle+"\n"+col;
                // Pre-assigned rows use columns 1–2 for the first text and 3–5 for the second. For
                // example, columns "Calle A" and "Centro" give the first text "Calle A\nCentro".
                String DeRf = respuesta.datos[m][3]+"\n"+respuesta.datos[m][4]+"\n"+respuesta.datos[m][5];
                int imagen = R.drawable.ic_servicio_colgadoweb;
                arrServicios.add(new ItemServicio(imagen,DxCL,DeRf));//ITEM SERVICIOS

            }
            // Saved before respuesta is parsed again below; clicks subtract it from the list
            // position to index the assigned rows.
            preAsignadosTT=respuesta.ndatos;
        }

        // Online case: the assigned list comes from the web service and also refreshes the local
        // cache.
        if(tieneConexion){
            //AQUI CONSUME EL SW DE SERVICIOS ASIGNADOS
            respuestaMisAsignados=funciones.misAsignados(unidad);//OBETENER LISTA DE ASIGNADOS

            respuesta.parsea(respuestaMisAsignados);

            // The local tables are cleared and rewritten only when the online list has rows. An
            // empty online answer leaves the previous cache untouched.
            if(respuesta.ndatos>0){
                //LIMPIA SERVICIOS YA COMPLETADOS Y CANCELADOS
                FuncionesLocales = new OperadoresSQLite(getActivity());
                FuncionesLocales.limpiaLocales();//LIMPIA LOS SERVICIOS LOCALES YA TERMINADOS
                FuncionesLocales.limpiaDatosAdicionales();//LIMPIA DATOS ADICIONALES

                for(int m=0;m<respuesta.ndatos;m++){
                    calle=respuesta.datos[m][1];
                    col=respuesta.datos[m][2];
                    // When column 8 is "1", the displayed address comes from columns 9 and 10
                    // instead of 1 and 2.
                    if(respuesta.datos[m][8].equals("1")){//CARGO ESPECIAL**********************
                        calle=respuesta.datos[m][9];
                        col=respuesta.datos[m][10];
                    }
                    String DxCL=calle+"\n"+col;
                    String DeRf = respuesta.datos[m][19]+"\n"+respuesta.datos[m][20]+"\n"+respuesta.datos[m][21];
                    int imagen = R.drawable.ic_servicio_asignadoweb;
                    // Later checks override earlier ones, so the order sets precedence: status 20
                    // beats the column 17 flag, which beats column 18. A row with 18="1" and
                    // 17="1" shows the pickup icon.
                    if(respuesta.datos[m][18].equals("1")){
                        imagen = R.drawable.ic_servicio_colgadoweb;
                    }
                    if(respuesta.datos[m][17].equals("1")){
                        imagen = R.drawable.ic_servicio_pickup_2web;
                    }
                    if(respuesta.datos[m][15].equals("20")){
                        imagen = R.drawable.ic_amex;
                    }
                    arrServicios.add(new ItemServicio(imagen,DxCL,DeRf));//ITEM SERVICIOS

                    ServicioAsignado servA = new ServicioAsignado();
                    // Integer.parseInt throws NumberFormatException on any non-numeric text in the
                    // numeric columns (0, 5, 8, 15–18, 22, 24), which aborts inicializa.
                    servA.ds=Integer.parseInt(respuesta.datos[m][0]);
                    servA.dir=respuesta.datos[m][1];
                    servA.gcno=respuesta.datos[m][2];
                    servA.fs=respuesta.datos[m][3];
                    servA.hs=respuesta.datos[m][4];
                    servA.sete=Integer.parseInt(respuesta.datos[m][5]);
                    servA.lat=respuesta.datos[m][6];
                    servA.lon=respuesta.datos[m][7];
                    servA.sip=Integer.parseInt(respuesta.datos[m][8]);
                    servA.colonia=respuesta.datos[m][9];
                    servA.calle=respuesta.datos[m][10];
                    servA.delegacion=respuesta.datos[m][11];
                    servA.cliente=respuesta.datos[m][12];
                    servA.ref=respuesta.datos[m][13];
                    servA.empresa=respuesta.datos[m][14];
                    servA.stat=Integer.parseInt(respuesta.datos[m][15]);
                    servA.npt=Integer.parseInt(respuesta.datos[m][16]);
                    servA.piu=Integer.parseInt(respuesta.datos[m][17]);
                    servA.fin=Integer.parseInt(respuesta.datos[m][18]);
                    servA.fsx=respuesta.datos[m][19];
                    servA.hsx=respuesta.datos[m][20];
                    servA.fPago=respuesta.datos[m][21];
                    servA.otk=Integer.parseInt(respuesta.datos[m][22]);
                    servA.nt=respuesta.datos[m][23];
                    servA.fp=Integer.parseInt(respuesta.datos[m][24]);
                    // Takes columns 25 to 37 (13 values). Arrays.copyOfRange pads with nulls if
                    // the row has fewer than 38 columns, and throws if it has fewer than 25.
                    servA.adicionales=java.util.Arrays.copyOfRange(respuesta.datos[m],25,38);
                    FuncionesLocales.guardaServicioLocal(servA);//GUARDA SERVICIOS LOCALES

                    DatosSW dAdicionales = new DatosSW();
                    // One extra web-service request per assigned row, keyed by the service id in
                    // column 0. Its parsed rows are cached beside the service.
                    dAdicionales.parsea(funciones.obtenAdicionalesds(respuesta.datos[m][0]));
                    FuncionesLocales.guardaAdicionalesLocales(dAdicionales.datos);//GUARDA ADICIONALES YO ASIGNADOS
                }
                FuncionesLocales.debug("local_asignados");
                FuncionesLocales.debug("local_adicionalds");
                // Closed here; the click handler opens its own OperadoresSQLite and closes it too.
                FuncionesLocales.cerrar();
                FuncionesLocales=null;
                //LLENAR LISTAVIEW
                adapter = new ServicioCustomAdapter(getActivity(), R.layout.item_servicio, arrServicios);//ITEM SERVICIOS
                listaServicios.setAdapter(adapter);
            }
            else if(preAsignadosTT>0){
                adapter = new ServicioCustomAdapter(getActivity(), R.layout.item_servicio, arrServicios);//ITEM SERVICIOS
                listaServicios.setAdapter(adapter);
            }
            else{
                TextView noLocales = new TextView(getActivity());
                noLocales.setText("NO SE ENCONTRARON SERVICIOS ASIGNADOS.");
                noLocales.setTextSize(25);
                noLocales.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                noLocales.setGravity(Gravity.CENTER);
                // removeAllViews empties list_padre before the message is added, so the view shows
                // only the message.
                LinearLayout linea = rootView.findViewById(R.id.list_padre);
                linea.setOrientation(LinearLayout.VERTICAL);
                linea.removeAllViews();
                linea.setGravity(Gravity.CENTER);
                linea.addView(noLocales);
            }
        }else{
            //SI NO HAY CONECTIVIDAD SE OBTIENEN LOS SERVICIOS LOCALES
            FuncionesLocales = new OperadoresSQLite(getActivity());
            // The local query may return null, which the next line checks before any row is read.
            respuesta = FuncionesLocales.misAsignadosLocales();
            if(respuesta!=null && respuesta.ndatos>0){
                for(int m=0;m<respuesta.ndatos;m++){
                    calle=respuesta.datos[m][1];
                    col=respuesta.datos[m][2];
                    if(respuesta.datos[m][8].equals("1")){//CARGO ESPECIAL**********************
                        calle=respuesta.datos[m][9];
                        col=respuesta.datos[m][10];
                    }
                    String DxCL=calle+"\n"+col;
                    // Local rows share the online column layout: the same address swap and icon
                    // precedence apply, and columns 19–21 form the second text.
                    String DeRf = respuesta.datos[m][19]+"\n"+respuesta.datos[m][20]+"\n"+respuesta.datos[m][21];
                    int imagen = R.drawable.ic_servicio_asignadoweb;
                    if(respuesta.datos[m][18].equals("1")){
                        imagen = R.drawable.ic_servicio_colgadoweb;
                    }
                    if(respuesta.datos[m][17].equals("1")){
                        imagen = R.drawable.ic_servicio_pickup_2web;
                    }
                    if(respuesta.datos[m][15].equals("20")){
                        imagen = R.drawable.ic_amex;
                    }
                    arrServicios.add(new ItemServicio(imagen,DxCL,DeRf));//ITEM SERVICIOS
                }

                FuncionesLocales.debug("local_asignados");
                FuncionesLocales.cerrar();
                FuncionesLocales = null;
                //LLENAR LISTAVIEW
                adapter = new ServicioCustomAdapter(getActivity(), R.layout.item_servicio, arrServicios);//ITEM SERVICIOS
                listaServicios.setAdapter(adapter);
            }
            else if(preAsignadosTT>0){
                adapter = new ServicioCustomAdapter(getActivity(), R.layout.item_servicio, arrServicios);//ITEM SERVICIOS
                listaServicios.setAdapter(adapter);
            }
            else{
                TextView noLocales = new TextView(getActivity());
                noLocales.setText("NO SE ENCONTRARON SERVICIOS ASIGNADOS.");
                noLocales.setTextSize(25);
                noLocales.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                noLocales.setGravity(Gravity.CENTER);
                LinearLayout linea = rootView.findViewById(R.id.list_padre);
                linea.setOrientation(LinearLayout.VERTICAL);
                linea.removeAllViews();
                linea.setGravity(Gravity.CENTER);
                linea.addView(noLocales);
            }
        }

        // Attached in every branch, including the no-services message, where no list rows can be
        // clicked.
        listaServicios.setOnItemClickListener(new ListaItemClickListener());
    }




    /**
     * Maps a clicked row to a screen. Each click re-reads the assigned list; the clicked position
     * less the pre-assigned rows shown first is the row index into it.
     */
    private class ListaItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {//AL HACER CLIC EN EL LISTVIEW DESDE AQUI SE INICIA
            // Example: with 2 pre-assigned rows, position 3 gives opcion 1, the second assigned
            // row. Position 1 gives -1 and falls to the toast.
            opcion=position-preAsignadosTT;

            // Connectivity is rechecked here, independent of the value used to build the list.
            if(!checaConexion.verificaConexion()) {//!!!!!---LOCALES---!!!!
                //SI NO HAY CONECTIVIDAD SE OBTIENEN LOS SERVICIOS LOCALES
                Bundle bundle = new Bundle();
                bundle.putInt("ddonde",ddonde);
                bundle.putString("unidad",unidad);
                bundle.putString("operador",operador);
                bundle.putInt("opcion",opcion);
                Fragment fragment;
                String TAG;

                FuncionesLocales = new OperadoresSQLite(getActivity());
                // The cache is read and closed before any row is used, so respuesta holds a
                // detached copy.
                respuesta = FuncionesLocales.misAsignadosLocales();
                FuncionesLocales.cerrar();
                FuncionesLocales = null;

                // Rejects both negative indexes and indexes beyond the current row count. The row
                // set can differ from the one displayed if the cache or server changed since
                // inicializa.
                if(opcion>=0 && respuesta!=null && respuesta.ndatos>opcion){
                    ((Home2) getActivity()).setTitulo(respuesta.datos[opcion][0]);//CAMBIA TTULO TOOLBAR CON # DE SERVICIO


                    // Status 11 or 21: FragmentDesaforo when column 16 or 22 is positive,
                    // otherwise FragmentEnServicio, with tServicio "pickups" when column 17 is
                    // "1".
                    if(respuesta.datos[opcion][15].equals("11") || respuesta.datos[opcion][15].equals("21")) {//PICKUPS
                        bundle.putString("servicio",respuesta.datos[opcion][0]);

                        if(Integer.parseInt(respuesta.datos[opcion][16])>0 || Integer.parseInt(respuesta.datos[opcion][22])>0) {
                            fragment = new FragmentDesaforo();
                            TAG = "FragmentDesaforo";
                        } else {
                            if(respuesta.datos[opcion][17].equals("1")) {
                                bundle.putString("tServicio","pickups");
                            }
                            fragment = new FragmentEnServicio();
                            TAG = "FragmentEnServicio";
                        }
                    }else{
                        // Column 18 "1" or status 20 opens FragmentFinServicio with the service
                        // id. Any other row opens FragmentMapaServicio, which receives opcion but
                        // no servicio key.
                        if(respuesta.datos[opcion][18].equals("1") || respuesta.datos[opcion][15].equals("20")) {//FINALIZAR SERVICIO
                            bundle.putString("servicio",respuesta.datos[opcion][0]);
                            fragment = new FragmentFinServicio();
                            TAG = "FragmentFinServicio";
                        }else{
                            fragment = new FragmentMapaServicio();
                            TAG = "FragmentMapaServicio";
                        }
                    }
                    fragment.setArguments(bundle);
                    // replace is committed without addToBackStack, so back navigation does not
                    // return to this list through the transaction.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, TAG).commit();
                }else{
                    // The click hit a pre-assigned row, and those cannot be opened yet, or a row with
                    // no local copy left.
                    Toast.makeText(getActivity(), "Este es un servicio pre-asignado y estara disponible hasta que se llene o despues de 18 minutos.", Toast.LENGTH_LONG).show();
                }
            }else{//---!!!!!!----WEBSERVIVE----!!!!

                Bundle bundle = new Bundle();
                bundle.putInt("ddonde",ddonde);
                bundle.putString("unidad",unidad);
                bundle.putString("operador",operador);
                bundle.putInt("opcion",opcion);
                // The list is fetched again rather than reusing the rows parsed in inicializa.
                // opcion indexes this fresh result.
                String respuestaMisAsignados=funciones.misAsignados(unidad);//OBETENER LISTA DE ASIGNADOS
                respuesta = new DatosSW();
                respuesta.parsea(respuestaMisAsignados);
                if(opcion>=0 && respuesta.ndatos>opcion){
                    ((Home2) getActivity()).setTitulo(respuesta.datos[opcion][0]);//CAMBIA TTULO TOOLBAR CON # DE SERVICIO
                    Fragment fragment; String TAG;

                    if(respuesta.datos[opcion][15].equals("11") || respuesta.datos[opcion][15].equals("21")) {//PICKUPS
                        bundle.putString("servicio",respuesta.datos[opcion][0]);

                        // Unlike the local branch, a positive value in extra column 25 or 34 also
                        // sends a pickup to FragmentDesaforo.
                        if(Integer.parseInt(respuesta.datos[opcion][16])>0 || Integer.parseInt(respuesta.datos[opcion][22])>0 || ( Integer.parseInt(respuesta.datos[opcion][25])>0 || Integer.parseInt(respuesta.datos[opcion][34])>0)) {
                            fragment = new FragmentDesaforo();
                            TAG = "FragmentDesaforo";
                        } else {
                            if(respuesta.datos[opcion][17].equals("1")) {
                                bundle.putString("tServicio","pickups");
                            }
                            fragment = new FragmentEnServicio();
                            TAG = "FragmentEnServicio";
                        }
                    }else{
                        if(respuesta.datos[opcion][18].equals("1") || respuesta.datos[opcion][15].equals("20")) {//FINALIZAR SERVICIO
                            bundle.putString("servicio",respuesta.datos[opcion][0]);
                            fragment = new FragmentFinServicio();
                            TAG = "FragmentFinServicio";
                        }else{
                            fragment = new FragmentMapaServicio();
                            TAG = "FragmentMapaServicio";
                        }
                    }
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, TAG).commit();
                }else{
                    Toast.makeText(getActivity(), "Este es un servicio pre-asignado y estara disponible hasta que se llene o despues de 18 minutos.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

/*
 * Shows one of several service lists for an operator's unit, chosen by the arguments bundle,
 * inside three stacked panels: a first list (rlList1 holding ly1), a detail list (rlList2 holding
 * ly2) and a web panel (rlWeb). onCreateView reads the arguments, constructs mc and sw from
 * ddonde, then either loads an account page into the WebView or calls exactly one carga method,
 * which fetches a response string, parses it with a DatosSW and inflates one row per record. Row
 * click handlers switch panel visibility, fetch detail rows, load pages or run a sync against
 * local SQLite data, and the two back buttons undo those switches. Loaders and handlers share dsw,
 * view, rutaPDF and idActual, so per-row values are copied into final locals before listeners use
 * them.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class FragmentHistorial extends Fragment {

    View rootView;
    /**
     * The code toggles these three panels so that, after each click handler or back button runs,
     * only one of them is left visible.
     */
    RelativeLayout rlList1, rlList2, rlWeb;
    AuxMethods am;
    OperadoresSQLite osq;
    MainCore mc;
    /**
     * Shared by the loaders and the order click handler; each parsea call replaces the rows of the
     * previous one, so values needed later are copied out first (idOrden, rutaItem, idItem).
     */
    DatosSW dsw = new DatosSW();
    ServicioWeb sw;

    LayoutInflater layoutInflater;
    LinearLayout ly1, ly2;
    View view;

    WebView web;
    ImageView btnTicket;

    /**
     * opcion is shadowed by a local of the same name inside the order click handler; itemSelected
     * starts at -1.
     */
    int opcion, ddonde, itemSelected = -1;
    String unidad, operador, servicio, servsMarcados[];

    String[] itemsSucursalDes, itemsSucursalId, idOrden, idServs;
    int[][] items1,items2;

    ListView listaDesaforo;
    ArrayList<ItemDesaforo> arrDesaforo = new ArrayList<ItemDesaforo>();

    /**
     * These defaults remain when the arguments cannot be read, so estado "0" leads to the list
     * branch rather than the web page.
     */
    String amex="",idActual="",psincronizar="",soporte="", estado="0";
    private String rutaPDF="";

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_historial, container, false);


        // If getArguments() returns null, the first getInt throws and the catch keeps every
        // default; a missing key instead leaves a null string, which is why estado is null-checked
        // below and the others are compared with "1".equals.
        try{
            Bundle extras = getArguments();
            ddonde = extras.getInt("ddonde");
            unidad = extras.getString("unidad");
            operador = extras.getString("operador");
            amex = extras.getString("AMEX");
            psincronizar = extras.getString("psincronizar");
            estado = extras.getString("estado");
            soporte = extras.getString("soporte");
        }catch (Exception e){
        }

        // Both are built from ddonde, so when the arguments failed they get the int default 0.
        mc = new MainCore(ddonde);
        sw = new ServicioWeb(ddonde);

        rlList1 = rootView.findViewById(R.id.rlHistorialLista1);
        rlList2 = rootView.findViewById(R.id.rlHistorialLista2);
        ly1 = rootView.findViewById(R.id.listPadreHistorial1);
        ly2 = rootView.findViewById(R.id.listPadreHistorial2);
        rlWeb = rootView.findViewById(R.id.rlHistorialWeb);
        web = rootView.findViewById(R.id.wvHistorialTicket);
        // JavaScript is enabled for every page later loaded into this WebView, whether the account
        // page or the ticket pages.
        web.getSettings().setJavaScriptEnabled(true);
        layoutInflater = getActivity().getLayoutInflater();

        // estado "1" skips the lists entirely: both list panels are hidden and the web panel loads
        // a page keyed by unidad.
        if(estado != null && estado.equals("1")){
            rlList1.setVisibility(View.GONE);
            rlList2.setVisibility(View.GONE);
            rlWeb.setVisibility(View.VISIBLE);
            web.loadUrl("https://erp.example/portalop/app/estado_cuenta_op/pondatos.php?us="+unidad+"&empresa=2&app=1");
        }else{
            // The chain is checked in order, so AMEX wins over pending sync, which wins over
            // soporte "1", then soporte "2"; with none set, the ordinary history is loaded.
            // Example: amex "0", psincronizar "1", soporte "2" loads the pending list only.
            if("1".equals(amex)) cargaAMEX();
            else if("1".equals(psincronizar))cargaPendientes();
            else if("1".equals(soporte))cargaSoporte();
            else if("2".equals(soporte))cargaGeolocaliza();
            else cargaOrdinario();
        }


        // Back from the detail list: hides ly2's panel and shows the first list again; the rows in
        // ly2 stay until the next order click clears them.
        Button regresar1 = rootView.findViewById(R.id.btnHistoiralServiciosRegresa);
        regresar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlList2.setVisibility(View.GONE);
                rlList1.setVisibility(View.VISIBLE);
            }
        });

        // Back from the web panel returns to where that page was opened from: the first list in
        // AMEX mode, home when the page was the estado "1" account page, otherwise the detail list
        // of the ordinary history.
        Button regresar2 = rootView.findViewById(R.id.btnHistoiralTicketRegresa);
        regresar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlWeb.setVisibility(View.GONE);
                if("1".equals(amex)) rlList1.setVisibility(View.VISIBLE);
                else {
                    if ("1".equals(estado)) {
                        irAHome();
                    } else {
                        rlList2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return rootView;
    }
    /**
     * Goes back to the home fragment with the same ddonde, unidad and operador, and Home2's tipou
     * and bloqueado. This fragment is
     * removed and content_frame is replaced in two separate transactions.
     */
    public void irAHome(){
        Bundle args = new Bundle();
        args.putInt("ddonde", ddonde);
        args.putString("unidad",unidad);
        args.putString("operador",operador);
        // tipou falls back to 0 when the activity's intent lacks it, and bloqueado is passed on as
        // whatever the intent holds, possibly null.
        args.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
        args.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));
        Fragment fragment = new FragmentHome3();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
    /**
     * Builds the first list from historico. Per row it reads column 1 as amount, 2 as folio (also
     * kept as the order id) and 3 as date; clicking a row loads that order's services into ly2.
     */
    private void cargaOrdinario(){
        String respuesta = mc.historico(operador, unidad);
        dsw.parsea(respuesta);

        if(dsw.ndatos>0){
            // items1 and idOrden are sized to the row count; idOrden must be filled here because
            // the click handler reparses dsw and would otherwise lose these ids.
            items1 = new int[dsw.ndatos][1];
            idOrden = new String[dsw.ndatos];
            for (int i=0;i<dsw.ndatos;i++) {
                // Rows are inflated with ly1 as parent only for layout params and then added
                // explicitly.
                view = layoutInflater.inflate(R.layout.item_historial_1, ly1, false);

                items1[i][0] = 0;
                idOrden[i] = dsw.datos[i][2];

                ((TextView)view.findViewById(R.id.tvHistorialFolio)).setText(dsw.datos[i][2]);
                ((TextView)view.findViewById(R.id.tvHistorialFecha)).setText(dsw.datos[i][3]);
                ((TextView)view.findViewById(R.id.tvHistorialMonto)).setText("$ "+dsw.datos[i][1]);

                // El id de la vista guarda la posicion de la orden (1000 + i)
                view.setId(1000+i);
                ly1.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing ly2 first prevents services of a previously opened order from
                        // piling up under the new one.
                        ly2.removeAllViews();
                        rlList1.setVisibility(View.GONE);
                        rlList2.setVisibility(View.VISIBLE);

                        // Recovers the row index from the view id. Example: the third row has id
                        // 1002, giving opcion 2 and idOrden[2].
                        int opcion = v.getId()-1000;
                        String respuesta = mc.serviciosOrden(idOrden[opcion]);
                        // This overwrites dsw's order rows with the service rows; from here on
                        // dsw.datos holds services, not orders.
                        dsw.parsea(respuesta);
                        if(dsw.ndatos>0){
                            items2 = new int[dsw.ndatos][1];
                            idServs = new String[dsw.ndatos];

                            // Per service, column 0 is the call id, 1 to 4 are description, place,
                            // date and hour, 6 the ticket, 8 a status code and 11 a path appended
                            // to the ticket page base.
                            for (int i=0;i<dsw.ndatos;i++) {
                                view = layoutInflater.inflate(R.layout.item_historial_2, ly2, false);
                                btnTicket = view.findViewById(R.id.ivHistorialTicket);
                                items2[i][0] = 0;
                                idServs[i] = dsw.datos[i][0];


                                // Only rows whose column 8 is "1", "6" or "3" reach ly2; a row
                                // with any other code is inflated but never added. "6" ends the
                                // text with AMEX, "3" with a card note, "1" with the ticket number
                                // from column 6.
                                if(dsw.datos[i][8].equals("1") || dsw.datos[i][8].equals("6") || dsw.datos[i][8].equals("3")){
                                    String txt="";
                                    if(dsw.datos[i][8].equals("6"))txt = "CALL-"+dsw.datos[i][0]+"\n"+dsw.datos[i][2]+"\nFecha: "+dsw.datos[i][3]+" Hora: "+dsw.datos[i][4]+"\n"+dsw.datos[i][1]+"\nAMEX";
                                    else if(dsw.datos[i][8].equals("3"))txt = "CALL-"+dsw.datos[i][0]+"\n"+dsw.datos[i][2]+"\nFecha: "+dsw.datos[i][3]+" Hora: "+dsw.datos[i][4]+"\n"+dsw.datos[i][1]+"\nPagado con tarjeta";
                                    else txt = "CALL-"+dsw.datos[i][0]+"\n"+dsw.datos[i][2]+"\nFecha: "+dsw.datos[i][3]+" Hora: "+dsw.datos[i][4]+"\n"+dsw.datos[i][1]+"\nTicket: "+dsw.datos[i][6];
                                    ((TextView)view.findViewById(R.id.tvHistorial2)).setText(txt);
                                    // Service rows get 2000+i and their ticket icons 3000+i,
                                    // keeping them clear of the 1000+i ids used by the first list.
                                    view.setId(2000+i);
                                    btnTicket.setId(3000+i);
                                    ly2.addView(view);

                                    // rutaPDF is overwritten by each row in the loop, so the row's
                                    // own path is frozen in rutaItem and written back when its
                                    // icon is clicked; without it every icon would open the last
                                    // row's path.
                                    rutaPDF = dsw.datos[i][11]+"";
                                    final String rutaItem = rutaPDF;
                                    btnTicket.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            rutaPDF = rutaItem;
                                            // Shows the ticket page for that service and swaps the
                                            // detail panel for the web panel; back then returns to
                                            // the detail list.
                                            web.loadUrl("https://erp.example/portal/app/validacionDeServicio5/"+rutaPDF);
                                            rlList2.setVisibility(View.GONE);
                                            rlWeb.setVisibility(View.VISIBLE);
                                        }
                                    });

                                }else if(dsw.datos[i][8].equals("3")){
                                    String txt = "CALL-"+dsw.datos[i][0]+"\n"+dsw.datos[i][2]+"\nFecha: "+dsw.datos[i][3]+" Hora: "+dsw.datos[i][4]+"\n"+dsw.datos[i][1]+"\nPagado con tarjeta";
                                    ((TextView)view.findViewById(R.id.tvHistorial2)).setText(txt);
                                    view.setId(2000+i);
                                    ((RelativeLayout) view.findViewById(R.id.RelativeLayout1)).removeView(view.findViewById(R.id.ivHistorialTicket));
                                    ly2.addView(view);
                                }
                            }
                        }
                    }
                });
            }
        }else{
            // With no rows, everything inside rlList1 is replaced by a single centered message, so
            // the first list no longer appears in that panel.
            TextView textView = new TextView(getActivity());
            textView.setText("NO HAY NADA EN EL HISTORIAL");
            textView.setTextSize(25);
            textView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            rlList1.removeAllViews();
            rlList1.setGravity(Gravity.CENTER);
            rlList1.addView(textView);
        }
    }
    /**
     * Same row layout as the ordinary list, relabelled for AMEX: column 2 is shown as the service
     * id, 3 as date, 1 as status, and column 0 identifies the ticket to open.
     */
    private void cargaAMEX(){
        String res = mc.pendientesAMEX(operador, unidad);
        dsw.parsea(res);
        if(dsw.ndatos>0){
            items1 = new int[dsw.ndatos][1];
            idOrden = new String[dsw.ndatos];
            for (int i=0;i<dsw.ndatos;i++) {
                view = layoutInflater.inflate(R.layout.item_historial_1, ly1, false);

                items1[i][0] = 0;
                idOrden[i] = dsw.datos[i][2];

                ((TextView)view.findViewById(R.id.tvHistorialFolioL)).setText("ID servicio");
                ((TextView)view.findViewById(R.id.tvHistorialFechaL)).setText("Fecha servicio");
                ((TextView)view.findViewById(R.id.tvHistorialMontoL)).setText("Estatus");
                ((TextView)view.findViewById(R.id.tvHistorialFolio)).setText(dsw.datos[i][2]);
                ((TextView)view.findViewById(R.id.tvHistorialFecha)).setText(dsw.datos[i][3]);
                ((TextView)view.findViewById(R.id.tvHistorialMonto)).setText(" "+dsw.datos[i][1]);

                view.setId(1000+i);
                ly1.addView(view);
                // idActual takes each row's id in turn and ends at the last row's; the click
                // handler restores its own row's id from idItem before using it.
                idActual = dsw.datos[i][0];
                final String idItem = idActual;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idActual = idItem;
                        // Opens that row's ticket in the web panel directly from the first list,
                        // which is why the back button returns to rlList1 in AMEX mode.
                        web.loadUrl("https://erp.example/impresiones/ticket.php?id=" + idActual + "&tp=2&pdf=0&plt=android");
                        rlList1.setVisibility(View.GONE);
                        rlWeb.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else{
            TextView textView = new TextView(getActivity());
            textView.setText("NO HAY SERVICIOS AMEX PENDIENTES");
            textView.setTextSize(25);
            textView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            rlList1.removeAllViews();
            rlList1.setGravity(Gravity.CENTER);
            rlList1.addView(textView);
        }
    }
    /**
     * Lists services pending geolocation from obtenGeos: column 0 prefixed with CALL-, columns 1
     * and 2 joined as date and time, column 3 as ticket. These rows get no click listener.
     */
    private void cargaGeolocaliza(){
        String res = mc.obtenGeos(operador,unidad);
        dsw.parsea(res);
        if(dsw.ndatos>0){
            items1 = new int[dsw.ndatos][1];
            idOrden = new String[dsw.ndatos];
            for (int i=0;i<dsw.ndatos;i++) {
                view = layoutInflater.inflate(R.layout.item_historial_1, ly1, false);

                items1[i][0] = 0;
                ((TextView)view.findViewById(R.id.tvHistorialFolioL)).setText("ID servicio");
                ((TextView)view.findViewById(R.id.tvHistorialFechaL)).setText("Fecha servicio");
                ((TextView)view.findViewById(R.id.tvHistorialMontoL)).setText("Ticket");

                ((TextView)view.findViewById(R.id.tvHistorialFolio)).setText("CALL-"+dsw.datos[i][0]);
                ((TextView)view.findViewById(R.id.tvHistorialFecha)).setText(dsw.datos[i][1]+" "+dsw.datos[i][2]);
                ((TextView)view.findViewById(R.id.tvHistorialMonto)).setText(dsw.datos[i][3]);

                view.setId(1000+i);
                ly1.addView(view);
            }
        }else{
            TextView textView = new TextView(getActivity());
            textView.setText("NO HAY NADA PENDIENTE DE GEOLOCALIZAR");
            textView.setTextSize(25);
            textView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            rlList1.removeAllViews();
            rlList1.setGravity(Gravity.CENTER);
            rlList1.addView(textView);
        }
    }
    /**
     * Like the geolocation list, but from obtenSoportes and with an extra Folio field taken from
     * column 4; rows are display-only here too.
     */
    private void cargaSoporte(){
        String res = mc.obtenSoportes(operador,unidad);
        dsw.parsea(res);
        if(dsw.ndatos>0){
            items1 = new int[dsw.ndatos][1];
            idOrden = new String[dsw.ndatos];
            for (int i=0;i<dsw.ndatos;i++) {
                view = layoutInflater.inflate(R.layout.item_historial_1, ly1, false);

                items1[i][0] = 0;
                ((TextView)view.findViewById(R.id.tvHistorialFolioL)).setText("ID servicio");
                ((TextView)view.findViewById(R.id.tvHistorialFechaL)).setText("Fecha servicio");
                ((TextView)view.findViewById(R.id.tvHistorialMontoL)).setText("Ticket");

                ((TextView)view.findViewById(R.id.tvHistorialSOPL)).setText("Folio");

                ((TextView)view.findViewById(R.id.tvHistorialFolio)).setText("CALL-"+dsw.datos[i][0]);
                ((TextView)view.findViewById(R.id.tvHistorialFecha)).setText(dsw.datos[i][1]+" "+dsw.datos[i][2]);
                ((TextView)view.findViewById(R.id.tvHistorialMonto)).setText(dsw.datos[i][3]);
                ((TextView)view.findViewById(R.id.tvHistorialSOP)).setText(	dsw.datos[i][4]);

                view.setId(1000+i);
                ly1.addView(view);
            }
        }else{
            TextView textView = new TextView(getActivity());
            textView.setText("NO HAY NADA EN SOPORTE");
            textView.setTextSize(25);
            textView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            rlList1.removeAllViews();
            rlList1.setGravity(Gravity.CENTER);
            rlList1.addView(textView);
        }
    }
    /**
     * Lists services waiting to sync, parsed into its own DatosSW rather than dsw. Columns: 0 is
     * the id used for syncing, 1 shown as service id, 2 as date, 3 as status.
     */
    private void cargaPendientes(){
        String res = mc.pendientesSincronizar(operador, unidad);
        DatosSW dbr = new DatosSW();
        dbr.parsea(res);
        if(dbr.ndatos>0){
            items1 = new int[dbr.ndatos][1];
            idOrden = new String[dbr.ndatos];
            for (int i=0;i<dbr.ndatos;i++) {
                view = layoutInflater.inflate(R.layout.item_historial_1, ly1, false);

                items1[i][0] = 0;
                idOrden[i] = dbr.datos[i][2];

                ((TextView)view.findViewById(R.id.tvHistorialFolioL)).setText("ID servicio");
                ((TextView)view.findViewById(R.id.tvHistorialFechaL)).setText("Fecha servicio");
                ((TextView)view.findViewById(R.id.tvHistorialMontoL)).setText("Estatus");
                ((TextView)view.findViewById(R.id.tvHistorialFolio)).setText(dbr.datos[i][1]);
                ((TextView)view.findViewById(R.id.tvHistorialFecha)).setText(dbr.datos[i][2]);
                ((TextView)view.findViewById(R.id.tvHistorialMonto)).setText(" "+dbr.datos[i][3]);

                view.setId(1000+i);
                ly1.addView(view);
                idActual = dbr.datos[i][0];
                final String idItem = idActual;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idActual = idItem;

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Sincronizar servicio")
                                .setMessage("\u00bfRealmente quiere sincronizar el servicio?").setCancelable(true).setPositiveButton("Si",
                                new DialogInterface.OnClickListener() {
                                    // Runs the sync on confirmation. If DameUnPendiente returns
                                    // null, notificaSincronizacion is sent with "3". Otherwise
                                    // each returned row sends "1", then sincroniza with the stored
                                    // coordinates; only when that returns 1 is confirmaFin called,
                                    // and only when that also returns 1 are local coordinates and
                                    // cache removed, marcaAbordo(0,0) called and "2" sent.
                                    public void onClick(DialogInterface dialog, int id) {
                                        OperadoresSQLite ope = null;
                                        try{
                                            ope = new OperadoresSQLite(getActivity());
                                            String[][] sincroOrden = ope.DameUnPendiente(idActual);
                                            if(sincroOrden!=null){
                                                for (int i = 0; i < sincroOrden.length; i++) {
                                                    // Every iteration uses idActual as the order id,
                                                    // whatever the loop index; only the confirmaFin
                                                    // fields vary with i.
                                                    String idOrdenS = idActual;
                                                    mc.notificaSincronizacion(idOrdenS, "1");
                                                    int ux=1;
                                                    String[][] mascaches = ope.dameCoordenadasServicio(idOrdenS);
                                                    ux = mc.sincroniza(idOrdenS,mascaches);
                                                    if (ux==1) {
                                                        // Passes columns 2 through 19 of the pending row, so
                                                        // each row from DameUnPendiente must have at least
                                                        // 20 columns or indexing throws into the catch
                                                        // below.
                                                        ux=mc.confirmaFin(idOrdenS,sincroOrden[i][2],sincroOrden[i][3],sincroOrden[i][4],sincroOrden[i][5],sincroOrden[i][6],sincroOrden[i][7],sincroOrden[i][8],sincroOrden[i][9],sincroOrden[i][10],sincroOrden[i][11],sincroOrden[i][12],sincroOrden[i][13],sincroOrden[i][14],sincroOrden[i][15],sincroOrden[i][16],sincroOrden[i][17],sincroOrden[i][18],sincroOrden[i][19]);
                                                        if (ux == 1) {
                                                            ope.eliminaCorrdenadasServicio(idOrdenS);
                                                            ope.eliminacache(idOrdenS);
                                                            ope.marcaAbordo(0,0);
                                                            mc.notificaSincronizacion(idOrdenS, "2");
                                                        }
                                                    }

                                                }
                                            }else {
                                                mc.notificaSincronizacion(idActual, "3");
                                            }
                                        }catch (Exception e){

                                        }finally {
                                            // The finally block closes the SQLite helper on every
                                            // path, including a failure right after construction.
                                            if(ope!=null) ope.cerrar();
                                        }
                                    }
                                }).setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        // The dialog is cancelable, so dismissing it outside the buttons acts like
                        // No and nothing is synced.
                        builder.create().show();

                    }
                });
            }
        }else {
            TextView textView = new TextView(getActivity());
            textView.setText("NO HAY SERVICIOS PENDIENTES DE SINCRONIZACION");
            textView.setTextSize(25);
            textView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            rlList1.removeAllViews();
            rlList1.setGravity(Gravity.CENTER);
            rlList1.addView(textView);
        }
    }
}

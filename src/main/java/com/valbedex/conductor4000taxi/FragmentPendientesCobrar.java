/*
 * Lists the unit's pending services as tappable rows, then turns the marked ones into a collection
 * order. onCreateView reads the arguments and loads the rows. The generar button runs
 * eligeSucursal, whose dialog calls generaOrden with the chosen branch id, and a successful order
 * swaps the list panel for the order panel. items1 and idServs are indexed in step with the rows.
 * servsMarcados is filled by eligeSucursal before the dialog opens and is read by generaOrden
 * after a choice is made.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Servicios pendientes de cobrar: el operador marca algunos, elige una sucursal y genera con ellos
 * una orden de cobro, que luego se muestra. La lista sigue el modelo de FragmentHistorial.
 */
public class FragmentPendientesCobrar extends Fragment {

    View rootView;
    RelativeLayout rlList1, rlOrden;
    LinearLayout ly1;
    MainCore mc;
    DatosSW dsw = new DatosSW();

    LayoutInflater layoutInflater;
    View view;

    int ddonde;
    /**
     * servsMarcados holds the marked ids in list order, set just before the branch dialog so
     * generaOrden sends what was marked at that moment.
     */
    String unidad, operador, servsMarcados[];

    /**
     * The two branch arrays are parallel: the dialog shows the names, and its chosen index picks
     * the id at the same position.
     */
    String[] itemsSucursalDes, itemsSucursalId, idServs;
    /**
     * One 0/1 flag per row; stays null when the list is empty.
     */
    int[][] items1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pendientes_cobrar, container, false);

        // Missing arguments throw inside the try and are ignored, leaving ddonde 0 and the strings
        // null for MainCore and the queries.
        try{
            Bundle extras = getArguments();
            ddonde = extras.getInt("ddonde");
            unidad = extras.getString("unidad");
            operador = extras.getString("operador");
        }catch (Exception e){
        }
        mc = new MainCore(ddonde);

        rlList1 = rootView.findViewById(R.id.rlPendientesLista);
        rlOrden = rootView.findViewById(R.id.rlPendientesOrden);
        ly1 = rootView.findViewById(R.id.listPadrePendientes);
        // The activity's inflater is kept for the row layouts built in cargaPendientes.
        layoutInflater = getActivity().getLayoutInflater();

        Button generar = rootView.findViewById(R.id.btnPendientesGenerar);
        generar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eligeSucursal();
            }
        });

        // Desde la orden generada se vuelve a inicio.
        Button regresar = rootView.findViewById(R.id.btnPendientesRegresa);
        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irAHome();
            }
        });

        // Con la lista vacia el mensaje reemplaza todo rlList1, boton de generar incluido.
        cargaPendientes();
        return rootView;
    }

    public void irAHome(){
        Bundle args = new Bundle();
        args.putInt("ddonde", ddonde);
        args.putString("unidad",unidad);
        args.putString("operador",operador);
        args.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
        args.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));
        Fragment fragment = new FragmentHome3();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The removal and the replacement are two separate commits on the same manager.
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Columnas de pendientesCobrar: [0] servicio, [1] fecha, [2] hora, [3] monto. Tocar un renglon
     * lo marca o desmarca (items1[i][0] = 1 / 0).
     */
    private void cargaPendientes(){
        // Rows come from pendientesCobrar for this unit and operator; with ndatos 0 the empty
        // message is shown instead.
        dsw.parsea(mc.pendientesCobrar(unidad, operador));
        if(dsw.ndatos>0){
            items1 = new int[dsw.ndatos][1];
            idServs = new String[dsw.ndatos];
            for (int i=0;i<dsw.ndatos;i++) {
                // Each row is inflated without attaching and is added to ly1 below, after its
                // texts are set.
                view = layoutInflater.inflate(R.layout.item_historial_1, ly1, false);

                items1[i][0] = 0;
                idServs[i] = dsw.datos[i][0];

                ((TextView)view.findViewById(R.id.tvHistorialFolioL)).setText("ID servicio");
                ((TextView)view.findViewById(R.id.tvHistorialFechaL)).setText("Fecha servicio");
                ((TextView)view.findViewById(R.id.tvHistorialFolio)).setText("CALL-"+dsw.datos[i][0]);
                ((TextView)view.findViewById(R.id.tvHistorialFecha)).setText(dsw.datos[i][1]+" "+dsw.datos[i][2]);
                ((TextView)view.findViewById(R.id.tvHistorialMonto)).setText("$ "+dsw.datos[i][3]);

                // The view id carries the row index: row 2 gets 1002, and the listener subtracts
                // 1000 to find its flag.
                view.setId(1000+i);
                ly1.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int opcion = v.getId()-1000;
                        // 1 - flag toggles between 0 and 1, so a second tap unmarks the row.
                        items1[opcion][0] = 1 - items1[opcion][0];
                        ((TextView)v.findViewById(R.id.tvHistorialSOPL)).setText(items1[opcion][0]==1 ? "Marcado" : "");
                    }
                });
            }
        }else{
            TextView textView = new TextView(getActivity());
            textView.setText("NO HAY SERVICIOS PENDIENTES DE COBRAR");
            textView.setTextSize(25);
            textView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            rlList1.removeAllViews();
            rlList1.setGravity(Gravity.CENTER);
            rlList1.addView(textView);
        }
    }

    /**
     * Junta los servicios marcados y pide la sucursal (sucursales: [0] id, [1] nombre).
     */
    private void eligeSucursal(){
        ArrayList<String> marcados = new ArrayList<String>();
        // The null check covers the case where no rows were loaded; nothing is marked then, so the
        // toast is shown.
        for (int i=0; items1!=null && i<items1.length; i++) {
            if(items1[i][0]==1) marcados.add(idServs[i]);
        }
        if(marcados.size()==0){
            Toast.makeText(getActivity(), "Marque al menos un servicio", Toast.LENGTH_SHORT).show();
            return;
        }
        servsMarcados = marcados.toArray(new String[0]);

        DatosSW dsuc = new DatosSW();
        dsuc.parsea(mc.sucursales());
        // Without branches no dialog opens, though servsMarcados is already set.
        if(dsuc.ndatos<=0){
            Toast.makeText(getActivity(), "No hay sucursales disponibles", Toast.LENGTH_SHORT).show();
            return;
        }
        itemsSucursalId = new String[dsuc.ndatos];
        itemsSucursalDes = new String[dsuc.ndatos];
        for (int i=0;i<dsuc.ndatos;i++) {
            itemsSucursalId[i] = dsuc.datos[i][0];
            itemsSucursalDes[i] = dsuc.datos[i][1];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Seleccione una sucursal")
                .setItems(itemsSucursalDes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        generaOrden(itemsSucursalId[which]);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leaves the list and its marks as they are.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * generaOrden responde el id de la orden (mayor a 0); datosOrden: [0] orden, [1] fecha,
     * [2] monto, [3] sucursal, [4] servicios.
     */
    private void generaOrden(String sucursal){
        // Zero or a negative id counts as failure, and the list stays on screen.
        int orden = mc.generaOrden(unidad, operador, sucursal, servsMarcados);
        Log.d("CBX_debug", "Orden generada: " + orden);
        if(orden<=0){
            Toast.makeText(getActivity(), "No se pudo generar la orden", Toast.LENGTH_LONG).show();
            return;
        }
        DatosSW dor = new DatosSW();
        dor.parsea(mc.datosOrden(""+orden));
        String txt = "Orden: "+orden;
        // If datosOrden returns nothing, only the order id is shown; otherwise the first row's
        // five columns are shown.
        if(dor.ndatos>0){
            txt = "Orden: "+dor.datos[0][0]+"\nFecha: "+dor.datos[0][1]+"\nMonto: $ "+dor.datos[0][2]
                    +"\nSucursal: "+dor.datos[0][3]+"\nServicios: "+dor.datos[0][4];
        }
        ((TextView)rootView.findViewById(R.id.tvPendientesOrden)).setText(txt);
        // Hiding rlList1 also hides the generar button inside it, so the same marks are not sent
        // again from this screen.
        rlList1.setVisibility(View.GONE);
        rlOrden.setVisibility(View.VISIBLE);
    }

}

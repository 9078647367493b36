/*
 * Shows a QR image for the operator's unit and a button that switches the unit between active and
 * inactive. onCreateView asks the web service for the operator's uip value and uses it as the
 * placa parameter of the QR page. It then paints the button from the current T3 state. Each tap
 * runs checaActivoInactivo, which does a reactivation or a T3. On success it updates the button,
 * the local home flag in OperadoresSQLite and the positioning service, and tieneServicioAbierto
 * blocks going inactive while a service is open.
 */
package com.valbedex.conductor4000taxi;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentQR extends Fragment {

    View rootView;
    WebView wqr;
    int ddonde;
    String unidad, operador;
    private MainCore funciones;
    OperadoresSQLite osq;
    private DatosSW dsw = new DatosSW();
    Button botonT3;
    String placa;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must carry these keys, and ddonde is passed to every helper built below.
        ddonde = getArguments().getInt("ddonde");
        unidad = getArguments().getString("unidad");
        operador = getArguments().getString("operador");

        osq = new OperadoresSQLite(getActivity());
        funciones = new MainCore(ddonde);
        ServicioWeb swu = new ServicioWeb(ddonde);
        DatosSW pcdws = new DatosSW();
        // Se duplican las comillas simples para que el id no rompa la consulta
        String cdws = swu.select("SELECT uip FROM sih_op WHERE id='"+String.valueOf(operador).replace("'", "''")+"' LIMIT 1 ");
        pcdws.parsea(cdws);
        // If the reply has no fields, the literal ERROR becomes placa, and the QR page is still
        // requested with that value.
        if (pcdws.ncampos>0) placa=pcdws.datos[0][0];
        else placa="ERROR";
        //Set the xml layout you just created
        rootView = inflater.inflate(R.layout.fragment_qr, container, false);
        wqr = rootView.findViewById(R.id.webqr);
        botonT3 = rootView.findViewById(R.id.btnQrActivo);

        botonT3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checaActivoInactivo();
            }
        });
        // Only a result of 2 counts as inactive. Any other value, errors included, paints the
        // button green and marks the operator as at home locally.
        int respt3 = funciones.buscaT3(unidad);
        if (respt3==2) {
            osq.noEstaEnHome();
            botonT3.setText("Actualmente inactivo");
            botonT3.setBackgroundResource(R.drawable.btn_red);
        } else {
            osq.estaEnHome();
            botonT3.setText("Actualmente activo");
            botonT3.setBackgroundResource(R.drawable.btn_green);
        }
        // The database is closed here, so checaActivoInactivo opens its own OperadoresSQLite for
        // each write.
        osq.cerrar();
        wqr.loadUrl("https://qr-service.example/sw/qr.php?placa="+placa+"&tp=2d");
        return rootView;
    }

    /**
     * Reads the T3 state again on every tap instead of trusting the button colour. Success codes
     * differ by branch: 1 after hazRT3, but 2 after hazT3. An unlisted code leaves msg empty, so
     * no toast appears.
     */
    public void checaActivoInactivo() {
        String msg = "";
        int respt3 = funciones.buscaT3(unidad); //indica si el T3 esta abierto o cerrado en la PDA.
        if (respt3==2) { //Si el T3 esta cerrado entonces realiza un ReactivaT3
            respt3=funciones.hazRT3(unidad);
            if (respt3==0) { //Hubo un error
                msg = "Error en la operación";
            } else if(respt3==1) { // Activacion exitosa
                ((Home2) getActivity()).trabajoGeolocalizacion();
                // The cast just above needs this fragment to be hosted by a Home2 activity, or it
                // throws ClassCastException.
                Log.i("SrvPositining", "Inicio el servicio localización temporizado");
                osq = new OperadoresSQLite(getActivity());
                osq.estaEnHome();
                osq.cerrar();
                botonT3.setText("Actualmente activo");
                botonT3.setBackgroundResource(R.drawable.btn_green);
                funciones.actualizaEstatus(unidad);
                msg = "Ahora está activo o en labores";
            } else if(respt3==2) { // Esta unidad no tiene T3
                msg = "Esta unidad no tiene T3";
            } else if(respt3==3) { // No puede realizar RT3
                msg = "No puede realizar RT3";
            }
        } else {
            //Realizamos un T3
            if (tieneServicioAbierto()) { //Tiene un servicio sin concluir (estatus 10/11/21)
                msg = "No puede cambiar a inactivo. Tiene un servicio sin terminar.";
            } else {
                respt3=funciones.hazT3(unidad);
                if (respt3==0) { //Hubo un error
                    msg = "Error en la operación";
                } else if (respt3 == 1) { // Esta unidad ya tiene T3
                    msg = "Esta unidad ya tiene T3";
                } else if (respt3 == 2) { // Desactivacion exitosa
                    // Stopping positioning here undoes the timed location work that the
                    // reactivation branch starts through Home2.
                    SrvPositioning.detiene(getActivity());
                    Log.i("SrvPositining", "Detengo el servicio localización temporizado");
                    botonT3.setText("Actualmente inactivo");
                    botonT3.setBackgroundResource(R.drawable.btn_red);
                    osq = new OperadoresSQLite(getActivity());
                    osq.noEstaEnHome();
                    osq.cerrar();
                    msg = "Ahora está inactivo o fuera de labores";
                } else if (respt3 == 3) { // No puede realizar T3
                    msg = "No puede realizar T3";
                }
            }
        }
        if(!msg.equals("")) Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true if any row from misAsignados has 10, 11 or 21 in column 15; rows with 5 and 11
     * give true. The loop does not stop at the first match. An empty reply gives false, and each
     * call overwrites the shared dsw field.
     */
    public boolean tieneServicioAbierto() {
        boolean strtn = false;
        String respuestaServicios = funciones.misAsignados(unidad);
        dsw.parsea(respuestaServicios);

        if (dsw.ndatos > 0){
            for (int i = 0; i < dsw.ndatos; i++) {
                if (dsw.datos[i][15].equals("10") || dsw.datos[i][15].equals("11") || dsw.datos[i][15].equals("21")) {
                    strtn = true;
                }
            }
        }
        return strtn;
    }
}

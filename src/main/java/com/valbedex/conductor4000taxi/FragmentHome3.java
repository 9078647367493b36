/*
 * Builds the driver's home menu and routes each of its six buttons to another screen in the
 * activity's content frame. onCreateView reads the arguments into fields, asks MainCore how many
 * services are pending and calls OperadoresSQLite.estaProximo in one of two forms depending on
 * that answer. onClick then reads those same fields, so it relies on onCreateView having run
 * first. Before swapping in a fragment, a tap must pass several gates: an internet check, the
 * blocked flag, the enHome state for some buttons, and the pending count. Dialogo shows the
 * single-button message used when the device is offline.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentHome3 extends Fragment implements View.OnClickListener {
    View rootView;
    String unidad, operador;
    /**
     * Passed to MainCore and forwarded unchanged to every fragment opened from here.
     */
    int ddonde;
    DatosSW dsw = new DatosSW();
    /**
     * Count of unfinished services from MainCore.tienePendientes; a result of -1 is turned into 0.
     * Any value above 0 stops most buttons from opening their screen.
     */
    int pendientes = 0;
    MainCore mc;
    int tipou = 0;
    /**
     * The value "0" means blocked. It defaults to "1" so that a missing argument leaves the driver
     * unblocked.
     */
    private String bloqueado = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fragment_home3, container, false);
        OperadoresSQLite csql=null;
        // getArguments() must not be null here, so the caller always has to supply a Bundle.
        ddonde=getArguments().getInt("ddonde");
        unidad =getArguments().getString("unidad");
        operador=getArguments().getString("operador");
        // If the key is missing, getString returns null and the value falls back to "1". For
        // example, a Bundle with no "bloqueado" key leaves every button usable.
        try {
            bloqueado = getArguments().getString("bloqueado");
            if (bloqueado == null) {
                bloqueado = "1";
            }
        }catch(Exception e){
            bloqueado = "1";
        }
        // getInt returns 0 when the key is absent.
        tipou=getArguments().getInt("tipou");
        mc=new MainCore(ddonde);


        // If the result is -1, it is treated as no pending work and estaProximo() is called with
        // no argument. Any other result is kept as is and estaProximo(false) is called. For
        // example, a result of 2 leaves pendientes at 2.
        pendientes=mc.tienePendientes(unidad);
        if(pendientes==-1){
            pendientes=0;
            try{
                csql=new OperadoresSQLite(getActivity());
                csql.estaProximo();
                csql.cerrar();
            }catch (Exception ex){
                if(csql!=null) csql.cerrar();
            }
        }else{
            try{
                csql=new OperadoresSQLite(getActivity());

                csql.estaProximo(false);
                csql.cerrar();
            }catch (Exception ex){
                if(csql!=null) csql.cerrar();
            }
        }

        ((Home2) getActivity()).setTitulo("");

        // All six buttons share one handler that tells them apart by view id.
        rootView.findViewById(R.id.btnHome32).setOnClickListener(this);
        rootView.findViewById(R.id.btnHome33).setOnClickListener(this);
        rootView.findViewById(R.id.btnHome36).setOnClickListener(this);
        rootView.findViewById(R.id.btnHome35).setOnClickListener(this);
        rootView.findViewById(R.id.btnHome37).setOnClickListener(this);
        rootView.findViewById(R.id.btnHome38).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View b) {

        // When there is no connection, only btnHome33 is let through; every other button shows the
        // offline dialog and stops here.
        Conectividad conectividad=new Conectividad(getActivity());
        if(!conectividad.verificaConexion()){
            if( b.getId()!=R.id.btnHome33 ){
                Dialogo("Conexión a Internet", "Debe estar conectado a internet para poder usar esta aplicación.");
                return;
            }
        }
        Fragment fragment = null;
        String tag = "";
        // These four values go to whichever fragment is opened at the end; btnHome32 also adds
        // "tipo".
        Bundle args = new Bundle();
        boolean mostrar = false;
        args.putInt("ddonde", ddonde);
        args.putInt("tipou", tipou);
        args.putString("unidad", unidad);
        args.putString("operador", operador);
        // allows opening the fragment even with pending services
        boolean servicioasignado =false;

        switch(b.getId()){
            case R.id.btnHome32:
                // A blocked driver is stopped before any database access. The same check is
                // repeated for btnHome36, 37 and 38.
                if(bloqueado!=null) {
                    if (bloqueado.equals("0")) {
                        Toast.makeText(getActivity(), "Te encuentras bloqueado.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                //validar si esta en home
                OperadoresSQLite csql= new OperadoresSQLite(getActivity());
                // If enHome is false, mostrar stays false and nothing opens. csql is closed on
                // both branches.
                if(csql.enHome())
                {
                    mostrar = true;
                    fragment = new FragmentServicios();
                    args.putString("tipo", "3");
                    tag = "FragmentServicios";

                }else{
                    Toast.makeText(getActivity(), "Estas inactivo.", Toast.LENGTH_LONG).show();
                }
                csql.cerrar();


                break;
            case R.id.btnHome33:

                fragment = new FragmentServiciosAsignados();
                tag = "FragmentServiciosAsignados";
                mostrar = true;
                servicioasignado=true;
                break;
            case R.id.btnHome35:
                // This button checks the pending count itself and shows its own toast. In that
                // case it never sets mostrar, so the shared gate below does nothing.
                if (pendientes == 0) {
                    // When buscaSitio returns 0, a chooser dialog is shown. This path never sets
                    // mostrar, so navigation happens later inside the item listener rather than in
                    // the final block. Any other result opens the history screen directly.
                    if(mc.buscaSitio( unidad, operador)==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Seleccione una opcion")
                                .setCancelable(false)

                                .setNegativeButton("Cancelar",
                                        new DialogInterface.OnClickListener() {
                                            // Cancelar only dismisses the chooser; nothing is
                                            // opened.
                                            public void onClick(DialogInterface dialog, int id) {

                                                dialog.cancel();
                                            }
                                        });
                        // The positions of these items are the values of which received by the
                        // listener below.
                        CharSequence[] items = { "Pendientes", "Historial", "Soporte","Estado de cuenta"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment fragment = null;
                                // These arguments leave out tipou, unlike the Bundle built in the
                                // outer handler.
                                Bundle args = new Bundle();
                                args.putInt("ddonde", ddonde);
                                args.putString("unidad", unidad);
                                args.putString("operador",operador);

                                // Position 0 opens the pending-charges screen. Positions 1, 2 and
                                // 3 all open FragmentHistorial under the same tag, and only the
                                // extra key in args tells them apart: none, "soporte", or
                                // "estado".
                                if (which==0) {
                                    fragment = new FragmentPendientesCobrar();
                                    fragment.setArguments(args);
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()

                                            .replace(R.id.content_frame, fragment, "FragmentPendientesCobrar").commit();
                                }else if (which==1) {
                                    fragment = new FragmentHistorial();
                                    fragment.setArguments(args);
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()

                                            .replace(R.id.content_frame, fragment, "FragmentHistorial").commit();

                                }else if (which==-2) {
                                    fragment = new FragmentHistorial();
                                    args.putString("AMEX", "1");
                                    fragment.setArguments(args);
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()

                                            .replace(R.id.content_frame, fragment, "FragmentHistorial").commit();
                                }
                                else if (which==2) {

                                    fragment = new FragmentHistorial();
                                    args.putString("soporte", "1");
                                    fragment.setArguments(args);
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()

                                            .replace(R.id.content_frame, fragment, "FragmentHistorial").commit();
                                } else if (which==-4) {

                                    fragment = new FragmentHistorial();
                                    args.putString("soporte", "2");
                                    fragment.setArguments(args);
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()

                                            .replace(R.id.content_frame, fragment, "FragmentHistorial").commit();
                                } else if (which==3) {

                                    fragment = new FragmentHistorial();
                                    args.putString("estado", "1");
                                    fragment.setArguments(args);
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()

                                            .replace(R.id.content_frame, fragment, "FragmentHistorial").commit();
                                } else{
                                    // Any which value not matched above opens the history screen
                                    // with "psincronizar" set.
                                    fragment = new FragmentHistorial();
                                    args.putString("psincronizar", "1");
                                    fragment.setArguments(args);
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()

                                            .replace(R.id.content_frame, fragment, "FragmentHistorial").commit();
                                }
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();// Showing Alert Message
                    }else {
                        // When buscaSitio is nonzero, the plain history screen goes through the
                        // shared gate below, which already knows pendientes is 0.
                        fragment = new FragmentHistorial();
                        tag = "FragmentHistorial";
                        mostrar = true;
                    }
                } else
                    Toast.makeText(getActivity(), "Tienes servicios sin concluir, finalizalos antes.", Toast.LENGTH_LONG).show();

                break;
            case R.id.btnHome36:

                if(bloqueado!=null) {
                    if (bloqueado.equals("0")) {
                        Toast.makeText(getActivity(), "Te encuentras bloqueado.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Same enHome guard as btnHome32, with its own connection that is closed
                // afterwards.
                OperadoresSQLite csql2= new OperadoresSQLite(getActivity());
                if(csql2.enHome()) {
                    mostrar = true;
                    fragment = new FragmentBahia();

                    tag = "FragmentBahia";
                }else{
                    Toast.makeText(getActivity(), "Estas inactivo.", Toast.LENGTH_LONG).show();
                }
                csql2.cerrar();

                break;
            case R.id.btnHome37:
                if(bloqueado!=null) {
                    if (bloqueado.equals("0")) {
                        Toast.makeText(getActivity(), "Te encuentras bloqueado.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The QR screen is guarded only by the blocked flag, not by enHome.
                fragment = new FragmentQR();
                tag = "FragmentQR";
                mostrar = true;
                break;
            case R.id.btnHome38:

                if(bloqueado!=null) {
                    if (bloqueado.equals("0")) {
                        Toast.makeText(getActivity(), "Te encuentras bloqueado.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Setting servicioasignado lets the accident screen open even while services are
                // pending.
                fragment = new FragmentAccidente();
                tag = "FragmentAccidente";
                mostrar = true;
                servicioasignado=true;
                break;
            // Reached only for a view id other than the six wired buttons.
            default:
                fragment = new FragmentDefault();
                tag = "FragmentDefault";
                mostrar = true;
        }

        // Example: with pendientes=1 and enHome true, btnHome36 sets mostrar but not
        // servicioasignado, so a toast is shown and nothing opens. btnHome33 in the same state
        // opens its screen.
        if (mostrar== true) {
            if ((pendientes == 0) || (servicioasignado==true)) {
                fragment.setArguments(args);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()

                        .replace(R.id.content_frame, fragment, tag).commit();
            }else{
                if(pendientes>0)
                    Toast.makeText(getActivity(), "Tienes servicios sin concluir, finalizalos antes.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a modal dialog that cannot be dismissed by tapping outside or pressing back. Its one
     * Aceptar button closes it, and the dialog triggers nothing else.
     */
    public void Dialogo(String titulo, String mensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mensaje)
                .setTitle(titulo)
                .setCancelable(false)

                .setNeutralButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();// Showing Alert Message
    }

}

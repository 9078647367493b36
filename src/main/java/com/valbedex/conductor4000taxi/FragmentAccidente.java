/*
 * Shows the accident report screen and, after a yes or no confirmation, sends the typed comment
 * with the last known location through MainCore.AA. The fragment reads ddonde, unidad, operador
 * and tipou from its arguments, so it has to be created with a Bundle that holds them. A reply of
 * 1 shows a toast and swaps the screen for FragmentHome3.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentAccidente extends Fragment {

    View rootView;
    int ddonde;
    String unidad, operador;
    EditText accidentComment;
    int tipou = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accidente, container, false);

        // getArguments must not be null here; keys missing from the Bundle come back as 0 for ints
        // and null for strings.
        ddonde = getArguments().getInt("ddonde");
        unidad = getArguments().getString("unidad");
        operador = getArguments().getString("operador");
        tipou = getArguments().getInt("tipou");

        accidentComment = rootView.findViewById(R.id.etAccidente);

        Button btn_siniestro = rootView.findViewById(R.id.btnAccidente);
        btn_siniestro.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder siniestro_builder = new AlertDialog.Builder(getActivity());
                siniestro_builder.setTitle("Confirma accidente")
                        .setMessage("¿Realmente quiere registrar una notificacion de accidente?")
                        .setCancelable(true)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String mensaje_output = "";
                                // Only an empty field is rejected; a comment made of spaces
                                // passes.
                                if (!accidentComment.getText().toString().equalsIgnoreCase( "" ) ) {
                                    MainCore mc = new MainCore(ddonde);
                                    LocalizadorHome homeLoc = new LocalizadorHome(getActivity());
                                    // Takes the last location the helper holds and stops it right
                                    // away; the coordinates are used without a null check.
                                    Location location = homeLoc.getUltimaUbicacion();
                                    homeLoc.detener();
                                    // tipou is sent as text, for example 2 becomes "2".
                                    int resp = mc.AA(unidad, accidentComment.getText().toString(), Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), tipou+"");
                                    // Any reply other than 1 leaves the message empty, so no toast
                                    // appears and the user stays on this screen.
                                    if (resp == 1) {
                                        mensaje_output = "Se envió la notificación";
                                        irAHome();
                                    }
                                } else {
                                    mensaje_output = "No se envió la notificación. Necesitas capturar un comentario.";
                                }
                                if (! mensaje_output.equals( "" )) {//En caso de que tenga un mensaje para mostrar, mostrarlo
                                    Toast.makeText(getActivity(), mensaje_output, Toast.LENGTH_SHORT).show();
                                }
                                // The dialog is closed whether the report was sent, rejected or
                                // failed.
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog siniestro_alert = siniestro_builder.create();
                siniestro_alert.show();
            }
        });
        return rootView;
    }

    public void irAHome (){
        Bundle args = new Bundle();
        args.putInt( "ddonde", ddonde );
        args.putString( "unidad", unidad );
        args.putString( "operador", operador );
        // tipou and bloqueado come from the activity's launch intent, not from this fragment's
        // arguments, with tipou falling back to 0.
        args.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
        args.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));

        Fragment fragment = new FragmentHome3();
        fragment.setArguments(args);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // This fragment is removed in its own transaction before FragmentHome3 replaces the
        // content frame in a second one.
        fm.beginTransaction().remove( this ).commit();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment).commit();
    }

}

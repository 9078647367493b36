/*
 * Shows the operator's profile from one datosPerfilOperador query when the view is created. Its
 * buttons open TerminosCondiciones for the terms or the conditions, and confirmaDireccion for the
 * address. The query and the extras sent depend on ddonde and operador from the arguments.
 */
package com.valbedex.conductor4000taxi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Perfil del operador: muestra lo que responde datosPerfilOperador y abre los terminos y las
 * condiciones en modo lectura y la confirmacion de su direccion.
 */
public class FragmentPerfil extends Fragment {

    View rootView;
    MainCore mc;
    DatosSW dsw = new DatosSW();

    int ddonde, tipou;
    String unidad, operador;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_perfil, container, false);

        // If the arguments are missing, the exception is ignored, ddonde stays 0 and operador
        // null, and the profile query runs with those values.
        try{
            Bundle extras = getArguments();
            ddonde = extras.getInt("ddonde");
            tipou = extras.getInt("tipou");
            unidad = extras.getString("unidad");
            operador = extras.getString("operador");
        }catch (Exception e){
        }
        mc = new MainCore(ddonde);

        // The profile is loaded before the buttons get listeners, on the thread that creates the
        // view.
        cargaPerfil();

        // Terminos y condiciones en modo lectura: el boton dice "Regresar" y no los guarda.
        Button terminos = rootView.findViewById(R.id.btnPerfilTerminos);
        terminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abreTerminos("terminos");
            }
        });
        Button condiciones = rootView.findViewById(R.id.btnPerfilCondiciones);
        condiciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abreTerminos("condiciones");
            }
        });

        Button direccion = rootView.findViewById(R.id.btnPerfilDireccion);
        direccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), confirmaDireccion.class);
                // The address screen gets the operator under the key "id".
                i.putExtra("id", operador);
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * Columnas de datosPerfilOperador: [0] operador, [1] nombre, [2] usuario, [3] unidad,
     * [4] direccion.
     */
    private void cargaPerfil(){
        dsw.parsea(mc.datosPerfilOperador(operador));
        // Only the first row is shown. An empty reply logs and shows a toast, leaving the labels
        // as the layout has them.
        if(dsw.ndatos>0){
            ((TextView)rootView.findViewById(R.id.tvPerfilNombre)).setText("Nombre: "+dsw.datos[0][1]);
            ((TextView)rootView.findViewById(R.id.tvPerfilUsuario)).setText("Usuario: "+dsw.datos[0][2]+" (operador "+dsw.datos[0][0]+")");
            ((TextView)rootView.findViewById(R.id.tvPerfilUnidad)).setText("Unidad: "+dsw.datos[0][3]);
            ((TextView)rootView.findViewById(R.id.tvPerfilDireccion)).setText("Dirección: "+dsw.datos[0][4]);
        }else{
            Log.d("CBX_debug", "Sin datos de perfil para el operador " + operador);
            Toast.makeText(getActivity(), "No se pudo cargar el perfil", Toast.LENGTH_LONG).show();
        }
    }

    private void abreTerminos(String cual){
        Intent i = new Intent(getActivity(), TerminosCondiciones.class);
        i.putExtra("operador", operador);
        // The key is the word passed in, "terminos" or "condiciones", with value "1", so each call
        // sets just one of the two keys.
        i.putExtra(cual, "1");
        startActivity(i);
    }

}

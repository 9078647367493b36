package com.valbedex.conductor4000taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Closing screen of a service whose final destination is registered (FragmentEnServicio), of an
 * assigned row with fin 1 or status 20 (FragmentServiciosAsignados), or of a service left open
 * (Home2). Arguments: ddonde, unidad, operador, servicio. tipou, opcion, nKronos and menu_option
 * are also sent by some callers, and this screen needs none of them: home gets tipou and bloqueado
 * from Home2's intent, as the other screens' irAHome do.
 */
public class FragmentFinServicio extends Fragment {

    View rootView;
    int ddonde;
    String unidad;
    String operador;
    String servicio;
    MainCore funciones;
    Conectividad checaConexion;
    DatosSW dsw = new DatosSW();
    Spinner spinFP;
    String[] idFps = new String[0];
    EditText etFinTaximetro;
    EditText[] etFinEsta;
    EditText[] etFinPeaj;
    EditText[] etFinAmex;
    boolean amex = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fin_servicio, container, false);

        Bundle b = getArguments();
        ddonde = b.getInt("ddonde");
        unidad = b.getString("unidad");
        operador = b.getString("operador");
        servicio = b.getString("servicio");
        funciones = new MainCore(ddonde);
        checaConexion = new Conectividad(getActivity());

        spinFP = rootView.findViewById(R.id.spFinFormaPago);
        etFinTaximetro = rootView.findViewById(R.id.etFinTaximetro);
        etFinEsta = new EditText[]{rootView.findViewById(R.id.etFinEsta1), rootView.findViewById(R.id.etFinEsta2),
                rootView.findViewById(R.id.etFinEsta3), rootView.findViewById(R.id.etFinEsta4)};
        etFinPeaj = new EditText[]{rootView.findViewById(R.id.etFinPeaj1), rootView.findViewById(R.id.etFinPeaj2),
                rootView.findViewById(R.id.etFinPeaj3), rootView.findViewById(R.id.etFinPeaj4)};
        etFinAmex = new EditText[]{rootView.findViewById(R.id.etFinIdAmex), rootView.findViewById(R.id.etFinAutAmex),
                rootView.findViewById(R.id.etFinKmAmex), rootView.findViewById(R.id.etFinTiempoAmex)};

        muestraServicio();

        Button btnFinCerrar = rootView.findViewById(R.id.btnFinCerrar);
        btnFinCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cierraServicio();
            }
        });
        return rootView;
    }

    /**
     * Shows the service's row (the server's assigned list online, the local copy offline) and fills
     * the payment forms: online those of the server, as FragmentBahia reads them; offline only the
     * one the service already has. Status 20 (AMEX) also asks for the AMEX values.
     */
    private void muestraServicio() {
        String[] fila = null;
        String fpActual = "";
        ArrayList<String> nombresFp = new ArrayList<String>();
        if (checaConexion.verificaConexion()) {
            dsw.parsea(funciones.misAsignados(unidad));
            for (int i = 0; i < dsw.ndatos; i++) {
                if (dsw.datos[i][0].equals(servicio)) {
                    fila = dsw.datos[i];
                    fpActual = fila[24];
                }
            }
            dsw.parsea(new ServicioWeb(ddonde).select("SELECT id, no FROM call_fp WHERE ac='1' "));
            idFps = new String[dsw.ndatos];
            for (int x = 0; x < dsw.ndatos; x++) {
                idFps[x] = dsw.datos[x][0];
                nombresFp.add(dsw.datos[x][1]);
            }
        } else {
            OperadoresSQLite lite = new OperadoresSQLite(getActivity());
            DatosSW locales = lite.misAsignadosLocales();
            fpActual = lite.datoDS(servicio, "fp");
            lite.cerrar();
            for (int i = 0; locales != null && i < locales.ndatos; i++) {
                if (locales.datos[i][0].equals(servicio)) {
                    fila = locales.datos[i];
                }
            }
            idFps = new String[]{fpActual};
            nombresFp.add(fila != null ? fila[21] : fpActual);
        }

        String texto = "Servicio " + servicio;
        if (fila != null) {
            texto = texto + "\n" + fila[12] + "\n" + fila[14] + "\nForma de pago: " + fila[21];
            amex = fila[15].equals("20");
        }
        ((TextView) rootView.findViewById(R.id.tvFinServicio)).setText(texto);
        rootView.findViewById(R.id.lyFinAmex).setVisibility(amex ? View.VISIBLE : View.GONE);

        spinFP.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, nombresFp));
        for (int x = 0; x < idFps.length; x++) {
            if (idFps[x].equals(fpActual)) {
                spinFP.setSelection(x);
            }
        }
    }

    private String dameValor(EditText et, String vacio) {
        String valor = et.getText().toString().trim();
        return valor.isEmpty() ? vacio : valor;
    }

    /**
     * Sends confirmaFin with the values in the order Home2's offline replay and FragmentHistorial
     * use: nt, ntar, fp, parking 1-4, tolls 1-4, horas, importeTaximetro, b64 and the AMEX id,
     * authorisation, km and time. Offline the same values are kept in cache and 'termina' is queued
     * for Home2's minute replay. Either way the client's rating comes next.
     */
    private void cierraServicio() {
        String nt = dameValor(etFinTaximetro, "");
        if (nt.isEmpty() || idFps.length == 0 || spinFP.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "Captura el importe del taxímetro y la forma de pago.", Toast.LENGTH_LONG).show();
            return;
        }
        String fp = idFps[spinFP.getSelectedItemPosition()];
        String[] v = new String[]{nt, "", fp,
                dameValor(etFinEsta[0], "0"), dameValor(etFinEsta[1], "0"), dameValor(etFinEsta[2], "0"), dameValor(etFinEsta[3], "0"),
                dameValor(etFinPeaj[0], "0"), dameValor(etFinPeaj[1], "0"), dameValor(etFinPeaj[2], "0"), dameValor(etFinPeaj[3], "0"),
                "0", nt, "",
                amex ? dameValor(etFinAmex[0], "") : "", amex ? dameValor(etFinAmex[1], "") : "",
                amex ? dameValor(etFinAmex[2], "") : "", amex ? dameValor(etFinAmex[3], "") : ""};

        OperadoresSQLite lite = new OperadoresSQLite(getActivity());
        if (checaConexion.verificaConexion()) {
            int resultado = funciones.confirmaFin(servicio, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17]);
            Log.d("CBX_debug", "confirmaFin " + servicio + ": " + resultado);
            if (resultado != 1) {
                lite.cerrar();
                Toast.makeText(getActivity(), "No se pudo cerrar el servicio, intenta nuevamente. " + resultado, Toast.LENGTH_LONG).show();
                return;
            }
            // the trail as Home2's 'termina' replay sends it
            funciones.sincroniza(servicio, lite.dameCoordenadasServicio(servicio));
            lite.eliminaCorrdenadasServicio(servicio);
            lite.marcaAbordo(0, 0);
            Toast.makeText(getActivity(), "El servicio " + servicio + " se cerró correctamente.", Toast.LENGTH_LONG).show();
        } else {
            lite.confirmaFin(servicio, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17]);
            lite.confirmaFinLocal(servicio);
            Toast.makeText(getActivity(), "Sin conexión: el cierre del servicio " + servicio + " se enviará al recuperarla.", Toast.LENGTH_LONG).show();
        }
        lite.cerrar();

        Intent califica = new Intent(getActivity(), CalificaCliente.class);
        califica.putExtra("ddonde", ddonde);
        califica.putExtra("unidad", unidad);
        califica.putExtra("operador", operador);
        califica.putExtra("servicio", servicio);
        startActivity(califica);
        irAHome();
    }

    public void irAHome() {
        Bundle bundle = new Bundle();
        bundle.putInt("ddonde", ddonde);
        bundle.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
        bundle.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));
        bundle.putString("unidad", unidad);
        bundle.putString("operador", operador);
        Fragment fragment = new FragmentHome3();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Asks the server to charge the client's card for service ds (proceso intentaPagarTarjeta, in
     * the plaza Home2 was started with). Returns "" only when the reply approves the charge
     * ([0][0] = "1"); otherwise the reason to show.
     */
    public static String pagarConTarjetaForaneo(String ds, double costo, Activity activity) {
        MainCore mc = new MainCore(activity.getIntent().getIntExtra("ddonde", 1));
        DatosSW respuesta = new DatosSW();
        respuesta.parsea(mc.intentaPagarTarjeta(ds, "" + costo));
        Log.d("CBX_debug", "intentaPagarTarjeta " + ds + " " + costo + ": " + respuesta.ndatos);
        if (respuesta.ndatos > 0 && respuesta.datos[0][0].equals("1")) {
            return "";
        }
        if (respuesta.ndatos > 0 && respuesta.ncampos > 1 && !respuesta.datos[0][1].isEmpty()) {
            return respuesta.datos[0][1];
        }
        return "No se pudo realizar el pago con tarjeta.";
    }

}

/*
 * Collects the vehicle data of a registration whose id arrives as the "id" extra, prefills it from
 * the server and saves it. onCreate wires the fields and sends an nv=4 request tagged "datos".
 * onClick either opens the insurance date picker, rejects an incomplete form, or sends nv=2 tagged
 * "guardado" with every field. despuesDeConsultar is called back with those tags: it fills the
 * form from a "datos" reply, or on a positive numeric "guardado" reply shows the folio dialog that
 * leads to MainActivity with the same id. vseguro is the one value no view holds: the picker and
 * the prefill write it, and the save reads it.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Step 2 of the driver with a membership (after NuevoConductor, extra "id"): the vehicle, made as
 * NuevoOperadorActivity2 against the driver registration script: nv=4 prefills, nv=2 saves, and the
 * registration ends with the folio dialog, as NuevoOperadorActivity2 ends.
 */
public class NuevoConductor2 extends ActivityCibox implements View.OnClickListener {

    /**
     * Replaced on every request; each ConsultaServidor carries the tag that despuesDeConsultar
     * branches on.
     */
    private ConsultaServidor consultor;
    private EditText marca;
    private EditText placas;
    private EditText unidad;
    private EditText anio;
    private EditText color;
    private EditText sitio;
    private EditText textEmSeguro;
    private Button btn_fecha_seguro;
    /**
     * Insurance date as yyyy-MM-dd, empty until it is picked or prefilled; an empty value blocks
     * the save.
     */
    private String vseguro = "";
    /**
     * Registration id from the "id" extra, sent as "id" in both requests and shown to the user as
     * the folio.
     */
    private String op = "0";
    /**
     * The base address comes from the system property when it is set, else from the default; the
     * nv parameter picks the script's action.
     */
    private String url = System.getProperty("server.example", "https://server.example") + "/upfotop/GuardaNuevoConductor.php?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_conductor2);
        op = getIntent().getExtras().getString("id");
        marca = findViewById(R.id.textMarca);
        marca.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        placas = findViewById(R.id.textPlacas);
        placas.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // plates take letters and digits only, as in NuevoOperadorActivity2
        placas.setFilters(new InputFilter[]{new InputFilter() {
            // An inserted run that holds any character other than a letter or digit is dropped
            // whole (return ""), so pasting "AB-12" inserts nothing; null keeps the input as
            // typed.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) return "";
                }
                return null;
            }
        }});
        unidad = findViewById(R.id.textUnidad);
        unidad.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        anio = findViewById(R.id.textAnio);
        color = findViewById(R.id.textColor);
        color.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        sitio = findViewById(R.id.textSitio);
        sitio.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        textEmSeguro = findViewById(R.id.textEmSeguro);
        btn_fecha_seguro = findViewById(R.id.btn_fecha_seguro);
        btn_fecha_seguro.setOnClickListener(this);
        findViewById(R.id.btn_op_nuevo_3).setOnClickListener(this);

        // Prefill request: nv=4 with the id; the reply comes back under the tag "datos".
        List<SimpleEntry> params = new ArrayList<SimpleEntry>();
        params.add(new SimpleEntry("nv", "4"));
        params.add(new SimpleEntry("id", op));
        consultor = new ConsultaServidor(this, url, params, "datos");
        consultor.ejecutar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fecha_seguro) {
            Calendar cal = Calendar.getInstance();
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months count from 0, hence month + 1; month 0 and day 5 become
                    // "01" and "05", zero-padded so the value stays yyyy-MM-dd.
                    vseguro = String.format("%d-%02d-%02d", year, month + 1, day);
                    btn_fecha_seguro.setText(vseguro);
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        } else if (marca.getText().toString().trim().equals("") || placas.getText().toString().trim().equals("")
                || unidad.getText().toString().trim().equals("") || anio.getText().toString().trim().equals("")
                || color.getText().toString().trim().equals("") || vseguro.trim().equals("")) {
            // The check covers marca, placas, unidad, anio, color and the picked date; sitio and
            // the insurer may be left empty.
            Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_LONG).show();
        } else {
            // Text fields are trimmed and upper-cased, except anio and the date, which are only
            // trimmed.
            List<SimpleEntry> params = new ArrayList<SimpleEntry>();
            params.add(new SimpleEntry("nv", "2"));
            params.add(new SimpleEntry("id", op));
            params.add(new SimpleEntry("marca", marca.getText().toString().trim().toUpperCase()));
            params.add(new SimpleEntry("placas", placas.getText().toString().trim().toUpperCase()));
            params.add(new SimpleEntry("unidad", unidad.getText().toString().trim().toUpperCase()));
            params.add(new SimpleEntry("anio", anio.getText().toString().trim()));
            params.add(new SimpleEntry("color", color.getText().toString().trim().toUpperCase()));
            params.add(new SimpleEntry("sitio", sitio.getText().toString().trim().toUpperCase()));
            params.add(new SimpleEntry("textEmSeguro", textEmSeguro.getText().toString().trim().toUpperCase()));
            params.add(new SimpleEntry("vseguro", vseguro.trim()));
            consultor = new ConsultaServidor(this, url, params, "guardado");
            consultor.ejecutar();
        }
    }

    @Override
    public void despuesDeConsultar(String tag, String msg) {
        if (tag.equals("guardado")) {
            int x = 0;
            // A non-numeric reply leaves x at 0, so it falls through to the error toast that shows
            // the reply text.
            try {
                x = Integer.parseInt(msg);
            } catch (Exception e) {
                Log.d("CBX_debug", "Guardado no numerico: " + msg);
            }
            if (x > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so Aceptar is the only way out, and it opens
                // MainActivity with the same id.
                builder.setMessage("Su folio es: " + op + " conservalo hasta que un agente lo confirme.")
                        .setTitle("Fin del registro").setCancelable(false)
                        .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent i = new Intent(NuevoConductor2.this, MainActivity.class);
                                i.putExtra("id", op);
                                startActivity(i);
                            }
                        });
                builder.create().show();
            } else {
                Toast.makeText(this, "ERROR EN EL GUARDADO: " + msg, Toast.LENGTH_SHORT).show();
            }
        } else if (tag.equals("datos") && !msg.equals("no") && !msg.equals("E01")) {
            // marca>placas>unidad>anio>color>sitio>vseguro; "0" and "0000-00-00" are not set
            String[] datos = msg.split(">", -1);
            // The -1 limit keeps trailing empty fields, so a reply that ends in ">" with no date
            // still gives seven entries, and datos[6] is "" rather than out of range.
            marca.setText(datos[0]);
            placas.setText(datos[1]);
            unidad.setText(datos[2]);
            // An anio of "0" means unset, so the field keeps its hint.
            if (!datos[3].equals("0")) anio.setText(datos[3]);
            color.setText(datos[4]);
            sitio.setText(datos[5]);
            // Only a real date updates vseguro; otherwise the save check still requires a pick.
            if (!datos[6].equals("0000-00-00") && !datos[6].equals("")) {
                vseguro = datos[6];
                btn_fecha_seguro.setText(vseguro);
            }
        }
    }
}

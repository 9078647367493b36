/*
 * Collects a new operator's personal data and plaza, saves it on the server and moves on to step
 * 2. onCreate reads the id of this phone's earlier sign-up from the local APPData table, checks
 * the sales folio when medio is 2, fills the plaza spinner and asks the server for any saved data
 * (tag "datos"). onClick validates the form and sends the save (tag "guardado").
 * despuesDeConsultar then prefills the form, stops an already approved operator, or on a positive
 * id calls siguiente, which stores a first id locally and starts NuevoOperadorActivity2. op links
 * these calls: it is 0 until the first save and then holds the server's id.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * Registration step 1 of a new operator (personal data), made as NuevoConductor against the
 * operator registration script. MainActivity sends "medio" (0 página web, 1 redes sociales,
 * 2 ejecutivo de venta) and, for medio 2, the sales "folio", which must be valid and gives the plaza.
 * nv=3 prefills the form, nv=1 saves it; the id the server gives opens NuevoOperadorActivity2.
 */
public class NuevoOperadorActivity extends ActivityCibox implements View.OnClickListener {

    /**
     * Id of the sign-up kept in APPData row 1; 0 means none has been saved yet, and it is sent as
     * "id" in both requests.
     */
    private int op = 0;
    private int medio = 0;
    private String folio = "";
    private EditText nombre;
    private EditText apaterno;
    private EditText amaterno;
    private EditText telefono;
    private EditText mail;
    private CheckBox recomendado;
    private ConsultaServidor consultor;
    /**
     * Opened in onCreate and again in siguiente; each use closes its database when done.
     */
    OperadoresSQLiteHelper usdbh;
    /**
     * Plaza ids that run parallel to the spinner entries: entry i shows datos[i][1] and selects
     * idUdis[i].
     */
    String[] idUdis;
    private MainCore funciones = new MainCore(1);
    DatosSW dsw = new DatosSW();
    /**
     * Selected plaza id; "0" blocks the save.
     */
    String udisel = "0";
    private String url = System.getProperty("erp.example", "https://erp.example") + "/upfotop/GuardaNuevoOperador.php?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_operador);
        medio = getIntent().getExtras().getInt("medio");
        folio = getIntent().getExtras().getString("folio", "");

        // As in NuevoConductor: APPData row 1 keeps the id of the sign-up saved on this phone (0 = none yet)
        usdbh = new OperadoresSQLiteHelper(this, "DBApp4000", null, BuildConfig.VERSION_CODE);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Row 1 is created with op 0 when it is absent, so siguiente's UPDATE later finds a row.
        Cursor c = db.rawQuery("SELECT op FROM APPData WHERE id=1", null);
        if (c.moveToFirst()) {
            op = c.getInt(0);
        } else {
            db.execSQL("INSERT INTO APPData (`id`, `op`, `no`) VALUES (1, 0, '')");
        }
        c.close();
        db.close();

        nombre = findViewById(R.id.textNombre);
        nombre.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        apaterno = findViewById(R.id.textAPaterno);
        apaterno.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        amaterno = findViewById(R.id.textAMaterno);
        amaterno.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        telefono = findViewById(R.id.textTelefono);
        mail = findViewById(R.id.textMail);
        recomendado = findViewById(R.id.checkRecomendado);
        findViewById(R.id.btn_op_nuevo_2).setOnClickListener(this);

        // The sales folio (medio 2) must be valid; its row gives the plaza: folio, plaza
        int plaza = 0;
        if (medio == 2) {
            DatosSW dfolio = new DatosSW();
            // DatosSW parses the reply into ndatos rows of datos columns; with no rows the folio
            // is rejected and the activity closes before any request is sent.
            dfolio.parsea(funciones.validafolio(folio));
            if (dfolio.ndatos <= 0) {
                Log.d("CBX_debug", "Folio no valido: " + folio);
                Toast.makeText(this, "El folio no es válido", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Column 1 of the first row is the plaza, which limits the spinner to that one plaza.
            plaza = Integer.parseInt(dfolio.datos[0][1]);
        }
        cargaPlazas(plaza);

        List<SimpleEntry> params = new ArrayList<SimpleEntry>();
        params.add(new SimpleEntry("nv", "3"));
        params.add(new SimpleEntry("id", Integer.toString(op)));
        consultor = new ConsultaServidor(this, url, params, "datos");
        consultor.ejecutar();
    }

    /**
     * As NuevoConductor.cargaPlazas: a positive plaza loads only that plaza, any other value all of them.
     */
    public void cargaPlazas(int plaza) {
        dsw.parsea(plaza > 0 ? funciones.unaplaza(plaza) : funciones.plazas());
        // Sized from the parsed rows, so an empty reply leaves the spinner with no entries and
        // udisel at the plaza passed in.
        idUdis = new String[dsw.ndatos];
        ArrayList<String> opciones = new ArrayList<String>();
        for (int i = 0; i < dsw.ndatos; i++) {
            idUdis[i] = dsw.datos[i][0];
            opciones.add(dsw.datos[i][1]);
        }
        // Seeds the selection with the plaza passed in; the listener replaces it with the id of
        // whichever entry the spinner reports, so with plaza 0 the save stays blocked until a
        // selection arrives.
        udisel = plaza + "";
        Spinner spinplazas = findViewById(R.id.spinplazas);
        spinplazas.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, opciones));
        spinplazas.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the selected position, looked up in idUdis.
                udisel = idUdis[arg2];
            }
            public void onNothingSelected(AdapterView<?> arg0) {
                udisel = "0";
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every text field must be non-blank and a plaza must be chosen; the mail format is
        // checked only after that.
        if (nombre.getText().toString().trim().equals("") || apaterno.getText().toString().trim().equals("")
                || amaterno.getText().toString().trim().equals("") || telefono.getText().toString().trim().equals("")
                || mail.getText().toString().trim().equals("") || udisel.equals("0")) {
            Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_LONG).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mail.getText().toString().trim()).matches()) {
            Toast.makeText(this, "Ingrese un correo electr\u00f3nico valido", Toast.LENGTH_LONG).show();
        } else {
            // nv=1 carries op, so after the first save the stored id goes with every later save;
            // names and phone are upper-cased, while the mail is only trimmed.
            List<SimpleEntry> data = new ArrayList<SimpleEntry>();
            data.add(new SimpleEntry("nv", "1"));
            data.add(new SimpleEntry("id", Integer.toString(op)));
            data.add(new SimpleEntry("nombre", nombre.getText().toString().trim().toUpperCase()));
            data.add(new SimpleEntry("apaterno", apaterno.getText().toString().trim().toUpperCase()));
            data.add(new SimpleEntry("amaterno", amaterno.getText().toString().trim().toUpperCase()));
            data.add(new SimpleEntry("telefono", telefono.getText().toString().trim().toUpperCase()));
            data.add(new SimpleEntry("mail", mail.getText().toString().trim()));
            // plazaE is the spinner's id, which is the folio's plaza when that is the only entry
            // listed.
            data.add(new SimpleEntry("plazaE", udisel));
            data.add(new SimpleEntry("medio", "" + medio));
            data.add(new SimpleEntry("folio", folio));
            consultor = new ConsultaServidor(this, url, data, "guardado");
            consultor.ejecutar();
        }
    }

    @Override
    public void despuesDeConsultar(String tag, String msg) {
        if (tag.equals("guardado")) {
            int id = 0;
            try {
                // A non-numeric reply leaves id at 0 and shows the error toast with the reply
                // text.
                id = Integer.parseInt(msg);
            } catch (Exception e) {
                Log.d("CBX_debug", "Guardado no numerico: " + msg);
            }
            if (id > 0)
                siguiente(msg);
            else
                Toast.makeText(this, "ERROR EN EL GUARDADO: " + msg, Toast.LENGTH_SHORT).show();
        } else if (tag.equals("datos") && !msg.equals("no") && !msg.equals("E01")) {
            // nombre>apaterno>amaterno>telefono>mail>status: status 2 or more is already approved
            String[] res = msg.split(">");
            // A reply whose sixth field is 1 refills the five fields for editing; a value of 2 or
            // more shows the approved-registration dialog, which leads back to MainActivity
            // instead.
            if (Integer.parseInt(res[5]) < 2) {
                nombre.setText(res[0]);
                apaterno.setText(res[1]);
                amaterno.setText(res[2]);
                telefono.setText(res[3]);
                mail.setText(res[4]);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Ya cuenta con un registro aprobado.").setTitle("Registro").setCancelable(false)
                        .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(NuevoOperadorActivity.this, MainActivity.class));
                            }
                        });
                builder.create().show();
            }
        }
    }

    /**
     * Stores the id on the first registration (op 0) and opens step 2 with the extras it reads.
     */
    private void siguiente(String msg) {
        // Only a first save writes the id to APPData, so a reopened form sends that id with its
        // nv=3 prefill.
        if (op == 0) {
            SQLiteDatabase db = usdbh.getWritableDatabase();
            // msg is the server's id, already checked to parse to a positive int.
            db.execSQL("UPDATE APPData SET op=? WHERE id=1", new Object[]{msg});
            db.close();
            op = Integer.parseInt(msg);
        }
        // Step 2 receives medio, the chosen plaza, the upper-cased name, the id, and recomendado
        // as 1 or 0.
        Intent i = new Intent(this, NuevoOperadorActivity2.class);
        i.putExtra("medio", medio);
        i.putExtra("plazaE", udisel);
        i.putExtra("nombre", nombre.getText().toString().trim().toUpperCase());
        i.putExtra("id", msg);
        i.putExtra("recomendado", recomendado.isChecked() ? 1 : 0);
        startActivity(i);
    }
}

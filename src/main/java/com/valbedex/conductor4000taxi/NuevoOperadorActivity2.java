/*
 * Second step of an operator sign-up: it collects the vehicle fields marca, placas, unidad, anio,
 * color, sitio and textEmSeguro, plus a date picked with btn_fecha_seguro, and saves them through
 * a chain of server calls. onCreate picks a promotion code through MainCore according to the medio
 * and recomendado extras, then asks the server (nv=4, tag "datos") for stored vehicle data to
 * prefill the form. The save button checks the required fields and sends the code for checking
 * (nv=6). despuesDeConsultar answers each reply tag by starting the next step: "codigoPromocion"
 * leads to the full save (nv=2), and "guardado" decides between NuevoOperadorActivity3 and
 * MainActivity. The shared DatosSW parser and the udisel, validado and vseguro fields carry state
 * between these steps.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NuevoOperadorActivity2 extends ActivityCibox implements View.OnClickListener{
    private ConsultaServidor consultor;
    private EditText marca;
    private EditText placas;
    private EditText unidad;
    private EditText anio;
    private EditText color;
    private EditText sitio;
    private TextView codPromo;
    private EditText textEmSeguro;
    private Button btn_fecha_seguro;
    private int year;
    private int month;
    private int day;
    /**
     * Taken once when the activity is built, so the picker opens at that date rather than at the
     * moment of the click.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Stays empty until a date is picked or loaded, and the save button refuses to proceed while
     * it is blank.
     */
    private String vseguro = "";
    /**
     * Characters tested by the plate filter, which matches when the whole inserted text appears
     * inside this string.
     */
    private String blockCharacterSet = "~#^|$%&*!-_";
    private MainCore funciones = new MainCore(1);
    /**
     * One parser is reused by every lookup; each caller parses into it and reads its ndatos and
     * datos rows straight away.
     */
    DatosSW dsw = new DatosSW();
    /**
     * idUdis holds the code labels shown in the picker and itemsID the numeric id at the same
     * index; udisel holds the chosen id as text and is sent as idPromo on save.
     */
    String[] idUdis;
    int[] itemsID=null;
    String udisel = "0";
    String nombre= "";
    private int medio=0;
    private String plazaE = "";
    private String op = "0";
    /**
     * Set from column 3 of the getCod row in onCreate; despuesDeConsultar compares it with 1.
     */
    private int validado = 0;
    private int recomendado = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_operador2);
        // The launching intent must carry these extras, since getExtras is read directly; medio
        // below 2 and from 2 up select different code lookups and save paths.
        medio = getIntent().getExtras().getInt("medio");
        plazaE = getIntent().getExtras().getString("plazaE");
        nombre = getIntent().getExtras().getString("nombre");
        op =  getIntent().getExtras().getString("id");
        recomendado = getIntent().getExtras().getInt("recomendado");
        textEmSeguro = findViewById(R.id.textEmSeguro);
        marca = findViewById(R.id.textMarca);
        marca.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        placas = findViewById(R.id.textPlacas);
        placas.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // The filter below limits plates to letters and digits.
        placas.setFilters(new InputFilter[] { filter });
        unidad = findViewById(R.id.textUnidad);
        unidad.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        anio = findViewById(R.id.textAnio);
        color = findViewById(R.id.textColor);
        color.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        sitio = findViewById(R.id.textSitio);
        sitio.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        codPromo = findViewById(R.id.textCodigoPromo);
        // Both branches hide the code view and differ only in the lookup that fills it: for medio
        // below 2, nextCodRecomendado or nextCod by plaza; otherwise getCod by the id extra. Row 0
        // gives the code text in column 0 and its id in column 2.
        if(medio<2){
            codPromo.setVisibility(View.GONE);
        	if(recomendado==1){
        		String cod = funciones.nextCodRecomendado(plazaE);
	            dsw.parsea(cod);
	            if(dsw.ndatos>0){
	            	udisel = ""+dsw.datos[0][2];
	                codPromo.setText(""+dsw.datos[0][0]);
	            }
        	}else{
        		String cod = funciones.nextCod(plazaE);
	            dsw.parsea(cod);
	            if(dsw.ndatos>0){
	            	udisel = ""+dsw.datos[0][2];
	                codPromo.setText(""+dsw.datos[0][0]);
	            }
        	}
        }else{
            codPromo.setVisibility(View.GONE);
            String cod = funciones.getCod(""+op);
            dsw.parsea(cod);
            if(dsw.ndatos>0){
                udisel = ""+dsw.datos[0][2];
                codPromo.setText(""+dsw.datos[0][0]);
                validado = Integer.parseInt(dsw.datos[0][3]);
                Toast.makeText(getApplication(),"Obtenemos codigo: "+udisel, Toast.LENGTH_LONG).show();
            }
            
        }
        // Fetches the full code list on every tap, where column 0 is the label and column 1 a
        // numeric id.
        codPromo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String respuesta = funciones.codpromo();
                dsw.parsea(respuesta);
                if(dsw.ndatos>0){
                    idUdis = new String[dsw.ndatos];
                    itemsID = new int[dsw.ndatos];
                    for(int J =0; J<dsw.ndatos; J++){
                        idUdis[J] = dsw.datos[J][0];
                        itemsID[J] = Integer.parseInt(dsw.datos[J][1]);
                    }
                }else{
                    // An empty list closes the activity.
                    Toast.makeText(getApplication(), "No pudimos obtener un listado de los codigos promocionales intentalo mas tarde.", Toast.LENGTH_LONG).show();
                    finish();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(NuevoOperadorActivity2.this);
                        builder.setTitle("Elige un codigo promocional")
                                .setCancelable(true)
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setItems(idUdis, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Label and id stay matched because both come from the
                                        // same index which.
                                        udisel = ""+itemsID[which];
                                        ((TextView)findViewById(R.id.textCodigoPromo)).setText(""+idUdis[which]);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
            }
        });
        findViewById(R.id.btn_op_nuevo_3).setOnClickListener(this);
        btn_fecha_seguro = findViewById(R.id.btn_fecha_seguro);
            btn_fecha_seguro.setOnClickListener(this);

        // Prefill request: nv=4 with the id extra, answered under tag "datos".
        List<AbstractMap.SimpleEntry> nvparams = new ArrayList<>();
        nvparams.add(new AbstractMap.SimpleEntry("nv","4"));
        nvparams.add(new AbstractMap.SimpleEntry("id",getIntent().getExtras().getString("id")));
        consultor = new ConsultaServidor(this, System.getProperty("erp.example", "https://erp.example") + "/upfotop/GuardaNuevoOperador.php?", nvparams, "datos");
        consultor.ejecutar();
    }
	
	@Override
    public void onClick(View v) {
    	switch(v.getId()){
            // showDialog(0) reaches onCreateDialog, which reads year, month and day, so they must
            // be set before the call.
            case  R.id.btn_fecha_seguro:
                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);
                showDialog(0);
                break;
    		case R.id.btn_op_nuevo_3:
                    // sitio and textEmSeguro may be left blank; the date must come from the picker
                    // or the prefill.
                    if(!marca.getText().toString().trim().equalsIgnoreCase("") &&
                            !placas.getText().toString().trim().equalsIgnoreCase("") &&
                            !unidad.getText().toString().trim().equalsIgnoreCase("") &&
                            !anio.getText().toString().trim().equalsIgnoreCase("") &&
                            !color.getText().toString().trim().equalsIgnoreCase("") &&
                            !vseguro.trim().equalsIgnoreCase("")){
                        // First of two save requests: nv=6 only sends the code for checking, and
                        // the real save starts from its "codigoPromocion" reply.
                        List<AbstractMap.SimpleEntry> nvparams = new ArrayList<>();
                        nvparams.add(new AbstractMap.SimpleEntry("nv","6"));
                        nvparams.add(new AbstractMap.SimpleEntry("id",getIntent().getExtras().getString("id")));
                        nvparams.add(new AbstractMap.SimpleEntry("medio",""+medio));
                        nvparams.add(new AbstractMap.SimpleEntry("codPromo",""+codPromo.getText().toString().trim().toUpperCase()));
                        consultor = new ConsultaServidor(this, System.getProperty("erp.example", "https://erp.example") + "/upfotop/GuardaNuevoOperador.php?", nvparams, "codigoPromocion");
                        consultor.ejecutar();
                    }else{
                    	Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_LONG).show();
                    }
                	break;
    			
    	}
    }

    @Override
    public void despuesDeConsultar(String tag, String msg) {
		if(tag.equals("guardado")){
            if(!msg.equals("E01")){
                try{
                    // Only a positive integer counts as success. For example, "57" proceeds, while
                    // "E01", "0", "-3" or "abc" all end in the same error toast; "abc" reaches it
                    // through the caught NumberFormatException.
                    int x = Integer.parseInt(msg);
                    if(x>0){
                        if(medio<2){
                            // Without validation the user stays out of the next step. The folio
                            // shown and returned to MainActivity is the incoming "id" extra, not
                            // msg.
                            if(validado==1){
                                siguiente(msg, nombre);
                            }else{
                                
                                AlertDialog.Builder builder = new AlertDialog.Builder(NuevoOperadorActivity2.this);
                                builder.setMessage("Su folio es: "+getIntent().getExtras().getString("id")+" conservalo hasta que un agente lo confirme.")
                                    .setTitle("Fin del registro")
                                    .setCancelable(false)
                                    .setNeutralButton("Aceptar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                                regresar(getIntent().getExtras().getString("id"));
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }else{
                            // For medio 2 and above, validado is not checked and the user always
                            // continues with the reply as the id.
                            siguiente(msg, nombre);
                        }
                    	 
                    }else{
                    	Toast.makeText(this, "ERROR EN EL GUARDADO: "+msg, Toast.LENGTH_SHORT).show();
                    }
                    
                }catch(Exception E){
                	Toast.makeText(this, "ERROR EN EL GUARDADO: "+msg, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "ERROR EN EL GUARDADO: "+msg, Toast.LENGTH_SHORT).show();
            }
       	
    	}else if(tag.equals("datos")){
            // The reply holds seven fields joined by ">": marca, placas, unidad, anio, color,
            // sitio and the date. An anio of "0" and a date of "0000-00-00" are skipped, so those
            // fields stay blank.
            if(!msg.equals("no")){
            	String[] datos = msg.split(">");
            	marca.setText(datos[0]);
            	placas.setText(datos[1]);
            	unidad.setText(datos[2]);
                if(!datos[3].equals("0")){
                    anio.setText(datos[3]);
                }
                color.setText(datos[4]);
                sitio.setText(datos[5]);
                if(!datos[6].equals("0000-00-00")){
                    btn_fecha_seguro.setText(datos[6]);
                    // vseguro takes only a set date, so a loaded placeholder still asks for one
                    vseguro = datos[6];
                }
            }
        }else if(tag.equals("codigoPromocion")){
            // Any reply other than "no" accepts the code and sends every field with nv=2. Text
            // fields are trimmed and upper-cased, except anio and the date, which are only
            // trimmed.
            if(!msg.equals("no")){
                List<AbstractMap.SimpleEntry> nvparams = new ArrayList<>();
                nvparams.add(new AbstractMap.SimpleEntry("nv", "2"));
                nvparams.add(new AbstractMap.SimpleEntry("id", getIntent().getExtras().getString("id")));
                nvparams.add(new AbstractMap.SimpleEntry("marca", marca.getText().toString().trim().toUpperCase()));
                nvparams.add(new AbstractMap.SimpleEntry("placas", placas.getText().toString().trim().toUpperCase()));
                nvparams.add(new AbstractMap.SimpleEntry("unidad", unidad.getText().toString().trim().toUpperCase()));
                nvparams.add(new AbstractMap.SimpleEntry("anio", anio.getText().toString().trim()));
                nvparams.add(new AbstractMap.SimpleEntry("color", color.getText().toString().trim().toUpperCase()));
                nvparams.add(new AbstractMap.SimpleEntry("sitio", sitio.getText().toString().trim().toUpperCase()));
                nvparams.add(new AbstractMap.SimpleEntry("codPromo", codPromo.getText().toString().trim().toUpperCase()));
                nvparams.add(new AbstractMap.SimpleEntry("idPromo", udisel));
                nvparams.add(new AbstractMap.SimpleEntry("textEmSeguro", textEmSeguro.getText().toString().trim().toUpperCase()));
                nvparams.add(new AbstractMap.SimpleEntry("vseguro", vseguro.trim()));
                consultor = new ConsultaServidor(this, System.getProperty("erp.example", "https://erp.example") + "/upfotop/GuardaNuevoOperador.php?", nvparams, "guardado");
                consultor.ejecutar();
            }else{
            	Toast.makeText(this, "El código de promoción no es válido", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens MainActivity with the folio; this activity stays on the back stack because finish is
     * not called.
     */
    private void regresar(String tx) {
    	Intent i = new Intent(this, MainActivity.class);
    	i.putExtra("id",tx);
    	startActivity(i);
    }

    /**
     * tx is the save reply, passed on as the id; the plate goes on as typed, without the trim and
     * upper-casing applied when saving.
     */
    private void siguiente(String tx, String nombre) {
        Intent i = new Intent(this, NuevoOperadorActivity3.class);
        i.putExtra("id", tx);
        i.putExtra("placa",placas.getText().toString());
        i.putExtra("nombre",nombre);
        startActivity(i);
    }

    /**
     * The id is ignored, so every managed dialog request yields the date picker, opened at the
     * values onClick stored.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id){
        return new DatePickerDialog(this, datePickerListener, year, month, day);
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The month arrives zero-based, so it is shifted by one; month and day are
            // zero-padded: month 2, day 5 gives "-03-05".
            String fecha = ""+selectedYear+"-"+((selectedMonth+1)<10?"0":"")+(selectedMonth+1)+"-"+(selectedDay<10?"0":"")+selectedDay;
                // The save check and the nv=2 request read this value; the button only displays
                // it.
                vseguro = ""+selectedYear+"-"+((selectedMonth+1)<10?"0":"")+(selectedMonth+1)+"-"+(selectedDay<10?"0":"")+selectedDay;
                ((Button)findViewById(R.id.btn_fecha_seguro)).setText(fecha);
        }
    };

    // Rejects blocked symbols and any non-alphanumeric character in the plate field
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,   int dstart, int dend) {
            // Deleting text passes an empty source, which contains always matches, so "" is
            // returned; that equals the deletion, and backspace still works. Typing a single "-"
            // is also caught here.
            if(source != null && blockCharacterSet.contains(("" + source))){
                return"";
            }else{
                // One character outside letters and digits rejects the whole insertion: pasting
                // "AB 12" inserts nothing because of the space.
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return"";
                    }
                }
            }
            // Returning null keeps the inserted text as it is.
            return null;
        }
    };
}

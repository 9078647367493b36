/*
 * Lets a driver register a service for a chosen company. On creation the fragment reads unidad,
 * operador and ddonde from its arguments and builds MainCore, ServicioWeb and AuxMethods. It then
 * shows a company picker, and picking a company stores its id in empresa and calls creaPantalla.
 * creaPantalla adds one input per extra field of that company, fills the payment spinner and wires
 * the occupant, date and save controls. Saving needs a network connection and GPS, checks the
 * fields, reverse geocodes the last known location and passes everything to mc.guardaBahia, whose
 * result code picks the toast text.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentBahia extends Fragment {
    String unidad;
    String operador;
    ServicioWeb sw;
    int ddonde;
    /**
     * Shared parser for every server reply: each parsea call overwrites ndatos and datos, so each
     * method reads the rows right after its own parse, before the next query.
     */
    DatosSW dsw = new DatosSW();
    View rootView;
    Spinner spinFP;
    MainCore mc;
    Button btnBahiaG;

    EditText etBahiaTicket;
    /**
     * Id of the selected payment form, "1" until the spinner reports a choice; when it is "1" the
     * ticket row is shown and a ticket is required at save.
     */
    String fp = "1";
    Spinner spBahiaNO;
    /**
     * Payment ids at the same positions as the spinner entries, so a spinner position indexes
     * straight into this array.
     */
    String[] idFps;
    EditText etBahiaFechaT;
    /**
     * Rows of the company's extra fields: column 0 is the label shown and column 1 is sent with
     * the typed value. Stays null when the company has no such rows.
     */
    String[][] adicionales = null;
    /**
     * One input per row of adicionales, at the same index, since both are built from the same
     * parse.
     */
    EditText[] etBahiaX;
    AuxMethods am;

    //Elegir empresa Bahia
    int cualEmpresa;
    /**
     * empresasId and empresasDes are parallel and indexed by the position of the item clicked in
     * the company dialog.
     */
    int[] empresasId;
    String[] empresasDes;
    String empresa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated before the company dialog opens, because creaPantalla and every handler look up
        // views through rootView.
        rootView = inflater.inflate(R.layout.fragment_bahia, container, false);

        // Assumes the fragment was created with arguments; the bundle is read without a null
        // check.
        Bundle b = getArguments();
        unidad = b.getString("unidad");
        operador = b.getString("operador");
        ddonde = b.getInt("ddonde");
        mc = new MainCore(ddonde);
        sw = new ServicioWeb(ddonde);
        am = new AuxMethods(ddonde);

        // creaPantalla runs only from the dialog's item click, so the form is not built until a
        // company is chosen.
        muestraComboEmpresas();

        return rootView;
    }

    public void creaPantalla(){

        //2. Consultar los adicionales
        String adicionalesEmpresa = mc.adicionalesEmpresa(empresa);
        // Loads the extra fields for the selected company into dsw; they must be copied out before
        // the payment query below parses over them.
        dsw.parsea(adicionalesEmpresa);

        //Empresa Bahia = 128. Esconder campos de ocupantes
        Log.i("BAHIA", "Empresa bahia:"+empresa);
        if(empresa.equals("128")){
            LinearLayout lyBahiaNO = rootView.findViewById(R.id.lyBahiaNO);
            lyBahiaNO.setVisibility(View.GONE);
            Log.i("BAHIA", "Ocultamos campos de ocupantes");
        } else{
            LinearLayout lyBahiaNO = rootView.findViewById(R.id.lyBahiaNO);
            lyBahiaNO.setVisibility(View.VISIBLE);
            Log.i("BAHIA", "Visibles campos de ocupantes");
        }

        // With zero rows adicionales stays null, so the save handler skips the extra-field check
        // and passes adc as null.
        if(dsw.ndatos > 0){
            adicionales = dsw.datos;
            LinearLayout lyBahia1 = rootView.findViewById(R.id.lyBahia1);
            lyBahia1.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getActivity().getLayoutInflater();

            //Crear arreglo de campos
            etBahiaX = new EditText[dsw.ndatos];


            TextView tvX;
            for(int x=0; x<dsw.ndatos; x++){
                // Each row is inflated without being attached, then added to lyBahia1 below; its
                // label gets a colon, so a label X reads "X: ".
                View v = inflater.inflate(R.layout.fragment_bahia_adicional, lyBahia1, false);
                tvX = v.findViewById(R.id.tvBahiaX);
                etBahiaX[x] = v.findViewById(R.id.etBahiaX);
                tvX.setText(dsw.datos[x][0]+": ");

                //Agregar a lyBahia1
                lyBahia1.addView(v);
            }
        }

        //3. Forma de pago
        dsw.parsea(sw.select("SELECT id, no FROM call_fp WHERE ac='1' "));

        // idFps runs parallel to the spinner entries. If the rows are (1,A),(3,B), picking
        // position 1 sets fp to "3". With no rows the spinner stays empty and fp keeps "1".
        spinFP = rootView.findViewById(R.id.spBahiaFormaPago);
        if(dsw.ndatos>0){
            idFps = new String[dsw.ndatos];
            ArrayList<String> cargarSpin = new ArrayList<String>();
            for(int x=0; x<dsw.ndatos; x++){
                idFps[x] = dsw.datos[x][0];
                cargarSpin.add(dsw.datos[x][1]);
            }
            ArrayAdapter<String> fps = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cargarSpin);
            spinFP.setAdapter(fps);
            spinFP.setSelection(0);
        }

        // Fires with the position of the chosen payment form. Id "1" loads the stored ticket with
        // obtenTK(0) and shows the ticket row; any other id clears the ticket and hides the row.
        spinFP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                fp = idFps[pos];

                //Obtener ticket guardado para este taxi
                if(fp.equals("1")){
                    obtenTK(0);
                    rootView.findViewById(R.id.lyBahiaTicket).setVisibility(View.VISIBLE);
                }else{
                    etBahiaTicket.setText("");
                    rootView.findViewById(R.id.lyBahiaTicket).setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        LinearLayout lyBahia2 = rootView.findViewById(R.id.lyBahia2);
        lyBahia2.setVisibility(View.VISIBLE);

        etBahiaTicket = rootView.findViewById(R.id.etBahiaTicket);
        etBahiaFechaT = rootView.findViewById(R.id.etBahiaFechaT);

        //4. No ocupantes
        spBahiaNO = rootView.findViewById(R.id.spBahiaNO);
        spBahiaNO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                //Cuando cambia el No de ocupantes, se limpian los otros cuadros
                limpiaOcupantes();

                //Habilitar los que se vana ocupar
                int opc = (int)spBahiaNO.getSelectedItemId()+1;
                switch (opc){
                    case 1:
                        ((EditText)rootView.findViewById(R.id.etocu1)).setText("");
                        rootView.findViewById(R.id.etocu1).setEnabled(true);
                    break;
                    case 2:
                        ((EditText)rootView.findViewById(R.id.etocu1)).setText("");
                        rootView.findViewById(R.id.etocu1).setEnabled(true);

                        ((EditText)rootView.findViewById(R.id.etocu2)).setText("");
                        rootView.findViewById(R.id.etocu2).setEnabled(true);
                    break;
                    case 3:
                        ((EditText)rootView.findViewById(R.id.etocu1)).setText("");
                        rootView.findViewById(R.id.etocu1).setEnabled(true);

                        ((EditText)rootView.findViewById(R.id.etocu2)).setText("");
                        rootView.findViewById(R.id.etocu2).setEnabled(true);

                        ((EditText)rootView.findViewById(R.id.etocu3)).setText("");
                        rootView.findViewById(R.id.etocu3).setEnabled(true);
                    break;
                    case 4:
                        ((EditText)rootView.findViewById(R.id.etocu1)).setText("");
                        rootView.findViewById(R.id.etocu1).setEnabled(true);

                        ((EditText)rootView.findViewById(R.id.etocu2)).setText("");
                        rootView.findViewById(R.id.etocu2).setEnabled(true);

                        ((EditText)rootView.findViewById(R.id.etocu3)).setText("");
                        rootView.findViewById(R.id.etocu3).setEnabled(true);

                        ((EditText)rootView.findViewById(R.id.etocu4)).setText("");
                        rootView.findViewById(R.id.etocu4).setEnabled(true);
                    break;
                }

            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //5. Enviar datos
        btnBahiaG = rootView.findViewById(R.id.btnBahiaG);

        //6. Capturar fecha de ticket
        etBahiaFechaT.setInputType(InputType.TYPE_NULL);
        etBahiaFechaT.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            dialogoFecha();
                        }
                    }
        });
        // Fecha
        etBahiaFechaT.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        dialogoFecha();
                    }
        });

        // Hidden right after being wired, so fechaTicket at save is whatever text the field
        // currently holds.
        etBahiaFechaT.setVisibility(View.GONE);
        btnBahiaG.setVisibility(View.VISIBLE);

        btnBahiaG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Verificar que haya conexion a internet y que el GPS este encendico
                Conectividad c = new Conectividad(getActivity());
                // Either Wi‑Fi or mobile data is enough. When neither is present, Dialogo explains
                // and its button leaves for FragmentHome3.
                if(!c.conectadoWifi() && !c.conectadoRedMovil()){
                    Dialogo("Conexión a Internet", "Debe estar conectado a internet para poder usar esta aplicación.");
                }else{
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
                    Boolean gps_enabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

                    if(!gps_enabled) {
                        Dialogo("GPS", "El GPS o servicios de localización deben estar activados para usar esta aplicación.");
                    }else{

                        //Verificar que todos los campos esten capturados
                        String faltantes = "";

                        // Pairs each typed value with column 1 of its adicionales row. A value
                        // that is blank after trimming marks the form as incomplete, but the loop
                        // still fills every pair.
                        String[][] adc = null;
                        if(adicionales != null && adicionales.length > 0){
                            adc = new String[adicionales.length][2];

                            for(int x=0; x<adicionales.length; x++){
                                adc[x][0] = etBahiaX[x].getText().toString();
                                adc[x][1] = adicionales[x][1];

                                if(etBahiaX[x].getText().toString().trim().equals(""))
                                    faltantes = "Todos los campos son necesarios.";
                            }
                        }

                        // Refreshes the ticket from the server before reading it. Mode 1 leaves
                        // the field untouched when no ticket row comes back, so a ticket the
                        // driver typed is kept.
                        obtenTK(1);
                        String ticket = etBahiaTicket.getText().toString();
                        String fechaTicket = etBahiaFechaT.getText().toString();
                        String numocup = ""+(spBahiaNO.getSelectedItemId()+1);

                        // Blocks the save if any extra field is blank, or if payment "1" is
                        // selected with an empty ticket.
                        if(!faltantes.equals("") || (fp.equals("1") && ticket.equals(""))){
                            Toast.makeText(getActivity(), "Todos los campos son necesarios.", Toast.LENGTH_SHORT).show();
                        }else{

                            //Obtener posicion actual, colonia y delegacion
                            LocalizadorHome lh = new LocalizadorHome(getActivity());
                            // Takes the last known location, then stops the GPS before the
                            // geocoder and server calls.
                            Location loc = lh.getUltimaUbicacion();

                            //Detener GPS
                            lh.detener();

                            //Direccion de donde se esta enviando la solicitud
                            List<Address> ld = getDireccion(loc.getLatitude(), loc.getLongitude());
                            Direccion d = new Direccion(ld);

                            String idDeleg = am.idDelegacion(d.getDelegacion());
                            String idColon = am.idColonia(idDeleg, d.getColonia());

                            String no1 = ((EditText)rootView.findViewById(R.id.etocu1)).getText().toString();
                            String no2 = ((EditText)rootView.findViewById(R.id.etocu2)).getText().toString();
                            String no3 = ((EditText)rootView.findViewById(R.id.etocu3)).getText().toString();
                            String no4 = ((EditText)rootView.findViewById(R.id.etocu4)).getText().toString();
                            
                            // A positive result is the new id and means success. The values -1 to
                            // -4 each map to their own message below, and any other result gives
                            // the generic error.
                            int idbahia = mc.guardaBahia(unidad, ""+loc.getLatitude(), ""+loc.getLongitude(), empresa, ticket,
                                    fechaTicket, idColon, idDeleg, d.getColonia(), d.getDelegacion(), numocup, fp, adc, no1, no2, no3, no4);

                            // On success the unit's status is updated and the screen is replaced
                            // with FragmentHome3 before the confirmation toast is shown.
                            if(idbahia > 0){
                                mc.actualizaEstatus(unidad);
                                irAHome();
                                faltantes = "Se guardó el servicio.";
                            }else if(idbahia == -1)
                                faltantes = "El Ticket ya existe.";
                            else if(idbahia == -2)
                                faltantes = "No se guardó. Ya tiene dos servicios asignados.";
                            else if(idbahia == -3)
                                faltantes = "No se guardó. Debes capturar todos los nombres de los ocupantes.";
                            else if(idbahia == -4)
                                faltantes = "No se guardó. la empresa no tiene activos servicios en esta localidad.";
                            else
                                faltantes = "Ocurrió un error al guardar el servicio.";

                            if(!faltantes.equals(""))
                                Toast.makeText(getActivity(), faltantes, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Initial occupant state: only etocu1 is enabled and all four fields are empty.
        limpiaOcupantes();
    }

    /**
     * Empties all four occupant fields and leaves only the first enabled. The occupant spinner
     * calls it before enabling as many fields as the chosen count.
     */
    private void limpiaOcupantes(){
        ((EditText)rootView.findViewById(R.id.etocu1)).setText("");
        rootView.findViewById(R.id.etocu1).setEnabled(true);

        ((EditText)rootView.findViewById(R.id.etocu2)).setText("");
        rootView.findViewById(R.id.etocu2).setEnabled(false);

        ((EditText)rootView.findViewById(R.id.etocu3)).setText("");
        rootView.findViewById(R.id.etocu3).setEnabled(false);

        ((EditText)rootView.findViewById(R.id.etocu4)).setText("");
        rootView.findViewById(R.id.etocu4).setEnabled(false);
    }

    /**
     * Reads the ticket stored for the company. If a row comes back, its value fills the field, and
     * a non-empty value also locks it. With no row, mode 0 clears and enables the field, while
     * mode 1 changes nothing.
     */
    private void obtenTK(int modo){
        String tk = mc.getTicket(empresa);
        dsw.parsea(tk);

        if(dsw.ndatos > 0 ){
            etBahiaTicket.setText(dsw.datos[0][0]);
            //Si el campo de ticket no esta vacio, entonces no se puede editar
            if(dsw.datos[0][0].equals("")) {
                etBahiaTicket.setEnabled(true);
            } else {
                etBahiaTicket.setEnabled(false);
            }
        } else if(modo == 0) {
            etBahiaTicket.setText("");
            etBahiaTicket.setEnabled(true);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch; Cancelar returns home. With no
     * companies it shows only the title and Cancelar.
     */
    public void muestraComboEmpresas(){
        AlertDialog.Builder alertEmpresas = new AlertDialog.Builder(getActivity());
        alertEmpresas.setTitle("Seleccione una empresa").setCancelable(false)
            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    irAHome();
                }
            });

        //Obtener empresas de Bahia
        String empresas = mc.empresasBahia();

        dsw.parsea(empresas);
        if(dsw.ndatos>0){
            empresasDes = new String[dsw.ndatos];
            empresasId = new int[dsw.ndatos];

            for(int x=0; x<dsw.ndatos; x++){
                // Ids are parsed with Integer.parseInt, so a non-numeric id in the reply throws
                // here.
                empresasId[x] = Integer.parseInt(dsw.datos[x][0]);
                empresasDes[x] = dsw.datos[x][1];
            }

            alertEmpresas.setItems(empresasDes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            cualEmpresa = which;
                            // The id is kept as its decimal string, the form in which it is passed
                            // to every MainCore call.
                            empresa = ""+empresasId[cualEmpresa];
                            creaPantalla();
                    }
            });
        }

        AlertDialog alertDial = alertEmpresas.create();
        alertDial.show();
    }

    /**
     * Opens a date picker at today's date and writes the choice as year-month-day, zero-padded.
     * The month index is zero-based, so index 0 and day 7 become "01" and "07".
     */
    public void dialogoFecha(){
        Calendar c = Calendar.getInstance();
        int anio = c.get(Calendar.YEAR);
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String aux = "";
                String mes, dia;
                mes = ""+(monthOfYear + 1);
                dia = ""+dayOfMonth;

                if((monthOfYear + 1) < 10){
                    mes = "0"+(monthOfYear + 1);
                }

                if(dayOfMonth<10){
                    dia = "0"+dayOfMonth;
                }

                aux = year+"-"+(mes)+"-"+dia;
                etBahiaFechaT.setText(aux);
            }
        }, anio, mes, dia);
        dp.show();
    }

    /**
     * Forwards the same three arguments, and Home2's tipou and bloqueado, to FragmentHome3. If the fragment is detached,
     * getActivity() is null, and the exception is only printed without navigating.
     */
    public void irAHome(){
        try{

            Bundle b = new Bundle();
            b.putInt("ddonde", ddonde);
            b.putString("unidad", unidad);
            b.putString("operador", operador);
            b.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
            b.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));

            Fragment f = new FragmentHome3();
            f.setArguments(b);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Removes this fragment in its own commit, then a second transaction puts
            // FragmentHome3 into content_frame.
            fragmentManager.beginTransaction().remove(this).commit();
            fragmentManager.beginTransaction()
                .replace(R.id.content_frame, f)
                .commit();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the Geocoder for up to 5 addresses at the point. On IOException the trace is printed
     * and null is returned.
     */
    public List<Address> getDireccion(double lat, double lng) {
        List<Address> listAddresses=null;
        try {
            Geocoder geoCoder = new Geocoder(getActivity());
            listAddresses = geoCoder.getFromLocation(lat,lng,5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listAddresses;
    }

    /**
     * Shows a non-cancelable message. Its Aceptar button closes it and calls irAHome, so every
     * connectivity or GPS notice also leaves this screen.
     */
    public void Dialogo(String titulo, String contenido){
        AlertDialog.Builder result = new AlertDialog.Builder(getActivity());
        result.setMessage(contenido)
            .setTitle(titulo)
            .setCancelable(false)
            .setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        irAHome();
                    }
                });

        AlertDialog alertResult = result.create();
        alertResult.show();
    }
}

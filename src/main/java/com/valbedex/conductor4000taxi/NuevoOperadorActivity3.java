/*
 * Screen where a new operator supplies thirteen required photos, one per button, and each photo is
 * uploaded to the backend. onCreate reads the operator extras, builds the local file paths and
 * wires the buttons. It then asks the server which photos already exist, and despuesDeConsultar
 * marks those buttons. A photo button stores the target path, label and file name in fields, then
 * opens a camera-or-gallery chooser. onActivityResult copies the chosen image to the target path
 * and starts UploaderFoto, which sends it as multipart POST and updates the button. The shared
 * counter nfsubidos gates the page buttons at 3, 6 and 9 photos and the finish button at 13.
 */
package com.valbedex.conductor4000taxi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * despuesDeConsultar overrides a callback from the ActivityCibox hierarchy, and the "fotos" query
 * started in onCreate reports back through it; View.OnClickListener handles the finish button and
 * all thirteen photo buttons.
 */
public class NuevoOperadorActivity3 extends ActivityCibox implements View.OnClickListener {

    /**
     * Sizes fotoButtons and sets the count the finish button requires; the onClick switch has
     * exactly this many photo cases.
     */
    private static int NUMERO_DE_FOTOS=13;

    private Button bsig1, bsig2, bsig3;
    /**
     * Four pages shown one at a time; each "next" button hides its page and shows the following
     * one.
     */
    private LinearLayout ly01, ly02, ly03, ly04;

    /**
     * Button that received the last click; UploaderFoto changes this button's text, color and
     * enabled state, so it must still be the photo button whose picture is being uploaded.
     */
    Button boton;
    /**
     * Index 0 to 12 holds buttonFoto1 to buttonFoto13; despuesDeConsultar indexes it by the
     * server's photo number minus one.
     */
    Button[] fotoButtons=new Button[NUMERO_DE_FOTOS];

    private static final int TAKE_PICTURE = 1;
    /**
     * Prefix for every target path: the public Pictures folder, the operator id and an underscore,
     * e.g. id "57" gives ".../Pictures/57_".
     */
    private String fotobase;
    /**
     * Full path where the current photo is copied before upload; it is saved and restored with the
     * instance state so it survives recreation.
     */
    private String foto;

    String nombre, placa;

    String idOperador;

    ConsultaServidor consultor;


    /**
     * Base label of the current button; upload status suffixes such as " (ok)" are appended to it.
     */
    String txtboton;

    /**
     * Photos counted as uploaded, from the server query plus each successful upload; the counter
     * is not tracked per page, so any three photos open page two.
     */
    int nfsubidos=0;

    /**
     * Status colors: green means done, amber means uploading, red means upload again.
     */
    String cVerde="#13a35c";
    String cAmarillo="#f0c019";
    String cRojo="#df2227";

    /**
     * File name without its folder, e.g. "57_conductor.jpg"; fotoDeCamara uses it as the temp file
     * prefix.
     */
    String puronombreFoto="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_operador3);

        // getExtras() must not be null here; the three strings come from the screen that starts
        // this one.
        nombre=getIntent().getExtras().getString("nombre");
        placa=getIntent().getExtras().getString("placa");
        idOperador=getIntent().getExtras().getString("id");


        // Two different folders are used: the camera writes to an app-specific temp file, and the
        // image is then copied to this public path.
        fotobase = Environment.getExternalStorageDirectory()+"/Pictures/"+idOperador+"_";

        bsig1=findViewById(R.id.bsig1);
        bsig2=findViewById(R.id.bsig2);
        bsig3=findViewById(R.id.bsig3);

        ly01=findViewById(R.id.ly01);
        ly02=findViewById(R.id.ly02);
        ly03=findViewById(R.id.ly03);
        ly04=findViewById(R.id.ly04);

        fotoButtons[0]=findViewById(R.id.buttonFoto1);
        fotoButtons[0].setOnClickListener(this);
        fotoButtons[1]=findViewById(R.id.buttonFoto2);
        fotoButtons[1].setOnClickListener(this);
        fotoButtons[2]=findViewById(R.id.buttonFoto3);
        fotoButtons[2].setOnClickListener(this);
        fotoButtons[3]=findViewById(R.id.buttonFoto4);
        fotoButtons[3].setOnClickListener(this);
        fotoButtons[4]=findViewById(R.id.buttonFoto5);
        fotoButtons[4].setOnClickListener(this);
        fotoButtons[5]=findViewById(R.id.buttonFoto6);
        fotoButtons[5].setOnClickListener(this);
        fotoButtons[6]=findViewById(R.id.buttonFoto7);
        fotoButtons[6].setOnClickListener(this);
        fotoButtons[7]=findViewById(R.id.buttonFoto8);
        fotoButtons[7].setOnClickListener(this);
        fotoButtons[8]=findViewById(R.id.buttonFoto9);
        fotoButtons[8].setOnClickListener(this);
        fotoButtons[9]=findViewById(R.id.buttonFoto10);
        fotoButtons[9].setOnClickListener(this);
        fotoButtons[10]=findViewById(R.id.buttonFoto11);
        fotoButtons[10].setOnClickListener(this);
        fotoButtons[11]=findViewById(R.id.buttonFoto12);
        fotoButtons[11].setOnClickListener(this);
        fotoButtons[12]=findViewById(R.id.buttonFoto13);
        fotoButtons[12].setOnClickListener(this);

        // Restores the in-progress photo when the activity is recreated while the camera or
        // gallery is in front; boton is looked up again by its saved view id.
        if(savedInstanceState!=null){
            foto=savedInstanceState.getString("foto");
            newFileGlobal=(File) savedInstanceState.getSerializable("newFileGlobal");
            txtboton=savedInstanceState.getString("txtboton");
            boton=findViewById(savedInstanceState.getInt("boton"));
        }


        Button buttonFin=findViewById(R.id.buttonFin);
        buttonFin.setOnClickListener(this);


        bsig1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Page one opens only after at least 3 photos are counted.
                if(nfsubidos<3){
                    Toast.makeText(NuevoOperadorActivity3.this, "Todas las fotos son obligatorias", Toast.LENGTH_LONG).show();
                }else{
                    ly01.setVisibility(LinearLayout.GONE);
                    ly02.setVisibility(LinearLayout.VISIBLE);
                }




            }
        });

        bsig2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Page two requires a cumulative count of at least 6.
                if(nfsubidos<6){
                    Toast.makeText(NuevoOperadorActivity3.this, "Todas las fotos son obligatorias", Toast.LENGTH_LONG).show();
                }else{
                    ly02.setVisibility(LinearLayout.GONE);
                    ly03.setVisibility(LinearLayout.VISIBLE);
                }




            }
        });


        bsig3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Page three requires a cumulative count of at least 9.
                if(nfsubidos<9){
                    Toast.makeText(NuevoOperadorActivity3.this, "Todas las fotos son obligatorias", Toast.LENGTH_LONG).show();
                }else{
                    ly03.setVisibility(LinearLayout.GONE);
                    ly04.setVisibility(LinearLayout.VISIBLE);
                }



            }
        });



        Log.d("EXTRAS","En fotos id="+getIntent().getExtras().getString("id"));




        //INICIO DE CONSULTA DE FOTOS SUBIDAS
        List<AbstractMap.SimpleEntry> params = new ArrayList<AbstractMap.SimpleEntry>();
        // Query sends "nv"="5" plus the operator id; the reply is tagged "fotos" so
        // despuesDeConsultar can tell it apart.
        params.add(new AbstractMap.SimpleEntry<String, String>("nv", "5"));
        params.add(new AbstractMap.SimpleEntry<String, String>("id", getIntent().getExtras().getString("id")));
        // Base URL comes from the "backend.example" system property, with a built-in default.
        consultor=new ConsultaServidor(this, System.getProperty("backend.example", "https://backend.example") + "/upfotop/GuardaNuevoOperador.php?", params, "fotos");

        consultor.ejecutar();
        //FIN DE CONSULTA DE FOTOS SUBIDAS

        //Pedir permiso para usar la camara
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 here is for permissions; camera results use TAKE_PICTURE through a
            // separate callback, so the equal values do not clash.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }


    }

    @Override
    public void onClick(View v) {

        // Set before the switch, so it also points at buttonFin when that is clicked; the cast
        // assumes every registered view is a Button.
        boton=(Button)v;


        switch (v.getId()) {

            case R.id.buttonFin:
                // Finishing needs the counter to reach all 13 photos.
                if(nfsubidos<NUMERO_DE_FOTOS){
                    Toast.makeText(NuevoOperadorActivity3.this, "Todas las fotos son obligatorias", Toast.LENGTH_LONG).show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Estimado "+nombre+" felicidades la informacion de placa "+placa+" ha sido capturada, será revisada por Movilia, en breve un asesor lo contactará. Su folio es: "+getIntent().getExtras().getString("id")+" conservalo para futuras referencias.")
                            .setTitle("Fin del registro")
                            .setCancelable(false)
                            .setNeutralButton("Aceptar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.cancel();

                                            // Returns to MainActivity with the operator id as the
                                            // folio.
                                            regresar(getIntent().getExtras().getString("id"));

                                        }
                                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }

                break;



            // Every photo case follows the same pattern: set foto, txtboton and puronombreFoto,
            // then open the chooser. For id "57", foto becomes ".../Pictures/57_conductor.jpg" and
            // puronombreFoto "57_conductor.jpg". The order matters because fotoDeCamara and
            // onActivityResult read these fields.
            case R.id.buttonFoto1:
                foto = fotobase + "conductor.jpg";
                txtboton="Foto del conductor";
                puronombreFoto=idOperador+"_conductor.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto2:
                foto = fotobase + "vehiculo1.jpg";
                txtboton="Foto del vehículo (frente)";
                puronombreFoto=idOperador+"_vehiculo1.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto3:
                foto = fotobase + "vehiculo2.jpg";
                txtboton="Foto del vehículo (atrás)";
                puronombreFoto=idOperador+"_vehiculo2.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto4:
                foto = fotobase + "vehiculo3.jpg";
                txtboton="Foto del vehículo (derecha)";
                puronombreFoto=idOperador+"_vehiculo3.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto5:
                foto = fotobase + "vehiculo4.jpg";
                txtboton="Foto del vehículo (izquierda)";
                puronombreFoto=idOperador+"_vehiculo4.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto6:
                foto = fotobase + "ife1.jpg";
                txtboton="Foto del frente de su IFE";
                puronombreFoto=idOperador+"_ife1.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto7:
                foto = fotobase + "ife2.jpg";
                txtboton="Foto del reverso de su IFE";
                puronombreFoto=idOperador+"_ife2.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto8:
                foto = fotobase + "seguro.jpg";
                txtboton="Foto del seguro";
                puronombreFoto=idOperador+"_seguro.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto9:
                foto = fotobase + "licencia.jpg";
                txtboton="Foto de la licencia/tarjetón";
                puronombreFoto=idOperador+"_licencia.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto10:
                foto = fotobase + "domicilio.jpg";
                txtboton="Foto de comprobante de domicilio";
                puronombreFoto=idOperador+"_domicilio.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto11:
                foto = fotobase + "tarjeta1.jpg";
                txtboton="Foto frente de tarjeta de circulación";
                puronombreFoto=idOperador+"_tarjeta1.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto12:
                foto = fotobase + "tarjeta2.jpg";
                txtboton="Foto reverso de tarjeta de circulación";
                puronombreFoto=idOperador+"_tarjeta2.jpg";
                dispatchTakePictureIntent();break;
            case R.id.buttonFoto13:
                foto = fotobase + "nopenales.jpg";
                txtboton="Foto antecedentes no penales";
                puronombreFoto=idOperador+"_nopenales.jpg";
                dispatchTakePictureIntent();break;

            default:
                break;
        }
    }

    /**
     * Chooser dialog: item 0 calls fotoDeCamara and item 1 calls fotoDeGaleria; Cancel only closes
     * it, leaving the fields set but starting no upload.
     */
    public void dispatchTakePictureIntent() {
        final String[] opciones={"Camara","Galeria"};

        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        builder.setTitle("Origen de la foto")
                .setCancelable(false)
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();


                            }
                        })
                .setItems(opciones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(which==0){

                            fotoDeCamara();

                        }else if(which==1){
                            fotoDeGaleria();
                        }


                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();

    }




    // la cámara o la galería pueden sobrevivir a esta actividad: la foto en curso vuelve con la nueva
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("foto", foto);
        outState.putSerializable("newFileGlobal", newFileGlobal);
        outState.putString("txtboton", txtboton);
        // The button is restored by id, so only its id is stored, and only when a button has been
        // clicked.
        if(boton!=null) outState.putInt("boton", boton.getId());
    }

    /**
     * Camera path: create an empty temp file, share it through FileProvider, and let the camera
     * write the full-size image into it; onActivityResult later copies it to foto.
     */
    public void fotoDeCamara(){
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");

        // Cleared first so a failed creation leaves null rather than the previous photo's file.
        newFileGlobal=null;

        File carpetaFotos = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        boolean existe;

        try {
            // Java adds random digits between prefix and suffix, e.g. "57_conductor.jpg" + digits
            // + ".jpg", so repeated captures do not overwrite each other.
            newFileGlobal=File.createTempFile(puronombreFoto, ".jpg", carpetaFotos);
            existe =true;
        } catch (Exception e) {
            e.printStackTrace();
            existe =false;
        }


        if(existe) {

            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            Uri imagenUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", newFileGlobal);

            Log.d("CBX_debug", imagenUri.toString());

            i.putExtra(MediaStore.EXTRA_OUTPUT, imagenUri);

            // TAKE_PICTURE routes the result to the camera case of onActivityResult.
            startActivityForResult(i, TAKE_PICTURE);
        }else{
            Toast.makeText(NuevoOperadorActivity3.this, "Fallo al acceder al dispositivo", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Gallery path: request code 2 routes the picked image's content URI to the second case, where
     * getPath resolves it to a file and it is copied to foto.
     */
    public void fotoDeGaleria(){
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        File imagen = new File(foto);

        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagen));

        startActivityForResult(i, 2);

    }

    /**
     * Reads the DATA column from the first row of the media query for this URI.
     */
    public String getPath(Uri uri) {
        // ruta del archivo en el almacén de medios (solo para imágenes de la galería);
        // null si el proveedor no la da
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) return null;
        // Ties the cursor's lifecycle to the activity.
        startManagingCursor(cursor);
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }


    /**
     * A missing source returns without error, so the caller goes on to upload whatever already
     * sits at the destination; if nothing is there, uploadFile returns 0.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }

        FileChannel source = null;
        FileChannel destination = null;
        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();
        if (destination != null && source != null) {
            // FileOutputStream truncates the destination first, so taking a photo again replaces
            // the earlier copy completely.
            destination.transferFrom(source, 0, source.size());
        }
        if (source != null) {
            source.close();
        }
        if (destination != null) {
            destination.close();
        }

    }


    /**
     * Temp file the camera writes into; it is saved in the instance state because the camera may
     * outlive this activity instance.
     */
    private File newFileGlobal=null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: TAKE_PICTURE (1) for the camera and 2 for the gallery.
        switch (requestCode) {

            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {

                    try {
                        File imagen = new File(foto);
                        // Copies the camera's temp file to the fixed per-photo path that gets
                        // uploaded.
                        copyFile(newFileGlobal, imagen);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error al copiar archivo...", Toast.LENGTH_LONG).show();
                        // Leaves the switch without uploading, so the button keeps its previous
                        // state.
                        break;
                    }

                    // Upload runs on an AsyncTask; the button update happens in its UI-thread
                    // callbacks.
                    new UploaderFoto().execute(foto);

                }else{
                    Toast.makeText(getApplicationContext(), "No se ha realizado la foto", Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    File imagen = new File(foto);

                    try {

                        // data.getData() is the content URI of the picked image; a null path
                        // becomes an IOException so both failures share one message.
                        String ruta = getPath(data.getData());
                        if (ruta == null) throw new IOException("sin ruta de la imagen");
                        copyFile(new File(ruta), imagen);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error al copiar archivo...", Toast.LENGTH_LONG).show();
                        break;
                    }


                    new UploaderFoto().execute(foto);

                }else{
                    Toast.makeText(getApplicationContext(), "No se ha seleccionado la foto", Toast.LENGTH_SHORT).show();
                }


                break;
            default:
                break;
        }

    }





    /**
     * Handles the "fotos" reply: "E01" shows an error, "no" changes nothing, and anything else is
     * a comma list of number:status pairs.
     */
    @Override
    public void despuesDeConsultar(String referencia, String respuesta) {

        if(referencia.equals("fotos")){
            if(!respuesta.equals("E01")){
                if(!respuesta.equals("no")){

                    // respuesta: pares "numFoto:estado" separados por comas; estado < 2 indica foto ya subida
                    String[] partes=respuesta.split(",");

                    int numero=0;
                    int numFoto=0;

                    for(int i=0; i<partes.length; i++){
                        String[] info = partes[i].split(":");
                        // Server numbers are 1-based, so 1 becomes index 0; the number 17 becomes
                        // 16 and is remapped to 12. For the reply "1:0,17:3", button 1 turns green
                        // and counts, and button 13 turns red.
                        numFoto = Integer.parseInt(info[0])-1;
                        // la foto 17 corresponde al último botón
                        if(numFoto==16) numFoto=12;


                        numero = Integer.parseInt(info[1]);

                        // Status 0 or 1 disables the button, turns it green and counts it; any
                        // higher status leaves it enabled and red for another upload.
                        if(numero<2){
                            fotoButtons[numFoto].setEnabled(false);
                            fotoButtons[numFoto].setTextColor(Color.parseColor(cVerde));
                            fotoButtons[numFoto].setText(fotoButtons[numFoto].getText()+" (ok)");

                            nfsubidos++;
                        }else{
                            fotoButtons[numFoto].setTextColor(Color.parseColor(cRojo));
                            fotoButtons[numFoto].setText(fotoButtons[numFoto].getText()+" (resubir)");
                        }

                    }
                }
            }else{
                Toast.makeText(this, "ERROR EN EL GUARDADO: "+respuesta, Toast.LENGTH_SHORT).show();
            }
        }


    }



    /**
     * Uploads one photo. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs the network call. Both UI phases read the activity's boton and txtboton at the moment
     * they run.
     */
    class UploaderFoto extends AsyncTask<Object, Object, Object>{

        String miFoto="";
        ProgressDialog pDialog;



        @Override
        protected Object doInBackground(Object... params) {
            // The single argument is the path stored in foto when execute was called.
            miFoto=(String)params[0];
            return uploadFile(miFoto);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Disabling the button while uploading blocks a second upload of the same photo
                // from it.
                boton.setEnabled(false);
                boton.setText(txtboton+" (subiendo...)");
                boton.setTextColor(Color.parseColor(cAmarillo));
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                pDialog = new ProgressDialog(NuevoOperadorActivity3.this);
                pDialog.setMessage("Subiendo la foto, espere.");
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setCancelable(false);
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // uploadFile returns the HTTP status, or 0 for a missing file or an exception;
            // anything other than 200 resets the button to red and enabled.
            if(!Integer.valueOf(200).equals(result)){
                try {
                    pDialog.dismiss();
                    boton.setEnabled(true);
                    boton.setText(txtboton+" (resubir)");
                    boton.setTextColor(Color.parseColor(cRojo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "No se pudo subir la foto, intenta de nuevo", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                pDialog.dismiss();

                boton.setEnabled(false);
                boton.setText(txtboton+" (ok)");
                boton.setTextColor(Color.parseColor(cVerde));

            } catch (Exception e) {
                e.printStackTrace();
            }



            Toast.makeText(getApplicationContext(), "Se terminó de subir", Toast.LENGTH_SHORT).show();

            // The counter grows only after a 200 response, which is what the page and finish gates
            // rely on.
            nfsubidos++;


        }




        /**
         * Builds a multipart/form-data body by hand with one part named "fotoUp", whose filename
         * is the full local path, and returns the response code.
         */
        public int uploadFile(final String selectedFilePath) {

            int serverResponseCode = 0;

            HttpURLConnection connection = null;

            DataOutputStream dataOutputStream = null;

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";


            int bytesRead, bytesAvailable, bufferSize;

            byte[] buffer;

            int maxBufferSize = 1024 * 1024;

            File selectedFile = new File(selectedFilePath);

            // A missing file returns 0 before any connection opens, so onPostExecute shows the
            // retry state.
            if (!selectedFile.isFile()){

                pDialog.dismiss();

                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });

                return 0;
            }

            try {

                FileInputStream fileInputStream = new FileInputStream(selectedFile);

                // Same base URL property as the query in onCreate, with a different upload script.
                URL url = new URL(System.getProperty("backend.example", "https://backend.example") + "/upfotop/upfotop1.php");

		        /* Open a HTTP  connection to  the URL*/

                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);//Allow Inputs

                connection.setDoOutput(true);//Allow Outputs

                connection.setUseCaches(false);//Don't use a Cached Copy

                connection.setRequestMethod("POST");

                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.setRequestProperty("ENCTYPE", "multipart/form-data");

                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                // Custom header carrying the local path; the file bytes themselves travel in the
                // body.
                connection.setRequestProperty("uploaded_file", selectedFilePath);

                dataOutputStream = new DataOutputStream(connection.getOutputStream());

                // Body layout: "--*****\r\n", the disposition line, a blank line, the file bytes,
                // then "\r\n--*****--\r\n" to close the part.
                dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);

                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"fotoUp\";filename=\""+selectedFilePath + "\"" + lineEnd);
                dataOutputStream.writeBytes(lineEnd);

                /* create a buffer of maximum size */
                bytesAvailable = fileInputStream.available();

                // Chunks are at most 1 MiB: a 2.5 MiB file is sent as 1 MiB, 1 MiB, then 0.5 MiB.
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                /* read file and write it into form... */
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // When available() reaches 0, bufferSize becomes 0 and read returns 0, which ends
                // the loop.
                while (bytesRead > 0){

                    dataOutputStream.write(buffer, 0, bufferSize);

                    bytesAvailable = fileInputStream.available();

                    bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                }

                dataOutputStream.writeBytes(lineEnd);
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		        /* Responses from the server (code and message)*/
                serverResponseCode = connection.getResponseCode();

                // getResponseCode sends the buffered request and waits for the status line, so
                // serverResponseCode holds the real code from here on.
                String serverResponseMessage = connection.getResponseMessage();


                Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);



                if(serverResponseCode == 200){

                    runOnUiThread(new Runnable(){
                        public void run() {
                        }
                    });
                }else{

                    Log.d("CBX_debug","CR="+serverResponseCode);

                }


                //close the streams //

                fileInputStream.close();

                dataOutputStream.flush();

                dataOutputStream.close();



            } catch (MalformedURLException e){

                // If the exception came before getResponseCode, serverResponseCode stays 0 and the
                // caller treats it as a failure.
                pDialog.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
                Log.e("Upload file to server", "error: " + e.getMessage(), e);

            } catch (Exception e) {

                pDialog.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });

            }

            // The progress dialog closes on every path that reaches this point, in addition to the
            // earlier dismiss calls.
            pDialog.dismiss();

            // 200 marks success in onPostExecute; every other value, 0 included, means retry.
            return serverResponseCode;

        }




    }



    /**
     * Starts MainActivity with the id extra; this activity is not finished here.
     */
    private void regresar(String id){
        Intent i=new Intent(this, MainActivity.class);
        i.putExtra("id", id);
        startActivity(i);
    }








}

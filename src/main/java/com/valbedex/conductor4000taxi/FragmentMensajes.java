/*
 * Shows the driver's messages for one unit as a list and opens any row into a detail panel. The
 * panel's buttons depend on the message status code. From there the driver can reply by text,
 * accept or reject a client's service request, claim a special service, or play and record audio
 * clips. onCreateView fills the list from rows parsed by DatosSW, and tapping a row stores its
 * index in itemSelected before creaPantallaMensaje wires the panel. Most actions end in recargar,
 * which marks the message read and swaps in a fresh instance of this fragment, or they navigate
 * through irAHome or irAServicio.
 */
package com.valbedex.conductor4000taxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the arguments ddonde, unidad, operador and tipou. onCreateView reads getArguments()
 * without a null check, so the bundle must be set before the fragment is shown.
 */
public class FragmentMensajes extends Fragment {
	View rootView,view;
	DatosSW dsw = new DatosSW();
	String unidad,operador;
	MainCore mc;
	ServicioWeb sw;
	DatosSW respuesta = new DatosSW();
	/**
	 * itemSelected stays -1 until a row is tapped. creaPantallaMensaje and recargar both index
	 * dsw.datos with it, so they only work after a row has been chosen.
	 */
	int ddonde,items[],itemSelected = -1;
	String idServicioEspecial = "0";
	/**
	 * st holds the status code of the open message, parsed from column 5 of its row. tipou is
	 * passed on to asignaServicio and to the reloaded fragment.
	 */
	int st = -1,tipou;
    RelativeLayout rlList;
    LinearLayout rlMsg;
    LayoutInflater layoutInflater;
    LinearLayout ly;
    /**
     * String flags sent with chatea. central becomes "1" for status 30. especial becomes "1" on
     * accept and "2" on reject for status 45. Nothing resets them, but each recargar builds a new
     * instance, which starts again at "0".
     */
    String central="0",especial="0";
    /**
     * Only statuses 0, 30 and 45 change titulo, so status 99 and all other codes keep the "Mensaje
     * recibido" title.
     */
    String res="",titulo="Mensaje recibido",mensaje="No hay mensaje";
    private MainCore funciones;
    OperadoresSQLite osq;
    AuxMethods am;
    ArrayList<ItemDesaforo> arrDesaforo=new ArrayList<ItemDesaforo>();
    boolean ejecuta=false;
    String servicio,idAudio;
    String[] idMensajes;
    int opcion;
    /**
     * Starts as the audio base URL, taken from a system property with a default, plus a folder
     * path. creaPantallaMensaje overwrites rutaAudio with the full clip URL, so urlAudio keeps the
     * untouched base that it prefixes.
     */
    private String rutaAudio=System.getProperty("files.example", "https://files.example") + "/upfotop/";
    private final String urlAudio=rutaAudio;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView=inflater.inflate(R.layout.fragment_mensajes, container, false);
		ddonde=this.getArguments().getInt("ddonde");
		unidad=this.getArguments().getString("unidad");
		operador=this.getArguments().getString("operador");
        tipou = this.getArguments().getInt("tipou");
		// mc and funciones are two separate MainCore instances built with the same ddonde. mc
		// serves the message and service calls, and funciones serves the audio lookup.
		mc=new MainCore(ddonde);
		sw=new ServicioWeb(ddonde);
        funciones=new MainCore(ddonde);
        rlList=rootView.findViewById(R.id.rlMensajes1);
        rlMsg =rootView.findViewById(R.id.rlMensajes2);
        ly = rootView.findViewById(R.id.listPadreMensajes);
        layoutInflater = getActivity().getLayoutInflater();
        // Row columns used in this class: 0 message id, 1 and 2 date and time, 4 full text, 5
        // status, 6 list text, 7 special service id.
        String resultado=mc.obtenMensajes(unidad);
        dsw.parsea(resultado);
        if(dsw.ndatos>0){
        	items=new int [dsw.ndatos];
        	for(int i=0;i<dsw.ndatos;i++){
                view = layoutInflater.inflate(R.layout.item_mensajes,ly,false);
                items[i]=0;
                ((TextView)view.findViewById(R.id.tvMensajesFechaHora)).setText(dsw.datos[i][1]+" "+dsw.datos[i][2]);
                ((TextView)view.findViewById(R.id.tvMensaje)).setText(dsw.datos[i][6]);
                // Each row's view id is its index plus 1000, and the click handler subtracts 1000
                // to get the index back. For example, the third row gets id 1002 and sets
                // itemSelected to 2.
                view.setId(i + 1000);
                ly.addView(view);
                view.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) {
                    	itemSelected= v.getId() - 1000;
                    	// The list is hidden rather than removed, so the detail panel reuses the
                    	// same screen until recargar rebuilds the fragment.
                    	rlList.setVisibility(View.GONE);
                    	rlMsg.setVisibility(View.VISIBLE);
                    	creaPantallaMensaje();
                    }
                });
        	}
        }
        else{
        	TextView tv = new TextView(getActivity());
        	tv.setText("NO TIENE MENSAJES");
        	tv.setTextSize(25);
        	tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	tv.setGravity(Gravity.CENTER);
        	// With no rows, the list container's contents are replaced by one centered notice.
        	rlList.removeAllViews();
        	rlList.setGravity(Gravity.CENTER);
        	rlList.addView(tv);
        }
		return rootView;
    }
    
	/**
	 * Reads the selected row, decides which controls are visible from its status, and attaches
	 * every button listener. It then checks for a pending audio clip, which can override those
	 * visibility choices.
	 */
	public void creaPantallaMensaje(){
        // Throws NumberFormatException if column 5 is not an integer, and the panel is then never
        // filled.
        st=Integer.parseInt(dsw.datos[itemSelected][5]);
        mensaje=dsw.datos[itemSelected][4];
        idServicioEspecial=dsw.datos[itemSelected][7];
        // Status 0 is a client chat with reply box and reply and cancel buttons. Status 30 is a
        // central chat with only the accept button. Status 45 relabels the reply and cancel pair
        // as accept and reject. Status 99 shows the special-service panel. Any other code shows
        // just the accept button.
        switch (st) {
        case 0: case 30:
            titulo="Chat con cliente";
            rlMsg.findViewById(R.id.etChatRespuesta).setVisibility(View.VISIBLE);
            rlMsg.findViewById(R.id.lyChatBtnsRC).setVisibility(View.VISIBLE);
            // Status 30 shares the case-0 branch, so it first shows the reply controls and then
            // hides them again here.
            if(st==30){
            	titulo="Chat con central";
            	central="1";
            	rlMsg.findViewById(R.id.etChatRespuesta).setVisibility(View.GONE);
                rlMsg.findViewById(R.id.lyChatBtnsRC).setVisibility(View.GONE);
                rlMsg.findViewById(R.id.btnChatAceptar).setVisibility(View.VISIBLE);
            }
            break;
        case 45:
            titulo="Servicio solicitado por cliente";
            rlMsg.findViewById(R.id.lyChatBtnsRC).setVisibility(View.VISIBLE);
            ((Button)rlMsg.findViewById(R.id.btnChatResponder)).setText("ACEPTAR");
            ((Button)rlMsg.findViewById(R.id.btnChatCancelar)).setText("RECHAZAR");
            break;
        case 99:
            rlMsg.findViewById(R.id.lyChatDsEs).setVisibility(View.VISIBLE);
            break;
        default:
            rlMsg.findViewById(R.id.btnChatAceptar).setVisibility(View.VISIBLE);
            break;
        }
        ((TextView)rlMsg.findViewById(R.id.tvChatTitulo)).setText(titulo);
        ((TextView)rlMsg.findViewById(R.id.tvChatMensaje)).setText(mensaje);
        // Marks the message read on the server and clears the local notification flag, then asks
        // whether to view the service. Unlike recargar, it leaves this screen in place.
        rlMsg.findViewById(R.id.btnChatDsAceptar).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                sw.insert("UPDATE call_messop SET st=1 WHERE id='"+dsw.datos[itemSelected][0]+"'");
                osq=new OperadoresSQLite(getActivity());
                osq.desmarcaNotificacion();
                osq.cerrar();
                tomarServicio();
            }
        });
        rlMsg.findViewById(R.id.btnChatDsCancelar).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                recargar();
            }
        });
        rlMsg.findViewById(R.id.btnChatAceptar).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                recargar();
            }
        });
        rlMsg.findViewById(R.id.btnChatResponder).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
            	// For status 45 the reply button means accept. The "1" tells chatea that the
            	// request was accepted.
            	if(st==45){
            		especial="1";
            	}
                enviaRespuesta();
            }
        });
        rlMsg.findViewById(R.id.btnChatCancelar).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                // For status 45, cancel means reject. After confirmation it sends especial "2"
                // through enviaRespuesta, which allows empty text for that status. Other statuses
                // only confirm closing, then reload.
                if(st==45){
                	AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
            		builder.setTitle("Notificaciones").setMessage("¿Quiere rechazar el servicio solicitado por el cliente?").setCancelable(true).setPositiveButton("Si", new DialogInterface.OnClickListener() 
                	{
                 		public void onClick(final DialogInterface dialog, final int id)
                     	{
                 			dialog.cancel();
                 			especial="2";
                         	enviaRespuesta();
                     	}
                 	}).setNegativeButton("No", new DialogInterface.OnClickListener() 
                 	{
                 		public void onClick(final DialogInterface dialog, final int id) 
                 		{
                 			dialog.cancel();
                 		}
                 	});
                	builder.create().show();
                }else{
                	AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
            		builder.setTitle("Notificaciones").setMessage("¿Quiere cerrrar el mensaje sin enviar respuesta?").setCancelable(true).setPositiveButton("Si", new DialogInterface.OnClickListener() 
                	{
                 		public void onClick(final DialogInterface dialog, final int id)
                     	{
                 			dialog.cancel();
                 			recargar();
                     	}
                 	}).setNegativeButton("No", new DialogInterface.OnClickListener() 
                 	{
                 		public void onClick(final DialogInterface dialog, final int id) 
                 		{
                 			dialog.cancel();
                 		}
                 	});
                	builder.create().show();
                }
            }
        });
        
        // The audio lookup is by unit, not by the opened message. Whenever the first JSON element
        // exists, its ruta, ds and id fields drive the audio controls for whichever message is
        // open.
        boolean hayAudio=false;
        String respuesta=funciones.buscaAudioMensajes(""+unidad);
        // A reply that is not a JSON array throws here and leaves hayAudio false, so the audio
        // buttons stay hidden.
        try {
			JSONArray array=new JSONArray(respuesta);
			if(array.length()>0){
				JSONObject object=array.getJSONObject(0);
				rutaAudio=urlAudio+object.getString("ruta");
				servicio=object.getString("ds");
				idAudio=object.getString("id");
				hayAudio=true;
			}
		} catch (JSONException e) {
			Log.i("RecibeChat", "Error EX:");
			e.printStackTrace();
		}
        if(hayAudio){
        	rlMsg.findViewById(R.id.btnPlayAudio).setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                	// The download and the AudioTrack write both block, so playback runs on its
                	// own thread. The status update below runs at once, whether playback succeeds
                	// or not.
                	new Thread(new Runnable() {
                	    public void run() {
                	        preparaaudio(rutaAudio);
                	    }
                	}).start();
                	sw.insert("UPDATE audio_chat SET st=2 WHERE id='"+idAudio+"'");
                }
            });
            rlMsg.findViewById(R.id.btnRecordAudio).setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                    // The first tap starts recording and relabels the button. The second tap
                    // clears isRecording so the writer loop exits, then joins that thread so the
                    // file is closed before the recorder is released and the file uploaded.
                    if(!isRecording){
                        comienzaGrabacion();
                        ((Button)v).setText("Detener y enviar");
                    }else{
                        isRecording=false;
                        try {
                            recordingThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        stopRecording();
                        enviaAudio();
                    }
                }
            });
            // When a clip exists, the text reply controls are hidden and play and record are
            // shown, whatever the status branch chose above.
            rlMsg.findViewById(R.id.btnPlayAudio).setVisibility(View.VISIBLE);
            rlMsg.findViewById(R.id.btnRecordAudio).setVisibility(View.VISIBLE);
            rlMsg.findViewById(R.id.btnChatAceptar).setVisibility(View.GONE);
            rlMsg.findViewById(R.id.btnChatResponder).setVisibility(View.GONE);
            rlMsg.findViewById(R.id.btnChatCancelar).setVisibility(View.GONE);
            rlMsg.findViewById(R.id.etChatRespuesta).setVisibility(View.GONE);
  	    }else{
  	    	rlMsg.findViewById(R.id.btnPlayAudio).setVisibility(View.GONE);
            rlMsg.findViewById(R.id.btnRecordAudio).setVisibility(View.GONE);
  	    }
    }
	
	public void preparaaudio(String audioURL){
		try {
            // The clip always goes to this one fixed file, so each download overwrites the
            // previous clip.
            File fichero = new File(Environment.getExternalStorageDirectory(), "A4000chat.pcm");
            // The audio file is downloaded only once per fragment; a failed download throws,
            // so nothing is played and the next tap tries again
            if (descargado == false) {
                downloadFile(audioURL, fichero);
                descargado = true;
            }

        // The path is built again as a string, but it names the same file as fichero.
        PlayShortAudioFileViaAudioTrack(Environment.getExternalStorageDirectory()+"/A4000chat.pcm");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Static and independent of fragment state. Any IOException reaches preparaaudio's catch
	 * before descargado is set, so the next tap downloads again.
	 */
	private static void downloadFile(String url, File outputFile) throws IOException {
            URL u = new URL(url);
            URLConnection c = u.openConnection();

            // read to the end: the length is -1 when the server sends the file chunked
            DataInputStream stream = new DataInputStream(c.getInputStream());
            byte[] buffer = Firma.leeHastaElFin(stream);

            // FileOutputStream truncates the existing file, so it holds only the new body.
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile));
            fos.write(buffer);
            fos.flush();
            fos.close();
    }
	
	int BufferElements2Rec = 1024; // want to play 2048 (2K) since 2 bytes we use only 1024
    int BytesPerElement = 2; // 2 bytes in 16bit format
    /**
     * The recording is 8000 Hz mono 16-bit PCM. The AudioRecord buffer is 1024 × 2 = 2048 bytes.
     */
    private static final int RECORDER_SAMPLERATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * comienzaGrabacion creates recorder and recordingThread, and stopRecording clears them.
     * isRecording is the flag the writer thread polls to know when to stop.
     */
    private AudioRecord recorder = null;

    private Thread recordingThread = null;
    private boolean isRecording = false;
    private boolean descargado = false;
    /**
     * isRecording is set before the thread starts. Otherwise the writer's while loop would find it
     * false and exit at once.
     */
    private void comienzaGrabacion(){
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING, BufferElements2Rec * BytesPerElement);
        recorder.startRecording();
        isRecording = true;
        recordingThread = new Thread(new Runnable() {
            public void run() {
                writeAudioDataToFile();
            }
        }, "AudioRecorder Thread");
        recordingThread.start();
    }
    /**
     * Reads the whole file into one array sized by its length, then streams it to an AudioTrack in
     * a single write. A null path returns without playing.
     */
    private void PlayShortAudioFileViaAudioTrack(String filePath) throws IOException{

        if (filePath==null)
            return;

        //Reading the file..
        byte[] byteData = null;
        File file = null;
        file = new File(filePath);
        byteData = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream( file );
            // A single read call fills byteData. A missing file is only logged, which leaves the
            // array as zeros.
            in.read( byteData );
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The minimum buffer size is computed for the same rate, channel and encoding that the
        // track is built with.
        int intSize = android.media.AudioTrack.getMinBufferSize(4000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 4000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, intSize, AudioTrack.MODE_STREAM);

        at.play();
        // Write the byte array to the track
        at.write(byteData, 0, byteData.length);
        at.stop();
        at.release();
    }
    
    /**
     * Uploads the file that writeAudioDataToFile produced. execute is called from the record
     * button's click handler, so it starts on the UI thread as AsyncTask requires.
     */
    private void enviaAudio(){
    	new UploaderFoto().execute(Environment.getExternalStorageDirectory()+"/voice8K16bitmono.pcm");
    }
    
    /**
     * Called by UploaderFoto when an upload finishes, to leave the message screen.
     */
    public void cierraActividad(){
        irAHome();
    }
    
    /**
     * Converts samples to little-endian bytes, low byte first. For example, 0x1234 becomes 0x34
     * then 0x12. Each source sample is zeroed once copied.
     */
    private byte[] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];

        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;

    }
    
   /**
    * Runs on the recording thread. It overwrites the recording file, then repeatedly reads 1024
    * samples and writes 2048 bytes until isRecording turns false.
    */
   private void writeAudioDataToFile(){
        short sData[] = new short[BufferElements2Rec];
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(Environment.getExternalStorageDirectory()+"/voice8K16bitmono.pcm");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        while (isRecording) {
            // gets the voice output from microphone to byte format
            recorder.read(sData, 0, BufferElements2Rec);
            System.out.println("Short wirting to file" + sData.toString());
            try {
                // writes the data to file from buffer
                byte bData[] = short2byte(sData);
                os.write(bData, 0, BufferElements2Rec * BytesPerElement);
            } catch (IOException e) {
            	 e.printStackTrace();
            }
        }
        // The record button's join waits for this close, so the upload reads a complete file.
        try {
            os.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
   }

   /**
    * The null check makes a repeated call do nothing. The recorder is stopped before release, and
    * both references are cleared so the next recording builds a fresh recorder and thread.
    */
   private void stopRecording(){
        if (null != recorder){
            isRecording = false;

            recorder.stop();
            recorder.release();

            recorder = null;
            recordingThread = null;
        }
    }

	//Esta función se encarga de preguntar si se desea tomar el servicio, pues si la respuesta es positiva entonces
    //se verá el detalle del servicio para poder asignarlo
    private void tomarServicio()
    {
        ejecuta=false;
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        // Only "Si" goes on to confirmaServicio. "No" just closes the prompt.
        builder.setTitle("").setMessage("¿Realmente quiere ver el detalle del servicio?").setCancelable(true).setPositiveButton("Si", new DialogInterface.OnClickListener() 
        {
            public void onClick(final DialogInterface dialog, final int id)
            {
                ejecuta = false;
                confirmaServicio();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int id)
            {
                ejecuta = true;
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    //Esta función muestra una alerta con los detalles del servicio especial
    public void confirmaServicio()
    {
        final Dialog dialog= new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_servicio_asignar);
        dialog.setTitle("Asignación de Servicio");
        Log.i("MSGespecial", "Obtenemos id: "+idServicioEspecial);
        // Looks up the service by the id from column 7 of the message row. If no rows come back,
        // only a toast appears and the dialog is never shown.
        String resultado=mc.dameServicioEspecial(idServicioEspecial);
        Log.i("MSGespecial", "resulta: "+resultado);
        respuesta=new DatosSW();
        respuesta.parsea(resultado);
        if(respuesta.ndatos==0){
            Toast.makeText(getActivity(), "El servicio ya no está disponible.", Toast.LENGTH_LONG).show();
            return;
        }
        ((TextView)dialog.findViewById(R.id.textDir)).setText(respuesta.datos[0][1]+", ");
        ((TextView)dialog.findViewById(R.id.textHora)).setText(respuesta.datos[0][9]);
        dialog.findViewById(R.id.btnNoServicio).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                ejecuta=true;
                dialog.dismiss();
            }
        });
        Button btnOk=dialog.findViewById(R.id.btnOkServicio);
        btnOk.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                ejecuta=true;
                dialog.dismiss();
                String mensaje="Error. No se asignó el servicio.";
                // Return codes: 1 calls reiniciaCSV and navigates to the service. 0, -2 and -3
                // call reduceCSV and show their own text. Any other value keeps the generic error
                // and leaves the local store untouched.
                int asignacion=mc.asignaServicio(unidad, operador, idServicioEspecial, ""+tipou);
                if(asignacion==1){
                	OperadoresSQLite lite=new OperadoresSQLite(getActivity());
                    lite.reiniciaCSV();
                    lite.cerrar();
                    mensaje="Servicio asignado correctamente.";
                    irAServicio();
                }else{
                	if(asignacion==0){
                		OperadoresSQLite lite=new OperadoresSQLite(getActivity());
                        lite.reduceCSV();
                        lite.cerrar();
                        mensaje="NO SE PUDO ASIGNAR EL SERVICIO PORQUE YA SE ASIGNÓ A OTRO OPERADOR.";
                	}else if(asignacion==-2){
                		OperadoresSQLite lite=new OperadoresSQLite(getActivity());
                	    lite.reduceCSV();
                	    lite.cerrar();
                	    mensaje="No se te puede asignar este servicio debido a que tienes un servicio asignado con menos de una hora de diferencia.";
                	}
                    // This is a separate if, but the codes exclude each other, so at most one
                    // branch sets mensaje.
                    if(asignacion==-3){
                        OperadoresSQLite lite=new OperadoresSQLite(getActivity());
                        lite.reduceCSV();
                        lite.cerrar();
                        mensaje="Este servicio esta reservado con mas de 60 dias aun no puede asignarse.";
                    }
                }
                // The result alert appears for every outcome, including success after irAServicio
                // has already started its fragment transaction.
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                builder.setTitle("Asignación de Servicio").setMessage(mensaje).setCancelable(true).setNeutralButton("Aceptar", new DialogInterface.OnClickListener() 
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        dialog.show();
    }
    
    /**
     * Loads the unit's assigned services and routes on the first row. Status "11" or "21" leads to
     * FragmentDesaforo when column 16 is above 0, and to FragmentEnServicio otherwise. Any other
     * status leads to FragmentMapaServicio. With no rows, nothing changes.
     */
    public void irAServicio(){
        Fragment fragment;
        Bundle b;
        String servicio="0";
        b = new Bundle();
        b.putInt("ddonde", ddonde);
        b.putString("unidad", unidad);
        b.putString("operador", operador);
        b.putInt("opcion", 0);
        String resultadoAsig=mc.misAsignados(unidad);
        // This reuses the respuesta field and overwrites the special-service rows that
        // confirmaServicio parsed into it.
        respuesta.parsea(resultadoAsig);
        if(respuesta.ndatos>0){
        	((Home2)getActivity()).setTitulo(""+respuesta.datos[0][0]);
    		String destino="";
            if(respuesta.datos[0][15].equals("11") || respuesta.datos[0][15].equals("21")){
            	servicio=respuesta.datos[0][0];
        		b.putString("servicio", servicio);
                // parseInt throws if column 16 is not numeric. The "servicio" argument is only
                // added on this branch.
                int dp=Integer.parseInt(respuesta.datos[0][16]);
                if(dp>0){
                	fragment=new FragmentDesaforo();
                    destino="FragmentDesaforo";
                }else{
                	String ser=respuesta.datos[0][17];
            	   	if(ser.equals("1"))
            		   b.putString("tServicio", "pickups");
                    fragment=new FragmentEnServicio();
                    destino="FragmentEnServicio";
                }
        	}else{
        		fragment=new FragmentMapaServicio();
                destino="FragmentMapaServicio";
        	}
            fragment.setArguments(b);
    		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,destino).commit();
    	}
    }
    
    /**
     * tipou and bloqueado come from the activity's launch intent, not from this fragment's
     * arguments. Removing and replacing are two separate commits.
     */
    public void irAHome(){
        Fragment frag;
        Bundle b;
        b = new Bundle();
        b.putInt("ddonde", ddonde);
        b.putString("unidad", unidad);
        b.putString("operador", operador);
        b.putInt("tipou", getActivity().getIntent().getIntExtra("tipou", 0));
        b.putString("bloqueado", getActivity().getIntent().getStringExtra("bloqueado"));
        frag=new FragmentHome3();
        frag.setArguments(b);
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.beginTransaction().replace(R.id.content_frame, frag).commit();
    }

    /**
     * Empty text is refused except for status 45. chatea results 1 to 4 count as success. Any
     * other value is shown with its code, for example "Error al enviar el mensaje. 0". recargar
     * runs after every send attempt, whatever the result.
     */
    public void enviaRespuesta() {
        res=((EditText)rlMsg.findViewById(R.id.etChatRespuesta)).getText().toString();
        String mensaje="";
        if (st != 45&&res.equals(""))
            mensaje = "No puede enviar un mensaje vacio.";
        else
        {
            int r = mc.chatea(unidad, res, central, especial);
            mensaje = "Error al enviar el mensaje. "+r;
            if (r>=1&&r<=4) {
                if (st==45) {
                    if(especial.equals("1"))
                        mensaje = "Aceptó el servio asignado por el cliente.";
                    else
                        mensaje = "Rechazó el servicio asignado por el cliente.";
                }
                else
                    mensaje = "Mensaje enviado correctamente.";
            }
            recargar();
        }
        if(!mensaje.equals(""))
            Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Marks the open message read, clears the notification flag, and rebuilds FragmentMensajes
     * with the same arguments, so the list refreshes and st, central and especial reset. If no row
     * was opened, index -1 throws inside the try and no reload happens.
     */
    public void recargar(){
		try {
			sw.insert("UPDATE call_messop SET st=1 WHERE id='"+dsw.datos[itemSelected][0]+"'");
            osq=new OperadoresSQLite(getActivity());
            osq.desmarcaNotificacion();
            osq.cerrar();
			Fragment fragment;
			Bundle b;
			b = new Bundle();
			b.putInt("ddonde", ddonde);
			b.putString("unidad", unidad);
            b.putString("operador", operador);
            b.putInt("tipou", tipou);
			fragment=new FragmentMensajes();
			fragment.setArguments(b);
			FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
			fragmentManager.beginTransaction().remove(this).commit();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
/**
 * An inner class, so its callbacks can reach rlMsg, enviaRespuesta and cierraActividad.
 * doInBackground uploads the given path and ignores the response code.
 */
class UploaderFoto extends AsyncTask <Object, Object, Object> {
		String miFoto = "";
		ProgressDialog pDialog;

		@Override
		protected Object doInBackground(Object... params) {
			miFoto = (String)params[0];
			uploadFile(miFoto);
			return null;
		}

		// multipart POST como NuevoOperadorActivity3.UploaderFoto
		public int uploadFile(String selectedFilePath) {
			int serverResponseCode = 0;
			// The request body is: boundary line, a disposition header with field fotoUp and the
			// full local path as filename, a blank line, the raw file bytes, then the closing
			// boundary.
			String lineEnd = "\r\n", twoHyphens = "--", boundary = "*****";
			try {
				FileInputStream fileInputStream = new FileInputStream(new File(selectedFilePath));
				URL url = new URL(System.getProperty("uploads.example", "https://uploads.example") + "/upfotop/upfotop1.php");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("ENCTYPE", "multipart/form-data");
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				connection.setRequestProperty("uploaded_file", selectedFilePath);
				DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
				dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"fotoUp\";filename=\"" + selectedFilePath + "\"" + lineEnd);
				dataOutputStream.writeBytes(lineEnd);
				// The file is copied in chunks of up to 1 MB.
				byte[] buffer = new byte[1024 * 1024];
				int bytesRead;
				while ((bytesRead = fileInputStream.read(buffer)) > 0)
					dataOutputStream.write(buffer, 0, bytesRead);
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				// getResponseCode completes the request and reads the status. Any exception
				// returns 0, which the caller ignores.
				serverResponseCode = connection.getResponseCode();
				Log.i("uploadFile", "HTTP Response is : " + connection.getResponseMessage() + ": " + serverResponseCode);
				fileInputStream.close();
				dataOutputStream.flush();
				dataOutputStream.close();
			} catch (Exception e) {
				Log.e("Upload file to server", "error: " + e.getMessage(), e);
			}
			return serverResponseCode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner cannot be cancelled, so the user stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Enviando mensaje, espere.");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		 * Runs on the UI thread whether or not the upload succeeded. A fixed notice is put into
		 * the reply box so enviaRespuesta passes its empty-text check. enviaRespuesta itself calls
		 * recargar before cierraActividad replaces the content with the home fragment.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			((EditText)rlMsg.findViewById(R.id.etChatRespuesta)).setText("Tienes un nuevo mensaje de audio.");
            enviaRespuesta();
			pDialog.dismiss();
			Toast.makeText(getActivity(), "Mensaje enviado correctamente", Toast.LENGTH_SHORT).show();
			cierraActividad();
		}
		
	}
}

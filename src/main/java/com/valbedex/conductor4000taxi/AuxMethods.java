/*
 * Helper routines for the driver app: great-circle distance, reverse geocoding through Android's
 * Geocoder, splitting the span between two timestamps into days, hours, minutes and seconds, and
 * storing the phone's position against assigned services. enDomicilioProximoServicio and
 * abordoServicio load the assignment list into the shared respuesta field, then use its first row.
 * The list comes from the local SQLite store when Conectividad reports no connection, and from
 * MainCore otherwise. guaraOffline and abordoServicio write coordinate rows through
 * OperadoresSQLite and close it on both success and failure.
 */
package com.valbedex.conductor4000taxi;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AuxMethods {
	MainCore funciones;
	ServicioWeb sw;
	int ddonde;
	/**
	 * Shared by enDomicilioProximoServicio and abordoServicio. Each call refills it, either by
	 * replacing it with the local list or by parsing the server reply into the existing object.
	 */
	DatosSW respuesta=new DatosSW();
    private OperadoresSQLite FuncionesLocales;
    /**
     * In meters; kilometer distances are multiplied by 1000 before the comparison.
     */
    private final double LIMITE_DISTANCIA=400.0;

	public AuxMethods(int ddnd){
		ddonde=ddnd;
		funciones=new MainCore(ddnd);
		sw=new ServicioWeb(ddnd);
	}
	
	public double getDistanceBetweenLatLongs_Kilometers(LatLng from, LatLng to) 
	{ 
		double dLng = (to.longitude-from.longitude)*Math.PI/180; 
		 
		// The spherical law of cosines gives the central angle in radians. Converting to degrees
		// and multiplying by 60 nautical miles per degree, 1.1515 miles per nautical mile and
		// 1.609344 km per mile yields kilometers. Example: one degree of longitude along the
		// equator gives about 111.19 km.
		double angle = Math.acos(Math.sin(from.latitude*Math.PI/180) * Math.sin(to.latitude*Math.PI/180) + 
						Math.cos(from.latitude*Math.PI/180) * Math.cos(to.latitude*Math.PI/180) * 
						Math.cos(dLng)); 
		 
		angle = angle * 180/Math.PI; 
		double distance = angle * 60 * 1.1515 * 1.609344; 
		// For identical or nearly identical points, rounding can push the acos argument just above
		// 1, giving NaN; that case is reported as 0.001 km.
		if(Double.isNaN(distance)){
			distance=0.001;
		}
		return distance; 
	}
	
	public List<Address> getDireccion(double lat, double lon,Context ctx){
        List<Address> addresses=null;
		try{
			Geocoder geocoder = new Geocoder(ctx);
		    // Asks for up to five addresses, and returns null when the geocoder throws.
		    addresses = geocoder.getFromLocation(lat,lon,5);
		    Log.i("Direcciones", "Las coordenadas ("+lat+","+lon+") han devuelto direcciones");
		}catch(Exception ex){
			Log.i("Direcciones", "Fallo al obtener direccion del geocoder info: "+ex.getMessage()+" "+ex.getCause());
			ex.printStackTrace();
	    }
		return addresses;
	}
	
	public long[] getDifferenceBetweenTwoDates(String pfrom,String pto){

		// Stays all zeros when either string fails to parse as yyyy-MM-dd HH:mm:ss.
		long [] dif = {0,0,0,0};

		try {

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date startDate = simpleDateFormat.parse(pfrom);
			Date endDate = simpleDateFormat.parse(pto);

			long difference = endDate.getTime() - startDate.getTime();

			long secondsInMilli = 1000;
			long minutesInMilli = secondsInMilli * 60;
			long hoursInMilli = minutesInMilli * 60;
			long daysInMilli = hoursInMilli * 24;

			// Example: a difference of 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
			// When pto is earlier than pfrom, each part comes out zero or negative, since Java
			// division truncates toward zero.
			long elapsedDays = difference / daysInMilli;
			difference = difference % daysInMilli;

			long elapsedHours = difference / hoursInMilli;
			difference = difference % hoursInMilli;

			long elapsedMinutes = difference / minutesInMilli;
			difference = difference % minutesInMilli;

			long elapsedSeconds = difference / secondsInMilli;

			dif[0] = elapsedDays;
			dif[1] = elapsedHours;
			dif[2] = elapsedMinutes;
			dif[3] = elapsedSeconds;

		} catch (Exception e) {
			e.printStackTrace();
		}

return dif;

	}


/**
 * When column 15 of the first assigned service is not "2", returns its first column parsed as an
 * int. When it is "2", returns 1 only if the phone is within LIMITE_DISTANCIA of the point in
 * columns 6 and 7 and the time in columns 3 and 4 is less than 30 minutes after now; otherwise
 * returns 0. Any parse or index error also yields 0.
 */
public int enDomicilioProximoServicio(String operador,String unidad,Location miloc,Activity activity){
    long[] dif;
    DatosSW misasignados = new DatosSW();
    String misaginadosraw = "";
    String fh = "";

    int resp = 0;
    Conectividad checar=new Conectividad(activity);
    boolean hayConexion=checar.verificaConexion();
    if(!hayConexion){
        FuncionesLocales=new OperadoresSQLite(activity);
        respuesta=FuncionesLocales.misAsignadosLocales();
        FuncionesLocales.cerrar();
        FuncionesLocales=null;
    }
    else
    {
        misaginadosraw = funciones.misAsignados(operador);
        respuesta.parsea(misaginadosraw);
    }
    try{
        if(respuesta.ndatos>0){
            String[] datos=respuesta.datos[0];
        if(!datos[15].equals("2")){
            Log.i("Home", "YA ESTABA EN DOMICILIO");
            resp=Integer.parseInt(datos[0]);
        }else{
            double disfrompos=getDistanceBetweenLatLongs_Kilometers(new LatLng(miloc.getLatitude(),miloc.getLongitude()),new LatLng(Double.parseDouble(datos[6]),Double.parseDouble(datos[7])));//KM
            try {
                // Current time comes from the third column of the server's infoRelevante reply;
                // any failure there falls back to the phone clock.
                misasignados.parsea(funciones.infoRelevante());
                fh = misasignados.datos[0][2];
                Log.i("Home","Obtenemos fecha y hora del servidor: "+fh);
            } catch (Exception e) {
                fh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                Log.i("Home","Obtenemos fecha y hora del telefono: "+fh);
            }
            dif = getDifferenceBetweenTwoDates(fh, datos[3] + " " + datos[4]);
            // Days and hours must be zero too, because dif splits the span: {0, 1, 5, 0} is 65
            // minutes away and fails even though its minutes part is 5. With 0.35 km, the 350 m
            // passes the 400 m limit.
            if (disfrompos * 1000.0 <= LIMITE_DISTANCIA && dif[0] == 0 && dif[1] == 0 && dif[2] < 30) // Si el más cercano se encuentra en un rango de 400m en domicilio tomado lo pasamos en domicilio;
            {
                resp = 1;
                try {
                    Log.i("Home","Dibuja domicilio : " + disfrompos + "Km " + dif[0] + "dias " + dif[1] + "hrs " + dif[2] + "min ");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else
                Log.i("Home","proximo servicio: "+disfrompos+"Km "+dif[0]+"dias "+dif[1]+"hrs "+dif[2]+"min ");
            }
        }else{
        Log.i("Home", "no hay servicios asignados");
        }
    }catch(Exception ex){
        resp=0;
        ex.printStackTrace();
    }
    return resp;


}

    /**
     * Stores the current position once for each local service whose status, read through statds,
     * is not 21, 8 or 0. Each row holds service id, latitude, longitude, date, time and the
     * service's second column, and is written only when puedoInsertarCoordenada allows it.
     */
    public void guaraOffline(Context ctx, String ope, String uni, Location mlt){
        OperadoresSQLite op=null;
        try {
            op = new OperadoresSQLite(ctx);
            String[][] lss = op.obtenserviciosLocales();
            String [] c={"","","","","",""};
            if (lss != null) {
                for (int i = 0; i < lss.length; i++) {
                    if (op.statds(lss[i][0]) != 21 && op.statds(lss[i][0]) != 8 && op.statds(lss[i][0]) != 0) {
                        Log.d("CBX_debug", "Pasa validacion de estatus de coordenada el estatus de nuestro servicio " + lss[i][0] + " es" + op.statds(lss[i][0]));
                        c[0] = lss[i][0];
                        c[1] = mlt.getLatitude() + "";
                        c[2] = mlt.getLongitude() + "";
                        Date ahora = new Date();
                        c[3] = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ahora);
                        c[4] = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(ahora);
                        c[5] = lss[i][1];
                        if (op.puedoInsertarCoordenada(c[0], c[1], c[2])) {
                            op.insertaCoordenadasServicio(c);
                            Log.i("CBX_debug", "guardado local de coordenas a partir de ABORDO " + c[0] + " ");
                        } else {
                            Log.i("CBX_debug", "No se ha permitido el guardado de coordenadas locales.");
                        }
                    } else {
                        Log.d("CBX_debug", "Tenemos coordenada pero el estatus " + op.statds(lss[i][0]) + " del servicio " + lss[i][0] + " nos impide guardar");
                    }
                }
            }
            op.cerrar();
        }catch(Exception e){
            if(op!=null){
                op.cerrar();
            }
        }
    }


    /**
     * Returns true only when a coordinate row was written. The service is op.servicioAbordo when
     * marcadoAbordo is set; otherwise it is the first assigned service, and only if its column 15
     * is "11" or "21".
     */
    public boolean abordoServicio(Activity ctx, String ope, String uni, Location mlt){
		boolean resp=false;
		OperadoresSQLite op=null;
		try {
			op=new OperadoresSQLite(ctx);
					boolean abordoM=op.marcadoAbordo();
					String misaginadosraw = "";
					String[]datos=null;
                    Conectividad checar=new Conectividad(ctx);
                    boolean hayConexion=checar.verificaConexion();
                    if(!hayConexion){
                        FuncionesLocales=new OperadoresSQLite(ctx);
                        respuesta=FuncionesLocales.misAsignadosLocales();
                        FuncionesLocales.cerrar();
                        FuncionesLocales=null;
                    }
                    else
                    {
                        misaginadosraw = funciones.misAsignados(ope);
                        respuesta.parsea(misaginadosraw);
                    }

					if (abordoM||respuesta.ndatos>0) {
                        // When the online reply is "error", datos stays null. Without abordoM the
                        // check below then throws, and the catch returns false.
                        if(!misaginadosraw.equals("error")&&respuesta.ndatos>0){
						    datos=respuesta.datos[0];
                        }
						if (abordoM||datos[15].equals("11")||datos[15].equals("21")){
						    String [] c={"","","","","",""};
							if(abordoM){
								c[0] = op.servicioAbordo() + "";
							}else{
								c[0] = datos[0];
							}
							c[1] = mlt.getLatitude()+"";
							c[2] = mlt.getLongitude()+"";
							Date ahora =new Date();
							c[3] = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(ahora);
							c[4] = new SimpleDateFormat("HH:mm:ss",Locale.getDefault()).format(ahora);
							// The sixth column comes from MainCore.queEscala for the chosen
							// service.
							c[5] = funciones.queEscala(c[0])+"";
							if(op.puedoInsertarCoordenada(c[0],c[1],c[2])){
							    op.insertaCoordenadasServicio(c);
							    Log.i("Home","guardado local de coordenas a partir de ABORDO "+c[0]+" ");
                                resp=true;
							}else{
								Log.i("Home", "No se ha permitido el guardado de coordenadas locales.");
							}
						}else{
							Log.i("Home", "no hay servicios asignados");
						}
					}
			op.cerrar();
		}catch(Exception e){
			if(op!=null){
				op.cerrar();
			}
		}
		return resp;
	}

	// Devuelve siempre un id fijo
	public String idColonia(String ciudad, String colonia) {
		return "82022";
	}

	// Devuelve siempre un id fijo
	public String idDelegacion(String delegacion) {
		return "2488";
	}
	
}

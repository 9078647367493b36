/*
 * Sends requests to a PHP backend and returns its replies, and also computes the distance between
 * two map points. Each request method starts from a base URL that ends in "?", appends the
 * arguments as URL-encoded key=value pairs (the first bare, the rest after "&"), sends a GET and
 * reads the whole body through readStream, always disconnecting in a finally block. Replies come
 * back as the raw string, an int or a JSONArray, and failures become "error", "Error", 0 or an
 * exception depending on the method. setUrl replaces the base that execute, ejecutaProceso and
 * ejecutaProcesoComplejo read, so it must be called before them to take effect.
 */
package com.valbedex.conductor4000taxi;

import android.util.Log;

import com.valbedex.cbx.Generales;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ServicioWeb 
{
	/**
	 * Bases come from the system property "backend.example" when it is set, otherwise from the
	 * literal default. Each ends in "?" so that parameters can be appended directly.
	 */
	private String urlinserts = System.getProperty("backend.example", "https://backend.example") + "/sw/index.php?"; 
    private String urlselects = System.getProperty("backend.example", "https://backend.example") + "/sw/index2.php?"; 
    private String urlprocesos = System.getProperty("backend.example", "https://backend.example") + "/sw/wsGG.php?";
    
    private String urlinserts2 = "https://backend.example/sw/index.php?"; 
    private String urlselects2 = "https://backend.example/sw/index2.php?"; 
    private String urlprocesos2 = "https://backend.example/sw/wsGG.php?";
    
    private int qbd=1;

	/**
	 * Stores qbd; the no-argument constructor leaves it at 1.
	 */
	public ServicioWeb(int qbd) {
		this.qbd=qbd;
	}
	public ServicioWeb() {
		
	}
	
	/**
	 * Result in kilometres. Example: two points on the same meridian 1° apart give acos(cos 1°) =
	 * 1°, and 1 * 60 * 1.1515 * 1.609344 ≈ 111.19 km.
	 */
	public double getDistanceBetweenLatLongs_Kilometers(LatLng latlng, LatLng latlng1) {
		double latBegin=latlng.latitude;
		double lonBegin=latlng.longitude;
		double lonDiff = lonBegin - latlng1.longitude;
		// Ley esferica de los cosenos: grados * 60 * 1.1515 = millas, * 1.609344 = kilometros
		// Rounding can push the cosine just above 1 for equal points, so it is held at 1 (0 km).
		return Math.acos(Math.min(1.0, Math.sin(latBegin * Math.PI / 180.0) * Math.sin(latlng1.latitude * Math.PI / 180.0)
				+ Math.cos(latBegin * Math.PI / 180.0) * Math.cos(latlng1.latitude * Math.PI / 180.0)
				* Math.cos(lonDiff * Math.PI / 180.0)))
				* 180.0 / Math.PI * 60.0 * 1.1515 * 1.609344;
	}
	
	//Metodo para ejecutar URL atraves de la conexion de un JSON
	public JSONArray execute() throws IOException, IllegalStateException, JSONException 
	{
		// Sends urlprocesos with no added parameters and parses the whole body as a JSON array.
		// Network and parse errors are thrown to the caller, and an empty body fails to parse.
		JSONArray jsonResult;
		
		URL server = new URL(urlprocesos);
		
		HttpURLConnection urlConnection = (HttpURLConnection)server.openConnection();
		String r="";
		try {

			BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
			r=readStream(in);
			Log.d("CBXWS","R:"+r);	
		} finally {

			urlConnection.disconnect();
		}
		
		// Parsing runs after disconnect, on the string already read.
		jsonResult = new JSONArray(r);
			
		return jsonResult;
	}
	
	
	
	public String ejecutaConexionBP(String sqlBase)
	{
		// Returns an empty string without contacting the server, whatever the argument.
		return "";
		
	}
    
	public String ejecutaConexionBP(String sqlBase,String usuario)
	{
		return "";
		
	}
	//Metodo para ejecutar procesos mas de 2 datos especiales, entre query normales!!!
	public String ejecutaProcesoComplejo(List<SimpleEntry> jsonArgs){
		// Stays an empty array if the connector fails, so that case returns "[]" and not "error".
		JSONArray jsonResult = new JSONArray();
		String urlEjecucion = urlprocesos;
 		
 		try {
 			for(int i=0; i<jsonArgs.size(); i++){
 				try {
 					if(i==0){
 						// Keys and values go through "" + so that null becomes "null". Example:
 						// ("a","1 2"),("b","x&y") appends a=1+2&b=x%26y.
 						urlEjecucion += URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}else{
 						urlEjecucion += "&"+URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}
 				} catch (Exception e) {
 					// A pair that fails to encode is left out, and the loop goes on with the next
 					// pair.
 					e.printStackTrace();
 				}
 			}
 			
 			//Ejecucion para complementar con url de ejecucion y ejecucion de JSON para respuesta
 			Log.d("CBXWS","PET:"+urlEjecucion);	
 			ConectorHttpJSON get = new ConectorHttpJSON(urlEjecucion);//Class Connection through a JSON
 				try 
 				{
 					jsonResult = get.execute();
 					
 				} catch (Exception ex) 
 				{
 					Log.d("CBXWS","FALLO "+ex.getMessage());
 					ex.printStackTrace();
 				}
 		} catch (Exception ex) {
 			Log.d("PET","Error en la peticion");
 			return "error";
 		}
 		
 		return jsonResult.toString();
 	}
	//Metodo para ejecutar Inserts con forma de consultas SQL !!!
	public String insert(String sql) 
	{
		// Sends a single "sql" parameter to urlinserts and returns the raw body. Any failure,
		// including a failed read, returns "error", because the inner try has only a finally.
		String urlEjecucion = urlinserts;
 		
 		try {
 			List<SimpleEntry> jsonArgs = new ArrayList();
 			jsonArgs.add(new SimpleEntry("sql", sql));
 			
 			for(int i=0; i<jsonArgs.size(); i++)
 			{
 				try {
 					if(i==0)
 					{
 						urlEjecucion += URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}else{
 						urlEjecucion += "&"+URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}
 				} catch (Exception e) 
 				{
 					e.printStackTrace();
 				}
 			}
 			URL server = new URL(urlEjecucion);
 			Log.d("CBXWS","PET:"+urlEjecucion);	
 			
 			HttpURLConnection urlConnection = (HttpURLConnection)server.openConnection();
 			String r="";
 			try {

 				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
 				r=readStream(in);
 				Log.d("CBXWS","R:"+r);	
 			} 
 			finally 
 			{
 				urlConnection.disconnect();
 			}
 			return r;
 		} 
 		catch (Exception ex) {
 			Log.d("PET","Error en la peticion");
 			return"error";
 		}
	
	}
	
	//Metodo para ejecutar Selects con forma de querys normales !!!!
	public String select(String sql) 
	{
		// Unlike insert, a failed read is caught inside, so the caller gets "Error" (capital E)
		// for a read failure and "error" for a failure to build the URL or to open the connection.
		String urlEjecucion = this.urlselects;		
 		try {
 			List <SimpleEntry> jsonArgs = new ArrayList<SimpleEntry>();
 			jsonArgs.add(new SimpleEntry("sql", sql));
 			
 			for(int i=0; i<jsonArgs.size(); i++)
 			{
 				try {
 					if(i==0)
 					{
 						urlEjecucion += URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}else{
 						urlEjecucion += "&"+URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}
 				} catch (Exception e) 
 				{
 					e.printStackTrace();
 				}
 			}
 			//Ejecucion para complementar con url de ejecucion y ejecucion de JSON para respuesta
 			URL server = new URL(urlEjecucion);
 			Log.d("CBXWS","PET:"+urlEjecucion);	
 			HttpURLConnection urlConnection = (HttpURLConnection)server.openConnection();
 			String r="Error";
 			try 
 			{

 				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
 				r=readStream(in);
 				Log.d("CBXWS","R:"+r);
 			}
 			catch (Exception ex)
 			{	
 				ex.printStackTrace();
 			}
 			finally 
 			{
 				urlConnection.disconnect();
 				
 			}
 			return r;
 			
 		} catch (Exception ex) {
 			Log.d("PET","Error en la peticion");
 			return "error";
 		}
		
	}
	
	//Metodo para ejecutar procesos, devuelve la respuesta numerica del servidor (0 si falla)
	public int ejecutaProceso(List<SimpleEntry> jsonArgs) {
		
		// Returns the body parsed as an int. A body that is not a plain integer (for example "ok"
		// or " 5") makes parseInt throw, which also returns 0, so a real reply of 0 cannot be told
		// apart from a failure.
		String urlEjecucion = urlprocesos;
 		
 		try {
 			for(int i=0; i<jsonArgs.size(); i++)
 			{
 				try 
 				{
 					if(i==0)
 					{
 						urlEjecucion += URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}else{
 						urlEjecucion += "&"+URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}
 				} catch (Exception e) 
 				{
 					e.printStackTrace();
 				}
 			}
 			//Ejecucion para complementar con url de ejecucion y ejecucion de JSON para respuesta
 			URL server = new URL(urlEjecucion);
 			Log.d("CBXWS","PET:"+urlEjecucion);	
 			HttpURLConnection urlConnection = (HttpURLConnection)server.openConnection();
 			String r="";
 			try {

 				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
 				r=readStream(in);
 				Log.d("CBXWS","R:"+r);	
 				
 			} finally {

 				urlConnection.disconnect();
 			}
 			
 			// readStream has already joined the lines, so a reply of "12\n" parses as 12.
 			return Integer.parseInt(r);
 			
 		} catch (Exception ex) {
 			Log.d("PET","Error en la peticion");
 			return 0;
 		}
	}
	
	/**
	 * Joins all lines with their terminators dropped, so "[1,\n2]" becomes "[1,2]". It reads with
	 * the default charset through a 1000-character buffer, and it closes the passed stream when
	 * the end is reached.
	 */
	private String readStream(InputStream is) throws IOException
	 {
	  StringBuilder sb = new StringBuilder();
	  BufferedReader r = new BufferedReader(new InputStreamReader(is),1000);
	  for (String line = r.readLine(); line != null; line =r.readLine())
	  {
	   sb.append(line);
	  }
	  is.close();
	  return sb.toString();
	 }
	
	/**
	 * Reads as UTF-8 and trims each line before joining. A read error is swallowed and returns
	 * whatever was read before it.
	 */
	private String inputStreamToString(InputStream is) throws UnsupportedEncodingException {

        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is,"utf-8"), 8);
        // Read response until the end
        try {
        	
        	while ((line = rd.readLine()) != null) { 
        		total.append(line.trim()); 
        	}
        }catch (Exception e){
        	
        }
        return total.toString();

        
    }

	
	/**
	 * @return the url
	 */
	public String getUrl() {
		return urlprocesos;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.urlprocesos = url;
	}
	
	/**
	 * Asks the directions service for driving routes, with alternatives, between the two
	 * coordinates. The coordinates are inserted as given, without encoding. The base comes from
	 * the "maps.googleapis.com" system property or its default, and the key comes from Generales.
	 */
	public String getRoutesGoogle(String latIni,String lonIni, String latFin, String lonFin){
		String urlEjecucion = "";
		try {
			urlEjecucion = System.getProperty("maps.googleapis.com", "https://maps.googleapis.com") + "/maps/api/directions/json?origin=" + latIni +","+ lonIni + "&destination=" + latFin +","+ lonFin +"&sensor=false&units=metric&mode=driving&alternatives=true&key="+Generales.decrypt(Generales.getApiEncriptada());
			URL server = new URL(urlEjecucion);
	 			 			
 			HttpURLConnection urlConnection = (HttpURLConnection)server.openConnection();
 			// Stays "Error" when reading the body fails. A failure to build the URL or to open the
 			// connection returns "error" instead.
 			String r="Error";
 			try 
 			{

 				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
 				r=readStream(in);
 				Log.d("CBXWS","R:"+r);
 			}
 			catch (Exception ex)
 			{	
 				ex.printStackTrace();
 			}
 			finally 
 			{
 				urlConnection.disconnect();
 				
 			}
 			return r;
 		} catch (Exception ex) {
 			ex.printStackTrace(); 
 			return "error";
 		}
		
	}
	
	//Metodo para ejecutar procesos de facturacion, devuelve la respuesta numerica del servidor (0 si falla)
	public int ejecutaProcesoFacturacion(List<SimpleEntry> jsonArgs) 
	{
		// The base is built on each call from the backend property, so setUrl does not affect it.
		// Otherwise it behaves like ejecutaProceso, with 0 for any failure or non-numeric reply.
		String urlEjecucion = System.getProperty("backend.example", "https://backend.example") + "/sw/wsG.php?";
 		
 		try {
 			for(int i=0; i<jsonArgs.size(); i++)
 			{
 				try 
 				{
 					if(i==0)
 					{
 						urlEjecucion += URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}else{
 						urlEjecucion += "&"+URLEncoder.encode(""+jsonArgs.get(i).getKey(), "UTF-8")+"="+URLEncoder.encode(""+jsonArgs.get(i).getValue(), "UTF-8");//Codificacion por parametros
 					}
 				} catch (Exception e) 
 				{
 					e.printStackTrace();
 				}
 			}
 			//Ejecucion para complementar con url de ejecucion y ejecucion de JSON para respuesta
 			URL server = new URL(urlEjecucion);
 			Log.d("CBXWS","PET:"+urlEjecucion);	
 			HttpURLConnection urlConnection = (HttpURLConnection)server.openConnection();
 			String r="";
 			try {

 				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
 				r=readStream(in);
 				Log.d("CBXWS","R:"+r);	
 				
 			} finally {

 				urlConnection.disconnect();
 			}
 			
 			return Integer.parseInt(r);
 			
 		} catch (Exception ex) {
 			Log.d("PET","Error en la peticion");
 			return 0;
 		}
	}
	
	/**
	 * Joins lines without separators by repeated string concatenation, and closes the stream.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
 
        inputStream.close();
        return result;
 
    }

	
}

/*
 * Turns a server response into a string table in datos, with ndatos rows and ncampos columns, and
 * puts a reason in mensajeError when parsing fails. parsea first tries JSON, and if parseaJson
 * succeeds it stops there. Otherwise it falls back to a text format "rows,cols_cells", where cells
 * are separated by "}" and each cell reads "row,col=value". The public fields are overwritten by
 * each parse, and the failure branches reset the table to zero rows, zero columns and a null
 * datos.
 */
package com.valbedex.conductor4000taxi;

import android.util.Log;

import java.lang.reflect.Array;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatosSW {
	//Declaracion de atributos
	public String[][] datos;
	public int ndatos=0;
	public int ncampos=0;
	public String mensajeError="";
	//Declaracion de metodos

	//Devuelve un array con las subcadenas de source separadas por token.
	private String[] extrae(String source,String token){
		StringTokenizer tokens;
		int nt;
		String[] resultado = null;
		try {
			tokens = new StringTokenizer(source, token);
			// Obtiene el numero de subcadenas.
			nt = tokens.countTokens();
			// Crea un array con el numero optimo de elementos
			resultado = new String[nt];
			nt = 0;
			// Extrae subcadenas del string.
			while (tokens.hasMoreTokens()) {
				resultado[nt] = tokens.nextToken();
				nt++;
			}
		}catch (Exception e){
			Log.i("Extractor", "Ocurrio un error A=:"+source+" B="+token);
		}
		return resultado;
	}

	/**
	 * Accepts text that parses either as a JSONObject or as a JSONArray.
	 */
	public boolean isJSONValid(String json) {
		try {
			new JSONObject(json);
		} catch (JSONException ex) {
			// Puede ser un arreglo JSON valido
			try {
				new JSONArray(json);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Expects an array of objects keyed "d0", "d1" and so on. The column count is the number of
	 * keys in the first object, so a first object with d0, d1 and d2 gives three columns. An empty
	 * array, a non-array, or a missing key throws, is logged, and returns false.
	 */
	public boolean parseaJson(String json){
		boolean correcto=false;
		ndatos=0;
		ncampos=0;
		datos=null;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(json);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			ndatos=	jsonArray.length();
			ncampos=jsonObject.names().length();
			datos=new String[ndatos][ncampos];
			Log.i("PARSER","json="+json);
			Log.i("PARSER","json alto="+ndatos+" json ancho="+ncampos);
			//Loop the Array
			for(int x=0;x<ndatos;x++){
				JSONObject	field = jsonArray.getJSONObject(x);
				for(int y=0;y<ncampos;y++){
					String key="d"+y;
					datos[x][y]=field.getString(key);
				}
			}
			correcto=true;
		} catch (Exception e) {
			Log.i("PARSER","ERROR no recuperable en json!!!"+e.getMessage());
			e.printStackTrace();
		}
		return correcto;
	}

	public void parsea(String cadena) {
		if(isJSONValid(cadena)) {
			Log.i("PARSER", "Se ha detectado un json se cambia la funcion");
			// Valid JSON that is not in the table shape falls through to the text format below.
			if(parseaJson(cadena))return;
		}
		// Example: "2,2_0,0=a}0,1=b}1,0=c}1,1=d" splits into "2,2" and the cell list, which gives
		// datos [[a,b],[c,d]]. A "_" inside a value produces more than two parts and lands in
		// Error#1.
		String[] estructura=extrae(cadena,"_");
		if(estructura.length==2) {
			Log.i("PARSER","Inicia pasa 1 correcto "+estructura[0]);
			String[] codigo = null;
			try {
				codigo = extrae(estructura[0], ",");
			}catch (Exception e){
				ndatos=0;
				ncampos=0;
				datos=null;
				mensajeError="Error#4:Se partio mal la cadena";
				Log.i("PARSER","Parser falla en paso 1 codigoC:"+estructura[0]);
			}
			if(codigo.length==2) {
				try {
					ndatos = Integer.parseInt(codigo[0]);
				}catch (Exception e){
					ndatos=0;
					ncampos=0;
					datos=null;
					mensajeError="Error#3:El servidor arrojo un valor anomalo la cadena no se pudo decodificar";
					Log.i("PARSER","Parser falla en paso 1 codigoA:"+estructura[0]);
				}
				try {
					ncampos = Integer.parseInt(codigo[1]);
				}catch (Exception e){
					ndatos=0;
					ncampos=0;
					datos=null;
					mensajeError="Error#3:El servidor arrojo un valor anomalo la cadena no se pudo decodificar";
					Log.i("PARSER","Parser falla en paso 1 codigoB:"+estructura[0]);
				}
				// A count that fails to parse resets ndatos to 0, so this branch then replaces the
				// Error#3 message with "No hay datos".
				if(ndatos>0) {
					datos = new String[ndatos][ncampos];
					String[] contenido = extrae(estructura[1], "}");
					for (int y = 0; y < ndatos; y++) {
						for (int x = 0; x < ncampos; x++) {
							String buscar=""+y+","+x;
							int z=0;
							for (z = 0; z < contenido.length; z++) {
								// The "=" in the prefix stops the search "1,1" from matching a
								// cell such as "1,10=x".
								if (contenido[z].startsWith(buscar + "=")) {
									try {
										String[] aux = extrae(contenido[z], "=");
										// A value that is empty or contains "=" splits into a
										// number of parts other than two and is stored as "". A
										// cell with no matching entry stays null.
										if (aux.length == 2) {
											datos[y][x] = aux[1];
											break;
										}else{
											datos[y][x] = "";
											break;
										}
									}catch (Exception e){
										Log.i("PARSER","Parser falla en paso 2 codigoA:"+contenido[z]);
									}
								}
							}
						}
					}
				}else{
					ndatos=0;
					ncampos=0;
					datos=null;
					mensajeError = "No hay datos";
				}
			}else{
				ndatos=0;
				ncampos=0;
				datos=null;
				mensajeError = "Error#2:El servidor arrojo un valor anomalo la cadena no se pudo decodificar";
			}
		}else{
			ndatos=0;
			ncampos=0;
			datos=null;
			mensajeError = "Error#1:El servidor arrojo un valor anomalo la cadena no se pudo decodificar "+estructura.length;
			Log.i("PARSER","Paso 1 falla tragicamente codigo:"+estructura.length);
		}
	}
}

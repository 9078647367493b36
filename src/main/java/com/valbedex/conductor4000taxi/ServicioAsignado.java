package com.valbedex.conductor4000taxi;

/**
 * Holds one assigned service in memory. Field names match the local_asignados columns, without id;
 * adicionales fills the thirteen columns after fp.
 * A new instance starts with stat 1 (assigned) and fPago "1", while other numbers are 0 and texts
 * are empty.
 */
public class ServicioAsignado {
	public int ds = 0;                                //ID DEL SERVICIO
	public String dir = "";                            //DIRECCION
	public String gcno = "";                        //NO EVENTO
	public String fs = "";                            //FECHA DE SERVICIO
	public String hs = "";                            //HORA DE SERVICIO
	public int sete = 0;                            //TIEMPO DE ATENCION ESTIMADO
	public String lat = "";                            //LATITUD DE LLEGADA
	public String lon = "";                            //LONGITUD DE LLEGADA
	public int sip = 0;                            //SI ES POR PUNTO
	public String colonia = "";                        //COLONIA DE DESTINO
	public String calle = "";                        //CALLE DE DESTINO
	public String delegacion = "";                    //DELEGACION DE DESTINO
	public String cliente = "";                    //NOMBRE DEL CLIENTE
	public String ref = "";                        //REFERENCIAS
	public String empresa = "";                    //NOMBRE DE LA EMPRESA
	public String nt = "";                            // TAXIMETRO en uso
	public int stat = 1;                            // 1 ASIGNADO 2 guardar otkVldCliente 5 abordo 6 auxilio 7 contactar 8 termina 9 logout_operador 10 cancelado
	public int npt = 0;                            // numero de descripciones de esta propiedad []
	public int piu = 0;                            // unidad origen
	public int fin = 0;                            // confirmacion
	public String fsx = "";                            // fecha hora de inicio de servicio
	public String hsx = "";                            // hora inicio de servicio
	public String fPago = "1";
	public int otk = 0;                                //One Time Key Validado con el cliente
	public int fp = 0;                            //Forma de pago que el cliente eligio
	public String[] adicionales = new String[13];    //columnas 25 a 37 de misasignados (aforos, destino)

	/**
	 * Package-private, so instances are made only within this package.
	 */
	ServicioAsignado() {}
}

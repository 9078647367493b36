/*
 * Builds a street, number, colonia, delegacion and state from a list of Android geocoder Address
 * results, keeping preset defaults for any field no result supplies. The addresses are walked in
 * order. For each field, a flag keeps the first value found so that later entries cannot overwrite
 * it. The delegacion rules are the most involved: they try the locality, then the sub-admin area
 * or the feature name, and on the last entry the first address line. A null list leaves every
 * default in place.
 */
package com.valbedex.conductor4000taxi;

import android.location.Address;
import android.util.Log;

import java.util.List;

public class Direccion {
    /**
     * Defaults the getters return when no address supplies the field.
     */
    private String calle = "No localizada";
    private String numero = "0";
    private String colonia = "NL";
    private String delegacion = "NL";
    private String estado = "No localizada";

    public Direccion(List<Address> addresses){
        if(addresses !=null){
            boolean calleOK =false;
            boolean numeroOK =false;
            boolean coloniaOK =false;
            boolean delegacionOK =false;
            boolean estadoOK =false;
            // Index of the last address; only that entry may fall back to its first address line
            // for delegacion.
            int contador = addresses.size() -1;
            for(int x=0;x<addresses.size();x++){
                Address addr = addresses.get(x);
                if( !calleOK ){
                    if(addr.getThoroughfare() != null){
                        this.calle = addr.getThoroughfare();
                        Log.d("GEOCO","Encontramos calle: "+this.calle);
                        calleOK =true;
                    }
                }
                if( ! numeroOK){
                    if(addr.getSubThoroughfare() != null){
                        numero = addr.getSubThoroughfare();
                        Log.d("GEOCO","Encontramos numero: "+numero);
                        numeroOK =true;
                    }
                }
                if( ! coloniaOK ){
                    if(addr.getSubLocality() != null){
                        colonia = addr.getSubLocality();
                        Log.d("GEOCO","Encontramos colonia: "+colonia);
                        coloniaOK =true;
                    }
                }
                if( ! delegacionOK){
                    // The branch is entered only when a locality or sub-admin area exists, or when
                    // this is the last entry.
                    if(addr.getLocality() != null || addr.getSubAdminArea() != null || x == contador){
                        // Two place names are rejected at the locality, sub-admin and address-line
                        // levels, so an entry offering only them passes the field on to later
                        // entries.
                        if(addr.getLocality() != null && !addr.getLocality().equals("Ciudad de México") && !addr.getLocality().equals("Yonago")){
                            delegacion = addr.getLocality();
                            Log.d("GEOCO","Encontramos delegacion: "+delegacion);
                            delegacionOK =true;
                        }else if(addr.getSubAdminArea() != null && !addr.getSubAdminArea().equals("Ciudad de México") && !addr.getSubAdminArea().equals("Yonago")){
                            // Si el nombre es numerico se usa el area administrativa
                            boolean numeros = false;
                            try {
                                // Example: a feature name "123" parses, so the sub-admin area is
                                // used; "Centro" does not parse, so "Centro" itself is used.
                                Integer.parseInt(addr.getFeatureName());
                                numeros = true;
                            }catch (Exception e){
                            }
                            // When the feature name parses as an integer, or there is none, the
                            // sub-admin area is used. Otherwise the feature name itself is used.
                            if(numeros || addr.getFeatureName() == null){
                                delegacion = addr.getSubAdminArea();
                            }else{
                                delegacion = addr.getFeatureName();
                            }
                            Log.d("GEOCO","Encontramos delegacion: "+delegacion);
                            delegacionOK =true;
                        }else{
                            if(x == contador && addr.getAddressLine(0) != null && !addr.getAddressLine(0).equals("Ciudad de México") && !addr.getAddressLine(0).equals("Yonago")){
                                delegacion = addr.getAddressLine(0);
                                if(delegacion.equals("México")) delegacion = "NA";
                                Log.d("GEOCO","Encontramos delegacion: "+delegacion);
                                delegacionOK =true;
                            }else{
                                // An entry that gives no usable value is logged and skipped,
                                // leaving delegacion for the following entries.
                                Log.i("GEOCO","indice="+x+" "+addr.toString());
                            }
                        }
                        // A chosen value of exactly "México" becomes "NA", whichever branch set
                        // it.
                        if(delegacion.equals("México")) delegacion = "NA";
                    }
                }
                if( ! estadoOK ){
                    // The state is taken from the first non-null admin area.
                    if(addr.getAdminArea() != null){
                        estado = addr.getAdminArea();
                        Log.d("GEOCO","Encontramos estado: "+this.estado);
                        estadoOK =true;
                    }
                }
            }
        }
    }
    public String getCalle(){
        return this.calle;
    }
    public String getNumero(){
        return this.numero;
    }
    public String getColonia(){
        return this.colonia;
    }
    public String getDelegacion(){
        return this.delegacion;
    }
    public String getEstado(){
        return this.estado;
    }
}

/*
 * Turns a latitude and longitude into address parts by calling the Google Geocoding web service
 * and reading its first result. The constructor stores the coordinates and runs getAddress at
 * once, which blocks on the network request made through cbx_parser_Json. The getters only return
 * the strings filled in by that call. Every field starts empty, so after a failed request, a null
 * reply or a status other than OK, the getters return empty strings.
 */
package com.valbedex.cbx;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para hacer geocoding inverso, pasas coordenadas y el método te devuelve los metodos GET
 * con los campos que puedes hacer solicitud.
 */

public class getReverseGeoCoding
{
    private String  Address1  = "",Address2  = "",Calle = "",Numero = "",Colonia = "",Delegacion = "",
                    City = "",State = "",Country = "",County = "",PIN = "";

    /**
     * Fixed at construction, so getAddress can be called again but always queries these same
     * coordinates.
     */
    private double curLatitude, curLongitude;

    public getReverseGeoCoding(double Latitud,double Longitud)
    {
        curLatitude=Latitud;
        curLongitude=Longitud;
        getAddress();
    }

    public void getAddress()
    {
        // A system property named maps.googleapis.com, when set, replaces the base address of the
        // service.
        String serviceUrl = System.getProperty("maps.googleapis.com", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng=";
        String KEY = "YOUR_API_KEY";

        JSONObject response = null;
        // Only these seven fields are cleared on each call. Calle, Numero, Colonia and Delegacion
        // keep earlier values, and since the branches below fill those only while they are empty,
        // a repeated call leaves them as they were.
        Address1 = "";Address2  = "";City = "";State = "";Country = "";County = "";PIN = "";
        try
        {
            response = cbx_parser_Json.getJSONfromURL(serviceUrl + curLatitude + "," + curLongitude + "&sensor=true"+"&key="+KEY);
            // A null reply from cbx_parser_Json throws here and is caught at the end, leaving the
            // fields empty.
            String status = response.getString("status");

            if (status.equalsIgnoreCase("OK"))
            {
                JSONArray Results = response.getJSONArray("results");
                // Only the first entry of results is read; later results are ignored.
                JSONObject zero = Results.getJSONObject(0);
                JSONArray address_components = zero.getJSONArray("address_components");
                JSONObject one;

                for (int i = 0; i < address_components.length(); i++)
                {
                    one = address_components.getJSONObject(i);
                    String long_name = one.getString("long_name");
                    JSONArray mtypes = one.getJSONArray("types");

                    // Each type of a component is tested against the chain below, so a component
                    // with several types can fill several fields. For any single type, the else-if
                    // order means the first matching test wins.
                    for (int j = 0; j < mtypes.length(); j++)
                    {
                        String mtype = mtypes.getString(j);
                        if (!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "")
                        {
                            // Address1 becomes street number plus route only when street_number is
                            // seen before route: "12" then "Main" gives "12 Main". In the reverse
                            // order, the number overwrites the route.
                            if (mtype.equalsIgnoreCase("street_number") && Numero.equals(""))
                            {
                                Address1 = long_name + " ";
                                Numero = long_name + " ";
                            }
                            else if (mtype.equalsIgnoreCase("route") && Calle.equals(""))
                            {
                                Address1 += long_name;
                                Calle = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("neighborhood") && Colonia.equals(""))
                            {
                                Address2 = long_name;
                                Colonia = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("sublocality") && Colonia.equals(""))
                            {
                                Address2 = long_name;
                                Colonia = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("sublocality_level_1") && Colonia.equals(""))
                            {
                                Colonia = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("locality") && Delegacion.equals(""))
                            {
                                Delegacion = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("administrative_area_level_3") && Delegacion.equals(""))
                            {
                                Delegacion = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("administrative_area_level_1") && Delegacion.equals(""))
                            {
                                City = long_name;
                                Delegacion = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("administrative_area_level_2"))
                            {
                                County = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("administrative_area_level_1"))
                            {
                                State = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("country"))
                            {
                                Country = long_name;
                            }
                            else if (mtype.equalsIgnoreCase("postal_code"))
                            {
                                PIN = long_name;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getCalle()
    {
        return Calle;
    }

    public String getColonia()
    {
        return Colonia;
    }

    public String getDelegacion()
    {
        return Delegacion;
    }

    public String getNumero()
    {
        return Numero;
    }

    public String getAddress1()
    {
        return Address1;
    }

    public String getAddress2()
    {
        return Address2;
    }

    public String getCity()
    {
        return City;
    }

    public String getState()
    {
        return State;
    }

    public String getCountry()
    {
        return Country;
    }

    public String getCounty()
    {
        return County;
    }

    public String getPIN()
    {
        return PIN;
    }
}

/*
 * Lets the user confirm an address on a map and saves it with its coordinates to a server. A
 * position comes from the location service, either the last known fix or a single GPS update, and
 * a draggable "servicio" marker is placed on it. Once the map is ready, the saved profile address
 * is loaded and geocoded onto the same marker. The user can then search a typed address or drag
 * the marker, which fills the text field by reverse geocoding. Confirming sends the coordinates
 * and the text, and replies come back through wsBack under the process numbers given to
 * CBXConeccion: 1 for the profile load and 2 for the save. The fields latitud, longitud and
 * marcador are shared by every path.
 */
package com.valbedex.conductor4000taxi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valbedex.cbx.CBXConeccion;
import com.valbedex.cbx.cbxActivity;
import com.valbedex.cbx.getReverseGeoCoding;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class confirmaDireccion extends cbxActivity implements OnMapReadyCallback {

    /**
     * Read from the "id" extra in onCreate and sent as "usuario" in both server requests.
     */
    private String CBX_op = "0";
    /**
     * Rows from the last profile reply whose first row said CBX_OK; dibujaPerfil reads them.
     */
    private JSONArray dataG = null;
    private Button btnconfirma;
    private EditText etDireccion;
    /**
     * Last known or first received fix; onMapReady uses it to place the first marker, since the
     * map may become ready after onCreate has finished.
     */
    private Location loc;
    /**
     * latitud and longitud are what guardaCoordenadas sends; a location fix, an address search or
     * a marker drag overwrites them, and they stay 0.0 if none of these ran.
     */
    private double latitud = 0.0;
    private double longitud = 0.0;
    /**
     * The one marker on the map: it is created on first need and only moved after that.
     */
    private Marker marcador;
    private ImageView ivbusca;
    protected LocationManager mLocationManager;
    private Conectividad verificaConexion;
    /**
     * Created in onMapReady and used to geocode addresses and zoom, so it is null before the map
     * is ready.
     */
    private com.valbedex.cbx.MapHelper direcciones;
    private String provider;
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 50; // 50 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 30000; // 30 segundos
    /**
     * Set only in onMapReady.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_direccion);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously, so onMapReady may run before or after the location code
        // below.
        mapFragment.getMapAsync(this);

        // Lifts StrictMode thread checks for the main thread, where the geocoding calls in the
        // click and drag callbacks run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        verificaConexion = new Conectividad(this);

        // The activity must be started with extras that include "id"; getExtras() returning null
        // would throw here.
        CBX_op = this.getIntent().getExtras().getString("id");
        etDireccion = findViewById(R.id.etDireccion);
        ivbusca = findViewById(R.id.ivbusca);

        btnconfirma = findViewById(R.id.btnconfirma);
        btnconfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaCoordenadas();
            }
        });

        // Check if the manifest permission associated with the location services is permitted
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED ||  ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) ==PackageManager.PERMISSION_GRANTED) {
            mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            // Fine accuracy with high power favours a satellite provider when one is enabled.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            criteria.setAltitudeRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            criteria.setBearingRequired(false);

            // Passing true considers only providers that are currently enabled; with none, null.
            provider = mLocationManager.getBestProvider(criteria, true);

            // With no provider there is no last fix, so the else branch asks for updates instead.
            loc = provider != null ? mLocationManager.getLastKnownLocation(provider) : null;
            if(loc!=null){
                latitud = loc.getLatitude();
                longitud = loc.getLongitude();
            }else{
                // Asks GPS for updates no more often than every 30 s or 50 m. The listener removes
                // itself after the first fix, so only one update is used, and it always uses
                // GPS_PROVIDER whatever provider was chosen above.
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);
            }

        }else{
            Log.d("CBX_debug","No contamos con los permisos necesarios");
            askPermissions();
            // Without permission the method stops here, so the menu and search buttons get no
            // click listeners until the permission is granted and the screen is made again.
            return;
        }

        // Leaving through the menu icon saves nothing and returns RESULT_CANCELED with an empty
        // SCAN_RESULT.
        ImageView ivbtnMenu = findViewById(R.id.ivbtnMenu);

        ivbtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("SCAN_RESULT", "");
                setResult(RESULT_CANCELED, intent );
                finish();
            }
        });

        ivbusca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is geocoded; a match moves the marker and replaces the
                // coordinates to save.
                geolocaliza("" + etDireccion.getText().toString());
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 200 matches askPermissions; only the first answer, fine location, is
        // checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: onCreate runs again and does what it skipped without the permission.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }
    @Override
    protected void onDestroy() {
        // Null when onCreate found no permission. Removing the listener stops location callbacks
        // after the screen is gone.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }
    protected void askPermissions() {
        Log.d("CBX_debug", "Intentamos preguntar");
        // Both location permissions are asked for in one request; the reply arrives in
        // onRequestPermissionsResult.
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
    }
    /**
     * Forward geocodes through MapHelper and, on a match, stores the coordinates and moves the
     * marker there. It uses mMap and direcciones, so it needs onMapReady to have run first.
     */
    private void geolocaliza(String direccion){
        Address geoCodingForDirection  = direcciones.getDireccion(""+direccion);
        if(geoCodingForDirection!=null){
            latitud = geoCodingForDirection.getLatitude();
            longitud = geoCodingForDirection.getLongitude();
            MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(latitud, longitud)).title("Ubicacion")
                        .draggable(false);
            // A new marker here is not draggable, while an existing one keeps the title and
            // draggable flag it was created with.
            if( marcador==null ){
                marcador = mMap.addMarker(markerOptions);
            }else{
                marcador.setPosition(new LatLng(latitud, longitud));
            }
            // Retags the marker so the drag-end handler treats it as the origin.
            marcador.setTag("origen");
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitud, longitud)));
            direcciones.zoomToLocation(latitud, longitud);
        }else {
            // Shown when the geocoder returns no address; the coordinates and marker stay as they
            // were.
            Toast.makeText(this,"No se ecnontraron coordenadas con la direccion proporcionada", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reverse geocodes a point to street, number, colonia and delegación, and writes that into
     * both the marker title and the text field. The text sent on save then describes the dropped
     * point.
     */
    private void geolocalizaLatLon(double latitud, double longitud){
        getReverseGeoCoding geoC = new getReverseGeoCoding(latitud,longitud);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(latitud, longitud)).title("Geolocalizacion")
                .draggable(true);
        if( marcador==null ){
            marcador = mMap.addMarker(markerOptions);
        }else{
            marcador.setPosition(new LatLng(latitud, longitud));
        }
        marcador.setTag("origen");
        // Title format is "calle numero, colonia, delegacion".
        marcador.setTitle(""+geoC.getCalle()+" "+geoC.getNumero()+", "+geoC.getColonia()+", "+geoC.getDelegacion());
        direcciones.zoomToLocation(latitud, longitud);
        etDireccion.setText(""+geoC.getCalle()+" "+geoC.getNumero()+", "+geoC.getColonia()+", "+geoC.getDelegacion());
    }
    /**
     * Runs from onMapReady once a location is known or requested. It sends proceso cargaPerfil for
     * this user only when Conectividad reports a connection, and the reply arrives as process 1.
     */
    private void cargaPerfil(){
        if( verificaConexion.verificaConexion() ) {
            List pares = new ArrayList<>();
            pares.add(new AbstractMap.SimpleEntry("proceso", "cargaPerfil"));
            pares.add(new AbstractMap.SimpleEntry("usuario", "" + CBX_op));
            new CBXConeccion(confirmaDireccion.this, pares, "Cargando informacion del perfil", 1, true).execute();
        }else{
            Toast.makeText(confirmaDireccion.this,"Para realizar esta accion es necesaria una conexion a internet activa", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Each row writes its "direccion" into the text field, so with several rows the last one wins.
     * A row without it is skipped through the catch. The final text is then geocoded once, and an
     * empty array changes nothing.
     */
    private void dibujaPerfil(){
        if(dataG!=null) {
            if(dataG.length()>0) {
                for (int i = 0; i < dataG.length(); i++) {
                    JSONObject perfil = null;
                    try {
                        perfil = dataG.getJSONObject(i);
                        etDireccion.setText(""+perfil.getString("direccion"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                geolocaliza(""+etDireccion.getText().toString());
            }
        }
    }
    /**
     * Sends the current latitud and longitud with the trimmed text as guardaCoordenadastemporales.
     * Text typed but not searched is sent alongside the coordinates from the last fix, search or
     * drag. The reply arrives as process 2.
     */
    private void guardaCoordenadas(){
        if( verificaConexion.verificaConexion() ) {
            List pares = new ArrayList<>();
            pares.add(new AbstractMap.SimpleEntry("proceso", "guardaCoordenadastemporales"));
            pares.add(new AbstractMap.SimpleEntry("usuario", "" + CBX_op));
            pares.add(new AbstractMap.SimpleEntry("latitud", ""+latitud));
            pares.add(new AbstractMap.SimpleEntry("longitud", ""+longitud));
            pares.add(new AbstractMap.SimpleEntry("direccion", ""+etDireccion.getText().toString().trim() ));
            new CBXConeccion(confirmaDireccion.this, pares, "Actualizando coordenadas", 2, true).execute();
        }else{
            Toast.makeText(confirmaDireccion.this,"Para realizar esta accion es necesaria una conexion a internet activa", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void wsBack(JSONArray ws_result, int proceso) {
        // A null result is ignored with no message, and other process numbers fall through.
        switch (proceso){
            case 1:
                if(ws_result!=null){
                    try {
                        // Only the first row's cbx_res decides the outcome; on CBX_OK the whole
                        // array is kept for dibujaPerfil.
                        JSONObject jres= ws_result.getJSONObject(0);
                        String res = jres.getString("cbx_res");
                        if( res.equals("CBX_OK") ){
                            dataG = ws_result;
                            dibujaPerfil();
                        }else {
                            Toast.makeText(confirmaDireccion.this, "" + jres.getString("mensaje"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(confirmaDireccion.this, "Ocurrio un error al procesar la solicitud, E-001", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2:
                if(ws_result!=null){
                    try {
                        JSONObject jres= ws_result.getJSONObject(0);
                        String res = jres.getString("cbx_res");
                        if( res.equals("CBX_OK") ) {
                            Intent intent = new Intent();
                            intent.putExtra("SCAN_RESULT", "");
                            // RESULT_OK tells the caller the coordinates were stored.
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            Toast.makeText(confirmaDireccion.this,""+jres.getString("mensaje"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(confirmaDireccion.this,"Ocurrio un error al procesar la solicitud, E-001", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
    @Override
    public void onMapReady(GoogleMap map) {
        // MapHelper needs the map, so it is built here and not in onCreate.
        mMap = map;
        direcciones = new com.valbedex.cbx.MapHelper(this.mMap,this);
        // A known fix places a draggable "servicio" marker at zoom 15.3; otherwise GPS updates are
        // requested and the listener places it later.
        if(loc!=null) {
            latitud = loc.getLatitude();
            longitud = loc.getLongitude();
            LatLng latLng = new LatLng(latitud, longitud);
            if (marcador == null) {
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("Mi ubicacion").draggable(true);
                marcador = mMap.addMarker(markerOptions);
                marcador.setTag("servicio");
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.3f).build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                mMap.moveCamera(cameraUpdate);
            }
        }else{
            // Check if the manifest permission associated with the location services is permitted
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED ||  ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) ==PackageManager.PERMISSION_GRANTED) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);

            }else{
                Log.d("CBX_debug","No contamos con los permisos necesarios");
                askPermissions();
                // Returning here skips the profile load and the drag listener until the screen is
                // made again.
                return;
            }
        }
        // The profile address, once geocoded, moves this same marker and retags it "origen".
        cargaPerfil();
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                if(marker!=null){
                    marker.hideInfoWindow();
                }
                // The log line reads marker.getPosition() after the null check, so it expects a
                // marker.
                Log.d("System out", "onMarkerDragStart..." + marker.getPosition().latitude + "..." + marker.getPosition().longitude);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                if(marker.getTag().toString()=="origen") {
                    Log.d("CBX_debug","Es el origen");
                    // In this branch the dropped position becomes the coordinates to save, and it
                    // is reverse geocoded to fill the address field.
                    latitud = marker.getPosition().latitude;
                    longitud = marker.getPosition().longitude;
                    direcciones.zoomToLocation(latitud, longitud);
                    geolocalizaLatLon(latitud, longitud);

                }
                Log.d("System out", "onMarkerDragEnd..." + marker.getPosition().latitude + "..." + marker.getPosition().longitude);

            }

            @Override
            public void onMarkerDrag(Marker marker) {
                Log.i("System out", "onMarkerDrag...");
            }
        });

    }
    /**
     * Handles the update asked for when no last fix existed; only onLocationChanged does more than
     * log.
     */
    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
            // The new fix replaces the coordinates to save, even when a marker already exists.
            loc = location;
            latitud = loc.getLatitude();
            longitud = loc.getLongitude();
            // Unregisters itself so only this first fix is used; later changes come from search or
            // drag.
            mLocationManager.removeUpdates(mLocationListener);
            LatLng latLng = new LatLng(latitud, longitud);
            // An existing marker is not moved; a new one gets the same "servicio" tag, title and
            // zoom as in onMapReady.
            if(marcador==null){
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("Mi ubicacion").draggable(true);
                marcador = mMap.addMarker(markerOptions);
                marcador.setTag("servicio");
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.3f).build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                mMap.moveCamera(cameraUpdate);
            }
            Log.d("CBX_debug","LManager ("+latitud+","+longitud+")");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("CBX_debug","LManager CH ("+latitud+","+longitud+")");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("CBX_debug","LManager EN ("+latitud+","+longitud+")");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("CBX_debug","LManager DIS ("+latitud+","+longitud+")");
        }
    };
}

/*
 * Lets the driver rate the customer of a service with a whole-star RatingBar, then closes.
 * onCreate reads the servicio, unidad, operador and ddonde extras, so the launching intent must
 * carry extras. The vote button sends the rating to the local SQLite store when there is no
 * connection, and through MainCore when there is.
 */
package com.valbedex.conductor4000taxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

public class CalificaCliente extends Activity {
	private MainCore funciones;
	private Conectividad checaConexion;
	private OperadoresSQLite FuncionesLocales;
	private RatingBar strsBar;
	private String servicio="0";
	private String unidad="";
    private String operador="";
    private int ddonde=1;

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_califica_cliente);
		ddonde=getIntent().getExtras().getInt("ddonde");
        unidad=getIntent().getExtras().getString("unidad");
        operador=getIntent().getExtras().getString("operador");
		servicio=getIntent().getExtras().getString("servicio");
		checaConexion=new Conectividad(this);
		funciones=new MainCore(1);
		strsBar=findViewById(R.id.rtbVoto);
		// A step of 1 keeps ratings whole, so the int cast below drops nothing: 3.0 is sent as
		// "3".
		strsBar.setStepSize(1.0f);
		final Button btnVotar=findViewById(R.id.btnVotar);
		btnVotar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Connectivity is checked at each click, not once at creation.
				if(!checaConexion.verificaConexion()){
					FuncionesLocales=new OperadoresSQLite(CalificaCliente.this);
					int resp=FuncionesLocales.calificaServicio(servicio,Integer.toString((int)strsBar.getRating()));
                    FuncionesLocales.cerrar();
                    FuncionesLocales=null;
					// A result of 1 means success. Any other value is shown in the failure toast,
					// and the screen closes in both cases.
					if(resp==1){
						Toast.makeText(CalificaCliente.this,"Cliente evaluado correctamente",Toast.LENGTH_SHORT).show();
						regresa();
					}else{
						Toast.makeText(CalificaCliente.this,"No pudimos calificar al cliente intentalo nuevamente. "+resp,Toast.LENGTH_SHORT).show();
						regresa();
					}
				}else{
					int resp=funciones.calificacliente(servicio,Integer.toString((int)strsBar.getRating()));
					if(resp==1){
						Toast.makeText(CalificaCliente.this,"Cliente evaluado correctamente",Toast.LENGTH_SHORT).show();
						regresa();
					}else{
						Toast.makeText(CalificaCliente.this,"No pudimos calificar al cliente intentalo nuevamente. "+resp,Toast.LENGTH_SHORT).show();
						regresa();
					}
				}
			}
		});
	}
	
	private void regresa(){
		finish();
	}
	
	
}

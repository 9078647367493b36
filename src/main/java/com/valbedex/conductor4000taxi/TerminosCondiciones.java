package com.valbedex.conductor4000taxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

public class TerminosCondiciones extends Activity {
    String operador = "";
    String terminos = "0";
    String condiciones = "0";
    Button botonclick;
    MainCore funciones;
    String urlGlobal = "https://docs.google.com/gview?embedded=true&url=files.example/terminos.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos_condiciones);

        operador = getIntent().getStringExtra("operador");
        try {
            condiciones = getIntent().getExtras().getString("condiciones");
            if(condiciones == null)
            {
                condiciones = "0";
            }
        } catch (Exception e) {
            condiciones = "0";
            urlGlobal = "https://docs.google.com/gview?embedded=true&url=files.example/terminos.pdf";
        }
        if(condiciones!=null && condiciones.equals("1"))
        {
            urlGlobal = "https://docs.google.com/gview?embedded=true&url=files.example/condiciones.pdf";
        }
        else
        {
            try {
                terminos = getIntent().getExtras().getString("terminos");
                if(terminos == null)
                {
                    terminos = "0";
                }
            } catch (Exception e) {
                terminos = "0";
            }
            urlGlobal = "https://docs.google.com/gview?embedded=true&url=files.example/terminos.pdf";
        }

        funciones = new MainCore(1);
        WebView vistaPDF = findViewById(R.id.miWebView);
        vistaPDF.getSettings().setJavaScriptEnabled(true);
        vistaPDF.loadUrl(urlGlobal);

        botonclick = findViewById(R.id.btnCerrarFinaliza);
        botonclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!terminos.equals("1") && !condiciones.equals("1"))
                {
                    funciones.guardaTerminos(""+operador);
                    Toast.makeText(getApplicationContext(), "Terminos aceptados", Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });

        if(terminos.equals("1") || condiciones.equals("1"))
        {
            botonclick.setText("Regresar");
        }
    }

}

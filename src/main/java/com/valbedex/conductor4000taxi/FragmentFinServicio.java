package com.valbedex.conductor4000taxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentFinServicio extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fin_servicio, container, false);
        return rootView;
    }

    public static String pagarConTarjetaForaneo(String ds, double costo, Activity activity) {
        return "Pago con tarjeta no disponible";
    }

}

package com.valbedex.conductor4000taxi;

import android.os.Bundle;

public class NuevoConductor2 extends ActivityCibox {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_conductor2);
    }

}

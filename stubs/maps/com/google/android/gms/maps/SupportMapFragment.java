// Stand-in for Google Maps (play-services-maps), used because the real one draws only through
// Google Play services, which Robolectric lacks. Only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows a plain grey panel reading "Mapa" and hands its GoogleMap to each getMapAsync callback on
 * the main thread.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap mapa;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setBackgroundColor(Color.rgb(224, 224, 224));
        TextView texto = new TextView(inflater.getContext());
        texto.setText("Mapa");
        panel.addView(texto, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return panel;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mapa == null) {
            mapa = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}

/*
 * Shows the fragment_default layout and stores the unit string from its arguments; nothing else
 * here reads it.
 */
package com.valbedex.conductor4000taxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentDefault extends Fragment {

    View rootView;
    String unidad;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Assumes arguments were set; the bundle is read without a null check.
        Bundle b = getArguments();
        unidad = b.getString("unidad");

        rootView = inflater.inflate(
                R.layout.fragment_default, container, false);
        return rootView;
    }

}

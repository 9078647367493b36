/*
 * Fragment whose directions callback ignores the points it receives.
 */
package com.valbedex.conductor4000taxi;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FragmentCibox extends Fragment {
    public void handleGetDirectionsResult(ArrayList<?> directionPoints) {
    }
}

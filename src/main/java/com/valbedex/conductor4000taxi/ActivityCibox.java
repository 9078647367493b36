/*
 * Activity base with an empty despuesDeConsultar(String, String) hook for subclasses to override.
 */
package com.valbedex.conductor4000taxi;

import android.app.Activity;

public class ActivityCibox extends Activity
{

    public void despuesDeConsultar(String quien, String resultado)
    {
    }
}

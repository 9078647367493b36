/*
 * Supplies an empty wsBack(JSONArray, int) callback that subclasses of this activity can override.
 */
package com.valbedex.cbx;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

/**
 * Clase basica para actividades.
 */

public class cbxActivity extends AppCompatActivity
{
    public void wsBack(JSONArray respuesta,int indice)
    {

    }
}

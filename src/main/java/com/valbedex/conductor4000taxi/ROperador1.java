/*
 * Activity that only shows the activity_roperador1 layout and adds no behavior of its own.
 */
package com.valbedex.conductor4000taxi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ROperador1 extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_roperador1);
	}

}

/*
 * Adapter that turns each ItemServicio in a list into a row of the given layout. Each row shows
 * linea1 and linea2 in two text views and, when image is positive, that image resource.
 */
package com.valbedex.conductor4000taxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ServicioCustomAdapter extends ArrayAdapter<ItemServicio> {
	Context context;
	int layoutResourceId;
	ArrayList<ItemServicio> data = new ArrayList<ItemServicio>();
	LinearLayout linearMain;

	public ServicioCustomAdapter(Context context, int layoutResourceId, ArrayList<ItemServicio> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// context must be an Activity or this cast throws; every call inflates a fresh row and
		// ignores convertView, which the ViewHolder lint suppression covers.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);
		ItemServicio item = data.get(position);
		
		// A zero or negative image leaves the layout's own image view untouched.
		if(item.image>0){
			ImageView imgServicio = row.findViewById(R.id.imageServicio);
			imgServicio.setImageResource(item.image);
		}
		
		TextView txt1 = row.findViewById(R.id.textView1);
		txt1.setText(item.linea1);
		
		TextView txt2 = row.findViewById(R.id.textView2);
		txt2.setText(item.linea2);
		
		return row;
	}
}

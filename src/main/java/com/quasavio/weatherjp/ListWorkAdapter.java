package com.quasavio.weatherjp;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The city list of LocationPicker: one text row per city name.
 */
public class ListWorkAdapter extends ArrayAdapter<String> {

	public ListWorkAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}
}

package com.syvorix.detector.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// SKELETON: to be written by its issue.
public class MeasureFrequencyAdapter extends ArrayAdapter<String> {
	public MeasureFrequencyAdapter(Activity activity, ArrayList<String> items) {
		super(activity, android.R.layout.simple_list_item_1, items);
	}

	public void setIndex(int index) {
	}
}

/*
 * Adapter for the measure screen's frequency spinner. Each saved point is shown with an MHZ
 * suffix, and the row at index, set by setIndex, is drawn blue. The list is held by reference, so
 * the caller's changes show after notifyDataSetChanged; setIndex itself does not redraw.
 */
package com.syvorix.detector.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvorix.dectector.R;

import java.util.ArrayList;

/**
 * 测量界面频点下拉框的Adapter，当前测量的频点以蓝字标出
 * 
 */
public class MeasureFrequencyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> items;
	/**
	 * -1 marks no row, because list positions start at 0.
	 */
	private int index = -1;

	public MeasureFrequencyAdapter(Activity activity, ArrayList<String> items) {
		super();
		this.inflater = activity.getLayoutInflater();
		this.items = items;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids here are positions, unlike the other frequency adapters, which return 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row.
			convertView = inflater.inflate(R.layout.item_select_frequency_spinner, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_select_frequency_spinner);
		text.setText(items.get(position) + "MHZ");
		// 行会被复用，两种情况都要设置颜色
		text.setTextColor(position == index ? Color.BLUE : Color.BLACK);
		return convertView;
	}
}

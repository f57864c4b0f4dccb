/*
 * Binds a list of frequency labels to rows of item_change_frequency_point. Each row shows the
 * label with an MHZ suffix, a check image, and a progress bar fed from a parallel intensity array.
 * The caller owns the lists through the setters and picks one highlighted row with setIndex.
 * getView reads all three on every bind, using a ViewHolder kept in the row's tag so recycled rows
 * skip view lookups.
 */
package com.syvorix.detector.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvorix.dectector.R;

import java.util.ArrayList;

/**
 * 更改频点的ListView的Adapter
 * 
 */
public class ChangeFrequencyPointAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<String> items;
	/**
	 * Parallel to items by position; read only when both have the same length.
	 */
	private int[] intensitys;
	/**
	 * -1 matches no position, so no row is checked until setIndex is called.
	 */
	private int index = -1;

	public ChangeFrequencyPointAdapter(Activity activity,
			ArrayList<String> items, int[] intensitys) {
		super();
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.items = items;
		this.intensitys = intensitys;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	/**
	 * Takes effect only on rows bound afterwards; visible rows change only when the list rebinds
	 * them.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int[] getIntensitys() {
		return intensitys;
	}

	public void setIntensitys(int[] intensitys) {
		this.intensitys = intensitys;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row must be inflated; otherwise the recycled row
		// already carries its holder in the tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_change_frequency_point,
					null);

			holder = new ViewHolder();

			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.adapter_checkbox);
			holder.intensity = (TextView) convertView
					.findViewById(R.id.adapter_fp);
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.adapter_progressbar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For the item "474" the row reads "474MHZ".
		holder.intensity.setText(items.get(position) + "MHZ");
		if (position == index) {
			holder.checkBox.setImageResource(R.drawable.checked);
			holder.intensity.setBackgroundColor(0x00ff00ff);
		} else {
			holder.checkBox.setImageResource(R.drawable.unchecked);
			holder.intensity.setBackgroundColor(0x00ffffff);
		}
		// When intensitys is null or its length differs from items, the bar is left untouched and
		// keeps whatever progress the row view last held.
		if (intensitys != null && items.size() == intensitys.length) {
			Log.i("xth", "intensity = "+intensitys[position]);
			if (intensitys[position] == 0) {
				holder.bar.setProgress(intensitys[position]);
			}else {
				holder.bar.setProgress(intensitys[position] + 0);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		ProgressBar bar;
		TextView intensity;
		ImageView checkBox;
	}
}

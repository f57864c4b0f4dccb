/*
 * Lists the saved frequency points and lets the user pick one; index holds the picked row, and the
 * adapter draws a checked icon on it. Confirm passes the picked point's string to the measure
 * screen as "frequencyPoint". Set opens the editor and cancel just closes, and neither keeps the
 * choice. The list is read once in onCreate.
 */
package com.syvorix.detector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.util.StringUtil;

import java.util.ArrayList;

/**
 * 频点选择界面：选择一个已保存的频点进行测量
 */
public class SelectFrequencyPointActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView list;
	private TextView confirm, set, cancel;
	private ArrayList<String> frequencyPointList;
	private SelectAdapter adapter;
	/** -1 表示尚未选择频点 */
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_frequency);
		frequencyPointList = StringUtil.getFrequencyPointList(this);
		adapter = new SelectAdapter();
		list = (ListView) findViewById(R.id.select_frequency_point_listview);
		confirm = (TextView) findViewById(R.id.select_frequency_point_confirm);
		set = (TextView) findViewById(R.id.select_frequency_point_set);
		cancel = (TextView) findViewById(R.id.select_frequency_point_cancel);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		confirm.setOnClickListener(this);
		set.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_frequency_point_confirm:
			// index stays -1 until a row is tapped, so an empty list never reaches the get below.
			if (index == -1) {
				Toast.makeText(this, "尚未选择频点", Toast.LENGTH_LONG).show();
				break;
			}
			Intent intent = new Intent(this, MeasureFrequencyActivity.class);
			// The extra carries the string as saved, for example "474", without the MHZ suffix
			// that the rows display.
			intent.putExtra("frequencyPoint", frequencyPointList.get(index));
			startActivity(intent);
			finish();
			break;
		case R.id.select_frequency_point_set:
			startActivity(new Intent(this, FrequencyPointActivity.class));
			// This screen finishes here, so after the editor confirms, a fresh selection screen
			// starts and reloads the saved list.
			finish();
			break;
		case R.id.select_frequency_point_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping another row moves the single selection, and the redraw clears the old check and
		// sets the new one.
		index = position;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 已保存频点的Adapter，选中的一行显示勾选图标
	 */
	class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return frequencyPointList.size();
		}

		@Override
		public Object getItem(int position) {
			return frequencyPointList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_select_frequency, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.item_select_frequency);
			text.setText(frequencyPointList.get(position) + "MHZ");
			// Rows are recycled, so both states are set on every bind.
			text.setCompoundDrawablesWithIntrinsicBounds(
					position == index ? R.drawable.checked : R.drawable.unchecked, 0, 0, 0);
			return convertView;
		}
	}
}

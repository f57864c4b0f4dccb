/*
 * Edits the saved list of frequency points. It loads the list from StringUtil, lets the user add
 * typed values and delete rows, and writes the list back only on confirm, which then moves on to
 * selection. The adapter reads the activity's list directly, so every change must be followed by
 * notifyDataSetChanged. Scan and cancel drop any unsaved edits.
 */
package com.syvorix.detector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.util.StringUtil;

import java.util.ArrayList;

/**
 * 频点设置界面：添加、删除频点，确认后保存
 */
public class FrequencyPointActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit;
	private ImageView addin;
	private ListView list;
	private TextView confirm, scan, cancel;
	private ArrayList<String> frequencyPointList;
	private FrequencyPointAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frequency_point);
		// The list is changed in memory; only confirm saves it.
		frequencyPointList = StringUtil.getFrequencyPointList(this);
		adapter = new FrequencyPointAdapter();
		edit = (EditText) findViewById(R.id.frequency_point_edit);
		addin = (ImageView) findViewById(R.id.frequency_point_addin);
		list = (ListView) findViewById(R.id.frequency_point_listview);
		confirm = (TextView) findViewById(R.id.frequency_point_confirm);
		scan = (TextView) findViewById(R.id.frequency_point_scan);
		cancel = (TextView) findViewById(R.id.frequency_point_cancel);
		list.setAdapter(adapter);
		addin.setOnClickListener(this);
		confirm.setOnClickListener(this);
		scan.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frequency_point_addin:
			// Trimming first means "474 " and "474" count as the same point in the duplicate
			// check.
			String value = edit.getText().toString().trim();
			// The field is cleared before validation, so a rejected value has to be typed again.
			edit.setText("");
			if (!StringUtil.isLegalFrequency(value)) {
				Toast.makeText(this, "频点值非法，请重新输入频点", Toast.LENGTH_LONG).show();
			} else if (frequencyPointList.contains(value)) {
				Toast.makeText(this, "该频点值已存在", Toast.LENGTH_LONG).show();
			} else {
				frequencyPointList.add(value);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.frequency_point_confirm:
			// An empty list is never saved, so confirm cannot reach selection with nothing to
			// pick.
			if (frequencyPointList.isEmpty()) {
				Toast.makeText(this, "尚未设置频点", Toast.LENGTH_LONG).show();
				break;
			}
			StringUtil.saveFrequencyPointList(this, frequencyPointList);
			startActivity(new Intent(this, SelectFrequencyPointActivity.class));
			finish();
			break;
		case R.id.frequency_point_scan:
			startActivity(new Intent(this, FrequencyScanActivity.class));
			// The scan screen reads the saved store, so points added here but not confirmed are
			// lost.
			finish();
			break;
		case R.id.frequency_point_cancel:
			// 不保存，返回上一界面
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 频点列表的Adapter，每行的删除图标删除该行
	 */
	class FrequencyPointAdapter extends BaseAdapter implements View.OnClickListener {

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
			// Every row reports id 0, and nothing in this screen reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_frequency_point, null);
				// The delete listener is attached once per inflated row and shared across rows;
				// the tag set below tells the rows apart.
				convertView.findViewById(R.id.item_frequency_point_image).setOnClickListener(this);
			}
			((TextView) convertView.findViewById(R.id.item_frequency_point_text))
					.setText(frequencyPointList.get(position) + "MHZ");
			// Rows are recycled, so the position is set again on every bind.
			convertView.findViewById(R.id.item_frequency_point_image).setTag(position);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The tag is a boxed Integer, and casting it to int selects remove(int index) rather
			// than remove(Object), which would look for an Integer in a list of strings. Example:
			// tag 1 on ["474","482","490"] removes "482".
			frequencyPointList.remove((int) (Integer) v.getTag());
			notifyDataSetChanged();
		}
	}
}

/*
 * Scans a frequency range for locked points and lets the user keep some of them. The dialog
 * supplies start and end through setFrequencyRange, which binds the Bluetooth service. Once bound,
 * a FrequencyScanThread runs and posts frames to the handler, which lists each new locked point
 * and advances the progress bar. scanList and checkedList are parallel and grow together; row taps
 * toggle a flag, and confirm merges the checked points into the saved list and opens selection.
 * onDestroy stops the thread and unbinds.
 */
package com.syvorix.detector.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.dialog.FrequencyScanDialog;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.listener.FrequencyScanListener;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.thread.FrequencyScanThread;
import com.syvorix.detector.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 频点扫描界面：在输入的频率范围内扫描，列出锁定的频点，勾选后保存
 */
public class FrequencyScanActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, FrequencyScanListener {

	private TextView range, confirm, cancel;
	private ProgressBar progressBar;
	private ListView list;
	/** 扫描到的锁定频点及其勾选状态 */
	private ArrayList<String> scanList = new ArrayList<String>();
	private ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
	private ScanAdapter adapter;
	private int start, end;
	private Handler handler;
	private BluetoothService bluetoothService;
	private FrequencyScanThread thread;
	/**
	 * bound is set in onServiceConnected and cleared on disconnect or destroy, so onDestroy calls
	 * unbindService only after a connection has been made.
	 */
	private boolean bound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frequency_scan);
		range = (TextView) findViewById(R.id.frequency_scan_range);
		progressBar = (ProgressBar) findViewById(R.id.frequency_scan_progressbar);
		list = (ListView) findViewById(R.id.frequency_scan_listview);
		confirm = (TextView) findViewById(R.id.frequency_scan_confirm);
		cancel = (TextView) findViewById(R.id.frequency_scan_cancel);
		handler = new MyHandler(this);
		adapter = new ScanAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// 输入扫描范围，合法时回调setFrequencyRange
		new FrequencyScanDialog(this, this).show();
	}

	@Override
	public void setFrequencyRange(int start, int end) {
		this.start = start;
		this.end = end;
		range.setText(start + "MHZ - " + end + "MHZ");
		// The bar's maximum is the point count from start to end as StringUtil computes it. The
		// handler sets progress with the same count up to each frame's point, so both use one
		// scale.
		progressBar.setMax(StringUtil.getCountFromRange(start, end));
		progressBar.setProgress(0);
		// The thread needs the bound service, so it starts once the connection is up.
		bindService(new Intent(this, BluetoothService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread holds the service, so it is asked to stop before the binding is dropped
		// below.
		if (thread != null && thread.isAlive()) {
			thread.cancel();
			thread.interrupt();
		}
		if (bound) {
			unbindService(connection);
			bound = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frequency_scan_confirm:
			// 勾选的频点加入已保存的频点列表，已存在的不重复添加
			ArrayList<String> frequencyPointList = StringUtil.getFrequencyPointList(this);
			for (int i = 0; i < scanList.size(); i++) {
				if (checkedList.get(i) && !frequencyPointList.contains(scanList.get(i))) {
					frequencyPointList.add(scanList.get(i));
				}
			}
			StringUtil.saveFrequencyPointList(this, frequencyPointList);
			startActivity(new Intent(this, SelectFrequencyPointActivity.class));
			finish();
			break;
		case R.id.frequency_scan_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes both parallel lists, so the flag that is toggled belongs to this row.
		checkedList.set(position, !checkedList.get(position));
		adapter.notifyDataSetChanged();
	}

	/**
	 * The handler is static and holds the activity weakly, so queued scan messages don't keep a
	 * destroyed activity alive. Messages that arrive after the activity has been collected are
	 * dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<FrequencyScanActivity> thisLayout;

		MyHandler(FrequencyScanActivity layout) {
			thisLayout = new WeakReference<FrequencyScanActivity>(layout);
		}

		@Override
		public void handleMessage(Message msg) {
			FrequencyScanActivity theLayout = thisLayout.get();
			if (theLayout != null)
				switch (msg.what) {
				case Constant.SCAN:
					// 收到一帧数据，锁频（lock不为0）的频点只列出一次
					FPItem item = StringUtil.transfer((byte[]) msg.obj);
					Log.i("xth", "scan read = " + item.print());
					if (item.getLock() != 0 && !theLayout.scanList.contains(item.getFp())) {
						theLayout.scanList.add(item.getFp());
						theLayout.checkedList.add(false);
						theLayout.adapter.notifyDataSetChanged();
					}
					// 已扫描的频点数
					theLayout.progressBar.setProgress(StringUtil.getCountFromRange(theLayout.start,
							Integer.parseInt(item.getFp())));
					break;
				case Constant.SCAN_ACTIVITY_COMPLETE:
					// 扫描结束
					theLayout.progressBar.setProgress(theLayout.progressBar.getMax());
					Toast.makeText(theLayout, "频点扫描完成", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
		}
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			bluetoothService = ((BluetoothService.BluetoothBinder) binder).getService();
			bound = true;
			// The thread is built only once the binder arrives, because it needs the service. The
			// handler brings its frames back to the main thread.
			thread = new FrequencyScanThread(FrequencyScanActivity.this, handler, start, end,
					bluetoothService);
			thread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// On an unexpected disconnect the thread is interrupted but not cancelled. bound is
			// cleared so that onDestroy won't unbind.
			bound = false;
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}
	};

	/**
	 * 扫描结果的Adapter，勾选状态随点击行切换
	 */
	class ScanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return scanList.size();
		}

		@Override
		public Object getItem(int position) {
			return scanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.frequency_scan_item, null);
			}
			((TextView) convertView.findViewById(R.id.scan_item_text))
					.setText(scanList.get(position) + "MHZ");
			((CheckBox) convertView.findViewById(R.id.scan_item_checkbox))
					.setChecked(checkedList.get(position));
			return convertView;
		}
	}
}

/*
 * Lets the user pick a saved frequency point or type a new one while live readings arrive. onStart
 * binds BluetoothService; once connected, a ChangeFPThread is started with this screen's handler,
 * and MyHandler turns each REFRESH_UI byte array into an FPItem, finds its fp in the saved list
 * and updates that row's intensity. Confirm opens MeasureFrequencyActivity with the chosen point,
 * cancel returns the latest item as the result, and onDestroy stops the thread and unbinds.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.adapter.ChangeFrequencyPointAdapter;
import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.thread.ChangeFPThread;
import com.syvorix.detector.util.Preferences;
import com.syvorix.detector.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 频点更换界面
 * 
 */
public class ChangeFrequencyPointActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * Latest reading: starts as the item passed by the caller, or a new FPItem when none was
	 * passed, and is replaced by every decoded REFRESH_UI message; cancel hands it back to the
	 * caller.
	 */
	private FPItem item;
	private TextView confirm, cancel;
	private EditText edit;
	private ListView list;
	/**
	 * Position of the last row tapped in the list, or -1 when none has been tapped; confirm falls
	 * back to it when the typed text is not in range.
	 */
	private int index = -1;
	private Preferences preferences;
	private ChangeFrequencyPointAdapter adapter;
	private ArrayList<String> frequencyPointList;
	private Handler handler;
	private BluetoothService bluetoothService;
	private ChangeFPThread thread;

	private ImageView mImageView;
	private TextView mScanView;

	private byte[] bytes = new byte[Constant.BYTES];
	private boolean bound = false;
	/**
	 * Intensity shown beside each saved point, indexed like frequencyPointList and filled only by
	 * MyHandler.
	 */
	private int[] frequencyPointIntensityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("alive", this.toString());
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_change_frequency_point);
		item = (FPItem) getIntent().getSerializableExtra("item");
		Log.d("item", item + "");
		preferences = Preferences.getInstance(this);
		frequencyPointList = StringUtil.getFrequencyPointList(this);
		frequencyPointIntensityList = new int[frequencyPointList.size()];
		adapter = new ChangeFrequencyPointAdapter(this, frequencyPointList, frequencyPointIntensityList);
		edit = (EditText) findViewById(R.id.change_frequency_point_edit);
		confirm = (TextView) findViewById(R.id.change_frequency_point_confirm);
		cancel = (TextView) findViewById(R.id.change_frequency_point_cancel);
		list = (ListView) findViewById(R.id.change_frequency_point_listview);
		mImageView = (ImageView) findViewById(R.id.im_tianjia);
		mScanView = (TextView) findViewById(R.id.tv_scal_tab03);
		// Ensures cancel always has a non-null item to return, even if no reading arrives first.
		if (item == null) {
			item = new FPItem();
		}
		handler = new MyHandler(this);

		// 注册监听事件
		mImageView.setOnClickListener(this);
		edit.setOnTouchListener(this);
		mScanView.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// This class extends Activity rather than BaseActivity, so it registers itself with the
		// app singleton here and repeats the back-key dialog below.
		MyAppalication.getInstance().addActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = new Intent(this, BluetoothService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread is null until the service connects, hence the null check; cancel() and
		// interrupt() are both called before the binding is released.
		if (thread != null && thread.isAlive()) {
			thread.cancel();
			thread.interrupt();
		}
		if (bound) {
			unbindService(connection);
			bound = false;
		}

	}

	/**
	 * 保存频点
	 */
	public void saveFrequencyPoint(String value) {
		// Only values in range are stored; a value that passed isLegalFrequency in onClick but
		// fails here leaves the text box untouched with no message. A duplicate clears the box,
		// shows a toast and stores nothing.
		if (StringUtil.isFrequencyInRange(value)) {
			edit.setText("");
			for (String temp : frequencyPointList) {
				if (temp.equals(value)) {
					edit.setText("");
					Toast.makeText(this, "该频点值已存在", Toast.LENGTH_LONG).show();
					return;
				}
			}
			frequencyPointList.add(value);
			adapter.setItems(frequencyPointList);
			adapter.notifyDataSetChanged();
			StringUtil.saveFrequencyPointList(this, frequencyPointList);
			Toast.makeText(this, "频点值保存成功", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_tianjia:
			String value = edit.getText().toString().trim();
			if (StringUtil.isLegalFrequency(value)) {
				saveFrequencyPoint(value);
			} else {
				edit.setText("");
				Toast.makeText(this, "频点值非法，请重新输入频点", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.change_frequency_point_confirm:
			Intent confirmIntent = new Intent(this,
					MeasureFrequencyActivity.class);
			// A typed value in range takes priority over a tapped row; the row is used only when
			// the text is empty or out of range, and with neither the screen stays open with a
			// toast.
			if (StringUtil.isFrequencyInRange(edit.getText().toString().trim())) {
				confirmIntent.putExtra("frequencyPoint", edit.getText()
						.toString());
				Log.d("put extra", "frequencyPoint");
			}else {
				if (index == -1) { 
					Toast.makeText(this, "尚未设置频点", Toast.LENGTH_LONG).show();
					break;
				} else {
					confirmIntent.putExtra("frequencyPoint",
							frequencyPointList.get(index));
					Toast.makeText(this, "正在更换频点", Toast.LENGTH_SHORT).show();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
						}
					}, 3);
				}
			}
			startActivity(confirmIntent);
			finish();
			break;
		case R.id.tv_scal_tab03:
			Intent scanIntent = new Intent(this, FrequencyScanActivity.class);
			startActivity(scanIntent);
			finish();
			break;
		case R.id.change_frequency_point_cancel:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			Log.d("item", "更换频点传到主界面的数据是：" + item);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 被填在EditText中的频点清空
		edit.setText("");
		// Typing and picking exclude each other: tapping a row clears the text box, and touching
		// the box clears the row highlight.
		index = position;
		adapter.setIndex(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.change_frequency_point_edit:
			// Only the adapter highlight is reset; index keeps the last tapped row, so confirm can
			// still fall back to it. Returning false lets the EditText handle the touch as usual.
			adapter.setIndex(-1);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			creatDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void creatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出app?").setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyAppalication.getInstance().exit();
			}
		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * Holds the activity only through a WeakReference so queued messages do not keep a destroyed
	 * screen alive; a message arriving after the activity is collected is ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChangeFrequencyPointActivity> thisLayout;

		MyHandler(ChangeFrequencyPointActivity layout) {
			thisLayout = new WeakReference<ChangeFrequencyPointActivity>(layout);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangeFrequencyPointActivity theLayout = thisLayout.get();
			if (theLayout != null)
				switch (msg.what) {
				case Constant.REFRESH_UI:
					theLayout.bytes = (byte[]) msg.obj;
					theLayout.item = StringUtil.transfer(theLayout.bytes);
					Log.i("xth", "change = " + theLayout.item.print());
					// The reading is matched to a saved point by its fp string; indexOf gives -1
					// when the point is not in the list.
					int index = theLayout.frequencyPointList
							.indexOf(theLayout.item.getFp());
					Log.i("xth", "index = " + index);
					// 新添加的频点不在强度数组范围内
					if (index >= 0 && index < theLayout.frequencyPointIntensityList.length) {
						// SNR is scaled by 3.33 and truncated by the cast: an SNR of 30 gives
						// 99.9, stored as 99.
						theLayout.frequencyPointIntensityList[index] = (int) (theLayout.item
								.getSNR()*3.33);
						theLayout.adapter
								.setIntensitys(theLayout.frequencyPointIntensityList);
						theLayout.adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
		}
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast assumes the in-process BluetoothBinder that BluetoothService returns when
			// bound.
			BluetoothService.BluetoothBinder b = (BluetoothService.BluetoothBinder) binder;
			bluetoothService = b.getService();
			bound = true;
			// A new ChangeFPThread is created on each connection and shares this activity's
			// handler, which is where MyHandler receives REFRESH_UI messages.
			thread = new ChangeFPThread(ChangeFrequencyPointActivity.this,
					handler, bluetoothService);
			thread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bound = false;
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}

	};

}

/*
 * Entry screen that shows a splash image, checks a server for a newer app version on a background
 * thread and lists Bluetooth devices to connect to. onCreate asks for Bluetooth to be enabled when
 * it is off, and onActivityResult starts a scan once the user agrees. Bonded devices are listed
 * first; one receiver, registered in onCreate and unregistered in onDestroy, appends unbonded
 * devices found by discovery and restores the scan button when discovery ends. Tapping a row takes
 * the MAC from its text, starts BluetoothService with it, opens WaitActivity and finishes this
 * screen.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.service.BluetoothService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 蓝牙设备连接界面
 * 
 * 
 */
public class DeviceConnectActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	// Request Bluetooth Type
	private static final int ENABLE_BLUETOOTH_DEVICE = 1003;
	
	private TextView mScanText;
	private ProgressBar mProgressBar;
	private ListView mDeviceList;
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDeviceArrayAdapter;
	private Handler handler;
	private ImageView welcom;
	
	//升级版本
	public static int verCode_Current, verCode_New;// 版本号
	public static String verName_Current, verName_New; // 版本名
	public Thread updateThread;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default result for a caller waiting on this screen; only the OK button of the update
		// dialog changes it to RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.activity_device_connect);
		handler = new Handler();
		MyAppalication.getInstance().addActivity(this);

		mScanText = (TextView) findViewById(R.id.tv_scan);
		mDeviceList = (ListView) findViewById(R.id.list_paired_devices);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_scan);
		welcom = (ImageView) findViewById(R.id.welcom);
		// Flag 1 hides the splash at once; otherwise it stays for 3000 ms and is hidden by a
		// runnable posted to the main-thread handler.
		if (getIntent().getIntExtra("flag",0) == 1) {
			welcom.setVisibility(View.GONE);
		}else{
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					welcom.setVisibility(View.GONE);
				}
			}, 3000);
		}
		
		//获取当前版本号
		//升级版本
		verCode_Current = getVerCode(this);
		verName_Current = getVerName(this);
		// The check starts its own thread and returns at once, so the Bluetooth setup below is not
		// held up by the network.
		getServerVer();	

		mScanText.setOnClickListener(this);
		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBtAdapter == null) {
			Toast.makeText(this, R.string.none_bluetooth_found,
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// If BT is not on, request that it be enabled.
		if (mBtAdapter != null) {
			// Enabling is asynchronous: the user's answer arrives in onActivityResult under
			// ENABLE_BLUETOOTH_DEVICE.
			if (!mBtAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_DEVICE);
			}
		}

		registerBluetoothReceiver();

		mDeviceArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.list_device_item);
		mDeviceArrayAdapter.clear();
		mDeviceList.setAdapter(mDeviceArrayAdapter);
		mDeviceList.setOnItemClickListener(this);
		// While the adapter is off, getBondedDevices returns an empty set, so the list first shows
		// only the none-found row until a scan after enabling rebuilds it.
		doFindPairedDevices();
	}

	
	//获得软件版本号
	private static int getVerCode(Context context) {
		// Returns -1 when the fixed package name cannot be found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.syvorix.dectector", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVerCode", e.getMessage());
		}
		return verCode;
	}

	private static String getVerName(Context context) {
		// Returns an empty string when the package cannot be found.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.syvorix.dectector", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVerName", e.getMessage());
		}
		return verName;
	}
	
	//判断是否有新版本
	private boolean getServerVer() {
		// The outer catch only covers creating and starting the thread; network and JSON errors
		// inside run are only logged, and the method always returns true.
		try {
			
			Log.i("updateInfo", "进入getServerVer方法1");
			updateThread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Log.i("updateInfo", "进入getServerVer方法2");
						// 更新服务器地址，可由系统属性ver.url改指本机
						String verjson = System.getProperty("ver.url", "http://203.0.113.10/APP/ver.json");
						byte[] data = readParse(verjson);
						Log.i("updateInfo", "dataLength=" + String.valueOf(data.length)); 
						// The reply must be a JSON array and only its first object is read. An
						// empty body from readParse fails to parse here and ends in the log.
						JSONArray array = new JSONArray(new String(data));
						Log.i("updateInfo", "verLength=" + String.valueOf(array.length()));
						if (array.length() > 0) {
							JSONObject obj = array.getJSONObject(0);
							verName_New = obj.getString("verName");
							verCode_New = obj.getInt("verCode");
							Log.i("updateInfo", "verName=" + verName_New + ";verCode=" + String.valueOf(verCode_New));
						}
						// The dialog appears only when the server code is strictly greater, e.g.
						// server 5 against installed 4; equal codes show nothing.
						if (verCode_New > verCode_Current) {
							Log.i("updateInfo", "verName=" + verName_New + ";verCode=" + String.valueOf(verCode_New));
							// The dialog needs a Looper on this thread, and loop() then blocks the
							// thread to serve it until the dialog is dismissed.
							android.os.Looper.prepare();								
							createAlert("检测到新版本","已更新到" + verName_New + "版本。\n请到联盟网站下载新版本安装包。");
							android.os.Looper.loop();
						}
					} catch (Exception e) {
						Log.i("updateInfo", e.getMessage());
					}
					
				}
			});	
			updateThread.start();
		
		} catch (Exception e) {
			Toast.makeText(this, "获取版本信息失败，请检查网络连接。", Toast.LENGTH_LONG).show();
		}
		
		return true;
	}
	
	//显示带确定按钮的提示对话框
	private void createAlert(String strTitle, String strMsg) {
		Dialog alertDialog = new AlertDialog.Builder(DeviceConnectActivity.this).setTitle(strTitle)
				.setMessage(strMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// OK only sets the result with the launching intent; the dialog then
						// closes and its dismiss listener runs.
						setResult(RESULT_OK,getIntent());
					}
				}).create();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 对话框关闭后结束版本检查线程的消息循环
				android.os.Looper.myLooper().quit();
			}
		});
		alertDialog.show();
	}


	/**
	 * Reads the whole response body into memory in 1024-byte chunks, e.g. 2500 bytes arrive as
	 * 1024, 1024 and 452 before read returns -1. Any failure is swallowed by the outer catch and
	 * the bytes read so far, possibly none, are returned.
	 */
	public static byte[] readParse(String urlPath) throws Exception {
		Log.i("readParse", "1");
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		Log.i("readParse", "2");
		byte[] data = new byte[1024];
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			Log.i("readParse", conn.toString());
			InputStream inStream = null;
			try {
				inStream = conn.getInputStream();
			} catch (Exception e) {
				Log.e("readParse", e.getMessage());
			}
			Log.i("readParse", "4");
			int len = 0;
			while ((len = inStream.read(data)) != -1) {
				outStream.write(data, 0, len);
			}
			Log.i("readParse", "5");
			inStream.close();
			Log.i("readParse", "6");
		} catch (Exception e) {
		} finally {
			// 断开连接，出错时也关闭数据流
			if (conn != null) {
				conn.disconnect();
			}
		}

		return outStream.toByteArray();
	}

	/**
	 * Register broadcast receiver, and initialize two intent filters
	 */
	private void registerBluetoothReceiver() {

		// One receiver serves both actions through two filters; the single unregisterReceiver call
		// in onDestroy removes both.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Register for broadcasts when a device is discovered
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Register for broadcasts when discovery has finished
		this.registerReceiver(mReceiver, filter);

	}

	/**
	 * start bluetooth scanning for active connectable devices.
	 */
	private void doScan() {
		// Indicate scanning
		mScanText.setClickable(false);
		// The scan text stays unclickable until the receiver sees ACTION_DISCOVERY_FINISHED.
		// Discovery is restarted if already running, the list is rebuilt from bonded devices, and
		// found devices are appended as broadcasts arrive.
		mProgressBar.setVisibility(View.VISIBLE);
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
		mDeviceArrayAdapter.clear();

		doFindPairedDevices();
	}

	private void doFindPairedDevices() {

		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		ArrayList<BluetoothDevice> pairedArrayList = new ArrayList<BluetoothDevice>();
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				pairedArrayList.add(device);
			}
			// Add the name and address to the adapter, in reverse order
			for (int i = pairedArrayList.size() - 1; i >= 0; i--) {
				BluetoothDevice device = pairedArrayList.get(i);
				mDeviceArrayAdapter.add(device.getName() + "\n"
						+ device.getAddress());
			}
		} else {
			// With no bonded devices a single placeholder row is shown; taps on it are ignored and
			// discovery removes it once a new device is found.
			String noDevices = getResources().getText(R.string.none_found)
					.toString();
			mDeviceArrayAdapter.add(noDevices);
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
			// Unregister broadcast listeners, which are registered only when there is an adapter
			unregisterReceiver(mReceiver);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_scan:
			doScan();
			break;
		}
	}
	
/**
 * 回调方法	
 * 根据requestCode及resuiltCode判断处理情况
 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ENABLE_BLUETOOTH_DEVICE) {
			if (resultCode == RESULT_OK) {
				doScan();
			}else{
				Toast.makeText(this, R.string.bluetooth_hint, Toast.LENGTH_LONG).show();
			}
		}
	}
	

	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// Cancel discovery because it's costly and we're about to connect
		mBtAdapter.cancelDiscovery();
		// Get the device MAC address, which is the last 17 chars in the View
		String info = ((TextView) v).getText().toString();
		if (!getResources().getText(R.string.none_found).toString().equals(info)) {
			// A colon-separated MAC address has 17 characters: for a row with a 5-letter name the
			// length is 5 + 1 + 17 = 23, and substring(6) yields the address.
			String address = info.substring(info.length() - 17);
			Intent intent = new Intent(this, BluetoothService.class);
			intent.putExtra("MAC", address);
			// This screen only hands the address to BluetoothService in the MAC extra, then opens
			// WaitActivity and closes itself.
			startService(intent);
			startActivity(new Intent(this, WaitActivity.class));
			finish();
		}
	}

	// The BroadcastReceiver that listens for discovered devices and
	// updates the scan state when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String newDevices = device.getName() + "\n"
							+ device.getAddress();
					mDeviceArrayAdapter
							.remove(getResources().getText(R.string.none_found).toString());
					// Linear search for the same name-and-address row; i ends equal to getCount()
					// when none matches, e.g. 3 rows and no match leave i = 3.
					int i = 0;
					for (; i < mDeviceArrayAdapter.getCount(); i++) {
						if (newDevices.equals(mDeviceArrayAdapter.getItem(i))) {
							break;
						}
					}
					// A device not yet listed is added once and kept beside the paired devices,
					// which are listed already.
					if (i == mDeviceArrayAdapter.getCount()) {
						mDeviceArrayAdapter.add(device.getName() + "\n"
								+ device.getAddress());
					}

				}
				// When discovery is finished, re-enable scanning
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Re-enables the scan text disabled in doScan and hides the progress bar; the
				// placeholder is added back only if the list is empty.
				mScanText.setClickable(true);
				mProgressBar.setVisibility(View.INVISIBLE);
				String noDevices = getResources().getText(R.string.none_found)
						.toString();
				if (mDeviceArrayAdapter.getCount() == 0) {
					mDeviceArrayAdapter.add(noDevices);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This class does not extend BaseActivity, so it intercepts back the same way and sends
		// exit through the same confirmation dialog.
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
	
	
}

/*
 * Shows live measurements for one frequency point that arrive from a device through a bound
 * Bluetooth service. When the binding connects, a MainThread is started; it posts raw packets to
 * MessageHandler, and the first byte of each packet picks one of three parsers and a matching
 * updateUI method, each filling its own group of views. Changing the tab or the spinner entry
 * tells the thread which request and frequency to send next, and currentFp filters signal readings
 * so only the selected frequency is drawn. While resumed, GPS and network fixes update the
 * coordinate labels, and onStop tears down the thread, the binding, the location listener and the
 * handler in that order.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.adapter.MeasureFrequencyAdapter;
import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.constant.Threshold;
import com.syvorix.detector.constant.ThresholdTable;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.domain.FPItem2;
import com.syvorix.detector.domain.FPItem3;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.service.BluetoothService.BluetoothBinder;
import com.syvorix.detector.thread.DeviceConnectThread;
import com.syvorix.detector.thread.MainThread;
import com.syvorix.detector.util.Preferences;
import com.syvorix.detector.util.StringUtil;
import com.syvorix.detector.view.RoundProgressBar;
import com.syvorix.detector.view.SignalView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MeasureFrequencyActivity extends Activity implements OnClickListener {
	private static final String tag = null;
	public static final int WIDTH = 320;
	public static final int HEIGHT = 250;
	public GestureDetector gestureDetector;

	private Handler mHandler;

	private TextView mQAMText;
	private TextView mFECText;
	private TextView mTIText;
	private TextView mPNText;
	private TextView mLatText;
	private TextView mLngText;
	private TextView mIntensityText;
	private TextView mQualityText;
	private TextView mMERText;

	private TextView mParamsSettingText;
	private TextView mChangeFreqText;
	private TextView mBackText;

	private TabHost tabHost;

	private GraphicalView mChartView;
	private GraphicalView mChartView2;
	private LinearLayout mLinear, mLinear2;

	private MainThread thread;
	/**
	 * Holds the most recent raw packet; the handler swaps in each message's array by assignment
	 * rather than filling this one.
	 */
	private byte[] bytes = new byte[Constant.BYTES];

	private FPItem item;
	private FPItem2 item2;
	private FPItem3 item3;

	private SignalView mIntensitySignal;
	private SignalView mQualitySignal;
	private SignalView mMERSignal;

	private TextView tv_single;

	private ImageButton mLastBtn;

	private ImageButton mNextBtn;

	private boolean bound = false;

	/**
	 * Position of the selected frequency in fpList; it is -1 when the intent's frequency point is
	 * not in that list, as indexOf returns then.
	 */
	private int index = 0;
	private Spinner mySpinner;
	private ArrayList<String> items;
	private String fp;
	private MeasureFrequencyAdapter adapter;

	private String UNIT_DBM = " dBm";
	private String UNIT_DBUV = "dB\u03bcV";
	
	/**
	 * Offset between the two intensity scales: initSignalViews uses -107..10 for unit 0 and 0..107
	 * otherwise, and updateUI1 shifts either the reading or the threshold by this amount to move
	 * between them.
	 */
	private float distance = 107;

	private ThresholdTable table;
	private Preferences preferences;
	
	private XYMultipleSeriesRenderer renderer, renderer1;

	private TextView mtotal_channel, mpre_main, mpost_main, mpath_number;

	private RoundProgressBar mRoundProgressBar1;
	private RoundProgressBar mRoundProgressBar2;
	private TextView moffset, mbitrate, mber;

	private ArrayList<String> fpList;
	private int index1 = -1;

	/**
	 * Frequency point a basic packet must carry to be drawn; it changes only when a spinner pick
	 * reaches a live thread.
	 */
	private String currentFp = "";
	private static final DeviceConnectThread DeviceConnectThread = null;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime;
	
	private TextView ACI; 
	private TextView CCI; 
	private TextView SFI;
	
	private int hintCount = 0 ;
	private static final int HINT_MAX_COUNT =10;
	
	private static final int BATTERY_LIMIT = 20 ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("alive", toString());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止屏幕休眠
		setContentView(R.layout.activity_measure_frequency);
		preferences = Preferences.getInstance(this);
		mHandler = new MessageHandler(this);
		// The frequencyPoint extra seeds both the thread's starting frequency and the filter in
		// currentFp.
		fp = getIntent().getStringExtra("frequencyPoint");
		currentFp = fp;
		fpList = StringUtil.getFrequencyPointList(this);
		index = fpList.indexOf(fp);
		initUI();
		// Registers this activity with the application object, whose exit() is what the exit
		// dialog and the double back press call.
		MyAppalication.getInstance().addActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = new Intent(this, BluetoothService.class);
		// Binding is asynchronous, and thread is created only once onServiceConnected runs.
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The threshold table is fetched again on each resume; updateUI1 reads it to compute the
		// margins.
		table = ThresholdTable.getInstance(this);
		// onStop sets mHandler to null, so coming back from the stopped state makes a new one
		// here; onServiceConnected hands mHandler to each new MainThread.
		if (mHandler == null) {
			mHandler = new MessageHandler(this);
		}
		// Each resume creates a new listener and requests updates again; onStop removes the
		// current one.
		initLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the reader first, then unbinds only if bound is still true, so unbindService is
		// skipped for a connection that never completed or was already lost.
		if (thread != null && thread.isAlive()) {
			thread.cancel();
			thread.interrupt();
		}
		if (bound) {
			unbindService(connection);
			bound = false;
		}
		locationManager.removeUpdates(locationListener);
		// Pending packets are dropped so none reach the views of a stopped activity; onResume
		// rebuilds the handler.
		mHandler.removeCallbacksAndMessages(null);
		mHandler= null;
	}

	private void initUI() {
		initTabHost();
		initTabChannel();
		initTabSlideTwo();
		Log.d("initUI", "00");
		Log.d("initUI", "001");
		mQAMText = (TextView) findViewById(R.id.tv_qam);
		mFECText = (TextView) findViewById(R.id.tv_fec);
		mTIText = (TextView) findViewById(R.id.tv_ti);
		mPNText = (TextView) findViewById(R.id.tv_pn);
		mLatText = (TextView) findViewById(R.id.tv_lat);
		mLngText = (TextView) findViewById(R.id.tv_lng);
		mIntensityText = (TextView) findViewById(R.id.tv_intensity_allowance);
		mQualityText = (TextView) findViewById(R.id.tv_quality_allowance);
		mMERText = (TextView) findViewById(R.id.tv_mer_allowance);
		mIntensitySignal = (SignalView) findViewById(R.id.signal_intensity);
		mQualitySignal = (SignalView) findViewById(R.id.signal_quality);
		mMERSignal = (SignalView) findViewById(R.id.signal_mer);
		tv_single = (TextView) findViewById(R.id.tv_single);
		
		
		mParamsSettingText = (TextView) findViewById(R.id.tv_bottom_tab01);
		mChangeFreqText = (TextView) findViewById(R.id.tv_bottom_tab02);
		mBackText = (TextView) findViewById(R.id.tv_bottom_tab03);
		
		// The adapter gets its own list from a separate StringUtil call, while the selected
		// position indexes into fpList.
		mySpinner = (Spinner) findViewById(R.id.spinner_fre);
		items = StringUtil.getFrequencyPointList(this);
		adapter = new MeasureFrequencyAdapter(this, items);
		mySpinner.setAdapter(adapter);
		mySpinner.setSelection(index);
		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				index = position;
				adapter.setIndex(position);
				String fp = fpList.get(index);
				// Without a live thread, a pick only moves the adapter highlight; currentFp stays
				// on the old frequency, so updateUI1 keeps filtering for it.
				if (thread != null && thread.isAlive()) {
					thread.setFP(fp);
					// Each tab pairs with one request, using the same mapping as the tab listener:
					// tab 0 uses getSendData3, tab 1 uses getSendData and tab 2 uses getSendData2.
					switch (tabHost.getCurrentTab()) {
					case 0:
						thread.getSendData3();
						break;
					case 1:
						thread.getSendData();
						break;
					case 2:
						thread.getSendData2();
						break;
					}
					// From here on, readings are drawn only for the new frequency; basic packets
					// still tagged with the old one only recolour the mode labels in updateUI1.
					currentFp = fp;
				}
				adapter.notifyDataSetChanged(); // 通知数据发生变化
				parent.setVisibility(View.VISIBLE); // 显示被选择的item
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});

		mySpinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mySpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		Log.d("initUI", "002");
		Log.d("initUI", "003");
		Log.d("initUI", "004");
		// Placeholder coordinates until setLocationInfo receives a fix.
		mLatText.setText("0 E");
		mLngText.setText("0 N");
		initSignalViews();
		Log.d("initUI", "005");
		mParamsSettingText.setOnClickListener(this);
		mChangeFreqText.setOnClickListener(this);
		mBackText.setOnClickListener(this);
		Log.d("initUI", "01");
	}

	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.tab1, tabHost.getTabContentView());
		inflater.inflate(R.layout.tab2, tabHost.getTabContentView());
		inflater.inflate(R.layout.tab3, tabHost.getTabContentView());
		tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(creatTabView("信道")).setContent(R.id.LinearLayout1));
		tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(creatTabView("信号测试")).setContent(R.id.LinearLayout2));
		tabHost.addTab(tabHost.newTabSpec("tab03").setIndicator(creatTabView("误码")).setContent(R.id.LinearLayout3));
		// Tab 1 is shown first, and this call runs before the listener below is attached, so it
		// sends no request.
		tabHost.setCurrentTab(1);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// When the last basic packet reports INP 0, the channel tab shows the notice and
				// sends getSendData, then still sends getSendData3 below; the notice's OK button
				// returns to tab 1, which runs tab02's branch.
				if (tabId.equalsIgnoreCase("tab01")) {
					if (item != null && item.getINP() == 0) {
						// 获取到当前没有信号 提示
						creatNotSupportedDialog();
						
						thread.getSendData();
					}
					Log.d("传过来没有", "数据是");
					thread.getSendData3();
				} else if (tabId.equalsIgnoreCase("tab02")) {
					thread.getSendData();
				} else if (tabId.equalsIgnoreCase("tab03")) {
					// Same INP check for the error-rate tab, but here the notice takes the place
					// of the getSendData2 request; while item is still null, the request goes
					// ahead.
					if (item != null && item.getINP() == 0) {
						// 没有信号 提示
						creatNotSupportedDialog();
						thread.getSendData();
					} else {
						thread.getSendData2();
					}
				}
			}
		});
		Log.d("initUI", "10");
	}

	/**
	 * Builds one indicator view per tab from the shared tab layout, setting only its name label.
	 */
	private View creatTabView(String name) {
		View view = getLayoutInflater().inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.name);
		tv.setText(name);
		return view;
	}

	private void initTabChannel() {
		mtotal_channel = (TextView) this.findViewById(R.id.multipath_total);// 多径扩展长度
		mpre_main = (TextView) this.findViewById(R.id.multipath_front);// 多径向前
		mpost_main = (TextView) this.findViewById(R.id.multipath_behind);
		mpath_number = (TextView) this.findViewById(R.id.multipath_count);
		ACI = (TextView) this.findViewById(R.id.ACI);
		CCI = (TextView) this.findViewById(R.id.CCI);
		SFI = (TextView) this.findViewById(R.id.SFI);
	}

	private void initTabSlideTwo() {
		mRoundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		mRoundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		moffset = (TextView) this.findViewById(R.id.fre_offset);
		mbitrate = (TextView) this.findViewById(R.id.xindao_zaiherongliang);
		mber = (TextView) this.findViewById(R.id.ber_wumalv);
	
	}
	
	

	private void initSignalViews() {
		Log.d("initSignalViews", "00");
		// Unit 0 uses a -107..10 intensity scale and any other unit uses 0..107, the same 107 held
		// in distance; quality and MER always get 0..40. updateUI1 calls this again on each
		// locked, matching packet to restore the ranges it zeroes while unlocked.
		if (preferences.getUnit() == 0) {
			if (mIntensitySignal != null) {
				mIntensitySignal.setMinSignalValue(-107F);
				mIntensitySignal.setMaxSignalValue(10F);
				mIntensitySignal.setName("信号强度");
			}
		} else {
			if (mIntensitySignal != null) {
				mIntensitySignal.setMinSignalValue(0F);
				mIntensitySignal.setMaxSignalValue(107F);
				mIntensitySignal.setName("信号强度");
			}
		}

		if (mQualitySignal != null) {
			mQualitySignal.setMinSignalValue(0F);
			mQualitySignal.setMaxSignalValue(40F);
			mQualitySignal.setName("信号质量");
		}

		if (mMERSignal != null) {
			mMERSignal.setMinSignalValue(0F);
			mMERSignal.setMaxSignalValue(40F);
			mMERSignal.setName("MER");
		}

	}

	private LocationManager locationManager;
	private MyLocationListener locationListener;

	private void initLocation() {
		// 创建LocationListener对象
		locationListener = new MyLocationListener();
		// 获取LocationManager对象
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 从GPS获取最近的定位信息
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// The last GPS fix may be null, in which case setLocationInfo leaves the placeholders.
		setLocationInfo(location);
		// 设置每2秒获取一次GPS的定位信息
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			setLocationInfo(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private void setLocationInfo(Location location) {
		if (location != null && mLatText != null && mLngText != null) {
			// 获取纬度信息
			double latitude = location.getLatitude();
			// 获取经度信息
			double longitude = location.getLongitude();

			// Rounds half-up to three decimals, so 31.23456 becomes 31.235.
			latitude = new BigDecimal(latitude).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			longitude = new BigDecimal(longitude).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

			mLatText.setText(latitude + " E");
			mLngText.setText(longitude + " N");
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep it in memory; after
	 * releaseHandler, or once the activity is collected, messages are ignored.
	 */
	static class MessageHandler extends Handler {
		WeakReference<MeasureFrequencyActivity> reference;

		public MessageHandler(MeasureFrequencyActivity activity) {
			reference = new WeakReference<MeasureFrequencyActivity>(activity);
		}

		public void releaseHandler() {
			reference.clear();
			reference = null;
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference != null && reference.get() != null) {
				MeasureFrequencyActivity theLayout = reference.get();
				if (theLayout != null) {
					// Only MAIN_UPDATE_VALUE is handled; any other message code is ignored.
					switch (msg.what) {
					case Constant.MAIN_UPDATE_VALUE:// 收到设备数据
						// The first byte of the packet selects the work: 85 goes to transfer and
						// updateUI1, 86 to transfer2 and updateUI2, and 87 to transfer3 and
						// updateUI3. Any other value leaves the views as they are, and an empty
						// array throws on the index.
						theLayout.bytes = (byte[]) msg.obj;
						// 首字节区分包类型
						switch (theLayout.bytes[0]) {
						case 85:
							Log.d("收到消息",  "基本包");
							theLayout.item = StringUtil.transfer(theLayout.bytes);
							Log.i("xth", "Main read = " + theLayout.item.print());
							theLayout.updateUI1();
							break;
						case 86:
							Log.d("收到消息",  "二次包");
							theLayout.item2 = StringUtil.transfer2(theLayout.bytes);
							theLayout.updateUI2();
							break;
						case 87:
							Log.d("收到消息",  "三次包");
							theLayout.item3 = StringUtil.transfer3(theLayout.bytes);
							theLayout.updateUI3();
							break;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Shows the multipath lengths with a us suffix, plus the path count; each of ACI, CCI and SFI
	 * is drawn black when its value is 0 and red for any other value.
	 */
	public void updateUI3() {
		mtotal_channel.setText(item3.getTotalLength() + "us");
		mpre_main.setText(item3.getPrePath() + "us");
		mpost_main.setText(item3.getPostPath() + "us");
		mpath_number.setText(item3.getNonPath() + "");
		
		if(item3.getACI()==0) {
			ACI.setText(item3.getACI() + "");
			ACI.setTextColor(Color.BLACK);
		} else {
			ACI.setText(item3.getACI() + "");
			ACI.setTextColor(Color.RED);
		}
		if(item3.getCCI()==0) {
			CCI.setText(item3.getCCI() + "");
			CCI.setTextColor(Color.BLACK);
		} else {
			CCI.setText(item3.getCCI() + "");
			CCI.setTextColor(Color.RED);
		}
		if(item3.getSFI()==0) {
			SFI.setText(item3.getSFI() + "");
			SFI.setTextColor(Color.BLACK);
		} else {
			SFI.setText(item3.getSFI() + "");
			SFI.setTextColor(Color.RED);
		}
	}

	public void updateUI5() {
	}

	/**
	 * A packet with lock 0 paints the mode labels red and collapses every signal range and
	 * threshold to 0. A locked packet paints them black and, only when its frequency equals
	 * currentFp, restores the ranges and draws the readings with their margins over the
	 * thresholds.
	 */
	public void updateUI1() {
		Log.d("updateValue", "00");
		if (item.getLock() == 0) {// 没有锁频
			// These table lookups sit outside the try below, so an index beyond a table's length
			// is not caught in this branch.
			mQAMText.setText(Constant.QAM[item.getQAM()] + "");
			mQAMText.setTextColor(Color.RED);

			mFECText.setText(Constant.FEC[item.getFEC()] + "");
			mFECText.setTextColor(Color.RED);

			mPNText.setText(Constant.PN[item.getPN()] + "");
			mPNText.setTextColor(Color.RED);

			mTIText.setText(Constant.TI[item.getTI()] + "");
			mTIText.setTextColor(Color.RED);

			mIntensitySignal.setMinSignalValue(0F);
			mIntensitySignal.setMaxSignalValue(0F);
			mQualitySignal.setMinSignalValue(0F);
			mQualitySignal.setMaxSignalValue(0F);
			mMERSignal.setMinSignalValue(0F);
			mMERSignal.setMaxSignalValue(0F);

			mIntensitySignal.setThresholdValue(0) ;
			mQualitySignal.setThresholdValue(0);
			mMERSignal.setThresholdValue(0);

		} else {// 锁频
			mQAMText.setTextColor(Color.BLACK);
			mFECText.setTextColor(Color.BLACK);
			mPNText.setTextColor(Color.BLACK);
			mTIText.setTextColor(Color.BLACK);
			Log.d("updateValue", "01");
			if (item != null) {
			}
			
			
			// A packet for another frequency stops after the colour change, so a late reply for
			// the previous frequency does not overwrite the new one's readings.
			if (item.getFp().equals(currentFp)) {// 是否是当前频段
				
				Log.d("updateValue", "02");
				// Restores the ranges that a previous unlocked packet set to 0..0.
				initSignalViews();
				Log.d("updateValue", "03");
				try {
					mQAMText.setText(Constant.QAM[item.getQAM()] + "");
					mFECText.setText(Constant.FEC[item.getFEC()] + "");
					mPNText.setText(Constant.PN[item.getPN()] + "");
					mTIText.setText(Constant.TI[item.getTI()] + "");

					// The threshold lookup needs numbers, so each label is parsed: an entry such
					// as 64QAM splits to 64, FEC is read as a float, and PN and TI as integers. A
					// label that fails to parse jumps to the catch, leaving the texts set above
					// but no readings.
					int QAMMode = Integer.parseInt(Constant.QAM[item.getQAM()].split("QAM")[0]);
					float fec = Float.parseFloat(Constant.FEC[item.getFEC()]);
					int PN = Integer.parseInt(Constant.PN[item.getPN()]);
					int TI = Integer.parseInt(Constant.TI[item.getTI()]);

					Threshold th = table.getCurrentThresholdByMode(false, QAMMode, fec, PN, TI);

					// Unit 0 keeps the raw intensity and lowers the intensity threshold by
					// distance; other units keep the threshold and raise the reading by distance.
					// With a threshold of 40 and a reading of -60, unit 0 compares -60 with -67
					// and the other unit compares 47 with 40, both giving a margin of 7.0 dB.
					if (preferences.getUnit() == 0) {
						BigDecimal bd = new BigDecimal(item.getMER());
						if (item.getINP() == 1) {// 有信号
							mIntensitySignal.setSignalValue(item.getIntensity());
						} else {// 无信号 读取intense1
							mIntensitySignal.setSignalValue(item.getIntensity1());
						}

						mQualitySignal.setSignalValue(item.getSNR());
						// MER is rounded half-up to two decimals before display, so 25.456 becomes
						// 25.46.
						mMERSignal.setSignalValue(bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());

						mIntensitySignal.setThresholdValue(th.getIntensityThreshold()-(int)distance);
						mQualitySignal.setThresholdValue(th.getQualityThreshold());
						mMERSignal.setThresholdValue(th.getMerThreshold());

						// Each margin is the reading minus its threshold as the view now holds
						// them, rounded half-up to one decimal and shown in dB; a reading below
						// its threshold gives a negative margin.
						BigDecimal bd1 = new BigDecimal(mIntensitySignal.getSignalValue()
								- mIntensitySignal.getThresholdValue());
						mIntensityText.setText(bd1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "dB");
						mIntensityText.setTextColor(Color.BLACK);
						BigDecimal bd2 = new BigDecimal(mQualitySignal.getSignalValue()
								- mQualitySignal.getThresholdValue());
						mQualityText.setText(bd2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "dB");
						mQualityText.setTextColor(Color.BLACK);
						BigDecimal bd3 = new BigDecimal(mMERSignal.getSignalValue()
								- mMERSignal.getThresholdValue());
						mMERText.setText(bd3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "dB");
						mMERText.setTextColor(Color.BLACK);
					} else {
						if (item.getINP() == 1) {// 有信号
							mIntensitySignal.setSignalValue(item.getIntensity()+distance);
						} else {// 无信号 读取inten1
							mIntensitySignal.setSignalValue(item.getIntensity1()+distance);
						}

						mQualitySignal.setSignalValue(item.getSNR());

						BigDecimal bd = new BigDecimal(item.getMER());

						mMERSignal.setSignalValue(bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());

						mIntensitySignal.setThresholdValue(th.getIntensityThreshold());
						mQualitySignal.setThresholdValue(th.getQualityThreshold());
						mMERSignal.setThresholdValue(th.getMerThreshold());

						BigDecimal bd1 = new BigDecimal(mIntensitySignal.getSignalValue()
								- mIntensitySignal.getThresholdValue());
						mIntensityText.setText(bd1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "dB");
						mIntensityText.setTextColor(Color.BLACK);

						BigDecimal bd2 = new BigDecimal(mQualitySignal.getSignalValue()
								- mQualitySignal.getThresholdValue());
						mQualityText.setText(bd2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "dB");
						mQualityText.setTextColor(Color.BLACK);
						BigDecimal bd3 = new BigDecimal(mMERSignal.getSignalValue()
								- mMERSignal.getThresholdValue());
						mMERText.setText(bd3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "dB");
						mMERText.setTextColor(Color.BLACK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("updateValue", "10");
			}
		}
	}
	
	public void updateUI2 () {
		// The bit rate is scaled by 10^-3 and shown to three decimals, so 25850 becomes 25.850
		// MS/s.
		BigDecimal bdf = new BigDecimal(item2.getBitRate() * Math.pow(10, -3));
		
		// When both error-rate parts are 0, a fixed text is shown; otherwise the parts are joined
		// around E, so up 3 and down -6 show as 3E-6.
		if (item2.getUp()==0&&item2.getDown()==0) {
			mber.setText("1.09E-10");
		} else {
			mber.setText(item2.getUp()+ "E" + item2.getDown()+"");
		}
		// The offset is shown with 4 added, so -2 appears as 2K.
		moffset.setText(""+(item2.getOffset()+4)+"K");
		mbitrate.setText(bdf.setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString() + "MS/s");
		
		
		mRoundProgressBar1.setProgress(item2.getSingleQua());
		mRoundProgressBar2.setProgress(item2.getSingleInt());
	}
	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Passes the latest basic packet, which is null until one has arrived, to the settings
		// screen; its reply returns under request code 1.
		case R.id.tv_bottom_tab01:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			Log.d("item", "从measureactivity传到参数设置的数据是：" + item);
			intent.setClass(this, ParamSettingActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		// Same hand-off for the frequency change screen, with its reply under request code 2.
		case R.id.tv_bottom_tab02:
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("item", item);
			Log.d("item", "从measureactivity传到更换频点的数据是：" + item);
			Intent intent1 = new Intent(this, ChangeFrequencyPointActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);// 指定Activity跳转标记
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 2);
			break;
		case R.id.tv_bottom_tab03:
			creatDialog();
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A RESULT_OK reply replaces item and asks for a basic packet on tab 1; the explicit
			// getSendData covers the case where tab 1 is already current and TabHost sends no
			// tab-change callback. Any other result leaves item as it was.
			if (resultCode == RESULT_OK) {
				item = (FPItem) data.getSerializableExtra("item");
				Log.d("item", "接收回来的数据是0" + item);
				tabHost.setCurrentTab(1);
				thread.getSendData();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				item = (FPItem) data.getSerializableExtra("item");
				Log.d("item", "接收回来的数据是1" + item);
				// Only the frequency change reply swaps a missing item for an empty FPItem.
				if (item == null)
					item = new FPItem();
				Log.d("item", "接收回来的数据是2" + item);
				tabHost.setCurrentTab(1);
				thread.getSendData();
			}
			break;
		default:
			break;
		}
	}

	private void creatNotSupportedDialog() {
		// The OK button returns to tab 1, and that tab switch runs the basic-packet request in the
		// tab listener.
		new AlertDialog.Builder(this).setMessage("您使用的是BXT-01TA场强仪不支持信道和误码测试").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tabHost.setCurrentTab(1);
			}
		}).show();
	}

	private void creatDialog() {
		// YES exits through the application object, while NO only closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定退出app?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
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
	 * Each connection builds a new MainThread with the current handler and the intent's fp rather
	 * than currentFp, so after a rebind the thread starts on the frequency the activity was opened
	 * with.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BluetoothBinder binder = (BluetoothBinder) service;
			bluetoothService = binder.getService();
			bound = true;
			thread = new MainThread(MeasureFrequencyActivity.this, mHandler, fp, bluetoothService);
			thread.start();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A lost connection clears bound, so onStop skips unbindService, and it interrupts a
			// thread that is still alive.
			bound = false;
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}

	};
	private BluetoothService bluetoothService;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms to exit: the first shows a toast and stores the
		// time, a second press inside that window calls exit, and either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				MyAppalication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows the meter's battery level, read from the FPItem the settings screen passed in, as a
 * percentage. Tapping the title reopens the settings screen with the same item and finishes. The
 * level is read once in onCreate and does not change while the screen is open.
 */
package com.syvorix.detector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvorix.dectector.R;
import com.syvorix.detector.domain.FPItem;

/**
 * 电量界面，显示场强仪的电池电量
 */
public class ElectricQuantity extends BaseActivity implements View.OnClickListener {

	/** 标题（点击返回参数设置界面）、电量显示 */
	private TextView titleView, batteryView;
	/** 参数设置界面传来的item，电量取自其中 */
	private FPItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricquantity);
		//接收打包传来的item
		item = (FPItem) getIntent().getSerializableExtra("item");
		// Without an extra, a fresh FPItem supplies the shown level and is also what the title tap
		// passes back.
		if(item == null)item = new FPItem();
		titleView = (TextView) findViewById(R.id.activity_electricquantity_title);
		batteryView = (TextView) findViewById(R.id.display_battery);
		titleView.setOnClickListener(this);
		//显示场强仪的电量百分比
		batteryView.setText(item.getBattery() + "%");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.activity_electricquantity_title://退回参数设置界面ParamSettingActivity
				Intent intent = new Intent(ElectricQuantity.this, ParamSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}
}

/*
 * Offers the first-use choice between typing frequency points in and scanning a range for them,
 * and each choice opens its own screen. Both of those screens save points to the shared store and
 * go on to selection. This chooser saves nothing and keeps no state of its own.
 */
package com.syvorix.detector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvorix.dectector.R;

/**
 * 第一次登录设置界面：手动设置频点或扫描频点
 */
public class FirstLoginSettingActivity extends BaseActivity implements View.OnClickListener {

	/** 设置频点、扫描频点 */
	private TextView fpSetting, scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login_setting);
		fpSetting = (TextView) findViewById(R.id.activity_first_login_fpsetting);
		scan = (TextView) findViewById(R.id.activity_first_login_scan);
		fpSetting.setOnClickListener(this);
		scan.setOnClickListener(this);
	}

	/**
	 * Stays open beneath the next screen, so that screen's cancel comes back here.
	 */
	@Override
	public void onClick(View v) {
		// Clicks from any other view fall to default and are ignored.
		switch (v.getId()) {
		case R.id.activity_first_login_fpsetting:
			startActivity(new Intent(this, FrequencyPointActivity.class));
			break;
		case R.id.activity_first_login_scan:
			startActivity(new Intent(this, FrequencyScanActivity.class));
			break;
		default:
			break;
		}
	}
}

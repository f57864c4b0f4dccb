/*
 * Shows the app name and installed version, then on back reopens the parameter settings screen
 * with the same FPItem it received and closes itself. The item is only carried through and never
 * changed here, so the settings screen gets back exactly what it sent.
 */
package com.syvorix.detector.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syvorix.dectector.R;
import com.syvorix.detector.domain.FPItem;

/**
 * 关于界面，显示应用名称和版本号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/** 应用名称及版本号、返回按钮 */
	private TextView titleView, backView;
	/** 参数设置界面传来的item，返回时带回 */
	private FPItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		item = (FPItem) getIntent().getSerializableExtra("item");
		// A missing "item" extra is replaced by a new FPItem, so the back tap never passes null on
		// to the settings screen.
		if(item == null)item = new FPItem();
		titleView = (TextView) findViewById(R.id.activity_about_title);
		backView = (TextView) findViewById(R.id.activity_about_back);
		backView.setOnClickListener(this);
		//从包信息读取版本号
		String verName = "";
		try {
			// If the package lookup fails, verName stays empty and the title ends in a bare "V".
			verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVerName", e.getMessage());
		}
		titleView.setText(getString(R.string.app_name) + "\n版本号：V" + verName);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.activity_about_back://退回参数设置界面ParamSettingActivity
				Intent intent = new Intent(AboutActivity.this, ParamSettingActivity.class);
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

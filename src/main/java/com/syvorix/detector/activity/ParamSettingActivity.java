/*
 * Shows the parameter settings menu for the FPItem received under the "item" extra, or for a new
 * FPItem if none was sent. Each menu entry starts another screen and finishes this one. The
 * threshold, unit, battery and about screens get the same item under "item", but the frequency
 * point screen gets no extras. The back entry hands the item to the caller as a RESULT_OK result
 * instead of starting a screen, and the hardware Back key asks whether to quit the whole app.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvorix.dectector.R;
import com.syvorix.detector.domain.FPItem;

/**
 * 参数设置界面，可以设置频率点、门限值、单位、关于等
 */
public class ParamSettingActivity extends Activity implements View.OnClickListener {

    /** 所有参数信息 */
    private FPItem item;
    /** 各设置项视图 */
    private TextView frequencyPointView, thresholdView, unitView, electricquantityView,aboutView, backView;
    /**
     * The fallback FPItem means item is never null, so every putSerializable call in onClick has
     * an object to pack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_setting);
        //接收打包传来的item
        item = (FPItem) getIntent().getSerializableExtra("item");
        //如果为空，新建一个item
        if(item == null)item = new FPItem();
        // The findViewById casts assume each of these ids is a TextView in activity_param_setting,
        // and each view gets a listener below.
        frequencyPointView = (TextView) findViewById(R.id.param_setting_frequency_point);
        thresholdView = (TextView) findViewById(R.id.param_setting_threshold);
        unitView = (TextView) findViewById(R.id.param_setting_unit);
        backView = (TextView) findViewById(R.id.param_setting_back);
        aboutView = (TextView) findViewById(R.id.param_setting_about);
        electricquantityView = (TextView) findViewById(R.id.param_setting_electricquantity);

        frequencyPointView.setOnClickListener(this);
        thresholdView.setOnClickListener(this);
        unitView.setOnClickListener(this);
        backView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        electricquantityView.setOnClickListener(this);

        // Registering with MyAppalication lets its exit() close this screen along with every other
        // registered activity.
        MyAppalication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Every navigation case finishes this screen after starting the next one. The target
        // screens return by starting a new ParamSettingActivity with the item, as
        // ThresholdActivity and UnitActivity do on cancel.
        switch(v.getId()) {
            case R.id.param_setting_frequency_point:
                //跳转至频率点活动FrequencyPointActivity
                Intent intent1 = new Intent(ParamSettingActivity.this, FrequencyPointActivity.class);
                // FrequencyPointActivity is started without the item, so any item it works on does
                // not come from this screen.
                startActivity(intent1);
                finish();
                break;
            case R.id.param_setting_threshold:
                //跳转至门限值活动ThresholdActivity
                Intent intent2 = new Intent(ParamSettingActivity.this, ThresholdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intent2.putExtras(bundle);
                startActivity(intent2);
                finish();
                break;
            case R.id.param_setting_unit:
                //跳转至单位活动UnitActivity
                Intent intent3 = new Intent(ParamSettingActivity.this, UnitActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("item", item);
                intent3.putExtras(bundle2);
                startActivity(intent3);
                finish();
                break;
            case R.id.param_setting_electricquantity:
                //跳转至电量活动ElectricQuantity
                Intent intent5 = new Intent(ParamSettingActivity.this, ElectricQuantity.class);
                Bundle bundlee = new Bundle();
                bundlee.putSerializable("item", item);
                intent5.putExtras(bundlee);
                startActivity(intent5);
                finish();
                break;
            case R.id.param_setting_about:
                //跳转至关于活动AboutActivity
                Intent intent4 = new Intent(ParamSettingActivity.this, AboutActivity.class);
                Bundle bundlee2 = new Bundle();
                bundlee2.putSerializable("item", item);
                intent4.putExtras(bundlee2);
                startActivity(intent4);
                finish();
                break;
            // This only has an effect on a caller that started this screen with
            // startActivityForResult. The item is returned exactly as it arrived, because nothing
            // on this screen changes it.
            case R.id.param_setting_back:
                //返回实时界面
                Intent intent = new Intent();
                Bundle bundlee3 = new Bundle();
                bundlee3.putSerializable("item", item);
                intent.putExtras(bundlee3);
                // The result has to be set before finish() so that it is delivered to the caller.
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Shows the quit dialog on Back and keeps the screen open until the user answers it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The check uses the event's own key code rather than the keyCode argument. Returning true
        // consumes Back, so the default handling never finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            creatDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void creatDialog(){
        new AlertDialog.Builder(this).setMessage("确定退出app?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Registered activities are closed first, and then System.exit(0) ends the
                        // process.
                        MyAppalication.getInstance().exit();
                        System.exit(0);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}

/*
 * Edits the quality, field-strength and MER thresholds for the transmission mode described by the
 * received FPItem. Each mode index is first clamped into its Constant table so it can label the
 * screen. Numeric mode values are parsed from those labels and used to fetch the current or
 * default Threshold from ThresholdTable. Field strength is kept in dBuV, but when the unit
 * preference is 0 it is shown and entered in dBm, offset by 107. Confirm stores one
 * comma-separated record through Preferences and saves it, and cancel reopens ParamSettingActivity
 * with the item.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.constant.Threshold;
import com.syvorix.detector.constant.ThresholdTable;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.util.Preferences;
import com.syvorix.detector.util.StringUtil;

/**
 * 门限值设置界面
 */
public class ThresholdActivity extends Activity implements View.OnClickListener {

    /** 取消、确认、恢复默认按钮 */
    private TextView cancel, confirm, defaultView;
    /** 质量、场强、MER */
    private EditText quality, intensity, mer;
    /** 质量、场强、MER后面的单位标志 */
    private TextView qualityUnit, intensityUnit, merUnit;
    /** text1、text2、text3、text4、text5 分别显示CW、QAM、FEC、PN、TI */
    private TextView text1, text2, text3, text4, text5;
    /** 全部参数存储文件读取类 */
    private Preferences preferences;
    /**
     * threshold is filled from the table in onCreate, and defaultThreshold only when the default
     * button is pressed.
     */
    private Threshold threshold;
    private Threshold defaultThreshold;
    /** 频率点参数 */
    private FPItem item;

    public static final String defaultQuality = "33", defaultIntensity = "33", defaultMER = "33";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threshold);
        //读取FPItem对象
        item = (FPItem) getIntent().getSerializableExtra("item");
        if(item == null)item = new FPItem();
        //获得preferences文件读写类
        preferences = Preferences.getInstance(this);
        //从xml获取id，初始化控件
        quality = (EditText) findViewById(R.id.activity_threshold_quality_editview);
        intensity = (EditText) findViewById(R.id.activity_threshold_intensity_editview);
        mer = (EditText) findViewById(R.id.activity_threshold_mer_editview);
        defaultView = (TextView) findViewById(R.id.activity_threshold_default);
        confirm = (TextView) findViewById(R.id.activity_threshold_confirm);
        cancel = (TextView) findViewById(R.id.activity_threshold_cancel);
        text1 = (TextView)findViewById(R.id.activity_threshold_text1);
        text2 = (TextView)findViewById(R.id.activity_threshold_text2);
        text3 = (TextView)findViewById(R.id.activity_threshold_text3);
        text4 = (TextView)findViewById(R.id.activity_threshold_text4);
        text5 = (TextView)findViewById(R.id.activity_threshold_text5);
        qualityUnit = (TextView) findViewById(R.id.activity_threshold_quality_textview_unit);
        intensityUnit = (TextView) findViewById(R.id.activity_threshold_intensity_textview_unit);
        merUnit = (TextView) findViewById(R.id.activity_threshold_mer_textview_unit);

        MyAppalication.getInstance().addActivity(this);

        //根据用户所选单位，决定显示dBm或dBuv
        if(preferences.getUnit() == 0) {
            intensityUnit.setText("dBm");
        } else {
            intensityUnit.setText("dBuv");
        }
        //存储安全处理，越界时置为0
        if(item.getCW() >= Constant.CW.length || item.getCW() < 0) item.setCW(0);
        if(item.getQAM() >= Constant.QAM.length || item.getQAM() < 0) item.setQAM(0);
        if(item.getFEC() >= Constant.FEC.length || item.getFEC() < 0) item.setFEC(0);
        if(item.getPN() >= Constant.PN.length || item.getPN() < 0) item.setPN(0);
        if(item.getTI() >= Constant.TI.length || item.getTI() < 0) item.setTI(0);
        //根据Constant中的对应值，为各个项目设置text
        text1.setText("载波模式：" + Constant.CW[item.getCW()]);
        text2.setText("调制模式：" + Constant.QAM[item.getQAM()]);
        text3.setText("调制码率：" + Constant.FEC[item.getFEC()]);
        text4.setText("保护间隔：" + Constant.PN[item.getPN()]);
        text5.setText("时域交织：" + Constant.TI[item.getTI()]);

        defaultView.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // A mode value stays 0 if parsing fails. Because one try covers all four parses, one
        // failure also leaves the values after it at 0.
        int modeOfQAM = 0, modeOfPN = 0, modeOfTI = 0;
        float modeOfFEC = 0;
        try {
            //根据用户配置的各项参数获取当前模式
            modeOfQAM = Integer.parseInt((Constant.QAM[item.getQAM()]).split("QAM")[0]);
            modeOfFEC = Float.parseFloat(Constant.FEC[item.getFEC()]);
            modeOfPN = Integer.parseInt(Constant.PN[item.getPN()]);
            modeOfTI = Integer.parseInt(Constant.TI[item.getTI()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //根据当前模式，从ThresholdTable获取该模式下的门限值
        threshold = ThresholdTable.getInstance(this).getCurrentThresholdByMode(false, modeOfQAM, modeOfFEC, modeOfPN, modeOfTI);
        quality.setText(threshold.getQualityThreshold()+"");
        //根据选择的单位，dbm或dbuV，设置门限值
        if(preferences.getUnit() == 0) {
            // Subtracting 107 turns the stored dBuV value into dBm, so a stored 60 is shown as
            // -47.
            intensity.setText(threshold.getIntensityThreshold()-107 + "");
        } else {
            intensity.setText(threshold.getIntensityThreshold() + "");
        }
        mer.setText(threshold.getMerThreshold()+"");

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.activity_threshold_confirm:
                //输入信息安全处理
                if(quality.getText() != null && StringUtil.isNumeric(quality.getText().toString())
                        && intensity.getText() != null && intensity.getText().toString().matches("-?[0-9]+")
                        && mer.getText() != null && StringUtil.isNumeric(mer.getText().toString())){
                    //获得读取的intensity数据，单位为dBm时需加上107换算为dBuv
                    int intensity2 = Integer.parseInt(intensity.getText().toString()) + (preferences.getUnit() == 0 ? 107 : 0);
                    //根据读取的值，创建新的门限
                    String threshold1 = item.getCW()+","+item.getQAM()+","+item.getFEC()+","+item.getPN()+","+item.getTI()+","
                            +quality.getText().toString()+","+intensity2+","+mer.getText().toString();
                    //保存新的门限值到preferences文件中
                    preferences.setThreshold(threshold1);
                    Toast.makeText(this, "门限值设置成功", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this, "门限值设置不成功", Toast.LENGTH_LONG).show();
                }
                // Preferences are saved on both success and failure. The screen then finishes
                // without starting ParamSettingActivity.
                preferences.doSavePrefs();
                finish();
                break;
            // The item goes back with any index the clamps in onCreate reset to 0.
            case R.id.activity_threshold_cancel://退回参数设置界面ParamSettingActivity
                Intent intent = new Intent(ThresholdActivity.this, ParamSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.activity_threshold_default://门限值恢复成默认值
                // The mode values are derived exactly as in onCreate. This branch only refills the
                // fields, and nothing is stored until confirm is pressed.
                int modeOfQAM = 0, modeOfPN = 0, modeOfTI = 0;
                float modeOfFEC = 0;
                try {
                    modeOfQAM = Integer.parseInt((Constant.QAM[item.getQAM()]).split("QAM")[0]);
                    modeOfFEC = Float.parseFloat(Constant.FEC[item.getFEC()]);
                    modeOfPN = Integer.parseInt(Constant.PN[item.getPN()]);
                    modeOfTI = Integer.parseInt(Constant.TI[item.getTI()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                defaultThreshold = ThresholdTable.getInstance(this).getDefaultThresholdByMode(false, modeOfQAM, modeOfFEC, modeOfPN, modeOfTI);
                quality.setText(defaultThreshold.getQualityThreshold()+"");
                //单位dbm与dbuv的转化与以上程序相同
                if(preferences.getUnit() == 0) {
                    // The same 107 offset as in onCreate applies, so default and current values
                    // are shown in the same unit.
                    intensity.setText((defaultThreshold.getIntensityThreshold()-107) + "");
                } else {
                    intensity.setText(defaultThreshold.getIntensityThreshold() + "");
                }
                mer.setText(defaultThreshold.getMerThreshold()+"");
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and replaced by the quit dialog.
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
                        // Here YES only calls exit() on the application object, with no
                        // System.exit afterwards.
                        MyAppalication.getInstance().exit();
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

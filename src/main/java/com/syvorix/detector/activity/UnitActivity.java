/*
 * Lets the user choose the field-strength unit, stored through Preferences as 0 for dBm and 1 for
 * dBuV. ThresholdActivity reads this value to decide how field strength is shown and entered. The
 * radio group is preselected from the stored value, and any value other than 0 selects dBuV.
 * Confirm saves the choice and finishes, while cancel reopens ParamSettingActivity with the
 * received item.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvorix.dectector.R;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.util.Preferences;

/**
 * 单位设置界面，用于选择dBm或dBuV
 */
public class UnitActivity extends Activity implements View.OnClickListener {

    private RadioGroup group;
    private TextView confirm, cancel;
    /** 参数存储文件读写类 */
    private Preferences preferences;
    /**
     * The item is not used on this screen itself. It is kept only so that cancel can hand it back
     * to ParamSettingActivity.
     */
    private FPItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        preferences = Preferences.getInstance(this);
        confirm = (TextView) findViewById(R.id.unit_confirm);
        cancel = (TextView) findViewById(R.id.unit_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        item = (FPItem) getIntent().getSerializableExtra("item");
        if(item == null)item = new FPItem();
        MyAppalication.getInstance().addActivity(this);
        //单位选择RadioGroup单选框
        group = (RadioGroup) findViewById(R.id.activity_unit_group);
        //根据prefences文件内的信息，设置选择框的默认值，dbm或dbuV
        if(preferences.getUnit() == 0){
            group.check(R.id.activity_unit_dbm);
        }
        else{
            group.check(R.id.activity_unit_dbuv);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.unit_confirm:
                // If neither button is checked, the unit stays as it was, but doSavePrefs still
                // runs.
                if(group.getCheckedRadioButtonId() == R.id.activity_unit_dbm) preferences.setUnit(0);
                else if(group.getCheckedRadioButtonId() == R.id.activity_unit_dbuv) preferences.setUnit(1);
                preferences.doSavePrefs();
                // Confirm finishes without starting ParamSettingActivity, unlike cancel.
                finish();
                break;
            case R.id.unit_cancel:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                // setClass sets the target after the extras have been attached, so this works the
                // same as building the Intent with the class.
                intent.setClass(UnitActivity.this, ParamSettingActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the quit dialog rather than finishing this screen.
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
                        MyAppalication.getInstance().exit();
                        // exit() closes the registered activities, and System.exit(0) then ends
                        // the process.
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

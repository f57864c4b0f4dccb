/*
 * Abstract base activity that registers each subclass instance with the MyAppalication singleton
 * when onCreate runs, so the singleton's exit() can reach it, and turns the back key into a
 * confirmation dialog instead of closing the screen.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;

/**
 * 顶层activity
 * 
 */
public abstract class BaseActivity extends Activity {

    public GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	MyAppalication.getInstance().addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keyCode argument is not used; the event's own key code decides. Returning true
        // consumes back so the default finish never runs, while any other key goes to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            creatDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出提示，确定后关闭所有已注册的界面
     */
    private void creatDialog() {
        new AlertDialog.Builder(this).setMessage("确定退出app?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

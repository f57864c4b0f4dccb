package com.syvorix.detector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;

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
}

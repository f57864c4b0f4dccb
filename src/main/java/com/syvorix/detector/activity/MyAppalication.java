/*
 * Keeps a process-wide singleton and a list of registered activities, so exit can finish them all
 * at once. instance is set in onCreate, so getInstance returns null before the application object
 * is created.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序类，记录打开的界面，退出时统一关闭
 */
public class MyAppalication extends Application {

	private static MyAppalication instance;
	/** 已注册的界面 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyAppalication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有已注册的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

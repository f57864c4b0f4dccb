/*
 * Keeps one process-wide copy of the detector settings, read from the private "DVBPrefs"
 * shared-preferences file when the instance is first built. Setters change memory only.
 * doSavePrefs writes all six values back, and doLoadPrefs re-reads them, which discards any
 * unsaved changes.
 */
package com.syvorix.detector.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private SharedPreferences mPrefs;
	private Context m_Context;
	/**
	 * Created lazily by getInstance. It holds the application context rather than the caller's
	 * context.
	 */
	private static Preferences m_stInstance;

	private String frequencyPointList;

	private int unit;

	private String quality;

	private String intensity;

	private String mer;

	private String threshold;

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getMer() {
		return mer;
	}

	public void setMer(String mer) {
		this.mer = mer;
	}

	public String getIntensity() {
		return intensity;
	}

	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getFrequencyPointList() {
		return frequencyPointList;
	}

	public void setFrequencyPointList(String frequencyPointList) {
		this.frequencyPointList = frequencyPointList;
	}

	/**
	 * Synchronized so that two racing first calls cannot build two instances. Later calls ignore
	 * _CTX and return the existing instance.
	 */
	public static synchronized Preferences getInstance(Context _CTX) {
		if (null == m_stInstance) {
			m_stInstance = new Preferences(_CTX);
		}
		return m_stInstance;
	}

	private Preferences(Context _CTX) {
		m_Context = _CTX.getApplicationContext();
		doLoadPrefs();
	}

	/**
	 * 将所有已保存的设设置加载出来
	 */
	public void doLoadPrefs() {
		// Defaults when a key is absent: an empty point list and threshold, unit 0, and "33" for
		// quality, intensity and mer.
		mPrefs = m_Context.getSharedPreferences("DVBPrefs", Context.MODE_PRIVATE);
		frequencyPointList = mPrefs.getString("frequencyPointList", "");
		unit = mPrefs.getInt("unit", 0);
		quality = mPrefs.getString("quality", "33");
		intensity = mPrefs.getString("intensity", "33");
		mer = mPrefs.getString("mer", "33");
		threshold = mPrefs.getString("threshold", "");
	}

	/**
	 * 将所有设置数据存储起来
	 */
	public void doSavePrefs() {
		if (mPrefs != null) {
			SharedPreferences.Editor prefEditor = mPrefs.edit();
			prefEditor.putString("frequencyPointList", frequencyPointList);
			prefEditor.putInt("unit", unit);
			prefEditor.putString("quality", quality);
			prefEditor.putString("intensity", intensity);
			prefEditor.putString("mer", mer);
			prefEditor.putString("threshold", threshold);
			// commit writes synchronously and blocks the calling thread until the file is written.
			prefEditor.commit();
		}
	}
}

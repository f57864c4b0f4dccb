/*
 * Builds a list of Threshold rows from seven built-in defaults plus, when preferences hold one, a
 * user row decoded from a comma-separated string of label indices. Lookups match on QAM, fec, PN
 * and TI and prefer a custom row. When nothing matches they fall back to a new row with the
 * DEFAULT limits. getInstance rebuilds the table on every call, so rows added by modifyThreshold
 * live only as long as that instance.
 */
package com.syvorix.detector.constant;

import android.content.Context;

import com.syvorix.detector.util.Preferences;

import java.util.ArrayList;

/**
 * 参考阈值表
 * 
 */
public class ThresholdTable {

	private static ThresholdTable thresholdTable;

	/** 默认或者自定义阈值 */
	private ArrayList<Threshold> table = new ArrayList<Threshold>();

	/**
	 * boolean 是否多载波<br>
	 * int 星座图样4-4正交 16 16正交 32 32正交 64 64正交<br>
	 * float 内码率0.4 0.6 0.8<br>
	 * int PN序列<br>
	 * int 交织深度 240 720<br>
	 * int 场强<br>
	 * int 信号质量<br>
	 * int 星座质量 MER<br>
	 * boolean true默认阈值 false自定义
	 */
	private static final Threshold DEFAULT = new Threshold(false, 0, 0, 0, 0,
			25, 13, 21, true);

	/** 关键参数阈值设置 */
	private ThresholdTable(Context context) {
		super();

		table.add(new Threshold(true, 16, 0.4f, 945, 720, 22, 10, 13, true));
		table.add(new Threshold(false, 4, 0.8f, 595, 720, 19, 8, 12, true));
		table.add(new Threshold(true, 16, 0.6f, 945, 720, 24, 12, 16, true));
		table.add(new Threshold(false, 16, 0.8f, 595, 720, 25, 14, 21, true));
		table.add(new Threshold(true, 16, 0.8f, 420, 720, 26, 14, 21, true));
		table.add(new Threshold(true, 64, 0.6f, 420, 720, 29, 17, 22, true));
		table.add(new Threshold(false, 32, 0.8f, 595, 720, 29, 17, 25, true));
		// Any missing field, bad number, or index 0 in a label field throws, and the custom row is
		// simply not added.
		try {
			// Expected form: carrier, QAM, FEC, PN and TI indices into Constant's label arrays,
			// then quality, intensity and MER values; quality comes before intensity here, unlike
			// the constructor's order.
			String origin = Preferences.getInstance(context).getThreshold();
			if (origin != null && !"".equals(origin)) {
				String[] contents = origin.split(",");

				// CW index 2 (multi-carrier) or above counts as multi-carrier; 0 and 1 do not.
				boolean isMultiCarrier = Integer.parseInt(contents[0]) >= 2;

				int QAMMode = Integer.parseInt(Constant.QAM[Integer
						.parseInt(contents[1])].split("QAM")[0]);

				float fec = Float.parseFloat(Constant.FEC[Integer
						.parseInt(contents[2])]);

				int PN = Integer.parseInt(Constant.PN[Integer
						.parseInt(contents[3])]);

				int TI = Integer.parseInt(Constant.TI[Integer
						.parseInt(contents[4])]);

				int intensityThreshold = Integer.parseInt(contents[6]);
				int qualityThreshold = Integer.parseInt(contents[5]);
				int merThreshold = Integer.parseInt(contents[7]);
				boolean isDefaultValue = false;
				table.add(new Threshold(isMultiCarrier, QAMMode, fec, PN, TI,
						intensityThreshold, qualityThreshold, merThreshold,
						isDefaultValue));
			}
		} catch (Exception e) {
		}

	}

	public static synchronized ThresholdTable getInstance(Context context) {
		thresholdTable = new ThresholdTable(context);
		return thresholdTable;
	}

	/** 得到指定参数的设定阈值/默认阈值 */
	public Threshold getCurrentThresholdByMode(boolean isMultiCarrier,
			int QAMMode, float fec, int PN, int TI) {
		Threshold result = null;
		// isMultiCarrier is not compared. A custom row stops the loop at once, while a default row
		// is kept and the search goes on, so the last matching default wins when no custom row
		// follows.
		for (Threshold value : table) {
			if (value.getQAMMode() == QAMMode && value.getFec() == fec
					&& value.getPN() == PN && value.getTI() == TI) {
				if (value.isDefaultValue()) {
					result = value;
				} else {
					result = value;
					break;
				}
			}
		}

		// For example, 64, 0.8f, 945, 720 matches no row and gets limits 25, 13, 21.
		if (result == null) {
			result = new Threshold(isMultiCarrier, QAMMode, fec, PN, TI,
					DEFAULT.getIntensityThreshold(),
					DEFAULT.getQualityThreshold(), DEFAULT.getMerThreshold(),
					true);
		}

		return result;
	}

	/** 没有对应的自定义阈值时加入新阈值 */
	public void modifyThreshold(Threshold newValue) {
		for (Threshold value : table) {
			if (value.getQAMMode() == newValue.getQAMMode()
					&& value.getFec() == newValue.getFec()
					&& value.getPN() == newValue.getPN()
					&& value.getTI() == newValue.getTI()) {
				// An existing custom row for the same mode blocks the add and is not replaced;
				// matching defaults do not block it.
				if (!value.isDefaultValue()) {
					return;
				}
			}
		}
		table.add(newValue);
	}

	/** 得到默认阈值 */
	public Threshold getDefaultThresholdByMode(boolean isMultiCarrier,
			int QAMMode, float fec, int PN, int TI) {
		Threshold result = null;
		// Custom rows are skipped, and the first matching default is returned.
		for (Threshold value : table) {
			if (value.getQAMMode() == QAMMode && value.getFec() == fec
					&& value.getPN() == PN && value.getTI() == TI
					&& value.isDefaultValue()) {
				result = value;
				break;
			}
		}

		if (result == null) {
			result = new Threshold(isMultiCarrier, QAMMode, fec, PN, TI,
					DEFAULT.getIntensityThreshold(),
					DEFAULT.getQualityThreshold(), DEFAULT.getMerThreshold(),
					true);
		}

		return result;
	}
}

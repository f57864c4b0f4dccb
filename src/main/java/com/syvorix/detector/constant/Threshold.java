/*
 * Mutable value object for one reference threshold. It holds the signal mode the threshold applies
 * to (carrier type, QAM order, inner code rate, PN, interleaving depth), the intensity, quality
 * and MER limits, and a flag that separates built-in defaults from user-set values. ThresholdTable
 * matches rows on QAM, fec, PN and TI only, and uses the flag to let a custom row win.
 */
package com.syvorix.detector.constant;

/**
 * 参考阈值
 * 
 */
public class Threshold {

	/** 调制模式 单载波/多载波 */
	private boolean isMultiCarrier;

	/** 星座图样4-4正交 16 16正交 32 32正交 64 64正交 */
	private int QAMMode;

	/** 内码率0.4 0.6 0.8 */
	private float fec;

	/** PN序列 */
	private int PN;

	/** 交织深度 240 720 */
	private int TI;

	/** 场强阈值 */
	private int intensityThreshold;

	/** 信号质量阈值 */
	private int qualityThreshold;

	/** 误码界定值 前载波 mpre 后载波 mpost */
	private int mpreThreshold;

	/**
	 * The constructor sets neither error threshold; both stay 0 until their setters are called.
	 */
	private int mpostThreshold;

	/** MER 星座质量 */
	private int merThreshold;

	/**
	 * true 默认阈值
	 * false 自定义设置的阈值
	 */
	private boolean isDefaultValue;

	public Threshold(boolean isMultiCarrier, int qAMMode, float fec, int pN,
			int tI, int intensityThreshold, int qualityThreshold,
			int merThreshold, boolean isDefaultValue) {
		super();
		this.isMultiCarrier = isMultiCarrier;
		// The capitalised fields differ in case from their parameters, so no this. prefix is
		// needed.
		QAMMode = qAMMode;
		this.fec = fec;
		PN = pN;
		TI = tI;
		this.intensityThreshold = intensityThreshold;
		this.qualityThreshold = qualityThreshold;
		this.merThreshold = merThreshold;
		this.isDefaultValue = isDefaultValue;
	}

	public boolean isMultiCarrier() {
		return isMultiCarrier;
	}

	public void setMultiCarrier(boolean isMultiCarrier) {
		this.isMultiCarrier = isMultiCarrier;
	}

	public int getQAMMode() {
		return QAMMode;
	}

	public void setQAMMode(int qAMMode) {
		QAMMode = qAMMode;
	}

	/**
	 * ThresholdTable compares this with ==, so a row matches only when both sides come from the
	 * same float literal, such as 0.6f.
	 */
	public float getFec() {
		return fec;
	}

	public void setFec(float fec) {
		this.fec = fec;
	}

	public int getPN() {
		return PN;
	}

	public void setPN(int pN) {
		PN = pN;
	}

	public int getTI() {
		return TI;
	}

	public void setTI(int tI) {
		TI = tI;
	}

	public int getIntensityThreshold() {
		return intensityThreshold;
	}

	public void setIntensityThreshold(int intensityThreshold) {
		this.intensityThreshold = intensityThreshold;
	}

	public int getQualityThreshold() {
		return qualityThreshold;
	}

	public void setQualityThreshold(int qualityThreshold) {
		this.qualityThreshold = qualityThreshold;
	}

	public int getMpreThreshold() {
		return mpreThreshold;
	}

	public void setMpreThreshold(int mpreThreshold) {
		this.mpreThreshold = mpreThreshold;
	}

	public int getMpostThreshold() {
		return mpostThreshold;
	}

	public void setMpostThreshold(int mpostThreshold) {
		this.mpostThreshold = mpostThreshold;
	}

	public int getMerThreshold() {
		return merThreshold;
	}

	public void setMerThreshold(int merThreshold) {
		this.merThreshold = merThreshold;
	}

	public boolean isDefaultValue() {
		return isDefaultValue;
	}

	/**
	 * Setting false makes ThresholdTable treat this row as a custom value that wins lookups.
	 */
	public void setDefaultValue(boolean isDefaultValue) {
		this.isDefaultValue = isDefaultValue;
	}

}

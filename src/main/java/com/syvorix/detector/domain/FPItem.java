/*
 * Serializable value object for the readings reported for one frequency point: the point as a
 * string, channel, MCU and lock values, a set of integer measurements and a float MER. Fields are
 * set and read only through plain setters and getters, with no checks or derived values. print()
 * joins them into one labelled string for logging. Because the class is Serializable, a whole
 * instance can be put into an Intent or Bundle.
 */
package com.syvorix.detector.domain;

import java.io.Serializable;

public class FPItem implements Serializable{
	private String fp;
	private int channel;
	private int MCU;
	private int lock;
	private int CW;
	private int QAM;
	private int FEC;
	private int PN;
	private int TI;
	private int SNR;
	/**
	 * MER is the only float field; every other reading is an int.
	 */
	private float MER;
	private int intensity;
	private int intensity1;
	private int quality;
	private int battery;
	private int INP;
	
	public int getINP() {
		return INP;
	}
	public void setINP(int iNP) {
		INP = iNP;
	}
	public int getIntensity1() {
		return intensity1;
	}
	public void setIntensity1(int intensity1) {
		this.intensity1 = intensity1;
	}
	public String getFp() {
		return fp;
	}
	public void setFp(String fp) {
		this.fp = fp;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getMCU() {
		return MCU;
	}
	public void setMCU(int mCU) {
		MCU = mCU;
	}
	public int getLock() {
		return lock;
	}
	public void setLock(int lock) {
		this.lock = lock;
	}
	public int getCW() {
		return CW;
	}
	public void setCW(int cW) {
		CW = cW;
	}
	public int getQAM() {
		return QAM;
	}
	public void setQAM(int qAM) {
		QAM = qAM;
	}
	public int getFEC() {
		return FEC;
	}
	public void setFEC(int fEC) {
		FEC = fEC;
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
	public int getSNR() {
		return SNR;
	}
	public void setSNR(int sNR) {
		SNR = sNR;
	}
	public float getMER() {
		return MER;
	}
	public void setMER(float mER) {
		MER = mER;
	}
	public int getIntensity() {
		return intensity;
	}
	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public int getBattery() {
		return battery;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	
	
	
	/**
	 * Fields appear in a fixed order, each as a label and a value. MER uses Java's float-to-string
	 * conversion, so 23.5f prints as "23.5" and 24f prints as "24.0".
	 */
	public String print(){
		return "fp = " + fp + ";channel = "+ channel+";" + "MCU = " +MCU + ";LOCK = " + lock + "INP="+INP+";CW="+CW+";QAM = "+QAM+";FEC = "+FEC+
				";PN="+PN+";TI="+TI+";SNR="+SNR+";MER="+MER+";intensity="+intensity+";intensity1="+intensity1+";qulity = "+quality+";battery = "+battery;
	}
}

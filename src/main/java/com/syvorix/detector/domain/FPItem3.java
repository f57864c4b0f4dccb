/*
 * Serializable record for a frequency point that adds integer fields named TotalLength, PrePath,
 * PostPath, NonPath, CCI, SFI and ACI to the fp, channel, MCU, lock and INP values. Every field
 * has a plain getter and setter with no validation. print() concatenates the fields in declaration
 * order into one labelled string for logging.
 */
package com.syvorix.detector.domain;

import java.io.Serializable;

public class FPItem3 implements Serializable{
	private String fp;//频点
	private int channel;//通道号
	private int MCU;
	private int lock;//是否锁定
	private int INP;
	private int TotalLength;
	private int PrePath;
	private int PostPath;
	private int NonPath;
	private int CCI;
	private int SFI;
	private int ACI;
	
	
	public int getINP() {
		return INP;
	}
	public void setINP(int iNP) {
		INP = iNP;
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
	public int getTotalLength() {
		return TotalLength;
	}
	public void setTotalLength(int totalLength) {
		TotalLength = totalLength;
	}
	public int getPrePath() {
		return PrePath;
	}
	public void setPrePath(int prePath) {
		PrePath = prePath;
	}
	public int getPostPath() {
		return PostPath;
	}
	public void setPostPath(int postPath) {
		PostPath = postPath;
	}
	public int getNonPath() {
		return NonPath;
	}
	public void setNonPath(int nonPath) {
		NonPath = nonPath;
	}
	public int getCCI() {
		return CCI;
	}
	public void setCCI(int cCI) {
		CCI = cCI;
	}
	public int getSFI() {
		return SFI;
	}
	public void setSFI(int sFI) {
		SFI = sFI;
	}
	public int getACI() {
		return ACI;
	}
	public void setACI(int aCI) {
		ACI = aCI;
	}
	/**
	 * An unset fp is concatenated as the text "null" and unset ints as 0, so a fresh object's
	 * output begins "fp = null;channel = 0;MCU = 0;LOCK = 0".
	 */
	public String print(){
		return "fp = " + fp + ";channel = "+ channel+";" + "MCU = " +MCU + ";LOCK = " + lock + "INP="+INP+ ";TotalLength=" + TotalLength + 
				";PrePath=" + PrePath + ";PostPath=" + PostPath + ";NonPath="+NonPath+";CCI="+CCI+";SFI="+SFI+";ACI="+ACI;
	}
	
}

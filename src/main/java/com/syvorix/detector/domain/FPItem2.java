/*
 * Serializable holder for a frequency point's fp, channel, MCU, lock and INP values, plus integer
 * fields named Offset, Up, Down, SingleQua and SingleInt and a bit rate. print() gives a one-line
 * summary for logs.
 */
package com.syvorix.detector.domain;

import java.io.Serializable;

public class FPItem2 implements Serializable{
	private String fp;
	private int channel;
	private int MCU;
	private int lock;
	private int Offset;
	private int Up;
	private int Down;
	/**
	 * Stored as a double, but the setter takes an int and the getter truncates back to int, so any
	 * value set through the setter reads back unchanged.
	 */
	private double  BitRate;
	private int SingleQua;
	private int SingleInt;
	private int INP;
	
	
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
	public int getOffset() {
		return Offset;
	}
	public void setOffset(int offset) {
		Offset = offset;
	}
	public int getUp() {
		return Up;
	}
	public void setUp(int up) {
		Up = up;
	}
	public int getDown() {
		return Down;
	}
	public void setDown(int down) {
		Down = down;
	}
	public int getBitRate() {
		return (int)BitRate;
	}
	public void setBitRate(int bitRate) {
		BitRate = bitRate;
	}
	public int getSingleQua() {
		return SingleQua;
	}
	public void setSingleQua(int singleQua) {
		SingleQua = singleQua;
	}
	public int getSingleInt() {
		return SingleInt;
	}
	public void setSingleInt(int singleInt) {
		SingleInt = singleInt;
	}
	public String print(){
		// BitRate is concatenated as a double, so a stored 1200 appears as "1200.0".
		return "fp = " + fp + ";channel = "+ channel+";" + "MCU = " +MCU + ";LOCK = " + lock + ";Offset="+Offset+";Up="+Up+";Down="+Down+
				";BitRate="+BitRate+"INP="+INP+";SingleQua="+SingleQua+";SingleInt="+SingleInt;
	}
	
	
}

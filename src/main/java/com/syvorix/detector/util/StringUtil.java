/*
 * Helpers shared by the detector screens. They persist the frequency-point list through
 * Preferences as one comma-joined string, and they check and step frequencies against two grids 8
 * apart, one starting at 115 and one at 474, both capped at 858. They also map frequency points to
 * channel numbers through Constant.FP_CHANNEL and build four-byte request frames for a channel.
 * Finally, they unpack received frames into FPItem, FPItem2 and FPItem3 by reading little-endian
 * fields at fixed offsets.
 */
package com.syvorix.detector.util;

import android.app.Activity;
import android.util.Log;

import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.domain.FPItem2;
import com.syvorix.detector.domain.FPItem3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class StringUtil {

	private static Preferences preferences;
	public static LinkedList<byte[]> list = new LinkedList<byte[]>();

	public static void saveFrequencyPointList(Activity activity, ArrayList<String> FPlist) {
		preferences = Preferences.getInstance(activity);
		String FPlistString = "";
		for (String temp : FPlist) {
			// Each entry gets a trailing comma, so ["123","131"] is stored as "123,131,". An empty
			// list stores "", which getFrequencyPointList reads back as an empty list.
			FPlistString += temp + ",";
		}
		preferences.setFrequencyPointList(FPlistString);
		preferences.doSavePrefs();
	}

	public static ArrayList<String> getFrequencyPointList(Activity activity) {
		preferences = Preferences.getInstance(activity);
		String[] list;
		ArrayList<String> FPlist;
		if ("".equals(preferences.getFrequencyPointList())) {
			FPlist = new ArrayList<String>();
		} else {
			// split drops trailing empty strings, so the final comma adds no empty entry:
			// "123,131," gives two items.
			list = preferences.getFrequencyPointList().split(",");

			FPlist = new ArrayList<String>();
			for (String temp : list) {
				FPlist.add(temp);
			}
		}
		return FPlist;
	}

	public static int getFrequencyPointNumber(Activity activity) {
		return getFrequencyPointList(activity).size();
	}

	public static boolean isFrequencyInRange(String str) {
		boolean result = false;
		if (str != null && !"".equals(str)) {
			// Only digits pass, so signs, spaces and decimals fail. The empty match is already
			// excluded by the check above.
			Pattern pattern = Pattern.compile("[0-9]*");
			if (pattern.matcher(str).matches()) {
				if (Integer.parseInt(str) >= 115 && Integer.parseInt(str) <= 858) {
					result = true;
				}
			}
		}
		return result;
	}

	public static boolean isNumeric(String str) {
		boolean result = false;
		if (str != null && !"".equals(str)) {
			Pattern pattern = Pattern.compile("[0-9]*");
			if (pattern.matcher(str).matches()) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isLegalFrequency(String str) {
		boolean result = false;
		if (isFrequencyInRange(str)) {
			int point = Integer.parseInt(str);
			// A point is legal if it lies on either grid within range. 123 passes because 123 -
			// 115 is 8, while 124 fails both tests.
			if ((point - 115) % 8 == 0 || (point - 474) % 8 == 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Rounds up to the next point of the grid for the input's band: 116 gives 123 and 475 gives
	 * 482; past the low grid's last point, 467, the next is 474. Returns null for non-numeric
	 * input or when no grid point exists up to 858.
	 */
	public static String getNextFrequency(String frequency) {
		String firstFrequency = null;
		if (isFrequencyInRange(frequency)) {
			int point = Integer.parseInt(frequency);
			if (point < 474) {
				while (point < 474 && (point - 115) % 8 != 0) {
					if (++point > 858) {
						return firstFrequency;
					}
				}
			} else if (point >= 474) {
				while ((point - 474) % 8 != 0) {
					if (++point > 858) {
						return firstFrequency;
					}
				}
			}
			firstFrequency = String.valueOf(point);
		}
		return firstFrequency;
	}

	public static int getCountFromRange(int start, int end) {
		int lowBandCount = 0;
		int highBandCount = 0;
		// Walks every integer from start to end inclusive. It counts low-grid points below 474 and
		// high-grid points from 474 up. For example, 115 to 131 counts 115, 123 and 131 to give 3,
		// and a start greater than end gives 0.
		while (start <= end) {
			if (start < 474) {
				if ((start - 115) % 8 == 0) {
					lowBandCount++;
				}
			} else {
				if (start >= 474) {
					if ((start - 474) % 8 == 0) {
						highBandCount++;
					}
				}
			}
			start++;
		}
		return lowBandCount + highBandCount;
	}

	public static FPItem transfer(byte bytes[]) {
		FPItem item = new FPItem();
		// The buffer has Constant.BYTES capacity, and put throws BufferOverflowException for a
		// longer frame. The absolute getters below read by index, so the position left by put does
		// not matter.
		ByteBuffer bb = ByteBuffer.allocate(Constant.BYTES);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(bytes);
		item.setChannel(bytes[1]);
		item.setFp(queryFP(item.getChannel()));
		// Byte 2 packs three fields in bits 0-1, bits 4-5 and bit 6. For 0x31 that gives MCU 1,
		// Lock 3 and INP 0.
		item.setMCU(bytes[2] & 0x3);
		item.setLock((bytes[2] & 0x30) >> 4);
		item.setINP((bytes[2] & 0x40) >> 6);

		item.setCW(bytes[3] & 0x3);
		item.setQAM((bytes[3] & 0x70) >> 4);

		item.setFEC(bytes[4] & 0x3);
		item.setPN((bytes[4] & 0xC) >> 2);
		item.setTI((bytes[4] & 0x30) >> 4);

		item.setSNR(bb.getInt(5));
		// Offsets 13 to 16 are read twice. They are read once as a float, rounded and adjusted by
		// queryIntensity1, and once as a short from 13 and 14, which queryIntensity looks up.
		item.setMER(bb.getFloat(9));
		item.setIntensity(queryIntensity1(bb.getFloat(13)));
		item.setIntensity1(queryIntensity(bb.getShort(13)));
		item.setQuality(bb.get(15));
		item.setBattery(bb.get(18));
		return item;
	}

	public static FPItem2 transfer2(byte bytes[]) {
		FPItem2 item = new FPItem2();
		ByteBuffer bb = ByteBuffer.allocate(Constant.BYTES);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(bytes);
		item.setChannel(bytes[1]);
		item.setFp(queryFP(item.getChannel()));
		item.setMCU(bytes[2] & 0x3);
		item.setLock((bytes[2] & 0x30) >> 4);
		item.setINP((bytes[2] & 0x80) >> 6);
		// After the header bytes 0-2, fields sit at offsets 3, 7, 9, 11, 15 and 16.
		item.setOffset(bb.getInt(3));
		item.setUp(bb.getShort(7));
		item.setDown(bb.getShort(9));
		item.setBitRate(bb.getInt(11));
		item.setSingleQua(bb.get(15));
		item.setSingleInt(bb.getShort(16));
		return item;
	}

	public static FPItem3 transfer3(byte bytes[]) {
		FPItem3 item = new FPItem3();
		ByteBuffer bb = ByteBuffer.allocate(Constant.BYTES);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(bytes);
		item.setChannel(bytes[1]);
		item.setFp(queryFP(item.getChannel()));
		item.setMCU(bytes[2] & 0x3);
		item.setLock((bytes[2] & 0x30) >> 4);
		item.setINP((bytes[2] & 0xC0) >> 6);

		// Four shorts start at offsets 3, 5, 7 and 9, followed by single bytes at 11, 12 and 13.
		item.setTotalLength(bb.getShort(3));
		item.setPrePath(bb.getShort(5));
		item.setPostPath(bb.getShort(7));
		item.setNonPath(bb.getShort(9));
		item.setACI(bb.get(11));
		item.setCCI(bb.get(12));
		item.setSFI(bb.get(13));
		return item;
	}

	public static int queryChannel(String fp) {
		int result = 0;
		try {
			int temp = Integer.parseInt(fp);
			// Returns 6 plus the index of the matching entry, so the first entry maps to channel
			// 6. An unparseable string or a value missing from the table yields 0; for an
			// unparseable string the stack trace is printed first.
			for (int i = 0; i < Constant.FP_CHANNEL.length; i++) {
				if (Constant.FP_CHANNEL[i] == temp) {
					result = 6 + i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String queryFP(int channel) {
		int channelIndex = 0;
		// Inverse of queryChannel. Channels below 6, including the 0 that queryChannel returns for
		// no match, map to the first table entry.
		if (channel < 6) {
			channelIndex = 6;
		} else {
			channelIndex = channel;
		}
		return String.valueOf(Constant.FP_CHANNEL[channelIndex - 6]);
	}

	public static int queryIntensity(int intensity) {
		// Scans Constant.INTENSITY in order. An exact match at index i gives -i - 5, and the first
		// larger entry at index i gives -i - 4, or 0 if that is index 0. A value that passes every
		// entry keeps -98. For example, a match at index 3 gives -8 and a first larger entry at
		// index 3 gives -7.
		int intensityDB = -98;
		for (int i = 0; i < Constant.INTENSITY.length; i++) {
			if (Constant.INTENSITY[i] == intensity) {
				intensityDB = -i - 5;
				break;
			}
			if (Constant.INTENSITY[i] > intensity) {
				if (i == 0) {
					intensityDB = 0;
				} else {
					intensityDB = -i - 4;
				}
				break;
			}
		}
		return intensityDB;
	}

	public static int queryIntensity1(float intensity) {
		int intensityDB = Math.round(intensity);
		Log.d("传的数据是", String.valueOf(intensityDB));

		// Values of -6 and above are returned unchanged. Below that, -23 to -96 gain 2 and every
		// other value gains 1. So -30.4 rounds to -30 and returns -28, while -22 returns -21.
		if (intensityDB < -6) {
			if ((intensityDB <= -8) & (intensityDB >= -21)) {
				intensityDB += 1;
			} else if ((intensityDB <= -23) & (intensityDB >= -96)) {
				intensityDB += 2;
			} else {
				intensityDB += 1;
			}
		}
		return intensityDB;
	}

	public static String addOne(String fp) {
		return String.valueOf(Integer.parseInt(fp) + 1);
	}

	public static byte[] getSendData(String fp) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		// Frame layout is a header byte, the channel, the channel's bitwise complement as a check
		// byte, then a trailer byte. Channel 10 gives 0x0A followed by 0xF5. getSendData2 and
		// getSendData3 differ only in their header and trailer bytes.
		bb.put((byte) 0x55);
		bb.put((byte) queryChannel(fp));
		bb.put((byte) (queryChannel(fp) ^ 0xFF));
		bb.put((byte) 0xAA);
		return bb.array();
	}

	public static byte[] getSendData2(String fp) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.put((byte) 0x56);
		bb.put((byte) queryChannel(fp));
		bb.put((byte) (queryChannel(fp) ^ 0xFF));
		bb.put((byte) 0xAB);
		return bb.array();
	}

	public static byte[] getSendData3(String fp) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.put((byte) 0x57);
		bb.put((byte) queryChannel(fp));
		bb.put((byte) (queryChannel(fp) ^ 0xFF));
		bb.put((byte) 0xAC);
		return bb.array();
	}
}

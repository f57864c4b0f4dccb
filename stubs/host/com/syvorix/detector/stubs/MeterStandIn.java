/*
 * Stand-in for the Bluetooth signal meter (the device itself is not rebuilt). It reads 4-byte
 * requests (0x55/0x56/0x57, channel, ~channel, 0xAA/0xAB/0xAC) from one stream and answers each
 * with a 20-byte frame of the same type (85/86/87) on the other, laid out the way
 * StringUtil.transfer, transfer2 and transfer3 read it, MCU 3. Which points are on air, and their
 * readings, are what the run gives it; a point not on air answers lock 0.
 */
package com.syvorix.detector.stubs;

import com.syvorix.detector.constant.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeterStandIn implements Runnable {

    /** What the meter measures on one point. */
    public static class Reading {
        public int lock = 1, inp = 1, cw = 2, qam = 5, fec = 2, pn = 1, ti = 2;
        public int snr = 30, battery = 80;
        public float mer = 28.5f;
        /** Level in dBm. */
        public float level = -50f;
        public int offset, up, down, bitRate = 24375, singleQua = 90, singleInt = 70;
        public int totalLength, prePath, postPath, nonPath, aci, cci, sfi;
    }

    private final Map<Integer, Reading> onAir = new ConcurrentHashMap<Integer, Reading>();
    private InputStream requests;
    private OutputStream replies;
    private volatile boolean stopped;

    /** Puts a point (MHz) on air with the given readings. */
    public void onAir(String fp, Reading reading) {
        onAir.put(channelOf(Integer.parseInt(fp)), reading);
    }

    public void offAir(String fp) {
        onAir.remove(channelOf(Integer.parseInt(fp)));
    }

    /** Serves requests from one stream with replies on the other, on a thread of its own. */
    public void attach(InputStream requests, OutputStream replies) {
        this.requests = requests;
        this.replies = replies;
        Thread thread = new Thread(this, "meter");
        thread.setDaemon(true);
        thread.start();
    }

    /** From now on the meter answers nothing. */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        byte[] request = new byte[4];
        int count = 0;
        while (!stopped) {
            try {
                int len = requests.read(request, count, 4 - count);
                if (len == -1 || stopped) {
                    return;
                }
                count += len;
                if (count == 4) {
                    count = 0;
                    byte[] frame = answer(request);
                    if (frame != null) {
                        replies.write(frame);
                        replies.flush();
                    }
                }
            } catch (IOException e) {
                // A piped stream reports a writer thread that has ended; a later writer goes on.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** The frame for one request, or null when the request is malformed. */
    byte[] answer(byte[] request) {
        int type = request[0] & 0xFF;
        int channel = request[1] & 0xFF;
        if (type < 0x55 || type > 0x57 || (request[2] & 0xFF) != (channel ^ 0xFF)
                || (request[3] & 0xFF) != 0xAA + type - 0x55) {
            return null;
        }
        Reading r = onAir.get(channel);
        boolean locked = r != null && r.lock != 0;
        if (r == null) {
            r = new Reading();
        }
        ByteBuffer frame = ByteBuffer.allocate(Constant.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(0, (byte) type);
        frame.put(1, (byte) channel);
        frame.put(2, (byte) (3 | (locked ? 1 << 4 : 0) | (r.inp & 1) << 6));
        if (!locked) {
            return frame.array();
        }
        if (type == 0x55) {
            frame.put(3, (byte) (r.cw | r.qam << 4));
            frame.put(4, (byte) (r.fec | r.pn << 2 | r.ti << 4));
            frame.putInt(5, r.snr);
            frame.putFloat(9, r.mer);
            if (r.inp == 1) {
                frame.putFloat(13, r.level);
            } else {
                // Meters without INP report the raw detector value of Constant.INTENSITY.
                int index = Math.max(0, Math.min(Constant.INTENSITY.length - 1, Math.round(-r.level) - 5));
                frame.putShort(13, (short) Constant.INTENSITY[index]);
            }
            frame.put(18, (byte) r.battery);
        } else if (type == 0x56) {
            frame.putInt(3, r.offset);
            frame.putShort(7, (short) r.up);
            frame.putShort(9, (short) r.down);
            frame.putInt(11, r.bitRate);
            frame.put(15, (byte) r.singleQua);
            frame.putShort(16, (short) r.singleInt);
        } else {
            frame.putShort(3, (short) r.totalLength);
            frame.putShort(5, (short) r.prePath);
            frame.putShort(7, (short) r.postPath);
            frame.putShort(9, (short) r.nonPath);
            frame.put(11, (byte) r.aci);
            frame.put(12, (byte) r.cci);
            frame.put(13, (byte) r.sfi);
        }
        return frame.array();
    }

    /** Channel numbers follow Constant.FP_CHANNEL from channel 6 on. */
    private static int channelOf(int mhz) {
        for (int i = 0; i < Constant.FP_CHANNEL.length; i++) {
            if (Constant.FP_CHANNEL[i] == mhz) {
                return 6 + i;
            }
        }
        throw new IllegalArgumentException("no channel for " + mhz + " MHz");
    }
}

/*
 * Scans from start to end one frequency at a time, writing each request to BluetoothService and
 * forwarding replies from StringUtil.list to the handler as SCAN messages. Each step waits until a
 * reply arrives or the SCAN_ACTIVITY_LIMIT sleeps have passed. StringUtil.getCountFromRange sets
 * how many steps run, getNextFrequency picks the value actually sent, and addOne advances between
 * steps. SCAN_ACTIVITY_COMPLETE goes out only when the final step finishes; cancelling, or a null
 * from getNextFrequency, ends the scan without it.
 */
package com.syvorix.detector.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.util.StringUtil;

public class FrequencyScanThread extends Thread {


    private int start;
    private int end;
    private volatile boolean stop;
    private Handler handler;
    private BluetoothService bluetoothService;
    private int readCount;
    private Activity activity;


    public FrequencyScanThread(Activity activity, Handler handler, int start, int end, BluetoothService bluetoothService) {
        this.activity = activity;
        this.handler = handler;
        this.start = start;
        this.end = end;
        this.bluetoothService = bluetoothService;
    }

    @Override
    public void run() {
        Log.i("xth","scan thread run");
        String temp = String.valueOf(start);

        for (int i = 0; i < StringUtil.getCountFromRange(start, end); i++) {

            if (stop) {
                break;
            }
            // The input starts as String.valueOf(start); on later steps it is the previously sent
            // value advanced by addOne.
            temp = StringUtil.getNextFrequency(temp);

            if (temp == null) {
                try {
                    sleep(Constant.SCAN_ACTIVITY_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }

            readCount = 0;
            bluetoothService.write(StringUtil.getSendData(temp));
            while (readCount <= Constant.SCAN_ACTIVITY_LIMIT) {
                while (!StringUtil.list.isEmpty()) {
                    Message msg = handler.obtainMessage();
                    msg.obj = StringUtil.list.poll();
                    msg.what = Constant.SCAN;
                    handler.sendMessage(msg);
                    readCount = Constant.SCAN_ACTIVITY_LIMIT + 1;
                }

                try {
                    sleep(Constant.SCAN_ACTIVITY_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                readCount++;
                if (readCount > Constant.SCAN_ACTIVITY_LIMIT) {
                    break;
                }
            }

            // With a count of 3, steps 0 and 1 call addOne and step 2 sends the completion
            // message. A count of 0 skips the loop, and no message is sent.
            if (i < StringUtil.getCountFromRange(start, end) - 1) {
                temp = StringUtil.addOne(temp);
            } else {
                handler.sendEmptyMessage(Constant.SCAN_ACTIVITY_COMPLETE);
                break;
            }
        }
    }

    public void cancel() {
        stop = true;
    }
}

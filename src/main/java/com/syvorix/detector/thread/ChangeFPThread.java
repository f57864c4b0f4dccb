/*
 * Cycles through StringUtil's frequency point list without end, writing a request for each point
 * to BluetoothService. Any replies from the shared StringUtil.list queue go to the handler as
 * REFRESH_UI messages. After the last point the loop wraps to the first, so only cancel() stops
 * it, and that flag is checked once per point.
 */
package com.syvorix.detector.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.util.StringUtil;

import java.util.ArrayList;

public class ChangeFPThread extends Thread {
    private int readCount;
    private volatile boolean stop;
    private Handler handler;
    private BluetoothService bluetoothService;
    private ArrayList<String> frequencyPointList;

    public ChangeFPThread(Activity activity, Handler handler, BluetoothService bluetoothService) {
        this.handler = handler;
        this.bluetoothService = bluetoothService;
        frequencyPointList = StringUtil.getFrequencyPointList(activity);

    }

    @Override
    public void run() {
        Log.i("xth","ChangeFpThread run");
        // If the list is empty, the loop never runs and the thread ends at once.
        for (int i = 0; i < frequencyPointList.size(); i++) {
            if (stop) {
                break;
            }

            String temp = frequencyPointList.get(i);
            readCount = 0;
            bluetoothService.write(StringUtil.getSendData(temp));
            // With a limit of 3 and no reply, readCount goes from 1 to 4 across four sleeps before
            // moving on. A reply sets it past the limit, so the wait ends after one more sleep.
            while (readCount <= Constant.CHANGEFP_ACTIVITY_LIMIT) {
                while (!StringUtil.list.isEmpty()) {
                    Message msg = handler.obtainMessage();
                    msg.obj = StringUtil.list.poll();
                    msg.what = Constant.REFRESH_UI;
                    handler.sendMessage(msg);
                    readCount = Constant.CHANGEFP_ACTIVITY_LIMIT + 1;
                }
                try {
                    sleep(Constant.CHANGEFP_ACTIVITY_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readCount++;
                if (readCount > Constant.CHANGEFP_ACTIVITY_LIMIT) {
                    break;
                }
            }
            // 循环回到列表开头，i++ 之后从第一个频点继续
            if (i >= frequencyPointList.size() - 1) {
                i = -1;
            }
        }
    }

    public void cancel() {
        stop = true;
    }
}

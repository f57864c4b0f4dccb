/*
 * Checks for a responding device by writing the request for frequency 474 up to
 * DEVICE_ACTIVITY_LIMIT times, forwarding any replies from StringUtil.list to the handler as
 * CONNECT messages. The first reply ends the thread without a failure message. If no attempt gets
 * a reply and cancel() has not been called, the thread sends CONNECT_FAIL. cancel() does not stop
 * the attempts; it only suppresses that failure message.
 */
package com.syvorix.detector.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.util.StringUtil;

public class DeviceConnectThread extends Thread {
    private int readCount;
    private volatile boolean stop;
    private Handler handler;
    private BluetoothService bluetoothService;

    public DeviceConnectThread(Activity activity, Handler handler, BluetoothService bluetoothService) {
        this.handler = handler;
        this.bluetoothService = bluetoothService;
    }

    @Override
    public void run() {
        for (int i = 0; i < Constant.DEVICE_ACTIVITY_LIMIT; i++) {

            bluetoothService.write(StringUtil.getSendData("474"));

            readCount = 0;
            Log.i("xth","Wait write ");
            while (readCount <= Constant.DEVICE_ACTIVITY_EACH_LIMIT) {
                while (!StringUtil.list.isEmpty()) {
                    Log.i("xth","notEmpty");
                    Message msg = handler.obtainMessage();
                    msg.obj = StringUtil.list.poll();
                    msg.what = Constant.CONNECT;
                    handler.sendMessage(msg);
                    readCount = Constant.DEVICE_ACTIVITY_EACH_LIMIT + 1;
                }
                try {
                    sleep(Constant.DEVICE_ACTIVITY_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 只有收到数据后才结束
                if (readCount++ > Constant.DEVICE_ACTIVITY_EACH_LIMIT) {
                    return;
                }
            }
        }

        if (!stop) {
            Message msg = handler.obtainMessage();
            msg.what = Constant.CONNECT_FAIL;
            handler.sendMessage(msg);
        }
    }

    public void cancel() {
        stop = true;
    }
}

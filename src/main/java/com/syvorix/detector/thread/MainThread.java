/*
 * Polls one frequency point in a loop until cancel(), writing the current request bytes to
 * BluetoothService and forwarding replies from StringUtil.list to the handler as MAIN_UPDATE_VALUE
 * messages. The bytes live in sendData. run() builds sendData from fp at start, and setFP and the
 * getSendData methods replace it while the thread runs. Each cycle writes whichever array is
 * current.
 */
package com.syvorix.detector.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.util.StringUtil;

public class MainThread extends Thread {
    private Handler handler;
    private int readCount;
    private volatile boolean stop;
    private String fp;
    private BluetoothService bluetoothService;
    private byte[] sendData;

    public MainThread(Activity activity, Handler handler, String fp,BluetoothService bluetoothService) {
        this.handler = handler;
        this.fp = fp;
        this.bluetoothService = bluetoothService;
    }

    /**
     * This always rebuilds with getSendData, so a format chosen through getSendData2 or
     * getSendData3 is dropped.
     */
    public void setFP(String fp) {
        this.fp = fp;
        sendData = StringUtil.getSendData(fp);
    }

    @Override
    public void run() {

        // This overwrites any sendData set before start, so getSendData2 or getSendData3 only
        // stick when called after run() has passed this line.
        sendData = StringUtil.getSendData(fp);

        while (!stop) {
            readCount = 0;
            bluetoothService.write(sendData);
            while (readCount <= Constant.MAIN_LIMIT) {
                while (!StringUtil.list.isEmpty()) {
                    Message msg = handler.obtainMessage();
                        msg.obj = StringUtil.list.poll();
                        msg.what = Constant.MAIN_UPDATE_VALUE;
                        handler.sendMessage(msg);
                    readCount = Constant.MAIN_LIMIT + 1;
                }
                try {
                    sleep(Constant.MAIN_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readCount++;
                if (readCount > Constant.MAIN_LIMIT) {
                    break;
                }
            }
        }
    }

    public void cancel() {
        stop = true;
    }

    /**
     * Despite the get prefix, these methods return nothing; each rebuilds sendData from fp with a
     * different StringUtil builder.
     */
    public void getSendData(){
        sendData = StringUtil.getSendData(fp);
    }

    public void getSendData2(){
        sendData = StringUtil.getSendData2(fp);
    }

    public void getSendData3(){
        sendData = StringUtil.getSendData3(fp);
    }

}

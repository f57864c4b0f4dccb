/*
 * Waits while a Bluetooth device link is set up. onStart binds BluetoothService, and once it is
 * connected a DeviceConnectThread is started that reports through the handler. A CONNECT message
 * carries raw bytes that are decoded into an FPItem. When that item's MCU value is 3, the thread
 * is stopped and either first-login setup or frequency point selection opens, depending on whether
 * any frequency points are saved. A CONNECT_FAIL message, unless the screen is already leaving,
 * shows a toast and returns to DeviceConnectActivity.
 */
package com.syvorix.detector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.thread.DeviceConnectThread;
import com.syvorix.detector.util.StringUtil;

import java.lang.ref.WeakReference;

public class WaitActivity extends Activity {

    /** 蓝牙连接线程 */
    private DeviceConnectThread thread;
    /**
     * The buffer starts at Constant.BYTES in length and is replaced by the array carried in each
     * CONNECT message.
     */
    private byte[] bytes = new byte[Constant.BYTES];
    /** 当前频率点信息 */
    private FPItem item;
    /** Handler */
    private MyHandler handler;
    /**
     * hasStop is set once the screen moves on to frequency point setup. After that, a late failure
     * message cannot also open the device screen.
     */
    private boolean hasStop;
    private BluetoothService bluetoothService;// 服务
    private boolean bound = false; // 是否绑定
    /**
     * The thread is started only in this callback, because it needs the bound service. The handler
     * already exists at this point because onCreate runs before onStart.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取service binder对象
            BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) service;
            // 获取service对象，供外部调用service的方法
            bluetoothService = binder.getService();
            bound = true;
            //启动设备连接线程
            thread = new DeviceConnectThread(WaitActivity.this, handler, bluetoothService);
            thread.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 当service与主activity断开连接的时候，bound设为false，不允许调用bluetoothService中的连接方法
            bound = false;
            // Here the thread is interrupted without cancel(), unlike in onDestroy and
            // startChangeFP.
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);

        handler = new MyHandler(this);
        MyAppalication.getInstance().addActivity(this);
    }

    /**
     * Binding is asynchronous, so the connection and the thread start only when onServiceConnected
     * is called later.
     */
    @Override
    public void onStart(){
        super.onStart();

        // 获得与bluetoothService进行交互的连接，在后期它将回调connection的方法(onServiceConnected等)
        Intent intent = new Intent(this, BluetoothService.class);
        // 绑定服务，服务不存在时自动创建
        this.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel() and then interrupt() are both called before the thread is left behind.
        if (thread != null && thread.isAlive()) {
            thread.cancel();
            thread.interrupt();
        }
        //只有解除绑定之后，绑定时候使用过的Service和ServiceConnection才会被释放。
        if (bound) {
            unbindService(connection); // 解除绑定
            bound = false;
        }
    }

    /**
     * 停止连接线程并跳转至频率点设置或选择界面
     */
    private void startChangeFP() {
        Log.i("xth", "startChangeFp");
        hasStop = true;
        if (thread != null && thread.isAlive()) {
            thread.cancel();
            thread.interrupt();
        }
        //判断是否是第一次登录
        boolean isFirst = false;
        // An empty saved frequency point list is treated as a first login.
        if(StringUtil.getFrequencyPointList(this).size() == 0) {
            isFirst = true;
        }
        if(isFirst) {
            Intent intent = new Intent(this, FirstLoginSettingActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SelectFrequencyPointActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void startDevice() {
        Toast.makeText(this, "连接失败请重新尝试", Toast.LENGTH_LONG).show();
        startActivity(new Intent(WaitActivity.this, DeviceConnectActivity.class));
        finish();
    }

    /**
     * The handler is static and holds only a weak reference, so pending messages do not keep a
     * destroyed activity alive. Messages that arrive after the activity has been collected are
     * ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<WaitActivity> thisLayout;
        MyHandler(WaitActivity layout) {
            thisLayout = new WeakReference<WaitActivity>(layout);
        }

        public void handleMessage(Message msg) {
            WaitActivity theLayout = thisLayout.get();
            if(theLayout != null) {
                switch(msg.what) {
                    case Constant.CONNECT:
                        // 收到设备数据
                        theLayout.bytes = (byte[]) msg.obj;
                        theLayout.item = StringUtil.transfer(theLayout.bytes);
                        Log.i("xth", "Wait read = " + theLayout.item.print());
                        // Only an MCU value of 3 moves the screen on. Any other CONNECT message
                        // just updates item and waits for the next one.
                        if(theLayout.item.getMCU() == 3) {
                            theLayout.startChangeFP();
                        }
                        break;
                    case Constant.CONNECT_FAIL:
                        // 设备连接失败
                        if(!theLayout.hasStop) {
                            theLayout.startDevice();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and the quit dialog is shown instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            creatDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void creatDialog(){
        new AlertDialog.Builder(this).setMessage("确定退出app?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // YES calls exit() on the application object only, without System.exit.
                        MyAppalication.getInstance().exit();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}

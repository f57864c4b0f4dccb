/*
 * Connects to one device over RFCOMM and carries bytes both ways. onStartCommand with a "MAC"
 * extra connects on a new thread, which then reads fixed-size frames into StringUtil.list until
 * the stream ends, while bound activities send through write. The latch opens once the output
 * stream is ready or the connection attempt ends, so write waits at most 10 seconds. onDestroy
 * closes the socket, which ends a blocked read.
 */
package com.syvorix.detector.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.syvorix.detector.constant.Constant;
import com.syvorix.detector.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙串口服务：连接"MAC"指定的设备，发送请求，并把收到的数据按20字节一帧放入StringUtil.list
 */
public class BluetoothService extends Service {

	/** 串口服务UUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final IBinder binder = new BluetoothBinder();
	private BluetoothSocket socket;
	private volatile OutputStream outputStream;
	/** 连接完成（或失败）后放行write */
	private final CountDownLatch connected = new CountDownLatch(1);

	public class BluetoothBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String address = intent == null ? null : intent.getStringExtra("MAC");
		if (address != null) {
			// 连接会阻塞，放在子线程中进行
			new Thread(new Runnable() {
				@Override
				public void run() {
					connect(address);
				}
			}).start();
		}
		// Not sticky, so the system does not recreate the service after killing it; a null intent
		// is still handled above.
		return START_NOT_STICKY;
	}

	private void connect(String address) {
		try {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			InputStream inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			connected.countDown();
			// 读取数据，每20字节为一帧
			byte[] frame = new byte[Constant.BYTES];
			int count = 0;
			int len;
			// read may return fewer bytes than asked, so count tracks how much of the frame is
			// filled and each call asks only for the rest. Reads of 12 and then 8 bytes complete
			// one 20-byte frame.
			while ((len = inputStream.read(frame, count, Constant.BYTES - count)) != -1) {
				count += len;
				if (count == Constant.BYTES) {
					StringUtil.list.add(frame);
					// The list keeps a reference to the stored array, so the next frame needs a
					// fresh one; reusing it would overwrite stored data.
					frame = new byte[Constant.BYTES];
					count = 0;
				}
			}
		} catch (IOException e) {
			Log.e("BluetoothService", "connection ended: " + e.getMessage());
		}
		// Counting down again is harmless after a success, and it releases waiting writers after a
		// failed connect.
		connected.countDown();
	}

	/**
	 * 向设备发送数据；连接尚未完成时先等待连接，连接不上时丢弃
	 */
	public void write(byte[] data) {
		try {
			connected.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return;
		}
		OutputStream out = outputStream;
		// After a timeout or a failed connect, outputStream is still null, so the data is dropped
		// and only logged.
		if (out == null) {
			Log.w("BluetoothService", "not connected");
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.e("BluetoothService", "write failed: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("BluetoothService", "close failed: " + e.getMessage());
			}
		}
	}
}

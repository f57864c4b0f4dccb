package com.syvorix.detector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.syvorix.dectector.R;

import com.syvorix.detector.activity.DeviceConnectActivity;
import com.syvorix.detector.service.BluetoothService;
import com.syvorix.detector.stubs.MeterStandIn;
import com.syvorix.detector.util.Preferences;
import com.syvorix.detector.util.StringUtil;
import com.syvorix.detector.stubs.UpdateServerStandIn;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part under Robolectric: grants what the manifest asks, pairs the meter stand-in,
 * serves ver.json from the update-server stand-in, launches the manifest's launcher activity, and
 * creates the activities and the service that the app starts.
 */
public class Host {
    public static final String METER_MAC = "00:11:22:33:44:55";
    public static final String METER_NAME = "DTV-Meter";

    public final Application app = RuntimeEnvironment.getApplication();
    public final MeterStandIn meter = new MeterStandIn();
    public final BluetoothDevice meterDevice;
    private UpdateServerStandIn updateServer;
    private BluetoothService service;
    private int startId;

    public Host() throws Exception {
        this(Paths.get("stubs"));
    }

    /** Serves ver.json from the given folder. */
    public Host(Path updateFolder) throws Exception {
        // A new app each test: forget the process-wide settings cache and frames of the last one.
        Field prefs = Preferences.class.getDeclaredField("m_stInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        StringUtil.list.clear();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        meterDevice = adapter.getRemoteDevice(METER_MAC);
        shadowOf(meterDevice).setName(METER_NAME);
        shadowOf(meterDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(meterDevice));
        // Robolectric hands out one RFCOMM socket: the meter answers on its streams.
        BluetoothSocket socket = meterDevice.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        meter.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        updateServer = new UpdateServerStandIn(updateFolder);
        System.setProperty("ver.url", updateServer.url("ver.json"));
    }

    /** Starts the activity that the manifest names for the launcher, as Android would. */
    public Activity launch(Intent extras) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, info.activityInfo.name);
        if (extras != null) {
            main.putExtras(extras);
        }
        return start(main);
    }

    /** Creates, starts and resumes the activity for an intent. */
    public Activity start(Intent intent) throws Exception {
        return startController(intent).get();
    }

    /** As start, keeping the controller that takes the activity through its later states. */
    public ActivityController<? extends Activity> startController(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Taps the meter in the launcher's device list and follows the app to the wait screen. */
    public Activity tapMeter(Activity launcher) throws Exception {
        ListView list = launcher.findViewById(R.id.list_paired_devices);
        shadowOf(list).performItemClick(0);
        return next();
    }

    /** Taps the meter and follows the app past the wait screen to the screen it opens next. */
    public Activity tapMeterAndWait(Activity launcher) throws Exception {
        Activity wait = tapMeter(launcher);
        waitFor(() -> wait.isFinishing(), 10000);
        return next();
    }

    /** Follows the app to the next activity it started, creating the services it started first. */
    public Activity next() throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            serve(service);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * Hands a recorded service intent to the app's one BluetoothService, creating it on the first,
     * as Android would; the app's bindService calls then reach it. Robolectric records binds too.
     */
    public BluetoothService serve(Intent service) {
        if (this.service == null) {
            this.service = Robolectric.buildService(BluetoothService.class, service).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, BluetoothService.class), this.service.onBind(service));
        }
        // Only DeviceConnectActivity's start carries the meter's address; a bind's intent has none.
        if (service.hasExtra("MAC")) {
            this.service.onStartCommand(service, 0, ++startId);
        }
        return this.service;
    }

    /** Starts BluetoothService for the meter, as DeviceConnectActivity does when it is tapped. */
    public BluetoothService connectMeter() {
        return serve(new Intent(app, BluetoothService.class).putExtra("MAC", METER_MAC));
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits until the start's version check has ended or shown its dialog. */
    public void waitForVersionCheck(Activity launcher) throws InterruptedException {
        Thread check = ((DeviceConnectActivity) launcher).updateThread;
        waitFor(() -> !check.isAlive() || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        meter.stop();
        updateServer.stop();
    }
}

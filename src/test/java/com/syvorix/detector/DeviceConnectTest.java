/*
 * Robolectric tests of the launcher screen, driven through Host. They cover the welcome overlay
 * and the paired-device rows, the flag extra that skips the welcome, and the exit when there is no
 * Bluetooth. They also cover the update dialog from a local ver.json, the request to turn
 * Bluetooth on, discovery results, and the Back confirmation on each screen that asks before exit.
 * Bluetooth state is set on Robolectric's shadow adapter, and broadcasts are delivered by idling
 * the main looper.
 */
package com.syvorix.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.syvorix.dectector.R;
import com.syvorix.detector.activity.ChangeFrequencyPointActivity;
import com.syvorix.detector.activity.DeviceConnectActivity;
import com.syvorix.detector.activity.FirstLoginSettingActivity;
import com.syvorix.detector.activity.ParamSettingActivity;
import com.syvorix.detector.activity.ThresholdActivity;
import com.syvorix.detector.activity.UnitActivity;
import com.syvorix.detector.domain.FPItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher screen: start, version check, Bluetooth off, scan and exit, and Back on every
 * screen that asks before exit.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest {
    /**
     * Each test creates its own host, some with a folder argument, so tearDown stops whichever one
     * that test made.
     */
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    private static String row(Activity activity, int position) {
        // Rows are "name\nMAC" strings, which is the form the assertions compare.
        return (String) ((ListView) activity.findViewById(R.id.list_paired_devices)).getItemAtPosition(position);
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.list_paired_devices)).getCount();
    }

    @Test
    public void startShowsWelcomeThenPairedDevices() throws Exception {
        host = new Host();
        Activity activity = host.launch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcom).getVisibility());
        assertEquals(Host.METER_NAME + "\n" + Host.METER_MAC, row(activity, 0));
        // Three seconds of main-looper time pass the welcome delay, after which the overlay is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.welcom).getVisibility());

        // flag 1 relaunches without the welcome, and with no bonded devices the list holds a
        // single "none found" row.
        Intent flag = new Intent().putExtra("flag", 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        Activity again = host.launch(flag);
        assertEquals(View.GONE, again.findViewById(R.id.welcom).getVisibility());
        assertEquals(1, rows(again));
        assertEquals(again.getString(R.string.none_found), row(again, 0));

        // A phone without Bluetooth: the screen says so and closes, and its end passes too.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<? extends Activity> none = host.startController(new Intent(host.app, DeviceConnectActivity.class));
        assertEquals(again.getString(R.string.none_bluetooth_found), ShadowToast.getTextOfLatestToast());
        assertTrue(none.get().isFinishing());
        none.pause().stop().destroy();
    }

    @Test
    public void newerVersionShowsDialog() throws Exception {
        assertNull(versionDialog(1));
        assertEquals("检测到新版本", shadowOf(versionDialog(2)).getTitle());
    }

    private AlertDialog versionDialog(int verCode) throws Exception {
        Path folder = Files.createTempDirectory("update");
        // For verCode 2 the file holds [{"verName":"1.2","verCode":2}], a one-element JSON array
        // placed in the temp folder handed to Host.
        Files.write(folder.resolve("ver.json"), ("[{\"verName\":\"1." + verCode + "\",\"verCode\":" + verCode + "}]").getBytes());
        host = new Host(folder);
        // Resetting the shadow first means a null result below can only mean that this launch
        // showed no alert dialog.
        ShadowAlertDialog.reset();
        Activity activity = host.launch(null);
        host.waitForVersionCheck(activity);
        host.stop();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() throws Exception {
        host = new Host();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        Activity activity = host.launch(null);
        // With Bluetooth off, launch must start the enable request for a result, and its intent is
        // replayed below with each result code.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());

        // Cancelling leaves discovery off and shows the hint, while RESULT_OK on the same request
        // starts discovery.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.bluetooth_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.isDiscovering());

        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void scanListsFoundDevicesBesideThePairedOnes() throws Exception {
        host = new Host();
        Activity activity = host.launch(null);
        View scan = activity.findViewById(R.id.tv_scan);
        scan.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // During discovery the scan button is not clickable and the spinner shows, and the
        // finished broadcast restores both.
        assertFalse(scan.isClickable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_scan).getVisibility());

        found(activity, "AA:BB:CC:DD:EE:01", "Phone");
        found(activity, "AA:BB:CC:DD:EE:02", "Radio");
        // Device 01 is reported a second time, yet only two found rows follow the paired meter in
        // row 0, so a device that is already listed is not added again.
        found(activity, "AA:BB:CC:DD:EE:01", "Phone");
        assertEquals(3, rows(activity));
        assertEquals(Host.METER_NAME + "\n" + Host.METER_MAC, row(activity, 0));
        assertEquals("Phone\nAA:BB:CC:DD:EE:01", row(activity, 1));
        assertEquals("Radio\nAA:BB:CC:DD:EE:02", row(activity, 2));

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Host.idle();
        assertTrue(scan.isClickable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar_scan).getVisibility());
    }

    private static void found(Activity activity, String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Each broadcast is handled only once the main looper idles.
        Host.idle();
    }

    @Test
    public void backAsksThenExitClosesEveryScreen() throws Exception {
        host = new Host();
        Activity launcher = host.launch(null);
        pressBack(launcher);
        // tapMeter opens the wait screen from the launcher. Back is then pressed on each listed
        // screen, started with an empty FPItem, and each screen must ask and stay open.
        Activity wait = host.tapMeter(launcher);
        for (Class<?> type : Arrays.asList(ParamSettingActivity.class, ThresholdActivity.class, UnitActivity.class,
                ChangeFrequencyPointActivity.class, FirstLoginSettingActivity.class)) {
            pressBack(host.start(new Intent(host.app, type).putExtra("item", new FPItem())));
        }
        pressBack(wait);
        // YES on the last dialog exits the app, after which both the launcher and the wait screen
        // must be finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(launcher.isFinishing());
        assertTrue(wait.isFinishing());
    }

    /** Presses and releases Back as the window would: the screen asks and stays until YES. */
    private static void pressBack(Activity screen) {
        // Both the down and the up event are sent, as a real key press delivers both.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        // The message is read from the most recent alert dialog. The screen's class name labels
        // the failure if the screen finished instead of asking.
        assertEquals("确定退出app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
    }
}

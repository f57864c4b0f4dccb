/*
 * Checks what the measurement and change-point screens show for readings put on air on host.meter,
 * and what they start or hand back when their controls are used. For each test, open saves the
 * point list, starts BluetoothService for the meter through connectMeter, and creates the screen
 * through startController. It keeps the controller so that pause, resume and the teardown can
 * drive the screen's lifecycle. Values reach the screen in frames from the meter, so checks wait
 * with waitText or host.waitFor before asserting. The allowances traced below are the reading
 * minus the mode's threshold, for example intensity -48 against -78 gives 30.0dB.
 */
package com.syvorix.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvorix.dectector.R;
import com.syvorix.detector.activity.ChangeFrequencyPointActivity;
import com.syvorix.detector.activity.FrequencyScanActivity;
import com.syvorix.detector.activity.MeasureFrequencyActivity;
import com.syvorix.detector.activity.ParamSettingActivity;
import com.syvorix.detector.domain.FPItem;
import com.syvorix.detector.stubs.MeterStandIn.Reading;
import com.syvorix.detector.util.Preferences;
import com.syvorix.detector.util.StringUtil;
import com.syvorix.detector.view.RoundProgressBar;
import com.syvorix.detector.view.SignalView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The measurement screen's tabs, spinner and bottom bar, and the change-point screen. */
@RunWith(RobolectricTestRunner.class)
public class MeasureScreensTest {
    private Host host;
    /**
     * Set only by open; left null in a test that never opens a screen, so the teardown then skips
     * the lifecycle calls and the join.
     */
    private ActivityController<? extends Activity> screen;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    /** Stops the screen as Android would and lets its meter thread end before the next test. */
    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // The thread is read from the activity's private field by reflection before the
            // lifecycle calls, so the join below has the object in hand whatever destroy does.
            Field field = a.getClass().getDeclaredField("thread");
            field.setAccessible(true);
            Thread thread = (Thread) field.get(a);
            screen.pause().stop().destroy();
            if (thread != null) {
                thread.join(5000);
            }
        }
        host.stop();
    }

    /**
     * Saves the points, connects the meter as DeviceConnectActivity would, and opens a screen as
     * host.start does, keeping its controller.
     */
    private void open(Intent intent, String... points) throws Exception {
        // A bare built Activity is enough as the Context for saving; the screen reads the points
        // when it is created afterwards.
        StringUtil.saveFrequencyPointList(Robolectric.buildActivity(Activity.class).get(),
                new ArrayList<String>(Arrays.asList(points)));
        host.connectMeter();
        screen = host.startController(intent);
        a = screen.get();
    }

    /** The measurement screen for 474, as SelectFrequencyPointActivity starts it. */
    private void measure474(String... points) throws Exception {
        open(new Intent(host.app, MeasureFrequencyActivity.class).putExtra("frequencyPoint", "474"), points);
        // The QAM label is filled from the first frame, so waiting for 64QAM means the screen has
        // received data before any assertion.
        waitText(R.id.tv_qam, "64QAM");
    }

    private TextView view(int id) {
        return (TextView) a.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void waitText(int id, String expected) throws InterruptedException {
        host.waitFor(() -> expected.equals(text(id)), 10000);
    }

    @Test
    public void signalTabShowsModeMarginsUnitsUnlockAndPosition() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23456);
        here.setLongitude(121.47371);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // 64QAM, 0.6, PN420, TI720: thresholds 29 (intensity), 17 (quality), 22 (MER).
        host.meter.onAir("474", new Reading());
        measure474("474");
        // The GPS fix set above shows rounded to three places: 31.23456 becomes 31.235 and
        // 121.47371 becomes 121.474, each with the suffix the screen puts on that label.
        assertEquals(Arrays.asList("64QAM", "0.6", "420", "720", "31.235 E", "121.474 N"),
                Arrays.asList(text(R.id.tv_qam), text(R.id.tv_fec), text(R.id.tv_pn), text(R.id.tv_ti),
                        text(R.id.tv_lat), text(R.id.tv_lng)));
        assertEquals(Color.BLACK, view(R.id.tv_qam).getCurrentTextColor());
        SignalView intensity = a.findViewById(R.id.signal_intensity);
        // dBm: -50 dBm reads as -48 against 29 - 107.
        assertEquals(-48f, intensity.getSignalValue(), 0);
        assertEquals(-78f, intensity.getThresholdValue(), 0);
        // With the thresholds above, quality allowance 13.0 is SNR 30 minus 17, and MER allowance
        // 6.5 is the reading's MER minus 22.
        assertEquals(Arrays.asList("30.0dB", "13.0dB", "6.5dB"), Arrays.asList(text(R.id.tv_intensity_allowance),
                text(R.id.tv_quality_allowance), text(R.id.tv_mer_allowance)));
        // dBuV: the reading is raised by 107, the threshold is 29 as it stands.
        Preferences.getInstance(host.app).setUnit(1);
        // -48 plus 107 gives 59; the allowance stays 30.0dB because the threshold 29 is compared
        // in the same unit.
        host.waitFor(() -> intensity.getSignalValue() == 59f, 10000);
        assertEquals(29f, intensity.getThresholdValue(), 0);
        assertEquals("30.0dB", text(R.id.tv_intensity_allowance));
        // A custom threshold for the mode (quality 20, intensity 40 dBuV, MER 25) replaces it.
        Preferences.getInstance(host.app).setThreshold("2,5,2,1,2,20,40,25");
        // Unlike the unit change, the threshold change is followed by a pause and resume before
        // the new allowances are awaited: 59 - 40 = 19, 30 - 20 = 10, and 3.5 is the MER less 25.
        screen.pause().resume();
        waitText(R.id.tv_intensity_allowance, "19.0dB");
        assertEquals(Arrays.asList("10.0dB", "3.5dB"), Arrays.asList(text(R.id.tv_quality_allowance),
                text(R.id.tv_mer_allowance)));
        // Unlocked: every mode label turns red.
        host.meter.offAir("474");
        // offAir stops the point's lock, and the QAM label then shows the no-signal text the test
        // waits for.
        waitText(R.id.tv_qam, "无信号");
        for (int id : new int[] { R.id.tv_qam, R.id.tv_fec, R.id.tv_pn, R.id.tv_ti }) {
            assertEquals(Color.RED, view(id).getCurrentTextColor());
        }
    }

    @Test
    public void channelAndErrorTabsShowTheirFramesAndInp0IsRefused() throws Exception {
        Reading r = new Reading();
        r.totalLength = 12;
        r.prePath = 3;
        r.postPath = 9;
        r.nonPath = 2;
        r.aci = 1;
        r.offset = 3;
        r.up = 2;
        r.down = -7;
        host.meter.onAir("474", r);
        measure474("474");
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        // Tab 0 holds the multipath and interference labels; the nonzero ACI turns red, while a
        // zero CCI stays black.
        tabs.setCurrentTab(0);
        waitText(R.id.multipath_total, "12us");
        assertEquals(Arrays.asList("3us", "9us", "2", "1", "0", "0"), Arrays.asList(text(R.id.multipath_front),
                text(R.id.multipath_behind), text(R.id.multipath_count), text(R.id.ACI), text(R.id.CCI), text(R.id.SFI)));
        assertEquals(Color.RED, view(R.id.ACI).getCurrentTextColor());
        assertEquals(Color.BLACK, view(R.id.CCI).getCurrentTextColor());
        tabs.setCurrentTab(2);
        // Tab 2 holds offset, symbol rate, error rate and the two round bars, all taken from the
        // same frame as the other tabs.
        waitText(R.id.fre_offset, "7K");
        assertEquals("24.375MS/s", text(R.id.xindao_zaiherongliang));
        assertEquals("2E-7", text(R.id.ber_wumalv));
        assertEquals(90, ((RoundProgressBar) a.findViewById(R.id.roundProgressBar1)).getProgress());
        assertEquals(70, ((RoundProgressBar) a.findViewById(R.id.roundProgressBar2)).getProgress());
        // A meter without INP: its level comes from the raw value, and the error tab is refused.
        tabs.setCurrentTab(1);
        // r is changed in place after it went on air, and the test relies on later frames carrying
        // inp 0; the level then reads -50 as sent, not -48.
        r.inp = 0;
        SignalView intensity = a.findViewById(R.id.signal_intensity);
        host.waitFor(() -> intensity.getSignalValue() == -50f, 10000);
        tabs.setCurrentTab(2);
        // With inp 0 the error tab is refused with a dialog, and confirming it leaves tab 1
        // selected instead of 2.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您使用的是BXT-01TA场强仪不支持信道和误码测试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void tabsOpenBeforeTheFirstFrame() throws Exception {
        // With the meter stopped no frame ever arrives, so the inp check cannot refuse tab 2 and
        // the tab opens normally.
        host.meter.stop();
        open(new Intent(host.app, MeasureFrequencyActivity.class).putExtra("frequencyPoint", "474"), "474");
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(2);
        assertEquals(2, tabs.getCurrentTab());
    }

    @Test
    public void spinnerSwitchesPointBottomBarOpensScreensBackTwiceExits() throws Exception {
        // 16QAM, 0.4, PN945, TI720: thresholds 22, 10, 13.
        Reading r = new Reading();
        r.qam = 3;
        r.fec = 1;
        r.pn = 3;
        r.snr = 20;
        r.mer = 18f;
        // -60 dBm reads as -58 against 22 - 107 = -85, giving 27.0dB; quality 20 - 10 = 10.0, and
        // MER 18 - 13 = 5.0.
        r.level = -60f;
        host.meter.onAir("474", new Reading());
        host.meter.onAir("482", r);
        measure474("474", "482");
        Spinner spinner = a.findViewById(R.id.spinner_fre);
        // Choosing spinner row 1 switches the screen to 482, and its labels follow from that
        // point's frames.
        spinner.setSelection(1);
        waitText(R.id.tv_qam, "16QAM");
        waitText(R.id.tv_intensity_allowance, "27.0dB");
        assertEquals("10.0dB", text(R.id.tv_quality_allowance));
        assertEquals("5.0dB", text(R.id.tv_mer_allowance));
        TextView row0 = (TextView) spinner.getAdapter().getView(0, null, spinner);
        TextView row1 = (TextView) spinner.getAdapter().getView(1, null, spinner);
        assertEquals("482MHZ", row1.getText().toString());
        // The selected row is drawn in a different colour from the other one.
        assertTrue(row1.getCurrentTextColor() != row0.getCurrentTextColor());

        view(R.id.tv_bottom_tab01).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(ParamSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen receives the current point as a serialized FPItem in the item extra.
        assertEquals("482", ((FPItem) settings.getSerializableExtra("item")).getFp());
        // The item that the settings hand back is the one the next settings screen gets.
        FPItem back = new FPItem();
        back.setBattery(55);
        // The FPItem with battery 55 handed back as a result replaces the screen's item, so the
        // next settings start carries 55.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("item", back));
        view(R.id.tv_bottom_tab01).performClick();
        assertEquals(55, ((FPItem) shadowOf(a).getNextStartedActivity().getSerializableExtra("item")).getBattery());
        view(R.id.tv_bottom_tab02).performClick();
        Intent change = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeFrequencyPointActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getSerializableExtra("item") instanceof FPItem);
        // So is the item that the change-point screen hands back.
        FPItem returned = new FPItem();
        returned.setBattery(66);
        // The change-point screen's result replaces the item in the same way, so the next settings
        // start carries 66 rather than 55.
        shadowOf(a).receiveResult(change, Activity.RESULT_OK, new Intent().putExtra("item", returned));
        view(R.id.tv_bottom_tab01).performClick();
        assertEquals(66, ((FPItem) shadowOf(a).getNextStartedActivity().getSerializableExtra("item")).getBattery());

        // The first Back only shows a toast and keeps the screen; a second Back right after it
        // finishes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePointShowsBarsAddsConfirmsScansAndCancels() throws Exception {
        Reading weak = new Reading();
        weak.snr = 10;
        host.meter.onAir("474", new Reading());
        host.meter.onAir("482", weak);
        open(new Intent(host.app, ChangeFrequencyPointActivity.class), "474", "482");
        ListView list = a.findViewById(R.id.change_frequency_point_listview);
        // The quality bar is SNR * 3.33: 30 gives 99, 10 gives 33.
        host.waitFor(() -> bar(list, 0) == 99 && bar(list, 1) == 33, 10000);

        EditText edit = a.findViewById(R.id.change_frequency_point_edit);
        edit.setText("474");
        // 474 is already saved and is refused; 490 is new, so it is saved at the end of the list
        // and shown as a third row.
        a.findViewById(R.id.im_tianjia).performClick();
        assertEquals("该频点值已存在", ShadowToast.getTextOfLatestToast());
        edit.setText("490");
        a.findViewById(R.id.im_tianjia).performClick();
        assertEquals(Arrays.asList("474", "482", "490"), StringUtil.getFrequencyPointList(a));
        assertEquals(3, list.getCount());

        // With no row chosen and 490 left in the field after it was added, confirming is refused
        // and the screen stays open.
        a.findViewById(R.id.change_frequency_point_confirm).performClick();
        assertEquals("尚未设置频点", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        shadowOf(list).performItemClick(1);
        a.findViewById(R.id.change_frequency_point_confirm).performClick();
        // Choosing row 1 sends 482 to the measurement screen and finishes this one.
        assertEquals("482", shadowOf(a).getNextStartedActivity().getStringExtra("frequencyPoint"));
        assertTrue(a.isFinishing());
        edit.setText("498");
        // Once 498 is typed, the confirm sends 498 even though row 1 was chosen before.
        a.findViewById(R.id.change_frequency_point_confirm).performClick();
        assertEquals("498", shadowOf(a).getNextStartedActivity().getStringExtra("frequencyPoint"));

        a.findViewById(R.id.tv_scal_tab03).performClick();
        assertEquals(FrequencyScanActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Cancel still returns RESULT_OK with an FPItem, so the measurement screen always gets an
        // item back.
        a.findViewById(R.id.change_frequency_point_cancel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getSerializableExtra("item") instanceof FPItem);
    }

    private static int bar(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading the laid-out child, so the
        // bar reflects the adapter's current data.
        return ((ProgressBar) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.adapter_progressbar)).getProgress();
    }
}

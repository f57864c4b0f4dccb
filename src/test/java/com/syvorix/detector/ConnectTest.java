/*
 * Checks where tapping the meter on the launcher leads. With no saved points it leads to first-use
 * setup, and with saved points to selection. With the simulated meter stopped, the wait screen
 * gives up with a toast and returns to the device list. Each test gets a fresh Host and stops it
 * afterwards.
 */
package com.syvorix.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvorix.detector.activity.DeviceConnectActivity;
import com.syvorix.detector.activity.FirstLoginSettingActivity;
import com.syvorix.detector.activity.SelectFrequencyPointActivity;
import com.syvorix.detector.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Connecting: tapping the meter leads through the wait screen once it answers with MCU 3, or back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void noSavedPointsLeadsToFirstUse() throws Exception {
        assertTrue(host.tapMeterAndWait(host.launch(null)) instanceof FirstLoginSettingActivity);
    }

    @Test
    public void noAnswerInTenProbesReturnsToDeviceList() throws Exception {
        host.meter.stop();
        Activity wait = host.tapMeter(host.launch(null));
        // Up to 60 s is allowed for the wait screen to finish after its unanswered probes.
        host.waitFor(() -> wait.isFinishing(), 60000);
        assertEquals("连接失败请重新尝试", ShadowToast.getTextOfLatestToast());
        assertTrue(host.next() instanceof DeviceConnectActivity);
    }

    @Test
    public void savedPointsLeadToSelection() throws Exception {
        Activity launcher = host.launch(null);
        // Points are saved through the launcher's context before the tap, so the connect path
        // finds a non-empty list.
        StringUtil.saveFrequencyPointList(launcher, new ArrayList<String>(Arrays.asList("474", "482")));
        assertTrue(host.tapMeterAndWait(launcher) instanceof SelectFrequencyPointActivity);
    }
}

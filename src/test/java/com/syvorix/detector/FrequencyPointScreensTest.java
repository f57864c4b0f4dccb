/*
 * Drives the four point screens under Robolectric with a fresh Host per test. Each test opens a
 * screen, either with host.start or by walking from the launcher, clicks its views, and checks
 * toasts, list rows, the points StringUtil saved and the next activity Android recorded. An
 * activity the app starts is only created when host.next is called; nextStarted just reads the
 * recorded intent. The scan tests put points on air on host.meter before the scan starts. They
 * then run the main looper with host.waitFor until the expected toast appears, because results
 * come back from the meter over time rather than within the click.
 */
package com.syvorix.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvorix.dectector.R;
import com.syvorix.detector.activity.FirstLoginSettingActivity;
import com.syvorix.detector.activity.FrequencyPointActivity;
import com.syvorix.detector.activity.FrequencyScanActivity;
import com.syvorix.detector.activity.MeasureFrequencyActivity;
import com.syvorix.detector.activity.SelectFrequencyPointActivity;
import com.syvorix.detector.stubs.MeterStandIn;
import com.syvorix.detector.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The point screens: first use, the point list, the point scan and the selection list. */
@RunWith(RobolectricTestRunner.class)
public class FrequencyPointScreensTest {
    private Host host;

    /**
     * Each test gets its own Host, which resets the Preferences singleton and StringUtil.list, so
     * points saved by one test never leak into the next.
     */
    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Creates, starts and resumes the activity through host.start, which also idles the main
     * looper so work posted in onCreate has run before the test clicks anything.
     */
    private Activity start(Class<? extends Activity> type) throws Exception {
        return host.start(new Intent(host.app, type));
    }

    /**
     * Puts the point into the add field and taps the add button, as a user would; the screen then
     * validates it and either lists it or shows a refusal toast.
     */
    private static void add(Activity a, String fp) {
        ((EditText) a.findViewById(R.id.frequency_point_edit)).setText(fp);
        a.findViewById(R.id.frequency_point_addin).performClick();
    }

    /**
     * Takes the next activity intent the screen recorded and removes it from the queue, so a
     * second call returns the one after it; the activity itself is never created.
     */
    private static Class<?> nextStarted(Activity a) throws Exception {
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills the range dialog that the scan screen shows on start and taps its button; the latest
     * dialog is used because only that dialog is open at this point.
     */
    private static void scanRange(String start, String end) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_start_edit)).setText(start);
        ((EditText) dialog.findViewById(R.id.dialog_end_edit)).setText(end);
        dialog.findViewById(R.id.dialog_button).performClick();
    }

    @Test
    public void firstUseOffersSettingAndScan() throws Exception {
        // With no extras the launcher is the device list; tapping the meter and waiting past the
        // wait screen lands on first-use setup, as nothing has been saved yet.
        Activity first = host.tapMeterAndWait(host.launch(null));
        assertTrue(first instanceof FirstLoginSettingActivity);
        first.findViewById(R.id.activity_first_login_fpsetting).performClick();
        assertTrue(host.next() instanceof FrequencyPointActivity);
        first.findViewById(R.id.activity_first_login_scan).performClick();
        assertEquals(FrequencyScanActivity.class, nextStarted(first));
    }

    @Test
    public void pointListAddsDeletesAndSaves() throws Exception {
        Activity a = start(FrequencyPointActivity.class);
        add(a, "474");
        add(a, "482");
        ListView list = a.findViewById(R.id.frequency_point_listview);
        // populateItems lays out the adapter's rows so getChildAt can reach them; it is repeated
        // after the delete because the rows are rebuilt.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // Deleting row 0 (474) leaves only 482, which moves up to row 0.
        list.getChildAt(0).findViewById(R.id.item_frequency_point_image).performClick();
        shadowOf(list).populateItems();
        assertEquals("482MHZ", ((TextView) list.getChildAt(0)
                .findViewById(R.id.item_frequency_point_text)).getText().toString());
        a.findViewById(R.id.frequency_point_confirm).performClick();
        assertEquals(Arrays.asList("482"), StringUtil.getFrequencyPointList(a));
        // After saving, the screen moves on to selection and finishes itself, so Back does not
        // return to the list.
        assertEquals(SelectFrequencyPointActivity.class, nextStarted(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanListsLockedPointsAndSavesChecked() throws Exception {
        host.meter.onAir("482", new MeterStandIn.Reading());
        host.meter.onAir("490", new MeterStandIn.Reading());
        // Walked on from the wait screen, as a new user would: the scan reaches the tapped meter.
        Activity first = host.tapMeterAndWait(host.launch(null));
        first.findViewById(R.id.activity_first_login_scan).performClick();
        Activity a = host.next();
        // Range 474 to 490 on the 8 MHz grid holds 474, 482 and 490, hence a progress bar of max 3
        // that ends at 3; only 482 and 490 are on air, so only they are listed.
        scanRange("474", "490");
        assertEquals("474MHZ - 490MHZ",
                ((TextView) a.findViewById(R.id.frequency_scan_range)).getText().toString());
        host.waitFor(() -> "频点扫描完成".equals(ShadowToast.getTextOfLatestToast()), 30000);
        ProgressBar bar = a.findViewById(R.id.frequency_scan_progressbar);
        assertEquals(3, bar.getMax());
        assertEquals(3, bar.getProgress());
        ListView list = a.findViewById(R.id.frequency_scan_listview);
        assertEquals(Arrays.asList("482", "490"),
                Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        // 490 is already saved before both rows are ticked; confirming gives 490 then 482, so
        // saved points keep their place, new ones are appended, and 490 is not stored twice.
        StringUtil.saveFrequencyPointList(a, new ArrayList<String>(Arrays.asList("490")));
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        a.findViewById(R.id.frequency_scan_confirm).performClick();
        assertEquals(Arrays.asList("490", "482"), StringUtil.getFrequencyPointList(a));
        assertEquals(SelectFrequencyPointActivity.class, nextStarted(a));
    }

    @Test
    public void scanFromTheLowBandReaches474() throws Exception {
        host.meter.onAir("474", new MeterStandIn.Reading());
        host.connectMeter();
        Activity a = start(FrequencyScanActivity.class);
        // 467 is the low grid's last point; the next is 474 on the high grid.
        scanRange("466", "474");
        host.waitFor(() -> "频点扫描完成".equals(ShadowToast.getTextOfLatestToast()), 30000);
        ListView list = a.findViewById(R.id.frequency_scan_listview);
        // Only 474 is on air, so one row is found even though the range also covers low-grid
        // points.
        assertEquals(1, list.getCount());
        assertEquals("474", list.getAdapter().getItem(0));
    }

    @Test
    public void selectionOpensMeasurementForChosenPoint() throws Exception {
        Activity first = start(FirstLoginSettingActivity.class);
        // Any started activity serves as the Context for saving; the selection screen then reads
        // the two points back.
        StringUtil.saveFrequencyPointList(first, new ArrayList<String>(Arrays.asList("474", "482")));
        Activity a = start(SelectFrequencyPointActivity.class);
        // Row 1 is 482, which the confirm passes on as the frequencyPoint extra.
        shadowOf((ListView) a.findViewById(R.id.select_frequency_point_listview)).performItemClick(1);
        a.findViewById(R.id.select_frequency_point_confirm).performClick();
        Intent measure = shadowOf(a).getNextStartedActivity();
        assertEquals(MeasureFrequencyActivity.class.getName(), measure.getComponent().getClassName());
        assertEquals("482", measure.getStringExtra("frequencyPoint"));
    }

    @Test
    public void refusals() throws Exception {
        Activity a = start(FrequencyPointActivity.class);
        a.findViewById(R.id.frequency_point_confirm).performClick();
        assertEquals("尚未设置频点", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 480 is off the grid (474 plus a multiple of 8), so it is refused, while 474 is accepted
        // once and refused the second time, leaving one row.
        add(a, "480");
        assertEquals("频点值非法，请重新输入频点", ShadowToast.getTextOfLatestToast());
        add(a, "474");
        add(a, "474");
        assertEquals("该频点值已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) a.findViewById(R.id.frequency_point_listview)).getAdapter().getCount());

        Activity select = start(SelectFrequencyPointActivity.class);
        select.findViewById(R.id.select_frequency_point_confirm).performClick();
        assertEquals("尚未选择频点", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        Activity scan = start(FrequencyScanActivity.class);
        // A start above the end is refused: the dialog stays open with its fields back at 474 and
        // 858, and no range is shown on the screen.
        scanRange("490", "474");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("474", ((EditText) dialog.findViewById(R.id.dialog_start_edit)).getText().toString());
        assertEquals("858", ((EditText) dialog.findViewById(R.id.dialog_end_edit)).getText().toString());
        assertEquals("", ((TextView) scan.findViewById(R.id.frequency_scan_range)).getText().toString());
    }
}

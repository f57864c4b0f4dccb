/*
 * Robolectric tests that open the settings menu with one measured item passed as the "item" extra,
 * then follow each menu entry to the screen it starts. The item is filled in setUp, and battery 80
 * serves as the marker that each screen still carries it. The threshold tests check values saved
 * per mode and per unit. The unit test checks the choice stored under "unit" in "DVBPrefs". Each
 * test starts fresh menus through settings(), moves on through tap(), and relies on tearDown to
 * stop the host.
 */
package com.syvorix.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvorix.dectector.R;
import com.syvorix.detector.activity.AboutActivity;
import com.syvorix.detector.activity.ElectricQuantity;
import com.syvorix.detector.activity.FrequencyPointActivity;
import com.syvorix.detector.activity.ParamSettingActivity;
import com.syvorix.detector.activity.ThresholdActivity;
import com.syvorix.detector.activity.UnitActivity;
import com.syvorix.detector.domain.FPItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings menu and the screens it opens, each given the measured item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Holds the app and the activities it starts; a new one is made per test and stopped in
     * tearDown.
     */
    private Host host;
    /** A reading in 16QAM, FEC 0.8, PN 595, TI 720 (a default row: intensity 25, quality 14, MER 21). */
    private final FPItem item = new FPItem();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        item.setQAM(3);
        item.setFEC(3);
        item.setPN(2);
        item.setTI(2);
        // The battery level is the marker that battery() reads back on every screen the item
        // reaches.
        item.setBattery(80);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The settings menu, started as the measurement screen's settings button starts it. */
    private Activity settings() throws Exception {
        // Each call starts a new menu, so changes made to item before the call, as at the mode
        // switch below, show up in the menus started after it.
        return host.start(new Intent(host.app, ParamSettingActivity.class).putExtra("item", item));
    }

    /** Taps a control that leaves the screen, and follows the app to the screen it started. */
    private Activity tap(Activity screen, int id) throws Exception {
        // The control must close its screen, or the isFinishing check fails; controls that keep
        // their screen open are clicked directly instead.
        screen.findViewById(id).performClick();
        assertTrue(screen.isFinishing());
        return host.next();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static int battery(Activity screen) {
        // Reads back the item extra of a started screen, which shows the item was passed along
        // rather than rebuilt.
        return ((FPItem) screen.getIntent().getSerializableExtra("item")).getBattery();
    }

    /** Shows quality, intensity and MER of the threshold screen, joined. */
    private static String threshold(Activity screen) {
        // The order (quality, intensity, MER) matches the expected strings, e.g. "14 -82 21".
        return text(screen, R.id.activity_threshold_quality_editview) + " "
                + text(screen, R.id.activity_threshold_intensity_editview) + " "
                + text(screen, R.id.activity_threshold_mer_editview);
    }

    @Test
    public void eachMenuEntryOpensItsScreenWithTheItem() throws Exception {
        // Pairs with screens by index: entry i must open screens[i].
        int[] entries = {R.id.param_setting_threshold, R.id.param_setting_unit,
                R.id.param_setting_electricquantity, R.id.param_setting_about};
        Class<?>[] screens = {ThresholdActivity.class, UnitActivity.class, ElectricQuantity.class,
                AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Activity opened = tap(settings(), entries[i]);
            assertEquals(screens[i], opened.getClass());
            assertEquals(80, battery(opened));
        }
        // This entry is checked only by the class name of the next started intent, so no frequency
        // screen is followed.
        settings().findViewById(R.id.param_setting_frequency_point).performClick();
        assertEquals(FrequencyPointActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        Activity menu = settings();
        menu.findViewById(R.id.param_setting_back).performClick();
        // Back returns RESULT_OK with the item attached, checked through its battery of 80.
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals(80, ((FPItem) shadowOf(menu).getResultIntent().getSerializableExtra("item")).getBattery());
    }

    @Test
    public void savedThresholdShowsAgainForItsModeAndBadInputFails() throws Exception {
        Activity screen = tap(settings(), R.id.param_setting_threshold);
        assertEquals("调制模式：16QAM", text(screen, R.id.activity_threshold_text2));
        assertEquals("dBm", text(screen, R.id.activity_threshold_intensity_textview_unit));
        // The default intensity of 25 shows as -82 in dBm, that is 25 minus 107, and the same row
        // shows 25 once dBuv is chosen.
        assertEquals("14 -82 21", threshold(screen));
        type(screen, R.id.activity_threshold_quality_editview, "20");
        type(screen, R.id.activity_threshold_intensity_editview, "-70");
        type(screen, R.id.activity_threshold_mer_editview, "22");
        screen.findViewById(R.id.activity_threshold_confirm).performClick();
        assertEquals("门限值设置成功", ShadowToast.getTextOfLatestToast());
        // A saved threshold closes the screen after the success toast.
        assertTrue(screen.isFinishing());

        screen = tap(settings(), R.id.param_setting_threshold);
        assertEquals("20 -70 22", threshold(screen));
        // Default restores the mode's row on screen only; the next lines show that the saved
        // custom values survive.
        screen.findViewById(R.id.activity_threshold_default).performClick();
        assertEquals("14 -82 21", threshold(screen));
        type(screen, R.id.activity_threshold_quality_editview, "");
        screen.findViewById(R.id.activity_threshold_confirm).performClick();
        assertEquals("门限值设置不成功", ShadowToast.getTextOfLatestToast());
        // A refused threshold with an empty quality field also closes the screen.
        assertTrue(screen.isFinishing());

        screen = tap(settings(), R.id.param_setting_threshold);
        type(screen, R.id.activity_threshold_intensity_editview, "");
        screen.findViewById(R.id.activity_threshold_confirm).performClick();
        assertEquals("门限值设置不成功", ShadowToast.getTextOfLatestToast());

        // The refused input left the custom threshold, which belongs to its mode only.
        assertEquals("20 -70 22", threshold(tap(settings(), R.id.param_setting_threshold)));
        // Switching the item to another mode shows that mode's own default row instead of the
        // custom one.
        item.setQAM(5);
        item.setFEC(2);
        item.setPN(1);
        assertEquals("17 -78 22", threshold(tap(settings(), R.id.param_setting_threshold)));
    }

    @Test
    public void unitChosenIsSavedAndChangesTheThresholdScreen() throws Exception {
        Activity unit = tap(settings(), R.id.param_setting_unit);
        // dBm is checked when no unit has been saved.
        assertTrue(((RadioButton) unit.findViewById(R.id.activity_unit_dbm)).isChecked());
        unit.findViewById(R.id.activity_unit_dbuv).performClick();
        unit.findViewById(R.id.unit_confirm).performClick();
        assertTrue(unit.isFinishing());
        // Confirming with dBuv selected stores 1 under "unit".
        assertEquals(1, host.app.getSharedPreferences("DVBPrefs", 0).getInt("unit", 0));

        Activity screen = tap(settings(), R.id.param_setting_threshold);
        assertEquals("dBuv", text(screen, R.id.activity_threshold_intensity_textview_unit));
        // Intensity now shows the default in dBuv, 25, instead of -82.
        assertEquals("14 25 21", threshold(screen));
    }

    @Test
    public void batteryShowsTheMetersLevelAndTitleGoesBack() throws Exception {
        Activity screen = tap(settings(), R.id.param_setting_electricquantity);
        // The battery screen shows the item's level of 80 followed by a percent sign.
        assertEquals("80%", text(screen, R.id.display_battery));
        // The title works as the back control and reopens the settings menu with the item.
        Activity back = tap(screen, R.id.activity_electricquantity_title);
        assertTrue(back instanceof ParamSettingActivity);
        assertEquals(80, battery(back));
    }

    @Test
    public void aboutShowsNameAndVersionAndGoesBack() throws Exception {
        Activity screen = tap(settings(), R.id.param_setting_about);
        String shown = text(screen, R.id.activity_about_title);
        // The shown text is the failure message, so a mismatch prints what the screen displayed.
        assertTrue(shown, shown.contains("数字电视信号测试") && shown.contains("V1.0"));
        Activity back = tap(screen, R.id.activity_about_back);
        assertTrue(back instanceof ParamSettingActivity);
        assertEquals(80, battery(back));
    }
}

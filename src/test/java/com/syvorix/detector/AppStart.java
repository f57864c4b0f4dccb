/*
 * Robolectric entry point that launches the app through the test Host, lets the welcome delay pass
 * and waits for the version check. It then prints the first screen's title, every visible text,
 * the adapter rows and any alert dialog that is showing. It asserts nothing, so the printout is
 * its result. Host is stopped in finally so that a failing step still releases it.
 */
package com.syvorix.detector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app as Android would under Robolectric and prints what its first screen
 * shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            Activity screen = host.launch(null);
            // The welcome image stays for 3 s, and the version check runs meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            host.waitForVersionCheck(screen);
            System.out.println("== " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
            print(screen.getWindow().getDecorView(), "");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            }
        } finally {
            host.stop();
        }
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become " | " so each text stays on one output line.
            System.out.println(indent + "[" + ((TextView) view).getText().toString().replace("\n", " | ") + "]");
        }
        // Adapter views are read through their adapter rather than their children, so rows not yet
        // laid out still print, each through String.valueOf of its item.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "row " + i + ": " + String.valueOf(list.getItemAtPosition(i)).replace("\n", " | "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

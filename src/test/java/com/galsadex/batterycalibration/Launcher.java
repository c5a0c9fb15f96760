/*
 * Runs MainActivity so it can be inspected, without checking anything. Battery extras read from
 * system properties go out as a sticky broadcast before the activity is built, so any receiver it
 * registers for that action gets them at once. Then the screen is printed and rendered. Each
 * comma-separated tap is dispatched and given time to run. After it comes a report of the latest
 * dialog, any new toast, any started intent and whether the activity is finishing. toastsSeen
 * carries across taps so that a toast is not printed twice.
 */
package com.galsadex.batterycalibration;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as Robolectric hosts it, with the battery state given as system properties, prints
 * the screen, saves it as target/screen.png and then makes the taps named in "taps". It asserts
 * nothing, and the README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Count of toasts already printed; printToast compares ShadowToast's running count with it and
     * prints only when that count has grown.
     */
    private int toastsSeen;

    @Test
    public void launch() throws Exception {
        // Integer.getInteger falls back to the default when a property is unset or not a number.
        // So -Dlevel=80 alone gives a level of 80 out of 100, with every other extra at its
        // default.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 45))
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
                .putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", 0))
                .putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 300))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 3900))
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"))
                .putExtra(BatteryManager.EXTRA_PRESENT, Boolean.parseBoolean(System.getProperty("present", "true"))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's paused main looper runs nothing by itself; idleFor moves its clock 2 s
        // ahead and runs every task due by then, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        printToast();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());

        // The empty default splits into a single empty entry, which is skipped.
        // -Dtaps=btnCalibrate,negative taps that button, then the negative button of the dialog it
        // opened.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("tap " + tap);
            // Read before the tap, so "positive" and "negative" need an earlier tap to have shown
            // a dialog.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (tap.equals("positive") || tap.equals("negative")) {
                dialog.getButton(tap.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (tap.equals("back")) {
                activity.onBackPressed();
            } else {
                // Any other word is a view id name looked up in the app's resources, e.g.
                // btnCalibrate for R.id.btnCalibrate.
                activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            }
            // Lets posted work and the calibration's worker thread, which waits 2 s, finish.
            for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                // Sleeping in real time lets the worker thread post its results; idle() then runs
                // those posts on the main looper.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Fetched again because the tap may have opened a new dialog or dismissed the one read
            // before it.
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
            }
            printToast();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // reported after one tap only.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started: " + started.toUri(0));
                // Null unless the started intent is a chooser, which carries the intent it offers
                // in this extra.
                Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
                if (chosen != null) {
                    System.out.println("  chooser for: " + chosen.toUri(0));
                }
            }
            if (activity.isFinishing()) {
                System.out.println("activity finished");
            }
        }
    }

    private void printToast() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            // isShown also needs every ancestor visible, so text under a hidden parent is skipped
            // even though the walk enters it. A TextView without an id prints under the label
            // "text".
            String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

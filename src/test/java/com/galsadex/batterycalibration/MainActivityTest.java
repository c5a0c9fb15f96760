/*
 * Robolectric tests of MainActivity, each driven by a sticky ACTION_BATTERY_CHANGED. battery()
 * sends and settles one broadcast, and start() does the same and then builds the activity. text,
 * image, click and dialog read or act on its views. Calibration is checked through its gates in
 * order: health, then AC power, then level. It ends in calibrated(), which waits on a worker
 * thread by polling the main looper. Other tests cover sharing, rating, double back to exit, ads
 * and the font set at app start.
 */
package com.galsadex.batterycalibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.batterycalibration.helper.AdHelper;
import com.gelitenight.waveview.library.WaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    private static final int USB = BatteryManager.BATTERY_PLUGGED_USB;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

    private MainActivity activity;

    /** Sends the sticky battery broadcast, as the phone does, and lets the app handle it. */
    private static void battery(int level, int scale, int status, int plugged, int health, int temperature) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // Two seconds of looper time lets the app's receiver run along with anything it posts with
        // a delay up to that. A newer sticky broadcast of this action replaces the older one for
        // later readers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void start(int level, int status, int plugged, int health) {
        // With scale 100 the level is the percentage itself, and a temperature of 300 tenths of a
        // degree reads as 30 ℃.
        battery(level, 100, status, plugged, health, 300);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks only the latest dialog, by exact title and message; the returned dialog lets the
        // caller press one of its buttons.
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Waits for the calibration's worker thread: its progress dialog, then its success dialog. */
    private void calibrated(String message) throws InterruptedException {
        String success = activity.getString(R.string.calibration_successful);
        boolean progressShown = false;
        AlertDialog latest = null;
        // Up to 100 rounds of 50 ms, about 5 s of real time, until the latest dialog carries the
        // success title. String.valueOf turns a missing title into "null" instead of throwing.
        for (int i = 0; i < 100 && (latest == null || !success.equals(String.valueOf(shadowOf(latest).getTitle()))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            latest = ShadowAlertDialog.getLatestAlertDialog();
            // Latched with |= because the progress dialog has been replaced by the success dialog
            // by the time the loop ends.
            progressShown |= latest instanceof ProgressDialog && latest.isShowing();
        }
        assertTrue(progressShown);
        dialog(success, message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void appStartSetsTheAssetFontAsDefault() {
        // No activity is built here: the asset font is in place once Robolectric has created the
        // application, and the shadow reports the asset's name as the family.
        assertEquals("AvenirRoman.otf", shadowOf(Typeface.DEFAULT).getFontDescription().getFamilyName());
        assertEquals("AvenirRoman.otf", shadowOf(Typeface.SANS_SERIF).getFontDescription().getFamilyName());
    }

    @Test
    public void batteryScreenShowsEachBroadcast() {
        start(45, DISCHARGING, 0, GOOD);
        WaveView wave = (WaveView) activity.findViewById(R.id.wave);
        // 45 of 100 gives "45%", a water level of 0.45 and the #3F51B4 band. Temperature 300 shows
        // as 30, and the voltage 4100 is appended to the health text.
        assertEquals("45%", text(R.id.tvBatteryPercentage));
        assertEquals(R.drawable.ic_battery, image(R.id.ivStatus));
        assertEquals("On Battery", text(R.id.tvStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.tvPowerSource).getVisibility());
        assertEquals(R.drawable.ic_temp, image(R.id.ivTemp));
        assertEquals("30 \u2103", text(R.id.tvTemp));
        assertEquals(R.drawable.ic_good_health, image(R.id.ivHealth));
        assertEquals("Good (4100 mV)", text(R.id.tvHealth));
        assertTrue(text(R.id.tv).contains("getBatteryLevel : 45"));
        assertEquals(Color.parseColor("#3F51B4"), wave.getFrontWaveColor());
        assertEquals(WaveView.ShapeType.SQUARE, wave.getShapeType());
        assertEquals(0.45f, wave.getWaterLevelRatio(), 0.001f);

        // 150 of 200 also gives 75%. 367 tenths shows as 36, so the degrees are truncated, not
        // rounded. Overheat switches both the temperature icon and the health icon.
        battery(150, 200, CHARGING, USB, BatteryManager.BATTERY_HEALTH_OVERHEAT, 367);
        assertEquals("75%", text(R.id.tvBatteryPercentage));
        assertEquals(R.drawable.ic_charging, image(R.id.ivStatus));
        assertEquals("USB", text(R.id.tvPowerSource));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPowerSource).getVisibility());
        assertEquals(R.drawable.ic_hot, image(R.id.ivTemp));
        assertEquals("36 \u2103", text(R.id.tvTemp));
        assertEquals(R.drawable.ic_bad_health, image(R.id.ivHealth));
        assertEquals("Overheat (4100 mV)", text(R.id.tvHealth));
        assertEquals(Color.parseColor("#3F51B4"), wave.getFrontWaveColor());

        // Level 20 gets the same colour that WaveHelper.setWaveColor(1) gives, and an unknown
        // status has its own icon.
        battery(20, 100, BatteryManager.BATTERY_STATUS_UNKNOWN, 0, GOOD, 300);
        assertEquals(R.drawable.ic_battery_unknown, image(R.id.ivStatus));
        assertEquals(Color.parseColor("#3cFD2821"), wave.getFrontWaveColor());
        assertEquals(0.2f, wave.getWaterLevelRatio(), 0.001f);
    }

    @Test
    public void missingBatteryShowsToast() {
        // Only EXTRA_PRESENT, set to false, is sent. The toast is compared with the app's own
        // string resource, not a literal.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, false));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.battery_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calibrateChecksHealthThenPowerThenLevel() throws InterruptedException {
        start(50, CHARGING, USB, BatteryManager.BATTERY_HEALTH_DEAD);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        // Makes another package's activity the top of a running task. getBackgroundPackage at the
        // end records the package last passed to killBackgroundProcesses.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        click(R.id.btnCalibrate);
        // Dead health is refused first, even though USB power and 50% would also fail. The title
        // is the health label with the health text appended.
        dialog(activity.getString(R.string.battery_health) + "Dead", activity.getString(R.string.battery_not_good))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        battery(50, 100, CHARGING, USB, GOOD, 300);
        click(R.id.btnCalibrate);
        // With health now good, USB power is refused before the level is looked at.
        dialog(activity.getString(R.string.ac_current_required), activity.getString(R.string.plug_power_source))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        battery(50, 100, CHARGING, AC, GOOD, 300);
        click(R.id.btnCalibrate);
        AlertDialog lowLevel = dialog(activity.getString(R.string.full_charge_battery), activity.getString(R.string.calibrate_msg));
        // At 50% on AC, the negative button of the charge prompt is the one that goes on to
        // calibrate, and the success message is reboot_phone.
        lowLevel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        calibrated(activity.getString(R.string.reboot_phone));
        assertEquals("com.example.other", shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void fullBatteryOnAcCalibratesAtOnce() throws InterruptedException {
        // Full on AC passes every gate, so no prompt comes first and the success message is
        // reboot_long rather than reboot_phone.
        start(100, BatteryManager.BATTERY_STATUS_FULL, AC, GOOD);
        click(R.id.btnCalibrate);
        calibrated(activity.getString(R.string.reboot_long));
    }

    @Test
    public void likeSharesStoreLinkOnlyWhenChecked() {
        start(45, DISCHARGING, 0, GOOD);
        click(R.id.sbLike);
        // The first click checks the button and starts a share chooser. Since
        // getNextStartedActivity removes what it returns, the null after the second click means
        // unchecking starts nothing.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.galsadex.batterycalibration"));

        click(R.id.sbLike);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateOpensStoreOrElseWebPage() {
        start(45, DISCHARGING, 0, GOOD);
        click(R.id.sbRate);
        // Without activity checking, the market: URI is started as it is; the second click
        // unchecks the button and starts nothing.
        assertEquals(Uri.parse("market://details?id=com.galsadex.batterycalibration"), shadowOf(activity).getNextStartedActivity().getData());
        click(R.id.sbRate);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.galsadex.batterycalibration");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes startActivity throw for intents that nothing resolves. Only
        // the web URL has a resolver, so the market: URI fails and the third click falls back to
        // the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.sbRate);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backTwiceExits() {
        start(45, DISCHARGING, 0, GOOD);
        activity.onBackPressed();
        // The first back press only shows a toast; the second, made straight after, finishes the
        // activity.
        assertEquals("Click back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsLoadAndInterstitialReloadsAfterClose() {
        start(45, DISCHARGING, 0, GOOD);
        // A background appears once loadAd has run on the banner, so a non-null one shows the
        // banner was loaded.
        assertNotNull(activity.findViewById(R.id.adView).getBackground());

        int[] closed = {0};
        AdHelper adHelper = AdHelper.getInstance(activity);
        adHelper.setAdListener(() -> closed[0]++);
        // InterstitialAd.show reports the close at once and leaves the ad unloaded. So the second
        // true, with a count of 2, shows that closing reloaded it.
        assertTrue(adHelper.showPostAd());
        assertEquals(1, closed[0]);
        assertTrue(adHelper.showQuestionNotificationAd());
        assertEquals(2, closed[0]);
    }
}

/*
 * Shows live battery readings and offers a calibration step built on top of them. A
 * battery-changed receiver, registered in onCreate and removed in onDestroy, calls updateData on
 * every broadcast. updateData builds a fresh BatteryHelper, fills the views, animates the wave
 * from the last percentage to the new one, and rebinds the calibrate button to that update's
 * values. The button then either shows a warning dialog through showAlert or runs
 * calibrationProcess. calibrationProcess shows a spinner from a background thread, waits, ends
 * running tasks, and reports success. onResume and onPause start and stop the wave animation so it
 * only runs while the screen is visible.
 */
package com.galsadex.batterycalibration;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gelitenight.waveview.library.WaveView;
import com.google.android.gms.ads.AdView;
import com.galsadex.batterycalibration.helper.AdHelper;
import com.galsadex.batterycalibration.helper.BatteryHelper;
import com.galsadex.batterycalibration.helper.WaveHelper;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Window in milliseconds within which a second back press closes the activity; onBackPressed
     * compares it against mBackPressed.
     */
    private static final int TIME_INTERVAL = 3000;

    private Button btnCalibrate;
    private TextView tv, tvBatteryPercentage, tvStatus, tvPowerSource, tvTemp, tvHealth;
    private ImageView ivStatus, ivTemp, ivHealth;
    private WaveView waveView;
    private WaveHelper waveHelper;
    /**
     * Replaced on every battery update; the calibrate listener reads this field when clicked, so
     * it sees the most recent helper.
     */
    private BatteryHelper batteryHelper;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * never exits, because 0 + 3000 is far below the current time.
     */
    private long mBackPressed;
    /**
     * Percentage from the previous update, used as the starting point of the wave progress
     * animation. It is 0 at first, so the first animation rises from empty.
     */
    private int start = 0;

    /**
     * Runs on the main thread for each battery broadcast and rebuilds the whole display from the
     * new state.
     */
    private BroadcastReceiver batteryBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tvBatteryPercentage = (TextView) findViewById(R.id.tvBatteryPercentage);
        ivStatus = (ImageView) findViewById(R.id.ivStatus);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvPowerSource = (TextView) findViewById(R.id.tvPowerSource);
        ivTemp = (ImageView) findViewById(R.id.ivTemp);
        tvTemp = (TextView) findViewById(R.id.tvTemp);
        ivHealth = (ImageView) findViewById(R.id.ivHealth);
        tvHealth = (TextView) findViewById(R.id.tvHealth);
        waveView = (WaveView) findViewById(R.id.wave);
        btnCalibrate = (Button) findViewById(R.id.btnCalibrate);
        waveHelper = new WaveHelper(waveView);



        ShineButton sbLike = (ShineButton)findViewById(R.id.sbLike);
        sbLike.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                // Only switching the like button on opens the share chooser; switching it off does
                // nothing.
                if (checked) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Loved the app. " + Uri.parse("https://play.google.com/store/apps/details?id=com.galsadex.batterycalibration");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));
                }
            }
        });

        ShineButton sbRate = (ShineButton)findViewById(R.id.sbRate);
        sbRate.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                if (checked) {
                    rateApp();
                }
            }
        });

        tv = (TextView) findViewById(R.id.tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the views fill before any real change arrives.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryBroadCast, ifilter);

        AdView adView = (AdView) findViewById(R.id.adView);
        // The ad request comes from the shared AdHelper instance for this context.
        adView.loadAd(AdHelper.getInstance(this).getAdRequest());
    }

    private void rateApp() {
        try {
            // Tries the store app's market: link first; if no activity can handle it, the same
            // page opens through the web URL instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galsadex.batterycalibration")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galsadex.batterycalibration")));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the destroyed activity no longer receives
        // battery updates.
        unregisterReceiver(batteryBroadCast);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wave animation while the activity is not visible; onResume restarts it.
        waveHelper.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        waveHelper.start();
    }

    private void updateData() {
        // A new helper on each broadcast, so every getter below reads the latest battery state.
        batteryHelper = new BatteryHelper(this);
        if (!batteryHelper.isBatteryPresent()) {
            Toast.makeText(this, R.string.battery_not_found, Toast.LENGTH_SHORT).show();
        } else {
            // Collects every raw getter value, one per line, for the diagnostic text view filled
            // at the end of this method.
            String tvData = "";
            tvData += "getChargingStatus : " + batteryHelper.getChargingStatus() + System.getProperty("line.separator");
            tvData += "getBatteryPlugged : " + batteryHelper.getBatteryPlugged() + System.getProperty("line.separator");
            tvData += "getBatteryTechnology : " + batteryHelper.getBatteryTechnology() + System.getProperty("line.separator");
            tvData += "getBatteryHealth : " + batteryHelper.getBatteryHealth() + System.getProperty("line.separator");
            tvData += "getBatteryTemperature : " + batteryHelper.getBatteryTemperature() + " C" + System.getProperty("line.separator");
            tvData += "getBatteryVoltage : " + batteryHelper.getBatteryVoltage() + System.getProperty("line.separator");
            tvData += "getBatteryMaxLevel : " + batteryHelper.getBatteryMaxLevel() + System.getProperty("line.separator");
            tvData += "getBatteryLevel : " + batteryHelper.getBatteryLevel() + System.getProperty("line.separator");

            // setup water wave.
            WaveHelper.setWaveShape(1, waveView);
            // Level bands set the wave color: 20 or below, 21 to 80, and above 80. The bands
            // compare the percentage, not the raw level.
            final int percentage = batteryHelper.getBatteryLevel() * 100 / batteryHelper.getBatteryMaxLevel();
            // For example, 20 gives colour 1, 50 gives colour 3, and 81 gives colour 2.
            if (percentage <= 20) {
                WaveHelper.setWaveColor(1, waveView);
            } else if (percentage > 20 && percentage <= 80) {
                WaveHelper.setWaveColor(3, waveView);
            } else {
                WaveHelper.setWaveColor(2, waveView);
            }

            // When the reported scale is not 100, the percentage worked out above is shown: the
            // level rescaled with integer division. For example, a level of 150 on a scale of 200
            // shows 75%. A scale of 0 would throw where it is worked out.
            if (batteryHelper.getBatteryMaxLevel() != 100) {
                tvBatteryPercentage.setText(percentage + "%");
            } else {
                tvBatteryPercentage.setText(batteryHelper.getBatteryLevel() + "%");
            }

            // Charging is checked before discharging; when the helper reports neither, the
            // unknown-battery icon is shown.
            if (batteryHelper.isCharging()) {
                ivStatus.setImageResource(R.drawable.ic_charging);
            } else if (batteryHelper.isDischarging()) {
                ivStatus.setImageResource(R.drawable.ic_battery);
            } else {
                ivStatus.setImageResource(R.drawable.ic_battery_unknown);
            }

            tvStatus.setText(batteryHelper.getChargingStatus());

            // TextUtils.isEmpty treats both null and "" as empty, and either one hides the
            // power-source row.
            if (!TextUtils.isEmpty(batteryHelper.getBatteryPlugged())) {
                tvPowerSource.setText(batteryHelper.getBatteryPlugged());
                tvPowerSource.setVisibility(View.VISIBLE);
            } else {
                tvPowerSource.setVisibility(View.GONE);
            }

            // Only temperatures strictly above 35 show the hot icon; exactly 35 keeps the normal
            // icon. The value is displayed in degrees Celsius.
            if (batteryHelper.getBatteryTemperature() > 35) {
                ivTemp.setImageResource(R.drawable.ic_hot);
            } else {
                ivTemp.setImageResource(R.drawable.ic_temp);
            }
            tvTemp.setText(batteryHelper.getBatteryTemperature() + " \u2103");

            // Health is compared to "good" without regard to case; any other value gets the
            // bad-health icon.
            if (batteryHelper.getBatteryHealth().equalsIgnoreCase("good")) {
                ivHealth.setImageResource(R.drawable.ic_good_health);
            } else {
                ivHealth.setImageResource(R.drawable.ic_bad_health);
            }
            tvHealth.setText(batteryHelper.getBatteryHealth() + " (" + batteryHelper.getBatteryVoltage() + " mV)");

            // start waving:
            waveHelper.startAmplitudeAnim(batteryHelper.isCharging(), batteryHelper.isUsbCharge());
            // Animates from the previous percentage to the current one, then stores the current
            // value for the next update. For example, updates at 40 and then 42 animate from 40 to
            // 42.
            waveHelper.progressAnimation(start, percentage);
            start = percentage;
            // The listener is replaced on every update, so it uses this update's final percentage.
            btnCalibrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order: health first, then AC power, then charge level.
                    // Only good health on AC at 99% or more starts calibration directly. At 95%
                    // the dialog's OK button does nothing, and its force button runs the early
                    // path with true.
                    if (!batteryHelper.getBatteryHealth().equalsIgnoreCase("good")) {
                        showAlert(getString(R.string.battery_health) + batteryHelper.getBatteryHealth(), getString(R.string.battery_not_good), getString(R.string.OK), null, false, null);
                    } else if (batteryHelper.isAcCharge() == false) {
                        showAlert(getString(R.string.ac_current_required), getString(R.string.plug_power_source), getString(R.string.OK), null, false, null);
                    } else if (percentage < 99) {
                        showAlert(getString(R.string.full_charge_battery), getString(R.string.calibrate_msg), getString(R.string.OK), getString(R.string.force_calibration), true, new AlertCallback() {
                            @Override
                            public void onPositiveClicked() {
                                // do nothing.
                            }

                            @Override
                            public void onNegativeClicked() {
                                calibrationProcess(true);
                            }
                        });
                    } else {
                        calibrationProcess(false);
                    }
                }
            });
            tv.setText(tvData); // Display
        }
    }

    /**
     * Runs on a separate thread so the two-second wait does not block the UI. Dialog work is
     * posted back with runOnUiThread. The flag only chooses which success message is shown.
     */
    private void calibrationProcess(final boolean isEarliarCalibration) {
        new Thread() {
            private ProgressDialog progressDialog;

            @Override
            public void run() {
                super.run();
                // Both runnables go to the main thread queue in order, so the dialog is created
                // before the second runnable dismisses it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                });
                try {
                    // If the wait is interrupted, the exception is only logged and the steps after
                    // it still run.
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Tasks are ended on the UI thread before the spinner closes and the
                        // success alert appears.
                        killBackgroundProcesses();
                        progressDialog.dismiss();
                        if (isEarliarCalibration) {
                            showAlert(getString(R.string.calibration_successful), getString(R.string.reboot_phone), getString(R.string.OK), null, false, null);
                        } else {
                            showAlert(getString(R.string.calibration_successful), getString(R.string.reboot_long), getString(R.string.OK), null, false, null);
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * Walks every running task, looks up the label of each top activity's package for logging,
     * calls restartPackage on that package, and logs the total time taken.
     */
    private void killBackgroundProcesses() {
        final long startTime = System.currentTimeMillis();

        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
        PackageManager pack = getPackageManager();

        for (int i = 0; i < taskList.size(); i++) {
            String packageName = taskList.get(i).topActivity.getPackageName();
            String appName = "";
            try {
                pack.getApplicationIcon(packageName);
                // If the package cannot be found, appName stays empty, but restartPackage and the
                // log line still run for that package.
                appName = (String) pack.getApplicationLabel(pack.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            am.restartPackage(packageName);
            Log.e(TAG, "killBackgroundProcesses: " + appName);
        }

        final long  stopTime = System.currentTimeMillis();
        Log.d(TAG, "killBackgroundProcesses: Time taken = " + (stopTime - startTime) + " ms");
    }

    /**
     * Receives the button choices from showAlert; the calibrate flow uses the negative button to
     * force calibration.
     */
    public interface AlertCallback {
        void onPositiveClicked();

        void onNegativeClicked();
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside it. The negative button and its
     * label are used only when isShowNegative is true. alertCallback may be null, in which case
     * the buttons only close the dialog.
     */
    private void showAlert(String title, String message, String postive, String negative, boolean isShowNegative, final AlertCallback alertCallback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false);
        alertDialogBuilder.setPositiveButton(postive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (alertCallback != null) {
                            alertCallback.onPositiveClicked();
                        }
                    }
                });

        if (isShowNegative) {
            alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The dialog is cancelled before the callback runs, so any dialog the callback
                    // opens appears on its own.
                    dialog.cancel();
                    if (alertCallback != null) {
                        alertCallback.onNegativeClicked();
                    }
                }
            });
        }

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


    @Override
    public void onBackPressed() {
        // A second press within 3000 ms exits. For example, presses at t and t+2000 close the
        // activity, while a press at t+4000 shows the toast again and resets the timestamp.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Click back again to exit.", Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }
}

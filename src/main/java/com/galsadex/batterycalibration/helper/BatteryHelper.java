/*
 * Reads battery state from the sticky ACTION_BATTERY_CHANGED broadcast and turns its extras into
 * booleans, numbers and display strings. The constructor registers the object as a receiver, keeps
 * the returned intent and copies the status and plug type into fields. onReceive is empty, so
 * every getter reports the state captured at construction. Status and plug checks read the cached
 * fields, while the level, health, temperature and other getters read the stored intent on each
 * call; unregisterReceiver ends the registration the constructor made.
 */
package com.galsadex.batterycalibration.helper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryHelper extends BroadcastReceiver {
    private Context context;

    /**
     * Sticky intent returned by registerReceiver; when it is null, the two fields below keep -1.
     */
    private Intent status;

    //More information about these values at http://developer.android.com/reference/android/os/BatteryManager.html
    private int charginStatus  = -1;
    /**
     * Both fields start at -1, which matches no BatteryManager status or plug constant, so the
     * status and plug checks report false until the constructor copies real values.
     */
    private int chargePlug     = -1;

    public BatteryHelper(Context context) {
        this.context = context;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing this receiver makes registerReceiver return the current sticky battery intent at
        // once, and that intent is the only data source used here.
        status = this.context.registerReceiver(this, intentFilter);

        //Is charging/charged?
        if (status != null)charginStatus  = status.getIntExtra(BatteryManager.EXTRA_STATUS,-1);

        //How are we charging?
        if (status != null)chargePlug     = status.getIntExtra(BatteryManager.EXTRA_PLUGGED,-1);

    }

    /**
     * @return the boolean
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_PRESENT
     */
    public boolean isBatteryPresent(){
        // Defaults to true, so an intent without EXTRA_PRESENT counts as having a battery.
        return status.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    /**
     * @return the boolean
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_STATUS_CHARGING
     */
    @SuppressLint("InlinedApi")
    public boolean isCharging() {
        // A full battery counts as charging, so isCharging and isFull are both true in that state,
        // while NOT_CHARGING and DISCHARGING give false.
        return charginStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                charginStatus == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * @return the boolean
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_STATUS_FULL
     */
    @SuppressLint("InlinedApi")
    public boolean isFull(){
        return charginStatus == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * @return the boolean
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_STATUS_DISCHARGING
     */
    @SuppressLint("InlinedApi")
    public boolean isDischarging(){
        return charginStatus == BatteryManager.BATTERY_STATUS_DISCHARGING;
    }

    /**
     * @return the String
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_STATUS_UNKNOWN
     */
    public String getChargingStatus(){
        // Starts as "Unknown", so -1 and any code without a case below also give "Unknown";
        // DISCHARGING is shown as "On Battery".
        String status = "Unknown";

        switch (charginStatus){
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                status = "Unknown";
                break;

            case BatteryManager.BATTERY_STATUS_CHARGING:
                status = "Charging";
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                status = "On Battery";
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                status = "Not Charging";
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                status = "Full";
                break;
        }
        return status;
    }

    /**
     * @return the boolean
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_PLUGGED_USB
     */
    public boolean isUsbCharge(){
        return chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * @return the boolean
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_PLUGGED_AC
     */
    public boolean isAcCharge(){
        return chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
    }

    /**
     * @return the boolean
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_PLUGGED_WIRELESS
     */
    @SuppressLint("InlinedApi")
    public boolean isWirelessCharge(){
        return chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    /**
     * @return the int
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_LEVEL
     */
    public int getBatteryLevel(){
        // Raw level on the scale from getBatteryMaxLevel, not a percentage: level 90 with scale
        // 200 is 45%. A value of -1 means the extra was absent.
        return status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    /**
     * @return the int
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_SCALE
     */
    public int getBatteryMaxLevel(){
        return status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    /**
     * @return the int
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_VOLTAGE
     */
    public int getBatteryVoltage(){
        // Millivolts as reported by the platform, or -1 when the extra is absent.
        return status.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
    }

    /**
     * @return the int
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_TEMPERATURE
     */
    public int getBatteryTemperature(){
        // The extra is in tenths of a degree Celsius, and integer division drops the fraction, so
        // 287 becomes 28, not 28.7.
        return status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)/10;
    }

    /**
     * @return the String
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#BATTERY_HEALTH_UNKNOWN
     */
    public String getBatteryHealth(){
        String health = "Unknown";

        // -1 is used when the extra is missing; it and any health code without a case, such as
        // unspecified failure, fall back to "Unknown".
        switch (status.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)){
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                health = "Unknown";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                health = "Cold";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health = "Overheat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health = "Over Voltage";
                break;
        }
        return health;
    }

    /**
     * @return the String
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_TECHNOLOGY
     */
    public String getBatteryTechnology(){
        // Null when the intent carries no technology extra.
        return status.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    /**
     * @return the String
     *
     * More info: http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_PLUGGED
     */
    public String getBatteryPlugged(){
        // Stays null when the plug value is 0 (on battery), -1 (absent) or any type without a
        // case, so callers get null rather than a label.
        String plugged = null;
        switch (status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)){
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugged = "Ac";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugged = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugged = "Wireless";
                break;
        }
        return plugged;
    }

    /**
     * @param ctx the Context
     */
    public void unregisterReceiver (Context ctx){
        // Ends the registration from the constructor; Android throws IllegalArgumentException if
        // this receiver is not registered, for example on a second call.
        ctx.unregisterReceiver(this);
    }

    /**
     * Readings come only from the intent taken at construction, so later broadcasts change nothing
     * here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //do nothing
    }
}

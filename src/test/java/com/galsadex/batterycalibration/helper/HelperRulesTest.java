/*
 * Unit tests for how BatteryHelper maps battery codes to labels and flags, and for WaveHelper's
 * shape and colour choices. helper() sends a sticky broadcast with status, plug and health, and
 * temperature unless told to leave it out. It then builds a new BatteryHelper from the application
 * alone, so the results show what it reads from that sticky intent.
 */
package com.galsadex.batterycalibration.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;

import com.gelitenight.waveview.library.WaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    private static BatteryHelper helper(int status, int plugged, int health, int temperature) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health);
        // Integer.MIN_VALUE means leave the extra out, which is how the missing-temperature case
        // is tested.
        if (temperature != Integer.MIN_VALUE) {
            battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // Each call sends before constructing, so the new helper sees this broadcast rather than
        // the previous call's.
        return new BatteryHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void batteryHelperMapsCodesToTexts() {
        BatteryHelper charging = helper(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 367);
        assertEquals("Charging", charging.getChargingStatus());
        assertEquals("Ac", charging.getBatteryPlugged());
        assertTrue(charging.isAcCharge());
        assertEquals("Good", charging.getBatteryHealth());
        // 367 tenths of a degree gives 36: the division truncates.
        assertEquals(36, charging.getBatteryTemperature());

        BatteryHelper full = helper(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_HEALTH_COLD, Integer.MIN_VALUE);
        assertEquals("Full", full.getChargingStatus());
        // A full battery counts as charging as well as full, and not as discharging.
        assertTrue(full.isCharging() && full.isFull());
        assertFalse(full.isDischarging());
        assertEquals("USB", full.getBatteryPlugged());
        assertTrue(full.isUsbCharge());
        assertEquals("Cold", full.getBatteryHealth());
        // With no temperature extra the reading is 0.
        assertEquals(0, full.getBatteryTemperature());

        BatteryHelper discharging = helper(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, 250);
        assertEquals("On Battery", discharging.getChargingStatus());
        assertTrue(discharging.isDischarging());
        assertFalse(discharging.isCharging());
        // Plug code 0 has no label and gives null rather than a string.
        assertNull(discharging.getBatteryPlugged());
        assertEquals("Over Voltage", discharging.getBatteryHealth());

        BatteryHelper other = helper(BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_HEALTH_DEAD, 250);
        assertEquals("Not Charging", other.getChargingStatus());
        assertEquals("Wireless", other.getBatteryPlugged());
        assertTrue(other.isWirelessCharge());
        assertEquals("Dead", other.getBatteryHealth());

        // 42 matches no known status or plug code. Status falls back to "Unknown" and plug to
        // null, and unspecified failure also reads as "Unknown".
        BatteryHelper unknown = helper(42, 42, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, 250);
        assertEquals("Unknown", unknown.getChargingStatus());
        assertNull(unknown.getBatteryPlugged());
        assertEquals("Unknown", unknown.getBatteryHealth());
        // Status and plug 0 do not keep the health label from being mapped.
        assertEquals("Overheat", helper(0, 0, BatteryManager.BATTERY_HEALTH_OVERHEAT, 250).getBatteryHealth());
    }

    @Test
    public void waveHelperPicksShapesAndColourBands() {
        // Null attributes leave every field at its declared default, CIRCLE shape included.
        WaveView waveView = new WaveView(RuntimeEnvironment.getApplication(), null);
        // 1 picks the square and 2 the circle.
        WaveHelper.setWaveShape(1, waveView);
        assertEquals(WaveView.ShapeType.SQUARE, waveView.getShapeType());
        WaveHelper.setWaveShape(2, waveView);
        assertEquals(WaveView.ShapeType.CIRCLE, waveView.getShapeType());

        WaveHelper.setWaveColor(1, waveView);
        assertEquals(Color.parseColor("#3cFD2821"), waveView.getFrontWaveColor());
        WaveHelper.setWaveColor(2, waveView);
        assertEquals(Color.parseColor("#807fb447"), waveView.getFrontWaveColor());
        WaveHelper.setWaveColor(3, waveView);
        assertEquals(Color.parseColor("#3F51B4"), waveView.getFrontWaveColor());
        // Band 0 sets the default front colour back rather than leaving #3F51B4 in place.
        WaveHelper.setWaveColor(0, waveView);
        assertEquals(WaveView.DEFAULT_FRONT_WAVE_COLOR, waveView.getFrontWaveColor());
    }
}

/*
 * Checks the radar view and the device wrapper used by scanning. The radar must measure to the
 * full screen width and half its height and carry the abb background. Each 1 ms of simulated time
 * must turn its sweep by 2 degrees, and the sweep must stop once its activity is destroyed.
 * ExtendedBluetoothDevice must be equal by address alone, and AddressComparator must find a device
 * in a list by address through indexOf and contains.
 */
package com.ixlarel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.ixlarel.www.scan.ExtendedBluetoothDevice;
import com.ixlarel.www.view.MyRadarView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /** The sweep's rotation, in degrees, of the radar's next drawing. */
    private static double sweepOf(MyRadarView radar) {
        // A one-element array, because the anonymous Canvas below can only write to an effectively
        // final variable.
        final Matrix[] sweep = new Matrix[1];
        radar.draw(new Canvas() {
            @Override
            public void concat(Matrix matrix) {
                // Copied so the record keeps the matrix as it was at the call; the last concat of
                // a draw wins.
                sweep[0] = new Matrix(matrix);
            }
        });
        float[] values = new float[9];
        sweep[0].getValues(values);
        // A rotation by θ has MSCALE_X = cos θ and MSKEW_Y = sin θ, so atan2 returns θ; for 30°
        // the values 0.866 and 0.5 give 30.
        return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    @Test
    public void radarFillsHalfTheScreenOnItsBackgroundAndTurnsTwoDegreesAStep() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        MyRadarView radar = new MyRadarView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(radar);
        Phone.idle();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Full screen width and half the screen height.
        assertEquals(screen.widthPixels, radar.getMeasuredWidth());
        assertEquals(screen.heightPixels / 2, radar.getMeasuredHeight());
        assertEquals(R.drawable.abb, shadowOf(radar.getBackground()).getCreatedFromResId());

        double first = sweepOf(radar);
        // One millisecond of looper time brings exactly one 2-degree step.
        Phone.wait(Duration.ofMillis(1));
        assertEquals(first + 2, sweepOf(radar), 0.01);
        Phone.wait(Duration.ofMillis(1));
        assertEquals(first + 4, sweepOf(radar), 0.01);

        // a closed screen's radar stops turning
        controller.pause().stop().destroy();
        Phone.wait(Duration.ofMillis(1));
        assertEquals(first + 4, sweepOf(radar), 0.01);
    }

    @Test
    public void devicesAreTheSameByAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ExtendedBluetoothDevice scale = new ExtendedBluetoothDevice(adapter.getRemoteDevice(Phone.SCALE_ADDRESS), "scale", -60);
        ExtendedBluetoothDevice other = new ExtendedBluetoothDevice(adapter.getRemoteDevice("00:11:22:33:44:55"), "band", -70);
        // Same address with another name and signal strength is still equal.
        assertEquals(scale, new ExtendedBluetoothDevice(adapter.getRemoteDevice(Phone.SCALE_ADDRESS), "renamed", -40));
        assertNotEquals(scale, other);

        List<ExtendedBluetoothDevice> found = Arrays.asList(other, scale);
        ExtendedBluetoothDevice.AddressComparator byAddress = new ExtendedBluetoothDevice.AddressComparator();
        // Lists compare by calling the probe's equals with each element, so the comparator matches
        // whichever device has this address: index 1 here, and −1 once the address is unknown.
        byAddress.address = Phone.SCALE_ADDRESS;
        assertEquals(1, found.indexOf(byAddress));
        byAddress.address = "66:77:88:99:AA:BB";
        assertEquals(-1, found.indexOf(byAddress));
        assertFalse(found.contains(byAddress));
    }
}

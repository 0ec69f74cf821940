/*
 * Stands in for the parts of a phone the tests need. It gives access to the application and
 * switches Bluetooth LE support and the adapter on or off. It makes every bindService for
 * WBYService return one running instance's binder, so all clients in a test share it. It also
 * builds a fixed scale reading where only the weight and time vary, and runs the main looper
 * either now or across simulated time.
 */
package com.ixlarel.www;

import static org.robolectric.Shadows.shadowOf;

import aicare.net.cn.iweightlibrary.wby.Scale;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays what the phone does and Robolectric leaves to the tests: Bluetooth, binding services, time. */
final class Phone {
    static final String SCALE_ADDRESS = "C8:47:8C:00:12:34";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * lowEnergy sets the FEATURE_BLUETOOTH_LE flag, on sets whether the adapter is enabled; tests
     * use (true, false) for Bluetooth off and (false, true) for no LE.
     */
    static void bluetooth(boolean lowEnergy, boolean on) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, lowEnergy);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Makes bindService hand out the scale library's running service; returns its binder. */
    static WBYService.WBYBinder scaleService() {
        // Must run before anything binds; setupService creates the service and onBind returns the
        // binder that the shadow then hands to every bindService for this component.
        WBYService service = Robolectric.setupService(WBYService.class);
        WBYService.WBYBinder binder = (WBYService.WBYBinder) service.onBind(null);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), WBYService.class), binder);
        return binder;
    }

    /**
     * All body values are fixed; a null time makes a reading that MyActivity does not save, while
     * a time of day makes it save and hand over.
     */
    static Scale.Person person(double weight, String time) {
        Scale.Person person = new Scale.Person();
        person.weight = weight;
        person.temp = 21.5;
        person.adc = 512;
        person.bfr = 22.4;
        person.sfr = 18.1;
        person.uvi = 7;
        person.rom = 41.3;
        person.bmr = 1502;
        person.bm = 2.9;
        person.vwc = 55.6;
        person.bodyAge = 29;
        person.pp = 17.2;
        person.date = "2026-12-15";
        person.time = time;
        return person;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the simulated clock by the duration, running every main-thread task that falls due
     * within it.
     */
    static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}

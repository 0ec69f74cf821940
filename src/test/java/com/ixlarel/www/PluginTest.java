/*
 * Calls the PGPlugintest plug-in's actions through execute, as the DCloud runtime would, for a
 * page built from an asset. Results come back to the page as a script loaded into its web view,
 * and callback() reads the value array from it. The connect action starts Servietest, which
 * runStartedService creates and starts by hand. Scale and Bluetooth events then reach the page
 * through that service. Other tests check that repeated calls keep one receiver per action, that
 * broadcasts with body data stay in the package, and cover stop, the screen launch, the sync
 * actions and isServiceRunning.
 */
package com.ixlarel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;
import aicare.net.cn.iweightlibrary.wby.Scale;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixlarel.www.webview.WebViewMode_FeatureImpl;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The page's calls into the plug-in, run as the runtime runs them, with Servietest and the scale. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private final Scale scale = new Scale(Phone.SCALE_ADDRESS, "V1.0.3", -61);
    private final PGPlugintest plugin = new PGPlugintest();
    private IWebview page;

    @Before
    public void setUp() {
        Phone.bluetooth(true, true);
        Phone.scaleService();
        // An anonymous AbsMgr around the application is enough for init; the name is the plug-in's
        // service name.
        plugin.init(new AbsMgr(Phone.app()) {
        }, "PGPlugintest");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The page listener answers every event with null.
        page = SDK.createWebview(activity, "file:///android_asset/apps/com.ixlarel.www/www/dxs-shuju.html", "com.ixlarel.www",
                (type, args) -> null);
    }

    @After
    public void tearDown() {
        scale.switchOff();
    }

    private String call(String action, String... jsonArgs) {
        // Each argument is one JSON value: the callback id, then the user as a string holding a
        // number array whose third and fourth values are age and height.
        return plugin.execute(page, action, jsonArgs);
    }

    /** The values of the last callback the page got. */
    private JSONArray callback() throws Exception {
        String script = shadowOf(page.obtainWebview()).getLastLoadedUrl();
        // Keeps what lies between the first [ and the last ] of the loaded script, so a script
        // carrying ["2"] yields the array ["2"].
        return new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(']') + 1));
    }

    /** Runs the service that the plug-in asked the system to start. */
    private ServiceController<Servietest> runStartedService() {
        Intent started = shadowOf(Phone.app()).getNextStartedService();
        // The plug-in must have asked to start Servietest and nothing else.
        assertEquals(Servietest.class.getName(), started.getComponent().getClassName());
        ServiceController<Servietest> service = Robolectric.buildService(Servietest.class, started);
        // the system creates and starts the service before the service's own bind is answered
        service.get().onCreate();
        // startId 1; a later direct call in the receivers test uses 2.
        service.get().onStartCommand(started, 0, 1);
        // Delivers the bind result and the scale connection to the service, which passes the state
        // on to the page.
        Phone.idle();
        return service;
    }

    @Test
    public void bluetoothOffAnswers5() throws Exception {
        Phone.bluetooth(true, false);
        call("PluginTestFunctionArrayArgu", "\"cb1\"", "\"[3,1,31,172,650,512]\"");
        // With the adapter off, both actions answer "5" at once and no service is started.
        assertEquals("[\"5\"]", callback().toString());
        call("Getdata", "\"cb2\"", "\"[3,1,31,172,650,512]\"");
        assertEquals("[\"5\"]", callback().toString());
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    @Test
    public void connectReportsTheServiceStatesToThePage() throws Exception {
        scale.switchOn();
        call("PluginTestFunctionArrayArgu", "\"cb1\"", "\"[3,1,31,172,650,512]\"");
        Intent started = shadowOf(Phone.app()).peekNextStartedService();
        assertEquals("31", started.getStringExtra("age"));
        assertEquals("172", started.getStringExtra("height"));
        runStartedService();
        // The page sees "2" after connecting, "4" on a timeout, "6" when the adapter reports
        // STATE_ON and "3" when the scale goes away.
        assertEquals("[\"2\"]", callback().toString());

        scale.report(AicareBleConfig.SettingStatus.TIME_OUT);
        Phone.idle();
        assertEquals("[\"4\"]", callback().toString());

        Phone.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Phone.idle();
        assertEquals("[\"6\"]", callback().toString());

        scale.switchOff();
        Phone.idle();
        assertEquals("[\"3\"]", callback().toString());
    }

    @Test
    public void getdataSyncsTheUserAndSendsTheReading() throws Exception {
        scale.switchOn();
        call("PluginTestFunctionArrayArgu", "\"cb1\"", "\"[3,1,31,172,650,512]\"");
        runStartedService();
        // A second user, age 45, sex 2, height 160, replaces the first before the reading arrives.
        call("Getdata", "\"cb2\"", "\"[3,2,45,160,600,498]\"");
        Phone.idle();
        scale.stepOn(Phone.person(58.4, "07:10:00"));
        Phone.idle();
        // The reading carries the new user's sex, age and height; bmi 58.4 / 1.6² = 58.4 / 2.56 ≈
        // 22.81 gives 22.8, while adc 512 comes from the scale, not the 498 that was passed.
        assertEquals("[\"1\",\"45\",\"58.4\",\"512\",\"22.4\",\"2.9\",\"22.8\",\"1502.0\",\"2026-12-15\",\"2\","
                + "\"18.1\",\"17.2\",\"41.3\",\"55.6\",\"29\",\"160\"]", callback().toString());
        // The reading answers the Getdata callback, cb2.
        assertTrue(shadowOf(page.obtainWebview()).getLastLoadedUrl().contains("\"cb2\""));
        // the user's body data stays inside the app
        for (Intent sent : shadowOf(Phone.app()).getBroadcastIntents()) {
            // Only the two actions that carry body data are checked; each must be limited to the
            // app's own package.
            if (sent.getAction().equals(Servietest.ACCACTION) || sent.getAction().equals(Servietest.WEIGHTACTION)) {
                assertEquals(Phone.app().getPackageName(), sent.getPackage());
            }
        }

        // the connection's states still answer the connect call
        scale.switchOff();
        Phone.idle();
        assertEquals("[\"3\"]", callback().toString());
        assertTrue(shadowOf(page.obtainWebview()).getLastLoadedUrl().contains("\"cb1\""));
    }

    private static int receiversFor(String action) {
        return shadowOf(Phone.app()).getReceiversForIntent(new Intent(action)).size();
    }

    @Test
    public void repeatedCallsKeepOneReceiverEachAndTheServiceReleasesItsOwn() {
        scale.switchOn();
        call("PluginTestFunctionArrayArgu", "\"cb1\"", "\"[3,1,31,172,650,512]\"");
        call("Getdata", "\"cb2\"", "\"[3,1,31,172,650,512]\"");
        call("PluginTestFunctionArrayArgu", "\"cb1\"", "\"[3,1,31,172,650,512]\"");
        call("Getdata", "\"cb2\"", "\"[3,1,31,172,650,512]\"");
        // Two calls of each action leave one registered receiver per action, not two.
        assertEquals(1, receiversFor(Servietest.ACTION));
        assertEquals(1, receiversFor(Servietest.WEIGHTACTION));

        ServiceController<Servietest> service = runStartedService();
        // A second start command must not add receivers, and destroying the service must
        // unregister the ones it registered.
        service.get().onStartCommand(shadowOf(Phone.app()).getNextStartedService(), 0, 2);
        assertEquals(1, receiversFor(Servietest.ACCACTION));
        assertEquals(1, receiversFor(Servietest.BBBACTION));
        service.destroy();
        assertEquals(0, receiversFor(Servietest.ACCACTION));
        assertEquals(0, receiversFor(Servietest.BBBACTION));
    }

    @Test
    public void stopDisconnectsAndStopsTheService() throws Exception {
        scale.switchOn();
        call("PluginTestFunctionArrayArgu", "\"cb1\"", "\"[3,1,31,172,650,512]\"");
        ServiceController<Servietest> service = runStartedService();

        // The stop action reports "3" to the page, asks the system to stop Servietest and shows
        // the 关闭 toast.
        call("PluginTestFunction");
        Phone.idle();
        assertEquals("[\"3\"]", callback().toString());
        assertEquals(Servietest.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("关闭"));
        // Destroys the controller's service so its receivers and binding are released.
        service.destroy();
    }

    @Test
    public void connectBlueToothOpensTheWeighingScreen() {
        call("ConnectBlueTooth");
        Intent next = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        // Started from the application context, so the new-task flag is required.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void syncActionsReturnTheirValues() throws Exception {
        // The sync action echoes its four arguments back as RetArgu1 to RetArgu4 in one JSON
        // object.
        JSONObject ret = new JSONObject(call("PluginTestFunctionSyncArrayArgu", "[\"a\",\"b\",\"c\",\"d\"]"));
        assertEquals("a", ret.getString("RetArgu1"));
        assertEquals("d", ret.getString("RetArgu4"));
        assertEquals("\"1\"", call("PluginTestFunctionSync"));
        WebViewMode_FeatureImpl feature = new WebViewMode_FeatureImpl();
        // The feature answers "test" with a fixed JSON string and any other action with null.
        assertEquals("\"xxxxxxxxxx\"", feature.execute(page, "test", new String[0]));
        assertNull(feature.execute(page, "other", new String[0]));
    }

    @Test
    public void isServiceRunningTellsARunningService() {
        Context context = Phone.app();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, Servietest.class);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow's list stands in for the system's running services; isServiceRunning matches
        // by class name, so an empty list gives false.
        shadowOf(manager).setServices(Collections.singletonList(running));
        assertTrue(PGPlugintest.isServiceRunning(context, Servietest.class.getName()));
        assertFalse(PGPlugintest.isServiceRunning(context, MyActivity.class.getName()));
        shadowOf(manager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        assertFalse(PGPlugintest.isServiceRunning(context, Servietest.class.getName()));
    }
}

/*
 * Exercises the weighing screen MyActivity under Robolectric against the scale library's simulated
 * Scale. Before each test, Bluetooth LE is present and on, and the real WBYService binder is
 * installed for binding. Each test opens the screen with a fixed user in the intent extras and
 * then switches the scale on, steps on it or leaves it off. It then checks the greeting, avatar,
 * prompt, wave, cache file, next activity and error panels. tearDown switches the scale off so no
 * test starts with a live scale.
 */
package com.ixlarel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.wby.Scale;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.ixlarel.www.view.WaterWaveView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * The scale is off until a test calls switchOn.
     */
    private final Scale scale = new Scale(Phone.SCALE_ADDRESS, "V1.0.3", -58);
    /**
     * The same binder MyActivity gets, so readings() can listen to it as a second client.
     */
    private WBYService.WBYBinder service;

    @Before
    public void setUp() {
        Phone.bluetooth(true, true);
        service = Phone.scaleService();
    }

    @After
    public void tearDown() {
        scale.switchOff();
    }

    private MyActivity open(String avatar) {
        // All extras are strings; age 31, sex 1 and height 172 reappear in the assertions on
        // synced readings and saved data.
        Intent intent = new Intent(Phone.app(), MyActivity.class)
                .putExtra("user_id", "17").putExtra("visitor_id", "4").putExtra("name", "李雷")
                .putExtra("avatar", avatar).putExtra("age", "31").putExtra("sex", "1").putExtra("height", "172");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        // Lets the posted work run, such as the bind callback and the first scan, before the test
        // looks at the screen.
        Phone.idle();
        return activity;
    }

    private static String text(MyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(MyActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithGreetingAvatarAndPrompt() throws Exception {
        // Fixes the clock at 9 o'clock on the next day, so the morning greeting is shown whatever
        // time the test runs.
        Calendar morning = Calendar.getInstance();
        morning.add(Calendar.DAY_OF_YEAR, 1);
        morning.set(Calendar.HOUR_OF_DAY, 9);
        SystemClock.setCurrentTimeMillis(morning.getTimeInMillis());
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/abb.png").toPath());
        CountDownLatch opened = new CountDownLatch(1);
        boolean[] servedAfterOpening = new boolean[1];
        // Port 0 takes any free loopback port, read back below to build the avatar URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            // the screen must open without waiting for the avatar
            try {
                // Holds the response until the test signals that open returned. If opening waited
                // for the avatar, both would stall until the 5 s timeout and the flag would be
                // false.
                servedAfterOpening[0] = opened.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            MyActivity activity = open("http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png");
            opened.countDown();
            assertEquals("上午好，李雷", text(activity, R.id.username));
            XCRoundImageView avatar = activity.findViewById(R.id.userimg);
            // Polls for up to 100 × 20 ms = 2 s, idling each time so the main-thread post that
            // sets the bitmap can run.
            for (int i = 0; i < 100 && avatar.getDrawable() == null; i++) {
                Thread.sleep(20);
                Phone.idle();
            }
            assertTrue(servedAfterOpening[0]);
            assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
            Set<String> prompts = new HashSet<>();
            // Collects distinct prompt texts for up to 60 × 50 ms = 3 s, ignoring the empty text
            // and stopping at three.
            for (int i = 0; i < 60 && prompts.size() < 3; i++) {
                Thread.sleep(50);
                Phone.idle();
                prompts.add(text(activity, R.id.txt_qing));
                prompts.remove("");
            }
            // The prompt must cycle through all three dot counts, compared in the form getTextHtoV
            // produces.
            assertTrue(prompts.contains(MyActivity.getTextHtoV("请上秤.")));
            assertTrue(prompts.contains(MyActivity.getTextHtoV("请上秤..")));
            assertTrue(prompts.contains(MyActivity.getTextHtoV("请上秤...")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void malformedAvatarStillOpens() {
        // A URL that cannot be parsed leaves the avatar empty but must not stop the screen from
        // opening.
        MyActivity activity = open("not a url");
        assertNull(((XCRoundImageView) activity.findViewById(R.id.userimg)).getDrawable());
        // Only the name part is checked, because the greeting depends on the real time of day.
        assertTrue(text(activity, R.id.username).endsWith("，李雷"));
        assertFalse(activity.isFinishing());
    }

    /** A second client of the scale service, to see what the scale sends. */
    private List<BodyFatData> readings() {
        final List<BodyFatData> readings = new ArrayList<>();
        // A dynamic proxy implements the listener and records the second argument of each
        // onGetFatData call; every other callback just returns null.
        service.addListener((WBYService.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WBYService.Listener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onGetFatData")) {
                        readings.add((BodyFatData) args[1]);
                    }
                    return null;
                }));
        return readings;
    }

    @Test
    public void connectsAndSyncsTheUserButKeepsAReadingWithoutTime() {
        scale.switchOn();
        MyActivity activity = open("");
        // Once connected, the scanning panel ll is hidden and the connected panel ll_us shown.
        assertFalse(shown(activity, R.id.ll));
        assertTrue(shown(activity, R.id.ll_us));
        assertEquals("成功连接到豆享廋体脂秤", text(activity, R.id.txt_mv));

        List<BodyFatData> readings = readings();
        // A reading without a time of day.
        scale.stepOn(Phone.person(65.8, null));
        Phone.idle();
        // The reading carries the age, height and sex from the intent extras, which shows the
        // screen pushed the user to the scale.
        BodyFatData reading = readings.get(0);
        assertEquals(31, reading.getAge());
        assertEquals(172, reading.getHeight());
        assertEquals(1, reading.getSex());
        // Without a time the reading is not saved, no next screen starts and the screen stays
        // open.
        assertFalse(new File(activity.getCacheDir(), "userWeight.json").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsTheLiveWeightInTheWave() {
        scale.switchOn();
        MyActivity activity = open("");
        scale.stepOn(Phone.person(65.8, null));
        Phone.idle();

        WaterWaveView wave = activity.findViewById(R.id.waveLoading);
        // Gives the wave a fixed 200×200 size so the drawn coordinates below are known.
        wave.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        wave.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        // The first text drawn is the weight as a string.
        assertEquals("65.8", drawn.getDrawnTextEvent(0).text);
        // level 65 of 100: the surface waves around 35% of the height from the top
        float sum = 0;
        int points = 0;
        for (ShadowPath.Point point : ((ShadowLegacyPath) shadowOf(drawn.getDrawnPath(0))).getPoints()) {
            // Points at y = 200 are the bottom corners that close the fill; skipping them leaves
            // only surface samples.
            if (point.getY() < 200) {
                sum += point.getY();
                points++;
            }
        }
        // A full sine period averages to about zero, so the mean surface sits near the level, 200
        // − 130 = 70; 1 px of tolerance covers the 4 px sampling.
        assertEquals(70, sum / points, 1);
    }

    @Test
    public void savesAReadingWithTimeAndHandsOver() throws Exception {
        scale.switchOn();
        MyActivity activity = open("");
        scale.stepOn(Phone.person(65.8, "08:30:00"));
        Phone.idle();

        // The saved file is the text info: followed by one JSON object.
        String saved = new String(Files.readAllBytes(new File(activity.getCacheDir(), "userWeight.json").toPath()), "UTF-8");
        assertTrue(saved.startsWith("info:"));
        JSONObject person = new JSONObject(saved.substring("info:".length()));
        assertEquals("17", person.getString("user_id"));
        assertEquals("4", person.getString("visitor_id"));
        assertEquals("65.8", person.getString("Weight"));
        // 65.8 / 1.72² = 65.8 / 2.9584 ≈ 22.24, written with one decimal as 22.2.
        assertEquals("22.2", person.getString("bmi"));
        // Taken straight from the reading's bfr of 22.4.
        assertEquals("22.4", person.getString("Bfr"));
        assertEquals("31", person.getString("Age"));
        assertEquals("1", person.getString("Sex"));
        assertEquals("172", person.getString("Height"));

        // A reading with a time hands over to ConnActivity with the ids and the weight, and the
        // screen finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("17", next.getStringExtra("user_id"));
        assertEquals("4", next.getStringExtra("visitor_id"));
        assertEquals("65.8", next.getStringExtra("Weight"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noScaleShowsTheErrorAndRetryScansAgain() {
        MyActivity activity = open("");
        // No scale is on, so ten seconds of simulated time pass without a device and the error
        // panel must be showing.
        Phone.wait(Duration.ofSeconds(10));
        assertTrue(shown(activity, R.id.ll_err));
        assertFalse(shown(activity, R.id.ll));

        scale.switchOn();
        // Retry shows the scanning panel at once; after idling, the now-present scale connects.
        activity.findViewById(R.id.btn_yy).performClick();
        assertTrue(shown(activity, R.id.ll));
        assertFalse(shown(activity, R.id.ll_err));
        Phone.idle();
        assertTrue(shown(activity, R.id.ll_us));
    }

    @Test
    public void bluetoothOffAsksToEnableAndNoBleCloses() {
        // LE is supported but the adapter is off, so the screen must ask to enable Bluetooth
        // through startActivityForResult.
        Phone.bluetooth(true, false);
        MyActivity off = open("");
        Phone.wait(Duration.ofSeconds(10));
        assertTrue(shown(off, R.id.ll_err));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivityForResult().intent.getAction());

        // Without LE support the screen shows the not_support_ble toast and finishes.
        Phone.bluetooth(false, true);
        MyActivity noBle = open("");
        assertEquals(noBle.getString(R.string.not_support_ble), ShadowToast.getTextOfLatestToast());
        assertTrue(noBle.isFinishing());
    }
}

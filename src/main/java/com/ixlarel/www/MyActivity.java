/*
 * Drives a Bluetooth body-fat scale screen: it scans with a 10-second timeout, connects to each
 * device the service reports, and switches between a scanning panel (ll), an error panel (ll_err)
 * and a user panel (ll_us). Service callbacks run in a fixed chain: state 3 asks for the BLE
 * version, and its reply (result index 0) sets scanning, shows the user panel and syncs the User
 * built from the intent. Weight readings drive the wave view. The first live body-fat reading with
 * a time is saved as JSON and handed to ConnActivity, which ends this screen.
 */
package com.ixlarel.www;

import aicare.net.cn.iweightlibrary.bleprofile.BleProfileServiceReadyActivity;
import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;
import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;
import aicare.net.cn.iweightlibrary.utils.L;
import aicare.net.cn.iweightlibrary.utils.ParseData;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarel.www.utils.T;
import com.ixlarel.www.view.WaterWaveView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends BleProfileServiceReadyActivity implements View.OnClickListener {
    private static final String TAG = "MyActivity";
    /**
     * Delay before stopScanRunnable checks whether the scale has answered; startScanWithTimeout
     * posts that check with each scan it starts.
     */
    private static final int SCAN_DURATION = 10000; // 10 seconds

    /**控件 **/
    private boolean scanning = false;
    /**
     * Set once a scan and its timeout have been started, so repeated calls to startScanWithTimeout
     * do not stack scans or timeouts; the retry button in initViews clears it.
     */
    private boolean unscan = false;
    private boolean ttt = true;
    /**
     * Handle to the bound WBYService, set and cleared by the service bind callbacks;
     * onStateChanged checks it for null before querying the version.
     */
    private WBYService.WBYBinder binder;
    private Button btn_yy;
    LinearLayout ll, ll_err, ll_us;
    private TextView txt_mv, tv_username, txt_qing;
    private WaterWaveView waveProgress;
    /**
     * Phase of the hint animation, kept in 1..3; the handler in initViews increments it before
     * displaying, so the first tick shows two dots.
     */
    private int count = 1;
    private List<String> dataList = new ArrayList<String>();
    private ListView lv_data;
    String url = "";
    /**
     * These defaults are overwritten by initData with the launching intent's extras, and a missing
     * extra replaces its default with null.
     */
    String name = "张三";
    String avatar = "";
    String user_id = "0";
    String visitor_id = "0";
    String age = "26";
    String sex = "1";
    String height = "175";
    private User user = null;

    /**
     * Display unit for readings in onGetWeightData: 0 kg, 1 lb, 2 stone, 3 jin; it starts at 0, so
     * readings show in kg.
     */
    private byte unit = 0;
    XCRoundImageView userimg;

    /**
     * Main-thread handler that holds the pending scan timeout; onDestroy removes the runnable from
     * it.
     */
    private Handler handler1 = new Handler();

    // 扫描时间结束后仍未连接成功，则显示错误界面并重新扫描
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs SCAN_DURATION after a scan starts. The error panel appears only if no version
            // reply has set scanning; it then prompts for Bluetooth, drops a half-made connection,
            // or calls startScanWithTimeout, which scans again only once unscan has been cleared.
            stopScan();
            if (!scanning) {
                ll_err.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
                ll_us.setVisibility(View.GONE);
                if (!isBLEEnabled()) {
                    showBLEDialog();
                } else if (isDeviceConnected()) {
                    binder.disconnect();
                } else {
                    startScanWithTimeout();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_content);

        // initData must run before initViews, because the avatar download and the greeting read
        // avatar and name from the intent.
        initData();
        // initViews runs before the BLE support check, so timer exists even when the activity
        // finishes early, and onDestroy can cancel it.
        initViews();

        // 检测设备是否支持蓝牙
        if (!ensureBLESupported()) {
            // finish() does not return, so return here: the connect-or-scan step below needs BLE.
            T.showShort(this, R.string.not_support_ble);
            finish();
            return;
        }

        // 设备是否连接（连接则断开，未连接则去扫描）
        if (isDeviceConnected()) {
            // A device that is already connected is disconnected here; no scan starts in this
            // branch.
            binder.disconnect();
        } else {
            startScanWithTimeout();
        }

    }

    private void initData() {
        // Constructor values remain for any field whose parse below is not reached.
        user = new User(1, 2, 28, 175, 768, 600);
        try {
            Intent intent = getIntent();
            // getStringExtra returns null for a missing extra, and the assignment still replaces
            // the default; Integer.parseInt(null) then throws NumberFormatException, which the
            // catch below absorbs.
            user_id = intent.getStringExtra("user_id");
            visitor_id = intent.getStringExtra("visitor_id");
            name = intent.getStringExtra("name");
            avatar = intent.getStringExtra("avatar");
            age = intent.getStringExtra("age");
            sex = intent.getStringExtra("sex");
            height = intent.getStringExtra("height");
            url = intent.getStringExtra("url");

            // Parsing stops at the first failure, so later setters never run; e.g. a non-numeric
            // height sets age but leaves height, id and sex as the constructor built them.
            user.setAge(Integer.parseInt(age));
            user.setHeight(Integer.parseInt(height));
            user.setId(Integer.parseInt(user_id));
            user.setSex(Integer.parseInt(sex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScanWithTimeout() {
        // Both flags must be false: scanning blocks rescans after a completed connection, and
        // unscan blocks a second scan until the retry button clears it.
        if (!scanning&&!unscan) {
            startScan();
            unscan=true;
            // The timeout is armed together with the scan, so each scan started here is checked by
            // stopScanRunnable 10 seconds later.
            handler1.postDelayed(stopScanRunnable, SCAN_DURATION);
        }
    }

    private void initViews() {
        btn_yy = findViewById(R.id.btn_yy);
        txt_mv = findViewById(R.id.txt_mv);
        waveProgress = findViewById(R.id.waveLoading);
        userimg = findViewById(R.id.userimg);
        // The avatar is fetched off the main thread, which may not use the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getBitmap blocks on the network; an avatar without a usable protocol makes
                    // new URL throw MalformedURLException, an IOException caught below, and a
                    // non-200 reply yields null.
                    final Bitmap bitmap = getBitmap(avatar);
                    // Views may only be changed on the UI thread, so the bitmap, possibly null, is
                    // handed back through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userimg.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        tv_username = findViewById(R.id.username);
        txt_qing = findViewById(R.id.txt_qing);
        ll_us = findViewById(R.id.ll_us);
        ll = findViewById(R.id.ll);
        ll_err = findViewById(R.id.ll_err);

        @SuppressLint("HandlerLeak")
        Handler handler1 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Counts 2, 3, 1, 2, ...: count starts at 1 and is incremented before use,
                // wrapping to 1 after 3.
                count++;
                if (count > 3){
                    count = 1;
                }
                switch (count) {
                    case 1:
                        // getTextHtoV turns this single line into one character per line, so the
                        // hint and its dots are shown vertically.
                        txt_qing.setText(getTextHtoV("请上秤."));
                        break;
                    case 2:
                        txt_qing.setText(getTextHtoV("请上秤.."));
                        break;
                    case 3:
                        txt_qing.setText(getTextHtoV("请上秤..."));
                        break;
                }
            }
        };

        // Cancelled in onDestroy; the TimerTask runs on the timer's own thread, which is why it
        // sends a message instead of calling setText.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler1.sendEmptyMessage(0);
            }
        }, 300, 300); // 300ms后开始，每隔300ms发送handle 进行UI更新

        long time = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        // Calendar.HOUR is the 12-hour field 0..11, and AM_PM tells the halves apart, so the
        // checks below pair them. Example: 3 PM gives hour 3 with PM and matches only the
        // afternoon test; 6 PM gives hour 6 with PM, matches both afternoon and evening tests, and
        // the later evening text wins.
        int hour = mCalendar.get(Calendar.HOUR);
        int apm = mCalendar.get(Calendar.AM_PM);
        // Fallback greeting for times no test matches, e.g. 12:30 PM, where HOUR is 0 with PM.
        tv_username.setText("中午好，" + name);
        // Example: 9:30 AM gives hour 9 with AM, so the morning greeting is shown; 11 AM falls to
        // the next test.
        if (hour >= 0 && hour < 11 && apm == Calendar.AM) {
            tv_username.setText("上午好，" + name);
        }
        if ((hour >= 11 && hour <= 12) && (apm == Calendar.AM)) {
            tv_username.setText("中午好，" + name);
        }
        if ((hour >= 1 && hour <= 6) && (apm == Calendar.PM)) {
            tv_username.setText("下午好，" + name);
        }
        if ((hour >= 6 && hour <= 12) && (apm == Calendar.PM)) {
            tv_username.setText("晚上好，" + name);
        }

        btn_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the scanning panel again before retrying; the branches below mirror those
                // in stopScanRunnable.
                ll_err.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
                ll_us.setVisibility(View.GONE);
                if (!isBLEEnabled()) {
                    showBLEDialog();
                } else if (isDeviceConnected()) {
                    binder.disconnect();
                } else {
                    // Clears the one-scan guard so startScanWithTimeout can start a new scan and a
                    // new timeout.
                    unscan=false;
                    startScanWithTimeout();
                }
            }
        });
    }

    /**
     * Downloads and decodes an image with an HTTP GET on the calling thread, returning null when
     * the response code is not 200 or when BitmapFactory cannot decode the stream.
     */
    public static Bitmap getBitmap(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Gives up connecting after 5000 ms with an exception, which callers receive as an
        // IOException.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // getResponseCode sends the request; any code other than 200 closes the connection and
        // returns null without reading a body.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            InputStream inputStream = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            conn.disconnect();
            return bitmap;
        }
        conn.disconnect();
        return null;
    }

    /**
     * 设置提示信息的文字
     *
     * @param info
     */
    private void setMessageText(final String info) {
        // Callable from any thread; the text change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_mv.setText(info);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (isDeviceConnected()) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }



    Timer timer;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onServiceBinded(WBYService.WBYBinder binder) {
        this.binder = binder;
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
    }

    @Override
    protected void getAicareDevice(final BluetoothDevice device, int rssi) {
        // Each device the service reports is connected to at once, with the connection started on
        // the UI thread.
        L.e(TAG, "name: " + device.getName() + "; address: " + device.getAddress() + "rssi:" + rssi);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startConncet(device.getAddress());
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops scanning and drops the link first, then cancels the hint timer and removes the
        // pending scan timeout so it no longer runs after this activity is gone.
        stopScan();
        if (isDeviceConnected()) {
            binder.disconnect();
        }
        /*************************取消定时**********************************/
        timer.cancel();
        handler1.removeCallbacks(stopScanRunnable);
        super.onDestroy();

    }

    /**
     * Connects by address, the same way getAicareDevice does for scanned devices.
     */
    public void connect(BluetoothDevice device) {
        startConncet(device.getAddress());
    }


    @Override
    public void onStateChanged(String deviceAddress, int state) {
        // Going by the string resources used, states 0 to 3 are disconnected, connected, services
        // discovered and indication enabled. Only state 3 acts: it asks for the BLE version, whose
        // reply reaches onGetResult as index 0 and completes the connection there.
        super.onStateChanged(deviceAddress, state);
        switch (state) {
            case 0:
                showInfo(getString(R.string.state_disconnected));
                break;
            case 1:
                showInfo(getString(R.string.state_connected, deviceAddress));
                break;
            case 2:
                showInfo(getString(R.string.state_service_discovered));
                break;
            case 3:
                showInfo(getString(R.string.state_indication_success));
                if (binder != null) {
                    binder.queryBleVersion();
                }
                break;
        }
    }

    /**
     * 提示信息
     *
     * @param str
     */
    private void showInfo(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Override
    public void onError(String message, int errorCode) {
        L.e(TAG, "Message = " + message + " errorCode = " + errorCode);
        // The error text is formatted from both the library message and its numeric code.
        showInfo(getString(R.string.state_error, message, errorCode));
    }

    @Override
    public void onGetWeightData(final WeightData weightData) {
        L.e(TAG, weightData.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // unit picks the conversion; e.g. with unit 1 a kg reading goes through
                // ParseData.kg2lb before display. A value outside 0..3 displays nothing.
                switch (unit) {
                    case 0:
                        setWeighDataText(String.valueOf(weightData.getWeight()));
                        break;
                    case 1:
                        setWeighDataText(String.valueOf(ParseData.kg2lb(weightData.getWeight())));
                        break;
                    case 2:
                        // kg2st already yields a String, so it is passed on without
                        // String.valueOf.
                        setWeighDataText(ParseData.kg2st(weightData.getWeight()));
                        break;
                    case 3:
                        setWeighDataText(String.valueOf(ParseData.kg2jin(weightData.getWeight())));
                        break;
                }
            }
        });

    }

    /**
     * 设置体重数据的值
     *
     * @param weight
     */
    private void setWeighDataText(String weight) {
        // The progress value is the reading truncated toward zero, e.g. "65.8" gives 65, while the
        // full string is shown as text; weight must parse as a float, or Float.parseFloat throws
        // NumberFormatException.
        waveProgress.setProgressNotInUiThread((int) Float.parseFloat(weight));
        waveProgress.setProgressInUiThread(weight);
    }

    @Override
    public void onGetSettingStatus(AicareBleConfig.SettingStatus status) {
        L.e(TAG, "SettingStatus = " + status);
        // Each status maps to its own string resource formatted into the settings_status template;
        // a status with no case here is ignored.
        switch (status) {
            case NORMAL:
                showInfo(getString(R.string.settings_status, getString(R.string.normal)));
                break;

            case LOW_POWER:
                showInfo(getString(R.string.settings_status, getString(R.string.low_power)));
                break;

            case LOW_VOLTAGE:
                showInfo(getString(R.string.settings_status, getString(R.string.low_voltage)));
                break;

            case ERROR:
                showInfo(getString(R.string.settings_status, getString(R.string.error)));
                break;

            case TIME_OUT:
                showInfo(getString(R.string.settings_status, getString(R.string.time_out)));
                break;
            case UNSTABLE:
                showInfo(getString(R.string.settings_status, getString(R.string.unstable)));
                break;

            case SET_UNIT_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.set_unit_success)));
                break;

            case SET_UNIT_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.set_unit_failed)));
                break;

            case SET_TIME_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.set_time_success)));
                break;

            case SET_TIME_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.set_time_failed)));
                break;

            case SET_USER_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.set_user_success)));
                break;

            case SET_USER_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.set_user_failed)));
                break;

            case UPDATE_USER_LIST_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_list_success)));
                break;

            case UPDATE_USER_LIST_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_list_failed)));
                break;

            case UPDATE_USER_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_success)));
                break;

            case UPDATE_USER_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_failed)));
                break;

            case NO_HISTORY:
                showInfo(getString(R.string.settings_status, getString(R.string.no_history)));
                break;

            case HISTORY_START_SEND:
                showInfo(getString(R.string.settings_status, getString(R.string.history_start_send)));
                break;

            case HISTORY_SEND_OVER:
                showInfo(getString(R.string.settings_status, getString(R.string.history_send_over)));
                break;

            case NO_MATCH_USER:
                showInfo(getString(R.string.settings_status, getString(R.string.no_match_user)));
                break;

            case ADC_MEASURED_ING:
                showInfo(getString(R.string.settings_status, getString(R.string.adc_measured_ind)));
                break;

            case ADC_ERROR:
                showInfo(getString(R.string.settings_status, getString(R.string.adc_error)));
                break;

            case UNKNOWN:
                showInfo(getString(R.string.settings_status, getString(R.string.unknown)));
                break;
        }

    }

    @Override
    public void onGetResult(int index, String result) {
        L.e(TAG, "index = " + index + "; result = " + result);
        // Going by the resources each case formats, index 0 carries the BLE version requested in
        // onStateChanged, 1 the scale's date, 2 its time and 3 a user id.
        switch (index) {
            case 0:
                showInfo(getString(R.string.ble_version, result));
                // Marks the connection as complete, so the pending scan timeout shows no error and
                // startScanWithTimeout will not scan again.
                scanning = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll.setVisibility(View.GONE);
                        ll_us.setVisibility(View.VISIBLE);
                        setMessageText("成功连接到豆享廋体脂秤");
                        // The user sent here is the one initData filled from the intent extras.
                        binder.syncUser(user);
                    }
                });
                break;

            case 1:
                showInfo(getString(R.string.mcu_date, result));
                break;

            case 2:
                showInfo(getString(R.string.mcu_time, result));
                break;

            case 3:
                showInfo(getString(R.string.user_id, result));
                break;
        }
    }

    /**
     * 获取人体各指标数据，bodyFatData是个javabean（详见BodyFatData.class）
     */
    @Override
    public void onGetFatData(boolean isHistory, final BodyFatData bodyFatData) {
        L.e(TAG, "isHistory = " + isHistory + "; BodyFatData = " + bodyFatData.toString());
        // History records are only reported; only a live record leads to saving and navigation.
        if (isHistory) {
            showInfo(getString(R.string.history_data, bodyFatData.toString()));
        } else {
            showInfo(getString(R.string.body_fat_data, bodyFatData.toString()));
            // Only a live record with a time ends the session; one without a time skips straight
            // to the updateUser call below.
            if (bodyFatData.getTime() != null) {
                // Every value is stored as a string, numbers included, by appending an empty
                // string.
                final JSONObject person = new JSONObject();
                try {
                    person.put("user_id", user_id);
                    person.put("visitor_id", visitor_id);
                    person.put("bmi", bodyFatData.getBmi() + "");
                    person.put("Bfr", bodyFatData.getBfr() + "");
                    person.put("Bmr", bodyFatData.getBmr() + "");
                    person.put("Rom", bodyFatData.getRom() + "");
                    person.put("Vwc", bodyFatData.getVwc() + "");
                    person.put("Bm", bodyFatData.getBm() + "");
                    person.put("Uvi", bodyFatData.getUvi() + "");
                    person.put("Pp", bodyFatData.getPp() + "");
                    person.put("Weight", bodyFatData.getWeight() + "");
                    person.put("bodyAge", bodyFatData.getBodyAge() + "");
                    person.put("Sfr", bodyFatData.getSfr() + "");
                    person.put("Age", age + "");
                    person.put("Sex", sex + "");
                    person.put("Height", height + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is written even if a put failed, holding the keys added before the
                // failure, and the stored text is prefixed with info:.
                CacheUtils.writeJson(this, "info:" + person.toString(), "userWeight.json", false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hands the ids and weight to ConnActivity, then finish() removes this
                        // screen, so going back from ConnActivity does not return to it.
                        Intent intent = new Intent(MyActivity.this, ConnActivity.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("visitor_id", visitor_id);
                        intent.putExtra("Weight", bodyFatData.getWeight() + "");
                        startActivity(intent);
                        finish();
                    }
                });
            }

            // Runs for every live record, with or without a time, as long as the link is still up.
            if (isDeviceConnected()) {
                binder.updateUser(user);
            }

        }
    }

    /**
     * Turns horizontal text into vertical columns: input line k becomes column k, read top to
     * bottom, with columns separated by a space and every output row ending in a newline.
     */
    public static String getTextHtoV(String strText) {

        String strResult = "";

        String br = "\n";

        // An empty input splits into one empty line, nMaxLen stays 0, and the result is an empty
        // string.
        String[] strArr =  strText.split(br);
        int nMaxLen = 0;
        int nLines = strArr.length;
        char cArr[][] = new char[nLines][];
        int i,j, n;

        for(i=0;i<nLines;i++)
        {
            // nMaxLen, the length of the longest line, sets how many output rows are built.
            n = strArr[i].length();
            if (n > nMaxLen) nMaxLen = n;
            cArr[i] = strArr[i].toCharArray();
        }

        // Example: "ab\nc" has lines "ab" and "c", so row 0 is "a c\n" and row 1 is "b", a space,
        // a full-width space and a newline.
        for (i=0;i<nMaxLen;i++)
        {
            for(j=0;j<nLines;j++)
            {
                // 较短的行用全角空格补齐
                char si = '\u3000';
                if (i<cArr[j].length) si = cArr[j][i];

                strResult += String.valueOf(si);

                // The separator goes only between columns, never after the last one.
                if (j<nLines-1) strResult += " ";

            }

            strResult += br;

        }
        return strResult;
    }
}

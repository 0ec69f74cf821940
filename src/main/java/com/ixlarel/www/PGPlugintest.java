/*
 * Bridges web-page script calls to a Bluetooth measuring service through broadcasts. The bind call
 * (PluginTestFunctionArrayArgu) starts Servietest with the user's profile fields, and the data
 * call (Getdata) broadcasts ACC_LIFEFORM with the same fields. Each call registers a fresh
 * receiver, and that receiver forwards replies to the page as callbacks keyed by the first
 * argument of the call. The stored argument arrays and webview fields are shared state, so a
 * receiver always reports to whichever call came last. A receiver registered in init turns
 * Bluetooth being switched on into a NEW_LIFEFORM broadcast carrying "6".
 */
package com.ixlarel.www;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.ixlarel.www.utils.T;
import com.sina.weibo.sdk.utils.LogUtil;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGPlugintest extends StandardFeature {
	protected static final int REQUEST_ENABLE_BT = 2;
	private JSONArray newArray;
	private JSONArray weightArray;
	private IWebview mypWebview;
	protected static final String TAG = null;
	private Context context;
	String resultID = "0";
	private MyBroadCastRecevirs statusReceiver;
	private WeightBroadCastRecevirs weightReceiver;
	public  IWebview mpWebview;

	/**
	 * The context is taken before super.init. The Bluetooth state receiver is registered once
	 * here, and no method in this class unregisters it.
	 */
	public void init(AbsMgr pManager, String pName) {
		this.context = pManager.getContext();

		super.init(pManager, pName);
		context.registerReceiver(mReceiver, makeFilter());

	}

	public void onStart(Context pContext, Bundle pSavedInstanceState,
			String[] pRuntimeArgs) {
		// Do nothing
	}

	/**
	 * Expects array[0] to be the callback ID and array[1] to be a JSON-array string of six profile
	 * values in the order id, sex, age, height, weight, adc. With Bluetooth off it replies "5" at
	 * once; with Bluetooth on, results arrive later through statusReceiver.
	 */
	public void PluginTestFunctionArrayArgu(IWebview pWebview, JSONArray array) {

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(getDPluginContext(), "本机没有找到蓝牙硬件或驱动！",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!bluetoothAdapter.isEnabled()) {

				String CallBackID = array.optString(0); // O 正确返回值 1错误
														// 2成功绑定，等待测量
														// 3成功获取数据，
														// 4返回sn号,5手机蓝牙没开启
														// 6无效sn号,7已经绑定
														// 8未绑定
				JSONArray newArray = new JSONArray();
				newArray.put("5");
				JSUtil.execCallback(pWebview, CallBackID, newArray,
						JSUtil.OK, false);
			} else {

				mypWebview=pWebview;
				mpWebview=pWebview;
				T.showLong(getDPluginContext(), "连接中");
				// Unregistering the previous receiver before replacing it keeps repeated calls
				// from stacking receivers that would each fire the callback.
				if (statusReceiver != null) {
					getDPluginContext().unregisterReceiver(statusReceiver);
				}
				statusReceiver = new MyBroadCastRecevirs();
				IntentFilter iFilter = new IntentFilter("NEW_LIFEFORM");
				getDPluginContext().registerReceiver(statusReceiver, iFilter);

				// Kept in the field so MyBroadCastRecevirs can read the callback ID later; a newer
				// call overwrites it.
				this.newArray = array;

				try {
					// The second argument is itself a JSON string, so it is parsed again. If
					// parsing fails, the service is not started and no callback is sent.
					JSONArray newArrayS = new JSONArray(array.optString(1));
					Intent intentser = new Intent(getDPluginContext(),
							Servietest.class);
					intentser.putExtra("id", newArrayS.optString(0));
					intentser.putExtra("sex", newArrayS.optString(1));
					intentser.putExtra("age", newArrayS.optString(2));
					intentser.putExtra("height", newArrayS.optString(3));
					intentser.putExtra("weight", newArrayS.optString(4));
					intentser.putExtra("adc", newArrayS.optString(5));

					
					getDPluginContext().startService(intentser);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Ignores both arguments and opens MyActivity. FLAG_ACTIVITY_NEW_TASK is required when
	 * starting an activity from a context that is not an Activity.
	 */
	public void ConnectBlueTooth(IWebview pWebview, JSONArray array) {

		Toast.makeText(getDPluginContext(), "本机没有找到蓝牙硬件或驱动！",
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getDPluginContext(), MyActivity.class);
		getDPluginContext().startActivity(intent);

	}

	/**
	 * Uses the same argument layout as the bind call. The arguments and webview are stored before
	 * the Bluetooth check, so even a call answered with "5" changes where later weight broadcasts
	 * report.
	 */
	public void Getdata(IWebview pWebview, JSONArray array) { // 获取数据界面
		mypWebview = pWebview;
		mpWebview = pWebview;
		this.weightArray = array;

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(getDPluginContext(), "本机没有找到蓝牙硬件或驱动！",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!bluetoothAdapter.isEnabled()) {

				String CallBackID = array.optString(0); // O 正确返回值 1错误
														// 2成功绑定，等待测量
														// 3成功获取数据，
														// 4返回sn号,5手机蓝牙没开启
														// 6无效sn号,7已经绑定
														// 8未绑定
				JSONArray newArray = new JSONArray();
				newArray.put("5");
				JSUtil.execCallback(pWebview, CallBackID, newArray,
						JSUtil.OK, false);
			} else {

				if (weightReceiver != null) {
					getDPluginContext().unregisterReceiver(weightReceiver);
				}
				weightReceiver = new WeightBroadCastRecevirs();
				IntentFilter iFilters = new IntentFilter("NEW_LIFEFORM_NIU");
				getDPluginContext().registerReceiver(weightReceiver, iFilters);

				// setPackage limits delivery to receivers inside this app. The fail extra is
				// always "2" here, and replies come back on NEW_LIFEFORM_NIU.
				Intent intentser = new Intent("ACC_LIFEFORM");
				intentser.putExtra("fail", "2");
				intentser.setPackage(getDPluginContext().getPackageName());

				try {
					JSONArray newArrayS = new JSONArray(array.optString(1));

					intentser.putExtra("id", newArrayS.optString(0));
					intentser.putExtra("sex", newArrayS.optString(1));
					intentser.putExtra("age", newArrayS.optString(2));
					intentser.putExtra("height", newArrayS.optString(3));
					intentser.putExtra("weight", newArrayS.optString(4));
					intentser.putExtra("adc", newArrayS.optString(5));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even when parsing failed, in which case it carries only the fail extra.
				getDPluginContext().sendBroadcast(intentser);
			}
		}
	}

	/**
	 * Ignores its arguments. It broadcasts BBB_LIFEFORM with value "bb", stops Servietest and
	 * shows a toast; no callback is sent to the page.
	 */
	public void PluginTestFunction(IWebview pWebview, JSONArray array) {
	
		Intent i = new Intent("BBB_LIFEFORM");
		i.putExtra("value", "bb");
		getDPluginContext().sendBroadcast(i);
		Intent intentser = new Intent(getDPluginContext(), Servietest.class);
		getDPluginContext().stopService(intentser);
		T.showLong(getDPluginContext(), "关闭");
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		// Compares className with the class names of at most 30 running services reported by
		// ActivityManager. It returns false on an empty list or when nothing matches.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 演示同步插件方法执行返回数据
	 * 
	 * @param pWebview
	 *            Webview js调用方法所在Webview窗口对象
	 * @param array
	 *            Array 类型参数
	 * @return String 执行结果，返回字符串类型
	 */
	public String PluginTestFunctionSyncArrayArgu(IWebview pWebview,
			JSONArray array) {
		// Requires array[0] to be an array of at least four strings. retJSONObj is built only
		// after all four reads succeed, so on a JSONException it stays null and null is what gets
		// wrapped.
		JSONObject retJSONObj = null;
		try {
			// 获取参数
			JSONArray newArray = array.getJSONArray(0);
			String inValue1 = newArray.getString(0);
			String inValue2 = newArray.getString(1);
			String inValue3 = newArray.getString(2);
			String inValue4 = newArray.getString(3);
			// 处理逻辑返回内容
			retJSONObj = new JSONObject();
			retJSONObj.putOpt("RetArgu1", inValue1);
			retJSONObj.putOpt("RetArgu2", inValue2);
			retJSONObj.putOpt("RetArgu3", inValue3);
			retJSONObj.putOpt("RetArgu4", inValue4);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		// For example, [["a","b","c","d"]] yields an object with RetArgu1 "a" through RetArgu4
		// "d".
		return JSUtil.wrapJsVar(retJSONObj);
	}

	/**
	 * The field initializer runs at construction, so mReceiver already exists when init registers
	 * it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LogUtil.e(TAG, "onReceive---------");
			switch (intent.getAction()) {

			// 蓝牙状态开关的监听
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int blueState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				// Only the transition to on is handled, and other states are ignored. If a bind
				// call has registered statusReceiver, the resulting NEW_LIFEFORM broadcast reaches
				// it and "6" is forwarded to the page.
				case BluetoothAdapter.STATE_ON: // 蓝牙打开
					// 发送广播通知javascript
					Intent i = new Intent("NEW_LIFEFORM");
					i.putExtra("value", "6");
					getDPluginContext().sendBroadcast(i);

					break;
				}

				break;
			}
		};

	};

	

	private IntentFilter makeFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	/**
	 * 演示同步插件方法执行返回数据
	 * 
	 * @param pWebview
	 *            Webview js调用方法所在Webview窗口对象
	 * @param array
	 *            Array 类型参数
	 * @return String 执行结果，返回字符串类型
	 */
	public String PluginTestFunctionSync(IWebview pWebview, JSONArray array) {

		// Always returns the string "1" wrapped for script and ignores both arguments.
		return JSUtil.wrapJsVar("1", true);
	}

	/**
	 * Handles NEW_LIFEFORM by mapping a value extra of "2", "3", "4" or "6" to a one-element
	 * reply; any other value sends an empty array. Only "2" is also recorded in resultID.
	 */
	private class MyBroadCastRecevirs extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String fail = intent.getStringExtra("value");
			// The callback ID is read from the field before the local newArray declared below
			// shadows it.
			String CallBackID = newArray.optString(0); // O 正确返回值 1错误
														// 2成功绑定，等待测量 3成功获取数据，
														// 4返回sn号,5手机蓝牙没开启
														// 6无效sn号,7已经绑定 8未绑定
			JSONArray newArray = new JSONArray();

			if (fail.equals("2")) {
				newArray.put("2");
				resultID = "2";

			} else if (fail.equals("3")) {
				newArray.put("3");

			} else if (fail.equals("4")) {

				newArray.put("4");
			}else if (fail.equals("6")) {

				newArray.put("6");
			}
			JSUtil.execCallback(mpWebview, CallBackID, newArray,
					JSUtil.OK, false);
		}

	}

	/**
	 * Handles NEW_LIFEFORM_NIU and replies only when fail is "1". The reply is sixteen elements:
	 * "1", then age, Weight, adc, bfr, bm, bmi, bmr, date, sex, sfr, pp, rom, vwm, bodyage,
	 * height. Any other fail value sends nothing.
	 */
	private class WeightBroadCastRecevirs extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();

			String fail = intent.getStringExtra("fail");

			// age is read through the Bundle and the rest through getStringExtra, but both read
			// the same extras; note the key "Weight" is capitalized.
			String age = bundle.getString("age");
			String Weight = intent.getStringExtra("Weight");
			String adc = intent.getStringExtra("adc");
			String bfr = intent.getStringExtra("bfr");
			String bm = intent.getStringExtra("bm");
			String bmi = intent.getStringExtra("bmi");
			String bmr = intent.getStringExtra("bmr");
			String date = intent.getStringExtra("date");
			String sex = intent.getStringExtra("sex");
			String sfr = intent.getStringExtra("sfr");
			String pp = intent.getStringExtra("pp");
			String rom = intent.getStringExtra("rom");
			String vwm = intent.getStringExtra("vwm");
			String bodyage = intent.getStringExtra("bodyage");
			String height = intent.getStringExtra("height");

			// The callback ID comes from the arguments of the latest Getdata call.
			String CallBackID = weightArray.optString(0); // O 正确返回值 1错误
														// 2成功绑定，等待测量 3成功获取数据，
														// 4返回sn号,5手机蓝牙没开启
														// 6无效sn号,7已经绑定 8未绑定
			JSONArray newArray = new JSONArray();

			if (fail.equals("1")) {
				newArray.put("1");
				newArray.put(age);
				newArray.put(Weight);
				newArray.put(adc);
				newArray.put(bfr);
				newArray.put(bm);
				newArray.put(bmi);
				newArray.put(bmr);
				newArray.put(date);
				newArray.put(sex);
				newArray.put(sfr);
				newArray.put(pp);
				newArray.put(rom);
				newArray.put(vwm);
				newArray.put(bodyage);
				newArray.put(height);
				JSUtil.execCallback(mypWebview, CallBackID, newArray,
						JSUtil.OK, false);
			}

		}

	}

}

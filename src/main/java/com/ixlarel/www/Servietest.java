/*
 * Runs on top of BluService to scan for a body-fat scale, connect to the first device it reports,
 * and pass what the scale sends to the rest of the app as broadcasts. onStart builds the shared
 * user profile from intent extras. It then scans, disconnects or asks to enable Bluetooth, and
 * registers two receivers: one replaces the profile and pushes it to the scale through the binder,
 * the other drops the connection. The binder callbacks report connection states, setting statuses
 * and fat readings; these are logged into dataList and turned into toasts or ACTION/WEIGHTACTION
 * broadcasts. The binder, the user and the user list are static, so every instance shares them.
 */
package com.ixlarel.www;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;
import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;
import aicare.net.cn.iweightlibrary.utils.L;
import aicare.net.cn.iweightlibrary.utils.ParseData;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixlarel.www.utils.T;

import java.util.ArrayList;
import java.util.List;

public class Servietest extends  BluService<WBYService.WBYBinder>  implements View.OnClickListener{
	private static final String TAG = "MyActivity";
	/**
	 * Action of the status broadcast; its value extra carries "3" on disconnect, "2" on state 3
	 * and "4" on a connection timeout.
	 */
	public static final String ACTION = "NEW_LIFEFORM";
    /**
     * Action that MyBroadCastRecevir listens for; the extras of such a broadcast replace the user
     * profile.
     */
    public static final String ACCACTION = "ACC_LIFEFORM";
    /**
     * Action of the live body-fat broadcast built in onGetFatData, which is delivered only inside
     * this package.
     */
    public static final String WEIGHTACTION = "NEW_LIFEFORM_NIU";
    /**
     * Action that CloBroadCastRecevir listens for in order to drop the connection.
     */
    public static final String BBBACTION = "BBB_LIFEFORM";
	private List<String> dataList = new ArrayList<>();
	/**
	 * Static, so onServiceBinded sets it and onServiceUnbinded clears it for all instances; it is
	 * null until the base class reports a bind.
	 */
	private static WBYService.WBYBinder binder;
    /**
     * Gains one more reference to the shared user on every onStart and has no duplicate check; no
     * entry is ever removed here.
     */
    private static List<User> userList = new ArrayList<>();
    private static User user = null;
	/**
	 * Never reassigned in this class, so onGetWeightData always takes its case 0 path.
	 */
	private byte unit = 0;
	private Handler handler = new Handler();
    private MyBroadCastRecevir userReceiver;
    private CloBroadCastRecevir closeReceiver;
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    	
         // Rebuilt from fixed defaults on every start, so values from an earlier start or a
         // receiver update are discarded.
         user = new User(2, 1, 28, 175, 658, 551);
         
        try {
            final Bundle bundle = intent.getExtras();
            // All six extras are parsed before any setter runs. A missing bundle, a missing extra
            // or a non-numeric string therefore throws into the catch and leaves every default
            // untouched.
            int id = Integer.parseInt(bundle.getString("id"));
            int sex = Integer.parseInt(bundle.getString("sex"));
            int age= Integer.parseInt(bundle.getString("age"));
            int height = Integer.parseInt(bundle.getString("height"));
            int weight = Integer.parseInt(bundle.getString("weight"));
            int adc = Integer.parseInt(bundle.getString("adc"));
            user.setAdc(adc);
            user.setAge(age);
            user.setHeight(height);
            user.setId(id);
            user.setSex(sex);
            user.setWeight(weight);

        } catch (Exception e) {
            e.printStackTrace();
        }
    
    userList.add(user);
        // When BLE is unsupported this only shows a toast; initblue still runs afterwards.
        if (!ensureBLESupported()) {
        T.showShort(this, R.string.not_support_ble);

         }
        initblue();
        
        // Unregisters the receivers from an earlier onStart before creating new ones, so repeated
        // starts never leave two instances listening. Only userReceiver is checked because the two
        // are always registered together.
        if (userReceiver != null) {
            unregisterReceiver(userReceiver);
            unregisterReceiver(closeReceiver);
        }
        userReceiver = new MyBroadCastRecevir();  
        //实例化过滤器并设置要过滤的广播  
        IntentFilter iFilter =new IntentFilter(ACCACTION);  
        //注册广播  
        this.registerReceiver(userReceiver,iFilter);
        
        
        // Registered right after userReceiver, which keeps the pairing that onStart and onDestroy
        // rely on.
        closeReceiver = new CloBroadCastRecevir();
        IntentFilter iFil =new IntentFilter(BBBACTION);  
        //注册广播  
        this.registerReceiver(closeReceiver,iFil);
        
        
   
        
 }
    // <editor-fold defaultstate="collapsed" desc="初始化 开始">
	private void initblue() {

        // With Bluetooth off this only asks the user to enable it and starts no scan. With a live
        // connection it disconnects instead of scanning, so a single call never does both.
        if (!isBLEEnabled()) {
            showBLEDialog();
        } else {
            if (isDeviceConnected()) {
                binder.disconnect();
            } else {
                startScan();
            }
        }
	}
    // <editor-fold defaultstate="collapsed" desc="初始化 结束">


    @Override
    public void onClick(View v) {

    }



    // <editor-fold defaultstate="collapsed" desc="BLE相关操作 开始">
    @Override
    protected void onServiceBinded(WBYService.WBYBinder binder) {
        // Writes the static field, so every instance and both inner receivers see this binder.
        this.binder = binder;
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
    }

    @Override
    protected void getAicareDevice(BluetoothDevice device, int rssi) {
        // Connects to every device the scan reports, with no filter on name, address or rssi.
        L.e(TAG, "name: " + device.getName() + "; address: " + device.getAddress());
        startConncet(device.getAddress());


    }
    // <editor-fold defaultstate="collapsed" desc="BLE相关操作 ">
	@Override
	public void onDestroy() {
		super.onDestroy();
    
        // Follows the same pairing rule as onStart: both receivers are unregistered whenever
        // userReceiver exists.
        if (userReceiver != null) {
            unregisterReceiver(userReceiver);
            unregisterReceiver(closeReceiver);
        }
  }
	@Override
	public void onStateChanged(String mac, int state) {
        super.onStateChanged(mac, state);
        // Created for every state but sent only for states 0 and 3.
        Intent i =new Intent(ACTION);
		// The strings used tie state 0 to disconnect and state 1 to connect. State 2 is only
		// recorded, and state 3 announces the link to listeners.
		switch (state) {
        case 0:
            showInfo(getString(R.string.state_disconnected));
            setStateTitle(mac, state);
            T.showLong(this, "蓝牙已断开！！！");
            i.putExtra("value", "3");
            sendBroadcast(i);

            break;
        case 1:

            showInfo(getString(R.string.state_connected, mac));
            setStateTitle(mac, state);
            binder.syncDate();                                         //同步时间
            break;
        case 2:
            showInfo(getString(R.string.state_service_discovered));
            break;
        case 3:

            T.showLong(this, "蓝牙已连接");
            i.putExtra("value", "2");
            sendBroadcast(i);
            // Guarded, so a state-3 callback that arrives after unbinding still sends the
            // broadcast and simply skips the query.
            if(binder!=null){
            	binder.queryBleVersion();
            }

            break;
        default:
            break;
    }
    }

    private void showInfo(String str){
    	 // Prefixes each entry with the current time from ParseData and a blank line; dataList
    	 // only grows.
    	 String currentTime = ParseData.getCurrentTime();
         dataList.add(currentTime + "\n\n" + str);

      
    }
    private void setStateTitle(String mac, int state) {
		 // Only logs; any state other than 0 or 1 is ignored.
		 switch (state) {
         case 0:
             L.e(TAG, "STATE_DISCONNECTED");

             break;
         case 1:
             L.e(TAG, "STATE_CONNECTED");
             break;
         default:
             break;
     }
	}
	@Override
	public void onError(String message, int errorCode) {
        L.e(TAG, "Message = " + message + " errorCode = " + errorCode);
        // Records the error in dataList as well as in the log and a toast.
        showInfo(getString(R.string.state_error, message, errorCode));
        T.showLong(this, "onError = " + message);
       }
        /**
         * Replaces the shared profile with the extras of an ACCACTION broadcast and sends the
         * result to the scale.
         */
        private class MyBroadCastRecevir extends   
    BroadcastReceiver {     
  
   @Override  
       public void onReceive(Context context, Intent intent) {  
      
   try {
          final Bundle bundle = intent.getExtras();
          System.out.println(bundle.getString("id"));
          // Every field is parsed before the shared user is touched, so a missing or non-numeric
          // extra leaves the profile unchanged. Any such failure, or a null binder at syncUser,
          // ends in the catch.
          int id = Integer.parseInt(bundle.getString("id"));
          int sex = Integer.parseInt(bundle.getString("sex"));
          int age= Integer.parseInt(bundle.getString("age"));
          int height = Integer.parseInt(bundle.getString("height"));
          int weight = Integer.parseInt(bundle.getString("weight"));
          int adc = Integer.parseInt(bundle.getString("adc"));
          user.setAdc(adc);
          user.setAge(age);
          user.setHeight(height);
          user.setId(id);
          user.setSex(sex);
          user.setWeight(weight);
          T.showLong(Servietest.this, "更新用户数据");
          binder.syncUser(user);
          



      } catch (Exception e) {
          e.printStackTrace();
      }
  
           }  
       }
        /**
         * Drops the link on a BBBACTION broadcast and does nothing when no device is connected.
         */
        private class CloBroadCastRecevir extends   
        BroadcastReceiver {     
      
       @Override  
           public void onReceive(Context context, Intent intent) {
        	if (isDeviceConnected()) {
                binder.disconnect();

            } 
           }
      
        }
    
	@Override
	public void onGetWeightData(WeightData w) {
        L.e(TAG, w.toString());
        // Only unit 0 produces a toast; any other unit value would only be logged.
        switch (unit) {
            case 0:

                T.showLong(this, "数据 = " + String.valueOf(w.getWeight()));

                break;
            default:
                break;
        }
        w.getTemp();
    }
	@Override
	public void onGetSettingStatus(AicareBleConfig.SettingStatus settings) {
        L.e(TAG, "SettingStatus = " + settings);


        // Every status is only recorded in dataList, except TIME_OUT, which also shows a toast and
        // broadcasts value "4" on ACTION.
        switch (settings) {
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
                Intent i =new Intent(ACTION);
                T.showLong(this, "连接超时");
                i.putExtra("value", "4");
                sendBroadcast(i);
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
            default:
                break;
        }
    

	}

        @Override
        public void onGetResult(int type, String data) {
            L.e(TAG, "index = " + type + "; result = " + data);
            // Types 0 to 4 each choose their own format string for data; any other type is only
            // logged.
            switch (type) {
                case 0:
                    showInfo(getString(R.string.ble_version, data));
                    break;
                case 1:
                    showInfo(getString(R.string.mcu_date, data));
                    break;
                case 2:
                    showInfo(getString(R.string.mcu_time, data));
                    break;
                case 3:
                    showInfo(getString(R.string.user_id, data));
                    break;
                case 4:
                    showInfo(getString(R.string.adc, data));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onGetFatData(boolean isHistory, BodyFatData fatData) {
            L.e(TAG, "isHistory = " + isHistory + "; BodyFatData = " + fatData.toString());
            // History records are only recorded; just live readings are broadcast and followed by
            // a profile update.
            if (isHistory) {
                showInfo(getString(R.string.history_data, fatData.toString()));
            } else {
                showInfo(getString(R.string.body_fat_data, fatData.toString()));
                T.showLong(this, "数据 = " + getString(R.string.body_fat_data, fatData.toString()));
                Intent i =new Intent(WEIGHTACTION);
                // Every value is turned into a string with +"", so receivers have to parse the
                // numbers back themselves.
                i.putExtra("Weight", fatData.getWeight()+"");
                i.putExtra("age", fatData.getAge()+"");
                i.putExtra("adc", fatData.getAdc()+"");
                i.putExtra("bfr", fatData.getBfr()+"");
                i.putExtra("bm", fatData.getBm()+"");
                i.putExtra("bmi", fatData.getBmi()+"");
                i.putExtra("bmr", fatData.getBmr()+"");
                i.putExtra("date", fatData.getDate()+"");
                i.putExtra("sex", fatData.getSex()+"");
                i.putExtra("sfr", fatData.getSfr()+"");
                i.putExtra("pp", fatData.getPp()+"");
                i.putExtra("rom", fatData.getRom()+"");
                i.putExtra("vwm", fatData.getVwc()+"");
                i.putExtra("bodyage", fatData.getBodyAge()+"");
                i.putExtra("height", fatData.getHeight()+"");
                i.putExtra("uvi", fatData.getUvi()+"");
                i.putExtra("vwc", fatData.getVwc()+"");
                i.putExtra("fail", "1");
                // Limits delivery to receivers inside this app.
                i.setPackage(getPackageName());
             
                sendBroadcast(i);

                // Skipped when the link has already dropped by the time the reading is handled, so
                // the profile update is not sent.
                if (isDeviceConnected()) {
                    binder.updateUser(user);   //即使用户数据发生变化也要将该用户的数据传回脂肪称实现同步
                }


            }
        }
    // </editor-fold>
}

/*
 * Runs in the background as a base service that binds to the scale library's WBYService as soon as
 * it is created, and registers itself as that binder's listener once the binding completes.
 * Subclasses get the binder through onServiceBinded and found devices through getAicareDevice.
 * They drive the scale through startScan and startConncet, which do nothing while no binder is
 * held. A scan asked for before the binding finishes is kept in scanAsked and replayed in
 * onServiceConnected. onDestroy removes the listener, unbinds and reports the loss through
 * onServiceUnbinded.
 */
package com.ixlarel.www;

import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * 蓝牙体脂秤的后台服务基类：运行期间绑定WBYService，把秤的事件交给子类
 * (the Service counterpart of the scale library's BleProfileServiceReadyActivity)
 */
public abstract class BluService<T extends WBYService.WBYBinder> extends Service implements WBYService.Listener {

    /**
     * Null until onServiceConnected runs, and again after a disconnect or onDestroy; every method
     * that uses it checks for null first.
     */
    private T binder;
    private boolean scanAsked;

    private final ServiceConnection connection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unchecked cast, so the binder that bindService hands back must really be a T, or the
            // first use of binder fails with a ClassCastException.
            binder = (T) service;
            binder.addListener(BluService.this);
            onServiceBinded(binder);
            // Replays a startScan call that came while binder was still null.
            if (scanAsked) {
                startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            onServiceUnbinded();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service itself; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, WBYService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binder != null) {
            binder.removeListener(this);
        }
        // Android does not call onServiceDisconnected for an unbind we make ourselves, which is
        // why onServiceUnbinded is called directly two lines below.
        unbindService(connection);
        binder = null;
        onServiceUnbinded();
    }

    protected boolean ensureBLESupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    protected boolean isBLEEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as not
        // enabled.
        return adapter != null && adapter.isEnabled();
    }

    // 服务没有界面，蓝牙开启请求在新任务中打开
    protected void showBLEDialog() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Without this flag, startActivity from a Service context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected boolean isDeviceConnected() {
        return binder != null && binder.isConnected();
    }

    // 绑定尚未完成时先记下，绑定后再扫描
    protected void startScan() {
        // True only when the call came before binding; a call with a binder clears any pending
        // request.
        scanAsked = binder == null;
        if (binder != null) {
            binder.startScan(this);
        }
    }

    protected void startConncet(String address) {
        if (binder != null) {
            // While unbound, the connect request is dropped rather than queued, unlike startScan.
            binder.connect(address);
        }
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device, int rssi) {
        // Final, so subclasses receive found devices only through getAicareDevice.
        getAicareDevice(device, rssi);
    }

    @Override
    public void onStateChanged(String deviceAddress, int state) {
    }

    protected abstract void onServiceBinded(T binder);

    protected abstract void onServiceUnbinded();

    protected abstract void getAicareDevice(BluetoothDevice device, int rssi);
}

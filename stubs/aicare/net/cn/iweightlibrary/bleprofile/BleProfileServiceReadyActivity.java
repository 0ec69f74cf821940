/*
 * Stand-in for the scale library aicare.net.cn.iweightlibrary (not served by any registry):
 * an activity that binds WBYService while it lives and hands the scale's events to its subclass.
 */
package aicare.net.cn.iweightlibrary.bleprofile;

import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

public abstract class BleProfileServiceReadyActivity extends Activity implements WBYService.Listener {
    protected static final int REQUEST_ENABLE_BT = 2;

    private WBYService.WBYBinder service;
    private boolean scanAsked;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (WBYService.WBYBinder) binder;
            service.addListener(BleProfileServiceReadyActivity.this);
            onServiceBinded(service);
            if (scanAsked) {
                startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            onServiceUnbinded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, WBYService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (service != null) {
            service.removeListener(this);
        }
        unbindService(connection);
        service = null;
        onServiceUnbinded();
    }

    protected boolean ensureBLESupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    protected boolean isBLEEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    protected void showBLEDialog() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    protected boolean isDeviceConnected() {
        return service != null && service.isConnected();
    }

    /** Scans for the scale; asked before the bind has completed, it starts once bound. */
    protected void startScan() {
        scanAsked = service == null;
        if (service != null) {
            service.startScan(this);
        }
    }

    protected void stopScan() {
        scanAsked = false;
        if (service != null) {
            service.stopScan(this);
        }
    }

    protected void startConncet(String address) {
        if (service != null) {
            service.connect(address);
        }
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device, int rssi) {
        getAicareDevice(device, rssi);
    }

    @Override
    public void onStateChanged(String deviceAddress, int state) {
    }

    protected abstract void onServiceBinded(WBYService.WBYBinder binder);

    protected abstract void onServiceUnbinded();

    protected abstract void getAicareDevice(BluetoothDevice device, int rssi);
}

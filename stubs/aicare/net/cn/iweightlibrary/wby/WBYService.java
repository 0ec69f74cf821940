/*
 * Stand-in for the scale library aicare.net.cn.iweightlibrary (not served by any registry):
 * the service that talks to the scale (see Scale). It scans, connects, sends the scale its
 * commands and hands the scale's answers, on the main thread, to the listeners bound to it.
 */
package aicare.net.cn.iweightlibrary.wby;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;
import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WBYService extends Service {

    /** Hears the scale. States: 0 disconnected, 1 connected, 2 services discovered, 3 indications on. */
    public interface Listener {
        void onDeviceFound(BluetoothDevice device, int rssi);

        void onStateChanged(String deviceAddress, int state);

        void onError(String message, int errorCode);

        void onGetWeightData(WeightData weightData);

        void onGetSettingStatus(AicareBleConfig.SettingStatus status);

        void onGetResult(int index, String result);

        void onGetFatData(boolean isHistory, BodyFatData bodyFatData);
    }

    interface Event {
        void sendTo(Listener listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final WBYBinder binder = new WBYBinder();
    private Scale scale;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    void send(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    event.sendTo(listener);
                }
            }
        });
    }

    void disconnected(final String address) {
        scale = null;
        send(l -> l.onStateChanged(address, 0));
    }

    public class WBYBinder extends Binder {
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
            stopScan(listener);
        }

        /** Soon tells the listener of the scale in range, while Bluetooth is on. */
        public void startScan(final Listener listener) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    Scale found = Scale.inRange();
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (found != null && adapter != null && adapter.isEnabled()) {
                        listener.onDeviceFound(adapter.getRemoteDevice(found.address), found.rssi);
                    }
                }
            }, listener, SystemClock.uptimeMillis());
        }

        public void stopScan(Listener listener) {
            handler.removeCallbacksAndMessages(listener);
        }

        public void connect(final String address) {
            Scale found = Scale.inRange();
            if (found == null || !found.address.equals(address)) {
                send(l -> l.onError("No scale at " + address, BluetoothGatt.GATT_FAILURE));
                return;
            }
            scale = found;
            found.connect(WBYService.this);
        }

        public boolean isConnected() {
            return scale != null;
        }

        public void disconnect() {
            if (scale != null) {
                scale.disconnect();
            }
        }

        public void queryBleVersion() {
            if (scale != null) {
                scale.queryBleVersion();
            }
        }

        public void syncDate() {
            if (scale != null) {
                scale.syncDate();
            }
        }

        public void syncUser(User user) {
            if (scale != null) {
                scale.syncUser(user);
            }
        }

        public void updateUser(User user) {
            if (scale != null) {
                scale.updateUser(user);
            }
        }
    }
}

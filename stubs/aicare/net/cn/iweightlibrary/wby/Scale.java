/*
 * Stand-in for the body-fat scale itself, a device, inside the stubbed scale library. The caller
 * (a test or the start) sets it up with its address and plays the person on it; every answer it
 * gives comes from what the caller gave it or what the phone sent it.
 */
package aicare.net.cn.iweightlibrary.wby;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;
import aicare.net.cn.iweightlibrary.utils.AicareBleConfig.SettingStatus;

public class Scale {
    private static Scale inRange;

    final String address;
    final int rssi;
    private final String version;
    private WBYService link;
    private User user;

    public Scale(String address, String version, int rssi) {
        this.address = address;
        this.version = version;
        this.rssi = rssi;
    }

    static Scale inRange() {
        return inRange;
    }

    /** Switched on near the phone: scans find it. */
    public void switchOn() {
        inRange = this;
    }

    /** Switched off: it drops its connection and scans no longer find it. */
    public void switchOff() {
        disconnect();
        if (inRange == this) {
            inRange = null;
        }
    }

    /** A person steps on it: the live weight, then the reading for the user it keeps. */
    public void stepOn(final Person person) {
        send(l -> l.onGetWeightData(new WeightData(person.weight, person.temp)));
        if (user == null) {
            report(SettingStatus.NO_MATCH_USER);
            return;
        }
        double metres = user.getHeight() / 100.0;
        double bmi = Math.round(person.weight / (metres * metres) * 10) / 10.0;
        final BodyFatData reading = new BodyFatData(person.date, person.time, person.weight, bmi, person.bfr,
                person.sfr, person.uvi, person.rom, person.bmr, person.bm, person.vwc, person.bodyAge, person.pp,
                user.getSex(), user.getAge(), user.getHeight(), person.adc);
        send(l -> l.onGetFatData(false, reading));
    }

    /** Reports a status, such as TIME_OUT, to the phone it is connected to. */
    public void report(final SettingStatus status) {
        send(l -> l.onGetSettingStatus(status));
    }

    void connect(WBYService service) {
        link = service;
        for (int state = 1; state <= 3; state++) {
            final int reached = state;
            send(l -> l.onStateChanged(address, reached));
        }
    }

    void disconnect() {
        if (link != null) {
            WBYService service = link;
            link = null;
            service.disconnected(address);
        }
    }

    void queryBleVersion() {
        send(l -> l.onGetResult(0, version));
    }

    void syncDate() {
        report(SettingStatus.SET_TIME_SUCCESS);
    }

    void syncUser(User user) {
        this.user = user;
        report(SettingStatus.SET_USER_SUCCESS);
    }

    void updateUser(User user) {
        this.user = user;
        report(SettingStatus.UPDATE_USER_SUCCESS);
    }

    private void send(WBYService.Event event) {
        if (link != null) {
            link.send(event);
        }
    }

    /** The person on the scale: weight in kg, the scale's temperature, and the figures it measures. */
    public static class Person {
        public double weight;
        public double temp;
        public int adc;
        public double bfr;
        public double sfr;
        public int uvi;
        public double rom;
        public double bmr;
        public double bm;
        public double vwc;
        public int bodyAge;
        public double pp;
        public String date;
        public String time;
    }
}

/*
 * Stand-in for the scale library aicare.net.cn.iweightlibrary (not served by any registry):
 * one body-fat reading of the scale. time is null when the scale gave the reading no time.
 */
package aicare.net.cn.iweightlibrary.entity;

public class BodyFatData {
    private final String date;
    private final String time;
    private final double weight;
    private final double bmi;
    private final double bfr;
    private final double sfr;
    private final int uvi;
    private final double rom;
    private final double bmr;
    private final double bm;
    private final double vwc;
    private final int bodyAge;
    private final double pp;
    private final int sex;
    private final int age;
    private final int height;
    private final int adc;

    public BodyFatData(String date, String time, double weight, double bmi, double bfr, double sfr, int uvi,
                       double rom, double bmr, double bm, double vwc, int bodyAge, double pp,
                       int sex, int age, int height, int adc) {
        this.date = date;
        this.time = time;
        this.weight = weight;
        this.bmi = bmi;
        this.bfr = bfr;
        this.sfr = sfr;
        this.uvi = uvi;
        this.rom = rom;
        this.bmr = bmr;
        this.bm = bm;
        this.vwc = vwc;
        this.bodyAge = bodyAge;
        this.pp = pp;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.adc = adc;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBfr() {
        return bfr;
    }

    public double getSfr() {
        return sfr;
    }

    public int getUvi() {
        return uvi;
    }

    public double getRom() {
        return rom;
    }

    public double getBmr() {
        return bmr;
    }

    public double getBm() {
        return bm;
    }

    public double getVwc() {
        return vwc;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public double getPp() {
        return pp;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getAdc() {
        return adc;
    }

    @Override
    public String toString() {
        return "BodyFatData{date=" + date + ", time=" + time + ", weight=" + weight + ", bmi=" + bmi
                + ", bfr=" + bfr + ", sfr=" + sfr + ", uvi=" + uvi + ", rom=" + rom + ", bmr=" + bmr
                + ", bm=" + bm + ", vwc=" + vwc + ", bodyAge=" + bodyAge + ", pp=" + pp
                + ", sex=" + sex + ", age=" + age + ", height=" + height + ", adc=" + adc + "}";
    }
}

/*
 * Stand-in for the scale library aicare.net.cn.iweightlibrary (not served by any registry):
 * a live weight in kg, with the scale's temperature.
 */
package aicare.net.cn.iweightlibrary.entity;

public class WeightData {
    private final double weight;
    private final double temp;

    public WeightData(double weight, double temp) {
        this.weight = weight;
        this.temp = temp;
    }

    public double getWeight() {
        return weight;
    }

    public double getTemp() {
        return temp;
    }

    @Override
    public String toString() {
        return "WeightData{weight=" + weight + ", temp=" + temp + "}";
    }
}

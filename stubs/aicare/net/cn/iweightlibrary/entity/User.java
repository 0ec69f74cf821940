/*
 * Stand-in for the scale library aicare.net.cn.iweightlibrary (not served by any registry):
 * the user that the scale keeps to work out the body figures. Height in cm, weight in 0.1 kg.
 */
package aicare.net.cn.iweightlibrary.entity;

public class User {
    private int id;
    private int sex;
    private int age;
    private int height;
    private int weight;
    private int adc;

    public User(int id, int sex, int age, int height, int weight, int adc) {
        this.id = id;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.adc = adc;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }
}

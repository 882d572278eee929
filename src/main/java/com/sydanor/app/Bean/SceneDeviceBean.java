/*
 * Holds the action a scene applies to one device: its id, a type code, RGB channels, brightness,
 * an index and several more int settings, plus an isSet flag. All ints start at 0, including type,
 * which matches none of the five type constants.
 */
package com.sydanor.app.Bean;

public class SceneDeviceBean {

    /**
     * Type codes read by SceneDevice.getActionText, which compares CONSTANT_COLOR as the literal
     * 1.
     */
    public static final int CONSTANT_COLOR = 1;
    public static final int PRESET_EFFECT = 2;
    public static final int TEMPERATURE = 3;
    public static final int ON = 4;
    public static final int OFF = 5;
    private String devId;
    /**
     * Read by getActionText as a percentage that scales r, g and b; 100 leaves them unchanged and
     * 0 shows all as 0.
     */
    private int brightness;
    private int r;
    private int g;
    private int b;
    private int m;
    private int temp;
    private int freq;
    private int w;
    private int onOff;
    private int reserved;
    /**
     * For PRESET_EFFECT, getActionText uses this as an index into Constants.PRESET_EFFECT_ID.
     */
    private int index;
    private int type = 0;
    /**
     * Changed only through setIsSet; nothing here ties it to type or the other values.
     */
    private boolean isSet = false;

    /**
     * Only the device id is set; everything else keeps its zero or false default until a setter
     * runs.
     */
    public SceneDeviceBean(String devId) {
        this.devId = devId;
    }


    public int getIndex() {
        return index;
    }

    public int getB() {
        return b;
    }

    public int getFreq() {
        return freq;
    }

    public int getG() {
        return g;
    }

    public int getM() {
        return m;
    }

    public int getOnOff() {
        return onOff;
    }

    public int getR() {
        return r;
    }

    public int getReserved() {
        return reserved;
    }

    public int getTemp() {
        return temp;
    }

    public int getW() {
        return w;
    }

    public String getDevId() {
        return devId;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setG(int g) {
        this.g = g;
    }

    public void setM(int m) {
        this.m = m;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setW(int w) {
        this.w = w;
    }

    public boolean getIsSet() {
        return isSet;
    }

    public void setIsSet(boolean set) {
        isSet = set;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}

/*
 * Holds a colour as separate red, green and blue ints with three text forms.
 */
package com.sydanor.app.Bean;

import android.graphics.Color;

public class MyColor {

    public int Red;
    public int Green;
    public int Blue;

    /**
     * No range check; values are kept as given.
     */
    public MyColor(int red, int green, int blue) {
        Red = red;
        Green = green;
        Blue = blue;
    }

    /**
     * Drops alpha: 0xFF336699 splits into 51, 102 and 153.
     */
    public MyColor(int rgb) {

        Red = Color.red(rgb);
        Green = Color.green(rgb);
        Blue = Color.blue(rgb);
    }

    public String toString() {
        return " " + Red + "," + Green + "," + Blue;
    }

    public String toString1() {
        return "R=" + Red + ", G=" + Green + ", B=" + Blue;
    }

    public String toString2() {
        return "Red=" + Red + ", Green=" + Green + ", Blue=" + Blue;
    }

}

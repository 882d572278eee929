/*
 * Holds a name, an int icon value and a selection flag; the constructor leaves Id null.
 */
package com.sydanor.app.Bean;

public class BgBean {
    public String Id;
    public String Name;
    public int Icon;
    public boolean SelState;

    public BgBean(String name, int icon, boolean state) {
        Name = name;
        Icon = icon;
        SelState = state;
    }
}

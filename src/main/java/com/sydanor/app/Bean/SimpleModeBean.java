/*
 * Immutable pairing of a mode's display name and index; the constructor takes the name first.
 */
package com.sydanor.app.Bean;

public class SimpleModeBean {
    public final int ModeIndex;
    public final String ModeName;

    public SimpleModeBean(String des, int modeIndex) {
        ModeName = des;
        ModeIndex = modeIndex;
    }
}

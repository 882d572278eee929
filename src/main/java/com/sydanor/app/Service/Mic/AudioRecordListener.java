/*
 * Receives microphone capture results: raw sample blocks and a computed volume level.
 */
package com.sydanor.app.Service.Mic;

public interface AudioRecordListener {
    void onMicData(short[] data);
    void onMicVolume(double v);
}

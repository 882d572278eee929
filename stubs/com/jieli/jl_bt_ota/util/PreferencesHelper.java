// Stand-in for the OTA SDK's PreferencesHelper (com.jieli.jl_bt_ota): a small replacement written from this project's callers.
package com.jieli.jl_bt_ota.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("jl_bt_ota", Context.MODE_PRIVATE);
    }
}

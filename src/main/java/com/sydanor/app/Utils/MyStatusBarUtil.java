/*
 * Switches the status bar icons between dark and light by toggling one system UI flag on the
 * window's decor view.
 */
package com.sydanor.app.Utils;

import android.app.Activity;
import android.view.View;

/**
 * 状态栏
 */
public class MyStatusBarUtil {

    /**
     * dark 为 true 时状态栏文字和图标为深色（浅色背景用），false 时为浅色
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        // The current flags are read first, so only LIGHT_STATUS_BAR changes and other system UI
        // flags are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}

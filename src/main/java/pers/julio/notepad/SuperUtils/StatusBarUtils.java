package pers.julio.notepad.SuperUtils;

import android.app.Activity;

import com.sydanor.app.Utils.MyStatusBarUtil;

/**
 * 状态栏 (由 MyStatusBarUtil 实现)
 */
public class StatusBarUtils {

    /**
     * dark 为 true 时状态栏文字和图标为深色
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        MyStatusBarUtil.setLightStatusBar(activity, dark);
    }
}

/*
 * Forwards dp-to-pixel conversion to ColorUtil and gives the same rounded result.
 */
package pers.julio.notepad.SuperUtils;

import android.content.Context;

import pers.julio.notepad.RecyclerView.Utils.ColorUtil;

public class ColorUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, int dp) {
        return ColorUtil.dp2px(context, dp);
    }
}

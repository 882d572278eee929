/*
 * Converts dp to whole pixels using the display density.
 */
package pers.julio.notepad.RecyclerView.Utils;

import android.content.Context;

public class ColorUtil {

    /**
     * dp 转 px (四舍五入)
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 is 8.25,
        // plus 0.5 gives 8.75, which becomes 8.
        return (int) (dp * density + 0.5f);
    }
}

/*
 * Dialog that shows the version-update layout with the LoadDialog style. showDialog constructs the
 * dialog and returns it without showing it, so the caller must call show. It also records the
 * dialog in a static field that all instances share, and the focus handler consults that field
 * instead of the current instance.
 */
package com.sydanor.app.Utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sydanor.app.R;

public class VersionUpdateDialog extends Dialog {
    /**
     * Overwritten by every showDialog call with the newly built dialog.
     */
    private static VersionUpdateDialog dialog;
    private static TextView tvText;
    private static TextView tvText1;
    //上下文对象
    private Context context;

    public VersionUpdateDialog(Context context) {
        super(context);
        this.context = context;
    }


    public VersionUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 显示dialog
     */
    public static VersionUpdateDialog showDialog(Context context) {
        dialog = new VersionUpdateDialog(context, R.style.LoadDialog);
        dialog.setContentView(R.layout.version_update_dialog);
        dialog.setCanceledOnTouchOutside(false); // 点击外部区域是否能取消
        return dialog;
    }

    /**
     * 显示动画
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting needs gained focus plus an earlier showDialog call; otherwise endAnimation is
        // called.
        if (hasFocus && dialog != null) {
            startAnimation();
        } else {
            endAnimation();
        }
    }

    /**
     * 关闭动画
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Triggered by setting a dismiss listener, not by the dialog closing.
        endAnimation();
    }


    private void startAnimation() {
        AnimationUtils.loadAnimation(context, R.anim.umcsdk_anim_loading);

    }

    private void endAnimation() {
        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.umcsdk_anim_loading);
        loadingAnim.cancel();
    }


}

/*
 * Dialog that shows the permissions layout with the LoadDialog style. showDialog creates the
 * dialog and returns it without showing it, so the caller must call show. It also saves the dialog
 * in a static field common to every instance, and onWindowFocusChanged reads that field rather
 * than its own instance.
 */
package com.sydanor.app.Utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sydanor.app.R;

public class PermissionsDialog extends Dialog {
    /**
     * Always the dialog from the latest showDialog call.
     */
    private static PermissionsDialog dialog;
    private static TextView tvText;
    private static TextView tvText1;
    //上下文对象
    private Context context;

    public PermissionsDialog(Context context) {
        super(context);
        this.context = context;
    }


    public PermissionsDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 显示dialog
     */
    public static PermissionsDialog showDialog(Context context) {
        dialog = new PermissionsDialog(context, R.style.LoadDialog);
        dialog.setContentView(R.layout.layout_permissions_dialog);
        dialog.setCanceledOnTouchOutside(false); // 点击外部区域是否能取消
        return dialog;
    }

    /**
     * 显示动画
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The start branch runs only for gained focus once showDialog has run at least once; every
        // other case calls endAnimation.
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
        // endAnimation follows listener registration, not the dismissal itself.
        super.setOnDismissListener(listener);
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

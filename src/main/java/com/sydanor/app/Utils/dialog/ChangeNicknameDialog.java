/*
 * Dialog that shows the change-nickname layout with the LoadDialog style. showDialog builds and
 * returns the dialog without showing it, so the caller must call show. It also stores the dialog
 * in a static field that every instance shares, and onWindowFocusChanged checks that field rather
 * than the instance it runs on.
 */
package com.sydanor.app.Utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sydanor.app.R;

public class ChangeNicknameDialog extends Dialog {

    /**
     * Holds the last dialog built by showDialog; each call replaces it.
     */
    private static ChangeNicknameDialog dialog;
    private static TextView tvText;
    private static TextView tvText1;
    //上下文对象
    private Context context;

    public ChangeNicknameDialog(Context context) {
        super(context);
        this.context = context;
    }


    public ChangeNicknameDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 显示dialog
     */
    public static ChangeNicknameDialog showDialog(Context context) {
        dialog = new ChangeNicknameDialog(context, R.style.LoadDialog);
        dialog.setContentView(R.layout.dialog_change_nickname);
        dialog.setCanceledOnTouchOutside(false); // 点击外部区域是否能取消
        return dialog;
    }

    /**
     * 显示动画
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Takes the start branch only when focus is gained after some showDialog call. Losing
        // focus, or gaining it before any showDialog call, goes to endAnimation.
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
        // endAnimation runs when a dismiss listener is set, not when the dialog is dismissed.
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

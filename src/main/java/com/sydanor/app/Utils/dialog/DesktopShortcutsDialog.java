/*
 * Dialog that shows the desktop-shortcuts layout with the LoadDialog style. showDialog builds the
 * dialog and returns it unshown, so the caller must call show. It also keeps the dialog in a
 * static field shared by all instances, and the focus handler tests that field rather than this
 * instance.
 */
package com.sydanor.app.Utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sydanor.app.R;

public class DesktopShortcutsDialog extends Dialog {
    /**
     * Replaced by each showDialog call, so it refers to the most recently built dialog.
     */
    private static DesktopShortcutsDialog dialog;
    //上下文对象
    private Context context;

    public DesktopShortcutsDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DesktopShortcutsDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Passes cancelable and cancelListener straight to Dialog.
     */
    protected DesktopShortcutsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 显示dialog
     */
    public static DesktopShortcutsDialog showDialog(Context context) {
        dialog = new DesktopShortcutsDialog(context, R.style.LoadDialog);
        dialog.setContentView(R.layout.desktop_shortcuts_dialog);
        dialog.setCanceledOnTouchOutside(false); // 点击外部区域是否能取消
        return dialog;
    }

    /**
     * 显示动画
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The start branch needs both gained focus and a prior showDialog call; any other case
        // ends up in endAnimation.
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
        // Runs each time a dismiss listener is registered, not at dismissal.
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

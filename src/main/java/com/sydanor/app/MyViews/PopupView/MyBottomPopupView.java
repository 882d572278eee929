/*
 * Bottom sheet with a title, content text, cancel and confirm buttons and a scanning row, which
 * reports taps through a Listener. The constructor stores the title and content, and onCreate
 * binds the views and applies them. An optional rotation animation is prepared with SetAnimation,
 * starts in show() and ends in dismiss(). Touches above the top edge of the popup's content are
 * not dispatched by this view.
 */
package com.sydanor.app.MyViews.PopupView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;

import pers.julio.notepad.SuperComponent.View.FocusTextView;

/**
 * Description: 我的Bottom弹窗
 */
public class MyBottomPopupView extends BottomPopupView implements View.OnClickListener {
    /**
     * cancelText and confirmText replace the button labels in onCreate only when they are
     * non-empty; isHideCancel true hides the cancel button.
     */
    private String title, content, cancelText, confirmText, hint;
    private TextView tv_cancel, tv_confirm, tv_content;
    private FocusTextView tv_title;
    private boolean isHideCancel = false;

    LinearLayout ll_LinearLayout,ll_scanning;
    private ObjectAnimator mAnimation;
private Context context;
    private ImageView iv_gif;
private RequestOptions options;
    /**
     * @param context
     * @param title   标题
     * @param content 内容
     */
    public MyBottomPopupView(Context context, String title, String content) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
    }
    /**
     * Replaces any earlier animator with a linear 0-to-360 degree spin of v that lasts 1000 ms and
     * restarts endlessly. It is not started here: show() starts it, or StartAnimation() does if
     * the popup is already showing.
     */
    public void SetAnimation(View v)
    {
        ReleaseAnimation();

        mAnimation = ObjectAnimator.ofFloat(v, "rotation", 0,360);
        mAnimation.setDuration(1000);// 1s 旋转一周
        mAnimation.setRepeatCount(ObjectAnimator.INFINITE);// 重复的次数，这里定的是无限
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(ObjectAnimator.RESTART);
    }
    /**
     * Cancels and drops the animator, so StartAnimation and EndAnimation do nothing until
     * SetAnimation builds a new one.
     */
    public void ReleaseAnimation()
    {
        if(mAnimation == null) {
            return;
        }

        mAnimation.cancel();
        mAnimation = null;
    }
    public void StartAnimation()
    {
        if(mAnimation != null)
            mAnimation.start();
    }
    public void EndAnimation()
    {
        if(mAnimation != null)
            mAnimation.end();
    }
    @Override
    public void dismiss() {
        // The spin stops as dismissal begins. The animator is kept, so the next show() starts it
        // again.
        EndAnimation();
        super.dismiss();
    }

    @Override
    public BasePopupView show() {
        StartAnimation();
        return super.show();
    }

    View.OnTouchListener mTouchInterceptor;

    public void setTouchInterceptor(View.OnTouchListener onTouchListener) {
        mTouchInterceptor = onTouchListener;
    }

    /**
     * Only touches at or below the top of the popup's content on screen are passed on. All others
     * return false, so the popup neither handles nor consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("宽度", "ev.getY(): " + ev.getY());
        int[] implLocation = new int[2];
        getPopupImplView().getLocationOnScreen(implLocation);
        // Compares screen coordinates. If the content's top is at 1200 px, a touch at raw Y 900
        // returns false, while one at 1300 is dispatched normally.
        if (ev.getRawY() >= implLocation[1]) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }
boolean isboolean=true;
    @Override
    protected void onCreate() {
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);
        ll_LinearLayout = findViewById(R.id.ll_LinearLayout);
        ll_scanning = findViewById(R.id.ll_scanning);
        // The interceptor reports a confirm and returns true for ll_scanning, and returns false
        // for ll_LinearLayout. For any other view it returns whatever isboolean was left holding
        // by the last call.
        setTouchInterceptor((view, ev) -> {
           switch (view.getId()){
            case R.id.ll_LinearLayout:
                isboolean =false;
                break;
               case R.id.ll_scanning:
                   if (mListener != null) {
                       mListener.onConfrim(true);
                   }
                   isboolean =true;
                   break;
           }
            return isboolean;
        });
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        ll_scanning.setOnClickListener(this);
        // The stored values are applied here because setTitle and setContent do nothing while the
        // views are still unbound.
        setTitle(title);
        setContent(content);
        if (!TextUtils.isEmpty(cancelText)) tv_cancel.setText(cancelText);
        if (!TextUtils.isEmpty(confirmText)) tv_confirm.setText(confirmText);
        if (isHideCancel) {
            tv_cancel.setVisibility(GONE);
        }
    }

    /**
     * 设置标题，置文字长度为0可隐藏标题
     */
    public void setTitle(String str) {
        // Before onCreate binds tv_title, this returns at once, and the title given to the
        // constructor is applied later.
        if (tv_title == null) return;
        if (TextUtils.isEmpty(str))
            tv_title.setVisibility(GONE);
        else
            tv_title.setText(str);
    }

    /**
     * 设置内容，置文字长度为0可隐藏内容
     */
    public void setContent(String str) {
        if (tv_content == null) return;
        if (TextUtils.isEmpty(str))
            tv_content.setVisibility(GONE);
        else
            tv_content.setText(str);
    }

    @Override
    public void onClick(View view) {
        // Every tap dismisses first and then reports. The confirm button and the scanning row
        // count as confirmation; any other clicked view, such as cancel, is passed to onViewClick.
        dismiss();
        if (view.getId() == R.id.tv_confirm) {
            if (mListener != null) {
                mListener.onConfrim(true);
            }
        }else if (view.getId() == R.id.ll_scanning) {
            if (mListener != null) {
                mListener.onConfrim(true);
            }
        }else {
            int viewId = view.getId();
            if (mListener != null) {
                mListener.onViewClick(view);
            }
        }
    }
    public interface Listener {
        void onConfrim(boolean isConfrim);//是否确定，否则视为取消

        void onViewClick(View v);

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private Listener mListener = null;

    @Override
    protected int getImplLayoutId() {
        return R.layout.canning_equipment;
    }
}

/*
 * A pull-to-refresh layout with a switch. When the switch is off, the layout claims every touch
 * event at interception and then consumes it without acting on it.
 */
package pers.julio.notepad.SuperComponent.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baoyz.widget.PullRefreshLayout;

/**
 * 可禁止滑动的下拉刷新: setCanScroll(false) 时拦截并丢弃所有触摸事件, 内容和下拉都不能滑动
 */
public class NoScrollPullRefresh extends PullRefreshLayout {

    private boolean mCanScroll = true;

    public NoScrollPullRefresh(Context context) {
        super(context);
    }

    public NoScrollPullRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            // Intercepting takes the gesture away from the child views, so the inner content
            // cannot scroll either.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            // Returning true without calling super consumes the event and keeps the layout from
            // starting a pull.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}

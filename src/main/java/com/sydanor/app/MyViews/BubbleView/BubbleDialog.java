/*
 * Bubble dialog that remembers the clicked view so that show can measure it. When autoPosition is
 * set, the bubble goes below the view if the space there is at least the space above, and above it
 * otherwise.
 */
package com.sydanor.app.MyViews.BubbleView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 漂浮的气泡对话框: happybubble 的 BubbleDialog 加上 autoPosition(Auto).
 * 显示时在被点击 View 的上方和下方中挑空间大的一边 (气泡只能在上方或下方, LEFT_AND_RIGHT 也按上下挑).
 */
public class BubbleDialog extends com.xujiaji.happybubble.BubbleDialog {

    /**
     * Kept here because show needs the view's screen position and height.
     */
    private View mClickedView;
    private Auto mAuto;

    public BubbleDialog(Context context) {
        super(context);
    }

    @Override
    public BubbleDialog setClickedView(View clickedView) {
        mClickedView = clickedView;
        super.setClickedView(clickedView);
        return this;
    }

    @Override
    public BubbleDialog addContentView(View view) {
        // PopupListView 每次显示都新建对话框, 放入同一个 View: 先从上一个对话框里取下来
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        super.addContentView(view);
        return this;
    }

    /**
     * Any non-null value turns on automatic placement; show only checks that it is non-null.
     */
    public BubbleDialog autoPosition(Auto auto) {
        mAuto = auto;
        return this;
    }

    @Override
    public void show() {
        if (mAuto != null && mClickedView != null) {
            int[] location = new int[2];
            mClickedView.getLocationOnScreen(location);
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int below = screenHeight - location[1] - mClickedView.getHeight();
            // Example: screen height 2000, view top at 1500, height 100, so below = 400 < 1500 and
            // the bubble goes on TOP; equal space picks BOTTOM.
            setPosition(below >= location[1] ? Position.BOTTOM : Position.TOP);
        }
        super.show();
    }
}

/*
 * Tints drawables and the views that show them, and converts dp and sp values to pixels. One
 * shared instance, created lazily by the holder class, keeps a Context that init must set before
 * any resource lookup or unit conversion. Every tint path first gets a drawable of its own from
 * getDrawableForTint or getStateListDrawableForTint, so the tint does not reach state shared with
 * other users of the same resource. The view helpers read a view's current drawables, tint them
 * through DrawableTint and set the results back on the view.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class TintUtils {

    /**
     * Set only by init. The resource-id DrawableTint, dp2px and sp2px read it, and they fail while
     * it is null.
     */
    private Context mContext;

    /**
     * The JVM initializes Holder only on the first getInstance call, and class initialization runs
     * once, so every caller gets the same instance without locking.
     */
    private static class Holder {
        private static final TintUtils INSTANCE = new TintUtils();
    }

    public static TintUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Throws with a message telling the caller to run init first. Only the resource-id overload of
     * DrawableTint calls it.
     */
    private void CheckContent() {
        if (this.mContext == null) {
            throw new RuntimeException("mContext is null, Please Call TintUtils.getInstance().init() first! ");
        }
    }


    public Drawable DrawableTint(int drawableResId, int color) {
        CheckContent();
        Drawable drawable = ContextCompat.getDrawable(this.mContext, drawableResId);
        return DrawableTint(drawable, color);
    }

    /**
     * Returns a separate drawable rather than tinting the argument, so callers must use the
     * returned value.
     */
    public Drawable DrawableTint(Drawable drawable, int color) {
        Drawable tintUtils = getDrawableForTint(drawable);
        DrawableCompat.setTint(tintUtils, color);
        return tintUtils;
    }

    /**
     * colors[0] applies while the drawable is selected and colors[1] in every other state; see
     * getStateListDrawableForTint.
     */
    public Drawable SelectTint(Drawable drawable, int[] colors) {
        int[] attrs = {android.R.attr.state_selected};
        return getStateListDrawableForTint(drawable, colors, attrs);
    }

    /**
     * colors[0] applies while pressed and colors[1] otherwise.
     */
    public Drawable PressTint(Drawable drawable, int[] colors) {
        int[] attrs = {android.R.attr.state_pressed};
        return getStateListDrawableForTint(drawable, colors, attrs);
    }


    /**
     * A view with no background is left unchanged. mutate gives the background its own state, and
     * the tinted result replaces it on the view.
     */
    public void setImageViewBgColor(ImageView imageView, int color) {
        if (imageView.getBackground() == null) {
            return;
        }
        Drawable bg = imageView.getBackground().mutate();
        bg = DrawableTint(bg, color);
        imageView.setBackground(bg);
    }

    public void setImageViewColor(ImageView imageView, int color) {
        if (imageView.getDrawable() == null) {
            return;
        }
        Drawable bg = imageView.getDrawable().mutate();
        bg = DrawableTint(bg, color);
        imageView.setImageDrawable(bg);
    }


    /**
     * 设置TextView文字及四周drawable的颜色
     */
    public void setTextViewColor(TextView textView, int color) {
        textView.setTextColor(color);
        Drawable[] drawableLeft, drawableRight;
        // getCompoundDrawables returns four slots in left, top, right, bottom order. drawableLeft
        // holds the originals and drawableRight the tinted results, and empty slots stay null.
        drawableLeft = textView.getCompoundDrawables();
        drawableRight = new Drawable[drawableLeft.length];
        if (drawableLeft == null) {
            return;
        }
        for (int i = 0; i < drawableLeft.length; i++) {
            drawableRight[i] = drawableLeft[i] == null ? null : DrawableTint(drawableLeft[i].mutate(), color);
        }
        // The intrinsic-bounds setter resets each drawable to its natural size.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableRight[0], drawableRight[1],
                drawableRight[2], drawableRight[3]);
    }

    /**
     * Tints the text and compound drawables like the two-argument overload. It also resizes each
     * drawable to width_dp by height_dp around the centre of its old bounds and sets the drawable
     * padding to Padding dp.
     */
    public void setTextViewColor(TextView textView, int color, int width_dp, int height_dp, int Padding) {
        // These are half-sizes in pixels. Example at density 2: width_dp 20 gives 40 px, so mWidth
        // is 20, and old bounds (0,0,48,48) with centre (24,24) become (4,4,44,44). An odd pixel
        // size loses one pixel to the integer division.
        int mWidth = dp2px(width_dp) / 2;
        int mHeight = dp2px(height_dp) / 2;
        textView.setTextColor(color);
        Drawable[] drawableLeft, drawableRight;
        drawableLeft = textView.getCompoundDrawables();
        if (drawableLeft == null) {
            return;
        }
        drawableRight = new Drawable[drawableLeft.length];
        for (int i = 0; i < drawableLeft.length; i++) {
            drawableRight[i] = drawableLeft[i] == null ? null : DrawableTint(drawableLeft[i].mutate(), color);
            if (drawableRight[i] != null) {
                Rect oldRect = drawableLeft[i].getBounds();
                Rect newRect = new Rect(oldRect.centerX() - mWidth, oldRect.centerY() - mHeight, oldRect.centerX() + mWidth, oldRect.centerY() + mHeight);
                drawableRight[i].setBounds(newRect);
            }
        }
        textView.setCompoundDrawablePadding(dp2px(Padding));
        // setCompoundDrawables keeps the bounds set above, where the intrinsic-bounds variant
        // would replace them.
        textView.setCompoundDrawables(drawableRight[0], drawableRight[1], drawableRight[2], drawableRight[3]);
    }


    /**
     * Drawables loaded from one resource share a constant state. newDrawable builds a separate
     * instance from it, and mutate gives that instance its own state, so a tint does not reach
     * other users. Without a constant state, the argument itself is wrapped and mutated.
     */
    public Drawable getDrawableForTint(Drawable oldDrawable) {
        Drawable newDrawable;
        Drawable.ConstantState constantState = oldDrawable.getConstantState();
        if (constantState != null) {
            newDrawable = constantState.newDrawable();
        } else {
            newDrawable = oldDrawable;
        }
        return DrawableCompat.wrap(newDrawable).mutate();
    }

    /**
     * Builds a drawable whose tint follows the view state. The same drawable is registered for
     * both state sets, so only the tint list differs between them.
     */
    public Drawable getStateListDrawableForTint(Drawable oldDrawable, int colors[], int attrs[]) {
        int[][] states = new int[2][];        // 显式指定大小
        states[0] = attrs;
        // An empty state set matches every state, and both ColorStateList and StateListDrawable
        // pick the first matching entry, so this set must stay last as the fallback. colors is
        // indexed by these states and needs at least two entries.
        states[1] = new int[]{};
        ColorStateList targetColor = new ColorStateList(states, colors);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(states[0], oldDrawable);
        stateListDrawable.addState(states[1], oldDrawable);
        Drawable newDrawable;
        Drawable.ConstantState constantState = stateListDrawable.getConstantState();
        if (constantState != null) {
            newDrawable = constantState.newDrawable();
        } else {
            newDrawable = stateListDrawable;
        }
        Drawable targetChangeColor = DrawableCompat.wrap(newDrawable).mutate();
        DrawableCompat.setTintList(targetChangeColor, targetColor);
        return targetChangeColor;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(int dipValue) {
        // Example: 10 dp at density 3 gives 30 px, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, mContext.getResources().getDisplayMetrics());
    }

    public int sp2px(int spValue) {
        // Like dp2px, but the result is also scaled by the user's font size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, mContext.getResources().getDisplayMetrics());
    }

}

/*
 * Tints drawables, plus the images, backgrounds and compound drawables of views, through one
 * shared instance that holds a Context. init must run before the resource-id DrawableTint
 * overload, which checks for it, and before dp2px or sp2px, which read the Context directly.
 * Single-color tinting goes through getDrawableForTint, which wraps a copy of the drawable so
 * DrawableCompat.setTint can apply. SelectTint and PressTint instead build a two-state
 * StateListDrawable with a matching ColorStateList, so the color follows the selected or pressed
 * state.
 */
package pers.julio.notepad.SuperUtils;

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

    private Context mContext;

    // 单例
    private static class Holder{
        /**
         * The holder class is only initialised on the first getInstance call, so the single
         * instance is created lazily and once.
         */
        private static final TintUtils INSTANCE = new TintUtils();
    }

    public static TintUtils getInstance(){
        return Holder.INSTANCE;
    }

    public void init(Context context){
        // The Context is kept for the lifetime of the shared instance and is used to load
        // drawables and read display metrics.
        mContext = context;
    }

    private void CheckContent(){
        if(mContext == null){
            throw new RuntimeException("mContext is null, Please Call TintUtils.getInstance().init() first! ");
        }
    }

    /**
     * mDrawableRid is a drawable resource id. colorRid is handed on to setTint, which takes a
     * color value rather than a resource id.
     */
    public Drawable DrawableTint(int mDrawableRid, int colorRid){
        CheckContent();
        return DrawableTint(ContextCompat.getDrawable(mContext, mDrawableRid), colorRid);
    }

    // 图片着色 mDrawable: 源drawable对象 colorRid: 着色颜色值
    public Drawable DrawableTint(Drawable mDrawable, int colorRid){
        // 获得可以着色的drawable对象
        Drawable mDrawableCompat = getDrawableForTint(mDrawable);
        // Tints the wrapped copy, so the caller must use the returned drawable, not the one passed
        // in.
        DrawableCompat.setTint(mDrawableCompat, colorRid);
        return mDrawableCompat;
    }

    // 选择性着色 mDrawable: 源drawable对象 color: 选中、未选中时的颜色值
    public Drawable SelectTint(Drawable mDrawable, int[] color){
        // color[0] applies while selected and color[1] in every other state, so the array needs
        // exactly two entries.
        int[] select = {android.R.attr.state_selected};
        return getStateListDrawableForTint(mDrawable, color, select);
    }

    // 按下着色 mDrawable: 源drawable对象 color: 按下、未按下时的颜色值
    public Drawable PressTint(Drawable mDrawable, int[] color){
        int[] press = {android.R.attr.state_pressed};
        return getStateListDrawableForTint(mDrawable, color, press);
    }

    public void setImageViewBgColor(ImageView imageView, int color){
        if(imageView.getBackground() == null) return;
        imageView.setBackground(DrawableTint(imageView.getBackground().mutate(), color));
    }

    // 为ImageView设置着色
    public void setImageViewColor(ImageView imageView, int color){
        if(imageView.getDrawable() == null) return;
        imageView.setImageDrawable(DrawableTint(imageView.getDrawable().mutate(), color));
    }

    // 为TextView设置着色
    public void setTextViewColor(TextView tv, int color){
        // 设置字体颜色
        tv.setTextColor(color);
        // 设置Drawable 的着色
        Drawable[] tvDrawable = tv.getCompoundDrawables();    // 获取原先的Drawable
        Drawable[] newDrawable = new Drawable[tvDrawable.length];
        if(tvDrawable == null) return;
        for (int i = 0; i < tvDrawable.length; i++){
            newDrawable[i] = tvDrawable[i] == null ? null : DrawableTint(tvDrawable[i].mutate(), color);
        }
        // getCompoundDrawables returns left, top, right and bottom in that order. The
        // WithIntrinsicBounds call resets each drawable to its intrinsic size.
        tv.setCompoundDrawablesWithIntrinsicBounds(newDrawable[0], newDrawable[1], newDrawable[2], newDrawable[3]);
    }

    // 为TextView设置着色、指定图片尺寸
    /*
        color:着色颜色值
        w h : 图片宽高
        padding : 字体外边距
     */
    public void setTextViewColor(TextView tv, int color, int w, int h, int padding){
        // Half sizes in pixels. With w = 24 at density 2, dp2px gives 48 and h_W is 24.
        int h_W = dp2px(w) / 2;
        int h_H = dp2px(h) / 2;
        // 设置字体颜色
        tv.setTextColor(color);
        // 设置Drawable 的着色
        Drawable[] tvDrawable = tv.getCompoundDrawables();    // 获取原先的Drawable
        if(tvDrawable == null) return;
        Drawable[] newDrawable = new Drawable[tvDrawable.length];
        Rect tmpRect;
        for (int i = 0; i < tvDrawable.length; i++){
            newDrawable[i] = tvDrawable[i] == null ? null : DrawableTint(tvDrawable[i].mutate(), color);
            if(newDrawable[i] != null){
                tmpRect = tvDrawable[i].getBounds();
                // Re-centres the resized drawable on the old bounds' centre. With centre (30, 30)
                // and h_W = h_H = 24, the bounds become (6, 6, 54, 54).
                newDrawable[i].setBounds(tmpRect.centerX() - h_W, tmpRect.centerY() - h_H,
                        tmpRect.centerX() + h_W, tmpRect.centerY() + h_H);
            }
        }

        tv.setCompoundDrawablePadding(dp2px(padding)); // 设置字体与图片间距

        // Unlike the other overload, this call keeps the bounds set in the loop.
        tv.setCompoundDrawables(newDrawable[0], newDrawable[1], newDrawable[2], newDrawable[3]);
    }

    /*----------------------------------------------- 驱动函数区 -----------------------------------------------------*/

    // 获得可着色的drawable 对象
    public Drawable getDrawableForTint(Drawable mDrawable) {
        Drawable.ConstantState constantState = mDrawable.getConstantState();
        // newDrawable from the constant state gives a separate instance. mutate keeps its tint
        // from being shared with other drawables loaded from the same resource.
        Drawable mDrawableCompat = DrawableCompat.wrap((constantState != null) ? constantState.newDrawable() : mDrawable).mutate();
        return mDrawableCompat;
    }

    // 获得可有多种效果着色的drawable 对象
    public Drawable getStateListDrawableForTint(Drawable mDrawable, int[] colorRid, int[] stateRid){
        int[][] states = new int[2][];
        states[0] = stateRid; // 指定状态
        // An empty state set matches any state. It must come after the specific one, because the
        // first matching entry wins in both ColorStateList and StateListDrawable.
        states[1] = new int[]{};    // 其它状态

        //  添加颜色集合，正好跟上面的两组状态对应
        ColorStateList mcolorStateList = new ColorStateList(states, colorRid);

        // 开始设置图标的着色
        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(states[0], mDrawable);
        // Both states show the same image; only the tint list decides the color difference.
        mStateListDrawable.addState(states[1], mDrawable);
        // 设置图标着色
        Drawable.ConstantState constantState = mStateListDrawable.getConstantState();
        Drawable mDrawableCompat = DrawableCompat.wrap((constantState != null) ? constantState.newDrawable() : mStateListDrawable).mutate();
        // The tint list picks colorRid[0] when stateRid holds and colorRid[1] otherwise.
        DrawableCompat.setTintList(mDrawableCompat, mcolorStateList);   // 设置着色
        return mDrawableCompat;
    }


    // dp转成 px
    public int dp2px(int dp){
        // The cast truncates. For example, 5 dp at density 1.5 is 7.5 and becomes 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    public int sp2px(int sp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics());
    }
}

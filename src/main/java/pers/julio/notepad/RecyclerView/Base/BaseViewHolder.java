/*
 * Wraps one list row view and caches its child views by id, so each id is searched with
 * findViewById once for the life of the row. Every setter goes through getView and then sets one
 * property. Setters that need a TextView or ImageView cast the cached view, so the id must name a
 * view of that type.
 */
package pers.julio.notepad.RecyclerView.Base;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表行的 ViewHolder: 按 id 缓存行内控件, 提供常用的设置方法
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * A SparseArray keyed by view id avoids boxing the int keys.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A stored null counts as a miss, so an id absent from the row is searched again on every
        // call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked and V is inferred from the assignment target, so a type mismatch
        // throws ClassCastException at the caller's assignment, not here.
        return (V) view;
    }

    public void setTextView(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setTextViewColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
    }

    public void setImageView(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
    }

    public void setImageViewResource(int viewId, int resId) {
        // Same as setImageView; both names do the same thing.
        setImageView(viewId, resId);
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setViewSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
    }

    // 开关状态: 用 selected 状态显示 (开 = selected)
    public void setPowerState(int viewId, boolean powerOn) {
        // Power-on is shown as the selected state, so a selector drawable on the view decides how
        // each state looks.
        setViewSelected(viewId, powerOn);
    }

    public void setViewAlpha(int viewId, float alpha) {
        getView(viewId).setAlpha(alpha);
    }

    public void setViewBackground(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    public void setViewBackgroundResource(int viewId, int resId) {
        setViewBackground(viewId, resId);
    }

    public void setViewBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
    }
}

/*
 * Bubble-style popup shown above its anchor with a transparent background, whose content is
 * inflated from my_xpopup_search; taps on its text view and image view are routed through this
 * class's onClick to an optional OnClickCustomButtonListener. setText changes the shown text and
 * setClickListener installs the listener.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanor.app.R;
import com.xujiaji.happybubble.BubbleDialog;

public class CustomOperateDialog extends BubbleDialog implements View.OnClickListener
{
    private ViewHolder mViewHolder;

    public interface OnClickCustomButtonListener{
        //回调函数
        void onClick(String text);

        void onImageClick();
    }

    private OnClickCustomButtonListener mListener;

    public CustomOperateDialog(Context context)
    {
        super(context);
        calBar(true);
        //设置透明背景
        setTransParentBackground();
        //设置位置
        setPosition(Position.TOP);
        //外部自定义的布局文件
        View contentView = LayoutInflater.from(context).inflate(R.layout.my_xpopup_search, null);
        //获取要操作的控件
        mViewHolder = new ViewHolder(contentView);
        //把自定义View添加到Dialog中
        addContentView(contentView);

        //设置监听回调事件
        mViewHolder.textview13.setOnClickListener(this);
        mViewHolder.iv_imageview.setOnClickListener(this);
    }

    /**
     * Caches the two child views once so later calls avoid repeated findViewById lookups.
     */
    private static class ViewHolder
    {
        TextView textview13;
        ImageView iv_imageview;

        public ViewHolder(View view)
        {
            // The field textview13 is bound to the view with id tv_textview.
            textview13 = view.findViewById(R.id.tv_textview);
            iv_imageview = view.findViewById(R.id.iv_imageview);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Chooses the listener method by view id; with no listener set, taps are ignored.
        if (id == R.id.tv_textview)
        {
            if (mListener != null)
            {
                // Passes the text currently shown, as set through setText.
                mListener.onClick(((TextView)v).getText().toString());
            }
        }

        else if (id == R.id.iv_imageview)
        {
            if (mListener != null)
            {
                mListener.onImageClick();
            }
        }
    }

    //设置显示的文字
    public void setText(String text)
    {
        mViewHolder.textview13.setText(text);
    }

    //设置回调监听事件
    public void setClickListener(OnClickCustomButtonListener listener)
    {
        // Can be called after construction; until then taps are dropped.
        mListener = listener;
    }
}

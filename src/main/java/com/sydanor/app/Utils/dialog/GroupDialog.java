/*
 * Bubble-style popup menu with three rows (list display, room management, create group) that
 * passes each tap to one listener. The constructor inflates the layout, caches its views in a
 * ViewHolder, adds the layout as bubble content and makes itself the click handler for all three
 * rows. onClick then maps the tapped row's id to the matching listener method. setText switches
 * one label and icon between list and matrix display.
 */
package com.sydanor.app.Utils.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanor.app.R;
import com.xujiaji.happybubble.BubbleDialog;

public class GroupDialog extends BubbleDialog implements View.OnClickListener {

    public interface OnClickCustomButtonListener {
        void onListDisplayClick();

        void onRoomManagementClick();

        void onCreateGroupClick();
    }

    private Context context;
    private ViewHolder mViewHolder;
    /**
     * May be null, in which case taps are ignored. It is read at tap time, so it can be set after
     * construction.
     */
    private OnClickCustomButtonListener mListener;


    public GroupDialog(Context context) {
        super(context);
        calBar(true);
        this.context = context;

        // Gives the bubble a transparent background and Position.TOP placement before the content
        // is added.
        setTransParentBackground();
        setPosition(Position.TOP);
        // Inflated without a parent view, then handed to addContentView.
        View inflateContent = LayoutInflater.from(context).inflate(R.layout.xpopup_home_page_management, null);
        mViewHolder = new ViewHolder(inflateContent);
        addContentView(inflateContent);
        mViewHolder.linearLayout1.setOnClickListener(this);
        mViewHolder.linearLayout2.setOnClickListener(this);
        mViewHolder.linearLayout3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Branches on the same ids the ViewHolder used to find the three rows; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_list_display:
                if (null != mListener) {
                    mListener.onListDisplayClick();
                }
                break;
            case R.id.ll_room_management:
                if (null != mListener) {
                    mListener.onRoomManagementClick();
                }
                break;
            case R.id.ll_create_group:
                if (null != mListener) {
                    mListener.onCreateGroupClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the views once, so setText and the click registration do not search the layout
     * again.
     */
    private static class ViewHolder {
        TextView textview1;
        ImageView imageview1;
        LinearLayout linearLayout1;
        LinearLayout linearLayout2;
        LinearLayout linearLayout3;


        public ViewHolder(View inflateContent) {
            textview1 = inflateContent.findViewById(R.id.tv_textview);
            imageview1 = inflateContent.findViewById(R.id.iv_imageview);
            linearLayout1 = inflateContent.findViewById(R.id.ll_list_display);
            linearLayout2 = inflateContent.findViewById(R.id.ll_room_management);
            linearLayout3 = inflateContent.findViewById(R.id.ll_create_group);


        }
    }

    /**
     * true shows the List_display string with the list_display icon, and false shows
     * Matrix_display with icon_grid. A null argument throws on unboxing.
     */
    public void setText(Boolean viewOrlt) {
        if (viewOrlt) {
            mViewHolder.textview1.setText(context.getString(R.string.List_display));
            mViewHolder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.list_display));
        } else {
            mViewHolder.textview1.setText(context.getString(R.string.Matrix_display));
            mViewHolder.imageview1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_grid));
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setClickListener(OnClickCustomButtonListener listener) {
        this.mListener = listener;
    }


}

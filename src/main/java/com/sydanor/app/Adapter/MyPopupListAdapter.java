/*
 * Binds popup menu rows, each showing a logo and a title from a BaseItemBean, and passes the
 * item's Id to Listener.doMenuAction when a row is tapped.
 */
package com.sydanor.app.Adapter;

import android.content.Context;
import android.view.View;

import com.sydanor.app.R;

import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

public class MyPopupListAdapter extends MyBaseAdapter<BaseItemBean> {

    public interface Listener{
        void doMenuAction(int menuId);
    }

    /**
     * This may be null, in which case row taps do nothing.
     */
    private Listener mListener = null;

    public MyPopupListAdapter(Context context, List<BaseItemBean> datas, Listener handler) {
        super(context, R.layout.my_popup_list_item, datas, false);
        mListener = handler;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int pos) {
        holder.setImageView(R.id.popup_list_item_logo, itemBean.Logo);
        holder.setTextView(R.id.popup_list_item_title, itemBean.Key);
        holder.setClickListener(R.id.popup_list_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    // Id is cast to Integer, so every item's Id must hold an Integer.
                    mListener.doMenuAction((Integer) itemBean.Id);
                }
            }
        });
    }

}

/*
 * Lists background themes for a RecyclerView and tracks one highlighted item by position. The
 * constructor fills default themes from Constants.ResId_BgIcon, and SetDatas can later replace
 * them with one entry per usable AppletPanel.
 */
package com.sydanor.app.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sydanor.app.Bean.BgBean;
import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.R;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;

public class MyBgSetAdapter extends MyBaseAdapter<BgBean> {

    /**
     * This is the position of the highlighted item. It starts at 0, so the first item shows as
     * selected, and SetDatas does not reset it.
     */
    private int select = 0;

    public MyBgSetAdapter(Context context, int layoutId) {
        super(context, layoutId, null, false);
        getDefaultDatas();
    }

    private void getDefaultDatas()
    {
        List<BgBean> datas = new ArrayList<BgBean>();
        int n = Constants.ResId_BgIcon.length;
        for(int i=0; i<n; ++i)
        {
            int id = i+1;
            // Names are the theme string plus a 1-based number, so index 0 gets suffix 1.
            BgBean b = new BgBean(mContext.getString(R.string.theme) + id, Constants.ResId_BgIcon[i], false);
            datas.add(b);
        }
        refreshDatas(datas);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, BgBean bgBean, int pos) {
        holder.setImageViewResource(R.id.bg_preview, bgBean.Icon);
        holder.setTextView(R.id.bg_name, bgBean.Name);

        ImageView state = holder.getView(R.id.bg_sel_state);
        state.setSelected(select == pos);
        // Tapping any item's state icon moves the highlight to that item, and every row is rebound
        // so the old highlight clears.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select = pos;
                notifyDataSetChanged();
            }
        });
    }

    public void SetDatas(List<AppletPanel> panels)
    {
        // Null or empty input leaves the current list unchanged.
        if(panels == null || panels.size() <= 0)return;

        List<BgBean> datas = new ArrayList<BgBean>();
        int n = panels.size();
        for(int i=0; i<n; ++i)
        {
            AppletPanel p = panels.get(i);
            if(p == null || p.mPaasId == null)continue;

            // The icon is picked by panel index. Past the last ResId_BgIcon entry the icons
            // start again from the first, and skipped panels still use up their index.
            BgBean b = new BgBean(p.mPaasId, Constants.ResId_BgIcon[i % Constants.ResId_BgIcon.length], false);
            datas.add(b);
        }
        refreshDatas(datas);
    }

}

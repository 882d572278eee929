/*
 * Full-screen help popup that shows the device name in a top bar with a black title, above a
 * two-entry list of usage instructions and FAQ built with MyBaseAdapter. setDevice has to be
 * called before the popup is created, because initTopbar reads the device name in onCreate.
 * openWebView starts SpeakerActivity with a URL and an index packed in a nested bundle.
 */
package com.sydanor.app.MyViews.PopupView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.R;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

@SuppressLint("ViewConstructor")
public class FAEPopupView extends FullScreenPopupView {

    private Context mContext;

    private BaseDevice mDevice;

    public void setDevice(BaseDevice device) {
        this.mDevice = device;
    }


    
    public FAEPopupView(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initTopbar(true);
        initRecyclerView();
    }


    /**
     * With true, the title is black and the back arrow is the black variant. The right icon is
     * hidden, leaving back as the only action.
     */
    public void initTopbar(boolean isDark) {
        int titleColor;
        View root = findViewById(R.id.topbar_root);
        titleColor = isDark ? Color.BLACK : Color.WHITE;
        root.setBackgroundColor(Color.TRANSPARENT);

        TextView title = findViewById(R.id.topbar_title);
        title.setTextColor(titleColor);
        title.setText(mDevice.getDeviceName());

        ImageView topLeft = findViewById(R.id.topbar_left);
        topLeft.setImageResource(isDark ? R.drawable.topbar_back_black : R.drawable.topbar_back_white);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View topRight = findViewById(R.id.topbar_right);
        topRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Row ids stored in each list item and read back when a row is tapped.
     */
    private static final int SET_INSTRUCTIONS = 0x1001;
    private static final int SET_FAQ = 0x1002;

    private void initRecyclerView() {
        RecyclerView rv = findViewById(R.id.fae_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(layoutManager);

        List<BaseItemBean> list = new ArrayList<>();
        // Each row gets one of the ids above and a string resource as its title.
        list.add(BaseItemBean.builder(mContext).setId(SET_INSTRUCTIONS).setKey(R.string.how_to_use).build());
        list.add(BaseItemBean.builder(mContext).setId(SET_FAQ).setKey(R.string.faq).build());

        MyBaseAdapter<BaseItemBean> adapter = new MyBaseAdapter<BaseItemBean>(mContext, R.layout.item_setting_fun, list, true) {

            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean item, int position) {
                // Only the title is shown; the state view of the shared setting-row layout is
                // hidden.
                holder.setTextView(R.id.setting_title, item.Key);
                holder.setVisibility(R.id.setting_state, View.GONE);

                holder.setClickListener(R.id.setting_item, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = (int) item.Id;
                    }
                });
            }


        };
        rv.setAdapter(adapter);
    }

    /**
     * The url and speakerIndex go inside a bundle stored under the extra key "bundle", so the
     * receiving activity must read that bundle first rather than top-level extras.
     */
    public void openWebView(String url, int speakerIndex) {
        Intent intent = new Intent();
        intent.setClass(mContext, SpeakerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("speakerIndex", speakerIndex);
        intent.putExtra("bundle", bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_fae;
    }
}

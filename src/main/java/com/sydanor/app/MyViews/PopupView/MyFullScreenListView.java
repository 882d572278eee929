/*
 * Full-screen popup listing BaseItemBean rows. The layout, decoration, title and data are set
 * before showing; onCreate reads them to build the top bar and the adapter. Row taps change the
 * bean itself, so the caller's list holds the current selection when confirm is tapped. Confirm
 * leaves the page open; back closes it.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sydanor.app.R;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

/**
 * Full screen page with a top bar (back, title, save) and a selectable list of BaseItemBean.
 * A row shows Text as its name, Key as its state text and Value as its logo url; the mark
 * (base_item_state) shows Selected when ShowState is set. A row click toggles Selected and tells
 * the listener the row's Id; save calls onConfirm(view, true), back only closes the page.
 */
public class MyFullScreenListView extends FullScreenPopupView implements View.OnClickListener {

    public interface Listener {
        void onViewClick(View view);

        void onItemClick(Object itemData, boolean selected);

        void onConfirm(View view, boolean isCancelAll);
    }

    private Context mContext;
    /**
     * Must be set before the popup is created, since the adapter is built with it in onCreate.
     */
    private int mListItemLayout;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * The decoration is added only when this flag is true and the decoration is non-null.
     */
    private boolean mShowDecoration;
    private String mTitle;
    private ArrayList<BaseItemBean> mDatas;
    private boolean mUseDataAddress;
    /**
     * Null until onCreate; before then setDatas only stores the list.
     */
    private MyBaseAdapter<BaseItemBean> mAdapter;
    private Listener mListener = null;

    public MyFullScreenListView(Context context) {
        super(context);
        mContext = context;
    }

    public void setListItemLayout(int layout) {
        mListItemLayout = layout;
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration, boolean show) {
        mItemDecoration = decoration;
        mShowDecoration = show;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * datas may be null (nothing to show). useDataAddress is handed on to the adapter.
     */
    public void setDatas(ArrayList<BaseItemBean> datas, boolean useDataAddress) {
        // After creation only the list is refreshed; the adapter keeps the useDataAddress value it
        // was built with.
        mDatas = datas;
        mUseDataAddress = useDataAddress;
        if (mAdapter != null) {
            mAdapter.refreshDatas(datas);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Closes the page without notifying the listener, for example from onConfirm.
     */
    public void finishPopupView() {
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.my_xpopup_full_screen_list;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.topbar_title)).setText(mTitle);
        ImageView Left = findViewById(R.id.topbar_left);
        Left.setImageResource(R.drawable.topbar_back_black);
        Left.setOnClickListener(this);
        TextView Save = findViewById(R.id.topbar_right_text);
        // The right-hand text of the top bar becomes the confirm action and is made visible.
        Save.setText(R.string.confirm);
        Save.setVisibility(VISIBLE);
        Save.setOnClickListener(this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.full_screen_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        if (mShowDecoration && mItemDecoration != null) {
            recyclerView.addItemDecoration(mItemDecoration);
        }
        // The adapter is kept in mAdapter so that later setDatas calls can refresh it.
        recyclerView.setAdapter(mAdapter = new MyBaseAdapter<BaseItemBean>(mContext, mListItemLayout, mDatas, mUseDataAddress) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean item, int position) {
                ImageView logo = holder.getView(R.id.base_item_logo);
                // Value is passed to Glide as the image source for the row's logo.
                Glide.with(mContext).load(item.Value).into(logo);
                holder.setTextView(R.id.base_item_text, item.Text);
                holder.setTextView(R.id.base_item_key, item.Key);
                // INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned whether
                // or not the state is shown.
                holder.setVisibility(R.id.base_item_state, item.ShowState ? View.VISIBLE : View.INVISIBLE);
                holder.setViewSelected(R.id.base_item_state, item.Selected);
                holder.setClickListener(R.id.base_item_root, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is changed in place, so the selection survives rebinding and
                        // stays in the caller's list; only the mark view is updated.
                        item.Selected = !item.Selected;
                        holder.setViewSelected(R.id.base_item_state, item.Selected);
                        if (mListener != null) {
                            // The listener receives the row's Id as itemData, not the bean itself.
                            mListener.onItemClick(item.Id, item.Selected);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left:
                if (mListener != null) {
                    mListener.onViewClick(view);
                }
                // Back notifies the listener, then always closes the page.
                dismiss();
                break;
            case R.id.topbar_right_text:
                if (mListener != null) {
                    // Confirm always passes true and does not close the page; the listener must
                    // call finishPopupView or dismiss.
                    mListener.onConfirm(view, true);
                }
                break;
            default:
                break;
        }
    }
}

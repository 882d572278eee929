/*
 * A generic RecyclerView adapter that inflates one row layout for every position and hands each
 * row to the subclass's bindViewHolder. It holds either the caller's own list or a copy of it,
 * depending on mUseDataAddress, and refreshDatas keeps to that choice. updateItemView refreshes
 * one row only when its state string has changed. It repaints a visible row in place and otherwise
 * lets RecyclerView rebind the row later.
 */
package pers.julio.notepad.RecyclerView.Base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器: 每行用同一个布局 mLayoutId, 子类在 bindViewHolder 中填充数据.
 * mUseDataAddress 为 true 时直接使用调用者的数据列表(同一地址), 否则复制一份.
 */
public abstract class MyBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    /**
     * When true, changes the caller makes to its list are seen here without copying, but a notify
     * call is still needed to redraw.
     */
    protected boolean mUseDataAddress;
    // 每一行最近一次刷新时的状态值 (updateItemView)
    private Map<T, String> mItemStates = new HashMap<>();

    public MyBaseAdapter(Context context, int layoutId, List<T> datas, boolean useDataAddress) {
        mContext = context;
        mLayoutId = layoutId;
        mUseDataAddress = useDataAddress;
        if (datas == null) {
            mDatas = new ArrayList<>();
        } else {
            // With useDataAddress false the list is copied, so later changes to the caller's list
            // do not reach the adapter.
            mDatas = useDataAddress ? datas : new ArrayList<>(datas);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindViewHolder(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public abstract void bindViewHolder(BaseViewHolder holder, T item, int position);

    /**
     * 单行刷新 (updateItemView 调用), 默认重新绑定该行
     */
    public void doItemRefresh(BaseViewHolder holder, T item, int position) {
        bindViewHolder(holder, item, position);
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * 刷新整个列表, datas 为 null 时清空
     */
    public void refreshDatas(List<T> datas) {
        if (mUseDataAddress) {
            // Takes the new list as is; a null becomes a fresh empty list that the caller does not
            // hold.
            mDatas = (datas == null) ? new ArrayList<T>() : datas;
        } else {
            // Copying before clear keeps the content when datas is the adapter's own list, which
            // clearing first would empty.
            List<T> source = (datas == null) ? null : new ArrayList<T>(datas);
            mDatas.clear();
            if (source != null) {
                mDatas.addAll(source);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 只刷新 item 所在的一行: 状态值 stateMd5 与上次相同时不刷新.
     * 该行正在显示时直接刷新其视图(doItemRefresh), 否则通知该行变化. 返回是否刷新
     */
    protected boolean updateItemView(RecyclerView recyclerView, T item, String stateMd5) {
        // indexOf matches with equals, and the state map also keys on equals and hashCode, so item
        // must be equal to an element of mDatas.
        int position = mDatas.indexOf(item);
        if (position < 0) {
            return false;
        }
        // A null state never matches a stored one, so a call with null always refreshes the row.
        if (stateMd5 != null && stateMd5.equals(mItemStates.get(item))) {
            return false;
        }
        mItemStates.put(item, stateMd5);
        // Returns null when the row is off screen or not yet laid out; then notifyItemChanged lets
        // the next bind draw it.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            doItemRefresh((BaseViewHolder) holder, item, position);
        } else {
            notifyItemChanged(position);
        }
        return true;
    }
}

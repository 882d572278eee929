/*
 * Backs a two-level expandable list in which each group is a titled list of BaseDevice items, each
 * device with its own selection flag, and each group with a select-all icon. Group i's title is
 * mGroupdata[i] and its children are mchilddata[i], so the two lists must have the same length and
 * order. Views read selection straight from the BaseDevice objects, and clicks go to the
 * CheckBoxListener given through setCheckBoxListener, which must be set before the first click
 * because it is called without a null check.
 */
package com.sydanor.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.R;

import java.util.List;

public class ExPandAdapter extends BaseExpandableListAdapter {

    private Context mcontext;

    //group 的数据
    List<String> mGroupdata;
    //childed的数据
    List<List<BaseDevice>> mchilddata;

    private CheckBoxListener checkBoxListener;
    /**
     * The lists are stored as given, so selection flags changed here are changed on the caller's
     * BaseDevice objects.
     */
    public ExPandAdapter(Context context, List<String> mGroupdata, List<List<BaseDevice>> mchilddata) {
        this.mGroupdata = mGroupdata;
        this.mcontext = context;
        this.mchilddata = mchilddata;
    }

    @Override
    public int getGroupCount() {
        return mGroupdata.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This needs an mchilddata entry for every group position, which is why both lists must
        // line up.
        return mchilddata.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupdata.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mchilddata.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since the first child of every group has id 0;
        // hasStableIds returns false, so the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //如果是第一次加载还没有实例化holder对象
        ParentHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.ex_pand_parent_layout, null);
            holder = new ParentHolder();
            holder.f_name =  convertView.findViewById(R.id.tv_title);
            holder.tv_select_all = convertView.findViewById(R.id.tv_select_all);
            holder.ll_LinearLayout = convertView.findViewById(R.id.ll_LinearLayout);
            convertView.setTag(holder);
        }else{
            //如果已经被实例化了，就用tag 拿出来继续用
            holder = (ParentHolder) convertView.getTag();
        }
        //绑定数据
        holder.f_name.setText(mGroupdata.get(groupPosition));
        // The group icon shows selected only when no child is unselected, so an empty group shows
        // the selected icon. Example: flags [true, false, true] stop at index 1 and give the
        // unselected icon.
        boolean isAllSelected = true;
        for (int i = 0; i < mchilddata.get(groupPosition).size() ; i++) {
            if (!mchilddata.get(groupPosition).get(i).isTheSelected()){
                isAllSelected = false;
                break;
            }
        }

        if(isAllSelected){
            holder.tv_select_all.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.flag25_blue_selected));
        }else {
            holder.tv_select_all.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.flag25_unselected));
        }

        final ParentHolder parentHolder = holder;
        // A new listener is attached on each bind and replaces the one left on a recycled view, so
        // groupPosition inside it is always the group now shown.
        holder.ll_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Children are walked in order. At the first unselected child, that child is
                // marked selected, the icon is refreshed, and the loop stops with true. Each
                // selected child passed before it is set unselected. If every child was selected,
                // all end unselected and false is reported. With no children, true is reported and
                // nothing changes.
                boolean changeType = true;
                for (int i = 0; i < mchilddata.get(groupPosition).size() ; i++) {
                    if(!mchilddata.get(groupPosition).get(i).isTheSelected()){
                        mchilddata.get(groupPosition).get(i).setTheSelected(true);
                        parentHolder.tv_select_all.setImageDrawable(mcontext.getResources().getDrawable(isGroupAllSelected(groupPosition) ? R.drawable.flag25_blue_selected : R.drawable.flag25_unselected));
                        changeType = true;
                        break;
                    }
                    mchilddata.get(groupPosition).get(i).setTheSelected(false);
                    parentHolder.tv_select_all.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.flag25_unselected));
                    changeType = false;
                }
                checkBoxListener.parentLayoutClick(groupPosition, changeType);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //如果是第一次加载还没有实例化holder对象
        ChildrenHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.group_subview, null);
            holder = new ChildrenHolder();
            holder.to_add_dev_name = convertView.findViewById(R.id.to_add_dev_name);
            holder.to_add_dev_state = convertView.findViewById(R.id.to_add_dev_state);
            holder.to_add_dev_logo = convertView.findViewById(R.id.to_add_dev_logo);
            holder.to_add_dev_type = convertView.findViewById(R.id.to_add_dev_type);
            holder.v_view = convertView.findViewById(R.id.v_view);
            convertView.setTag(holder);
        }else {
            //如果已经被实例化了，就用tag 拿出来继续用
            holder = (ChildrenHolder) convertView.getTag();
        }
        //绑定数据
        holder.to_add_dev_name.setText(mchilddata.get(groupPosition).get(childPosition).getDeviceName());
        // The device logo URL and the control-mode logo from getBaseDevInfo are loaded through
        // Glide; getBaseDevInfo must not return null here.
        Glide.with(mcontext).load(mchilddata.get(groupPosition).get(childPosition).getLogoUrl()).into(holder.to_add_dev_logo);
        Glide.with(mcontext).load(mchilddata.get(groupPosition).get(childPosition).getBaseDevInfo().getControlModeLogo()).into(holder.to_add_dev_type);

        if(mchilddata.get(groupPosition).get(childPosition).isTheSelected()) {
            holder.to_add_dev_state.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.flag25_blue_selected));
        }else {
            holder.to_add_dev_state.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.flag25_unselected));
        }
        final ChildrenHolder child = holder;
        // A tap flips only the icon and reports the opposite of the current flag. The BaseDevice
        // flag itself is not set here, so the listener has to store it, or the next bind shows the
        // old state and the group icon stays as it was.
        holder.to_add_dev_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean select = !mchilddata.get(groupPosition).get(childPosition).isTheSelected();
                if(select) {
                    child.to_add_dev_state.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.flag25_blue_selected));
                }else {
                    child.to_add_dev_state.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.flag25_unselected));
                }
                checkBoxListener.checkStateListener(groupPosition, childPosition, select);
            }
        });
        return convertView;
    }

    /**
     * Same rule as the check in getGroupView: true only when no child is unselected, and true for
     * an empty group.
     */
    private boolean isGroupAllSelected(int groupPosition) {
        for (BaseDevice device : mchilddata.get(groupPosition)) {
            if (!device.isTheSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ParentHolder{
        TextView f_name;
        ImageView tv_select_all;
        LinearLayout ll_LinearLayout;
    }

    class ChildrenHolder{
        TextView to_add_dev_name;
        ImageView to_add_dev_state;
        ImageView to_add_dev_logo;
        ImageView to_add_dev_type;
        View v_view;
    }

    public void setCheckBoxListener(CheckBoxListener listener){
        this.checkBoxListener = listener;
    }

    /**
     * checkStateListener gets the requested new state of one child. parentLayoutClick gets true
     * when the group click selected a child and false when it cleared every child.
     */
    public interface CheckBoxListener{
        void checkStateListener(int groupPosition, int childPosition, boolean isCheck);
        void parentLayoutClick(int groupPosition, boolean isChange);
    }

    /**
     * Both lists are swapped together and redrawn, so the new lists must again line up index by
     * index.
     */
    public void reFreshData(List<String> mGroupdata, List<List<BaseDevice>> mchilddata){
        this.mGroupdata = mGroupdata;
        this.mchilddata = mchilddata;
        notifyDataSetChanged();
    }
}

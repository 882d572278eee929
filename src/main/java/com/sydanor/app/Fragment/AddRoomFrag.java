/*
 * Lets the user type a room name or pick one of ten preset names, then hands the trimmed name to
 * MainActivity.onAddNewGroup and closes the page. The presets are shown in a four-column grid.
 * Tapping a preset copies its text into the input and puts the cursor at the end. Cancel closes
 * the page without saving, and the clear button empties the input.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.R;

import java.util.ArrayList;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

/**
 * 房间名称输入
 */
public class AddRoomFrag extends BaseFragmentNew implements View.OnClickListener {

    private
    MainActivity parent;
    private AppCompatEditText mRoomNameInput;

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = ((MainActivity) mActivity);
        parent = ((MainActivity) mActivity);

        parent.setTopbar(getString(R.string.Add_the_room), 0);
        parent.setTabMain(false);

        mRoomNameInput =  mRootView.findViewById(R.id.room_name_input);


        mRootView.findViewById(R.id.add_room_save).setOnClickListener(this);
        mRootView.findViewById(R.id.add_room_cancle).setOnClickListener(this);
        mRootView.findViewById(R.id.room_name_clean).setOnClickListener(this);


        initRecyclerView();

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = mRootView.findViewById(R.id.rv_rooms_name_list);
        // With four columns, the ten presets fill three rows: 4, 4 and 2.
        GridLayoutManager manager = new GridLayoutManager(parent, 4);

        recyclerView.setLayoutManager(manager);

        ArrayList<BaseItemBean> list = new ArrayList<>();

        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.The_sitting_room))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.The_master_bedroom))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.second_lie))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.The_restaurant))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.The_kitchen))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.porch))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.The_study))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.balcony))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.Kinderzimmer))
                .build());
        list.add(BaseItemBean.builder(parent)
                .setText(getString(R.string.cloakroom))
                .build());

        // The presets only fill in the input field; nothing is saved until the save button is
        // pressed.
        recyclerView.setAdapter(new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_room_recommend, list,false) {

            @Override
            public void bindViewHolder(BaseViewHolder holder, final BaseItemBean itemBean, int position) {
                holder.setTextView(R.id.recommend_room_name, itemBean.Text);

                holder.setClickListener(R.id.recommend_room_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setSelection with the text length puts the cursor after the last
                        // character, so the user can keep typing after the preset name.
                        mRoomNameInput.setText(itemBean.Text);
                        mRoomNameInput.setSelection(itemBean.Text.length());
                    }
                });
            }
        });


    }


    @Override
    protected int setContentView() {
        return R.layout.fragment_add_room;
    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {

    }

    @Override
    public void onClick(View v) {
        // The three clickable views share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.add_room_cancle:
                parent.popPage();
                break;
            case R.id.room_name_clean:
                mRoomNameInput.setText("");
                break;
            case R.id.add_room_save:
                // Leading and trailing spaces are removed, so "  Study " becomes "Study". An input
                // of only spaces arrives as an empty string.
                String name = mRoomNameInput.getText().toString().trim();
                // The page is closed right after onAddNewGroup returns, whatever that call did
                // with the name.
                parent.onAddNewGroup(name);
                parent.popPage();
                break;


        }
    }
}

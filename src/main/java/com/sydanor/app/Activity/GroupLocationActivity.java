/*
 * Shows a device group's name and icon, both passed in as intent extras by the screen that starts
 * it, under a top bar whose only working control is the back arrow. Nothing is fetched here, so
 * the screen shows exactly what the extras carried.
 */
package com.sydanor.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyStatusBarUtil;

import pers.julio.notepad.PageSwitcher.Base.BaseActivity;

public class GroupLocationActivity extends BaseActivity implements View.OnClickListener {
    public ImageView leftBtn;
    public ImageView mRightBtn;
    public TextView mTitle;
    public TextView mRigTexe;
    String deviceGroupId,name,ioca;
    TextView tv_name;
    ImageView iv_image;
    private RelativeLayout relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_location);

        // The extra keys deviceGroupId, name and ioca must match the ones GroupDetailsActivity
        // puts; any missing extra reads as null.
        Intent intent =getIntent();
        deviceGroupId=intent.getStringExtra("deviceGroupId");
        name=intent.getStringExtra("name");
        ioca=intent.getStringExtra("ioca");

        tv_name =findViewById(R.id.tv_name);
        tv_name.setText(name);

        iv_image =findViewById(R.id.iv_image);
        // Glide loads the icon string asynchronously into iv_image, so the image may appear after
        // the rest of the screen does.
        Glide.with(GroupLocationActivity.this).load(ioca).into(iv_image);



        initTopbar(true);
        // An empty title with rid 0 leaves the title blank, hides the right-hand icon and text,
        // and shows the back arrow that initTopbar set invisible.
        setTopbar("", 0);
    }

    private void initTopbar(boolean lightStyle) {
        relativeLayout = findViewById(R.id.main_topbar_root);
        relativeLayout.setOnClickListener(this);
        MyStatusBarUtil.setLightStatusBar(this, true);

        mTitle = findViewById(R.id.main_topbar_title);
        mTitle.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        mTitle.setOnClickListener(this);
        findViewById(R.id.topbar_decoration).setVisibility(View.GONE);
        leftBtn = findViewById(R.id.main_topbar_left);
        leftBtn.setImageResource(R.drawable.topbar_back_black);
        leftBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.INVISIBLE);
        mRightBtn = findViewById(R.id.main_topbar_right);
        mRightBtn.setImageResource(R.drawable.icon_add);
        mRightBtn.setOnClickListener(this);
        mRigTexe = findViewById(R.id.main_topbar_right_text);
        mRigTexe.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        mRigTexe.setOnClickListener(this);
    }

    public void setTopbar(String title, int rid) {
        mTitle.setText(title);
        relativeLayout.setVisibility(View.VISIBLE);
        if (rid == 0) {
            mRightBtn.setVisibility(View.INVISIBLE);
            mRigTexe.setVisibility(View.INVISIBLE);
            leftBtn.setVisibility(View.VISIBLE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            mRigTexe.setVisibility(View.INVISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setImageResource(rid);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the back arrow is handled; clicks on the title, the bar or the right-hand
            // controls also reach onClick but match no case.
            case R.id.main_topbar_left:
                onBackPressed();
                break;
        }
    }
}

/*
 * Password-entry page. On creation it clears the top bar, turns off the main tabs and wires up the
 * confirm button. A tap reads the trimmed input and shows a toast when it is empty.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.R;
import com.sydanor.app.Utils.ToastUtil;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;

public class SetPwdFrag extends BaseFragmentNew implements View.OnClickListener {



    private MainActivity parent;
    private EditText mPwdInput;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (MainActivity) this.mActivity;

        parent.setTopbar("", 0);
        parent.setTabMain(false);

        // Both views are looked up on the activity, not on mRootView, so the layout must already
        // be attached to the activity's view tree at this point.
        mPwdInput = mActivity.findViewById(R.id.set_pwd_accout_input);
        mActivity.findViewById(R.id.set_pwd_confrim).setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        ToastUtil.showToast(mActivity,"去设置密码");

        // 1.先设置密码
        String pwd = mPwdInput.getText().toString().trim();
        // Because of the trim, input made only of spaces counts as empty.
        if ("".equals(pwd)) {
            ToastUtil.showToast(mActivity,"请先设置密码");
            return;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_set_pwd;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected void HandleFragmentVisible(boolean isVisibleToUser) {

    }

}

/*
 * Device-management page that only inflates fragment_device_manage. Its visibility and lazy-load
 * hooks are empty, and creation just defers to BaseFragmentNew.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;

import com.sydanor.app.R;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;

public class DeviceManageFrag extends BaseFragmentNew {
    @Override
    protected void HandleFragmentVisible(boolean bVisible) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_device_manage;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }
}

package pers.julio.notepad.PageSwitcher.Base;

import android.os.Bundle;

import pers.julio.notepad.PageSwitcher.Bean.PageAnim;

/**
 * 页面基类: 懒加载(com.sydanor.app.Base.BaseFragmentNew), 由 BaseActivity 按页面名打开
 */
public abstract class BaseFragmentNew extends com.sydanor.app.Base.BaseFragmentNew {

    /**
     * 打开页面 (由宿主 BaseActivity 按页面名打开)
     */
    public void gotoPage(String page, Bundle args, PageAnim anim) {
        ((BaseActivity) mActivity).gotoPage(page, args, anim);
    }

    /**
     * 关闭本页面, 回到下面的页面
     */
    public void popToBack() {
        ((BaseActivity) mActivity).popPage();
    }

    /**
     * 该页面是否在最上层
     */
    public boolean isFragmentTop(String page) {
        return ((BaseActivity) mActivity).isFragmentTop(page);
    }

    /**
     * 返回键: 返回 true 表示本页面已处理, 宿主不再关闭页面
     */
    public boolean onBackPressed() {
        return false;
    }
}

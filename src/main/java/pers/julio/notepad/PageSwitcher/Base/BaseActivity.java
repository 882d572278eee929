/*
 * Hosts pages as Fragments inside one container and keeps its own stack of Page records alongside
 * the FragmentManager. gotoPage looks the page name up in PageConfig to build the fragment. Before
 * adding the new fragment, it hides the current top page, or cuts the stack back past an existing
 * copy of the same name. popPage removes the top page and shows the one below it. A back press
 * goes first to the top fragment, then pops a page, and leaves the activity only when one page
 * remains.
 */
package pers.julio.notepad.PageSwitcher.Base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.PageSwitcher.PageConfig;

/**
 * 页面宿主: 按页面名(PageConfig)在容器中打开页面(Fragment), 自己维护页面栈.
 * 上层页面打开时下层页面隐藏, 关闭时重新显示. 一个页面名在栈中只出现一次.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The bottom page is at index 0 and the top page at the end. Names stay unique because
     * gotoPage removes an existing copy of a name before adding it again.
     */
    protected ArrayList<Page> mPageStack = new ArrayList<>();

    /**
     * 栈中的一个页面: 页面名, 页面, 打开时的动画
     */
    public static class Page {
        public String mName;
        public BaseFragmentNew mFragment;
        public PageAnim mAnim;

        Page(String name, BaseFragmentNew fragment, PageAnim anim) {
            mName = name;
            mFragment = fragment;
            mAnim = anim;
        }
    }

    /**
     * 页面容器: 布局中 id 为 frag_container 的控件, 子类可重写
     */
    public int getContainerId() {
        // Looked up by name at run time; getIdentifier gives 0 when the layout has no such id.
        return getResources().getIdentifier("frag_container", "id", getPackageName());
    }

    /**
     * 打开页面. 该页面已在栈中时, 先关闭它及它上面的页面, 再用新参数重新打开
     */
    public void gotoPage(String page, Bundle args, PageAnim anim) {
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // These animations apply to the remove, hide and add steps recorded after this point in
        // the same transaction.
        transaction.setCustomAnimations(anim.mEnter, anim.mExit);

        int index = getPageIndex(page);
        if (index >= 0) {
            // Removes from the top down to and including the existing copy. For example, with
            // stack [A,B,C], gotoPage("B") removes C and then B, leaving [A] still hidden, and the
            // new B is then added on top.
            while (mPageStack.size() > index) {
                transaction.remove(mPageStack.remove(mPageStack.size() - 1).mFragment);
            }
        } else if (!mPageStack.isEmpty()) {
            transaction.hide(getTopPage().mFragment);
        }

        // The class name comes from PageConfig, so PageConfig.init must have filled its map before
        // any page is opened.
        BaseFragmentNew fragment = (BaseFragmentNew) fragManager.getFragmentFactory()
                .instantiate(getClassLoader(), PageConfig.getPageClass(page));
        fragment.setArguments(args);
        // The page name doubles as the fragment tag.
        transaction.add(getContainerId(), fragment, page);
        mPageStack.add(new Page(page, fragment, anim));
        // commitAllowingStateLoss lets the switch go through even after the activity state was
        // saved, but the change is lost if that saved state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 关闭最上层页面, 显示下面的页面 (只剩一个页面时不关闭)
     */
    public void popPage() {
        // The last page is never popped; in that case onBackPressed leaves the activity instead.
        if (mPageStack.size() < 2) {
            return;
        }
        Page top = mPageStack.remove(mPageStack.size() - 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Reuses the animations the page was opened with: enter plays on the page being shown and
        // exit on the page being removed.
        transaction.setCustomAnimations(top.mAnim.mEnter, top.mAnim.mExit);
        transaction.remove(top.mFragment);
        transaction.show(getTopPage().mFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 该页面是否在最上层
     */
    public boolean isFragmentTop(String page) {
        return !mPageStack.isEmpty() && page.equals(getTopPage().mName);
    }

    /**
     * 最上层页面, 栈空时为 null
     */
    public Page getTopPage() {
        return mPageStack.isEmpty() ? null : mPageStack.get(mPageStack.size() - 1);
    }

    private int getPageIndex(String page) {
        for (int i = 0; i < mPageStack.size(); i++) {
            if (page.equals(mPageStack.get(i).mName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回键: 先交给最上层页面, 页面不处理时关闭最上层页面, 只剩一个页面时退出
     */
    @Override
    public void onBackPressed() {
        if (!mPageStack.isEmpty()) {
            // If the top fragment returns true, it has consumed the key and nothing is popped.
            if (getTopPage().mFragment.onBackPressed()) {
                return;
            }
            if (mPageStack.size() > 1) {
                popPage();
                return;
            }
        }
        super.onBackPressed();
    }
}

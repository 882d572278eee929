/*
 * Keeps a hand-made back record of fragments for one container view, alongside the
 * FragmentManager. Each public Add, Replace, Show or Hide method builds a transaction and commits
 * it at once with state loss allowed. It then updates mCurFragment, mLastFragment and
 * mFragBackRecords through the matching Tag helper, so the list stays in step with the container
 * only if changes go through these paths. Records are compared by reference. The status bar is
 * also made translucent on creation, and each switch is logged.
 */
package com.sydanor.app.Base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydanor.app.R;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

import static com.sydanor.app.Utils.MyLogUtil.FRAG;
import static com.sydanor.app.Utils.MyLogUtil.e;

public class BaseFragmentActivity extends FragmentActivity {
    protected FragmentManager mFragManager = getSupportFragmentManager();

    protected Fragment mLastFragment;
    protected Fragment mCurFragment;
    /**
     * Newest record is last. Hiding a fragment does not remove its entry; only replaceFragTag pops
     * one.
     */
    protected ArrayList<Fragment> mFragBackRecords = new ArrayList<>();
    public static final String FRAG_BACK_RECORDS = "Frag_Back_Records";
    private static final String TAG_NULL = "Fragment is null";
    private static final String TAG_LAST_FRAG = " lastFragTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(this, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用父类方法,不保存Fragment状态
    }

    public int getContainerId(){
        return R.id.frag_container;
    }

    /**
     * These hooks do nothing here and return false, null or nothing, so callers get those values
     * unless a subclass overrides them.
     */
    public boolean isPowerOn(){
        return false;
    }
    public String getLastFragTag(){
        return null;
    }
    public boolean saveLastFragTag(String LastfragTag){
        return false;
    }
    public boolean doAction(Object... pramas){return false;}

    public void handleFragShow(){}
    /**
     * [设置状态栏颜色]
     * 5.0 以上设置透明导航栏和透明状态栏颜色, 4.4 设置透明状态栏和导航栏
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The flag is OR-ed into the current flags so that any already set stay on, and
                // setAttributes applies the change.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.setAttributes(attributes);
                /**
                 注意: 这里设置颜色为-[透明]-就可以看到底层布局,或者设置相应的颜色
                 */
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                // On API 19 and 20 only the flags are available, so both bars are made
                // translucent; below API 19 nothing changes.
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setAttributes(attributes);
            }
        }
    }

    private void showFragLog(Fragment curFrag, Fragment preFrag) {
        String curTag = curFrag == null ? "is Null!" : curFrag.getClass().getSimpleName();
        String preTag = preFrag == null ? "is Null!" : preFrag.getClass().getSimpleName();
        e(FRAG, "========================> " + "CurFragment: " + curTag + ",   LastFragment: " + preTag);
    }

    private void showFragLog() {
        String curTag = mCurFragment == null ? "is Null!" : mCurFragment.getClass().getSimpleName();
        String preTag = mLastFragment == null ? "is Null!" : mLastFragment.getClass().getSimpleName();
        e(FRAG, "========================> " + "CurFragment: " + curTag + ",   LastFragment: " + preTag);
    }

    public String getTag(Fragment fragment) {
        if(fragment == null) return TAG_NULL;
        // Simple class name plus hashCode in hex, e.g. a hashCode of 255 gives "SomeFragment@ff",
        // so two instances of one class normally get different tags.
        return fragment.getClass().getSimpleName() + "@" +  Integer.toHexString(fragment.hashCode());
    }

    //获取往前倒序查找 第num 条保存的纪录
    public Fragment getLastFragRecord(int num) {
        // num counts back from the end: with three records, num 1 returns index 2 and num 3
        // returns index 0. A num above the size gives null, and num must be at least 1, because 0
        // would read index size.
        if(mFragBackRecords != null){
            if(mFragBackRecords.size() >= num){
                return mFragBackRecords.get(mFragBackRecords.size()-num);
            }
        }
        return null;
    }
    //获取前往顺序检索回退栈 值为target 的元素索引
    public int getFragRecordIndex(Fragment targetFrag) {
        if (targetFrag == null) return -1;
        for (int i = 0, len = mFragBackRecords.size(); i < len; i++) {
            if(mFragBackRecords.get(i) == targetFrag) return i;
        }
        return -1;
    }

    /**
     * Pops preFrag only when it is the newest record, then pushes nextFrag. Example: records [A,
     * B], preFrag B, nextFrag C gives [A, C], with mLastFragment A and mCurFragment C. If preFrag
     * is not on top, C is just appended.
     */
    public boolean replaceFragTag(Fragment nextFrag, Fragment preFrag) {
        if (nextFrag == null) return false;
        if (preFrag != null) {
            Fragment lastFrag = getLastFragRecord(1);
            if (preFrag ==  lastFrag) {
                mFragBackRecords.remove(lastFrag);
            }
            // mLastFragment is left as it was when preFrag is null or the list is empty after the
            // pop.
            if(mFragBackRecords.size()>0) {
                mLastFragment = mFragBackRecords.get(mFragBackRecords.size() - 1);
            }
        }
        mCurFragment = nextFrag;
        mFragBackRecords.add(mCurFragment);
        return true;
    }

    public boolean addFragTag(Fragment nextFrag) {
        if (nextFrag == null) return false;
        // Only one step of history lives in these two fields, while the list keeps the full order.
        mLastFragment = mCurFragment;
        mCurFragment = nextFrag;
        mFragBackRecords.add(mCurFragment);
        return true;
    }

    /**
     * Moves the current slot back one step without touching the list. For records [A, B, C] with
     * mLastFragment B, hiding C (index 2) sets mCurFragment to B and mLastFragment to A (index 0);
     * a match at index 0 or 1 leaves mLastFragment null. Returns true even when targetFrag is not
     * found, and then changes nothing.
     */
    public boolean hideFragTag(Fragment targetFrag) {
        if (targetFrag == null) return false;
        int index;
        for (int i = 0, len = mFragBackRecords.size(); i < len; i++) {
            if(targetFrag == mFragBackRecords.get(i)){
                mCurFragment = mLastFragment;
                index = i>=2 ? (i-2) : -1 ;
                mLastFragment = index >=0 ? mFragBackRecords.get(index) : null;
                break;
            }
        }
        return true;
    }

    //======================================================================================================
    /**
     * 添加第一个Fragment,立即提交
     * @param savedInstanceState
     * @param targetFragment
     */
    protected void AddFirstFragmentNow(Bundle savedInstanceState,Fragment targetFragment){
        if(targetFragment == null) return;

        String tag = getTag(targetFragment);
        mFragManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragManager.beginTransaction();
        // Added without custom animations, then recorded by addFragTag, so mLastFragment takes
        // whatever mCurFragment held before.
        transaction.add(getContainerId(),targetFragment, tag);
        transaction.commitNowAllowingStateLoss();
        addFragTag(targetFragment);
        showFragLog();
    }
    /**
     * 替换显示新的Fragment（立即提交）
     * @param targetFragment
     */
    public void ReplaceFragment(Fragment targetFragment){
        if(targetFragment == null) return;

        String tag = getTag(targetFragment);
        FragmentTransaction transaction = mFragManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
        Fragment preFrag = mFragManager.findFragmentById(getContainerId());
        transaction.replace(getContainerId(), targetFragment, tag);
        // The container is queried before the replace, so it still holds the previous fragment.
        transaction.commitNowAllowingStateLoss();
        // The record is updated only after the commit; the previous fragment leaves the list only
        // if it was the newest entry.
        replaceFragTag(targetFragment, preFrag);
    }

    /**
     * 立即 替换显示新的Fragment（立即提交）
     * @param targetFragment
     */
    public void ReplaceFragmentNow(Fragment targetFragment){
        if(targetFragment == null) return;

        String tag = getTag(targetFragment);
        FragmentTransaction transaction = mFragManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
        Fragment preFrag = mFragManager.findFragmentById(getContainerId());
        transaction.replace(getContainerId(), targetFragment, tag);
        transaction.commitNowAllowingStateLoss();
        replaceFragTag(targetFragment, preFrag);
    }

    public boolean HideFragmentNow(Fragment targetFragment){
        FragmentTransaction transaction = mFragManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
        Fragment fragment = targetFragment;
        // A null argument hides the current fragment instead. False comes back only when both are
        // null, and true otherwise, even for a fragment that was never recorded.
        if(fragment == null){
            //默认使用当前前台的Fragment
            fragment = mCurFragment;
            if(fragment == null){
                return false;
            }
        }
        e(FRAG, "------------------------> HideFragmentNow(): HideSuccess: " + fragment.getClass().getSimpleName());
        transaction.hide(fragment);
        // This must run before show, because it moves mCurFragment back to the previous fragment,
        // and that one, if any, is shown.
        hideFragTag(fragment);
        if (mCurFragment != null) {
            transaction.show(mCurFragment);
        }
        transaction.commitNowAllowingStateLoss();
        showFragLog();
        return true;
    }

    public void ShowFragmentNow(Fragment targetFragment){
        if(targetFragment == null) return ; //判断不为空

        //先隐藏当前的Fragment
        e(FRAG, "------------------------> ShowFragmentNow(): " + targetFragment.getClass().getSimpleName());
        FragmentTransaction transaction = mFragManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
        // The old current fragment is hidden in the same transaction that shows the target, so the
        // switch is one commit.
        mLastFragment = mCurFragment;
        if(mLastFragment != null){
            e(FRAG, "Hide: " + mLastFragment.getClass().getSimpleName());
            transaction.hide(mLastFragment);
        }
        //再显示新的
        String tag = getTag(targetFragment);
        // Show or add is decided from the back record, not from the FragmentManager: a recorded
        // fragment is only shown and gets no new entry, while an unrecorded one is added to the
        // container and appended.
        if (getFragRecordIndex(targetFragment) >= 0) {
            e(FRAG, "Show: " + targetFragment.getClass().getSimpleName());
            transaction.show(targetFragment);
            mCurFragment = targetFragment;
        }else{
            e(FRAG, "Show: " + targetFragment.getClass().getSimpleName() + " ----> New Add");
            transaction.add(getContainerId(), targetFragment, tag);
            addFragTag(targetFragment);
        }
        transaction.commitNowAllowingStateLoss();
        showFragLog();
    }
}

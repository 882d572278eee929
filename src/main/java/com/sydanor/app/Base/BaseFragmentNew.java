/*
 * Base fragment that inflates the layout id given by the subclass and runs lazy-loading hooks on
 * visibility changes. onCreateView sets isInit; isCanLoadData then calls OnLazyLoadOnlyOnce on the
 * first visible pass, OnLazyLoad on each visible-hint pass, and stopLoad when the fragment turns
 * invisible after a load. HandleFragmentVisible is called for both hint and show/hide changes, but
 * only hint changes reach the loading hooks; onDestroyView resets both flags.
 */
package com.sydanor.app.Base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.zafu.corepage.base.BaseFragment;

public abstract class BaseFragmentNew extends BaseFragment {

    protected Context mContext;
    protected Activity mActivity;
    protected View mRootView;

    protected boolean isInit = false;
    protected boolean isLoadOnce = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before attachment are ignored; the flags are checked again when the
        // view is created.
        if (getActivity() == null) {
            return;
        }
        isCanLoadData();
        HandleFragmentVisible(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null) {
            return;
        }
        // 同时需要知道 用户不感知的情况下,视图隐藏或者显示
        HandleFragmentVisible(!hidden);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not an Activity; mContext keeps the
        // application context instead.
        mActivity = (Activity)context;
        mContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setContentView(), container, false);
        isInit = true;
        /*初始化的时候去加载数据*/
        isCanLoadData();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * 是否可以去加载数据
     */
    private void isCanLoadData() {
        if (!isInit) {
            return;
        }    //布局还没加载时,不去进行任何数据操作
        if (getUserVisibleHint()) {
            // isLoadOnce stays true until onDestroyView, so the once-hook runs again only after
            // the view is rebuilt.
            if (!isLoadOnce) {
                OnLazyLoadOnlyOnce();
                isLoadOnce = true;
            }
            OnLazyLoad();//去加载数据
        } else {
            //只有在显示过之后再隐藏,才停止加载
            if (isLoadOnce) {
                stopLoad();
            }
        }
    }


    //设置布局ID
    protected abstract int setContentView();

    //初始化控件
    protected void initView() {}

    //初始化业务数据
    protected void initData() {}

    //懒加载 准备加载数据
    protected void OnLazyLoad() {}

    /**
     * 是否用视图处于 显示/隐藏 状态的两种形式
     * 处理Fragment显示和隐藏的时候变量控制
     * @param isVisibleToUser
     */
    protected abstract void HandleFragmentVisible(boolean isVisibleToUser);

    //懒加载 只执行一次
    protected void OnLazyLoadOnlyOnce() {}

    //懒加载 暂停加载数据
    protected void stopLoad() {}

    /**
     * 当视图销毁时调用该方法,重置加载状态
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;      //重置
        isLoadOnce = false;
    }
}

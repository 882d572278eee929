/*
 * Shows a fixed loading screen for a mPaaS Tiny app launch. Each of the three constructors
 * inflates R.layout.activity_loading into the view itself, and the three lifecycle callbacks leave
 * that layout unchanged.
 */
package com.sydanor.app.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sydanor.app.R;
import com.mpaas.nebula.adapter.api.MPTinyBaseIntermediateLoadingView;

public class TinyStartupLoadingView extends MPTinyBaseIntermediateLoadingView {
    public TinyStartupLoadingView(Context context) {
        super(context);
        init();
    }

    public TinyStartupLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TinyStartupLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing true attaches the inflated layout as a child of this view, so nothing else has
        // to add it.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_loading, this, true);
    }

    @Override
    public void initView(AppInfo appInfo) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void update(AppInfo appInfo) {

    }
}

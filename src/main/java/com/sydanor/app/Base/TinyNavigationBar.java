package com.sydanor.app.Base;

import android.content.Context;

import com.alipay.mobile.nebula.view.H5TitleView;

/**
 * 小程序页面的自定义标题栏, 由 GlobalApplication 里的 H5ViewProvider.createTitleView 创建
 */
public class TinyNavigationBar implements H5TitleView {

    public TinyNavigationBar(Context context) {
    }
}

/*
 * Option menu view for mini-program pages; it declares only a constructor, whose body is empty.
 */
package com.sydanor.app.Base;

import android.content.Context;

import com.alipay.mobile.nebula.view.AbsTinyOptionMenuView;

/**
 * 小程序页面的选项菜单(胶囊图标), 由 GlobalApplication 里的 TinyOptionMenuViewProvider.createView 创建
 */
public class TinyOptionMenuView extends AbsTinyOptionMenuView {

    public TinyOptionMenuView(Context context) {
    }
}

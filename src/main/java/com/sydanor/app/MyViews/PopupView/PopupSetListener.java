/*
 * Lets a caller supply the dividers and background drawable a popup should use.
 */
package com.sydanor.app.MyViews.PopupView;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import pers.julio.notepad.RecyclerView.Bean.DividerBean;

public interface PopupSetListener {

	ArrayList<DividerBean> setDividers();

	Drawable setBgDrawable();
}

/*
 * Abstract contract for popups shown against an anchor view and dismissed later.
 */
package com.sydanor.app.MyViews.PopupView;

import android.view.View;

public abstract class BasePopupView {
    public abstract boolean showPopup(View anchorView);
    public abstract void dismissPopup();
}

/*
 * Abstract centred popup shell whose subclass supplies the top bar, the body and the setup step.
 * onCreate calls initTopbar, attaches whatever setContent returns into the content frame, and then
 * calls initContent, so initContent can reach views inside the body.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sydanor.app.R;
import com.lxj.xpopup.core.CenterPopupView;

public abstract class MyCenterPopupView extends CenterPopupView {
    public FrameLayout ContentView;
    /**
     * setPopupLayout can swap this layout, but any replacement must contain
     * my_center_base_content_view because onCreate looks that view up.
     */
    protected int mPopupLayout=R.layout.my_xpopup_center_base;

    @Override
    protected int getImplLayoutId() {
        return mPopupLayout;
    }
    public MyCenterPopupView(Context context) {
        super(context);
        mContext=context;
    }
    public void setPopupLayout(int layout)
    {
        mPopupLayout=layout;
    }
    protected abstract void initContent();
    protected abstract void initTopbar();
    protected abstract Object setContent();
    private Context mContext;
    @Override
    protected void onCreate() {
        super.onCreate();
        initTopbar();
        ContentView = findViewById(R.id.my_center_base_content_view);
        // An Integer is inflated as a layout id into ContentView and a View is added directly;
        // anything else, null included, throws. setContent can be called up to three times in this
        // check.
        if(setContent()instanceof Integer){
            LayoutInflater.from(mContext).inflate((Integer) setContent(),ContentView );
        }else if(setContent()instanceof View){
            ContentView.addView((View) setContent());
        }else{
            throw new ClassCastException("type of setContent() must be int or View!");
        }

        initContent();
    }
}

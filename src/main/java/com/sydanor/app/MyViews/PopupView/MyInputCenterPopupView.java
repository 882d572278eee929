/*
 * Centre popup that asks for one line of text. The title, content and hint are stored by the
 * constructor and applied in onCreate. Confirm sends the trimmed input to the listener if one is
 * set, then closes; cancel just closes.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydanor.app.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * Centre popup with a title and one input. The content is placed in the input as editable text,
 * the hint shows while it is empty; confirm hands the trimmed text to the listener.
 */
public class MyInputCenterPopupView extends CenterPopupView implements View.OnClickListener {

    private String mTitle;
    private String mContent;
    private String mHint;
    private EditText et_input;
    /**
     * Optional; with no listener, confirm still closes the popup but the text goes nowhere.
     */
    private OnInputConfirmListener mConfirmListener = null;

    public MyInputCenterPopupView(@NonNull Context context, String title, String content, String hint) {
        super(context);
        this.mTitle = title;
        this.mContent = content;
        this.mHint = hint;
    }

    /**
     * Same as the three-argument constructor, with the listener supplied up front instead of
     * through setInputConfirmListener.
     */
    public MyInputCenterPopupView(@NonNull Context context, String title, String content, String hint,
                                  OnInputConfirmListener confirmListener) {
        this(context, title, content, hint);
        this.mConfirmListener = confirmListener;
    }

    public void setInputConfirmListener(OnInputConfirmListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.my_xpopup_center_input;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        et_input = findViewById(R.id.et_input);
        et_input.setHint(mHint);
        // A null content leaves the input empty so the hint shows.
        if (mContent != null) {
            et_input.setText(mContent);
            // Puts the cursor after the given text; for example content "abc" gives selection 3.
            et_input.setSelection(mContent.length());
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (mConfirmListener != null) {
                    // Leading and trailing spaces are removed, so "  abc " is passed as "abc" and
                    // an input of only spaces is passed as an empty string.
                    mConfirmListener.onConfirm(et_input.getText().toString().trim());
                }
                // The popup closes after confirm whether or not a listener is set.
                dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel does not notify the listener.
                dismiss();
                break;
            default:
                break;
        }
    }
}

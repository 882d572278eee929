/*
 * Draws CODE_LENGTH bordered boxes and stacks a transparent, cursorless numeric EditText over
 * them, so taps and keyboard input reach the EditText. The boxes mirror its text, one character
 * each. The TextWatcher is the only link between the two: after every change it copies the
 * characters into the boxes. Before copying, it reads whether the last box was filled, which tells
 * the listener whether the code was full just before this edit.
 */
package com.sydanor.app.Utils.edittext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码输入框：一排 CODE_LENGTH 个格子，上面盖一个透明的 EditText 接收输入。
 * 输满时回调 inputComplete()，输满后又删除时回调 invalidContent()。
 */
public class VerifyCodeView extends FrameLayout {

    /**
     * Also the EditText's length limit, so at most six digits are ever held.
     */
    private static final int CODE_LENGTH = 6;

    /**
     * Holds the real value; the boxes only display it, and getEditContent reads from here.
     */
    private EditText mEditText;
    private TextView[] mTextViews;
    private InputCompleteListener mInputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 40 dp squares; the EditText gets the same height so it covers the row.
        int size = dp2px(40);
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        boxes.setGravity(Gravity.CENTER);
        mTextViews = new TextView[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setTextColor(Color.BLACK);
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(dp2px(1), Color.GRAY);
            bg.setCornerRadius(dp2px(4));
            tv.setBackground(bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = dp2px(4);
            boxes.addView(tv, lp);
            mTextViews[i] = tv;
        }
        // The boxes are added first, so the EditText added later draws on top and gets touches
        // first.
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText = new EditText(context);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background hide the typed digits, so only the boxes show them.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Input past six characters is dropped.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Must be read before the boxes are rewritten, because a filled last box means the
                // previous text had full length.
                boolean wasComplete = isComplete();
                for (int i = 0; i < CODE_LENGTH; i++) {
                    mTextViews[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // The boxes are updated even without a listener.
                if (mInputCompleteListener == null) {
                    return;
                }
                // Every change that leaves six characters fires inputComplete again. Going from
                // "12345" to "123456" fires inputComplete; deleting back to "12345" fires
                // invalidContent; a further delete to "1234" fires nothing.
                if (s.length() == CODE_LENGTH) {
                    mInputCompleteListener.inputComplete();
                } else if (wasComplete) {
                    mInputCompleteListener.invalidContent();
                }
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, size));
    }

    // 格子里显示的内容是否已满（更新格子之前调用）
    private boolean isComplete() {
        // Valid only because box i always holds character i of the text, so the last box is filled
        // exactly when the text was full.
        return mTextViews[CODE_LENGTH - 1].getText().length() > 0;
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mInputCompleteListener = listener;
    }

    /**
     * 获取输入的验证码
     */
    public String getEditContent() {
        return mEditText.getText().toString();
    }

    private int dp2px(int dp) {
        // applyDimension returns a float, and the cast truncates it toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}

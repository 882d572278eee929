/*
 * Shows a centered popup with a color picker, a preview swatch and a text readout of the chosen
 * color, and reports what the user does to a Listener. The constructor stores the title, starting
 * color, layout style and listener, and setContent picks the layout from the style. initContent
 * looks up views in ContentView, so it needs that layout to be in place. Both picker callbacks
 * update the shared mCurColor, refresh the swatch and readout, then pass the color on. The top
 * bar's back and right buttons report mCurColor with a confirm flag and close the popup.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydanor.app.Bean.MyColor;
import com.sydanor.app.MyViews.PickerView.Color.ColorWheelPicker;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;

public class MyColorPickerPopupView extends MyCenterPopupView implements ColorWheelPicker.Listener
        , View.OnClickListener {

    /**
     * The style constants are matched in setContent; a style value other than these two falls
     * through to the generic layout.
     */
    private static final int PICKER_STYLE_RING = 0;
    private static final int PICKER_STYLE_WHEEL = 1;

    /**
     * mCurColor is the one color shared by the picker callbacks, the preview and the confirm
     * callback.
     */
    private int mCurColor, mPickerPopupStyle = PICKER_STYLE_RING;
    private String mTitleDes;
    private TextView mTitle, mColorValue;
    private Listener mListener = null;
    private ColorWheelPicker mColorPicker;
    private AppCompatImageView mPreview;

    /**
     * For example, a style of 2 matches neither constant and selects the generic layout.
     */
    public MyColorPickerPopupView(Context context, String title, int curColor, int style, Listener listener) {
        super(context);

        mTitleDes = title;
        mCurColor = curColor;
        mListener = listener;
        mPickerPopupStyle = style;
    }

    @Override
    protected Object setContent() {
        switch (mPickerPopupStyle) {
            case PICKER_STYLE_RING:
                return R.layout.my_xpopup_color_picker_style_ring;
            case PICKER_STYLE_WHEEL:
                return R.layout.my_xpopup_color_picker_style_wheel;
        }


        return R.layout.my_xpopup_color_picker_style;
    }

    @Override
    protected void initTopbar() {

        // The root has no case of its own in onClick, so tapping it reaches onViewClick through
        // the default branch.
        findViewById(R.id.topbar_root).setOnClickListener(this);
        findViewById(R.id.topbar_root).setBackgroundColor(Color.TRANSPARENT);


        mTitle = findViewById(R.id.topbar_title);
        mTitle.setTextColor(Color.WHITE);
        // Applies the title passed to the constructor now that mTitle exists.
        SetTitle(mTitleDes);


        ImageView imgLeft = findViewById(R.id.topbar_left);
        imgLeft.setImageResource(R.drawable.topbar_back_white);
        imgLeft.setOnClickListener(this);

        ImageView imgRight = findViewById(R.id.topbar_right);
        imgRight.setImageResource(R.drawable.topbar_add_white);
        imgRight.setOnClickListener(this);

        // The text button replaces the image button on the right
        TextView textRight = findViewById(R.id.topbar_right_text);
        textRight.setTextColor(Color.WHITE);
        textRight.setOnClickListener(this);
        textRight.setVisibility(View.VISIBLE);
        // INVISIBLE hides the image but still keeps its space in the layout, unlike GONE.
        imgRight.setVisibility(View.INVISIBLE);
    }

    public void SetTitle(String title) {
        mTitleDes = title;
        // Before initTopbar runs, mTitle is null, so only the text is stored and initTopbar shows
        // it later.
        if (mTitle == null)
            return;
        // A null or empty title hides the title view entirely instead of showing a blank one.
        if (mTitleDes != null && !mTitleDes.equals("")) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTitleDes);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initContent() {
        mColorPicker = ContentView.findViewById(R.id.popup_color_wheel_picker);
        mPreview = ContentView.findViewById(R.id.popup_color_preview);
        mColorValue = ContentView.findViewById(R.id.popup_color_value);

        mColorPicker.setListener(this);
        // Starts the picker on the initial color so it agrees with the preview and readout set
        // below.
        mColorPicker.setColorByInt(mCurColor);

        mPreview.setBackgroundColor(mCurColor);
        mColorValue.setText(new MyColor(mCurColor).toString());


    }

    @Override
    public void onColorChanged(ColorWheelPicker colorWheelPicker, int color) {
        mCurColor = color;
        mPreview.setBackgroundColor(mCurColor);
        mColorValue.setText(new MyColor(mCurColor).toString());

        if (mListener != null) {
            mListener.onColorChanged(colorWheelPicker, mCurColor);
        }
    }

    @Override
    public void onColorSelected(ColorWheelPicker colorWheelPicker, int color, ColorWheelPicker.ColorStyleBean colorStyleBean) {
        // Calls toString on colorStyleBean, so a null bean throws here before the color is
        // updated.
        MyLogUtil.e(MyLogUtil.TEST, colorStyleBean.toString());

        mCurColor = color;
        mPreview.setBackgroundColor(mCurColor);
        mColorValue.setText(new MyColor(mCurColor).toString());

        if (mListener != null) {
            mListener.onColorSelected(colorWheelPicker, mCurColor, colorStyleBean);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is told before dismiss, and the color it receives is whatever the last
        // picker callback stored.
        switch (v.getId()) {
            case R.id.topbar_left:
                if (mListener != null) {
                    mListener.onConfirm(false, v, mCurColor);
                }
                dismiss();
                break;
            case R.id.topbar_right_text:
            case R.id.topbar_right:
                if (mListener != null) {
                    mListener.onConfirm(true, v, mCurColor);
                }
                dismiss();
                break;
            default:
                if (mListener != null) {
                    mListener.onViewClick(v);
                }
                break;
        }
    }

    /**
     * Replaces the constructor's listener; passing null makes every callback a no-op.
     */
    public void SetClickListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onViewClick(View view);

        /**
         * confirm is true for either right-hand button and false for the back button.
         */
        void onConfirm(boolean confirm, View view, int color);

        void onColorSelected(ColorWheelPicker c, int color, ColorWheelPicker.ColorStyleBean bean);

        void onColorChanged(ColorWheelPicker c, int color);
    }
}

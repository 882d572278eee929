/*
 * Full-screen popup with three sliders for red, green and blue and a swatch preview. Slider
 * positions from 0 to 100 are mapped to 0–255 channel values held in curR, curG and curB, and the
 * swatch is redrawn with an alpha derived from the brightness passed in. Nothing is sent to the
 * device while sliding; tapping save dismisses the popup and hands the current channels and
 * brightness to the Listener.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.MyViews.ViewExpand.MyShadowView;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.lxj.xpopup.impl.FullScreenPopupView;

public class ColorSetupFullSceenPopup extends FullScreenPopupView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private Context mContext;
    private BaseDevice device;

    private SeekBar redSlider;
    private SeekBar greenSlider;
    private SeekBar blueSlider;

    private TextView redVal;
    private TextView greenVal;
    private TextView blueVal;
    private MyShadowView sampleView;

    private long lastSendTime = 0;
    private int initR, initG, initB;
    private int curBr;
    /**
     * Working channel values shown in the swatch and reported on save.
     */
    private int curR, curG, curB;

    /**
     * br is a brightness percentage and divides each channel, so it must not be 0. Example: r=100
     * with br=50 gives curR=200, and with br=100 the values are unchanged.
     */
    public ColorSetupFullSceenPopup(@NonNull Context context, BaseDevice device,
                                    int r, int g, int b, int br, Listener l) {
        super(context);
        this.mContext = context;
        this.device = device;

        initR = r;
        initG = g;
        initB = b;
        curBr = br;

        curR = r * 100 / br;
        curG = g * 100 / br;
        curB = b * 100 / br;

        mListener = l;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.my_xpopup_color_set;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initTopbar(false);

        redSlider = findViewById(R.id.color_popup_red_slider);
        blueSlider = findViewById(R.id.color_popup_blue_slider);
        greenSlider = findViewById(R.id.color_popup_green_slider);

        // Maps 0–255 to a slider percent with truncation: 255 gives 100 and 128 gives 50. Progress
        // is set before the listeners are attached, so these values don't pass through
        // AdjustProgress, whose text views are looked up only further down.
        redSlider.setProgress((int) (initR * 100f / 255f));
        greenSlider.setProgress((int) (initG * 100f / 255f));
        blueSlider.setProgress((int) (initB * 100f / 255f));

        redSlider.setOnSeekBarChangeListener(this);
        greenSlider.setOnSeekBarChangeListener(this);
        blueSlider.setOnSeekBarChangeListener(this);

        // Tags 1, 2 and 3 tell AdjustProgress which channel a slider controls.
        redSlider.setTag(1);
        greenSlider.setTag(2);
        blueSlider.setTag(3);

        redVal = findViewById(R.id.color_popup_red_value);
        greenVal = findViewById(R.id.color_popup_green_value);
        blueVal = findViewById(R.id.color_popup_blue_value);

        redVal.setText(initR + "");
        greenVal.setText(initG + "");
        blueVal.setText(initB + "");

        sampleView = findViewById(R.id.color_popup_sample);
        sampleView.setColor(getShadowColor());
    }

    // 得到托底的rgba值.
    private int getShadowColor(){
        // Alpha grows linearly from 50 at 0% brightness to 200 at 100%; for example br=50 gives
        // 75+50=125.
        int a = (int) (curBr / 100f * 150) + 50;
        MyLogUtil.e(MyLogUtil.ALPHA, "彩光(设置)Alpha: " + curBr + "% => A:" + a + ", RGB:" + curR + "," + curG + "," + curB);
        return Color.argb(a, curR, curG, curB);
    }

    /**
     * Called with false here, so the title and the save text are white and the back icon is the
     * white variant. The check icon is wired for clicks but kept invisible.
     */
    public void initTopbar(boolean isDark){
        int titleColor;
        View root = findViewById(R.id.topbar_root);
        titleColor = isDark ? Color.BLACK:Color.WHITE;

        root.setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.topbar_decoration).setVisibility(View.GONE);
        TextView title = findViewById(R.id.topbar_title);
        title.setTextColor(titleColor);
        title.setText(device.getDeviceName());

        ImageView topLeft = findViewById(R.id.topbar_left);
        topLeft.setImageResource(isDark ? R.drawable.topbar_back_black:R.drawable.topbar_back_white);
        topLeft.setOnClickListener(this);

        TextView topRight = findViewById(R.id.topbar_right_text);
        topRight.setTextColor(titleColor);
        topRight.setOnClickListener(this);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText(mContext.getString(R.string.save_room));

        ImageView topRight1 = findViewById(R.id.topbar_right);
        topRight1.setImageResource(isDark ? R.drawable.ic_selected:R.drawable.ic_unselected);
        topRight1.setOnClickListener(this);
        topRight1.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_left:
                dismiss();
                break;
            // Both the check icon and the save text save; back dismisses without reporting
            // anything.
            case R.id.topbar_right:
            case R.id.topbar_right_text:
                dismiss();
                if (mListener != null) mListener.onColorChanged(curR, curG, curB, curBr, true);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AdjustProgress((Integer) seekBar.getTag(), progress);
            sampleView.setColor(getShadowColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Repeats the update with the final position when the drag ends.
        AdjustProgress((Integer) seekBar.getTag(), seekBar.getProgress());
        sampleView.setColor(getShadowColor());

    }

    /**
     * Converts 0–100 to 0–255 with truncation: 50 gives 127 and 100 gives 255. If the moved
     * channel would leave all three at 0, it is raised to 1 so the color never becomes pure black,
     * and 1 is returned as the progress.
     */
    public int AdjustProgress(int tag, int progress){
            // progress: 0~100
            if(tag==1){
                curR = progress * 255 / 100;
                if(curR == 0 && curG == 0 && curB == 0) {
                    curR = 1;
                    progress = 1;
                }
                redVal.setText(curR + "");
            }else if(tag==2){
                curG = progress * 255 / 100;
                if(curG == 0 && curR == 0 && curB == 0) {
                    curG = 1;
                    progress = 1;
                }
                greenVal.setText(curG + "");
            }else if(tag==3){
                curB = progress * 255 / 100;
                if(curB == 0 && curG == 0 && curR == 0) {
                    curB = 1;
                    progress = 1;
                }
                blueVal.setText(curB + "");
            }

        return progress;
    }

    public interface Listener {
        void onColorChanged(int r, int g, int b, int br, boolean save);
    }

    private Listener mListener = null;

    public void setListener(Listener listener){
        mListener = listener;
    }
}

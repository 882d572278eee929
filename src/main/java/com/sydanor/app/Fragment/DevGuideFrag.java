/*
 * Guides the user through putting a device into pairing mode before adding it. On creation it
 * stops the Bluetooth scanning started by the category page and shows an animated guide, which
 * changes with the reset-button radio choice. The next step works only after the confirm box is
 * ticked. The add_type argument set by DevCategoryFrag decides where it goes: "00" opens the
 * Router page and "01" opens the DevsToAdd page.
 */
package com.sydanor.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.R;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.language.LocaleUt;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;

public class DevGuideFrag extends BaseFragmentNew implements View.OnClickListener {

    private MainActivity parent;

    private TextView mNextStep;
    private ImageView mGuideGif;
    private RequestOptions options;
    private CheckBox mConfirmReset;
    /**
     * Holds "00" or "01" from the opening bundle. Any other value makes the next button do
     * nothing, even when the box is ticked.
     */
    private String mAddDevType;
    private RadioGroup mGuideForResetDev;
    private TextView tvgGuideforHelp;

    @Override
    protected void HandleFragmentVisible(boolean bVisible) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (MainActivity) mActivity;
        parent.setTabMain(false);
        parent.setTopbar(getString(R.string.add_device), 0);

        BleDelegate.getInstance().setNotfyBinddevs(false);
        BleDelegate.getInstance().EnableBleScan(false);

        // Precondition: the page must be opened with a bundle. Missing arguments throw here, and a
        // missing add_type key throws later at equals in onClick.
        mAddDevType = getArguments().getString("add_type");

        mNextStep = mRootView.findViewById(R.id.guide_for_next);
        mNextStep.setOnClickListener(this);

        mGuideGif = mRootView.findViewById(R.id.guide_for_config_gif);
        mConfirmReset = mRootView.findViewById(R.id.guide_for_confirm);
        mConfirmReset.setOnClickListener(this);

        tvgGuideforHelp = mRootView.findViewById(R.id.guide_for_help);
        tvgGuideforHelp.setOnClickListener(this);

        mGuideForResetDev = mRootView.findViewById(R.id.guide_for_reset_dev_group);
        // The default choice is the device without a button, which matches the initial animation
        // loaded below.
        mGuideForResetDev.check(R.id.rb_dev_have_no_button);
        // Shared by all three Glide loads. RESOURCE keeps the decoded image in Glide's disk cache.
        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(mActivity).load(R.drawable.guide_anim_no_switcher).apply(options).into(mGuideGif);
        mGuideForResetDev.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_dev_have_button:
                        Glide.with(mActivity).load(R.drawable.guide_anim_switcher).apply(options).into(mGuideGif);
                        break;
                    case R.id.rb_dev_have_no_button:
                        Glide.with(mActivity).load(R.drawable.guide_anim_no_switcher).apply(options).into(mGuideGif);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.guide_for_help:
                String Url = "https://vendor.example/web/app/faq?lang=" + LocaleUt.getLanguage(mActivity) + "&token=";
                // The help URL is written into slot 22 of the shared SPEAKER_URL array. The same
                // index and URL are also passed in the bundle to SpeakerActivity.
                Constants.SPEAKER_URL[22] = Url;
                Intent intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("speakerIndex", 22);
                bundle.putString("url", Url);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;

            case R.id.guide_for_confirm:
                // A checkbox toggles itself before its click listener runs, so isChecked is
                // already the new state. The colour only signals the state; the real check is in
                // the next-step case.
                boolean isChecked = mConfirmReset.isChecked();
                if (isChecked){
                    mNextStep.setBackgroundResource(R.drawable.round_rect_bg_548cff);
                }else {
                    mNextStep.setBackgroundResource(R.drawable.round_rect_bg_cccccc);
                }
                break;

            case R.id.guide_for_next:
                if (mConfirmReset.isChecked()){
                    if (mAddDevType.equals("00")){
                        //添加设备到路由
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("wifi-ble",false);
                        gotoPage("Router",bundle1,PageAnim.slide);

                    }else if (mAddDevType.equals("01")){
                        //根据蓝牙添加
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("dev_type_scaned",true);
                        gotoPage("DevsToAdd",bundle1,PageAnim.slide);
                    }
                }else {
                    // Taps made before confirming only show a hint toast.
                    ToastUtil.showToast(parent, getString(R.string.please1)+getString(R.string.Confirm_that_the_device_is_in_pairing_state));
                }
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_dev_guide;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }
}

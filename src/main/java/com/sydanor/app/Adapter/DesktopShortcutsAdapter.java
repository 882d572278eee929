/*
 * Shows devices as shortcut rows that can each be marked selected or not. Each BaseDevice row gets
 * its name, type flag and logo. A tap on the power-icon view flips the device's isTheSelected flag
 * and swaps the icon at once. The selection state therefore lives on the device objects in the
 * list, not in the adapter.
 */
package com.sydanor.app.Adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.New.DevType;
import com.sydanor.app.R;

import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;

public class DesktopShortcutsAdapter extends MyBaseAdapter<BaseDevice> {
    private DevicesAdapter.OnClickEventListener mListener;
    private MainActivity mActivity;

    public DesktopShortcutsAdapter(MainActivity activity, int layoutId, List<BaseDevice> datas, DevicesAdapter.OnClickEventListener listener) {
        super(activity, layoutId, datas, true);
        mActivity = activity;
        mListener = listener;
    }

    /**
     * A null item leaves the recycled row unchanged. The logo loads by URL through Glide. The
     * drawable for the device's category is used both while loading and when loading fails, so a
     * missing or broken URL still shows a category image.
     */
    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, BaseDevice device, int pos) {
        if (device == null) return;
        viewHolder.setTextView(R.id.tv_DeviceName, device.getDeviceName());
        viewHolder.setImageViewResource(R.id.iv_DeviceType, device.getDevType_Flag());
        ImageView imageView = viewHolder.getView(R.id.iv_DeviceLogo);
        Drawable drawable = DevType.getCategoryDrawable(mContext, device.getDeviceType());
        RequestOptions options = new RequestOptions()
                .placeholder(drawable)
                .error(drawable);
        Glide.with(mContext)
                .load(device.getLogoUrl())
                .apply(options)
                .into(imageView);
        // The icon is set from isTheSelected on every bind, so a recycled row never keeps another
        // device's selection icon.
        if (device.isTheSelected) {
            viewHolder.setImageViewResource(R.id.iv_PowerOn, R.drawable.ui4_selected);
        } else {
            viewHolder.setImageViewResource(R.id.iv_PowerOn, R.drawable.flag25_unselected);
        }
        viewHolder.setClickListener(R.id.iv_PowerOn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written on the device itself, so a later bind of the same item draws
                // the same choice.
                if (device.isTheSelected) {
                    device.setTheSelected(false);
                    viewHolder.setImageViewResource(R.id.iv_PowerOn, R.drawable.flag25_unselected);
                } else {
                    device.setTheSelected(true);
                    viewHolder.setImageViewResource(R.id.iv_PowerOn, R.drawable.ui4_selected);
                }
            }
        });
    }

    public interface OnClickEventListener {
        void onAddDeviceRename(BaseDevice device,int pos);
    }
}

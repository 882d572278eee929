/*
 * Device-category record with static helpers that map a category code from "00" to "04" to a
 * drawable resource. Null or unknown codes get the coming-soon image, and getCategoryDrawable and
 * getCategoryBitmap both load whichever id getCategoryLogo picks.
 */
package com.sydanor.app.Bean.New;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.sydanor.app.R;

import java.util.List;

public class DevType {

    public static final String PLUG = "00";
    public static final String LIGHT = "01";
    public static final String MOTOR = "02";
    public static final String SENSOR = "03";
    public static final String CONTROLLER = "04";

    public String mId;
    public String mName;
    public String mIconUrl;
    public List<DevMode> mDevModeList;

    public static Drawable getCategoryDrawable(Context context, String deviceType){
        return context.getResources().getDrawable(getCategoryLogo(deviceType));
    }

    public static Bitmap getCategoryBitmap(Context context, String deviceType){
        return BitmapFactory.decodeResource(context.getResources(), getCategoryLogo(deviceType));
    }

    /**
     * Codes are compared exactly, so "1" does not match LIGHT "01" and falls through to the
     * fallback image.
     */
    public static int getCategoryLogo(String deviceType){
        if(deviceType == null){
            return R.drawable.coming_soon;
        }
        if (deviceType.equals(PLUG)){
            return R.drawable.ui4_switch_three;
        }else if(deviceType.equals(LIGHT)){
            return R.drawable.ui4_light_color;
        }else if(deviceType.equals(MOTOR)){
            return R.drawable.ic_robot_car2;
        }else if(deviceType.equals(SENSOR)){
            return R.drawable.ic_dingdong3;
        }else if(deviceType.equals(CONTROLLER)){
            return R.drawable.ic_alexa3;
        }else{
            return R.drawable.coming_soon;
        }
    }


}

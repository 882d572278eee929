/*
 * Draws a touch colour picker made of a filled disc (the wheel), a coloured ring around it, or
 * both, and turns finger positions into colours. Gradient backgrounds are rendered into bitmaps
 * keyed by colour style and size and kept in mRefBitmaps through weak references. Setup has a
 * fixed order: the constructor reads XML attributes; the first onMeasure fixes the centre, applies
 * the XML picker and colour styles unless a setter already chose them, and sets IsPickerOk.
 * Anchors are only placed after that, so SetColorStyle retries through a Handler every 200 ms
 * until measurement is done. Touches update curColor, both anchor points and the per-style
 * ColorStyleBean in mColorStyleMap, then notify the Listener during the drag and again on release.
 */
package com.sydanor.app.MyViews.PickerView.Color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sydanor.app.Bean.MyColor;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ColorWheelPicker extends View {

    /**
     * Chooses which parts are drawn and touchable: RING keeps only the ring (wheel radius 0),
     * WHEEL only an enlarged wheel (ring width 0), WHEEL_RING both. SetPickerStyle(int) maps 1 to
     * WHEEL, 2 to WHEEL_RING and any other index to RING.
     */
    public enum PickerStyle {
        RING,
        WHEEL,
        WHEEL_RING,
    }

    /**
     * Chooses the gradient stops: RGB sweeps through the hues, CCT runs between white and yellow,
     * WB between white and black. SetColorStyle(int, int) maps 1 to CCT, 2 to WB and any other
     * index to RGB.
     */
    public enum ColorStyle {
        RGB,
        CCT,
        WB
    }

    private final static int WIDTH = 3;
    private final static float DEGREES = 360;
    private final static float INTERVAL_SIZE = 60;


    /**
     * Style keys for mRefBitmaps; getPickerBgBitmaps compares the key it receives against these
     * names with equals to pick the CCT or WB stops, and any other key gets the RGB stops.
     */
    public static final String WHEEL_RGB = "Wheel_RGB";
    public static final String WHEEL_CCT = "Wheel_CCT";
    public static final String WHEEL_WB = "Wheel_WB";
    public static final String RING_RGB = "Ring_RGB";
    public static final String RING_CCT = "Ring_CCT";
    public static final String RING_WB = "Ring_WB";

    /**
     * Created with the thread that builds the view, so pendingColorTask runs on that thread;
     * onDetachedFromWindow clears everything posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so onAttachedToWindow can post it again after a detach removed it; the task
     * clears this field itself once it has applied its colour.
     */
    private Runnable pendingColorTask;    //尚未执行的延时设色任务
    private Context mContext;



    /**
     * Shared by the bitmap builders and by getRingColor, which maps an angle to a colour with it;
     * getPickerBgBitmaps reassigns it on every call, so it always matches the last bitmap fetched.
     */
    private int[] mColorArray;               //彩色环颜色数组
    private PickerStyle mPickerStyle = PickerStyle.WHEEL_RING;          //选择器样式
    private ColorStyle mColorStyle = ColorStyle.RGB;   //颜色选择器类型
    /**
     * Both indexes stay -1 until getAttrSet reads the PickerStyle and ColorStyle attributes, whose
     * default is 0; with no attribute the first onMeasure therefore applies RING and RGB, not the
     * WHEEL_RING set on mPickerStyle above.
     */
    private int mPickerStyleIndex = -1;
    private int mColorStyleIndex = -1;

    /**
     * Keyed by ColorStyle.name(). setColorByInt places the anchors from the stored Degree and
     * Saturation for CCT and WB, and for RGB when HSV is off, rather than from the colour value it
     * receives.
     */
    private Map<String, ColorStyleBean> mColorStyleMap = new HashMap<>();    //保存颜色位置信息，用于切换颜色类型时复原状态

    /**
     * When true, RGB style uses the 13-stop hue array from getRGBColors, and setColorByInt takes
     * the anchor angle and radius from the colour's HSV hue and saturation.
     */
    private boolean IsHSVEnable = true;       //是否启用HSV
    private boolean IsPickerOk = false;       //测量是否完成，即OnMeasure是否完成，可以进行初始化
    /**
     * The public int setters clear these flags, so the first onMeasure does not overwrite a style
     * chosen before layout with the one from XML.
     */
    private boolean ColorStyleHaveNotSet = true;       //色彩样式是否尚未设置
    private boolean PickerStyleHaveNotSet = true;       //选择器样式是否尚未设置


    /**
     * Weak references let an unused bitmap be collected; wheelBitmap and ringBitmap hold strong
     * references to the ones on screen, and a collected entry is rebuilt on the next lookup.
     */
    private Map<String, WeakReference<Bitmap>> mRefBitmaps = new HashMap<>();         //保存画布位图数据，避免重复生成

    //背景位图
    private Bitmap wheelBitmap;           //色彩中心盘位图
    private Bitmap ringBitmap;           //彩色环位图

    //锚点位图
    private Bitmap wheelPickerBitmap;           //色彩中心盘锚点
    private Bitmap ringPickerBitmap;           //彩色环锚点图片


    //锚点尺寸
    private int ringPickerBitmapSize;        //彩色环锚点位图尺寸


    private int centerX;                            //画布中心x坐标
    private int centerY;                            //画布中心y坐标

    //---------------------色彩中心盘-----------------------------------------------------------------

    private int wheelRadius_init;                   //中心盘半径
    /**
     * Differs from wheelRadius_init when the picker style resizes the wheel (0 for RING, larger
     * for WHEEL); it is also part of the wheel bitmap cache key.
     */
    private int wheelRadius;                   //中心盘半径

    private int wheelPickerRadius;                   //中心盘锚点半径
    private int wheelPickerColor = 0;                   //中心盘锚点颜色
    private int wheelPickerRingColor = 0;                   //中心盘锚点环颜色
    private int wheelPickerRingWidth;        //中心盘锚点环宽度


    private int wheelRingRadius;                     //色彩中心盘外圈半径
    private int wheelRingWidth_init;                   //中心盘外圈宽度
    private int wheelRingWidth;                   //中心盘外圈宽度
    private int wheelRingColor = 0;                          //中心盘外圈颜色
    /**
     * Used only when the wheel is hidden: WheelRadiusChanged then strokes the outer ring at half
     * this radius with this width, which fills a disc of this radius with the current colour.
     * Example: 40 px gives a 40 px stroke centred at 20, covering 0 to 40.
     */
    private int previewRadius = 0;                          //中心盘外圈预览半径
    private boolean previewShow = true;                             //显示预览


    //---------------------彩色环-----------------------------------------------------------------

    private int ringWidth_init;
    private int ringWidth;                    //彩色环宽度
    /**
     * Radius of the ring's centre line; the ring stroke covers ringRadius - ringWidth/2 to
     * ringRadius + ringWidth/2.
     */
    private int ringRadius;                         //彩色环半径

    private int ringPickerRadius;                   //彩色环锚点半径
    private int ringPickerRingColor = 0;                   //彩色环锚点环颜色
    private int ringPickerRingWidth;        //彩色环锚点环宽度
    private int ringPickerColor = 0;                   //彩色环锚点颜色
    /**
     * Half-width of the band around the ring's centre line in which updateRingPicker accepts
     * touches, and the margin onMeasure leaves outside ringRadius; getAttrSet keeps it at least
     * ringWidth.
     */
    private int ringPickerPadding;   //彩色环锚点偏移量


    private float mDegree;                       //记录当前角度
    /**
     * A colour of 0 counts as "no colour": setColorByInt ignores it and SetColorStyle replaces it
     * with the last colour saved for the style.
     */
    private int curColor = Color.RED;            //记录当前选择的颜色


    //保存上三个颜色选择器的最后选择的颜色值
    private int lastColorRGB = Color.RED;
    private int lastColorCCT = Color.YELLOW;
    private int lastColorWB = Color.WHITE;



    //定义颜色值
    private final int Color_Blue =  Color.BLUE;
    private final int Color_White =  Color.WHITE;
    private final int COLOR_CCT_END=Color.YELLOW;  //CCT色环结束颜色
    private final int COLOR_WB_START=Color.WHITE;  //WB色环起始颜色


    /**
     * First and last stops are both red, so the sweep closes without a seam; RGB style uses this
     * array only when HSV is off.
     */
    private final int[] COLOR_RGB = new int[]{  //RGB色环颜色(红) ，和相应的角度不相关
            Color.RED, Color.MAGENTA, Color.BLUE,
            Color.CYAN, Color.GREEN, Color.YELLOW,
            Color.RED
    };

    /**
     * With two stops getRingColor blends across the whole circle: the last stop at 0° and the
     * first one as the angle nears 360°.
     */
    private final int[] COLOR_CCT = new int[]{  //CCT色环颜色 ，和相应的角度不相关
            COLOR_WB_START, COLOR_CCT_END,
    };

    private final int[] COLOR_WB = new int[]{  //WB色环颜色 ，和相应的角度不相关
            COLOR_WB_START, Color.BLACK,
    };


    private Paint wheelPaint;                       //色彩中心盘画笔
    private Paint wheelRingPaint;                   //色彩中心盘外圈画笔
    private Paint wheelPickerPaint;                 //色彩中心盘锚点画笔
    private Paint wheelPickerRingPaint;             //色彩中心盘锚点环画笔

    private Paint ringPaint;                        //彩色环画笔
    private Paint ringPickerPaint;                  //圆环锚点画笔
    private Paint ringPickerRingPaint;              //圆环锚点环画笔

    private Matrix ringPickerMatrix;                //圆环锚点矩阵，用于旋转位置
    private PointF curPoint = new PointF();         //记录手指滑动点的位置

    private PointF wheelPickerPoint;            //色彩中心盘锚点位置
    private PointF ringPickerPoint;             //彩色环锚点位置

    private RectF wheelRect;                    //色彩中心盘位置

    private RectF ringRect;                     //修改后彩色环位置



    /**
     * Per-style record of the last pick: the colour, the angle in degrees counterclockwise from
     * the right, and the saturation, which is the distance from the centre as a fraction of
     * wheelRadius (0 at the centre, 1 on the rim). setColorByInt turns Degree and Saturation back
     * into anchor positions.
     */
    public static class ColorStyleBean {
        public ColorStyle ColorStyle;
        public int Color;
        public float Degree;
        public float Saturation;  //色彩SaturationValue对应选择点，可用于控制中心取样点半径

        public ColorStyleBean() {
        }

        public ColorStyleBean(ColorStyle colorStyle, int color, float degree, float saturation) {
            Color = color;
            Degree = degree;
            Saturation = saturation;
            ColorStyle = colorStyle;
        }

        @Override
        public String toString() {
            return ColorStyle.name() + "___ " + new MyColor(Color).toString() + ", Degree= " + (int) Degree + ", Saturation= " + Saturation;
        }
    }


    /**
     * onColorChanged fires during a drag and onColorSelected once on release. The bean passed to
     * onColorSelected is looked up by the current style name and can be null.
     */
    public interface Listener {
        void onColorChanged(ColorWheelPicker picker, int color);

        void onColorSelected(ColorWheelPicker picker, int color, ColorStyleBean bean);
    }

    private Listener mListener = null;

    /**
     * Replaces the per-style state with the caller's map, which from then on is read and written
     * directly by this view; null is ignored. The stored angles take effect on the next
     * setColorByInt.
     */
    public void setColorStyleMap(Map<String, ColorStyleBean> colorStyleMap) {
        if (colorStyleMap == null) return;
        if (mColorStyleMap == null) mColorStyleMap = new HashMap<>();
        synchronized (mColorStyleMap) {
            mColorStyleMap = colorStyleMap;
        }
    }

    /**
     * Builds the default for the current mColorStyle, not for a parameter. RGB starts at red and
     * 0°, CCT at the yellow end and 5°, WB at white and 355°, all at saturation 1; each angle sits
     * just inside the end of the two-stop sweep that has that colour.
     */
    private ColorStyleBean buildColorStyleBean() {
        if (mColorStyle == ColorStyle.RGB)
            return new ColorStyleBean(ColorStyle.RGB, Color.RED, 0, 1);
        else if (mColorStyle == ColorStyle.CCT)
            return new ColorStyleBean(ColorStyle.CCT, COLOR_CCT_END, 5, 1);
        else if (mColorStyle == ColorStyle.WB)
            return new ColorStyleBean(ColorStyle.WB, COLOR_WB_START, 355, 1);
        else
            return null;
    }

    /**
     * Creates a missing entry with buildColorStyleBean, which follows mColorStyle, and then
     * overwrites every field, so the stored values are always the arguments whatever the default
     * was.
     */
    private ColorStyleBean RefreshColorStyleInfo(ColorStyle colorStyle, int color, float degree, float saturation) {
        if (mColorStyleMap == null)
            mColorStyleMap = new HashMap<>();

        ColorStyleBean bean = mColorStyleMap.get(colorStyle.name());
        if (bean == null) {
            bean = buildColorStyleBean();
            mColorStyleMap.put(colorStyle.name(), bean);
        }
        bean.ColorStyle = colorStyle;
        bean.Color = color;
        bean.Degree = degree;
        bean.Saturation = saturation;
        return bean;
    }

    //是否显示预览
    public void ShowRingPreview(boolean isShow) {
        previewShow = isShow;
    }

    //获取当前角度
    public float getDegree() {
        return mDegree;
    }

    public int getColor() {
        return curColor;
    }


    /**
     * Scales by the display density and truncates, e.g. 60 dp at density 3.0 gives 180 px.
     */
    public int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    //按比例取两值之间的插值
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    public ColorWheelPicker(Context context) {
        this(context, null);
    }

    public ColorWheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Sets the dp defaults first because getAttrSet uses them as fallbacks; getAttrSet has to run
     * last because it also configures the paints created here.
     */
    public ColorWheelPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mColorArray = COLOR_RGB;

        //默认尺寸
        wheelRadius_init = wheelRadius = dp2px(60);
        wheelPickerRingWidth = dp2px(2);
        ringRadius = dp2px(100);
        ringWidth_init = ringWidth = dp2px(20);
        ringPickerRingWidth = dp2px(2);
        // The ring anchor defaults to half the ring width and the touch band to one full ring
        // width; getAttrSet may override both.
        ringPickerRadius = ringWidth / 2;
        ringPickerPadding = ringWidth;

        mContext = context;

        //轮子样式
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setStyle(Paint.Style.FILL);
        wheelPaint.setStrokeWidth(6);

        wheelRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelRingPaint.setStyle(Paint.Style.STROKE);

        wheelPickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPickerPaint.setStyle(Paint.Style.FILL);
        wheelPickerPaint.setStrokeWidth(6);

        wheelPickerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPickerRingPaint.setStyle(Paint.Style.STROKE);



        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);

        ringPickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPickerPaint.setStyle(Paint.Style.FILL);
        ringPickerPaint.setStrokeWidth(6);

        ringPickerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPickerRingPaint.setStyle(Paint.Style.STROKE);


        wheelPickerPoint = new PointF();
        ringPickerPoint = new PointF();

        ringPickerMatrix = new Matrix();


        wheelRect = new RectF();
        ringRect = new RectF();

        getAttrSet(context, attrs);
    }

    /**
     * Reads every XML attribute with the current field as the default, so a missing attribute
     * keeps the constructor's value; it then sets stroke widths and colours on the paints. A
     * colour of 0 throughout means "not configured" and makes the draw code follow the current
     * colour or a style colour instead.
     */
    private void getAttrSet(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorWheelPicker);

        //中心盘自定义宽高
        wheelRadius_init = wheelRadius = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_WheelRadius, wheelRadius);
        previewShow = typedArray.getBoolean(R.styleable.ColorWheelPicker_PreviewShow, previewShow);
        previewRadius = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_PreviewRadius, previewRadius);   //预览半径


        wheelRingWidth_init=wheelRingWidth = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_WheelRingWidth, wheelRingWidth);  //外圈宽度
        // The outer ring's stroke is centred half its width beyond the wheel edge, so its inner
        // edge meets the rim. Example: radius 180 and width 12 centre the stroke at 186, covering
        // 180 to 192.
        wheelRingRadius = wheelRadius_init + wheelRingWidth_init / 2;
        wheelRingColor = typedArray.getColor(R.styleable.ColorWheelPicker_WheelRingColor, wheelRingColor);


        //中心盘锚点自定义
        wheelPickerColor = typedArray.getColor(R.styleable.ColorWheelPicker_WheelPickerColor, wheelPickerColor);  //轮子圆点颜色
        wheelPickerRadius = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_WheelPickerRadius, wheelPickerRadius);   //轮子圆点半径
        wheelPickerRingColor = typedArray.getColor(R.styleable.ColorWheelPicker_WheelPickerRingColor, wheelPickerRingColor);
        wheelPickerRingWidth = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_WheelPickerRingWidth, wheelPickerRingWidth);


        //外环自定义宽高
        ringWidth = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_RingWidth, ringWidth);
        ringWidth_init=ringWidth;
        ringRadius = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_RingRadius, ringRadius);   //外环半径
        // Only an explicit 0 in XML reaches this; the replacement puts the ring's inner edge 30 dp
        // outside the wheel.
        if (ringRadius == 0)
            ringRadius = wheelRadius + ringWidth / 2 + dp2px(30);

        //圆环锚点自定义
        ringPickerColor = typedArray.getColor(R.styleable.ColorWheelPicker_RingPickerColor, ringPickerColor);  //Ring圆点颜色
        ringPickerPadding = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_RingPickerPadding, ringPickerPadding);   //锚点距离圈的外扩宽度
        // The touch band must be at least one ring width, so a smaller padding from XML is raised
        // to ringWidth.
        if (ringPickerPadding < ringWidth)
            ringPickerPadding = ringWidth;   //锚点距离圈的外扩宽度不得小于大圈宽度
        ringPickerRadius = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_RingPickerRadius, ringPickerRadius);   //Ring圆点半径
        if (ringPickerRadius == 0)
            ringPickerRadius = ringWidth / 2;   //Ring圆点半径为0时使用预设值
        ringPickerRingWidth = (int) typedArray.getDimension(R.styleable.ColorWheelPicker_RingPickerRingWidth, ringPickerRingWidth);
        ringPickerRingColor = typedArray.getColor(R.styleable.ColorWheelPicker_RingPickerRingColor, ringPickerRingColor);


        //记录预定义的样式
        mPickerStyleIndex = typedArray.getInt(R.styleable.ColorWheelPicker_PickerStyle, 0);
        mColorStyleIndex = typedArray.getInt(R.styleable.ColorWheelPicker_ColorStyle, 0);

        //锚点背景
        Drawable wheelPickerDraw = typedArray.getDrawable(R.styleable.ColorWheelPicker_WheelPickerBgDraw);
        if (wheelPickerDraw != null) {          //如果有的话,用自定义背景
            if (wheelPickerDraw instanceof BitmapDrawable)
                wheelPickerBitmap = ((BitmapDrawable) wheelPickerDraw).getBitmap();
            else
                wheelPickerBitmap = null;
        } else {
            wheelPickerBitmap = null;
        }
        if (wheelPickerBitmap == null) {
            int pickerBgId = typedArray.getResourceId(R.styleable.ColorWheelPicker_WheelPickerBgResources, -999);
            if (pickerBgId != -999) {
                wheelPickerBitmap = BitmapFactory.decodeResource(getContext().getResources(), pickerBgId);
            } else {
                wheelPickerBitmap = null;
            }
        }


        //锚点背景
        Drawable ringPickerDraw = typedArray.getDrawable(R.styleable.ColorWheelPicker_RingPickerBgDraw);
        if (ringPickerDraw != null) {          //如果有的话,用自定义背景
            if (ringPickerDraw instanceof BitmapDrawable)
                ringPickerBitmap = ((BitmapDrawable) ringPickerDraw).getBitmap();
            else
                ringPickerBitmap = null;
        } else {
            ringPickerBitmap = null;
        }
        if (ringPickerBitmap == null) {
            int pickerBgId = typedArray.getResourceId(R.styleable.ColorWheelPicker_RingPickerBgResources, -999);
            if (pickerBgId != -999) {
                ringPickerBitmap = BitmapFactory.decodeResource(getContext().getResources(), pickerBgId);
            } else {
                ringPickerBitmap = null;
            }
        }

        //获取背景位图实际尺寸
        if (ringPickerBitmap != null)
            ringPickerBitmapSize = Math.max(ringPickerBitmap.getWidth(), ringPickerBitmap.getHeight());


        // The TypedArray must not be read after recycle; everything below uses the fields copied
        // above.
        typedArray.recycle();


        wheelRingPaint.setStrokeWidth(wheelRingWidth);
        // With no ring colour configured the preview ring starts in curColor; onDraw sets this
        // colour again on every frame.
        wheelRingPaint.setColor(wheelRingColor==0?curColor:wheelRingColor);

        ringPaint.setStrokeWidth(ringWidth);


        // mColorStyle still holds its RGB default here, so both anchor rings start white unless
        // their colour attributes are set.
        int colorOfWheelPickerRing=mColorStyle == ColorStyle.RGB?Color_White:Color_Blue ;  //记录本色彩样式,用于初始化设置
        wheelPickerRingPaint.setStrokeWidth(wheelPickerRingWidth);
        wheelPickerRingPaint.setColor(wheelPickerRingColor == 0 ? colorOfWheelPickerRing : wheelPickerRingColor);


        ringPickerRingPaint.setStrokeWidth(ringPickerRingWidth);
        ringPickerRingPaint.setColor(ringPickerRingColor == 0 ? colorOfWheelPickerRing : ringPickerRingColor);

    }




    //保存当前选择的颜色信息
    public void SaveColorBeforeColorStyleChanged() {
        if (mColorStyle == ColorStyle.RGB)
            lastColorRGB = curColor;
        else if (mColorStyle == ColorStyle.CCT)
            lastColorCCT = curColor;
        else if (mColorStyle == ColorStyle.WB)
            lastColorWB = curColor;
    }

    //色彩设置部分--------------------------------------------------------------------------------------------------


    //指定切换色彩类型,若尚未测量完成,颜色待测量完成后再设置
    public void SetColorStyle(int colorStyleIndex, int nowColor) {
        mColorStyleIndex = colorStyleIndex;
        ColorStyleHaveNotSet = false;
        if (colorStyleIndex == 1)
            mColorStyle = ColorStyle.CCT;
        else if (colorStyleIndex == 2)
            mColorStyle = ColorStyle.WB;
        else
            mColorStyle = ColorStyle.RGB;
        SetColorStyle(nowColor);
    }

    //指定切换色彩类型,若尚未测量完成,颜色待测量完成后再设置
    public void SetColorStyle(ColorStyle colorStyle, int nowColor) {
        mColorStyle = colorStyle;
        if (mColorStyle == ColorStyle.RGB)
            mColorStyleIndex = 0;
        else if (mColorStyle == ColorStyle.CCT)
            mColorStyleIndex = 1;
        else if (mColorStyle == ColorStyle.WB)
            mColorStyleIndex = 2;
        SetColorStyle(nowColor);
    }

    /**
     * Switches the gradient stops and anchor paints to mColorStyle, fetches or builds the
     * background bitmaps, then moves the anchors to nowColor. A nowColor of 0 is replaced by the
     * last colour saved for the style.
     */
    public void SetColorStyle(int nowColor) {
        if (mColorStyle == ColorStyle.RGB) {
            mColorArray = IsHSVEnable ? getRGBColors() : COLOR_RGB;
            nowColor = nowColor == 0 ? lastColorRGB : nowColor;
            // These paint colours only hold until the next frame: drawWheelPicker and
            // drawRingPicker set the fill and ring colours again on every draw.
            ringPickerPaint.setColor(ringPickerColor == 0 ? nowColor : ringPickerColor);
            ringPickerRingPaint.setColor(ringPickerRingColor == 0 ? Color_White : ringPickerRingColor);
            wheelPickerPaint.setColor(wheelPickerColor == 0 ? nowColor : wheelPickerColor);
            wheelPickerRingPaint.setColor(wheelPickerRingColor == 0 ? Color_White : wheelPickerRingColor);
            mColorStyleIndex = 0;
        } else if (mColorStyle == ColorStyle.CCT) {
            mColorArray = COLOR_CCT;
            nowColor = nowColor == 0 ? lastColorCCT : nowColor;
            ringPickerPaint.setColor(ringPickerColor == 0 ? nowColor : Color_Blue);
            ringPickerRingPaint.setColor(ringPickerRingColor == 0 ? Color_Blue : ringPickerRingColor);
            wheelPickerPaint.setColor(wheelPickerColor == 0 ? nowColor : Color_Blue);
            wheelPickerRingPaint.setColor(wheelPickerRingColor == 0 ? Color_Blue : wheelPickerRingColor);
            mColorStyleIndex = 1;
        } else if (mColorStyle == ColorStyle.WB) {
            mColorArray = COLOR_WB;
            nowColor = nowColor == 0 ? lastColorWB : nowColor;
            ringPickerPaint.setColor(ringPickerColor == 0 ? nowColor : Color_Blue);
            ringPickerRingPaint.setColor(ringPickerRingColor == 0 ? Color_Blue : ringPickerRingColor);
            wheelPickerPaint.setColor(wheelPickerColor == 0 ? nowColor : Color_Blue);
            wheelPickerRingPaint.setColor(wheelPickerRingColor == 0 ? Color_Blue : wheelPickerRingColor);
            mColorStyleIndex = 2;
        }

        // The wheel key includes the picker style index and radius, e.g. "Wheel_CCT_2_180",
        // because WHEEL style enlarges the wheel; the ring key is only the style name plus "_".
        if (wheelRadius > 0) {
            String indexStr = "_" + String.valueOf(mPickerStyleIndex) + "_" + String.valueOf(wheelRadius);
            if (mColorStyleIndex == 1) {
                wheelBitmap = getPickerBgBitmaps(true, WHEEL_CCT, indexStr);
            } else if (mColorStyleIndex == 2) {
                wheelBitmap = getPickerBgBitmaps(true, WHEEL_WB, indexStr);
            } else {
                wheelBitmap = getPickerBgBitmaps(true, WHEEL_RGB, indexStr);
            }
        }

        if (ringWidth > 0) {
            String indexStr = "_";
            if (mColorStyleIndex == 1) {
                ringBitmap = getPickerBgBitmaps(false, RING_CCT, indexStr);
            } else if (mColorStyleIndex == 2) {
                ringBitmap = getPickerBgBitmaps(false, RING_WB, indexStr);
            } else {
                ringBitmap = getPickerBgBitmaps(false, RING_RGB, indexStr);
            }
        }




        //如果已经测量完成，直接设置色彩
        if(IsPickerOk)
            setColorByInt(nowColor);
        else{   //如果尚未测量完成，延时处理
            // Removes any earlier pending task, and anything else posted to this handler, so only
            // the latest colour requested is applied once measured.
            handler.removeCallbacksAndMessages(null);
            MyLogUtil.e("【Test", " === SetColorStyle: DelaySetColor=" + new MyColor(nowColor).toString());
            final int finalColor = nowColor;
            pendingColorTask = new Runnable() {
                @Override
                public void run() {
                    // Posts itself again every 200 ms until onMeasure has set IsPickerOk. It
                    // clears pendingColorTask only while that field still points to this task, so
                    // a newer request is kept.
                    if (IsPickerOk) {
                        if (pendingColorTask == this) pendingColorTask = null;
                        MyLogUtil.e("【Test", " === SetColorStyle: BeginSetColor=" + new MyColor(finalColor).toString());
                        setColorByInt(finalColor);
                    } else {
                        handler.postDelayed(this, 200);
                    }
                }
            };
            handler.postDelayed(pendingColorTask, 200);
        }
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingColorTask != null) {
            handler.removeCallbacks(pendingColorTask);
            handler.postDelayed(pendingColorTask, 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every pending post, including pendingColorTask, but keeps the field so a later
        // attach can post it again.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Also clears PickerStyleHaveNotSet, so the first onMeasure keeps this style.
     */
    public void SetPickerStyle(int index) {
        PickerStyleHaveNotSet =false;
        mPickerStyleIndex=index;
        if (index == 1)
            mPickerStyle = PickerStyle.WHEEL;
        else if (index == 2)
            mPickerStyle = PickerStyle.WHEEL_RING;
        else
            mPickerStyle = PickerStyle.RING;
        SetPickerStyle();
    }

    /**
     * Keeps the index in step with the enum but leaves PickerStyleHaveNotSet alone, so the first
     * onMeasure applies this same style again through the int overload.
     */
    public void SetPickerStyle(PickerStyle style) {
        mPickerStyle = style;
        if (mPickerStyle == PickerStyle.WHEEL)
            mPickerStyleIndex = 1;
        else if (mPickerStyle == PickerStyle.WHEEL_RING)
            mPickerStyleIndex = 2;
        else if (mPickerStyle == PickerStyle.RING)
            mPickerStyleIndex = 0;
        else
            mPickerStyleIndex = 0;
        SetPickerStyle();
    }

    /**
     * Resizes the wheel and ring for mPickerStyle, fetches matching bitmaps and, once measured,
     * moves the anchors for curColor to the new radii. ringWidth switches between 0 and
     * ringWidth_init; ringRadius is left as it is.
     */
    private void SetPickerStyle() {
        if (mPickerStyle == PickerStyle.WHEEL_RING) {
            // Both parts visible: the wheel goes back to its configured radius and the ring to its
            // configured width.
            WheelRadiusChanged(wheelRadius_init);
            ringWidth = ringWidth_init;
        } else if (mPickerStyle == PickerStyle.WHEEL) {
            // In WHEEL style the wheel grows to the ring's outer edge, minus its own outer ring
            // width. Example: ringRadius 300, ringWidth_init 60 and wheelRingWidth_init 10 give a
            // wheel radius of 320.
            WheelRadiusChanged(ringRadius + ringWidth_init / 2 - wheelRingWidth_init);
            ringWidth = 0;
        } else if (mPickerStyle == PickerStyle.RING) {
            // RING style hides the wheel; WheelRadiusChanged turns its outer ring into the preview
            // disc or hides it.
            WheelRadiusChanged(0);
            ringWidth = ringWidth_init;
        }

        if (wheelRadius > 0) {
            String indexStr = "_" + String.valueOf(mPickerStyleIndex) + "_" + String.valueOf(wheelRadius);
            if (mColorStyleIndex == 1) {
                wheelBitmap = getPickerBgBitmaps(true, WHEEL_CCT, indexStr);
            } else if (mColorStyleIndex == 2) {
                wheelBitmap = getPickerBgBitmaps(true, WHEEL_WB, indexStr);
            } else {
                wheelBitmap = getPickerBgBitmaps(true, WHEEL_RGB, indexStr);
            }
        }

        if (ringWidth > 0) {
            String indexStr = "_";
            if (mColorStyleIndex == 1) {
                ringBitmap = getPickerBgBitmaps(false, RING_CCT, indexStr);
            } else if (mColorStyleIndex == 2) {
                ringBitmap = getPickerBgBitmaps(false, RING_WB, indexStr);
            } else {
                ringBitmap = getPickerBgBitmaps(false, RING_RGB, indexStr);
            }
        }


        //如果已经测量完成，直接设置色彩
        if(IsPickerOk)
            setColorByInt(curColor);
    }

    /**
     * Returns the cached bitmap for styleKey + indexStr, building it when there is no entry or it
     * has been collected. As a side effect it sets mColorArray to the stops for styleKey, which
     * getRingColor uses afterwards. The wheel bitmap is 2 × wheelRadius square; the ring bitmap is
     * 2 × ringRadius + ringWidth square, e.g. 660 px for radius 300 and width 60.
     */
    private Bitmap getPickerBgBitmaps(boolean IsWheel, String styleKey, String indexStr) {
        if (WHEEL_CCT.equals(styleKey) || RING_CCT.equals(styleKey))
            mColorArray = COLOR_CCT;
        else if (WHEEL_WB.equals(styleKey) || RING_WB.equals(styleKey))
            mColorArray = COLOR_WB;
        else
            mColorArray = IsHSVEnable ? getRGBColors() : COLOR_RGB;

        if (IsWheel) {
            WeakReference<Bitmap> wr = mRefBitmaps.get(styleKey + indexStr);
            Bitmap bitmap = wr == null ? null : wr.get();
            if (null == bitmap) {
                bitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2, mColorArray);
                mRefBitmaps.put(styleKey + indexStr, new WeakReference<>(bitmap));
            }
            return bitmap;
        } else {
            WeakReference<Bitmap> wr = mRefBitmaps.get(styleKey + indexStr);
            Bitmap bitmap = wr == null ? null : wr.get();
            if (null == bitmap) {
                bitmap = createRingBitmap(ringRadius * 2 + ringWidth, ringRadius * 2 + ringWidth, mColorArray);
                mRefBitmaps.put(styleKey + indexStr, new WeakReference<>(bitmap));
            }
            return bitmap;
        }
    }

    //修改WheelPicker半径值
    private void WheelRadiusChanged(int radius) {
        if (radius == wheelRadius) return;
        wheelRadius = radius;


        if (wheelRadius == 0) {
            if (previewRadius == 0) {
                wheelRingWidth = 0;
                wheelRingPaint.setStrokeWidth(0);
                wheelRingRadius = 0;
            } else {
                wheelRingWidth = previewRadius;
                wheelRingPaint.setStrokeWidth(wheelRingWidth);
                wheelRingRadius = previewRadius / 2;
            }
        } else {
            wheelRingWidth = wheelRingWidth_init;
            wheelRingPaint.setStrokeWidth(wheelRingWidth);
            wheelRingRadius = (wheelRadius + wheelRingWidth / 2);
        }

        // onDraw uses only left and top to place the wheel bitmap; onMeasure recomputes both once
        // the centre is known.
        wheelRect.left = centerX - wheelRadius;
        wheelRect.top = centerY - wheelRadius;
    }

    private int getColorAtPoint(PointF pointF) {
        float dx = pointF.x - centerX;
        float dy = pointF.y - centerY;
        double xySq = Math.sqrt(dx * dx + dy * dy);

        float degree = (float) getAngleBaseX(curPoint);     //取样点的角度

        if (mPickerStyle == PickerStyle.RING) {
            if ((ringRadius - ringWidth / 2 < xySq) && (xySq < ringRadius + ringWidth / 2)) {   //如果在圈内 ，返回取样点Color
                return getRingColor(mColorArray, degree);
            } else {     //在圈外,直接返回当前Color

                return curColor;
            }
        } else if (mPickerStyle == PickerStyle.WHEEL_RING || mPickerStyle == PickerStyle.WHEEL) {
            if (xySq <= wheelRadius) {   //中心取色板取样点

                double degreeSaturation = xySq / wheelRadius;
                return getWheelColor(mColorArray, degree, degreeSaturation);
            } else {     //如果在圆盘外,直接返回当前Color

                return curColor;
            }
        }

        return curColor;
    }

    /**
     * Blends the gradient colour at this angle with white: each channel becomes channel × s + (1 −
     * s) × 255, both parts truncated. Example: red at s = 0.5 gives blank = 127 and red = 127 +
     * 127 = 254, so (254, 127, 127); s = 1 gives the pure edge colour and s = 0 white.
     */
    private int getWheelColor(int[] colorRgb, float degree, double degreeSaturation) {
        int edgeColor = getRingColor(colorRgb, degree);
        int r = Color.red(edgeColor);
        int g = Color.green(edgeColor);
        int b = Color.blue(edgeColor);

        //白色所占的分量
        int blank = (int) ((1 - degreeSaturation) * 255);

        //最终颜色 = 取色点RGB*饱和度 + 白色分量
        r = (int) (r * degreeSaturation) + blank;
        g = (int) (g * degreeSaturation) + blank;
        b = (int) (b * degreeSaturation) + blank;


        return Color.argb(255, r, g, b);
    }

    /**
     * Reproduces the SweepGradient colour at a counterclockwise angle. SweepGradient runs
     * clockwise from the first stop, so the index counts back from the last stop and the fraction
     * p blends towards the previous one. Example with the 7-stop RGB array: 90° gives unit 1.5, i
     * = 1, p = 0.5, index 6 − 1 = 5, so halfway from yellow to green.
     */
    private int getRingColor(int[] mColorArray, float degree) {


        float unit = (float) degree * (mColorArray.length - 1) / 360;

        //选择的颜色值;
        int i = (int) unit;

        //比例;
        float p = unit - i;

        i = mColorArray.length - 1 - i;
        int c0 = mColorArray[i];
        int c1 = mColorArray[i - 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }



    //颜色选择部分-----------------------------------

    //通过颜色值来进行选色
    public synchronized void setColorByInt(int OldColor) {
        if (OldColor == 0)   return;
        MyLogUtil.e("【Test", " === SetColorByInt: ------------------------ NewColor=" + new MyColor(OldColor).toString());
        this.curColor = OldColor;

        if (mColorStyleMap == null) mColorStyleMap = new HashMap<>();
        float degree;
        float saturation;
        double radians;
        synchronized (mColorStyleMap) {
            ColorStyleBean colorStyleBean = mColorStyleMap.get(mColorStyle.name());
            if (colorStyleBean == null) {
                colorStyleBean = buildColorStyleBean();
                mColorStyleMap.put(mColorStyle.name(), colorStyleBean);
            }
            if (mColorStyle == ColorStyle.RGB && IsHSVEnable) {
                float[] hsv = new float[3];
                Color.colorToHSV(curColor, hsv);
                degree = hsv[0];
                saturation = hsv[1];
                radians = Math.toRadians(hsv[0]);
            } else {
                degree = colorStyleBean.Degree;
                radians = Math.toRadians(degree);
                saturation = colorStyleBean.Saturation;
                curColor = colorStyleBean.Color;
            }

            MyLogUtil.e("【Test", " === SetColorByInt: " + mColorStyle.name() + ", Degree=" + (int) degree + ", Saturation= " + saturation);
            MyLogUtil.e("【Test", " === SetColorByInt: " + mColorStyle.name() + ", Color=" + new MyColor(curColor).toString() + ", SetColor=" + new MyColor(OldColor).toString());
        }

        ringPickerMatrix.preRotate(degree, centerX, centerY);            //矩阵旋转至相应的角度degree
        PointF ringPoint = getMapPointByRadians(radians, ringRadius);
        ringPickerPoint.x = ringPoint.x;
        ringPickerPoint.y = ringPoint.y;
        MyLogUtil.e("【Test", " === SetColorByInt: RingPointer:  (" + (int) ringPickerPoint.x + "," + (int) ringPickerPoint.y + ")");



        // The cast truncates the scaled radius; saturation 1 puts the anchor on the rim.
        PointF wheelPoint = getMapPointByRadians(radians, (int)(wheelRadius * saturation));      //根据Picker的外圈的锚点半径改画
        wheelPickerPoint.x = wheelPoint.x;
        wheelPickerPoint.y = wheelPoint.y;
        MyLogUtil.e("【Test", " === SetColorByInt: WheelPointer: (" + (int) wheelPickerPoint.x + "," + (int) wheelPickerPoint.y + ")");

        // curPoint follows the anchor the current style lets the user drag.
        if (mPickerStyle == PickerStyle.RING) {
            curPoint.x = ringPickerPoint.x;
            curPoint.y = ringPickerPoint.y;
        } else {
            curPoint.x = wheelPickerPoint.x;
            curPoint.y = wheelPickerPoint.y;
        }

        MyLogUtil.e("【Test", " === SetColorByInt: -------------------------------------------");

        invalidate();
    }




    //--------------------------------------关于色彩计算内容-------------------------------------------------------------------

    public float getHue(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        //获取色相
        if (max == min) {
            return 0;
        } else {
            if (max == r) {
                return ((g - b) * 60f / (max - min) + 360) % 360;
            } else if (max == g) {
                return ((b - r) * 60f / (max - min) + 120);
            } else {
                return ((r - g) * 60f / (max - min) + 240);
            }
        }
    }

    /**
     * 返回一个由3个浮点值组成的HSV数组，给定颜色（int类型）
     */
    private float[] colorToHSV(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int max = Math.max(r, Math.max(b, g));
        //饱和度
        float s = 1 - 1.0f * Math.min(r, Math.min(b, g)) / max;
        //色相
        float h;
        float v = 1;
        float[] hsv = new float[3];
        int last = mColorArray[mColorArray.length - 1];
        int lr = Color.red(last);
        int lg = Color.green(last);
        int lb = Color.blue(last);
        int index = findMax(lb, lg, lr);
        if (index == 2) {
            int first = Color.red(mColorArray[0]);
            h = (r - first) * 360 / (lr - first);
        } else if (index == 1) {
            int first = Color.green(mColorArray[0]);
            h = (g - first) * 360 / (lg - first);
        } else if (index == 0) {
            int first = Color.blue(mColorArray[0]);
            h = (b - first) * 360 / (lb - first);
        } else {
            h = 0;
        }
        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;
        return hsv;
    }


    private float getAngleOfRingColor(int color) {

        int section = 360 / (mColorArray.length - 1);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int[] arr = new int[3];
        arr[0] = b;
        arr[1] = g;
        arr[2] = r;

        //3个参数中的最小值
        int min = findMin(b, g, r);
        //3个参数中的最大值
        int max = findMax(b, g, r);
        //最大值所在通道满值
        int max_p = 255 << max * 8;
        //中间值层级
        int median;
        //最大值通道满值的不透明颜色
        int error = max_p + Color.BLACK;
        if (max == min) {
            return 90f;
        }
        int rate_index = 0, median_index = 0;
        median = 3 - max - min;
        for (int i = 0; i < mColorArray.length - 2; i++) {
            int cur_rate = mColorArray[i] - error;
            if (cur_rate == 0) {
                rate_index = i;
            }
            if (cur_rate == 255 << median * 8) {
                median_index = i;
            }
        }
        float median_f = arr[median] / 255f;
        int triangle = (int) (median_f * section);
        float angle;
        if (rate_index < median_index) {
            angle = rate_index * section + triangle;
        } else {
            angle = rate_index * section - triangle;
        }
        angle += 90;
        if (angle > 360) {
            angle -= 360;
        }
        return angle;
    }

    /**
     * 通过一组rgb获取饱和度
     */
    private float getSaturation(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        int min = findMin(r, g, b);
        int max = findMax(r, g, b);

        return 1 - 1f * min / max;

    }

    /**
     * Returns the position (0, 1 or 2) of the largest of the first three arguments, not its value;
     * ties go to the later position, e.g. (5, 9, 9) gives 2.
     */
    private int findMax(int... arr) {
        int m = 0;
        if (arr[0] > arr[1] && arr[0] > arr[2]) {
            m = 0;
        } else if (arr[1] > arr[2]) {
            m = 1;
        } else {
            m = 2;
        }
        return m;
    }

    /**
     * Returns the position of the smallest of the first three arguments; ties go to the later
     * position, e.g. (3, 3, 7) gives 1.
     */
    private int findMin(int... arr) {
        int model = 0;
        if (arr[0] < arr[1] && arr[0] < arr[2]) {
            model = 0;
        } else if (arr[1] < arr[2]) {
            model = 1;
        } else {
            model = 2;
        }
        return model;
    }


    /**
     * 建立色彩轮
     */
    private Bitmap createWheelBitmap(int width, int height, int[] mColorArray) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int cx = width / 2;
        int cy = height / 2;

        SweepGradient mSweepGradient = new SweepGradient(cx, cy, mColorArray, null);
        RadialGradient mRadialGradient = new RadialGradient(cx, cy, wheelRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader mComposeShader = new ComposeShader(mSweepGradient, mRadialGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(mComposeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, wheelRadius, wheelPaint);
        return bitmap;
    }

    /**
     * 建立彩色环
     */
    private Bitmap createRingBitmap(int width, int height, int[] mColorArray) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int cx = width / 2;
        int cy = height / 2;

        SweepGradient mSweepGradient = new SweepGradient(cx, cy, mColorArray, null);
        RadialGradient mRadialGradient = new RadialGradient(cx, cy, ringRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader mComposeShader = new ComposeShader(mSweepGradient, mRadialGradient, PorterDuff.Mode.SRC_OVER);

        ringPaint.setShader(mComposeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        return bitmap;
    }

    /**
     * The wanted size is twice the outermost extent: ringRadius plus ringPickerPadding when the
     * ring shows, otherwise the wheel plus the larger of its anchor and outer ring. Example:
     * ringRadius 300 and padding 60 give 720 px. The result is limited by AT_MOST, replaced by
     * EXACTLY and kept for UNSPECIFIED, then the smaller side is used so the view is square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算View尺寸
        int size;
        if (ringWidth > 0) {     //如果存在圆环彩色环
            size = (ringRadius + ringPickerPadding) * 2;
        } else {
            if (wheelRingWidth > 0) {    //如果存在中心盘外环
                size = (wheelRadius + Math.max(wheelPickerRadius + wheelPickerRingWidth, wheelRingWidth)) * 2;
            } else {      //如果这都没有，就随便设置个尺寸
                size = (wheelRadius + wheelPickerRadius + wheelPickerRingWidth) * 2;
            }
        }


        int widthMode = MeasureSpec.getMode(widthMeasureSpec);          //处理宽测量模式和大小
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);        //处理高测量模式和大小
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        //默认使用计算出的尺寸，没有指定测量模式时保持不变
        int chooseWidth = size;
        int chooseHeight = size;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:       //wrap_content
                chooseWidth = Math.min(chooseWidth, widthSize);
                break;
            case MeasureSpec.EXACTLY:       //match_parent
                chooseWidth = widthSize;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:       //wrap_content
                chooseHeight = Math.min(chooseHeight, heightSize);
                break;
            case MeasureSpec.EXACTLY:       //match_parent
                chooseHeight = heightSize;
                break;
        }

        size = Math.min(chooseWidth, chooseHeight);     //设置正方形的View

        //保存测量的尺寸
        setMeasuredDimension(size, size);

        //设置屏幕中心
        centerX = size / 2;
        centerY = size / 2;

        // Each measure pass puts curPoint back at the centre; setColorByInt, called on the first
        // pass, moves it to an anchor.
        curPoint.x = centerX;
        curPoint.y = centerY;


        //如果尚未初始化完成
        if (!IsPickerOk) {
            MyLogUtil.e("【Test", " === SetMeasure: 测量完成： CenterX= " + centerX + ", CenterY= " + centerY);
            // Picker style goes first while IsPickerOk is still false, so it does not place
            // anchors yet; setting IsPickerOk before SetColorStyle lets that call place the
            // anchors directly instead of posting a delayed task.
            if(PickerStyleHaveNotSet)
                SetPickerStyle(mPickerStyleIndex);

            IsPickerOk = true;
            if(ColorStyleHaveNotSet)
                SetColorStyle(mColorStyleIndex,curColor);
        }


        //决定wheelRect的大小
        wheelRect.left = centerX - wheelRadius;
        wheelRect.top = centerY - wheelRadius;


        //决定ringRect的大小
        ringRect.left = centerX - ringRadius - ringWidth / 2;
        ringRect.top = centerY - ringRadius - ringWidth / 2;
    }

    /**
     * Static, so shared by every ColorWheelPicker instance; holds the colour at ACTION_DOWN for
     * comparison on move and release.
     */
    private static int colorTmp;//按下时的颜色
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                colorTmp = curColor;
                float moveX = event.getX();
                float moveY = event.getY();
                // Each updater returns early for points outside its own zone; the ring one runs
                // second, so its colour stands where both zones accept a point.
                updateWheelPicker(moveX, moveY);
                updateRingPicker(moveX, moveY);
                //继续按移动处理

            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                updateWheelPicker(moveX, moveY);
                updateRingPicker(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
                // onColorSelected fires only when the colour at release differs from the one at
                // ACTION_DOWN; ACTION_UP returns here and never reaches the onColorChanged call
                // below.
                if (colorTmp != curColor) {
                    if (mListener != null) {
                        ColorStyleBean colorStyleBean = null;
                        if (mColorStyleMap != null)
                            colorStyleBean = mColorStyleMap.get(mColorStyle.name());
                        mListener.onColorSelected(this, curColor, colorStyleBean);     //弹起后，再更新色彩选择的回调
                    }
                }
                return super.onTouchEvent(event);
            // Any other action, ACTION_CANCEL included, is consumed without a callback.
            default:
                return true;
        }


        // Compares with the colour at ACTION_DOWN, not the previous event, so once the colour has
        // changed every later move reports it again even if it stays the same.
        if (colorTmp != curColor) {
            if (mListener != null) {
                mListener.onColorChanged(this, curColor);     //移动中实时更新色彩选择的回调
            }
        }

        return true;
    }


    /**
     * Accepts touches up to wheelPickerRadius beyond the rim; between the rim and that limit the
     * colour and the anchor are clamped to the rim. Saturation is distance / wheelRadius, e.g. 90
     * px out on a 180 px wheel gives 0.5, a half blend with white. The ring anchor is moved to the
     * same angle on the ring.
     */
    private void updateWheelPicker(float moveX, float moveY) {    //设置WheelPicker的方法
        if (wheelRadius <= 0) return;
        if (mPickerStyle == PickerStyle.RING) return;


        float dxPoint = moveX - centerX;
        float dyPoint = moveY - centerY;
        double xy = Math.sqrt(dxPoint * dxPoint + dyPoint * dyPoint);



        if (xy > wheelRadius + wheelPickerRadius) return;    //超过Picker外圈,不处理

        double degreeSaturation = xy / wheelRadius;      //触摸点在中心色彩盘点，记录饱和度degreeSaturation
        //角度
        float degree = (float) getAngleBaseX(moveX, moveY);

        //矩阵旋转至相应的角度degree
        ringPickerMatrix.preRotate(degree, centerX, centerY);

        if (xy > wheelRadius) {    //超过中心盘,即超出彩色环锚点的位置，以中心盘模式，直接保存边际上的颜色
            //色彩边际中间点颜色
            curColor = getWheelColor(mColorArray, degree, 1);

            PointF borderPoint = getMapPointByPoint(moveX, moveY, wheelRadius);
            curPoint.x = borderPoint.x;
            curPoint.y = borderPoint.y;
        } else {
            //根据Picker的内圈的Picker的半径改画
            //色彩中间点颜色
            curColor = getWheelColor(mColorArray, degree, degreeSaturation);
            curPoint.x = moveX;
            curPoint.y = moveY;
        }
        wheelPickerPoint.x = curPoint.x;
        wheelPickerPoint.y = curPoint.y;

        // Stored clamped to 1, so setColorByInt never places the wheel anchor beyond the rim.
        RefreshColorStyleInfo(mColorStyle, curColor, degree, (float) Math.min(degreeSaturation, 1));
        MyLogUtil.e(MyLogUtil.TEST, " === updateWheelPicker: " + mColorStyle.name() + "___ " + new MyColor(curColor).toString() + ", Degree=" + (int) degree + ", Saturation= " + degreeSaturation);



        PointF ringPoint = getMapPointByPoint(moveX, moveY, ringRadius);      //根据Picker的外圈的彩色环锚点半径改画
        ringPickerPoint.x = ringPoint.x;
        ringPickerPoint.y = ringPoint.y;

        invalidate();
    }


    /**
     * Accepts only touches in the band ringRadius ± ringPickerPadding and, except in RING style,
     * at least wheelRadius + wheelPickerRadius/2 from the centre; closer points are left to
     * updateWheelPicker. Sets the full-saturation colour at the touch angle, snaps the ring anchor
     * to the ring's centre line and moves the wheel anchor to the wheel rim at the same angle.
     */
    private void updateRingPicker(float moveX, float moveY) {   //设置RingPicker的方法
        if (ringWidth <= 0) return;

        float dxPoint = moveX - centerX;
        float dyPoint = moveY - centerY;
        //点到圆环的间距
        double xy = Math.sqrt(dxPoint * dxPoint + dyPoint * dyPoint);


        //在彩色环之外不进行其它设置
        if (xy < ringRadius - ringPickerPadding || xy > ringRadius + ringPickerPadding)   return;
        if (mPickerStyle != PickerStyle.RING && xy < wheelRadius + wheelPickerRadius / 2)   return;


        //角度
        float degree = (float) getAngleBaseX(moveX, moveY);

        curColor = getRingColor(mColorArray, degree);
        //根据旋转角度发生偏移，所以要调回原来的位置
        ringPickerMatrix.preRotate(degree, centerX, centerY);

        // A ring pick always stores saturation 1, so a later setColorByInt puts the wheel anchor
        // on the rim.
        RefreshColorStyleInfo(mColorStyle, curColor, degree, 1);
        MyLogUtil.e(MyLogUtil.TEST, " === updateRingPicker: " + mColorStyle.name() + ", " + new MyColor(curColor).toString() + ", Degree= " + (int) degree + ", Saturation= " + 1.0F);


        PointF borderPoint = getMapPointByPoint(moveX, moveY, ringRadius);        //根据Picker的外圈的彩色环锚点半径改画
        curPoint.x = borderPoint.x;
        curPoint.y = borderPoint.y;

        ringPickerPoint.x = curPoint.x;
        ringPickerPoint.y = curPoint.y;

        //中心取样点也要跟随
        PointF wheelPoint = getMapPointByPoint(moveX, moveY, wheelRadius);      //根据Picker的外圈的锚点半径改画
        wheelPickerPoint.x = wheelPoint.x;
        wheelPickerPoint.y = wheelPoint.y;

        invalidate();
    }


    private PointF getMapPointByPoint(PointF point, int radius) {
        return getMapPointByPoint(point.x, point.y, radius);

    }

    /**
     * Projects the touch onto a circle of the given radius at the same angle, e.g. a touch 50 px
     * right of the centre with radius 300 gives (centerX + 300, centerY).
     */
    private PointF getMapPointByPoint(float moveX, float moveY, int radius) {
        double radians = getAngleBaseX(moveX, moveY);
        radians = Math.toRadians(radians);      //角度转弧度
        return getMapPointByRadians(radians, radius);
    }

    //通过弧度和半径，获取在圆上的点
    //根据Picker的外圈的彩色环锚点半径改画,返回计算的坐标
    private PointF getMapPointByRadians(double radians, int radius) {
        float x = 0, y = 0;

        if (radians <= Math.PI / 2) {
            x = (float) (centerX + Math.cos(radians) * radius);
        } else if (radians <= Math.PI) {
            double radiansTmp = Math.PI - radians;
            x = (float) (centerX - Math.cos(radiansTmp) * radius);
        } else if (radians <= Math.PI * 1.5) {
            double radiansTmp = radians - Math.PI;
            x = (float) (centerX - Math.cos(radiansTmp) * radius);
        } else if (radians <= Math.PI * 2) {
            double radiansTmp = Math.PI * 2 - radians;
            x = (float) (centerX + Math.cos(radiansTmp) * radius);
        }

        if (radians >= Math.PI)
            y = (float) (centerY + Math.sin((radians - Math.PI)) * radius);
        else
            y = (float) (centerY - Math.sin(radians) * radius);

        return new PointF(x, y);
    }

    /**
     * Degrees counterclockwise from the right with screen y pointing up, from 0 to 360. Points on
     * an axis are handled first so the slope never divides by zero; the centre itself gives 0.
     * Example: 10 px right and 10 px up gives 45; 10 px left and 10 px down gives 225.
     */
    private double getAngleBaseX(float moveX, float moveY) {
        return getAngleBaseX(moveX, moveY, centerX, centerY);
    }

    private double getAngleBaseX(PointF movePoint) {
        return getAngleBaseX(movePoint.x, movePoint.y, centerX, centerY);
    }

    private double getAngleBaseX(PointF movePoint, PointF basePoint) {
        return getAngleBaseX(movePoint.x, movePoint.y, basePoint.x, basePoint.y);
    }

    private double getAngleBaseX(float moveX, float moveY, float centerX, float centerY) {
        double degree;
        float xDValue, yDValue;

        //处理几种特殊情况
        if (moveY == centerY && moveX > centerX) //手指处于x轴的右轴上
            return 0;
        if (moveY == centerY && moveX < centerX)//手指处于x轴左轴上
            return 180;
        if (moveX == centerX && moveY < centerY)//手指处于y轴上轴上
            return 90;
        if (moveX == centerX && moveY > centerY)//手指处于y轴的下轴上
            return 270;

        xDValue = moveX - centerX;    //计算一下触摸点与圆心的x平面距离
        yDValue = moveY - centerY;    //计算一下触摸点与圆心的y平面距离

        degree = (Math.atan(Math.abs(yDValue / xDValue)) / Math.PI) * 180;

        if (moveX > centerX && moveY < centerY)// 第一象限
            return degree;
        if (moveX < centerX && moveY < centerY) // 第二象限
            return 180 - degree;
        if (moveX < centerX && moveY > centerY) // 第三象限
            return degree + 180;
        if (moveX > centerX && moveY > centerY)  // 第四象限
            return 360 - degree;

        return 0;
    }


    /**
     * Draws back to front: the preview or outer ring, the wheel and its anchor, then the ring and
     * its anchor. Anchors are drawn only after the first onMeasure.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        //绘制外圈预览色彩
        if (previewShow && wheelRingWidth > 0) {
            // With the wheel hidden or no ring colour configured, the preview ring shows the
            // current colour.
            wheelRingPaint.setColor(wheelRadius == 0 || wheelRingColor == 0 ? curColor : wheelRingColor);   //中心盘半径为0时外圈显示当前颜色
            canvas.drawCircle(centerX, centerY, wheelRingRadius, wheelRingPaint);
        }

        // Skips the wheel when it is hidden (radius 0 in RING style); the bitmap is 2 ×
        // wheelRadius square, so drawing it at wheelRect's corner centres it.
        if (wheelRadius > 1) {  //绘制中心盘色彩,圈
            canvas.drawBitmap(wheelBitmap, wheelRect.left, wheelRect.top, null);

            if (IsPickerOk) {   //如果已经调整完毕，完成以下部分
                if (wheelPickerBitmap == null)
                    drawWheelPicker(canvas);
                else
                    drawWheelPickerBitmap(canvas);  //绘制WheelPicker位图
            } else {
                MyLogUtil.e("Test_Draw", " === WheelPointer: Picker is not OK =================");
            }
        }

        if (ringWidth > 0) {
            canvas.drawBitmap(ringBitmap, ringRect.left, ringRect.top, null);

            if (IsPickerOk) {   //如果已经调整完毕，完成以下部分
                drawRingPicker(canvas);                 //绘制RingPicker
            } else {
                MyLogUtil.e("Test_Draw", " === WheelPointer: Picker is not OK =================");
            }
        }


    }


    /**
     * The fill follows curColor unless a fixed colour is configured. The ring stroke is centred
     * half its width outside the fill, so its inner edge meets the fill; its colour is white for
     * RGB and blue otherwise unless configured.
     */
    private void drawWheelPicker(Canvas canvas){
        wheelPickerPaint.setColor(wheelPickerColor==0?curColor:wheelPickerColor);
        canvas.drawCircle(wheelPickerPoint.x, wheelPickerPoint.y, wheelPickerRadius, wheelPickerPaint);
        MyLogUtil.e("Test", " === OnDraw: WheelPointer= " + (int) wheelPickerPoint.x + "," + (int) wheelPickerPoint.y + ", Radius= " + wheelPickerRadius + ", Width= " + wheelPickerRingWidth + ", PickerColor=" + new MyColor(wheelPickerPaint.getColor()).toString());

        if(wheelPickerRingWidth>0){    //如果设置了外环，绘制外环
            int colorOfWheelPickerRing=mColorStyle == ColorStyle.RGB?Color_White:Color_Blue ;  //记录本色彩样式
            wheelPickerRingPaint.setColor(wheelPickerRingColor==0?colorOfWheelPickerRing:wheelPickerRingColor);
            canvas.drawCircle(wheelPickerPoint.x, wheelPickerPoint.y, wheelPickerRadius + wheelPickerRingWidth / 2, wheelPickerRingPaint);     //绘制锚点外圈
        }
    }

    /**
     * Same scheme as drawWheelPicker, at ringPickerPoint with the ring anchor's radius, colours
     * and ring width.
     */
    private void drawRingPicker(Canvas canvas){
        ringPickerPaint.setColor(ringPickerColor==0?curColor:ringPickerColor);
        canvas.drawCircle(ringPickerPoint.x, ringPickerPoint.y, ringPickerRadius, ringPickerPaint);
        MyLogUtil.e("Test", " === OnDraw: RingPointer= " + (int) ringPickerPoint.x + "," + (int) ringPickerPoint.y + ", Radius= " + ringPickerRadius + ", Width= " + ringPickerRingWidth + ", PickerColor=" + new MyColor(ringPickerPaint.getColor()).toString());

        if(ringPickerRingWidth>0){    //如果设置了外环，绘制外环
            int colorOfWheelPickerRing=mColorStyle == ColorStyle.RGB?Color_White:Color_Blue ;  //记录本色彩样式
            ringPickerRingPaint.setColor(ringPickerRingColor==0?colorOfWheelPickerRing:ringPickerRingColor);
            canvas.drawCircle(ringPickerPoint.x, ringPickerPoint.y, ringPickerRadius + ringPickerRingWidth / 2, ringPickerRingPaint);     //绘制锚点外圈
        }
    }

    /**
     * Places the image above the anchor point, centred horizontally, with its bottom a tenth of
     * its height below the point, then paints a disc of curColor near its top. Example: a 60 × 90
     * image at (200, 300) spans 170–230 by 219–309 and gets a disc of radius 20 at (200, 245).
     */
    private void drawWheelPickerBitmap(Canvas canvas) {
        //设置画笔
        int picW = wheelPickerBitmap.getWidth();
        int picH = wheelPickerBitmap.getHeight();

        float tmpY = (picH * 1f / 10f);
        float left = wheelPickerPoint.x - picW / 2f;
        float top = wheelPickerPoint.y - picH + tmpY;

        RectF rectF = new RectF(left, top, left + picW, top + picH);
        wheelPickerPaint.setColor(curColor);
        canvas.drawBitmap(wheelPickerBitmap, null, rectF, null);
        canvas.drawCircle(left + picW / 2f, top + picW / 2f - 4, picW / 3f, wheelPickerPaint);
    }

    /**
     * Puts the image centred on the ring's rightmost point and lets the rotations applied to
     * ringPickerMatrix about the centre carry it round to the anchor angle; the matrix is reset
     * after drawing.
     */
    private void drawRingPickerBitmap(Canvas canvas) {
        if (ringPickerBitmap == null)
            return;

        int picW = ringPickerBitmap.getWidth();
        int picH = ringPickerBitmap.getHeight();

        int left = centerX + ringRadius - picW / 2;
        int top = centerY - picH / 2;

        ringPickerMatrix.preTranslate(left, top);
        canvas.drawBitmap(ringPickerBitmap,ringPickerMatrix,null);
        ringPickerMatrix.reset();
    }

    private void drawRingPickerBitmap_old(Canvas canvas) {
        if (ringPickerBitmap == null)
            return;

        int picW = ringPickerBitmap.getWidth();
        int picH = ringPickerBitmap.getHeight();

        int left = centerX - picW;
        int top = centerY - ringRadius - picH;
        ringPickerPoint.x = left + picW / 2;
        ringPickerPoint.y = top + picH / 2;

        ringPickerMatrix.preTranslate(ringPickerPoint.x, ringPickerPoint.y);
        canvas.drawBitmap(ringPickerBitmap,ringPickerMatrix,null);
        ringPickerMatrix.reset();
    }

    /**
     * Replaces any previous listener; null stops the callbacks.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }


    /**
     * Builds 13 full-saturation hues 30° apart: 360, 330 … 30, then the first again. Read
     * clockwise by SweepGradient, the hue drops as the angle grows, so a counterclockwise angle
     * from getAngleBaseX equals the HSV hue, which setColorByInt relies on. A new array is built
     * on each call.
     */
    private int[] getRGBColors() {
        int[] colors = new int[13];
        float[] hsv = new float[]{0, 1, 1};
        //red
        for (int i = 0; i < colors.length; i++) {
            // % binds tighter than -, so i = 12 gives 360 − 0 = 360; the last slot is overwritten
            // with colors[0] below in any case.
            int angle = 360 - i * 30 % 360;
            hsv[0] = angle;
            colors[i] = Color.HSVToColor(hsv);
        }
        //重置最后一个颜色值
        colors[colors.length - 1] = colors[0];
        return colors;
    }


    /**
     * Returns the hue negated, e.g. green at hue 120 gives −120.
     */
    private float hsvColorToAngle(int curColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(curColor, hsv);
        float degree = -hsv[0];
        return degree;
    }

    /**
     * Reads the colour directly as HSV: the angle counterclockwise from the right is the hue and
     * the distance over wheelRadius, clamped to 0–1, is the saturation, with value 1. Example: 90
     * px straight above the centre with wheelRadius 180 gives hue 90 and saturation 0.5; straight
     * right gives 360.
     */
    private int getColorFromHSV(PointF mCenter) {
        float dx = mCenter.x - centerX;
        float dy = mCenter.y - centerY;
        double xy = Math.sqrt(dx * dx + dy * dy);
        float[] hsv = new float[]{0, 0, 1};
        float mAngle = (float) (Math.atan2(dy, -dx) / Math.PI * 180) + 180;
        hsv[0] = mAngle;
        hsv[1] = Math.max(0, Math.min(1, (float) (xy / wheelRadius)));
        int color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Gives the same image as createWheelBitmap with the 13 HSV stops built here instead of taken
     * from mColorArray; wheelPaint keeps the shader afterwards.
     */
    private Bitmap createColorWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int colorCount = 13;
        int colorAngleStep = 360 / (colorCount - 1);
        int colors[] = new int[colorCount];
        float hsv[] = new float[]{0, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            int angle = 360 - i * colorAngleStep % 360;
            hsv[0] = angle;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[colors.length - 1] = colors[0];

        int cx = width / 2;
        int cy = height / 2;

        SweepGradient mSweepGradient = new SweepGradient(cx, cy, colors, null);
        RadialGradient mRadialGradient = new RadialGradient(cx, cy, wheelRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader mComposeShader = new ComposeShader(mSweepGradient, mRadialGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(mComposeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, wheelRadius, wheelPaint);
        return bitmap;
    }

    /**
     * Ring counterpart of createColorWheelBitmap, stroked with ringPaint at ringRadius; ringPaint
     * keeps the shader afterwards.
     */
    private Bitmap createColorRingBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int colorCount = 13;
        int colorAngleStep = 360 / (colorCount - 1);
        int colors[] = new int[colorCount];
        float hsv[] = new float[]{0, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            int angle = 360 - i * colorAngleStep % 360;
            hsv[0] = angle;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[colors.length - 1] = colors[0];

        int cx = width / 2;
        int cy = height / 2;

        SweepGradient mSweepGradient = new SweepGradient(cx, cy, colors, null);
        RadialGradient mRadialGradient = new RadialGradient(cx, cy, ringRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader mComposeShader = new ComposeShader(mSweepGradient, mRadialGradient, PorterDuff.Mode.SRC_OVER);

        ringPaint.setShader(mComposeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        return bitmap;
    }


    /**
     * Same mapping as getColorFromHSV, returning the HSV triple instead of the packed colour.
     */
    private float[] getHSVColorAtPoint(float px, float py) {
        float dx = px - centerX;
        float dy = py - centerY;
        double xy = Math.sqrt(dx * dx + dy * dy);
        float[] hsv = new float[]{0, 0, 1};
        float mAngle = (float) (Math.atan2(dy, -dx) / Math.PI * 180) + 180;
        hsv[0] = mAngle;
        hsv[1] = Math.max(0, Math.min(1, (float) (xy / wheelRadius)));

        return hsv;
    }


    /**
     * 获取顺时针角度
     */
    public static int getRotationBetweenLines(float centerX, float centerY, float xOuter, float yOuter) {
        double k1 = (double) (centerY - centerY) / (2 * centerX - centerX);
        double k2 = (double) (yOuter - centerY) / (xOuter - centerX);
        double tmpDegree = Math.atan(Math.abs(k1 - k2) / (k1 * k2 + 1)) / Math.PI * 180;

        double rotation = 0;
        if ((xOuter > centerX) && (yOuter < centerY)) {  //第一象限
            rotation = 90 - tmpDegree;
        } else if ((xOuter > centerX) && (yOuter > centerY)) //第二象限
        {
            rotation = 90 + tmpDegree;
        } else if ((xOuter < centerX) && (yOuter > centerY))  //第三象限
        {
            rotation = 180 + 90 - tmpDegree;
        } else if ((xOuter < centerX) && (yOuter < centerY))  //第四象限
        {
            rotation = 360 - 90 + tmpDegree;
        }
        if (xOuter == centerX && yOuter < centerY)    //y轴正方向
        {
            rotation = 0;
        }
        if (xOuter == centerX && yOuter > centerY)    //y轴负方向
        {
            rotation = 180;
        }

        return (int) rotation;
    }


}

/*
 * Shows a centered popup for switching a set of entries on or off together, using a
 * caller-supplied String-to-Boolean map. The popup holds the caller's map by reference. Picking
 * the all-on or all-off radio option rewrites every value in place and hands that same map to the
 * listener's doAction. The turn-on, turn-off and confirm buttons pass the map to onViewClick
 * instead. The title and listener may be set before or after the view is created.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydanor.app.R;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.Map;

public class MyRoomActionPopupView extends  CenterPopupView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private Context mContext;
    private Listener mListener = null;
    private String mTitle;
    private boolean IsHaveLogo = false;
    private TextView tv_title;
    /**
     * This is the caller's own map object, not a copy, so the radio handler's writes are visible
     * to the caller directly.
     */
    private Map< String, Boolean > mMultiSelectMap = null;

    private RadioGroup mActionGroup;

    /**
     * With this constructor no callbacks fire until setListener is called; confirm and cancel
     * still dismiss the popup.
     */
    public MyRoomActionPopupView( Context context, String Title, Map< String, Boolean > MultiSelectMap ) {
        super(context);
        mContext = context;
        mTitle = Title;
        mMultiSelectMap = MultiSelectMap;
    }

    public MyRoomActionPopupView(Context context, String Title, Map< String, Boolean > MultiSelectMap, Listener listener ) {
        super(context);
        mContext = context;
        mTitle = Title;
        mListener = listener;
        mMultiSelectMap = MultiSelectMap;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById( R.id.list_ctrl_layout).setVisibility( VISIBLE );
        // set listener
        findViewById( R.id.action_turn_on ).setOnClickListener( this );
        findViewById( R.id.action_turn_off ).setOnClickListener( this );
        findViewById( R.id.list_confirm ).setOnClickListener( this );
        findViewById( R.id.list_cancel ).setOnClickListener( this );
        // The stored title is applied here because tv_title only exists after creation, so a title
        // passed earlier is not lost.
        tv_title = findViewById( R.id.list_title );
        SetTitle( mTitle );
        mActionGroup = findViewById(R.id.room_operate_actions);
        // The group is cleared before the change listener is attached, so this reset does not
        // trigger doAction.
        mActionGroup.clearCheck();
        mActionGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Before onCreate, tv_title is null, so the title is only stored for later; a null or empty
     * title hides the title view rather than showing blank text.
     */
    public void SetTitle( String str ){
        this.mTitle = str;
        if( tv_title == null ){ return; }
        if( str == null || str.equals("") ){
            tv_title.setVisibility( GONE );
        }else {
            tv_title.setVisibility( VISIBLE );
            tv_title.setText( mTitle );
        }
    }

    public void setListener(Listener listener ) {
        mListener = listener;
    }

    // 单选编辑房间
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checked) {
        // Only the all-on and all-off options act; any other id, such as -1 from a cleared group,
        // is ignored.
        switch (checked){
            case R.id.room_actions_all_on:
                // Every existing key is kept and only its value changes, e.g. {a=false, b=true}
                // becomes {a=true, b=true}.
                for( Map.Entry<String, Boolean> pair : mMultiSelectMap.entrySet() ){
                    mMultiSelectMap.put( pair.getKey(), true );
                }
                if( mListener != null ){
                    mListener.doAction( mMultiSelectMap, true );
                }
                break;
            case R.id.room_actions_all_off:
                for( Map.Entry<String, Boolean> pair : mMultiSelectMap.entrySet() ){
                    mMultiSelectMap.put( pair.getKey(), false );
                }
                if( mListener != null ){
                    mListener.doAction( mMultiSelectMap, false );
                }
                break;
                default:
                    break;
        }
    }

    @Override
    public void onClick(View view) {
        // The turn-on and turn-off buttons report without closing; confirm reports and then
        // closes; cancel closes without reporting.
        switch (view.getId()) {
            case R.id.action_turn_on:
            case R.id.action_turn_off:
                if( mListener != null ){
                    mListener.onViewClick( view, mMultiSelectMap );
                }
                break;
            case R.id.list_confirm:
                if( mListener != null ){
                    mListener.onViewClick( view, mMultiSelectMap );
                }
                dismiss();
                break;
            case R.id.list_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.my_xpopup_center_room;
    }


    /**
     * Of these callbacks, the popup itself calls only onViewClick and doAction.
     */
    public interface Listener {

        void onItemClick( int position );

        void onMultiSelConfirm( Map< String, Boolean > map );

        void onViewClick( View view, Map< String, Boolean > map );

        void doAction( Map< String, Boolean > map, boolean turnOn );
    }

    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class SimpleListener implements Listener {

        @Override
        public void onItemClick(int position) {}

        @Override
        public void onMultiSelConfirm( Map< String, Boolean > map) {}

        @Override
        public void onViewClick( View view, Map< String, Boolean > map) {}

        @Override
        public void doAction(Map<String, Boolean> map, boolean turnOn) {}
    }

}

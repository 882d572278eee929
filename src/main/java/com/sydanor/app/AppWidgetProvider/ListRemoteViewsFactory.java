/*
 * Builds the rows of a collection widget from a device list cached as text and read through
 * MySpUtil. onCreate calls initData, which decodes the cached string, strips a leading byte order
 * mark, turns each entry of the "list" array into a BaseDevInfo in mList, then broadcasts an
 * update and attaches the grid adapter to every NewAppWidget instance. getCount and getViewAt read
 * mList; each row shows the device name, an online or offline marker and a click that carries the
 * row's position. onDataSetChanged is empty, so mList changes only through initData and is emptied
 * by onDestroy.
 */
package com.sydanor.app.AppWidgetProvider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alibaba.fastjson.JSON;
import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Rows in the order of the cached "list" array; the position passed to getViewAt indexes
     * straight into it.
     */
    private ArrayList<BaseDevInfo> mList;
    private Context mContext;

    public ListRemoteViewsFactory(Context context, Intent intent) {
        mList = new ArrayList<BaseDevInfo>();
        mContext = context;
    }

    @Override
    public void onCreate() {
        Log.e("获取缓存几何数据", "onCreate: jinru ");
        initData();
    }
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }
    /**
     * mList is not cleared here, so a second call appends to the rows already held. Any missing or
     * mistyped key throws JSONException, which ends the loop at that record; rows added before it
     * stay, and the widget update steps after the loop are skipped.
     */
    public void initData(){
        String mSmlListData = MySpUtil.GetSmAllPartsListInfo(mContext);
        // The cache holds the JSON object as a quoted, escaped string. It is decoded as a JSON
        // string literal, so "{\"list\":[]}" becomes {"list":[]}.
        // Nothing saved yet: nothing to show.
        if (mSmlListData == null) return;
        // The cast requires the cached text to decode to a string; any other decoded type throws
        // ClassCastException, which the catch below does not handle.
        mSmlListData = (String) JSON.parse(mSmlListData);
        Log.e("获取缓存几何数据", "onCreate:   "+mSmlListData.length() );
        try {
            JSONObject jsobj = new JSONObject(JSONTokener(mSmlListData));
            JSONArray jarry = jsobj.getJSONArray("list");
            for (int i = 0; i < jarry.length(); i++) {
                JSONObject jobj = (JSONObject) jarry.opt(i);
                BaseDevInfo devInfo = new BaseDevInfo();
                devInfo.mDeviceName = jobj.getString("mDeviceName");
                devInfo.IsOnline = jobj.getBoolean("IsOnline");
                devInfo.mDevLogoUrl = jobj.getString("mDevLogoUrl");
                devInfo.mDevModeName = jobj.getString("mDevModeName");
                devInfo.mDevTypeId = jobj.getString("mDevTypeId");
                devInfo.mDevTypeName = jobj.getString("mDevTypeName");
                devInfo.mDeviceId = jobj.getString("mDeviceId");
                devInfo.mDeviceKey = jobj.getString("mDeviceKey");
                devInfo.mDeviceName = jobj.getString("mDeviceName");
                devInfo.mFirmware = jobj.getString("mFirmware");
                devInfo.mModeIconUrl = jobj.getString("mModeIconUrl");
                devInfo.mOnlineUpdateTime = jobj.getString("mOnlineUpdateTime");
                devInfo.mProductId = jobj.getString("mProductId");
                devInfo.mProductType = jobj.getString("mProductType");
                devInfo.mProtocol = jobj.getString("mProtocol");
                devInfo.mRoomId = jobj.getString("mRoomId");
                devInfo.mRoomName = jobj.getString("mRoomName");
                devInfo.mRssi = jobj.getInt("mRssi");
                String mSuportDpIds = jobj.getString("mSuportDpIds");
                // The field must itself hold JSON array text, e.g. "[1,2,20]" parses to the list
                // 1, 2, 20.
                List<Integer> dpList = JSON.parseArray(mSuportDpIds, Integer.class);
                AppletPanel mPaasPanel = new AppletPanel();
                mPaasPanel.mPaasId = jobj.getString("mPaasPanel");
                mList.add(devInfo);
            }
            // Sent before the adapter is attached below, so both the provider's update path and
            // the partial update run on each successful load.
            updateWidget(mContext);
            RemoteViews widgetView = new RemoteViews(mContext.getPackageName(), R.layout.new_app_widget);
            widgetView.setRemoteAdapter(R.id.gridview, new Intent(GlobalApplication.getContext(), ListviewService.class));
            // getAppWidgetIds gives an empty array when no widget is placed, and the partial
            // update then touches nothing.
            final AppWidgetManager manager = AppWidgetManager.getInstance(mContext.getApplicationContext());
            final ComponentName widget = new ComponentName(mContext.getApplicationContext(), NewAppWidget.class);
            // A partial update merges only the adapter setting into each widget's current views,
            // keeping the click template and empty view set in NewAppWidget.
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), widgetView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name; the broadcast has no extras and no target
     * component.
     */
    private void updateWidget(Context mContext) {
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        mContext.sendBroadcast(updateIntent);
    }

    @Override
    public void onDestroy() {
        mList.clear();
    }

    @Override
    public int getCount() {
        // Zero when the cache was empty or parsing failed before the first record was added.
        return mList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        //创建每个item的视图对象，并为其赋值
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.list_widget_item);
        // position must lie in the range from 0 to getCount() minus 1, or get throws
        // IndexOutOfBoundsException.
        rv.setTextViewText(R.id.tv_text, mList.get(position).mDeviceName);
        Log.e("获取缓存几何数据", "getViewAt: 数据填充");
        // Exactly one of the two status labels is visible: an online device hides the offline
        // overlay and label, and an offline one does the reverse.
        if (mList.get(position).IsOnline) {
            rv.setViewVisibility(R.id.rl_off_line, View.GONE);
            rv.setViewVisibility(R.id.tv_off_line, View.GONE);
            rv.setViewVisibility(R.id.tv_on_line, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.rl_off_line, View.VISIBLE);
            rv.setViewVisibility(R.id.tv_off_line, View.VISIBLE);
            rv.setViewVisibility(R.id.tv_on_line, View.GONE);
        }
        Bundle bundle = new Bundle();
        // The row position goes under the ACTION_JUMP_LOGO key; on a click the host merges these
        // extras into the template PendingIntent set on the grid.
        bundle.putInt(NewAppWidget.ACTION_JUMP_LOGO, position);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(bundle);
        fillInIntent.setAction(NewAppWidget.ACTION_REFRESH_MANUAL);
        // Only a tap on iv_open in a row sends the fill-in intent.
        rv.setOnClickFillInIntent(R.id.iv_open, fillInIntent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
       // Returning null lets the host show its default loading view.
       return null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the single row layout built in getViewAt.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // With hasStableIds false, the host does not rely on these position ids across reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Empty, so a data-changed notification reloads nothing; the rows stay as initData left them.
     */
    @Override
    public void onDataSetChanged() {

    }


}

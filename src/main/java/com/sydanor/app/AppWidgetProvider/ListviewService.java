/*
 * Serves the widget grid's adapter; the layouts name this service in setRemoteAdapter, and
 * onGetViewFactory hands the host a new instance of the private inner factory. That inner class
 * shadows the top-level ListRemoteViewsFactory of the same package, so inside this file the name
 * means the inner class. Its flow matches the top-level one: read the cached device list, build
 * BaseDevInfo rows, broadcast an update and attach the adapter to every NewAppWidget instance. It
 * differs in the row click target, ll_title, and in using the enclosing service's package name and
 * context when attaching the adapter.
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

/**
 * run is empty, so implementing Runnable adds no behaviour.
 */
public class ListviewService extends RemoteViewsService implements Runnable {
    private static final String TAG = "NewsAppWidgetProvider";
    /**
     * Holds the factory built first in onGetViewFactory, a separate instance from the one returned
     * to the host.
     */
    ListRemoteViewsFactory listRemoteViewsFactory;

    @Override
    public void run() {

    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        listRemoteViewsFactory = new ListRemoteViewsFactory(this.getApplicationContext(), intent);
        // The returned instance is the one the host drives through onCreate, getCount and
        // getViewAt.
        return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
    }
    /**
     * Being a non-static inner class, it can call the service's getPackageName and
     * getApplicationContext directly, as initData does.
     */
    private class ListRemoteViewsFactory implements RemoteViewsFactory {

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
        /**
         * Null passes through unchanged, and only one leading U+FEFF is removed.
         */
        public String JSONTokener(String in) {
            // consume an optional byte order mark (BOM) if it exists
            if (in != null && in.startsWith("\ufeff")) {
                in = in.substring(1);
            }
            return in;
        }
        /**
         * mList is not cleared first, so each call appends. A JSONException on any record stops
         * the loop there, keeps earlier rows and skips the broadcast and adapter steps.
         */
        public void initData(){
            String mSmlListData = MySpUtil.GetSmAllPartsListInfo(mContext);
            // The cached value is a quoted, escaped JSON string. It is decoded as a JSON string
            // literal, so "{\"list\":[]}" becomes {"list":[]}. Nothing
            // saved yet: nothing to show.
            if (mSmlListData == null) return;
            // The cast requires the cached text to decode to a string; another decoded type throws
            // ClassCastException, which the catch does not cover.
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
                    // mSuportDpIds must be JSON array text, e.g. "[3,7]" parses to the list 3, 7.
                    List<Integer> dpList = JSON.parseArray(mSuportDpIds, Integer.class);
                    AppletPanel mPaasPanel = new AppletPanel();
                    mPaasPanel.mPaasId = jobj.getString("mPaasPanel");
                            // The only place rows enter mList, one per array entry that parsed
                            // fully.
                            mList.add(devInfo);
                }
                updateWidget(mContext);
                // getPackageName and getApplicationContext here belong to the enclosing service,
                // not to mContext.
                RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.new_app_widget);
                widgetView.setRemoteAdapter(R.id.gridview, new Intent(GlobalApplication.getContext(), ListviewService.class));
                final AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
                final ComponentName widget = new ComponentName(getApplicationContext(), NewAppWidget.class);
                // Merges only the adapter into each placed widget's views; with no widgets placed
                // the id array is empty and nothing changes.
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), widgetView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The parameter shadows the field; the broadcast names no target component.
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
            // Zero when nothing was cached or the first record failed to parse.
            return mList.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            //创建每个item的视图对象，并为其赋值
            final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.list_widget_item);
            // position must be in the range from 0 to getCount() minus 1, or get throws.
            rv.setTextViewText(R.id.tv_text, mList.get(position).mDeviceName);
            // Online rows show only the online label; offline rows show the overlay and the
            // offline label instead.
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
            // The row's position travels under the ACTION_JUMP_LOGO key and is merged into the
            // grid's click template by the host.
            bundle.putInt(NewAppWidget.ACTION_JUMP_LOGO, position);
            Intent fillInIntent = new Intent();
            fillInIntent.setAction(NewAppWidget.ACTION_REFRESH_MANUAL);
            fillInIntent.putExtras(bundle);
            // Here the whole ll_title area is the click target, unlike iv_open in the top-level
            // factory.
            rv.setOnClickFillInIntent(R.id.ll_title, fillInIntent);
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // One row layout, matching getViewAt.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Position ids; with hasStableIds false the host does not keep them across reloads.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onDataSetChanged() {

        }


    }

}

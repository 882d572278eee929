/*
 * Provides the device grid widget. onUpdate gives each widget id a layout whose grid is fed by
 * ListviewService, with an empty view and a broadcast template for row clicks. onEnabled starts
 * UpdateService when the first instance is placed, and onDisabled stops it when the last is
 * removed. The two action strings serve as the click action and as the extra key for the row
 * position.
 */
package com.sydanor.app.AppWidgetProvider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    private static final String TAG = "NewsWidgetService";
    /**
     * Used by both factories as the Bundle key for a clicked row's position.
     */
    public final static String ACTION_JUMP_LOGO = "com.opencdk.appwidget.action.APPWIDGET_JUMP_LOGO";
    /**
     * Action of the click template below and of each row's fill-in intent.
     */
    public final static String ACTION_REFRESH_MANUAL = "com.opencdk.appwidget.action.APPWIDGET_REFRESH_MANUAL";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("获取缓存几何数据", "onReceive: " + intent.getAction() );
        // The superclass routes the standard widget actions to onUpdate, onEnabled and onDisabled;
        // any other action, ACTION_REFRESH_MANUAL included, is only logged.
        super.onReceive(context, intent );
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // The service object is built directly here, not started through startService or bound.
        ListviewService listviewService = new ListviewService();
        listviewService.onCreate();
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        widgetView.setRemoteAdapter(R.id.gridview, new Intent(GlobalApplication.getContext(), ListviewService.class));
        // The view with id android.R.id.empty is shown in place of the grid while the adapter
        // reports zero rows.
        widgetView.setEmptyView(R.id.gridview, android.R.id.empty);

        Intent clickIntent = new Intent(ACTION_REFRESH_MANUAL);
        // With request code 200 and FLAG_UPDATE_CURRENT, every widget id shares one PendingIntent;
        // row fill-in intents add the position extra on each click.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context,200,  clickIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setPendingIntentTemplate(R.id.gridview, clickPendingIntent);

        // 更新
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.e("获取缓存几何数据", "onEnabled:onUpdate onUpdate" );
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets a full layout replacement, overwriting any earlier partial updates.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this widget is placed.
        Intent intent = new Intent(context, UpdateService.class);
        context.startService(intent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        context.stopService(new Intent(context, UpdateService.class));
    }

}

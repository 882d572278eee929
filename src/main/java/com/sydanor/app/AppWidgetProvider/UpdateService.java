/*
 * Refreshes every placed NewAppWidget on a fixed cycle while the widget exists; NewAppWidget
 * starts it in onEnabled and stops it in onDisabled. Each timer tick builds a top-level
 * ListRemoteViewsFactory, whose onCreate rereads the cache and pushes the grid adapter, then runs
 * NewAppWidget.onUpdate for all current ids and merges the adapter into them once more. onDestroy
 * cancels the timer, and onBind returns null, so the service can only be started.
 */
package com.sydanor.app.AppWidgetProvider;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {
    /**
     * Created in onCreate, and cancelled and cleared in onDestroy.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The first tick runs at once, then with fixed delay every 3000 ms, so a slow tick pushes
        // the later ones back.
        timer = new Timer();
        // run executes on the Timer thread, not the main thread. Each tick rereads the cache,
        // calls onUpdate for all current ids, then merges the adapter into those ids' views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("获取缓存几何数据", "run: 启动服务有");
                new ListviewService();
                // A new factory each tick starts with an empty list, so rows do not pile up across
                // ticks.
                ListRemoteViewsFactory listRemoteViewsFactory = new ListRemoteViewsFactory(getApplicationContext(), new Intent());
                listRemoteViewsFactory.onCreate();
                RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.new_app_widget);
                widgetView.setRemoteAdapter(R.id.gridview, new Intent(GlobalApplication.getContext(), ListviewService.class));
                NewAppWidget newAppWidget=new NewAppWidget();
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                final AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
                final ComponentName widget = new ComponentName(getApplicationContext(), NewAppWidget.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
                // With no widgets placed the id array is empty and onUpdate loops zero times.
                newAppWidget.onUpdate(getApplicationContext(),manager,appWidgetIds);
                manager.partiallyUpdateAppWidget(appWidgetIds, widgetView);
            }
        }, 0, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops future ticks; a tick already running finishes.
            timer.cancel();
        }
        timer = null;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so only startService runs this service.
        return null;
    }
}

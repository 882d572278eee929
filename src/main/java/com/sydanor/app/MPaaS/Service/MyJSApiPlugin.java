/*
 * Bridge plugin that registers the SendCmd and SetColor actions during preparation. It then routes
 * each matching event's parameters to the shared service and sends the service's JSON reply back
 * to the page. The service reference is fetched in onPrepare, so handleEvent relies on preparation
 * having run first.
 */
package com.sydanor.app.MPaaS.Service;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.sydanor.app.Utils.MyLogUtil;

public class MyJSApiPlugin extends H5SimplePlugin {
    private IAppSevices mService;
    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(ApiActions.SendCmd);
        filter.addAction(ApiActions.SetColor);
        mService = MyServices.getInstance();
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        MyLogUtil.e(MyLogUtil.JSAPI,"=== ========= HandleEvent ========= Action: " + action);
        //发送指令
        if (ApiActions.SendCmd.equalsIgnoreCase(action)) {
            JSONObject params = event.getParam();
            MyLogUtil.e(MyLogUtil.JSAPI,"=== Params: " + params.toString());
            // Returning true after the reply marks the event as handled.
            context.sendBridgeResult(mService.onHandleAction(ApiActions.SendCmd,params));
            return true;
        }

        // Matching ignores case, so "setcolor" is routed here too.
        if (ApiActions.SetColor.equalsIgnoreCase(action)) {
            JSONObject params = event.getParam();
            context.sendBridgeResult(mService.onHandleAction(ApiActions.SetColor,params));
            return true;
        }
        // Any other action is reported as not handled.
        return false;
    }
}

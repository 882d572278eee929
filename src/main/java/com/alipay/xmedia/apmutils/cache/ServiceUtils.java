/*
 * Looks up the shared cache and task services, registers optional modules and maps exceptions to
 * codes, all through the AppUtils service registry. The getters throw a NullPointerException with
 * a message when nothing is registered for their type, so a register call has to run before them.
 * The register methods load a class by name and invoke a static no-argument method on it by
 * reflection. Any failure there, including a missing class, is logged and swallowed, so the app
 * starts without that module. Each registration logs how long it took in milliseconds.
 */
package com.alipay.xmedia.apmutils.cache;

import com.alipay.xmedia.cache.api.APMCacheService;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.serviceapi.except.APMExceptionParser;
import com.alipay.xmedia.serviceapi.task.APMTaskManager;

import java.util.Objects;

public class ServiceUtils {

    private ServiceUtils () {
    }

    /**
     * Throws NullPointerException with a message instead of returning null.
     */
    public static APMCacheService getCacheService () {
        APMCacheService cacheService = AppUtils.getService(APMCacheService.class);
        Objects.requireNonNull(cacheService, "cache service hasn't been registered");
        return cacheService;
    }

    public static APMTaskManager getTaskManager() {
        APMTaskManager taskManager = AppUtils.getService(APMTaskManager.class);
        Objects.requireNonNull(taskManager, "taskmanager  hasn't been registered");
        return taskManager;
    }

    public static void registerTaskManager() {
        try {
            long sTime = System.currentTimeMillis();
            // Only a non-null instance from the static getInstance call is registered; a null one
            // is skipped and only the timing is logged.
            APMTaskManager taskManager = (APMTaskManager) Class.forName("com.alipay.xmedia.task.manager.TaskManager").getMethod("getInstance").invoke(null);
            if (taskManager != null) {
                AppUtils.registerService(APMTaskManager.class, taskManager);
            }
            logDebug(" registerTaskManager cost =" + (System.currentTimeMillis() - sTime) + "ms");
        } catch (Exception e) {
            Logger.E("ServiceUtils", e," registerTaskManager>");
        }
    }


    /**
     * Returns 0 when no parser is registered, so callers get a code even before registration.
     */
    public static int parseException(Throwable throwable) {
        APMExceptionParser exceptionParser = AppUtils.getService(APMExceptionParser.class);
        if (exceptionParser == null) {
            return 0;
        }
        return exceptionParser.parseException(throwable);
    }

    public static void registerHttpClient() {
        try {
            long sTime = System.currentTimeMillis();
            // The reflected register method is expected to add its own service to the registry.
            Class.forName("com.alipay.xmedia.httpclient.HttpClientService").getMethod("register").invoke(null);
            logDebug("registerHttpClient cost=" + (System.currentTimeMillis() - sTime) + "ms");
        } catch (Exception e) {
            Logger.E("ServiceUtils", e,"registerHttpClient ");
        }
    }

    public static void registerDBUserService() {
        try {
            long sTime = System.currentTimeMillis();
            Class.forName("com.alipay.xmedia.dbuser.DbUserService").getMethod("register").invoke(null);
            logDebug("registerDBUserService cost=" + (System.currentTimeMillis() - sTime) + "ms");
        } catch (Exception e) {
            Logger.E("ServiceUtils", e,"registerHttpClient ");
        }
    }

    private static void logDebug(String info) {
        Logger.D("ServiceUtils", info);
    }
}

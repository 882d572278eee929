package com.sydanor.app.Network.Http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.GlobalApplication;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends every cloud API request over the app's shared OkHttp client. GET puts the params into the
 * query string, POST sends them as a JSON body. The reply body {"code", "desc", "info"} comes back
 * on the main thread as code, des (HttpRet's text when the body has none) and info, always with
 * the url exactly as the caller passed it.
 * When the system property "sydanor.api" holds a base URL (e.g. http://127.0.0.1:8080), the scheme
 * and host of every url are replaced by it before sending; without it the urls go out as built.
 */
public class HttpManager {

    public static final String KEY_API = "sydanor.api";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static volatile HttpManager mHttpManager;

    public static HttpManager getInstance() {
        if (mHttpManager == null) {
            synchronized (HttpManager.class) {
                if (mHttpManager == null) {
                    mHttpManager = new HttpManager();
                }
            }
        }
        return mHttpManager;
    }

    /**
     * params may be null; each value is sent as its text.
     */
    public void GetNew(String url, Map<String, ?> params, HttpCallback callback) {
        HttpUrl.Builder builder = HttpUrl.get(ToApiUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Send(url, new Request.Builder().url(builder.build()).get().build(), callback);
    }

    /**
     * Values keep their JSON type: numbers, texts, arrays and lists.
     */
    public void PostNew(String url, Map<String, ?> params, HttpCallback callback) {
        RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(params));
        Send(url, new Request.Builder().url(ToApiUrl(url)).post(body).build(), callback);
    }

    private void Send(final String reqUrl, Request request, final HttpCallback callback) {
        GlobalApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DeliverFailure(reqUrl, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    DeliverFailure(reqUrl, new IOException("HTTP " + response.code() + " " + reqUrl), callback);
                    return;
                }
                final JSONObject body;
                try {
                    body = JSON.parseObject(text);
                } catch (JSONException e) {
                    DeliverFailure(reqUrl, new IOException(e), callback);
                    return;
                }
                if (body == null) {
                    DeliverFailure(reqUrl, new IOException("Empty body " + reqUrl), callback);
                    return;
                }
                final String code = body.getString("code");
                String desc = body.getString(Constants.KEY_DESC);
                final String des = (desc == null || desc.equals("")) ? HttpRet.getDesc(code) : desc;
                final JSONObject info = body.getJSONObject(Constants.KEY_INFO);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(reqUrl, code, des, info);
                    }
                });
            }
        });
    }

    private void DeliverFailure(final String reqUrl, final IOException e, final HttpCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(reqUrl, e);
            }
        });
    }

    /**
     * Everything before the path (scheme, host and port) gives way to the "sydanor.api" base.
     */
    private static String ToApiUrl(String url) {
        String api = System.getProperty(KEY_API);
        if (api == null || api.equals("")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return api + (path == -1 ? "" : url.substring(path));
    }

    public interface HttpCallback {
        void onResponse(String reqUrl, String code, String des, JSONObject info);

        void onFailure(String reqUrl, IOException e);
    }
}

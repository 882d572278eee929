// Stand-in for ProgressManager (me.jessyan.progressmanager): a small replacement written from this
// project's callers. with(builder) adds an OkHttp interceptor that wraps each response body whose URL has
// listeners, so reading it reports the real download progress to them on the main thread.
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressManager {
    private static final ProgressManager mInstance = new ProgressManager();
    private final Map<String, List<ProgressListener>> mListeners = new ConcurrentHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Interceptor mInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            List<ProgressListener> listeners = mListeners.get(chain.request().url().toString());
            if (listeners == null || response.body() == null) return response;
            // Only response bodies are wrapped, so only download progress is reported; the library
            // also wraps request bodies for upload listeners, which this stub has no way to
            // register.
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listeners)).build();
        }
    };

    public static ProgressManager getInstance() {
        return mInstance;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(mInterceptor);
    }

    public void addResponseListener(String url, ProgressListener listener) {
        List<ProgressListener> listeners = mListeners.get(url);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mListeners.put(url, listeners);
        }
        listeners.add(listener);
    }

    /** Tells the url's listeners of an error that came from outside a response body (id -1). */
    public void notifyOnErorr(String url, Exception e) {
        List<ProgressListener> listeners = mListeners.get(url);
        if (listeners != null) postError(listeners, -1, e);
    }

    private void postError(final List<ProgressListener> listeners, final long id, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener l : listeners) l.onError(id, e);
            }
        });
    }

    private class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final List<ProgressListener> mBodyListeners;
        private final long mId = System.nanoTime();
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, List<ProgressListener> listeners) {
            mBody = body;
            mBodyListeners = listeners;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private final long mStart = System.currentTimeMillis();
                    private long mRead;
                    private int mLastPercent = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n;
                        try {
                            n = super.read(sink, byteCount);
                        } catch (IOException e) {
                            postError(mBodyListeners, mId, e);
                            throw e;
                        }
                        if (n > 0) mRead += n;
                        long elapsed = Math.max(1, System.currentTimeMillis() - mStart);
                        final ProgressInfo info = new ProgressInfo(mId, mRead, contentLength(), mRead * 1000 / elapsed, n == -1);
                        // One report per whole percent, and the last one.
                        if (info.isFinish() || info.getPercent() != mLastPercent) {
                            mLastPercent = info.getPercent();
                            // The library paces these reports by a refresh time interval, not by
                            // whole-percent steps as here.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (ProgressListener l : mBodyListeners) l.onProgress(info);
                                }
                            });
                        }
                        return n;
                    }
                });
            }
            return mSource;
        }
    }
}

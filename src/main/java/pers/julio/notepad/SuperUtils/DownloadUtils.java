/*
 * Downloads a URL into a file in the background and reports progress, success or failure through a
 * listener. One shared instance, created on the first call to get(), holds a single OkHttpClient.
 * download() enqueues the request. The callback creates the target directory and copies the body
 * into the file in 2 KB chunks, reporting a percentage after each chunk when the length is known.
 * Network errors, non-2xx responses and read or write errors all end in onDownloadFailed.
 */
package pers.julio.notepad.SuperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    private final OkHttpClient okHttpClient;
    private static DownloadUtils downloadUtils;
    public static DownloadUtils get() {
        if (downloadUtils==null){
            downloadUtils = new DownloadUtils();
        }
        return downloadUtils;
    }
    private DownloadUtils() {
        okHttpClient = new OkHttpClient();
    }

    public void download(final String url, final String saveDir, final String outputName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once and runs the call on OkHttp's worker threads, so every listener
        // method is called off the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, outputName);
                try {
                    // A non-2xx status becomes an exception so that it reaches onDownloadFailed
                    // through the same catch as I/O errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response " + response.code());
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, so total is not
                    // positive and no progress is reported, only success or failure.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Percentage truncated toward zero. For example, 3,000 of 10,000 bytes
                            // gives 30.
                            int progress = (int) (sum * 1.0f / total * 100);
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Failures after the file was opened leave whatever bytes were already written
                    // in the file.
                    listener.onDownloadFailed(e);
                } finally {
                    if (is != null)
                        is.close();
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}

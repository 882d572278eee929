/*
 * Downloads one URL to a file on its own thread, using an OkHttp client wrapped by ProgressManager
 * so the listener given to the constructor receives progress for that URL. run makes a blocking
 * request and copies the body to the file in 1024-byte chunks. It reports any IOException,
 * including a non-success HTTP status, to ProgressManager as an error for the URL. Nothing is
 * downloaded until start() is called.
 */
package com.sydanor.app.Service;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadTask extends Thread {
    private String mUrl;
    private File mSaveFile;
    /**
     * Static, so each new task rebuilds the client and replaces the one every instance shares.
     */
    private static OkHttpClient mOkHttpClient;


    public DownLoadTask(String url, File saveFile, ProgressListener listener) {
        mUrl = url;
        mSaveFile = saveFile;
        // The listener is keyed by the URL string, so it must match the URL requested later in
        // run.
        ProgressManager.getInstance().addResponseListener(url, listener);
        mOkHttpClient = ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();
    }

    @Override
    public void run() {
        try {
            Request request = new Request.Builder()
                    .url(mUrl)
                    .build();
            //同步调用,返回Response,会抛出IO异常
            Response response = mOkHttpClient.newCall(request).execute();
            FileOutputStream fileOutputStream = null;
            try {
            if (!response.isSuccessful()) {
                // Turns a status such as 404 into an IOException, which skips the copy and reaches
                // the outer catch once the finally block has closed the body.
                throw new IOException("Unexpected HTTP status " + response.code());
            }
            InputStream inputStream = response.body().byteStream();
            fileOutputStream = new FileOutputStream(mSaveFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = bufferedInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
            inputStream.close();
            } finally {
                // Runs on both paths and releases the response body; closing the file stream a
                // second time after a successful copy has no effect.
                response.body().close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            ProgressManager.getInstance().notifyOnErorr(mUrl, e);
        }
    }
}

// Stand-in for ProgressManager's ProgressListener (me.jessyan.progressmanager): a small replacement written
// from this project's callers. Called on the main thread.
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}

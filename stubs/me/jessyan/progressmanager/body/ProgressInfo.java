// Stand-in for ProgressManager's ProgressInfo (me.jessyan.progressmanager): a small replacement written
// from this project's callers. One report of a response body being read.
package me.jessyan.progressmanager.body;

public class ProgressInfo {
    private final long mId;
    private final long mCurrentBytes;
    private final long mContentLength;
    private final long mSpeed;
    private final boolean mFinish;

    public ProgressInfo(long id, long currentBytes, long contentLength, long speed, boolean finish) {
        mId = id;
        mCurrentBytes = currentBytes;
        mContentLength = contentLength;
        mSpeed = speed;
        mFinish = finish;
    }

    /** 0..100; 0 while the length is unknown. */
    public int getPercent() {
        if (mCurrentBytes <= 0 || mContentLength <= 0) return 0;
        return (int) (mCurrentBytes * 100 / mContentLength);
    }

    /** Bytes per second since the body started. */
    public long getSpeed() {
        return mSpeed;
    }

    public boolean isFinish() {
        return mFinish;
    }

    public long getId() {
        return mId;
    }
}

/*
 * Stand-in for the host app (pl.torrilor2): runs its work now and again every period on the main
 * looper until cancelled.
 */
package pl.torrilor.common.interfaces;

import android.os.Handler;
import android.os.Looper;

public abstract class ScheduledRunnable implements Runnable {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPeriod;

    public ScheduledRunnable(long period) {
        mPeriod = period;
    }

    protected abstract void runBitchRun();

    @Override
    public void run() {
        mHandler.removeCallbacks(this);
        runBitchRun();
        mHandler.postDelayed(this, mPeriod);
    }

    public void cancel() {
        mHandler.removeCallbacks(this);
    }
}

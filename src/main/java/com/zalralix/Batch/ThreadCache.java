/*
 * A named pool of at most cachesize worker threads for the dispatch engine. getThread reserves a
 * free worker for a runnable, starting a new one while the pool is below its size and otherwise
 * waiting up to waitMs for one to come free; it gives null when none does. The runnable runs only
 * when the returned IThread is woken. A worker that stays idle, or reserved but never woken, for
 * the idle timeout ends and leaves the pool.
 */
package com.zalralix.Batch;

import java.util.ArrayList;
import java.util.List;

public class ThreadCache {
    private final String mName;
    private boolean mDebug = false;
    private int mIdle = Constants.idle * 1000;
    private int mSize = Constants.threadCount;
    /** Workers waiting for a runnable. */
    private final List mFree = new ArrayList();
    /** Number of live workers, free or busy. */
    private int mCount = 0;
    private int mSerial = 0;

    public ThreadCache(String name) {
        mName = name;
    }

    public void debug(boolean b) {
        mDebug = b;
    }

    public void setIdleTimeout(int ms) {
        mIdle = ms;
    }

    public void setCachesize(int max) {
        mSize = max;
    }

    /** Workers are started on demand, so there is nothing to prepare beyond the settings. */
    public void initialize() {
        debugLog("initialized, size " + mSize + ", idle " + mIdle + " ms");
    }

    /**
     * Reserves a worker for r. bWait false gives up at once when none is free; bGrow true lets the
     * pool start a worker beyond its size rather than wait.
     */
    public IThread getThread(Runnable r, boolean bWait, int waitMs, boolean bGrow) {
        Worker w = null;
        synchronized (this) {
            long end = System.currentTimeMillis() + waitMs;
            while (mFree.isEmpty() && mCount >= mSize && !bGrow) {
                long left = end - System.currentTimeMillis();
                if (!bWait || left <= 0) {
                    debugLog("no free thread");
                    return null;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (!mFree.isEmpty()) {
                w = (Worker) mFree.remove(mFree.size() - 1);
            } else {
                mCount++;
                Worker n = new Worker();
                n.reserve(r);
                Thread t = new Thread(n, mName + " " + (++mSerial));
                t.setDaemon(true);
                t.start();
                return n;
            }
        }
        w.reserve(r);
        return w;
    }

    private synchronized void freed(Worker w) {
        mFree.add(w);
        notifyAll();
    }

    /** A free worker that timed out leaves the pool; false when it was taken in the meantime. */
    private synchronized boolean retire(Worker w) {
        if (!mFree.remove(w))
            return false;
        mCount--;
        notifyAll();
        return true;
    }

    private synchronized void dropped() {
        mCount--;
        notifyAll();
    }

    private void debugLog(String s) {
        if (mDebug)
            System.out.println(mName + ": " + s);
    }

    private class Worker implements IThread, Runnable {
        Runnable mRunnable = null;
        boolean mAwake = false;
        long mReservedAt;

        synchronized void reserve(Runnable r) {
            mRunnable = r;
            mAwake = false;
            mReservedAt = System.currentTimeMillis();
            notifyAll();
        }

        /** Starts the reserved runnable; false when nothing is reserved. */
        public synchronized boolean wakeup() {
            if (mRunnable == null)
                return false;
            mAwake = true;
            notifyAll();
            return true;
        }

        public void run() {
            while (true) {
                Runnable r = null;
                boolean bDrop = false;
                long t0 = System.currentTimeMillis();
                synchronized (this) {
                    if (!mAwake) {
                        try {
                            wait(mIdle);
                        } catch (InterruptedException e) {
                            // treated as a timeout
                        }
                    }
                    if (mAwake) {
                        r = mRunnable;
                    } else if (mRunnable != null) {
                        if (System.currentTimeMillis() - mReservedAt < mIdle)
                            continue;
                        // reserved but never woken: drop the reservation
                        mRunnable = null;
                        bDrop = true;
                    }
                }
                if (bDrop) {
                    dropped();
                    debugLog(Thread.currentThread().getName() + " dropped an unwoken runnable");
                    return;
                }
                if (r == null) {
                    if (System.currentTimeMillis() - t0 >= mIdle && retire(this)) {
                        debugLog(Thread.currentThread().getName() + " idle, ending");
                        return;
                    }
                    continue;
                }
                try {
                    r.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                synchronized (this) {
                    mRunnable = null;
                    mAwake = false;
                }
                freed(this);
            }
        }
    }
}

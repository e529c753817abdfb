package cz.dorvezo.commons;

import android.os.Handler;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Ticks on the handler, first after the first delay and then every period, until a tick returns
 * false.
 */
public class Heartbeat {
    private final Handler mHandler;
    private final BooleanSupplier mTick;
    private final Duration mFirst;
    private final Duration mPeriod;
    private boolean mRunning = false;

    private final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            if (mTick.getAsBoolean()) {
                mHandler.postDelayed(this, mPeriod.toMillis());
            } else {
                mRunning = false;
            }
        }
    };

    public Heartbeat(Handler handler, BooleanSupplier tick, Duration first, Duration period) {
        mHandler = handler;
        mTick = tick;
        mFirst = first;
        mPeriod = period;
    }

    /**
     * Does nothing while already running.
     */
    public void start() {
        if (mRunning) return;
        mRunning = true;
        mHandler.postDelayed(mBeat, mFirst.toMillis());
    }
}

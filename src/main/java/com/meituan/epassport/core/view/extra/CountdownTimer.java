/*
 * Wraps Android's CountDownTimer to count a fixed 60-second wait in whole seconds and reports the
 * start, each tick and the end to one TimerListener. finished tracks whether a wait is running, so
 * stop reports the end at most once per wait.
 */
package com.meituan.epassport.core.view.extra;

import android.os.CountDownTimer;

/**
 * The 60-second wait before another code may be requested, told in whole seconds left.
 */
public class CountdownTimer {
    private static final long SECONDS = 60;
    private final TimerListener listener;
    private CountDownTimer timer;
    private boolean finished = true;

    public interface TimerListener {
        void onStart(long secondsLeft);

        void onFinish();

        void onTick(long secondsLeft);
    }

    public CountdownTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A restart cancels the running timer, so only one counts at a time and the cancelled one
        // never reaches onFinish.
        if (timer != null) {
            timer.cancel();
        }
        finished = false;
        listener.onStart(SECONDS);
        timer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Milliseconds are rounded up, so a part second counts as a whole one: 1,500 left
                // reports 2, and 59,400 reports 60.
                listener.onTick((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                finished = true;
                listener.onFinish();
            }
        };
        timer.start();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Ends a running wait at once, as if it had run out.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (!finished) {
            finished = true;
            listener.onFinish();
        }
    }
}

package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.extra.CountdownTimer;

import java.util.Locale;

/**
 * A text to tap for a code that, once started, counts down the wait before the next code and
 * cannot be tapped meanwhile.
 */
public class TimerTextView extends AppCompatTextView {
    private CharSequence label;
    private final CountdownTimer timer = new CountdownTimer(new CountdownTimer.TimerListener() {
        @Override
        public void onStart(long secondsLeft) {
            label = getText();
            setEnabled(false);
            onTick(secondsLeft);
        }

        @Override
        public void onFinish() {
            setText(label);
            setEnabled(true);
        }

        @Override
        public void onTick(long secondsLeft) {
            setText(String.format(Locale.getDefault(), getResources().getString(R.string.epassport_timer_retry), secondsLeft));
        }
    });

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        timer.start();
    }
}

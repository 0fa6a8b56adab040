/*
 * Button that counts down after a code request. startCountdown starts a CountdownTimer whose
 * listener disables the button and, on start and on each tick, writes the remaining time into the
 * unabledText pattern. On finish it notifies the completion listener and restores the label saved
 * at the first start. The timer never re-enables the button itself; resetButton does that, and
 * only once the timer reports finished. Text colour switches between unabledColor while counting
 * and the theme colour or textEnableColor afterwards, but only when themeColorEnabled is set.
 */
package com.meituan.epassport.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.extra.CountdownTimer;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.StringUtils;

import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {
    private CountdownTimer timer;

    /**
     * Format pattern shown while counting. It comes from the unabled_text attribute, or else from
     * the timer retry string the first time the timer reports a start or a tick.
     */
    String unabledText;
    boolean themeColorEnabled;
    @ColorInt
    int unabledColor;
    /**
     * 使用默认前景色
     */
    int textEnableColor = -1;
    /**
     * Label restored when the countdown finishes. It is captured only at the first start, so later
     * starts reuse it even if the text was changed in between.
     */
    private String originalText;
    private CompletionListener completionListener;

    public interface CompletionListener {
        void onCompletion();
    }

    public CountdownButton(Context context) {
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountdownButton);
            unabledText = typedArray.getString(R.styleable.CountdownButton_unabled_text);
            themeColorEnabled = typedArray.getBoolean(R.styleable.CountdownButton_needThemeColor, false);
            unabledColor = typedArray.getColor(R.styleable.CountdownButton_unabled_color, getResources().getColor(R.color.epassport_color_grey));
            typedArray.recycle();
        }
    }

    protected void init() {
        // The one-argument constructor skips readAttributes, so unabledColor is still 0 here. A
        // colour attribute that resolves to 0 (fully transparent) is also replaced by grey.
        if (unabledColor == 0) {
            unabledColor = getResources().getColor(R.color.epassport_color_grey);
        }
        timer = new CountdownTimer(new CountdownTimer.TimerListener() {
            @Override
            public void onStart(long millisUntilFinished) {
                // An empty button falls back to the retrieve-code string, which onFinish then
                // shows.
                if (TextUtils.isEmpty(originalText)) {
                    originalText = TextUtils.isEmpty(getText())
                            ? getResources().getString(R.string.epassport_retrieve_code)
                            : getText().toString();
                }
                setEnabled(false);
                unabledText = TextUtils.isEmpty(unabledText) ? StringUtils.getStringById(R.string.epassport_timer_retry) : unabledText;
                applyUnabledColor();
                // unabledText is used as a format pattern with millisUntilFinished as its only
                // argument, so its conversion must accept a long.
                setText(String.format(Locale.getDefault(), unabledText, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The listener runs before the text is restored. onFinish itself never calls
                // setEnabled(true), so a listener such as TickerInputText's must call resetButton
                // to make the button tappable again.
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
                setText(originalText);
                applyThemeColor();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                unabledText = TextUtils.isEmpty(unabledText) ? StringUtils.getStringById(R.string.epassport_timer_retry) : unabledText;
                applyUnabledColor();
                setText(String.format(Locale.getDefault(), unabledText, millisUntilFinished));
            }
        });
        applyThemeColor();
    }

    public void resetButton() {
        // While the timer is running the button stays disabled, and a button that is already
        // enabled is left alone.
        if (timer.isFinished() && !isEnabled()) {
            setEnabled(true);
        }
    }

    private void applyThemeColor() {
        // A theme text resource of -1 means no theme colour, so the text colour is not changed. A
        // positive textEnableColor is passed to ContextCompat.getColor as a colour resource id;
        // the default -1 falls through to the theme resource.
        if (themeColorEnabled && ThemeConfig.ThemeColors.getTextColorRes() != -1) {
            if (textEnableColor > 0) {
                setTextColor(ContextCompat.getColor(getContext(), textEnableColor));
            } else {
                setTextColor(ContextCompat.getColor(getContext(), ThemeConfig.ThemeColors.getTextColorRes()));
            }
        }
    }

    private void applyUnabledColor() {
        if (themeColorEnabled) {
            setTextColor(unabledColor);
        }
    }

    public void startCountdown() {
        timer.start();
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public int getTextEnableColor() {
        return textEnableColor;
    }

    public void setTextEnableColor(int textEnableColor) {
        this.textEnableColor = textEnableColor;
        // Recolours at once, but only when themeColorEnabled is set.
        applyThemeColor();
    }

    public void setNeedThemeColor(boolean needThemeColor) {
        // Does not recolour the current text. The change shows at the next applyThemeColor or
        // applyUnabledColor call, for example on the next tick or finish.
        themeColorEnabled = needThemeColor;
    }

    public void start() {
        startCountdown();
    }

    /**
     * reset, resetState and resetCountdown all delegate to resetButton, so they share its
     * finished-timer condition.
     */
    public void reset() {
        resetButton();
    }

    public void resetState() {
        resetButton();
    }

    public void resetCountdown() {
        resetButton();
    }

    /**
     * Ends the wait early (the request it was for failed) and lets the button be tapped again.
     */
    public void stop() {
        timer.stop();
        // The button is re-enabled only if the timer reports finished after stop.
        resetButton();
    }

    public void setTextEnableColor(ColorStateList colors) {
        // Sets the colours directly and leaves textEnableColor untouched, so a later
        // applyThemeColor can override them.
        setTextColor(colors);
    }
}

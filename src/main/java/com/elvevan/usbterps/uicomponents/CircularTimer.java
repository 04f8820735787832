/*
 * Shows a countdown as minutes, seconds and a circular progress bar, measured against a maximum
 * time in seconds. The maximum comes from the layout attributes or from setMaxTimeInSeconds, and
 * either also sets the start point. startTimer(int) can start from another point, but progress is
 * still computed against the maximum. Each start builds a new CountDownTimer, stopTimer cancels
 * only the latest one, and on finish the listener is called if one is set.
 */
package com.elvevan.usbterps.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;

public class CircularTimer extends ConstraintLayout {

    /**
     * Upper bound accepted by setMaxTimeInSeconds, one hour.
     */
    private static final int ALLOWED_MAX_SECONDS = 3600;
    private static final int SECONDS_MULTIPLIER = 60;
    private static final int MILLISECONDS_MULITPLIER = 1000;
    private static final int COUNT_DOWN_INTERVAL = 1000;
    /**
     * Used for the minutes label and as the progress denominator. It stays zero in the one- and
     * three-argument constructors until setMaxTimeInSeconds runs.
     */
    private int maxTimeInSeconds = 0;
    private TextView mTimerMinutes;
    private TextView mTimerSeconds;
    private ProgressBar mCircularProgressBar;
    private int remainingSeconds = 0;
    private CountDownTimer countDownTimer;
    private TimerEventsListener onFinishedListener;
    /**
     * Seconds the next startTimer() counts down from.
     */
    private int resumeTimeFrom;

    public CircularTimer(Context context) {
        super(context);
        initView();
    }

    public CircularTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularTimer, 0, 0);
        int colorResource;
        try {
            // styleable indices: 0 = max time, 1 = timer color
            maxTimeInSeconds = a.getInt(R.styleable.CircularTimer_maxTime, 0);
            // startTimer() counts down from the layout's time, as after setMaxTimeInSeconds.
            resumeTimeFrom = maxTimeInSeconds;
            colorResource = a.getResourceId(R.styleable.CircularTimer_timerColor, R.color.colorPrimary);
            DLog.d("CircularTimer", "maxTme " + maxTimeInSeconds);
            DLog.d("CircularTimer", "colorResource " + colorResource);
        } finally {
            a.recycle();
        }
        initView();
        setTimerColor(colorResource);
    }

    /**
     * Reads no styled attributes, so the maximum time stays zero and no timer colour is set.
     */
    public CircularTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * In the attribute constructor this runs after the maximum is read, so the minutes label shows
     * the layout's time: 300 seconds shows 5.
     */
    private void initView() {
        inflate(getContext(), R.layout.leak_test_circular_progress_timer, this);
        mTimerMinutes = findViewById(R.id.tv_remaining_minutes);
        mTimerSeconds = findViewById(R.id.tv_remaining_seconds);
        mCircularProgressBar = findViewById(R.id.progressBar_circular);
        mTimerMinutes.setText(String.valueOf(maxTimeInSeconds / (SECONDS_MULTIPLIER)));
    }

    /**
     * Only the upper bound is checked: 3601 throws, while zero or negative values are stored.
     */
    public void setMaxTimeInSeconds(int maxTimeInSeconds) {
        if (maxTimeInSeconds > ALLOWED_MAX_SECONDS)
            throw new IllegalArgumentException();
        else {
            this.maxTimeInSeconds = maxTimeInSeconds;
            resumeTimeFrom = maxTimeInSeconds;
            mTimerMinutes.setText(String.valueOf(maxTimeInSeconds / (SECONDS_MULTIPLIER)));
        }
    }

    public void setTimerColor(int colorResource) {
        mCircularProgressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), colorResource), PorterDuff.Mode.SRC_IN));
    }

    /**
     * Cancelling leaves remainingSeconds at the last tick's value, so getRemainingSeconds can be
     * passed to startTimer(int) to continue.
     */
    public void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    public void startTimer(int resumeTimeFrom) {
        this.resumeTimeFrom = resumeTimeFrom;
        startTimer();
    }

    /**
     * The countdown lasts resumeTimeFrom seconds, converted to milliseconds: 90 gives 90000 ms
     * with a tick every second.
     */
    public void startTimer() {
        countDownTimer = new CountDownTimer(resumeTimeFrom * MILLISECONDS_MULITPLIER, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long milliSecondsUntilFinished) {

                // Whole seconds, truncated: 89999 ms gives 89.
                remainingSeconds = (int) (milliSecondsUntilFinished / MILLISECONDS_MULITPLIER);

                // 89 seconds shows 1 minute and 29 seconds. Values are not zero-padded, so 5
                // seconds shows as 5.
                int displaySeconds = remainingSeconds % SECONDS_MULTIPLIER;
                int displayMinutes = remainingSeconds / SECONDS_MULTIPLIER;

                mTimerSeconds.setText(String.valueOf(displaySeconds));
                mTimerMinutes.setText(String.valueOf(displayMinutes));

                // Percentage of the full maximum, not of the resumed span. With a maximum of 120
                // and 60000 ms left, 6000000 / 120000 gives 50.
                int progress = (int) (milliSecondsUntilFinished * 100) / (maxTimeInSeconds * MILLISECONDS_MULITPLIER);

                mCircularProgressBar.setProgress(progress);

            }

            @Override
            public void onFinish() {
                // The listener is read when the timer ends, so one set after the start is still
                // called.
                if (onFinishedListener != null)
                    onFinishedListener.onTimerFinished();
            }
        }.start();
    }

    /**
     * Set only by ticks: it is zero before the first tick and keeps the last tick's value after a
     * cancel or finish.
     */
    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setOnFinishedListener(TimerEventsListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }
}

package com.ckr.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The get-code button: a click disables it and counts down 60 s ("N 秒"); at the end, or on
 * resetState(), its text and enabled state come back.
 */
public class CountdownView extends AppCompatButton implements Runnable {

    private static final int TOTAL_SECONDS = 60;
    private int mRemain;
    /** The text before the countdown; null while idle. */
    private CharSequence mText;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Starts before the click listener runs, so the listener may call resetState().
        if (mText == null) {
            mText = getText();
            mRemain = TOTAL_SECONDS;
            setEnabled(false);
            run();
        }
        return super.performClick();
    }

    @Override
    public void run() {
        if (mRemain == 0) {
            resetState();
        } else {
            setText(mRemain-- + " 秒");
            postDelayed(this, 1000);
        }
    }

    public void resetState() {
        removeCallbacks(this);
        if (mText != null) {
            setText(mText);
            mText = null;
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}

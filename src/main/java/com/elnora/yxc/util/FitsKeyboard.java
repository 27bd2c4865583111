package com.elnora.yxc.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Hides the given views while the soft keyboard takes the bottom of the window, and shows them again
 * when it goes. The layout listener sits on the root view's tree until cancel().
 */
public class FitsKeyboard {

    private final View mRootView;
    private final Window mWindow;
    private ViewTreeObserver.OnGlobalLayoutListener mListener;

    public FitsKeyboard(View rootView, Window window) {
        mRootView = rootView;
        mWindow = window;
    }

    public void enable(final View... views) {
        cancel();
        mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View decor = mWindow.getDecorView();
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                // The keyboard counts as shown when it takes more than a quarter of the window.
                int covered = decor.getHeight() - frame.bottom;
                int visibility = covered > decor.getHeight() / 4 ? View.GONE : View.VISIBLE;
                for (View view : views) {
                    view.setVisibility(visibility);
                }
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }

    public void cancel() {
        if (mListener != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
            mListener = null;
        }
    }
}

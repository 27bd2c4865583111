/*
 * Shows a title-less two-button dialog that hands the user's choice to an OnCMBPayListener. The
 * nested Builder only collects the context and listener. build() passes them to the private
 * constructor, which inflates the layout and routes both buttons to onClick. Each click first
 * dismisses the dialog, then calls h5Pay for bt_h5_pay and gotoInstall for anything else.
 */
package com.elnora.yxc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.elnora.yxc.R;

/**
 * Shown when the CMB app is not installed: pay on the bank's H5 page, or install the app.
 */
public class CMBTipsDialog extends Dialog implements View.OnClickListener {

    public interface OnCMBPayListener {
        void h5Pay();

        void gotoInstall();
    }

    /**
     * Comes from the Builder as given, and onClick calls it without a check, so a listener must be
     * set before build().
     */
    private final OnCMBPayListener mListener;

    private CMBTipsDialog(Context context, OnCMBPayListener listener) {
        super(context);
        mListener = listener;
        // Must come before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cmb_tips);
        findViewById(R.id.bt_h5_pay).setOnClickListener(this);
        findViewById(R.id.bt_install).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.bt_h5_pay) {
            mListener.h5Pay();
        } else {
            mListener.gotoInstall();
        }
    }

    public static class Builder {
        private final Context mContext;
        private OnCMBPayListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOnCMBPayListener(OnCMBPayListener listener) {
            mListener = listener;
            return this;
        }

        public CMBTipsDialog build() {
            return new CMBTipsDialog(mContext, mListener);
        }
    }
}

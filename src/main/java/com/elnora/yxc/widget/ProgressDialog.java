/*
 * Shows a title-less spinner dialog that back and outside touches can't close, so whoever shows it
 * must also dismiss it; only its tv_message text changes, through setMessage.
 */
package com.elnora.yxc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elnora.yxc.R;

/**
 * A small non-cancelable dialog with a spinner and a message.
 */
public class ProgressDialog extends Dialog {

    private final TextView mMessage;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        mMessage = findViewById(R.id.tv_message);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }
}

package com.ckr.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables the main view (e.g. a submit button) exactly when the listener accepts the input, at
 * build() and on every text change of the added fields.
 */
public final class InputTextHelper implements TextWatcher {

    private final List<EditText> mViews = new ArrayList<>();
    private View mMain;
    private OnInputTextListener mListener;

    private InputTextHelper() {
    }

    public static InputTextHelper with(Activity activity) {
        return new InputTextHelper();
    }

    public InputTextHelper addView(EditText view) {
        mViews.add(view);
        return this;
    }

    public InputTextHelper setMain(View main) {
        mMain = main;
        return this;
    }

    public InputTextHelper setListener(OnInputTextListener listener) {
        mListener = listener;
        return this;
    }

    public InputTextHelper build() {
        for (EditText view : mViews) {
            view.addTextChangedListener(this);
        }
        notifyChanged();
        return this;
    }

    private void notifyChanged() {
        mMain.setEnabled(mListener.onInputChange(this));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }

    public interface OnInputTextListener {
        /**
         * @return whether the main view is enabled
         */
        boolean onInputChange(InputTextHelper helper);
    }
}

/*
 * Translates lifecycle and hide/show events into one onVisible for each onInvisible, and a fully
 * granted permission answer into onPermissionGranted. For example: resume gives onVisible(true),
 * hide gives onInvisible, and show gives onVisible(false). A later pause while hidden gives
 * nothing, because hiding already reported it.
 */
package com.elnora.yxc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates getLayoutId() into mRootView, binds it, then calls init().
 * onVisible and onInvisible follow the fragment's real visibility, resumed and not hidden.
 */
public abstract class AppFragment extends Fragment {

    protected View mRootView;
    private Unbinder mUnbinder;
    /**
     * Not reset in onDestroyView, so a view rebuilt from the back stack reports firstAdd as false.
     */
    private boolean mFirstVisible = true;

    protected abstract int getLayoutId();

    protected abstract void init();

    protected void onVisible(boolean firstAdd) {
    }

    protected void onInvisible() {
    }

    /**
     * Called when every permission of a runtime request was granted.
     */
    public void onPermissionGranted(int requestCode) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        // init runs after binding, so bound views are ready, but before onCreateView returns, so
        // getView() is still null inside init; use mRootView instead.
        init();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide/show while paused is ignored; onResume reports the state instead.
        if (!isResumed()) {
            return;
        }
        if (hidden) {
            onInvisible();
        } else {
            dispatchVisible();
        }
    }

    private void dispatchVisible() {
        onVisible(mFirstVisible);
        mFirstVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled, which counts as not granted.
        if (grantResults.length == 0) {
            return;
        }
        // A single denial among several permissions suppresses the callback.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onPermissionGranted(requestCode);
    }
}

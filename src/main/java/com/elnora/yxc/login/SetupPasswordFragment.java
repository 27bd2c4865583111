/*
 * Shows the new-password step inside FindPasswordActivity. Only a click on the confirm button does
 * anything: it shows a toast and, when attached to that activity, asks it to show page 1. The two
 * password fields and their layouts are filled by the binding class, and init, onVisible and
 * onInvisible add nothing beyond the base class.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.ckr.common.util.ToastUtil;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;

public class SetupPasswordFragment extends AppFragment {
    private static final int QUICK_LOGIN = 1;
    TextInputLayout mPasswordLayout;
    TextInputLayout mPasswordAgainLayout;
    EditText etPassword;
    EditText etPasswordAgain;

    /**
     * This stays null when the fragment is attached to any other activity, and the null check in
     * onViewClicked then skips the page change.
     */
    private FindPasswordActivity mFindPasswordActivity;

    public static SetupPasswordFragment newInstance() {
        Bundle args = new Bundle();
        SetupPasswordFragment fragment = new SetupPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FindPasswordActivity) {
            mFindPasswordActivity = ((FindPasswordActivity) context);
        }
    }

    @Override
    protected void onVisible(boolean firstAdd) {
        super.onVisible(firstAdd);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_password_setup;
    }

    /**
     * Clicks on any view other than bt_confirm are ignored.
     */
    public void onViewClicked(View view) {
        int viewId = view.getId();
        if (viewId == R.id.bt_confirm) {
            ToastUtil.toast(R.string.click);
            if (mFindPasswordActivity != null) {
                mFindPasswordActivity.setCurrentItem(1);
            }
        }
    }

}

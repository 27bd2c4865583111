/*
 * Shows the phone-verification step inside FindPasswordActivity. onViewClicked dispatches by view
 * id: the code button only shows a toast, and the next button shows one and then asks the host
 * activity to move to page 1. The binding class fills the phone and code inputs; the lifecycle
 * overrides only defer to the base class.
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

public class VerifyPhoneFragment extends AppFragment {
    private static final int QUICK_LOGIN = 1;
    TextInputLayout mPhoneLayout;
    TextInputLayout mVerifyCodeLayout;
    EditText etPhone;
    EditText etVerifyCode;
    /**
     * Set only when the host is a FindPasswordActivity; otherwise the next button shows its toast
     * and the page stays where it is.
     */
    private FindPasswordActivity mFindPasswordActivity;

    public static VerifyPhoneFragment newInstance() {
        Bundle args = new Bundle();
        VerifyPhoneFragment fragment = new VerifyPhoneFragment();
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
        return R.layout.fragment_verify_phone;
    }

    /**
     * Clicks on ids other than these two are ignored.
     */
    public void onViewClicked(View view) {
        int viewId = view.getId();
        if (viewId == R.id.bt_verify_code) {
            ToastUtil.toast(R.string.click);
        } else if (viewId == R.id.bt_next) {
            ToastUtil.toast(R.string.click);
            if (mFindPasswordActivity != null) {
                mFindPasswordActivity.setCurrentItem(1);
            }
        }
    }

}

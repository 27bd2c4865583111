/*
 * Shows the phone-plus-verification-code login form inside LoginActivity and hands each request to
 * that activity. init runs after the views are bound. It ties the login button to both inputs
 * through InputTextHelper, pre-fills the phone number from the saved login result, and turns the
 * agreement and privacy titles inside the policy sentence into links that open WebActivity. Clicks
 * reach onViewClicked from the binding class and are dispatched by view id: login proceeds only
 * while the policy icon is selected, and a code is requested only for an 11-character account. A
 * keyboard-fitting helper is created in init and cancelled in onDestroyView.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ckr.common.util.InputTextHelper;
import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.common.widget.CountdownView;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.elnora.yxc.util.FitsKeyboard;
import com.elnora.yxc.web.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速登陆/注册
 */
public class QuickLoginFragment extends AppFragment {

    private static final String TAG = "QuickLoginFragment";
    /**
     * The binding class fills these views before init runs and its unbind clears them; they are
     * not private so the binding can assign them.
     */
    View rootView;
    EditText etAccount;
    EditText etVerifyCode;
    AppCompatButton btLogin;
    CountdownView btVerifyCode;
    ImageView ivAgreePolicy;
    TextView tvIAgreePolicy;
    /**
     * Created in init and released in onDestroyView, so it exists only while the fragment's view
     * does.
     */
    private FitsKeyboard mFitsKeyboard;

    /**
     * Host activity that receives the login and verification-code requests; it stays null unless
     * the attached context is an AppActivity.
     */
    private LoginActivity mActivity;

    public static QuickLoginFragment newInstance() {
        Bundle args = new Bundle();
        QuickLoginFragment fragment = new QuickLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppActivity) {
            mActivity = ((LoginActivity) context);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_quick;
    }

    @Override
    protected void init() {
        fitsKeyboard();
        InputTextHelper.with(getActivity())
                .addView(etAccount)
                .addView(etVerifyCode)
                .setMain(btLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // This result drives the helper's handling of btLogin: both inputs must be
                        // non-empty, so a typed phone with an empty code returns false.
                        return etAccount.getText().toString().length() > 0 &&
                                etVerifyCode.getText().toString().length() > 0;
                    }
                })
                .build();

        // The last login result is stored as a JSON string; only a non-null parsed result
        // pre-fills the account field with its phone number.
        String loginResultJson = MMKVHelper.getString("loginResult", null);
        LoginResult result = JacksonEngine.fromJson(loginResultJson, LoginResult.class);
        if (result != null) {
            String phone = result.getPhone();
            etAccount.setText(phone);
        }
        initAgreePolicyText();
    }

    /**
     * Each title's position inside the msg_policy string sets its span range, so each title must
     * occur verbatim in that string. For example, if the agreement title is 4 characters long and
     * starts at index 10, its span covers 10 to 14. The privacy title is linked only when its
     * string is non-empty.
     */
    private void initAgreePolicyText() {
        int color = ContextCompat.getColor(requireContext(), R.color.common_color_white);
        String desc = getString(R.string.msg_policy);
        String serviceAgreementText = getString(R.string.service_agreement_title);
        int serviceAgreementStart = desc.indexOf(serviceAgreementText);
        int serviceAgreementEnd = serviceAgreementStart + serviceAgreementText.length();
        String privacyPolicyText = getString(R.string.privacy_policy_title);
        SpannableString spannableString = new SpannableString(desc);
        // The click span opens the page and the foreground span recolours the same range;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        spannableString
                .setSpan(new ClickSpan("https://www.vendor.example/product/service.html"), serviceAgreementStart, serviceAgreementEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString
                .setSpan(new ForegroundColorSpan(color), serviceAgreementStart, serviceAgreementEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!TextUtils.isEmpty(privacyPolicyText)) {
            int privacyPolicyStart = desc.indexOf(privacyPolicyText);
            int privacyPolicyEnd = privacyPolicyStart + privacyPolicyText.length();
            spannableString
                    .setSpan(new ClickSpan("https://www.vendor.example/product/policy.html"), privacyPolicyStart, privacyPolicyEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString
                    .setSpan(new ForegroundColorSpan(color), privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvIAgreePolicy.setText(spannableString);
        // LinkMovementMethod passes touches on the text to the ClickableSpans; without it the
        // links would not respond to taps.
        tvIAgreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void fitsKeyboard() {
        // Needs the bound rootView and the host activity's window, so it must run after binding;
        // the two views passed in are looked up in the activity's layout, not the fragment's.
        mFitsKeyboard = new FitsKeyboard(this.rootView, getActivity().getWindow());
        mFitsKeyboard.enable(getActivity().findViewById(R.id.ic_login_icon), getActivity().findViewById(R.id.bt_login_toggle_fr));
    }

    /**
     * The null check makes a repeated call do nothing, and clearing the field lets init create a
     * fresh helper when the view is rebuilt.
     */
    private void cancelKeyboardListener() {
        if (mFitsKeyboard != null) {
            mFitsKeyboard.cancel();
            mFitsKeyboard = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelKeyboardListener();
    }

    /**
     * Single click entry for every bound view; an id with no case here is ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login_toggle_fr:
                mActivity.setCurrentItem(0);
                break;
            case R.id.bt_verify_code:
                // Only an account of exactly 11 characters requests a code; any other length
                // resets the countdown view's state and shows an error toast instead.
                if (etAccount.getText().toString().length() == 11) {
                    getVerifyCode();
                } else {
                    btVerifyCode.resetState();
                    ToastUtil.toast(R.string.error_phone_input);
                }
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.ll_agree_policy:
                // The argument is not read; each click flips the icon's selected state, which
                // login treats as consent.
                setAgreePolicy(true);
                break;
            default:
                break;
        }
    }

    private void setAgreePolicy(boolean checkedChange) {
        ivAgreePolicy.setSelected(!ivAgreePolicy.isSelected());
    }

    private void login() {
        // The request is not built until the agreement icon is selected.
        if (!ivAgreePolicy.isSelected()) {
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }
        String loginAccount = etAccount.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        if (mActivity != null) {
            // Account and code are sent with fixed login-type values; the map is handed to the
            // activity, which performs the request.
            Map<String, Object> params = new HashMap<>(3);
            params.put("userName", loginAccount);
            params.put("activeCode", verifyCode);
            params.put("loginType", 2);
            params.put("loginServerType", 5);
            params.put("loginPoint", "HYBRID_POINT");
            mActivity.login(params);
        }
        // The saved password is blanked after every attempt that passes the consent check, even
        // when mActivity is null and no request was sent.
        MMKVHelper.putString("loginPassword", "");
    }

    private void getVerifyCode() {
        // The account text is passed unchanged; its length was already checked in onViewClicked.
        String loginAccount = etAccount.getText().toString();
        if (mActivity != null) {
            mActivity.getVerifyCode(loginAccount);
        }
    }

    /**
     * Opens its URL in WebActivity when its text range is tapped; updateDrawState turns off the
     * underline, and the colour comes from the separate ForegroundColorSpan on the same range.
     */
    private class ClickSpan extends ClickableSpan {

        private String mUrl;

        ClickSpan(String url) {
            this.mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            WebActivity.start(getActivity(), mUrl, false);
            // Passes the tapped widget to the analytics tracking helper after the page is opened.
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }
}

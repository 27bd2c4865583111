/*
 * Lets the user log in with an account and password inside LoginActivity. init fills the fields
 * from values stored in MMKV, wires the show-password button and turns the two policy titles into
 * links. onViewClicked routes the layout's button clicks by view id. login checks the agreement,
 * builds the request parameters and hands them to the host's login. The host calls showPictureCode
 * when a picture code is needed, and from then on every login also sends the typed code.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.common.widget.CheckableImageButton;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.elnora.yxc.web.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号密码登录
 */
public class LoginFragment extends AppFragment {

    /**
     * These fields are filled and cleared by LoginFragment_ViewBinding, and are null after unbind.
     */
    View rootView;
    EditText etAccount;
    EditText etPassword;
    EditText etVerifyCode;
    AppCompatButton btLogin;
    ImageView ivCode;
    View verifyCodeGroup;
    CheckableImageButton btEye;
    ImageView ivAgreePolicy;
    TextView tvIAgreePolicy;

    /**
     * Set only when the host is a LoginActivity. login checks it for null, while the page switch
     * and the picture-code request assume such a host.
     */
    private LoginActivity mActivity;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With any other host, mActivity stays null and login sends nothing, though it still
        // stores the password.
        if (context instanceof LoginActivity) {
            mActivity = (LoginActivity) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void init() {
        // Prefills the account from the last login result and the password kept by the last
        // password login.
        LoginResult result = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        // When no login result can be read, result is null and the account field stays empty.
        if (result != null) {
            etAccount.setText(result.getUserName());
        }
        // Defaults to "", so the field is empty until a password login has stored something.
        etPassword.setText(MMKVHelper.getString("loginPassword", ""));
        btEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has already toggled itself: checked shows the password.
                etPassword.setTransformationMethod(btEye.isChecked()
                        ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Changing the transformation re-lays out the text, so the cursor is put back at
                // the end.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
        initAgreePolicyText();
    }

    /**
     * Makes the two titles inside msg_policy white links to their pages, as on the quick login page.
     */
    private void initAgreePolicyText() {
        int color = ContextCompat.getColor(requireContext(), R.color.common_color_white);
        // Both titles must occur inside desc. If one is missing, indexOf gives -1 and setSpan
        // throws.
        String desc = getString(R.string.msg_policy);
        SpannableString text = new SpannableString(desc);
        int[] titles = {R.string.service_agreement_title, R.string.privacy_policy_title};
        // Each URL is matched to the title with the same index.
        String[] urls = {"https://www.vendor.example/product/service.html", "https://www.vendor.example/product/policy.html"};
        for (int i = 0; i < titles.length; i++) {
            String title = getString(titles[i]);
            int start = desc.indexOf(title);
            // For example, a title of length 6 found at index 10 gives the span 10..16.
            int end = start + title.length();
            text.setSpan(new ClickSpan(urls[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour span covers the same range, because ClickSpan only removes the underline
            // and sets no colour.
            text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvIAgreePolicy.setText(text);
        // Without LinkMovementMethod, the ClickableSpans would never receive taps.
        tvIAgreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.iv_code:
                loadPictureCode();
                break;
            case R.id.bt_find_password:
                startActivity(new Intent(getActivity(), FindPasswordActivity.class));
                break;
            case R.id.ll_agree_policy:
                // login reads this selected state as the user's agreement, so each tap flips it.
                ivAgreePolicy.setSelected(!ivAgreePolicy.isSelected());
                break;
            case R.id.bt_login_toggle_fr:
                // Asks the host to show its item 1.
                mActivity.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void login() {
        // No request is sent until the agreement is selected.
        if (!ivAgreePolicy.isSelected()) {
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }
        String password = etPassword.getText().toString();
        if (mActivity != null) {
            // The capacity of 6 fits the five fixed entries plus the optional verifyCode.
            Map<String, Object> params = new HashMap<>(6);
            params.put("userName", etAccount.getText().toString());
            params.put("password", password);
            params.put("loginType", 1);
            params.put("loginServerType", 5);
            params.put("loginPoint", "HYBRID_POINT");
            // verifyCode is sent only after showPictureCode has made the group visible.
            if (verifyCodeGroup.getVisibility() == View.VISIBLE) {
                params.put("verifyCode", etVerifyCode.getText().toString());
            }
            mActivity.login(params);
        }
        // The password is stored before any answer arrives, even a failing one, and init reads it
        // back next time.
        MMKVHelper.putString("loginPassword", password);
    }

    /** Called by the host when the server asks for a picture code. */
    void showPictureCode() {
        // Making the group visible also makes every later login include verifyCode.
        verifyCodeGroup.setVisibility(View.VISIBLE);
        loadPictureCode();
    }

    private void loadPictureCode() {
        // The code is requested for the account currently typed, so the iv_code tap after editing
        // the account fetches a new one.
        mActivity.getApiService().getPictureCode(etAccount.getText().toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // An undecodable body gives a null bitmap, which clears the image.
                    ivCode.setImageBitmap(BitmapFactory.decodeStream(response.body().byteStream()));
                } else {
                    ToastUtil.toast(R.string.api_error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.toast(R.string.network_error);
            }
        });
    }

    private class ClickSpan extends ClickableSpan {

        private final String mUrl;

        ClickSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The default drawing is not called, so the link colour comes only from the
            // ForegroundColorSpan.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Opens the page in WebActivity and reports the click to the Sensors Data analytics
            // SDK.
            WebActivity.start(getActivity(), mUrl, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }
}

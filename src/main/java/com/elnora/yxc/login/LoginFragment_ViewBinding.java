/*
 * Connects a LoginFragment to the views of its inflated layout and later disconnects it. The
 * constructor looks up each view by resource id in the source view and stores it in the fragment's
 * package-visible fields. It also attaches debouncing click listeners to five views, and each
 * listener routes to the fragment's onViewClicked, where the clicked view's id selects the action.
 * unbind must run once, after the constructor, and clears the fragment fields and the listeners so
 * the fragment no longer holds views of a torn-down layout.
 */
package com.elnora.yxc.login;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ckr.common.widget.CheckableImageButton;
import com.elnora.yxc.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled here; unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private LoginFragment target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners; three of them, such
   * as the toggle view, have no field on the fragment at all.
   */
  private View btLoginView;

  private View ivCodeView;

  private View btFindPasswordView;

  private View llAgreePolicyView;

  private View btLoginToggleFrView;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing from the source hierarchy, and the quoted
    // text names the field in that error; the AsType variants also check the view's class.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    View view;
    // The login button is both a fragment field and a click source, so one lookup serves both, and
    // castView checks that it is an AppCompatButton.
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", AppCompatButton.class);
    btLoginView = view;
    // A debouncing listener ignores a click that arrives before the previous one has been
    // re-enabled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_code, "field 'ivCode' and method 'onViewClicked'");
    target.ivCode = Utils.castView(view, R.id.iv_code, "field 'ivCode'", ImageView.class);
    ivCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.verifyCodeGroup = Utils.findRequiredView(source, R.id.verifyCodeGroup, "field 'verifyCodeGroup'");
    target.btEye = Utils.findRequiredViewAsType(source, R.id.bt_eye, "field 'btEye'", CheckableImageButton.class);
    target.ivAgreePolicy = Utils.findRequiredViewAsType(source, R.id.iv_agree_policy, "field 'ivAgreePolicy'", ImageView.class);
    target.tvIAgreePolicy = Utils.findRequiredViewAsType(source, R.id.tv_i_agree_policy, "field 'tvIAgreePolicy'", TextView.class);
    // Find-password, agree-policy and toggle views need only the click route, so they are looked
    // up without a cast and never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.bt_find_password, "method 'onViewClicked'");
    btFindPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_agree_policy, "method 'onViewClicked'");
    llAgreePolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_login_toggle_fr, "method 'onViewClicked'");
    btLoginToggleFrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the field be cleared first while the fragment's fields below stay
    // reachable through it.
    LoginFragment target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.etAccount = null;
    target.etPassword = null;
    target.etVerifyCode = null;
    target.btLogin = null;
    target.ivCode = null;
    target.verifyCodeGroup = null;
    target.btEye = null;
    target.ivAgreePolicy = null;
    target.tvIAgreePolicy = null;

    // Each listener is removed before its reference is dropped; otherwise a click on a
    // still-attached view would call into a fragment whose view fields are now null.
    btLoginView.setOnClickListener(null);
    btLoginView = null;
    ivCodeView.setOnClickListener(null);
    ivCodeView = null;
    btFindPasswordView.setOnClickListener(null);
    btFindPasswordView = null;
    llAgreePolicyView.setOnClickListener(null);
    llAgreePolicyView = null;
    btLoginToggleFrView.setOnClickListener(null);
    btLoginToggleFrView = null;
  }
}

/*
 * Connects a QuickLoginFragment to its layout. The constructor looks up views by id, fills the
 * fragment's fields, and routes clicks on four views to onViewClicked; unbind reverses all of this
 * once. The verification-code view is both a field and a click source, and casting it to
 * CountdownView lets the fragment reset it when the phone length check fails.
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

import com.ckr.common.widget.CountdownView;
import com.elnora.yxc.R;

public class QuickLoginFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private QuickLoginFragment target;

  /**
   * These click views are held only so unbind can detach their listeners.
   */
  private View btVerifyCodeView;

  private View llAgreePolicyView;

  private View btLoginToggleFrView;

  private View btLoginView;

  public QuickLoginFragment_ViewBinding(final QuickLoginFragment target, View source) {
    this.target = target;

    // A missing id makes findRequired throw with the quoted field name; the typed lookups also
    // fail if the view's class differs.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", AppCompatButton.class);
    btLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // One lookup serves both the btVerifyCode field and its click routing.
    view = Utils.findRequiredView(source, R.id.bt_verify_code, "field 'btVerifyCode' and method 'onViewClicked'");
    target.btVerifyCode = Utils.castView(view, R.id.bt_verify_code, "field 'btVerifyCode'", CountdownView.class);
    btVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAgreePolicy = Utils.findRequiredViewAsType(source, R.id.iv_agree_policy, "field 'ivAgreePolicy'", ImageView.class);
    target.tvIAgreePolicy = Utils.findRequiredViewAsType(source, R.id.tv_i_agree_policy, "field 'tvIAgreePolicy'", TextView.class);
    // The toggle and the agreement row are click-only, so no fragment field receives them.
    view = Utils.findRequiredView(source, R.id.bt_login_toggle_fr, "method 'onViewClicked'");
    btLoginToggleFrView = view;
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
  }

  @Override
  public void unbind() {
    QuickLoginFragment target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.etAccount = null;
    target.etVerifyCode = null;
    target.btLogin = null;
    target.btVerifyCode = null;
    target.ivAgreePolicy = null;
    target.tvIAgreePolicy = null;

    // Listeners are removed before references are dropped, so a later click on a still-displayed
    // view cannot reach the fragment after its view fields were set to null.
    btLoginView.setOnClickListener(null);
    btLoginView = null;
    btVerifyCodeView.setOnClickListener(null);
    btVerifyCodeView = null;
    btLoginToggleFrView.setOnClickListener(null);
    btLoginToggleFrView = null;
    llAgreePolicyView.setOnClickListener(null);
    llAgreePolicyView = null;
  }
}

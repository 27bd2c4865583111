/*
 * Binds VerifyPhoneFragment's phone and code layouts and fields by id and routes clicks on the
 * next and verify-code views to onViewClicked, which tells them apart by id. unbind reverses every
 * assignment and listener, and must be called only once.
 */
package com.elnora.yxc.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class VerifyPhoneFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and the check there relies on that null to reject a second call.
   */
  private VerifyPhoneFragment target;

  /**
   * Neither click view is stored on the fragment, so these references exist only for detaching
   * listeners in unbind.
   */
  private View btNextView;

  private View btVerifyCodeView;

  public VerifyPhoneFragment_ViewBinding(final VerifyPhoneFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws, and the message names the field.
    target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.tl_phone, "field 'mPhoneLayout'", TextInputLayout.class);
    target.mVerifyCodeLayout = Utils.findRequiredViewAsType(source, R.id.tl_verify_code, "field 'mVerifyCodeLayout'", TextInputLayout.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    View view;
    // Both buttons call the same target method; only the view id passed in distinguishes them.
    view = Utils.findRequiredView(source, R.id.bt_next, "method 'onViewClicked'");
    btNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_verify_code, "method 'onViewClicked'");
    btVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VerifyPhoneFragment target = this.target;
    // A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneLayout = null;
    target.mVerifyCodeLayout = null;
    target.etPhone = null;
    target.etVerifyCode = null;

    // Listeners are detached before the references are dropped, so no click reaches the fragment
    // after its fields are nulled.
    btNextView.setOnClickListener(null);
    btNextView = null;
    btVerifyCodeView.setOnClickListener(null);
    btVerifyCodeView = null;
  }
}

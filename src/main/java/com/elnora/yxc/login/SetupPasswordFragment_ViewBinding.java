/*
 * Binds SetupPasswordFragment's two input layouts and two password fields by id and routes clicks
 * on the confirm button to onViewClicked. unbind clears the fields and the listener and may run
 * only once.
 */
package com.elnora.yxc.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class SetupPasswordFragment_ViewBinding implements Unbinder {
  private SetupPasswordFragment target;

  /**
   * The confirm button is not stored on the fragment, so this reference is the only way unbind can
   * reach it.
   */
  private View btConfirmView;

  public SetupPasswordFragment_ViewBinding(final SetupPasswordFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view has a
    // different class.
    target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.tl_password, "field 'mPasswordLayout'", TextInputLayout.class);
    target.mPasswordAgainLayout = Utils.findRequiredViewAsType(source, R.id.tl_password_again, "field 'mPasswordAgainLayout'", TextInputLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etPasswordAgain = Utils.findRequiredViewAsType(source, R.id.et_password_again, "field 'etPasswordAgain'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_confirm, "method 'onViewClicked'");
    btConfirmView = view;
    // Debounced so that a quick double tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SetupPasswordFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswordLayout = null;
    target.mPasswordAgainLayout = null;
    target.etPassword = null;
    target.etPasswordAgain = null;

    // The listener is removed before the reference is dropped, so a later click cannot reach the
    // released fragment.
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
  }
}

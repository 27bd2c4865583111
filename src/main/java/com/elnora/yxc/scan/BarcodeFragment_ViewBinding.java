/*
 * Binds the fragment's views and click handlers in Butter Knife style. The constructor looks up
 * each required view by id in the inflated layout, writes it into the fragment's fields, and sends
 * clicks on ivWrite, btnOK and ivCamera to onViewClicked through debouncing listeners. unbind
 * reverses this by nulling the fragment fields and removing the listeners, and it may run only
 * once.
 */
package com.elnora.yxc.scan;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class BarcodeFragment_ViewBinding implements Unbinder {
  private BarcodeFragment target;

  /**
   * The clickable views are kept so unbind can detach their listeners after the fragment's fields
   * are cleared.
   */
  private View ivWriteView;

  private View btnOkView;

  private View ivCameraView;

  @UiThread
  public BarcodeFragment_ViewBinding(final BarcodeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, naming the field in the message so a
    // layout mismatch fails at bind time.
    target.editContainer = Utils.findRequiredView(source, R.id.editContainer, "field 'editContainer'");
    target.etBarcode = Utils.findRequiredViewAsType(source, R.id.etBarcode, "field 'etBarcode'", EditText.class);
    target.mScanTipView = Utils.findRequiredViewAsType(source, R.id.scanTip, "field 'mScanTipView'", TextView.class);
    target.scannerContainer = Utils.findRequiredView(source, R.id.barcodeScannerContainer, "field 'scannerContainer'");
    // ivWrite is both a field and a click target, so the found view is cast for the field and also
    // given a listener.
    view = Utils.findRequiredView(source, R.id.ivWrite, "field 'ivWrite' and method 'onViewClicked'");
    target.ivWrite = Utils.castView(view, R.id.ivWrite, "field 'ivWrite'", ImageView.class);
    ivWriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'onViewClicked'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCamera, "method 'onViewClicked'");
    ivCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BarcodeFragment target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editContainer = null;
    target.etBarcode = null;
    target.mScanTipView = null;
    target.scannerContainer = null;
    target.ivWrite = null;

    ivWriteView.setOnClickListener(null);
    ivWriteView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    ivCameraView.setOnClickListener(null);
    ivCameraView = null;
  }
}

/*
 * Wires WebActivity's views: the constructor looks up the web and camera containers into the
 * activity's fields and sends clicks on the show and hide buttons to onViewClicked through
 * debouncing listeners. unbind() clears those fields and listeners and may run only once; a second
 * call throws.
 */
package com.elnora.yxc.web;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  private View viewShow;

  private View viewHide;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    // Searches the window's whole decor view, so the activity's content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    target.mWebContainer = Utils.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
    target.mCameraContainer = Utils.findRequiredView(source, R.id.camera_container, "field 'mCameraContainer'");
    view = Utils.findRequiredView(source, R.id.bt_show, "method 'onViewClicked'");
    viewShow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_hide, "method 'onViewClicked'");
    viewHide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebContainer = null;
    target.mCameraContainer = null;

    // Removing the listeners drops the anonymous listener objects, each of which holds the
    // activity through its captured target.
    viewShow.setOnClickListener(null);
    viewShow = null;
    viewHide.setOnClickListener(null);
    viewHide = null;
  }
}

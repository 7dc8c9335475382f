/*
 * Wires AIActivity's annotated view fields from a layout and later clears them. The constructor
 * looks up each view by id under the given root (by default, the window's decor view) and fails if
 * a view is missing or has the wrong type. unbind nulls the same seven fields and can run only
 * once per binding.
 */
package com.obrono.intelli.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.customviews.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class AIActivity_ViewBinding implements Unbinder {
  private AIActivity target;

  @UiThread
  public AIActivity_ViewBinding(AIActivity target) {
    // The decor view is the top of the activity's window, so every view set through setContentView
    // can be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AIActivity_ViewBinding(AIActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field description when the id is missing or
    // the view cannot be cast to the requested class.
    target.mRootCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.root_coordinator, "field 'mRootCoordinatorLayout'", CoordinatorLayout.class);
    target.blurOverlayView = Utils.findRequiredView(source, R.id.blured_view, "field 'blurOverlayView'");
    target.viewPagerCotnainer = Utils.findRequiredView(source, R.id.discover_view_pager_container, "field 'viewPagerCotnainer'");
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", CustomViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.detailsView = Utils.findRequiredView(source, R.id.discover_details_view, "field 'detailsView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AIActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields stops this binding from holding a reference to the
    // activity.
    this.target = null;

    target.mRootCoordinatorLayout = null;
    target.blurOverlayView = null;
    target.viewPagerCotnainer = null;
    target.mAppBar = null;
    target.mViewPager = null;
    target.tabLayout = null;
    target.detailsView = null;
  }
}

/*
 * Binds views from the image-description layout into the activity's fields, and clears them again.
 * The one-argument constructor looks up views under the window's decor view; the two-argument
 * constructor searches under any root it is given. Each view is found by resource id and cast to
 * its field's type. unbind may run only once: it drops the target and nulls every field it set.
 */
package com.obrono.intelli.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.rd.PageIndicatorView;
import com.rey.material.widget.Button;

import pl.droidsonroids.gif.GifImageView;

import ru.egslava.blurredview.BlurredImageView;

public class ImageDescriptionActivity_ViewBinding implements Unbinder {
  private ImageDescriptionActivity target;

  /**
   * Using the decor view as root lets the lookups reach all of the activity's content, so the
   * activity must have set its content view before this constructor runs.
   */
  public ImageDescriptionActivity_ViewBinding(ImageDescriptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImageDescriptionActivity_ViewBinding(ImageDescriptionActivity target, View source) {
    this.target = target;

    // Each required lookup throws at once if the id is missing under source or the view has
    // another type. The message names the field, so a layout change shows up here rather than as a
    // later null.
    target.viewPagerDescriptions = Utils.findRequiredViewAsType(source, R.id.descriptions_view_pager, "field 'viewPagerDescriptions'", ViewPager.class);
    target.mPageIndicatorView = Utils.findRequiredViewAsType(source, R.id.pageIndicatorView, "field 'mPageIndicatorView'", PageIndicatorView.class);
    target.currentImage = Utils.findRequiredViewAsType(source, R.id.img_descriptions, "field 'currentImage'", ImageView.class);
    target.btnShareDescription = Utils.findRequiredViewAsType(source, R.id.btn_share_description, "field 'btnShareDescription'", com.rey.material.widget.Button.class);
    target.btnDownloadDescription = Utils.findRequiredViewAsType(source, R.id.btn_download_description, "field 'btnDownloadDescription'", com.rey.material.widget.Button.class);
    target.scanningView = Utils.findRequiredViewAsType(source, R.id.scanning_view, "field 'scanningView'", GifImageView.class);
    target.layoutGeneratingDescriptions = Utils.findRequiredViewAsType(source, R.id.layout_generating_descriptions, "field 'layoutGeneratingDescriptions'", LinearLayout.class);
    // This lookup has no type argument, so the field gets a plain View.
    target.viewTransparent = Utils.findRequiredView(source, R.id.transparent_view, "field 'viewTransparent'");
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.generate_descriptions_error, "field 'emptyView'", TextView.class);
    target.buttonsView = Utils.findRequiredViewAsType(source, R.id.layout_buttons, "field 'buttonsView'", LinearLayout.class);
    target.tvZoolzUrl = Utils.findRequiredViewAsType(source, R.id.tv_zoolz_url, "field 'tvZoolzUrl'", TextView.class);
    target.iVBlured = Utils.findRequiredViewAsType(source, R.id.img_base_image_bellow_blur, "field 'iVBlured'", BlurredImageView.class);
    target.layoutText = Utils.findRequiredViewAsType(source, R.id.layout_text, "field 'layoutText'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared first. A second unbind call then
    // hits the guard and throws instead of running again.
    ImageDescriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to views from the inflated layout.
    target.viewPagerDescriptions = null;
    target.mPageIndicatorView = null;
    target.currentImage = null;
    target.btnShareDescription = null;
    target.btnDownloadDescription = null;
    target.scanningView = null;
    target.layoutGeneratingDescriptions = null;
    target.viewTransparent = null;
    target.emptyView = null;
    target.buttonsView = null;
    target.tvZoolzUrl = null;
    target.iVBlured = null;
    target.layoutText = null;
  }
}

/*
 * Binds and clears DynamicOfferFragment's view fields for ButterKnife. The constructor looks up
 * each view by its id in the inflated layout and stores it on the fragment. unbind sets every one
 * of those fields back to null, so the fragment stops holding the views. A second unbind throws,
 * because target is cleared the first time.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.obrono.customview.HTMLTextView;
import com.robinhood.ticker.TickerView;

public class DynamicOfferFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are set. It becomes null after unbind, which marks the bindings as
   * cleared.
   */
  private DynamicOfferFragment target;

  /**
   * Runs on the UI thread when ButterKnife.bind is called. A missing id, or a view of the wrong
   * type, makes the required lookup throw an exception that names the field.
   */
  @UiThread
  public DynamicOfferFragment_ViewBinding(DynamicOfferFragment target, View source) {
    this.target = target;

    target.mTimerView = Utils.findRequiredViewAsType(source, R.id.dynamic_offer_timer, "field 'mTimerView'", TickerView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_dynamic_offer_close, "field 'btnClose'", ImageButton.class);
    target.imgOffer = Utils.findRequiredViewAsType(source, R.id.img_dynamic_offer_image, "field 'imgOffer'", ImageView.class);
    target.btnClaimOffer = Utils.findRequiredViewAsType(source, R.id.btn_dynamic_offer_claim, "field 'btnClaimOffer'", Button.class);
    target.textViewFooter = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_offer_footer, "field 'textViewFooter'", HTMLTextView.class);
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_offer_description, "field 'textViewDescription'", HTMLTextView.class);
    target.textViewOfferTitle = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_offer_title, "field 'textViewOfferTitle'", HTMLTextView.class);
    target.offerEndText = Utils.findRequiredViewAsType(source, R.id.tv_offer_end, "field 'offerEndText'", TextView.class);
    target.timeLayout = Utils.findRequiredViewAsType(source, R.id.layout_timer, "field 'timeLayout'", LinearLayout.class);
    target.offerTimeInText = Utils.findRequiredViewAsType(source, R.id.tv_offer_time, "field 'offerTimeInText'", TextView.class);
    // The two side spacers are held as plain View, so these lookups skip the type cast.
    target.leftView = Utils.findRequiredView(source, R.id.left_side_view, "field 'leftView'");
    target.rightView = Utils.findRequiredView(source, R.id.right_side_view, "field 'rightView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicOfferFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimerView = null;
    target.btnClose = null;
    target.imgOffer = null;
    target.btnClaimOffer = null;
    target.textViewFooter = null;
    target.textViewDescription = null;
    target.textViewOfferTitle = null;
    target.offerEndText = null;
    target.timeLayout = null;
    target.offerTimeInText = null;
    target.leftView = null;
    target.rightView = null;
  }
}

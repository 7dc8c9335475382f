/*
 * Butter Knife binder that fills StorePlanFrequencyFragment's option rows, radio buttons, price
 * and title text views and the disabled-monthly overlay from an inflated view, and clears them all
 * on unbind.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.rey.material.widget.RadioButton;

public class StorePlanFrequencyFragment_ViewBinding implements Unbinder {
  private StorePlanFrequencyFragment target;

  public StorePlanFrequencyFragment_ViewBinding(StorePlanFrequencyFragment target, View source) {
    this.target = target;

    // The two option rows are bound as plain Views with findRequiredView, so only their presence
    // is checked and not their type.
    target.mMonthlyOption = Utils.findRequiredView(source, R.id.monthly_frequency_view, "field 'mMonthlyOption'");
    target.mYearlyOption = Utils.findRequiredView(source, R.id.yearly_frequency_view, "field 'mYearlyOption'");
    // Each typed lookup throws if the id is missing from the layout or the view is not the given
    // class; the quoted field name appears in the error message.
    target.mMonthlyFrequencyRB = Utils.findRequiredViewAsType(source, R.id.rb_store_frequency_monthly, "field 'mMonthlyFrequencyRB'", RadioButton.class);
    target.mYearlyFrequencyRB = Utils.findRequiredViewAsType(source, R.id.rb_store_frequency_yearly, "field 'mYearlyFrequencyRB'", RadioButton.class);
    target.rv_yearly_plan_price = Utils.findRequiredViewAsType(source, R.id.rv_yearly_plan_price, "field 'rv_yearly_plan_price'", TextView.class);
    target.rv_monthly_plan_price = Utils.findRequiredViewAsType(source, R.id.rv_monthly_plan_price, "field 'rv_monthly_plan_price'", TextView.class);
    target.layout_monthly_disabled = Utils.findRequiredViewAsType(source, R.id.layout_monthly_disabled, "field 'layout_monthly_disabled'", RelativeLayout.class);
    target.monthlyTextViewTitle = Utils.findRequiredViewAsType(source, R.id.monthlyTextViewTitle, "field 'monthlyTextViewTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    StorePlanFrequencyFragment target = this.target;
    // A second call to unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the fragment no longer holds views from the destroyed layout.
    target.mMonthlyOption = null;
    target.mYearlyOption = null;
    target.mMonthlyFrequencyRB = null;
    target.mYearlyFrequencyRB = null;
    target.rv_yearly_plan_price = null;
    target.rv_monthly_plan_price = null;
    target.layout_monthly_disabled = null;
    target.monthlyTextViewTitle = null;
  }
}

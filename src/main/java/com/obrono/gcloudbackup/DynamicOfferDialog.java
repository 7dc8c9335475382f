/*
 * Shows a promotional offer dialog filled from a DynamicOffer, which must be set with
 * setDynamicOffer before build() because the build callback reads it straight away. build()
 * registers this object as the custom-view callback; onMaterialDialogBuildDone then binds the
 * views, wires the clicks and calls handleOfferData to fill the title, description, button text
 * and image. The close icon dismisses the dialog. The action button either opens
 * EarnMoreSpaceActivity or starts a "subs" purchase through the host activity.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.obrono.Entity.DynamicOffer;
import com.obrono.gcloudbackup.EarnMoreSpaceActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.customview.HTMLTextView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;

public class DynamicOfferDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, View.OnClickListener {

	private ImageView imgClose,imgOfferContent;
	private HTMLTextView tvTitle,tvDesc;
	private Button btnAction;
	/**
	 * Kept as a plain Activity so the purchase branch can cast it to BaseActivity.
	 */
	private Activity activity;
	private DynamicOffer dynamicOffer;

	public DynamicOfferDialog(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
	}


	public DynamicOfferDialog setDynamicOffer(DynamicOffer dynamicOffer){
		this.dynamicOffer = dynamicOffer;
		return this;
	}

	@Override
	public MaterialDialog build() {
		// Registering this as the callback before super.build() is what makes the view lookups in
		// onMaterialDialogBuildDone run.
		setCustomView(R.layout.dialog_dynamic_offer_layout, this);
		super.build();
		return this;
	}

	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		// Zero content margin lets the custom layout reach the dialog edges.
		dialog.contentMargin(0);
		imgClose = (ImageView) findViewById(R.id.ic_close);
		imgOfferContent = (ImageView) findViewById(R.id.img_content);
		tvTitle = (HTMLTextView) findViewById(R.id.tv_offer_title);
		tvDesc = (HTMLTextView) findViewById(R.id.tv_offer_desc);
		btnAction = (Button) findViewById(R.id.btn_action);
		btnAction.setOnClickListener(this);
		imgClose.setOnClickListener(this);
		handleOfferData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ic_close) {
			dismiss();
		}else if (v.getId() == R.id.btn_action){
			// The action is an int compared with the enum ordinal. For example, if
			// EarnFreeSpaceAction has ordinal 0, an action of 0 opens the earn screen. Any other
			// value, including -1, takes the purchase branch.
			if(dynamicOffer.getAction()!=-1
					&&dynamicOffer.getAction() == DynamicOffer.Actions.EarnFreeSpaceAction.ordinal()){
				// The dialog is dismissed before the other screen starts, so it does not stay over
				// it.
				dismiss();
				EarnMoreSpaceActivity.start(mContext);
			}
			else {
				((BaseActivity) activity).check.PurchaseItem(activity, dynamicOffer.getPlanProductID(), "subs");
			}
		}
	}

	private void handleOfferData(){
		tvTitle.setText(dynamicOffer.getOfferTitle());
		tvDesc.setText(dynamicOffer.getOfferDescription());
		btnAction.setText(dynamicOffer.getButtonText());
		// The image loads asynchronously, and the listener sets the bitmap only when loading
		// completes.
		ImageLoaderUtil.setImage(mContext, imgOfferContent, dynamicOffer.getOfferImage(), ImageLoaderUtil.getDefaultDisplayImageOptions(),new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				imgOfferContent.setImageBitmap(loadedImage);
			}
		});
	}
}

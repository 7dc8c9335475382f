/*
 * Builds a custom dialog around one inflated layout with a title, a message, a content frame, up
 * to three footer buttons and an optional confirmation checkbox. Each setter fills its view at
 * once and records in a flag that the part should be shown. createDialog builds the platform
 * Dialog only once, applying the cancel settings and making every flagged view visible, so those
 * setters must run before the first show(). Button clicks go through a wrapper that calls the
 * caller's listener and then may dismiss. Once the dialog is on screen, the content frame is
 * shrunk if the button footer was squeezed.
 */
package com.obrono.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

/**
 * Wraps a platform Dialog instead of extending it, so the views exist and can be filled before any
 * window is created.
 */
public class SmsDialog {

	private Context mContext;
	private G9Utility oUtility;
	private LayoutInflater inflater;

	private View vParent;

	private TextView txtTitle;
	private TextView txtMessage;
	private Button btn1;
	private Button btn2;
	private Button btn3;

	private View vFooterDivider;

	private View vDivider1; // between button1<->button2
	private View vDivider2; // between button2<->button3

	private FrameLayout flContent;
	private LinearLayout llButtonsFooter;

	private Dialog dialog;

	private DialogInterface.OnCancelListener listener;
	/**
	 * Only read in createDialog, and only takes effect while bCancelable is also true.
	 */
	private boolean bCanceledOnTouchOutside = true;
	private boolean bCancelable = true;
	private int styleId;
	private CheckBox chConfirmMessage;
	private LinearLayout lyCheckBoxMessage;
	private TextView tvCheckBoxMessage;

	private boolean bShowTitle;
	private boolean bShowMessage;

	private boolean bShowbuttonsFooter;
	private boolean bShowFooterDivider;

	private boolean bShowContent;

	private boolean bShowButton1;
	private boolean bShowButton2;
	private boolean bShowButton3;

	private boolean bShowDivider1;
	private boolean bShowDivider2;

	/**
	 * Counts setter calls, not distinct buttons: calling setPositiveButton twice gives 2. The
	 * first call of any kind turns on the footer, and any nonzero value enables the height check
	 * in handleContentHeight.
	 */
	private int numOfUsedButton = 0;

	public SmsDialog(Context context) {
		this(context, 0);
	}

	public SmsDialog(Context context, int styleId) {
		mContext = context;
		oUtility = new G9Utility(mContext);
		inflater = LayoutInflater.from(mContext);
		this.styleId = styleId;

		vParent = inflater.inflate(R.layout.custom_dialog_layout, null);

		// The layout must define these framework ids as well as the app ids below. No code here
		// ever hides a view, so each one starts as the layout defines it.
		txtTitle = (TextView) vParent.findViewById(android.R.id.title);
		txtMessage = (TextView) vParent.findViewById(android.R.id.message);
		btn1 = (Button) vParent.findViewById(android.R.id.button1);
		btn2 = (Button) vParent.findViewById(android.R.id.button2);
		btn3 = (Button) vParent.findViewById(android.R.id.button3);

		vFooterDivider = vParent.findViewById(R.id.vFooterDivider);
		vDivider1 = vParent.findViewById(R.id.vDivider1);
		vDivider2 = vParent.findViewById(R.id.vDivider2);

		flContent = (FrameLayout) vParent.findViewById(R.id.flContent);
		llButtonsFooter = (LinearLayout) vParent.findViewById(R.id.llButtonsFooter);
		chConfirmMessage = (CheckBox) vParent.findViewById(R.id.ch_confirm);
		lyCheckBoxMessage=(LinearLayout)vParent.findViewById(R.id.ly_confrm_message);
		tvCheckBoxMessage=(TextView)vParent.findViewById(R.id.tv_confrm_message);

		txtTitle.setSingleLine(true);
		txtMessage.setSingleLine(false);
		btn1.setSingleLine(false);
		btn2.setSingleLine(false);
		btn3.setSingleLine(false);
		
		// Text scaling only happens when the context is a BaseActivity; with any other context the
		// layout's own sizes stay.
		if(mContext instanceof BaseActivity){
			oUtility.handleTextSize((BaseActivity) mContext, 18, txtTitle);
			oUtility.handleTextSize((BaseActivity) mContext, 14, txtMessage);
		}
		
		// Tapping the label flips the checkbox, so the text works as part of the checkbox's touch
		// target.
		tvCheckBoxMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					boolean isChecked = chConfirmMessage.isChecked();
					chConfirmMessage.setChecked(!isChecked);

			}
		});

	}

	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	public void setTitle(CharSequence title) {
		txtTitle.setText(title);
		bShowTitle = true;
	}

	public void setIcon(int iconId) {
		setIcon(mContext.getResources().getDrawable(iconId));
	}

	public void setIcon(Drawable icon) {
		txtTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		bShowTitle = true;
	}

	public void setMessage(int messageId) {
		setMessage(mContext.getString(messageId));
	}

	public void setMessage(CharSequence message) {
		txtMessage.setText(message);
		bShowMessage = true;
	}

	public void setContentView(int resId) {
		setContentView(inflater.inflate(resId, null));
	}

	public void setContentView(View view) {
		flContent.removeAllViews();
		flContent.addView(view);
		bShowContent = true;
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		setPositiveButton(textId, listener, true);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener,
                                  Boolean DismissDialog) {
		setPositiveButton(mContext.getString(textId), listener, DismissDialog);
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		setPositiveButton(text, listener, true);
	}

	/**
	 * DismissDialog is unboxed when the button is clicked, so it must not be null.
	 */
	public void setPositiveButton(CharSequence text, View.OnClickListener listener, Boolean DismissDialog) {
		if (numOfUsedButton == 0) {
			// Only the first button set, whichever kind it is, switches on the footer and its
			// divider.
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		numOfUsedButton++;

		btn1.setText(text);
		btn1.setOnClickListener(new CustomClickListener(listener,DismissDialog));
		bShowButton1 = true;
	}

	public void setNeutralButton(int textId, View.OnClickListener listener) {
		setNeutralButton(textId, listener, true);
	}
	public void setNeutralButton(int textId, View.OnClickListener listener,
	                             Boolean DismissDialog) {
		setNeutralButton(mContext.getString(textId), listener, DismissDialog);
	}

	public void setNeutralButton(CharSequence text, View.OnClickListener listener) {
		setNeutralButton(text, listener, true);
	}

	public void setNeutralButton(CharSequence text, View.OnClickListener listener, Boolean DismissDialog) {
		if (numOfUsedButton == 0) {
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		numOfUsedButton++;

		btn2.setText(text);
		btn2.setOnClickListener(new CustomClickListener(listener,DismissDialog));
		bShowButton2 = true;
		// The first divider is tied to the neutral button alone and shows even when no positive
		// button was set.
		bShowDivider1 = true;
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setNegativeButton(textId, listener, true);
	}
	public void setNegativeButton(int textId, View.OnClickListener listener,
	                              Boolean DismissDialog) {
		setNegativeButton(mContext.getString(textId), listener, DismissDialog);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		setNegativeButton(text, listener, true);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener, Boolean DismissDialog) {
		if (numOfUsedButton == 0) {
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		numOfUsedButton++;

		btn3.setText(text);
		btn3.setOnClickListener(new CustomClickListener(listener,DismissDialog));
		bShowButton3 = true;
		// The second divider is likewise tied only to the negative button.
		bShowDivider2 = true;
	}
	
	  public void setConfirmCheck(String text) {
		  tvCheckBoxMessage.setText(text);
		  // Unlike the other parts, the checkbox row is made visible immediately rather than in
		  // handleViewsVisibility. isConfirmCheck relies on this visibility.
		  lyCheckBoxMessage.setVisibility(View.VISIBLE);
	    }

	public void setCancelable(boolean cancel) {
		bCancelable = cancel;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		bCanceledOnTouchOutside = cancel;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onClickListener) {
		listener = onClickListener;
	}

	/**
	 * Searches the whole dialog layout, including any view added through setContentView.
	 */
	public View findViewById(int id) {
		return vParent.findViewById(id);
	}

	public ViewGroup.LayoutParams GetLayoutParameters(){
		return flContent.getLayoutParams();
	}

	private class CustomClickListener implements View.OnClickListener {

		private View.OnClickListener listener;
		private Boolean DismissDialog;

		public CustomClickListener(View.OnClickListener listener, Boolean DismissDialog) {
			this.listener = listener;
			this.DismissDialog = DismissDialog;
		}

		@Override
		public void onClick(View v) {
			if (listener != null)
				listener.onClick(v);
			if (DismissDialog)
				dismiss();
		}
	}

	public void SetLayoutParameters(ViewGroup.LayoutParams mLayoutParameters){
		flContent.setLayoutParams(mLayoutParameters);
	}

	/**
	 * Any exception from building or showing is swallowed. A failed call gives no sign except that
	 * isShowing may stay false.
	 */
	public void show() {
		try {
			dialog = createDialog();
			dialog.show();
		} catch (Exception e) {
		}
	}

	public Dialog createDialog() {
		// After the first call, changes to the cancel flags, the cancel listener or the show flags
		// are not applied. Text set on the shared views still updates them.
		if (dialog == null) {
			dialog = new Dialog(mContext, styleId);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Outside touches can only cancel a cancelable dialog. For example, bCancelable false
			// with bCanceledOnTouchOutside true gives false.
			dialog.setCanceledOnTouchOutside(bCancelable ? bCanceledOnTouchOutside : false);
			dialog.setCancelable(bCancelable);
			dialog.setContentView(vParent);
			// The listener is captured here, so setting one after the first createDialog has no
			// effect.
			dialog.setOnCancelListener(listener);

			dialog.setOnShowListener(onShowListener);

			handleViewsVisibility();
		}

		return dialog;
	}

	private void handleViewsVisibility() {
		try {
			if (bShowTitle) txtTitle.setVisibility(View.VISIBLE);
			if (bShowMessage) txtMessage.setVisibility(View.VISIBLE);
			if (bShowContent) flContent.setVisibility(View.VISIBLE);

			if (bShowFooterDivider) vFooterDivider.setVisibility(View.VISIBLE);
			if (bShowbuttonsFooter) llButtonsFooter.setVisibility(View.VISIBLE);

			if (bShowButton1) btn1.setVisibility(View.VISIBLE);
			if (bShowButton2) btn2.setVisibility(View.VISIBLE);
			if (bShowButton3) btn3.setVisibility(View.VISIBLE);

			if (bShowDivider1) vDivider1.setVisibility(View.VISIBLE);
			if (bShowDivider2) vDivider2.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when the dialog was never created or is not showing. dismiss does not notify
	 * the cancel listener.
	 */
	public void dismiss() {
		try {
			if(isShowing())
				dialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike dismiss, a platform cancel also invokes the OnCancelListener passed at creation.
	 */
	public void cancel() {
		try {
			if(isShowing())
				dialog.cancel();
		} catch (Exception e) {
		}
	}

	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	/**
	 * Returns false whenever setConfirmCheck was never called, even if the box itself is checked.
	 */
	public boolean isConfirmCheck() {
		if (lyCheckBoxMessage.getVisibility() != View.VISIBLE) {
			return false;
		} else {
			return chConfirmMessage.isChecked();
		}
	}

	/**
	 * Runs once the window is shown, so the hit rectangles read in handleContentHeight hold real
	 * measured sizes.
	 */
	private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			handleContentHeight();

		}
	};

	// Shrinks the content area when the button footer is squeezed below its expected height.
	private void handleContentHeight() {
		try {
			// Skipped when no button was set, because the footer then was never shown.
			if (numOfUsedButton != 0) {
				Rect rect = new Rect();
				llButtonsFooter.getHitRect(rect);

				int currentHeight = rect.height();
				// The shortfall of the footer against the expected button height. It is zero or
				// negative when the footer is at least that tall, and then nothing changes.
				int neededHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_button_height) - currentHeight;

				// Example: expected height 48 px, footer 40 px, shortfall 8. If 8 exceeds
				// convertValue(2), a content frame measured at 300 px is set to 292 px.
				if (neededHeight > oUtility.convertValue(2)) {
					rect = new Rect();
					flContent.getHitRect(rect);

					currentHeight = rect.height();
					ViewGroup.LayoutParams oLayoutParams = flContent.getLayoutParams();
					neededHeight = currentHeight - neededHeight;
					// This writes a fixed pixel height that replaces any match or wrap setting the
					// frame had.
					oLayoutParams.height = neededHeight;

					flContent.setLayoutParams(oLayoutParams);
				}
			}
		} catch (Exception e) {
		}
	}
}

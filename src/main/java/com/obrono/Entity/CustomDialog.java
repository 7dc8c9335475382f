/*
 * Builds an Android dialog from one inflated layout. The layout holds an optional title with icon,
 * a message, a custom content frame, a confirmation checkbox row and up to three footer buttons.
 * Setter calls write text, listeners and content straight into the inflated views and raise show
 * flags. createDialog then builds the platform Dialog once, applies the cancel settings and turns
 * on the flagged views. Each footer button wraps its listener so the dialog can dismiss itself
 * after the click, and on display the content frame is shrunk once if the button footer came out
 * shorter than its dimension resource.
 */
package com.obrono.Entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/*
 * Custom dialog styles
 * The pattern request:
 * Title => optional
 * +--------------------------------------+
 * |             |  |                     |
 * |   ICON      |  |   Title             |
 * |             |  |                     |
 * +--------------------------------------+
 * |           Message (top)              |
 * +--------------------------------------+
 * |              Content                 |	
 * |         (something you want)         |
 * +--------------------------------------+
 * | [Positive] | [Neutral] | [Negative]  |
 * +--------------------------------------+
 * Note: a button that is never set is not shown
 */
public class CustomDialog
{
	/**
	 * Created lazily by createDialog and then reused, so show, dismiss and cancel all act on this
	 * one instance; it is null until the first show or createDialog call.
	 */
	private Dialog dialog;
	private Context mContext;
	
	private LayoutInflater inflater;
	private DialogInterface.OnCancelListener listener;
	/**
	 * vParent is the root inflated once in the constructor, and every other view field is found
	 * inside it, so later setters change the same views the dialog displays.
	 */
	private View vParent, vFooterDivider,vDivider1,vDivider2;
	
	private CheckBox chConfirmMessage;
	
	private TextView txtTitle, txtMessage,tvCheckBoxMessage;
	private Button btn1, btn2, btn3;
	private FrameLayout flContent;
	private LinearLayout llButtonsFooter,lyCheckBoxMessage;
	
	private G9Utility oUtility; 
	
	/**
	 * Show flags record which parts were set; they are read only once, when createDialog first
	 * builds the dialog.
	 */
	private boolean bShowTitle, bShowMessage;
	
	private boolean bShowButton1,bShowButton2,bShowButton3, bShowbuttonsFooter, bShowFooterDivider;
	
	private boolean bShowDivider1,bShowDivider2;
	
	private boolean bCanceledOnTouchOutside = true;
	private boolean bCancelable = true;
	private boolean bShowContent;
	/**
	 * Set after the first content shrink so that repeated onShow calls do not shrink the frame
	 * again.
	 */
	private boolean bContentHeightHandled;
	
	private int styleId;
	/**
	 * Counts setter calls for any footer button, not distinct buttons, so setting the positive
	 * button twice gives 2; only whether it is zero is read.
	 */
	private int numOfUsedButton = 0;
	
	public CustomDialog(Context context)
	{
		this(context, 0);
	}
	
	public CustomDialog(Context context, int style)
	{
		mContext = context;
		oUtility = new G9Utility(mContext);
		inflater = LayoutInflater.from(mContext);
		styleId = style;
		// Inflated with no parent, so the layout is attached only when createDialog sets it as the
		// dialog's content view.
		vParent = inflater.inflate(R.layout.custom_dialog_layout, null);
		
		// Title, message and the three buttons use android.R.id ids inside the app layout; button1
		// is positive, button2 neutral and button3 negative, as the setters use them.
		txtTitle = (TextView) vParent.findViewById(android.R.id.title);
		txtMessage = (TextView) vParent.findViewById(android.R.id.message);
		btn1 = (Button) vParent.findViewById(android.R.id.button1);
		btn2 = (Button) vParent.findViewById(android.R.id.button2);
		btn3 = (Button) vParent.findViewById(android.R.id.button3);
		vFooterDivider = vParent.findViewById(R.id.vFooterDivider);
		vDivider1 = vParent.findViewById(R.id.vDivider1);
		vDivider2 = vParent.findViewById(R.id.vDivider2);
		flContent = (FrameLayout)vParent.findViewById(R.id.flContent);
		
		llButtonsFooter = (LinearLayout)vParent.findViewById(R.id.llButtonsFooter);
		
		chConfirmMessage = (CheckBox)vParent.findViewById(R.id.ch_confirm);
		
		lyCheckBoxMessage = (LinearLayout)vParent.findViewById(R.id.ly_confrm_message);
		tvCheckBoxMessage = (TextView)vParent.findViewById(R.id.tv_confrm_message);
		
		// The title stays on one line, while the message and the button labels may wrap.
		txtTitle.setSingleLine(true);
		txtMessage.setSingleLine(false);
		
		btn1.setSingleLine(false);
		btn2.setSingleLine(false);
		btn3.setSingleLine(false);
		
		// Text size is adjusted through G9Utility only when the context is a BaseActivity; other
		// contexts keep the layout sizes.
		if(mContext instanceof BaseActivity)
		{
			oUtility.handleTextSize(((BaseActivity)mContext), 18, txtTitle);
			oUtility.handleTextSize(((BaseActivity)mContext), 14, txtMessage);
		}
		
		// Tapping the label beside the checkbox flips the box, so the label acts as part of the
		// checkbox.
		tvCheckBoxMessage.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				boolean isChecked = chConfirmMessage.isChecked();
				chConfirmMessage.setChecked(!isChecked);				
			}
		});
	}
	
	public void setTitle(int resId)
	{
		setTitle(mContext.getString(resId));
	}
	
	public void setTitle(CharSequence title)
	{
		txtTitle.setText(title);
		bShowTitle = true;
	}
	
	public void setIcon(int iconId)
	{
		Drawable d = mContext.getResources().getDrawable(iconId);
		setIcon(d);
	}
	
	/**
	 * The icon is drawn as the title's left compound drawable, so setting only an icon still makes
	 * the title row visible, with whatever text it holds.
	 */
	public void setIcon(Drawable icon)
	{
		txtTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		
		bShowTitle = true;
	}
	
	public void setMessage(int messageId)
	{
		setMessage(mContext.getString(messageId));
	}
	
	public void setMessage(CharSequence message)
	{
		txtMessage.setText(message);
		bShowMessage = true;
	}
	
	public void setContentView(int resId)
	{
		View view = inflater.inflate(resId, null);
		setContentView(view);
	}
	
	public void setContentView(View view)
	{
		// Earlier content is removed first, so the frame holds at most one child view.
		flContent.removeAllViews();
		flContent.addView(view);
		
		bShowContent = true;
	}
	
	public void setPositiveButton(int textId, android.view.View.OnClickListener listener)
	{
		setPositiveButton(textId, listener, true);
	}
	
	public void setPositiveButton(int textId, android.view.View.OnClickListener listener, Boolean DismissDialog)
	{
		setPositiveButton(mContext.getString(textId), listener, DismissDialog);
	}

	public void setPositiveButton(CharSequence text, android.view.View.OnClickListener listener)
	{
		setPositiveButton(text, listener, true);
	}
	
	/**
	 * The first button set of any kind raises the footer and footer-divider flags. Each call
	 * counts toward numOfUsedButton, which enables the content-height check on show. DismissDialog
	 * goes to the click wrapper, so passing false keeps the dialog open after the listener runs.
	 */
	public void setPositiveButton(CharSequence text, android.view.View.OnClickListener listener, Boolean DismissDialog)
	{
		if(numOfUsedButton ==0)
		{
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}		
		
		numOfUsedButton ++;
		
		btn1.setText(text);
		btn1.setOnClickListener(new CustomClickListener(listener, DismissDialog));
		bShowButton1 = true;		
	}
	
	public void setNeutralButton(int textId, android.view.View.OnClickListener listener)
	{
		setNeutralButton(textId, listener, true);
	}
	
	public void setNeutralButton(int textId, android.view.View.OnClickListener listener, Boolean DismissDialog)
	{
		setNeutralButton(mContext.getString(textId), listener, DismissDialog);
	}
	
	public void setNeutralButton(CharSequence text, android.view.View.OnClickListener listener)
	{
		setNeutralButton(text, listener, true);
	}
	
	public void setNeutralButton(CharSequence text, android.view.View.OnClickListener listener, Boolean DismissDialog)
	{
		if(numOfUsedButton ==0)
		{
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		
		numOfUsedButton ++;
		
		btn2.setText(text);
		btn2.setOnClickListener(new CustomClickListener(listener, DismissDialog));
		bShowButton2 = true;
		// The divider beside the neutral button is shown together with it.
		bShowDivider1 = true;
	}
	
	public void setNegativeButton(int textId, android.view.View.OnClickListener listener)
	{
		setNegativeButton(textId, listener, true);
	}
	
	public void setNegativeButton(int textId, android.view.View.OnClickListener listener, Boolean DismissDialog)
	{
		setNegativeButton(mContext.getString(textId), listener, DismissDialog);
	}
	
	public void setNegativeButton(CharSequence text, android.view.View.OnClickListener listener)
	{
		setNegativeButton(text, listener, true);
	}
	
	public void setNegativeButton(CharSequence text, android.view.View.OnClickListener listener , Boolean DismissDialog)
	{
		if(numOfUsedButton ==0)
		{
			bShowFooterDivider = true;		
			bShowbuttonsFooter = true;
		}
		
		numOfUsedButton ++;
		
		btn3.setText(text);
		btn3.setOnClickListener(new CustomClickListener(listener, DismissDialog));
		
		bShowButton3 = true;
		// Divider two is shown together with the negative button.
		bShowDivider2 = true;
	}
	
	/**
	 * Makes the checkbox row visible; isConfirmCheck reads the box only while this row is visible.
	 */
	public void setConfirmCheck(String message)
	{
		tvCheckBoxMessage.setText(message);
		lyCheckBoxMessage.setVisibility(View.VISIBLE);
	}
	
	public void setCancelable(boolean cancel)
	{
		// This setter and the next two only store values, which createDialog reads once on first
		// build; changes made after the first show do not reach the existing Dialog.
		bCancelable = cancel;
	}
	
	public void setCanceledOnTouchOutside(boolean cancel)
	{
		bCanceledOnTouchOutside = cancel;
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener onClickListener)
	{
		listener = onClickListener;
	}
	
	public View findViewById(int id)
	{
		// Searches the whole dialog layout, including any view added with setContentView.
		return vParent.findViewById(id);
	}
	
	public android.view.ViewGroup.LayoutParams GetLayoutParameters()
	{
		return flContent.getLayoutParams();
	}
	
	public void SetLayoutParameters(android.view.ViewGroup.LayoutParams params)
	{
		// Replaces the content frame's params; handleContentHeight may later overwrite their
		// height when it shrinks the frame.
		flContent.setLayoutParams(params);
	}
	
	public void show()
	{
		try
		{
			// After the first call createDialog returns the cached dialog, so a later show
			// re-displays the same instance. Any exception while building or showing is caught and
			// dropped.
			dialog = createDialog();
			dialog.show();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * The content height is checked every time the dialog is shown, and adjusted only once.
	 */
	private OnShowListener onShowListener = new OnShowListener()
	{
		
		// Runs on every display, after layout, so the footer and the content frame have measured
		// heights to compare.
		@Override
		public void onShow(DialogInterface dialog)
		{
			handleContentHeight();
		}
	};
	public Dialog createDialog()
	{
		if(dialog == null)
		{
			dialog = new Dialog(mContext, styleId);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// When the dialog is not cancelable, touches outside never cancel it, whatever
			// bCanceledOnTouchOutside holds.
			dialog.setCanceledOnTouchOutside(!bCancelable? false : bCanceledOnTouchOutside);
			dialog.setCancelable(bCancelable);
			dialog.setContentView(vParent);
			dialog.setOnCancelListener(listener);			
			dialog.setOnShowListener(onShowListener);
			
			// Runs only on the first build, using the flags raised by all setter calls made up to
			// this point.
			handleViewsVisibility();
		}
		
		return dialog;
	}
	
	/**
	 * Only switches flagged views to VISIBLE and never hides any, so parts that were never set
	 * keep the visibility the layout inflates them with.
	 */
	private void handleViewsVisibility()
	{
		try
		{
			if(bShowTitle)
			{
				txtTitle.setVisibility(View.VISIBLE);
			}
			
			if(bShowMessage)
			{
				txtMessage.setVisibility(View.VISIBLE);
			}
			
			if(bShowContent)
			{
				flContent.setVisibility(View.VISIBLE);
			}
			
			if(bShowFooterDivider)
			{
				vFooterDivider.setVisibility(View.VISIBLE);
			}
			
			if(bShowbuttonsFooter)
			{
				llButtonsFooter.setVisibility(View.VISIBLE);
			}
			
			if(bShowButton1)
			{
				btn1.setVisibility(View.VISIBLE);
			}
			
			if(bShowButton2)
			{
				btn2.setVisibility(View.VISIBLE);
			}
			
			if(bShowButton3)
			{
				btn3.setVisibility(View.VISIBLE);
			}
			
			if(bShowDivider1)
			{
				vDivider1.setVisibility(View.VISIBLE);
			}	
			
			if(bShowDivider2)
			{
				vDivider2.setVisibility(View.VISIBLE);
			}		
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void dismiss() 
	{
		try
		{
			// isShowing is false before the first show, so dismiss and cancel do nothing then.
			if(isShowing())
			{
				dialog.dismiss();
			}
		}
		catch(Exception ex)
		{
			
		}

	}

	public void cancel() 
	{
		try
		{
			if(isShowing())
			{
				// Unlike dismiss, cancel also calls the OnCancelListener that createDialog gave
				// the dialog.
				dialog.cancel();
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public boolean isShowing() 
	{
		return dialog != null ? dialog.isShowing() : false;
	}
	
	public boolean isConfirmCheck()
	{
		// Returns false whenever the checkbox row is not visible, even if the box itself is
		// checked.
		return lyCheckBoxMessage.getVisibility() != View.VISIBLE ? false : chConfirmMessage.isChecked();
	}
	
	/**
	 * Wraps a caller's click listener, which may be null; that listener runs before the optional
	 * dismiss, so it still sees the dialog showing.
	 */
	private class CustomClickListener implements OnClickListener
	{
		private OnClickListener listener;
		private Boolean DismissDialog;
		
		public CustomClickListener(OnClickListener listener, Boolean dismissDialog)
		{
			this.listener = listener;
			this.DismissDialog= dismissDialog;
		}
		
		@Override
		public void onClick(View v) 
		{
			if(listener!= null)
			{
				listener.onClick(v);
			}
			
			if(DismissDialog)
				dismiss();
		}
		
	};
	
	// Shrinks the content area when the button footer is shorter than its expected height
	private void handleContentHeight()
	{
		try
		{
			// Skipped when no button was set, because the footer then has no expected height.
			if(numOfUsedButton != 0)
			{
				Rect rectH = new Rect(); 
				llButtonsFooter.getHitRect(rectH);
				
				int hButton = rectH.height();
				
				int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_button_height);
				
				// Example: a dimension of 48 px and a measured footer of 40 px give changHeight 8.
				int changHeight = maxHeight - hButton;
				
				// The shrink happens once per instance, and only when the gap exceeds
				// oUtility.convertValue(2). With an 8 px gap above that threshold and a content
				// frame 300 px tall, the frame's height becomes 292 px.
				if(!bContentHeightHandled && changHeight > oUtility.convertValue(2))
				{
					Rect rectC = new Rect(); 
					flContent.getHitRect(rectC);
					
					int hContent = rectC.height();
					
					ViewGroup.LayoutParams layoutParams = flContent.getLayoutParams();
					// A fixed height replaces whatever height rule the frame had, including one
					// set through SetLayoutParameters.
					layoutParams.height = hContent - changHeight ;
					
					flContent.setLayoutParams(layoutParams);
					bContentHeightHandled = true;
				}
			}
		}
		catch (Exception ex) 
		{
			
		}
	}
}

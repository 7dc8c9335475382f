/*
 * Shows a title-less dialog holding a single message from the progress layout. An instance stores
 * the message and cancel settings, builds its Dialog on the first show and reuses it, and only
 * then makes the message visible. The static show builds a separate one-off dialog on each call
 * and returns it, so the caller must keep that Dialog to close it.
 */
package com.obrono.Entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

/*
 * Custom progress dialog styles
 * The pattern request:
 * + --------------------------------------+
 * |                                       |
 * |             message(middle)           |
 * |                                       |
 * |                                       |
 * +--------------------------------------+
 */
public class CustomProgressDialog
{
	private Dialog dialog;
	private Context mContext;
	
	private LayoutInflater inflater;
	private DialogInterface.OnCancelListener listener;
	private View vParent;
	
	private TextView txtMessage;
	
	private boolean bShowMessage;
	
	/**
	 * Unlike CustomDialog, touches outside do not cancel by default.
	 */
	private boolean bCanceledOnTouchOutside = false;
	private boolean bCancelable = true;
	
	public CustomProgressDialog(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Views are bound at construction, so setMessage may be called before show.
		initView();
	}
	
	private void initView()
	{
		vParent = inflater.inflate(R.layout.custom_progress_dialog_layout, null);
		
		txtMessage = (TextView) vParent.findViewById(android.R.id.message);
		
		txtMessage.setSingleLine(false);
		
		// Text size is adjusted only for a BaseActivity context.
		if(mContext instanceof BaseActivity)
		{
			G9Utility oUtility = new G9Utility(mContext); 
			oUtility.handleTextSize(((BaseActivity)mContext), 14, txtMessage);
		}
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
	
	public void setCancelable(boolean cancel)
	{
		// Only stored; getDialog reads these values once, on first build, so changes after the
		// first show do not reach the Dialog.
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
	
	public void dismiss() 
	{
		try
		{
			// Before the first show dialog is null and isShowing is false, so nothing happens.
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
	
	/**
	 * Builds the Dialog once with the default theme and the stored settings; later calls return
	 * the same instance.
	 */
	private Dialog getDialog()
	{
		if(dialog == null)
		{
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(bCanceledOnTouchOutside);
			dialog.setCancelable(bCancelable);
			dialog.setContentView(vParent);
			dialog.setOnCancelListener(listener);
		}
		return dialog;
	}
	
	public void show()
	{
		try
		{
			dialog = getDialog();
			dialog.show();
			
			// Runs after dialog.show(), so the message is made visible on a dialog already on
			// screen. Exceptions from any step are caught and dropped.
			handleViewsVisibility();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	private void handleViewsVisibility()
	{
		if(bShowMessage)
		{
			txtMessage.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Independent of any instance: each call inflates a new layout and Dialog and skips the
	 * BaseActivity text sizing. Outside touches cannot cancel it, while back-button cancel keeps
	 * the Dialog default.
	 */
	public static Dialog show(Context context, String message)
	{
		View	oParent = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_layout, null);
		
		TextView oMessage = (TextView) oParent.findViewById(android.R.id.message);
		
		oMessage.setSingleLine(false);
		oMessage.setText(message);
		
		Dialog oDialog = new Dialog(context);
		
		oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		oDialog.setCanceledOnTouchOutside(false);
		oDialog.setContentView(oParent);
		
		oDialog.show();
		
		return oDialog;
	}

}

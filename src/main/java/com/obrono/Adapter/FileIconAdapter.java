/*
 * Lists backed-up files and folders with one row per FileInfo, showing an icon, a name, a
 * date-and-size line, a checkbox and an optional expand arrow. Selection lives in the caller's
 * map, keyed by the activity utility's file tag. getView only reads that map to set each checkbox,
 * and checkbox clicks go to the restore or delete fragment the hosting activity currently shows.
 * Folder icons come from favorite IDs, and file icons from extensions matched against the user's
 * extension lists, which are loaded once at construction. SMS and call-log entries are greyed out
 * and cannot be selected when the device reports no IMEI code.
 */
package com.obrono.Adapter;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.BaseFragmentActivity;
import com.obrono.gcloudbackup.DeleteOrdinaryFrag;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.RestoreAppsFrag;
import com.obrono.gcloudbackup.RestoreOrdinaryFrag;

import java.util.ArrayList;
import java.util.HashMap;

import com.obrono.Utility.MatcherUtil;
public class FileIconAdapter extends BaseAdapter {

	private BaseActivity mContext;
	/**
	 * Shared with the caller and keyed by the utility's file tag. The adapter only reads it and
	 * never adds or removes entries.
	 */
	private HashMap<String, FileInfo> alSelected;
	private ArrayList<FileInfo> alFileInfo;
	/**
	 * Holds the row bound by the most recent getView call and is overwritten on each call.
	 */
	private FileInfo oFileInfo;
	/**
	 * Maps a category name to its extension list, and getView looks up the Music, Video and
	 * Documnet keys. The file's extension is lowercased before contains is called, so an entry
	 * must be lowercase to match.
	 */
	private HashMap<String, ArrayList<String>> FilesTypes;
	/**
	 * Computed once here and read on every bind to decide whether SMS and call-log entries can be
	 * selected.
	 */
	private boolean bDeviceHasIMEICode;

	public FileIconAdapter(BaseActivity context, ArrayList<FileInfo> alFileInfo, HashMap<String, FileInfo> alSelected, String sDeviceID) {
		this.mContext = context;
		this.alFileInfo = alFileInfo;
		this.alSelected = alSelected;
		FilesTypes = ((BaseActivity) this.mContext).oUtility.GetUserExtensions(false);
		this.bDeviceHasIMEICode = GSUtilities.bDeviceHasIMEICode(this.mContext);
	}

	@Override
	public int getCount() {
		return alFileInfo.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return alFileInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = mContext.inflater.inflate(R.layout.restore_file_row, parent, false);
			holder = new ViewHolder();

			holder.FileName = (TextView) convertView.findViewById(R.id.tvFileName);
			holder.DateModified = (TextView) convertView.findViewById(R.id.tvDateModified);
			// The layout's default date colors are saved so that a row greyed out earlier can be
			// restored when it is reused.
			holder.DateModifiedColors = holder.DateModified.getTextColors();
			holder.FileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
			holder.ivExpand = (ImageButton) convertView.findViewById(R.id.ivRestoreArrow);
			holder.cbFile = (CheckBox) convertView.findViewById(R.id.chRestore);
			holder.btnCheckApp = (Button) convertView.findViewById(R.id.btnCheckApp);
			// Listeners are attached only when a row is inflated, and they pass the clicked view
			// on to the hosting fragment.
			holder.btnCheckApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vInstallOrCheckApp(v);	
				}
			});
			
			holder.FileName.setSingleLine(true);
			holder.FileIcon.setEnabled(false);
			ApplicationImages.setImageBitmap(holder.ivExpand, R.raw.data_selection_arrow_right, mContext);
			holder.cbFile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					vSelectFile(v);
				}
			});
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Every state an earlier bind may have changed (colors, visibility, enabled, focusable) is
		// reset first, because recycled rows keep it.
		holder.FileName.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
		holder.DateModified.setTextColor(holder.DateModifiedColors);
		holder.DateModified.setVisibility(View.VISIBLE);
		holder.cbFile.setEnabled(true);
		convertView.setFocusable(false);
		// Hide Expand Button.
		holder.ivExpand.setVisibility(View.GONE);
		holder.btnCheckApp.setVisibility(View.GONE);

		oFileInfo = alFileInfo.get(position);
		String sFileName = oFileInfo.getFileName();
		holder.FileName.setText(sFileName);
		// The checkbox carries its FileInfo under the CurFile key, so a click handler given only
		// the view can tell which file it belongs to.
		holder.cbFile.setTag(R.id.CurFile, oFileInfo);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.FileName.getLayoutParams();
		// Passing 0 clears any CENTER_VERTICAL rule left by a folder row, and folders set the rule
		// again below.
		params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		holder.FileName.setLayoutParams(params);
				
		if (oFileInfo.isFolder()) {
			
			if (sFileName.equals(mContext.getString(R.string.setting_AddressBook))  
				|| sFileName.equals(mContext.getString(R.string.setting_CallLog)) 
				|| sFileName.equals(mContext.getString(R.string.setting_SMS)) 
				|| sFileName.equals(mContext.getString(R.string.setting_Bookmarks))
				|| sFileName.equals(mContext.getString(R.string.setting_Settings))
				|| sFileName.equals(mContext.getString(R.string.setting_Calendars))) {
			
				// These two categories are greyed and their checkbox disabled when the device has
				// no IMEI code.
				if (sFileName.equals(mContext.getString(R.string.setting_SMS)) || sFileName.equals(mContext.getString(R.string.setting_CallLog)))
					if(!bDeviceHasIMEICode){
						holder.FileName.setTextColor(mContext.getResources().getColor(R.color.Button_Background_Dimmed));  //GRAY
						holder.cbFile.setEnabled(false);
					}
				
				String txtview = mContext.getString(R.string.Restore_viewVersionLable); 
				// Four spaces and the view-version label are appended. The spans below are
				// measured from the end, so the label's length decides where they start.
				sFileName = sFileName + "    " + txtview;
			
				SpannableString ssFileName = new SpannableString(sFileName);
		        // The underline covers the label without its first and last characters, while the
		        // 0.85 size covers the whole label. For example, with a 6-character label in a
		        // 20-character string, the underline runs from 15 to 19 and the size span from 14
		        // to 20.
		        ssFileName.setSpan(new UnderlineSpan(), ssFileName.length() - txtview.length() + 1, ssFileName.length()-1, 0);
		        ssFileName.setSpan(new RelativeSizeSpan((float) 0.85), ssFileName.length()-txtview.length(), ssFileName.length(), 0);
		        holder.FileName.setText(ssFileName);
			}
			// the favorite id is carried in the file size
			holder.FileIcon.setTag(holder.FileIcon.getId(), "itsFolder");
			// The size is cast to int and mapped to an icon, and IDs the switch does not list fall
			// back to the folder icon.
			ApplicationImages.setImageBitmap(holder.FileIcon, nGetFavoritIconResrourceID((int) oFileInfo.getFileSize()), mContext);
			// Smart-app paths hide the arrow and keep the date line, while other folders show the
			// arrow and hide the date line.
			if(MatcherUtil.isSmartAppPath(oFileInfo.getFilePath()))				
				holder.ivExpand.setVisibility(View.GONE);
			else{
				// Show Expand Button.
				holder.ivExpand.setVisibility(View.VISIBLE);
				holder.DateModified.setVisibility(View.GONE);
			}
			//center vertically
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.FileName.getLayoutParams();
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.FileName.setLayoutParams(params1);
			
		} else {
			// Files show the date and formatted size, separated by a comma, under the name.
			String sLastDateModified = GSUtilities.sFleTimeToDate(oFileInfo.getLastDateModified(), 0); 
			holder.DateModified.setText(String.format("%1$s, %2$s", sLastDateModified, GSUtilities.sFormatSize(oFileInfo.getFileSize())));

			String sFileType = GSUtilities.sGetFileExtension(oFileInfo.getFileName());

			// Checks run in order and the first match wins, with the music and video lists tried
			// before the fixed backup types and the document list last. An extension found in
			// several lists therefore takes the earlier icon, and unmatched types get the folder
			// icon.
			if (FilesTypes.get(Enumeration.FileTypesCategory.Music.name()).contains(sFileType.toLowerCase())){
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_music, mContext);
				
			} else if (FilesTypes.get(Enumeration.FileTypesCategory.Video.name()).contains(sFileType.toLowerCase())){
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_video,mContext);
				
			} else if (sFileType.equals("contacts")) {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_contacts, mContext);
				// For backup types like this one, the name slot shows the date and the second line
				// shows only the size, replacing the text set above.
				holder.DateModified.setText(GSUtilities.sFormatSize(oFileInfo.getFileSize()));
				holder.FileName.setText(sLastDateModified);
				
			} else if (sFileType.equals("messages") || sFileType.equals("jsonmessages")) {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_messages, mContext);
				holder.DateModified.setText(GSUtilities.sFormatSize(oFileInfo.getFileSize()));
				holder.FileName.setText(sLastDateModified);
				
			} else if (sFileType.equals("calendars")) {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_calendar, mContext);
				holder.DateModified.setText(GSUtilities.sFormatSize(oFileInfo.getFileSize()));
				holder.FileName.setText(sLastDateModified);
				
			} else if (sFileType.equals("bookmarks")) {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_browser, mContext);
				holder.DateModified.setText(GSUtilities.sFormatSize(oFileInfo.getFileSize()));
				holder.FileName.setText(sLastDateModified);
						
			} else if (sFileType.equals("settings")) {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_settings, mContext);
				holder.DateModified.setText(GSUtilities.sFormatSize(oFileInfo.getFileSize()));
				holder.FileName.setText(sLastDateModified);
						
			} else if (sFileType.equals("calllog") || sFileType.equals("jsoncalllog")) {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_call_log, mContext);
				holder.DateModified.setText(GSUtilities.sFormatSize(oFileInfo.getFileSize()));
				holder.FileName.setText(sLastDateModified);
				
			} else if (FilesTypes.get(Enumeration.FileTypesCategory.Documnet.name()).contains(sFileType.toLowerCase())) {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_documents, mContext);
			} else {
				ApplicationImages.setImageBitmap(holder.FileIcon, R.raw.data_selection_folder, mContext);
			}
			
			// This applies the same IMEI rule as for folders, but here the date line is greyed too
			// and the row is made focusable.
			if ((sFileType.equals("calllog") || sFileType.equals("jsoncalllog"))
				|| (sFileType.equals("messages") || sFileType.equals("jsonmessages")))
				if (!bDeviceHasIMEICode) {
					holder.FileName.setTextColor(mContext.getResources().getColor(R.color.Button_Background_Dimmed));  //GRAY
					holder.DateModified.setTextColor(mContext.getResources().getColor(R.color.Button_Background_Dimmed));  //GRAY
					holder.cbFile.setEnabled(false);
					convertView.setFocusable(true);
				}
		}

		// The checkbox is set to checked or unchecked on every bind to match the shared selection
		// map, so recycled rows never keep a stale state.
		if (alSelected.containsKey(((BaseActivity) mContext).oUtility.getFileTag(oFileInfo)) ) {
			holder.cbFile.setChecked(true);
		} else
			holder.cbFile.setChecked(false);

		return convertView;
	}

	private class ViewHolder {
		TextView FileName, DateModified;
		ColorStateList DateModifiedColors;
		ImageView FileIcon;
		ImageButton ivExpand;
		CheckBox cbFile;
		Button btnCheckApp;
	}

	/**
	 * Maps a favorite ID to an icon: -1 and -2 give memory icons, -10 through -110 in steps of ten
	 * give category icons, and any other value gives the folder icon.
	 */
	private int nGetFavoritIconResrourceID(int nFavoritID) {
		int nFileIconDimName = R.raw.data_selection_folder;
		switch (nFavoritID) {
			case -1:
				nFileIconDimName = R.raw.data_selection_internal_memory;
				break;
			case -2:
				nFileIconDimName = R.raw.data_selection_sdcard_memory;
				break;
			case -10:
				nFileIconDimName = R.raw.data_selection_contacts;
				break;
			case -20:
				nFileIconDimName = R.raw.data_selection_call_log;
				break;
			case -30:
				nFileIconDimName = R.raw.data_selection_messages;
				break;
			case -40:
				nFileIconDimName = R.raw.data_selection_photos;
				break;
			case -50:
				nFileIconDimName = R.raw.data_selection_video;
				break;
			case -60:
				nFileIconDimName = R.raw.data_selection_music;
				break;
			case -70:
				nFileIconDimName = R.raw.data_selection_documents;
				break;
			case -80:
				nFileIconDimName = R.raw.data_selection_calendar;
				break;
			case -90:
				nFileIconDimName = R.raw.data_selection_settings;
				break;
			case -100:
				nFileIconDimName = R.raw.data_selection_browser;
				break;
			
			case -110:
				nFileIconDimName = R.raw.data_selection_whatsapp;
				break;
		}
		return nFileIconDimName;
	}
	
	/**
	 * Rows whose name equals the empty-directory, network-error or not-backed-up text are
	 * disabled, while a null item stays enabled.
	 */
	@Override
	public boolean isEnabled(int position){
		FileInfo fileInfo = alFileInfo.get(position);
		if(fileInfo==null) return true;
		if(fileInfo.getFileName().equals(mContext.getString(R.string.restore_EmptyDirectory)) 
		|| fileInfo.getFileName().equals(mContext.getString(R.string.error_NetworkErorrDescription)) 
		|| fileInfo.getFileName().equals(mContext.getString(R.string.restore_NotBackedupFile)))
			return false;
		else
			return true;
	}
	
	/**
	 * A checkbox click is forwarded only when the current fragment is a restore or delete list,
	 * and otherwise nothing happens.
	 */
	private void vSelectFile(View v) {
		if ( mContext instanceof BaseFragmentActivity ) {
			BaseFragment frag = ((BaseFragmentActivity) mContext).getCurrentFrag();
			if ( frag != null ) {
				if ( frag instanceof RestoreOrdinaryFrag )
					((RestoreOrdinaryFrag) frag).vSelectFile(v);
				else if ( frag instanceof DeleteOrdinaryFrag )
					((DeleteOrdinaryFrag) frag).vSelectFile(v);

			}
		}
	}
	/**
	 * Button presses go to fragment 4 when it is an apps or ordinary restore fragment, and any
	 * other fragment ignores them.
	 */
	private void vInstallOrCheckApp(View v) {
		
		if ( mContext instanceof BaseFragmentActivity ) {
			// look up the apps fragment by its type
			BaseFragment frag = ((BaseFragmentActivity) mContext).getFrag(4); 
			if ( frag != null && frag instanceof RestoreAppsFrag )
				((RestoreAppsFrag) frag).vInstallOrCheckApp(v);
			else if(frag != null && frag instanceof RestoreOrdinaryFrag)
				((RestoreOrdinaryFrag) frag).vInstallOrCheckApp(v);
		}
	}	
}

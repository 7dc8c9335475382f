/*
 * Shows a cloud backup's files and folders in a RecyclerView, as list or grid rows, and turns taps
 * on them into callbacks. Each FileInfo's id doubles as its view type: getItemViewType returns it,
 * onCreateViewHolder picks a layout and holder class from it, and onBindViewHolder fills that
 * holder from the same item. The adapter keeps the item being bound in mCurrentFileInfo and the
 * header flag in isHeder, and the holders read both, so these are valid only during the create or
 * bind call that set them. Selection state lives in a caller-supplied map keyed by Base64 file
 * path, and clicks and long presses go out through OnRestoreItemSelected.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrono.Entity.FileInfo;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.gcloudbackup.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.CompoundButton;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Built only through newInstance, since the constructor is private; every setter returns this so
 * calls can be chained.
 */
public class MyCloudRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types, also stored as FileInfo ids: getItemViewType returns an item's id unchanged, so
	 * each item must carry one of these values or onCreateViewHolder throws. Back and apps rows
	 * are recognised by id again at bind and click time.
	 */
	public static final int TYPE_HEADER_FILES = 100;
	public static final int TYPE_HEADER_FOLDER = 200;
	public static final int TYPE_ITEM_BACK = 300;
	public static final int TYPE_ITEM_FILES = 400;
	public static final int TYPE_ITEM_FILES_EXPORTED= 410;
	public static final int TYPE_ITEM_FOLDERS = 500;
	public static final int TYPE_ITEM_APPS = 600;
	public static final int TYPE_ITEM_FILES_WITH_HEDER = 700;

	/**
	 * Rows in display order; adapter position n is index n here, headers and back/apps rows
	 * included.
	 */
	private ArrayList<FileInfo> mFilesList;
	/**
	 * Selected items keyed by getFilePathBase64; a row counts as selected when its key is present.
	 * Supplied by the caller and replaced, not cleared, by resetSelectionMode.
	 */
	private HashMap<String, FileInfo> mSelectionList;
	private Context mContext;
	private OnRestoreItemSelected mOnRestoreItemSelected;
	/**
	 * isHeder is set by onCreateViewHolder just before it constructs a holder and is read by the
	 * holder constructors, so it holds only for the holder being created. isGrid is copied once
	 * from the activity by setIsGrid.
	 */
	private boolean mIsSelectionModeEnabled, isGrid, isHeder, isExportedFiles;
	private String mDeviceID;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Fill for the file image when the file is not shown as a photo thumbnail.
	 */
	private Drawable mDrawableAccentColor;
	/**
	 * Row backgrounds: the selection colour for selected rows, white for all others; both are
	 * resolved once in the constructor.
	 */
	private int mResSelectionColor, mResWhiteColor;
	private LayoutInflater mInflater;
	/**
	 * Item of the row being bound; written by getItemViewType and onBindViewHolder, and read by
	 * the bind methods and by the holders' setFolderImage and setFileIcon.
	 */
	private FileInfo mCurrentFileInfo;

	/**
	 * Starts with empty file and selection collections, so getItemCount is 0 until setFilesList is
	 * called. The isGrid argument is a Context that setIsGrid casts to MyCloudActivity; any other
	 * Context throws ClassCastException.
	 */
	public static MyCloudRecyclerAdapter newInstance(Context context, OnRestoreItemSelected callBack, boolean mIsSelectionModeEnabled, Context isGrid, String deviceId) {
		return new MyCloudRecyclerAdapter(context)
				.setFilesList(new ArrayList<FileInfo>())
				.setSelectionList(new HashMap<String, FileInfo>())
				.setOnRestoreItemSelected(callBack)
				.setIsSelectionModeEnabled(mIsSelectionModeEnabled)
				.setIsGrid(isGrid).setDeviceID(deviceId);
	}

	/**
	 * Resolves colours, the accent drawable and the image options once, so binds do not look them
	 * up for every row.
	 */
	private MyCloudRecyclerAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDrawableAccentColor = UiUtil.getDrawableColor(context, R.color.myAccentColor);
		mResWhiteColor = UiUtil.getColor(context, R.color.white);
		mResSelectionColor = UiUtil.getColor(context, R.color.grey_light_transparent);
		mDisplayImageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.ic_photo_grey_600_24dp);
	}

	private MyCloudRecyclerAdapter setIsExporte(boolean isExported) {
		this.isExportedFiles = isExported;
		return this;
	}
	/**
	 * Keeps the given list itself, not a copy, and sends no notify, so the caller must ask
	 * RecyclerView to refresh after changing it.
	 */
	public MyCloudRecyclerAdapter setFilesList(ArrayList<FileInfo> filesList) {
		mFilesList = filesList;
		return this;
	}

	/**
	 * Reads the activity's isGrid flag at call time; a later change in the activity does not reach
	 * the adapter until this is called again, and holders created earlier keep the layout they
	 * were inflated with.
	 */
	public MyCloudRecyclerAdapter setIsGrid(Context isGrid) {
		this.isGrid = ((MyCloudActivity) isGrid).isGrid;
		return this;
	}

	public MyCloudRecyclerAdapter setDeviceID(String deviceId) {
		this.mDeviceID = deviceId;
		return this;
	}

	/**
	 * Binds read this map by reference, so entries the caller adds show on the next bind of the
	 * row.
	 */
	public MyCloudRecyclerAdapter setSelectionList(HashMap<String, FileInfo> selectionList) {
		mSelectionList = selectionList;
		return this;
	}

	public MyCloudRecyclerAdapter setOnRestoreItemSelected(OnRestoreItemSelected onRestoreItemSelected) {
		mOnRestoreItemSelected = onRestoreItemSelected;
		return this;
	}

	public MyCloudRecyclerAdapter setIsSelectionModeEnabled(boolean isSelectionModeEnabled) {
		mIsSelectionModeEnabled = isSelectionModeEnabled;
		return this;
	}

	/**
	 * Chooses layout and holder from the view type and the grid flag. For example a
	 * TYPE_ITEM_FILES_WITH_HEDER item in grid mode sets isHeder and inflates
	 * adapter_file_view_heder_grid. Back, apps and folder rows share FolderViewHolder; both header
	 * types share FolderHeaderViewHolder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		RecyclerView.ViewHolder viewHolder = null;
		// Reset on every creation so one header holder's flag does not carry into the next holder;
		// the holder constructors read it.
		isHeder = false;

		switch (viewType) {
			// No break: sets the flag, then runs the file case below.
			case TYPE_ITEM_FILES_WITH_HEDER:
				isHeder = true;
			case TYPE_ITEM_FILES:
				if (isGrid) {
					if (isHeder) {
						viewHolder = new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view_heder_grid, viewGroup, false));
					} else {
						viewHolder = new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view_grid, viewGroup, false));
					}
				} else {
					if (isHeder) {
						viewHolder = new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view_heder_listnew, viewGroup, false));
					} else {
						viewHolder = new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view, viewGroup, false));
					}

				}
				break;
			// isHeder stays false for this type, so its holder always takes the non-header grid
			// path.
			case TYPE_ITEM_FILES_EXPORTED:
				viewHolder = new FileExportedViewHolder(mInflater.inflate(R.layout.adapter_file_exported_view, viewGroup, false));
				break;
			case TYPE_ITEM_FOLDERS:
			case TYPE_ITEM_BACK:
			case TYPE_ITEM_APPS:
				if (isGrid) {
					viewHolder = new FolderViewHolder(mInflater.inflate(R.layout.adapter_folder_view_grid, viewGroup, false));
				} else {
					viewHolder = new FolderViewHolder(mInflater.inflate(R.layout.adapter_folder_view, viewGroup, false));
				}
				break;
			case TYPE_HEADER_FILES:
			case TYPE_HEADER_FOLDER:
				viewHolder = new FolderHeaderViewHolder(mInflater.inflate(R.layout.adapter_folder_header_view, viewGroup, false));
				break;
			default:
				// Any id that is not one of the view-type constants ends here, so a bad FileInfo
				// id crashes at creation time.
				throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
		}
		return viewHolder;
	}


	/**
	 * Dispatches on the holder's class. Each holder class extends RecyclerView.ViewHolder
	 * directly, so exactly one test matches a holder built by onCreateViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Binding reads mCurrentFileInfo, which is set here from the position being bound.
		mCurrentFileInfo = mFilesList.get(position);
		if(viewHolder instanceof FolderHeaderViewHolder) {
			onBindViewHolder((FolderHeaderViewHolder)viewHolder);
		} else if(viewHolder instanceof FolderViewHolder){
			onBindViewHolder((FolderViewHolder)viewHolder);
		} else if(viewHolder instanceof FileViewHolder) {
			onBindViewHolder((FileViewHolder)viewHolder);
		} else if(viewHolder instanceof FileExportedViewHolder) {
			onBindViewHolder((FileExportedViewHolder)viewHolder);
		}
	}

	/**
	 * Title comes from the item's id: TYPE_HEADER_FILES gives the files title, any other id the
	 * folders title.
	 */
	public void onBindViewHolder(FolderHeaderViewHolder viewHolder) {
		viewHolder.setTitle(mCurrentFileInfo.getId());
	}

	/**
	 * Back and apps rows get fixed texts and are never shown as selectable: setSelection(false,
	 * false, true) hides the check box and paints the row white. Other folders show their name, an
	 * icon from setFolderImage and their selection state.
	 */
	public void onBindViewHolder(FolderViewHolder viewHolder) {

		if(mCurrentFileInfo.getId() == TYPE_ITEM_BACK) {
			viewHolder.setTagFileInfo(mCurrentFileInfo)
					.setFolderName("...")
					.setFolderDate(mContext.getString(R.string.general_go_back))
					.setSelection(false, false, true);
		}else if (mCurrentFileInfo.getId()== TYPE_ITEM_APPS){
			viewHolder.setTagFileInfo(mCurrentFileInfo)
					.setFolderName( mContext.getString(R.string.Apps_Data))
					.setFolderDate("")
					.setSelection(false, false, true);
		}else {

			final String fName = mCurrentFileInfo.getFileName();
			final String folderDate = "";

			viewHolder.setTagFileInfo(mCurrentFileInfo)
					.setFolderName(fName)
					.setFolderDate(folderDate);

			// An empty name gets no icon, so the view keeps whatever image it already holds.
			if(!fName.isEmpty()) {
				// The first argument is true only when the name equals the localized WhatsApp
				// string, which selects the WhatsApp icon.
				viewHolder.setFolderImage(fName.equals(mContext.getString(R.string.setting_WhatsApp)), mCurrentFileInfo);
			}

			// Looked up by Base64 path, the same key the selection map uses.
			final boolean isFileSelected = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
			viewHolder.setSelection(mIsSelectionModeEnabled, isFileSelected, true);

		}
	}

	/**
	 * Exported files and documents show a name of their own choosing and skip the header date;
	 * other files show their file name and, for header items, the date header. Every branch sets
	 * the tag first, because the click handlers read the item back from it.
	 */
	public void onBindViewHolder(FileViewHolder viewHolder) {
		final String lastDateModified = GSUtilities.getDateTime(mCurrentFileInfo.getLastDateModified(), 0);
		// With date text D and size text S from GSUtilities, the info line reads "D, S".
		final String info = String.format("%1$s, %2$s", lastDateModified, GSUtilities.formatSize(mCurrentFileInfo.getFileSize()));
		final boolean isDoc = UserExtensionsUtil.isDocument(mContext, mCurrentFileInfo.getFileName());
		final boolean isExpFile = UserExtensionsUtil.isExportedFiles(mCurrentFileInfo);

		// Exported files and documents skip the header date even when their id is
		// TYPE_ITEM_FILES_WITH_HEDER.
		if(isExpFile||isDoc) {
			String namExp="";
			if(isExpFile){
				// Exported files are named by their modification time, formatted by
				// getDateTimeForName.
				namExp=GSUtilities.getDateTimeForName(mCurrentFileInfo.getLastDateModified(),0);
			}else {
				namExp = mCurrentFileInfo.getFileName();
			}
			viewHolder.setTagFileInfo(mCurrentFileInfo)
					.setFileImage(mCurrentFileInfo)
					.setFileName(namExp)
					.setInfo(info)
					.setFileIcon(mCurrentFileInfo);
			final boolean isFileSelected = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
			viewHolder.setSelection(mIsSelectionModeEnabled, isFileSelected, true);
		}else {
			// Only header items write the date header.
			if(mCurrentFileInfo.getId()==TYPE_ITEM_FILES_WITH_HEDER){
				viewHolder.setHederDate(mCurrentFileInfo);
			}
			try {
				String fileType=mCurrentFileInfo.getFileName().split("\\.")[1];
			}catch (Exception ex){ex.printStackTrace();}
			viewHolder.setTagFileInfo(mCurrentFileInfo)
					.setFileImage(mCurrentFileInfo)
					.setFileName(mCurrentFileInfo.getFileName())
					.setInfo(info)
					.setFileIcon(mCurrentFileInfo);
			final boolean isFileSelected = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
			viewHolder.setSelection(mIsSelectionModeEnabled, isFileSelected, true);
		}

	}

	/**
	 * Exported files get the radio button and other files the check box; the unused control is
	 * hidden with GONE and mRbSelection is pointed at the chosen one, so this must run before
	 * setSelection, which drives whichever control mRbSelection holds. The rest follows the
	 * FileViewHolder bind.
	 */
	public void onBindViewHolder(FileExportedViewHolder viewHolder) {

		final boolean isExported = UserExtensionsUtil.isExportedFiles(mCurrentFileInfo);
		if(isExported){
			viewHolder.mRbSelection=(RadioButton)viewHolder.itemView.findViewById(R.id.radioButtonView);
			viewHolder.itemView.findViewById(R.id.checkBoxView).setVisibility(View.GONE);
		}else {
			viewHolder.mRbSelection=(CheckBox)viewHolder.itemView.findViewById(R.id.checkBoxView);
			viewHolder.itemView.findViewById(R.id.radioButtonView).setVisibility(View.GONE);
		}

		final String lastDateModified = GSUtilities.getDateTime(mCurrentFileInfo.getLastDateModified(), 0);
		final String info = String.format("%1$s, %2$s", lastDateModified, GSUtilities.formatSize(mCurrentFileInfo.getFileSize()));
		final boolean isDoc = UserExtensionsUtil.isDocument(mContext, mCurrentFileInfo.getFileName());
		final boolean isExpFile = UserExtensionsUtil.isExportedFiles(mCurrentFileInfo);

		// Same naming rule as the FileViewHolder bind: the exported file's modification time, else
		// the file's own name.
		if(isExpFile||isDoc) {
			String namExp=isExpFile?GSUtilities.getDateTimeForName(mCurrentFileInfo.getLastDateModified(),0):mCurrentFileInfo.getFileName();
			viewHolder.setTagFileInfo(mCurrentFileInfo)
					.setFileImage(mCurrentFileInfo)
					.setFileName(namExp)
					.setInfo(info)
					.setFileIcon(mCurrentFileInfo);
			final boolean isFileSelected = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
			viewHolder.setSelection(mIsSelectionModeEnabled, isFileSelected, true);
		}else {
			if(mCurrentFileInfo.getId()==TYPE_ITEM_FILES_WITH_HEDER){
				viewHolder.setHederDate(mCurrentFileInfo);
			}
			try {
				String fileType=mCurrentFileInfo.getFileName().split("\\.")[1];
			}catch (Exception ex){ex.printStackTrace();}
			viewHolder.setTagFileInfo(mCurrentFileInfo)
					.setFileImage(mCurrentFileInfo)
					.setFileName(mCurrentFileInfo.getFileName())
					.setInfo(info)
					.setFileIcon(mCurrentFileInfo);
			final boolean isFileSelected = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
			viewHolder.setSelection(mIsSelectionModeEnabled, isFileSelected, true);
		}
	}

	// Remembers the item so the bind that follows can use it
	@Override
	public int getItemViewType(int position) {
		mCurrentFileInfo = mFilesList.get(position);
		return mCurrentFileInfo.getId();
	}

	@Override
	public int getItemCount() {
		// Counts every entry of the list, headers and back/apps rows included.
		return mFilesList.size();
	}

	/**
	 * Turns selection off and swaps in a new empty map, leaving the caller's old map untouched; no
	 * notify is sent, so visible rows keep their check boxes until they are rebound.
	 */
	public MyCloudRecyclerAdapter resetSelectionMode() {
		setIsSelectionModeEnabled(false);
		setSelectionList(new HashMap<String, FileInfo>());
		return this;
	}

	/**
	 * Section header row; holds only the title view.
	 */
	public class FolderHeaderViewHolder extends RecyclerView.ViewHolder {
		private final TextView tvHeader;

		public FolderHeaderViewHolder(View itemView) {
			super(itemView);
			tvHeader = (TextView) itemView.findViewById(R.id.tv_title_header_folder);
		}

		public void setTitle(int headerType) {
			int res = headerType == TYPE_HEADER_FILES ? R.string.selection_Files : R.string.header_folders;
			tvHeader.setText(res);
		}
	}

	/**
	 * Row for folders plus the back and apps entries; taps anywhere on click_view are routed by
	 * the item's id and path.
	 */
	public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private final TextView mTvFolderName, mTvFolderDate;
		private final View clickView;
		private final ImageView fldImg;
		private final CheckBox mCbSelection;

		public FolderViewHolder(View itemView) {
			super(itemView);

			mTvFolderName = (TextView) itemView.findViewById(R.id.tv_title_folder);
			mTvFolderDate = (TextView) itemView.findViewById(R.id.tv_folder_date);
			fldImg = (ImageView) itemView.findViewById(R.id.img_folder);

			mCbSelection = (CheckBox) itemView.findViewById(R.id.cb_selection_view);
			clickView = itemView.findViewById(R.id.click_view);
			clickView.setOnClickListener(this);
			clickView.setOnLongClickListener(this);

		}

		/**
		 * Capitalizes the first letter unless the AOS flavor is active.
		 */
		public FolderViewHolder setFolderName(String folderName) {
			mTvFolderName.setText(!GSUtilities.isAOSFlavor() ? GSUtilities.capitalizeFirstLetter(folderName) : folderName);
			return this;
		}

		/**
		 * Picks the icon from two sources: type is the current item's whole file name, compared
		 * with fixed keys such as jsonmessages, while the folder checks compare oFileInfo's name,
		 * ignoring case, with localized strings. The first match wins; a folder named like the SMS
		 * string gets the message icon. A non-folder that matches no key gets no new image.
		 */
		public FolderViewHolder setFolderImage(boolean contentType, FileInfo oFileInfo) {
			String type = "data";
			try {
				// Reads mCurrentFileInfo, not the argument; during a bind both refer to the same
				// item.
				type = mCurrentFileInfo.getFileName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (contentType) {
				fldImg.setImageResource(R.drawable.notification_whatsapp);
			} else {
				// Clears any background before the icon is set.
				fldImg.setBackgroundResource(0);
				if (type.equals("jsonmessages") || oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_SMS))) {
					fldImg.setImageResource(R.drawable.ic_message_grey_600_24dp);
				} else if (type.equals("jsoncalllog") || oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_CallLog))) {
					fldImg.setImageResource(R.drawable.ic_phone_in_talk_grey_600_24dp);
				} else if (type.equals("bookmarks") || oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_Bookmarks))) {
					fldImg.setImageResource(R.drawable.ic_language_grey_600_24dp);
				} else if (type.equals("calendars") || oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_Calendars))) {
					fldImg.setImageResource(R.drawable.ic_event_grey_600_24dp);
				} else if (type.equals("contacts") || oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_AddressBook))) {
					fldImg.setImageResource(R.drawable.ic_perm_contact_cal_grey_600_24dp);
				} else if (type.equals("settings") || oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_Settings))) {
					fldImg.setImageResource(R.drawable.ic_settings_grey_600_24dp);
				} else if (oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_Photo))) {
					fldImg.setImageResource(R.drawable.ic_photo_grey_600_24dp);
				} else if (oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_Music))) {
					fldImg.setImageResource(R.drawable.ic_queue_music_grey_600_24dp);
				} else if (oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_Doc))) {
					fldImg.setImageResource(R.drawable.ic_docs);
				} else if (oFileInfo.isFolder() && oFileInfo.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_Movie))) {
					fldImg.setImageResource(R.drawable.ic_videocam_grey_600_24dp);
				} else if (oFileInfo.isFolder()) {
					fldImg.setImageResource(R.drawable.ic_folder_white_24dp);
				}
			}
			return this;
		}

		public FolderViewHolder setFolderDate(String folderDate) {
			if (isGrid) {
				mTvFolderDate.setVisibility(View.GONE);
			} else {
				mTvFolderDate.setVisibility(View.GONE);
			}
			return this;
		}

		/**
		 * Stores the item on the row under the R.string.item key; onClick and onLongClick read it
		 * back from there, so it must be set on every bind.
		 */
		public FolderViewHolder setTagFileInfo(FileInfo fileInfo) {
			itemView.setTag(R.string.item, fileInfo);
			return this;
		}

		/**
		 * With selection mode off the check box is hidden but the background still follows
		 * isFolderSelected, so a recycled row is repainted. immediatCheck picks
		 * setCheckedImmediately over setChecked; every bind in this adapter passes true.
		 */
		public FolderViewHolder setSelection(boolean isSelectionModeEnable, boolean isFolderSelected, boolean immediatCheck) {
			if (isSelectionModeEnable) {
				mCbSelection.setVisibility(View.VISIBLE);
				if (immediatCheck) {
					mCbSelection.setCheckedImmediately(isFolderSelected);
				} else {
					mCbSelection.setChecked(isFolderSelected);
				}

			} else {
				mCbSelection.setVisibility(View.GONE);
			}
			itemView.setBackgroundColor(isFolderSelected ? mResSelectionColor : mResWhiteColor);
			return this;
		}

		/**
		 * Order of checks matters: back and apps are matched by id before the path test, and a
		 * folder whose path MatcherUtil recognises as a smart app goes to onSmartAppSelected
		 * instead of onFolderSelected.
		 */
		@Override
		public void onClick(View v) {
			FileInfo fileInfo = (FileInfo) itemView.getTag(R.string.item);
			if (fileInfo.getId() == TYPE_ITEM_BACK) {
				mOnRestoreItemSelected.onGoBackFolder();
			} else if (fileInfo.getId() == TYPE_ITEM_APPS) {
				mOnRestoreItemSelected.onAppsFolderSelected();
			} else if (MatcherUtil.isSmartAppPath(fileInfo.getFilePath())) {
				mOnRestoreItemSelected.onSmartAppSelected(fileInfo);
			} else {
				mOnRestoreItemSelected.onFolderSelected(fileInfo);
			}
		}

		/**
		 * Back and apps rows send nothing on long press but still return true, which consumes the
		 * event so no click follows.
		 */
		@Override
		public boolean onLongClick(View v) {
			final FileInfo fileInfo = (FileInfo) itemView.getTag(R.string.item);
			if (fileInfo.getId() != TYPE_ITEM_BACK && fileInfo.getId() != TYPE_ITEM_APPS) {
				mOnRestoreItemSelected.onLongPressItem(fileInfo);
			}
			return true;
		}
	}

	/**
	 * Row for ordinary files in list, grid or header layouts; which child views exist depends on
	 * the layout inflated.
	 */
	public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private final TextView mTvFileName, mTvFileInfo, hederDate;
		private final View clickView, linDesc;
		private final ImageView mImgFile, mImgFileIcon;
		private final CheckBox mCbSelection;
		private final RelativeLayout ly_container, ly_image_file;

		public FileViewHolder(View itemView) {
			super(itemView);
			mTvFileName = (TextView) itemView.findViewById(R.id.tv_title_file);
			mTvFileInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
			linDesc = (View) itemView.findViewById(R.id.lin_desc);
			mImgFile = (ImageView) itemView.findViewById(R.id.img_file);
			mImgFileIcon = (ImageView) itemView.findViewById(R.id.img_file_name_icon);
			ly_image_file = (RelativeLayout) itemView.findViewById(R.id.ly_image_file);
			ly_container = (RelativeLayout) itemView.findViewById(R.id.sub_contaner);
			mCbSelection = (CheckBox) itemView.findViewById(R.id.cb_selection_view);
			hederDate = (TextView) itemView.findViewById(R.id.cloud_txt_heder);
			clickView = itemView.findViewById(R.id.click_view);
			clickView.setOnClickListener(this);
			clickView.setOnLongClickListener(this);
			// Grid, non-header rows only. isHeder is the adapter flag set by onCreateViewHolder
			// immediately before this constructor runs.
			if (isGrid && !isHeder) {
				// Waits for the first layout pass because the width is not known before it. The
				// listener then removes itself, so it runs once, and makes the image box square
				// from its measured width: a box laid out 180 px wide becomes 180 by 180.
				ly_image_file.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older
						// releases only have the deprecated removeGlobalOnLayoutListener.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ly_image_file.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							ly_image_file.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						mImgFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
						int widthV = ly_image_file.getWidth();
						// These fresh params carry no margins or layout rules from the XML.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthV, widthV);
						ly_image_file.setLayoutParams(params);
					}
				});
			}
		}
		/**
		 * Header text is the modification time formatted by getDateTimeForName.
		 */
		public FileViewHolder setHederDate(FileInfo fileInfo){
			hederDate.setText(GSUtilities.getDateTimeForName(fileInfo.getLastDateModified(),0));
			return this;
		}

		/**
		 * Photos and unsupported types load their thumbnail through ImageLoaderUtil with the
		 * device id and hide the small icon. Other files keep the image's space with INVISIBLE,
		 * show the description block and fill the image with the accent colour. A null file name
		 * changes nothing except making the icon visible.
		 */
		public FileViewHolder setFileImage(FileInfo fileInfo) {
			mImgFileIcon.setVisibility(View.VISIBLE);
			if (fileInfo.getFileName() != null) {
				final boolean isPhoto = UserExtensionsUtil.isPhoto(mContext, fileInfo.getFileName()) || UserExtensionsUtil.isUnSupportedType(fileInfo.getFileName());
				if (isPhoto) {
					mImgFileIcon.setVisibility(View.GONE);
					mImgFile.setVisibility(View.VISIBLE);
					ImageLoaderUtil.setImage(mContext, mImgFile, fileInfo.getThumbURL(), mDisplayImageOptions, mDeviceID, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}
					});
				} else {
					mImgFile.setVisibility(View.INVISIBLE);
					// linDesc is null when the inflated layout has no lin_desc view; the catch
					// keeps the bind going in that case.
					try {
						linDesc.setVisibility(View.VISIBLE);
					}catch (Exception e){
						e.printStackTrace();
					}
					mImgFile.setImageDrawable(mDrawableAccentColor);
				}
			}
			return this;
		}

		public FileViewHolder setFileName(String folderName) {
			mTvFileName.setText(!GSUtilities.isAOSFlavor() ? GSUtilities.capitalizeFirstLetter(folderName) : folderName);
			return this;
		}

		public FileViewHolder setInfo(String folderDate) {
			mTvFileInfo.setText(folderDate);
			return this;
		}

		/**
		 * Reads the extension from mCurrentFileInfo's name, not from the argument, so call it only
		 * during a bind. Fixed data types are checked first, then the video list, then the music
		 * list; a list match returns at once, and anything else gets the generic file icon.
		 */
		public FileViewHolder setFileIcon(FileInfo oFileInfo) {
			String type = "data";
			try {
			// The type is the text after the last dot. "backup.jsonmessages" gives
			// "jsonmessages", and "a.b.c" gives "c". A name with no dot throws, the exception is
			// caught, and type stays "data".
			String[] nameParts = mCurrentFileInfo.getFileName().split("\\.");
			type =  nameParts[nameParts.length > 1 ? nameParts.length - 1 : 1];
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears any background before the image is set.
			mImgFileIcon.setBackgroundResource(0);

			if (type.equals("jsonmessages")) {
				mImgFileIcon.setImageResource(R.drawable.ic_message_grey_600_24dp);
			}else if (type.equals("jsoncalllog")) {
				mImgFileIcon.setImageResource(R.drawable.ic_phone_in_talk_grey_600_24dp);
			}else if (type.equals("bookmarks")) {
				mImgFileIcon.setImageResource(R.drawable.ic_language_grey_600_24dp);
			}else if (type.equals("calendars")) {
				mImgFileIcon.setImageResource(R.drawable.ic_event_grey_600_24dp);
			}else if (type.equals("contacts")) {
				mImgFileIcon.setImageResource(R.drawable.ic_perm_contact_cal_grey_600_24dp);
			}else if (type.equals("settings")) {
				mImgFileIcon.setImageResource(R.drawable.ic_settings_grey_600_24dp);
			}else {
				// equals is case-sensitive, so the extension must match a list entry exactly.
				for (String mTupe : G9Constant.VideoTypes) {
					if(mTupe.equals(type)){
						mImgFileIcon.setImageResource(R.drawable.ic_videocam_grey_600_24dp);
						return this;
					}
				}
				for (String mTupe : G9Constant.MusicTypes) {
					if(mTupe.equals(type)){
						mImgFileIcon.setImageResource(R.drawable.ic_queue_music_grey_600_24dp);
						return this;
					}
				}
				mImgFileIcon.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
			}
			return this;
		}

		public FileViewHolder setTagFileInfo(FileInfo fileInfo) {
			itemView.setTag(R.string.item, fileInfo);
			return this;
		}

		/**
		 * Same rules as FolderViewHolder.setSelection: the check box is hidden when selection is
		 * off, and the background follows isFileSelected either way.
		 */
		public FileViewHolder setSelection(boolean isSelectionModeEnable, boolean isFileSelected, boolean immediateCheck) {
			if (isSelectionModeEnable) {
				mCbSelection.setVisibility(View.VISIBLE);
				if (immediateCheck) {
					mCbSelection.setCheckedImmediately(isFileSelected);
				} else {
					mCbSelection.setChecked(isFileSelected);
				}

			} else {
				mCbSelection.setVisibility(View.GONE);
			}
			itemView.setBackgroundColor(isFileSelected ? mResSelectionColor : mResWhiteColor);
			return this;

		}

		/**
		 * Exported files go to onFileExportedSelected, all others to onFileSelected; the item
		 * comes from the tag set at bind.
		 */
		@Override
		public void onClick(View v) {
			final FileInfo fileInfo = (FileInfo) itemView.getTag(R.string.item);

			if (UserExtensionsUtil.isExportedFiles(fileInfo)) {
				mOnRestoreItemSelected.onFileExportedSelected(fileInfo);
			}else {
				mOnRestoreItemSelected.onFileSelected(fileInfo);
			}
		}

		/**
		 * Every file row reports long presses, unlike back and apps rows, and consumes the event.
		 */
		@Override
		public boolean onLongClick(View v) {
			final FileInfo fileInfo = (FileInfo) itemView.getTag(R.string.item);
			mOnRestoreItemSelected.onLongPressItem(fileInfo);
			return true;
		}
	}

	/**
	 * Row for exported file lists. It carries both a radio button and a check box; mRbSelection
	 * starts as the check box and the adapter's bind repoints it, which is why it is not final.
	 */
	public class FileExportedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private final TextView mTvFileName, mTvFileInfo, hederDate;
		private final View clickView, linDesc;
		private final ImageView mImgFile, mImgFileIcon;
		private CompoundButton mRbSelection;
		private final RelativeLayout ly_container, ly_image_file;

		public FileExportedViewHolder(View itemView) {
			super(itemView);
			mTvFileName = (TextView) itemView.findViewById(R.id.tv_title_file);
			mTvFileInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
			linDesc = (View) itemView.findViewById(R.id.lin_desc);
			mImgFile = (ImageView) itemView.findViewById(R.id.img_file);
			mImgFileIcon = (ImageView) itemView.findViewById(R.id.img_file_name_icon);
			ly_image_file = (RelativeLayout) itemView.findViewById(R.id.ly_image_file);
			ly_container = (RelativeLayout) itemView.findViewById(R.id.sub_contaner);
			mRbSelection = (CompoundButton) itemView.findViewById(R.id.checkBoxView);
			hederDate = (TextView) itemView.findViewById(R.id.cloud_txt_heder);
			clickView = itemView.findViewById(R.id.click_view);
			clickView.setOnClickListener(this);
			clickView.setOnLongClickListener(this);

			// onCreateViewHolder never sets isHeder for the exported type, so in grid mode this
			// always runs and squares the image box once after the first layout.
			if (isGrid && !isHeder) {
				ly_image_file.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ly_image_file.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							ly_image_file.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						mImgFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
						int widthV = ly_image_file.getWidth();
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthV, widthV);
						ly_image_file.setLayoutParams(params);
					}
				});
			}
		}
		public FileExportedViewHolder setHederDate(FileInfo fileInfo){
			hederDate.setText(GSUtilities.getDateTimeForName(fileInfo.getLastDateModified(),0));
			return this;
		}
		/**
		 * Like FileViewHolder.setFileImage, except that only photos load a thumbnail; unsupported
		 * types get the accent fill.
		 */
		public FileExportedViewHolder setFileImage(FileInfo fileInfo) {
			mImgFileIcon.setVisibility(View.VISIBLE);
			if (fileInfo.getFileName() != null) {
				final boolean isPhoto = UserExtensionsUtil.isPhoto(mContext, fileInfo.getFileName());
				if (isPhoto) {
					mImgFileIcon.setVisibility(View.GONE);
					mImgFile.setVisibility(View.VISIBLE);
					ImageLoaderUtil.setImage(mContext, mImgFile, fileInfo.getThumbURL(), mDisplayImageOptions, mDeviceID, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
				} else {
					mImgFile.setVisibility(View.INVISIBLE);
					try {
						linDesc.setVisibility(View.VISIBLE);
					}catch (Exception e){
						e.printStackTrace();
					}
					mImgFile.setImageDrawable(mDrawableAccentColor);
				}
			}
			return this;
		}
		public FileExportedViewHolder setFileName(String folderName) {
			mTvFileName.setText(!GSUtilities.isAOSFlavor() ? GSUtilities.capitalizeFirstLetter(folderName) : folderName);
			return this;
		}
		public FileExportedViewHolder setInfo(String folderDate) {
			mTvFileInfo.setText(folderDate);
			return this;
		}
		/**
		 * Same extension lookup as FileViewHolder.setFileIcon, again reading mCurrentFileInfo
		 * rather than the argument.
		 */
		public FileExportedViewHolder setFileIcon(FileInfo oFileInfo) {
			String type = "data";
			try {
				String[] nameParts = mCurrentFileInfo.getFileName().split("\\.");
				// "report.tar.gz" splits into three parts and gives "gz"; "notes" splits into one,
				// index 1 throws, and type stays "data".
				type =  nameParts[nameParts.length > 1 ? nameParts.length - 1 : 1];
			} catch (Exception e) {
				e.printStackTrace();
			}
			mImgFileIcon.setBackgroundResource(0);

			if (type.equals("jsonmessages")) {
				mImgFileIcon.setImageResource(R.drawable.ic_message_grey_600_24dp);
			}else if (type.equals("jsoncalllog")) {
				mImgFileIcon.setImageResource(R.drawable.ic_phone_in_talk_grey_600_24dp);
			}else if (type.equals("bookmarks")) {
				mImgFileIcon.setImageResource(R.drawable.ic_language_grey_600_24dp);
			}else if (type.equals("calendars")) {
				mImgFileIcon.setImageResource(R.drawable.ic_event_grey_600_24dp);
			}else if (type.equals("contacts")) {
				mImgFileIcon.setImageResource(R.drawable.ic_perm_contact_cal_grey_600_24dp);
			}else if (type.equals("settings")) {
				mImgFileIcon.setImageResource(R.drawable.ic_settings_grey_600_24dp);
			}else {

				for (String mTupe : G9Constant.VideoTypes) {
					if(mTupe.equals(type)){
						mImgFileIcon.setImageResource(R.drawable.ic_videocam_grey_600_24dp);
						return this;
					}
				}
				for (String mTupe : G9Constant.MusicTypes) {
					if(mTupe.equals(type)){
						mImgFileIcon.setImageResource(R.drawable.ic_queue_music_grey_600_24dp);
						return this;
					}
				}
				mImgFileIcon.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
			}
			return this;
		}
		public FileExportedViewHolder setTagFileInfo(FileInfo fileInfo) {
			itemView.setTag(R.string.item, fileInfo);
			return this;
		}

		/**
		 * Casts to the concrete RadioButton or CheckBox to reach setCheckedImmediately; for any
		 * other CompoundButton only the background is set.
		 */
		public FileExportedViewHolder setSelection(boolean isSelectionModeEnable, boolean isFileSelected, boolean immediateCheck) {
			if(mRbSelection instanceof RadioButton){
				RadioButton mButton=(RadioButton)mRbSelection;
				if (isSelectionModeEnable) {
					mButton.setVisibility(View.VISIBLE);
					if (immediateCheck) {
						mButton.setCheckedImmediately(isFileSelected);
					} else {
						mButton.setChecked(isFileSelected);
					}

				} else {
					mButton.setVisibility(View.GONE);
				}
			}else if(mRbSelection instanceof CheckBox){
				CheckBox mButton=(CheckBox)mRbSelection;
				if (isSelectionModeEnable) {
					mButton.setVisibility(View.VISIBLE);
					if (immediateCheck) {
						mButton.setCheckedImmediately(isFileSelected);
					} else {
						mButton.setChecked(isFileSelected);
					}

				} else {
					mButton.setVisibility(View.GONE);
				}
			}

			itemView.setBackgroundColor(isFileSelected ? mResSelectionColor : mResWhiteColor);
			return this;

		}

		/**
		 * Same routing as FileViewHolder: exported files to onFileExportedSelected, the rest to
		 * onFileSelected.
		 */
		@Override
		public void onClick(View v) {
			final FileInfo fileInfo = (FileInfo) itemView.getTag(R.string.item);

			if (UserExtensionsUtil.isExportedFiles(fileInfo)) {
				mOnRestoreItemSelected.onFileExportedSelected(fileInfo);
			}else {
				mOnRestoreItemSelected.onFileSelected(fileInfo);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			final FileInfo fileInfo = (FileInfo) itemView.getTag(R.string.item);
			mOnRestoreItemSelected.onLongPressItem(fileInfo);
			return true;
		}
	}


	/**
	 * Callbacks the hosting screen implements; the holders call them from their click listeners,
	 * one method per kind of tap: file, exported file, folder, smart-app folder, back row, apps
	 * row and long press.
	 */
	public interface OnRestoreItemSelected {

		public void onFileSelected(FileInfo selectedFileInfo);
		public void onFileExportedSelected(FileInfo selectedFileInfo);

		public void onFolderSelected(FileInfo selectedFolderInfo);

		public void onSmartAppSelected(FileInfo selectedFolderInfo);

		public void onGoBackFolder();

		public void onAppsFolderSelected();

		public void onLongPressItem(ArrayList<FileInfo> mFilesInfo);

		public void onLongPressItem(FileInfo fileType);
	}
}

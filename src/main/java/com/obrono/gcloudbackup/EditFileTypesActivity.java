package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.Adapter.EditFileTypesAdapter;
import com.obrono.Managers.MediaScannerManager;
import com.obrono.UI.Dialog.AddEditFileTypeDialog;
import com.obrono.UI.Dialog.ResetFilesTypesDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description<b>Content :</b><br>
 * 	In this screen a user can Edit file type<br>
 * <br>
 * <b>Details :</b><br>
 * At first this screen is displayed with MainCategory like Photo,Music, Video and Document<br>
 * After selecting Main Category it will display text file type for that selected Main Category<br>
 * From here user can Add,Edit,Delete and Reset File Type for Particular Main Category Type<br>
 * <br>
 */
public class EditFileTypesActivity extends BaseActivity  implements View.OnClickListener,AdapterView.OnItemClickListener,
																	AddEditFileTypeDialog.AddEditFileTypeDialogCallBack,ResetFilesTypesDialog.ResetFilesTypesDialogCallBack{
	private EditFileTypesAdapter adapter;
	private ListView			listview;
	private Button 				btnAdd,btnReset;
	private LinearLayout 		llBottom;
	private TextView 			txtTextTitle;
	
	//Vairable definitions
	private boolean				bIsFirstView;
	/**to store listview position*/
	private int					listviewPos;

	/** to store File Category  :  Photo, Music,...*/
	private int[] 				arfilesCategory;
	/** to store file types i.e Category=Photo file Type=jpeg,png ...*/
	private ArrayList<String>	types;
	/**to store File Category position*/
	private int 				category_pos;
	/**to store listview item position*/
	private int 				type_pos;
	/** to store File Category Name  :  Photo, Music,...*/
	private String 				mCategoryName;
	/** to hold touple pair Category Name and types */
	private HashMap<String, ArrayList<String>> mAllTypes;

	private String mTypeSelected;
	
    private AddEditFileTypeDialog mAddEditFileTypeDialog;
    private ResetFilesTypesDialog mResetFilesTypesDialog;
    private int mIndexSelected;
    /** sequence of the latest type list snapshot handed to a save */
    private int mWriteSeq;
    /** sequence of the latest type list snapshot written to the data storage */
    private int mLastWrittenSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_files_type);
		
		//view are initialize
		txtTextTitle = (TextView) findViewById(R.id.txtTextTitle);
		listview = (ListView) findViewById(R.id.listview);
		llBottom = (LinearLayout) findViewById(R.id.linearLayout);
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnReset = (Button) findViewById(R.id.btnReset);
		
		btnAdd.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		listview.setOnItemClickListener(this);

		llBottom.setEnabled(false);
		registerForContextMenu(llBottom);
		
		txtTextTitle.setSingleLine(false);
		
		// initialize all file types from the user extensions
		mAllTypes = UserExtensionsUtil.getUserExtensions(mContext);
		
		prepareFirstView();

	}

	//----------------------------------------------------------------------------------------
	// METHOD: prepareFirstView
	// USE: First Menu
	//----------------------------------------------------------------------------------------
	private void prepareFirstView(){

		bIsFirstView 	= true;
		listviewPos 	= 0;
		
		llBottom.setVisibility(View.GONE);
		txtTextTitle.setText(R.string.edit_file_types_title1);
		
		arfilesCategory = G9Constant.FileTypesCategory;
		types = null;
		
		setAdapter();	
	}

	//----------------------------------------------------------------------------------------
	// METHOD: vPrepareSecondView
	// USE: Filetypes Menu
	//---------------------------------------------------------------------------------------
	private void vPrepareSecondView(){

		bIsFirstView 	= false;
		listviewPos 	= 0;
		
		llBottom.setVisibility(View.VISIBLE);
		txtTextTitle.setText(getString(R.string.edit_file_types_title2, mCategoryName));
		
		arfilesCategory = null;
		types = mAllTypes.get(getCategoryFromPos(category_pos).name());

		setAdapter();		
	}
	
	//----------------------------------------------------------------------------------------
	// METHOD: onItemClick
	// USE: 
	//---------------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if(bIsFirstView){
			mCategoryName = (String) view.getTag(R.id.txtFileTitle);
			category_pos = pos;
			vPrepareSecondView();
		}else{
			type_pos = pos; 
			openContextMenu(llBottom);
		}
	}

	//----------------------------------------------------------------------------------------
	// METHOD: onClick
	// USE: 
	//---------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			if (types.size() > 0) {
				listviewPos = types.size() - 1;
				try {
					mTypeSelected = types.get(mIndexSelected);
				} catch (Exception e) {
					e.printStackTrace();
					mIndexSelected = types.size() - 1;
					mTypeSelected = types.get(mIndexSelected);
				}
			}
			showAddOrEditDialog(true);
			break;
		case R.id.btnReset:
			mIndexSelected = category_pos;
			showResetDeleteDialog(true);
			break;
		}
	}

	//----------------------------------------------------------------------------------------
	// METHOD: onCreateContextMenu
	// USE: THIS METHOD IS USE TO CREATE CONTEXT MENU
	//---------------------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.edit_files_type, menu);
	}

	//----------------------------------------------------------------------------------------
	// METHOD: onContextItemSelected
	// USE: 
	//---------------------------------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        listviewPos = listview.getFirstVisiblePosition(); 
		if (type_pos >= types.size()) {
		} else {
			mTypeSelected = types.get(type_pos);
			switch (item.getItemId()) {
			case R.id.menu_edit:
				mIndexSelected = type_pos;
				showAddOrEditDialog(false);
				return true;

			case R.id.menu_delete:
				mIndexSelected = type_pos;
				showResetDeleteDialog(false);
				return true;

			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * This method will open UI (a Dialog) where user can Add type of files
	 * or Edit the selected type
	 * @param isAdd
	 */
	private void showAddOrEditDialog(boolean isAdd){
		if (mAddEditFileTypeDialog != null) {
			mAddEditFileTypeDialog.dismiss();
		}
		
		mAddEditFileTypeDialog = AddEditFileTypeDialog.newInstance(mContext)
														.isAddFiles(isAdd)
														.setCallBackAddEditFileTypeDialog(this);
		
		if(types.size()>0 && mIndexSelected<types.size()){
			mAddEditFileTypeDialog.setTypeFileEdited(types.get(mIndexSelected));	
		}
		
		mAddEditFileTypeDialog.build().show();
	}
	
	@Override
	public void onAddTypes(String newType) {
		if(!mUtility.isNullOrEmpty(newType) && bValidType(newType)){
			types.add(newType);
			setAdapter();
			mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
			vWriteFileTypes();
		}else if(GSUtilities.isNullOrEmpty(newType)){
			ToastUtil.showGeneralEmpty(mContext);
		}
	}
	
	@Override
	public void onEditTypes(String editType) {
		if(!editType.equals(mTypeSelected) && !mUtility.isNullOrEmpty(editType) && bValidType(editType)){
			types.set(mIndexSelected, editType);
			setAdapter();
			mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
			vWriteFileTypes();
		}else if(mUtility.isNullOrEmpty(editType)){
			ToastUtil.showGeneralEmpty(mContext);
		}
	}
	
	/**
	 * This method will open UI (a Dialog) where user can be able to
	 * Reset All types of Selected Category or Delete selected type 
	 * @param isReset
	 */
	private void showResetDeleteDialog(boolean isReset){
		if (mResetFilesTypesDialog != null) {
			mResetFilesTypesDialog.dismiss();
		}
		
		mResetFilesTypesDialog = ResetFilesTypesDialog.newInstance(mContext)
														.isReset(isReset)
														.setCategoryName(mCategoryName)
														.setmType(mTypeSelected)
														.setResetFilesTypesDialog(this)
														.build();
		
		mResetFilesTypesDialog.show();
	}
	
	@Override
	public void onResetTypes() {
		types = UserExtensionsUtil.GetExtensionsByType(mContext,getCategoryFromPos(category_pos),true);
		mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
		setAdapter();
		vWriteFileTypes();
	}
	
	@Override
	public void onDeleteTypes() {
		types.remove(mIndexSelected);
		setAdapter();
		mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
		vWriteFileTypes();
	}
	
	/**
	 * This method will validate the type before adding in List
	 * and if type already exist then display "type already Added"
	 * @param type
	 * @return
	 */
	private boolean bValidType(String type){
		boolean isValid = true;
		for(ArrayList<String>types:mAllTypes.values()){
			if(bContainsIgnoreCase(types, type)){
				isValid = false;
				ToastUtil.show(mContext, R.string.invalid_file_type_msg);
				break;
			}
		}
		return isValid;
	}
	
	private boolean bContainsIgnoreCase(ArrayList<String> list, String type){
		for(String item:list){
			if(item != null && item.equalsIgnoreCase(type)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method will write all List (types) in formatted manner into the data storage
	 */
	 private void vWriteFileTypes(){
		final JSONObject jsObj = new JSONObject();
		try {
			// Converting array list to string
			for (String category : mAllTypes.keySet()) {
				jsObj.put(category, mAllTypes.get(category).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final int seq = ++mWriteSeq;
		synchronized (this) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (EditFileTypesActivity.this) {
					try {
						// skip a snapshot older than one already saved
						if (seq < mLastWrittenSeq) {
							return;
						}
						mLastWrittenSeq = seq;
						
						mDataStorage.vWriteFileTypes(jsObj.toString());
						
						// update new types in User Extensions
						UserExtensionsUtil.setUserExtensions(mContext);
						
						// set new scanner mode
						MediaScannerManager.setScannerMode(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				}
			}).start();
		}

	}

	//----------------------------------------------------------------------------------------
	// METHOD: setAdapter
	// USE: 
	//---------------------------------------------------------------------------------------
	private void setAdapter(){
		adapter = new EditFileTypesAdapter(this, arfilesCategory, types);
		listview.setAdapter(adapter);
		listview.setSelection(listviewPos);
	}
	
	//----------------------------------------------------------------------------------------
	// METHOD: BackButton
	// USE: Filetypes Menu
	//---------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		if(bIsFirstView){
			super.onBackPressed();
		}else{
			prepareFirstView(); 
		}
	}
	
	/**
	 * This method will Convert position to Enum
	 * @param pos : current Category
	 * @return Enum : For updating current category file Types
	 */
	private Enumeration.FileTypesCategory getCategoryFromPos(int pos){
		switch (pos) {
		case 0: return Enumeration.FileTypesCategory.Photo;
		case 1: return Enumeration.FileTypesCategory.Video;
		case 2: return Enumeration.FileTypesCategory.Music;
		case 3: return Enumeration.FileTypesCategory.Documnet;
		default:
			break;
		}
		return Enumeration.FileTypesCategory.Photo;
	}
	
}

/*
 * Shows the file and folder paths chosen for backup as a checkable list, lets the user remove some
 * of them, and then starts or updates the backup. The selection lives in the static map
 * checkedFiles, loaded from DataStorage in onCreate and copied into checkedFilesTest so a later
 * save can tell whether it changed. Row ticks are kept apart in checkedFilesTemp and only mark
 * rows for deletion. When Done is pressed, vStartBackup checks the data-type, app and file
 * selections, works out sizes on a worker thread, and either shows a quota dialog, opens the
 * dashboard, or restarts TimelineService after a fixed wait that hSignupHandler ends.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.Adapter.DataSelectionIconAdapter;
import com.obrono.GService.TimelineService;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FilesActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * Hosting activity from getParent(); the progress dialogs are built on it rather than on this
	 * embedded activity.
	 */
	Activity ParentContext;
	
	ListView listView;
	CheckBox cbAll;
	Button btnAddFiles;
	Button btnDeleteFiles;
	Button btnStartBackup;
	private DataStorage oDataStorage;
	private G9Log oG9Log;
	private G9SharedPreferences oSharedPreferences;
	DataSelectionIconAdapter oDataSelectionIconAdapter;
	ArrayList<Boolean> alCheckBoxesInitialState;

	
	/**
	 * True unless the launching intent passes false; on the registration path everything is saved
	 * and the dashboard opens with no change check.
	 */
	boolean bRegistrationDataSelection = true;
	ProgressDialog progress;
	/**
	 * Static so other classes can reach the current selection; keys are absolute paths and values
	 * are the labels shown in each row.
	 */
	public static HashMap<String,String> checkedFiles;
	/**
	 * Copy of checkedFiles as loaded in onCreate, compared against the live map to detect edits.
	 */
	public static HashMap<String,String> checkedFilesTest;
	/**
	 * Keys of rows ticked in this screen, each mapped to "true"; deleteCheckedFiles removes
	 * exactly these keys from checkedFiles.
	 */
	private HashMap<String,String>checkedFilesTemp;
	final int codePicker = 0;
	Handler h;
	/**
	 * First visible row saved before a delete, so the list can scroll back there after its adapter
	 * is rebuilt.
	 */
	int currentPosition = 0; 

	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files); 
        listView = (ListView) findViewById(R.id.lvDataSelection);
        cbAll = (CheckBox) findViewById(R.id.cbSelectAll);
        btnAddFiles = (Button) findViewById(R.id.BtnAddFiles);
        btnDeleteFiles = (Button) findViewById(R.id.BtnDeleteFiles);
        btnStartBackup = (Button) findViewById(R.id.btnDone);
        
        oDataStorage = new DataStorage(this);
        oSharedPreferences = new G9SharedPreferences(this);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(FilesActivity.class);

        ParentContext=this.getParent();
        progress = new ProgressDialog(ParentContext);
        this.h = new Handler();
        bRegistrationDataSelection = getIntent().getBooleanExtra("RegistrationDataSelection", true);
        checkedFiles = oDataStorage.readCheckedFiles();
        
        // Keys are copied into an array first, because removing from the map while iterating its
        // keySet would throw ConcurrentModificationException.
        Object[] keys = checkedFiles.keySet().toArray() ;
        for( int i=0; i < keys.length; i++)
        {
        	File file = new File(keys[i].toString());
        	if(!file.exists())
        	{
        		checkedFiles.remove(keys[i]);
        	}
        }
        
		// Snapshot taken after stale paths are pruned, so a path that vanished from disk does not
		// by itself count as a change.
		checkedFilesTest = new HashMap(checkedFiles);

		checkedFilesTemp =  new HashMap<String,String>();
		LayoutInflater inflater = getLayoutInflater();
        // The footer adds one list position past the last file; onItemClick ignores clicks on it.
        View footerView = inflater.inflate(R.layout.view, listView, false);
        listView.addFooterView(footerView);
        
        FilesSelectionAdapter adapter = new FilesSelectionAdapter(this,checkedFiles);
        listView.setAdapter(adapter);
        cbAll.setOnClickListener(this);
        btnAddFiles.setOnClickListener(this);
        btnDeleteFiles.setOnClickListener(this);
        btnStartBackup.setOnClickListener(this);
        listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
	{
		
		// Positions at or beyond the map size belong to the footer.
		if (pos >= checkedFiles.size())
			return;
		CheckBox check = (CheckBox)view.findViewById(R.id.cbCheck);
		// Position maps to a key through the same sort the adapter used, so list order and key
		// order line up as long as checkedFiles is unchanged.
		ArrayList<Object> keys = sort(checkedFiles);
		if (check.isChecked())
		{
			check.setChecked(false);
			this.checkedFilesTemp.remove(keys.get(pos));
			cbAll.setChecked(false);
		}
		else
		{
			check.setChecked(true);
			checkedFilesTemp.put(keys.get(pos).toString(),"true");
			// Select-all is ticked again once every file row is in checkedFilesTemp, for example
			// after the third of three rows is ticked.
			if (checkedFilesTemp.size() == checkedFiles.size())
				cbAll.setChecked(true);
		}
	}


	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.cbSelectAll:
					checkAll();
			   break;
			case R.id.BtnAddFiles:
						Intent intent = new Intent(this, FilesPickerActivity.class);
						startActivity(intent);
				break;
			case R.id.BtnDeleteFiles:
					deleteCheckedFiles();
				break;
			case R.id.btnDone:
				vStartBackup();
				break;
		}
	}
	
	/**
	 * Applies the select-all box to every key in checkedFilesTemp and to each row currently on
	 * screen.
	 */
	public void checkAll()
    {
		// This runs on the UI thread, and checkbox changes go through validateCheck.
		// getChildAt only returns rows on screen. Off-screen rows take their state from
		// checkedFilesTemp when getView binds them.
		runOnUiThread(new Runnable()
		  {
			public void run()
			{
				ArrayList<Object> keys = sort(checkedFiles);
				if(cbAll.isChecked())
			    {
					for (int i=0 ; i<checkedFiles.size() ; i++)
					{
						View viewRow = listView.getChildAt(i);
						if (viewRow != null)
						{
							CheckBox check = (CheckBox) viewRow.findViewById(R.id.cbCheck);
							validateCheck(check,true);
						}
						checkedFilesTemp.put(keys.get(i).toString(), "true");
					}	
			    }
				else
				{
					for (int i=0 ; i<checkedFiles.size() ; i++)
					{
						View viewRow = listView.getChildAt(i);
						if(viewRow != null)
						{
							CheckBox check = (CheckBox) viewRow.findViewById(R.id.cbCheck);
							validateCheck(check, false);
						}
						checkedFilesTemp.remove(keys.get(i));
					}
				} 
			}
		}); 
    }
	
	/**
	 * Posts the check change to the UI thread, so it is safe to call from any thread.
	 */
	public void validateCheck(final CheckBox check,final Boolean value)
    {
		runOnUiThread(new Runnable(){
			public void run()
			{
				check.setChecked(value);
			}
		});
    
    }
	   
	/**
	 * Removes every ticked path from checkedFiles, then clears the ticks and select-all.
	 */
	public void deleteCheckedFiles()
	{
		currentPosition = listView.getFirstVisiblePosition();
		Object[] keys = checkedFilesTemp.keySet().toArray();
		for(int i=0 ;i<keys.length;i++)
		{
			checkedFiles.remove(keys[i]);
		}
		checkedFilesTemp = new HashMap<String, String>();
		cbAll.setChecked(false);
		// A new adapter is needed because FilesSelectionAdapter stores its count and sorted keys
		// when it is built, so notifyDataSetChanged alone would keep the old rows.
		FilesSelectionAdapter adapter = new FilesSelectionAdapter(this,checkedFiles);
        listView.setAdapter(adapter);
		listView.setSelection(currentPosition);
	}
	
/**
 * List adapter over a path-to-label map, with folders sorted ahead of files; each row's tick is
 * read from the outer checkedFilesTemp.
 */
public class FilesSelectionAdapter extends BaseAdapter
	
	  {
		private Activity context;
		private HashMap<String,String> checkedFiles;
		/**
		 * Size and sorted keys are fixed at construction; later edits to the map need a new
		 * adapter.
		 */
		private int count;
		Drawable FileOrDirImg;
		ArrayList<Object> keys;
		
		public FilesSelectionAdapter (Activity context ,HashMap<String,String> data)
		{
			this.context = context;
			this.checkedFiles =  data;
			this.count = data.size();
			this.keys = sort(data);
		}
		
		
		@Override
		public int getCount() {
			return count;		
		}

		/**
		 * Rows are reached by position through keys, so getItem and getItemId are not used by this
		 * screen.
		 */
		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			ViewHolder viewHolder;

			if (rowView == null)
			{
				rowView = context.getLayoutInflater().inflate(R.layout.row1, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) rowView.findViewById(R.id.tvRowtext);
				viewHolder.image = (ImageView) rowView.findViewById(R.id.ivCheck);
				viewHolder.Check = (CheckBox) rowView.findViewById(R.id.cbCheck);
				// The checkbox does not take taps itself, so a tap reaches the list's onItemClick,
				// which toggles it and updates checkedFilesTemp.
				viewHolder.Check.setClickable(false);
				rowView.setTag(viewHolder);
			}
				ViewHolder holder = (ViewHolder) rowView.getTag();
				// Guards positions beyond the stored count; such a row is returned without being
				// bound.
				if(position < count)
				{
					File file = new File(keys.get(position).toString());
					// A path that no longer exists is not a directory and gets the file icon.
					if(file.isDirectory())
					{
						FileOrDirImg = getResources().getDrawable(R.drawable.folder);
		    			holder.image.setBackgroundDrawable(FileOrDirImg);
					}
					else
					{
						FileOrDirImg = getResources().getDrawable(R.drawable.file);
		    			holder.image.setBackgroundDrawable(FileOrDirImg);
					}
					holder.text.setText(checkedFiles.get(keys.get(position))); 
					// Recycled rows get their tick reset from checkedFilesTemp, so a tick never
					// carries over to another path.
					if (checkedFilesTemp.get(keys.get(position)) != null)
					{
						holder.Check.setChecked(true);
					}
					else
					{
						holder.Check.setChecked(false);
					}
				}
			return rowView;
		}
		
		class ViewHolder
		{
			private TextView text;
		    private CheckBox Check;
		    private ImageView image;
		}
		}
	
	/**
	 * Reads the data-type adapter and its saved initial states from DataSelectionActivity, then
	 * validates and saves the selection or goes straight to the dashboard.
	 */
	public void vStartBackup()
	{
		//used to verify userSelection
		oDataSelectionIconAdapter = DataSelectionActivity.oDataSelectionIconAdapter;
		alCheckBoxesInitialState = DataSelectionActivity.alCheckBoxesInitialState;
		
		if(!bValidateUserSelection())
		{
			Toast.makeText(FilesActivity.this, getString(R.string.dataSelection_DataSelectionValidation), Toast.LENGTH_LONG).show();
		}
		else
		{
		
		//in this case we want to check if there is something changed from the last time ,if nothing has chnaged we don't want to do any extra work 
		//we jast want to continue to the dashboard...
		if(bRegistrationDataSelection || bHasAnythingChnagedInModification())
		{
			progress= new ProgressDialog(ParentContext);	
			progress.setMessage(getString(R.string.dataSelection_Calculating));
			progress.show();
			// Data-type totals are counted on the UI thread; app and file totals follow on the
			// worker thread, and the result is shown through h back on the UI thread.
			DataSelectionActivity.bGetUserSelectionDataCountAndSize();
			new Thread(new Runnable()
			{
				
				public void run()
				{
					DataSelectionActivity.bGetUserSelectionAppDataCountAndSize();
					DataSelectionActivity.bGetUserSelectionFilesCountAndSize();
					h.post(new Runnable()
					{
						
						public void run()
						{
							progress.dismiss();
							
							AlertDialog.Builder builder = new AlertDialog.Builder(FilesActivity.this);
							
							// The quota dialog shows only when the trial flag is set (it defaults
							// to true when missing) and the selected size is larger than the free
							// capacity.
							if (oSharedPreferences.GetBooleanPreferences(G9Constant.IS_TRIAL, true) && DataSelectionActivity.lUserFreeCapacity < DataSelectionActivity.lDataSelectedSize) 
							{
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setTitle(R.string.dataSelection_QuotaExceededTitle);
								builder.setView(GSUtilities.oGetMessageView(FilesActivity.this, getString(R.string.dataSelection_QuotaExceededMessage)));
								builder.setPositiveButton(getString(R.string.general_EditSelection), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
								builder.setNegativeButton(getString(R.string.general_BuyMoreSpace), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();

										int nDataSelectedSize = (int) (DataSelectionActivity.lDataSelectedSize / 1073741824L); //1024 Mb in Gb, 1024 Kb in Mb, 1024 bytes in Kb
										int nUserCapacity = (int) (DataSelectionActivity.lUserFreeCapacity / 1073741824L); //1024 Mb in Gb, 1024 Kb in Mb, 1024 bytes in Kb
										
										// Sizes are whole gigabytes, cut down by the int cast. A
										// 20 GB selection, a multiple of ten, becomes 10 and free
										// capacity is not used; 23 GB with 5 GB free gives (2 + 1)
										// * 10 - 5 = 25.
										if (nDataSelectedSize % 10 ==0){
											nDataSelectedSize -= 10;
										}
										else
										{
											nDataSelectedSize = (((int)Math.floor(nDataSelectedSize / 10)) + 1) * 10-nUserCapacity;
										}
							
										Intent oIntent = new Intent(FilesActivity.this, EarnMoreSpaceActivity.class);
										oIntent.putExtra("StartQuotaSize", String.valueOf(nDataSelectedSize));
										startActivity(oIntent);
									}
								});
								builder.show();
							}
							else
							{
								oG9Log.Log("FilesActivity :: writing HashMap of checked files to file");							

								// vSetDataSelction expects oDataSelectionIconAdapter to be set,
								// and DATA_SELECTION_ORDER to have an entry for each of its items.
								vSetDataSelction();
								if (AppsDataSelectionActivity.hmCheck != null)
									oDataStorage.writeCheckedApps(AppsDataSelectionActivity.hmCheck);

								if (checkedFiles != null)
									oDataStorage.writeCheckedFiles(checkedFiles);

								if(bRegistrationDataSelection)
								{
									// First-time setup: mark data selection as done, reset the
									// stored contact versions, and clear queued uploads before the
									// dashboard opens.
									GSUtilities.vCreateDummyFile();
									oSharedPreferences.SetBooleanPreferences(G9Constant.DATA_SELECTION, true);
									oDataStorage.vWriteContatcsVersions("");


									//clear pending uploads from the older selection
									oDataStorage.vCleanUploadStore();
									
									Intent oIntent = new Intent(FilesActivity.this,DashboardActivity.class);
									startActivity(oIntent);
									finish();
								}
								else
								{
									//in this case we want to restart the timeline service ,in order to take into consideration the new changes ;
									progress = ProgressDialog.show(ParentContext, "", getString(R.string.dataSelection_RestartServiceWait), true);
										
										// A running service is stopped first; in both branches a
										// thread waits 5 seconds and then sends message 0, which
										// restarts the service from the UI thread.
										if (GSUtilities.bIsServiceRunning(FilesActivity.this, G9Constant.TIMELINE_SERVICE))
										{
											Intent oIntent = new Intent(FilesActivity.this, TimelineService.class);
											stopService(oIntent);
											//a dummy thread that waits untili the service stopes
											Thread oServiceThread = new Thread(new Runnable()
											{
												
												public void run() 
												{
													try
													{
														Thread.sleep(5000);
													} catch (InterruptedException e) 
													{
														e.printStackTrace();
													}
													hSignupHandler.sendEmptyMessage(0); 
												} 
														
											});
											
											oServiceThread.start();
										}
										else
										{
											Thread oServiceThread = new Thread(new Runnable()
											{
												
												public void run() 
												{
													try
													{
														Thread.sleep(5000);
													} catch (InterruptedException e) 
													{
														e.printStackTrace();
													}
													hSignupHandler.sendEmptyMessage(0); 
												}
											});
											
											oServiceThread.start();
										}
								}
							}
						}
					});
				}
			}).start();
		}
		else{
			//in this case we have to go to the dashBoardActivity ,because nothing has changed in the folderes
			Intent sIntent = new Intent(this,DashboardActivity.class);
			startActivity(sIntent);
			finish();
		}
	}
	}
	
	/**
	 * Returns true as soon as one source has something chosen: a ticked data type, a saved app, or
	 * a saved file; otherwise false.
	 */
	private boolean bValidateUserSelection()
	{
		Boolean bAtLeastOneItemChecked = Boolean.valueOf(false);
		//check the data type checkboxes
		Boolean bIsChecked = Boolean.valueOf(false);
		if(oDataSelectionIconAdapter!=null)
			{
				for (int nCount = 0; nCount < oDataSelectionIconAdapter.itemChecked.size(); nCount++) 
				{
					bIsChecked = oDataSelectionIconAdapter.itemChecked.get(nCount);
					if(bIsChecked)
					{
						return true;
					}
				}
			}
		//chack the applications
			if(AppsDataSelectionActivity.hmCheck==null){
				HashMap<String, String> hmCheck = oDataStorage.readCheckedApps();
				Object[] keys = hmCheck.keySet().toArray();
				//<PackageName, Data>
				for(int i=0 ;i< keys.length; i++)
				{
					File file = new File("/data/data/"+keys[i]);
					if(!file.exists())
					{
						hmCheck.remove(keys[i]);
					}
				}
				if(!hmCheck.isEmpty())
				{
					return true;
				}
			}else{
				if(!AppsDataSelectionActivity.hmCheck.isEmpty()){
					return true;
				}
			}
		//chack the files
		if(checkedFiles==null){
			HashMap<String,String> FilesInfo = oDataStorage.readCheckedFiles();
			Object[] keys = FilesInfo.keySet().toArray() ;
			for( int i=0; i < keys.length; i++)
	        {
				File file = new File(keys[i].toString());
				if(!file.exists())
	        	{
					FilesInfo.remove(keys[i]);
	        	}
	        } 
			if(!FilesInfo.isEmpty())
			{
				return true;
			}
		}else{
			if(!checkedFiles.isEmpty()){
				return true;
			}
		}
			
		
		return bAtLeastOneItemChecked;
	}

	
	//checks if the user has modifyed his Data Selection
	//the result is  ture if something is chnaged
	//WE DON'T care about wich was checked or unchecked,only for the fact that something was chnaged
	private boolean bHasAnythingChnagedInModification() {
		boolean bHasAnyThingChanged=false;
		ArrayList<Boolean> alCheckBoxesStatesTMP = null ;
		// The saved states are copied, then vGetSelectedBackupDataType overwrites
		// alCheckBoxesInitialState with the current ticks, and the two lists are compared item by
		// item.
		if(alCheckBoxesInitialState!=null){
			//get the current selection
			alCheckBoxesStatesTMP = new ArrayList<Boolean>(alCheckBoxesInitialState);
			vGetSelectedBackupDataType();
			if(!alCheckBoxesStatesTMP.equals(alCheckBoxesInitialState))
			{
				//something has chnaged so return ture
				alCheckBoxesInitialState=alCheckBoxesStatesTMP;
				bHasAnyThingChanged= true;
			}
		}
		// The file maps are compared only when the app maps are missing or equal; when they differ
		// the result is already true.
		if(AppsDataSelectionActivity.hmCheckTemp!=null
				&& !AppsDataSelectionActivity.hmCheckTemp.equals(AppsDataSelectionActivity.hmCheck))
		{
			//something has chnaged so return ture
			bHasAnyThingChanged= true;
		}
		else
		if (checkedFiles != null) 
		{
			if (!checkedFilesTest.equals(checkedFiles)) 
			{
				// something has chnaged so return ture
				bHasAnyThingChanged = true;
			}
		}
		return bHasAnyThingChanged;
	}
	
	//in this step we want to verify the current state of the DataSelection checkBoxes
	//so we can compare them to the saved state of the last chocie 
	private void vGetSelectedBackupDataType()
	{
		// A new list is made each time, so it stays empty when oDataSelectionIconAdapter is null.
		alCheckBoxesInitialState =new ArrayList<Boolean>();
		
		
		Boolean bIsChecked = Boolean.valueOf(false);
		if(oDataSelectionIconAdapter!=null)
			{
				for (int nCount = 0; nCount < oDataSelectionIconAdapter.itemChecked.size(); nCount++) 
				{
					bIsChecked = oDataSelectionIconAdapter.itemChecked.get(nCount);
					alCheckBoxesInitialState.add(bIsChecked);
				}
			}
	}
	
	//save the choice in the preferences
	private void vSetDataSelction()
	{
		Boolean bIsChecked = Boolean.valueOf(false);
		for (int nCount = 0; nCount < oDataSelectionIconAdapter.itemChecked.size(); nCount++) 
		{
			bIsChecked = oDataSelectionIconAdapter.itemChecked.get(nCount);
			oSharedPreferences.SetBooleanPreferences(G9Constant.DATA_SELECTION_ORDER[nCount], bIsChecked);
		}
	}
	
	//indicates where is a folder or file and places him in the first lines
	public ArrayList<Object> sort(final HashMap<String,String> map)
	{
		ArrayList<Object> keys = new ArrayList<Object>(Arrays.asList(map.keySet().toArray()));
		Collections.sort(keys, new Comparator<Object>()
	    {
		      public int compare(Object obj1,Object obj2)
		      {
		    	  File file1 = new File(obj1.toString());
		    	  File file2 = new File(obj2.toString());
		    	  
		    	  boolean sIsDirectory1 = file1.isDirectory(); 
		    	  boolean sIsDirectory2 = file2.isDirectory();
		    	  String sName1 = file1.getName();
		    	  String sName2 = file2.getName();
		    	  // Two paths with the same name in different folders compare as 0, and because
		    	  // Collections.sort is stable they keep the map's key order.
		    	  return sIsDirectory1&&sIsDirectory2 || !sIsDirectory1&&!sIsDirectory2 ? sName1.compareTo(sName2):(!sIsDirectory1&&sIsDirectory2)?1 : (sIsDirectory1&&!sIsDirectory2)?-1:0;
		    }
		});
		return keys;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // ignore orientation change
	}	

	
	@Override
	protected void onDestroy() 
	{
		oG9Log.Log("FilesActivity :: onDestroy() :: assign null value to checkedFiles & checkedFilesTest");
		// The statics are cleared when the screen goes away, so bValidateUserSelection reads from
		// storage and the next onCreate reloads.
		checkedFiles = null;
		checkedFilesTest = null;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		// Runs after onCreate and on every return, for example from the file picker, so ticks are
		// cleared and the list is rebuilt from the current checkedFiles.
		oG9Log.Log("FilesActivity :: onResume() :: Refresh the ListView");
		cbAll.setChecked(false);
		checkedFilesTemp = new HashMap<String,String>();
		FilesSelectionAdapter adapter = new FilesSelectionAdapter(this,checkedFiles);
        listView.setAdapter(adapter);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() 
	{
		// When the host has its own parent holding a TabHost, Back moves to the first tab instead
		// of closing the screen.
		Activity parent = ParentContext.getParent();
		if (parent != null)
		{
			TabHost tabHost = (TabHost) parent.findViewById(android.R.id.tabhost);
			tabHost.setCurrentTab(0);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Made when the activity is built on the main thread, so handleMessage runs there even though
	 * the waiting threads send to it.
	 */
	private Handler hSignupHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			progress.hide();
			progress.dismiss();
			if (msg.what==0) 
			{
				oDataStorage.vCleanUploadStore();
				oSharedPreferences.SetBooleanPreferences(G9Constant.USER_STOP,false);
				Intent oIntent = new Intent(FilesActivity.this, TimelineService.class);
				startService(oIntent);
				//redirect on the dashbord
				 Intent sIntent = new Intent(FilesActivity.this,DashboardActivity.class);
				sIntent.putExtra("isDataSelection", true);
				startActivity(sIntent);
				finish();
			}
		}
	};

}

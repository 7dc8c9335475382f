package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user browse external storage and tick files. The selection lives in hm_checkedFiles as
 * path to name. It starts as a copy of FilesActivity.checkedFiles and is written back only when
 * Done is pressed.
 */
public class FilesPickerActivity extends Activity implements
		OnItemClickListener {

	// *************************************************************************
	// Declarations
	// *************************************************************************

	Button btnDone;
	CheckBox cbCheckAll;
	ListView lvFiles;
	LinearLayout linear;
	TextView tvPath;
	private String dirPath;
	TextView tv_empty;

	/**
	 * Paths ticked in the current folder only. It is rebuilt empty on every getDir, and its size
	 * is compared with al_data.size() to drive the check-all box.
	 */
	private HashMap<String, String> numOfCheckedFiles = null;

	Handler h;

	/**
	 * Selection across all folders, keyed by full path. Ticking an item removes any ticked
	 * ancestor folder (see checkParentIfExist).
	 */
	private HashMap<String, String> hm_checkedFiles = null;
	private ArrayList<HashMap<String, Object>> al_data = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> al_dirs = null;
	private ArrayList<HashMap<String, Object>> al_files = null;

	private File file = null;

	private Typeface tFont;

	/****** sdcard path *******/
	private final String ROOT = Environment.getExternalStorageDirectory()
			.getPath();
	// ListView data
	private final String ITEM = "item";
	private final String PATH = "path";
	private final String FILEIMG = "fileImg";

	// *************************************************************************
	// Instance Methods
	// *************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filepicker);

		Initilizations();

		// Without mounted storage ROOT cannot be listed, so the picker closes straight away.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			getDir(ROOT);
		} else {
			finish();
		}

		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this hands the edits back; leaving by Back from ROOT finishes without
				// copying the map.
				FilesActivity.checkedFiles = hm_checkedFiles;
				finish();
			}
		});

		cbCheckAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAll();
			}
		});

		lvFiles.setOnItemClickListener(this);
	}

	/****** Initilize all elements ********/
	private void Initilizations() {
		// Initializing elements
		lvFiles = (ListView) findViewById(R.id.lvFiles);
		btnDone = (Button) findViewById(R.id.btnDone);
		tv_empty = (TextView) findViewById(R.id.tv_emptyList);
		tvPath = (TextView) findViewById(R.id.tv_path);
		cbCheckAll = (CheckBox) findViewById(R.id.cbCheckAll);
		linear = (LinearLayout) findViewById(R.id.linear);

		// Initializing variables
		hm_checkedFiles = new HashMap<String, String>(
				FilesActivity.checkedFiles);

		// Setting Typeface
		tFont = Typeface.createFromAsset(getAssets(), "open_sans_light.ttf");
		tvPath.setTypeface(tFont);

		// Add FooterView to ListView
		View view = getLayoutInflater().inflate(R.layout.view, lvFiles, false);
		lvFiles.addFooterView(view);

		h = new Handler();
	}

	/******* get directoty and file ********/
	@SuppressLint("UseSparseArrays")
	private void getDir(String dirPath) {
		// Kept so onBackPressed can step to the parent of the folder being shown.
		this.dirPath = dirPath;

		tvPath.setText(getString(R.string.location) + dirPath);
		cbCheckAll.setChecked(false);
		tv_empty.setVisibility(View.GONE);
		// Shown while the worker thread builds the list, and hidden again in the posted UI task.
		linear.setVisibility(View.VISIBLE);

		// initializing variables
		final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		al_dirs = new ArrayList<HashMap<String, Object>>();
		al_files = new ArrayList<HashMap<String, Object>>();
		final ArrayList<HashMap<String, Object>> dirs = al_dirs;
		final ArrayList<HashMap<String, Object>> fls = al_files;
		file = new File(dirPath);
		final File dir = file;

		// The listing is read here on the UI thread. A null result, such as an unreadable path or
		// I/O error, is shown as an empty folder.
		final File[] files = file.listFiles();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// adding directories and files in the listView
				if (files != null) {
					for (File file : files) {
						HashMap<String, Object> map = new HashMap<String, Object>();

						// Hidden and unreadable entries never reach the list, so al_data holds
						// only what can be opened or ticked.
						if (file.isHidden() || !file.canRead()) {
							continue;
						} else {
							map.put(PATH, file.getPath());

							if (file.isDirectory()) {
								Drawable image = getResources().getDrawable(
										R.drawable.folder);
								map.put(ITEM, file.getName());
								map.put(FILEIMG, image);
								dirs.add(map);
							} else {
								Drawable image = getResources().getDrawable(
										R.drawable.file);
								map.put(ITEM, file.getName());
								map.put(FILEIMG, image);
								fls.add(map);
							}
						}
					}
				}

				// Folders come first, then files, each sorted ignoring case. For example, folders
				// "music" and "Docs" become "Docs", "music", followed by the files.
				sort(dirs, ITEM);
				sort(fls, ITEM);

				// get dirs and files in one arraylist
				data.addAll(dirs);
				data.addAll(fls);

				// poste the task in UI Thread
				h.post(new Runnable() {

					@Override
					public void run() {
						// Adapter work must happen on the UI thread, which is why this runs
						// through h.post.
						if (dir != file) {
							return;
						}
						al_data = data;
						numOfCheckedFiles = new HashMap<String, String>();
						linear.setVisibility(View.GONE);

						// fill the adapter
						MyListAdapter adapter = new MyListAdapter(
								FilesPickerActivity.this, R.layout.row1,
								R.id.tvRowtext, al_data);

						// fill listview with adapter
						lvFiles.setAdapter(adapter);

						// The empty message shows only when nothing visible is left after
						// filtering.
						if (al_data.isEmpty()) {
							// display when folder is empty
							tv_empty.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}

	/******* Opening a dir or toggling the check of a file *********/
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {

		// position indexes al_data directly, so the list and the adapter must come from the same
		// getDir call.
		if (position >= al_data.size()) {
			return;
		}
		File file = new File(al_data.get(position).get(PATH).toString());

		if (file.isDirectory()) {
			if (file.canRead()) {
				getDir(al_data.get(position).get(PATH).toString());
			} else {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.folder)
						.setTitle(
								"[" + file.getName() + "] "
										+ getString(R.string.folder_error))
						.setPositiveButton("OK", null).show();
			}
		} else if (file.canRead()) {
			// The row's box is toggled by code here; its own click listener in getView handles
			// taps on the box itself.
			CheckBox check = (CheckBox) view.findViewById(R.id.cbCheck);

			if (!check.isChecked()) {
				check.setChecked(true);
				File file1 = new File((String) al_data.get(position).get(PATH));

				// add file to hashmap
				hm_checkedFiles.put(file1.getPath(), file1.getName());

				// validate the parent of selected item
				checkParentIfExist(file1);

				// add file to number of checked files
				numOfCheckedFiles.put(file1.getPath(), "true");
			} else {
				check.setChecked(false);

				// remove file from number of checked files
				numOfCheckedFiles.remove((String) al_data.get(position).get(
						PATH));

				// remove file from hashmap
				hm_checkedFiles.remove((String) al_data.get(position).get(PATH));

				// verify the checkAll checkbox
				cbCheckAll.setChecked(false);
			}

			// When every entry in this folder is ticked, the check-all box follows.
			if (numOfCheckedFiles.size() == al_data.size()) {
				// verify the checkAll checkbox
				cbCheckAll.setChecked(true);
			}
		} else {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.file)
					.setTitle(
							"[" + file.getName() + "] "
									+ getString(R.string.file_error))
					.setPositiveButton("OK", null).show();
		}
	}

	// *************************************************************************
	// My Methods
	// *************************************************************************

	/**
	 * check all files and folders
	 */
	public void checkAll() {

		// Runs on the UI thread. Checkbox changes go through validateCheck, while the maps are
		// updated directly.
		new Runnable() {

			@Override
			public void run() {
				if (cbCheckAll.isChecked()) {
					// check all checkboxes in listview
					for (int i = 0; i < al_data.size(); i++) {

						// Only rows that are laid out exist as children. Rows off screen take
						// their state from hm_checkedFiles when getView binds them.
						View viewRow = lvFiles.getChildAt(i);

						if (viewRow != null) {
							CheckBox check = (CheckBox) viewRow
									.findViewById(R.id.cbCheck);
							validateCheck(check, true);
						}

						// add file or folder in hashmap
						File file = new File((String) al_data.get(i).get(PATH));
						hm_checkedFiles.put(file.getPath(), file.getName());

						// add file to number of checked files
						numOfCheckedFiles.put(file.getPath(), "true");

						// validate the parent of current file
						checkParentIfExist(file);
					}
				} else {
					for (int i = 0; i < al_data.size(); i++) {
						View viewRow = lvFiles.getChildAt(i);

						if (viewRow != null) {
							CheckBox check = (CheckBox) viewRow
									.findViewById(R.id.cbCheck);
							validateCheck(check, false);
						}

						// remover files and folders from hashmap
						hm_checkedFiles.remove((String) al_data.get(i).get(
								PATH));

						// remove file from number of checked files
						numOfCheckedFiles.remove((String) al_data.get(i).get(
								PATH));
					}
				}
			}
		}.run();
	}

	/**
	 * Lets worker threads set a checkbox by running setChecked on the UI thread.
	 */
	public void validateCheck(final CheckBox check, final Boolean value) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				check.setChecked(value);
			}
		});
	}

	/**
	 * sort an arraylist of hashmap by a value in thos hashmap
	 */
	public void sort(ArrayList<HashMap<String, Object>> list, final String key) {

		// Case-insensitive order by the value under key. Every map must hold a non-null String
		// there.
		Collections.sort(list, new Comparator<HashMap<String, Object>>() {

			@Override
			public int compare(HashMap<String, Object> ob1,
					HashMap<String, Object> ob2) {
				String s1 = (String) ob1.get(key);
				String s2 = (String) ob2.get(key);

				int cmp = s1.compareToIgnoreCase(s2);
				return cmp;
			}
		});
	}

	/**
	 * verify if parent of current file or folder is in list. Removes the parent
	 * if its exist, and verify the parent of the parent of current parent
	 * exists.
	 */
	public void checkParentIfExist(File path) {
		// Walks up to ROOT or "/" and removes any ticked ancestor, so a folder and an item inside
		// it are never both kept. For example, ticking ROOT/a/b/x.txt drops ROOT/a/b and ROOT/a if
		// present.
		String parent = path.getParent();

		if (parent.equals(ROOT) || parent.equals("/")) {
			return;
		} else {
			if (hm_checkedFiles.containsKey(parent)) {
				hm_checkedFiles.remove(parent);
				checkParentIfExist(new File(parent));
			} else {
				checkParentIfExist(new File(parent));
			}
		}
	}

	/**
	 * recuperate all child of a selected parent in an arraylist
	 */
	public void checkChildIfExist(File path, ArrayList<String> childs) {

		// Collects the parent path of every file under path, recursively. This gives one entry per
		// file, so a folder with three files is added three times; empty folders add nothing.
		ArrayList<String> alchild = childs;
		File[] fileList = path.listFiles();

		if (fileList == null || fileList.length == 0) {
			return;
		}

		for (int i = 0; i < fileList.length; i++) {

			if (fileList[i].isDirectory()) {
				checkChildIfExist(fileList[i], alchild);
			} else {
				childs.add(fileList[i].getParent());
			}

		}
	}

	/**
	 * go back to the parent dir of current dir, or leave at the root
	 */
	@Override
	public void onBackPressed() {

		// At ROOT, Back leaves the activity; anywhere else it lists the parent folder.
		if (file.getPath().equals(ROOT)) {
			super.onBackPressed();
		} else {
			File file = new File(dirPath);
			getDir(file.getParent());
		}
	}

	/**
	 * Release the checked files map
	 */
	@Override
	protected void onDestroy() {

		hm_checkedFiles = null;

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	// *************************************************************************
	// Adapter
	// *************************************************************************
	/**
	 * get all value of listview and take checkbox
	 */
	public class MyListAdapter extends ArrayAdapter<HashMap<String, Object>> {
		Activity context;

		public MyListAdapter(Activity context, int resource, int textViewId,
				List<HashMap<String, Object>> map) {
			super(context, resource, textViewId, map);
			this.context = context;
		}

		class ViewHolder {
			private ImageView image;
			private TextView text;
			private CheckBox Check;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				rowView = context.getLayoutInflater().inflate(R.layout.row1,
						null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) rowView
						.findViewById(R.id.tvRowtext);
				viewHolder.image = (ImageView) rowView
						.findViewById(R.id.ivCheck);
				viewHolder.Check = (CheckBox) rowView
						.findViewById(R.id.cbCheck);
				rowView.setTag(viewHolder);
			}

			final ViewHolder holder = (ViewHolder) rowView.getTag();
			// Guards binding against a position outside al_data.
			if (position < al_data.size()) {
				holder.text.setText((String) al_data.get(position).get(ITEM));
				holder.image.setBackgroundDrawable((Drawable) al_data.get(
						position).get(FILEIMG));

				// Ticks come from hm_checkedFiles, not from the recycled view. Items chosen
				// earlier are counted here as their rows are bound.
				if (hm_checkedFiles.get((String) al_data.get(position).get(
						PATH)) != null) {
					holder.Check.setChecked(true);
					numOfCheckedFiles.put((String) al_data.get(position).get(
							PATH), "true");
				} else {
					holder.Check.setChecked(false);
				}

				if (numOfCheckedFiles.size() == al_data.size()) {
					validateCheck(cbCheckAll, true);
				} else {
					validateCheck(cbCheckAll, false);
				}
			}

			// Set again on every bind so a recycled row acts on its current position.
			holder.Check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.Check.isChecked()) {
						File file = new File((String) al_data.get(position)
								.get(PATH));

						// add file to hashMap
						hm_checkedFiles.put(file.getPath(), file.getName());

						// validate parent of current file
						checkParentIfExist(file);

						// add file to number of checked files
						numOfCheckedFiles.put(file.getPath(), "true");
					} else {
						// remove file from number of checked files
						numOfCheckedFiles.remove((String) al_data
								.get(position).get(PATH));

						// remove file from hashmap
						hm_checkedFiles.remove((String) al_data.get(position)
								.get(PATH));
					}

					if (numOfCheckedFiles.size() == al_data.size()) {
						validateCheck(cbCheckAll, true);
					} else {
						validateCheck(cbCheckAll, false);
					}
				}
			});

			return rowView;
		}
	}
}

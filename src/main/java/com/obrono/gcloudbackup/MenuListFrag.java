/*
 * Builds the dashboard's sliding side menu: a list of entries keyed by string resource ids, a
 * device spinner, a user name header and a discount banner shown until a fixed time. onCreateView
 * binds the views and mirrors the device label and spinner for right-to-left languages, then
 * onActivityCreated fills the spinner from stored devices and builds the menu rows. Row clicks are
 * dispatched by the title id held in each row's tag and either switch the host activity's fragment
 * by index, start an activity or open a web view, then report the press to the tracker. Choosing
 * another device in the spinner reloads the timeline for that device, and a receiver registered in
 * onResume resets the timeline's device spinners when a device-list broadcast arrives. clickedItem
 * is handed to the list adapter and updated by handleOnResume to match the shown fragment.
 */
package com.obrono.gcloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrono.Adapter.CustomSpinnerAdapter;
import com.obrono.Adapter.MenuListAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import com.obrono.Utility.ShowAuthorizedWebView;
public class MenuListFrag extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private ImageView ivUser, imgZoolzDiscount, 
			imgZoolzDiscountClose;
	private TextView txtUserName, txtDevicesFixed;
	private Spinner spinner_devices;
	private ListView listView;
	private View vLine;
	private RelativeLayout rlZoolzDiscount;

	/**
	 * Row index of the entry that matches the shown fragment; the same AtomicInteger instance is
	 * given to MenuListAdapter, so later set() calls are seen through the reference it holds
	 * without building a new adapter.
	 */
	private AtomicInteger clickedItem;
	/**
	 * listTitles and listResId are parallel: entry i of each holds the title string id and the raw
	 * icon id of the same row, so both must always be appended together.
	 */
	private ArrayList<Integer> listTitles;
	private ArrayList<Integer> listResId;
	private MenuListAdapter adapter;
	private DashboardContainerActivity mContext;
	private String deviceId;
	/**
	 * Spinner position of deviceId inside devices_list; onItemSelected compares against it, so the
	 * programmatic setSelection(devicePos) causes no reload.
	 */
	private int devicePos;
	/**
	 * devices_list and devices_names_list are index-aligned: the spinner shows the names and
	 * onItemSelected maps a position back to its DeviceInfo.
	 */
	private ArrayList<DeviceInfo> devices_list;
	private ArrayList<String> devices_names_list;
	private CustomSpinnerAdapter spinner_adapter;
	private gaTracker tracker;
	/**
	 * Analytics category used by every tracker.ButtonPressed call, filled from R.string.Slider in
	 * onCreate.
	 */
	private String Category = "";
	private G9Log oG9Log;
	/**
	 * Created in onCreate, so its runnables run on the main thread; used for the delayed timeline
	 * switches.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast ties this fragment to DashboardContainerActivity; any other host fails here
		// with a ClassCastException.
		mContext = (DashboardContainerActivity) getActivity();
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(getClass());
		tracker = new gaTracker(mContext);
		Category = getString(R.string.Slider);
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		ivUser = (ImageView) view.findViewById(R.id.ivUser);
		txtUserName = (TextView) view.findViewById(R.id.txtUserName);
		txtDevicesFixed = (TextView) view.findViewById(R.id.txtDevicesFixed);
		spinner_devices = (Spinner) view.findViewById(R.id.spinner_devices);
		vLine = view.findViewById(R.id.vLine);
		rlZoolzDiscount = (RelativeLayout) view
				.findViewById(R.id.rlZoolzDiscount);
		imgZoolzDiscount = (ImageView) view
				.findViewById(R.id.imgZoolzDiscount);
		imgZoolzDiscountClose = (ImageView) view
				.findViewById(R.id.imgZoolzDiscountClose);

		((DashboardContainerActivity) mContext).oUtility.handleTextSize(
				mContext, 18, txtDevicesFixed);
		((DashboardContainerActivity) mContext).oUtility.handleTextSize(
				mContext, 20, txtUserName);

		// Anchoring rules are added in code: left-to-right places the label at the parent's left
		// with the spinner to its right, while Arabic or Hebrew mirrors both.
		RelativeLayout.LayoutParams txtparams = (RelativeLayout.LayoutParams) txtDevicesFixed
				.getLayoutParams();
		RelativeLayout.LayoutParams spinnerParams = (RelativeLayout.LayoutParams) spinner_devices
				.getLayoutParams();

		if (!GSUtilities.isArabicOrHebrewLanguage()) {
			txtparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			spinnerParams.addRule(RelativeLayout.RIGHT_OF, R.id.txtDevicesFixed);
		} else {
			txtparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			spinnerParams.addRule(RelativeLayout.LEFT_OF, R.id.txtDevicesFixed);
		}

		// Setting the params back applies the added rules on the next layout pass.
		txtDevicesFixed.setLayoutParams(txtparams);
		spinner_devices.setLayoutParams(spinnerParams);

		// This fragment is the single listener for rows, views and the spinner; onClick tells the
		// views apart by id.
		listView.setOnItemClickListener(this);
		txtUserName.setOnClickListener(this);
		spinner_devices.setOnItemSelectedListener(this);
		imgZoolzDiscount.setOnClickListener(this);
		imgZoolzDiscountClose.setOnClickListener(this);

		// the discount banner is shown only until its expiry time, unless closed
		if (System.currentTimeMillis() < 1435622400000L
				&& !((DashboardContainerActivity) mContext).oSharedPreferences
						.GetBooleanPreferences("ZoolzDiscountClose", false))
			rlZoolzDiscount.setVisibility(View.VISIBLE);
		else
			rlZoolzDiscount.setVisibility(View.GONE);

		// On tablets the separator line is narrowed to convertValue(1) and given the divider
		// drawable.
		if (mContext.bIsTablet) {
			ViewGroup.LayoutParams params = vLine.getLayoutParams();
			params.width = ((DashboardContainerActivity) mContext).oUtility
					.convertValue(1);

			vLine.setLayoutParams(params);
			vLine.setBackgroundResource(R.drawable.tabs_divider);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs once the activity exists, so mContext's utility, storage and preferences are ready
		// before the spinner and rows are filled.
		handleOnCreate();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered here and removed in onStop; exceptions from either call are caught and
		// ignored, such as the IllegalArgumentException unregisterReceiver throws for a receiver
		// that isn't registered.
		registerDevicesUpdateReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();

		unRegisterDevicesUpdateReceiver();
	}

	private void handleOnCreate() {
		// Setting the device also loads devices_list through setDevicesList, so the spinner is
		// filled before the menu rows are built.
		setSelctedDevice(((DashboardContainerActivity) mContext).oUtility
				.getDeviceID());

		String name = "";
		if (name != null)
			name = ((DashboardContainerActivity) mContext).oUtility.GetName();

		if (!GSUtilities.isNullOrEmpty(name)) {
		} else {
			txtUserName.setVisibility(View.GONE);
			ivUser.setVisibility(View.GONE);
		}

        // The header is hidden and emptied whatever name was read above.
        txtUserName.setVisibility(View.GONE);
        ivUser.setVisibility(View.GONE);
		txtUserName.setText("");
		txtDevicesFixed.setText(getString(R.string.device_title) + ":");

		// With the text cleared just above, handleUserNameSize finds length zero and adds no
		// listener.
		handleTitleList();
		handleUserNameSize();
	}

	private void handleUserNameSize() {
		final CharSequence text = txtUserName.getText();
		// Sizing waits for a pre-draw pass because getMeasuredWidth is 0 before layout; the
		// listener removes itself after the first pass with a nonzero width, so shrinking runs
		// once, and returning true lets that frame draw.
		if (text.length() != 0) {
			ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					final int width = txtUserName.getMeasuredWidth();
					if (width != 0) {
						ViewTreeObserver vto = txtUserName
								.getViewTreeObserver();
						if (vto.isAlive())
							vto.removeOnPreDrawListener(this);

						setUserNameTVSize();
					}
					return true;
				}
			};

			ViewTreeObserver vto = txtUserName.getViewTreeObserver();
			if (vto.isAlive())
				vto.addOnPreDrawListener(observer);
		}
	}

	private void setUserNameTVSize() {
		final CharSequence text = txtUserName.getText();
		int availableWidth = txtUserName.getMeasuredWidth();

		// The loop compares by identity: TextUtils.ellipsize hands back the original text when it
		// fits and a truncated copy otherwise. For example, 20 sp text needing 300 px in 250 px
		// steps down to 19, 18 and so on until it fits.
		int size = ((DashboardContainerActivity) mContext).oUtility
				.pixelsToSp(txtUserName.getTextSize());
		// shrink the text until it fits without being ellipsized
		while (text != TextUtils.ellipsize(text, txtUserName.getPaint(),
				availableWidth, TextUtils.TruncateAt.END)) {
			txtUserName.setTextSize(--size);
		}
	}

	/**
	 * setSelctedDevice, resetDevicesSpinner and setDevicesList all lock this fragment, so two
	 * rebuilds of devices_names_list cannot interleave.
	 */
	public synchronized void setSelctedDevice(String deviceId) {
		this.deviceId = deviceId;
		setDevicesList(false);
	}

	public synchronized void resetDevicesSpinner() {
		// Forces a fresh read from storage while keeping the current deviceId.
		setDevicesList(true);
	}

	private synchronized void setDevicesList(boolean force) {
		// The cached list is reused unless it is null or empty or the caller forces a reload.
		if (devices_list == null || devices_list.isEmpty() || force)
			loadDevicesList();

		if (devices_names_list == null)
			devices_names_list = new ArrayList<String>();
		
		// The names list object created on the first pass is kept and refilled; it is the one
		// given to CustomSpinnerAdapter, and later passes only call notifyDataSetChanged.
		devices_names_list.clear();

		// When no device matches deviceId, devicePos keeps its earlier value; deviceId must be
		// non-null, since equals is called on it.
		int itemIndex = 0;
		for (DeviceInfo item : devices_list) {
			devices_names_list.add(getDeviceName(item));
			if (deviceId.equals(item.getDeviceID()))
				devicePos = itemIndex;

			itemIndex++;
		}

		updateDeviceList();
	}

	private void updateDeviceList() {
		if (spinner_devices != null)
			spinner_devices.post(new Runnable() {
				@Override
				public void run() {
					if (spinner_adapter == null) {
						spinner_adapter = new CustomSpinnerAdapter(mContext,
								devices_names_list,
								R.color.textview_color_secondary);
						spinner_devices.setAdapter(spinner_adapter);
					} else
						spinner_adapter.notifyDataSetChanged();

					// Because devicePos already equals this position, the resulting onItemSelected
					// call does nothing.
					spinner_devices.setSelection(devicePos);
				}
			});
	}

	private String getDeviceName(DeviceInfo device) {
		String deviceModel = "";

		// The nickname wins when set, else the model number; the first character is upper-cased,
		// so "tablet x" becomes "Tablet x". The chosen name must be at least one character long
		// for substring(0, 1).
		if (GSUtilities.isNullOrEmpty(device.getNickname()))
			deviceModel = device.getModelNumber();
		else
			deviceModel = device.getNickname();

		return deviceModel.substring(0, 1).toUpperCase()
				+ deviceModel.substring(1);
	}

	private void loadDevicesList() {
		// Replaces the cached list with every device record read from storage.
		devices_list = mContext.oDataStorage.arReadAllDevicesInfoList();

		// This local is the utility's own device id, not the field of the same name; it is final
		// because the anonymous comparator captures it.
		final String deviceId = ((DashboardContainerActivity) mContext).oUtility
				.getDeviceID();

		// the current device is moved to the front
		Collections.sort(devices_list, new Comparator<DeviceInfo>() {
			@Override
			public int compare(DeviceInfo lhs, DeviceInfo rhs) {
				return lhs.getDeviceID().equals(deviceId) ? -1 : 0;
			}
		});
	}

	private void handleOnResume() {
		// Fragment indices map to rows: 1 dashboard, 2 data, 3 store, 0 memories. indexOf gives -1
		// when that title is absent, as on phones where only the add-storage row replaces the four
		// tablet rows; when no branch matches, clickedItem keeps its value.
		if (mContext.isCurrentFragment(1))
			clickedItem.set(listTitles
					.indexOf(R.string.sliding_menu_dashboard));
		else if (mContext.isCurrentFragment(2))
			clickedItem.set(listTitles.indexOf(R.string.sliding_menu_data));
		else if (mContext.isCurrentFragment(3))
			clickedItem.set(listTitles.indexOf(R.string.store_title));
		else if (mContext.isCurrentFragment(0))
			clickedItem.set(listTitles.indexOf(R.string.memories_title));

		// adapter is null on the first call from handleTitleList, because the adapter is created
		// only after it returns.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void handleTitleList() {
		// A new AtomicInteger per rebuild, starting at row 0, then shared with the new adapter
		// below.
		clickedItem = new AtomicInteger(0);
		listTitles = new ArrayList<Integer>();
		listResId = new ArrayList<Integer>();

		// Tablets get four navigation rows (memories, dashboard, data, store); phones get only the
		// add-storage row.
		if (mContext.bIsTablet) {
			listTitles.add(R.string.memories_title);
			listResId.add(R.raw.menu_memories_blue_icon);
			
			listTitles.add(R.string.sliding_menu_dashboard);
			listResId.add(R.raw.menu_dashboard_blue_icon);

			listTitles.add(R.string.sliding_menu_data);
			listResId.add(R.raw.menu_data_selection_blue_icon);

			listTitles.add(R.string.store_title);
			listResId.add(R.raw.menu_upgrade_blue_icon);
		} else {
			listTitles.add(R.string.add_storage_title);
			listResId.add(R.raw.menu_store_blue_icon);
		}

		// The cleanup row appears only while the enable_cleanup_my_android preference is false.
		if (!((DashboardContainerActivity) mContext).oSharedPreferences
				.GetBooleanPreferences("enable_cleanup_my_android", false)) {
			listTitles.add(R.string.cmaPage1Title);
			listResId.add(R.raw.menu_clear_gallery_blue_icon);
		}

		listTitles.add(R.string.online_backup_view_title);
		listResId.add(R.raw.menu_online_backup_blue_icon);
		listTitles.add(R.string.settings_title);
		listResId.add(R.raw.menu_settings_blue_icon);
		listTitles.add(R.string.find_my_android_title);
		listResId.add(R.raw.menu_find_android_blue_icon);
		listTitles.add(R.string.sliding_menu_restore);
		listResId.add(R.raw.menu_restore_blue_icon);

		listTitles.add(R.string.whatsGCloudGeneral);
		listResId.add(R.raw.menu_whats_gcloud_blue_icon);

		// The rate row disappears once the AppRated preference is true.
		if (!((DashboardContainerActivity) mContext).oSharedPreferences
				.GetBooleanPreferences("AppRated", false)) {
			listTitles.add(R.string.RateUs_Dialog_Title);
			listResId.add(R.raw.menu_rate_us_blue_icon);
		}

		listTitles.add(R.string.help_title);
		listResId.add(R.raw.menu_help_blue_icon);

		// Must run after every row is added, since indexOf searches the finished list, and before
		// the new adapter exists.
		handleOnResume();

		adapter = new MenuListAdapter(mContext, listTitles, listResId,
				clickedItem);

		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the user name goes to fragment 0 unless it is already shown, then closes the
		// menu if open.
		case R.id.txtUserName:
			//if we are already in memories we only toggle the slider
			if (!mContext.isCurrentFragment(0)) {
				mContext.showFragment(0);
			}
			mContext.toggleSlidingMenuIfShowing();
			break;

		case R.id.imgZoolzDiscount:
			ZoolzDiscount();
			tracker.ButtonPressed(Category, getString(R.string.ZoolzDiscount));
			break;

		case R.id.imgZoolzDiscountClose:
			// Hides the banner and stores the flag that onCreateView checks, so it stays hidden on
			// later views.
			rlZoolzDiscount.setVisibility(View.GONE);
			((DashboardContainerActivity) mContext).oSharedPreferences
					.SetBooleanPreferences("ZoolzDiscountClose", true);
			tracker.ButtonPressed(Category,
					getString(R.string.ZoolzDiscountClose));
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String btnName = "";

		// The title id comes from the row view's tag under R.id.extra_text, not from position, so
		// dispatch does not depend on row order; the tag must hold an Integer or the unboxing cast
		// fails.
		int Title = (Integer) view.getTag(R.id.extra_text);
		if (Title == R.string.sliding_menu_dashboard) {
			mContext.showFragment(1);
		} else if (Title == R.string.sliding_menu_data) {
			mContext.showFragment(2);
		} else if (Title == R.string.sliding_menu_restore) {
			//restore is about to be shown so we can toggleSliding menu
			mContext.toggleSlidingMenuIfShowing();
			mContext.showFragment(4);
			btnName = getString(R.string.Restore);
		} else if (Title == R.string.memories_title) {
			//memories is about to be shown so we can toggleSliding menu
			mContext.toggleSlidingMenuIfShowing();
			// The static flag is set before showFragment(0, 0, true) so the timeline container
			// sees it when shown.
			TimelineContainerFragment.FORCE_UPDATE = true;
			mContext.showFragment(0, 0, true);
			mContext.toggleSlidingMenuIfShowing();
		} else if (Title == R.string.store_title) {
			mContext.showFragment(3);
		} else if (Title == R.string.add_storage_title) {
			AddStorageFrag.FORCE_UPDATE = true;
			mContext.showFragment(3, 0, true);
			mContext.toggleSlidingMenuIfShowing();
		} else if (Title == R.string.cmaPage1Title) {
			EnableCleanMyAndroid();
			btnName = getString(R.string.CleanUpMyGallery);
		} else if (Title == R.string.online_backup_view_title) {
			viewBackupOnline();
			btnName = getString(R.string.ViewBackupOnline);
		} else if (Title == R.string.settings_title) {
			openSettings();
			btnName = getString(R.string.Settings);
		} else if (Title == R.string.find_my_android_title) {
			showFindMyAndroid();
			btnName = getString(R.string.find_my_android_title);
		} else if (Title == R.string.help_title) {
			showHelp();
			btnName = getString(R.string.Help);
		} else if (Title == R.string.BuyGiftSlider_Title) {
			OpenGiftPurchase(true);
			btnName = getString(R.string.PurchaseGift);
		} else if (Title == R.string.whatsGCloudGeneral) {
			ShowWhatsGCloud();
			btnName = getString(R.string.WhatsGCloud);
		}else if (Title == R.string.SpreadTheWordSlider_Title) {
            // Connectivity is checked before opening the page; offline, a dialog shows the network
            // error as title and the error plus a retry hint as message, and nothing is tracked.
            if (GSUtilities.bAnyConnectioAvialble(mContext)) {
                SpreadTheWord();
                btnName = getString(R.string.SpreadTheWord);
            } else {
                vShowDialog(
                        getString(R.string.error_NetworkErorrDescription),
                        getString(R.string.error_NetworkErorrDescription)
                                + getString(R.string.error_TryAgain));
            }
        } else if (Title == R.string.ZoolzResellerSlider_Title) {
            if (GSUtilities.bAnyConnectioAvialble(mContext)) {
                ZoolzReseller();
                btnName = getString(R.string.ZoolzReseller);
            } else {
                vShowDialog(
                        getString(R.string.error_NetworkErorrDescription),
                        getString(R.string.error_NetworkErorrDescription)
                                + getString(R.string.error_TryAgain));
            }
        } else if (Title == R.string.ZoolzBuisinessSlider_Title) {
            if (GSUtilities.bAnyConnectioAvialble(mContext)) {
                ZoolzBusiness();
                btnName = getString(R.string.ZoolzBusiness);
            } else {
                vShowDialog(
                        getString(R.string.error_NetworkErorrDescription),
                        getString(R.string.error_NetworkErorrDescription)
                                + getString(R.string.error_TryAgain));
            }
		} else if (Title == R.string.RateUs_Dialog_Title) {
			if (GSUtilities.bAnyConnectioAvialble(mContext)) {
				Rate();
				btnName = getString(R.string.RATE);
			} else {
				vShowDialog(
						getString(R.string.error_NetworkErorrDescription),
						getString(R.string.error_NetworkErorrDescription)
								+ getString(R.string.error_TryAgain));
			}
		} else if (Title == R.string.earnfreespace_title || 
				Title == R.string.InviteFriends_title) {
			EarnFreeSpace();
			btnName = getString(R.string.EarnFreeSpace);
		}

		// Only tracked when btnName was set, so the dashboard, data, memories, store and
		// add-storage rows and offline failures send no event.
		if (!GSUtilities.isNullOrEmpty(btnName))
			tracker.ButtonPressed(Category, btnName);
	}

	private void showTutorial() {
		mContext.toggleSlidingMenuIfShowing();

		// Reaches the timeline through container fragment 0. If the timeline isn't shown, the
		// gallery page switches with updatePage(0) and any other fragment is replaced by fragment
		// 0; the show-case view is posted 300 ms later.
		TimelineContainerFragment timelineContainerFragment = 
				(TimelineContainerFragment) mContext.getFrag(0);
		final TimelineFrag timelineFrag = 
				(TimelineFrag) timelineContainerFragment.fragment1;
		if (timelineFrag != null) {
			Fragment currentFragment = mContext.getCurrentFrag();
			if (currentFragment instanceof TimelineContainerFragment)
				currentFragment = timelineContainerFragment.getFragment();

			if (!(currentFragment instanceof TimelineFrag)) {
				if (currentFragment instanceof CloudGalleryFragNew)
					timelineContainerFragment.updatePage(0);
				else {
					TimelineContainerFragment.FORCE_UPDATE = true;
					mContext.showFragment(0, 0, true);
				}
			}
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					timelineFrag.showCaseView();
				}
			}, 300);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a change of position acts, so re-selecting the current device does nothing.
		if (devicePos != position) {
			devicePos = position;
			// deviceId is updated before the refresh so later rebuilds mark this device as
			// selected.
			deviceId = devices_list.get(devicePos).getDeviceID();

			final String deviceDatabasePath = devices_list.get(devicePos)
					.getDeviceDatabasePath();
			refreshTimeLine(deviceId, deviceDatabasePath);
		}
	}

	private void refreshTimeLine(final String deviceId,
			final String deviceDatabasePath) {
		TimelineContainerFragment timelineFrag = 
				(TimelineContainerFragment) mContext.getFrag(0);
		final TimelineFrag fragment = 
				((TimelineFrag) timelineFrag.fragment1);
		final CloudGalleryFragNew galleryFragment = 
				((CloudGalleryFragNew) timelineFrag.fragment2);
		// Nothing happens unless the timeline child fragment exists.
		if (fragment != null) {
			mContext.toggleSlidingMenuIfShowing();
			
			Fragment currentFragment = mContext.getCurrentFrag();
			if (currentFragment instanceof TimelineContainerFragment)
				currentFragment = timelineFrag.getFragment();
			// A database path different from getCurrentDeviceId() means another device's database
			// and goes to HandleDeviceSelected; otherwise the cursor is requeried by device id and
			// the gallery restarts its photo task.
			if (currentFragment instanceof TimelineFrag) {
				if (!deviceDatabasePath
						.equals(((DashboardContainerActivity) mContext).oUtility
								.getCurrentDeviceId()))
					fragment.HandleDeviceSelected(deviceDatabasePath);
				else {
					fragment.requeryCursor(deviceId);
					if (galleryFragment != null)
						galleryFragment.initPhotoTask(deviceId);
				}
			} else {
				// When the timeline isn't on screen, it is shown first and the same reload runs
				// 200 ms later.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TimelineContainerFragment.FORCE_UPDATE = true;
						mContext.showFragment(0, 0, true);
						if (!deviceDatabasePath
								.equals(((DashboardContainerActivity) mContext).oUtility
										.getCurrentDeviceId()))
							fragment.HandleDeviceSelected(deviceDatabasePath);
						else {
							fragment.requeryCursor(deviceId);
							if (galleryFragment != null)
								galleryFragment.initPhotoTask(deviceId);
						}
					}
				}, 200);
			}
			
			// Runs at once in both branches, keeping the timeline's own device spinners on
			// deviceId.
			timelineFrag.updateDevicesSpinners(deviceId);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void viewBackupOnline() {
		// Starts the authorized web view, then requests a token with GetAuthorizationToken(true).
		ShowAuthorizedWebView oShowAuthorizedWebView = new ShowAuthorizedWebView(mContext, false);
		oShowAuthorizedWebView.start();

		((DashboardContainerActivity) mContext).oUtility
				.GetAuthorizationToken(true);
	}

	private void EnableCleanMyAndroid() {
		Intent intent = new Intent(mContext, CleanMyAndroidActivity.class);
		startActivity(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(mContext, SettingsActivity.class);
		startActivity(intent);
	}

	private void showFindMyAndroid() {
		// Until UseFindMyAndroid is true, the settings activity opens; afterwards the authorized
		// web view opens in its second mode.
		if (!((DashboardContainerActivity) mContext).oSharedPreferences
				.GetBooleanPreferences("UseFindMyAndroid", false)) {
			Intent oIntent = new Intent(mContext,
					FindMyAndroidSettingsActivity.class);
			startActivity(oIntent);
		} else {
			ShowAuthorizedWebView oShowAuthorizedWebView = new ShowAuthorizedWebView(mContext, true);
			oShowAuthorizedWebView.start();

			((DashboardContainerActivity) mContext).oUtility
					.GetAuthorizationToken(true);
		}
	}

	private void showHelp() {
		((DashboardContainerActivity) mContext).oUtility
				.ShowWebView("http://wiki.backup-vendor.example");
	}

	private void OpenGiftPurchase(boolean IsOffer) {
		Intent oIntent = new Intent(mContext, BuyGiftSpace.class);

		if (IsOffer) {
			Bundle extra = new Bundle();
			// The offer flag travels as the pay_for_friend_discount extra, only when IsOffer is
			// true.
			extra.putBoolean("pay_for_friend_discount", true);
			oIntent.putExtras(extra);
		}

		startActivity(oIntent);
	}

	private void SpreadTheWord() {
		String OperatorName = ((DashboardContainerActivity) mContext).oUtility
				.sGetOperatorName();
		String Language = Locale.getDefault().getLanguage();
		String ReferralCode = ((DashboardContainerActivity) mContext).oSharedPreferences
				.GetStringPreferences("ReferralCode", "");

		// The template from getSpreadWorldUrl must take three string placeholders in this order:
		// referral code, language code, operator name.
		String url = String.format(GSUtilities.getSpreadWorldUrl(mContext),
				ReferralCode, Language, OperatorName);
		((DashboardContainerActivity) mContext).oUtility.ShowWebView(url);
	}

	private void ZoolzReseller() {
		((DashboardContainerActivity) mContext).oUtility
				.ShowWebView("http://www.storage-vendor.example/resellers?utm_source=GCloud&utm_medium=app&utm_campaign=resellersfromGCloud");
	}

	private void ZoolzBusiness() {
		((DashboardContainerActivity) mContext).oUtility
				.ShowWebView("http://www.storage-vendor.example/biz?utm_source=GCloud&utm_medium=app&utm_campaign=bizfromGCloud");
	}

	private void ZoolzDiscount() {
		((DashboardContainerActivity) mContext).oUtility
				.ShowWebView("https://www.storage-vendor.example/pricing?gt=true");
	}

	private void Rate() {
		// Any exception from RateUs turns into a cannot-connect dialog, not a crash.
		try {
			((DashboardContainerActivity) mContext).oUtility.RateUs(mContext);
		} catch (Exception e) {
			vShowDialog(getString(R.string.cannot_connect_title),
					getString(R.string.cannot_connect_title)
							+ getString(R.string.error_TryAgain));
		}
	}

	private void EarnFreeSpace() {
		if (mContext instanceof DashboardContainerActivity) {
			AddStorageFrag.FORCE_UPDATE = true;
			// Shows fragment 3 with second argument 1, the same option the StorageOption extra of
			// 1 selects for AddStorageActivity.
			mContext.showFragment(3, 1, true);
		} else {
			Intent oIntent = new Intent(mContext, AddStorageActivity.class);
			oIntent.putExtra("StorageOption", 1);

			startActivity(oIntent);
		}
	}

	private void vShowDialog(String Title, String Msg) {
		CustomDialog dialog = new CustomDialog(mContext);

		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(Title);
		dialog.setMessage(Msg);
		// A null listener means OK only dismisses the dialog.
		dialog.setPositiveButton(R.string.general_OK, null);

		dialog.show();
	}

	private void registerDevicesUpdateReceiver() {
		try {
			// Senders must broadcast this exact action string for the receiver to fire.
			IntentFilter intent = new IntentFilter(
					"com.obrono.gcloudbackup.update_devices_list_action");

			mContext.registerReceiver(receiver, intent);
		} catch (Exception e) {
		}
	}

	private void unRegisterDevicesUpdateReceiver() {
		try {
			mContext.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the timeline's device spinners only when its child fragment exists; any
			// exception, such as a null container or a failed cast, is ignored.
			try {
				TimelineContainerFragment timelineFrag = 
						(TimelineContainerFragment) mContext
						.getFrag(0);
				final TimelineFrag fragment = (TimelineFrag) timelineFrag.fragment1;
				if (fragment != null)
					timelineFrag.resetDevicesSpinners();
			} catch (Exception e) {
				
			}
		}
	};

	@Override
	public void updateView(Bundle extra) {
		// The extra bundle is ignored; only the highlighted row is synced again with the shown
		// fragment.
		handleOnResume();
	}

	private void ShowWhatsGCloud() {
		Intent oIntent = new Intent(mContext, WhatsNewActivity.class);
		// Started through the activity, not the fragment.
		mContext.startActivity(oIntent);
	}

}

/*
 * Runs the Discover screen: it builds the bottom filter menu, loads the user's machines and
 * cold-job status from the server, and turns filter taps into changes to the listing. initFilters
 * creates a single top-level media filter. Its children are five media types plus a phone machine
 * group, which getListDiscoverMachineData later fills from the server. Which filters are selected
 * is not stored in this class. It lives in the bottom menu as id lists under the keys "Sub" and
 * "Level3", and every getSelected* and clearSelected* helper reads and writes those lists.
 * makeAPIsRequests chains the cold-job request and then the machine request, and the cold-job
 * result drives the cloud icon whenever the options menu is built. Onboarding showcases, search,
 * the face-name editor, toolbar menu visibility and local or streamed video playback are also
 * handled here.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.activities.AboutServicesActivity;
import com.obrono.intelli.activities.ColdJobActivity;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.NotificationActivity;
import com.obrono.intelli.activities.PossibleMatchesActivity;
import com.obrono.intelli.activities.SearchTagsActivity;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.customviews.BottomMenu.FacesFilter;
import com.obrono.intelli.customviews.BottomMenu.MachineFilter;
import com.obrono.intelli.customviews.BottomMenu.MachineGroupFilter;
import com.obrono.intelli.customviews.BottomMenu.MainFilter;
import com.obrono.intelli.customviews.BottomMenu.MainFilter.SelectedFilterType;
import com.obrono.intelli.customviews.BottomMenu.MediaTypeFilter;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.AItypes;
import com.obrono.intelli.enumerations.Enumeration.FileTypeFlags;
import com.obrono.intelli.enumerations.Enumeration.IconColdJobType;
import com.obrono.intelli.enumerations.Enumeration.MachineSubType;
import com.obrono.intelli.enumerations.Enumeration.MachineType;
import com.obrono.intelli.enumerations.Enumeration.SortType;
import com.obrono.intelli.managers.LifeEmojisManager;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.intelli.utility.caseview.IShowcaseListener;
import com.obrono.intelli.utility.caseview.MaterialShowcaseView;
import com.obrono.intelli.zoolz_inteli_apis.GetUserColdJobs_API;
import com.obrono.intelli.zoolz_inteli_apis.ListDiscoverMachine_API;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.CheckBox;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Fills the hooks of BaseDiscoverFragment (initFilters, onFilterSelected, setMainFilterChecks,
 * handleBackPressed and the listing callbacks) for the Discover tab. It relies on fields inherited
 * from the base, such as viewsListener, mDiscoverListingManager, sequence, searchView and
 * mUserInfoUtil.
 */
public class DiscoverFragment extends BaseDiscoverFragment {

    //region Variable
    private MenuItem manageFacesMenuItem;
    private TextView toolbarTitle;
    /**
     * Set to true in OnUpdateView and to false in OnViewRemoved. onCreateOptionsMenu starts a
     * deferred showcase only while this is true, so a menu rebuilt while the tab is hidden does
     * not pop the tour.
     */
    private boolean fragmentVisible = false;
    /**
     * Pending-showcase flag. OnUpdateView sets it when the options menu has not yet cached the
     * search action view, and onCreateOptionsMenu clears it when it runs the showcase itself.
     */
    private boolean shouldShowSequence = false;
    /**
     * Set by showSearch and consumed by startSequence. The search view opens the next time
     * startSequence runs, but only if the first-run intro is not being shown on that run.
     */
    private boolean openSearchAfterShowCase = false;
    /**
     * Created once in onCreate and reused for the one-time face-name tip. onBackPressed checks it
     * so a visible tip swallows the back press.
     */
    private IntelliShowCaseSequense facesShowcaseSequence;
    private int DissmissedItems = 0;
    private DataStorage dataStorage;

    /**
     * Both request codes are matched in onActivityResult. The about-services code opens the
     * services dialog on return whatever the result code is.
     */
    public final int ABOUT_SERVICES_REQUEST_CODE = 1793;
    public final int SEARCH_FILTER_REQUEST = 1122;

    /**
     * Children of typeFilter, in this order: All, Photos, Videos, Audio, Documents and then the
     * phone machine group. getSelectedMediaType scans this list in order, so when several ids are
     * selected, the earliest one wins.
     */
    private ArrayList<Filter> mediaTypesSubFilters;
    /**
     * The whole list is handed to the tag search screen in showSearchFilter, so the search screen
     * sees the same emoji entries as the menu.
     */
    private ArrayList<Filter> emojiFilters;

    /**
     * The only top-level filter that initFilters returns. Its icon follows the selected media type
     * or machine type, and setMainFilterChecks sets its check marks.
     */
    private MainFilter typeFilter;
    /**
     * A group nested inside typeFilter. Its own selection is kept under "Sub", while the machines
     * inside it are kept under "Level3". getListDiscoverMachineData replaces its children on every
     * successful machine fetch.
     */
    private MachineGroupFilter smartPhonesFilter;
    private MainFilter facesFilter;

    private MainFilter thingsFilter;
    private LifeEmojisManager lifeEmojisManager;

    /**
     * The emoji most recently picked by setRandomEmoji. clearSelectedEmojis puts it back as the
     * emoji shown on thingsFilter when a selection is cleared.
     */
    private LifeEmojiObject randomEmojiObject;

    /**
     * These ids must equal the ids set on the filter objects, because every selection check
     * compares id strings held by the bottom menu.
     */
    public static final String MEDIA_TYPE_ID = "MainFilter_Media";
    public final static String ALL_MEDIA_ID = "Media_All";

    /**
     * Both handleFacesFilter and clearFacesAndEmojisIfNeeded treat this id as a "more faces"
     * action, not as a face to select.
     */
    public static final String FACES_SEE_MORE_ID = "Face_see_more";

    public static final String FACES_ID = "MainFilter_Faces";
    /**
     * handleMachineFilter treats a filter with this id as a connect-services action, not as a
     * machine to browse.
     */
    public static final String CONNECT_SERVICES_FILTER_ID = "machine_connect_services";
    public static final String EMOJIS_ID = "MainFilter_Things";
    private MenuItem possibleMatchMenuItem;

    Menu optionsMenu;

    /**
     * Non-null only after onCreateOptionsMenu has run for a user who is not backup-only, and only
     * until OnViewRemoved clears it. OnUpdateView uses it to decide whether to start the showcase
     * at once or defer it.
     */
    private View SearchMenuItemView;

    private View acton_sort;

    /**
     * Request code for the possible-matches screen started from the menu. onActivityResult checks
     * it.
     */
    private int possibleMatchesRequestCode = 1000;
    /**
     * Stays at -1 until the cold-job request succeeds, and afterwards holds an IconColdJobType
     * ordinal. Because -1 matches no ordinal, onCreateOptionsMenu hides the cold-cloud item until
     * a status has arrived.
     */
    int icIndexJobId = -1;
    //endregion

    //region Constructor
    public DiscoverFragment() {

    }

    /**
     * Exposes the phone machine group. Callers receive the live object that the menu also holds,
     * not a snapshot.
     */
    public MachineGroupFilter getSmartPhonesFilter() {
        return smartPhonesFilter;
    }
    //endregion

    //region Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the sort type is already in place while the base
        // class is being created.
        mCurrentSortType = SortType.DateModifiedAscending;
        super.onCreate(savedInstanceState);
        dataStorage = new DataStorage(mContext);
        // Built once per fragment instance around the hosting activity and kept for the whole
        // fragment lifetime.
        facesShowcaseSequence = new IntelliShowCaseSequense(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The battery dialog is shown one second after the view exists. isAdded is checked again
        // when the task runs because the fragment may have been detached meanwhile, and
        // getActivity would then be unusable for the dialog.
        new Handler().postDelayed(() -> {
            if (isAdded()) showBatteryOptimizationDialog();
        }, 1000);
        initSearch();
        // Starts the server chain: cold-job status first, then the machine list.
        makeAPIsRequests();
    }

    /**
     * Shows the battery-optimization dialog only when the last backup is older than three days and
     * the user has not ticked "don't show again". For example, at noon on day 10 the threshold is
     * noon on day 7, so a last backup on day 8 shows nothing and one on day 6 shows the dialog.
     * lastBackupDate is compared directly with epoch milliseconds, so DBManager must return that
     * unit.
     */
    private void showBatteryOptimizationDialog() {
        long lastBackupDate = DBManager.getInstance(mContext).getLastBackupDate();
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient here, so stepping back three days crosses month ends correctly.
        // March 2 becomes February 27 in a non-leap year, and the time of day is kept.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 3);
        Date threeDaysAgoDate = cal.getTime();

        if (threeDaysAgoDate.getTime() > lastBackupDate && !SharedPrefUtil.IsBatteryOptimizationNotShowAgain(getActivity())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = alert.create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.battery_optimization_dialog, null);
            // The dialog is not cancelable, so back or an outside tap cannot close it. Only the
            // dismiss and settings buttons end it.
            dialog.setCancelable(false);
            dialog.setView(view);
            TextView dismisButton = view.findViewById(R.id.dismissButton);
            TextView settingsButton = view.findViewById(R.id.settingsButton);
            CheckBox showAgainCheckBox = view.findViewById(R.id.showAgainCheckBox);
            // The preference is written on every toggle, not when the dialog closes. Ticking and
            // then unticking leaves it false.
            showAgainCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPrefUtil.saveIsBatteryOptimizationNotShowAgain(getActivity(), isChecked);
            });

            dismisButton.setOnClickListener(view1 -> {
                dialog.dismiss();
            });

            settingsButton.setOnClickListener(view1 -> {
                // Opens the system battery-optimization list through the activity, then dismisses
                // the dialog so it is gone when the user returns.
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                getActivity().startActivity(intent);
                dialog.dismiss();
            });

            dialog.show();
        }
    }


    /**
     * Returns the first face child of facesFilter whose id is in the "Sub" selection, or null when
     * facesFilter is null or none is selected. The loop variable shadows the field, which is why
     * the list is reached through DiscoverFragment.this.
     */
    private FacesFilter getSelectedFaceFilter() {
        List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
        if (facesFilter != null)
            for (int i = 0; i < facesFilter.getListFilters().size(); i++) {
                FacesFilter facesFilter = (FacesFilter) DiscoverFragment.this.facesFilter.getListFilters().get(i);
                if (buttonsID.contains(facesFilter.getId())) {
                    return facesFilter;
                }
            }
        return null;
    }

    /**
     * Works the same way for emoji children of thingsFilter. Each child is cast to EmojiFilter, so
     * the search entry must also be an EmojiFilter, as it is wherever these lists are built.
     */
    private EmojiFilter getSelectedThingsFilter() {
        List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
        if (thingsFilter != null)
            for (int i = 0; i < thingsFilter.getListFilters().size(); i++) {
                EmojiFilter emojisFilter = (EmojiFilter) DiscoverFragment.this.thingsFilter.getListFilters().get(i);
                if (buttonsID.contains(emojisFilter.getId())) {
                    return emojisFilter;
                }
            }
        return null;
    }

    /**
     * The instanceof check skips the machine group that shares typeFilter's child list. The result
     * is the first selected media type in list order, so All is returned ahead of any other
     * selected media type.
     */
    private MediaTypeFilter getSelectedMediaType() {
        List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
        for (int i = 0; i < typeFilter.getListFilters().size(); i++) {
            if (typeFilter.getListFilters().get(i) instanceof MediaTypeFilter) {
                MediaTypeFilter mediaTypeFilter = (MediaTypeFilter) typeFilter.getListFilters().get(i);
                if (buttonsID.contains(mediaTypeFilter.getId()))
                    return mediaTypeFilter;
            }
        }
        return null;
    }

    /**
     * Machine selections are read from the "Level3" list, not "Sub". Every child is cast to
     * MachineFilter, which matches the list built in getListDiscoverMachineData.
     */
    private MachineFilter getSelectedMachineFilter() {
        List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Level3");
        for (int i = 0; i < smartPhonesFilter.getListFilters().size(); i++) {
            MachineFilter machineFilter = (MachineFilter) smartPhonesFilter.getListFilters().get(i);
            if (buttonsID.contains(machineFilter.getId()))
                return machineFilter;
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // toolbarTitle is only assigned in onListingStart during a faces listing. The listener
        // stays attached afterwards, so the faces-listing check here keeps title taps harmless in
        // other listings.
        if (toolbarTitle != null && view.getId() == toolbarTitle.getId()) {
            if (mDiscoverListingManager.getIsFacesListing()) {
                // The face being renamed is the one of the current faces listing.
                AiFace mFace = mDiscoverListingManager.getAiFace();
                AppUtil.showEditNameDialog(this, -1,
                        mFace,
                        new ResponseListener() {
                            @Override
                            public void onSuccessResponse(ServerResponse response) {
                                String faceName = (String) response.getData();
                                mFace.setFaceName(faceName);
                                // A name now exists, so the pencil drawable is removed and the
                                // activity title shows the new name. The AiFace object is updated
                                // in place, so later reads of getAiFace see the new name.
                                toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                getActivity().setTitle(faceName);
                            }

                            @Override
                            public void onFailedResponse(ServerResponse response) {
                                // A failed rename only runs the listener's default handling, and
                                // the title and icon stay unchanged.
                                super.onFailedResponse(response);
                            }
                        });
            }
        }
    }

    /**
     * Runs each time the menu is built. The cold-cloud icon is green for COMPLETED and red for
     * NOT_READY, and it is hidden for every other value, including the initial -1. The face menu
     * items are cached here for later show/hide calls.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(icIndexJobId == IconColdJobType.COMPLETED.ordinal()) {
            menu.findItem(R.id.cloud_cold).setIcon(R.drawable.ic_green_cloud);
            menu.findItem(R.id.cloud_cold).setVisible(true);
        } else if(icIndexJobId == IconColdJobType.NOT_READY.ordinal()) {
            menu.findItem(R.id.cloud_cold).setIcon(R.drawable.ic_red_cloud);
            menu.findItem(R.id.cloud_cold).setVisible(true);
        } else{
            menu.findItem(R.id.cloud_cold).setVisible(false);
        }
        possibleMatchMenuItem = menu.findItem(R.id.action_possible_match);
        manageFacesMenuItem = menu.findItem(R.id.action_manage_faces);
        optionsMenu = menu;
        // Reapplies the listing manager's title and back-arrow state, because a rebuilt menu or
        // toolbar would otherwise lose them.
        onNavigationUpdate(mDiscoverListingManager.getToolbarTitle(), mDiscoverListingManager.isNavigationBackEnabled());
        setMenuItemVisibility(Searchitem, false);
        // The tag-listing branch and the default branch both show the normal items. Only a faces
        // listing switches to the faces-only set.
        if (mDiscoverListingManager.getIsFacesListing()) {
            showFacesMenuItemsOnly();
        } else if (mDiscoverListingManager.isTagListing()) {
            showNormalMenuItems();
        } else {
            showNormalMenuItems();
        }
        // Backup-only users leave before the search view is cached. SearchMenuItemView then stays
        // null, so the showcase is never started from this method for them.
        if (mUserInfoUtil.getIsBackupOnly()) {
            return;
        }
        SearchMenuItemView = menu.findItem(R.id.action_search).getActionView();

        // Runs the showcase that OnUpdateView deferred while the menu did not yet exist. The flag
        // is cleared first so the showcase starts at most once per deferral.
        if (fragmentVisible && shouldShowSequence) {
            shouldShowSequence = false;
            startSequence();
        }
    }

    /**
     * Requests the cold-job status and, only when it succeeds, goes on to the machine list. On
     * failure, icIndexJobId keeps its old value and no machine request is sent. It is called from
     * onViewCreated, from handleRefresh, and from OnUpdateView while the backup service runs.
     */
    public void makeAPIsRequests() {
        GetUserColdJobs_API getUserColdJobs_api = new GetUserColdJobs_API(mContext);
        String time = AppUtil.sGetFileTime32CurrentTimeStamp();
        // The same timestamp string is used to derive the encrypted password and is also sent in
        // the header. Taking a fresh time for either one would make the pair disagree.
        String encryptedPassword = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), time);
        getUserColdJobs_api.setHeader(mUserInfoUtil.getUsrEmail(), encryptedPassword, time, 0, 100).setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // Only the ordinal is stored. onCreateOptionsMenu compares it against COMPLETED
                // and NOT_READY the next time the menu is built.
                icIndexJobId = getUserColdJobs_api.getIconColdJobType().ordinal();
                getListDiscoverMachineData();
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
            }
        }).sendRequest();
    }

    /**
     * Rebuilds the phone group's children from the server list. It keeps machines whose type is in
     * the group's accepted types (Mobile and Imports, set in initFilters), and among Imports it
     * keeps only the GCloud subtype. Each kept machine becomes a MachineFilter with the id
     * "machine_" followed by its GUID.
     */
    private void getListDiscoverMachineData() {
        ListDiscoverMachine_API listDiscoverMachine_api = new ListDiscoverMachine_API(mContext);
        String time = AppUtil.sGetFileTime32CurrentTimeStamp();
        String encryptedPassword = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), time);
        listDiscoverMachine_api.setHeaderParameters(mUserInfoUtil.getUsrEmail(), encryptedPassword, time, false, mUserInfoUtil.getUsrSocialEmail(), mUserInfoUtil.getUsrLoginType());
        listDiscoverMachine_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                ArrayList<Filter> smartPhonesMachines = new ArrayList<>();
                ArrayList<Filter> servicesMachines = new ArrayList<>();

                List<? extends G9DiscoverObject> data = listDiscoverMachine_api.getMahcinesList();
                MachineFilter machineFilter;
                for (G9DiscoverObject g9DiscoverObject : data) {
                    // The cast assumes every item in the machine list is a
                    // G9DiscoverMachineObject.
                    G9DiscoverMachineObject machineObject = (G9DiscoverMachineObject) g9DiscoverObject;
                    if (checkIfValidMachine(smartPhonesFilter.getSelectedMachineType(), machineObject.getType())) {
                        if (machineObject.getType() == MachineType.Imports && machineObject.getSubType() != MachineSubType.GCloud)
                            continue;
                        machineFilter = new MachineFilter();
                        // Imported machines are also labelled Mobile, so in setMainFilterChecks
                        // they mark the phone group as having a selected machine, the same as real
                        // phones.
                        MachineType machineType = MachineType.Mobile;
                        machineFilter.setMachineType(machineType);
                        machineFilter.setResID(R.drawable.ic_phone);
                        machineFilter.setMachineObject(machineObject);
                        machineFilter.setColorId(ContextCompat.getColor(mContext, R.color.main_filter_color_transparent));
                        machineFilter.setId("machine_" + machineObject.getMachineGUID());
                        // Runs before updateListFilters replaces the old children. That ordering
                        // lets getSelectedMachineFilter still find the selected old object and
                        // copy its selection onto the new one with the same GUID, so a refresh
                        // keeps the user's machine selected.
                        reselectFilter(machineFilter);
                        smartPhonesMachines.add(machineFilter);
                    }
                }

                smartPhonesFilter.updateListFilters(smartPhonesMachines);
                // The EMPTY state is what makes handleEmptyMachineGroups show the "no phones"
                // dialog when the group is tapped.
                if (smartPhonesMachines.size() == 0) {
                    smartPhonesFilter.setSubFiltersState(Filter.SubFiltersState.STATE_EMPTY);
                } else {
                    smartPhonesFilter.setSubFiltersState(Filter.SubFiltersState.STATE_SUCCESS);
                }
                if (AppUtil.canBackup(mContext) && mPlanInfoUtil.IsCloudServicesEnabled(mContext)) {
                    machineFilter = new MachineFilter();
                    G9DiscoverMachineObject machineObject = new G9DiscoverMachineObject();
                    machineObject.setDisplayName(getString(R.string.bottom_menu_add_services));
                    machineFilter.setMachineObject(machineObject);
                    machineFilter.setMachineType(MachineType.Services);
                    machineFilter.setResID(R.drawable.ic_add_white_24dp);
                    machineFilter.setColorId(ContextCompat.getColor(mContext, R.color.main_filter_color_transparent));
                    machineFilter.setId(CONNECT_SERVICES_FILTER_ID);
                    servicesMachines.add(0, machineFilter);
                }
                // Pushes the rebuilt group into the bottom menu so the new children appear.
                viewsListener.getBottomFiltersMenu().updateSubFilter(smartPhonesFilter);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                // The group's children are left as they were, and the menu is only told that the
                // top-level filter changed.
                viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(typeFilter, true);
            }
        }).sendRequest();
    }

    private int getMachineIcon(G9DiscoverMachineObject machineObject) {
        int resID = R.drawable.ic_bottom_menu_audio_cloud_servises;
        switch (machineObject.getSubType()) {
            case Facebook:
                resID = R.drawable.ic_floating_bubble_facebook;
                break;
            case GoogleDrive:
                resID = R.drawable.ic_floating_bubble_google_drive;
                break;
            case Box:
                resID = R.drawable.side_menu_box_icon;
                break;
            case OneDrive:
                resID = R.drawable.ic_floating_bubble_one_drive;
                break;
            case DropBox:
                resID = R.drawable.dropbox_icon;
                break;
            case Vault:
                resID = R.drawable.ic_cloud_drive_icon_white;
                break;
            case Instagram:
                resID = R.drawable.ic_floating_bubble_instagram;
                break;

        }
        return resID;
    }

    /**
     * Rebuilt filters are new objects that start unselected. This marks a new filter selected when
     * it has the same key as the one currently selected: the GUID for machines, UniqueDBIndex for
     * faces, and the emoji id for emojis. It only sets the flag on the object and does not change
     * the menu's selected-id lists.
     */
    private void reselectFilter(Filter filter) {
        // If "Level3" is empty, no machine can match, so the machine lookup is skipped.
        if (viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Level3").size() > 0) {
            MachineFilter selectedMachineFilter = getSelectedMachineFilter();
            if (selectedMachineFilter != null) {
                if (filter instanceof MachineFilter) {
                    MachineFilter machineFilter = (MachineFilter) filter;
                    if (machineFilter.getMachineObject().getMachineGUID().equals(selectedMachineFilter.getMachineObject().getMachineGUID())) {
                        machineFilter.setSelectedFilter(true);
                    }
                }
            }
        }

        // Face and emoji matches are both checked against the "Sub" list, and the instanceof
        // checks make sure only the matching kind of filter is flagged.
        if (viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub").size() > 0) {
            FacesFilter selectedFacesFilter = getSelectedFaceFilter();
            EmojiFilter selectedThingsFilter = getSelectedThingsFilter();
            if (selectedFacesFilter != null) {
                if (filter instanceof FacesFilter) {
                    FacesFilter facesFilter = (FacesFilter) filter;
                    if (selectedFacesFilter.getFaceObject().getUniqueDBIndex().equals(facesFilter.getFaceObject().getUniqueDBIndex())) {
                        facesFilter.setSelectedFilter(true);
                    }
                }
            }
            if (selectedThingsFilter != null) {
                if (filter instanceof EmojiFilter) {
                    EmojiFilter emojiFilter = (EmojiFilter) filter;
                    if (selectedThingsFilter.getLifeEmojiObject().getId().equals(emojiFilter.getLifeEmojiObject().getId())) {
                        emojiFilter.setSelectedFilter(true);
                    }
                }
            }
        }
    }

    /**
     * Builds the menu's single top-level filter and returns it as a one-element list. Its children
     * are five media types and then the phone group. Only All and Documents carry the separator
     * flag.
     */
    @Override
    protected List<Filter> initFilters() {
        ArrayList<Filter> filters = new ArrayList<>();
        // Media Types Filter with sub filters
        typeFilter = new MainFilter();
        typeFilter.setHasSubFilters(true);
        // Force-send makes taps on this main filter reach onFilterSelected. That is how
        // selectAllMediaIfNeeded and the first-time media showcase get triggered.
        typeFilter.setForceSendClickEvent(true);

        typeFilter.setColorId(ContextCompat.getColor(mContext, R.color.main_filter_color));
        typeFilter.setName(getString(R.string.filter_name_filter));
        typeFilter.setResID(R.drawable.ic_bottom_menu_filter);
        typeFilter.setEmptyViewText(getString(R.string.bottom_menu_empty_filter));
        typeFilter.setErrorViewText(getString(R.string.bottom_menu_filter_data_error));
        typeFilter.setId(MEDIA_TYPE_ID);

        mediaTypesSubFilters = new ArrayList<>();

        MediaTypeFilter mediaTypeFilter = new MediaTypeFilter();
        mediaTypeFilter.setFileTypeFlags(FileTypeFlags.All);
        mediaTypeFilter.setHasSeparator(true);
        // All starts flagged as selected on the object only. setAllMediaSelected is what also
        // registers its id in the menu's "Sub" list.
        mediaTypeFilter.setSelectedFilter(true);
        mediaTypeFilter.setName(getString(R.string.fab_all));
        mediaTypeFilter.setId(ALL_MEDIA_ID);
        mediaTypesSubFilters.add(mediaTypeFilter);

        mediaTypeFilter = new MediaTypeFilter();
        mediaTypeFilter.setFileTypeFlags(FileTypeFlags.Photos);
        mediaTypeFilter.setId("Media_Photos");
        mediaTypeFilter.setName(getString(R.string.fab_photos));
        mediaTypesSubFilters.add(mediaTypeFilter);

        mediaTypeFilter = new MediaTypeFilter();
        mediaTypeFilter.setFileTypeFlags(FileTypeFlags.Videos);
        mediaTypeFilter.setId("Media_Videos");
        mediaTypeFilter.setName(getString(R.string.fab_videos));
        mediaTypesSubFilters.add(mediaTypeFilter);

        mediaTypeFilter = new MediaTypeFilter();
        mediaTypeFilter.setFileTypeFlags(FileTypeFlags.Audio);
        mediaTypeFilter.setId("Media_Audio");
        mediaTypeFilter.setName(getString(R.string.fab_audio));
        mediaTypesSubFilters.add(mediaTypeFilter);

        mediaTypeFilter = new MediaTypeFilter();
        mediaTypeFilter.setFileTypeFlags(FileTypeFlags.Documents);
        mediaTypeFilter.setId("Media_Documents");
        mediaTypeFilter.setHasSeparator(true);
        mediaTypeFilter.setName(getString(R.string.fab_document));
        mediaTypesSubFilters.add(mediaTypeFilter);

        // Smart phones Machine Filter
        smartPhonesFilter = new MachineGroupFilter();
        smartPhonesFilter.setColorId(ContextCompat.getColor(mContext, android.R.color.darker_gray));

        smartPhonesFilter.setHasSubFilters(true);
        smartPhonesFilter.setResID(R.drawable.ic_phone);
        // checkIfValidMachine reads this array. handleEmptyMachineGroups looks only at its first
        // entry, Mobile, to pick the phone dialog.
        smartPhonesFilter.setSelectedMachineType(MachineType.Mobile.getMachineType(), MachineType.Imports.getMachineType());
        smartPhonesFilter.setEmptyViewText(getString(R.string.bottom_menu_empty_mobiles));
        smartPhonesFilter.setErrorViewText(getString(R.string.bottom_menu_filter_data_error));
        smartPhonesFilter.setId("MachineGroup_Mobile");
        smartPhonesFilter.setForceSendClickEvent(true);
        // The phone group sits in the same child list as the media types. This is why
        // getSelectedMediaType needs its instanceof check and why clearSelectedMediaTypes also
        // unselects the group.
        mediaTypesSubFilters.add(smartPhonesFilter);

        typeFilter.updateListFilters(mediaTypesSubFilters);

        // After we added subfilter we add them to the Main Filter
        filters.add(typeFilter);

        return filters;
    }

    @Override
    protected View getAdditionalHeaderContentView() {
        return null;
    }

    /**
     * Configures the search bar. A submitted query switches the dashboard to the Discover tab and
     * marks the search to be cleared on back. A tapped suggestion is submitted directly, without
     * the tab switch or the flag.
     */
    private void initSearch() {
        searchView.setAnimationDuration(1000);
        searchView.setVoiceSearch(true);
        searchView.setVoiceIcon(getResources().getDrawable(R.drawable.ic_microphone));

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((DashboardActivity) getActivity()).switchToDiscoverTab();
                shouldClearSearchOnBack = true;
                submitSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String query = parent.getItemAtPosition(position).toString();
                submitSearchQuery(query);
            }
        };

        searchView.setOnItemClickListener(onItemClickListener);

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Opening search expands the app bar and closes the bottom filter menu so the two
                // panels are not shown together.
                mAppBar.setExpanded(true);
                ((DashboardActivity) getActivity()).switchAppBarOnOff(true);
                viewsListener.getBottomFiltersMenu().closeMenu();
            }

            @Override
            public void onSearchViewClosed() {
                ((DashboardActivity) getActivity()).switchAppBarOnOff(false);
            }
        });
    }

    /**
     * Resets both the dashboard's filter button and typeFilter's own icon to the All drawable,
     * then redraws typeFilter.
     */
    @Override
    public void resetFilterIcon() {
        super.resetFilterIcon();
        ((DashboardActivity) getActivity()).setFilterIcon(R.drawable.ic_bottom_menu_filter);
        typeFilter.setResID(MediaTypeFilter.getFilterDrawable(FileTypeFlags.All));
        viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(typeFilter, false);
    }

    /**
     * The search query is always cleared, and so are face and emoji selections. Machines and media
     * types are cleared only at the root of navigation (empty stack), so backing out of a folder
     * inside a machine keeps that machine and media type selected.
     */
    @Override
    public void clearSelectedFilters() {
        if (!AppUtil.isNullOrEmpty(mDiscoverListingManager.getSearchQuery())) {
            mDiscoverListingManager.setSearchQuery("");
        }
        if (mDiscoverListingManager.getNavigationStack().size() == 0) {
            clearSelectedMachines();
            clearSelectedMediaTypes();
        }
        clearSelectedFaces();
        clearSelectedEmojis();

    }

    /**
     * Takes three steps: it flags the All object, registers its id under "Sub", and redraws
     * typeFilter. Callers clear other media types first, so All ends up as the only selected media
     * type.
     */
    public void setAllMediaSelected() {
        viewsListener.getBottomFiltersMenu().getFilterById(ALL_MEDIA_ID).setSelectedFilter(true);
        viewsListener.getBottomFiltersMenu().addFilterToSelected(ALL_MEDIA_ID, "Sub");
        viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(typeFilter, false);
    }
    //endregion

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        fragmentVisible = true;
        DissmissedItems = 0;
        if (!mUserInfoUtil.getIsBackupOnly()) {
            viewsListener.getBottomFiltersMenu().setVisibility(View.VISIBLE);
        }
        if (SearchMenuItemView != null) {
            startSequence();
        } else {
            shouldShowSequence = true;
        }
        if (BackupService.isServiceRunning()) {
            makeAPIsRequests();
        }
    }

    /**
     * Only records the request. The search view opens on the next startSequence call in which the
     * first-run intro is not shown.
     */
    public void showSearch() {
        openSearchAfterShowCase = true;
    }

    /**
     * Clearing SearchMenuItemView makes the next OnUpdateView defer its showcase until the menu is
     * built again.
     */
    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
        fragmentVisible = false;
        SearchMenuItemView = null;
    }

    /**
     * Each handled item starts its screen and then still falls through to super, and the value
     * super returns becomes this method's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notification:
                startActivity(new Intent(mContext, NotificationActivity.class));
                break;
            case R.id.action_manage_faces:
                AIActivity.startActivity(mContext, AItypes.Faces);
                break;
            case R.id.action_possible_match:
                // Like onClick, this uses the face of the current faces listing while the faces
                // menu items are visible.
                AiFace selectedFace = mDiscoverListingManager.getAiFace();
                Intent intent = new Intent(mContext, PossibleMatchesActivity.class);
                intent.putExtra("faceToPass", selectedFace);
                // Possible matches are started for the current listing's face, and the return is
                // recognized in onActivityResult by possibleMatchesRequestCode.
                startActivityForResult(intent, possibleMatchesRequestCode);
                break;

            case R.id.acton_sort:
                // Sort goes through the base class's handleSortClick with the flag true.
                handleSortClick(true);
                break;
            case R.id.cloud_cold:
                startActivity(new Intent(mContext, ColdJobActivity.class));
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Has three exclusive outcomes, in priority order. The first-run intro is marked as shown,
     * together with the main-filter showcase, and then displayed. Otherwise a pending search
     * opens. Otherwise the main-filter showcase runs once. The flags are written before anything
     * appears, so an interrupted showcase is not repeated, and the intro run also rules out the
     * third outcome later.
     */
    private void startSequence() {
        if (!SharedPrefUtil.wasDiscoverIntroViewShown(mContext)) {
            SharedPrefUtil.setDiscoverIntroViewShown(mContext, true);
            SharedPrefUtil.setMainFilterMenuShown(mContext, true);

            // After 200 ms this adds four dashboard targets (filter button, calendar button, sort
            // view and menu) and starts the shared sequence. The activity's views are only fetched
            // when the delayed task runs.
            new Handler().postDelayed(() -> {
                // The message string is passed as the dismiss text while the content text stays
                // empty, so the explanation appears in the dismiss label position.
                addViewToReqtangleSequence2(((DashboardActivity) getActivity()).mFilterFloatingActionButton, "", getString(R.string.filter_case_view));
                addViewToReqtangleSequence2(((DashboardActivity) getActivity()).mCalenderFilterFloatingActionButton, "", getString(R.string.find_older_video_case_view));
                addViewToReqtangleSequence2(((DashboardActivity) getActivity()).view, "", getString(R.string.can_sort_case_view));

                addViewToReqtangleSequence2(((DashboardActivity) getActivity()).menu, "", getString(R.string.account_info_and_more_case_view));
                sequence.startSequence();
            }, 200);

        } else if (openSearchAfterShowCase) {
            openSearchAfterShowCase = false;
            getSearchView().showSearch(true);
        } else if (!SharedPrefUtil.wasMainFiltersMenuShowcaseShown(mContext)) {
            SharedPrefUtil.setMainFilterMenuShown(mContext, true);
            sequence.startSequence();
        }
    }

    private void addViewToSequence(View view, String contentText, String dismissText) {
    }

    private void addViewToReqtangleSequence(View view, String contentText, String dismissText) {
    }

    /**
     * Floating action buttons get a circular highlight and every other view gets a rectangle. Both
     * dismiss on touch and are appended to the shared sequence, which the caller must start.
     * mContext must be an Activity for the builder cast.
     */
    private void addViewToReqtangleSequence2(View view, String contentText, String dismissText) {
        if (view instanceof FloatingActionButton) {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                    .setTarget(view).withCircleShape().setDismissText(dismissText)
                    .setContentText(contentText).setDismissOnTouch(true).setListener(new IShowcaseListener() {
                        @Override
                        public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                        }

                        @Override
                        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        }
                    }).build());
        } else {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                    .setTarget(view).withRectangleShape().setDismissText(dismissText)
                    .setContentText(contentText).setDismissOnTouch(true).setListener(new IShowcaseListener() {
                        @Override
                        public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                        }

                        @Override
                        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                    }
                }).build());
        }
    }

    /**
     * Picks one emoji uniformly at random. For a list of five, nextInt returns 0 to 4. The pick is
     * shown on thingsFilter and kept in randomEmojiObject for clearSelectedEmojis. An empty list
     * changes nothing.
     */
    public void setRandomEmoji(ArrayList<LifeEmojiObject> data) {
        if (data.size() > 0) {
            Random random = new Random();
            int randomNumber = random.nextInt(data.size());
            randomEmojiObject = data.get(randomNumber);
            thingsFilter.setLifeEmojiObject(randomEmojiObject);
            viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(thingsFilter, false);
        }
    }

    private void setFacesFilterData(List<AiFace> data) {
        ArrayList<Filter> facesFilters = new ArrayList<>();

        for (AiFace face : data) {
            FacesFilter faceFilter = new FacesFilter();
            faceFilter.setFaceObject(face);
            faceFilter.setId("Face_" + face.getUniqueDBIndex());
            reselectFilter(faceFilter);
            facesFilters.add(faceFilter);
        }
        facesFilter.updateListFilters(facesFilters);

        viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(facesFilter, true);
    }

    private void setThingsFilterData(ArrayList<LifeEmojiObject> data) {
        emojiFilters = new ArrayList<>();
        if (data.size() > 0) {
            EmojiFilter emojiFilter = new EmojiFilter();
            emojiFilter.setIsSearchFilter(true);
            emojiFilter.setId("Emoji_Search");
            emojiFilters.add(emojiFilter);
            for (int i = 0; i < data.size(); i++) {
                emojiFilter = new EmojiFilter();
                emojiFilter.setHasSubFilters(false);
                emojiFilter.setLifeEmojiObject(data.get(i));
                emojiFilter.setId("Emoji_" + data.get(i).getId());
                reselectFilter(emojiFilter);
                emojiFilters.add(emojiFilter);
            }

            thingsFilter.setSubFiltersState(Filter.SubFiltersState.STATE_SUCCESS);
        } else {
            thingsFilter.setSubFiltersState(Filter.SubFiltersState.STATE_EMPTY);
        }

        thingsFilter.updateListFilters(emojiFilters);

        viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(thingsFilter, true);
    }

    /**
     * In a faces listing, this captures the toolbar title view, shows a pencil when the face has
     * no name yet, and routes title taps to onClick for renaming. In other listings it only
     * removes the drawable, and only if a title view was captured earlier.
     */
    @Override
    public void onListingStart(boolean hasSearchQuery, String searchQuery) {
        super.onListingStart(hasSearchQuery, searchQuery);
        if (mDiscoverListingManager.getIsFacesListing()) {
            toolbarTitle = AppUtil.getToolbarTitle(((BaseFragmentActivity) getActivity()).getToolBar());
            if (toolbarTitle != null) {
                // The pencil is added only for an empty name. A named face keeps whatever drawable
                // the title already has.
                if (mDiscoverListingManager.getAiFace().getFaceName().isEmpty())
                    toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_face_name_icon, 0);
                toolbarTitle.setOnClickListener(DiscoverFragment.this);
            }
        } else if (toolbarTitle != null) {
            toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * After results arrive, the faces-only menu items are shown only when a face filter is also
     * selected in the menu. Tag listings and all other listings show the normal items.
     */
    @Override
    public void onListingSuccess(ArrayList<? extends G9DiscoverObject> items, ArrayList<G9DiscoverObject> otherSearchResults, boolean isFacesListing, String searchQuery, boolean hasSearchQuery, boolean initializeNew, boolean isQueryFinished) {
        super.onListingSuccess(items, otherSearchResults, isFacesListing, searchQuery, hasSearchQuery, initializeNew, isQueryFinished);
        if (mDiscoverListingManager.getIsFacesListing()) {
            if (getSelectedFaceFilter() != null) {
                showFacesMenuItemsOnly();
            }
        } else if (mDiscoverListingManager.isTagListing()) {
            showNormalMenuItems();
        } else {
            showNormalMenuItems();
        }
    }

    @Override
    public String getAnalyticsCurrentPageCategory() {
        return "Discover";
    }

    @Override
    public String getAnalyticsCurrentPageName() {
        return "Discover Page";
    }


    @Override
    protected void addFiltersToRequest() {
    }


    /**
     * Walks every child of typeFilter, so a selected phone group is cleared along with the media
     * types. For example, if "Sub" holds Media_Photos, MachineGroup_Mobile and an emoji id, the
     * first two are unflagged and removed in one batch and the emoji id stays.
     */
    private void clearSelectedMediaTypes() {
        List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
        List<Filter> filters = typeFilter.getListFilters();
        List<String> removeList = new ArrayList<>();
        for (Filter filter : filters) {
            if (buttonsID.contains(filter.getId())) {
                filter.setSelectedFilter(false);
                removeList.add(filter.getId());
            }
        }
        viewsListener.getBottomFiltersMenu().removeFilterFromSelected(removeList, "Sub");
    }

    /**
     * Clears only the machine-group children of typeFilter. Selected media types and machines are
     * left untouched.
     */
    private void clearSelectedMachineGroup() {
        List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
        List<Filter> filters = typeFilter.getListFilters();
        List<String> removeList = new ArrayList<>();
        for (Filter filter : filters) {
            if (filter instanceof MachineGroupFilter) {
                if (buttonsID.contains(filter.getId())) {
                    filter.setSelectedFilter(false);
                    removeList.add(filter.getId());
                }
            }
        }
        viewsListener.getBottomFiltersMenu().removeFilterFromSelected(removeList, "Sub");
    }

    /**
     * Puts back the randomly chosen emoji as thingsFilter's displayed emoji, then unselects every
     * emoji child found in "Sub". Nothing happens when thingsFilter is null.
     */
    private void clearSelectedEmojis() {
        if (thingsFilter != null) {
            thingsFilter.setLifeEmojiObject(randomEmojiObject);
            List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
            List<Filter> filters = thingsFilter.getListFilters();
            List<String> removeList = new ArrayList<>();
            for (Filter filter : filters) {
                if (buttonsID.contains(filter.getId())) {
                    filter.setSelectedFilter(false);
                    removeList.add(filter.getId());
                }
            }
            viewsListener.getBottomFiltersMenu().removeFilterFromSelected(removeList, "Sub");
        }
    }

    /**
     * Clears the face shown on facesFilter, then unselects every face child found in "Sub".
     * Nothing happens when facesFilter is null.
     */
    private void clearSelectedFaces() {
        if (facesFilter != null) {
            facesFilter.setFace(null);
            List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
            List<Filter> filters = facesFilter.getListFilters();
            List<String> removeList = new ArrayList<>();
            for (Filter filter : filters) {
                if (buttonsID.contains(filter.getId())) {
                    filter.setSelectedFilter(false);
                    removeList.add(filter.getId());
                }
            }
            viewsListener.getBottomFiltersMenu().removeFilterFromSelected(removeList, "Sub");
        }
    }

    /**
     * Machine selections live under "Level3", so they are removed from that list rather than from
     * "Sub".
     */
    private void clearSelectedMachines() {
        List<String> buttonsID = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Level3");
        List<Filter> filters = smartPhonesFilter.getListFilters();
        List<String> removeList = new ArrayList<>();
        for (Filter filter : filters) {
            if (buttonsID.contains(filter.getId())) {
                filter.setSelectedFilter(false);
                removeList.add(filter.getId());
            }
        }
        viewsListener.getBottomFiltersMenu().removeFilterFromSelected(removeList, "Level3");

        ArrayList<String> tempList = new ArrayList<>();
        viewsListener.getBottomFiltersMenu().removeFilterFromSelected(tempList, "Level3");
        viewsListener.getBottomFiltersMenu().removeFilterFromSelected(tempList, "Level3");
    }

    /**
     * Acts only when the tapped group is in the EMPTY state. The group's first accepted type picks
     * the message: Mobile gets an OK-only dialog, and PC gets the dialog that offers to add a
     * computer.
     */
    private void handleEmptyMachineGroups(MachineGroupFilter machineGroupFilter) {
        if (machineGroupFilter.getSubFiltersState() == Filter.SubFiltersState.STATE_EMPTY) {
            int[] types = machineGroupFilter.getSelectedMachineType();
            if (types[0] == MachineType.Mobile.getMachineType()) {
                ShowDialog(getString(R.string.empty_machine_group_title),
                        getString(R.string.empty_phones_machine_group_msg),
                        getString(R.string.general_OK), new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialog) {
                                dialog.dismiss();
                            }
                        });
            } else if (types[0] == MachineType.PC.getMachineType()) {
                showNoComputerDialog();
            }
        }
    }

    /**
     * Any dialog the activity is already showing is dismissed first, so two dialogs do not stack.
     * Start opens the add-computers link in a web view. When the IsResellerHasData resource is
     * true, the website from ResellerInfoUtil is used instead.
     */
    private void showNoComputerDialog() {
        DialogFragment dialog = ((BaseFragmentActivity) mContext).getDialogFragment();

        if (dialog != null) dialog.dismiss();

        ShowDialog(getString(R.string.empty_computers_group_title),
                getString(R.string.empty_computers_machine_group_msg),
                getString(R.string.general_Start_now),
                getString(R.string.general_Cancel), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();
                        String URL = getString(R.string.add_computers_link);
                        if (getResources().getBoolean(R.bool.IsResellerHasData)) {
                            URL = new ResellerInfoUtil(mContext).getWebsite(); //Link to web page
                        }
                        WebViewUtil.show(mContext, URL);
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Decides whether a tap wipes the face and emoji selections. Main filters, groups, the emoji
     * search entry and the "see more faces" entry keep them. Any other filter clears them,
     * including a new face or emoji, whose handler re-adds its own id afterwards.
     */
    private void clearFacesAndEmojisIfNeeded(Filter filter) {
        // Selecting filter
        if (filter instanceof MainFilter || filter instanceof MachineGroupFilter) {
            // We do nothing
        } else if (filter instanceof EmojiFilter) {
            if (!((EmojiFilter) filter).getIsSearchFilter()) {
                clearSelectedEmojis();
                clearSelectedFaces();
            }
        } else { // Machines, Types, Media filter
            if (!filter.getId().equals(FACES_SEE_MORE_ID)) {
                clearSelectedEmojis();
                clearSelectedFaces();
            }
        }
    }

    /**
     * When the media main filter is tapped while no media type, machine, face or emoji is
     * selected, All is selected so the submenu never opens with nothing marked.
     */
    public void selectAllMediaIfNeeded(Filter filter) {
        if (filter instanceof MainFilter && filter.getId().equals(MEDIA_TYPE_ID)) {
            boolean state = (getSelectedMediaType() == null && getSelectedMachineFilter() == null && getSelectedFaceFilter() == null && getSelectedThingsFilter() == null);
            if (state) {
                setAllMediaSelected();
            }
        }
    }

    /**
     * Runs in a fixed order. First come the first-time submenu showcases, which return without
     * selecting. Then the offline check, the re-tap handling and the base class's selection. Then
     * the menu items, clearing faces and emojis, the All default, the type-specific handler, and
     * finally the check marks.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        boolean shouldCloseMainFilterMenuFile = true;
        // Check if emoji filters sequence is show for the first time.
        if (filter instanceof MainFilter) {
            MainFilter mainFilter = (MainFilter) filter;
            // Each submenu showcase appears once per kind, and the emoji and face ones only when
            // the submenu has children. The face branch nests its flag check, so once that
            // showcase has been seen a face main filter goes on to normal handling.
            if (mainFilter.getType() == SelectedFilterType.emoji && !SharedPrefUtil.wasEmojiesFiltersSubMenuShowcaseShown(mContext) && filter.getListFilters().size() > 0) {
                SharedPrefUtil.setEmojiesFilterSubMenuShown(mContext, true);
                shouldCloseMainFilterMenuFile = false;
                addViewToReqtangleSequence(viewsListener.getBottomFiltersMenu().getRecyclerSubFilters(), getString(R.string.emojies_filter_showcase), getString(R.string.showcase_ok));
                sequence.startSequence();
                return;
            } else if (mainFilter.getType() == SelectedFilterType.face && filter.getListFilters().size() > 0) {
                if (!SharedPrefUtil.wasFacesFiltersSubMenuShowcaseShown(mContext)) {
                    SharedPrefUtil.setFacesFilterSubMenuShown(mContext, true);
                    shouldCloseMainFilterMenuFile = false;
                    addViewToReqtangleSequence(viewsListener.getBottomFiltersMenu().getRecyclerSubFilters(), getString(R.string.faces_filter_showcase), getString(R.string.showcase_ok));
                    sequence.startSequence();
                    return;
                }
            } else if (mainFilter.getType() == SelectedFilterType.other && !SharedPrefUtil.wasMediaFiltersSubMenuShowcaseShown(mContext)) {
                SharedPrefUtil.setMediaFilterSubMenuShown(mContext, true);
                shouldCloseMainFilterMenuFile = false;
                addViewToReqtangleSequence(viewsListener.getBottomFiltersMenu().getRecyclerSubFilters(), getString(R.string.media_filter_showcase), getString(R.string.showcase_ok));
                sequence.startSequence();
                return;
            }
        }


        // Check if network is disabled
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }

        // Check if selecting filter is already selected
        // if that's true we prevent from selecting
        if (viewsListener.getBottomFiltersMenu().isSelectedFilter(filter.getId())) {
            if (handleAlreadySelectedFilter(filter)) {
                return;
            }
        }

        super.onFilterSelected(filter);

        // Leaf filters switch to the normal menu items. A face tap is switched back to the
        // faces-only set later, in handleFacesFilter.
        if (!(filter instanceof MainFilter) && !(filter instanceof MachineGroupFilter)) {
            showNormalMenuItems();
        }
        // The selected emoji id is captured before clearFacesAndEmojisIfNeeded can erase it, so
        // the tag search screen still learns which emoji was active.
        String selectedEmojies = "";
        if (getSelectedThingsFilter() != null) {
            selectedEmojies = getSelectedThingsFilter().getId();
        }

        clearFacesAndEmojisIfNeeded(filter);
        selectAllMediaIfNeeded(filter);

        if (filter instanceof MachineGroupFilter) {

            handleMachineGroupFilter(filter);

        } else if (filter instanceof MediaTypeFilter) {

            handleMediaTypeFilter(filter);

        } else if (filter instanceof MachineFilter) {

            handleMachineFilter(filter);

        } else if (filter instanceof FacesFilter) {
            handleFacesFilter(filter);
        } else if (filter instanceof EmojiFilter) {
            handleEmojiFilter(filter, selectedEmojies);
        } else if (filter instanceof MainFilter) {
            if (shouldCloseMainFilterMenuFile)
                handleMainFilter(filter);
        }

        setMainFilterChecks();

    }

    /**
     * Returns true when a re-tap was fully handled. Tapping the same face or emoji again acts as
     * back. Tapping a non-All media type again reverts to All. Tapping the same machine again
     * deselects it and returns to the general listing.
     */
    private boolean handleAlreadySelectedFilter(Filter filter) {
        if (filter instanceof FacesFilter || filter instanceof EmojiFilter) {
            onBackPressed();
            return true;
        } else if (filter instanceof MediaTypeFilter) {
            MediaTypeFilter mediaTypeFilter = (MediaTypeFilter) filter;
            if (mediaTypeFilter.getFileTypeFlags() != FileTypeFlags.All) {
                MachineFilter machineFilter = getSelectedMachineFilter();
                if (machineFilter != null) {
                    mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.All);
                    mDiscoverListingManager.getNavigationStack().clear();
                    // With a machine still selected, the navigation stack is emptied and the
                    // machine is requested again from its root with All file types. The icon then
                    // follows the machine type, not All.
                    mDiscoverListingManager.requestMachine(machineFilter.getMachineObject());
                    clearSelectedMediaTypes();
                    setAllMediaSelected();
                    setMainFilterChecks();
                    typeFilter.setResID(MediaTypeFilter.getFilterDrawable(machineFilter.getMachineType()));
                } else {
                    mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.All);
                    clearSelectedMediaTypes();
                    setAllMediaSelected();
                    setMainFilterChecks();
                    resetFilterIcon();
                    // Without a machine, discover data is requested again for All, and the icon is
                    // reset to the All drawable.
                    requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);
                }
                setMainFilterChecks();
                return true;
            }
        } else if (filter instanceof MachineFilter) {
            mDiscoverListingManager.getNavigationStack().clear();
            mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.All);
            // Deselecting a machine clears the navigation stack, the file type and the listing
            // manager's machine. It also drops the search-as-browse extras before the general
            // listing is requested.
            mDiscoverListingManager.setG9DiscoverMachineObject(null);

            //Removing Search As Browse Extras UI
            mDiscoverListingManager.removeSearchAsBrowse();

            clearSelectedMachines();
            clearSelectedMachineGroup();
            clearSelectedMediaTypes();
            setAllMediaSelected();
            setMainFilterChecks();
            resetFilterIcon();
            requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
            typeFilter.setResID(MediaTypeFilter.getFilterDrawable(mDiscoverListingManager.getCurrentFilter()));
            return true;
        }
        return false;
    }

    /**
     * Opening the emoji or faces main filter scrolls its submenu to the currently selected entry.
     * The media main filter and filters with no selection do nothing.
     */
    private void handleMainFilter(Filter filter) {
        if (filter.getId().equals(EMOJIS_ID)) {
            EmojiFilter emojiFilter = getSelectedThingsFilter();
            if (emojiFilter != null) {
                viewsListener.getBottomFiltersMenu().scrollToPosition(emojiFilter.getId());
            }
        } else if (filter.getId().equals(FACES_ID)) {
            FacesFilter facesFilter = getSelectedFaceFilter();
            if (facesFilter != null) {
                viewsListener.getBottomFiltersMenu().scrollToPosition(facesFilter.getId());
            }
        }
    }

    /**
     * The search entry opens the tag search screen with the previously selected emoji id. Any
     * other emoji becomes thingsFilter's shown emoji, media types and machines are cleared, and
     * its id is added under "Sub".
     */
    private void handleEmojiFilter(Filter filter, String selectedEmojies) {
        EmojiFilter emojiFilterTemp = (EmojiFilter) filter;
        if (emojiFilterTemp.getIsSearchFilter()) {
            showSearchFilter(selectedEmojies);
            mTracker.registerActionPerformed("Bottom Filters Menu", "search_emoji_selected");
        } else {
            thingsFilter.setLifeEmojiObject(emojiFilterTemp.getLifeEmojiObject());
            clearSelectedMediaTypes();
            clearSelectedMachines();
            viewsListener.getBottomFiltersMenu().addFilterToSelected(filter.getId(), "Sub");
            // The toast uses the emoji's display name, or its first tag when the name is empty. In
            // that case the emoji must have at least one tag.
            showToast(!emojiFilterTemp.getLifeEmojiObject().getDisplayName().isEmpty() ?
                    String.format(getString(R.string.bottom_menu_lifemojis_toast), emojiFilterTemp.getLifeEmojiObject().getDisplayName()) :
                    String.format(getString(R.string.bottom_menu_lifemojis_toast), emojiFilterTemp.getLifeEmojiObject().getTags().get(0)), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            mTracker.registerActionPerformed("Bottom Filters Menu", "emoji_selected");
        }
    }

    private void handleFacesFilter(Filter filter) {
        // "See more" opens the faces screen without selecting anything.
        if (filter.getId().equals(FACES_SEE_MORE_ID)) {
            AIActivity.startActivity(mContext, AItypes.Faces);
            mTracker.registerActionPerformed("Bottom Filters Menu", "more_faces_selected");
        } else {
            boolean firsTimeUse = SharedPrefUtil.getIsFirstTimeSelectFace(mContext);
            // The first-time flag is cleared even when there is no toolbar title to point at, so
            // in that case the face-name tip is never shown later.
            if (firsTimeUse) {
                SharedPrefUtil.setIsFirstTimeSelectFace(mContext, false);
                if (toolbarTitle != null) {
                    facesShowcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                            .setTarget(toolbarTitle)
                            .setDismissText(getString(R.string.showcase_ok))
                            .setContentText(getText(R.string.edit_face_name_show_case))
                            .setDismissOnTouch(true).build());
                    facesShowcaseSequence.startSequence();
                }
            }
            // The chosen face is shown on facesFilter, media types and machines are cleared, and
            // the face id becomes the selection under "Sub".
            facesFilter.setFace(((FacesFilter) filter).getFaceObject());
            showFacesMenuItemsOnly();
            clearSelectedMediaTypes();
            clearSelectedMachines();
            viewsListener.getBottomFiltersMenu().addFilterToSelected(filter.getId(), "Sub");

            mTracker.registerActionPerformed("Bottom Filters Menu", "face_selected");
        }
    }

    private void handleMachineFilter(Filter filter) {
        MachineFilter machineFilter = (MachineFilter) filter;
        // The connect-services entry is an action. The first time, it opens the about-services
        // screen, whose return opens the services dialog through onActivityResult. Afterwards it
        // opens the dialog directly.
        if (machineFilter.getId().equals(CONNECT_SERVICES_FILTER_ID)) {
            boolean firsTimeSelecting = SharedPrefUtil.getIsFirstTimeSelectAddServices(mContext);
            if (firsTimeSelecting) {
                SharedPrefUtil.setIsFirstTimeSelectAddServices(mContext, false);

                Intent intent = new Intent(mContext, AboutServicesActivity.class);
                startActivityForResult(intent, ABOUT_SERVICES_REQUEST_CODE);
            } else {
                DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                dashboardActivity.showServicesDialog();
            }
            mTracker.registerActionPerformed("Bottom Filters Menu", "add_services_selected");
        } else {

            // Choosing a machine replaces every group, machine and media selection, selects All,
            // and stores the machine id under "Level3".
            clearSelectedMachineGroup();
            clearSelectedMachines();
            clearSelectedMediaTypes();
            setAllMediaSelected();
            typeFilter.setResID(MediaTypeFilter.getFilterDrawable(machineFilter.getMachineType()));
            viewsListener.getBottomFiltersMenu().addFilterToSelected(filter.getId(), "Level3");
            // All was just selected, so this lookup returns the All filter and the multi-selection
            // toast is used. The toast reads as All on the chosen machine's display name.
            MediaTypeFilter mediaTypeFilter = getSelectedMediaType();
            String selectedMachineText = "";
            if (mediaTypeFilter != null) {
                selectedMachineText = getString(R.string.bottom_menu_multi_selection_toast,
                        mediaTypeFilter.getName(),
                        machineFilter.getMachineObject().getDisplayName());
            } else {
                selectedMachineText = getString(R.string.bottom_menu_selection_toast,
                        machineFilter.getMachineObject().getDisplayName());
            }


            showToast(selectedMachineText, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            mTracker.registerActionPerformed("Bottom Filters Menu", "machine_selected");
        }
    }

    private void handleMachineGroupFilter(Filter filter) {
        clearSelectedMachineGroup();
        handleEmptyMachineGroups((MachineGroupFilter) filter);
        viewsListener.getBottomFiltersMenu().addFilterToSelected(filter.getId(), "Sub");
    }

    /**
     * All clears machine and group selections, sets the All icon and adds extra toast text. Any
     * other type keeps the selected machine, and changes the icon only when no machine is
     * selected, because the machine's icon takes precedence. Either way the new type becomes the
     * only selected media type.
     */
    private void handleMediaTypeFilter(Filter filter) {
        MediaTypeFilter mediaTypeFilter = (MediaTypeFilter) filter;
        String extraMessage = "";
        if (mediaTypeFilter.getFileTypeFlags() == FileTypeFlags.All) {
            typeFilter.setResID(MediaTypeFilter.getFilterDrawable(mediaTypeFilter.getFileTypeFlags()));
            clearSelectedMachineGroup();
            clearSelectedMachines();
            extraMessage = getString(R.string.bottom_menu_filter_toast_data);
        } else {
            if (getSelectedMachineFilter() == null) {
                typeFilter.setResID(MediaTypeFilter.getFilterDrawable(mediaTypeFilter.getFileTypeFlags()));
            }
        }
        clearSelectedMediaTypes();
        viewsListener.getBottomFiltersMenu().addFilterToSelected(filter.getId(), "Sub");
        MachineFilter machineFilter = getSelectedMachineFilter();
        String selectedMediaText = "";
        // With a machine selected the toast names both, for example Photos on Phone A. Otherwise
        // it names only the media type, followed by All's extra text.
        if (machineFilter != null) {
            selectedMediaText = getString(R.string.bottom_menu_multi_selection_toast,
                    mediaTypeFilter.getName() + extraMessage,
                    machineFilter.getMachineObject().getDisplayName());
        } else {
            selectedMediaText = getString(R.string.bottom_menu_selection_toast,
                    mediaTypeFilter.getName() + extraMessage);
        }
        showToast(selectedMediaText, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        mTracker.registerActionPerformed("Bottom Filters Menu", "media_selected");
    }

    /**
     * Recomputes the check marks. typeFilter gets its first check when a machine or a non-All
     * media type is selected, and never gets its second check. For example, All alone gives no
     * check, and Videos or any machine gives one.
     */
    @Override
    public void setMainFilterChecks() {


        //Setting Media Types Filter First / Second Checks
        boolean showMediaTypes = true;
        MachineFilter machineFilter = getSelectedMachineFilter();
        boolean isAnyMachinSelected = false;
        if (machineFilter != null) {
            isAnyMachinSelected = true;
            // Reset first, then set again only for a Mobile machine. Every machine built in
            // getListDiscoverMachineData is typed Mobile, so any selected machine marks the phone
            // group.
            smartPhonesFilter.setAnyMachineSelected(false);
            MachineType machineType = machineFilter.getMachineType();
            switch (machineType) {

                case Mobile:
                    smartPhonesFilter.setAnyMachineSelected(true);
                    break;
            }
        } else {
            showMediaTypes = false;
            isAnyMachinSelected = false;
            smartPhonesFilter.setAnyMachineSelected(false);
        }
        MediaTypeFilter mediaTypeFilter = getSelectedMediaType();
        boolean isAnyMediaTypeSelected = false;
        if (mediaTypeFilter != null) {
            if (!mediaTypeFilter.getId().equals(ALL_MEDIA_ID)) {
                isAnyMediaTypeSelected = true;
            }
        }


        if (isAnyMachinSelected || isAnyMediaTypeSelected)
            showMediaTypes = true;
        if (showMediaTypes) {
            typeFilter.setShowFirstCheck(true);
            typeFilter.setShowSecondCheck(false);
        } else {
            typeFilter.setShowFirstCheck(false);
            typeFilter.setShowSecondCheck(false);
        }

        // Setting Filters with sub filters First check (mark/unmark);
        if (thingsFilter != null) {
            // The emoji main filter is checked only while a tag listing is active, and the faces
            // main filter only while a faces listing is active.
            if (mDiscoverListingManager.isTagListing()) {
                thingsFilter.setShowFirstCheck(true);
            } else {
                thingsFilter.setShowFirstCheck(false);
            }
        }

        if (facesFilter != null) {
            if (mDiscoverListingManager.getIsFacesListing()) {
                facesFilter.setShowFirstCheck(true);
            } else {
                facesFilter.setShowFirstCheck(false);
            }
        }

        // All four filters are redrawn after the flags change, so check marks and child states
        // reach the menu together.
        viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(thingsFilter, false);
        viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(facesFilter, false);
        viewsListener.getBottomFiltersMenu().updateSubFilter(smartPhonesFilter);
        viewsListener.getBottomFiltersMenu().notifyFilterDataChanged(typeFilter, false);
    }

    /**
     * Uses the sub-filter row at adapter position 0 as the origin of the reveal. The centre is its
     * horizontal middle at its top edge on screen. The radius is the screen diagonal, so the
     * circle can cover the whole screen from any point; on 1080 by 1920 it is hypot = 2202. The
     * selected emoji id goes along with the emoji list.
     */
    private void showSearchFilter(String selectedEmojies) {
        View view = viewsListener.getBottomFiltersMenu().mRecyclerSubFilters.findViewHolderForAdapterPosition(0).itemView;

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        //get view location on screen
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        int cx = viewX + (viewWidth / 2);
        int cy = viewY;

        // get the final radius for the clipping circle
        int finalRadius = (int) Math.hypot(AppUtil.getScreenWidth(mContext), AppUtil.getScreenHeight(mContext));
        SearchTagsActivity.startActivityForResult(this, SEARCH_FILTER_REQUEST, emojiFilters, cx, cy, finalRadius, selectedEmojies);
    }

    /**
     * Shows possible matches and manage faces, and hides sort and the menu item layout. Items not
     * yet created are skipped by setMenuItemVisibility.
     */
    public void showFacesMenuItemsOnly() {
        setMenuItemVisibility(possibleMatchMenuItem, true);
        setMenuItemVisibility(manageFacesMenuItem, true);
        setMenuItemVisibility(mMenuSortItem, false);
        setMenuItemVisibility(menuItemLayout, false);
    }

    public void showNormalMenuItems() {
        // Guarded by isAdded because listing callbacks may arrive after detach, when getActivity
        // and resources are unusable.
        if (isAdded()) {
            setMenuItemVisibility(possibleMatchMenuItem, false);
            setMenuItemVisibility(manageFacesMenuItem, false);
            setMenuItemVisibility(mMenuSortItem, true);
            boolean canuseSort = !AppUtil.isFreeUser(getActivity()) || getResources().getBoolean(R.bool.enable_DailyGift);
            setMenuItemVisibility(menuItemLayout, true);
        }
    }


    /**
     * Null-safe because the menu items are only cached once onCreateOptionsMenu has run.
     */
    public void setMenuItemVisibility(MenuItem item, boolean isVisibile) {
        if (item != null)
            item.setVisible(isVisibile);
    }


    /**
     * Linear membership test on the numeric type code. With the phone group's array of the Mobile
     * and Imports codes, a PC machine returns false and is left out.
     */
    private boolean checkIfValidMachine(int[] selectedType, MachineType machineType) {
        for (int type : selectedType) {
            if (type == machineType.getMachineType())
                return true;
        }
        return false;
    }

    @Override
    public void handleRefresh(boolean hasSearchQuery) {
        super.handleRefresh(hasSearchQuery);
        // A refresh closes the bottom menu and fetches cold-job status and machines again,
        // alongside the base class's listing refresh.
        viewsListener.getBottomFiltersMenu().closeMenu();
        makeAPIsRequests();


    }

    @Override
    public void handleBackPressed() {
        // Only at the navigation root is the filter icon reset and the calendar possibly shown.
        // When the listing came from devices or a filter, the calendar returns only at the first
        // Discover level, which also clears isFromDevices. Otherwise it always returns. Every back
        // press then clears selections and refreshes checks and menu items.
        if (mDiscoverListingManager.getNavigationStack().size() == 0) {
            resetFilterIcon();
            if (isFromDevices || isFilterSelected) {
                if (isInNavigationInFirstDiscover())
                {
                    ((DashboardActivity) getActivity()).showCalender();
                    isFromDevices = false;
                }
            } else
                ((DashboardActivity) getActivity()).showCalender();

        }

        clearSelectedFilters();
        setMainFilterChecks();
        showNormalMenuItems();


    }

    @Override
    public boolean onBackPressed() {
        // A visible face-name tip takes the back press. It is dismissed and the first-time flag is
        // cleared, so the tip does not come back.
        if (facesShowcaseSequence.isShowCaseVisibile()) {
            facesShowcaseSequence.dismissAllShowCases();
            SharedPrefUtil.setIsFirstTimeSelectFace(mContext, false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A tag search result is used only when both extras are present. A non-empty first tag
        // clears every selection and requests tag data for all returned tags joined by
        // arrayToCommaSeparated. The multiple-tags flag goes with them.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_FILTER_REQUEST) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("mTag") && bundle.containsKey("isMultipleTags")) {
                ArrayList<String> tagsArrayList = data.getExtras().getStringArrayList("mTag");
                boolean isMultiTags = data.getExtras().getBoolean("isMultipleTags", false);
                if (!AppUtil.isNullOrEmpty(tagsArrayList.get(0))) {
                    clearSelectedFilters();
                    mDiscoverListingManager.setEmojiTitle(tagsArrayList.get(0));
                    requestTagData(true, false, AppUtil.arrayToCommaSeparated(tagsArrayList), isMultiTags);
                }
                // A single-tag result clears the emoji selection, so the returned id below becomes
                // the only selected emoji.
                if (!isMultiTags)
                    clearSelectedEmojis();

                String selectedEmojiFilterID = bundle.getString("selectedEmojiFilterId", "");
                // The returned emoji filter id is looked up among thingsFilter's children,
                // re-selected and shown on the main filter. An empty id leaves thingsFilter with
                // no emoji shown.
                if (!AppUtil.isNullOrEmpty(selectedEmojiFilterID)) {
                    for (Filter filter : thingsFilter.getListFilters()) {
                        if (filter.getId().equals(selectedEmojiFilterID)) {
                            viewsListener.getBottomFiltersMenu().addFilterToSelected(filter.getId(), "Sub");
                            thingsFilter.setLifeEmojiObject(((EmojiFilter) filter).getLifeEmojiObject());
                            break;
                        }
                    }
                } else {
                    thingsFilter.setLifeEmojiObject(null);
                }

                // Tag results do not combine with a machine or media type, so those selections are
                // dropped and the check marks recomputed.
                clearSelectedMachines();
                clearSelectedMediaTypes();
                setMainFilterChecks();
            }
        }

        if (requestCode == possibleMatchesRequestCode && resultCode == Activity.RESULT_OK && data.getExtras().containsKey("result")) {
            boolean result = data.getExtras().getBoolean("result");
        }

        // Matches only the request code, so the services dialog opens however the about-services
        // screen was closed.
        if (requestCode == ABOUT_SERVICES_REQUEST_CODE) {
            DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
            dashboardActivity.showServicesDialog();
        }
    }

    public void resetCalenderDate() {
        // After one second, the calendar filter is cleared: the status flag is set false,
        // selectedDateFrom is reset to 0, the grid adapter's calendar mode is turned off and the
        // icon is changed. Data is then requested again for the current file type, and the filter
        // button, options menu and non-back nav icon are restored.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ((DashboardActivity) getActivity()).setCalenderFlilterStatus(false);
                selectedDateFrom = 0;
                mGridAdapter.setCalenderApplied(false);
                ((DashboardActivity) getActivity()).setCalenderFilterIcon(R.drawable.ic_unselected_calender);
                requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
                ((DashboardActivity) getActivity()).showFilter();

                setHasOptionsMenu(true);
                ((DashboardActivity) getActivity()).changeNavMenuIconToBackArrow(false);
            }
        }, 1000);

    }

    @Override
    public void onPlayVedioLocally(String path, G9DiscoverObject vedio) {
        // Builds a view intent for a local file. The MIME type comes from the item's extension:
        // "mp4" becomes ".mp4", then "mp4", then video/mp4. An unknown extension leaves the type
        // null.
        Intent newIntent = new Intent();
        newIntent.setAction(android.content.Intent.ACTION_VIEW);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl("." + vedio.getExtension());
        String type = mime.getMimeTypeFromExtension(ext);
        Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + vedio.getDisplayName());
        newIntent.setDataAndType(Uri.parse(path), type);
        // The read-permission flag lets the receiving player open the file at the given path URI.
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The plain intent is started; with no app for the video nothing opens. (Without a
        // <queries> entry, a lookup would hide the players from Android 11 on.)
        try {
            mContext.startActivity(newIntent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPlayVedioStreaming(G9DiscoverObject vedio) {
        viewsListener.openMediaPlayer(vedio);
    }

}

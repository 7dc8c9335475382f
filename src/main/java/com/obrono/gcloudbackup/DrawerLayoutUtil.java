/*
 * Builds and drives the dashboard's navigation drawer. setUp finds the DrawerLayout and
 * NavigationView in the host activity and wires the toolbar toggle. It then fills the header with
 * the main device's image and name plus the user's email, and builds the menu as a list of
 * DrawerItem rows shown by MenuAdapter. Each row view carries its DrawerItemID as a tag; a tap
 * passes that id to drawerItemClicked, which closes the drawer, runs the matching action and
 * records a tracking screen. setUp must run before drawerItemClicked, open or close is used.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import com.google.android.material.navigation.NavigationView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.Entity.DashboardTabName;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.ShowAuthorizedWebView;
import com.obrono.Utility.UserUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.Utility.gaTracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

public class DrawerLayoutUtil {
    /**
     * Dashboard activity the drawer lives in; it supplies the views, strings, page switching and
     * the tablet flag.
     */
    private DashboardContainerActivity mContext;
    /**
     * Null until setUp runs; isShown, toggle and lockDrawer check for that, while open, close and
     * drawerItemClicked do not.
     */
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    public DrawerLayoutUtil(DashboardContainerActivity context) {
        mContext = context;
    }

    /**
     * Must run before the other drawer calls. It finds the drawer views and wires an
     * ActionBarDrawerToggle so the toolbar icon opens and closes the drawer, then fills the header
     * and menu. Returns this so construction and setup can be chained.
     */
    public DrawerLayoutUtil setUp(Toolbar toolbar) {
        mDrawerLayout = (DrawerLayout) mContext.findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) mContext.findViewById(R.id.navigation_view);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(mContext, mDrawerLayout, toolbar, R.string.app_name, R.string.close);
        mDrawerLayout.setDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        setHeader();
        setMenu();

        return this;
    }

    /**
     * Identifies each menu row; the value is stored as the row view's tag and read back on click
     * to pick the action in drawerItemClicked.
     */
    public enum DrawerItemID {
        NotSet,
        View_DataOnline,
        CloudGallery,
        Restore,
        AddStorage,
        CloudMyGallery,
        RecommendedApps,
        WhatsGcloud,
        Settings,
        RateUs,
        Help,
        AOS_CLOUD_LINK,
    }

    /**
     * Data for one menu row; setters return this so a row is built in one chained expression, and
     * an empty description hides the row's second line.
     */
    private class DrawerItem {
        private DrawerItemID id = DrawerItemID.NotSet;
        private int iconResource = 0;
        private String title = "";
        private String description = "";

        public DrawerItem(DrawerItemID id) {
            this.id = id;
        }

        public DrawerItemID getId() {
            return id;
        }

        public DrawerItem setId(DrawerItemID id) {
            this.id = id;
            return this;
        }

        public int getIconResource() {
            return iconResource;
        }

        public DrawerItem setIconResource(int iconResource) {
            this.iconResource = iconResource;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public DrawerItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public DrawerItem setDescription(String description) {
            this.description = description;
            return this;
        }
    }

    /**
     * Closes the drawer first, then runs the action for the id: switching a dashboard tab on the
     * host, starting another screen or opening a web page. Every case except AOS_CLOUD_LINK
     * records a screen view with startTrack, and NotSet does nothing beyond closing. Always
     * returns true.
     */
    public boolean drawerItemClicked(DrawerItemID drawerItemID) {
        mDrawerLayout.closeDrawers();
        switch (drawerItemID) {
            case View_DataOnline:
                ShowAuthorizedWebView showAuthorizedWebView = new ShowAuthorizedWebView(mContext, false);
                showAuthorizedWebView.start();
                startTrack(R.string.ViewBackupOnline);
                break;
            case CloudGallery:
                // selectPage takes a tab index, so the DashboardTabName ordinal must match the
                // dashboard's tab order.
                mContext.selectPage(DashboardTabName.CLOUD_GALLERY.ordinal());
                startTrack(R.string.CloudGalleryCategory);
                break;
            case Restore:
                MyCloudActivity.start(mContext);
                startTrack(R.string.Restore);
                break;
            case AddStorage:
                mContext.selectPage(DashboardTabName.STORE.ordinal());
                startTrack(R.string.Dashboard_Store);
                break;
            case CloudMyGallery:
                CleanMyAndroidActivity.start(mContext);
                startTrack(R.string.CleanupAndroidClicked);
                break;
            case RecommendedApps:
                WebViewUtil.showRecomondedApps(mContext);
                startTrack(R.string.RecomonededApps);
                break;
            case WhatsGcloud:
                WhatsNewActivity.start(mContext);
                startTrack(R.string.WhatsGCloud);
                break;
            case Settings:
                SettingsActivity.start(mContext);
                startTrack(R.string.Dashboard_Settings);
                break;
            case RateUs:
                WebViewUtil.rate(mContext);
                startTrack(R.string.Settings_RateUs);
                break;
            case Help:
                WebViewUtil.showHelpPage(mContext);
                startTrack(R.string.Settings_Help);
                break;
            case AOS_CLOUD_LINK:
                WebViewUtil.show(mContext, getAOSDrawerURL());
                break;
        }

        return true;
    }

    public void setHeader() {
        // All three views are looked up in the NavigationView's first header view.
        RoundedImageView mImgDevice = (RoundedImageView) mNavigationView.getHeaderView(0).findViewById(R.id.img_device_image);
        TextView mTvDeviceName = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.tv_device_name_drawer);
        TextView mTvUserEmail = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.tv_user_email);

        // Each try block stands alone, so a failed image load does not stop the name and email
        // from being set. A null deviceInfo ends up in the image catch block and leaves the name unset.
        DeviceInfo deviceInfo = DeviceInfoUtil.getMainDevice(mContext);
        try {
            DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(R.drawable.device_icon_logo);
            ImageLoaderUtil.setImage(mContext, mImgDevice, deviceInfo.getDeviceThumbLarge(mContext), options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (deviceInfo != null)
                mTvDeviceName.setText(deviceInfo.getDeviceName());
            String userEmail = UserUtil.getEmail(mContext);
            // A missing or empty stored email falls back to the account email.
            if (userEmail == null || userEmail.isEmpty()) {
                userEmail = UserUtil.getAccountEmail(mContext);
            }
            mTvUserEmail.setText(userEmail);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows appear in the order they are added to arItems, and the adapter keeps this list for as
     * long as it lives.
     */
    private void setMenu() {
        RecyclerView rv_navigationview_menu = (RecyclerView) mContext.findViewById(R.id.rv_navigationview_menu);
        ArrayList<DrawerItem> arItems = new ArrayList<>();
        arItems.add(new DrawerItem(DrawerItemID.View_DataOnline).setIconResource(R.drawable.ic_language_black_24dp).setTitle(mContext.getString(R.string.online_backup_view_title)).setDescription(mContext.getString(R.string.drawer_onlineData_desc)));
        arItems.add(new DrawerItem(DrawerItemID.CloudGallery).setIconResource(R.drawable.ic_photo_library_black_24dp).setTitle(mContext.getString(R.string.cloud_gallery_title)));
        arItems.add(new DrawerItem(DrawerItemID.Restore).setIconResource(R.drawable.ic_cloud_download_grey_700_24dp).setTitle(mContext.getString(R.string.general_restore)));

        // The two literals differ, so the first clause is always true and the status-code clause
        // is never evaluated. The Add storage row therefore depends only on whether the stored
        // licenseKey is null or empty.
        if (!"gcloudbackup".equals("aoscloud")
                || "gcloudbackup".equals("aoscloud") && G9SharedPreferences.getInstance(mContext).getPreferences("AOS_STATUS_CODE", 1024) != 1056) {
            if (GSUtilities.isNullOrEmpty(G9SharedPreferences.getInstance(mContext).getPreferences("licenseKey", ""))) {
                arItems.add(new DrawerItem(DrawerItemID.AddStorage).setIconResource(R.drawable.ic_local_grocery_store_grey_600_24dp).setTitle(mContext.getString(R.string.add_storage_title)));
            }
        }

        arItems.add(new DrawerItem(DrawerItemID.CloudMyGallery).setIconResource(R.drawable.ic_photo_album_black_24dp).setTitle(mContext.getString(R.string.settings_cleanup_my_android_title)));

        // For the same reason the recommended-apps row is always added, and the AOS_CLOUD_LINK row
        // below is never added.
        if (!"gcloudbackup".equals("aoscloud"))
            arItems.add(new DrawerItem(DrawerItemID.RecommendedApps).setIconResource(R.drawable.ic_thumb_up_grey_700_48dp).setTitle(mContext.getString(R.string.menu_item_recomonded_app)));
        arItems.add(new DrawerItem(DrawerItemID.WhatsGcloud).setIconResource(R.drawable.ic_info_outline_black_24dp).setTitle(mContext.getString(R.string.whatsGCloudGeneral)));
        arItems.add(new DrawerItem(DrawerItemID.Settings).setIconResource(R.drawable.ic_settings_black_24dp).setTitle(mContext.getString(R.string.settings_title)));
        arItems.add(new DrawerItem(DrawerItemID.RateUs).setIconResource(R.drawable.ic_play_install_black_24dp).setTitle(mContext.getString(R.string.setting_RateUs_title)));
        arItems.add(new DrawerItem(DrawerItemID.Help).setIconResource(R.drawable.ic_help_grey_600_24dp).setTitle(mContext.getString(R.string.help_title)));
        if ("gcloudbackup".equals("aoscloud"))
            arItems.add(new DrawerItem(DrawerItemID.AOS_CLOUD_LINK).setIconResource(R.drawable.ic_aos_logo_gray).setTitle(mContext.getString(R.string.aos_cloud_menu_name)));

        // setMenu runs only from setUp, so one adapter and list are built per setUp call.
        MenuAdapter menuAdapter = new MenuAdapter(mContext, arItems);
        rv_navigationview_menu.setAdapter(menuAdapter);
        rv_navigationview_menu.setLayoutManager(new LinearLayoutManager(mContext));
    }

    public boolean isShown() {
        // Before setUp the drawer counts as closed.
        return mDrawerLayout == null ? false : mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void toggle() {
        // Does nothing before setUp or on a tablet.
        if (mDrawerLayout == null||mContext.bIsTablet)
            return;
        if (isShown()) {
            close();
        } else {
            open();
        }
    }

    public void close() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void open() {
        // Opening also reloads the header, so the device image, name and email reflect current
        // values each time the drawer is shown.
        mDrawerLayout.openDrawer(Gravity.LEFT);
        setHeader();
    }

    public void lockDrawer(boolean locked) {
        // Like toggle, ignored before setUp and on tablets.
        if (mDrawerLayout == null || mContext.bIsTablet)
            return;

        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops the user from swiping it open;
        // unlocking restores normal opening.
        mDrawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void startTrack(String Name) {
        // A new tracker is created on every call and records a screen view under the given name.
        gaTracker tracker = new gaTracker(mContext);
        tracker.StartScreen(Name);
    }

    public void startTrack(int resId) {
        // Resolves the string resource and tracks under its text.
        startTrack(mContext.getString(resId));
    }

    /**
     * Renders the drawer rows from the DrawerItem list; a tap on any row goes back to
     * drawerItemClicked on the outer instance.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<DrawerItem> arItems;


        public MenuAdapter(Context context, ArrayList<DrawerItem> arItems) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            this.arItems = arItems;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(mInflater.inflate(R.layout.drawer_menu_row, parent, false));
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            DrawerItem item = arItems.get(position);
            holder.icon.setImageResource(item.getIconResource());
            holder.tvTitle.setText(item.getTitle());

            // Visibility is set in both branches because rows are recycled: a row that showed a
            // description must be hidden again when it is bound to an item without one.
            if (!GSUtilities.isNullOrEmpty(item.getDescription())) {
                holder.tvDescription.setVisibility(View.VISIBLE);
                holder.tvDescription.setText(item.getDescription());
            } else {
                holder.tvDescription.setVisibility(View.GONE);
            }

            // MenuViewHolder.onClick reads this tag, so binding must set it for every position.
            holder.itemView.setTag(item.getId());
        }

        @Override
        public int getItemCount() {
            return arItems.size();
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected ImageView icon;
            protected TextView tvTitle;
            protected TextView tvDescription;

            public MenuViewHolder(View root) {
                super(root);
                icon = (ImageView) root.findViewById(R.id.iv_drawer_item_icon);
                tvTitle = (TextView) root.findViewById(R.id.tv_drawer_item_title);
                tvDescription = (TextView) root.findViewById(R.id.tv_drawer_item_description);
                root.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // onBindViewHolder sets the tag, so any bound row carries its DrawerItemID here.
                DrawerItemID drawerItemID = (DrawerItemID) v.getTag();
                drawerItemClicked(drawerItemID);
            }
        }
    }

    /**
     * Maps the stored status code, 1024 when none is stored, to a portal page. 1024 and 1056 each
     * have a fixed page, 1057 picks between two pages depending on whether a license key is
     * stored, and any other code leaves url as initialised.
     */
    private String getAOSDrawerURL() {
        String url = "";
        int statusCode = G9SharedPreferences.getInstance(mContext).getPreferences("AOS_STATUS_CODE", 1024);
        switch (statusCode) {
            case 1056:
                url = "https://portal.partner.example/information/li/";
                break;
            case 1057:
                String licenseKey = G9SharedPreferences.getInstance(mContext).getPreferences("licenseKey", "");
                if (GSUtilities.isNullOrEmpty(licenseKey))
                    url = "https://portal.partner.example/information/di/";
                else
                    url = "https://portal.partner.example/information/ex/";
                break;
            case 1024:
                url = "https://portal.partner.example/information/di/";
                break;
        }
        return url;
    }

}

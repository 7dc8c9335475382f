/*
 * Displays a swipeable full-screen pager over a list of backed-up files taken from the static
 * GSUtilities.TempList, with one ImageViewerFrag per page loading that file's large thumbnail URL.
 * onCreate reads the intent first, then builds the image loader and attaches the adapter at the
 * requested index. Each page change stores the new mCurrentPosition and rebuilds the options menu,
 * whose actions (highlight, delete, rotate, download, print, details, share) act on the file at
 * that index. A successful delete rebuilds the adapter around the shortened list and marks the
 * screen to return RESULT_OK to its caller.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.print.PrintHelper;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.ShareActionProvider;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.obrono.AsyncTasks.OnDeleteCompletedListener;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.DownloadService;
import com.obrono.UI.Dialog.ConfirmDeleteMyCloudDialog;
import com.obrono.UI.Dialog.ImageInfoDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.FavoriteUtil;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.IntentUtils;
import com.lantemex.DiscCacheUtil;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

public class ImageViewerFragActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private uk.co.senab.photoview.ViewPager viewPager;
    private GestureDetector gestureDetector;
    private boolean isShown = true;
    public DisplayImageOptions options;
    public ImageLoader mImageLoader;
    private ShareActionProvider mShareActionProvider;
    /**
     * Index into mFileInfoList of the page on screen; it is set from the intent, by onPageSelected
     * and after a deletion, and every menu action reads it.
     */
    public int mCurrentPosition;
    private MyPagerFragAdapter adapter;
    /**
     * Taken over from GSUtilities.TempList, which is then cleared, and shortened in place when a
     * file is deleted.
     */
    private ArrayList<FileInfo> mFileInfoList;
    /**
     * Reassigned only in onCreateOptionsMenu, so it matches mCurrentPosition only after the menu
     * has been rebuilt.
     */
    private FileInfo mCurrentFileInfo;
    private String sDeviceID;
    private MenuItem mHighlightMenuItem;
    private MenuItem mGeneralPrintItem;
    private MenuItem mShareItem;
    private MenuItem mRotateLeftItem;
    private MenuItem mRotateRightItem;
    private DataBaseHandler oDBHandler;
    private File fimageFile;
    private ImageInfoDialog mImageInfoDialog;
    /**
     * Set after a successful delete so that the back press reports RESULT_OK.
     */
    private boolean someFileDeleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_pager);
        setUpToolbar();
        setBackForToolbar();
        viewPager = findViewById(R.id.viewPager);
        gestureDetector = new GestureDetector(this, new GestureListener());
        // Must come before getmImageLoader, which looks up user info by the sDeviceID read here;
        // finish() inside it does not stop the rest of onCreate.
        vGetIntentData(getIntent());
        getOptions();
        getmImageLoader();
        initViewPager(mCurrentPosition);
        oDBHandler = new DataBaseHandler(mContext);
        // The connection opened here is what the highlight toggle writes through.
        oDBHandler.openDBConnection();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events arrive only while the screen is in
        // the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }


    private void initViewPager(int pos) {
        viewPager.setPageMargin(mUtility.convertValue(30));
        // Keeps two pages alive on each side of the current one, so frags holds at most five
        // fragments at a time.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        try {
            adapter = new MyPagerFragAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(pos, false);
        } catch (Exception e) {
            finish();
        }
    }


    private void vGetIntentData(Intent intent) {

        // Closes the screen when no list was handed over or the intent has no extras; the fields
        // below then stay unset.
        if ((GSUtilities.TempList == null || GSUtilities.TempList.isEmpty()) || intent.getExtras() == null) {
            finish();
        } else {
            sDeviceID = intent.getStringExtra("DeviceID");
            mCurrentPosition = intent.getIntExtra("pos", 0);
            mFileInfoList = GSUtilities.TempList;
            // Clearing the shared list means it is consumed once, so a later recreation of this
            // activity finds it null and finishes at once.
            GSUtilities.TempList = null;
            String title = null;
            // The flavor check picks between the raw title and one with its first letter
            // capitalized.
            if (GSUtilities.isAOSFlavor()) {
                title = intent.getStringExtra("title");
            } else {
                title = GSUtilities.capitalizeFirstLetter(intent.getStringExtra("title"));
            }
            setToolbarTitle(title);
        }

    }

    /**
     * Fragments the adapter has created and not yet destroyed; rotateImage searches it for the
     * visible page.
     */
    private ArrayList<ImageViewerFrag> frags = new ArrayList<ImageViewerFrag>();

    private class MyPagerFragAdapter extends FragmentStatePagerAdapter {
        public MyPagerFragAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            ImageViewerFrag fragment = new ImageViewerFrag();
            Bundle b = new Bundle();
            b.putInt("pos", pos);
            // Swaps the small thumbnail type for the large one, e.g. "...&type=s" becomes
            // "...&type=l"; URLs without a DeviceID parameter are then completed by
            // getThumbFullUrl from the file's info.
            String url = mFileInfoList.get(pos).getThumbURL().replace("type=s", "type=l");
            if (!url.contains("DeviceID")) {
                url = GSUtilities.getThumbFullUrl(url, mFileInfoList.get(pos));
            }
            b.putString("ImgUrl", url);
            fragment.setArguments(b);
            frags.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return mFileInfoList == null ? 0 : mFileInfoList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the fragment here keeps frags in step with the pages that still exist.
            frags.remove(object);
            super.destroyItem(container, position, object);
        }
    }


    public DisplayImageOptions getOptions() {
        // Built once: disk caching on, memory caching off, and ALPHA_8 bitmaps, which keep a
        // single alpha byte per pixel.
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.ALPHA_8).build();
        }

        return options;
    }

    public ImageLoader getmImageLoader() {
        if (mImageLoader == null) {
            // Created once, tied to the user of sDeviceID, so sDeviceID must already be set when
            // this first runs.
            UserInfo oUserInfo = UserUtil.getUserInfo(mContext, sDeviceID);
            mImageLoader = mUtility.getImageLoader(oUserInfo);
        }
        return mImageLoader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu, which is how the menu follows the current
        // page.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        MenuItem menuShare = menu.findItem(R.id.shareAction);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuShare);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuShare);
        mShareItem = menu.findItem(R.id.shareAction);
        mRotateLeftItem = menu.findItem(R.id.general_rotate_left);
        mRotateRightItem = menu.findItem(R.id.general_rotate_right);
        mGeneralPrintItem = menu.findItem(R.id.general_print);
        // Share, rotate and print start hidden and are shown by setShareIntent only once a share
        // intent exists.
        mShareItem.setVisible(false);
        mRotateLeftItem.setVisible(false);
        mRotateRightItem.setVisible(false);
        mGeneralPrintItem.setVisible(false);
        mCurrentFileInfo = mFileInfoList.get(mCurrentPosition);
        mCurrentFileInfo.setThumbLargeURL();
        setShareIntent(mCurrentPosition);
        // Print is dropped on systems without print support, and videos also lose both rotate
        // actions.
        if (!PrintHelper.systemSupportsPrint()) {
            menu.removeItem(R.id.general_print);
        }
        if (mCurrentFileInfo.isVideo()) {
            menu.removeItem(R.id.general_print);
            menu.removeItem(R.id.general_rotate_left);
            menu.removeItem(R.id.general_rotate_right);
        }


        // Only the main device gets the highlight action and its icon.
        if (!isMainDevice()) {
            menu.removeItem(R.id.highlight);

            return super.onCreateOptionsMenu(menu);
        }

        mHighlightMenuItem = menu.findItem(R.id.highlight);
        boolean bIsHightlighted = mCurrentFileInfo.isHighlited();
        int resImage = FavoriteUtil.getResImage(bIsHightlighted);
        mHighlightMenuItem.setIcon(resImage);

        return super.onCreateOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.highlight:

                // Toggle the highlight state
                final boolean bIsHighlighted = !mCurrentFileInfo.isHighlited();

                // Set the highlight icon
                final int resImgHighlighted = bIsHighlighted ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_outline_white_24dp;
                // The toggled flag is written both to the in-memory file entry and to the database
                // as 1 or 0.
                mCurrentFileInfo.setIsHighlited(bIsHighlighted);
                mHighlightMenuItem.setIcon(resImgHighlighted);

                oDBHandler.vUpdateHighlitedFile(mCurrentFileInfo, bIsHighlighted ? 1 : 0);
                break;

            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.general_rotate_left:
                rotateImage(false);
                break;
            case R.id.general_rotate_right:
                rotateImage(true);
                break;
            case R.id.download:
                restore();
                break;
            case R.id.general_print:
                printImg();
                break;
            case R.id.general_details:
                showImageInfo();
                break;
        }

        // Every case, handled or not, still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public void showDeleteDialog() {
        final ArrayList<FileInfo> deletePendingFiles = new ArrayList<FileInfo>();
        // The dialog is given a clone, and the pager is changed only when it reports Success.
        FileInfo oFileInfo = mFileInfoList.get(mCurrentPosition).clone();
        deletePendingFiles.add(oFileInfo);
        ConfirmDeleteMyCloudDialog.showInstance(mContext,
                sDeviceID, deletePendingFiles, new OnDeleteCompletedListener() {
                    @Override
                    public void OnDeleteComplete(Enumeration.DeleteFilesError errorCode) {
                        if (errorCode == Enumeration.DeleteFilesError.Success) {
                            removePhotoFromPager();
                            someFileDeleted = true;
                        }
                    }
                });
    }


    private void removePhotoFromPager() {
        // Chooses the page to show next: with 5 files and index 4 deleted, nextPos 5 equals the
        // size, so index 3 is shown; deleting index 2 keeps index 2, which now holds the following
        // file.
        final int nextPos = mCurrentPosition + 1;
        if (mFileInfoList.size() == 1) {
            (getParent() == null ? this : getParent()).setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            final int changePage = (nextPos == mFileInfoList.size()) ? mCurrentPosition - 1 : mCurrentPosition;
            try {
                mFileInfoList.remove(mCurrentPosition);
                mCurrentPosition = changePage;
                // A fresh adapter is set rather than notifying the old one, so every page is
                // recreated from the shortened list.
                adapter = new MyPagerFragAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(mCurrentPosition, false);
                invalidateOptionsMenu();
                // The icon follows the highlight flag of the file now at mCurrentPosition.
                boolean bIsHightlighted = bIsHightlighted();
                if (!bIsHightlighted) {
                    mHighlightMenuItem.setIcon(R.drawable.highlight_unselected_gray);
                } else {
                    mHighlightMenuItem.setIcon(R.drawable.highlight_selected);
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }


    }

    private void restore() {
        FileInfo ofile = mFileInfoList.get(mCurrentPosition);
        ArrayList<FileInfo> filesToRestore = new ArrayList<>();
        filesToRestore.add(ofile);
        // The chosen file is saved as the restore list before the dialog asks where the download
        // should go.
        mContext.mDataStorage.vWriteRestoreList(filesToRestore);
        ShowDialogWhereDownload();

    }

    private void ShowDialogWhereDownload() {

        final Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("DEVICE_ID", sDeviceID);
        // The positive button starts DownloadService with WHERE set to DOWNLOADS and the negative
        // button with ORIGINAL; both pass DEVICE_ID.
        MaterialDialog materialDialog = MaterialDialog.newInstance(mContext).setTitle(R.string.where_download_title).setMessage(R.string.where_download_msg).setPositiveAction(R.string.where_download_positive).setNegativeAction(R.string.where_download_negative).setCancelable(true).build().setCallBack(new MaterialDialog.MaterialDialogCallBack() {
            @Override
            public void onPositiveActionClicked() {
                intent.putExtra("WHERE", "DOWNLOADS");
                // From Android O on, a service started this way must go through
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    mContext.startForegroundService(intent);
                } else {

                    mContext.startService(intent);
                }
            }

            @Override
            public void onNegativeActionClicked() {
                intent.putExtra("WHERE", "ORIGINAL");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    mContext.startForegroundService(intent);
                } else {

                    mContext.startService(intent);
                }
            }
        });

        materialDialog.show();
    }

    private boolean bIsHightlighted() {

        // Reports false when no list is present.
        boolean bIsHightlighted = false;
        if (mFileInfoList != null) {
            FileInfo oFileInfo = mFileInfoList.get(mCurrentPosition);
            bIsHightlighted = oFileInfo.getIsHighlited();
        }

        return bIsHightlighted;
    }


    private void showImageInfo() {
        // Dismisses any earlier details dialog so only one stays open.
        if (mImageInfoDialog != null) {
            mImageInfoDialog.dismiss();
        }
        mImageInfoDialog = ImageInfoDialog.newInstance(mContext).setFileInfo(mCurrentFileInfo).build();
        mImageInfoDialog.show();
    }

    private void rotateImage(boolean isRight) {
        for (ImageViewerFrag fragment : frags) {
            // Only the fragment that is both visible and marked as user-visible is rotated;
            // offscreen neighbours are skipped.
            if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()) {
                fragment.rotateImage(isRight);
            }
        }
    }

    private void printImg() {
        try {
            // The image is printed from the file already held in the loader's disk cache, found by
            // the same large-thumbnail URL the pages use.
            String vImageURL = GSUtilities.getThumbFullUrl(mCurrentFileInfo.getThumbURL().replace("type=s", "type=l"), mFileInfoList.get(mCurrentPosition));
            Uri imgUri = Uri.fromFile(DiscCacheUtil.findInCache(vImageURL, mImageLoader.getDiscCache()));
            String sFileName = mCurrentFileInfo.getFileName();
            // Strips the extension, e.g. "beach.jpg" becomes "beach"; a name with no dot makes
            // substring throw, which ends in the toast below.
            sFileName = sFileName.substring(0, sFileName.lastIndexOf("."));
            PrintHelper oPrintHelper = new PrintHelper(this);
            // Fit mode scales the whole image onto the page.
            oPrintHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            oPrintHelper.printBitmap(sFileName, imgUri);
        } catch (Exception ex) {
            ToastUtil.show(mContext, "Can't print image");
        }
    }

    /**
     * Acts only when pos is still the current page and the share provider exists; a null intent
     * leaves share, rotate and print hidden.
     */
    public synchronized void setShareIntent(int pos) {
        if (mCurrentPosition == pos && mShareActionProvider != null) {
            Intent intent;
            intent = IntentUtils.getShareIntent(mContext, mCurrentFileInfo, mImageLoader);
            if (intent != null) {
                mShareItem.setVisible(true);
                mRotateLeftItem.setVisible(true);
                mRotateRightItem.setVisible(true);
                mGeneralPrintItem.setVisible(true);
                mShareActionProvider.setShareIntent(intent);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector, whose single-tap callback calls showHideActionBar.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    @SuppressLint("NewApi")
    public void onPageSelected(int pos) {
        // Storing the index before rebuilding the menu lets onCreateOptionsMenu pick up the new
        // file.
        mCurrentPosition = pos;
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            showHideActionBar();
            return true;
        }
    }

    private void showHideActionBar() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 200 ms after the change, a one-pixel fake drag forward and back leaves the pager on the
        // same item while making it scroll and redraw; any exception from the drag is ignored.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    viewPager.beginFakeDrag();
                    viewPager.fakeDragBy(1.0f);
                    viewPager.fakeDragBy(-1.0f);
                    viewPager.endFakeDrag();
                } catch (Exception e) {
                }
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        // Clears the shared list and stops the image loader before the activity goes away.
        GSUtilities.TempList = null;
        mUtility.stopImageLoader();
        System.gc();
        super.onDestroy();
    }

    private boolean isMainDevice() {
        return DeviceInfoUtil.isMainDevice(mContext);
    }

    @Override
    public void onBackPressed() {
        // After a delete, RESULT_OK goes to the parent activity when there is one, otherwise to
        // this one.
        if (someFileDeleted) {
            Intent data = new Intent();
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, data);
            } else {
                getParent().setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
        super.onBackPressed();

    }

}

/*
 * Hosts the restore listing fragment and, above it, a full-screen image pager opened from a tapped
 * thumbnail. Both go into the same container, and only the pager is placed on the back stack. Back
 * presses go first to the pager, then to the listing fragment, and only then to the default
 * handling. The activity also exposes the listing's recycler view, toolbar, thumbnail and file
 * list to other components. It clears static listing state when destroyed and, after the restore
 * progress screen returns, hands the default SMS role back when this app holds it.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Telephony;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.InterstitialAds;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.fragments.FullViewPagerFragment;
import com.obrono.intelli.fragments.RestoreFragment;
import com.obrono.intelli.managers.RestoreListingManager;
import com.obrono.intelli.utility.AppUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class RestoreActivity extends BaseFragmentActivity {

    private RestoreFragment restoreFragment;
    FullViewPagerFragment mFullViewFrag;
    public View mThumb;
    private Toolbar mToolbar;
    private boolean exitAnimationCalled = false;
    /**
     * Cleared while the pager handles a back press and set again when the pager is removed, so
     * repeated back presses during the pager's exit are ignored.
     */
    private boolean isFullViewBackPressEnabled = true;
    private boolean fromColdJobScreen = false;
    /**
     * Job id forwarded to the listing fragment; 0 when the extra is absent.
     */
    private long jobID=0;
    Disposable disposable;
    String mAdUnitId;
    InterstitialAds ads = new InterstitialAds();
    FrameLayout frameLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);

        fromColdJobScreen = getIntent().getBooleanExtra("isFromColdScreen", false);
        jobID = getIntent().getLongExtra("job_id", 0);
        // On recreation the top back stack entry (the pager, if it was open) is popped at once
        // instead of kept. restoreFragment stays null in that case, so the methods that null-check
        // it skip their work.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (restoreFragment == null) {
            restoreFragment = new RestoreFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("isFromColdScreen", fromColdJobScreen);
            arguments.putLong("job_id", jobID);
            restoreFragment.setArguments(arguments);
            replaceFragment(restoreFragment, false, false);
        }
        addToolbar(R.id.toolbar, true);
        setTitle(getString(R.string.general_restore));
        mToolbar = ((Toolbar) findViewById(R.id.toolbar));
        frameLayout=findViewById(R.id.Layout_ad);


    }

    public void showAd() {
        ads.showAd(this);
    }


    public RecyclerView getRecyclerView() {
        return restoreFragment.mRestoreRecyclerView;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public View getCurrentThumbView() {
        return mThumb;
    }

    /**
     * Keeps the tapped thumbnail for getCurrentThumbView. It then adds the pager with the selected
     * index and puts it on the back stack under its class name.
     */
    public void displayFullViewImage(View thumb, int currentIndex) {
        mThumb = thumb;
        mFullViewFrag = new FullViewPagerFragment();
        Bundle b = new Bundle();
        b.putInt("selectedIndex", currentIndex);
        mFullViewFrag.setArguments(b);
        replaceFragment(mFullViewFrag, true, false);
    }

    public void updateRecyclerSelectedPosition(int index) {
        if (restoreFragment != null)
            restoreFragment.updateAdapterPosition(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.restore_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Adds rather than replaces, so the new fragment sits above whatever is already in the
     * container. The class name serves as both the tag and the back stack name.
     */
    private void replaceFragment(BaseFragment fragment, boolean addToBackStack, boolean addAnimation) {
        final FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.restore_activity_container, fragment, fragment.getClass().getName());
        if (addAnimation) fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();

    }

    /**
     * Returns an empty list, never null, when there is no listing fragment.
     */
    public ArrayList<G9RestoreObject> getfilesList() {
        ArrayList<G9RestoreObject> result = new ArrayList<G9RestoreObject>();
        if (restoreFragment != null)
            result = restoreFragment.getFilesList();
        return result;
    }

    @Override
    public void onBackPressed() {
        if (!isFullViewBackPressEnabled) return;
        if (mFullViewFrag != null) {
            isFullViewBackPressEnabled = false;
            mFullViewFrag.handleBackPressed();
        } else if (restoreFragment != null) {
            // The listing fragment returns true when it has consumed the press; otherwise default
            // back handling runs.
            if (!restoreFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including configuration changes, so the static listing state is
        // reset then as well.
        RestoreListingManager.nullStatics();
        super.onDestroy();
    }

    /**
     * Resets the title, removes the pager in one transaction and pops its back stack entry.
     * Clearing the field and re-enabling back handling lets the next back press reach the listing
     * fragment.
     */
    public void removeFullViewPagerFragment() {
        setTitle(getString(R.string.general_restore));
        if (mFullViewFrag != null) {

            final FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
            fragmentTransaction.remove(mFullViewFrag);
            fragmentTransaction.commit();
            oFragmentManager.popBackStack();

            mFullViewFrag = null;
            isFullViewBackPressEnabled = true;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the code the restore progress screen declares. The SMS role is handed
        // back only on devices with an IMEI and only while this app is the default SMS package.
        if (requestCode == RestoreProgressActivity.RequestCode) {

            // The default SMS package can be null when no SMS app is set
            if (AppUtil.bDeviceHasIMEICode(mContext) && AppUtil.getCurrentAppPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
                AppUtil.ReturnDefaultSMSApp(mContext);
            }

        }


    }
}

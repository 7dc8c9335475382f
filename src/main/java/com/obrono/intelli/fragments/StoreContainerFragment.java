/*
 * Hosts the store screen: a child fragment container that starts with the store page and can stack
 * the plan-frequency page on top, plus a bottom action button whose click goes to whichever child
 * is on top. Children call back through StoreContainerListener, which this class implements to
 * open the frequency page, restyle or enable the button, expose the shared cancel list and busy
 * flag, and finish a purchase. After a successful buy it either reopens the initial wizard or pops
 * back to the store page and brings the dashboard activity forward, depending on the stored
 * registration status.
 */
package com.obrono.intelli.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.StoreContainerListener;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.widget.Button;

import java.util.ArrayList;

public class StoreContainerFragment extends BaseFragment implements StoreContainerListener, View.OnClickListener {


    /**
     * Bottom action button shared by every child page; its label and colour change with the page
     * on top.
     */
    @BindView(R.id.store_bottom_btn)
    Button btnGeneralStore;

    @BindView(R.id.store_bottom_btn_layout)
    LinearLayout btnGeneralStoreLayout;



    /**
     * Stays null if the host activity does not implement the listener, because onAttach only logs
     * the cast failure.
     */
    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;
    /**
     * Both child pages are created once in onCreate and kept for the life of this retained
     * fragment, so the same instances are reused each time they are shown.
     */
    private StoreFragment storeFragment;
    StorePlanFrequencyFragment mStorePlanFrequencyFragment;

    /**
     * Returned by reference through the listener, so children see and change this same list.
     */
    private ArrayList<String> subscriptionPurchasesToCancel = new ArrayList<>();

    /**
     * Polled by the frequency page on a background thread before it starts a purchase; a buy waits
     * while this is true.
     */
    private boolean checkingSubscription=false;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Drops the saved child-fragment state before super.onCreate, so the child manager does
        // not recreate old children; fresh instances are built just below instead.
        if (savedInstanceState != null && savedInstanceState.get("android:support:fragments") != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the child fragment fields survive
        // rotation.
        setRetainInstance(true);
        storeFragment = new StoreFragment();
        mStorePlanFrequencyFragment = new StorePlanFrequencyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.store_container_fragment, container, false);
        ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // The store page is added to the back stack too, so with only the store page showing the
        // back stack count is 1, which onBackPressed relies on.
        replaceFragment(storeFragment, true);
        // The frequency page gets its listener here as well, before it is ever shown, because it
        // is added later by onReplaceToPlanFrequencyFragment.
        storeFragment.setStoreContainerListener(this);
        mStorePlanFrequencyFragment.setStoreContainerListener(this);

        checkPurchasedItems();


        // In the cloud flavor the button is hidden and gets no click listener, so onClick is never
        // reached.
        if (AppUtil.aosCloudFlavor()) {
            btnGeneralStore.setVisibility(View.GONE);
        } else {
            btnGeneralStore.setOnClickListener(this);
            handleCoordinatorLayoutBehaviorForView(btnGeneralStoreLayout);
        }



    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding is reset to zero first so the coordinator-layout helper applies its handling
        // from a clean starting point after the configuration change.
        btnGeneralStoreLayout.setPadding(0, 0, 0, 0);
        handleCoordinatorLayoutBehaviorForView(btnGeneralStoreLayout);
    }

    @Override
    public boolean onBackPressed() {
        // Count 1 means only the store page is present; popping it would leave the container
        // empty, so that case falls through to super. Example: store plus frequency page gives 2,
        // so the frequency page is popped and the button goes back to the store look.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            setStorebtnApperance(storeFragment);

            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Add a fragment to the container on top of the current one
     *
     * @param fragment        Fragment to be shown
     * @param addToBackstack  set true if fragment to be added to backstack
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackstack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses add rather than replace, so the earlier page stays in the container underneath and
        // keeps its state; the class name serves as both tag and back-stack name.
        transaction.add(R.id.fragmentContainer, fragment, fragment.getClass().getName());
        if (addToBackstack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();

        mTracker.registerScreen("Store Screen");
        // The page on top must be both a BaseFragment and an onGeneralButtonClick, or one of these
        // casts throws ClassCastException.
        BaseFragment currentFragment = (BaseFragment) getCurrentFragment();
        currentFragment.OnUpdateView();
        try {
            // Guarded because viewsListener may be null or may return no menu; the exception is
            // only logged.
            viewsListener.getBottomFiltersMenu().setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        viewsListener.setToolbarHomeAsBack(false);
        getActivity().setTitle("");
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();

        // Only when a BaseStoreFragment is on top is the removal passed down, and it always goes
        // to the stored store page instance.
        onGeneralButtonClick currentFragment = getCurrentFragment();
        if (currentFragment instanceof BaseStoreFragment) {
            storeFragment.OnViewRemoved();
        }
    }

    @Override
    public boolean checkingSubscription()
    {
        return checkingSubscription;
    }



    /**
     * Frequency page gives a buy-now label on dark red; a BaseStoreFragment gives the proceed
     * label on the accent colour; any other type leaves the button unchanged.
     */
    public void setStorebtnApperance(Fragment fragment) {
        if (fragment instanceof StorePlanFrequencyFragment) {
            btnGeneralStore.setText(getString(R.string.buy_now_btn));
            btnGeneralStore.setBackgroundColor(getResources().getColor(R.color.holo_red_dark));
        } else if (fragment instanceof BaseStoreFragment) {
            btnGeneralStore.setText(getString(R.string.store_proceed_btn));
            btnGeneralStore.setBackgroundColor(AppResUtil.getAccentColor(mContext));
        }
    }

    @Override
    public ArrayList<String> subscriptionPurchasesToCancel() {
        return subscriptionPurchasesToCancel;
    }

    @Override
    public void onBuyDoneSuccessfully() {

        // Any status other than these two does nothing after a successful buy.
        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.StillAtInitialWizard) {

            // CLEAR_TOP closes the activities above an existing wizard instance in the task and
            // returns to it.
            startActivity(new Intent(mContext, InitialWizardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        } else if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {

            // Flag read elsewhere so the dashboard reloads after the purchase.
            SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
            // Pops the frequency page so the store page is on top when the user comes back to this
            // screen.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                onBackPressed();
            }
           Intent dashboardIntent = new Intent(mContext, DashboardActivity.class);
            dashboardIntent.putExtra("selected_tab_name", DashboardFragment.class.getSimpleName());
            // Brings an existing dashboard activity to the front instead of stacking a new copy,
            // and passes the tab to select.
            dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(dashboardIntent);
        }
    }

    @Override
    public void setStoreButtonEnabled(boolean enabled, int color) {
        // Called by child pages, for example to grey the button out while no valid choice is made.
        btnGeneralStore.setEnabled(enabled);
        btnGeneralStore.setBackgroundColor(color);
    }

    /**
     * store button OnClick
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.store_bottom_btn:
                // Every page placed in the container must implement onGeneralButtonClick, since
                // the click goes to the page on top.
                getCurrentFragment().onGeneralButtonClick();
                break;
        }
    }

    /**
     * Contract for child pages that react to the shared bottom button.
     */
    public interface onGeneralButtonClick {
        void onGeneralButtonClick();
    }

    /**
     * get current fragment based on fragment container id "fragmentContainer"
     * @return current fragment
     */
    public onGeneralButtonClick getCurrentFragment() {
        // findFragmentById returns the most recently added fragment in the container, which is the
        // page on top because pages are stacked with add.
        return (onGeneralButtonClick) getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Override
    public void onReplaceToPlanFrequencyFragment(Bundle bundle) {
        // A null bundle keeps the arguments from the previous visit, since the same fragment
        // instance is reused.
        if (bundle != null)
            mStorePlanFrequencyFragment.setArguments(bundle);
        replaceFragment(mStorePlanFrequencyFragment, true);
        setStorebtnApperance(mStorePlanFrequencyFragment);

    }

    private void checkPurchasedItems()
    {
    }


}

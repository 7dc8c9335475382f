/*
 * Lists store plans in a RecyclerView and drives the container's proceed button from the current
 * selection. Selecting a plan row enables the button in the accent colour, and having no plan
 * selected greys it out. While the store view is shown, a receiver for the "SKUDetails" broadcast
 * is registered. It hides the waiting dialog and refreshes the adapter once product details
 * arrive. A proceed press from the container passes the selected plan on in a Bundle.
 */
package com.obrono.intelli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.EarnFreeSpaceActivity;
import com.obrono.intelli.adapters.StoreAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.listeners.StoreContainerListener;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.StorePlans;
import com.obrono.Utility.WebViewUtil;

/**
 * Acts as the click listener for the store list items and for the container's general button.
 */
public class BaseStoreFragment extends BaseFragment implements RecyclerViewClickListener, StoreContainerFragment.onGeneralButtonClick {
	@BindView(R.id.rv_store_list)
	RecyclerView mStoreRecyclerView;
	LinearLayoutManager mLayoutManager;
	StoreAdapter mStorePageAdapter;
	@BindView(R.id.tv_upgrade_question)
	TextView tvUpgradeQuestion;
	private View.OnClickListener proceedClickListener;
	private SKUDetailsReceiver skuDetailsReceiver;
	private IntentFilter intentFilter;
	/**
	 * Guards against registering the receiver twice or unregistering it when it is not registered,
	 * since both OnViewRemoved and onPause may unregister it.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * Must be set before onViewCreated runs, because that method and OnUpdateView call it without
	 * a null check.
	 */
	private StoreContainerListener storeContainerListener;

	public BaseStoreFragment() {

	}

	public void setStoreContainerListener(StoreContainerListener storeContainerListener) {
		this.storeContainerListener = storeContainerListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_store, container, false);
		ButterKnife.bind(this, rootView);
		// Keeps this fragment instance across configuration changes. The adapter and receiver are
		// still rebuilt on each onCreateView.
		setRetainInstance(true);
		mStorePageAdapter = new StoreAdapter(mContext, this);
		mLayoutManager = new LinearLayoutManager(mContext);
		mStoreRecyclerView.setLayoutManager(mLayoutManager);
		mStoreRecyclerView.setAdapter(mStorePageAdapter);

		skuDetailsReceiver = new SKUDetailsReceiver();
		// Only broadcasts with the action "SKUDetails" reach the receiver.
		intentFilter = new IntentFilter("SKUDetails");

		return rootView;
	}

	@Override
	public void OnUpdateView() {
		super.OnUpdateView();
		mStoreRecyclerView.setNestedScrollingEnabled(true);

		if (!isReceiverRegistered) {
			getActivity().registerReceiver(skuDetailsReceiver, intentFilter);
			isReceiverRegistered = true;
		}

		// The progress dialog is shown only while the SKU request is still running;
		// SKUDetailsReceiver removes it.
		if (!G9Application.isRequestSkuDetailsFinished) {
			vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), false);
		}

		// The plans are reset first, and the button state below is then decided from the plan
		// selection that remains.
		mStorePageAdapter.resetPlans();

		// NOT_SET disables the proceed button and greys it out; any chosen plan enables it in the
		// accent colour.
		if (mStorePageAdapter.getSelectedPlan() == StorePlans.Plans.NOT_SET) {
			storeContainerListener.setStoreButtonEnabled(false, getResources().getColor(R.color.grey));
		} else {
			storeContainerListener.setStoreButtonEnabled(true, AppResUtil.getAccentColor(mContext));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mStorePageAdapter.getSelectedPlan() == StorePlans.Plans.NOT_SET) {
			storeContainerListener.setStoreButtonEnabled(false, getResources().getColor(R.color.grey));
		} else {
			storeContainerListener.setStoreButtonEnabled(true, AppResUtil.getAccentColor(mContext));
		}

		tvUpgradeQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebViewUtil.show(mContext,
						mContext.getString(R.string.why_should_i_upgrade_url));
			}
		});
	}

	@Override
	public void OnViewRemoved() {
		super.OnViewRemoved();
		mStoreRecyclerView.setNestedScrollingEnabled(false);
		// The flag is cleared here so that a following onPause skips a second unregister.
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(skuDetailsReceiver);
			isReceiverRegistered = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(skuDetailsReceiver);
			isReceiverRegistered = false;
		}
	}

	private void handleProceedBtnOnClick() {
		StorePlans.Plans plan = mStorePageAdapter.getSelectedPlan();
		Bundle args = new Bundle();

		// The plan enum is passed as a Serializable under the "SelectedPlan" key for the
		// plan-frequency screen.
		args.putSerializable("SelectedPlan", plan);
		storeContainerListener.onReplaceToPlanFrequencyFragment(args);
	}

	@Override
	public boolean onItemLongClicked(View v) {
		return false;
	}

	@Override
	public void onItemClicked(View v) {
		final int itemPosition = mStoreRecyclerView.getChildAdapterPosition(v);
		// NO_POSITION arrives for a view that is no longer bound to an adapter position, so the
		// click is ignored.
		if (itemPosition == RecyclerView.NO_POSITION)
			return;

		// view type 0 is the earn-free-space entry, 1 is a purchasable plan
		if (mStorePageAdapter.getItemViewType(itemPosition) == 0) {
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			getActivity().startActivity(new Intent(mContext,
					EarnFreeSpaceActivity.class));
		} else if (mStorePageAdapter.getItemViewType(itemPosition) == 1) {
			// Selecting by position can still leave NOT_SET, so the button state is checked again
			// after selection rather than assumed.
			mStorePageAdapter.setSelectedPlan(itemPosition);

			if (mStorePageAdapter.getSelectedPlan() == StorePlans.Plans.NOT_SET) {
				storeContainerListener.setStoreButtonEnabled(false, getResources().getColor(R.color.grey));
			} else {
				storeContainerListener.setStoreButtonEnabled(true, AppResUtil.getAccentColor(mContext));
			}
		}

	}

	@Override
	public void onGeneralButtonClick() {
		handleProceedBtnOnClick();
	}

	private class SKUDetailsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog is removed on every broadcast, but the adapter is refreshed only when at
			// least one SKU detail has been loaded.
			vRemoveProgressDialog();
			if (G9Application.skuDetailsList.size() > 0) {
				mStorePageAdapter.updateSkuDetails(true);
			}
		}
	}
}

/*
 * Lists ways to earn bonus storage and handles a tap on one. onCreate builds the list from every
 * BonusSpaceType except DailyBonusSpace and EasterEgg. The adapter shows the list alongside the
 * earned map from DataStorage, and onResume refreshes that map. A tap on a type not yet in the map
 * records it as pending approval, adds its reward as temporary bonus space and opens the matching
 * app or web page. It then logs the action, marks the activity result OK and sends the
 * BonusSpace_Api request.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.EarnFreeSpaceAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EarnFreeSpaceFragment extends BaseFragment implements RecyclerViewClickListener {
    @BindView(R.id.rv_earn_free_space_recycler)RecyclerView mRecyclerView;
    EarnFreeSpaceAdapter mAdapter;
    BonusSpace_Api mApi;
    /**
     * This fragment's own DataStorage over mContext. It is read again on every resume and every
     * tap, so the earned map stays current.
     */
    DataStorage dataStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStorage= new DataStorage(mContext);

        // EnumSet.allOf keeps declaration order, so the list follows the enum order without the
        // two removed types.
        ArrayList<Enumeration.BonusSpaceType> bonusSpaceTypes = new ArrayList<>(EnumSet.allOf(Enumeration.BonusSpaceType.class));
        bonusSpaceTypes.remove(Enumeration.BonusSpaceType.DailyBonusSpace);
        bonusSpaceTypes.remove(Enumeration.BonusSpaceType.EasterEgg);

        mAdapter = new EarnFreeSpaceAdapter(mContext, this,
                bonusSpaceTypes,
                dataStorage.readEarnedBonusSpace());

        mApi = new BonusSpace_Api(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_earn_free_space, null);

        ButterKnife.bind(this, inflatedView);

        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the flag that onItemClicked sets to true before it launches another app or page.
        SharedPrefUtil.setShouldRedirectToFreeSpace(mContext,false);
        //Refresh adapter with the latest earned bonus space
        mAdapter.refreshItem(dataStorage.readEarnedBonusSpace());
    }

    @Override
    public void onItemClicked(View view) {
        // The adapter position of the tapped row; the view must still be attached to
        // mRecyclerView.
        int position = mRecyclerView.getChildAdapterPosition(view);
        Enumeration.BonusSpaceType bonusSpaceType = mAdapter.getItem(position);
        // Keys are enum names. A type already in the map, whatever its status, is ignored, so each
        // bonus can be claimed only once.
        if (!dataStorage.readEarnedBonusSpace().containsKey(bonusSpaceType.name())) {
            String category = null;

            dataStorage.addEarnedBonusSpace(mContext, bonusSpaceType.name(), Enumeration.EarnFreeSpaceUsageStatuses.PendingApproval);
            SharedPrefUtil.setShouldRedirectToFreeSpace(mContext,true);
            // The temporary bonus equals this type's reward size and is added before the request
            // below is sent.
            mUserInfoUtil.addUserTempBonusSpace(bonusSpaceType.getRewardSize());

            switch (bonusSpaceType) {
                // Sends the tweet text straight to the Twitter app by setting its package. If
                // startActivity throws, the catch instead opens twitter_url with the tweet text
                // appended.
                case TwitterFollow:
                    // trigger a sharing intent
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.twitter_zoolz_tweet_text));
                        shareIntent.setPackage("com.twitter.android");
                        startActivity(shareIntent);
                        category = "Twitter Follow";
                    }
                    catch (Exception e)
                    {
                        String twitterProfile = getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfile)));
                        category = "Twitter Follow";
                    }
                    break;
                case FacebookLike:
                    try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.facebook_zoolz_page_text));
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                    }
                    catch (Exception e)
                    {
                        final String appName = getString(R.string.facebook_zoolz_page_url_text);
                        // The fallback share page carries the page text, appended as is, as its u
                        // parameter.
                        String fbProfile = "https://www.facebook.com/sharer/sharer.php?u="+appName;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbProfile)));
                    }
                    // Set after the try, so it holds whether the app or the web fallback opened.
                    category = "Facebook Like";
                    break;
                case WriteAReview:
                    WebViewUtil.rate(getActivity());
                    category = "Rate Us";
                    break;
                // The remaining cases open a fixed market, app or web link, and if that throws
                // they fall back to the same Twitter URL built above.
                case InstallUhive:
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.partnerapp")));
                        category = "Twitter Follow";
                    }
                    catch (Exception e)
                    {
                        String twitterProfile = getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfile)));
                        category = "Twitter Follow";
                    }
                    break;
                case LikeUhive:

                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
                        category = "Twitter Follow";
                    }
                    catch (Exception e)
                    {
                        String twitterProfile = getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfile)));
                        category = "Twitter Follow";
                    }
                    break;
                case FollowZoolzLinkedIn:

                    try {
                        String proflieUrl = "https://www.linkedin.com/company/example-company/";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(proflieUrl)));
                        category = "Twitter Follow";
                    }
                    catch (Exception e)
                    {
                        String twitterProfile = getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfile)));
                        category = "Twitter Follow";
                    }
                    break;
                case FollowPolarBackup:

                    try {
                        String twitterProfile = "https://twitter.com/example_account?lang=en";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfile)));
                        category = "Twitter Follow";
                    }
                    catch (Exception e)
                    {
                        String twitterProfile = getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfile)));
                        category = "Twitter Follow";
                    }
                    break;
                default:
                    break;
            }
            // The default case leaves category null, so nothing is tracked for other types.
            if (category!=null)
            {
                mTracker.registerActionPerformed("Earn Free Space", category);
            }
            getActivity().setResult(Activity.RESULT_OK);
            //Execute api call
            mApi.setHeaderParameters(bonusSpaceType, Enumeration.BonusSpaceStorageType.Hot);
            // The Hot storage type is sent for every bonus type.
            mApi.sendRequest();
        }
    }

    /**
     * Returns false, so long presses are not consumed.
     */
    @Override
    public boolean onItemLongClicked(View view) {
        return false;
    }
}

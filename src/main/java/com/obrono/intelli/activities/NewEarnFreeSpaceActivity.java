/*
 * Shows the ways a user can earn bonus storage space, and lets them share an invite code. onCreate
 * builds a list of bonus types, removing two of them, and binds it to a RecyclerView adapter along
 * with the bonuses already recorded in DataStorage. It also wires four invite buttons and
 * schedules an interstitial ad. Tapping a bonus type that is not yet recorded does several things
 * in order: it stores the bonus as pending approval, sets a shared-preference redirect flag, adds
 * temporary space, opens an external app or page, records the action, marks the result OK, and
 * sends a bonus request to the server. onResume clears the redirect flag and refreshes the adapter
 * from storage, so each return to the screen shows the latest recorded bonuses.
 */
package com.obrono.intelli.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.InterstitialAds;
import com.obrono.intelli.adapters.EarnFreeSpaceAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Acts as its own item-click listener. The adapter reports taps, and onItemClicked maps the tapped
 * view back to a bonus type.
 */
public class NewEarnFreeSpaceActivity extends BaseFragmentActivity implements RecyclerViewClickListener {

    /**
     * Holds the earned-bonus map, which is keyed by enum constant name. It is read both for
     * display and to block claiming the same bonus twice.
     */
    DataStorage dataStorage;
    @BindView(R.id.rv_earn_free_space_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.invite_friends_code)
    Button mInviteFriendsCode;
    @BindView(R.id.invite_email)
    ImageView mInviteEmail;
    @BindView(R.id.invite_whats)
    ImageView mInviteWhats;
    @BindView(R.id.invite_message)
    ImageView mInviteMessage;
    EarnFreeSpaceAdapter mAdapter;
    BonusSpace_Api mApi;
    /**
     * Code read from shared preferences in onCreate. It is shown on the copy button and inserted
     * into every invite message.
     */
    String inviteCode;
    private PublishSubject<InterstitialAd> interstitialAd = PublishSubject.create();
    String mAdUnitId;
    Disposable disposable;
    FrameLayout frameLayout;

    /**
     * Shows the interstitial ad after the delay set in onCreate.
     */
    InterstitialAds ads = new InterstitialAds();
    /**
     * Runs the delayed ad task. onDestroy clears it so the task cannot fire after the activity is
     * gone.
     */
    private final android.os.Handler adHandler = new android.os.Handler();


    /**
     * ButterKnife.bind must run before any bound field is used. The bonus list and adapter are set
     * up before the click handlers, which rely on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_earn_free_space);

        ButterKnife.bind(this);
        addToolbar(pl.droidsonroids.casty.R.id.toolbar, true);
        frameLayout = findViewById(R.id.Layout_ad);
        getSupportActionBar().setTitle(R.string.earn_free_space_title);
        dataStorage = new DataStorage(this);


        // Starts from every bonus type in declaration order, then drops the daily bonus and the
        // easter egg, so those two never appear as rows here.
        ArrayList<Enumeration.BonusSpaceType> itemsArray = new ArrayList<>(EnumSet.allOf(Enumeration.BonusSpaceType.class));
        itemsArray.remove(Enumeration.BonusSpaceType.DailyBonusSpace);
        itemsArray.remove(Enumeration.BonusSpaceType.EasterEgg);

        // The adapter gets a snapshot of the earned bonuses. onResume passes a fresh read each
        // time the screen returns.
        mAdapter = new EarnFreeSpaceAdapter(this, this, itemsArray, dataStorage.readEarnedBonusSpace());
        mApi = new BonusSpace_Api(this);

        inviteCode = SharedPrefUtil.getInvitationCode(mContext);
        mInviteFriendsCode.setText(String.format(getResources().getString(R.string.invite_code), inviteCode));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);


        mInviteFriendsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the bare invite code, not the full message, to the clipboard under
                // the label "invite".
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("invite", inviteCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, R.string.inviteCode_copy_text, Toast.LENGTH_SHORT).show();
                mTracker.registerActionPerformed("Invite Friends", getString(R.string.send_invites));
            }
        });
        mInviteEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.friends_invitation_msg), mUserInfoUtil.getUsrUserFullName(), inviteCode));

                // Starting the intent only when some activity resolves it avoids an
                // ActivityNotFoundException when no email app is installed.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        mInviteWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is pinned to one app package. If that app is missing, startActivity
                // throws ActivityNotFoundException, and the catch shows a toast instead of
                // crashing.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.setPackage("com.whatsapp");
                i.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.friends_invitation_msg), mUserInfoUtil.getUsrUserFullName(), inviteCode));
                try {
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(NewEarnFreeSpaceActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                }
            }
        });
        mInviteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = String.format(getString(R.string.friends_invitation_msg), mUserInfoUtil.getUsrUserFullName(), inviteCode);
                // An sms: URI with an sms_body extra opens the messaging app with the invite text
                // pre-filled. If no app handles it, the event is only logged.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", message);
                try {
                    startActivity(sendIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.d("sms", "No SMS app available");
                }

            }
        });
        // The ad container is hidden and the ad is shown 500 ms after creation. Any exception
        // while showing it is logged rather than thrown.
        adHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                frameLayout.setVisibility(View.GONE);
                try {

                    frameLayout.setVisibility(View.GONE);
                    showAd();
                } catch (Exception e) {
                    Log.d("e.get", String.valueOf(e.getMessage()));
                }


            }
        }, 500);


    }

    public void showAd() {

        ads.showAd(this);
    }

    /**
     * Clears the redirect flag that onItemClicked sets, then redraws the rows from the stored
     * bonuses.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPrefUtil.setShouldRedirectToFreeSpace(this, false);
        mAdapter.refreshItem(dataStorage.readEarnedBonusSpace());
    }

    @Override
    public void onItemClicked(View view) {
        // Maps the tapped row view back to its adapter position, and from that to the bonus type
        // shown there.
        int itemPosition = mRecyclerView.getChildAdapterPosition(view);
        Enumeration.BonusSpaceType item = mAdapter.getItem(itemPosition);
        // A bonus type already in the map is ignored, so each type can be claimed once. Repeat
        // taps do nothing.
        if (!dataStorage.readEarnedBonusSpace().containsKey(item.name())) {
            // These writes happen before any external app is opened. The bonus therefore stays
            // recorded as pending even if the user never completes the action.
            dataStorage.addEarnedBonusSpace(this, item.name(), Enumeration.EarnFreeSpaceUsageStatuses.PendingApproval);
            SharedPrefUtil.setShouldRedirectToFreeSpace(this, true);
            mUserInfoUtil.addUserTempBonusSpace(item.getRewardSize());

            String actionName = null;

            switch (item) {
                case WriteAReview: {
                    WebViewUtil.rate(this);
                    actionName = "Rate Us";
                    break;
                }
                case TwitterFollow: {
                    // Each app-specific case first targets an installed app. If startActivity
                    // throws, it falls back to opening a web URL in whatever handles ACTION_VIEW.
                    try {
                        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                        tweetIntent.setType("text/plain");

                        tweetIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.twitter_zoolz_tweet_text)));

                        tweetIntent.setPackage("com.twitter.android");

                        startActivity(tweetIntent);
                        actionName = "Twitter Follow";
                    } catch (Exception e) {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text)));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    }
                    break;
                }
                case FacebookLike: {
                    try {

                        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
                        facebookIntent.setType("text/plain");

                        facebookIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.facebook_zoolz_page_text));

                        facebookIntent.setPackage("com.facebook.katana");

                        startActivity(facebookIntent);
                        actionName = "Facebook Like";
                    } catch (Exception e) {
                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + getString(R.string.facebook_zoolz_page_url_text);
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                        startActivity(openUrlIntent);
                        actionName = "Facebook Like";
                    }
                    break;
                }
                // Market URIs and app-specific page URIs throw when nothing handles them, so each
                // of these cases has a web-URL fallback.
                case InstallUhive: {
                    try {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uhiveapp.uhive.com.uhive"));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    } catch (Exception e) {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text)));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    }
                    break;
                }
                case LikeUhive: {
                    try {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/101238444038933"));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    } catch (Exception e) {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text)));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    }
                    break;
                }
                case FollowZoolzLinkedIn: {
                    try {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/example-company/"));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    } catch (Exception e) {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text)));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    }
                    break;
                }
                case FollowPolarBackup: {
                    try {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplebackup?lang=en"));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    } catch (Exception e) {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text)));
                        startActivity(openUrlIntent);
                        actionName = "Twitter Follow";
                    }
                    break;
                }
            }

            // A type without a case, or one whose steps left actionName null, is still recorded
            // and requested below, but no tracking event is sent.
            if (actionName != null)
                mTracker.registerActionPerformed("Earn Free Space", actionName);

            // RESULT_OK tells the calling activity that a bonus was claimed. The server request is
            // sent with the hot storage type.
            setResult(RESULT_OK);
            mApi.setHeaderParameters(item, Enumeration.BonusSpaceStorageType.Hot);
            mApi.sendRequest();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending callback and message, including the delayed ad task, before the
        // activity is torn down.
        adHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returning false means long presses are not consumed.
     */
    @Override
    public boolean onItemLongClicked(View view) {
        return false;
    }


}

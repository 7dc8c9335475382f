/*
 * Shows the user's invitation code with two HTML-styled info texts, and lets the user copy the
 * code, share an invite message, open an explanatory dialog, or ask the host to switch pages.
 * onCreate builds the styled texts and reads the code from shared preferences once, before any
 * view exists. onCreateView binds the view fields, and onViewCreated then fills them and wires the
 * click handlers. The host supplies the page switch through setSwitchPagerListener, and
 * OnUpdateView reports the screen to the tracker.
 */
package com.obrono.intelli.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

public class InviteFriendsFragment extends BaseFragment {

    @BindView(R.id.button_invite_friends_send_invites)
    Button button_SendInvites;
    @BindView(R.id.tv_how_invite_work)
    TextView textview_How_it_works;
    @BindView(R.id.other_ways_to_earn_free_space)
    TextView textView_other_ways;
    @BindView(R.id.textview_invite_friends_code)
    TextView textView_invite_code;
    @BindView(R.id.button_invite_friends_copy)
    Button button_Copy;

    /**
     * Read once in onCreate and reused unchanged by the code view, the copy button and the share
     * message, so a code changed later in preferences appears only when the fragment is created
     * again.
     */
    String inviteCode;
    Spannable howInviteWorksText, otherWaysText;
    /**
     * Set by the host through setSwitchPagerListener and called without a null check when the
     * other-ways text is tapped, so it has to be set before that tap.
     */
    switchPagerListener mSwitchPagerListener;

    public interface switchPagerListener {
        void switchPager();
    }

    public void setSwitchPagerListener(switchPagerListener switchPagerListener) {
        mSwitchPagerListener = switchPagerListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String htmlString = getString(R.string.free_space_how_invite_works);

        // Html.fromHtml turns the markup in the string resource into styled text, and copying it
        // into a SpannableString makes it mutable so the colour span can be added; that span
        // covers indices 0 to 17, so the text must be at least 17 characters long or setSpan
        // throws.
        howInviteWorksText = new SpannableString(Html.fromHtml(htmlString));

        htmlString = getString(R.string.other_ways_to_earn_free_space);
        otherWaysText = new SpannableString(Html.fromHtml(htmlString));

        // Colour only the first 17 characters of the "how invites work" text
        howInviteWorksText.setSpan(new ForegroundColorSpan(AppUtil.getColor(mContext, R.attr.colorPrimary)), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        inviteCode = SharedPrefUtil.getInvitationCode(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite_friends, null);
        // Binding has to happen here because onViewCreated reads the bound fields; each field is
        // filled from the view with the matching id in the inflated layout.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textview_How_it_works.setText(howInviteWorksText);
        textView_other_ways.setText(otherWaysText);
        textView_invite_code.setText(inviteCode);

        textview_How_it_works.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(getString(R.string.free_space_how_invite_works), getString(R.string.how_invites_works_msg), getString(R.string.general_OK));
            }
        });
        textView_other_ways.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitchPagerListener.switchPager();
            }
        });
        button_SendInvites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
                // The tap is logged only after sendInvite returns, so an exception while starting
                // the share activity skips the log entry.
                mTracker.registerActionPerformed("Invite Friends", getString(R.string.send_invites));
            }
        });
        button_Copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label "invite" only describes the clip; what gets pasted is just the invite
                // code text.
                ClipData clip = ClipData.newPlainText("invite", inviteCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext,R.string.inviteCode_copy_text,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        mTracker.registerScreen("Invite Friends Screen");
    }

    private void sendInvite() {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        // The message resource is a format string with two arguments, in order: the user's full
        // name, then the invite code.
        String inviteMsg = String.format(getString(R.string.friends_invitation_msg), mUserInfoUtil.getUsrUserFullName(), inviteCode);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, inviteMsg);
        // ACTION_SEND with the text/plain type lets any app that accepts shared plain text handle
        // the invite, not only email apps.
        emailIntent.setType("text/plain");
        startActivity(emailIntent);
    }


}

/*
 * Connects the five view fields of InviteFriendsFragment to the views with matching ids under a
 * given root view, and clears those fields again on unbind. The constructor fails through
 * Utils.findRequiredViewAsType when an id is missing or a view has another class. Unbind can run
 * only once per instance, because it forgets its target and throws IllegalStateException on a
 * second call.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;

public class InviteFriendsFragment_ViewBinding implements Unbinder {
  private InviteFriendsFragment target;

  public InviteFriendsFragment_ViewBinding(InviteFriendsFragment target, View source) {
    this.target = target;

    target.textview_How_it_works = Utils.findRequiredViewAsType(source, R.id.tv_how_invite_work, "field 'textview_How_it_works'", TextView.class);
    target.textView_other_ways = Utils.findRequiredViewAsType(source, R.id.other_ways_to_earn_free_space, "field 'textView_other_ways'", TextView.class);
    target.button_SendInvites = Utils.findRequiredViewAsType(source, R.id.button_invite_friends_send_invites, "field 'button_SendInvites'", Button.class);
    target.textView_invite_code = Utils.findRequiredViewAsType(source, R.id.textview_invite_friends_code, "field 'textView_invite_code'", TextView.class);
    target.button_Copy = Utils.findRequiredViewAsType(source, R.id.button_invite_friends_copy, "field 'button_Copy'", Button.class);
  }

  @Override
  public void unbind() {
    InviteFriendsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.textview_How_it_works = null;
    target.textView_other_ways = null;
    target.button_SendInvites = null;
    target.textView_invite_code = null;
    target.button_Copy = null;
  }
}

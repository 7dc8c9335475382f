/*
 * Finds the five bound views of the earn-free-space screen by ID and assigns them to the
 * activity's fields. unbind nulls those fields and can run only once.
 */
package com.obrono.intelli.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;

public class NewEarnFreeSpaceActivity_ViewBinding implements Unbinder {
  private NewEarnFreeSpaceActivity target;

  public NewEarnFreeSpaceActivity_ViewBinding(NewEarnFreeSpaceActivity target) {
    // Uses the window's decor view as the root that the views are searched under.
    this(target, target.getWindow().getDecorView());
  }

  public NewEarnFreeSpaceActivity_ViewBinding(NewEarnFreeSpaceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an ID is missing or has the wrong type. The quoted field
    // name appears in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_earn_free_space_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mInviteFriendsCode = Utils.findRequiredViewAsType(source, R.id.invite_friends_code, "field 'mInviteFriendsCode'", Button.class);
    target.mInviteEmail = Utils.findRequiredViewAsType(source, R.id.invite_email, "field 'mInviteEmail'", ImageView.class);
    target.mInviteWhats = Utils.findRequiredViewAsType(source, R.id.invite_whats, "field 'mInviteWhats'", ImageView.class);
    target.mInviteMessage = Utils.findRequiredViewAsType(source, R.id.invite_message, "field 'mInviteMessage'", ImageView.class);
  }

  @Override
  public void unbind() {
    NewEarnFreeSpaceActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mInviteFriendsCode = null;
    target.mInviteEmail = null;
    target.mInviteWhats = null;
    target.mInviteMessage = null;
  }
}

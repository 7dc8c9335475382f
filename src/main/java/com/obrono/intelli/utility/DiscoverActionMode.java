/*
 * An action mode using discover_action_mode_menu that records in isActionsModStarted whether it is
 * active. The flag becomes true after start and false after finish or onDestroyActionMode.
 * ActionModeControlsListener declares the title, start and finish calls that a host implements.
 */
package com.obrono.intelli.utility;

import androidx.appcompat.view.ActionMode;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;

public class DiscoverActionMode extends BaseActionMode {
    public boolean isActionsModStarted = false;

    public DiscoverActionMode(BaseFragmentActivity discoverActivity) {
        super(discoverActivity, R.menu.discover_action_mode_menu);
    }

    @Override
    public void start() {
        super.start();
        isActionsModStarted = true;
    }

    @Override
    public void finish() {
        super.finish();
        isActionsModStarted = false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // Clearing the flag here as well keeps it correct when the mode ends without finish()
        // being called.
        isActionsModStarted = false;
    }

    public interface ActionModeControlsListener {
        void updateActionModeText(String title);

        void startActionMode();

        void finishActionMode();
    }
}

/*
 * Lists the dashboard tabs, each with a string resource for its title and, through getMenuRes, an
 * options-menu resource.
 */
package com.obrono.Entity;

import com.obrono.gcloudbackup.R;

public enum DashboardTabName {
    HOME(R.string.tab_dashboard_home),
    DATA(R.string.dashboard_data),
    STORE(R.string.store_title),
    CLOUD_GALLERY(R.string.tab_dashboard_gallery),;

    private final int resName;

    DashboardTabName(int resName) {
        this.resName = resName;
    }

    public int getResName() {
        return resName;
    }

    public int getMenuRes() {
        switch (this) {
            case HOME:
                return R.menu.menu_dashboard_home;
            case DATA:
                return R.menu.menu_dashboard_data;
            case STORE:
                return R.menu.menu_dashboard_store;
            // CLOUD_GALLERY falls through to default and returns 0, meaning the tab has no menu to
            // inflate.
            case CLOUD_GALLERY:
            default:
                return 0;
        }

    }
}

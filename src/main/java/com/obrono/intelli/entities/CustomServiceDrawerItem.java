/*
 * Provides a secondary drawer row with its own layout that marks whether one external service is
 * connected. Each time the row is bound, the check mark is hidden first and then shown only if a
 * service type was given and BasesServicesUtils reports it connected for the stored context.
 */
package com.obrono.intelli.entities;

import android.content.Context;
import android.view.View;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class CustomServiceDrawerItem extends SecondaryDrawerItem {

    boolean isServiceConnected = false;
    private BasesServicesUtils.ServiceType mServiceType = null ;
    private Context mContext;
    View mCheckMark;
    @Override
    public void onPostBindView(IDrawerItem drawerItem, View view) {

        super.onPostBindView(drawerItem, view);

        mCheckMark = view.findViewById(R.id.iv_service_connected_check);
        // Hidden first so a reused row view never keeps a mark from an earlier bind; with no
        // service type the row stays unmarked.
        mCheckMark.setVisibility(View.GONE);

        if (mServiceType == null)
            return;

        // The connection is checked anew on every bind, so the mark reflects the state at the time
        // the row is drawn.
        if (BasesServicesUtils.isServiceConnected(mContext, mServiceType)){
                mCheckMark.setVisibility(View.VISIBLE);
        }
        else {
                mCheckMark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        // The layout must contain iv_service_connected_check; otherwise findViewById returns null
        // in onPostBindView and the setVisibility call throws.
        return R.layout.drawer_item_custom_service_layout;
    }

    public CustomServiceDrawerItem(Context context, BasesServicesUtils.ServiceType type){
        mServiceType = type;
        mContext = context;
    }

}

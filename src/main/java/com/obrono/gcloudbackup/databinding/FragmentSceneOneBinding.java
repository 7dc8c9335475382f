package com.obrono.gcloudbackup.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.obrono.gcloudbackup.R;

/**
 * The binding of layout fragment_scene_one (what the data binding compiler makes for it): its
 * views by id. It has no variables.
 */
public class FragmentSceneOneBinding extends ViewDataBinding {

    public final ImageView sharedImage;
    public final ImageView amebaIcon;
    public final ImageView facebookIcon;
    public final ImageView twitterIcon;
    public final View iconsbg;

    public FragmentSceneOneBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        sharedImage = root.findViewById(R.id.shared_image);
        amebaIcon = root.findViewById(R.id.ameba_icon);
        facebookIcon = root.findViewById(R.id.facebook_icon);
        twitterIcon = root.findViewById(R.id.twitter_icon);
        iconsbg = root.findViewById(R.id.iconsbg);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}

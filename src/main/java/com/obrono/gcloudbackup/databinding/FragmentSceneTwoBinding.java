package com.obrono.gcloudbackup.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.obrono.gcloudbackup.R;

/**
 * The binding of layout fragment_scene_two (what the data binding compiler makes for it): its
 * views by id. It has no variables.
 */
public class FragmentSceneTwoBinding extends ViewDataBinding {

    public final View root;

    public FragmentSceneTwoBinding(Object bindingComponent, View rootView) {
        super(bindingComponent, rootView, 0);
        root = rootView.findViewById(R.id.root);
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

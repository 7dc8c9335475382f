package androidx.databinding;

import android.view.View;

import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.databinding.FragmentSceneOneBinding;
import com.obrono.gcloudbackup.databinding.FragmentSceneTwoBinding;

/**
 * The app's data binding mapper (what the data binding compiler makes for the app, which
 * DataBindingUtil loads by this name): the binding class of each data-bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_scene_one) {
            return new FragmentSceneOneBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.fragment_scene_two) {
            return new FragmentSceneTwoBinding(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return views == null || views.length == 0 ? null : getDataBinder(bindingComponent, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}

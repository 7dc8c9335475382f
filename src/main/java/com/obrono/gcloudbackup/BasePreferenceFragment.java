package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A BaseFragment that shows a preference screen (android.preference) inflated from XML, for the
 * settings screens that the app's activities host among their other fragments. The platform's
 * preference manager does the work; its hosting methods are not public, so they are reached by
 * reflection.
 */
public class BasePreferenceFragment extends BaseFragment {

    private PreferenceManager mPreferenceManager;
    private ListView mList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            mPreferenceManager = constructor.newInstance(activity, 100);
        } catch (Exception e) {
            throw new IllegalStateException("No preference manager for " + getClass().getSimpleName(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(inflater.getContext());
        mList.setId(android.R.id.list);
        mRootView = mList;
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    android.content.Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            PreferenceScreen screen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(),
                    preferencesResId, getPreferenceScreen());
            Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            setPreferences.setAccessible(true);
            setPreferences.invoke(mPreferenceManager, screen);
        } catch (Exception e) {
            throw new IllegalStateException("Preferences not inflated", e);
        }
        if (mList != null) {
            bindPreferences();
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        try {
            Method getScreen = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            getScreen.setAccessible(true);
            return (PreferenceScreen) getScreen.invoke(mPreferenceManager);
        } catch (Exception e) {
            throw new IllegalStateException("No preference screen", e);
        }
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceManager.findPreference(key);
    }

    public ListView getListView() {
        return mList;
    }

    /**
     * The screen fills the list and handles its clicks (each preference's own click and change).
     */
    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            try {
                Method bind = PreferenceScreen.class.getDeclaredMethod("bind", ListView.class);
                bind.setAccessible(true);
                bind.invoke(screen, mList);
            } catch (Exception e) {
                throw new IllegalStateException("Preferences not shown", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Method destroy = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            destroy.setAccessible(true);
            destroy.invoke(mPreferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.obrono.intelli.aboutservices.onboarding.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the about services pages' views as the pager scrolls: the pages stay in place (the
 * scenes change instead of sliding), and each page's listener is told whether its scene is
 * entering (0..1), in the centre, exiting (-1..0) or out of sight, with the screen's shared
 * device image.
 */
public class SceneTransformer implements ViewPager.PageTransformer {

    private final List<SceneChangeListener> mListeners = new ArrayList<>();

    public void addSceneChangeListener(SceneChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        SceneChangeListener listener = listenerOf(page);
        if (listener == null) {
            return;
        }
        ImageView sharedView = page.getRootView().findViewById(R.id.deviceImage);
        if (position <= -1f || position >= 1f) {
            listener.notInScene();
        } else if (position == 0f) {
            listener.centerScene(sharedView);
        } else if (position > 0f) {
            listener.enterScene(sharedView, position);
        } else {
            listener.exitScene(sharedView, position);
        }
    }

    private SceneChangeListener listenerOf(View page) {
        for (SceneChangeListener listener : mListeners) {
            if (listener instanceof Fragment && ((Fragment) listener).getView() == page) {
                return listener;
            }
        }
        return null;
    }

    public interface SceneChangeListener {
        void enterScene(ImageView sharedView, float fraction);

        void centerScene(ImageView sharedView);

        void exitScene(ImageView sharedView, float fraction);

        void notInScene();
    }
}

package com.obrono.intelli.customviews.materialabout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

/**
 * The "about" card of the settings screen (layout about_view): cover, profile photo, name,
 * subtitle, brief, app row, links, actions and copyright. AboutBuilder fills it.
 */
public class AboutView extends FrameLayout {
    public AboutView(Context context) {
        super(context);
        init(context);
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AboutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.about_view, this, true);
    }

    public ImageView getIvCover() {
        return findViewById(R.id.about_cover);
    }

    public ImageView getIvProfilePhoto() {
        return findViewById(R.id.about_profile_photo);
    }

    public TextView getTvName() {
        return findViewById(R.id.about_name);
    }

    public TextView getTvSubTitle() {
        return findViewById(R.id.about_sub_title);
    }

    public TextView getTvBrief() {
        return findViewById(R.id.about_brief);
    }

    public ImageView getIvAppIcon() {
        return findViewById(R.id.app_icon);
    }

    public TextView getTvAppName() {
        return findViewById(R.id.app_name);
    }

    public TextView getTvAppTitle() {
        return findViewById(R.id.app_title);
    }

    public TextView getTvCopyright() {
        return findViewById(R.id.about_copyright);
    }

    public LinearLayout getLinksHolder() {
        return findViewById(R.id.about_links);
    }

    public LinearLayout getActionsHolder() {
        return findViewById(R.id.about_actions);
    }
}

package com.obrono.intelli.customviews.materialabout.builder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.intelli.customviews.materialabout.views.AboutView;

import java.util.ArrayList;

/**
 * Builds the "about" card of the settings screen: texts and pictures go into an AboutView, each
 * link or action becomes a row that opens its address or runs its listener.
 */
public class AboutBuilder {

    private final Activity activity;
    private int cover;
    private Drawable profilePhoto;
    private int profilePhotoRes;
    private String name;
    private String subTitle;
    private String brief;
    private int appIcon;
    private int appName;
    private String appCopyright;
    private boolean linksAnimated;
    private final ArrayList<Object[]> links = new ArrayList<>();
    private final ArrayList<Object[]> actions = new ArrayList<>();

    private AboutBuilder(Activity activity) {
        this.activity = activity;
    }

    public static AboutBuilder with(Activity activity) {
        return new AboutBuilder(activity);
    }

    public AboutBuilder setCover(int cover) {
        this.cover = cover;
        return this;
    }

    public AboutBuilder setProfilePhoto(Drawable photo) {
        this.profilePhoto = photo;
        return this;
    }

    public AboutBuilder setProfilePhoto(int photo) {
        this.profilePhotoRes = photo;
        return this;
    }

    public AboutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AboutBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public AboutBuilder setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public AboutBuilder setAppIcon(int appIcon) {
        this.appIcon = appIcon;
        return this;
    }

    public AboutBuilder setAppName(int appName) {
        this.appName = appName;
        return this;
    }

    public AboutBuilder setAppCopyright(String copyright) {
        this.appCopyright = copyright;
        return this;
    }

    public AboutBuilder setLinksAnimated(boolean animated) {
        this.linksAnimated = animated;
        return this;
    }

    /** The card is shown in a dialog that scrolls it already. */
    public AboutBuilder setWrapScrollView(boolean wrap) {
        return this;
    }

    public AboutBuilder addFacebookLink(String user) {
        links.add(new Object[]{"Facebook", "https://www.facebook.com/" + user});
        return this;
    }

    public AboutBuilder addTwitterLink(String user) {
        links.add(new Object[]{"Twitter", "https://twitter.com/" + user});
        return this;
    }

    public AboutBuilder addGooglePlayStoreLink() {
        links.add(new Object[]{"Google Play", "market://details?id=" + activity.getPackageName()});
        return this;
    }

    public AboutBuilder addAction(int icon, int title, String url) {
        actions.add(new Object[]{icon, title, url});
        return this;
    }

    public AboutBuilder addAction(int icon, int title, View.OnClickListener listener) {
        actions.add(new Object[]{icon, title, listener});
        return this;
    }

    public AboutView build() {
        AboutView view = new AboutView(activity);
        if (cover != 0) view.getIvCover().setImageResource(cover);
        if (profilePhoto != null) view.getIvProfilePhoto().setImageDrawable(profilePhoto);
        else if (profilePhotoRes != 0) view.getIvProfilePhoto().setImageResource(profilePhotoRes);
        setText(view.getTvName(), name);
        setText(view.getTvSubTitle(), subTitle);
        setText(view.getTvBrief(), brief);
        setText(view.getTvCopyright(), appCopyright);
        if (appIcon != 0) view.getIvAppIcon().setImageResource(appIcon);
        if (appName != 0) {
            view.getTvAppName().setText(appName);
            view.getTvAppTitle().setText(appName);
        }
        for (Object[] link : links) {
            TextView tv = newRow(view.getLinksHolder(), 0, (String) link[0]);
            final String url = (String) link[1];
            tv.setOnClickListener(v -> openUrl(url));
            if (linksAnimated) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(400);
                tv.startAnimation(fade);
            }
        }
        for (Object[] action : actions) {
            TextView tv = newRow(view.getActionsHolder(), (Integer) action[0], activity.getString((Integer) action[1]));
            if (action[2] instanceof View.OnClickListener) {
                tv.setOnClickListener((View.OnClickListener) action[2]);
            } else {
                final String url = (String) action[2];
                tv.setOnClickListener(v -> openUrl(url));
            }
        }
        return view;
    }

    private TextView newRow(LinearLayout holder, int icon, String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setCompoundDrawablePadding(pad);
        if (icon != 0) tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        holder.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private void setText(TextView tv, String text) {
        tv.setText(text);
        tv.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}

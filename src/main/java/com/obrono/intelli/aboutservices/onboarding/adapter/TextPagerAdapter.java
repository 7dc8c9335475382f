/*
 * Supplies three fixed onboarding text pages to a ViewPager. Each page is inflated fresh, filled
 * with a title and description chosen by position, added to the container and returned as its own
 * key. isViewFromObject therefore compares by identity, and destroyItem removes that same view.
 */
package com.obrono.intelli.aboutservices.onboarding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.utility.AppResUtil;

public class TextPagerAdapter extends PagerAdapter{

    Context mContext;

    public TextPagerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Matches cases 0 to 2 below, so the default branch runs only if this count is raised.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflated without a parent and attached by hand below, because instantiateItem must add
        // the page to the container itself.
        View mView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_page_tutorial_text, null);

        TextView mTxtTitle = mView.findViewById(R.id.about_services_text_title);
        TextView mTxtDesc = mView.findViewById(R.id.about_services_text_desc);
        switch (position) {
            case 0:
                mTxtTitle.setText(R.string.about_services_connect);
                mTxtDesc.setText(R.string.about_services_first_desc);
                break;
            case 1:
                mTxtTitle.setText(R.string.about_services_recognize);
                // The second description is a format string, and the app name is put into its
                // placeholder.
                mTxtDesc.setText(String.format(mContext.getString(R.string.about_services_second_desc), AppResUtil.getAppName(mContext)));

                break;
            case 2:
                mTxtTitle.setText(R.string.about_services_access);
                mTxtDesc.setText(R.string.about_services_third_desc);

                break;
            default:
                // Only the description is cleared here, and the title keeps whatever the layout
                // gives it.
                mTxtDesc.setText("");
                break;
        }

        container.addView(mView);
        return mView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}

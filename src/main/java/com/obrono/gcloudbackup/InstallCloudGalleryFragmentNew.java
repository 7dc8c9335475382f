/*
 * Shows a screen offering to install or open a separate gallery app, with a grid of up to 25
 * shuffled device photos behind the offer. onCreateView inflates the layout and runs init, which
 * reads the media store, fills the grid or sets a fallback background, tints the centre panel and
 * sizes it once the first layout pass ends. loadData then checks whether the app is installed, and
 * stores the result in mIsCloudGalleryInstalled. That flag labels the button and picks what a
 * click does. init must have run before loadData, since loadData writes to the button that init
 * looks up.
 */
package com.obrono.gcloudbackup;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrono.Utility.WebViewUtil;
import com.obrono.timeline.IntentUtils;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Collections;

public class InstallCloudGalleryFragmentNew extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private Button mBtnCloudGallery;
    /**
     * Stays false until loadData runs, so a click before that opens the store page.
     */
    private boolean mIsCloudGalleryInstalled;

    public static InstallCloudGalleryFragmentNew newInstance() {
        return new InstallCloudGalleryFragmentNew();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_install_cloud_gallery_new, container, false);
        init();
        return mRootView;
    }
    /**
     * Turns a pixel size back into scaled pixels by dividing by scaledDensity, truncated to int:
     * 42 px at a scaledDensity of 3.0 gives 14. The Button's setTextSize takes the value as sp, so
     * the text keeps the size of the dimension resource.
     */
    private int pixelsToSp(float px) {
        float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int)(px/scaledDensity);
    }

    private void init(){

        Drawable mDra = ((BaseActivity)getActivity()).mUtility.getImageDrawable(R.raw.ic_photo, 500, 500);
        ((ImageView) findViewById(R.id.imageView14)).setImageDrawable(mDra);

        // Four columns, so 25 paths fill six full rows plus one cell.
        GridLayoutManager mGridLayout = new GridLayoutManager(mContext, 4);

        mRecyclerView = (RecyclerView) findViewById(R.id.cloud_recycler);
        mRecyclerView.setLayoutManager(mGridLayout);

        // Any failure in the query, including a null cursor, is caught here and leaves myPath
        // null, which takes the background branch below.
        ArrayList<String> myPath = null;
        try {
            myPath = getAllImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getAllImages stops at 25, so the grid is built only when 21 to 25 paths come back.
        // Shuffling changes which photo lands in which cell each time.
        if(myPath !=null && !myPath.isEmpty() && myPath.size() > 20 ) {
            Collections.shuffle(myPath);
            InstallCloudGalleryAdapter adapter = new InstallCloudGalleryAdapter(mContext, myPath);
            mRecyclerView.setAdapter(adapter);
        }else {
            // Too few photos: a fixed background image chosen for tablet or phone stands in for
            // the grid.
            if(mContext.bIsTablet)
                mRecyclerView.setBackgroundResource(R.drawable.install_tablet_bg);
            else
            mRecyclerView.setBackgroundResource(R.drawable.install_bg);
        }

        mBtnCloudGallery = (Button) findViewById(R.id.btn_install_CG);
        findViewById(R.id.rel_makeNotScroll).setOnClickListener(this);
        mBtnCloudGallery.setOnClickListener(this);
        mBtnCloudGallery.setTextSize(pixelsToSp(getResources().getDimension(R.dimen.text_size_small)));

        RelativeLayout rel_container_install = (RelativeLayout) findViewById(R.id.rel_container_install);
        try {
          // Throws ClassCastException if the layout background is not a GradientDrawable, and the
          // catch then leaves the background as it was. The colour comes from the theme's
          // colorPrimary, taking the resolved data as a colour int.
          GradientDrawable bgShape = (GradientDrawable) rel_container_install.getBackground();
            TypedValue typedValue = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            bgShape.setColor(color);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
            // Width is not known until layout, so the sizing waits for the first global layout
            // pass.
            rel_container_install.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The listener removes itself on its first call so the resize runs once. The
                    // method name changed at API 16, so older devices use the earlier one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rel_container_install.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rel_container_install.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // On tablets, 1000 px becomes 500 and 800 px becomes 640. A 7-inch tablet then
                    // takes a further 80%, so 500 becomes 400.
                    int width = rel_container_install.getWidth();
                    if (mContext.bIsTablet) {
                        if (width > 900)
                            width = width / 2;
                        else
                            width = (int) (width * .8);
                    }
                    if (mContext.bIsTablet7)
                        width = (int) (width * 0.8);

                    // Same value for width and height, so the panel is a centred square.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);

                    params.gravity = Gravity.CENTER;
                    rel_container_install.setLayoutParams(params);
                    rel_container_install.setGravity(Gravity.CENTER);
                }
            });




    }
    /**
     * Reads only the file path column, with no filter or sort order. Query errors propagate to the
     * caller.
     */
    public ArrayList<String> getAllImages() throws Exception {
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        ArrayList<String> result = new ArrayList<String>();
        int count = 0;
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            do {
                String data = cursor.getString(column_index);
                // Null or empty paths are skipped and do not count toward the limit of 25.
                if(data != null && !data.isEmpty()){
                    Log.i("data :",data);
                    result.add(data);
                    count++;
                }
            }while(cursor.moveToNext() && count < 25);
        }
        cursor.close();

        return result;
    }

    /**
     * rel_makeNotScroll also sends clicks here. It has no case, so its taps are taken and nothing
     * else happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_install_CG:
                handleClickBtnCloudGallery();
                break;
        }

    }

    private void handleClickBtnCloudGallery(){
        if(mIsCloudGalleryInstalled){
            IntentUtils.openApp(mContext, mContext.getString(R.string.CloudGalleryPkgName));
        } else {
            WebViewUtil.showGooglePlayPage(mContext, mContext.getString(R.string.CloudGalleryPkgName));
        }
    }

    @Override
    public void loadData() {
        super.loadData();

        mIsCloudGalleryInstalled = IntentUtils.isAppInstalled(mContext, mContext.getString(R.string.CloudGalleryPkgName));
        int strResId = mIsCloudGalleryInstalled ? R.string.text_open_cloud_gallery : R.string.text_install_cloud_gallery;
        // Zero means no icon. When the app is installed no drawable call is made at all.
        int drawableRawId = mIsCloudGalleryInstalled ? 0 : R.drawable.play_icon;
        mBtnCloudGallery.setText(strResId);
        if(drawableRawId != 0) {
            Resources resources = getResources();
            Drawable img = resources.getDrawable(drawableRawId);
            // The icon's bounds must be set by hand, because setCompoundDrawables does not size
            // it. A square of this dimension is used.
            int dime = (int) resources.getDimension(R.dimen.abc_dialog_padding_material);
            img.setBounds(0, 0, dime, dime);
            mBtnCloudGallery.setCompoundDrawables(img, null, null, null);
        }
    }
}

/*
 * Describes a top-level entry of the bottom menu and binds it into a row with a name, an icon and
 * two check images. SelectedFilterType decides the icon source: other uses the bundled resource
 * from setResID, while emoji and face load a thumbnail from the LifeEmojiObject or AiFace when one
 * is set and fall back to the resource when it is not. Selection then decides tinting: selected
 * bundled icons and the name get the accent colour, unselected names and only unselected plain
 * icons get white, and loaded thumbnails have any tint cleared. The two check flags, set by
 * callers, only toggle the check images.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MainFilter extends Filter {

    private int resID;
    private boolean isShowFirstCheck;
    private boolean isShowSecondCheck;
    private AiFace face;
    /**
     * Defaults to other, so a filter whose type was never set shows its bundled resource.
     */
    private SelectedFilterType type = SelectedFilterType.other;
    /**
     * Emoji thumbnail source; when null an emoji-type row shows the bundled resource.
     */
    private LifeEmojiObject lifeEmojiObject;


    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.main_filter_layout, parent, false);
        return new MainFilterViewHolder(view);
    }

    @Override
    public void onBindFilterViewHolder(final Context context, FilterViewHolder holder, int position) {

        MainFilterViewHolder mainMenuFilterViewHolder = (MainFilterViewHolder) holder;

        mainMenuFilterViewHolder.tvFilterName.setText(getName());
        // Reset before the switch because the view may be recycled from a face row that rounded
        // the icon.
        mainMenuFilterViewHolder.filterIcon.setCornerRadius(0f);
        // A recycled row's pending thumb load would otherwise replace a bundled icon set below.
        ImageLoadingUtility.getLoaderInstance(context).cancelDisplayTask(mainMenuFilterViewHolder.filterIcon);
        switch (getType()) {
            case emoji:
                // Without an emoji object the row falls back to the bundled resource and skips the
                // load.
                if (getLifeEmojiObject() == null) {
                    mainMenuFilterViewHolder.filterIcon.setImageResource(getResId());
                    break;
                }
                loadThumb(context, mainMenuFilterViewHolder.filterIcon, getLifeEmojiObject().getIconUrl());
                break;
            case face:
                // Same fallback for a face-type row that has no AiFace.
                if (getFace() == null) {
                    mainMenuFilterViewHolder.filterIcon.setImageResource(getResId());
                    break;
                }
                // Only face thumbnails get rounded corners; the reset at the top of the bind
                // undoes this for the next row.
                mainMenuFilterViewHolder.filterIcon.setCornerRadius(100f);
                loadThumb(context, mainMenuFilterViewHolder.filterIcon, getFace().getFaceThumbPath());
                break;
            case other:
                mainMenuFilterViewHolder.filterIcon.setImageResource(getResId());
                break;
        }

        if (isSelectedFilter()) {

            //tint with the accent color only for plain filters, or face/emoji filters that have no face/emoji object (e.g. see more option)
            if (getType() == SelectedFilterType.other) {
                mainMenuFilterViewHolder.filterIcon.setColorFilter(AppResUtil.getAccentColor(context));
            } else if (getType() == SelectedFilterType.face && face == null) {
                mainMenuFilterViewHolder.filterIcon.setColorFilter(AppResUtil.getAccentColor(context));
            } else if (getType() == SelectedFilterType.emoji && lifeEmojiObject == null) {
                mainMenuFilterViewHolder.filterIcon.setColorFilter(AppResUtil.getAccentColor(context));
            } else {
                // Loaded thumbnails keep their own colours; clearing here also removes a tint left
                // from the view's previous bind.
                mainMenuFilterViewHolder.filterIcon.setColorFilter(null);
            }

            // The name follows selection for every type, unlike the icon tint.
            mainMenuFilterViewHolder.tvFilterName.setTextColor(AppResUtil.getAccentColor(context));


        } else {

            // When unselected only plain filters are tinted white; emoji and face rows, whether
            // showing a thumbnail or the fallback resource, stay untinted.
            if (getType() == SelectedFilterType.other) {
                mainMenuFilterViewHolder.filterIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
            } else {
                mainMenuFilterViewHolder.filterIcon.setColorFilter(null);
            }

            mainMenuFilterViewHolder.tvFilterName.setTextColor(ContextCompat.getColor(context, R.color.white));

        }

        // firstCheckImage follows isShowSecondCheck and secondCheckImage follows isShowFirstCheck;
        // the holder binds firstCheckImage to the machine-selected check view and secondCheckImage
        // to the media-type check view.
        if (isShowSecondCheck()) {
            mainMenuFilterViewHolder.firstCheckImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check's space, so the row layout does not shift
            // when it hides.
            mainMenuFilterViewHolder.firstCheckImage.setVisibility(View.INVISIBLE);
        }

        if (isShowFirstCheck()) {
            mainMenuFilterViewHolder.secondCheckImage.setVisibility(View.VISIBLE);
        } else {
            mainMenuFilterViewHolder.secondCheckImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        View errorView = LayoutInflater.from(context).inflate(R.layout.filter_error_view, null);
        TextView tv_filter_error_view = (TextView) errorView.findViewById(R.id.tv_filter_error_view);
        tv_filter_error_view.setText(getErrorViewText());
        return errorView;
    }

    @Override
    public View addEmptyView(Context context) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.filter_empty_view, null);
        TextView tv_filter_empty_view = (TextView) emptyView.findViewById(R.id.tv_filter_empty_view);
        tv_filter_empty_view.setText(getEmptyViewText());
        return emptyView;
    }

    @Override
    public int getViewType() {
        // Main rows report view type 0.
        return 0;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getResId() {
        return resID;
    }

    public boolean isShowFirstCheck() {
        return isShowFirstCheck;
    }

    public void setShowFirstCheck(boolean showFirstCheck) {
        isShowFirstCheck = showFirstCheck;
    }

    public boolean isShowSecondCheck() {
        return isShowSecondCheck;
    }

    public void setShowSecondCheck(boolean showSecondCheck) {
        isShowSecondCheck = showSecondCheck;
    }

    public AiFace getFace() {
        return face;
    }

    public void setFace(AiFace face) {
        this.face = face;
    }

    public SelectedFilterType getType() {
        return type;
    }

    public void setType(SelectedFilterType type) {
        this.type = type;
    }

    public LifeEmojiObject getLifeEmojiObject() {
        return lifeEmojiObject;
    }

    public void setLifeEmojiObject(LifeEmojiObject lifeEmojiObject) {
        this.lifeEmojiObject = lifeEmojiObject;
    }

    /**
     * Set with setType; decides both the icon source and tint in binding and the display options
     * in loadThumb.
     */
    public enum SelectedFilterType {
        emoji, face, other
    }

    private static class MainFilterViewHolder extends FilterViewHolder {

        RoundedImageView filterIcon;
        TextView tvFilterName;
        ImageView firstCheckImage;
        ImageView secondCheckImage;

        public MainFilterViewHolder(View itemView) {
            super(itemView);

            viewFilter = itemView;
            filterIcon = (RoundedImageView) itemView.findViewById(R.id.img_filter);
            tvFilterName = (TextView) itemView.findViewById(R.id.tv_filter_name);
            firstCheckImage = (ImageView) itemView.findViewById(R.id.mainFilter_machineSelectedCheck);
            secondCheckImage = (ImageView) itemView.findViewById(R.id.mainFilter_mediaTypeSelectedCheck);
        }
    }

    /**
     * Picks display options by type: face gets the faces options, emoji and every other type get
     * the discover options; the image is requested at medium thumb size, failures are not reported
     * and no progress listener is passed.
     */
    private void loadThumb(final Context context, final ImageView icon, String imagePath) {

        DisplayImageOptions displayImageOptions;
        switch (getType()) {
            case emoji:
                displayImageOptions = ImageLoadingUtility.getDiscoverOptions(context);
                break;
            case face:
                displayImageOptions = ImageLoadingUtility.getFacesDisplayOptions(context);
                break;
            default:
                displayImageOptions = ImageLoadingUtility.getDiscoverOptions(context);
                break;

        }

        ImageLoadingUtility.getLoaderInstance(context).displayImage(imagePath,
                new ImageViewAware(icon), displayImageOptions, new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // icon is the view captured at call time; a null bitmap leaves it
                        // unchanged.
                        if (loadedImage != null) {
                            icon.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, null);
    }
}

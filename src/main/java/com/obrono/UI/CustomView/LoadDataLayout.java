/*
 * A LinearLayout that takes the place of a content view while data loads or fails. It inflates a
 * progress panel and an error panel with an image, a text and a retry label. setViewType hides the
 * registered main view, shows this layout and picks a panel, text and image from the LoadDataType
 * constant. showMainView(true) reverses this. Taps on retry go to the LoadDataCallBack, as
 * onPermissionRetry while the permission error is shown and as onTryAgain otherwise.
 */
package com.obrono.UI.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.TextView;

public class LoadDataLayout extends LinearLayout implements View.OnClickListener {

    private View mProgressView;
    private View mErrorView;
    private TextView mTvProgressMessage, mTvError, mTvRetry;
    private ImageView mImgError;
    private LoadDataCallBack mLoadDataCallBack;
    private Context mContext;
    private View mMainView;
    private boolean isPermissionError = false;
    private CharSequence mRetryText;


    public LoadDataLayout(Context context) {
        super(context);
        init(null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * mContext must be set before inflateViews uses it.
     */
    private void init(AttributeSet attrs) {
        mContext = getContext();
        handleAttrs(attrs);
        inflateViews();
    }

    private void handleAttrs(AttributeSet attrs) {
    }

    private void inflateViews() {
        // Inflates with this layout as root, so the findViewById calls below find the inflated
        // children.
        inflate(mContext, R.layout.layout_load_data, this);

        mProgressView = findViewById(R.id.ly_custom_progress);
        mErrorView = findViewById(R.id.ly_error_view);
        mTvProgressMessage = (TextView) findViewById(android.R.id.message);
        mImgError = (ImageView) findViewById(R.id.img_error_message);
        mTvError = (TextView) findViewById(R.id.tv_error_message);
        mTvRetry = (TextView) findViewById(R.id.tv_retry);
        // Keeps the retry label from the layout so that setViewType can restore it after
        // NO_PERMISSION replaces it.
        mRetryText = mTvRetry.getText();

        mTvRetry.setOnClickListener(this);
    }

    public void setMainView(View mainView) {
        this.mMainView = mainView;
    }

    /**
     * Always gives this layout and the main view opposite visibility; if no main view has been
     * set, only this layout changes.
     */
    public void showMainView(boolean show) {
        if (show) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        if (mMainView != null) {
            if (show) {
                mMainView.setVisibility(View.VISIBLE);
            } else {
                mMainView.setVisibility(View.GONE);
            }
        }
    }

    public void showProgress() {
        setViewType(LoadDataType.PROGRESS);
    }

    public void showNoInternetView() {
        setViewType(LoadDataType.NO_INTERNET);
    }

    public void showErrorView() {
        setViewType(LoadDataType.GENERAL_ERROR);
    }

    public void showErrorViewForPermission(PermissionsUtil requestPermission) {
        // This flag is cleared when another view type is set, so retry taps go to
        // onPermissionRetry only while the permission error is shown.
        isPermissionError = true;
        setViewType(LoadDataType.NO_PERMISSION);
    }

    public void setViewType(LoadDataType loadDataType) {
        // Every type first hides the main view and shows this layout.
        showMainView(false);
        if (loadDataType != LoadDataType.NO_PERMISSION) {
            isPermissionError = false;
            mTvRetry.setText(mRetryText);
        }
        switch (loadDataType) {
            case PROGRESS:
                showErrorView(false);
                showProgressView(true);
                break;
            case GENERAL_ERROR:
            case NO_INTERNET:
                showErrorView(true);
                showProgressView(false);
                // The image and text come from the constant; NO_INTERNET, for example, shows its
                // wifi drawable and its no-connection message.
                mImgError.setImageResource(loadDataType.resImg);
                mTvError.setText(loadDataType.resText);
                break;
            case NO_DATA:
                // NO_DATA goes through setNoData, which shows the same error panel.
                setNoData(loadDataType.resText, loadDataType.resImg);
                break;
            case NO_PERMISSION:
                showErrorView(true);
                showProgressView(false);
                mImgError.setImageResource(loadDataType.resImg);
                mTvError.setText(loadDataType.resText);
                // Only this branch changes the retry label; other types restore it.
                mTvRetry.setText(R.string.permissions_dialog_title);
                break;
        }
    }

    /**
     * Pairs NO_DATA's image with a message chosen by the caller. Unlike setViewType, setNoData
     * does not change the visibility of this layout or of the main view.
     */
    public void setNoData(int msgError) {
        setNoData(msgError, LoadDataType.NO_DATA.resImg);
    }

    public void setNoData(int msgError, int resImg) {
        showErrorView(true);
        showProgressView(false);
        mImgError.setImageResource(resImg);
        mTvError.setText(msgError);
    }


    public LoadDataLayout setLoadDataCallBack(LoadDataCallBack loadDataCallBack) {
        this.mLoadDataCallBack = loadDataCallBack;
        return this;
    }


    private void showProgressView(boolean isShow) {
        if (isShow) {
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
        }
    }

    private void showErrorView(boolean isShow) {
        if (isShow) {
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            mErrorView.setVisibility(View.GONE);
        }
    }

    public interface LoadDataCallBack {

        /**
         * This call back is call when user press to try again button
         */
        void onTryAgain();

        /**
         * This call back is call when user press to request for permissions
         */
        void onPermissionRetry();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retry:
                // Tapping retry with no callback throws IllegalArgumentException, so
                // setLoadDataCallBack must be called before the panel can be tapped.
                if (mLoadDataCallBack == null) {
                    throw new IllegalArgumentException("You must set call back Listener");
                } else if (isPermissionError) {
                    mLoadDataCallBack.onPermissionRetry();
                } else {
                    mLoadDataCallBack.onTryAgain();
                }
                break;
        }
    }

    public enum LoadDataType {


        PROGRESS,

        GENERAL_ERROR(R.string.error_GeneralErorrDescription, R.drawable.ic_error_grey_600_48dp),

        NO_INTERNET(R.string.restore_NoInternetConnection, R.drawable.ic_network_wifi_grey_600_48dp),

        NO_DATA(R.string.message_error_no_data, R.drawable.ic_cloud_off_grey_600_48dp),

        NO_PERMISSION(R.string.permissions_denied, R.drawable.ic_error_grey_600_48dp);

        /**
         * PROGRESS uses the no-argument constructor, so its resText and resImg stay 0; setViewType
         * never reads them for PROGRESS.
         */
        private int resText;
        private int resImg;

        LoadDataType() {
        }

        LoadDataType(int resText, int resImg) {
            this.resImg = resImg;
            this.resText = resText;
        }
    }
}

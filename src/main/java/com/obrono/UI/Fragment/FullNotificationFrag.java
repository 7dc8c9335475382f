/*
 * Shows one notification full-screen: a title, a description, an image and a single action button
 * whose label and behaviour depend on a string action code. newInstance packs the five values into
 * the fragment's arguments, onCreate copies them into fields, and onCreateView binds them to the
 * inflated views, so the fields are only filled once onCreate has run. A click is routed by the
 * same code: "0" and "1" call finish, "2" and "3" open the action data as a URI in a viewing
 * intent, and any other code does nothing.
 */
package com.obrono.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A simple BaseFragment subclass.
 * Use the FullNotificationFrag#newInstance factory method to
 * create an instance of this fragment.
 */
public class FullNotificationFrag extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_title = "title";
    /**
     * Argument keys only have to match between newInstance and onCreate; their text is never
     * shown.
     */
    private static final String ARG_description = "description";
    private static final String ARG_imageURL = "imageURL";
    private static final String ARG_action = "action";
    private static final String ARG_actionData = "ctionData";

    /**
     * Action codes are compared as strings in both switches below; "0" and "1" behave the same,
     * and "2" and "3" differ only in their button label.
     */
    private static final String Action_NONE = "0";
    private static final String Action_OK = "1";
    private static final String Action_DOWNLOAD = "2";
    private static final String Action_MoreDetails = "3";

    private String notificationTitle;
    private String notificationDescription;
    /**
     * These empty defaults hold only when the fragment has no arguments; otherwise onCreate
     * replaces them with whatever was passed, including null.
     */
    private String notificationImageUrl = "";
    private String notificationAction = "";
    private String notificationActionData = "";

    private Button mNotificationActionButton;
    private ImageView mNotificationImageView;
    private TextView mNotificationTitle;
    private TextView mNotificationDescription;

    private OnFragmentInteractionListener mListener;

    public FullNotificationFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Parameter 1.
     * @param description Parameter 2.
     * @return A new instance of fragment FullNotificationFrag.
     */
    public static FullNotificationFrag newInstance(String title, String description, String imageURL, String action, String actionData) {
        FullNotificationFrag fragment = new FullNotificationFrag();
        Bundle args = new Bundle();
        args.putString(ARG_title, title);
        args.putString(ARG_description, description);
        args.putString(ARG_imageURL, imageURL);
        args.putString(ARG_action, action);
        args.putString(ARG_actionData, actionData);
        fragment.setArguments(args);
        Log.i("", "Fragment Constructor called");

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            notificationTitle = getArguments().getString(ARG_title);
            notificationDescription = getArguments().getString(ARG_description);
            notificationImageUrl = getArguments().getString(ARG_imageURL);
            notificationAction = getArguments().getString(ARG_action);
            notificationActionData = getArguments().getString(ARG_actionData);
        }
        Log.i("", "Fragment Replaced");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_full_notification, container, false);

        mNotificationTitle = (TextView) view.findViewById(R.id.tv_notification_title);
        mNotificationDescription = (TextView) view.findViewById(R.id.tv_notification_description);
        // The found view is cast to the material library's Button and stored in a plain Button
        // field.
        mNotificationActionButton = (com.rey.material.widget.Button) view.findViewById(R.id.btn_nc_fullNotificationActionBtn);

        mNotificationTitle.setText(notificationTitle);
        mNotificationDescription.setText(notificationDescription);

        mNotificationImageView = (ImageView) view.findViewById(R.id.iconView);
        // The label is chosen from the action code before the click listener is attached; both use
        // notificationAction as read in onCreate.
        mNotificationActionButton.setText(defineNotificationActionButtonText(notificationAction));
        mNotificationActionButton.setOnClickListener(fullNotificationClickListener);

        // With a non-empty URL the image is loaded asynchronously and set in onLoadingComplete;
        // with an empty one a built-in information icon is shown, tinted with a fixed colour.
        if (!notificationImageUrl.equals("")) {
            ImageLoaderUtil.setImage(mContext, mNotificationImageView, notificationImageUrl, ImageLoaderUtil.getDefaultDisplayImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    mNotificationImageView.setImageBitmap(loadedImage);
                }

            });
        } else {
            mNotificationImageView.setImageResource(R.drawable.ic_information_notification);
            mNotificationImageView.setColorFilter(Color.parseColor("#006600"));
        }

        return view;
    }

    /**
     * Forwards only when a listener is set; onDetach clears it, so calls after detaching do
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Created with each fragment instance; it reads notificationAction at click time, not when the
     * listener was built.
     */
    View.OnClickListener fullNotificationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (notificationAction) {

                case Action_OK:
                    handleOKorDONEAction();
                    break;
                case Action_NONE:
                    handleOKorDONEAction();
                    break;
                case Action_DOWNLOAD:
                    handleDownloadAction(notificationActionData);
                    break;
                case Action_MoreDetails:
                    handleMoreDetailsAction(notificationActionData);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts from the OK label, so unknown codes still get OK even though clicking them does
     * nothing; "2" gets the download label and "3" the learn-more label.
     */
    private String defineNotificationActionButtonText(String notificationAction) {
        String btnText = getString(R.string.general_OK);
        switch (notificationAction) {

            case Action_OK:
                btnText = getString(R.string.general_OK);
                break;
            case Action_NONE:
                btnText = getString(R.string.general_OK);
                break;
            case Action_DOWNLOAD:
                btnText = getString(R.string.general_download);
                break;
            case Action_MoreDetails:
                btnText = getString(R.string.learn_more);
                break;
            default:
                break;
        }
        return btnText;
    }

    private void handleOKorDONEAction() {
        finish();
    }

    /**
     * Skips data that GSUtilities.isNullOrEmpty rejects; otherwise the text is parsed as a URI and
     * handed to an activity that handles ACTION_VIEW for it.
     */
    private void handleDownloadAction(String notificationActionData) {
        if (!GSUtilities.isNullOrEmpty(notificationActionData)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationActionData));
            startActivity(browserIntent);
        }
    }

    /**
     * Behaves the same as handleDownloadAction; only the button label differs for this code.
     */
    private void handleMoreDetailsAction(String notificationActionData) {
        if (!GSUtilities.isNullOrEmpty(notificationActionData)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationActionData));
            startActivity(browserIntent);
        }
    }
}

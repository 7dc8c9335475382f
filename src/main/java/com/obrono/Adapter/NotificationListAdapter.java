/*
 * Shows a list of notification items in a RecyclerView, newest first, with an icon, a title and a
 * content text on each row. The constructor reverses the given list in place and prepares the
 * image options. onBindViewHolder styles each row by its read state and icon type, and for items
 * flagged with an image it loads that image through ImageLoaderUtil with a listener that sets the
 * bitmap or a fallback icon. Every row's click reaches the adapter's onClick, which passes the row
 * view on to the OnRecyclerItemListener given at construction.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Entity.NotificationCenterItems;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.interfaces.OnRecyclerItemListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> implements View.OnClickListener {
	private final static String TAG = "NotificationCenterAdapter";
	private List<NotificationCenterItems> mList;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoader mImageLoader;
	private OnRecyclerItemListener mRecyclerItemListener;
	@Override
	public void onClick(View view) {
		// The listener gets only the clicked row view, not a position or item, so finding which
		// notification was tapped is left to it.
		mRecyclerItemListener.onItemClicked(view);
	}

	/**
	 * Looks up the three row views once per inflated layout, so rebinding a recycled row does no
	 * findViewById calls.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{

		private final ImageView postType;
		private final TextView postTitle;
		private final TextView postContent;


		public ViewHolder(View v)  {
			super(v);

			postType = (ImageView) v.findViewById(R.id.iv_notificationItemIcon);
			postTitle = (TextView) v.findViewById(R.id.postTitle);
			postContent = (TextView) v.findViewById(R.id.postContent);
			// Row clicks are forwarded to the adapter's listener
			v.setOnClickListener(NotificationListAdapter.this);
		}

		public ImageView getNotificationImage(){
			return postType;
		}

		public TextView getPostTitle(){
			return postTitle;
		}

		public TextView getPostContent(){
			return postContent;
		}



	}

	// Provide a suitable constructor (depends on the kind of dataset)
	public NotificationListAdapter(List<NotificationCenterItems> list, Context context, OnRecyclerItemListener listener) {
		mContext = context;
		UiUtil.getDrawableColor(mContext, R.color.myAccentColor);
		mDisplayImageOptions = ImageLoaderUtil.getDefaultDisplayImageOptions();
		// The list is kept by reference, so the reverse below also reorders the caller's list, and
		// building two adapters over the same list flips it back to its first order.
		mList = list;
		// Newest notifications first
		Collections.reverse(mList);
		mRecyclerItemListener = listener;
		mContext = context;
		G9Utility mGlideUtility = new G9Utility(context);
		mImageLoader = mGlideUtility.getImageLoader();
	}

	@Override
	public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {

		// Reads the field once into a local, so the null check and the get below use the same
		// list.
		List<NotificationCenterItems> mList = this.mList;
		try {
			if (mList != null) {

				final NotificationCenterItems item = mList.get(position);
				final String type = item.getType();
				String title = item.getTitle();
				String content = item.getContent();
				String action = item.getAction();
				String readState = item.getReadState();
				int width = viewHolder.getNotificationImage().getWidth();
				int height = viewHolder.getNotificationImage().getHeight();
				// Only the exact string "1" means the item has an image; "0", "" or any other
				// value do not. A null flag throws here, the catch below prints it, and the row
				// keeps whatever a previous binding left in it.
				boolean hasImage = item.getHasImage().equals("1");
				String img = item.getImgUrl();

				// Items without an image get the icon chosen from their type letter, e.g. "E"
				// gives the event icon.
				if (!hasImage){
					viewHolder.getNotificationImage().setImageResource(getTypeImage(type));
				}

				viewHolder.getPostTitle().setText(title);
				viewHolder.getPostContent().setText(content);
				// State "0" is styled as unread, with dark text, a bold title and a fully opaque
				// icon; any other state, e.g. "1", is styled as read.
				if (readState.equals("0")) {
					viewHolder.getPostTitle().setTextColor(Color.DKGRAY);
					viewHolder.getPostContent().setTextColor(Color.DKGRAY);
					viewHolder.getPostTitle().setTypeface(viewHolder.getPostTitle().getTypeface(), Typeface.BOLD);
					// Rows are recycled, so each branch sets every style explicitly;
					// Typeface.create with NORMAL clears a bold style left by an earlier unread
					// binding.
					viewHolder.getPostContent().setTypeface(Typeface.create(viewHolder.getPostContent().getTypeface(), Typeface.NORMAL));
					viewHolder.getNotificationImage().setAlpha(1f);
				} else {
					viewHolder.getPostTitle().setTextColor(Color.LTGRAY);
					viewHolder.getPostContent().setTextColor(Color.LTGRAY);
					viewHolder.getPostTitle().setTypeface(Typeface.create(viewHolder.getPostTitle().getTypeface(), Typeface.NORMAL));
					viewHolder.getPostContent().setTypeface(Typeface.create(viewHolder.getPostContent().getTypeface(), Typeface.NORMAL));
					// Read rows get the type icon even when they have an image; for those items
					// the load started below then replaces it.
					viewHolder.getNotificationImage().setImageResource(getTypeImage(type));

					viewHolder.getNotificationImage().setAlpha((float)0.5);

				}

				if (hasImage) {
					// The listener writes to the holder captured at bind time: on success it sets
					// the loaded bitmap, and on failure it shows the information icon with a fixed
					// color filter.
					ImageLoaderUtil.setImage(mContext, viewHolder.getNotificationImage(), img, mDisplayImageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							viewHolder.getNotificationImage().setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							viewHolder.getNotificationImage().setImageResource(R.drawable.ic_information_notification);
							viewHolder.getNotificationImage().setColorFilter(Color.parseColor("#006600"));
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Return the size of this datasets (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * Maps a one-letter type code to an icon: "I", "E", "R" and "O" each have a case, and any
	 * other code, e.g. "X", falls to the same information icon as "R". A null code makes the
	 * switch throw, which onBindViewHolder catches.
	 */
	private int getTypeImage(String postType){
		int image;
		switch (postType) {
			case "I":
				image = R.drawable.ic_important_notification;
				break;
			case "E":
				image = R.drawable.ic_event_notification;
				break;
			case "R":
				image = R.drawable.ic_information_notification;
				break;
			case "O":
				image = R.drawable.ic_user_notification;
				break;
			default:
				image = R.drawable.ic_information_notification;
		}
		return image;
	}

	private int getImageTintColor(String readState){
		int color = Color.parseColor("#006600");
		switch (readState){
			case "0":
				color = Color.parseColor("#006600");
				break;
			case "1":
				color = Color.parseColor("#006600");
				break;
			case "2":
				color = Color.parseColor("#006600");
				break;
			case "3":
				color = Color.parseColor("#006600");
				break;
			default:
				color = Color.parseColor("#006600");
				break;
		}
		return color;
	}
}

/*
 * Keeps a breadcrumb of folder names and draws it as a row of clickable items inside a horizontal
 * scroll view found in the host activity. build() must run before add or removeLatestPath, since
 * both redraw into the views it looks up. The context must be a FragmentActivity for the cast in
 * build. Every change rebuilds the whole row from mPaths and then scrolls to its right end, and
 * each click reports the item's index through OnPathClicked.
 */
package com.obrono.UI.CustomView;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PathsFolderScrollView {

	private Context mContext;
	private LinearLayout mLyFolders;
	private List<String> mPaths;
	private HorizontalScrollView mLyScrollFolders;
	private OnPathClicked mOnPathClicked;

	public static PathsFolderScrollView newInstance(Context context) {
		return new PathsFolderScrollView(context);
	}

	public interface OnPathClicked {
		public void onPathClicked(int position);
	}

	public PathsFolderScrollView(Context context) {
		mContext = context;
		mPaths = new ArrayList<>();
	}

	public PathsFolderScrollView setOnPathClicked(OnPathClicked onPathClicked) {
		this.mOnPathClicked = onPathClicked;
		return this;
	}

	public List<String> getPathList() {
		return mPaths;
	}

	public PathsFolderScrollView build() {
		FragmentActivity activity = (FragmentActivity) mContext;
		mLyFolders = (LinearLayout) activity.findViewById(R.id.ly_paths_folders);
		mLyScrollFolders = (HorizontalScrollView) activity.findViewById(R.id.ly_scroll_paths_folders);
		mLyScrollFolders.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Null or empty names are ignored and trigger no redraw. When isAOSFlavor is false the first
	 * letter is capitalized before storing, so getPathList returns the stored, possibly changed,
	 * text.
	 */
	public PathsFolderScrollView add(String pathFolderItem) {
		if (!TextUtils.isEmpty(pathFolderItem)) {
			if (!GSUtilities.isAOSFlavor()) {
				mPaths.add(GSUtilities.capitalizeFirstLetter(pathFolderItem));
			} else {
				mPaths.add(pathFolderItem);
			}
			draw();
		}
		return this;
	}

	/**
	 * Pops the last crumb, so [A, B, C] becomes [A, B]. An empty list is left alone and is not
	 * redrawn.
	 */
	public PathsFolderScrollView removeLatestPath() {
		if (mPaths != null && !mPaths.isEmpty()) {
			mPaths.remove(mPaths.size() - 1);
			draw();
		}
		return this;
	}

	/**
	 * The scroll is posted with a 100 ms delay instead of being called directly. This lets the
	 * newly added children lay out before fullScroll(FOCUS_RIGHT) moves to the end.
	 */
	private PathsFolderScrollView scroll() {
		mLyScrollFolders.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLyScrollFolders.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
		return this;
	}

	private void draw() {
		// All rows are removed and rebuilt on each draw, so view ids 0..n-1 always match list
		// positions.
		mLyFolders.removeAllViews();
		if (mPaths != null && !mPaths.isEmpty()) {
			mLyScrollFolders.setVisibility(View.VISIBLE);

			for (int i = 0; i < mPaths.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_path_folder_hor, null);
				String path = mPaths.get(i);
				view.setId(i);
				TextView tvPath = (TextView) view.findViewById(R.id.tv_folder_path);
				tvPath.setText(path);
				// finalI captures the loop index for the listener, so tapping the second crumb
				// reports position 1. mOnPathClicked must be set before any tap.
				final int finalI = i;
				tvPath.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnPathClicked.onPathClicked(finalI);
					}
				});

				// A crumb whose text equals the Apps_Data string loses its click listener and
				// cannot be tapped.
				if (tvPath.getText().toString().equals(mContext.getString(R.string.Apps_Data))) {
					tvPath.setOnClickListener(null);
				}

				// The arrow is hidden only on the last item, so [A, B] shows an arrow after A and
				// none after B.
				boolean lastItem = i == mPaths.size() - 1;
				if (lastItem) {
					view.findViewById(R.id.img_folder_arrow).setVisibility(View.GONE);
				}
				mLyFolders.addView(view);
			}
			scroll();
		} else {
			mLyScrollFolders.setVisibility(View.GONE);
		}
	}
}

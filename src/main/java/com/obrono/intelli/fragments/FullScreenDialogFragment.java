/*
 * Builds a full-screen sort dialog for a discover listing. Its up arrow closes it, its recycler
 * shows the sort options, a checkbox sets whether folders are hidden, and a reset button restores
 * the default sort and reloads. The host passes the discover fragment to the constructor and calls
 * setSortAdapter, setShowHidden and setDiscoverListingManager before the view is built, since
 * onCreateView uses all three. Choices are not returned; they are written straight back into the
 * discover fragment and the data manager.
 */
package com.obrono.intelli.fragments;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.SortDialogAdapter;
import com.obrono.intelli.managers.DiscoverDataManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class FullScreenDialogFragment extends DialogFragment {


    /**
     * Set only by the one-argument constructor, so it is null after the system recreates the
     * dialog.
     */
    public BaseDiscoverFragment baseDiscoverFragment;
    /**
     * Holds the data manager given to setDiscoverListingManager; the checkbox writes the folder
     * setting into it.
     */
    DiscoverDataManager mDontShowFolders;
    SortDialogAdapter mSortAdapter;
    private RecyclerView mSortRecycler;
    /**
     * Gives only the checkbox's starting state; changes go to the data manager, not to this flag.
     */
    AtomicBoolean showHidden;

    public FullScreenDialogFragment(BaseDiscoverFragment fragment) {
        baseDiscoverFragment = fragment;
    }

    public FullScreenDialogFragment() {
        // Required empty public constructor: the fragment manager recreates the dialog with it
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated (after a rotation or a restored process) without its discover fragment and
        // settings, which are held only in memory: the dialog closes instead of showing.
        if (baseDiscoverFragment == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sort_grid_view, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Looks up the theme's up-arrow resource so it can be tinted with the accent color.
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(R.style.AppTheme,
                new int[]{R.attr.homeAsUpIndicator});
        int mDrawableRes = styledAttributes.getResourceId(0, 0);

        Drawable upArrow = ContextCompat.getDrawable(getActivity(), mDrawableRes);
        upArrow.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationIcon(upArrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The typed array is recycled once its resource ID has been read.
        styledAttributes.recycle();

        toolbar.setTitle(getString(R.string.sort_title));

        mSortRecycler = (RecyclerView) view.findViewById(R.id.sort_recycler_view);

        // The discover fragment prepares the recycler first, then the adapter and a vertical
        // layout are attached here.
        baseDiscoverFragment.intializeSortRecycler(mSortRecycler);
        mSortRecycler.setAdapter(mSortAdapter);
        mSortRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        CheckBox mDontShowFoldersCb = (CheckBox) view.findViewById(R.id.sort_dialog_show_folders_cb);
        // A null flag, meaning setShowHidden was not called, throws here.
        mDontShowFoldersCb.setChecked(showHidden.get());
        mDontShowFoldersCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the data manager immediately rather than on dismiss.
                mDontShowFolders.setDontShowFolders(isChecked);
            }
        });


        Button resetBtn = (Button) view.findViewById(R.id.btn_sort_reset);

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset makes the adapter's reset filter the sort filter, requests a fresh listing
                // with the current filter, clears the fragment's filter-selected flag and lets the
                // fragment hide this dialog.
                baseDiscoverFragment.mDiscoverListingManager.setSortFilter(mSortAdapter.resetFilter());
                baseDiscoverFragment.requestDiscoverData(true, false, baseDiscoverFragment.mDiscoverListingManager.getCurrentFilter());
                baseDiscoverFragment.isFilterSelected = false;
                baseDiscoverFragment.hideSortDialog();

            }
        });


        return view;
    }


    @Override
    public int getTheme() {
        // Every instance uses DialogTheme.
        return R.style.DialogTheme;
    }

    public void setSortAdapter(SortDialogAdapter adapter) {
        this.mSortAdapter = adapter;
    }


    public void setShowHidden(AtomicBoolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setDiscoverListingManager(DiscoverDataManager mDiscoverListingManager) {
        this.mDontShowFolders = mDiscoverListingManager;
    }
}

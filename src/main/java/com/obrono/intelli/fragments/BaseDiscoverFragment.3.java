package com.obrono.intelli.fragments;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.AllDevicesActivity;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.spinner_data_picker.DatePicker;
import com.obrono.intelli.customviews.spinner_data_picker.DatePickerDialog;
import com.obrono.intelli.customviews.spinner_data_picker.SpinnerDatePickerDialogBuilder;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Abstract base for the discover screens. It holds the type-filter popup and the calendar "from
 * date" filter, and every handler here assumes the host activity is a DashboardActivity.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae, CalenderDiscoverManager.OnCalenderDiscoverDataListener,
        SwipeRefreshLayout.OnRefreshListener, SortClickListener, UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack,
        BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener,
        GalleryViewAnimationListener, DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface, BottomFiltersMenu.SelectedFilterListener {


    public boolean isFilterSelected;
    private View view;
    private TextView mPhotos, mVideo, mMusic, mDocuments, mAllDevices, mClearFilter;
    private int width;
    public boolean isFromDevices;
    private PopupWindow popupWindow;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    /**
     * Zero means no calendar date is chosen. Otherwise it holds the epoch millis of the picked
     * day, and each filter click branches on it.
     */
    public long selectedDateFrom;
    private CalenderDiscoverManager mCalenderDiscoverDateManeger;
    DiscoverDataManager mDiscoverListingManager;
    protected RetrievingViewsListener viewsListener;

    /**
     * Must run before showMenu, because it creates both view and popupWindow. It also needs the
     * fragment attached, since getContext() and getActivity() are dereferenced directly.
     */
    public void setFilterPopupMenu(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.filter_popup_menu, null);

        mPhotos = view.findViewById(R.id.mPhotos);
        mVideo = view.findViewById(R.id.mVideo);
        mMusic = view.findViewById(R.id.mMusic);
        mDocuments = view.findViewById(R.id.mDocuments);
        mAllDevices = view.findViewById(R.id.mAllDevices);
        mClearFilter = view.findViewById(R.id.mClearFilter);

        // The Photos, Videos, Music and Documents handlers follow one pattern and differ only in
        // icon and file type. Each clears the selection and action mode, marks only its own entry
        // selected, reloads, then dismisses.
        mPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).hideCalender();
                ((DashboardActivity) getActivity()).setFilterIcon(R.drawable.ic_photos);
                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();
                mPhotos.setSelected(true);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                // With a date set, the calendar manager reloads that type sorted by ascending
                // modified date. Without one, the plain listing is requested instead.
                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Photos, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Photos);

                }

                popupWindow.dismiss();
            }
        });

        mVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).hideCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_vedios);

                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();

                mPhotos.setSelected(false);
                mVideo.setSelected(true);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Videos, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Videos);

                }
                popupWindow.dismiss();
            }
        });

        mMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).hideCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_music);

                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();

                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(true);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Audio, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Audio);

                }
                popupWindow.dismiss();
            }
        });

        mDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).hideCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_documents);

                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();

                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(true);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Documents, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Documents);

                }
                popupWindow.dismiss();
            }
        });

        // Unlike the type entries, this one does not hide the calendar or reload data. It hands
        // the phone filters to AllDevicesActivity.
        mAllDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_smartphone);
                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();
                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(true);
                mClearFilter.setSelected(false);

                popupWindow.dismiss();
                ArrayList<Filter> myList;
                // Casts the current fragment to DiscoverFragment, so any other fragment type
                // throws ClassCastException here.
                myList = (ArrayList<Filter>) (
                        (DiscoverFragment) viewsListener.getCurrentFragment())
                        .getSmartPhonesFilter()
                        .getListFilters();

                Intent intent = new Intent(getActivity(), AllDevicesActivity.class);
                intent.putExtra("phones", myList);
                // Started from the activity, not the fragment, so the result for request code 55
                // arrives in the activity's onActivityResult.
                Objects.requireNonNull(getActivity()).startActivityForResult(intent, 55);

            }
        });


        // Clearing restores the calendar button and resets the filters before the new request is
        // issued.
        mClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDevices = false;
                ((DashboardActivity) getActivity()).showCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_bottom_menu_filter);
                mGridAdapter.clearSelectedItems();
                destroyActionMode();
                isFilterSelected = false;

                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(true);

                popupWindow.dismiss();

                resetFilters();
                // With a date set, the reload uses All_No_Folders; without one it uses All.
                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.All_No_Folders, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);
                }

            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;
        // The popup is half the screen width and focusable. For example, a 1080 px wide display
        // gives a 540 px popup.
        popupWindow = new PopupWindow(view, width/2, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    }




    public void showMenu(View v){
        // Measuring with UNSPECIFIED gives getMeasuredHeight() a value before the popup is first
        // shown, and the vertical offset below depends on it. With width 1080, the x offset is
        // -(540 - 16) = -524. With a 144 px anchor and a 600 px popup, the y offset is -144 - 600
        // + 16 = -728.
        view.measure(View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // place the popup above the anchor view
        popupWindow.showAsDropDown(v, -(width/2 -16), -v.getHeight()-view.getMeasuredHeight()+16, Gravity.TOP | Gravity.START);
    }


    /**
     * The picker's max date is one day before today, while its default date is today.
     */
    public void showDatePickerDialog(final View view) {

        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new SpinnerDatePickerDialogBuilder()
                .context(getActivity())
                .spinnerTheme(R.style.MySpinnerDatePickerStyle)
                .callback(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        ((DashboardActivity) getActivity()).setCalenderFlilterStatus(true);
                        Calendar calendar = Calendar.getInstance();
                        // Only year, month and day are replaced, and monthOfYear is zero-based
                        // like Calendar.MONTH. The hour, minute, second and millis stay at the
                        // current time, so selectedDateFrom is the picked day at this time of day,
                        // not midnight.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date date = calendar.getTime();
                        selectedDateFrom = date.getTime();
                        mGridAdapter.setCalenderApplied(true);
                        ((DashboardActivity) getActivity()).setCalenderFilterIcon(R.drawable.ic_selected_calender);
                        // Reuses the calendar manager's current filter, so the active file type
                        // carries over to the date view.
                        mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedAscending);
                        ((DashboardActivity) getActivity()).hideFilter();
                        // The options menu stays hidden while a date filter is active. The clear
                        // button restores it.
                        setHasOptionsMenu(false);
                        ((DashboardActivity) getActivity()).changeNavMenuIconToBackArrow(true);
                    }
                })
                .showTitle(true)
                .showDaySpinner(true)
                .maxDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), (calendar.get(Calendar.DAY_OF_MONTH) - 1))
                .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .build();

        datePickerDialog.show();

        datePickerDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setText(getString(R.string.clear_calender_dialog));
        // This replaces the negative button's click listener, so the dialog no longer closes by
        // itself and dismiss() is called explicitly.
        datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).setCalenderFlilterStatus(false);
                selectedDateFrom = 0;
                mGridAdapter.setCalenderApplied(false);
                ((DashboardActivity) getActivity()).setCalenderFilterIcon(R.drawable.ic_unselected_calender);
                datePickerDialog.dismiss();
                // Reloads the plain listing with the listing manager's current filter once the
                // date is cleared.
                requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
                ((DashboardActivity) getActivity()).showFilter();
                setHasOptionsMenu(true);
                ((DashboardActivity) getActivity()).changeNavMenuIconToBackArrow(false);
            }
        });

        // The clear button appears only when a date is already applied.
        if (selectedDateFrom == 0){
            datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }else {
            datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Feeds a sticky-header grid with file and folder thumbnails from two lists: a new list shown
 * first under its own header, then a main list grouped into folder, today, yesterday, this-week
 * and month-year sections. vDetermineHeaders counts the main-list items in each section, and the
 * grid takes those counts in key order as runs of consecutive positions. getNumHeaders refreshes
 * the new-list size and the total count, which getCount, getCountForHeader, getHeaderView and
 * getFileInfo then use, so it has to run before them. Cell size comes from a shared AtomicInteger
 * and multi-select state from a shared AtomicBoolean, both read on each bind.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.R;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FileIconGridAdapter implements StickyGridHeadersBaseAdapter {

    private Context mContext;

    private ArrayList<FileInfo> alFileInfo;
    private ArrayList<FileInfo> alFileInfoNew;
    /**
     * Selected items keyed by the value G9Utility.getFileTag returns for each file; getView looks
     * an item up here to draw its selection border.
     */
    private HashMap<String, FileInfo> alSelected;
    /**
     * Size of the new list as last read by getNumHeaders; when above zero, positions 0 to
     * newDataSize-1 and header 0 belong to the new list and everything after shifts by that
     * amount.
     */
    private int newDataSize = 0;

    /**
     * Section label to item count, in insertion order; al_header_keys copies its keys so a header
     * index can be turned into a label.
     */
    private Map<String, Integer> hm_headers; //FOR heders
    private ArrayList<String> al_header_keys;

    private G9Utility oUtility;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AtomicBoolean enableMutiselect;
    private AtomicInteger gridSize;
    private LinearLayout.LayoutParams paramsMatch;
    private LinearLayout.LayoutParams paramsWrap;
    private ViewGroup.LayoutParams paramsParent;

    private ArrayList<DataSetObserver> observers = new ArrayList<>();

    private UserInfo oUserInfo;

    /**
     * Item bound by the most recent getView call, overwritten on each bind.
     */
    private FileInfo oFileInfo;

    private String TODAY;
    private String YESTUDRDAY;
    private String THISWEEK;
    private String FOLDER;

    /**
     * Set only by getNumHeaders to main-list size plus new-list size, so it stays zero until that
     * call.
     */
    private int totalCount;

    public FileIconGridAdapter(Context c, ArrayList<FileInfo> alFileInfo, ArrayList<FileInfo> alNewFiles, HashMap<String, FileInfo> Selected, String sDeviceID, AtomicBoolean enableMutiselect, AtomicInteger gridSize) {
        mContext = c;
        oUtility = new G9Utility(mContext);
        inflater = LayoutInflater.from(mContext);
        this.alFileInfo = alFileInfo;
        this.alFileInfoNew = alNewFiles;

        TODAY = c.getString(R.string.header_today);
        YESTUDRDAY = c.getString(R.string.header_yesturday);
        THISWEEK = c.getString(R.string.header_this_week);
        FOLDER = c.getString(R.string.header_folders);

        // The list is sorted before the section counts are taken; the counts only line up with the
        // grid if this order puts each section's items together, in section order.
        FileInfo.sortImages(this.alFileInfo);
        hm_headers = vDetermineHeaders();
        // Headers are computed here, and again by vRemoveItem when it removes from alFileInfo.
        al_header_keys = new ArrayList<>(hm_headers.keySet());

        this.alSelected = Selected;
        this.enableMutiselect = enableMutiselect;

        this.oUserInfo = UserUtil.getUserInfo(mContext, sDeviceID);
        this.imageLoader = oUtility.getImageLoader(oUserInfo);
        this.options = oUtility.getDefaultOptions();

        this.gridSize = gridSize;
        // paramsMatch is one LayoutParams instance shared by every image cell; getView resizes it
        // when gridSize changes.
        this.paramsMatch = new LinearLayout.LayoutParams(gridSize.get(), gridSize.get());
        this.paramsWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public FileInfo getItem(int position) {
        return getFileInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderMain vHolderMain;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.restore_file_grid, parent, false);
            vHolderMain = new ViewHolderMain();

            vHolderMain.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
            vHolderMain.ivFileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
            vHolderMain.flBorder = convertView.findViewById(R.id.flBorder);

            vHolderMain.txtFileName.setSingleLine(true);

            convertView.setTag(vHolderMain);
        } else {
            vHolderMain = (ViewHolderMain) convertView.getTag();
        }

        String sUrl;

        try {
            // New-list items come first in position order; see getFileInfo.
            oFileInfo = getFileInfo(position);

            sUrl = GSUtilities.sGenerateThumbUrl(mContext,
                    oFileInfo.getFilePathBase64(),
                    oFileInfo.getLastDateModified() + "",
                    oFileInfo.getFileSize(),
                    "s");

            // The border frame is resized on every bind because gridSize may have changed since
            // this view was inflated or last reused.
            paramsParent = vHolderMain.flBorder.getLayoutParams();
            paramsParent.width = gridSize.get();
            paramsParent.height = gridSize.get();
            vHolderMain.flBorder.setLayoutParams(paramsParent);

            // The border reflects both whether multi-select is on and whether this file's tag is
            // in the selected map.
            oUtility.vhandleCellBorder(vHolderMain.flBorder, enableMutiselect.get(), alSelected.containsKey(oUtility.getFileTag(oFileInfo)));

            if (oFileInfo.isFolder()) {

                // Folders show a fixed folder image at natural size with their name; the marker
                // tag stored under the icon's own id is set here and cleared to null for files.
                convertView.setTag(R.id.IsImage, false);

                vHolderMain.ivFileIcon.setLayoutParams(paramsWrap);
                vHolderMain.ivFileIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                vHolderMain.ivFileIcon.setTag(vHolderMain.ivFileIcon.getId(), "it's a Folder, don't load it from UIL");
                vHolderMain.ivFileIcon.setBackgroundResource(0);
                ApplicationImages.setImageBitmap(vHolderMain.ivFileIcon, R.raw.cloud_gallery_folder, mContext);

                vHolderMain.txtFileName.setVisibility(View.VISIBLE);
                vHolderMain.txtFileName.setText(oFileInfo.getFileName());

            } else {
                convertView.setTag(R.id.IsImage, true);
                vHolderMain.txtFileName.setVisibility(View.GONE);

                // Resizes the shared params only when the cell size has changed, e.g. gridSize
                // going from 120 to 180 sets width and height to 180 once, and later binds reuse
                // them.
                if (paramsMatch.width != gridSize.get()) {
                    paramsMatch.height = paramsMatch.width = gridSize.get();
                }
                vHolderMain.ivFileIcon.setLayoutParams(paramsMatch);
                vHolderMain.ivFileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // With no thumbnail URL the placeholder background is shown and any previous
                // drawable removed, so a recycled view does not keep another file's image.
                if (oUtility.isNullOrEmpty(sUrl)) {
                    vHolderMain.ivFileIcon.setTag(vHolderMain.ivFileIcon.getId(), null);
                    vHolderMain.ivFileIcon.setImageDrawable(null);
                    vHolderMain.ivFileIcon.setBackgroundResource(R.drawable.default_img_thumbnail);
                } else {
                    vHolderMain.ivFileIcon.setTag(vHolderMain.ivFileIcon.getId(), null);

                    // Marks the item as uploaded before its thumbnail is requested from the image
                    // loader with the default display options.
                    oFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    imageLoader.displayImage(GSUtilities.getThumbFullUrl(sUrl, oFileInfo), vHolderMain.ivFileIcon, options);
                }
            }

            convertView.setTag(R.id.ImgUrl, sUrl);
            convertView.setTag(R.id.CurPos, position);

        } catch (Exception exc) {
            // Any failure while binding is shown as a toast and the view is still returned,
            // possibly only partly filled.
            ToastUtil.show(mContext, exc.toString());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return alFileInfo.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            observers.remove(observer);
        } catch (Exception e) {
        }
    }

    /**
     * Calls onChanged on each registered observer, skipping null entries; vRemoveItem does not
     * call it.
     */
    public void notifyDataSetChanged() {
        for (DataSetObserver observer : observers) {
            if (observer != null) {
                observer.onChanged();
            }
        }
    }

    @Override
    public int getCountForHeader(int header) {
        // With new items present, header 0 covers the new list and header n maps to key n-1; e.g.
        // newDataSize 3 and keys [Today, Yesterday] give counts 3, then Today's count, then
        // Yesterday's. Without new items header n maps straight to key n.
        return newDataSize > 0 && header == 0 ? newDataSize : newDataSize > 0 ? hm_headers.get(al_header_keys.get(header - 1)) : hm_headers.get(al_header_keys.get(header));
    }

    @Override
    public int getNumHeaders() {
        // Both fields are refreshed here rather than when the lists change, so positions and
        // counts follow the lists as of the last call.
        newDataSize = alFileInfoNew.size();
        totalCount = alFileInfo.size() + newDataSize;
        return newDataSize > 0 ? hm_headers.size() + 1 : hm_headers.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderHeader vHolderHeader;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_header, parent, false);
            vHolderHeader = new ViewHolderHeader();

            vHolderHeader.txtText = (TextView) convertView.findViewById(R.id.txtText);

            convertView.setTag(vHolderHeader);
        } else {
            vHolderHeader = (ViewHolderHeader) convertView.getTag();
        }

        // The first header gets the fixed new label only when the new list is non-empty; later
        // headers use the section keys shifted by one.
        if (newDataSize > 0 && position == 0) {
            vHolderHeader.txtText.setText(R.string.header_new);
        } else {
            vHolderHeader.txtText.setText(newDataSize > 0 ? al_header_keys.get(position - 1) : al_header_keys.get(position));
        }

        return convertView;
    }

    /**
     * Removes the item from the main list if it is there, otherwise from the new list. Removing
     * from the main list recomputes the headers, so their counts match the list again.
     */
    public void vRemoveItem(FileInfo index) {
        // Removal is by equals; removing from the new list needs no recount because its size is
        // read again in getNumHeaders.
        if (!alFileInfo.remove(index))
            alFileInfoNew.remove(index);
        else {
            hm_headers = vDetermineHeaders();
            al_header_keys = new ArrayList<>(hm_headers.keySet());
        }
    }

    private FileInfo getFileInfo(int pos) {
        // Maps a grid position to an item: with newDataSize 3, position 1 gives
        // alFileInfoNew.get(1) and position 5 gives alFileInfo.get(2); with no new items the
        // position indexes the main list directly.
        return newDataSize > 0 ? pos >= newDataSize ? alFileInfo.get(pos - newDataSize) : alFileInfoNew.get(pos) : alFileInfo.get(pos);
    }


    /**
     * Creates the headers
     */
    private Map<String, Integer> vDetermineHeaders() {

        // Access order false keeps insertion order, so the fixed sections come first as Folders,
        // Today, Yesterday, This week, followed by month sections in the order their first item is
        // met.
        Map<String, Integer> hm_headers = new LinkedHashMap<>(0, 0.75f, false);
        Map<Long, Integer> otherDates = new LinkedHashMap<>(0, 0.75f, false);

        hm_headers.put(FOLDER, 0);
        hm_headers.put(TODAY, 0);
        hm_headers.put(YESTUDRDAY, 0);
        hm_headers.put(THISWEEK, 0);

        long oneDay = 86400000;// one day in milliseconds
        long oneWeek = oneDay * 7;// one week in milliseconds

        Date curDate = new Date();// current date and time
        // Midnight at the start of today in local time, built from year, month and day with the
        // deprecated Date constructor.
        Date startCurDate = new Date(curDate.getYear(), curDate.getMonth(), curDate.getDate());
        long tomorrowMillis = startCurDate.getTime() + oneDay;
        Date tomorrow = new Date(tomorrowMillis);// tomorrow
        long yesterdayMillis = startCurDate.getTime() - oneDay;
        Date yesturday = new Date(yesterdayMillis);// yesturday
        // Worked example: at 10:00 on the 15th, startCurDate is the 15th at 00:00, tomorrow the
        // 16th, yesterday the 14th and this-week start the 9th, so This week spans the 9th to the
        // 13th and a file from the 8th goes to its month section.
        long weekStartMillis = startCurDate.getTime() - oneWeek + oneDay;
        Date thisWeek = new Date(weekStartMillis);// last seven days

        for (FileInfo fileInfo : alFileInfo) {
            boolean isFolder = fileInfo.isFolder();

            long dateLong = fileInfo.getLastDateModified();
            Date fileDate = new Date(dateLong);

            // Branches are tried in order, so a folder is counted under Folders whatever its date,
            // and each item lands in exactly one section.
            if (isFolder) {
          /*FOLDERS*/
                int value = hm_headers.get(FOLDER);
                hm_headers.put(FOLDER, value + 1);
            } else if (!fileDate.before(tomorrow)) {
            /*FURTURE*/
                int fileYear = fileDate.getYear();
                int fileMonth = fileDate.getMonth();
                // Files dated tomorrow or later are grouped by month like older ones; the key is
                // the first day of the file's month, so all files of one month share one count.
                dateLong = new Date(fileYear, fileMonth, 1).getTime();
                Integer value = 1;
                if (otherDates.get(dateLong) != null) {
                    value = otherDates.get(dateLong) + 1;
                }
                otherDates.put(dateLong, value);
            } else if (!fileDate.before(startCurDate)) {
            /*TODAY*/
                int value = hm_headers.get(TODAY);
                hm_headers.put(TODAY, value + 1);
            } else if (!fileDate.before(yesturday)) {
            /*YESTURDAY*/
                int value = hm_headers.get(YESTUDRDAY);
                hm_headers.put(YESTUDRDAY, value + 1);
            } else if (!fileDate.before(thisWeek)) {
             /*THIS WEEK*/
                int value = hm_headers.get(THISWEEK);
                hm_headers.put(THISWEEK, value + 1);
            }
            /*OLDER*/
            else {
                int fileYear = fileDate.getYear();
                int fileMonth = fileDate.getMonth();
                dateLong = new Date(fileYear, fileMonth, 1).getTime();
                Integer value = 1;
                if (otherDates.get(dateLong) != null) {
                    value = otherDates.get(dateLong) + 1;
                }
                otherDates.put(dateLong, value);
            }
        }

        // Fixed sections with no items are dropped so no empty header appears.
        if (hm_headers.get(FOLDER) == 0)
            hm_headers.remove(FOLDER);
        if (hm_headers.get(TODAY) == 0)
            hm_headers.remove(TODAY);
        if (hm_headers.get(YESTUDRDAY) == 0)
            hm_headers.remove(YESTUDRDAY);
        if (hm_headers.get(THISWEEK) == 0)
            hm_headers.remove(THISWEEK);

        Set<Long> set = otherDates.keySet();
        ArrayList<Long> dates = new ArrayList<>(set);
        // Month keys become labels of abbreviated month and year; each label gets that month's
        // count and is appended after the fixed sections.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM, yyyy");
        for (long dateKey : dates) {
            String newDate = formatter.format(new Date(dateKey));
            hm_headers.put(newDate, otherDates.get(dateKey));
        }

        return hm_headers;
    }


    /*ViewHolder*/
    private class ViewHolderMain {
        TextView txtFileName;
        ImageView ivFileIcon;
        View flBorder;
    }

    private class ViewHolderHeader {
        TextView txtText;
    }
}

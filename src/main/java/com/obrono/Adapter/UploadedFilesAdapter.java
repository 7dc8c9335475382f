/*
 * Feeds an expandable list of uploaded files grouped by category, where the map keys are group
 * titles and each value is that group's file list. Group rows show a category icon, a file count
 * and an up or down arrow chosen from the caller's shared list of expanded group names. Most
 * groups show one row per file with an icon chosen by category. The photo group instead collapses
 * into a single child that hosts a thumbnail grid, run by UploadedFilesGridAdapter over the same
 * list sorted newest first. Taps on thumbnails and on the more button are cast to
 * UploadedFilesActivity and forwarded to it, so the context passed in must be that activity.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.ExpandableGridView;
import com.obrono.Entity.G9File;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.UploadedFilesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class UploadedFilesAdapter extends BaseExpandableListAdapter {

    /**
     * Live map of group title to files. Lists are read through it on every call, so changes to a
     * group's list show on the next redraw.
     */
    private Map<String, ArrayList<G9File>> DATA;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Held by reference, not copied. The caller keeps it in step with the list's expanded groups,
     * and here it only decides which arrow each group row shows.
     */
    private ArrayList<String> ExpandedGroups;
    /**
     * Snapshot of the map's keys in the map's iteration order. Group positions index into this
     * list, so a key added to the map later never gets a group row.
     */
    private ArrayList<String> keys;
    private G9Utility oUtility;
    /**
     * Replaced on every photo child view, so it holds only the grid adapter built last.
     */
    private UploadedFilesGridAdapter adapter;

    public UploadedFilesAdapter(Context context, Map<String, ArrayList<G9File>> mapFiles, ArrayList<String> ExpandedGroups) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        oUtility = new G9Utility(mContext);
        this.ExpandedGroups = ExpandedGroups;
        DATA = mapFiles;
        keys = new ArrayList<String>(mapFiles.keySet());
    }

    @Override
    public G9File getChild(int groupPosition, int childPosition) {
        return DATA.get(keys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The photo group reports one child however many files it has, because that child is the whole
     * thumbnail grid. For example, 40 photos give 1, while a music group with 3 files gives 3.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        String sFileName = keys.get(groupPosition);
        return sFileName.equals(mContext.getString(R.string.setting_Photo)) ? 1 : DATA.get(keys.get(groupPosition)).size();
    }

    /**
     * Builds either the photo grid or a single file row. Rows are recycled through a
     * ViewHolderChild tag. The photo branch always inflates a fresh grid layout and clears its
     * tag, so the null-tag check below sends a recycled grid view through a fresh child_row
     * inflate instead of casting it to a holder.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderChild holder;

        if (convertView == null || convertView.getTag() == null) {

            convertView = inflater.inflate(R.layout.child_row, parent, false);
            holder = new ViewHolderChild();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageThumb);
            holder.txtFileName = (TextView) convertView.findViewById(R.id.tvChildName);
            holder.txtFileSize = (TextView) convertView.findViewById(R.id.tvChildSize);
            holder.txtFileName.setSingleLine(false);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        final String sFileName = keys.get(groupPosition);
        final ArrayList<G9File> childs =  DATA.get(sFileName);
        // For the photo group childPosition is 0, since only one child is reported. The file, size
        // and path read here are used only by the non-photo branch.
        final G9File file = childs.get(childPosition);
        final String Size =  GSUtilities.formatSize(file.getFileLength());
        final String path = file.getAbsolutePath();

        if (sFileName.equals(mContext.getString(R.string.setting_Photo))) {

            // Newest photos first
            sort(childs);

            // The sort above reorders the map's own list in place, so the grid adapter and
            // getChild see photos in the same order. The grid layout is inflated anew on every
            // call rather than reused.
            convertView = inflater.inflate(R.layout.gridview_layout, parent, false);
            final ExpandableGridView gridView = (ExpandableGridView) convertView.findViewById(R.id.gridView);
            final Button btnMore = (Button) convertView.findViewById(R.id.btnMore);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The path comes from the tag UploadedFilesGridAdapter sets on each thumbnail,
                    // not from the lookup above, so it matches the tapped cell.
                    String path = (String) view.getTag(R.id.extra_text);
                    ((UploadedFilesActivity) mContext).vHandleChild(path, sFileName, true);
                }
            });

            int size = childs.size();

            // The grid shows at most 16 thumbnails; the rest are counted on the "more" button
            if (size > 16) {
                // Example: 23 photos leave size at 7, so the button counts the 7 not shown in the
                // grid. With 16 or fewer the button is hidden, and its text, which still gets the
                // full count, is never seen.
                size -= 16;
                btnMore.setVisibility(View.VISIBLE);
            } else {
                btnMore.setVisibility(View.GONE);
            }

            btnMore.setText(mContext.getString(R.string.and_more_string, size));
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UploadedFilesActivity) mContext).vJumpToGallery();
                }
            });

            // The width is the screen measure returned for true, less the converted value of 70.
            // handleGridViewLayout turns it into the cell size handed to the grid adapter.
            int width = oUtility.getScreenSize(true) - oUtility.convertValue(70);
            int gridCellSize = oUtility.handleGridViewLayout(width, 0, gridView);

            // Passing false limits the grid to its first 16 photos, matching the count on the more
            // button.
            adapter = new UploadedFilesGridAdapter(mContext, childs, false, gridCellSize);
            gridView.setAdapter(adapter);
            // Clearing the tag keeps this grid view from being taken for a child_row holder when
            // the list offers it for reuse.
            convertView.setTag(null);

        } else {

            // A recycled row may still carry another category's icon or the fixed app-icon size,
            // so image, background, scale type and size are all reset before the category is
            // applied.
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundResource(0);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.txtFileName.setText(file.getName());
            holder.txtFileSize.setText(mContext.getString(R.string.uploadedFilesChildSize, Size));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();

            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT ;
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT ;
            holder.imageView.setLayoutParams(params);

            // The row's file path rides on the icon as its tag.
            holder.imageView.setTag(path);

            // WhatsApp matching ignores case, while the other categories must equal their string
            // resource exactly. Any category not listed falls through to the documents icon.
            if (sFileName.equalsIgnoreCase(mContext.getString(R.string.WhatsApp))) {

                ApplicationImages.setImageBitmap( holder.imageView, R.raw.data_selection_whatsapp, mContext);

            } else if (sFileName.equals(mContext.getString(R.string.setting_Music))){

                ApplicationImages.setImageBitmap( holder.imageView, R.raw.data_selection_music, mContext);

            } else if (sFileName.equals(mContext.getString(R.string.setting_Movie))) {

                ApplicationImages.setImageBitmap( holder.imageView, R.raw.data_selection_video, mContext);

            } else if (sFileName.equals(mContext.getString(R.string.Apps_Data))){

                // The file name is used as a package name. The icon is set to a square of the
                // converted value of 48, and the label becomes the app name. If the lookup throws,
                // the error is dropped after the size is already set, leaving the square empty and
                // the file name as the label.
                try {

                    int px = oUtility.convertValue(48);
                    params.height = px;
                    params.width = px;
                    holder.imageView.setLayoutParams(params);

                    holder.imageView.setImageDrawable(mContext.getPackageManager().getApplicationIcon(file.getName()));
                    holder.txtFileName.setText( GSUtilities.getAppNameFromPkgName(mContext.getPackageManager(), file.getName()));

                } catch (Exception error) {}

            } else {

                ApplicationImages.setImageBitmap( holder.imageView, R.raw.data_selection_documents, mContext);
            }
        }

        return convertView;
    }

    @Override
    public String getGroup(int groupPosition) {
        return keys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group rows are recycled by tag alone, since only group_row views come back here.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroups holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.group_row, parent, false);
            holder = new ViewHolderGroups();

            holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
            holder.ivExpand = (ImageView) convertView.findViewById(R.id.ivExpandableIcon);
            holder.txtName = (TextView) convertView.findViewById(R.id.tvGroupName);
            holder.txtCount = (TextView) convertView.findViewById(R.id.tvGroupCount);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolderGroups) convertView.getTag();
        }

        final String sFileName = keys.get(groupPosition);
        final ArrayList<G9File> child =  DATA.get(sFileName);

        // Clearing first means a category with no matching branch below shows no icon, rather than
        // one left over from a recycled row.
        holder.ivFileIcon.setImageDrawable(null);
        holder.ivFileIcon.setBackgroundResource(0);
        holder.txtName.setText(sFileName);

        if (sFileName.equalsIgnoreCase(mContext.getString(R.string.WhatsApp))) {

            ApplicationImages .setImageBitmap( holder.ivFileIcon, R.raw.data_selection_whatsapp, mContext);

        } else if (sFileName.equals(mContext.getString(R.string.setting_AddressBook))){

            // Built-in categories take a fixed index into G9Constant.DATA_SELECTION_ICON, while
            // WhatsApp and app data use raw images.
            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[0]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_CallLog))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[1]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_SMS))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[2]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_Photo))){

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[3]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_Movie))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[4]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_Music))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[6]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_Doc))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[7]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_Calendars))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[8]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_Settings))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[9]));

        } else if (sFileName.equals(mContext.getString(R.string.setting_Bookmarks))) {

            holder.ivFileIcon.setImageDrawable(mContext.getResources().getDrawable(G9Constant.DATA_SELECTION_ICON[10]));

        } else if (sFileName.equals(mContext.getString(R.string.Apps_Data))) {

            ApplicationImages .setImageBitmap( holder.ivFileIcon, R.raw.data_selection_app_icon, mContext);
        } else if (sFileName.equals(mContext.getString(R.string.setting_WhatsApp))) {
            ApplicationImages.setImageBitmap( holder.ivFileIcon, R.raw.data_selection_whatsapp, mContext);
        }

        // Groups with files show their count and an arrow, which points up when the name is in
        // ExpandedGroups. Empty groups hide both and are the only ones made focusable. For
        // example, 5 files format the count string with 5.
        if (child.size() >  0) {

            holder.txtCount.setVisibility(View.VISIBLE);
            holder.ivExpand.setVisibility(View.VISIBLE);
            holder.txtCount.setText(String.format(mContext.getString(R.string.uploadedFilescount),child.size()));

            if(ExpandedGroups.contains(sFileName)){

                ApplicationImages .setImageBitmap( holder.ivExpand, R.raw.data_selection_arrow_up, mContext);

            } else {

                ApplicationImages .setImageBitmap( holder.ivExpand, R.raw.data_selection_arrow_down, mContext);
            }

            convertView.setFocusable(false);

        } else {

            holder.txtCount.setVisibility(View.GONE);
            holder.ivExpand.setVisibility(View.GONE);
            convertView.setFocusable(true);
        }

        // This is a keyed tag, so it sits beside the ViewHolderGroups tag instead of replacing it.
        // It carries the group name to code that holds the row view.
        convertView.setTag(R.id.extra_text, sFileName);
        return convertView;
    }

    /**
     * Ids are plain positions, which shift when the data changes, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Works in place on the map's list, parsing getLastDateModified as a long; for example, 200
     * comes before 100. Any exception while parsing makes the pair compare as equal, so those
     * files keep their relative order under the stable Collections.sort.
     */
    private void sort(final ArrayList<G9File> data) {

        // Sorts by last modified date, newest first
        Collections.sort(data, new Comparator<G9File>() {
            @Override
            public int compare(G9File o1, G9File o2) {
                try {
                    long date1 = Long.valueOf(o1.getLastDateModified());
                    long date2 = Long.valueOf(o2.getLastDateModified());

                    if (date1 > date2) {
                        return -1;
                    } else if (date1 < date2) {
                        return 1;
                    }
                } catch (Exception err) {}

                return 0;
            }
        });
    }

    /**
     * Caches the group row's views so recycled rows skip findViewById.
     */
    private class ViewHolderGroups {

        ImageView ivExpand;
        ImageView ivFileIcon;
        TextView txtName;
        TextView txtCount;
    }

    /**
     * Caches the views of a single file row. It is never attached to the photo grid view.
     */
    private class ViewHolderChild {

        ImageView imageView;
        TextView txtFileName;
        TextView txtFileSize;
    }
}

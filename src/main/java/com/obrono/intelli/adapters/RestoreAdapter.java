/*
 * Shows restore entries in a RecyclerView in one of three layouts (list rows, plain grid cells,
 * and media grid cells with thumbnails) and tracks which entries the user has checked. Selection
 * methods flip each entry's own selected flag and keep running counters of selected items,
 * folders, exported types and items whose server path starts with "2". They also keep a queue of
 * permissions that selected items still lack, and a flag for the SMS entry. Callers load data
 * through refreshDataSet, choose the view type and selection mode, and then read the counters, the
 * restore type and the deduplicated permissions before restoring. Clicks and long clicks on every
 * item view go to the supplied listener.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.PermissionUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter for the list of restore items
 */

public class RestoreAdapter extends RecyclerView.Adapter<RestoreAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Backing list, replaced wholesale by refreshDataSet; each item's selected flag is the state
     * that the counters below mirror.
     */
    private ArrayList<G9RestoreObject> mDataset = new ArrayList<>();
    /**
     * While false, every holder binds its checkbox as INVISIBLE; set by setSelectionStatus and
     * reset by refreshDataSet.
     */
    private boolean isSelectionEnabled = false;
    /**
     * Moved by one on each toggle; toggleSelectAllItems compares it with the dataset size to
     * decide whether to select the rest.
     */
    private int selectedFilesCount = 0;
    private ViewType mCurrentViewType = ViewType.LinearView;
    /**
     * When true, selecting an item first clears any earlier selection, so at most one item stays
     * selected.
     */
    private boolean onlySingleSelection = false;
    private int selectedFoldersCount = 0;
    /**
     * Counts selected items whose server path starts with "2", using the same test in every toggle
     * path.
     */
    private int externalFilesCount = 0;
    private int selectedExportedTypesCount = 0;
    /**
     * Permissions of selected items that were not granted when queued; one copy is added per item,
     * so a permission queued for two selected items keeps one entry after one of them is
     * deselected.
     */
    ArrayList<PermissionUtil.GPermissions> mPermissionsList = new ArrayList<>();
    /**
     * Holds the selected state of the SMS entry as set in queueObjectPermissions, and is cleared
     * by every reset path.
     */
    public boolean shouldRequestSmsDefaultAppDialog = false;
    /**
     * Turns on alternating row backgrounds in the list layout.
     */
    private boolean isMachineDisplay = false;
    private MachineRB mCurrentMachine;
    private RecyclerViewClickListener mListener;
    private Context mContext;
    /**
     * Position of the last SMS entry passed to queueObjectPermissions; removeSMSSelection
     * unselects the item at this index.
     */
    private int smsObjectPosition;

    public MachineRB getCurrentMachine() {
        return mCurrentMachine;
    }

    /**
     * Returns this so calls can be chained on the adapter.
     */
    public RestoreAdapter setCurrentMachine(MachineRB mCurrentMachine) {
        this.mCurrentMachine = mCurrentMachine;
        return this;
    }

    /**
     * Checks each permission before it is queued, so permissions already granted never enter
     * mPermissionsList.
     */
    PermissionUtil mPermissionUtil;

    /**
     * The context supplies strings, colors, the theme and the image loader; the listener receives
     * every item click and long click.
     */
    public RestoreAdapter(Context context, RecyclerViewClickListener listener) {
        this.mListener = listener;
        this.mContext = context;
        mPermissionUtil = new PermissionUtil(context);
    }

    /**
     * Removes duplicates by passing the list through a HashSet, so the order of the result is not
     * kept. The list returned is a copy, so the adapter's queue keeps one entry per selected item.
     */
    public ArrayList<PermissionUtil.GPermissions> getRequiredPermissions() {
        Set<PermissionUtil.GPermissions> hashSet = new HashSet<>();
        hashSet.addAll(mPermissionsList);
        return new ArrayList<>(hashSet);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * In linear mode every row is ListType; in grid mode Photos and Video get the media cell and
     * everything else the plain grid cell. The returned ordinal is turned back into a holder in
     * onCreateViewHolder, so both must agree on the enum order.
     */
    @Override
    public int getItemViewType(int position) {
        if (mCurrentViewType == ViewType.LinearView) {
            return ItemViewHolderTypes.ListType.ordinal();
        } else {
            if (mDataset.get(position).getFileType() == Enumeration.FileType.Photos
                    || mDataset.get(position).getFileType() == Enumeration.FileType.Video) {
                return ItemViewHolderTypes.MediaGridType.ordinal();
            } else {
                return ItemViewHolderTypes.GridType.ordinal();
            }
        }

    }

    /**
     * Rebinds every row so the checkboxes appear or hide together.
     */
    public void setSelectionStatus(boolean status) {
        isSelectionEnabled = status;
        notifyDataSetChanged();
    }

    /**
     * Only changes the mode; items already selected stay selected until the next toggle or clear.
     */
    public void setSingleSelectionOnly(boolean isSingleSelection) {
        onlySingleSelection = isSingleSelection;
    }

    /**
     * In single-selection mode this only clears and rebinds. Otherwise, when fewer items are
     * selected than exist, each unselected item is selected, the counters are raised and its
     * permissions are queued. For example, with 5 items and 2 selected, the other 3 become
     * selected and selectedFilesCount goes from 2 to 5. When all are already selected, the else
     * branch below runs instead.
     */
    public void toggleSelectAllItems() {

        if (onlySingleSelection) {
            clearSelectedItems();
            notifyDataSetChanged();
        } else {
            // Relies on the running counter, not a scan of the flags, so the counter must match
            // the items' flags for this test to hold.
            if (selectedFilesCount < mDataset.size()) {
                for (int i = 0; i < mDataset.size(); i++) {
                    G9RestoreObject backupObject = mDataset.get(i);
                    AppUtil.getFileTypeByServerPath(backupObject.getServerPath());
                    if (!backupObject.getIsSelected()) {
                        backupObject.setIsSelected(true);
                        selectedFilesCount++;
                        if (backupObject.getFileType() == Enumeration.FileType.FOLDER)
                            selectedFoldersCount++;
                        if (backupObject.isExportedType()) {
                            selectedExportedTypesCount++;
                        }
                        if (backupObject.getServerPath().startsWith("2")) {
                            externalFilesCount++;
                        }

                        // Runs for each newly selected item, so the permission queue and the SMS
                        // flag follow its new state.
                        queueObjectPermissions(backupObject, i);
                    }
                }
            } else {
                for (G9RestoreObject backupObject : mDataset) {
                    AppUtil.getFileTypeByServerPath(backupObject.getServerPath());
                    if (backupObject.getIsSelected()) {
                        backupObject.setIsSelected(false);
                        selectedFilesCount--;
                        if (backupObject.getFileType() == Enumeration.FileType.FOLDER)
                            selectedFoldersCount--;
                        if (backupObject.isExportedType()) {
                            selectedExportedTypesCount--;
                        }
                        if (backupObject.getServerPath().startsWith("2")) {
                            externalFilesCount--;
                        }

                    } else {
                        backupObject.setIsSelected(true);
                        selectedFilesCount++;
                        if (backupObject.getFileType() == Enumeration.FileType.FOLDER)
                            selectedFoldersCount++;
                        if (backupObject.isExportedType()) {
                            selectedExportedTypesCount++;
                        }
                        if (backupObject.getServerPath().startsWith("2")) {
                            externalFilesCount++;
                        }
                    }
                }
                selectedFilesCount = 0;
                selectedFoldersCount = 0;
                externalFilesCount = 0;
                mPermissionsList.clear();
                shouldRequestSmsDefaultAppDialog = false;
            }
            // One full rebind after the loop instead of a notification per item.
            notifyDataSetChanged();
        }
    }

    /**
     * Flips the tapped item, adjusts the counters, queues or removes its permissions and updates
     * its checkbox in place. In single-selection mode the old selection is cleared first. If the
     * tapped item was itself the selected one, clearing sets it false and the flip sets it true
     * again, so it stays selected.
     */
    public void toggleItemSelection(G9RestoreObject item, ViewHolder holder, int position) {

        if (onlySingleSelection) {
            try {
                G9RestoreObject selectedItem = getSelectedItem();
                // indexOf gives -1 when no item was selected before, because getSelectedItem then
                // returns null.
                int selectedItemIndex = mDataset.indexOf(selectedItem);
                clearSelectedItems();
                notifyItemChanged(selectedItemIndex);
            } catch (Exception ex) {
                clearSelectedItems();
                notifyDataSetChanged();
            }
        }

        item.setIsSelected(!item.getIsSelected());

        if (item.getIsSelected()) {
            selectedFilesCount++;
            if (item.getFileType() == Enumeration.FileType.FOLDER) {
                selectedFoldersCount++;
            }
            if (item.isExportedType()) {
                selectedExportedTypesCount++;
            }
            if (item.getServerPath().startsWith("2")) {
                externalFilesCount++;
            }

        } else {
            selectedFilesCount--;
            if (item.getFileType() == Enumeration.FileType.FOLDER) {
                selectedFoldersCount--;
            }

            if (item.isExportedType()) {
                selectedExportedTypesCount--;
            }
            if (item.getServerPath().startsWith("2")) {
                externalFilesCount--;
            }
        }
        // Runs after the flag flip so queueObjectPermissions sees the new state: it adds on select
        // and removes on deselect.
        queueObjectPermissions(item, position);
        try {
            // Sets the checkbox directly rather than rebinding the row; when the holder has no
            // checkbox or the lookup throws, the row is rebound through notifyItemChanged instead.
            CheckBox chk_restore_ItemSelect = ((CheckBox) holder.itemView.findViewById(R.id.chk_restore_ItemSelect));
            if (chk_restore_ItemSelect != null) {
                chk_restore_ItemSelect.setVisibility(View.VISIBLE);
                chk_restore_ItemSelect.setChecked(item.getIsSelected());
            } else {
                notifyItemChanged(position);
            }

        } catch (Exception ex) {
            notifyItemChanged(position);
        }
    }

    /**
     * Returns COLD_RESTORE if any selected item has file flags equal to 1, otherwise HOT_RESTORE;
     * with nothing selected the result is HOT_RESTORE. The loop scans every item, but the first
     * match already fixes the result.
     */
    public Enumeration.RestoreType getRestoreTypeBasedOnSelectedItems() {
        Enumeration.RestoreType restoreType = Enumeration.RestoreType.HOT_RESTORE;
        for (G9RestoreObject backupObject : mDataset) {
            if (backupObject.getIsSelected() && backupObject.getFileFlags() == 1) {
                restoreType = Enumeration.RestoreType.COLD_RESTORE;
            }
        }
        return restoreType;
    }

    public int getSelectedItemsCount() {
        return selectedFilesCount;
    }

    public int getSelectedFoldersCount() {
        return selectedFoldersCount;
    }

    public int getExternalFilesCount() {
        return externalFilesCount;
    }

    public int getSelectedExportedTypesCount() {
        return selectedExportedTypesCount;
    }

    /**
     * Returns the first selected item in dataset order, or null when none is selected; in
     * single-selection mode it is the only one.
     */
    public G9RestoreObject getSelectedItem() {
        for (G9RestoreObject backupObject : mDataset) {
            if (backupObject.getIsSelected())
                return backupObject;
        }
        return null;
    }

    /**
     * Unselects every item and zeroes all four counters, the permission queue and the SMS flag. It
     * does not notify the view, so callers rebind afterwards, as both toggle methods do.
     */
    public void clearSelectedItems() {
        for (G9RestoreObject backupObject : mDataset) {
            if (backupObject.getIsSelected())
                backupObject.setIsSelected(false);
        }
        shouldRequestSmsDefaultAppDialog = false;
        selectedFilesCount = 0;
        selectedFoldersCount = 0;
        selectedExportedTypesCount = 0;
        externalFilesCount = 0;
        mPermissionsList.clear();
    }

    /**
     * Returns the live backing list, so changes made through it bypass the counters and the
     * permission queue.
     */
    public ArrayList<G9RestoreObject> getDataSet() {
        return mDataset;
    }


    /**
     * For a selected object, queues each of its permissions that is not yet granted; for an
     * unselected one, removes one occurrence of each. When the server path marks the SMS entry,
     * the SMS flag takes that entry's selected state and its position is stored for
     * removeSMSSelection. It must be called after the selected flag changes.
     */
    private void queueObjectPermissions(G9RestoreObject backupObject, int position) {
        if (backupObject.getIsSelected()) {
            for (PermissionUtil.GPermissions permissionsItem : backupObject.getObjectPermissions()) {
                if (!mPermissionUtil.checkIfAllPermissionsGranted(permissionsItem))
                    mPermissionsList.add(permissionsItem);
            }
        } else {
            for (PermissionUtil.GPermissions permissionsItem : backupObject.getObjectPermissions()) {
                mPermissionsList.remove(permissionsItem);
            }
        }
        if (AppUtil.isSmsRestoreObject(backupObject.getServerPath())) {
            shouldRequestSmsDefaultAppDialog = backupObject.getIsSelected();
            smsObjectPosition = position;
        }
    }

    /**
     * Only stores the mode; getItemViewType reads it, so existing views switch layout when they
     * are next bound.
     */
    public void setCurrentViewType(ViewType viewType) {
        mCurrentViewType = viewType;
    }

    public G9RestoreObject getItemAtPosition(int position) {
        return mDataset.get(position);
    }

    /**
     * Maps the view type ordinal to a layout and a holder class; any value other than GridType or
     * MediaGridType gets the list row.
     */
    @Override
    public RestoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ItemViewHolderTypes.GridType.ordinal()) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.adapter_restore_activity_item_grid, parent, false);
            return new GridItemViewHolder(view);
        } else if (viewType == ItemViewHolderTypes.MediaGridType.ordinal()) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.adapter_restore_activity_item_grid_media, parent, false);
            return new MediaGridItemViewHolder(view);
        } else {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.adapter_restore_activity_item_list, parent, false);
            return new ListItemViewHolder(view);
        }
    }

    /**
     * Turns off selection mode and resets the counters, the permission queue and the SMS state. It
     * then empties the old list and adopts the caller's list as the backing list, which from then
     * on is shared with the caller.
     */
    public void refreshDataSet(ArrayList<G9RestoreObject> objects) {
        isSelectionEnabled = false;
        smsObjectPosition = 0;
        shouldRequestSmsDefaultAppDialog = false;
        selectedFilesCount = 0;
        selectedFoldersCount = 0;
        selectedExportedTypesCount = 0;
        externalFilesCount = 0;
        mPermissionsList.clear();
        mDataset.clear();
        mDataset = objects;
        notifyDataSetChanged();
    }

    /**
     * Unselects the entry at the position stored by queueObjectPermissions and lowers the file and
     * exported-type counters by one each; the permission queue and the other counters are left as
     * they are. The stored position must be in range for the current dataset.
     */
    public void removeSMSSelection() {
        mDataset.get(smsObjectPosition).setIsSelected(false);
        notifyDataSetChanged();
        shouldRequestSmsDefaultAppDialog = false;
        selectedFilesCount--;
        selectedExportedTypesCount--;
    }

    /**
     * Only defers to the superclass; no per-holder cleanup is done here.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * First works out the title, the subtext and the thumbnail URL from the file type, then fills
     * whichever holder subclass it receives. Machines show their last activity date or a suspended
     * state. Messages, contacts and call logs show their modification date as the title and the
     * date with the size as subtext. Photos and videos supply thumbnail URLs for the media cell.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        G9RestoreObject backupObject = mDataset.get(position);
        String displayName = backupObject.getDisplayName();
        final int drawableResID = backupObject.getDrawableResID();
        String subText = "";
        String itemTumburl = "";

        // Reset state left over from a recycled view before applying item-specific state
        holder.itemView.setClickable(true);
        holder.itemView.setEnabled(true);
        // Suspended machines are dimmed and disabled below; without this reset, a recycled view
        // would stay that way when it shows an active machine.
        holder.itemView.setAlpha(1f);

        switch (backupObject.getFileType()) {
            case MACHINE: {
                MachineRB machine = (MachineRB) backupObject;
                // Statuses other than Active and Suspend leave the subtext empty and the row
                // enabled.
                switch (machine.getStatus()) {
                    case Active:
                        if (AppUtil.isNullOrEmpty(machine.getlastActivityDate())) {
                            subText = mContext.getString(R.string.general_not_backed_up);
                        } else {
                            // When the helper returns an empty string, the raw stored value is
                            // shown after the label instead.
                            String dateString = AppDateAndTimeUtil.getDateAndTimeFromString(machine.getlastActivityDate());
                            if (!dateString.equals("")) {
                                subText = mContext.getString(R.string.last_active_on) + " " + dateString;

                            } else {
                                subText = mContext.getString(R.string.last_active_on) + " " + machine.getlastActivityDate();
                            }
                        }
                        break;
                    case Suspend:
                        subText = mContext.getString(R.string.general_suspended);
                        holder.itemView.setClickable(false);
                        holder.itemView.setEnabled(false);
                        holder.itemView.setAlpha(0.5f);
                        break;

                }
                break;
            }
            case Messages: {
                // Builds the subtext as "date and time, size" using positional format arguments.
                subText = String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(backupObject.getModificationDate()), backupObject.getFormatedObjectSize());
                displayName = AppDateAndTimeUtil.getFormattedDate(backupObject.getModificationDate());
                break;
            }
            case Contacts: {
                subText = String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(backupObject.getModificationDate()), backupObject.getFormatedObjectSize());
                displayName = AppDateAndTimeUtil.getFormattedDate(backupObject.getModificationDate());
                break;
            }
            case CallLog: {
                subText = String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(backupObject.getModificationDate()), backupObject.getFormatedObjectSize());
                displayName = AppDateAndTimeUtil.getFormattedDate(backupObject.getModificationDate());
                break;
            }
            // Photos get a thumbnail URL but no subtext, so a photo shown as a list row hides its
            // subtext line.
            case Photos: {
                itemTumburl = backupObject.getLargeThumbURL();
                break;
            }
            case Video: {
                itemTumburl = backupObject.getVedioThumbUrl();
                subText= String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(backupObject.getModificationDate()), backupObject.getFormatedObjectSize());
                break;
            }

        }


        // With machine display on, even positions get the tinted background and odd ones white;
        // for example, positions 0, 2 and 4 are tinted.
        if (holder instanceof ListItemViewHolder) {
            if (position % 2 == 0 && isMachineDisplay) {
                ((ListItemViewHolder) holder).itemView.setBackgroundColor(mContext.getResources().getColor(R.color.restore_list_item_backround_color));
            } else {
                ((ListItemViewHolder) holder).itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            final ListItemViewHolder listHolder = (ListItemViewHolder) holder;
            listHolder.tv_restore_itemText.setText(formatFileName(displayName));
            // Documents, Music and OCR get their date and size subtext only in list rows, because
            // it is set here rather than in the switch.
            if (backupObject.getFileType() == Enumeration.FileType.Documents
                    || backupObject.getFileType() == Enumeration.FileType.Music || backupObject.getFileType() == Enumeration.FileType.OCR) {
                subText = String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(backupObject.getModificationDate()), backupObject.getFormatedObjectSize());
            }
            listHolder.tv_restore_itemSubText.setText(subText);
            // An empty subtext is hidden with GONE so it takes no space in the row.
            if (!AppUtil.isNullOrEmpty(subText)) {
                listHolder.tv_restore_itemSubText.setVisibility(View.VISIBLE);
            } else {
                listHolder.tv_restore_itemSubText.setVisibility(View.GONE);
            }
            listHolder.iv_restore_itemIcon.setImageResource(drawableResID);

            if (isSelectionEnabled) {
                listHolder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
                listHolder.chk_restore_ItemSelect.setChecked(backupObject.getIsSelected());
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does
                // not shift when selection mode changes.
                listHolder.chk_restore_ItemSelect.setVisibility(View.INVISIBLE);
            }

        } else if (holder instanceof GridItemViewHolder) {
            final GridItemViewHolder gridHolder = (GridItemViewHolder) holder;
            // Grid cells use the raw display name, so the date titles chosen in the switch apply
            // only to list rows.
            gridHolder.tv_restore_itemText.setText(formatFileName(backupObject.getDisplayName()));
            gridHolder.iv_restore_itemIcon.setImageResource(drawableResID);

            if (isSelectionEnabled) {
                gridHolder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
                gridHolder.chk_restore_ItemSelect.setChecked(backupObject.getIsSelected());
            } else {
                gridHolder.chk_restore_ItemSelect.setVisibility(View.INVISIBLE);
            }

        } else if (holder instanceof MediaGridItemViewHolder) {
            final MediaGridItemViewHolder mediaGridItemViewHolder = (MediaGridItemViewHolder) holder;
            // The icon is made visible before loading; the listener hides it while the load runs
            // and shows a placeholder in image2.
            mediaGridItemViewHolder.iv_restore_itemIcon.setBackgroundResource(R.drawable.background_shadow);
            mediaGridItemViewHolder.iv_restore_itemIcon.setVisibility(View.VISIBLE);
            loadRestoreThumb(mediaGridItemViewHolder.iv_restore_itemIcon, backupObject, mediaGridItemViewHolder, itemTumburl);

            if (isSelectionEnabled) {
                mediaGridItemViewHolder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
                mediaGridItemViewHolder.chk_restore_ItemSelect.setChecked(backupObject.getIsSelected());
            } else {
                mediaGridItemViewHolder.chk_restore_ItemSelect.setVisibility(View.INVISIBLE);
            }
            // Video items get the movie clip badge; other items hide it so a recycled cell does
            // not keep an earlier badge.
            if (backupObject.getFileType() == Enumeration.FileType.Video||backupObject.getFileType() == Enumeration.FileType.Music) {
                mediaGridItemViewHolder.itemActionIcon.setVisibility(View.VISIBLE);
                mediaGridItemViewHolder.itemActionIcon.setImageResource(R.drawable.ic_movie_clipper);
            } else {
                mediaGridItemViewHolder.itemActionIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the text before the first asterisk, or the whole name when there is none; for
     * example, "report.pdf*2" gives "report.pdf", and "*abc" gives an empty string.
     */
    public String formatFileName(String displayName) {
        return displayName.split("\\*")[0];
    }

    /**
     * Loads the thumbnail at the small thumbnail size through the shared loader. While loading,
     * the main icon is hidden and a vector placeholder (video or photo) shows in image2. On
     * success the placeholder hides and the icon shows; on failure both stay visible. Cancellation
     * changes nothing.
     */
    private void loadRestoreThumb(final ImageView imageView, final G9RestoreObject backupObject, final MediaGridItemViewHolder holder, String url) {
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(url, new ImageViewAware(imageView), ImageLoadingUtility.getSmallThumbOptions(mContext), new ImageSize(ImageLoadingUtility.SmallThumbWidth, ImageLoadingUtility.SmallThumbHeight), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.image2.setVisibility(View.VISIBLE);
                // Clears any bitmap left from the item this recycled cell showed before.
                holder.iv_restore_itemIcon.setImageResource(0);
                holder.iv_restore_itemIcon.setVisibility(View.GONE);
                if (backupObject.getFileType() == Enumeration.FileType.Video) {
                    holder.image2.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_vedios, mContext.getTheme()));
                } else {
                    holder.image2.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_photos, mContext.getTheme()));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the placeholder stays and the icon view is shown again next to it.
                holder.image2.setVisibility(View.VISIBLE);
                holder.iv_restore_itemIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only the loaded thumbnail remains visible.
                holder.image2.setVisibility(View.GONE);
                holder.iv_restore_itemIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, null);
    }

    /**
     * Takes effect when rows are next bound, since onBindViewHolder reads it.
     */
    public void setMachineDisplay(boolean isMachineDisplay) {
        this.isMachineDisplay = isMachineDisplay;
    }

    /**
     * Shared by every holder; the listener gets only the item view and must map it back to an item
     * itself.
     */
    @Override
    public void onClick(View v) {
        mListener.onItemClicked(v);
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        mListener.onItemLongClicked(v);
        return true;
    }

    /**
     * Layout mode chosen by the caller and read by getItemViewType.
     */
    public enum ViewType {LinearView, GridView}

    /**
     * The ordinals serve as RecyclerView view type ids.
     */
    private enum ItemViewHolderTypes {ListType, GridType, MediaGridType}

    /**
     * Common base so the adapter has one holder type; onBindViewHolder tells the subclasses apart
     * with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Row holder for the linear layout; its checkbox only shows the state and is not clickable
     * itself, and the whole row sends clicks and long clicks to the adapter.
     */
    private class ListItemViewHolder extends ViewHolder {
        protected ImageView iv_restore_itemIcon;
        protected CheckBox chk_restore_ItemSelect;
        protected TextView tv_restore_itemText;
        protected TextView tv_restore_itemSubText;

        public ListItemViewHolder(View v) {
            super(v);
            iv_restore_itemIcon = (ImageView) v.findViewById(R.id.iv_restore_itemIcon);
            chk_restore_ItemSelect = (CheckBox) v.findViewById(R.id.chk_restore_ItemSelect);
            chk_restore_ItemSelect.setClickable(false);
            tv_restore_itemText = (TextView) v.findViewById(R.id.tv_restore_itemText);
            tv_restore_itemSubText = (TextView) v.findViewById(R.id.tv_restore_itemSubText);
            v.setOnClickListener(RestoreAdapter.this);
            v.setOnLongClickListener(RestoreAdapter.this);
        }
    }

    /**
     * Cell holder for the plain grid; it has the same wiring as the list row but no subtext line.
     */
    private class GridItemViewHolder extends ViewHolder {
        protected ImageView iv_restore_itemIcon;
        protected CheckBox chk_restore_ItemSelect;
        protected TextView tv_restore_itemText;

        public GridItemViewHolder(View v) {
            super(v);
            iv_restore_itemIcon = (ImageView) v.findViewById(R.id.iv_restore_itemIcon);
            chk_restore_ItemSelect = (CheckBox) v.findViewById(R.id.chk_restore_ItemSelect);
            chk_restore_ItemSelect.setClickable(false);
            tv_restore_itemText = (TextView) v.findViewById(R.id.tv_restore_itemText);
            v.setOnClickListener(RestoreAdapter.this);
            v.setOnLongClickListener(RestoreAdapter.this);

        }
    }

    /**
     * Cell holder for photos and videos in grid mode; image2 shows the vector placeholder while a
     * thumbnail loads, and iv_restore_itemIcon shows the loaded thumbnail.
     */
    public class MediaGridItemViewHolder extends ViewHolder {
        public ImageView iv_restore_itemIcon;
        public ImageView itemActionIcon;
        protected CheckBox chk_restore_ItemSelect;
        public ImageView image2;

        public MediaGridItemViewHolder(View v) {
            super(v);
            iv_restore_itemIcon = (ImageView) v.findViewById(R.id.iv_restore_itemIcon);
            chk_restore_ItemSelect = (CheckBox) v.findViewById(R.id.chk_restore_ItemSelect);
            chk_restore_ItemSelect.setClickable(false);
            itemActionIcon = (ImageView) v.findViewById(R.id.discover_itemActionIcon);
            image2 = (ImageView) v.findViewById(R.id.iv_restore__small_thumb2);
            v.setOnClickListener(RestoreAdapter.this);
            v.setOnLongClickListener(RestoreAdapter.this);
        }
    }
}

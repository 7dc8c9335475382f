/*
 * Shows one checkable row per restore category in a RecyclerView, and each row's G9RestoreObject
 * holds that row's selection. On bind, setDataViews fills in the name, icon, size and a toggle
 * listener. The item's permissions are then checked through the hosting BaseFragmentActivity's
 * PermissionUtil. A row lacking any of them is dimmed and deselected, and any tap on it sends the
 * file type and the item's permissions to DataSelectionsPermissionListener. getItemsList and
 * getItemsByType let the caller read the selection back, and updateData swaps in a new list.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DataSelectionsPermissionListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class ResumingBackupSelectionAdapter extends RecyclerView.Adapter<ResumingBackupSelectionAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, so selection flags set here are visible to whoever
     * passed it in; updateData replaces the reference.
     */
    private ArrayList<G9RestoreObject> ItemsList;
    private Context mContext;

    DataSelectionsPermissionListener mPermissionListener;

    /**
     * mContext must be a BaseFragmentActivity because onBindViewHolder casts it to reach its
     * PermissionUtil; any other Context throws ClassCastException on the first bind.
     */
    public ResumingBackupSelectionAdapter(Context mContext, ArrayList<G9RestoreObject> itemsList, DataSelectionsPermissionListener mPermissionListener) {
        ItemsList = itemsList;
        this.mContext = mContext;
        this.mPermissionListener = mPermissionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int type = Enumeration.FileType.values()[viewType].ordinal();
        ViewHolder viewHolder = null;
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.resuming_backup_selection_row, parent, false);
        viewHolder = new defaultDataViewHolder(layout);
        return viewHolder;
    }

    /**
     * Returns the whole list, selected and unselected items alike, as soon as one item is
     * selected, and a new empty list when none is. For example, three items with only the second
     * selected yields all three, so each item's own flag still tells which were chosen.
     */
    public List<G9RestoreObject> getItemsList() {
        for (G9RestoreObject o : ItemsList) {
            if (o.getIsSelected()) {
                return ItemsList;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Linear scan that returns the first item whose file type equals the argument, or null when
     * none matches; with duplicate types, later entries are never returned.
     */
    public G9RestoreObject getItemsByType(Enumeration.FileType type) {
        for (G9RestoreObject o : ItemsList) {
            if (o.getFileType().equals(type)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final G9RestoreObject currentItem = ItemsList.get(position);
        final defaultDataViewHolder defaultHolder = (defaultDataViewHolder) holder;
        // setDataViews runs first and installs the toggle listener; the no-permission branch below
        // must come after it so that its permission listener replaces that toggle.
        setDataViews(currentItem, defaultHolder);
        // Permissions are checked on every bind, so a grant shows up once the row is rebound.
        if (!((BaseFragmentActivity) mContext).mPermissionUtil.checkIfAllPermissionsGranted(
                currentItem.getObjectPermissions())) {
            holder.itemView.setAlpha(0.5f);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.GPermissions[] permissionsArray = new PermissionUtil.GPermissions[currentItem.getObjectPermissions().size()];
                    requestPermission(currentItem.getFileType(), currentItem.getObjectPermissions().toArray(permissionsArray));
                }
            };
            // Clearing the model flag, not only the checkbox, keeps an item without permission
            // from counting as selected in getItemsList.
            ItemsList.get(position).setIsSelected(false);
            defaultHolder.checkbox.setChecked(false);
            defaultHolder.permissionNotGrantedText.setVisibility(View.VISIBLE);
            defaultHolder.disabledView.setVisibility(View.VISIBLE);
            defaultHolder.fileCount.setVisibility(View.GONE);
            defaultHolder.fileCount.setVisibility(View.GONE);
            defaultHolder.checkbox.setEnabled(false);
            // The same listener goes on the checkbox, the overlay and the whole row, so a tap
            // anywhere asks for permissions instead of toggling.
            defaultHolder.checkbox.setOnClickListener(clickListener);
            defaultHolder.disabledView.setOnClickListener(clickListener);
            holder.itemView.setOnClickListener(clickListener);
        } else {
            // Full opacity, the enabled state and hidden overlays are restored because a recycled
            // holder may have been dimmed by the branch above; the toggle listener from
            // setDataViews stays in place.
            holder.itemView.setAlpha(1.0f);
            defaultHolder.checkbox.setEnabled(true);
            defaultHolder.checkbox.setChecked(currentItem.getIsSelected());
            defaultHolder.fileCount.setVisibility(View.GONE);
            defaultHolder.permissionNotGrantedText.setVisibility(View.GONE);
            defaultHolder.disabledView.setVisibility(View.GONE);

        }
    }

    private void setDataViews(G9RestoreObject item, defaultDataViewHolder holder) {
        holder.itemName.setText(mContext.getString(item.getFileType().getResStringId()));
        holder.itemIcon.setImageResource(item.getDrawableResID());
        holder.checkbox.setChecked(item.getIsSelected());

        updateCountAndSize(holder, item);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is shared by the row and the checkbox: a row click looks up its
                // checkbox by id, while a checkbox click uses the view directly.
                CheckBox checkBox = (v instanceof CheckBox) ? (CheckBox) v : (CheckBox) v.findViewById(R.id.cb_resuming_backup);
                // The new state comes from the model flag rather than from the checkbox, so both
                // end up as the inverse of the stored selection; for example, stored false gives a
                // checked box and a selected item.
                boolean isChecked = item.getIsSelected();
                checkBox.setChecked(!isChecked);
                item.setIsSelected(!isChecked);
            }
        };

        holder.itemView.setOnClickListener(clickListener);
        holder.checkbox.setOnClickListener(clickListener);
    }

    private void updateCountAndSize(defaultDataViewHolder holder, G9RestoreObject item) {

        // Sizes of zero or below hide the size label; positive sizes show the text from
        // getStringObjectSize.
        if (item.getObjectSize() <= 0) {
            holder.fileSize.setVisibility(View.GONE);
        } else {
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileSize.setText(item.getStringObjectSize());
        }
    }

    @Override
    public int getItemCount() {
        return ItemsList != null ? ItemsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the file type's ordinal, which onCreateViewHolder receives as viewType; every
        // type inflates the same row layout.
        return ItemsList.get(position).getFileType().ordinal();
    }

    /**
     * Replaces the list reference and redraws every row, with no diff of old against new.
     */
    public void updateData(ArrayList<G9RestoreObject> mArrayList) {
        ItemsList = mArrayList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class defaultDataViewHolder extends ViewHolder {
        protected CheckBox checkbox;
        protected TextView itemName;
        protected TextView fileCount;
        protected TextView fileSize;
        protected ImageView itemIcon;
        protected View disabledView;
        protected TextView permissionNotGrantedText;

        public defaultDataViewHolder(View itemView) {
            super(itemView);
            this.checkbox = (CheckBox) itemView.findViewById(R.id.cb_resuming_backup);
            this.itemName = (TextView) itemView.findViewById(R.id.tv_resuming_backup_name);
            this.fileCount = (TextView) itemView.findViewById(R.id.tv_resuming_backup_count);
            this.fileSize = (TextView) itemView.findViewById(R.id.tv_resuming_backup_size);
            this.itemIcon = (ImageView) itemView.findViewById(R.id.iv_resuming_backup_icon);
            this.disabledView = itemView.findViewById(R.id.disabledView);
            this.permissionNotGrantedText = (TextView) itemView.findViewById(R.id.tv_item_permission_not_granted);
        }
    }

    /**
     * The request is dropped when no listener was passed to the constructor.
     */
    private void requestPermission(Enumeration.FileType fileType, PermissionUtil.GPermissions[] mPermissionsArray) {
        if (mPermissionListener != null) {
            mPermissionListener.onPermissionRequested(fileType, mPermissionsArray);
        }
    }
}

/*
 * Builds the list of backup categories the user can tick, one row per selection object; Photos and
 * Video rows use a larger layout that adds an expand arrow and a choice between all media and
 * camera-folder media. The row's view type is the FileType ordinal, which onCreateViewHolder turns
 * back into a layout. Binding first fills name, icon, checkbox and stats, then adds the media
 * controls, then overrides the row state when permissions are missing or when Messages or CallLog
 * rows run before Android R on a device without an IMEI. Checkbox and radio taps write straight
 * into the shared selection objects, which callers read back through getItemsList and
 * getItemsByType.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DataSelectionsPermissionListener;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class DataSelectionFragmentAdapter extends RecyclerView.Adapter<DataSelectionFragmentAdapter.ViewHolder> {
    /**
     * The adapter holds and changes these objects in place, so the selection, expansion and
     * camera-only flags set here are seen by whoever supplied the list.
     */
    private ArrayList<G9SelectionObject> ItemsList;
    private Context mContext;
    /**
     * May be null, in which case requestPermission does nothing.
     */
    DataSelectionsPermissionListener mPermissionListener;

    public DataSelectionFragmentAdapter(Context context, ArrayList<G9SelectionObject> sListItems, DataSelectionsPermissionListener permissionListener) {
        this.ItemsList = sListItems;
        this.mContext = context;
        this.mPermissionListener = permissionListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The view type is an ordinal from getItemViewType, so values()[i] recovers the row's
        // FileType. Photos and Video get the expandable layout, whose holder extends the default
        // one, and every other type gets the plain row.
        switch (Enumeration.FileType.values()[i]) {
            case Photos:
            case Video:
                final ViewGroup expandable_media_view = (ViewGroup) inflater.inflate(R.layout.expandable_media_data_selections_row, viewGroup, false);
                return new expandableMediaDataViewHolder(expandable_media_view);
            default:
                ViewGroup DefaultView = (ViewGroup) inflater.inflate(R.layout.data_selections_row, viewGroup, false);
                return new defaultDataViewHolder(DefaultView);
        }
    }

    /**
     * Returns the whole list, selected and unselected items alike, as soon as one item is
     * selected. It returns null when none is selected or the list is empty, so null means nothing
     * was chosen.
     */
    public List<G9SelectionObject> getItemsList() {
        for (G9SelectionObject tObject : ItemsList)
            if (tObject.getSelectionStatus())
                return ItemsList;
        return null;
    }

    /**
     * Returns the first object whose folder type matches, or null if none does.
     */
    public G9SelectionObject getItemsByType(Enumeration.FileType tType) {
        for (G9SelectionObject tObject : ItemsList)
            if (tObject.getFolderType().equals(tType))
                return tObject;
        return null;
    }


    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int i) {


        final G9SelectionObject currentItem = this.ItemsList.get(i);
        // Every holder is at least a defaultDataViewHolder, so this cast holds for both layouts.
        final defaultDataViewHolder viewHolder = (defaultDataViewHolder) holder;

        setDataViews(currentItem, viewHolder);

        // Only Photos and Video rows were created with the expandable holder, so the second cast
        // is limited to those types.
        if (currentItem.getFolderType() == Enumeration.FileType.Photos || currentItem.getFolderType() == Enumeration.FileType.Video) {
            expandableMediaDataViewHolder expandableMediaViewHolder = (expandableMediaDataViewHolder) holder;
            setExpandableMediaDataViews(currentItem, expandableMediaViewHolder);
        }

        // The context must be a BaseFragmentActivity to reach its permission helper. A row missing
        // any permission is dimmed, deselected in the model, and made to request permissions on
        // any tap.
        if (!((BaseFragmentActivity) mContext).mPermissionUtil.checkIfAllPermissionsGranted(currentItem.getObjectPermissions())) {
            holder.itemView.setAlpha(0.5f);
            View.OnClickListener permissionRequired = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sizes the array to the permission list so toArray fills it instead of
                    // allocating another.
                    PermissionUtil.GPermissions[] gPermissions = new PermissionUtil.GPermissions[currentItem.getObjectPermissions().size()];
                    requestPermission(currentItem.getFolderType(), currentItem.getObjectPermissions().toArray(gPermissions));
                }
            };
            // Clears any earlier selection of a row that lacks permissions, so getItemsList does
            // not treat it as chosen.
            ItemsList.get(i).setSelectionStatus(false);
            viewHolder.permissionNotGrantedText.setVisibility(View.VISIBLE);
            viewHolder.disabledView.setVisibility(View.VISIBLE);
            viewHolder.disabledView.setOnClickListener(permissionRequired);
            viewHolder.checkbox.setOnClickListener(permissionRequired);
            viewHolder.itemStats.setVisibility(View.GONE);
            viewHolder.checkbox.setChecked(false);
            viewHolder.checkbox.setEnabled(false);

            // Clicking the item requests the missing permissions
            holder.itemView.setOnClickListener(permissionRequired);
        } else {
            // Before Android R, Messages and CallLog rows on a device reporting no IMEI are
            // locked: deselected, unchecked, unclickable and labelled with the no-SIM text, with
            // their parts dimmed one by one rather than the whole row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !AppUtil.bDeviceHasIMEICode(mContext) &&
                    ((currentItem.getFolderType() == Enumeration.FileType.Messages) || currentItem.getFolderType() == Enumeration.FileType.CallLog)) {
                ItemsList.get(i).setSelectionStatus(false);
                viewHolder.itemStats.setVisibility(View.VISIBLE);
                viewHolder.permissionNotGrantedText.setVisibility(View.VISIBLE);
                viewHolder.permissionNotGrantedText.setText(mContext.getString(R.string.general_no_sim_card));
                viewHolder.checkbox.setOnClickListener(null);
                viewHolder.disabledView.setVisibility(View.GONE);
                viewHolder.itemStats.setVisibility(View.GONE);
                viewHolder.checkbox.setChecked(false);
                viewHolder.checkbox.setEnabled(false);
                viewHolder.itemView.setClickable(false);
                viewHolder.itemView.setAlpha(1f);
                viewHolder.checkbox.setAlpha(0.5f);
                viewHolder.textView.setAlpha(0.5f);
                viewHolder.itemIcon.setAlpha(0.5f);
                viewHolder.permissionNotGrantedText.setAlpha(0.5f);
            } else {
                // A row with its permissions restores full alpha and hides the overlay, undoing
                // the locked look a recycled holder may carry from another row.
                holder.itemView.setAlpha(1f);
                viewHolder.disabledView.setVisibility(View.GONE);
                viewHolder.checkbox.setEnabled(true);
                viewHolder.itemStats.setVisibility(View.VISIBLE);
                viewHolder.permissionNotGrantedText.setVisibility(View.GONE);
            }
        }

        // This last step decides stats visibility and overrides the branches above. Calendars and
        // CallLog hide stats, except a CallLog row in the pre-R no-IMEI case, and every other type
        // shows them. For example, a Messages row missing permissions has its stats hidden above
        // and shown again here.
        if (currentItem.getFolderType() == Enumeration.FileType.Calendars || currentItem.getFolderType() == Enumeration.FileType.CallLog) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !AppUtil.bDeviceHasIMEICode(mContext) && currentItem.getFolderType() == Enumeration.FileType.CallLog) {
                viewHolder.itemStats.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemStats.setVisibility(View.GONE);
            }
        } else {
            viewHolder.itemStats.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Fills the parts shared by both layouts and installs one toggle listener on both the row and
     * its checkbox.
     */
    private void setDataViews(final G9SelectionObject currentItem, final defaultDataViewHolder defaultViewHolder) {
        //set item name
        defaultViewHolder.textView.setText(mContext.getString(currentItem.getNameResID()));
        //set item icon
        defaultViewHolder.itemIcon.setImageResource(currentItem.getDrawableResColoredImageId());
        //set checkbox
        defaultViewHolder.checkbox.setChecked(currentItem.getSelectionStatus());
        updateCountAndSize(defaultViewHolder, currentItem);

        View.OnClickListener checkBoxClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox;
                // The row listener receives the row view, so the checkbox is looked up inside it,
                // while the checkbox listener receives the checkbox itself.
                if (v instanceof CheckBox)
                    checkBox = (CheckBox) v;
                else
                    checkBox = v.findViewById(R.id.cb_data_selections);

                // The toggle reads the model rather than the checkbox, which keeps box and object
                // in step even though a tapped CheckBox toggles itself before this listener runs.
                boolean currentSelectionStatus = currentItem.getSelectionStatus();
                checkBox.setChecked(!currentSelectionStatus);
                currentItem.setSelectionStatus(!currentSelectionStatus);
                // Only the expandable holder reacts here, dimming or restoring its media options
                // to match the new selection.
                enableDisableChild(defaultViewHolder, currentItem);
            }
        };

        defaultViewHolder.itemView.setOnClickListener(checkBoxClick);
        defaultViewHolder.checkbox.setOnClickListener(checkBoxClick);
    }

    /**
     * The expanded flag lives in the object, so a recycled holder shows each row's own expanded
     * state.
     */
    private void setExpandableMediaDataViews(final G9SelectionObject currentItem, final expandableMediaDataViewHolder expandableMediaDataHolder) {
        //expand item
        boolean isDCIMOnly = false;
        boolean isExpanded = currentItem.isExpanded();
        if (isExpanded) {
            expandableMediaDataHolder.fl_dataselection_media_expandView.setVisibility(View.VISIBLE);

        } else {
            expandableMediaDataHolder.fl_dataselection_media_expandView.setVisibility(View.GONE);
        }

        // Photos and Video keep their camera-only flag on their own subclasses, so the labels and
        // the flag are read per type. The two radio buttons are then set as an exclusive pair from
        // that flag.
        if (currentItem.getFolderType() == Enumeration.FileType.Photos) {
            expandableMediaDataHolder.rb_dataselection_media_all.setText(mContext.getString(R.string.data_selections_AllPhotos));
            expandableMediaDataHolder.rb_dataselection_media_dcim.setText(mContext.getString(R.string.data_selections_OnlyCameraPhotos));
            isDCIMOnly = ((Photos) currentItem).getDCIMOnly();
        }
        if (currentItem.getFolderType() == Enumeration.FileType.Video) {
            expandableMediaDataHolder.rb_dataselection_media_all.setText(mContext.getString(R.string.data_selections_AllVideos));
            expandableMediaDataHolder.rb_dataselection_media_dcim.setText(mContext.getString(R.string.data_selections_OnlyCameraVideos));
            isDCIMOnly = ((Videos) currentItem).getDCIMOnly();
        }

        expandableMediaDataHolder.rb_dataselection_media_all.setCheckedImmediately(!isDCIMOnly);
        expandableMediaDataHolder.rb_dataselection_media_dcim.setCheckedImmediately(isDCIMOnly);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves the arrow and both radios, and it chooses its action by the
                // clicked view's id.
                switch (v.getId()) {
                    case R.id.ib_dataselection_media_expand:
                        // Flips the stored flag first so the panel's visibility follows the model,
                        // then turns the arrow.
                        currentItem.setExpanded(!currentItem.isExpanded());
                        //change the expanded view Visibility and set arrow animation direction
                        if (currentItem.isExpanded()) {
                            expandableMediaDataHolder.fl_dataselection_media_expandView.setVisibility(View.VISIBLE);
                        } else {
                            expandableMediaDataHolder.fl_dataselection_media_expandView.setVisibility(View.GONE);
                        }
                        rotateExpandableViewArrow(expandableMediaDataHolder.ib_dataselection_media_expand);
                        break;
                    case R.id.rb_dataselection_media_all:
                        // Acts only when the clicked radio ends up checked. Each radio clears the
                        // other itself, then writes the choice to the object and refreshes count
                        // and size from it.
                        if (((RadioButton) v).isChecked()) {
                            expandableMediaDataHolder.rb_dataselection_media_dcim.setChecked(false);
                            updateDCIMStatus(currentItem, false);
                            updateCountAndSize(expandableMediaDataHolder, currentItem);
                        }
                        break;
                    case R.id.rb_dataselection_media_dcim:
                        if (((RadioButton) v).isChecked()) {
                            expandableMediaDataHolder.rb_dataselection_media_all.setChecked(false);
                            updateDCIMStatus(currentItem, true);
                            updateCountAndSize(expandableMediaDataHolder, currentItem);
                        }
                        break;
                }
            }
        };

        expandableMediaDataHolder.rb_dataselection_media_all.setOnClickListener(onClickListener);
        expandableMediaDataHolder.rb_dataselection_media_dcim.setOnClickListener(onClickListener);
        expandableMediaDataHolder.ib_dataselection_media_expand.setOnClickListener(onClickListener);

        //alpha the expandable view and disable all the child views
        enableDisableChild(expandableMediaDataHolder, currentItem);

    }

    /**
     * The category label and count are hidden when permissions are missing, or for Messages and
     * CallLog on a device with no IMEI on any Android version. The size is shown only when
     * positive, so a size of 0 hides the size text even when the count is shown.
     */
    private void updateCountAndSize(defaultDataViewHolder viewHolder, G9SelectionObject currentItem) {
        //set item count and size
        boolean isMessagesOrCallLogWithoutImei = !AppUtil.bDeviceHasIMEICode(mContext) && (currentItem.getFolderType() == Enumeration.FileType.Messages || currentItem.getFolderType() == Enumeration.FileType.CallLog);
        if (isMessagesOrCallLogWithoutImei || !((BaseFragmentActivity) mContext).mPermissionUtil.checkIfAllPermissionsGranted(currentItem.getObjectPermissions())) {
            viewHolder.categoryFileName.setVisibility(View.GONE);
            viewHolder.fileCount.setVisibility(View.GONE);
            viewHolder.itemStats.setVisibility(View.GONE);
        } else {
            viewHolder.categoryFileName.setText(mContext.getString(currentItem.getNameResID()));
            viewHolder.categoryFileName.setVisibility(View.VISIBLE);
            viewHolder.fileCount.setText(currentItem.getStringObjectCount());
            viewHolder.fileCount.setVisibility(View.VISIBLE);
        }
        if (currentItem.getObjectSize() <= 0) {
            viewHolder.fileSize.setVisibility(View.GONE);
        } else {
            viewHolder.fileSize.setVisibility(View.VISIBLE);
            viewHolder.fileSize.setText(currentItem.getStringObjectSize());
        }
    }

    /**
     * Writes the camera-only flag to the Photos or Videos subclass and leaves other types
     * unchanged.
     */
    private void updateDCIMStatus(G9SelectionObject currentItem, boolean bShowDCIMOnly) {
        if (currentItem.getFolderType() == Enumeration.FileType.Photos)
            ((Photos) currentItem).setDCIMOnly(bShowDCIMOnly);
        if (currentItem.getFolderType() == Enumeration.FileType.Video)
            ((Videos) currentItem).setDCIMOnly(bShowDCIMOnly);
    }

    // in case this is for alpha and enable or disable the children
    private void enableDisableChild(ViewHolder holder, G9SelectionObject currentItem) {
        // Does nothing for a plain holder. For a media row, an unselected item dims the options to
        // 40% and shows the disable view over them.
        if (holder instanceof expandableMediaDataViewHolder) {
            if (currentItem.getSelectionStatus()) {
                ((expandableMediaDataViewHolder) holder).fl_dataselection_media_expandView.setAlpha(1f);
                ((expandableMediaDataViewHolder) holder).v_dataselection_disableView.setVisibility(View.GONE);
            } else {
                ((expandableMediaDataViewHolder) holder).fl_dataselection_media_expandView.setAlpha(0.40f);
                ((expandableMediaDataViewHolder) holder).v_dataselection_disableView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return ItemsList != null ? ItemsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the FileType ordinal as the view type, which onCreateViewHolder maps back through
        // values().
        return ItemsList.get(position).getFolderType().ordinal();
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void updateData(ArrayList<G9SelectionObject> pData) {
        ItemsList = pData;
        notifyDataSetChanged();
    }

    /**
     * Toggles the arrow between 90 and 270 degrees. At exactly 90 it turns +180 to 270, and from
     * 270 it turns -180 back to 90, each turn taking 300 ms at constant speed.
     */
    private void rotateExpandableViewArrow(View imageView) {
        if (imageView.getRotation() == 90f) {
            imageView.animate().rotationBy(180f).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        } else {
            imageView.animate().rotationBy(-180f).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        }
    }

    /**
     * Empty base holder that lets one adapter type carry both row layouts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of the plain row. The expandable layout must contain them too, because the expandable
     * holder looks them up through this constructor.
     */
    public class defaultDataViewHolder extends ViewHolder {
        protected View itemStats;
        protected View disabledView;
        protected CheckBox checkbox;
        protected TextView textView;
        protected TextView fileCount;
        protected TextView fileSize;
        protected ImageView itemIcon;
        protected TextView permissionNotGrantedText;
        protected TextView categoryFileName;

        public defaultDataViewHolder(@NonNull View itemView) {
            super(itemView);
            itemStats = itemView.findViewById(R.id.item_stats);
            checkbox = (CheckBox) itemView.findViewById(R.id.cb_data_selections);
            textView = (TextView) itemView.findViewById(R.id.tv_data_selections_name);
            fileCount = (TextView) itemView.findViewById(R.id.tv_data_selections_count);
            fileSize = (TextView) itemView.findViewById(R.id.tv_data_selections_size);
            itemIcon = (ImageView) itemView.findViewById(R.id.iv_data_selections_icon);
            permissionNotGrantedText = (TextView) itemView.findViewById(R.id.tv_item_permission_not_granted);
            categoryFileName = (TextView) itemView.findViewById(R.id.tv_category_file_name);
            disabledView = itemView.findViewById(R.id.disabledView);
        }
    }

    /**
     * Media row views; v_dataselection_disableView is the view that enableDisableChild shows over
     * unselected media options.
     */
    public class expandableMediaDataViewHolder extends defaultDataViewHolder {
        //media expandable view
        protected RadioButton rb_dataselection_media_all;
        protected RadioButton rb_dataselection_media_dcim;
        protected FrameLayout fl_dataselection_media_expandView;
        protected ImageButton ib_dataselection_media_expand;
        protected View v_dataselection_disableView;
        protected View arrowView;

        public expandableMediaDataViewHolder(@NonNull View itemView) {
            super(itemView);
            rb_dataselection_media_all = (RadioButton) itemView.findViewById(R.id.rb_dataselection_media_all);
            rb_dataselection_media_dcim = (RadioButton) itemView.findViewById(R.id.rb_dataselection_media_dcim);
            fl_dataselection_media_expandView = (FrameLayout) itemView.findViewById(R.id.fl_dataselection_media_expandView);
            ib_dataselection_media_expand = (ImageButton) itemView.findViewById(R.id.ib_dataselection_media_expand);
            v_dataselection_disableView = itemView.findViewById(R.id.v_dataselection_disableView);
        }
    }

    /**
     * Varargs lets the click handler pass its array straight through to the listener.
     */
    private void requestPermission(Enumeration.FileType fileType, PermissionUtil.GPermissions... Perms) {
        if (mPermissionListener != null) {
            mPermissionListener.onPermissionRequested(fileType, Perms);
        }
    }
}

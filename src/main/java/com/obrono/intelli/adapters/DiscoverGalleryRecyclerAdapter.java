/*
 * Binds a mixed feed of promotional cards, section headers, file items and machine entries into a
 * RecyclerView, on top of the paging and loading behaviour that GalleryViewAdapter_new supplies.
 * updateData may insert one placeholder at the head of each batch, and getItemType turns position
 * 0 into a card type. Both read the same network country, free-user state and close-time
 * preferences. onCreateView and onBindView then choose holders by that type and by the gallery's
 * grid or list layout. Selection state is kept as a list of adapter positions plus per-header
 * counters in headersHashMap, which updateData, addItem and removeItem keep current as items come
 * and go.
 */
package com.obrono.intelli.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alexvasilkov.android.commons.state.InstanceState;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.NewStoreActivity;
import com.obrono.intelli.customviews.CustomExtraSmallProcessingView;
import com.obrono.intelli.customviews.CustomLoadingView;
import com.obrono.intelli.customviews.CustomSmallProcessingView;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.MyHandlerThread;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.RotateTransformation;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelligentgallery.adapters.GalleryViewAdapter_new;
import com.obrono.intelligentgallery.entities.Enumeration;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click, long-click and pager position listener for every holder it creates, so the
 * holders pass the whole view to this adapter rather than keeping their own handlers.
 */
public class DiscoverGalleryRecyclerAdapter extends GalleryViewAdapter_new implements ViewPositionAnimator.PositionUpdateListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * True while at least one item is selected. The toggle methods set it and clear it again once
     * selectedFilesList is empty, and onClick reads it to turn plain taps into selection toggles.
     */
    private boolean isSelectionEnabled = false;
    /**
     * Permission groups that the selected items still need. The list can hold the same group more
     * than once, one entry for each selected item that asked for it and lacked it.
     */
    ArrayList<PermissionUtil.GPermissions> mPermissionsList = new ArrayList<>();
    private DBManager mDbManager;
    /**
     * These limits are only read through their getters. Callers decide what to do when a selection
     * goes past 25 shares or 200 deletes.
     */
    private int shareLimitSize = 25;
    private int deleteLimitSize = 200;
    /**
     * Counts selected grid items that are neither processed nor content URIs. Only
     * toggleGridItemSelection and clearSelectedItems change it, so list-mode selections do not
     * move it.
     */
    private int selectedYetProcessingCount = 0;
    /**
     * Marked for the InstanceState helper so the value can be kept across instance-state save and
     * restore; -1 means no pager position is stored.
     */
    @InstanceState
    private int savedPagerPosition = -1;
    /**
     * Adapter positions of the selected items, in the order they were selected.
     * getSelectedFilesList resolves them against data only when it is called.
     */
    private ArrayList<Integer> selectedFilesList = new ArrayList<>();
    private AfterOnBindViewListener afterOnBindViewListener;
    /**
     * Background thread that writes favorite medium thumbnails to disk. It exists only between
     * startHandlerThread and stopHandlerThread.
     */
    private MyHandlerThread myHandlerThread;
    /**
     * Position of the last selected item whose path AppUtil.isSmsRestoreObject accepts, as
     * recorded by queueObjectPermissions.
     */
    private int smsObjectPosition;
    /**
     * View type for header rows. It is kept well above the card types 1 to 3 and the value 0 that
     * getItemType returns for plain files.
     */
    private int headerItemType = 1000;
    /**
     * These three public view-type ids are what getItemType returns for position 0 when a
     * promotional card is shown there, and onCreateView compares against them first.
     */
    public int exclusiveLimitedTimeOffer = 1;
    public int polarbackupCard = 2;
    public int seedersCard = 3;
    private boolean isFilterSelected;
    /**
     * Header objects keyed by their header text. Each entry carries the number of items under that
     * header and the number of them that are selected.
     */
    private HashMap<String, G9DiscoverHeaderObject> headersHashMap = new HashMap<>();

    public HashMap<String, G9DiscoverHeaderObject> getHeadersHashMap() {
        return headersHashMap;
    }

    /**
     * Replaces the map outright. Later calls to updateData, the toggles and the add/remove
     * overrides change whatever map was passed in here.
     */
    public void setHeadersHashMap(HashMap<String, G9DiscoverHeaderObject> headersHashMap) {
        this.headersHashMap = headersHashMap;
    }

    /**
     * While set, updateData goes through updateCalenderData and inserts no card placeholder, and
     * getItemType never returns a card type.
     */
    public void setCalenderApplied(boolean isCalenderFilterSelected) {
        this.isCalenderFitlerSelected = isCalenderFilterSelected;
    }

    /**
     * Must be called before favorite thumbnails can be saved, because saveFavMediumThumbIfNeeded
     * silently skips the write while myHandlerThread is null.
     */
    public void startHandlerThread() {
        myHandlerThread = new MyHandlerThread("MediumThumbsHandlerThread");
        myHandlerThread.start();
    }

    /**
     * quitSafely lets tasks already due run first, and then the field is cleared so that later
     * saves are skipped. Call this only after startHandlerThread, since the field is dereferenced
     * without a null check.
     */
    public void stopHandlerThread() {
        myHandlerThread.quitSafely();
        myHandlerThread = null;
    }

    public int getShareLimitSize() {
        return shareLimitSize;
    }

    public int getDeleteLimitSize() {
        return deleteLimitSize;
    }

    /**
     * Number of selected grid items that are still neither processed nor content URIs.
     */
    public int getSelectedYetProccessingCount() {
        return selectedYetProcessingCount;
    }

    /**
     * While set, updateData skips card insertion and getItemType never turns position 0 into a
     * card.
     */
    public void setFilterSelected(boolean filterSelected) {
        isFilterSelected = filterSelected;
    }

    /**
     * Callback run at the end of binding each file or machine row, after all built-in binding is
     * done, so an implementation can override any of the view state.
     */
    public interface AfterOnBindViewListener {
        void afterOnBindView(RecyclerView.ViewHolder holder, int position, G9DiscoverObject object);
    }

    Context mContext;
    PermissionUtil mPermissionUtil;

    /**
     * Caches a PermissionUtil and the shared DBManager for later use by selection and thumbnail
     * saving. The listener is optional, because onBindView checks it for null before use.
     */
    public DiscoverGalleryRecyclerAdapter(Context context, AfterOnBindViewListener afterOnBindViewListener) {
        super(context);
        mContext = context;
        mPermissionUtil = new PermissionUtil(context);
        mDbManager = DBManager.getInstance((mContext));
        if (savedPagerPosition != -1) {
            onPositionUpdate(1, false);
        }
        this.afterOnBindViewListener = afterOnBindViewListener;
    }

    /**
     * Swaps the context used for resources, preferences, Glide and intents. loadMediumThumb casts
     * it to Activity, so it must be an Activity when thumbnails load.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Card and header types are tested first because they hold in either layout. After that, every
     * file type, machine entries included, gets a GridViewHolder in grid layout, and only list
     * layout splits machines off into ListMachineItemViewHolder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // create different view holder based on view type
        if (viewType == exclusiveLimitedTimeOffer) {
            View item = inflater.inflate(R.layout.exclusive_limited_time_offer_item, parent, false);
            return new ExclusiveLimitedViewHolder(item);
        } else if (viewType == polarbackupCard) {
            View item = inflater.inflate(R.layout.polar_backup_card_item, parent, false);
            return new PolarBackupCardsViewHolder(item);
        } else if (viewType == seedersCard) {
            View item = inflater.inflate(R.layout.seedrs_item, parent, false);
            return new SeedersCardsViewHolder(item);
        } else if (viewType == headerItemType) {
            // The header layout's root is the TextView itself, which is why it is cast straight to
            // TextView.
            TextView item = (TextView) inflater.inflate(R.layout.discover_item_header, parent, false);
            return new HeaderViewHolder(item);
        } else if (mGalleryView.getLayoutType() == Enumeration.LayoutType.GRID) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.discover_item_photo_grid, parent, false);
            return new GridViewHolder(item);
        } else if (viewType == FileType.MACHINE.ordinal()) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.discover_item_photo_list, parent, false);
            return new ListMachineItemViewHolder(item);
        } else {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.discover_item_photo_list, parent, false);
            return new ListViewHolder(item);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadingView(LayoutInflater inflater, ViewGroup parent) {
        // Holder for the extra footer row shown while the next page loads. Its bind method does
        // nothing.
        return new LoadingViewHolder((ViewGroup) inflater.inflate(R.layout.item_extra_loading, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateErrorView(LayoutInflater inflater, ViewGroup parent) {
        // The error footer row is clickable: ErrorViewHolder wires it to this adapter's onClick.
        return new ErrorViewHolder((ViewGroup) inflater.inflate(R.layout.item_extra_error, parent, false));
    }


    /**
     * Dispatches on the holder class, not on the view type. Header and card holders are bound from
     * fixed resources, and every other holder is treated as a DefaultViewHolder over a
     * G9DiscoverObject at the same position.
     */
    @Override
    protected void onBindView(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).discover_item_header.setText(((G9DiscoverHeaderObject) data.get(position)).getHeaderText());
        } else {
            // The close buttons of the promo card holders hide itemView. A recycled card holder
            // would therefore stay hidden unless it is made visible again here.
            if (holder instanceof ExclusiveLimitedViewHolder) {
                ExclusiveLimitedViewHolder exclusiveLimitedViewHolder = (ExclusiveLimitedViewHolder) holder;
                exclusiveLimitedViewHolder.itemView.setVisibility(View.VISIBLE);
                // The store button opens NewStoreActivity with the adapter's current context.
                exclusiveLimitedViewHolder.mStoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewStoreActivity.activityStart(mContext);
                    }
                });
            } else if (holder instanceof PolarBackupCardsViewHolder) {
                PolarBackupCardsViewHolder polarBackupCardsViewHolder = (PolarBackupCardsViewHolder) holder;
                polarBackupCardsViewHolder.itemView.setVisibility(View.VISIBLE);
                // The card text is set from string resources on every bind, rather than taken from
                // the layout.
                polarBackupCardsViewHolder.mTitle.setText(R.string.affordable_cloud_backu);
                polarBackupCardsViewHolder.mDesc.setText(R.string.check_out_this_offer);
                polarBackupCardsViewHolder.mStoreButton.setText(R.string.buy_now_btn);

                polarBackupCardsViewHolder.mStoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The external offer page opens through an ACTION_VIEW intent started from
                        // mContext.
                        Intent polarbackupIntent = new Intent(Intent.ACTION_VIEW);
                        polarbackupIntent.setData(Uri.parse("https://www.backup-offer.example/"));
                        mContext.startActivity(polarbackupIntent);
                    }
                });
            } else if (holder instanceof SeedersCardsViewHolder) {
                SeedersCardsViewHolder seedersCardsViewHolder = (SeedersCardsViewHolder) holder;
                // Unlike the other two cards, this holder's visibility is not reset here. Only the
                // button listener is bound.
                seedersCardsViewHolder.mStoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent seedersAdvIntent = new Intent(Intent.ACTION_VIEW);
                        seedersAdvIntent.setData(Uri.parse("https://rt.campaign-link.example/offer"));
                        mContext.startActivity(seedersAdvIntent);
                    }
                });
            } else {
                // Any holder that is not a header or a card is a file or machine row, so both
                // casts rely on data at this position holding a G9DiscoverObject.
                final G9DiscoverObject item = (G9DiscoverObject) data.get(position);
                final DefaultViewHolder mHolder = (DefaultViewHolder) holder;
                FileType fileType = item.getFileTypeEnum();
                // Clears any color filter left on a recycled holder's thumbnail.
                mHolder.image.setColorFilter(null);

                // Grid and list thumbnails get their padding reset because loadItemThumb pads grid
                // photo placeholders by 50 pixels, and a recycled holder would keep that padding.
                if (holder instanceof GridViewHolder) {
                    GridViewHolder viewHolder = (GridViewHolder) holder;
                    viewHolder.mItemNameTagView.setVisibility(View.VISIBLE);
                    viewHolder.image.setPadding(0, 0, 0, 0);
                } else if (holder instanceof ListViewHolder) {
                    ((ListViewHolder) holder).image.setPadding(0, 0, 0, 0);
                }
                mHolder.itemName.setVisibility(View.VISIBLE);
                mHolder.itemName.setText(item.getDisplayName());

                // Media and document types load real thumbnails. Contact-like types and folders
                // show a fixed vector icon in image2. Machines are bound only when the holder is a
                // ListMachineItemViewHolder, so in grid layout a machine keeps just its name.
                switch (fileType) {
                    case Photos:
                    case OCR:
                    case Video:
                    case Music:
                    case Documents:
                        loadItemThumb(mHolder, item);
                        break;
                    case Contacts:
                    case CallLog:
                    case Messages:
                    case Calendars:
                    case FOLDER:
                        mHolder.image.setVisibility(View.GONE);
                        mHolder.image2.setVisibility(View.VISIBLE);
                        // VectorDrawableCompat builds the item's default vector icon against the
                        // current theme, so the icon renders on API levels without native vector
                        // support.
                        mHolder.image2.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), item.getDefaultThumbResID(), mContext.getTheme()));
                        mHolder.processingFileIndicator.setVisibility(View.GONE);
                        mHolder.processingFileIndicator.Cancel();
                        break;
                    case MACHINE:
                        // This branch is reached only in list layout, because onCreateView gives
                        // machine types a GridViewHolder in grid layout.
                        if (holder instanceof ListMachineItemViewHolder) {
                            G9DiscoverMachineObject machineItem = (G9DiscoverMachineObject) item;
                            ListMachineItemViewHolder listMachineItemViewHolder = (ListMachineItemViewHolder) holder;
                            listMachineItemViewHolder.itemName.setText(machineItem.getDisplayName());
                            listMachineItemViewHolder.processingFileIndicator.setVisibility(View.GONE);
                            listMachineItemViewHolder.processingFileIndicator.Cancel();
                            // Re-enables the row first, because a recycled holder may still carry
                            // the disabled, half-transparent state of a suspended machine bound
                            // earlier.
                            listMachineItemViewHolder.itemView.setClickable(true);
                            listMachineItemViewHolder.itemView.setEnabled(true);
                            listMachineItemViewHolder.itemView.setAlpha(1f);
                            // The info line reads "not backed up" when the machine has no activity
                            // date, except for Vault machines, which get an empty line. With a
                            // date, it reads the "last active on" text plus the formatted date.
                            String info = "";
                            if (AppUtil.isNullOrEmpty(machineItem.getLastActivityDate())) {
                                if (machineItem.getType() != com.obrono.intelli.enumerations.Enumeration.MachineType.Vault)
                                    info = mContext.getString(R.string.general_not_backed_up);
                            } else {
                                String formattedDate = AppDateAndTimeUtil.getDateAndTimeFromString(machineItem.getLastActivityDate());
                                // When the formatter cannot parse the stored string and returns
                                // empty, the raw date string is shown instead.
                                if (!formattedDate.equals("")) {
                                    info = mContext.getString(R.string.last_active_on) + " " + formattedDate;
                                } else {
                                    info = mContext.getString(R.string.last_active_on) + " " + machineItem.getLastActivityDate();
                                }
                            }
                            // Machines use the size text view for their info line, so the date
                            // view is always hidden for them.
                            listMachineItemViewHolder.mItemModDate.setVisibility(View.GONE);
                            // Status overrides the computed info text. A suspended machine is also
                            // made unclickable, disabled and drawn at half opacity, so taps on it
                            // do nothing.
                            switch (machineItem.getStatus()) {
                                case Suspend:
                                    info = mContext.getString(R.string.general_suspended);
                                    holder.itemView.setClickable(false);
                                    holder.itemView.setEnabled(false);
                                    holder.itemView.setAlpha(0.5f);
                                    break;
                                case Archive:
                                    info = mContext.getString(R.string.general_archived);
                                    break;
                                default:
                                    break;
                            }
                            // An empty info string hides the line. This happens, for example, for
                            // a Vault machine that has no activity date and is not suspended or
                            // archived.
                            if (AppUtil.isNullOrEmpty(info))
                                listMachineItemViewHolder.mItemSize.setVisibility(View.GONE);
                            else
                                listMachineItemViewHolder.mItemSize.setVisibility(View.VISIBLE);
                            listMachineItemViewHolder.image.setImageResource(machineItem.getDrawableResId());
                            listMachineItemViewHolder.mItemSize.setText(info);
                        }
                        break;
                    case Other:
                        // Unknown file types show a fixed drawable in the main image and stop any
                        // processing spinner.
                        mHolder.image.setVisibility(View.VISIBLE);
                        mHolder.image2.setVisibility(View.GONE);
                        mHolder.image.setImageResource(R.drawable.ic_unknown_type);
                        mHolder.processingFileIndicator.setVisibility(View.GONE);
                        mHolder.processingFileIndicator.Cancel();
                        break;
                }

                // Keeps reachedPosition at the highest position bound so far.
                if (reachedPosition < position)
                    reachedPosition = position;

                // Selected items are drawn shrunk to 80 percent with the check mark visible.
                // Unselected ones are restored to full size, since a recycled holder may have been
                // selected before.
                if (item.isSelected()) {
                    mHolder.image.setScaleX(0.8f);
                    mHolder.image.setScaleY(0.8f);
                    mHolder.mSelectedView.setVisibility(View.VISIBLE);
                } else {
                    mHolder.image.setScaleX(1.0f);
                    mHolder.image.setScaleY(1.0f);
                    mHolder.mSelectedView.setVisibility(View.GONE);
                }
                if (mHolder instanceof GridViewHolder) {
                    handleIconsVisibility(mHolder, item);

                    // Folders and unknown types get no type badge and a centered name. All other
                    // types show their colored type icon and a start-aligned name.
                    if (item.getFileTypeEnum() != FileType.FOLDER && item.getFileTypeEnum() != FileType.Other) {
                        ((GridViewHolder) mHolder).itemIdentifierIcon.setVisibility(View.VISIBLE);
                        ((GridViewHolder) mHolder).itemIdentifierIcon.setImageDrawable(mContext.getResources().getDrawableForDensity(item.getFileTypeEnum().getResColoredImageId(), 0, mContext.getTheme()));
                        ((GridViewHolder) mHolder).itemName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    } else {
                        ((GridViewHolder) mHolder).itemIdentifierIcon.setVisibility(View.GONE);
                        ((GridViewHolder) mHolder).itemName.setGravity(Gravity.CENTER);
                    }

                    // Every video shows the play icon in each branch below. The first branch
                    // checks the transcoded audio URL, and only videos without one reach the
                    // restored-files check.
                    if (fileType == FileType.Video) {
                        if (item.getTranscodedAudioURL() != null && !item.getTranscodedAudioURL().isEmpty()) {
                            ((GridViewHolder) mHolder).itemActionIcon.setVisibility(View.VISIBLE);
                            ((GridViewHolder) mHolder).itemActionIcon.setImageResource(R.drawable.ic_play_audio);
                        } else {
                            // Queries the restored-files table by file name during binding.
                            if (checkIfVedioIsAlreadyRestored ( item )) {
                                ((GridViewHolder) mHolder).itemActionIcon.setVisibility(View.VISIBLE);
                                ((GridViewHolder) mHolder).itemActionIcon.setImageResource(R.drawable.ic_play_audio);
                            } else {
                                ((GridViewHolder) mHolder).itemActionIcon.setVisibility(View.VISIBLE);
                                ((GridViewHolder) mHolder).itemActionIcon.setImageResource(R.drawable.ic_play_audio);
                            }
                        }
                    } else {
                        ((GridViewHolder) mHolder).itemActionIcon.setVisibility(View.GONE);
                    }
                }
                // In grid layout the name tag is hidden for photos and videos that have a small
                // thumbnail URL, and for folders, contacts, call logs and messages. Those types
                // show their name in folderName instead, as the block below does.
                if ((holder instanceof GridViewHolder) && (((fileType == FileType.Photos || fileType == FileType.Video) && (item.getSmallThumbURL() != null && !item.getSmallThumbURL().isEmpty())) || ((fileType == FileType.FOLDER || fileType == FileType.Contacts || fileType == FileType.CallLog || fileType == FileType.Messages) && holder instanceof GridViewHolder)))
                    ((GridViewHolder) mHolder).mItemNameTagView.setVisibility(View.GONE);

                // folderName is only present in some layouts, so it is null-checked before use.
                if (mHolder.folderName != null) {
                    if (fileType == FileType.FOLDER || fileType == FileType.Contacts || fileType == FileType.CallLog || fileType == FileType.Messages) {
                        mHolder.folderName.setVisibility(View.VISIBLE);
                        mHolder.folderName.setText(item.getDisplayName());
                    } else {
                        mHolder.folderName.setVisibility(View.GONE);
                    }
                }

                // Fills in the list-only details. Grid holders return from it at once.
                handleLayoutTypeDifference(mHolder, item);
                // Runs last, so the listener sees and may override the fully bound row.
                if (afterOnBindViewListener != null)
                    afterOnBindViewListener.afterOnBindView(holder, position, item);
            }
        }
    }

    /**
     * True when DBManager finds the item's file name in the restored files table.
     */
    private boolean checkIfVedioIsAlreadyRestored(G9DiscoverObject item) {
        return DBManager.getInstance(mContext).checkIfFileExistsInRestoredFilesTableByFileName(item.getFileName());
    }

    /**
     * Shows the favorite star only for items flagged as favorite. It is called for grid holders
     * from onBindView and for list holders from handleLayoutTypeDifference.
     */
    private void handleIconsVisibility(DefaultViewHolder holder, G9DiscoverObject item) {
        if (item.getIsFavoriteFile()) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * ListMachineItemViewHolder extends ListViewHolder, so the file-type check is what keeps
     * machine rows from having their info line overwritten with a file size.
     */
    private void handleLayoutTypeDifference(DefaultViewHolder holder, G9DiscoverObject item) {
        if (holder instanceof GridViewHolder) {
            return;
        }
        if (holder instanceof ListViewHolder && item.getFileType() != FileType.MACHINE.ordinal()) {
            handleIconsVisibility(holder, item);

            // A null or zero size hides the size text. For example, a folder entry with size 0
            // shows no size.
            if (item.getFileSize() != null && item.getFileSize() != 0) {
                ((ListViewHolder) holder).mItemSize.setText(AppUtil.formatSize(item.getFileSize()));
                ((ListViewHolder) holder).mItemSize.setVisibility(View.VISIBLE);
            } else {
                ((ListViewHolder) holder).mItemSize.setVisibility(View.GONE);
            }
            // A null or zero modification date clears and hides the date text, so a recycled row
            // does not keep another item's date.
            if (item.getModificationDate() != null && item.getModificationDate() != 0) {
                ((ListViewHolder) holder).mItemModDate.setText(AppDateAndTimeUtil.getFormattedDateAndTime(item.getModificationDate()));
                ((ListViewHolder) holder).mItemModDate.setVisibility(View.VISIBLE);
            } else {
                ((ListViewHolder) holder).mItemModDate.setText("");
                ((ListViewHolder) holder).mItemModDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header counters are updated while the item is still in the data set, because the update
     * reads it by position. The gallery view is notified before the base class removes the item.
     */
    @Override
    public void removeItem(int position) {
        if (getDataSet().get(position) instanceof G9DiscoverObject) {
            updateHeadersHashMapCount((G9DiscoverObject) getDataSet().get(position), true);
        }
        mGalleryView.onItemRemoved(position);
        super.removeItem(position);
    }

    /**
     * The base class inserts first, so the object read back at the same position is the one just
     * added, and its header's item count is raised.
     */
    @Override
    public void addItem(int position, Object object) {
        super.addItem(position, object);
        if (getDataSet().get(position) instanceof G9DiscoverObject) {
            updateHeadersHashMapCount((G9DiscoverObject) getDataSet().get(position), false);
        }
    }

    /**
     * A real thumbnail is loaded only when one can be shown at once: the file is processed and its
     * thumbnail generated, it is a content URI, or the image loader already holds its small-thumb
     * URL in disk or memory cache. Otherwise the default icon is shown.
     */
    private void loadItemThumb(DefaultViewHolder holder, G9DiscoverObject item) {
        ImageView mImageView = holder.image;

        // Clears the previous image so a recycled holder does not flash another item's thumbnail
        // while the new load starts.
        mImageView.setImageDrawable(null);
        if ((item.getIsFileProcessed() && item.isThumbGenerated()) ||
                item.isContentUri() ||
                ((ImageLoadingUtility.getLoaderInstance(mContext)).getDiskCache().get(item.getSmallThumbURL()) != null) ||
                (MemoryCacheUtils.findCachedBitmapsForImageUri(item.getSmallThumbURL(), (ImageLoadingUtility.getLoaderInstance(mContext)).getMemoryCache()).size() > 0) ||
                ((ImageLoadingUtility.getLoaderInstance(mContext)).getDiskCache().get(item.getSmallThumbURL()) != null) ||
                (MemoryCacheUtils.findCachedBitmapsForImageUri(item.getSmallThumbURL(), (ImageLoadingUtility.getLoaderInstance(mContext)).getMemoryCache()).size() > 0)) {
            // A thumbnail is available, so every processing spinner on the row is stopped before
            // the load begins.
            holder.processingFileIndicator.setVisibility(View.GONE);
            holder.processingFileIndicator.Cancel();
            if (holder instanceof GridViewHolder) {
                ((GridViewHolder) holder).smailLprocessingFileIndicator.setVisibility(View.GONE);
                ((GridViewHolder) holder).smailLprocessingFileIndicator.Cancel();
            } else if (holder instanceof ListViewHolder) {
                ((ListViewHolder) holder).customExtraSmallProcessingView.setVisibility(View.GONE);
                ((ListViewHolder) holder).customExtraSmallProcessingView.Cancel();
            }
            // Passing a null bitmap makes loadMediumThumb paint the item's shade color as the
            // background until Glide delivers.
            loadMediumThumb(null, mImageView, item, holder);

        } else {
            // The small and extra-small spinners are never shown on this path. Only the main
            // indicator can run, and only for files not yet processed.
            if (holder instanceof GridViewHolder) {
                ((GridViewHolder) holder).smailLprocessingFileIndicator.setVisibility(View.GONE);
                ((GridViewHolder) holder).smailLprocessingFileIndicator.Cancel();
            } else if (holder instanceof ListViewHolder) {
                ((ListViewHolder) holder).customExtraSmallProcessingView.setVisibility(View.GONE);
                ((ListViewHolder) holder).customExtraSmallProcessingView.Cancel();
            }

            // A processed file whose thumbnail is not generated or cached gets the default icon
            // without a spinner.
            if (!item.getIsFileProcessed()) {
                holder.processingFileIndicator.Start();
                holder.processingFileIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.processingFileIndicator.setVisibility(View.GONE);
                holder.processingFileIndicator.Cancel();
            }
            holder.image2.setVisibility(View.VISIBLE);
            holder.image2.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), item.getDefaultThumbResID(), mContext.getTheme()));
            if (holder instanceof GridViewHolder) {
                ((GridViewHolder) holder).itemActionIcon.setVisibility(View.GONE);
                // Grid photo placeholders are inset by 50 pixels on each side so that the default
                // icon sits smaller inside the cell. loadSmallThumb clears this padding once a
                // bitmap arrives.
                if (item.getFileTypeEnum() == FileType.Photos) {
                    mImageView.setPadding(50, 50, 50, 50);
                } else {
                    mImageView.setPadding(0, 0, 0, 0);
                }
            } else {
                mImageView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Two-step loader. It shows the shade color or the default icon, loads the small thumbnail
     * through Glide, and then posts a medium-thumbnail load that uses the small bitmap as its
     * starting image.
     */
    private void loadSmallThumb(final ImageView mImageView, final G9DiscoverObject mItem, final DefaultViewHolder holder) {
        holder.image2.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.INVISIBLE);
        if (mItem.getShade() != null) {
            mImageView.setBackgroundColor(mItem.getShade().getColor());
        } else {
            holder.image2.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), mItem.getDefaultThumbResID(), mContext.getTheme()));
        }
        if (holder instanceof GridViewHolder) {
            if (mItem.getFileTypeEnum() == FileType.Photos) {
                mImageView.setPadding(50, 50, 50, 50);
            } else {
                mImageView.setPadding(0, 0, 0, 0);
            }
        } else if (holder instanceof ListViewHolder) {
            mImageView.setPadding(0, 0, 0, 0);
        }

        // DiskCacheStrategy.DATA caches only the fetched source bytes, not resized copies.
        Glide.with(mContext)
                .asBitmap()
                .load(mItem.getSmallThumbURL())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide run its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        holder.image2.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        // centerCrop ends up true for grid holders and false for list holders, but
                        // it is not read after this point.
                        boolean centerCrop = true;
                        if (holder instanceof GridViewHolder)
                            centerCrop = true;
                        else if (holder instanceof ListViewHolder)
                            centerCrop = false;
                        // The rotated bitmap this returns is not used further. The view shows the
                        // bitmap Glide delivered.
                        rotateBitmap(resource, mItem.getRotation());
                        mImageView.setPadding(0, 0, 0, 0);
                        holder.processingFileIndicator.setVisibility(View.GONE);
                        holder.processingFileIndicator.Cancel();

                        // Posting to a Handler defers the medium load to a later pass of the
                        // current thread's looper, after Glide has finished delivering this result
                        // to the target.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadMediumThumb(resource, mImageView, mItem, holder);
                            }
                        });
                        return false;
                    }
                })
                .into(holder.image);
    }

    /**
     * Main thumbnail loader. It requests the medium thumbnail with the small thumbnail as Glide's
     * thumbnail request, and applies the item's rotation to both. When loadedImage is null and the
     * item has a shade, that color fills the view background meanwhile.
     */
    private void loadMediumThumb(final Bitmap loadedImage, final ImageView mImageView, final G9DiscoverObject mItem, final DefaultViewHolder holder) {
        holder.image2.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        if (loadedImage == null && mItem.getShade() != null) {
            mImageView.setBackgroundColor(mItem.getShade().getColor());
        }

        // Glide refuses to start a load for a destroyed activity (the dashboard's, favorites' or
        // the AI pages'), so the load is skipped instead.
        if (((Activity) mContext).isDestroyed()) return;

        // The placeholder shows the default icon until either request delivers. The thumbnail
        // request lets the smaller image appear first when it arrives earlier.
        Glide.with(mContext)
                .asBitmap()
                .load(mItem.getMeduimThumbURL())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(mItem.getDefaultThumbResID())
                .thumbnail(Glide.with(mContext)
                        .asBitmap()
                        .load(mItem.getSmallThumbURL())
                        .transform(new RotateTransformation(mContext, mItem.getRotation()))
                )
                .transform(new RotateTransformation(mContext, mItem.getRotation()))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Only a failure of the primary request falls back to the default icon.
                        // With isFirstResource false, whatever the thumbnail request produced is
                        // left in place.
                        if (isFirstResource)
                            holder.image.setImageResource(mItem.getDefaultThumbResID());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The indicator is stopped on the first delivered resource, which may be
                        // the thumbnail request's smaller bitmap.
                        holder.processingFileIndicator.setVisibility(View.GONE);
                        holder.processingFileIndicator.Cancel();
                        // Only favorites are saved, and only when the download-favorites
                        // preference is on. The bitmap passed along is the one delivered to this
                        // listener.
                        if (SharedPrefUtil.isDownloadFavoritesEnabled(mContext))
                            saveFavMediumThumbIfNeeded(mItem, resource);
                        return false;
                    }
                }).into(holder.image);
    }

    /**
     * Writes the delivered bitmap to the favorite thumbnail path once. When the file already
     * exists, or no handler thread is running, nothing is written. After a successful write the
     * file's length is stored in the database under the item's hash ID.
     */
    private void saveFavMediumThumbIfNeeded(final G9DiscoverObject item, final Bitmap loadedImage) {
        if (item.getIsFavoriteFile()) {
            final String destinationPath = DataStorage.generateFavoriteThumbFilePath(mContext, item, false);
            final File file = new File(destinationPath);
            if (!file.exists()) {
                if (myHandlerThread != null) {
                    myHandlerThread.postTask(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on myHandlerThread. The database size is updated only when
                            // writeBitmapToDisk reports success, so a failed write leaves the
                            // stored size unchanged.
                            if (AppUtil.writeBitmapToDisk(mContext, destinationPath, loadedImage)) {
                                mDbManager.updateFavItemMediumThumbSize(String.valueOf(item.getHashID()), file.length());
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * While selection mode is on, a tap acts as a long-press, so the gallery view toggles that
     * item instead of opening it.
     */
    @Override
    public void onClick(View view) {
        if (isSelectionEnabled) {
            onLongClick(view);
        } else {
            mGalleryView.onGridItemClicked(view);
        }

    }

    /**
     * Always consumes the long-press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        mGalleryView.onGridItemLongClicked(view);
        return true;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(ViewGroup v) {
            super(v);
        }
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        ErrorViewHolder(ViewGroup v) {
            super(v);
            // The error footer forwards taps to this adapter, which passes them on to the gallery
            // view as item clicks.
            v.setOnClickListener(DiscoverGalleryRecyclerAdapter.this);
        }
    }

    /**
     * Base holder for every row that shows a thumbnail. Layouts without some of these ids leave
     * those fields null, and the header and card holders extend it as well.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView image2;
        final TextView itemName;
        final TextView folderName;
        final CustomLoadingView processingFileIndicator;
        /**
         * This initializer runs after the super(view) call has set itemView, so the lookup finds
         * the row's selection check mark.
         */
        View mSelectedView = itemView.findViewById(R.id.discover_grid_selection_check_mark);
        public ImageView favoriteIcon;
        public ImageView favoriteMediaNotDownloadedIcon;

        DefaultViewHolder(View view) {
            super(view);
            image = (ImageView) itemView.findViewById(R.id.discover_item_small_thumb);
            image2 = (ImageView) itemView.findViewById(R.id.thumbImageView);
            itemName = (TextView) itemView.findViewById(R.id.discover_item_name);
            favoriteIcon = (ImageView) view.findViewById(R.id.discover_favorite_icon);
            favoriteMediaNotDownloadedIcon = (ImageView) view.findViewById(R.id.discover_cloud_icon);
            processingFileIndicator = (CustomLoadingView) itemView.findViewById(R.id.processing_file_indicator);
            folderName = (TextView) view.findViewById(R.id.folderName);
        }
    }

    /**
     * The header row's root is the TextView, so discover_item_header only resolves when that id is
     * found by findViewById on the root itself.
     */
    public class HeaderViewHolder extends DefaultViewHolder {
        TextView discover_item_header;

        HeaderViewHolder(View view) {
            super(view);
            discover_item_header = (TextView) view.findViewById(R.id.discover_item_header);
        }
    }

    public class ExclusiveLimitedViewHolder extends DefaultViewHolder {
        private ImageButton closeImageButton;
        private Button mStoreButton;
        private TextView mTitle;
        private TextView mDesc;

        ExclusiveLimitedViewHolder(View view) {
            super(view);
            closeImageButton = (ImageButton) view.findViewById(R.id.closeImageButton);
            mStoreButton = (Button) view.findViewById(R.id.storeButton);
            mTitle = (TextView) view.findViewById(R.id.exclusiveLimitedTimeOffer);
            mDesc = (TextView) view.findViewById(R.id.exclusive_description);
            // Closing this card turns the offer off and records the close time. It also stores
            // "GCloud" as the last card closed, so getItemType offers polarbackupCard once five
            // days have passed.
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefUtil.setExclusiveLimitedTime(mContext, false);
                    SharedPrefUtil.setCurrentTime(mContext, System.currentTimeMillis());
                    SharedPrefUtil.setLastCloseTime(mContext, System.currentTimeMillis());
                    SharedPrefUtil.setWhichPolarbackupOrGCloudCardClosed(mContext, "GCloud");

                    itemView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same layout ids as the exclusive offer card. Only the text set in onBindView and the
     * button's target differ.
     */
    public class PolarBackupCardsViewHolder extends DefaultViewHolder {
        private ImageButton closeImageButton;
        private Button mStoreButton;
        private TextView mTitle;
        private TextView mDesc;

        PolarBackupCardsViewHolder(View view) {
            super(view);
            closeImageButton = (ImageButton) view.findViewById(R.id.closeImageButton);
            mStoreButton = (Button) view.findViewById(R.id.storeButton);
            mTitle = (TextView) view.findViewById(R.id.exclusiveLimitedTimeOffer);
            mDesc = (TextView) view.findViewById(R.id.exclusive_description);

            // Closing records "Polar" as the last card closed, so after five days getItemType
            // brings back exclusiveLimitedTimeOffer. The two cards take turns this way.
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefUtil.setPolarbackupCard(mContext, false);
                    SharedPrefUtil.setPolarbackupCardCurrentTime(mContext, System.currentTimeMillis());
                    SharedPrefUtil.setLastCloseTime(mContext, System.currentTimeMillis());
                    SharedPrefUtil.setWhichPolarbackupOrGCloudCardClosed(mContext, "Polar");

                    itemView.setVisibility(View.GONE);
                }
            });
        }
    }

    public class SeedersCardsViewHolder extends DefaultViewHolder {
        private ImageButton closeImageButton;
        private Button mStoreButton;
        private TextView mTitle;
        private TextView mDesc;

        SeedersCardsViewHolder(View view) {
            super(view);

            closeImageButton = (ImageButton) view.findViewById(R.id.closeImageButton);
            mStoreButton = (Button) view.findViewById(R.id.storeButton);
            mTitle = (TextView) view.findViewById(R.id.exclusiveLimitedTimeOffer);
            mDesc = (TextView) view.findViewById(R.id.exclusive_description);

            // Closing the seeders card turns it off and stamps its own time. That time is what
            // getItemType measures its one-day and five-day waits from, and the shared last-close
            // time is left unchanged.
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefUtil.setSeedersCard(mContext, false);
                    SharedPrefUtil.setSeedersCurrentTime(mContext, System.currentTimeMillis());
                    itemView.setVisibility(View.GONE);
                }
            });
        }
    }

    public class GridViewHolder extends DefaultViewHolder {
        ImageView itemActionIcon;
        ImageView itemIdentifierIcon;
        View mItemNameTagView;
        /**
         * Small spinner shown only in grid cells. loadItemThumb stops it on both of its paths.
         */
        CustomSmallProcessingView smailLprocessingFileIndicator;

        GridViewHolder(View view) {
            super(view);
            mItemNameTagView = view.findViewById(R.id.item_name_tag);
            itemIdentifierIcon = (ImageView) view.findViewById(R.id.item_icon_identifier);
            itemActionIcon = (ImageView) view.findViewById(R.id.discover_itemActionIcon);
            smailLprocessingFileIndicator = (CustomSmallProcessingView) view.findViewById(R.id.small_processing_indicator);
            // Grid cells route taps and long-presses to the adapter, which forwards them to the
            // gallery view with the cell view.
            view.setOnClickListener(DiscoverGalleryRecyclerAdapter.this);
            view.setOnLongClickListener(DiscoverGalleryRecyclerAdapter.this);
        }
    }

    /**
     * Marker subclass that makes onBindView fill in the machine fields. It adds no views of its
     * own.
     */
    public class ListMachineItemViewHolder extends ListViewHolder {
        public ListMachineItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * List row holder. mItemSize shows a file's size or a machine's info line, and mItemModDate
     * shows a file's modification date.
     */
    public class ListViewHolder extends DefaultViewHolder {
        TextView mItemSize;
        TextView mItemModDate;
        CustomExtraSmallProcessingView customExtraSmallProcessingView;

        ListViewHolder(View view) {
            super(view);
            mItemSize = (TextView) view.findViewById(R.id.discover_item_size);
            mItemModDate = (TextView) view.findViewById(R.id.discover_item_modification_date);
            customExtraSmallProcessingView = (CustomExtraSmallProcessingView) view.findViewById(R.id.extra_small_processing_indicator);
            view.setOnClickListener(DiscoverGalleryRecyclerAdapter.this);
            view.setOnLongClickListener(DiscoverGalleryRecyclerAdapter.this);
        }
    }

    /**
     * The cast assumes a thumbnail-bearing holder, so this suits only file and machine rows, not
     * the loading or error footers.
     */
    @Override
    public ImageView getImage(RecyclerView.ViewHolder holder) {
        return ((DefaultViewHolder) holder).image;
    }

    @Override
    protected void onBindLoadingView(RecyclerView.ViewHolder holder) {

    }

    @Override
    protected void onBindErrorView(RecyclerView.ViewHolder holder) {

    }

    /**
     * Network country ISO codes that switch getItemType and updateData to the branch that also
     * considers the seeders card.
     */
    String[] country = {"at", "be", "bg", "hr", "cy", "cz", "dk", "ru", "ee",
            "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "an", "pl", "pt", "ro", "sk", "si", "es", "se"};

    /**
     * Only position 0 can become a card, and only with neither filter active. When no card is
     * chosen, the row's type comes from data: 1000 for header objects, the MACHINE ordinal for
     * machines, and 0 for everything else.
     */
    @Override
    protected int getItemType(int position) {

        if (position == 0 && isFilterSelected == false && !isCalenderFitlerSelected) {

            // getNetworkCountryIso reports the registered network's country as a lowercase ISO
            // code, which is matched against the country array.
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = manager.getNetworkCountryIso();

            if (!Arrays.asList(country).contains(countryCode)) {

                // Free users outside the listed countries: if the last close was more than five
                // days ago, the card opposite the one last closed is shown; if no card was ever
                // closed (stored -1), the exclusive offer is shown; if the close was recent, no
                // card is shown.
                if (position == 0 && AppUtil.isFreeUser(mContext)) {

                    // For Polar,GCloud Cards
                    long lastCloseTime = SharedPrefUtil.getLastCloseTime(mContext);

                    // Five days is 5*24*60*60*1000 = 432,000,000 ms, which still fits in an int. A
                    // card closed six days ago gives 518,400,000, so it qualifies.
                    if ((System.currentTimeMillis() - lastCloseTime) > (5 * 24 * 60 * 60 * 1000) && lastCloseTime != -1) {
                        if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("GCloud")) {
                            return polarbackupCard;
                        } else if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("Polar")) {
                            return exclusiveLimitedTimeOffer;
                        }
                    } else if (lastCloseTime == -1) {
                        return exclusiveLimitedTimeOffer;
                    }
                } else if (position == 0 && SharedPrefUtil.showPolarbackupCard(mContext)) {
                    return polarbackupCard;
                }

            } else {

                // Free users in the listed countries: an enabled seeders card always wins.
                // Otherwise the five-day alternation applies, and a user who never closed a card
                // sees the exclusive offer only five days after the seeders card's stored time.
                if (position == 0 && AppUtil.isFreeUser(mContext)) {
                    // For Polar,GCloud,Seedrs Cards
                    long lastCloseTime = SharedPrefUtil.getLastCloseTime(mContext);
                    if (SharedPrefUtil.showSeedersCard(mContext)) {
                        return seedersCard;
                    } else if ((System.currentTimeMillis() - lastCloseTime) > (5 * 24 * 60 * 60 * 1000) && lastCloseTime != -1) {
                        if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("GCloud")) {
                            return polarbackupCard;
                        } else if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("Polar")) {
                            return exclusiveLimitedTimeOffer;
                        }
                    } else if (lastCloseTime == -1) {
                        long afterSeederPolarListItemVisibility = System.currentTimeMillis() - SharedPrefUtil.getSeedersCurrentTime(mContext);
                        if (afterSeederPolarListItemVisibility > (5 * 24 * 60 * 60 * 1000)) {
                            return exclusiveLimitedTimeOffer;
                        }
                    }
                } else {

                    // Paying users in the listed countries: the seeders card if enabled. Otherwise
                    // polarbackupCard, once more than one day (86,400,000 ms) has passed since the
                    // seeders time and the card preference is on.
                    if (position == 0 && SharedPrefUtil.showSeedersCard(mContext)) {
                        return seedersCard;

                    } else if (position == 0) {
                        long afterSeedersPolarCardVisibility = System.currentTimeMillis() - SharedPrefUtil.getSeedersCurrentTime(mContext);
                        if (afterSeedersPolarCardVisibility > (1 * 24 * 60 * 60 * 1000) && SharedPrefUtil.showPolarbackupCard(mContext)) {
                            return polarbackupCard;
                        }
                    }
                }
            }
        }

        // Also reached at position 0 when no card type was chosen. The placeholder that updateData
        // inserts is itself a G9DiscoverHeaderObject, so it then renders as a header row.
        if (data.get(position) instanceof G9DiscoverHeaderObject) {
            return headerItemType;
        } else {
            G9DiscoverObject obj;
            obj = (G9DiscoverObject) data.get(position);
            if (obj.getFileType() == FileType.MACHINE.ordinal())
                return FileType.MACHINE.ordinal();
            else
                return 0;
        }

    }

    /**
     * Set once a card placeholder has been inserted, so later appended pages get none. A refresh
     * clears it.
     */
    private boolean isHandlingShowingBox = false;

    /**
     * Synchronized so that the placeholder flag and the header map are not changed by two batches
     * at once. The placeholder is added to the caller's newData list itself, at index 0.
     */
    @Override
    public synchronized void updateData(List newData, boolean append, boolean isRefresh, boolean rangePinMode) {
        // A refresh starts a new list, so a placeholder may be inserted again.
        if (isRefresh) {
            Log.d("Ravel123", "updateData: isRefresh");
            Log.d("Ravel123", "newData.size(): " + newData.size());
            isHandlingShowingBox = false;
        }
        if (!isCalenderFitlerSelected) {
            Log.d("Ravel123", "isFilterSelected:" + isFilterSelected);
            if (!isFilterSelected) {
                // Empty batches never get a placeholder. With ten new items and no placeholder
                // yet, one is added at index 0, and the batch becomes eleven entries.
                if (newData.size() > 0 && !isHandlingShowingBox)
                {
                    Log.d("Ravel", "newData.size(): " + newData.size());


                    TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

                    String countryCode = manager.getNetworkCountryIso();

                    // The conditions below mirror getItemType's. A placeholder is added exactly
                    // when getItemType would choose a card for position 0, so that the card takes
                    // that slot and does not cover the first real item.
                    if (!Arrays.asList(country).contains(countryCode)) {
                        if (AppUtil.isFreeUser(mContext)) {
                            // For Polar,GCloud Cards
                            long lastCloseTime = SharedPrefUtil.getLastCloseTime(mContext);
                            // Both remembered card names insert the same placeholder. Which card
                            // it becomes is decided later by getItemType.
                            if ((System.currentTimeMillis() - lastCloseTime) > (5 * 24 * 60 * 60 * 1000) && lastCloseTime != -1) {
                                if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("GCloud")) {

                                    G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                    exclusiveStoreObject.setAdsBox(true);
                                    newData.add(0, exclusiveStoreObject);
                                    isHandlingShowingBox = true;
                                } else if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("Polar")) {
                                    G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                    exclusiveStoreObject.setAdsBox(true);
                                    newData.add(0, exclusiveStoreObject);
                                    isHandlingShowingBox = true;
                                }
                            } else if (lastCloseTime == -1) {
                                G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                exclusiveStoreObject.setAdsBox(true);
                                newData.add(0, exclusiveStoreObject);
                                isHandlingShowingBox = true;

                            }
                        } else if (SharedPrefUtil.showPolarbackupCard(mContext)) {

                            G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                            exclusiveStoreObject.setAdsBox(true);
                            newData.add(0, exclusiveStoreObject);
                            isHandlingShowingBox = true;
                        }

                    } else {

                        if (AppUtil.isFreeUser(mContext)) {
                            // For Polar,GCloud,Seedrs Cards
                            long lastCloseTime = SharedPrefUtil.getLastCloseTime(mContext);
                            if (SharedPrefUtil.showSeedersCard(mContext)) {

                                G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                exclusiveStoreObject.setAdsBox(true);
                                newData.add(0, exclusiveStoreObject);
                                isHandlingShowingBox = true;
                            } else if ((System.currentTimeMillis() - lastCloseTime) > (5 * 24 * 60 * 60 * 1000) && lastCloseTime != -1) {
                                if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("GCloud")) {
                                    G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                    exclusiveStoreObject.setAdsBox(true);
                                    newData.add(0, exclusiveStoreObject);
                                    isHandlingShowingBox = true;
                                } else if (SharedPrefUtil.getWhichPolarbackupOrGCloudCardClosed(mContext).equalsIgnoreCase("Polar")) {
                                    G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                    exclusiveStoreObject.setAdsBox(true);
                                    newData.add(0, exclusiveStoreObject);
                                    isHandlingShowingBox = true;
                                }
                            } else if (lastCloseTime == -1) {
                                // A user who never closed a card gets a placeholder only after
                                // five days have passed since the seeders card's stored time,
                                // matching the exclusive offer's timing in getItemType.
                                long afterSeederPolarListItemVisibility = System.currentTimeMillis() - SharedPrefUtil.getSeedersCurrentTime(mContext);
                                if (afterSeederPolarListItemVisibility > (5 * 24 * 60 * 60 * 1000)) {
                                    G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                    exclusiveStoreObject.setAdsBox(true);
                                    newData.add(0, exclusiveStoreObject);
                                    isHandlingShowingBox = true;
                                }
                            }
                        } else {

                            if (SharedPrefUtil.showSeedersCard(mContext)) {
                                G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                exclusiveStoreObject.setAdsBox(true);
                                newData.add(0, exclusiveStoreObject);
                                isHandlingShowingBox = true;

                            } else {
                                // One day, 86,400,000 ms, after the seeders time, and only while
                                // showPolarbackupCard allows it.
                                long afterSeedersPolarCardVisibility = System.currentTimeMillis() - SharedPrefUtil.getSeedersCurrentTime(mContext);
                                if (afterSeedersPolarCardVisibility > (1 * 24 * 60 * 60 * 1000) && SharedPrefUtil.showPolarbackupCard(mContext)) {
                                    G9DiscoverHeaderObject exclusiveStoreObject = new G9DiscoverHeaderObject();
                                    exclusiveStoreObject.setAdsBox(true);
                                    newData.add(0, exclusiveStoreObject);
                                    isHandlingShowingBox = true;
                                }
                            }
                        }
                    }
                }
            }
            // The batch, now possibly one entry longer, goes to the base class's normal path.
            // Calendar mode uses a separate base method and never gets a placeholder.
            super.updateData(newData, append, isRefresh, rangePinMode);
        } else {
            Log.d("Ravel123", "isCalenderFitlerSelected:" + isCalenderFitlerSelected);
            super.updateCalenderData(newData, append, isRefresh, rangePinMode);
        }

        // A refresh discards all header counts before the new batch is counted.
        if (isRefresh) {
            headersHashMap.clear();
        }
        // Headers are registered in order, first one wins, and each non-header item adds one to
        // its header's count only if that header is already known. For example, [H(May), a, b,
        // H(June), c] gives May +2 and June +1, but an item placed before its header is not
        // counted.
        for (int i = 0; i < newData.size(); i++) {
            if (newData.get(i) instanceof G9DiscoverHeaderObject && !headersHashMap.containsKey(((G9DiscoverObject) newData.get(i)).getHeaderText())) {
                headersHashMap.put(((G9DiscoverObject) newData.get(i)).getHeaderText(), (G9DiscoverHeaderObject) newData.get(i));
            }
            if (!(newData.get(i) instanceof G9DiscoverHeaderObject) && headersHashMap.get(((G9DiscoverObject) newData.get(i)).getHeaderText()) != null) {
                headersHashMap.get(((G9DiscoverObject) newData.get(i)).getHeaderText()).setItemsCount(headersHashMap.get(((G9DiscoverObject) newData.get(i)).getHeaderText()).getItemsCount() + 1);
            }
        }
    }

    /**
     * Zeroes the selected count of every header while keeping the headers and their item counts.
     */
    private void clearHeadersHashMapSelectedItems() {
        ArrayList<String> keys = new ArrayList<String>(headersHashMap.keySet());
        for (int i = 0; i < keys.size(); i++) {
            headersHashMap.get(keys.get(i)).setSelectedItemsCount(0);
        }
    }

    /**
     * On removal, a header drops out of the map and a plain item lowers its header's count. On
     * addition, a header only replaces an existing entry with the same text, and a plain item
     * raises the count. Items whose header text is not in the map are ignored.
     */
    public void updateHeadersHashMapCount(G9DiscoverObject item, boolean isRemoved) {
        if (isRemoved) {
            if (item instanceof G9DiscoverHeaderObject && headersHashMap.containsKey(item.getHeaderText())) {
                headersHashMap.remove(item.getHeaderText());
            }
            if (!(item instanceof G9DiscoverHeaderObject) && headersHashMap.get(item.getHeaderText()) != null) {
                headersHashMap.get(item.getHeaderText()).setItemsCount(headersHashMap.get(item.getHeaderText()).getItemsCount() - 1);
            }
        } else {
            if (item instanceof G9DiscoverHeaderObject && headersHashMap.containsKey(item.getHeaderText())) {
                headersHashMap.put(item.getHeaderText(), (G9DiscoverHeaderObject) item);
            }
            if (!(item instanceof G9DiscoverHeaderObject) && headersHashMap.get(item.getHeaderText()) != null) {
                headersHashMap.get(item.getHeaderText()).setItemsCount(headersHashMap.get(item.getHeaderText()).getItemsCount() + 1);
            }
        }
    }

    /**
     * Forwards pager animation progress to the gallery view.
     */
    @Override
    public void onPositionUpdate(float state, boolean isLeaving) {
        mGalleryView.onPositionUpdate(state, isLeaving);
    }

    public boolean isSelectionEnabled() {
        return isSelectionEnabled;
    }

    /**
     * Chooses the toggle by holder class. A holder of any other class changes no selection state.
     */
    public void toggleItemSelection(G9DiscoverObject item, RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridViewHolder) {
            toggleGridItemSelection(item, holder, position);
        } else if (holder instanceof ListViewHolder) {
            toggleListItemSelection(item, holder, position);
        }
    }

    /**
     * Flips the item's selection with an animation and keeps the position list, the header
     * selected counts and the not-yet-processed count in step. Selection mode turns on at once and
     * turns off only when the last position is removed.
     */
    private void toggleGridItemSelection(final G9DiscoverObject item, RecyclerView.ViewHolder holder, int position) {
        isSelectionEnabled = true;
        item.setSelected(!item.isSelected());
        if (holder instanceof GridViewHolder) {
            final GridViewHolder mHolder = (GridViewHolder) holder;
            // Ten dp converted to pixels. Selecting moves the favorite star by this amount toward
            // the cell's center, and deselecting moves it back by the same amount.
            int grdMargin = AppUtil.convertDPToPX(10, mContext);
            if (item.isSelected()) {
                mHolder.image.animate().scaleX(0.75f).scaleY(0.75f).start();
                mHolder.favoriteIcon.animate().scaleX(0.75f).scaleY(0.75f).translationXBy(-grdMargin).translationYBy(grdMargin).start();
                // The check mark starts at scale zero and grows to full size over 200 ms, so it
                // pops in.
                mHolder.mSelectedView.setScaleX(0f);
                mHolder.mSelectedView.setScaleY(0f);
                mHolder.mSelectedView.setVisibility(View.VISIBLE);
                mHolder.mSelectedView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                // Content URIs and processed files do not count. This counter backs
                // getSelectedYetProccessingCount.
                if (!item.getIsFileProcessed() && !item.isContentUri())
                    selectedYetProcessingCount++;
            } else {
                mHolder.image.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                mHolder.favoriteIcon.animate().scaleX(1.0f).scaleY(1.0f).translationXBy(grdMargin).translationYBy(-grdMargin).start();
                // The check mark is hidden only when its shrink animation ends, so it stays
                // visible while shrinking.
                mHolder.mSelectedView.animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mHolder.mSelectedView.setVisibility(View.GONE);
                    }
                }).start();
                // These run right after the animation starts, not when it ends.
                mHolder.mSelectedView.setScaleX(1.0f);
                mHolder.mSelectedView.setScaleY(1.0f);
                if (!item.getIsFileProcessed() && !item.isContentUri())
                    selectedYetProcessingCount--;
            }
        }
        if (item.isSelected()) {
            // The same position may be added again if the caller toggles an already-listed item's
            // flag elsewhere. removal below takes out only one occurrence.
            selectedFilesList.add(position);
            if (headersHashMap.get(item.getHeaderText()) != null) {
                headersHashMap.get(item.getHeaderText()).setSelectedItemsCount(headersHashMap.get(item.getHeaderText()).getSelectedItemsCount() + 1);
            }
        } else {
            // The cast to Integer selects remove(Object), which deletes by value. With [5],
            // remove(5) as an int would look for index 5 and fail.
            selectedFilesList.remove((Integer) position);
            if (headersHashMap.get(item.getHeaderText()) != null) {
                headersHashMap.get(item.getHeaderText()).setSelectedItemsCount(headersHashMap.get(item.getHeaderText()).getSelectedItemsCount() - 1);
            }
            if (selectedFilesList.size() == 0) {
                isSelectionEnabled = false;
            }
        }
        // Runs after the flag flips, so queueObjectPermissions sees the new state.
        queueObjectPermissions(item, position);
    }

    /**
     * Same bookkeeping as the grid toggle, but without moving the favorite star and without
     * changing selectedYetProcessingCount.
     */
    private void toggleListItemSelection(final G9DiscoverObject item, RecyclerView.ViewHolder holder, int position) {
        isSelectionEnabled = true;
        item.setSelected(!item.isSelected());
        final DefaultViewHolder mHolder = (DefaultViewHolder) holder;
        if (item.isSelected()) {
            mHolder.mSelectedView.setScaleX(0f);
            mHolder.mSelectedView.setScaleY(0f);
            mHolder.mSelectedView.setVisibility(View.VISIBLE);
            mHolder.mSelectedView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            selectedFilesList.add(position);
            if (headersHashMap.get(item.getHeaderText()) != null) {
                headersHashMap.get(item.getHeaderText()).setSelectedItemsCount(headersHashMap.get(item.getHeaderText()).getSelectedItemsCount() + 1);
            }
        } else {
            // Restores the thumbnail scale in case the row was bound while selected, when
            // onBindView shrank it to 80 percent.
            mHolder.image.animate().scaleX(1.0f).scaleY(1.0f).start();
            mHolder.mSelectedView.animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mHolder.mSelectedView.setVisibility(View.GONE);
                }
            }).start();
            mHolder.mSelectedView.setScaleX(1.0f);
            mHolder.mSelectedView.setScaleY(1.0f);
            selectedFilesList.remove((Integer) position);
            if (headersHashMap.get(item.getHeaderText()) != null) {
                headersHashMap.get(item.getHeaderText()).setSelectedItemsCount(headersHashMap.get(item.getHeaderText()).getSelectedItemsCount() - 1);
            }
            if (selectedFilesList.size() == 0) {
                isSelectionEnabled = false;
            }
        }
        queueObjectPermissions(item, position);
    }

    /**
     * Returns the input bitmap unchanged for a zero angle. Otherwise it returns a new filtered
     * bitmap with the width and height swapped for quarter turns: a 200x100 image rotated 90
     * degrees becomes 100x200.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree) {
        if (rotationAngleDegree == 0)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Builds a new list in selection order by looking each stored position up in data, so the
     * result depends on the positions still matching the items.
     */
    public ArrayList<G9DiscoverObject> getSelectedFilesList() {
        ArrayList<G9DiscoverObject> sourceList = new ArrayList<>();
        for (Integer sourcePosition : selectedFilesList) {
            sourceList.add((G9DiscoverObject) data.get(sourcePosition));
        }
        return sourceList;
    }

    /**
     * Returns the live list, so changes the caller makes alter the adapter's selection.
     */
    public ArrayList<Integer> getSelectedPositions() {
        return selectedFilesList;
    }

    /**
     * Marks an item selected without animation, header count or permission bookkeeping. Useful for
     * restoring a selection before binding.
     */
    public void setSelectedFilesPrositions(int pos) {
        selectedFilesList.add(pos);
        ((G9DiscoverObject) data.get(pos)).setSelected(true);
    }

    public int getSelectedItemsCount() {
        return selectedFilesList.size();
    }

    public void clearSelectedItems() {
        clearSelectedItems(true);
    }

    /**
     * With an empty adapter the list is just reset. Otherwise every stored position is unselected,
     * and visible holders animate back to full size with their check marks hidden.
     */
    public void clearSelectedItems(boolean notifyDataSetChanged) {
        if (getItemCount() == 0) {
            selectedFilesList.clear();
            isSelectionEnabled = false;
            return;
        }
        for (Integer item : selectedFilesList) {
            // Exceptions are swallowed, so a position no longer valid in data is skipped rather
            // than stopping the loop.
            try {
                ((G9DiscoverObject) data.get(item)).setSelected(false);
            } catch (Exception e) {
            }
            // Only rows currently laid out have a holder. Off-screen rows get their state from the
            // isSelected flag when they are next bound.
            final DefaultViewHolder holder = (DefaultViewHolder) mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(item);
            if (holder != null) {
                try {
                    holder.image.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            holder.mSelectedView.setVisibility(View.GONE);
                        }
                    }).start();
                } catch (Exception ex) {

                }
            }
        }
        // The counters and list are reset after the loop, because the loop reads the positions
        // stored in selectedFilesList.
        clearHeadersHashMapSelectedItems();
        selectedYetProcessingCount = 0;
        selectedFilesList.clear();
        isSelectionEnabled = false;
        // Callers that refresh the list themselves can pass false to skip a full rebind here.
        if (notifyDataSetChanged) notifyDataSetChanged();
    }

    /**
     * On select, each permission group the item needs and does not fully have is appended. On
     * deselect, one occurrence of each of the item's groups is removed, so a group two selected
     * items both need stays listed until both are deselected.
     */
    private void queueObjectPermissions(G9DiscoverObject item, int position) {
        if (item.isSelected()) {
            for (PermissionUtil.GPermissions permissions : item.getObjectPermissions()) {
                if (!mPermissionUtil.checkIfAllPermissionsGranted(permissions)) {
                    mPermissionsList.add(permissions);
                }
            }
        } else {
            for (PermissionUtil.GPermissions permissions : item.getObjectPermissions()) {
                mPermissionsList.remove(permissions);
            }
        }
        // Records the position whenever the toggled item's path is an SMS restore object, whether
        // it was selected or deselected.
        if (AppUtil.isSmsRestoreObject(item.getFilePath())) {
            smsObjectPosition = position;
        }
    }
}

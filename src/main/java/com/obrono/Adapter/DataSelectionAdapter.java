/*
 * Backs an expandable list in which each group row is one backup category, shown with a checkbox,
 * an icon, a title and a count or size line. Groups 3 and 4 also carry a child row of two radio
 * buttons that choose between all items and only the camera subset. Selection, totals and expand
 * flags live in arrays that the caller passes in, and the adapter reads and writes them in place,
 * so the caller sees every change. getGroupView rebuilds each row from those arrays and the
 * permission map. For groups 3 and 4 it keeps the row's text views so that a later radio tap can
 * refresh them through updateTxtSizes.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.SmartApp;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataSelectionAdapter extends BaseExpandableListAdapter {

    private final int GRANTED = 0;
    private final int DENIED = 1;
    private final int BLOCKED = 2;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Per-group totals indexed by group position: the item count, and the size value that is
     * passed to GSUtilities.formatSize for display.
     */
    private Integer[] arFilesCount;
    private Long[] arFilesSize;
    /**
     * Per-group selection flag. This is the same array object the caller passed, so clearing an
     * entry here (for example on a denied permission) is visible to the caller.
     */
    private boolean[] arChecked;
    /**
     * Decides which counts are ready to show. With None every row keeps its calculating text (see
     * isValid), unless storage permission is denied.
     */
    public Enumeration.HandleDataCount count;
    /**
     * Per-group flag read by getGroupView and vExpandGroup. True means the group is drawn
     * collapsed with the down arrow, and the next arrow tap expands it; false means expanded with
     * the up arrow.
     */
    private AtomicBoolean[] bGroupExpands;
    /**
     * Size and count views of the image row (group 3), captured by getGroupView so that
     * updateTxtSizes can rewrite them after a radio tap. They stay null until that row has been
     * drawn while counts may be shown.
     */
    private TextView txtSelcSizeImg;
    private TextView txtSelcCountImg;
    /**
     * Indexed [group][0] for all items and [group][1] for the camera subset. The radio handlers
     * clear both slots before setting one, so at most one of the pair is true after a tap.
     */
    public boolean[][] arSubChecked;
    /**
     * Same pair of views for the video row (group 4), captured in getGroupView and rewritten by
     * updateTxtSizes.
     */
    private TextView txtSelcSizeVid;
    private TextView txtSelcCountVid;
    /**
     * Subset totals with the same [group][0|1] layout as arSubChecked; both arrays can be replaced
     * later through the setters.
     */
    private Integer[][] arSubFilesCount;
    private Long[][] arSubFilesSize;
    /**
     * Keyed by package name. Group 5 looks up the com.whatsapp entry here and uses the map size as
     * its child count.
     */
    private LinkedHashMap<String, SmartApp> alSmartApps;
    /**
     * Granted state per permission. Every permission that getGroupView looks up must have an
     * entry, because each Boolean is unboxed directly into a condition.
     */
    private HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionMap;

    /**
     * Stores the caller's arrays and map as given, without copying, so the adapter and the caller
     * share them.
     */
    public DataSelectionAdapter(Context context, boolean[] Checked, boolean[][] SubChecked,
                                Integer[] arFilesCount, Integer[][] SubFilesCount,
                                Long[] arFilesSize, Long[][] SubFilesSize,
                                AtomicBoolean[] GroupExpands, Enumeration.HandleDataCount count,
                                LinkedHashMap<String, SmartApp> alSmartApps,
                                HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionMap) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.arFilesCount = arFilesCount;
        this.arFilesSize = arFilesSize;
        this.arChecked = Checked;
        this.count = count;
        this.bGroupExpands = GroupExpands;
        this.arSubChecked = SubChecked;
        this.arSubFilesCount = SubFilesCount;
        this.arSubFilesSize = SubFilesSize;
        this.alSmartApps = alSmartApps;
        this.mPermissionMap = mPermissionMap;
        // For the AOS flavor the shared static title table is replaced with ten titles.
        // getGroupCount and getGroupView read that table, so the list then has eleven groups, and
        // every other reader of the static sees the new table as well.
        if (GSUtilities.isAOSFlavor()) {
            G9Constant.DATA_SELECTION_TITLE =
                    new Integer[]{R.string.setting_AddressBook, R.string.setting_CallLog, R.string.setting_SMS,
                            R.string.setting_Photo, R.string.setting_Movie, R.string.setting_WhatsApp,
                            R.string.setting_Music, R.string.setting_Doc,
                            R.string.setting_Calendars, R.string.setting_Settings};
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Builds the child row of a group with two radio buttons. For group 5 it returns convertView
     * exactly as it came in.
     */
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        View mView = convertView;
        // A new child row is inflated on every call instead of reusing convertView, so its state
        // always comes fresh from arSubChecked and arChecked.
        if (groupPosition != 5) {
            mView = inflater.inflate(R.layout.data_selection_child_row, parent, false);
            final RadioButton mRadioButtonAll = (RadioButton) mView.findViewById(R.id.rbAll);
            // Two tags keyed by view ids. The rbAll key carries the group position as text, and
            // the rbCamera key carries the child index, 0 for all and 1 for camera;
            // vSelectSubCategory parses both.
            mRadioButtonAll.setTag(R.id.rbAll, String.valueOf(groupPosition));
            mRadioButtonAll.setTag(R.id.rbCamera, 0);

            final RadioButton mRadioButtonCamera = (RadioButton) mView.findViewById(R.id.rbCamera);
            mRadioButtonCamera.setTag(R.id.rbAll, String.valueOf(groupPosition));
            mRadioButtonCamera.setTag(R.id.rbCamera, 1);


            // setCheckedImmediately sets the state without the toggle animation, so a redrawn row
            // simply matches the stored flags.
            mRadioButtonAll.setCheckedImmediately(arSubChecked[groupPosition][0]);
            mRadioButtonCamera.setCheckedImmediately(arSubChecked[groupPosition][1]);

            // The choice can only be edited while the parent category is checked.
            mRadioButtonAll.setEnabled(arChecked[groupPosition]);
            mRadioButtonCamera.setEnabled(arChecked[groupPosition]);

            // Group 3 gets the photo labels; any other group that reaches here gets the movie
            // labels.
            if (groupPosition == 3) {
                mRadioButtonAll.setText(R.string.setting_AllPhoto);
                mRadioButtonCamera.setText(R.string.setting_CameraPhoto);
            } else {
                mRadioButtonAll.setText(R.string.setting_AllMovie);
                mRadioButtonCamera.setText(R.string.setting_CameraMovie);
            }
            // Both buttons share one handler, which learns from the tags which button and which
            // group were tapped.
            mRadioButtonAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vSelectSubCategory(v, groupPosition, mRadioButtonAll, mRadioButtonCamera);
                }
            });
            mRadioButtonCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vSelectSubCategory(v, groupPosition, mRadioButtonAll, mRadioButtonCamera);
                }
            });
        }
        return mView;

    }

    /**
     * Wires a checked-change listener on the All button. When it fires, it forces the two buttons
     * into exclusive states, resets both flags of the group, stores the new state at the index
     * taken from the tag, and refreshes the row texts.
     */
    private void setRadioLiseter(final int groupPosition, int childPosition,
                                 final RadioButton mRadioButtonAll, final RadioButton mRadioButtonCamera) {
        mRadioButtonAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mRadioButtonAll.setChecked(mRadioButtonAll.getId() == compoundButton.getId());
                mRadioButtonCamera.setChecked(mRadioButtonCamera.getId() == compoundButton.getId());

                compoundButton.setChecked(b);

                // The rbCamera tag holds 0 or 1, which picks the slot in arSubChecked.
                int childIndex = Integer.parseInt(compoundButton.getTag(R.id.rbCamera).toString());

                // Both slots are cleared first, so at most one of the pair is left true.
                arSubChecked[groupPosition][0] = false;
                arSubChecked[groupPosition][1] = false;
                arSubChecked[groupPosition][childIndex] = b;
                try {
                    updateTxtSizes(groupPosition, childIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rewrites the size and count of the image row (group 3) or the video row (group 4) to match
     * the current choice; any other group is left as it is. It writes to the views saved by
     * getGroupView, and both callers catch any exception it throws.
     */
    private void updateTxtSizes(int groupPosition, int childPos) throws Exception {
        if (groupPosition == 3) {
            // With All chosen the text uses the group totals: arFilesSize[3] formatted after the
            // size label, and arFilesCount[3] before the file suffix. The tag gets
            // arSubFilesSize[3][0].
            if (arSubChecked[groupPosition][0]) {
                txtSelcSizeImg.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arFilesSize[groupPosition])));
                txtSelcSizeImg.setTag(arSubFilesSize[groupPosition][0]);
                txtSelcCountImg.setText(String.valueOf(arFilesCount[groupPosition] + context.getString(R.string.dataSelection_File)));
            } else {
                // Otherwise the camera subset at index 1 supplies the text and the tag alike.
                txtSelcSizeImg.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arSubFilesSize[groupPosition][1])));
                txtSelcSizeImg.setTag(arSubFilesSize[groupPosition][1]);
                txtSelcCountImg.setText(String.valueOf(arSubFilesCount[groupPosition][1] + context.getString(R.string.dataSelection_File)));
            }
        } else if (groupPosition == 4) {
            if (arSubChecked[groupPosition][0]) {
                txtSelcSizeVid.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arFilesSize[groupPosition])));
                txtSelcSizeVid.setTag(arSubFilesSize[groupPosition][0]);
                txtSelcCountVid.setText(String.valueOf(arFilesCount[groupPosition] + context.getString(R.string.dataSelection_File)));
            } else {
                txtSelcSizeVid.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arSubFilesSize[groupPosition][1])));
                txtSelcSizeVid.setTag(arSubFilesSize[groupPosition][1]);
                txtSelcCountVid.setText(String.valueOf(arSubFilesCount[groupPosition][1] + context.getString(R.string.dataSelection_File)));
            }
        }
    }

    /**
     * Groups other than 5 have exactly one child, the radio row; group 5 has one child per entry
     * in alSmartApps.
     */
    public int getChildrenCount(int groupPosition) {
        return groupPosition == 5 ? alSmartApps.size() : 1;
    }

    public Object getGroup(int groupPosition) {
        // Returns the size of whichever subset is chosen, as text: index 0 when the All flag is
        // set, otherwise index 1. Both arrays therefore need a row for every group position asked
        // for.
        return arSubChecked[groupPosition][0] ? String.valueOf(arSubFilesSize[groupPosition][0]) : String.valueOf(arSubFilesSize[groupPosition][1]);
    }

    public int getGroupCount() {
        // One extra group beyond the titles is a blank spacer row drawn at the end of the list
        // (see getGroupView).
        return G9Constant.DATA_SELECTION_TITLE.length + 1;
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Inflates a fresh row on every call and fills it from the shared arrays. It then applies, in
     * order, the per-group permission checks, a storage check and the count or size text. Several
     * branches put the row into its denied state and return early.
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final View mView = inflater.inflate(R.layout.data_selection_row, parent, false);
        final ViewHolder holder = new ViewHolder();

        holder.chkSelection = (CheckBox) mView.findViewById(R.id.cbSelectionGeneric);
        holder.ivSelectionImage = (ImageView) mView.findViewById(R.id.ivFileIcon);
        holder.mDivider = (View) mView.findViewById(R.id.mDivider);
        holder.tvSelectionName = (TextView) mView.findViewById(R.id.tvSelectionName);
        holder.tvSelectionCount = (TextView) mView.findViewById(R.id.tvSelectionCount);
        holder.tvSelectionSize = (TextView) mView.findViewById(R.id.tvSelectionSize);

        holder.ivExpand = (ImageButton) mView.findViewById(R.id.ivRestoreArrow);
        // The arrow toggles expansion itself through vExpandGroup, which reads the group position
        // from the arrow's tag set below.
        holder.ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vExpandGroup(v, (ExpandableListView) parent);
            }
        });

        // The extra last group has all its parts hidden, leaving only blank height at the end of
        // the list.
        if (groupPosition == G9Constant.DATA_SELECTION_TITLE.length) {//height of last element
            holder.chkSelection.setVisibility(View.INVISIBLE);
            holder.ivSelectionImage.setVisibility(View.INVISIBLE);
            holder.tvSelectionName.setVisibility(View.INVISIBLE);
            holder.tvSelectionCount.setVisibility(View.INVISIBLE);
            holder.tvSelectionSize.setVisibility(View.INVISIBLE);
            holder.ivExpand.setVisibility(View.INVISIBLE);
            holder.mDivider.setVisibility(View.INVISIBLE);
            mView.setFocusable(true);
        } else {
            holder.chkSelection.setVisibility(View.VISIBLE);
            holder.ivSelectionImage.setVisibility(View.VISIBLE);
            holder.tvSelectionName.setVisibility(View.VISIBLE);
            holder.tvSelectionCount.setVisibility(View.VISIBLE);
            holder.tvSelectionSize.setVisibility(View.VISIBLE);

            holder.mDivider.setVisibility(View.VISIBLE);
            holder.ivExpand.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
            // addRule with 0 removes CENTER_VERTICAL. This undoes the centring that later branches
            // add when the count line is hidden.
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.tvSelectionName.setLayoutParams(params);

            mView.setFocusable(false);
            holder.chkSelection.setCheckedImmediately(arChecked[groupPosition]);
            holder.chkSelection.setTag(groupPosition);
            // The checkbox only displays arChecked; it does not take taps itself.
            holder.chkSelection.setClickable(false);
            holder.tvSelectionName.setText(G9Constant.DATA_SELECTION_TITLE[groupPosition]);
            holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.textview_color_primary));
            int resImage = G9Constant.DATA_SELECTION_ICON[groupPosition];
            // The WhatsApp icon goes through ApplicationImages.setImageBitmap; every other icon is
            // set straight from its resource id.
            if (resImage == R.raw.data_selection_whatsapp) {
                if ("gcloudbackup".equals("aoscloud")) {
                    mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    mView.setVisibility(View.GONE);
                }
                ApplicationImages.setImageBitmap(holder.ivSelectionImage, resImage, context);
            } else {
                holder.ivSelectionImage.setImageResource(resImage);
            }

            holder.ivExpand.setTag(String.valueOf(groupPosition));
            // The arrow stays hidden unless this group has entries in
            // EXPANDABLE_DATA_SELECTION_DEAFULT.
            holder.ivExpand.setVisibility(View.GONE);
            if (G9Constant.EXPANDABLE_DATA_SELECTION_DEAFULT[groupPosition].length > 0) {
                holder.ivExpand.setVisibility(View.VISIBLE);
                ExpandableListView expListView;
                // Without a parent, a new detached list is created so the calls below have an
                // object to act on; that list is never shown.
                if (parent != null) {
                    expListView = (ExpandableListView) parent;
                } else {
                    expListView = new ExpandableListView(context);
                }
                // Applying the flag each time the row is redrawn keeps the list in step with it.
                // True gives the down arrow and a collapsed group; false gives the up arrow and an
                // expanded group.
                if (bGroupExpands[groupPosition].get()) {
                    ApplicationImages.setImageBitmap(holder.ivExpand, R.raw.data_selection_arrow_down, context);

                    if (expListView.isGroupExpanded(groupPosition)) {
                        expListView.collapseGroup(groupPosition);
                    }
                } else {
                    ApplicationImages.setImageBitmap(holder.ivExpand, R.raw.data_selection_arrow_up, context);
                    if (!expListView.isGroupExpanded(groupPosition)) {
                        expListView.expandGroup(groupPosition);
                    }
                }
            }

            // The size line starts hidden with tag 0, and the count line shows the calculating
            // text. isValid and the branches below overwrite both once counts may be shown.
            holder.tvSelectionSize.setVisibility(View.GONE);
            holder.tvSelectionSize.setTag(0L);

            holder.tvSelectionCount.setText(R.string.dataSelection_Calculating);

            // With count None none of the per-group checks run, so the row keeps the calculating
            // text unless the storage check below marks it as denied.
            if (count != Enumeration.HandleDataCount.None) {
                // Call log (1) and SMS (2) are turned off on a device that has phone-state
                // permission but no IMEI. The title is dimmed with the no-SIM note and the
                // checkbox is disabled and cleared. There is no early return here, so the group
                // branches below still run.
                if (mPermissionMap.get(PermissionsUtil.GPermissions.PHONE_STATE) && !GSUtilities.bDeviceHasIMEICode(context) && (groupPosition == 1 || groupPosition == 2)) {
                    arChecked[groupPosition] = false;
                    holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
                    holder.tvSelectionName.setText(context.getString(G9Constant.DATA_SELECTION_TITLE[groupPosition]) + " ( " + context.getString(R.string.setting_NoSIMCardDescription) + " )");
                    holder.chkSelection.setEnabled(false);
                    holder.chkSelection.setCheckedImmediately(false);
                    holder.tvSelectionSize.setVisibility(View.GONE);
                    holder.tvSelectionCount.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.tvSelectionName.setLayoutParams(params1);
                    mView.setFocusable(true);
                    G9SharedPreferences oSharedPreferences = G9SharedPreferences.getInstance(context);
                    // Both preference keys are written as false, so the SMS and call-log backups
                    // are switched off in stored settings as well as in this row.
                    oSharedPreferences.setPreferences("backup_SMS",
                            false);
                    oSharedPreferences.setPreferences("backup_CallLog",
                            false);
                }

                // Unboxed here, so arFilesCount must hold a value for every visible group.
                int filesCount = arFilesCount[groupPosition];

                if (groupPosition == 0) {
                    // Contacts (0) need contacts and storage permission. A zero count hides the
                    // count line and centres the title; otherwise the count and the contact suffix
                    // are shown in the hint colour.
                    if (mPermissionMap.get(PermissionsUtil.GPermissions.CONTACTS_PERMISSION) && mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                       if (isValid(groupPosition, holder.tvSelectionSize)) {
                            if (filesCount == 0) {
                                holder.tvSelectionCount.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                                holder.tvSelectionName.setLayoutParams(params1);
                            } else {
                                holder.tvSelectionCount.setText(String.valueOf(filesCount + context.getString(R.string.dataSelection_Contact)));
                                holder.tvSelectionCount.setTextColor(context.getResources().getColor(R.color.textview_hint));
                            }
                            holder.tvSelectionSize.setVisibility(View.GONE);
                        }

                    } else {
                        // Denied: clears the selection, disables the checkbox, shows the denied
                        // text in red and makes the whole row a button that asks for the listed
                        // permissions. It then returns before any further text is set.
                        arChecked[groupPosition] = false;
                        holder.chkSelection.setEnabled(false);
                        holder.chkSelection.setCheckedImmediately(false);
                        holder.tvSelectionCount.setText(R.string.permissions_denied);
                        holder.tvSelectionCount.setTextColor(Color.RED);
                        holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
                        mView.setFocusable(true);
                        setClickAskForPermission(mView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(), PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName());
                        return mView;
                    }

                } else if (groupPosition == 2) {

                    // SMS (2) needs SMS, phone-state and storage permission. The zero-count and
                    // denied handling match the contacts branch.
                    if (mPermissionMap.get(PermissionsUtil.GPermissions.SMS_PERMISSION) && mPermissionMap.get(PermissionsUtil.GPermissions.PHONE_STATE) && mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                       if (isValid(groupPosition, holder.tvSelectionSize)) {
                            if (filesCount == 0) {
                                holder.tvSelectionCount.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                                holder.tvSelectionName.setLayoutParams(params1);
                            } else {
                                holder.tvSelectionCount.setText(String.valueOf(filesCount + context.getString(R.string.dataSelection_Message)));
                            }
                            holder.tvSelectionSize.setVisibility(View.GONE);

                        }
                    } else {
                        arChecked[groupPosition] = false;
                        holder.chkSelection.setEnabled(false);
                        holder.chkSelection.setCheckedImmediately(false);
                        holder.tvSelectionCount.setText(R.string.permissions_denied);
                        holder.tvSelectionCount.setTextColor(Color.RED);
                        holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
                        mView.setFocusable(true);
                        setClickAskForPermission(mView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(), PermissionsUtil.GPermissions.PHONE_STATE.getPerName(), PermissionsUtil.GPermissions.SMS_PERMISSION.getPerName());
                        return mView;
                    }
                } else if (groupPosition == 1) {
                    // Call log (1) needs call-log, phone-state and storage permission, with the
                    // same zero-count and denied handling.
                    if (mPermissionMap.get(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION) && mPermissionMap.get(PermissionsUtil.GPermissions.PHONE_STATE) && mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                        if (isValid(groupPosition, holder.tvSelectionSize)) {
                            if (filesCount == 0) {
                                holder.tvSelectionCount.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                                holder.tvSelectionName.setLayoutParams(params1);
                            } else {
                                holder.tvSelectionCount.setText(String.valueOf(filesCount + context.getString(R.string.dataSelection_CallLog)));
                            }
                            holder.tvSelectionSize.setVisibility(View.GONE);
                        }


                    } else {
                        arChecked[groupPosition] = false;
                        holder.chkSelection.setEnabled(false);
                        holder.chkSelection.setCheckedImmediately(false);
                        holder.tvSelectionCount.setText(R.string.permissions_denied);
                        holder.tvSelectionCount.setTextColor(Color.RED);
                        holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
                        mView.setFocusable(true);
                        setClickAskForPermission(mView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(), PermissionsUtil.GPermissions.PHONE_STATE.getPerName(), PermissionsUtil.GPermissions.CALL_LOG_PERMISSION.getPerName());
                        return mView;
                    }
                } else if (groupPosition == 8) {
                    // Calendar (8) never shows a count. When the permissions are granted, the
                    // count and size lines are hidden and the title is centred.
                    if (mPermissionMap.get(PermissionsUtil.GPermissions.CALENDAR_PERMISSION) && mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                        if (isValid(groupPosition, holder.tvSelectionSize)) {
                            holder.tvSelectionCount.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                            params1.addRule(RelativeLayout.CENTER_VERTICAL);
                            holder.tvSelectionName.setLayoutParams(params1);
                            holder.tvSelectionSize.setVisibility(View.GONE);
                        }
                    } else {
                        arChecked[groupPosition] = false;
                        holder.chkSelection.setEnabled(false);
                        holder.chkSelection.setCheckedImmediately(false);
                        holder.tvSelectionCount.setText(R.string.permissions_denied);
                        holder.tvSelectionCount.setTextColor(Color.RED);
                        holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
                        mView.setFocusable(true);
                        setClickAskForPermission(mView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(), PermissionsUtil.GPermissions.CALENDAR_PERMISSION.getPerName());
                        return mView;
                    }

                } else if (groupPosition == 10) {
                    // Group 10 needs storage permission only. Its text joins the browser label,
                    // the count and the call-log suffix string.
                    if (mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                        if (isValid(groupPosition, holder.tvSelectionSize)) {
                            if (filesCount == 0) {
                                holder.tvSelectionCount.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                                holder.tvSelectionName.setLayoutParams(params1);
                            } else {
                                holder.tvSelectionCount.setText(String.valueOf(context.getString(R.string.dataSelection_Browser) + "  -  " + filesCount + context.getString(R.string.dataSelection_CallLog)));
                            }
                            holder.tvSelectionSize.setVisibility(View.GONE);
                        }
                    } else {
                        arChecked[groupPosition] = false;
                        holder.chkSelection.setEnabled(false);
                        holder.chkSelection.setCheckedImmediately(false);
                        holder.tvSelectionCount.setText(R.string.permissions_denied);
                        holder.tvSelectionCount.setTextColor(Color.RED);
                        holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
                        mView.setFocusable(true);
                        setClickAskForPermission(mView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());
                        return mView;
                    }

                } else if (groupPosition == 9) {
                    // Settings (9) needs no permission. In the AOS flavor its count line is hidden
                    // and the title centred, though the settings text is still set on it.
                    if (isValid(groupPosition, holder.tvSelectionSize)) {
                        if (GSUtilities.isAOSFlavor()) {
                            holder.tvSelectionCount.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                            params1.addRule(RelativeLayout.CENTER_VERTICAL);
                            holder.tvSelectionName.setLayoutParams(params1);
                        }
                        holder.tvSelectionCount.setText(context.getString(R.string.dataSelection_Settings));
                        holder.tvSelectionSize.setVisibility(View.GONE);
                    }
                }

            }

            try {
                // Runs for every group, whether or not counts are ready. Any group not already
                // returned from above, and every group when count is None, shows the denied state
                // without storage permission. Exceptions from the lookup are printed and building
                // the row continues.
                if (!mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                    arChecked[groupPosition] = false;
                    holder.chkSelection.setEnabled(false);
                    holder.chkSelection.setCheckedImmediately(false);
                    holder.tvSelectionCount.setVisibility(View.VISIBLE);
                    holder.tvSelectionCount.setText(R.string.permissions_denied);
                    holder.tvSelectionCount.setTextColor(Color.RED);
                    holder.tvSelectionName.setTextColor(context
                            .getResources()
                            .getColor(R.color.Button_Background_Dimmed));
                    mView.setFocusable(true);
                    setClickAskForPermission(mView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());
                    return mView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Images (3) and videos (4) show the chosen subset, as updateTxtSizes does. For
            // example, with arSubChecked[4] = {false, true} the size comes from
            // arSubFilesSize[4][1] and the count from arSubFilesCount[4][1].
            if (groupPosition == 4 || groupPosition == 3) {
                if (isValid(groupPosition, holder.tvSelectionSize)) {
                    if (arSubChecked[groupPosition][0]) {
                        holder.tvSelectionSize.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arFilesSize[groupPosition])));
                        holder.tvSelectionSize.setTag(arSubFilesSize[groupPosition][0]);
                        holder.tvSelectionCount.setText(String.valueOf(arFilesCount[groupPosition] + context.getString(R.string.dataSelection_File)));
                    } else {
                        holder.tvSelectionSize.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arSubFilesSize[groupPosition][1])));
                        holder.tvSelectionSize.setTag(arSubFilesSize[groupPosition][1]);
                        holder.tvSelectionCount.setText(String.valueOf(arSubFilesCount[groupPosition][1] + context.getString(R.string.dataSelection_File)));
                    }
                    // The two text views are kept so that a later radio tap can rewrite them
                    // without rebuilding the row.
                    if (groupPosition == 3) {
                        txtSelcSizeImg = holder.tvSelectionSize;
                        txtSelcCountImg = holder.tvSelectionCount;
                    } else if (groupPosition == 4) {
                        txtSelcSizeVid = holder.tvSelectionSize;
                        txtSelcCountVid = holder.tvSelectionCount;
                    }
                }
            }

            else if (groupPosition == 6 || groupPosition == 7) {
                // Groups 6 and 7 show their totals, with no subset choice.
                if (isValid(groupPosition, holder.tvSelectionSize)) {
                    holder.tvSelectionSize.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arFilesSize[groupPosition])));
                    holder.tvSelectionCount.setText(String.valueOf(arFilesCount[groupPosition] + context.getString(R.string.dataSelection_File)));
                }
            } else if (groupPosition == 5) {
                // WhatsApp row (5): checks whether the package is installed, then takes the
                // selection and size from its alSmartApps entry. An installed app with no entry is
                // unselected and shown with size 0.
                if (isValid(groupPosition, holder.tvSelectionSize)) {
                    if (GSUtilities.isPackageInstalled(context, "com.whatsapp")) {
                        SmartApp SmartApp = alSmartApps.get("com.whatsapp");
                        if (SmartApp == null) {
                            arChecked[groupPosition] = false;
                            holder.tvSelectionCount.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(0.0)));
                            holder.tvSelectionSize.setVisibility(View.GONE);
                        } else {
                            arChecked[groupPosition] = SmartApp.getIsSelected();
                            holder.tvSelectionCount.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(SmartApp.getPackageSize())));
                            holder.tvSelectionSize.setVisibility(View.GONE);
                        }
                    } else {
                        // Not installed: the row is dimmed with a not-installed note, and the
                        // checkbox is disabled and cleared.
                        arChecked[groupPosition] = false;
                        holder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
                        holder.tvSelectionName.setText(context.getString(G9Constant.DATA_SELECTION_TITLE[groupPosition]) + " ( " + context.getString(R.string.setting_AppnotInstalled) + " )");
                        holder.chkSelection.setEnabled(false);
                        holder.chkSelection.setCheckedImmediately(false);
                        holder.tvSelectionSize.setVisibility(View.GONE);
                        holder.tvSelectionCount.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tvSelectionName.getLayoutParams();
                        params1.addRule(RelativeLayout.CENTER_VERTICAL);
                        holder.tvSelectionName.setLayoutParams(params1);
                        mView.setFocusable(true);
                    }

                }

            }

            // The checkbox is set again at the end because the branches above may have changed
            // arChecked for this group.
            holder.chkSelection.setCheckedImmediately(arChecked[groupPosition]);
        }
        return mView;
    }

    /**
     * Makes the whole row clickable, and a tap asks for the given permissions. If any of them is
     * blocked, the system settings page opens and the Force_Refresh_Dataselection preference is
     * set to true; otherwise any that are still denied are requested. The cast needs context to be
     * a BaseActivity.
     */
    private void setClickAskForPermission(View convertView, final String... perName) {
        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsUtil permissionsUtil = new PermissionsUtil(context);
                if (permissionsUtil.
                        isThereAnyPermissionBlocked((BaseActivity) context, perName)) {
                    permissionsUtil.openPermissionSettingPage();
                    G9SharedPreferences.getInstance(context).setPreferences("Force_Refresh_Dataselection", true);
                } else {
                    if (permissionsUtil.checkListPermissionIfDenied(perName))
                        permissionsUtil.requestPermissionAfterCheck(perName);
                }
            }
        });
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns whether counts for this group may be shown yet; when they may, it makes tv visible
     * and tags it with arFilesSize[pos]. For example, group 3 passes whenever count is not None,
     * while group 8 also needs ExportedFiles or Both.
     */
    private boolean isValid(int pos, TextView tv) {
        boolean isValid = false;
        switch (pos) {
            case 0:
            case 1:
            case 2:
            case 8:
            case 9:
            case 10:
                if (count == Enumeration.HandleDataCount.ExportedFiles || count == Enumeration.HandleDataCount.Both) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setTag(arFilesSize[pos]);
                    isValid = true;
                }
                break;

            default:
                if (count != Enumeration.HandleDataCount.None) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setTag(arFilesSize[pos]);
                    isValid = true;
                }
        }
        return isValid;
    }

    /**
     * Flips one group, reading its position from the arrow's tag. A true flag expands the group
     * and stores false; a false flag collapses it and stores true, matching the arrow that
     * getGroupView draws.
     */
    private void vExpandGroup(View view, ExpandableListView expListView) {
        int groupPosition = Integer.parseInt(view.getTag().toString());
        boolean expandGroup = bGroupExpands[groupPosition].get();
        if (expandGroup) {
            expListView.expandGroup(groupPosition);
            bGroupExpands[groupPosition].set(false);
        } else {
            expListView.collapseGroup(groupPosition);
            bGroupExpands[groupPosition].set(true);
        }
    }

    /**
     * Holds the views looked up for one group row. A new one is filled on each getGroupView call
     * and is not kept with the view.
     */
    private class ViewHolder {
        CheckBox chkSelection;
        ImageView ivSelectionImage;
        TextView tvSelectionName;
        TextView tvSelectionCount;
        TextView tvSelectionSize;
        ImageButton ivExpand;
        View mDivider;
    }

    /**
     * Handles a tap on either radio button. Both slots of the group are cleared and the tapped
     * index is set to the button's checked state. The two buttons are then set so that only the
     * tapped one is checked, and the group row's texts are refreshed.
     */
    private void vSelectSubCategory(View v, int groupPosition,
                                    final RadioButton mRadioButtonAll, final RadioButton mRadioButtonCamera) {
        RadioButton rbSelected = (RadioButton) v;
        int groupIndex = Integer.parseInt(rbSelected.getTag(R.id.rbAll).toString());
        // For example, tapping Camera in group 4 reads the tags "4" and 1. When checked, this
        // leaves arSubChecked[4] as {false, true}, and updateTxtSizes then shows
        // arSubFilesSize[4][1].
        int childIndex = Integer.parseInt(rbSelected.getTag(R.id.rbCamera).toString());

        arSubChecked[groupIndex][0] = false;
        arSubChecked[groupIndex][1] = false;
        arSubChecked[groupIndex][childIndex] = rbSelected.isChecked();
        mRadioButtonAll.setChecked(mRadioButtonAll.getId() == rbSelected.getId());
        mRadioButtonCamera.setChecked(mRadioButtonCamera.getId() == rbSelected.getId());

        try {
            updateTxtSizes(groupPosition, childIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the subset counts and returns this for chaining. Rows pick up the new values the
     * next time they are built.
     */
    public DataSelectionAdapter setArSubFilesCount(Integer[][] arSubFilesCount) {
        this.arSubFilesCount = arSubFilesCount;
        return this;
    }

    /**
     * Replaces the subset sizes, which getGroup and updateTxtSizes also read, and returns this for
     * chaining.
     */
    public DataSelectionAdapter setArSubFilesSize(Long[][] arSubFilesSize) {
        this.arSubFilesSize = arSubFilesSize;
        return this;
    }
}

/*
 * Checks and requests Android runtime permissions and shows the dialogs around them: a grant
 * prompt, a shortcut to the app's settings page and prompts for SD card access through the Storage
 * Access Framework. mPermissionsArray starts as the list of pending app permissions. Several check
 * methods remove each permission they find granted, and the grant dialog requests what is left.
 * Requests cast mContext to Activity, AppCompatActivity or BaseActivity, so the constructor must
 * get a context of that type before any request or dialog method runs. getPermissionStatus classes
 * a permission as GRANTED, DENIED or BLOCKED from a stored list of asked permissions plus the
 * rationale flag.
 */
package com.obrono.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.obrono.UI.CustomView.CustomSimpleDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionsUtil{
    /**
     * The default code for overloads that take none; the system reports the user's answer to the
     * activity under this code.
     */
    public static final int RequestCode = 1;
    private Context mContext;
    private final int M_VERSION = Build.VERSION.SDK_INT;
    /**
     * Filled from mPermissions in the constructor and only shrinks afterwards, as checks find
     * permissions granted; nothing in this class adds names back.
     */
    public ArrayList<String> mPermissionsArray = new ArrayList<>();
    private LayoutInflater mInflater;
    
    /**
     * Return values of getPermissionStatus.
     */
    public  static  final int GRANTED  = 0;
    public static final int DENIED   = 1;
    public static final int BLOCKED   = 2;

    /**
     * Eleven of the twelve GPermissions; LOCATION_PERMISSION_COARSE is not in the pending list.
     */
    private final String[] mPermissions = {
            GPermissions.STORAGE_PERMISSION.perName,
            GPermissions.PHONE_STATE.perName,
            GPermissions.SMS_PERMISSION.perName,
            GPermissions.CONTACTS_PERMISSION.perName,
            GPermissions.CALL_LOG_PERMISSION.perName,
            GPermissions.CALENDAR_PERMISSION.perName,
            GPermissions.LOCATION_PERMISSION_FINE.perName,
            GPermissions.GET_ACCOUNTS.perName,
            GPermissions.READ_CONTACTS_PERMISSION.perName,
            GPermissions.READ_CALENDAR_PERMISSION.perName,
            GPermissions.READ_CALL_LOG_PERMISSION.perName
    };


    public PermissionsUtil(Context context){
        if(context == null) {
            // Rejected up front because every check, request and dialog uses mContext.
            throw new IllegalArgumentException("Context nul"); }
        mContext=context;
        // Copies the names into a separate ArrayList, so removing pending entries never touches
        // mPermissions.
        mPermissionsArray.addAll(Arrays.asList(mPermissions));
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * This Method to check does permission has been granted by user or not. If not, it will ask to grant it
     * @param WhichPermission entered permission
     * @return True if permission has been granted by user, false otherwise
     */
	public  boolean checkPermission(String WhichPermission){
        return checkPermission(WhichPermission, RequestCode);
    }

	/**
	 * This Method to check does permission has been granted by user or not. If not, it will ask to grant it
	 * @param WhichPermission entered permission
	 * @return True if permission has been granted by user, false otherwise
	 */
	public  boolean checkPermission(String WhichPermission, int requestCode){
		boolean isPermissionGranted = false;



		// Returns at once: true when already granted, after dropping the name from the pending
		// list. Otherwise it starts a request and returns false, and the user's answer arrives
		// later through the activity's result callback.
		if(checkSelfPermission(WhichPermission)){
			try {
				mPermissionsArray.remove(WhichPermission);
			}catch (Exception ex){

			}
			isPermissionGranted = true;
		}else{
			// Throws ClassCastException if mContext is not an Activity.
			requestPermission(((Activity) mContext),new String[]{WhichPermission}, requestCode);
		}

		return isPermissionGranted;
	}

    /**
     * This Method to check whether any of the entered permissions has not been granted yet.
     * Granted permissions are removed from the pending permissions list.
     * @param whichPermission entered array of permission
     * @return True if any permission is not granted or one of the read permission flags is set, false otherwise
     */
    public boolean checkListPermissionIfDenied(String[] whichPermission) {
        // Despite its name, this flag becomes true when a permission is not granted.
        boolean isPermissionGranted = false;

        for (String wP : whichPermission) {
            if(!checkSelfPermission(wP)){
                isPermissionGranted = true;
            }else{
                mPermissionsArray.remove(wP);
            }
        }
        // Example: for ["A" granted, "B" denied], A leaves the pending list and the result is
        // true. If every permission is granted, true still comes back when any of the three
        // SharedPrefUtil flags is set.
        return isPermissionGranted ||
                SharedPrefUtil.isReadContactPermissionGranted(mContext) ||
                SharedPrefUtil.isReadSMSPermissionGranted(mContext) ||
                SharedPrefUtil.isReadCallLogPermissionGranted(mContext);
    }

    /**
     * This Method to check whether any of the entered permissions has not been granted yet.
     * Granted permissions are removed from the pending permissions list.
     * @param whichPermission entered array of permission
     * @return True if any permission is not granted, false otherwise
     */
    public boolean checkListPermissionIfDenied(GPermissions[] whichPermission) {
        boolean isPermissionGranted = false;

        for (GPermissions wP : whichPermission) {
            // Null entries are skipped, and unlike the String overload, the SharedPrefUtil flags
            // play no part in the result.
            if(wP != null){

                if(!checkSelfPermission(wP.getPerName())){
                    isPermissionGranted = true;
                }else{
                    mPermissionsArray.remove(wP.getPerName());
                }
            }
        }
        return isPermissionGranted;
    }


    /**
     * This Method to request Permission for entered parameters
     * @param WhichPermission Permission to request
     */
    public void requestPermissionAfterCheck(String[] WhichPermission)
    {
        // requestPermission still drops already granted names, so passing granted ones is
        // harmless.
        requestPermission(((AppCompatActivity) mContext),WhichPermission, RequestCode);
    }

    /**
     * This Method to request Permission for entered parameters
     * @param WhichPermission Permission to request
     */
    public void requestPermissionAfterCheck(String[] WhichPermission, int requestCode)
    {
        requestPermission(((AppCompatActivity) mContext),WhichPermission, requestCode);
    }

    public void requestPermissionAfterCheck(GPermissions[] WhichPermission){
        // Null entries are dropped, so the array may be shorter than the input. If all entries are
        // null, the array is empty and no system request is made.
        ArrayList<String> mArray = new ArrayList<>();
        for (int i = 0 ; i< WhichPermission.length; i++){
             if(WhichPermission[i] != null){
                String permName = WhichPermission[i].getPerName();
                mArray.add(permName);
            }
        }
        String[] mperm = new String[mArray.size()];
        for (int i = 0 ; i < mArray.size(); i++){
            mperm[i] = mArray.get(i);
        }
        // This overload needs mContext to be a BaseActivity.
        requestPermission(((BaseActivity) mContext),mperm, RequestCode);
    }
    /**
     * This Method to check does permission has been granted by user or not. If not it returns false
     * @param WhichPermission entered permission
     * @return True if permission has been granted by user, false otherwise
     */
    public  boolean checkPermissionWithOutRequest(String WhichPermission){
        // Unlike checkPermission, this neither prunes the pending list nor starts a request.
        return checkSelfPermission(WhichPermission);
    }

    /**
     *
     * @param activity open activity.
     * @param androidPermissionName Permission to check
     * @return GRANTED, DENIED, or BLOCKED if the permission was requested before and the rationale is no longer shown.
     */
    public int getPermissionStatus(Activity activity, String androidPermissionName) {
        if (ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {

            // A permission missing from the stored list has not been asked yet, so it is DENIED,
            // not BLOCKED. Once asked, a false rationale flag means the system will no longer show
            // the prompt. Example: asked before and rationale false gives BLOCKED; asked before
            // and rationale true gives DENIED.
            ArrayList<String> requestedPermissions = G9SharedPreferences.getInstance(mContext).getPreferences("checked_permissions_", new ArrayList<String>());
            if (!requestedPermissions.contains(androidPermissionName)) {
                return DENIED;
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)) {
                    return BLOCKED;
                } else {
                    return DENIED;
                }
            }
        } else {
            return GRANTED;
        }
    }

    public boolean isThereAnyPermissionBlocked(Activity activity, String[] androidPermissionName) {
        boolean isPermissionBLOCKED = false;
        // The loop does not stop at the first blocked permission, so every status is computed.
        for (String perm : androidPermissionName) {
            if (getPermissionStatus(activity, perm) == BLOCKED) {
                isPermissionBLOCKED = true;
            }
        }
        // Any of the three SharedPrefUtil flags makes the result true even when nothing is
        // blocked.
        return isPermissionBLOCKED ||
                SharedPrefUtil.isReadContactPermissionGranted(mContext) ||
                SharedPrefUtil.isReadSMSPermissionGranted(mContext) ||
                SharedPrefUtil.isReadCallLogPermissionGranted(mContext);
    }
    public boolean isThereAnyPermissionBlocked(Activity activity, GPermissions[] androidPermissionName) {
        boolean isPermissionBLOCKED = false;
        for (GPermissions perm : androidPermissionName) {
            if(perm != null){
                if (getPermissionStatus(activity, perm.getPerName()) == BLOCKED) {
                    isPermissionBLOCKED = true;
                }
            }

        }
        return isPermissionBLOCKED;
    }

    public void openPermissionSettingPage(){
        MaterialDialog materialDialog = new MaterialDialog(mContext).setTitle(R.string.settings_permissions_dialog_title).setMessage(R.string.settings_permissions_dialog_msg).setPositiveAction(R.string.DialogButtonGotoSettings)
                .setNegativeAction(R.string.general_Cancel)
                .setCallBack( new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        // Opens the system app-details screen for this package, where the user can
                        // switch permissions on by hand.
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setData(Uri.parse("package:" + mContext.getPackageName()));

                        // NEW_TASK lets startActivity work when mContext is not an Activity; the
                        // other two flags keep the settings screen out of the back stack and the
                        // recents list.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mContext.startActivity(i);
                    }

                    @Override
                    public void onNegativeActionClicked() {

                    }
                }).setCancelable(false).build();
        materialDialog.show();
    }

    public void showChooseRootSDCardPathDialog(final MaterialDialog.MaterialDialogCallBack callBack){
        MaterialDialog materialDialog = new MaterialDialog(mContext).setTitle(R.string.settings_permissions_dialog_title).setMessage(R.string.choose_root_sd_card_path).setPositiveAction(R.string.choose_path)
                .setNegativeAction(R.string.general_Skip)
                .setCallBack( new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        // The picker is launched with mContext cast to Activity.
                        DocumentPikerUtil.triggerStorageAccessFramework(((Activity) mContext));
                    }

                    @Override
                    public void onNegativeActionClicked() {
                        // Only the negative button is forwarded; the caller's
                        // onPositiveActionClicked is never called from this dialog.
                        callBack.onNegativeActionClicked();
                    }
                }).setCancelable(false).build();
        materialDialog.show();
    }

    /**
     * The parameter shadows the field, so this dialog and its picker use the activity passed in,
     * not the constructor's context.
     */
    public void showDialogAccessSdCard(final androidx.appcompat.app.AppCompatActivity mContext) {

        CustomSimpleDialog.Builder mBuilder =
                new CustomSimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    protected void onBuildDone(Dialog dialog) {
                        super.onBuildDone(dialog);
                        // The SD card path is read when the dialog is built and placed into the
                        // message string.
                        String sdcardPath = StorageUtil.getExternalSdcardPath();
                        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_dialog_message);
                        tvMessage.setText(mContext.getString(R.string.dialog_message_access_sd_card, sdcardPath));
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        DocumentPikerUtil.triggerStorageAccessFramework(mContext);
                    }
                };
        mBuilder.contentView(R.layout.dialog_access_sdcard_lolipop)
                .title(mContext.getString(R.string.permissions_dialog_title))
                .positiveAction(mContext.getString(R.string.general_yes));
        DialogFragment mConfirmDeleteDialog = DialogFragment.newInstance(mBuilder);
        // Not cancelable, so back presses and outside touches do not close it; the positive button
        // is the only action set.
        mConfirmDeleteDialog.setCancelable(false);
        mConfirmDeleteDialog.show(mContext.getSupportFragmentManager(), "");
    }

    /**
     * Same dialog as the AppCompatActivity overload. An AppCompatActivity argument resolves to
     * that more specific overload.
     */
    public void showDialogAccessSdCard(final androidx.fragment.app.FragmentActivity mContext) {

        CustomSimpleDialog.Builder mBuilder =
                new CustomSimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    protected void onBuildDone(Dialog dialog) {
                        super.onBuildDone(dialog);
                        String sdcardPath = StorageUtil.getExternalSdcardPath();
                        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_dialog_message);
                        tvMessage.setText(mContext.getString(R.string.dialog_message_access_sd_card, sdcardPath));
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        DocumentPikerUtil.triggerStorageAccessFramework(mContext);
                    }
                };
        mBuilder.contentView(R.layout.dialog_access_sdcard_lolipop)
                .title(mContext.getString(R.string.permissions_dialog_title))
                .positiveAction(mContext.getString(R.string.general_yes));
        DialogFragment mConfirmDeleteDialog = DialogFragment.newInstance(mBuilder);
        mConfirmDeleteDialog.setCancelable(false);
        mConfirmDeleteDialog.show(mContext.getSupportFragmentManager(), "");
    }

    public void showGrantPermissionDialog(){
        MaterialDialog materialDialog = new MaterialDialog(mContext).setTitle(R.string.permissions_dialog_title).setMessage(R.string.permissions_dialog_msg).setPositiveAction(R.string.general_Agree)
                .setCallBack( new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        // Both buttons add one to PERM_COUNT, so it counts answered grant dialogs,
                        // not only acceptances.
                        int permissionDialogCount = G9SharedPreferences.getInstance(mContext).getPreferences("PERM_COUNT",0);
                        G9SharedPreferences.getInstance(mContext).setPreferences("PERM_COUNT",++permissionDialogCount);
                        // mArray is the same list object as mPermissionsArray.
                        // checkListPermissionIfDenied removes granted names from it, so the second
                        // toArray, built afterwards, holds only what is still pending.
                        ArrayList<String> mArray = mPermissionsArray;
                        // The SharedPrefUtil flags can make this true even when all are granted;
                        // requestPermission then finds nothing denied and sends no request.
                        if(checkListPermissionIfDenied(mArray.toArray(new String[mArray.size()])))
                            requestPermissionAfterCheck(mArray.toArray(new String[mArray.size()]));
                    }

                    @Override
                    public void onNegativeActionClicked() {
                        int permissionDialogCount = G9SharedPreferences.getInstance(mContext).getPreferences("PERM_COUNT",0);
                        G9SharedPreferences.getInstance(mContext).setPreferences("PERM_COUNT",++permissionDialogCount);
                    }
                }).setCancelable(false).build();
        materialDialog.show();
    }

    public void showGrantPhoneStatusPermissionDialog(){


        MaterialDialog materialDialog = new MaterialDialog(mContext).setTitle(R.string.phoneStatus_permissions_dialog_title).setCustomView(R.layout.dialog_grant_phone_status).setPositiveAction(R.string.general_OK)
                .setCallBack( new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {

                    }

                    @Override
                    public void onNegativeActionClicked() {

                    }
                }).setCancelable(false).build();
        materialDialog.show();

        // The count rises when the dialog is shown, not when a button is pressed, because both
        // buttons do nothing.
        int permissionDialogCount = G9SharedPreferences.getInstance(mContext).getPreferences("PERM_COUNT",0);
        G9SharedPreferences.getInstance(mContext).setPreferences("PERM_COUNT",++permissionDialogCount);
    }

    /**
     * This Method to check has permission has been granted by user or not.
     * @param permission asked permission
     * @return True if permission has been granted by user, false otherwise
     */
    private boolean checkSelfPermission(String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This Method to request the not yet granted permissions among the entered ones
     * @param permissions list of permissions
     * @param requestCode arbitrary number value to identify the request
     */
    private  void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // Keeps only the names not yet granted. Example: [STORAGE granted, SMS not] sends a
        // request for SMS alone.
        ArrayList<String> deniedPermissions = new  ArrayList<>();
        for (String WhichPermission : permissions) {
            if (!checkPermissionWithOutRequest(WhichPermission)){
                deniedPermissions.add(WhichPermission);
            }
        }

        // When everything is already granted, no system request is made and no result callback
        // follows.
        if(deniedPermissions.size() != 0){
            String[] WhichPermission = new String[deniedPermissions.size()];
            deniedPermissions.toArray(WhichPermission);
            // The request is issued through mContext, which must be an Activity.
            ActivityCompat.requestPermissions(((Activity) mContext),WhichPermission,requestCode);
        }
    }

    public boolean containsStoragePermission(String[] mPermissions) {
        boolean continsStorage = false;
        // Exact string match that stops at the first hit; an empty array gives false.
        for(String per:mPermissions){
            if(per.equals(GPermissions.STORAGE_PERMISSION.getPerName())){
                continsStorage = true;
                break;
            }
        }
        return continsStorage;
    }

    public boolean containsStoragePermission(GPermissions[] mPermissions) {
        boolean continsStorage = false;
        for(GPermissions per:mPermissions){
            // Compares names, so any constant holding the storage permission string matches.
            if(per.getPerName().equals(GPermissions.STORAGE_PERMISSION.getPerName())){
                continsStorage = true;
                break;
            }
        }
        return continsStorage;
    }


    /** Does nothing.
     * @param requestCode arbitrary number value to identify the request
     * @param permissions array of permissions was responded
     * @param grantResults array of granted status according to the permissions list
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }


    // region enum of permissions

    public enum GPermissions {
        /**
         * Each constant wraps the Manifest permission string that the check and request methods
         * pass to the Android APIs.
         */
        STORAGE_PERMISSION(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        SMS_PERMISSION(Manifest.permission.READ_SMS),
        CONTACTS_PERMISSION(Manifest.permission.WRITE_CONTACTS),
        READ_CONTACTS_PERMISSION(Manifest.permission.READ_CONTACTS),
        CALL_LOG_PERMISSION(Manifest.permission.WRITE_CALL_LOG),
        READ_CALL_LOG_PERMISSION(Manifest.permission.READ_CALL_LOG),
        CALENDAR_PERMISSION(Manifest.permission.WRITE_CALENDAR),
        READ_CALENDAR_PERMISSION(Manifest.permission.READ_CALENDAR),
        LOCATION_PERMISSION_FINE(Manifest.permission.ACCESS_FINE_LOCATION),
        LOCATION_PERMISSION_COARSE(Manifest.permission.ACCESS_COARSE_LOCATION),
        GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS);

        private String perName;
        GPermissions(String perName){
            this.perName = perName;
        }

        public String getPerName() {
            return perName;
        }
    }
    // endregion enum of permissions
}

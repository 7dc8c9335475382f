package com.obrono.intelli.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Checks and asks for the Android permissions that each kind of data needs. A request goes out
 * with request code REQUEST_CODE; the activity hands the answer back to onRequestPermissionsResult,
 * which tells the listener of the pending request.
 */
public class PermissionUtil {

    public static final int REQUEST_CODE = 5000;

    /** The app's groups of permissions. */
    public enum GPermissions {
        STORAGE_PERMISSION,
        CONTACTS_PERMISSION,
        CALL_LOG_PERMISSION,
        SMS_PERMISSION,
        PHONE_STATE;

        /** The Android permissions of this group on this Android version. */
        public String[] getPermissions() {
            switch (this) {
                case STORAGE_PERMISSION:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO};
                    }
                    return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                case CONTACTS_PERMISSION:
                    return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                case CALL_LOG_PERMISSION:
                    return new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
                case SMS_PERMISSION:
                    return new String[]{Manifest.permission.READ_SMS};
                default:
                    return new String[]{Manifest.permission.READ_PHONE_STATE};
            }
        }
    }

    public interface onPermissionResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    private final Context mContext;
    private onPermissionResultListener mPendingListener;
    private GPermissions[] mPendingPermissions;

    public PermissionUtil(Context context) {
        mContext = context;
    }

    /** The permissions a data type needs to be read and written back. */
    public static ArrayList<GPermissions> getPermissionsByFileType(Enumeration.FileType type) {
        ArrayList<GPermissions> permissions = new ArrayList<>();
        if (type == null) {
            return permissions;
        }
        switch (type) {
            case Contacts:
                permissions.add(GPermissions.CONTACTS_PERMISSION);
                break;
            case CallLog:
                permissions.add(GPermissions.CALL_LOG_PERMISSION);
                break;
            case Messages:
                permissions.add(GPermissions.SMS_PERMISSION);
                break;
            case Calendars:
                break;
            default:
                permissions.add(GPermissions.STORAGE_PERMISSION);
                break;
        }
        return permissions;
    }

    public boolean checkIfAllPermissionsGranted(GPermissions... groups) {
        return checkIfAllPermissionsGranted(Arrays.asList(groups));
    }

    public boolean checkIfAllPermissionsGranted(List<GPermissions> groups) {
        for (String permission : toPermissions(groups)) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String[] toPermissions(List<GPermissions> groups) {
        LinkedHashSet<String> permissions = new LinkedHashSet<>();
        for (GPermissions group : groups) {
            permissions.addAll(Arrays.asList(group.getPermissions()));
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * Asks for the groups not yet granted; listener hears the answer (at once when all are
     * granted already). With showRationale, groups the user refused before are explained first
     * by the system's own prompt again.
     */
    public void grantPermission(Activity activity, boolean showRationale, onPermissionResultListener listener, GPermissions... groups) {
        if (checkIfAllPermissionsGranted(groups)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        mPendingListener = listener;
        mPendingPermissions = groups;
        ActivityCompat.requestPermissions(activity, toPermissions(Arrays.asList(groups)), REQUEST_CODE);
    }

    public void grantPermission(Activity activity, boolean showRationale, onPermissionResultListener listener, List<GPermissions> groups) {
        grantPermission(activity, showRationale, listener, groups.toArray(new GPermissions[0]));
    }

    /** The data selection screen's request: the groups of the data it lists. */
    public void grantPermissionDataSelection(Activity activity, onPermissionResultListener listener, GPermissions... groups) {
        grantPermission(activity, false, listener, groups);
    }

    /** The answer to a request made by grantPermission. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPendingListener == null) {
            return;
        }
        onPermissionResultListener listener = mPendingListener;
        GPermissions[] groups = mPendingPermissions;
        mPendingListener = null;
        mPendingPermissions = null;
        if (checkIfAllPermissionsGranted(groups)) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    /**
     * Back from the system settings: a request still waiting for an answer is answered with the
     * permissions as they are now.
     */
    public void reCheckPermissions() {
        if (mPendingListener != null && mPendingPermissions != null) {
            onRequestPermissionsResult(null, REQUEST_CODE, new String[0], new int[0]);
        }
    }
}

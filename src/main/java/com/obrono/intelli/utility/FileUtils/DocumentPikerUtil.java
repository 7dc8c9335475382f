package com.obrono.intelli.utility.FileUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

/**
 * Asks the user, through the storage access framework, for write access to the SD card's root
 * (restores write there); the granted folder is kept and the listener told the answer.
 */
public class DocumentPikerUtil {

    /** The request code the activity routes back to onActivityResult. */
    public static final int REQUEST_CODE_STORAGE_ACCESS = 685;

    private final Activity mActivity;
    private PermissionUtil.onPermissionResultListener mListener;

    public DocumentPikerUtil(Activity activity) {
        mActivity = activity;
    }

    public void triggerStorageAccessFramework(PermissionUtil.onPermissionResultListener listener) {
        mListener = listener;
        mActivity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_STORAGE_ACCESS);
    }

    public void onActivityResult(Context context, int resultCode, Intent data) {
        PermissionUtil.onPermissionResultListener listener = mListener;
        mListener = null;
        Uri tree = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && tree != null) {
            context.getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            SharedPrefUtil.setExternalSDCardURI(context, tree.toString());
            if (listener != null) {
                listener.onPermissionGranted();
            }
        } else if (listener != null) {
            listener.onPermissionDenied();
        }
    }
}

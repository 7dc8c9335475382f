/*
 * Opens the system folder picker and takes the result for the external SD card. A pick is accepted
 * only when the chosen tree resolves to the SD card root path. The tree URI is then saved under
 * "external_sd_card_uri" and persistable read and write access is taken so it is kept across
 * restarts. isTakePermissions later checks that the saved tree is still writable. The caller must
 * pass results for REQUEST_CODE_STORAGE_ACCESS to onActivityResult.
 */
package com.obrono.Utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;

public class DocumentPikerUtil {
    /**
     * Request code the calling activity matches in its own onActivityResult before delegating
     * here.
     */
    public static final int REQUEST_CODE_STORAGE_ACCESS = 0x2AD;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void triggerStorageAccessFramework(final Activity ctx) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        ctx.startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
    }

    public static boolean onActivityResult(Context mContext, int resultCode, Intent resultData) {
        String sPath;
        boolean result = false;
        if (resultData != null && resultCode == Activity.RESULT_OK) {
            // Get Uri from Storage Access Framework.
            Uri treeUri = resultData.getData();
            sPath = GSUtilities.getFullPathFromTreeUri(mContext, treeUri);
            // Picking any folder other than the SD card root returns false and saves nothing.
            if (StorageUtil.getExternalSdcardPath().equals(sPath)) {
                result = true;
                final G9SharedPreferences mSharedPreferences = G9SharedPreferences
                        .getInstance(mContext);
                mSharedPreferences.setPreferences("external_sd_card_uri",
                        treeUri.toString());

                // Without a persistable grant, access to the tree would end when the app process
                // ends.
                mContext.getContentResolver().takePersistableUriPermission(
                        treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        return result;
    }

    public static boolean isTakePermissions(Context ctx) {
        boolean result = false;
        Uri uri = GSUtilities.getTreeUri(ctx);

        if (uri != null && !GSUtilities.isNullOrEmpty(uri.toString())) {
            DocumentFile pickedDir = DocumentFile.fromTreeUri(ctx, uri);
            // Becomes false if the user has revoked access or the card is no longer present.
            if (pickedDir.canWrite()) {
                result = true;
            }
        }
        return result;
    }
}

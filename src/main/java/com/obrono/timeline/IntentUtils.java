package com.obrono.timeline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.DataSelectionActivity;
import com.obrono.gcloudbackup.DataSelectionTabsActivity;
import com.obrono.gcloudbackup.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Intents the older screens start: data selection, calls and messages, sharing, playing videos,
 * contacts, other apps.
 */
public class IntentUtils {

    /**
     * Opens the data selection after signing in (with the apps tab when apps backup is activated).
     */
    public static void startDataSelection(Context context) {
        Class<?> screen = new G9Utility(context).bIsActivated() ? DataSelectionTabsActivity.class : DataSelectionActivity.class;
        Intent intent = new Intent(context, screen);
        intent.putExtra("RegistrationDataSelection", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendCallIntent(Activity activity, String phone) {
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
    }

    public static void sendMessageIntent(Activity activity, String phone) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone))));
    }

    public static void shareMessage(Activity activity, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.share_with)));
    }

    public static void sendContactShareIntent(Activity activity, String firstName, String lastName, String phone, String email) {
        StringBuilder text = new StringBuilder();
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        if (name.length() > 0) text.append(name).append('\n');
        if (!GSUtilities.isNullOrEmpty(phone)) text.append(phone).append('\n');
        if (!GSUtilities.isNullOrEmpty(email)) text.append(email);
        shareMessage(activity, text.toString().trim());
    }

    public static void sendAddContactIntent(Activity activity, String name, String phone, String email) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        if (!GSUtilities.isNullOrEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        start(activity, intent);
    }

    public static void uninstall(Activity activity, String packageName) {
        start(activity, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return GSUtilities.isPackageInstalled(context, packageName);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        start(context, intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
            Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent GetPlayVideoIntent(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void playVideo(Context context, String videoPath) {
        start(context, GetPlayVideoIntent(videoPath));
    }

    /**
     * One intent sharing the given files, typed by what they are (images, videos, music or a mix).
     */
    public static Intent shareFiles(ArrayList<Uri> uris, boolean images, boolean videos, boolean music) {
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        int kinds = (images ? 1 : 0) + (videos ? 1 : 0) + (music ? 1 : 0);
        intent.setType(kinds != 1 ? "*/*" : images ? "image/*" : videos ? "video/*" : "audio/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Shares the image shown, from the image loader's disk cache; null while it is not cached.
     */
    public static Intent getShareIntent(Context context, FileInfo fileInfo, ImageLoader imageLoader) {
        String url = GSUtilities.getThumbFullUrl(fileInfo.getThumbURL(), fileInfo);
        File cached = url == null ? null : imageLoader.getDiskCache().get(url);
        if (cached == null || !cached.exists()) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(cached));
        return shareFiles(uris, true, false, false);
    }
}

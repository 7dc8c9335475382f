package com.obrono.intelli;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.DataStorage;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The phone the intelli tests run the app on, and what a user does on its screens. */
public final class IntelliPhone {

    /**
     * A new app process on a phone on Wi-Fi and charging (the intelli backup's default conditions):
     * the statics of the last test's app (its preferences and database, receivers, flags) are
     * cleared, as a new process has them.
     */
    public static void start(Context context) {
        ReflectionHelpers.setStaticField(MySharedPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(MySharedPreferences.class, "sharedPrefOnMemory", null);
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UIBroadcastReceiver.class, "instance", null);
        ShadowChoreographer.setPaused(false);
        DataStorage.resetStoragePathes();
        DashboardActivity.isActivityRunning = false;
        BackupService.setServiceRunning(false);
        BackupService.setServiceInitializing(false);
        RestoreService.setServiceRunning(false);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
    }

    /** Runs the main looper, and the app's own threads in real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The texts a view shows, "|" after each. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Taps a list's row (lists whose rows answer taps through a touch listener). */
    public static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts of the dialogs the activity shows. */
    public static String dialogs(FragmentActivity activity) {
        StringBuilder b = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                b.append(texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        return b.toString();
    }

    /** The next service the app started of that class (others it started before are passed over). */
    public static Intent startedService(Context context, Class<?> service) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf((android.app.Application) context).getNextStartedService(); i != null;
                 i = shadowOf((android.app.Application) context).getNextStartedService()) {
                if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Presses the button of that text in the dialog the activity shows; false while there is none. */
    public static boolean clickDialog(FragmentActivity activity, String text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View button = find(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                if (button != null) {
                    button.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}

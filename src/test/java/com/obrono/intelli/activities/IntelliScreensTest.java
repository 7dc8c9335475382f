package com.obrono.intelli.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.GCloudApp;
import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.IntelliAccount;
import com.obrono.intelli.IntelliPhone;
import com.obrono.intelli.adapters.StaggeredTextViewAdapter;
import com.obrono.intelli.adapters.StoreAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.entities.ai.SmartTag;
import com.obrono.intelli.fragments.LoginFragment;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.StorePlans;
import com.obrono.intelli.zoolz_inteli_apis.DiscoverPageSearch_API;
import com.obrono.intelli.zoolz_inteli_apis.PossibleMachManager_API;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import static com.obrono.intelli.IntelliPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intelli generation's main screens, from their starts, against the server replacement (LaunchedApp). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp.class)
public class IntelliScreensTest {

    @BeforeClass
    public static void startServer() {
        LaunchedApp.INSTANCE.start();
    }

    @Before
    public void grantPermissions() {
        shadowOf(LaunchedApp.INSTANCE.getApp()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void theEmailChoiceOpensTheSignInFormWhichOpensTheInitialWizard() throws Exception {
        IntelliAccount.signUp("ann@example.com", "secret1");
        SigninWith choice = Robolectric.buildActivity(SigninWith.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(choice, choice.findViewById(R.id.btn_login_email));
        Intent form = shadowOf(choice).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), form.getStringExtra("fragmentName"));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
        EditText email = activity.findViewById(R.id.et_Login_EmailAddress);
        assertEquals(activity.getString(R.string.login_email_hint), email.getHint().toString());
        email.setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.et_Login_Password)).setText("secret1");
        activity.findViewById(R.id.btn_Login_SignIn).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitialWizardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", new UserInfoUtil(activity).getUsrEmail());
    }

    @Test
    public void addingThisPhoneAsANewDeviceGoesThroughTheWizardStepByStepToTheDashboardWithBackupActivated() throws Exception {
        IntelliPhone.start(LaunchedApp.INSTANCE.getApp());
        IntelliAccount.signUp("newphone@example.com", "secret1");   // with the account's other phone
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_Login_EmailAddress)).setText("newphone@example.com");
        ((EditText) login.findViewById(R.id.et_Login_Password)).setText("secret1");
        login.findViewById(R.id.btn_Login_SignIn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        InitialWizardActivity wizard = Robolectric.buildActivity(InitialWizardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> wizard.findViewById(R.id.btn_add_new_device) != null);
        tap(wizard, wizard.findViewById(R.id.btn_add_new_device));
        waitFor(() -> wizard.findViewById(R.id.btn_activate_device_backup) != null);
        tap(wizard, wizard.findViewById(R.id.btn_activate_device_backup));
        waitFor(() -> wizard.findViewById(R.id.data_selections_list) != null && ((RecyclerView) wizard.findViewById(R.id.data_selections_list)).getChildCount() > 0);
        assertEquals(1, ((ViewGroup) wizard.findViewById(R.id.initial_wizard_container)).getChildCount());   // the data types alone, not over the earlier steps
        tap(wizard, ((RecyclerView) wizard.findViewById(R.id.data_selections_list)).getChildAt(0).findViewById(R.id.cb_data_selections));
        tap(wizard, wizard.findViewById(R.id.btn_ds_save));
        waitFor(() -> {
            Intent next = shadowOf(wizard).getNextStartedActivity();
            return next != null && next.getComponent() != null && DashboardActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(SharedPrefUtil.isCurrentDeviceBackupActivated(wizard));
    }

    @Test
    public void aboutServicesShowsItsPagersAndStartOnScreen() {
        AboutServicesActivity activity = Robolectric.buildActivity(AboutServicesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int screen = activity.findViewById(android.R.id.content).getHeight();
        assertTrue(activity.findViewById(R.id.tutorial_pager).getHeight() > 0 && activity.findViewById(R.id.text_pager).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.start).getBottom() <= screen);
    }

    @Test
    public void theStoreListsThePlansAndAChosenPlanGoesOnToItsPriceAndPurchase() {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView plans = activity.findViewById(R.id.rv_store_list);
        StoreAdapter adapter = (StoreAdapter) plans.getAdapter();
        assertEquals(StorePlans.Plans.values().length - 1, adapter.getDataset().size());   // every plan but NOT_SET
        View row = plans.getChildAt(1);
        assertFalse(((TextView) row.findViewById(R.id.rv_store_plan_name_tv)).getText().toString().isEmpty());
        row.performClick();
        assertEquals(adapter.getDataset().get(1), adapter.getSelectedPlan());

        Button proceed = activity.findViewById(R.id.store_bottom_btn);
        proceed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.buy_now_btn), proceed.getText().toString());
        String prices = ((TextView) activity.findViewById(R.id.rv_monthly_plan_price)).getText() + " "
                + ((TextView) activity.findViewById(R.id.rv_yearly_plan_price)).getText();
        assertTrue(prices, prices.contains("$"));
    }

    @Test
    public void aDialogAskedForOnAPausedScreenThatThenClosesLeavesNoThreadWaitingForIt() throws Exception {
        ActivityController<AboutServicesActivity> screen = Robolectric.buildActivity(AboutServicesActivity.class).setup().pause();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        screen.get().ShowDialog("Backup", "Backup finished", "OK");
        Thread waiting = null;   // the screen's thread that waits for it to resume
        for (long end = System.currentTimeMillis() + 5000; waiting == null && System.currentTimeMillis() < end; ) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains(BaseFragmentActivity.class.getName() + "$")) waiting = thread.getKey();
            }
        }
        screen.stop().destroy();
        waiting.join(5000);
        assertFalse(waiting.isAlive());
    }

    @Test
    public void aTagOfWeightZeroOnTheAiTagsScreenStillOpensWhenTapped() {
        AiTags tags = new com.google.gson.Gson().fromJson("{\"Tags\":{\"beach\":{\"TagWeight\":0}}}", AiTags.class);
        StaggeredTextViewAdapter adapter = new StaggeredTextViewAdapter(new ContextThemeWrapper(LaunchedApp.INSTANCE.getApp(), R.style.IntelliTheme), tags);
        List<SmartTag> opened = new ArrayList<>();
        adapter.setOnTagClickListner((view, tag, position) -> opened.add(tag));
        adapter.getView(0, null, new GridView(LaunchedApp.INSTANCE.getApp())).findViewById(R.id.txtWord).performClick();
        assertEquals(List.of(tags.getTags().get("beach")), opened);
    }

    @Test
    public void thePossibleMatchesRequestNamesTheFaceToMatch() throws Exception {
        IntelliAccount.signedIn(LaunchedApp.INSTANCE.getApp(), "faces@example.com");
        // as PossibleMatchesFragment asks for the faces like faceToMatch
        PossibleMachManager_API request = new PossibleMachManager_API(LaunchedApp.INSTANCE.getApp());
        request.setHeaderParameters("");
        request.setUniqueDBIndex("7", List.of("7", "8"));
        String body = ReflectionHelpers.getField(request, "jsonBody");
        assertTrue(body, body.contains("\"UniqueDBIndex\":\"7\"") && body.contains("\"CombinedDBIndices\":[\"7\",\"8\"]"));
    }

    @Test
    public void aListedFileWithoutABackupDateHasNone() {
        G9DiscoverObject file = new com.google.gson.Gson().fromJson("{\"FileName\":\"beach.jpg\",\"FileSize\":5}", G9DiscoverObject.class);
        assertEquals(0, file.getBackupDate());
    }

    @Test
    public void aSearchForVideosOfACustomSizeKeepsItsDurationFilter() throws Exception {
        IntelliAccount.signedIn(LaunchedApp.INSTANCE.getApp(), "videosize@example.com");
        DiscoverPageSearch_API search = new DiscoverPageSearch_API(LaunchedApp.INSTANCE.getApp());
        search.setHeaderParameters();
        search.setCustomVideoDurationFilter(10, 60);
        search.setCustomVideoDimensionFilter(640, 480);
        String body = ReflectionHelpers.getField(search, "jsonBody");
        assertTrue(body, body.contains("\"CustomVideoTo\":\"60\"") && body.contains("\"CustomVideoHeight\":\"480\""));
    }

    /** A finger's tap at the middle of the view, as the screen shows it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

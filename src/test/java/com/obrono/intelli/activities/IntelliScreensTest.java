package com.obrono.intelli.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.GCloudApp;
import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.IntelliAccount;
import com.obrono.intelli.adapters.StoreAdapter;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.StorePlans;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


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
    public void signInOpensTheInitialWizard() throws Exception {
        IntelliAccount.signUp("ann@example.com", "secret1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_Login_EmailAddress)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.et_Login_Password)).setText("secret1");
        activity.findViewById(R.id.btn_Login_SignIn).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitialWizardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", new UserInfoUtil(activity).getUsrEmail());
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
}

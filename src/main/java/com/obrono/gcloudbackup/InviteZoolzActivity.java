/*
 * Shows a screen with two tappable entries: one opens a web page through WebViewUtil, the other
 * opens a share dialog. The share dialog is built from a plain-text ACTION_SEND intent, with its
 * default text, mail subject and mail body taken from string resources and one app package
 * excluded. On tablets the content is resized to half the screen width and the full screen height,
 * both on resume and after a configuration change.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obrono.UI.Dialog.ShareMaterialDialog;
import com.obrono.UI.Util.TabletUtil;
import com.obrono.Utility.WebViewUtil;

import java.util.Arrays;

public class InviteZoolzActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout llInviteActivityContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitezoolz_activity);
        llInviteActivityContent = (LinearLayout) findViewById(R.id.llInviteActivityContent);
        findViewById(R.id.llLearnMoreZoolz).setOnClickListener(this);
        findViewById(R.id.llShareZoolz).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tablet only: width is half the display width, truncated to int, e.g. 1601 px gives 800;
        // height is the full display height.
        if (TabletUtil.isTablet(mContext))
        {
            llInviteActivityContent
                    .setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.5),
                            getResources().getDisplayMetrics().heightPixels));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Repeats the resize because the display metrics change after rotation, so the width is
        // recomputed for the new orientation.
        super.onConfigurationChanged(newConfig);
        if (TabletUtil.isTablet(mContext))
        {
            llInviteActivityContent
                    .setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.5),
                            getResources().getDisplayMetrics().heightPixels));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.llLearnMoreZoolz:
            {
                WebViewUtil.showZoolzPage(mContext);
                break;
            }
            case R.id.llShareZoolz:
            {
                // The intent carries only its type here; the message text reaches the dialog as
                // string resource ids.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                ShareMaterialDialog shareMaterialDialog = ShareMaterialDialog.newInstance(mContext)
                        .setShareIntent(shareIntent);
                shareMaterialDialog.setResDefaultText(R.string.InviteZoolz_ShareMsg)
                        .setResMailSubject(R.string.InviteZoolz_EmailSubject)
                        .setResMailText(R.string.InviteZoolz_EmailBody);
                // Passes one package name as the exclude list before building and showing the
                // dialog.
                shareMaterialDialog.setExcludeList(Arrays.asList("com.facebook.katana"))
                        .build().show();
                break;
            }
        }
    }
}

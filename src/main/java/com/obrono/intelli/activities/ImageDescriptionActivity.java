package com.obrono.intelli.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.DescriptionsPagerAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.zoolz_inteli_apis.ImageDescriptions_API;
import com.rd.PageIndicatorView;

import java.io.File;

import butterknife.BindView;
import butterknife.ButterKnife;
import pl.droidsonroids.gif.GifImageView;
import ru.egslava.blurredview.BlurredImageView;

/**
 * A photo ("AI Descriptions" extra) with the sentences the server's AI writes about it
 * (ImageDescriptions_API), one page each; the shown sentence can be shared as text or saved as a
 * picture in Pictures.
 */
public class ImageDescriptionActivity extends BaseFragmentActivity {

    @BindView(R.id.descriptions_view_pager)
    ViewPager viewPagerDescriptions;
    @BindView(R.id.pageIndicatorView)
    PageIndicatorView mPageIndicatorView;
    @BindView(R.id.img_descriptions)
    ImageView currentImage;
    @BindView(R.id.btn_share_description)
    com.rey.material.widget.Button btnShareDescription;
    @BindView(R.id.btn_download_description)
    com.rey.material.widget.Button btnDownloadDescription;
    @BindView(R.id.scanning_view)
    GifImageView scanningView;
    @BindView(R.id.layout_generating_descriptions)
    LinearLayout layoutGeneratingDescriptions;
    @BindView(R.id.transparent_view)
    View viewTransparent;
    @BindView(R.id.generate_descriptions_error)
    TextView emptyView;
    @BindView(R.id.layout_buttons)
    LinearLayout buttonsView;
    @BindView(R.id.tv_zoolz_url)
    TextView tvZoolzUrl;
    @BindView(R.id.img_base_image_bellow_blur)
    BlurredImageView iVBlured;
    @BindView(R.id.layout_text)
    RelativeLayout layoutText;

    private DescriptionsPagerAdapter mAdapter;
    private G9DiscoverObject mDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_description);
        ButterKnife.bind(this);
        mDocument = (G9DiscoverObject) getIntent().getSerializableExtra("AI Descriptions");
        mAdapter = new DescriptionsPagerAdapter(this);
        viewPagerDescriptions.setAdapter(mAdapter);
        mPageIndicatorView.setViewPager(viewPagerDescriptions);
        tvZoolzUrl.setText(AppUtil.getServerDomainforWebURLs(this));
        ImageLoadingUtility.getLoaderInstance(this).displayImage(mDocument.getLargeThumbURL(), currentImage);
        ImageLoadingUtility.getLoaderInstance(this).displayImage(mDocument.getLargeThumbURL(), iVBlured);
        btnShareDescription.setOnClickListener(v -> shareDescription());
        btnDownloadDescription.setOnClickListener(v -> saveDescription());
        requestDescriptions();
    }

    private void requestDescriptions() {
        layoutGeneratingDescriptions.setVisibility(View.VISIBLE);
        buttonsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        final ImageDescriptions_API api = new ImageDescriptions_API(this).setHeaderParameters();
        api.setIndexName(String.valueOf(mDocument.getFileID()));
        api.setBucketPath(mDocument.getFilePath());
        api.setGUID(mDocument.getGUID());
        api.isColdStorageFile(mDocument.getFileFlag() != null && mDocument.getFileFlag().isColdStorage());
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                runOnUiThread(() -> showDescriptions(api));
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                runOnUiThread(() -> showDescriptions(null));
            }
        });
        new Thread(api::sendRequest).start();
    }

    private void showDescriptions(ImageDescriptions_API api) {
        if (isFinishing()) return;
        layoutGeneratingDescriptions.setVisibility(View.GONE);
        viewTransparent.setVisibility(View.GONE);
        if (api == null || api.getListDescriptions().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        mAdapter.setDescriptions(api.getListDescriptions());
        buttonsView.setVisibility(View.VISIBLE);
    }

    private String currentDescription() {
        int index = viewPagerDescriptions.getCurrentItem();
        return index < mAdapter.getDataSet().size() ? mAdapter.getDataSet().get(index) : "";
    }

    private void shareDescription() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, currentDescription());
        startActivity(Intent.createChooser(share, getString(R.string.general_share)));
    }

    private void saveDescription() {
        layoutText.setDrawingCacheEnabled(true);
        Bitmap bitmap = layoutText.getDrawingCache();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String path = new File(dir, "description_" + System.currentTimeMillis() + ".png").getPath();
        if (bitmap != null && AppUtil.writeBitmapToDisk(this, path, bitmap)) {
            showToast(getString(R.string.description_saved));
        } else {
            showToast(getString(R.string.general_GeneralError_msg));
        }
        layoutText.setDrawingCacheEnabled(false);
    }
}

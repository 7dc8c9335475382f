/*
 * Binds a store list in a RecyclerView from a map of integer store ids to ContentValues rows,
 * whose columns are named by the constants declared below. The id order is copied from the map's
 * key set when the adapter is built or updateData is called, and each position looks up its row by
 * that id. Id 1700 inflates a separate header whose button opens EarnMoreSpaceActivity. Ids 2,
 * 1400 and 1600 reuse the item layout as a section title, and every other id fills the item
 * layout, where a switch on the id chooses how title, price, summary and a storage progress bar
 * are formatted. Buy clicks report the bound position and id to the StoreOnItemClickListener
 * through tags set during binding.
 */
package com.obrono.UI.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.gcloudbackup.EarnMoreSpaceActivity;
import com.obrono.UI.Util.SpannableBuilder;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StoreRecyclerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Column names read from each row's ContentValues; PROGRESS_COUNT_KEY is the number of filled
     * progress segments, ICON_KEY a drawable resource id and OFFER_ICON_KEY a flag for the offer
     * image.
     */
    public static final String TITLE_KEY = "Title";
    public static final String PRICE_KEY = "PriceKey";
    public static final String PRICE_EXTRA_KEY = "PriceExtraKey";
    public static final String STORAGE_KEY = "storage_key";
    public static final String STORAGE_EXTRA_KEY = "storage_extra_key";
    public static final String SUMMARY_KEY = "Summary";
    public static final String SUMMARY_EXTRA_KEY = "SummaryExtra";
    public static final String PROGRESS_COUNT_KEY = "ProgressCount";
    public static final String ICON_KEY = "Icon";
    public static final String STORE_ID_KEY = "StoreID";
    public static final String OFFER_ICON_KEY = "OfferIcon";

    /**
     * View types returned by getItemViewType; only id 1700 maps to TYPE_EARN_FREE_SPACE.
     */
    private static final int TYPE_EARN_FREE_SPACE = 0;
    private static final int TYPE_ITEM = 1;

    private static final int FOCUSED_VIEW_COLOR = R.color.background_orange_color;
    private static final int GRAY_VIEW_COLOR = R.color.background_gray_light_color;
    private static final int WHITE_VIEW_COLOR = R.color.background_primary_color;
    /**
     * Not final: fillPurchasedColor overwrites these two with drawable ids for each segment just
     * before using them, so they work as shared scratch values across all holders.
     */
    private static int DEFAULT_PROGRESS_COLOR = R.color.orangeTransparent;
    private static int PURCHASED_PROGRESS_COLOR = R.color.background_orange1_color;
    private static final int TEXT_BLUE_COLOR = R.color.textview_color_blue;


    private ContentValues content;
    private int mStoreID;
    /**
     * Receives the position and store id of a tapped buy button.
     */
    public StoreOnItemClickListener onItemClickLestiner;
    private LayoutInflater layoutInflater;
    private String sBuyTxt;
    private BaseActivity mContext;
    /**
     * Paired with keys: position n shows the row stored under keys.get(n), so both must be
     * replaced together, as the constructor and updateData do.
     */
    private HashMap<Integer, ContentValues> hmContent;
    private boolean IsOffer;
    private ForegroundColorSpan spBlueColor;
    /**
     * Snapshot of hmContent's key set in the map's iteration order; it fixes which row appears at
     * each position.
     */
    private ArrayList<Integer> keys;
    /**
     * Decoded only when IsOffer is true and the image file exists; otherwise null, and setImgOffer
     * then hides the offer icon on every row.
     */
    private Bitmap mOfferBitmap;


    /**
     * hmContent must be non-null; its key set is copied at once, so later edits to the map are not
     * reflected until updateData is called. The offer bitmap is decoded on the calling thread from
     * the app's files directory.
     */
    public StoreRecyclerAdapterNew(BaseActivity context, StoreOnItemClickListener onItemClickLestiner, HashMap<Integer, ContentValues> hmContent, boolean IsOffer) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.onItemClickLestiner = onItemClickLestiner;
        this.hmContent = hmContent;
        this.IsOffer = IsOffer;
        keys = new ArrayList(hmContent.keySet());
        if (IsOffer) {
            File imgFile = new File(mContext.getFilesDir() + "/Special offer Images/store_products.png");
            if (imgFile.exists()) {
                mOfferBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
        }
    }

    /**
     * Replaces the rows, rebuilds the id order from the new map, then redraws every row since no
     * per-item change information is kept.
     */
    public void updateData(HashMap<Integer, ContentValues> hmContent) {

        this.hmContent = hmContent;
        keys = new ArrayList(hmContent.keySet());
        notifyDataSetChanged();
    }


    /**
     * Only the two types produced by getItemViewType reach here; any other value throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_EARN_FREE_SPACE) {
            View itemView = layoutInflater.inflate(R.layout.adapter_store_header_listview, parent, false);
            holder = new StoreViewHeaderHolder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = layoutInflater.inflate(R.layout.adapter_store_container_view, parent, false);
            holder = new StoreViewHolder(itemView, mContext);
        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreViewHolder shortGridItemViewHolder = null;

        if (holder instanceof StoreViewHeaderHolder) {
            // do nothing
        } else if (holder instanceof StoreViewHolder) {
            shortGridItemViewHolder = (StoreViewHolder) holder;
        }

        if (shortGridItemViewHolder != null) {
            int subStor = keys.get(position);
            mStoreID = subStor;
            ContentValues subContent = hmContent.get(subStor);
            content = subContent;
            // These ids show only the TITLE_KEY text in the header block; showHeaderView hides the
            // main block and the divider.
            if (subStor == 2 || subStor == 1400 || subStor == 1600) {
                String title = subContent.getAsString(TITLE_KEY);
                shortGridItemViewHolder
                        .showHeaderView()
                        .setHeaderTitle(title);
            } else {
                hanleView(shortGridItemViewHolder, subContent, subStor, position);
            }
        }
    }

    /**
     * Divides by the font scale density and truncates toward zero; for example 48 px at a
     * scaledDensity of 3.0 gives 16.
     */
    private int pixelsToSp(float px) {
        float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity);
    }

    /**
     * Reads every column of the row, resets the parts of a recycled holder that an earlier row may
     * have changed, then lets the switch on the store id set title, summary and price. builder
     * starts as the plain price and most cases replace it; whatever it holds at the end becomes
     * the price text, and the buy button is tagged with position and id for onClick.
     */
    private void hanleView(StoreViewHolder shortGridItemViewHolder, ContentValues subContent, int subStoreId, int pos) {
        Spanned title = Html.fromHtml(ListUtil.getStringValue(subContent, TITLE_KEY));
        String price = ListUtil.getStringValue(subContent, PRICE_KEY);
        String extraPrice = ListUtil.getStringValue(subContent, PRICE_EXTRA_KEY);
        Spanned storage = Html.fromHtml(ListUtil.getStringValue(subContent, STORAGE_KEY));
        String extraStorage = ListUtil.getStringValue(subContent, STORAGE_EXTRA_KEY);
        String summary = ListUtil.getStringValue(subContent, SUMMARY_KEY);
        String extraSummary = ListUtil.getStringValue(subContent, SUMMARY_EXTRA_KEY);
        int progressCount = ListUtil.getIntValue(subContent, PROGRESS_COUNT_KEY);
        int colorRes = ListUtil.getIntValue(subContent, ICON_KEY);
        boolean isContainOffer = ListUtil.getBooleanValue(subContent, OFFER_ICON_KEY);
        // showMainView hides the progress bar first, and showProgress then shows it again only for
        // ids 200, 300 and 400; the divider is set visible on each bind because holders are
        // recycled.
        shortGridItemViewHolder
                .showMainView()
                .showProgress(subStoreId, progressCount)
                .setImageStorage(colorRes)
                .divider.setVisibility(View.VISIBLE);

        // The last position gets no divider; with 6 rows, that is position 5.
        if (pos == hmContent.size() - 1) {
            shortGridItemViewHolder.divider.setVisibility(View.GONE);
        }

        // Hidden here so a recycled holder doesn't keep an earlier row's summary; only cases that
        // call setSummary show it again.
        shortGridItemViewHolder.mTvSummaryStore.setVisibility(View.GONE);

        SpannableBuilder builder = SpannableBuilder.newInstance(mContext).setText(price);
        SpannableBuilder builderTitle = SpannableBuilder.newInstance(mContext).setText(title).setTypeFaceBold();

        switch (subStoreId) {
            case 100:
                shortGridItemViewHolder.handleUnlimitedPurchased(title, extraPrice, extraSummary);
                try {
                    // Only the part before the first '/' is shown, with the Monthly string on a
                    // new line below it; e.g. "4.99/mo" shows "4.99". If anything in this block
                    // throws, builder keeps the plain price built above the switch.
                    String[] priice = price.split("/");
                    builder = SpannableBuilder.newInstance(mContext).setText(priice[0]).setTypeFace(1)
                            .setSize(pixelsToSp(2.1314276E09F)).concat().setText("\n").concat().setText(R.string.Monthly).setSizeSpanSmall().setTypeFace(0);
                    // Ids 100 and 500 hide the divider even when they are not the last row.
                    shortGridItemViewHolder.divider.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            // 200 falls through to 300 and 400: the title line combines title and storage, and the
            // price is shown bold.
            case 200:

            case 300:
            case 400:
                shortGridItemViewHolder.handleStoragePlanes(title, storage, extraStorage).setTitlePrice(storage);
                builder = SpannableBuilder.newInstance(mContext).setText(price).setTypeFaceBold();
                break;

            case 500:
                shortGridItemViewHolder.setTitleStore(builderTitle.getBuilder());
                shortGridItemViewHolder.handleUnlimitedLifetime(price, extraPrice, extraSummary);
                // When extraPrice is present, the price is struck through and made small, and
                // extraPrice follows on a new line in red.
                builder = SpannableBuilder.newInstance(mContext).setText(price).setTypeFaceBold().setSize(pixelsToSp(2.1314276E09F));
                if (!GSUtilities.isNullOrEmpty(extraPrice)) {
                    builder.setStrike().setSizeSpanSmall().concat().newLine().setText(extraPrice).setColor(R.color.background_red_color);
                }
                shortGridItemViewHolder.divider.setVisibility(View.GONE);
                break;
            case 900:
                shortGridItemViewHolder.setTitleStore(builderTitle.getBuilder());
                shortGridItemViewHolder.setSummary(summary);

                // Same split and two-line price as id 100; this id also shows the summary column.
                String[] priice = price.split("/");
                builder = SpannableBuilder.newInstance(mContext).setText(priice[0]).setTypeFace(1)
                        .setSize(pixelsToSp(2.1314276E09F)).concat().setText("\n").concat().setText(R.string.Monthly).setSizeSpanSmall().setTypeFace(0);

                break;
            case 1300:
                shortGridItemViewHolder.handleUnlimitedPurchased(title, extraPrice, extraSummary);
                try {
                    // Like id 100 but without the font size change, and the divider keeps the
                    // visibility set earlier in this bind.
                    String[] priice2 = price.split("/");
                    builder = SpannableBuilder.newInstance(mContext).setText(priice2[0]).setTypeFace(1).concat().setText("\n").concat()
                            .setText(R.string.Monthly).setSizeSpanSmall().setTypeFace(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1800:
                shortGridItemViewHolder.handleUnlimitedPurchased(title, extraPrice, extraSummary);
                try {
                    // Same layout as id 1300 but labelled with the Yearly string.
                    String[] priice2 = price.split("/");
                    builder = SpannableBuilder.newInstance(mContext).setText(priice2[0]).setTypeFace(1).concat()
                            .setText("\n").concat().setText(R.string.Yearly).setSizeSpanSmall().setTypeFace(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1000:
                shortGridItemViewHolder.setTitleStore(builderTitle.getBuilder());
                // Text between the first and last '@' is struck through after every '@' is
                // removed. For "a@bc@d", start is 1 and end is 4; the shown text is "abcd" and the
                // span covers indexes 1 up to 3 exclusive, which is "bc". Without two distinct
                // marks the summary stays hidden.
                int index_start = summary.indexOf("@");
                int index_end = summary.lastIndexOf("@");
                if (index_start != -1 && index_end != -1 && index_start < index_end) {
                    SpannableString styledSummary = new SpannableString(summary.replace("@", ""));
                    styledSummary.setSpan(new StrikethroughSpan(), index_start, index_end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shortGridItemViewHolder.setSummary(styledSummary);
                }
                break;
            default:
                // Any other id shows the bold title, the summary and a bold price.
                shortGridItemViewHolder.setTitleStore(builderTitle.getBuilder());
                shortGridItemViewHolder.setTitlePrice(storage);
                shortGridItemViewHolder.setSummary(summary);
                builder = SpannableBuilder.newInstance(mContext).setText(price).setTypeFaceBold();
                break;
        }
        // The offer icon appears only if the row asks for it and the offer bitmap was loaded.
        shortGridItemViewHolder.setImgOffer(isContainOffer).setPriceText(builder);

        // onClick reads these two tags back, so they are set on every bind to report the row now
        // shown.
        shortGridItemViewHolder.mImgBuy.setTag(R.string.imagePosition, pos);
        shortGridItemViewHolder.mImgBuy.setTag(R.string.item_id, subStoreId);
    }


    @Override
    public int getItemCount() {
        // Counts the map, which always has the same size as keys after construction or updateData.
        return hmContent.size();
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position) == 1700 ? TYPE_EARN_FREE_SPACE : TYPE_ITEM;
    }

    /**
     * Holder for id 1700; it has no per-row data, and its button opens EarnMoreSpaceActivity from
     * the adapter's activity.
     */
    public class StoreViewHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public StoreViewHeaderHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.btn_earn_more_space).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_earn_more_space:
                    EarnMoreSpaceActivity.start(mContext);
                    break;
            }
        }
    }

    /**
     * Holder for the item layout, which contains both a main block and a header block that the
     * show methods switch between. Setters return the holder so calls can be chained.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View mMainView;
        private final ImageView mImgStoragePrice;
        private final TextView mTvTitleStore;
        private final TextView mTvSummaryStore;
        private final View mHeaderView;
        private final View mProgressView;
        private final TextView mTvPrice;
        private final Button mImgBuy;
        private final TextView mTvHeaderTitle;
        private final ImageView mImgProgress1;
        private final ImageView mImgProgress2;
        private final ImageView mImgProgress3;
        private final ImageView mImgProgress4;
        private final ImageView mImgProgress5;
        private final View divider;
        private final ImageView mImgOfferIcon;
        private Context mContext;

        public StoreViewHolder(View v, Context context) {
            super(v);
            mContext = context;
            mMainView = findViewById(R.id.ly_store_main);
            mHeaderView = findViewById(R.id.ly_store_header);
            mProgressView = findViewById(R.id.ly_store_progress);
            mImgStoragePrice = (ImageView) findViewById(R.id.img_storage_price);
            divider = findViewById(R.id.divider_view);
            mTvTitleStore = (TextView) findViewById(R.id.tv_title_store);
            mTvSummaryStore = (TextView) findViewById(R.id.tv_summary_store);
            mTvPrice = (TextView) findViewById(R.id.mTvPriceOut);
            mImgBuy = (Button) findViewById(R.id.btn_buy);
            mImgBuy.setOnClickListener(this);
            mTvHeaderTitle = (TextView) findViewById(R.id.tv_header_title);
            mImgProgress1 = (ImageView) findViewById(R.id.vProgress1);
            mImgProgress2 = (ImageView) findViewById(R.id.vProgress2);
            mImgProgress3 = (ImageView) findViewById(R.id.vProgress3);
            mImgProgress4 = (ImageView) findViewById(R.id.vProgress4);
            mImgProgress5 = (ImageView) findViewById(R.id.vProgress5);
            mImgOfferIcon = (ImageView) findViewById(R.id.img_offer_icon);
        }

        /**
         * Looks up views inside this row's own view only.
         */
        private View findViewById(int resId) {
            return itemView.findViewById(resId);
        }

        /**
         * Shows the icon only when the row is flagged and the adapter has a loaded bitmap;
         * otherwise it is hidden so recycled rows don't keep it.
         */
        public StoreViewHolder setImgOffer(boolean isContainOffer) {
            if (isContainOffer && mOfferBitmap != null) {
                mImgOfferIcon.setVisibility(View.VISIBLE);
                mImgOfferIcon.setImageBitmap(mOfferBitmap);
            } else {
                mImgOfferIcon.setVisibility(View.GONE);
            }
            return this;
        }

        public StoreViewHolder setHeaderTitle(int title) {
            return setTitlePrice(Html.fromHtml(mContext.getString(title)));
        }

        public StoreViewHolder setHeaderTitle(String title) {
            mTvHeaderTitle.setText(title);
            return this;
        }

        public StoreViewHolder setPriceText(SpannableBuilder price) {
            return setPriceText(price.getBuilder());
        }

        public StoreViewHolder setPriceText(String price) {
            return setPriceText((CharSequence) price);
        }

        /**
         * An empty text hides the price view; otherwise the text is set and the view made visible
         * again, which a recycled holder needs after an earlier empty price.
         */
        private StoreViewHolder setPriceText(CharSequence price) {
            if (price.length() == 0) {
                mTvPrice.setVisibility(View.GONE);
            } else {
                mTvPrice.setText(price);
                mTvPrice.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public StoreViewHolder setSummary(int summary) {
            return setSummary(mContext.getString(summary));
        }

        /**
         * Each setSummary overload makes the summary visible before setting it, undoing the hide
         * done at the start of hanleView.
         */
        public StoreViewHolder setSummary(String summary) {
            mTvSummaryStore.setVisibility(View.VISIBLE);
            mTvSummaryStore.setText(summary);
            return this;
        }

        public StoreViewHolder setSummary(CharSequence summary) {
            mTvSummaryStore.setVisibility(View.VISIBLE);
            mTvSummaryStore.setText(summary);
            return this;
        }

        public StoreViewHolder setTitleStore(int title) {
            return setTitlePrice(Html.fromHtml(mContext.getString(title)));
        }

        public StoreViewHolder setTitleStore(String title) {
            mTvTitleStore.setText(title);
            return this;
        }

        public StoreViewHolder setTitleStore(Spanned title) {
            mTvTitleStore.setText(title);
            return this;
        }

        public StoreViewHolder setTitleStore(SpannableStringBuilder title) {
            mTvTitleStore.setText(title);
            return this;
        }

        public StoreViewHolder setTitlePrice(int title) {
            return setTitlePrice(Html.fromHtml(mContext.getString(title)));
        }

        public StoreViewHolder setTitlePrice(Spanned title) {
            return this;
        }

        public StoreViewHolder setTitlePrice(SpannableStringBuilder title) {
            return this;
        }

        public StoreViewHolder setImageStorage(@DrawableRes int colorRes) {
            mImgStoragePrice.setImageResource(colorRes);
            return this;
        }

        public StoreViewHolder showProgressView(boolean isShow) {
            if (isShow) {
                mProgressView.setVisibility(View.VISIBLE);
            } else {
                mProgressView.setVisibility(View.GONE);
            }
            return this;
        }

        public StoreViewHolder showMainView() {
            showProgressView(false);
            return showHideMainViews(true);
        }

        public StoreViewHolder showHeaderView() {
            return showHideMainViews(false);
        }

        private StoreViewHolder hideHeder() {
            mHeaderView.setVisibility(View.GONE);
            return this;
        }

        /**
         * Showing the main block hides the header block; showing the header also hides the
         * divider, so a section title has no line under it.
         */
        private StoreViewHolder showHideMainViews(boolean isShow) {
            if (isShow) {
                mMainView.setVisibility(View.VISIBLE);
                mHeaderView.setVisibility(View.GONE);
            } else {
                mMainView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                mHeaderView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        @SuppressWarnings("NewApi")
        private StoreViewHolder handleUnlimitedPurchased(Spanned title, String extraPrice, String extraSummary) {

            SpannableBuilder builder = SpannableBuilder.newInstance(mContext).setText(title).setTypeFaceBold().setColor(android.R.color.black);
            if (!GSUtilities.isNullOrEmpty(extraPrice)) {
                builder.concat().newLine().setText(extraPrice).setColor(R.color.background_red_color).setSizeSpanMedium();
            }
            setTitleStore(builder.getBuilder());
            setSummary(extraSummary);
            setImgIcon();
            return this;
        }

        @SuppressWarnings("NewApi")
        private StoreViewHolder handleUnlimitedLifetime(String price, String extraPrice, String extraSummary) {
            setSummary(extraSummary);
            setImgIcon();
            return this;
        }

        @SuppressWarnings("NewApi")
        private void setImgIcon() {
        }

        @SuppressWarnings("NewApi")
        private StoreViewHolder handleStoragePlanes(Spanned title, Spanned storage, String extraStorage) {
            SpannableBuilder builder = SpannableBuilder.newInstance(mContext)
                    .setText(title).setColor(android.R.color.black)
                    .concat().space().setText(storage).setTypeFaceBold();

            if (GSUtilities.isNullOrEmpty(extraStorage)) {
                builder.setColor(android.R.color.black);
            } else {
                builder.setColor(R.color.blue).setStrike()
                        .concat().space("  ").setText(extraStorage).setColor(R.color.background_red_color)
                        .setSizeSpanMedium();
            }
            builder.setSize(R.dimen.textview_header_size);
            setTitleStore(builder.getBuilder());

            mTvSummaryStore.setVisibility(View.GONE);

            return this;
        }

        /**
         * Chooses the progress segments a storage plan uses: 200 uses all five, 300 the first
         * three and 400 the first two, hiding the rest; other ids hide the whole bar. The buy
         * button is made visible first and turned invisible, keeping its space, only when every
         * used segment is filled.
         */
        private StoreViewHolder showProgress(int storeId, int count) {
            boolean showProgressView = true;
            View[] viewsSelected = new View[0];
            View[] viewsHide = new View[0];
            switch (storeId) {
                case 200:
                    viewsSelected = new View[]{mImgProgress1, mImgProgress2, mImgProgress3, mImgProgress4, mImgProgress5};
                    break;
                case 300:
                    viewsSelected = new View[]{mImgProgress1, mImgProgress2, mImgProgress3};
                    viewsHide = new View[]{mImgProgress4, mImgProgress5};
                    break;
                case 400:
                    viewsSelected = new View[]{mImgProgress1, mImgProgress2};
                    viewsHide = new View[]{mImgProgress3, mImgProgress4, mImgProgress5};
                    break;
                default:
                    showProgressView = false;
                    break;
            }
            // On right-to-left layouts below API 17, the first and last selected segments are
            // mirrored by a 180-degree Y rotation; viewsSelected is non-empty whenever
            // showProgressView is true.
            if (showProgressView &&  ((BaseActivity) mContext).isRightToLeft) {
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1){
                    viewsSelected[0].setRotationY(180);
                    viewsSelected[viewsSelected.length-1].setRotationY(180);
                }
            }
            mImgBuy.setVisibility(View.VISIBLE);
            showProgressView(showProgressView);
            if (showProgressView) {
                UiUtil.showViews(viewsSelected);
                UiUtil.hideView(viewsHide);
                boolean isAllPurchased = fillPurchasedColor(count, viewsSelected);
                if (isAllPurchased) {
                    mImgBuy.setVisibility(View.INVISIBLE);
                }
            }
            return this;
        }

        /**
         * A segment at index i is filled when i is less than count. The first and last segments
         * get edge frames, swapped for Arabic or Hebrew, and middle ones get plain frames. Returns
         * true only if all segments are filled: count 3 over three segments gives true, count 2
         * leaves the third unfilled and gives false.
         */
        private boolean fillPurchasedColor(int count, View... views) {

            int index = 0;
            boolean isPurchased;
            boolean isAllPurchased = true;
            for (View v : views) {
                ImageView imageView = (ImageView) v;
                isPurchased = index < count;
                isAllPurchased = isAllPurchased && isPurchased;
                if (index == 0) {
                    if (GSUtilities.isArabicOrHebrewLanguage()) {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_right_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_right_un;
                    } else {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_left_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_left_un;
                    }
                } else if (index == views.length - 1) {
                    if (GSUtilities.isArabicOrHebrewLanguage()) {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_left_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_left_un;
                    } else {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_right_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_right_un;
                    }
                } else {
                    PURCHASED_PROGRESS_COLOR = R.drawable.frame_gray_bg;
                    DEFAULT_PROGRESS_COLOR = R.drawable.frame_un_bg;
                }
                imageView.setBackgroundResource(isPurchased ? PURCHASED_PROGRESS_COLOR : DEFAULT_PROGRESS_COLOR);
                index++;
            }
            return isAllPurchased;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_buy:
                    int position = (Integer) v.getTag(R.string.imagePosition);
                    int storeId = (Integer) v.getTag(R.string.item_id);
                    onItemClickLestiner.onItemClick(position, storeId);
                    break;
            }
        }
    }

    /**
     * pos is the adapter position and id the store id key of the row whose buy button was tapped.
     */
    public interface StoreOnItemClickListener {
        public void onItemClick(int pos, int id);
    }
}

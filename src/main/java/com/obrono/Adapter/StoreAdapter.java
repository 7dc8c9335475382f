/*
 * Binds store rows from a map of store ID to ContentValues into list views, picking one of four
 * row builders by store ID. getView stores the row's data in the shared field content and then
 * hands off to ExpandView (100, 500), ProgressView (200, 300, 400), HeaderView (1, 2) or
 * NormalView (any other ID). Each builder inflates its own layout, caches child views in a holder
 * and reuses a recycled view only when its StoreID tag matches. Taps on buy and expand buttons
 * come back to onClick through CurPos and StoreID tags; expand taps flip a per-position flag and
 * rebind the list.
 */
package com.obrono.Adapter;

import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StoreAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Receives the adapter position and the store ID of the row whose buy button was tapped.
	 */
	public interface StoreOnItemClickListener {
        void onItemClick(int id,int nStoreID);
    }
	/**
	 * Keys read from each row's ContentValues; a builder reads only the keys its row layout shows.
	 */
	public static final String TITLE_KEY = "Title";
	public static final String ICON_KEY = "Icon";
	public static final String PROGRESS_COUNT_KEY = "ProgressCount";
	public static final String SUMMARY_KEY = "Summary";
	public static final String SUMMARY_EXTRA_KEY = "SummaryExtra";
	public static final String PRICE_KEY = "PriceKey";
	public static final String PRICE_EXTRA_KEY = "PriceExtraKey";
	public static final String STORAGE_KEY = "storage_key";
    public static final String STORAGE_EXTRA_KEY = "storage_extra_key";
    public static final String STORE_ID_KEY = "StoreID";
    public static final String OFFER_ICON_KEY = "OfferIcon";

    /**
     * Color resource IDs; the two progress colors are set as image resources on the progress
     * cells, not as backgrounds.
     */
    private static final int GRAY_VIEW_COLOR = R.color.background_gray_light_color;
    private static final int FOCUSED_VIEW_COLOR = R.color.background_orange_color;
    private static final int WHITE_VIEW_COLOR = R.color.background_primary_color;
    private static final int TEXT_BLUE_COLOR = R.color.textview_color_blue;
    private static final int PURCHASED_PROGRESS_COLOR = R.color.background_green_light_color;
    private static final int DEFAULT_PROGRESS_COLOR = R.color.background_gray_semi_light_color;

    /**
     * Supplies the inflater, the oUtility text sizing helper, resources and the files directory
     * for every row builder.
     */
    private BaseActivity mContext;

    private String sBuyTxt;
    private Resources RS;
    /**
     * Span created once in the constructor; NormalView and ProgressView attach this same instance
     * to each price they render, while ExpandView replaces it with a new one.
     */
    private ForegroundColorSpan spBlueColor;

	/**
	 * Maps list position to store ID, in the key set order of hmContent, and is rebuilt on every
	 * data change.
	 */
	private ArrayList<Integer> keys;
	/**
	 * Data of the row being bound, set in getView just before a builder runs; builders read it
	 * only during that call.
	 */
	private ContentValues content;
    private HashMap<Integer, ContentValues> hmContent;
    /**
     * Expand flag per list position, toggled by ivExpand taps and read only by ExpandView.
     */
    private ArrayList<Boolean> view_expanded;

    /**
     * Badge shown on rows whose OFFER_ICON_KEY is true; stays null unless isOffer is set and the
     * image file exists.
     */
    private Bitmap OfferBitmap;
    private boolean IsOffer;

    private StoreOnItemClickListener onItemClickLestiner;

	private int nStoreID;

	/**
	 * view_expanded must exist before setData runs, because setData appends one flag per key to
	 * it.
	 */
	public StoreAdapter(BaseActivity context, StoreOnItemClickListener click_listener,
                        HashMap<Integer, ContentValues> hmcontent, boolean isOffer) {
        this.mContext = context;
        this.onItemClickLestiner = click_listener;
        this.view_expanded = new ArrayList<>();
        this.hmContent = hmcontent;
        this.IsOffer = isOffer;
        setData();
        RS = mContext.getResources();
        sBuyTxt = RS.getString(R.string.general_buy).toUpperCase();
        spBlueColor = new ForegroundColorSpan(RS.getColor(TEXT_BLUE_COLOR));

        if (IsOffer) {
            // The badge is read from a fixed file under the app's private files directory; a
            // missing file leaves OfferBitmap null and no badge appears.
            File imgFile = new File(this.mContext.getFilesDir() + "/Special offer Images/store_products.png");
            if (imgFile.exists()) {
                OfferBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
        }
	}

    /**
     * Counts map entries, which equals keys.size() as long as setData has run since the map last
     * changed.
     */
    public int getCount() {
        return hmContent.size();
    }
    public ContentValues getItem(int position) {
        return hmContent.get(keys.get(position));
    }
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the store ID at this position rather than a small type index; getView uses it to
     * choose the row builder.
     */
    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        nStoreID = getItemViewType(position);
		content = hmContent.get(nStoreID);
        // For example, ID 300 goes to ProgressView, ID 2 to HeaderView, and an ID such as 1000
        // falls through to NormalView.
        if (nStoreID == 100 || nStoreID == 500) {
            view = new ExpandView(nStoreID).getView(position, view, parent);
        } else if (nStoreID == 200 || nStoreID == 300 || nStoreID == 400) {
            view = new ProgressView(nStoreID).getView(position, view, parent);
        } else if (nStoreID == 1 || nStoreID == 2) {
            view = new HeaderView(nStoreID).getView(position, view, parent);
        } else {
            view = new NormalView(nStoreID).getView(position, view, parent);
        }
        // The StoreID tag is set after building, so the next time this view is recycled the
        // builder can tell whether its layout matches.
        view.setFocusable(true);
        view.setTag(R.id.StoreID, nStoreID);
		return view;
	}

    /**
     * Colors the first focused_count children of the progress container as purchased and every
     * later child as default; all children are cast to ImageView, so the container must hold only
     * ImageViews.
     */
    private void fillPurchasedColor(ViewGroup vg, int focused_count) {
        int child_count = vg.getChildCount();
        // When focused_count exceeds the child count, getChildAt returns null for the extra
        // indexes and the null check skips them.
        for (int i = 0; i < focused_count; i++) {
            ImageView iv = (ImageView) vg.getChildAt(i);
            if (iv != null) {
                iv.setImageResource(PURCHASED_PROGRESS_COLOR);
            }
        }
        for (int i = child_count - 1; i >= focused_count; i--) {
            ImageView iv = (ImageView) vg.getChildAt(i);
            if (iv != null) {
                iv.setImageResource(DEFAULT_PROGRESS_COLOR);
            }
        }
    }

    /**
     * Both buttons carry the CurPos tag set while binding; only btnBuy also carries StoreID, so
     * that tag is read only in the buy branch.
     */
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.id.CurPos);
        switch (v.getId()) {
            case R.id.btnBuy:
                int StoreID = (Integer) v.getTag(R.id.StoreID);
                if (onItemClickLestiner != null)
                    onItemClickLestiner.onItemClick(position, StoreID);
                break;
            case R.id.ivExpand:
                // Flipping the flag and rebinding makes ExpandView swap the arrow icon and show or
                // hide the extra summary for this position.
                view_expanded.set(position, !view_expanded.get(position));
                this.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Rebuilds keys before the base notification so the list reads the current map when it asks
     * for items again.
     */
    public void notifyDataSetChanged() {
        setData();
        super.notifyDataSetChanged();
    }

    /**
     * Appends a false flag for every key on each call, so view_expanded only grows and flags
     * already toggled at earlier positions keep their value.
     */
    private void setData() {
        this.keys = new ArrayList<>(hmContent.keySet());
        for (int i = 0; i < keys.size(); i++) {
            this.view_expanded.add(false);
        }
    }

    /**
     * Builds rows for IDs 100 and 500: a title line holding the price and optional summary, a buy
     * button, and an arrow that shows or hides the extra summary.
     */
    private class ExpandView {
        private class ViewHolder {
            TextView tvTitle;
            TextView tvSummary;
            ImageView ivIcon;
            ImageView ivIconOffer;
            ImageButton ivExpand;
            Button btnBuy;
        }
        int nStoreID;
        SpannableStringBuilder spBuilderTitle;

        public ExpandView(int nStoreID) {
            this.nStoreID = nStoreID;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // Inflates a fresh row when there is no recycled view or the recycled one was built
            // for another store ID, since layouts and holders differ between builders.
            if (view == null || (view.getTag(R.id.StoreID) == null) || ((Integer) view.getTag(R.id.StoreID) != nStoreID)) {
                view = mContext.inflater.inflate(R.layout.store_view_expand_row, parent, false);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvSummary = (TextView) view.findViewById(R.id.tvSummary);
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.ivIconOffer = (ImageView) view.findViewById(R.id.ivIconOffer);
                holder.ivExpand = (ImageButton) view.findViewById(R.id.ivExpand);
                holder.btnBuy = (Button) view.findViewById(R.id.btnBuy);
                holder.ivExpand.setOnClickListener(StoreAdapter.this);
                holder.btnBuy.setOnClickListener(StoreAdapter.this);
                // Label, listeners and text sizes are set only when inflating; a reused view keeps
                // them.
                holder.btnBuy.setText(sBuyTxt);
                mContext.oUtility.handleTextSize(mContext, 16, holder.tvTitle);
                mContext.oUtility.handleTextSize(mContext, 15, holder.btnBuy);
                mContext.oUtility.handleTextSize(mContext, 14, holder.tvSummary);
                holder.tvTitle.setGravity(Gravity.START);
                holder.tvSummary.setGravity(Gravity.START);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            boolean isExpanded = view_expanded.get(position);
            if (isExpanded) {

                holder.ivExpand.setImageResource(R.drawable.store_close_row);
                holder.tvSummary.setText(content.getAsString(SUMMARY_EXTRA_KEY));
                holder.tvSummary.setVisibility(View.VISIBLE);
            } else {
                // When collapsed the summary text is always empty, so the summary view is always
                // hidden here.
                String sSummary = "";
                holder.ivExpand.setImageResource(R.drawable.store_open_row);
                holder.tvSummary.setText(sSummary);
                holder.tvSummary.setVisibility(View.VISIBLE);
                if (GSUtilities.isNullOrEmpty(sSummary)) {
                    holder.tvSummary.setVisibility(View.GONE);
                }
            }


            String sTitle = content.getAsString(TITLE_KEY);
            String sPrice = content.getAsString(PRICE_KEY);
            String sPriceExtra = content.getAsString(PRICE_EXTRA_KEY);
            String sSummary = content.getAsString(SUMMARY_KEY);

            spBuilderTitle = new SpannableStringBuilder();

            SpannableString spPrice = new SpannableString(sPrice);
            SpannableString spPriceExtra = null;

            // ID 100 is shown on the focused background with a larger price; a non-empty price
            // extra goes on its own line in bold red.
            if (nStoreID == 100) {
                holder.tvTitle.setSingleLine(false);
                view.setBackgroundResource(FOCUSED_VIEW_COLOR);
                int size = mContext.oUtility.getTextSize(mContext,26);
                spPrice.setSpan(new AbsoluteSizeSpan(size, true), 0, spPrice.length(), 0);
                if (!GSUtilities.isNullOrEmpty(sPriceExtra)) {
                    spPriceExtra = new SpannableString("\n" + sPriceExtra);
                    spPriceExtra.setSpan(new ForegroundColorSpan(RS.getColor(R.color.background_red_color)), 0, spPriceExtra.length(), 0);
                    spPriceExtra.setSpan(new StyleSpan(Typeface.BOLD), 0, spPriceExtra.length(), 0);
                }
            } else if (nStoreID == 500) {
                spBlueColor = new ForegroundColorSpan(RS.getColor(TEXT_BLUE_COLOR));
                holder.tvTitle.setSingleLine(false);
                view.setBackgroundResource(GRAY_VIEW_COLOR);
                spPrice.setSpan(spBlueColor, 0, spPrice.length(), 0);
                if (!GSUtilities.isNullOrEmpty(sPriceExtra)) {
                    spPrice.setSpan(new StrikethroughSpan(), 0, spPrice.length(), 0);
                    spPrice.setSpan(new RelativeSizeSpan(0.9f), 0, spPrice.length(), 0);
                    spPriceExtra = new SpannableString(" " + sPriceExtra);
                    spPriceExtra.setSpan(new ForegroundColorSpan(RS.getColor(R.color.background_red_color)), 0, spPriceExtra.length(), 0);
                    spPriceExtra.setSpan(new StyleSpan(Typeface.BOLD), 0, spPriceExtra.length(), 0);
                    spPriceExtra.setSpan(new RelativeSizeSpan(1.3f), 0, spPriceExtra.length(), 0);
                } else {
                    int size = mContext.oUtility.getTextSize(mContext,20);
                    spPrice.setSpan(new AbsoluteSizeSpan(size, true), 0, spPrice.length(), 0);
                }
            }

            // Example: title "Plan", price "9.99" and summary "per year" produce "Plan\n9.99 per
            // year", plus any price extra right after the price.
            spBuilderTitle.append(sTitle);
            spBuilderTitle.append("\n").append(spPrice);
            if (spPriceExtra != null)
                spBuilderTitle.append(spPriceExtra);

            if (!GSUtilities.isNullOrEmpty(sSummary)) {
                spBlueColor = new ForegroundColorSpan(RS.getColor(TEXT_BLUE_COLOR));
                SpannableString spTilteSammaryExtra = new SpannableString(sSummary);
                spTilteSammaryExtra.setSpan(spBlueColor, 0, spTilteSammaryExtra.length(), 0);
                spBuilderTitle.append(" ");
                spBuilderTitle.append(spTilteSammaryExtra);
            }
            holder.tvTitle.setText(spBuilderTitle);
            ApplicationImages.setImageBitmap(holder.ivIcon, content.getAsInteger(ICON_KEY), mContext);

            // Visibility changes only when OFFER_ICON_KEY is present; rows without the key keep
            // whatever badge state a recycled view had.
            if (content.containsKey(OFFER_ICON_KEY))
                if (content.getAsBoolean(OFFER_ICON_KEY) && OfferBitmap != null) {
                    holder.ivIconOffer.setVisibility(View.VISIBLE);
                    holder.ivIconOffer.setImageBitmap(OfferBitmap);
                } else holder.ivIconOffer.setVisibility(View.GONE);

            // Position and store ID are tagged on each bind because a recycled view may now stand
            // for a different row.
            holder.ivExpand.setTag(R.id.CurPos, position);
            holder.btnBuy.setTag(R.id.CurPos, position);
            holder.btnBuy.setTag(R.id.StoreID, nStoreID);

            return view;
        }
    }

    /**
     * Builds a single-line section title for IDs 1 and 2, styled blue on white when inflated.
     */
    private class HeaderView {
        private class ViewHolder {
            TextView tvTitle;
        }
        int nStoreID;

        public HeaderView(int nStoreID) {
            this.nStoreID = nStoreID;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null || (view.getTag(R.id.StoreID) == null) || ((Integer) view.getTag(R.id.StoreID) != nStoreID)) {
                view = mContext.inflater.inflate(R.layout.store_view_header_row, parent, false);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvTitle.setBackgroundResource(WHITE_VIEW_COLOR);
                holder.tvTitle.setTextColor(RS.getColor(TEXT_BLUE_COLOR));
                mContext.oUtility.handleTextSize(mContext,25,holder.tvTitle);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvTitle.setText(content.getAsString(TITLE_KEY));
            return view;
        }
    }

    /**
     * Builds a plain product row for all other IDs: title followed by a blue price, an optional
     * summary and a buy button.
     */
    private class NormalView {
        private class ViewHolder {
            TextView tvTitle;
            TextView tvSummary;
            ImageView ivIcon;
            ImageView ivIconOffer;
            Button btnBuy;
        }
        int nStoreID;
        SpannableStringBuilder spBuilderTitle;

        public NormalView(int nStoreID) {
            this.nStoreID = nStoreID;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null || (view.getTag(R.id.StoreID) == null) || ((Integer) view.getTag(R.id.StoreID) != nStoreID)) {
                view = mContext.inflater.inflate(R.layout.store_view_normal_row, parent, false);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvSummary = (TextView) view.findViewById(R.id.tvSummary);
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.ivIconOffer = (ImageView) view.findViewById(R.id.ivIconOffer);
                holder.btnBuy = (Button) view.findViewById(R.id.btnBuy);
                holder.btnBuy.setOnClickListener(StoreAdapter.this);
                holder.btnBuy.setText(sBuyTxt);
                mContext.oUtility.handleTextSize(mContext, 16, holder.tvTitle);
                mContext.oUtility.handleTextSize(mContext, 15, holder.btnBuy);
                mContext.oUtility.handleTextSize(mContext, 14, holder.tvSummary);
                holder.tvTitle.setGravity(Gravity.START);
                holder.tvSummary.setGravity(Gravity.START);
                holder.tvTitle.setSingleLine(false);
                view.setBackgroundResource(GRAY_VIEW_COLOR);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String sTitle = content.getAsString(TITLE_KEY);
            String sTitleExtra = content.getAsString(PRICE_KEY);
            // A missing price becomes an empty string so the span and append below still work.
            if (sTitleExtra == null) sTitleExtra = "";

            SpannableString spTitleExtra = new SpannableString(sTitleExtra);
            spTitleExtra.setSpan(spBlueColor, 0, spTitleExtra.length(), 0);
            spBuilderTitle = new SpannableStringBuilder();
            spBuilderTitle.append(sTitle);
            // Adds one separating space unless the title already ends with one, so "Pro " and
            // "Pro" both give "Pro 4.99".
            if (!sTitle.endsWith(" ")) spBuilderTitle.append(" ");
            spBuilderTitle.append(spTitleExtra);

            holder.tvTitle.setText(spBuilderTitle);
            ApplicationImages.setImageBitmap(holder.ivIcon, content.getAsInteger(ICON_KEY), mContext);
            if (content.containsKey(OFFER_ICON_KEY))
                if (content.getAsBoolean(OFFER_ICON_KEY) && OfferBitmap != null) {
                    holder.ivIconOffer.setVisibility(View.VISIBLE);
                    holder.ivIconOffer.setImageBitmap(OfferBitmap);
                } else holder.ivIconOffer.setVisibility(View.GONE);

            holder.tvSummary.setVisibility(View.VISIBLE);
            String sSummary = content.getAsString(SUMMARY_KEY);
            if (GSUtilities.isNullOrEmpty(sSummary)) {
                holder.tvSummary.setVisibility(View.GONE);
            }else if (nStoreID == 1000) {
                holder.tvSummary.setText(sSummary);
                int index_start = sSummary.indexOf("@");
                int index_end = sSummary.lastIndexOf("@");

                // Text between the two '@' markers is shown struck through
                if (index_start != -1 && index_end != -1 && index_start < index_end) {
                    // Example: "Was @10@ now 5" has '@' at indexes 4 and 7; removing both gives
                    // "Was 10 now 5", and the span from 4 to 6 covers "10" because the first
                    // removed '@' shifts the end back by one.
                    SpannableString spSummary = new SpannableString(sSummary.replace("@",""));
                    spSummary.setSpan(new StrikethroughSpan(), index_start, index_end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvSummary.setText(spSummary);
                }
            } else {
                holder.tvSummary.setText(sSummary);
            }

            holder.btnBuy.setTag(R.id.CurPos, position);
            holder.btnBuy.setTag(R.id.StoreID, nStoreID);

            return view;
        }
    }

    /**
     * Builds tiered storage rows for IDs 200, 300 and 400, showing purchased steps as colored
     * cells and replacing the buy button with a check mark once every step is bought.
     */
    private class ProgressView {
        private class ViewHolder {
            LinearLayout llProgressContainer;
            TextView tvTitle;
            ImageView ivIcon;
            ImageView ivIconOffer;
            ImageView vProgress3;
            ImageView vProgress4;
            ImageView vProgress5;
            ImageView ivChecked;
            Button btnBuy;
        }
        int nStoreID;
        SpannableStringBuilder spBuilderTitle;

        public ProgressView(int nStoreID) {
            this.nStoreID = nStoreID;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null || (view.getTag(R.id.StoreID) == null) || ((Integer) view.getTag(R.id.StoreID) != nStoreID)) {
                view = mContext.inflater.inflate(R.layout.store_view_progress_row, parent, false);
                holder = new ViewHolder();
                holder.llProgressContainer = (LinearLayout) view.findViewById(R.id.llProgressContainer);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.ivIconOffer = (ImageView) view.findViewById(R.id.ivIconOffer);
                holder.vProgress3 = (ImageView) view.findViewById(R.id.vProgress3);
                holder.vProgress4 = (ImageView) view.findViewById(R.id.vProgress4);
                holder.vProgress5 = (ImageView) view.findViewById(R.id.vProgress5);
                holder.ivChecked = (ImageView) view.findViewById(R.id.ivChecked);
                holder.btnBuy = (Button) view.findViewById(R.id.btnBuy);
                holder.btnBuy.setOnClickListener(StoreAdapter.this);
                holder.btnBuy.setText(sBuyTxt);

                mContext.oUtility.handleTextSize(mContext, 16, holder.tvTitle);
                mContext.oUtility.handleTextSize(mContext, 15, holder.btnBuy);
                holder.tvTitle.setGravity(Gravity.START);
                holder.tvTitle.setSingleLine(false);
                view.setBackgroundResource(GRAY_VIEW_COLOR);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String sTitle = content.getAsString(TITLE_KEY);
            String sPrice = content.getAsString(PRICE_KEY);
            String sStorage = content.getAsString(STORAGE_KEY);
            String sStorageExtra = content.getAsString(STORAGE_EXTRA_KEY);

            SpannableString spPrice = new SpannableString(sPrice);
            spPrice.setSpan(spBlueColor, 0, spPrice.length(), 0);
            spBuilderTitle = new SpannableStringBuilder();
            // Title layout is title, storage (old struck value then new value when an extra is
            // given) and price, each separated by a single space.
            spBuilderTitle.append(sTitle).append(" ");

            // With a storage extra, the plain storage value is shown as the old amount: smaller
            // and struck through, then the extra in bold red.
            if (sStorageExtra != null) {
                SpannableString sp1 = new SpannableString(sStorage);
                sp1.setSpan(new RelativeSizeSpan(0.75f), 0, sp1.length(), 0);
                sp1.setSpan(new StrikethroughSpan(), 0, sp1.length(), 0);

                spBuilderTitle.append(sp1).append(" ");

                SpannableString sp2 = new SpannableString(sStorageExtra);
                sp2.setSpan(new StyleSpan(Typeface.BOLD), 0, sp2.length(), 0);
                sp2.setSpan(new ForegroundColorSpan(RS.getColor(R.color.background_red_color)), 0, sp2.length(), 0);


                spBuilderTitle.append(sp2);
            } else {
                spBuilderTitle.append(sStorage);
            }

            // Avoids a double space when the storage text already ended in one, before appending
            // the blue price.
            if (!spBuilderTitle.toString().endsWith(" ")) spBuilderTitle.append(" ");

            spBuilderTitle.append(spPrice);
            holder.tvTitle.setText(spBuilderTitle);
            ApplicationImages.setImageBitmap(holder.ivIcon, content.getAsInteger(ICON_KEY), mContext);

            if (content.containsKey(OFFER_ICON_KEY))
                if (content.getAsBoolean(OFFER_ICON_KEY) && OfferBitmap != null) {
                    holder.ivIconOffer.setVisibility(View.VISIBLE);
                    holder.ivIconOffer.setImageBitmap(OfferBitmap);
                } else holder.ivIconOffer.setVisibility(View.GONE);

            boolean isAquiredAll = false;
            // PROGRESS_COUNT_KEY must be present, since the Integer is unboxed into an int.
            int progress_count = content.getAsInteger(PROGRESS_COUNT_KEY);
            // Each ID sets how many cells are visible and caps the count at its maximum: 200 shows
            // five and caps at 5, 300 shows three and caps at 3, 400 shows two and caps at 2.
            if (nStoreID == 200) {
                holder.vProgress3.setVisibility(View.VISIBLE);
                holder.vProgress4.setVisibility(View.VISIBLE);
                holder.vProgress5.setVisibility(View.VISIBLE);
                if (progress_count >= 5) {
                    progress_count = 5;
                    isAquiredAll = true;
                }
            } else if (nStoreID == 300) {
                holder.vProgress3.setVisibility(View.VISIBLE);
                holder.vProgress4.setVisibility(View.GONE);
                holder.vProgress5.setVisibility(View.GONE);
                if (progress_count >= 3) {
                    progress_count = 3;
                    isAquiredAll = true;
                }
            } else if (nStoreID == 400) {
                holder.vProgress3.setVisibility(View.GONE);
                holder.vProgress4.setVisibility(View.GONE);
                holder.vProgress5.setVisibility(View.GONE);
                if (progress_count >= 2) {
                    progress_count = 2;
                    isAquiredAll = true;
                }
            }

            // INVISIBLE keeps the button's space in the layout, so the check mark appears without
            // shifting the row.
            if (isAquiredAll) {
                holder.btnBuy.setVisibility(View.INVISIBLE);
                holder.ivChecked.setVisibility(View.VISIBLE);
            } else {
                holder.btnBuy.setVisibility(View.VISIBLE);
                holder.ivChecked.setVisibility(View.GONE);
            }

            // Example: ID 300 with a count of 4 is capped to 3, so cells 0 to 2 turn purchased and
            // the hidden cells 3 and 4 get the default color.
            fillPurchasedColor(holder.llProgressContainer, progress_count);
            holder.btnBuy.setTag(R.id.CurPos, position);
            holder.btnBuy.setTag(R.id.StoreID, nStoreID);

            return view;
        }
    }
}

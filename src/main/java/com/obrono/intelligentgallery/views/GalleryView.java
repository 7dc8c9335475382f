/*
 * Couples a RecyclerView grid of thumbnails with a full-screen ViewPager and animates an image
 * between the two with the gestures library's ViewsTransitionAnimator. The caller supplies
 * adapters, a layout manager, listeners and a pager with its background through the chained
 * setters and setCustomViewPager, then calls init, which builds the grid, the pager and the
 * animator in that order. Batches of items reach both adapters through loadPhotos or
 * loadCalenderPhotos, and loadPhotos holds a batch back until the grid stops scrolling. While the
 * pager opens or closes, onPositionUpdate fades the background, toolbar, registered views and
 * status bar, and adapter and pager events are passed on to the outside listener.
 */
package com.obrono.intelligentgallery.views;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.commons.DepthPageTransformer;
import com.alexvasilkov.gestures.transition.SimpleViewsTracker;
import com.alexvasilkov.gestures.transition.ViewsCoordinator;
import com.alexvasilkov.gestures.transition.ViewsTracker;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.ViewsTransitionBuilder;
import com.obrono.intelligentgallery.R;
import com.obrono.intelligentgallery.adapters.GalleryViewAdapter_new;
import com.obrono.intelligentgallery.adapters.GalleryViewPagerAdapter;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;
import com.obrono.intelligentgallery.entities.Enumeration;
import com.obrono.intelligentgallery.entities.LoadingViewObject;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements PositionUpdateListener to receive the transition progress and BaseGalleryViewListener
 * so the pager adapter can report events here, which are then forwarded to mListener; T is the
 * element type of the lists handed to the load methods.
 */
public class GalleryView<T> extends RelativeLayout implements ViewPositionAnimator.PositionUpdateListener, BaseGalleryViewListener {

    private GalleryViewAdapter_new mRecyclerAdapter;
    private GalleryViewPagerAdapter mPagerAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept here so an offset set before the adapter exists still reaches it, because initGrid
     * pushes the stored value again.
     */
    private int mLoadMoreOffset = 0;
    private int mCalenderFilterLoadMoreOffset = 0;
    /**
     * Default animator, used by initGrid unless setItemAnimator replaced it before init.
     */
    private RecyclerView.ItemAnimator mItemAnimator = new DefaultItemAnimator();
    Toolbar mToolbar;
    private BaseGalleryViewListener mListener;
    private GalleryViewAnimationListener mAnimationListener;
    /**
     * Created in initAnimator, so it is null until init has run, and animationStart, animationExit
     * and removePositionUpdateListener depend on init.
     */
    private ViewsTransitionAnimator<Integer> animator;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Created by init; getViewPager, getRecyclerView and the load methods dereference it, so they
     * need init to have run.
     */
    private DefaultViewHolder views;
    private ViewPager.OnPageChangeListener pagerListener;
    /**
     * Set through setCustomViewPager; init refuses to run while this or customPagerBackground is
     * null.
     */
    ViewPager customPager = null;
    View customPagerBackground = null;
    /**
     * Optional view faded in step with the pager; it is left alone when null.
     */
    View mComponentsView = null;
    // pending data, applied once the grid stops scrolling
    private boolean tempIsRefresh = false;
    private boolean tempHasMore = false;
    /**
     * A non-null value marks a batch deferred by loadPhotos; updatePhotos and updateCalenderPhotos
     * reset it to null.
     */
    private List<T> tempmItems;
    private List<T> tempmPagerItems;
    private boolean tempAddDataToTopOfList;
    /**
     * View ids looked up inside the pager on every transition update; duplicates are allowed.
     */
    private ArrayList<Integer> mViewsToAnimate = new ArrayList<Integer>();

    private View mFullView;
    /**
     * Set true by animationStart and reset only when an exit reaches state 0, so it is true for
     * the whole time the pager is shown.
     */
    private boolean isClosed = false;
    Context mContext;

    private View inflatedView;
    /**
     * Inflates gallery_view into this layout; inflatedView is later read by DefaultViewHolder to
     * find the grid, so it must have been inflated before init.
     */
    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflatedView = inflater.inflate(R.layout.gallery_view, this);
        }
        this.mContext = context;
    }

    public GalleryView setRecyclerAdapter(GalleryViewAdapter_new recyclerAdapter) {
        mRecyclerAdapter = recyclerAdapter;
        return this;
    }

    public GalleryView setPagerAdapter(GalleryViewPagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
        return this;
    }

    /**
     * Forwards at once when the adapter is already set; otherwise initGrid applies the stored
     * value, so the call order against setRecyclerAdapter does not matter.
     */
    public GalleryView setLoadMoreOffset(int offset) {
        this.mLoadMoreOffset = offset;
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setLoadMoreOffset(offset);
        }
        return this;
    }

    public GalleryView setCalenderLoadMoreOffset(int offset) {
        this.mCalenderFilterLoadMoreOffset = offset;
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setCalenderLoadMoreOffset(offset);
        }
        return this;
    }

    public GalleryView setListener(BaseGalleryViewListener listener) {
        this.mListener = listener;
        return this;
    }

    public GalleryView setAnimationListener(GalleryViewAnimationListener listener) {
        mAnimationListener = listener;
        return this;
    }

    public GalleryView setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    public GalleryView setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        return this;
    }

    public GalleryView setItemAnimator(RecyclerView.ItemAnimator animator) {
        mItemAnimator = animator;
        return this;
    }


    public RecyclerView.ItemAnimator getmItemAnimator() {
        return mItemAnimator;
    }

    public GalleryViewAdapter_new getRecyclerAdapter() {
        return mRecyclerAdapter;
    }

    public GalleryViewPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    public ViewPager getViewPager() {
        return views.pager;
    }

    public RecyclerView getRecyclerView() {
        return views.grid;
    }

    /**
     * Needs the recycler adapter to be set.
     */
    public Enumeration.LayoutType getLayoutType() {
        return mRecyclerAdapter.getLayoutType();
    }

    /**
     * Checks every required part before building anything; the grid and pager are wired before
     * initAnimator because the animator's trackers read both views and both adapters.
     */
    public void init() {
        if (mLayoutManager == null) {
            throw new RuntimeException("Please set Layout manager first.");
        }

        if (mRecyclerAdapter == null) {
            throw new RuntimeException("Please set recycler adapter first.");
        }

        if (mPagerAdapter == null) {
            throw new RuntimeException("Please set pager adapter first.");
        }

        if (customPager == null) {
            throw new RuntimeException("Please set a pager view first.");
        }

        if (customPagerBackground == null) {
            throw new RuntimeException("Please set a pager background view first.");
        }
        views = new DefaultViewHolder();
        views.pager = customPager;
        views.pagerBackground = customPagerBackground;
        initGrid();
        initPager();
        initAnimator();
    }

    /**
     * Reads the first fully visible row from the current manager and scrolls the new manager to
     * it, so a switch with row 12 at the top keeps row 12 at the top; the cast requires the
     * current manager to be a LinearLayoutManager or a subclass such as GridLayoutManager.
     */
    public void swapLayoutManager(RecyclerView.LayoutManager manager) {
        mLayoutManager = manager;
        int position = 0;
        if (views.grid.getLayoutManager() != null)
            position = ((LinearLayoutManager) views.grid.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // Started before the manager changes so the framework animates the grid's re-layout.
        TransitionManager.beginDelayedTransition(getRecyclerView());
        views.grid.setLayoutManager(mLayoutManager);
        views.grid.scrollToPosition(position);
        views.grid.setAdapter(mRecyclerAdapter);
    }

    private void initGrid() {
        views.grid.setLayoutManager(mLayoutManager);
        views.grid.setItemAnimator(mItemAnimator);
        this.mRecyclerAdapter.setLoadMoreOffset(mLoadMoreOffset);
        this.mRecyclerAdapter.setCalenderLoadMoreOffset(mCalenderFilterLoadMoreOffset);
        // Load-more requests from the adapter go straight to mListener and are dropped when no
        // listener is set.
        this.mRecyclerAdapter.setCallbacks(new GalleryViewAdapter_new.LoaderCallbacks() {
            @Override
            public void loadNextItems() {
                if (mListener != null) {
                    mListener.onLoadMoreThresholdReached();
                }
            }

            @Override
            public void loadUpperCalenderNextItems() {
                if (mListener != null) {
                    mListener.onCalenderUpperLoadMoreThresholdReached();
                }
            }
        });
        views.grid.setAdapter(mRecyclerAdapter);

        // When scrolling comes to rest, applies the batch that loadPhotos deferred; this replaces
        // any scroll listener set earlier through the same call.
        views.grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (tempmItems != null) {
                        updatePhotos(tempmItems, tempmPagerItems, tempHasMore, tempIsRefresh, tempAddDataToTopOfList);
                    }
                }
            }
        });

    }

    protected void initPager() {

        // The adapter's current page is updated before the listener hears of the selection, so the
        // listener sees the new page in the adapter.
        pagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPagerAdapter.setCurrentPage(position);
                onItemInPagerSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                onItemInPagerScrolled(state);
            }
        };

        mPagerAdapter.setListener(this);
        // Clears earlier listeners so that calling initPager again does not stack copies of
        // pagerListener.
        views.pager.clearOnPageChangeListeners();
        views.pager.setAdapter(mPagerAdapter);
        views.pager.addOnPageChangeListener(pagerListener);
        views.pager.setPageTransformer(true, new DepthPageTransformer());
    }

    protected void initAnimator() {
        // Both sides are tracked by one Integer id; on the grid side the id is used directly as
        // the layout position, and a row not currently laid out yields null.
        animator = new ViewsTransitionBuilder<Integer>().fromRecyclerView(views.grid, new SimpleViewsTracker() {
            @Nullable
            @Override
            public View getViewForPosition(int i) {
                View view = null;
                RecyclerView.ViewHolder holder = views.grid.findViewHolderForLayoutPosition(i);
                Log.d("PagerImages","getViewForPosition: ("+i+")");
                if (holder != null) {
                    view = mRecyclerAdapter.getImage(holder);
                }
                return view;
            }
        }).intoViewPager(views.pager, new ViewsTracker<Integer>() {
            @Override
            public int getPositionForId(Integer id) {
                if (mAnimationListener != null) {
                    Log.d("PagerImages","getPositionForId: ("+mAnimationListener.getPagerPositionForId(id)+")");
                    return mAnimationListener.getPagerPositionForId(id);
                }
                return id;
            }

            @NonNull
            @Override
            public Integer getIdForPosition(int position) {
                Log.d("PagerImages","getIdForPosition: ("+position+")");
                if (mAnimationListener != null) {
                    return mAnimationListener.getIdForPagerPosition(position);
                }
                return position;
            }

            @Nullable
            @Override
            public View getViewForPosition(int position) {
                // Returns null while the pager has not created a holder for that position.
                View view = null;
                RecyclePagerAdapter.ViewHolder holder = mPagerAdapter.getViewHolder(position);
                Log.d("PagerImages","getViewForPosition: ("+position+")");
                if (holder != null) {
                    view = mPagerAdapter.getImage(holder);
                }
                return view;
            }
        }).build();

        animator.addPositionUpdateListener(this);

        // Once both ends are found, gives the pager image the thumbnail's drawable if it has none
        // yet, so the flight shows a picture; both tracked views are cast to ImageView.
        animator.setReadyListener(new ViewsCoordinator.OnViewsReadyListener<Integer>() {
            @Override
            public void onViewsReady(@NonNull Integer id) {
                ImageView fromImage = (ImageView) animator.getFromView();
                ImageView toImage = (ImageView) animator.getToView();
                if (toImage != null) {
                    if (toImage.getDrawable() == null && fromImage != null) {
                        toImage.setImageDrawable(fromImage.getDrawable());
                    }
                }
            }
        });
    }

    public void setComponentsView(View view){
        mComponentsView = view;
    }

    /**
     * The index comes from indexOf on the grid data set, so it is -1 when the object is not there;
     * the pager has no per-item notify and is refreshed whole.
     */
    public void notifyItemChanged(T changedObject){
        int pos = mRecyclerAdapter.getDataSet().indexOf(changedObject);
        getRecyclerView().getAdapter().notifyItemChanged(pos);
        this.getViewPager().getAdapter().notifyDataSetChanged();
        Log.d("PagerImages","notifyDataSetChanged");

    }

    public void addViewToAnimationList(int viewId){
        mViewsToAnimate.add(viewId);
    }

    /**
     * Removes by Integer object, not by index, and only the first occurrence when the id was added
     * twice.
     */
    public boolean removeViewFromAnimationList(View view){
        Integer id = Integer.valueOf(view.getId());
        if(mViewsToAnimate.contains(id)){
            mViewsToAnimate.remove(id);
            return true;
        }
        return false;
    }

    /**
     * state runs from 0 with the grid showing to 1 with the pager fully open; the background alpha
     * is state times 255, so 0.5 gives 127.
     */
    @Override
    public void onPositionUpdate(float state, boolean isLeaving) {
        views.pagerBackground.setVisibility(state == 0f ? View.INVISIBLE : View.VISIBLE);

        views.pagerBackground.getBackground().setAlpha((int) (state * 255));

        //components animation
        if(mComponentsView!=null)
        {
            mComponentsView.setAlpha(state);
            mComponentsView.setVisibility(state == 0f ? View.INVISIBLE : View.VISIBLE);
        }


        // isClosed stays true until the exit reaches 0, so this fires on every leaving update, not
        // once.
        if(isLeaving&&isClosed){
            mListener.onViewPagerStartClosing();
        }

        // findViewById returns the first match in the pager's hierarchy; the view is hidden only
        // on the leaving update at exactly 1, and shown on all others.
        for(Integer id: mViewsToAnimate){
            View view = getViewPager().findViewById(id);
            if(view!=null){
                view.setAlpha(state);
                if(isLeaving&&state==1f) {
                    view.setVisibility(INVISIBLE);
                }else{
                    view.setVisibility(VISIBLE);
                }
            }
        }
        if (mToolbar != null){
            mToolbar.setVisibility(state == 1f ? INVISIBLE : VISIBLE);
            // Alpha is the square root of 1 minus state: at 0.75 the toolbar is at 0.5 and at 0.5
            // it is still about 0.71, so most of the fade happens near the end.
            mToolbar.setAlpha((float) Math.sqrt(1 - state));
        }
        // The status bar is recoloured only when the view was created from an Activity.
        if(mContext instanceof Activity){

            TypedValue typedValue = new TypedValue();
            TypedArray a = mContext.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
            // colorPrimary from the theme, 0 if it does not resolve.
            int color = a.getColor(0, 0);
            a.recycle();

            // The status bar colour blends between the theme's colorPrimary and black in
            // proportion to state. Leaving runs state back down, so the colours stay the same.
            int transparentColor = Color.parseColor("#000000");

            int startColor;
            int endColor;
            if (isLeaving){
                startColor = color;
                endColor = transparentColor;
            }else{
                startColor = color;
                endColor = transparentColor;
            }

            ArgbEvaluator evaluator = new ArgbEvaluator();

            // At state 0 the bar shows colorPrimary and at 1 it is black, with values between
            // blended channel by channel.
            int newColor = (int) evaluator.evaluate(state, startColor, endColor);
            ((Activity) mContext).getWindow().setStatusBarColor(newColor);
        }

        // The exit has finished: the adapter is deactivated and isClosed is reset, which stops
        // further onViewPagerStartClosing calls.
        if (isLeaving && state == 0f) {
            mPagerAdapter.setActivated(false);
            isClosed = false;
        }
    }

    /**
     * The position is the id handed to the trackers, so it must be a grid layout position;
     * mListener is called here without a null check and must be set.
     */
    public void animationStart(int position){
        Log.d("PagerImages","Position: ("+position+") ");
        getPagerAdapter().setActivated(true);
        isClosed = true;
        animator.enter(position, true);
        mListener.onViewPagerOpened();
    }

    /**
     * Animates back to the grid; the clean-up happens in onPositionUpdate when the state reaches
     * 0.
     */
    public void animationExit(){
        animator.exit(true);
    }

    public void removePositionUpdateListener(ViewPositionAnimator.PositionUpdateListener listener) {
        animator.removePositionUpdateListener(listener);
    }

    public ViewsTransitionAnimator<Integer> getAnimator() {
        return animator;
    }

    /**
     * Applies now when the grid is idle; otherwise stores the batch, and a second call during the
     * same scroll overwrites the first, so only the last batch is applied when the grid comes to
     * rest.
     */
    public void loadPhotos(List<T> mItems, List<T> pagerItems, boolean hasMore, boolean isRefresh, boolean addDataToTopOfList) {
        if (views.grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            updatePhotos(mItems, pagerItems, hasMore, isRefresh, addDataToTopOfList);
        } else {
            tempIsRefresh = isRefresh;
            tempHasMore = hasMore;
            tempmItems = mItems;
            tempmPagerItems = pagerItems;
            tempAddDataToTopOfList = addDataToTopOfList;
        }
    }


    //------------------------------- Calender Filter methods ---------------------------------------
    public void loadCalenderPhotos(List<T> mItems, List<T> pagerItems, boolean hasMore, boolean isRefresh, boolean addDataToTopOfList, boolean isDescending) {
        // Applied at once, a running scroll stopped first: held back, a calendar result would be
        // applied as plain photos, and one side's result would overwrite the other's.
        views.grid.stopScroll();
        updateCalenderPhotos(mItems, pagerItems, hasMore, isRefresh, addDataToTopOfList,isDescending);
    }

    /**
     * Includes a deferred batch: 20 pending items over 40 shown give 60, or 20 if the pending
     * batch is a refresh.
     */
    public int getRecyclerDataSize() {
        if (tempmItems != null && tempmItems.size() > 0) {
            if (tempIsRefresh) {
                return tempmItems.size();
            } else {
                return tempmItems.size() + this.mRecyclerAdapter.getDataSet().size();
            }
        } else {
            return this.mRecyclerAdapter.getDataSet().size();
        }
    }


    /**
     * Sends empty lists with refresh set, which empties both adapters.
     */
    public void clearData() {
        mRecyclerAdapter.updateData(new ArrayList(),false, true, true);
        mPagerAdapter.refreshData(new ArrayList(), true, true);
    }

    public void clearCalenderData() {
        mRecyclerAdapter.updateCalenderData(new ArrayList(),false, true, true);
        mPagerAdapter.refreshData(new ArrayList(), true, true);
    }

    /**
     * Reads the loader row before updating, because the new data is added around it; a negative
     * value means no loader is shown.
     */
    @SuppressWarnings("unchecked")
    private <T> void updatePhotos(List<T> mItems, List<T> pagerItems, boolean hasMore, boolean isRefresh, boolean addDataToTopOfList) {
        final int pos = mRecyclerAdapter.getLoaderPosition();

        mRecyclerAdapter.updateData(mItems, hasMore, isRefresh, addDataToTopOfList);
        mPagerAdapter.refreshData(pagerItems, isRefresh, addDataToTopOfList);

        // Clears the deferred batch so the idle scroll listener does not apply it a second time.
        tempmItems = null;
        tempmPagerItems = null;

        // pagerListener is null only before init; re-selecting page 0 on refresh, or the current
        // page otherwise, resyncs the adapter's current page and the listener with the new data.
        if (pagerListener != null) {
            if (isRefresh) {
                pagerListener.onPageSelected(0);
            } else {
                pagerListener.onPageSelected(this.views.pager.getCurrentItem());
            }

            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one; the row is removed only if the data set is still longer than pos when
            // the task runs.
            if(pos >= 0) {
                // loader is added -> remove after delay
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mRecyclerAdapter.getDataSet().size()>pos) {
                            mRecyclerAdapter.removeItem(pos);
                            mListener.onAdaptersUpdated();
                        }
                    }
                }, 100);
            } else {
                // Without a loader the listener hears of the update at once, and a batch added at
                // the top is scrolled into view.
                mListener.onAdaptersUpdated();
                if (addDataToTopOfList) {
                    views.grid.smoothScrollToPosition(0);
                }
            }
        }
    }


    /**
     * Same flow as updatePhotos, but picks the descending or ascending calendar update and also
     * handles the upper loader row.
     */
    @SuppressWarnings("unchecked")
    private <T> void updateCalenderPhotos(List<T> mItems, List<T> pagerItems, boolean hasMore, boolean isRefresh, boolean addDataToTopOfList, boolean isDescending) {
        final int pos = mRecyclerAdapter.getLoaderPosition();
        final int upperPos = mRecyclerAdapter.getUpperLoaderPosition();
        // A one-element array so the posted runnable can write the flag.
        final boolean isUpperLoadMoreDeleted[] = {false};

        if(isDescending) {
            mRecyclerAdapter.updateDescCalenderData(mItems, hasMore, isRefresh, addDataToTopOfList);
        }
        else {
            mRecyclerAdapter.updateCalenderData(mItems, hasMore, isRefresh, addDataToTopOfList);
        }
        mPagerAdapter.refreshData(pagerItems, isRefresh, addDataToTopOfList);

        tempmItems = null;
        tempmPagerItems = null;

        if (pagerListener != null) {
            if (isRefresh) {
                pagerListener.onPageSelected(0);
            } else {
                pagerListener.onPageSelected(this.views.pager.getCurrentItem());
            }

            if (pos >= 0) {
                // loader is added -> remove after delay
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerAdapter.getDataSet().size() > pos) {
                            mRecyclerAdapter.removeItem(pos);
                            mListener.onAdaptersUpdated();
                        }
                    }
                }, 100);
            }
            else if(isDescending && upperPos == 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for(int i=0; i<mRecyclerAdapter.getDataSet().size(); i++)
                        {
                            if(mRecyclerAdapter.getDataSet().get(i) instanceof LoadingViewObject) {
                                mRecyclerAdapter.removeItem(i);
                                isUpperLoadMoreDeleted[0] = true;
                                break;
                            }
                        }
                        if(mItems.size()>0)
                        {
                            views.grid.smoothScrollToPosition(mItems.size() - 1);
                        }
                    }
                }, 100);
            }
            else {
                mListener.onAdaptersUpdated();
                if (addDataToTopOfList) {
                    views.grid.smoothScrollToPosition(0);
                }
            }

            // Posts the same delayed removal and scroll when the flag reads false at this point in
            // descending mode with the upper loader at row 0.
            if(isDescending && upperPos == 0 && !isUpperLoadMoreDeleted[0])
            {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mRecyclerAdapter.getDataSet().size(); i++) {
                            if (mRecyclerAdapter.getDataSet().get(i) instanceof LoadingViewObject) {
                                mRecyclerAdapter.removeItem(i);
                                break;
                            }
                        }
                        if(mItems.size()>0)
                        {
                            views.grid.smoothScrollToPosition(mItems.size() - 1);
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Must be called before init, which takes both views from here.
     */
    public void setCustomViewPager(@NonNull ViewPager customPagerComp, @NonNull View customPagerBackgr) {
        customPager = customPagerComp;
        customPagerBackground = customPagerBackgr;
    }

    public void addLoader() {
        mRecyclerAdapter.addLoader();
    }

    public void addUpperLoader() {
        mRecyclerAdapter.addUpperLoader();
    }

    public void removeLoader() {
        mRecyclerAdapter.removeLoader();
    }

    public void removeUpperLoader() {
        mRecyclerAdapter.removeUpperLoader();
    }

    /**
     * updatePhotos and updateCalenderPhotos treat a negative result as no loader row.
     */
    public int getLoaderPosition() {
        return mRecyclerAdapter.getLoaderPosition();
    }

    public void addErrorView() {
        mRecyclerAdapter.addErrorView();
    }

    public void removeErrorView() {
        mRecyclerAdapter.removeErrorView();
    }

    /**
     * This and the following callbacks forward adapter and pager events to mListener and drop them
     * when no listener is set.
     */
    @Override
    public void onGridItemClicked(View view) {
        if (mListener != null) {
            mListener.onGridItemClicked(view);
        }
    }

    @Override
    public void onGridItemLongClicked(View view) {
        if (mListener != null) {
            mListener.onGridItemLongClicked(view);
        }
    }

    @Override
    public void onLoadMoreThresholdReached() {
        if (mListener != null) {
            mListener.onLoadMoreThresholdReached();
        }
    }

    @Override
    public void onCalenderUpperLoadMoreThresholdReached() {
        if (mListener != null) {
            mListener.onCalenderUpperLoadMoreThresholdReached();
        }
    }

    /**
     * Left empty; animationStart calls mListener.onViewPagerOpened directly instead.
     */
    @Override
    public void onViewPagerOpened() {

    }

    @Override
    public void onViewPagerClosed() {
        if (mListener != null) {
            mListener.onViewPagerClosed();
        }
    }



    @Override
    public void onItemInPagerSelected(int position) {
        if (mListener != null) {
            mListener.onItemInPagerSelected(position);
        }
    }

    @Override
    public void onItemInPagerScrolled(int scrollState) {
        if (mListener != null) {
            mListener.onItemInPagerScrolled(scrollState);
        }
    }

    @Override
    public void onLoadErrorViewClicked() {
        if (mListener != null) {
            mListener.onLoadErrorViewClicked();
        }
    }

    @Override
    public void onAdaptersUpdated() {
        if (mListener != null) {
            mListener.onAdaptersUpdated();
        }
    }

    @Override
    public void onItemRemoved(int position) {
        if (mListener != null) {
            mListener.onItemRemoved(position);
        }
    }

    @Override
    public void onSelectionLimitReached() {
        if (mListener != null) {
            mListener.onSelectionLimitReached();
        }
    }

    @Override
    public void onViewPagerStartClosing() {
        if (mListener != null) {
            mListener.onViewPagerStartClosing();
        }
    }

    /**
     * The grid field is resolved from inflatedView when init creates the holder, so inflation must
     * have happened by then.
     */
    private class DefaultViewHolder {
        ViewPager pager = null;
        View pagerBackground = null;
        final RecyclerView grid = (RecyclerView) inflatedView.findViewById(R.id.advanced_grid);
    }

    /**
     * The grid loses each item at the index found by indexOf, one call each, while the pager list
     * drops all equal items at once and gets a single refresh.
     */
    public void removeItemsFromDataSets(List<Object> items) {
        for (Object item : items) {
            int pos = mRecyclerAdapter.getDataSet().indexOf(item);
            mRecyclerAdapter.removeItem(pos);
        }
        mPagerAdapter.getDataSet().removeAll(items);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs each item with its grid and pager positions by index, so the three lists must be equal
     * in length; a repeated item keeps only its last positions.
     */
    public void addItemsToDataSets(ArrayList<Object> items, ArrayList<Integer> adapterPositions, ArrayList<Integer> pagerPositions) {
        HashMap<Object, ArrayList<Integer>> positionsByItem = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            ArrayList<Integer> arr = new ArrayList<>();
            arr.add(adapterPositions.get(i));
            arr.add(pagerPositions.get(i));
            positionsByItem.put(items.get(i), arr);
        }
        // Inserting in rising grid-position order means items for positions 5 and 2 go in as 2
        // then 5, so the earlier insert does not shift the later target.
        positionsByItem = sortByValue(positionsByItem);
        for (Object obj : positionsByItem.keySet()) {
            mRecyclerAdapter.addItem(positionsByItem.get(obj).get(0), obj);
            // A pager position of -1 or less leaves the item out of the pager.
            if (positionsByItem.get(obj).get(1) > -1)
                mPagerAdapter.getDataSet().add(positionsByItem.get(obj).get(1), obj);
        }
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts the entries by the first element of each value, which must be an ArrayList of Integer;
     * the result is a LinkedHashMap so iteration keeps the sorted order.
     */
    private static <K, V> HashMap<K, V> sortByValue(final HashMap<K, V> map) {
        List<Map.Entry<?, ?>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            public int compare(Object o1, Object o2) {
                return ((Comparable<Integer>) ((ArrayList<Integer>) ((Map.Entry<?, ?>) (o1)).getValue()).get(0)).compareTo(((ArrayList<Integer>) ((Map.Entry<?, ?>) (o2)).getValue()).get(0));
            }
        });

        HashMap<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : list) {
            @SuppressWarnings("unchecked")
            K key = ((K) entry.getKey());
            @SuppressWarnings("unchecked")
            V value = ((V) entry.getValue());
            result.put(key, value);
        }
        return result;
    }

    /**
     * Passed straight to the recycler adapter.
     */
    public void setHasMoreManually(boolean hasMoreManually){
        mRecyclerAdapter.setHasMoreManually(hasMoreManually);
    }

}

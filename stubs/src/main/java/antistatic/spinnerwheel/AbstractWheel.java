// Stand-in for android-spinnerwheel (not served): a picker over the items of a WheelViewAdapter.
// It shows the item before, the current item and the item after, top to bottom; tapping one tells
// the clicking listeners its index, and a drag up or down moves one item, between the scrolling
// listeners' started and finished calls.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private float mDownY;
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count() - 1));
        showItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index, animated, false);
    }

    /** The item is shown at once; neither flag changes that here (the wheel has no scroll animation). */
    public void setCurrentItem(int index, boolean animated, boolean notify) {
        if (count() == 0) return;
        index = Math.max(0, Math.min(index, count() - 1));
        if (index != mCurrentItem) {
            mCurrentItem = index;
            showItems();
        }
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.remove(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void showItems() {
        removeAllViews();
        for (int index = mCurrentItem - 1; index <= mCurrentItem + 1; index++) {
            View item = index >= 0 && index < count() ? mAdapter.getItem(index, null, this) : null;
            if (item == null) continue;
            item.setAlpha(index == mCurrentItem ? 1f : 0.4f);
            final int clicked = index;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnWheelClickedListener l : new ArrayList<>(mClickingListeners)) l.onItemClicked(AbstractWheel.this, clicked);
                }
            });
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) mDownY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - mDownY) > getHeight() / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - mDownY) > getHeight() / 6f) {
            for (OnWheelScrollListener l : new ArrayList<>(mScrollingListeners)) l.onScrollingStarted(this);
            setCurrentItem(mCurrentItem + (event.getY() < mDownY ? 1 : -1));
            for (OnWheelScrollListener l : new ArrayList<>(mScrollingListeners)) l.onScrollingFinished(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}

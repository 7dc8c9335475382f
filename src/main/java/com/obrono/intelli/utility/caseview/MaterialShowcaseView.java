package com.obrono.intelli.utility.caseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.intelli.utility.caseview.shape.NoShape;
import com.obrono.intelli.utility.caseview.shape.Shape;
import com.obrono.intelli.utility.caseview.target.Target;
import com.obrono.intelli.utility.caseview.target.ViewTarget;

/**
 * A tutorial overlay: a mask over the whole activity with a hole around the target view, its
 * content text and a dismiss word. show() puts it on the activity's decor view and hide() takes
 * it off (a touch does it when dismissOnTouch is set).
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnTouchListener {

    private Target mTarget;
    private Shape mShape = new NoShape();
    private int mMaskColour = 0xDD335075;
    private boolean mDismissOnTouch;
    private IShowcaseListener mListener;
    private IShowcaseListener mSequenceListener;
    private TextView mContentTextView;
    private TextView mDismissTextView;
    private LinearLayout mContentBox;
    private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowing;

    public MaterialShowcaseView(Context context) {
        super(context);
        init(context);
    }

    public MaterialShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaterialShowcaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        setOnTouchListener(this);
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mContentBox = new LinearLayout(context);
        mContentBox.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mContentBox.setPadding(pad, pad, pad, pad);
        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.WHITE);
        mDismissTextView = new TextView(context);
        mDismissTextView.setTextColor(Color.WHITE);
        mDismissTextView.setPadding(0, pad, 0, 0);
        mDismissTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mContentBox.addView(mContentTextView);
        mContentBox.addView(mDismissTextView);
        addView(mContentBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setSequenceListener(IShowcaseListener listener) {
        mSequenceListener = listener;
    }

    /**
     * Adds the overlay to the activity's window, with the text on the side of the target that has
     * more room.
     */
    public void show(Activity activity) {
        if (mShowing) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mShowing = true;
        if (mTarget != null) {
            mShape.updateTarget(mTarget);
            Point p = mTarget.getPoint();
            int height = decor.getHeight();
            LayoutParams lp = (LayoutParams) mContentBox.getLayoutParams();
            if (p.y < height / 2) {
                lp.gravity = Gravity.TOP;
                lp.topMargin = p.y + mShape.getHeight() / 2;
            } else {
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin = height - p.y + mShape.getHeight() / 2;
            }
            mContentBox.setLayoutParams(lp);
        }
        if (mListener != null) mListener.onShowcaseDisplayed(this);
    }

    public void hide() {
        if (!mShowing) return;
        mShowing = false;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (mListener != null) mListener.onShowcaseDismissed(this);
        if (mSequenceListener != null) mSequenceListener.onShowcaseDismissed(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mask = new Canvas(bitmap);
        mask.drawColor(mMaskColour);
        if (mTarget != null) {
            int[] own = new int[2];
            getLocationInWindow(own);
            Point p = mTarget.getPoint();
            mShape.draw(mask, mEraser, p.x - own[0], p.y - own[1]);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mDismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    /** A highlight circle around the target. */
    static class CircleShape implements Shape {
        private int radius;
        private int padding;

        @Override
        public void draw(Canvas canvas, Paint paint, int cx, int cy) {
            canvas.drawCircle(cx, cy, radius + padding, paint);
        }

        @Override
        public void setPadding(int padding) {
            this.padding = padding;
        }

        @Override
        public void updateTarget(Target target) {
            Rect r = target.getBounds();
            radius = Math.max(r.width(), r.height()) / 2;
        }

        @Override
        public int getHeight() {
            return (radius + padding) * 2;
        }

        @Override
        public int getWidth() {
            return (radius + padding) * 2;
        }

        @Override
        public int getTotalRadius() {
            return radius + padding;
        }
    }

    /** A highlight rectangle around the target; fullWidth stretches it across the screen. */
    static class RectangleShape implements Shape {
        private final boolean fullWidth;
        private int width;
        private int height;
        private int padding;

        RectangleShape(boolean fullWidth) {
            this.fullWidth = fullWidth;
        }

        @Override
        public void draw(Canvas canvas, Paint paint, int cx, int cy) {
            int w = fullWidth ? canvas.getWidth() : width + padding * 2;
            int h = height + padding * 2;
            canvas.drawRect(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f, paint);
        }

        @Override
        public void setPadding(int padding) {
            this.padding = padding;
        }

        @Override
        public void updateTarget(Target target) {
            Rect r = target.getBounds();
            width = r.width();
            height = r.height();
        }

        @Override
        public int getHeight() {
            return height + padding * 2;
        }

        @Override
        public int getWidth() {
            return width + padding * 2;
        }

        @Override
        public int getTotalRadius() {
            return Math.max(getWidth(), getHeight()) / 2;
        }
    }

    public static class Builder {
        private final MaterialShowcaseView showcaseView;
        private boolean shapeSet;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.mTarget = new ViewTarget(target);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.mContentTextView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.mDismissTextView.setText(text);
            return this;
        }

        public Builder setContentTextColor(int colour) {
            showcaseView.mContentTextView.setTextColor(colour);
            return this;
        }

        public Builder setMaskColour(int colour) {
            showcaseView.mMaskColour = colour;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.mListener = listener;
            return this;
        }

        public Builder withCircleShape() {
            showcaseView.mShape = new CircleShape();
            shapeSet = true;
            return this;
        }

        public Builder withRectangleShape() {
            return withRectangleShape(false);
        }

        public Builder withRectangleShape(boolean fullWidth) {
            showcaseView.mShape = new RectangleShape(fullWidth);
            shapeSet = true;
            return this;
        }

        public MaterialShowcaseView build() {
            if (!shapeSet) showcaseView.mShape = new CircleShape();
            showcaseView.mShape.setPadding((int) (8 * showcaseView.getResources().getDisplayMetrics().density));
            return showcaseView;
        }
    }
}

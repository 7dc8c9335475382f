/*
 * Stand-in for BlurredView (ru.egslava:blurredview), not served: an image view that shows its
 * image blurred; here the image is shown as it is, dimmed.
 */
package ru.egslava.blurredview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BlurredImageView extends AppCompatImageView {

    public BlurredImageView(Context context) {
        super(context);
        setImageAlpha(160);
    }

    public BlurredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageAlpha(160);
    }

    public BlurredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageAlpha(160);
    }
}

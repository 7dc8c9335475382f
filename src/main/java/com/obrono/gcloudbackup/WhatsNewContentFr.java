/*
 * Shows one page of a "what's new" walkthrough, chosen by the integer argument "FragPos": a title,
 * a description, a picture and, on the last page only, a finish button. onCreate loads the two
 * Open Sans fonts and the tablet, Arabic and small-screen flags, which onCreateView then uses to
 * fill and size the views. onActivityCreated copies the picture's intrinsic size and registers two
 * pre-draw listeners. Each listener waits until its view has a nonzero measured size, adjusts the
 * picture or text once, then unregisters itself. The finish button closes the hosting activity.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

public class WhatsNewContentFr extends Fragment implements View.OnClickListener {

    // Activity
    private FragmentActivity mContext;

    // Image
    private Drawable drawable;
    /**
     * Intrinsic size of the page's picture, copied from drawable in onActivityCreated and compared
     * with the container size in observer.
     */
    private float ivWidth=0, ivHeight=0;

    // View
    private View view;
    private LinearLayout llImgContainer;
    private LinearLayout llFooter;
    private ImageView ivContentImg;
    private TextView txtTitle, txtDescription;
    private Button btnFinish;

    // Utility
    private G9Utility oUtility;

    private boolean bIsTablet;

    // Fragment
    private int FragmentPos;

    // Observers
    private ViewTreeObserver vto;
    private ViewTreeObserver vto2;
    /**
     * Set once a listener has done its one-time work, so the listener removes itself on its next
     * call; both are reset to false in onActivityCreated.
     */
    private boolean bChecked;
    private boolean bChecked2;
    /**
     * Written by both observer and observer2; each listener reads these values only right after
     * writing them.
     */
    private float llHeight;
    private float llWidth;

    // Language
    private boolean isArabic;

    // Typeface
    private Typeface tFontRegular;
    private Typeface tFontLight;

    //Small Devices
    private boolean isSmallScreen;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = getActivity();
        oUtility = new G9Utility(mContext);

        // Fonts
        tFontRegular = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
        tFontLight = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Light.ttf");

        // These flags are read once here, so onCreateView and the listeners see the values from
        // when the fragment was created.
        bIsTablet = oUtility.bIsTablet();

        isArabic = GSUtilities.isArabicLanguage();
        isSmallScreen = oUtility.isSmallScreen();

    }

    /**
     * The order of steps matters: texts and picture are set first, then the tablet sizes, then the
     * Arabic alignment, which replaces the title and description layout params, and the footer
     * params last.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initiate view
        view = inflater.inflate(R.layout.whats_new_content, container, false);

        //initiate views
        llImgContainer = (LinearLayout) view.findViewById(R.id.llImgContainer);
        llFooter = (LinearLayout) view.findViewById(R.id.llFooter);
        txtTitle = (TextView)view.findViewById(R.id.txtTitle);
        txtDescription = (TextView)view.findViewById(R.id.txtDescription);
        ivContentImg = (ImageView) view.findViewById(R.id.ivContentImg);
        btnFinish = (Button) view.findViewById(R.id.btnFinish);

        //Get the fragment position, in order to assign correct layouts
        FragmentPos = getArguments().getInt("FragPos");

        // The arguments must hold "FragPos". Cases 1, 2 and 3 each set drawable, which
        // onActivityCreated reads. Page 1 shows the third header and message strings, page 2 the
        // second and page 3 the fourth.
        switch (FragmentPos){


            case 1:
                txtTitle.setText(R.string.WhatsNewHeader3);
                txtDescription.setText(R.string.WhatsNewMessage3);
                ivContentImg.setBackgroundResource(R.drawable.whats_new_first_img);
                btnFinish.setVisibility(View.GONE);
                drawable = getResources().getDrawable(R.drawable.whats_new_first_img);
                break;

            case 2:
                txtTitle.setText(R.string.WhatsNewHeader2);
                txtDescription.setText(R.string.WhatsNewMessage2);
                ivContentImg.setBackgroundResource(R.drawable.whats_new_second_img);
                btnFinish.setVisibility(View.GONE);
                drawable = getResources().getDrawable(R.drawable.whats_new_second_img);
                break;

            case 3:
                txtTitle.setText(R.string.WhatsNewHeader4);
                txtDescription.setText(R.string.WhatsNewMessage4);
                ivContentImg.setBackgroundResource(R.drawable.whats_new_third_img);
                btnFinish.setVisibility(View.VISIBLE);
                drawable = getResources().getDrawable(R.drawable.whats_new_third_img);
                break;
        }
        // Lets long titles and descriptions wrap onto several lines.
        txtTitle.setSingleLine(false);
        txtDescription.setSingleLine(false);
        txtTitle.setTypeface(tFontRegular);
        txtDescription.setTypeface(tFontLight);
        btnFinish.setOnClickListener(this);

        // Prepare views according to screen type
        prepareTabletViews();
        prepareArabicViews();
        prepareFooterLayout();

        return view;
    }

    /**
     * Runs after onCreateView, so drawable has been set and the views exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        bChecked = false;
        bChecked2 = false;
        llHeight = 0;
        llWidth = 0;
        // Only the picture's size is kept; the reference is dropped next, while the picture stays
        // as the ImageView background.
        ivHeight = drawable.getIntrinsicHeight();
        ivWidth = drawable.getIntrinsicWidth();
        drawable = null;

        // Used to get height/width of llImgContainer
        vto = llImgContainer.getViewTreeObserver();
        // A listener is added only while the observer is alive; otherwise the one-time scaling or
        // realignment does not happen.
        if(vto.isAlive())
            vto.addOnPreDrawListener(observer);

        // Used to get height/width of txtDescription
        vto2 = txtDescription.getViewTreeObserver();
        if(vto2.isAlive())
            vto2.addOnPreDrawListener(observer2);
    }

    /**
     * For Arabic, setGravity swaps in wrap-content params with a bottom margin of 5 passed through
     * convertValue, so both texts shrink to their content and sit at the right.
     */
    private void prepareArabicViews() {
        if(isArabic) {
            txtTitle.setGravity(Gravity.RIGHT);
            txtDescription.setGravity(Gravity.RIGHT);
            setGravity(txtTitle, Gravity.RIGHT, 5);
            setGravity(txtDescription, Gravity.RIGHT, 5);
        }
    }

    private void setGravity(TextView txt, int gravity, int marginBottom){

        int convertedMarginBottom = oUtility.convertValue(1, marginBottom);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.setMargins(0, 0, 0, convertedMarginBottom);
        txt.setLayoutParams(params);
        txt.setGravity(gravity);
    }

    /**
     * Same as setGravity, but the view fills the parent's width, so the gravity applies to text
     * inside a full-width box.
     */
    private void setGravity2(TextView txt, int gravity, int marginBottom){

        int convertedMarginBottom = oUtility.convertValue(1, marginBottom);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.setMargins(0, 0, 0, convertedMarginBottom);
        txt.setLayoutParams(params);
        txt.setGravity(gravity);
    }

    /**
     * Compares the width of the whole string drawn on one line with the view's measured width. For
     * example, a 600 px string in a 400 px view gives true, even though the view would wrap it.
     * The view must already be measured, which observer2 checks before calling this.
     */
    private boolean isTooLarge(TextView text, String newText) {
        float textWidth = text.getPaint().measureText(newText);
        return (textWidth >= text.getMeasuredWidth ());
    }

    /**
     * On tablets the texts are enlarged and the finish button gets a fixed 200 by 60 size and a
     * top margin of 15, all passed through convertValue. The button's current params are copied
     * first, so its other attributes are kept.
     */
    private void prepareTabletViews(){

        if(bIsTablet) {
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
            txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
            btnFinish.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);

            //Increase btnFinish's size
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnFinish.getLayoutParams());
            params.height = oUtility.convertValue(1, 60);
            params.width = oUtility.convertValue(1,200);
            int margin = oUtility.convertValue(1,15);
            params.setMargins(0, margin, 0, 0);
            btnFinish.setLayoutParams(params);
        }
    }

    private void prepareFooterLayout(){

        int height;
        // A tablet in landscape skips the 300 height and falls through to the small-screen check,
        // so it gets 170 or 200.
        if(bIsTablet && (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE )){
            height = oUtility.convertValue(1, 300);
        }
        else if(isSmallScreen){
            height = oUtility.convertValue(1, 170);
        }
        else{
            height = oUtility.convertValue(1, 200);
        }

        //Display footer in bottom
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(llFooter.getLayoutParams());
        relParams.height = height;
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llFooter.setLayoutParams(relParams);
        llFooter.setGravity(Gravity.CENTER);
    }

    ViewTreeObserver.OnPreDrawListener observer2 = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {

            // Retries on each draw until the description has a nonzero measured size. For
            // non-Arabic text, the else branch removes the listener on its first call.
            if(!bChecked2 && isArabic){

                llHeight = txtDescription.getMeasuredHeight();
                llWidth = txtDescription.getMeasuredWidth();

                if(llHeight != 0 && llWidth != 0){

                    // A description wider than its view on one line is stretched with
                    // FILL_HORIZONTAL across a full-width box; a shorter one stays right-aligned
                    // at its content width.
                    if(isTooLarge(txtDescription, txtDescription.getText().toString())){
                        setGravity2(txtDescription, Gravity.FILL_HORIZONTAL, 5);
                    }
                    else{
                        setGravity(txtDescription, Gravity.RIGHT, 5);
                    }

                    bChecked2 = true;
                }

            }
            else{

                // The observer is fetched again because the one saved in onActivityCreated may no
                // longer be alive.
                vto2 = txtDescription.getViewTreeObserver();
                if(vto2.isAlive())
                    vto2.removeOnPreDrawListener(this);
            }

            // Returning true lets the current frame draw; the changed params take effect on a
            // later layout pass.
            return true;
        }

    };

    /**
     * Runs before each draw until llImgContainer is measured, then scales ivContentImg once
     * through oUtility so that it fits.
     */
    private ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        synchronized public boolean onPreDraw() {

            if(!bChecked){

                llHeight = llImgContainer.getMeasuredHeight();
                llWidth = llImgContainer.getMeasuredWidth();

                if(llHeight != 0 && llWidth != 0){
                    // Scale the image down when it doesn't fit inside llImgContainer
                    if(ivHeight>llHeight-20 && ivWidth>llWidth-20){
                        // When both sides exceed the container's size less 20, the side that
                        // overflows more decides. For example, an image 400 wide and 500 high in a
                        // 350 by 300 container overflows height by 200 and width by 50, so it is
                        // scaled by height.
                        if(ivHeight-llHeight>ivWidth-llWidth){
                            oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
                        }
                        else{
                            oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
                        }
                    }else if(ivHeight>llHeight-20){
                        // Here only one side exceeds the container less 20, so that side alone
                        // drives the scaling; an image inside both limits is left unchanged.
                        oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
                    }
                    else if(ivWidth>llWidth-20){
                        oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
                    }
                    // Marked done even when no scaling was needed, so the next pre-draw call
                    // unregisters the listener.
                    bChecked = true;
                }

            }
            else{
                vto = llImgContainer.getViewTreeObserver();
                if(vto.isAlive())
                    vto.removeOnPreDrawListener(this);
            }
            return true;
        }

    };

    public void onClick(View v) {

        switch(v.getId()){

            // The button is visible only on the third page, so the activity can be finished only
            // from there.
            case R.id.btnFinish:
                mContext.finish();
        }
    }
}

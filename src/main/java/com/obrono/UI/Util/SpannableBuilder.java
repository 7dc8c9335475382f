/*
 * Assembles styled text piece by piece: setText replaces the current piece, each style method
 * attaches a span covering that whole piece, and concat appends the piece to the accumulated
 * builder. Spans must be added before concat, and setText must come before any style call, because
 * they all work on the current piece. For example,
 * setText("Price").setTypeFaceBold().concat().space().setText("9").getBuilder() yields "Price 9"
 * with bold on the first five characters.
 */
package com.obrono.UI.Util;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.ColorRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import com.obrono.gcloudbackup.R;

public class SpannableBuilder {

    /**
     * Relative size factors against the surrounding text size; 0.7 renders 20 px text at 14 px.
     */
    public static final float FACTOR_SPAN_VERY_SMALL = 0.3f;
    public static final float FACTOR_SPAN_SMALL = 0.7f;
    public static final float FACTOR_SPAN_NORMAL = 1.0f;
    public static final float FACTOR_SPAN_MEDIUM = 1.3f;
    public static final float FACTOR_SPAN_LARGE = 1.7f;

    private Context mContext;
    private SpannableString mSpannable;
    /**
     * Accumulates every concatenated piece; it is created once per builder and never reset.
     */
    private SpannableStringBuilder mSpannableList;

    public static SpannableBuilder newInstance(Context context){
        return new SpannableBuilder(context);
    }

    public SpannableBuilder(Context context) {
        mContext = context;
        mSpannableList = new SpannableStringBuilder();
    }

    public SpannableBuilder setText(int resId){
        return setText(mContext.getString(resId));
    }

    public SpannableBuilder setText(String text){
        mSpannable = new SpannableString(text);
        return this;
    }

    public SpannableBuilder setText(Spanned text){
        mSpannable = new SpannableString(text);
        return this;
    }

    public SpannableBuilder setColor(@ColorRes int resColor){
        setSpan(new ForegroundColorSpan(UiUtil.getColor(mContext, resColor)));
        return this;
    }

    public SpannableBuilder setTypeFaceBold(){
        return setTypeFace(Typeface.BOLD);
    }

    public SpannableBuilder setTypeFaceBoldItalic(){
        return setTypeFace(Typeface.BOLD_ITALIC);
    }

    public SpannableBuilder setTypeFaceItalic(){
        return setTypeFace(Typeface.ITALIC);
    }

    public SpannableBuilder setTypeFace(int typeFace){
        setSpan(new StyleSpan(typeFace));
        return this;
    }

    public SpannableBuilder setSizeSpanVerySmall() {
        return setSizeSpan(FACTOR_SPAN_VERY_SMALL);
    }

    public SpannableBuilder setSizeSpanSmall() {
        return setSizeSpan(FACTOR_SPAN_SMALL);
    }

    public SpannableBuilder setSizeSpanMedium() {
        return setSizeSpan(FACTOR_SPAN_MEDIUM);
    }

    public SpannableBuilder setSizeSpan(float factor) {
        setSpan(new RelativeSizeSpan(factor));
        return this;
    }

    public SpannableBuilder setStrike(){
        mSpannable.setSpan(new StrikethroughSpan(), 0, mSpannable.length(), 0);
        return this;
    }

    public SpannableBuilder setSize(int resDimen){
        setSpan(resDimen);
        return this;
    }

    /**
     * Appends the current piece with its spans. The piece stays current, so calling concat again
     * appends it a second time.
     */
    public SpannableBuilder concat(){
        mSpannableList.append(mSpannable);
        return this;
    }

    /**
     * Replaces the current piece with the bullet string without appending it, so concat must
     * follow for the bullet to appear.
     */
    public SpannableBuilder addBullet(){
        setText(mContext.getString(R.string.Bullet));
        return this;
    }

    /**
     * Both newLine and space replace the current piece, so any piece still to be kept must be
     * concatenated before calling them.
     */
    public SpannableBuilder newLine(){
        setText("\n");
        concat();
        return this;
    }

    public SpannableBuilder space(){
        return space(" ");
    }

    public SpannableBuilder space(String space){
        setText(space);
        concat();
        return this;
    }

    /**
     * Appends the current piece before returning, so the last piece needs no concat of its own.
     */
    public SpannableStringBuilder getBuilder(){
        concat();
        return mSpannableList;
    }

    private void setSpan(Object object){
        setSpan(object, 0, mSpannable.length(), 0);
    }

    private void setSpan(Object object, int start, int end, int flag){
        mSpannable.setSpan(object, start, end, flag);
    }

}

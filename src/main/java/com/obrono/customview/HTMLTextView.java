/*
 * Shows HTML-like markup as styled text. setText parses the input with Jsoup, displays the
 * document's plain text, and lays spans over it for each element's size and color attributes and
 * for b, i, u and s tags. If any step throws, the text is shown through Html.fromHtml with the
 * caller's buffer type instead.
 */
package com.obrono.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Class for parsing HTML tags and formatting text representation
 *
 */
public class HTMLTextView extends AppCompatTextView {
    // Html source:
    //Jsoup
    //https://jsoup.org/cookbook/


    private final String TAG_FONT_SIZE = "size";
    /**
     * Attribute and tag names that are matched exactly against each parsed element.
     */
    private final String TAG_FONT_COLOR = "color";
    private final String TAG_FONT_BOLD = "b";
    private final String TAG_FONT_ITALIC = "i";
    private final String TAG_FONT_UNDERLINED = "u";
    private final String TAG_FONT_STRIKE = "s";

    public HTMLTextView(Context context) {
        super(context);
    }

    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Spannable str;
        try {
            String txt = text.toString();
            Document doc = Jsoup.parse(txt);
            // Includes the body element itself plus every descendant, in document order, so nested
            // tags are visited after their parents.
            Elements tags = doc.select("body").select("*");
            // Spans index into this plain text, so positions below are taken from it and not from
            // the markup.
            str = Spannable.Factory.getInstance().newSpannable(doc.text());

            for (int i = 0; i < tags.size(); i++) {
                Element element = tags.get(i);
                String toEditText = element.text();


                // Each span covers the first occurrence of the element's text in the plain text.
                // For example, "<p>Hi <b>there</b></p>" gives plain text "Hi there"; "there" is
                // found at index 3, so the bold span covers 3 to 8.
                if (element.hasAttr(TAG_FONT_SIZE)) {
                    //Font size
                    str.setSpan(new RelativeSizeSpan(Float.parseFloat(element.attr(TAG_FONT_SIZE))),
                            str.toString().indexOf(toEditText), str.toString().indexOf(toEditText) + toEditText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (element.hasAttr(TAG_FONT_COLOR)) {
                    //Font color
                    str.setSpan(new ForegroundColorSpan(Color.parseColor(element.attr(TAG_FONT_COLOR))),
                            str.toString().indexOf(toEditText), str.toString().indexOf(toEditText) + toEditText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (element.tagName().equals(TAG_FONT_BOLD)) {
                    // Bold style
                    str.setSpan(new StyleSpan(Typeface.BOLD),
                            str.toString().indexOf(toEditText), str.toString().indexOf(toEditText) + toEditText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (element.tagName().equals(TAG_FONT_ITALIC)) {
                    // Italic style
                    str.setSpan(new StyleSpan(Typeface.ITALIC),
                            str.toString().indexOf(toEditText), str.toString().indexOf(toEditText) + toEditText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (element.tagName().equals(TAG_FONT_UNDERLINED)) {
                    // Underline style
                    str.setSpan(new UnderlineSpan(),
                            str.toString().indexOf(toEditText), str.toString().indexOf(toEditText) + toEditText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (element.tagName().equals(TAG_FONT_STRIKE)) {
                    // StrikeThrough style
                    str.setSpan(new StrikethroughSpan(),
                            str.toString().indexOf(toEditText), str.toString().indexOf(toEditText) + toEditText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Uses SPANNABLE regardless of the type argument.
            super.setText(str, BufferType.SPANNABLE);

        } catch (Exception e) {
            // This fallback applies none of the custom size or color spans. A null text throws
            // here as well, so the exception reaches the caller.
            super.setText(Html.fromHtml(text.toString()), type);
        }
    }

}

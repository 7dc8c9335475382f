/*
 * Pages through a list of description strings, each shown in one recycled text view framed by
 * opening and closing quote icons. setDescriptions loads the strings and redraws, and getCount
 * follows the list size. onBindViewHolder decorates the string for each position before setting
 * it, and getCurrentTextView lets callers reach a holder's text view.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alexvasilkov.android.commons.utils.Views;
import com.obrono.gcloudbackup.R;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DescriptionsPagerAdapter extends RecyclePagerAdapter<RecyclePagerAdapter.ViewHolder>
{
	private Context mContext;
	private ArrayList<String> listDescriptions;
	private List<Integer> animatedViewsList;

	
	public DescriptionsPagerAdapter(Context context)
	{
		mContext = context;
		listDescriptions = new ArrayList<String>();
		animatedViewsList = new ArrayList<Integer>();
	}
	
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup container)
	{
		return new DefaultViewHolder(container);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		DefaultViewHolder viewHolder = (DefaultViewHolder) holder;
		setText(viewHolder.tvDescription, listDescriptions.get(position));
		// After the text is set, the view's drawing cache is enabled and built, so a bitmap of the
		// bound quote exists right after binding.
		viewHolder.tvDescription.setDrawingCacheEnabled(true); 
		viewHolder.tvDescription.buildDrawingCache();
	}
	
	@Override
	public int getCount()
	{
		return listDescriptions.size();
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        return super.instantiateItem(container, position);
    }
	
	/**
	 * Holds the single text view of the inflated descriptions layout and owns no other state.
	 */
	static class DefaultViewHolder extends RecyclePagerAdapter.ViewHolder {
		
		public TextView tvDescription;
		
		DefaultViewHolder(ViewGroup container){
			super(Views.inflate(container, R.layout.descriptions_text_layout));

			tvDescription = Views.find(itemView, R.id.animText);
		}
	}
	
	private void setText(TextView textView, String string){
		
		// Two leading and three trailing spaces give the spans room: the first and last characters
		// are replaced by the quote icons, leaving spaces between each icon and the text. For "Hi"
		// the string is "  Hi   " of length 7, so the open icon covers index 0 and the close icon
		// index 6.
		SpannableString spandableString = new SpannableString("  " + string + "   ");
		Drawable drawableOpen = ContextCompat.getDrawable(mContext, R.drawable.card_quotes_open_icon);
		Drawable drawableClose = ContextCompat.getDrawable(mContext, R.drawable.card_quotes_close_icon);
		// ImageSpan draws a drawable within its bounds, so each icon is given its intrinsic size
		// here.
		drawableOpen.setBounds(0, 0, drawableOpen.getIntrinsicWidth(), drawableOpen.getIntrinsicHeight());
		drawableClose.setBounds(0, 0, drawableClose.getIntrinsicWidth(), drawableClose.getIntrinsicHeight());
		// Baseline alignment sits the icons on the text's baseline rather than its bottom.
		ImageSpan spannableOpen = new ImageSpan(drawableOpen, ImageSpan.ALIGN_BASELINE);
		ImageSpan spannableClose = new ImageSpan(drawableClose, ImageSpan.ALIGN_BASELINE);
		spandableString.setSpan(spannableOpen, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spandableString.setSpan(spannableClose, spandableString.length()-1, spandableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spandableString);
	}
	
	/**
	 * Casts without a check, so the holder must come from this adapter's onCreateViewHolder.
	 */
	public TextView getCurrentTextView(ViewHolder viewHolder) {
		return ((DefaultViewHolder) viewHolder).tvDescription;
	}
	
	public void setDescriptions(ArrayList<String> listDescriptions) 
	{
		this.listDescriptions = new ArrayList<String>();
		// Keeps the caller's list itself, so getDataSet returns that same list.
		this.listDescriptions = listDescriptions;
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getDataSet() {
		return listDescriptions;
	}
}

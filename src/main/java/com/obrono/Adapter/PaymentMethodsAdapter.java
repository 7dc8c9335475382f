/*
 * Feeds a ListView of payment methods from three lists read in parallel by position: display
 * names, image resource ids and payment ids. Each row shows the image and the name and carries the
 * payment id as its tag, so a click handler can read the chosen method from the row view. The
 * first row is dimmed when it is the Google Play entry and that method was passed in as not
 * enabled.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class PaymentMethodsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> paymentNames;
    private ArrayList<Integer> paymentImages;
    private ArrayList<Integer> paymentIDs;
    private boolean googlePlayEnabled = false;
    private Context context = null;

    /**
     * getCount uses the size of payNames while getView indexes all three lists, so payImages and
     * payIDs need at least as many entries as payNames.
     */
    public PaymentMethodsAdapter(Context cont, ArrayList<String> payNames, ArrayList<Integer> payImages, ArrayList<Integer> payIDs, boolean enabled) {
        this.context = cont;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        paymentNames = payNames;
        paymentImages = payImages;
        paymentIDs = payIDs;
        googlePlayEnabled = enabled;
    }

    @Override
    public int getCount() {
        return paymentNames.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is new on every call and never stored as a tag, so both views are looked up
        // again even for a recycled row.
        ViewHolder holder = new ViewHolder();
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.payment_methods_row, parent, false);
        }

        holder.paymentImage = (ImageView) rowView.findViewById(R.id.ivPayment);
        holder.paymentName = (TextView) rowView.findViewById(R.id.tvPayment);

        // The dimmed background applies only when position 0 carries exactly the string
        // googlePlaytxt and enabled was false.
        if ((position == 0)
                && paymentNames.get(0).equals(
                context.getString(R.string.googlePlaytxt))
                && !googlePlayEnabled) {
            rowView.setFocusable(true);
            rowView.setBackgroundResource(R.color.Button_Background_Dimmed);
        }

        holder.paymentImage.setImageResource(paymentImages.get(position));
        holder.paymentName.setText(paymentNames.get(position));
        // The tag is the Integer payment id at this position, not the name or the position.
        rowView.setTag(paymentIDs.get(position));
        return rowView;
    }

    private class ViewHolder {
        private TextView paymentName;
        private ImageView paymentImage;
    }
}

/*
 * Presents a two-step purchase dialog whose custom layout holds a capacity radio group and a
 * payment radio group, both driven by one button. build hands the layout and this object to the
 * base dialog. onMaterialDialogBuildDone then finds the views, labels the three capacity choices
 * and wires the button. onClick reads those fields, so build must run before the dialog is used.
 * The first click swaps the capacity group for the payment group; the second opens a web view on
 * the link for the chosen pair and dismisses the dialog.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;

public class ZoolzPurchaseDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, View.OnClickListener {
    private RadioGroup rgZoolzCapacityPurchase;
    private RadioButton rbZoolz100GB;
    private RadioButton rbZoolz500GB;
    private RadioButton rbZoolz1TB;
    private RadioGroup rgZoolzPaymentPurchase;
    private RadioButton rbZoolzPaypal;
    private RadioButton rbZoolzCredit;
    private Button btnZoolz_dialog_Submit;

    public static ZoolzPurchaseDialog newInstance(FragmentActivity context) {
        return new ZoolzPurchaseDialog(context);
    }

    public ZoolzPurchaseDialog(FragmentActivity context) {
        super(context);
    }

    @Override
    public ZoolzPurchaseDialog build() {
        // The custom view is registered before super.build() runs, with this object as the
        // build-done callback that fills the view fields.
        setCustomView(R.layout.dialog_zoolzpurchase, this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        rgZoolzCapacityPurchase = (RadioGroup) findViewById(R.id.rgZoolzCapacityPurchase);
        rbZoolz100GB = (RadioButton) findViewById(R.id.rbZoolz100GB);
        // Each label is the storage string parsed as HTML, joined by a space to a price string
        // whose placeholder is filled with the unit_price string; the + concatenation turns the
        // parsed text into a plain String.
        String formattedText1 = getString(R.string.price_15_dolar_yearly, getString(R.string.unit_price));
        rbZoolz100GB.setText(Html.fromHtml(getString(R.string.storage_100gb)) + " " + formattedText1);

        rbZoolz500GB = (RadioButton) findViewById(R.id.rbZoolz500GB);
        String formattedText = getString(R.string.price_50_dolar_yearly, getString(R.string.unit_price));
        rbZoolz500GB.setText(Html.fromHtml(getString(R.string.storage_500gb)) + " " + formattedText);

        rbZoolz1TB = (RadioButton) findViewById(R.id.rbZoolz1TB);
        String formattedText2 = getString(R.string.price_80_dolar_yearly, getString(R.string.unit_price));
        rbZoolz1TB.setText(Html.fromHtml(getString(R.string.storage_1tb)) + " " + formattedText2);

        rgZoolzPaymentPurchase = (RadioGroup) findViewById(R.id.rgZoolzPaymentPurchase);
        rbZoolzPaypal = (RadioButton) findViewById(R.id.rbZoolzPaypal);
        rbZoolzCredit = (RadioButton) findViewById(R.id.rbZoolzCredit);

        btnZoolz_dialog_Submit = (Button) findViewById(R.id.btnZoolz_dialog_Submit);
        btnZoolz_dialog_Submit = (Button) findViewById(R.id.btnZoolz_dialog_Submit);
        btnZoolz_dialog_Submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One button serves both steps: while its text equals general_Next, a click only swaps the
        // two groups and relabels it Submit, so the next click reaches the else branch.
        if (btnZoolz_dialog_Submit.getText().equals(getString(R.string.general_Next))) {
            rgZoolzCapacityPurchase.setVisibility(View.GONE);
            rgZoolzPaymentPurchase.setVisibility(View.VISIBLE);
            btnZoolz_dialog_Submit.setText(getString(R.string.Submit));
        } else {
            // Stays empty unless a capacity button and a payment button are both checked; it is
            // passed to WebViewUtil.show either way, and the dialog is then dismissed.
            String url = "";

            // Each capacity and payment pair maps to its own fixed link, six in all.
            if (rbZoolz100GB.isChecked()) {
                if (rbZoolzPaypal.isChecked()) { //100 Paypal
                    url = "https://www.purchase-links.example/linker/links.aspx?linkid=351&srcid=564";
                } else if (rbZoolzCredit.isChecked()) { //100 Credit card
                    url = "https://www.purchase-links.example/linker/links.aspx?linkid=350&srcid=564";
                }
            }
            if (rbZoolz500GB.isChecked()) {
                if (rbZoolzPaypal.isChecked()) { //500 paypal
                    url = "https://www.purchase-links.example/linker/links.aspx?linkid=353&srcid=564";
                } else if (rbZoolzCredit.isChecked()) { //500 credit card
                    url = "https://www.purchase-links.example/linker/links.aspx?linkid=352&srcid=564";
                }
            }
            if (rbZoolz1TB.isChecked()) {
                if (rbZoolzPaypal.isChecked()) { //1TB paypal
                    url = "https://www.purchase-links.example/linker/links.aspx?linkid=355&srcid=564";
                } else if (rbZoolzCredit.isChecked()) { //1TB credit card
                    url = "https://www.purchase-links.example/linker/links.aspx?linkid=354&srcid=564";
                }
            }
            WebViewUtil.show(mContext, url);
            dismiss();
        }
    }


}

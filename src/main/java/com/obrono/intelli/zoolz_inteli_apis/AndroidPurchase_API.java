/*
 * Builds the AndroidPurchase request: default and login headers, plus an XML body nested in Root
 * and Settings. The body carries one purchase's order, token, product, email, date, type and store
 * flag. setHeaderParameters rebuilds xmlBody from empty on every call, and a success response is
 * returned unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.purchase.IabHelper;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class AndroidPurchase_API extends BaseZoolzAPIs {

    String xmlBody = "";
    Context mContext;

    public AndroidPurchase_API(Context context) {
        super(context, "AndroidPurchase", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }

    public AndroidPurchase_API setHeaderParameters(IabHelper.itemType purchaseType, String orderID, String purchaseToken, String productID, String email, String transactionDate, boolean isAmazon) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        addDefaultHeaders();
        headers.put("IsLogin", "1");
        headers.put("SkipAuthicateUserType", "true");
        xmlBody = "";
        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        addToBody("OrderID", orderID);
        addToBody("PurchaseToken", purchaseToken);
        addToBody("ProductID", productID);
        addToBody("Email", email);
        addToBody("TransactionDate", transactionDate);
        // PurchaseType is sent as the itemType ordinal, so reordering that enum changes the value
        // sent.
        addToBody("PurchaseType", String.valueOf(purchaseType.ordinal()));
        // String.valueOf turns isAmazon into "true" or "false".
        addToBody("IsAmazon ", String.valueOf(isAmazon));

        closeBodyTag("Settings");
        closeBodyTag("Root");
        addToHeaders(headers);
        setXmlBody(xmlBody);

        return this;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }


    private void addToBody(String xmlTag, String val) {
        // Values are inserted verbatim, so addToBody("OrderID", "A1") appends
        // <OrderID>A1</OrderID>.
        xmlBody += "<" + xmlTag + ">" + val + "</" + xmlTag + ">";
    }

    private void initParentBodyTag(String val) {
        xmlBody += "<" + val + ">";
    }

    private void closeBodyTag(String val) {
        xmlBody += "</" + val + ">";
    }

    private void addToBodyWithDataTag(String xmlTag, String val) {
        xmlBody += "<" + xmlTag + "><![CDATA[" + val + "]]></" + xmlTag + ">";
    }

    /**
     * No fields are parsed from the reply; callers get the response as received.
     */
    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }
}

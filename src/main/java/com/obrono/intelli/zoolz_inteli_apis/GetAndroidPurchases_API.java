/*
 * Fetches the account's Android purchase records from "ListAndroidPurchases" and merges them into
 * the purchases stored on the device. The constructor adds the default headers and three fixed
 * ones. On success the XML reply is parsed, and each Purchase element becomes a PurchasedItem.
 * Items whose purchase token is not stored yet are added, and then the whole map is written back.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.purchase.PurchasedItem;
import com.obrono.intelli.utility.DataStorage;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetAndroidPurchases_API extends BaseZoolzAPIs {

	public GetAndroidPurchases_API(Context context) {
		super(context, "ListAndroidPurchases", RequestManager.SendResponseBroadcast.FALSE);
		addDefaultHeaders();
		// The fixed headers are added after the default ones.
		setHeaderParameters();
	}

	public GetAndroidPurchases_API setHeaderParameters() {
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

		headers.put("MobileNo", "");
		headers.put("MachineGUID", "");
		headers.put("SkipAuthicateUserType", "true");
		addToHeaders(headers);
		return this;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse rs) {
		parseData(rs.getData().toString());
		return rs;
	}

	private void parseData(String stream) {
		try {
			Document xmlParsedData = parserManager.parseXML(stream);

			if (xmlParsedData != null) {
				Element node = xmlParsedData.getDocumentElement();
				// mcContext comes from the base class and is used to open local storage.
				DataStorage dataStorage = new DataStorage(mcContext);
				HashMap<String, PurchasedItem> items = dataStorage
						.readPurchasedItems();

				NodeList purchases = node.getElementsByTagName("Purchase");
				for (int i = 0; i < purchases.getLength(); i++) {
					PurchasedItem item = parsePurchaseNode((Element) purchases
							.item(i));
					// Entries are keyed by purchase token: a stored entry with the same token is
					// kept, not replaced, and a node that failed to parse (null) is skipped.
					if (item != null && !items.containsKey(item.sGetPurchaseToken())) {
						items.put(item.sGetPurchaseToken(), item);
					}
				}

				// The map is written back even when no new item was added.
				dataStorage.writePurchasedItems(items);
			}
		} catch (Exception e) {
			throw e;
		}

	}

	private PurchasedItem parsePurchaseNode(Element node) {

		try {
			// PurchaseType is an index into the itemType constants, e.g. "1" selects the second
			// one; a non-numeric value or an index out of range throws, and the node yields null.
			IabHelper.itemType itmType = IabHelper.itemType
					.values()[Integer.parseInt(parserManager.getValue(node,
					"PurchaseType"))];
			String orderID = parserManager.getValue(node, "OrderID");
			String productID = parserManager.getValue(node, "ProductID");
			long date = Long.parseLong(parserManager.getValue(node,
					"TransactionDate"));
			// Every item that comes from the server is recorded as Purchased.
			PurchasedItem.State stte = PurchasedItem.State.Purchased;
			String email = parserManager.getValue(node, "Email");
			String purchaseToken = parserManager
					.getValue(node, "PurchaseToken");

			PurchasedItem item = new PurchasedItem(itmType, orderID, productID,
					date, stte, email, purchaseToken, "", false);
			return item;

		} catch (Exception e) {
			return null;
		}

	}

}

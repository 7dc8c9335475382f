/*
 * Part of the stand-in for the app's backup server (see StubServer): the store's product list and
 * purchase verification. A purchase is granted only for a purchase token that the app store
 * confirmed, which here means one a test registered through StubServer.acceptPurchaseToken;
 * every other purchase is refused, so nothing is granted unpaid.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.AccountApi.GB;
import static stubserver.AccountApi.str;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class StoreApi implements StubServer.Module {

    /** The server's product catalogue: store id, name, capacity, family plan members (0: none). */
    static final Object[][] PRODUCTS = {
            {"storage_200gb_monthly", "200 GB", 200 * GB, 0, "monthly"},
            {"storage_1tb_monthly", "1 TB", 1024 * GB, 0, "monthly"},
            {"family_2tb_monthly", "Family 2 TB", 2048 * GB, 6, "monthly"},
            {"storage_200gb_yearly", "200 GB", 200 * GB, 0, "yearly"},
            {"storage_1tb_yearly", "1 TB", 1024 * GB, 0, "yearly"},
            {"family_2tb_yearly", "Family 2 TB", 2048 * GB, 6, "yearly"},
    };

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("POST", "/api/v1/Billings/ListStoreProducts", c -> {
            c.user();
            List<Object> monthly = new ArrayList<>();
            List<Object> yearly = new ArrayList<>();
            for (int i = 0; i < PRODUCTS.length; i++) {
                Object[] p = PRODUCTS[i];
                long gb = (Long) p[2] / GB;
                int members = (Integer) p[3];
                String description = "• " + gb + " GB of storage\n• Automatic backup of photos, videos and files\n"
                        + (members > 0 ? "• Share with up to " + members + " people\n" : "• One account\n")
                        + "• Billed " + p[4];
                Map<String, Object> product = obj("description", description, "display_order", i % 3, "name", p[1],
                        "storeId", p[0], "type", p[4]);
                ("monthly".equals(p[4]) ? monthly : yearly).add(product);
            }
            return ok("Store products", "data", obj("Monthly", monthly, "Yearly", yearly));
        });
        s.route("POST", "/api/v1/billings/Purchase", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            String productId = str(body, "productID");
            String token = str(body, "purchaseToken");
            Object[] product = null;
            for (Object[] p : PRODUCTS) {
                if (p[0].equals(productId)) product = p;
            }
            String confirmed = token == null ? null : store.state.validPurchaseTokens.get(token);
            boolean used = false;
            for (Store.Purchase p : store.state.purchases) {
                if (p.purchaseToken.equals(token) && p.userId != user.id) used = true;
            }
            if (product == null || confirmed == null || !confirmed.equals(productId) || used) {
                return Reply.json(402, obj("success", false, "message", "Purchase could not be verified", "data", null));
            }
            Store.Purchase purchase = new Store.Purchase();
            purchase.id = store.nextId("purchase");
            purchase.userId = user.id;
            purchase.productId = productId;
            purchase.purchaseToken = token;
            purchase.originalTransactionId = str(body, "originalTransactionID");
            purchase.purchaseType = body.has("purchaseType") ? body.get("purchaseType").getAsInt() : 0;
            purchase.createdAt = Store.isoNow();
            store.state.purchases.add(purchase);
            user.productId = productId;
            user.purchaseToken = token;
            user.planId = indexOf(productId) + 1;
            user.planName = (String) product[1];
            user.totalCapacity = (Long) product[2];
            user.isFamilyPlan = (Integer) product[3] > 0;
            if (user.isFamilyPlan) FamilyApi.ownFamily(store, user, (Integer) product[3], (Long) product[2]);
            return obj("success", true, "message", "Purchase verified",
                    "data", obj("id", purchase.id, "userId", user.id, "productId", productId, "purchaseToken", token,
                            "originalTransactionId", purchase.originalTransactionId, "purchaseType", purchase.purchaseType,
                            "status", "active", "createdAt", purchase.createdAt, "updatedAt", purchase.createdAt));
        });
    }

    private static int indexOf(String productId) {
        for (int i = 0; i < PRODUCTS.length; i++) {
            if (PRODUCTS[i][0].equals(productId)) return i;
        }
        return -1;
    }
}

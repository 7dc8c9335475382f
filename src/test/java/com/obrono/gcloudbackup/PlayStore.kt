package com.obrono.gcloudbackup

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import com.android.billingclient.api.ProxyBillingActivity
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Test fake of the phone's Play Store billing service (the binder that Play Billing binds with
 * "com.android.vending.billing.InAppBillingService.BIND"), answering the calls Play Billing 8 makes
 * over its Bundle-based AIDL protocol. It offers [products] (the server's product list entries:
 * storeId, name, description, type) as monthly or yearly subscriptions at [formattedPrice] (the price
 * the store shows; the server holds none), and no purchase is ever made: the user owns nothing, and
 * leaves the purchase screen a billing flow opens ([cancelPurchase]).
 */
class PlayStore(private val products: List<JsonObject>, private val formattedPrice: String = "$1.99") : Binder() {

    /** Makes this the service that the application's billing bind reaches. */
    fun install() {
        val component = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        val packages = shadowOf(LaunchedApp.app.packageManager)
        packages.addServiceIfNotPresent(component)
        packages.addIntentFilterForService(component, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
        shadowOf(LaunchedApp.app).setComponentNameAndServiceForBindService(component, this)
    }

    /** The user backs out of Play's purchase screen that the app's billing flow opened: nothing is bought. */
    fun cancelPurchase() {
        val started = generateSequence { shadowOf(LaunchedApp.app).nextStartedActivity }
            .first { it.component?.className == ProxyBillingActivity::class.java.name }
        val proxy = Robolectric.buildActivity(ProxyBillingActivity::class.java, started).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(proxy, "onActivityResult",
            ClassParameter.from(Int::class.javaPrimitiveType, 100), ClassParameter.from(Int::class.javaPrimitiveType, Activity.RESULT_CANCELED),
            ClassParameter.from(Intent::class.java, Intent().putExtra("RESPONSE_CODE", USER_CANCELED)))
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface(DESCRIPTOR)
        data.readInt() // API version
        data.readString() // package name
        val answer: Any = when (code) {
            IS_BILLING_SUPPORTED, IS_BILLING_SUPPORTED_EXTRA_PARAMS -> OK
            GET_SKU_DETAILS_EXTRA_PARAMS -> {
                data.readString() // product type
                val asked = bundle(data).getStringArrayList("ITEM_ID_LIST").orEmpty()
                Bundle().apply {
                    putInt("RESPONSE_CODE", OK)
                    putStringArrayList("DETAILS_LIST", ArrayList(products.filter { it["storeId"].asString in asked }.map(::details)))
                }
            }
            GET_BUY_INTENT_EXTRA_PARAMS -> Bundle().apply { // Play's purchase screen, which the user will leave
                putInt("RESPONSE_CODE", OK)
                putParcelable("BUY_INTENT", PendingIntent.getActivity(LaunchedApp.app, 0,
                    Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE))
            }
            GET_PURCHASES, GET_PURCHASES_EXTRA_PARAMS -> Bundle().apply {
                putInt("RESPONSE_CODE", OK)
                putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf())
                putStringArrayList("INAPP_PURCHASE_DATA_LIST", arrayListOf())
                putStringArrayList("INAPP_DATA_SIGNATURE_LIST", arrayListOf())
            }
            else -> return false
        }
        reply!!.writeNoException()
        if (answer is Bundle) {
            reply.writeInt(1)
            answer.writeToParcel(reply, 0)
        } else {
            reply.writeInt(answer as Int)
        }
        return true
    }

    private fun bundle(data: Parcel): Bundle = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else Bundle()

    /** A server product as Play's product details JSON: one base plan of one pricing phase. */
    private fun details(product: JsonObject): String {
        val id = product["storeId"].asString
        val phase = JSONObject().put("formattedPrice", formattedPrice).put("priceCurrencyCode", "USD")
            .put("priceAmountMicros", formattedPrice.filter { it.isDigit() }.toLong() * 10_000)
            .put("billingPeriod", if (product["type"].asString == "yearly") "P1Y" else "P1M")
            .put("recurrenceMode", 1).put("billingCycleCount", 0)
        val offer = JSONObject().put("basePlanId", product["type"].asString).put("offerIdToken", "offer-$id")
            .put("pricingPhases", JSONArray().put(phase)).put("offerTags", JSONArray())
        return JSONObject().put("productId", id).put("type", "subs").put("title", product["name"].asString)
            .put("name", product["name"].asString).put("description", product["description"].asString)
            .put("packageName", LaunchedApp.app.packageName).put("skuDetailsToken", "details-$id")
            .put("subscriptionOfferDetails", JSONArray().put(offer)).toString()
    }

    private companion object {
        const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
        const val OK = 0
        const val USER_CANCELED = 1
        // transaction codes of the service's AIDL interface
        const val IS_BILLING_SUPPORTED = 1
        const val GET_PURCHASES = 4
        const val GET_BUY_INTENT_EXTRA_PARAMS = 8
        const val IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10
        const val GET_PURCHASES_EXTRA_PARAMS = 11
        const val GET_SKU_DETAILS_EXTRA_PARAMS = 901
    }
}

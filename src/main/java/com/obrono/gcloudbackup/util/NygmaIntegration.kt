package com.obrono.gcloudbackup.util

import android.content.Context
import android.util.Base64
import java.net.URLEncoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Helper object for generating SSO and prefill links
 */
object NygmaIntegration {

    
    private const val HMAC_ALGORITHM = "HmacSHA256"

    /**
     * Generate SSO link for existing users
     * 
     * @param context Android context for accessing secure storage
     * @param email User's email address
     * @return Complete SSO URL with signature and source/promo parameters
     */
    fun generateSSOLink(context: Context, email: String): String {
        // NO_WRAP omits the line breaks Base64 otherwise inserts every 76 characters.
        val emailBase64 = Base64.encodeToString(
            email.toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )
        
        // This is Unix time in seconds, not milliseconds. The same ts is both signed and sent, so
        // the receiver can recompute the signature from the link.
        val ts = System.currentTimeMillis() / 1000
        val message = "$emailBase64|$ts"
        val signature = generateHmacSignature(message, SecretManager.getSsoSecret(context))
        
        val ssoLink = "https://sso-portal.example/login?" +
                "sso=1&" +
                "email=${URLEncoder.encode(emailBase64, "UTF-8")}&" +
                "ts=$ts&" +
                "sig=$signature&" +
                "source=gcloud&" +
                "promo=GCLOUD2GB"
        
        return ssoLink
    }
    
    /**
     * Generate prefill link for new users to start registration
     * 
     * @param email User's email address (optional)
     * @return Complete prefill URL with source/promo parameters
     */
    fun generatePrefillLink(email: String? = null): String {
        val base = "https://sso-portal.example/login?prefill=1"
        
        // A null or blank email yields a link without an email parameter.
        return if (email != null && email.isNotBlank()) {
            val emailBase64 = Base64.encodeToString(
                email.toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            )
            "$base&email=$emailBase64&source=gcloud&signup=1&promo=GCLOUD2GB"
        } else {
            "$base&source=gcloud&signup=1&promo=GCLOUD2GB"
        }
    }
    
    /**
     * Get the base URL
     */
    fun getBaseUrl(): String {
        return "https://sso-portal.example"
    }
    
    /**
     * Generate HMAC-SHA256 signature
     * Signature is hex(HMAC_SHA256(secret, "<base64(email)>|<unix_ts>"))
     */
    private fun generateHmacSignature(data: String, secret: String): String {
        // The key bytes are the UTF-8 encoding of the secret.
        val secretKeySpec = SecretKeySpec(secret.toByteArray(Charsets.UTF_8), HMAC_ALGORITHM)
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        mac.init(secretKeySpec)
        val signatureBytes = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        
        // Convert to hex string
        return signatureBytes.joinToString("") { "%02x".format(it) }
    }
}

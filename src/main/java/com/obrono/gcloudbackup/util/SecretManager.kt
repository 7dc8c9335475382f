package com.obrono.gcloudbackup.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import timber.log.Timber
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Secure secret manager using APK signature-based encryption
 *
 * How it works:
 * 1. Each APK has unique signing certificate
 * 2. We derive encryption key from APK signature
 * 3. Secrets are encrypted with this key
 * 4. At runtime, key is auto-derived from installed APK
 * 5. Decrypted secrets cached in memory
 *
 * Security:
 * - No plaintext secrets in APK
 * - Key never stored (derived at runtime)
 * - Different key for debug vs release builds
 */
object SecretManager {

    // Encrypted secrets
    private const val ENCRYPTED_SSO_SECRET_DEBUG = "PmQJJs2/Sj6+lHTtsgTXXGgMMucn5/zqhhvWymkMR1K6CJeayeWyiUCj76759SX4AmYBi7edUAt5622xETbuaDtdhE54IRaF3Sh8JIY4h3/S++R2OGoc++mOWRh="
    private const val ENCRYPTED_SSO_SECRET_RELEASE = "jpXjwlc9JRP1pz5Y95c2hwBrc768byJF9qngOOlHsUq3KHOdDi5Fhl28ZnT2V84yCd+YZ3JyoXCGGj710d0h9VdthhqqS7x3hel8TlChm9jYKgyi1kBd28uo9NQ="

    // Cache decrypted values
    @Volatile
    private var cachedSsoSecret: String? = null

    /**
     * Get decrypted COS SSO secret
     * First call: derives key and decrypts
     * Subsequent calls: returns cached value
     */
    fun getSsoSecret(context: Context): String {
        //cache value
        return cachedSsoSecret ?: synchronized(this) {
            // Re-checked inside the lock so threads that waited do not decrypt again. Only a
            // successful decrypt is cached, so a fallback result is retried on the next call.
            cachedSsoSecret ?: try {

                val encrypted = ENCRYPTED_SSO_SECRET_RELEASE

                //load fallback if encrypted string not configured
                if (encrypted.startsWith("ENCRYPTED_VALUE_PLACEHOLDER")) {
                    // Return non-functional dummy value
                    Timber.w("SecretManager: Using fallback - encrypted secrets not configured")
                    // Returns the fallback as the value of the synchronized block and leaves the
                    // cache null.
                    return@synchronized "DUMMY_FALLBACK_NOT_REAL_SECRET_USE_SECRETMANAGER"
                }

                //decrypt string
                val secret = decrypt(encrypted, deriveKey(getAppSignatureHash(context)))
                cachedSsoSecret = secret
                secret
            } catch (e: Exception) {
                Timber.e(e, "SecretManager: Failed to decrypt SSO secret, using fallback")
                // Return dummy fallback instead of throwing
                "DUMMY_FALLBACK_NOT_REAL_SECRET_USE_SECRETMANAGER"
            }
        }
    }

    /**
     * Returns the SHA-256 hash of the APK signing certificate
     * @return 32-byte hash
     */
    private fun getAppSignatureHash(context: Context): ByteArray {
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_SIGNING_CERTIFICATES
        )

        val signingInfo = packageInfo.signingInfo
        // Only the first current signer is hashed. A different signing key gives a different
        // derived key, so decryption then fails and the fallback is returned.
        val signing = signingInfo?.apkContentsSigners?.firstOrNull()

        signing?.let {
            return MessageDigest.getInstance("SHA-256").digest(signing.toByteArray())
        }

        throw SecurityException("Unable to get app signature")
    }

    /**
     * Derive AES-GCM key from APK signature using PBKDF2
     * This adds computational cost to key derivation, making brute-force harder
     */
    private fun deriveKey(signature: ByteArray): SecretKey {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // The password is the 64-character lowercase hex of the 32-byte hash, not the raw bytes.
        // Encryption and decryption must derive the key identically.
        val spec = PBEKeySpec(
            toHexString(signature).toCharArray(),
            SALT,
            PBKDF2_ITERATIONS,
            KEY_SIZE
        )
        // KEY_SIZE 256 bits yields a 32-byte key, so the cipher runs as AES-256.
        val secretBits = factory.generateSecret(spec).encoded
        return SecretKeySpec(secretBits, KEY_ALGORITHM)
    }

    /**
     * Decrypt base64-encoded ciphertext using AES-256-GCM
     */
    private fun decrypt(encryptedBase64: String, key: SecretKey): String {
        val combined = Base64.decode(encryptedBase64, Base64.NO_WRAP)

        // The layout is a 12-byte IV followed by the ciphertext with its 16-byte GCM tag appended.
        require(combined.size > GCM_IV_LENGTH) { "Encrypted data too short" }

        val iv = combined.copyOfRange(0, GCM_IV_LENGTH)
        val ciphertext = combined.copyOfRange(GCM_IV_LENGTH, combined.size)

        val cipher = Cipher.getInstance(ALGORITHM)
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
        cipher.init(Cipher.DECRYPT_MODE, key, spec)

        // doFinal checks the tag, so a wrong key or altered data throws here instead of returning
        // garbage.
        val plaintext = cipher.doFinal(ciphertext)

        return String(plaintext, Charsets.UTF_8)
    }

    /**
     * Get APK signature SHA-256 hash for debugging
     * Prints in console, shows debug & release build hash
     * Call this to get hash for secret encryption setup
     */
    fun logSignatureHash(context: Context) {
        try {
            val signatureHash = toHexString(getAppSignatureHash(context))
            Timber.d("=================================================")
            Timber.d("APP SIGNATURE HASH (for secret encryption setup):")
            Timber.d(signatureHash)
            Timber.d("=================================================")
        } catch (e: Exception) {
            Timber.e(e, "Failed to get app signature hash")
        }
    }

    /**
     * Utility to generate encrypted secret
     * Configure ENCRYPTED_SSO_SECRET_* with output
     */
    fun generateEncryptedSecret(context: Context, plaintext: String): String {
        return encrypt(plaintext, deriveKey(getAppSignatureHash(context)))
    }

    /**
     * Encrypt plaintext using AES-256-GCM - used by generateEncryptedSecret
     */
    private fun encrypt(plaintext: String, key: SecretKey): String {
        val cipher = Cipher.getInstance(ALGORITHM)
        // The cipher picks a fresh random IV on init, so the same plaintext encrypts differently
        // on each call.
        cipher.init(Cipher.ENCRYPT_MODE, key)

        val iv = cipher.iv
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))

        // Combine IV + ciphertext
        val combined = ByteArray(iv.size + ciphertext.size)
        System.arraycopy(iv, 0, combined, 0, iv.size)
        System.arraycopy(ciphertext, 0, combined, iv.size, ciphertext.size)

        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    /**
     * Clear cached secrets
     */
    fun clearCache() {
        // The next getSsoSecret call derives the key and decrypts again.
        cachedSsoSecret = null
    }

    private fun toHexString(bytes: ByteArray): String {
        // Each byte becomes two hex digits, for example 10 gives "0a" and -1 gives "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }

    //@formatter:off
    private const val ALGORITHM = "AES/GCM/NoPadding" // AES-256-GCM mode
    private const val KEY_ALGORITHM = "AES" // AES algorithm for key
    private const val GCM_IV_LENGTH = 12 // 12 bytes for GCM IV
    private const val GCM_TAG_LENGTH = 128 // bits
    private const val PBKDF2_ITERATIONS = 10000 // 10k iterations for key derivation
    private val SALT = "SALT_PLACEHOLDER".toByteArray() // Static salt (for deterministic derivation)
    private const val KEY_SIZE = 256 // 256-bit key
    //@formatter:on
}

package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import android.database.Cursor
import com.obrono.gcloudbackup.domain.usecase.CheckDataChangedUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.LinkedHashMap
import java.util.regex.Pattern
import javax.inject.Inject

class ContactScanner @Inject constructor(
    @ApplicationContext context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val checkDataChangedUseCase: CheckDataChangedUseCase
) : BaseFileMediaScanner(context, "contacts", "contacts") {

    companion object {
        private const val CUSTOM_MIME_TYPE = "vnd.com.genie9.gcloudbackup.syncid"
    }
    
    private var SKIP_PHOTOS_FOR_PERFORMANCE = false
    private var contactsCursor: Cursor? = null
    private val excludedAccounts = arrayOf(
        "com.facebook.auth.login", "com.hotmail.Z7.eas", "com.whatsapp",
        "com.twitter.android.auth.login", "com.sonyericsson.facebook.account", "com.viber.voip.account",
        "com.skype.contacts.sync", "com.dropbox.android.account", "com.yahoo.mobile.client.share.sync",
        "com.voxer.account", "com.linkedin.android", "com.sgiggle.production.account",
        "org.mots.haxsync.account"
    )
    /**
     * Case-insensitive, so a vCard header written in lowercase, such as "begin:vcard", still
     * matches.
     */
    private val beginVcardPattern = Pattern.compile("BEGIN:VCARD", Pattern.CASE_INSENSITIVE)
    private val googleAccountType = "com.google"
    
    private val USE_PHOTO_CACHE = true
    private val PHOTO_CACHE_SIZE = 100
    
    // Access-ordered LRU cache of contact photos, capped at PHOTO_CACHE_SIZE entries
    private val photoCache = object : LinkedHashMap<String, ByteArray>(PHOTO_CACHE_SIZE, 0.75f, true) {
        // Runs after every put. Because the map is access-ordered, the entry dropped is the one
        // least recently read or written. Adding a 101st photo evicts one, so the cache never
        // holds more than 100.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray>?): Boolean {
            return size > PHOTO_CACHE_SIZE
        }
    }

    // Configuration
    private val BATCH_SIZE = 20
    private val USE_BULK_SYNC_ID_GENERATION = true
    private val USE_PARALLEL_PHOTO_PROCESSING = true
    private val PHOTO_PROCESSING_CHUNK_SIZE = 50

    // Smart photo harvesting configuration
    private val USE_SMART_PHOTO_PROCESSING = true
    private val MIN_PHOTO_SIZE_BYTES = 100
    /**
     * 512 * 1024 = 524288 bytes.
     */
    private val MAX_PHOTO_SIZE_BYTES = 512 * 1024 // 512KB
    private val MAX_PHOTOS_PER_CONTACT = 1

    private val USE_STREAMING_VCF_GENERATION = true
    private val STREAMING_CHUNK_SIZE = 2000
}

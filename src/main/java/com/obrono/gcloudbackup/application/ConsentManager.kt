package com.obrono.gcloudbackup.application

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * ConsentManager - Centralized GDPR consent management for AdMob (UMP SDK)
 *
 * Handles Google User Messaging Platform (UMP) based consent:
 * - Requests consent information and shows the consent form if consent is required
 * - Re-loads the consent form after it has been dismissed
 * - Provides methods to show consent form and privacy options form
 * - Tracks consent status for ad personalization
 * - Checks Meta Additional Consent (TCF v2, provider 89) for users where GDPR applies
 */
@Singleton
class ConsentManager @Inject constructor() {

    /**
     * Every update goes through copy(), so fields not named in a given update keep their last
     * values.
     */
    private val _consentState = MutableStateFlow(ConsentState())
    val consentState: StateFlow<ConsentState> = _consentState.asStateFlow()

    private lateinit var consentInformation: ConsentInformation
    private var consentForm: ConsentForm? = null
    private var isInitialized = false

    /**
     * Initializes the consent manager and requests consent information.
     * If consent is required, shows the consent form.
     *
     * @param activity The current activity (required for showing consent form)
     * @param onConsentGathered Callback invoked when consent process is complete
     */
    fun initialize(activity: Activity, onConsentGathered: () -> Unit) {
        Timber.d("ConsentManager: Initializing UMP consent management (isInitialized=$isInitialized)")

        // Reassigned on every call, so the lateinit property is set before any callback below
        // reads it.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        
        // Log current consent status for debugging
        Timber.d("ConsentManager: Current consent status before update: ${consentInformation.consentStatus}, canRequestAds: ${consentInformation.canRequestAds()}")
        
        // Check if already initialized and can request ads - avoid re-initialization
        if (isInitialized && consentInformation.canRequestAds()) {
            Timber.d("ConsentManager: Already initialized and can request ads, skipping re-initialization")
            _consentState.value = _consentState.value.copy(
                canRequestAds = true,
                consentStatus = consentInformation.consentStatus,
                privacyOptionsRequired = consentInformation.privacyOptionsRequirementStatus ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            )
            onConsentGathered()
            return
        }

        // Every consent request marks the user as not under the age of consent.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Cleared in both the success and the error callback, so isLoading does not stay true
        // after a response.
        _consentState.value = _consentState.value.copy(isLoading = true)

        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // Consent info update successful
                isInitialized = true
                Timber.d("ConsentManager: Consent info updated successfully - status: ${consentInformation.consentStatus}, canRequestAds: ${consentInformation.canRequestAds()}")

                _consentState.value = _consentState.value.copy(
                    isLoading = false,
                    consentStatus = consentInformation.consentStatus,
                    privacyOptionsRequired = consentInformation.privacyOptionsRequirementStatus ==
                        ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                )

                // Check if we can already request ads - skip form if already obtained
                if (consentInformation.canRequestAds()) {
                    Timber.d("ConsentManager: Can request ads - consent already gathered or not required")
                    _consentState.value = _consentState.value.copy(canRequestAds = true)
                    onConsentGathered()
                } else if (consentInformation.isConsentFormAvailable) {
                    Timber.d("ConsentManager: Consent form available - loading form")
                    // Load and potentially show consent form
                    loadConsentForm(activity, onConsentGathered)
                } else {
                    Timber.d("ConsentManager: Consent form not available")
                    _consentState.value = _consentState.value.copy(
                        isConsentFormAvailable = false
                    )
                    if (!consentInformation.canRequestAds()) {
                        Timber.w("ConsentManager: Cannot request ads and no consent form available")
                        // Fallback: Use non-personalized ads (don't block app initialization)
                        configureNonPersonalizedAds()
                        onConsentGathered()
                    }
                }
            },
            { error: FormError ->
                // Consent info update failed - still try to proceed safely
                Timber.e("ConsentManager: Error updating consent info: ${error.message}")
                // The error message is kept in state while the flow still completes through one of
                // the two branches below.
                _consentState.value = _consentState.value.copy(
                    isLoading = false,
                    error = error.message
                )
                if (consentInformation.canRequestAds()) {
                    Timber.d("ConsentManager: Error occurred but can still request ads")
                    _consentState.value = _consentState.value.copy(canRequestAds = true)
                    onConsentGathered()
                } else {
                    // No consent - use non-personalized ads as fallback
                    Timber.d("ConsentManager: Configuring non-personalized ads as fallback")
                    configureNonPersonalizedAds()
                    onConsentGathered()
                }
            }
        )
    }

    /**
     * Loads the consent form for display when needed.
     */
    private fun loadConsentForm(activity: Activity, onConsentGathered: () -> Unit) {
        UserMessagingPlatform.loadConsentForm(
            activity,
            { form: ConsentForm ->
                consentForm = form
                // Set before branching, so the flag is true even when the form is not shown.
                _consentState.value = _consentState.value.copy(isConsentFormAvailable = true)

                // If consent is required, show the form
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    showConsentForm(activity, onConsentGathered)
                } else if (consentInformation.canRequestAds()) {
                    // Already has consent
                    _consentState.value = _consentState.value.copy(canRequestAds = true)
                    onConsentGathered()
                }
            },
            { error: FormError ->
                Timber.e("ConsentManager: Error loading consent form: ${error.message}")
                _consentState.value = _consentState.value.copy(
                    isConsentFormAvailable = false,
                    error = error.message
                )
                // Fallback: Use non-personalized ads (don't block app initialization)
                configureNonPersonalizedAds()
                onConsentGathered()
            }
        )
    }

    /**
     * Shows the consent form to the user.
     * If the form is not loaded yet, it is loaded first.
     *
     * @param activity The current activity
     * @param onConsentGathered Callback invoked when the form is dismissed
     */
    fun showConsentForm(activity: Activity, onConsentGathered: () -> Unit) {
        // Copied to a local so the null check smart-casts. The mutable property can be replaced by
        // the reload below.
        val form = consentForm
        if (form == null) {
            Timber.w("ConsentManager: Consent form not loaded yet")
            // Try to load the form first
            loadConsentForm(activity, onConsentGathered)
            return
        }

        Timber.d("ConsentManager: Showing consent form")
        // onConsentGathered is called exactly once in this callback, with or without a form error.
        form.show(activity) { formError: FormError? ->
            if (formError != null) {
                Timber.e("ConsentManager: Error showing consent form: ${formError.message}")
                _consentState.value = _consentState.value.copy(error = formError.message)
            } else {
                Timber.d("ConsentManager: Consent form dismissed")
                // Update state after form is dismissed
                _consentState.value = _consentState.value.copy(
                    canRequestAds = consentInformation.canRequestAds(),
                    consentStatus = consentInformation.consentStatus
                )
            }

            // Check if we can now request ads after form dismissed
            if (consentInformation.canRequestAds()) {
                Timber.d("ConsentManager: Can request ads after form dismissal")
                _consentState.value = _consentState.value.copy(canRequestAds = true)
                onConsentGathered()
            } else {
                // User declined or error occurred - use non-personalized ads
                Timber.d("ConsentManager: Cannot request ads after form - using non-personalized ads")
                configureNonPersonalizedAds()
                onConsentGathered()
            }

            // Re-load the form so it is ready to show when needed again
            if (formError == null) loadConsentForm(activity) { }
        }
    }

    /**
     * Shows the privacy options form for users who want to change their consent.
     * This is used when privacy options are required.
     * The state is updated based on the user's new consent selections.
     *
     * @param activity The current activity
     */
    fun showPrivacyOptions(activity: Activity) {
        // Reads the cached state, which stays false until a consent info update or a privacy form
        // dismissal has set it. Before that, no form is shown.
        if (_consentState.value.privacyOptionsRequired) {
            Timber.d("ConsentManager: Showing privacy options form")
            UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                { formError: FormError? ->
                    if (formError != null) {
                        Timber.e("ConsentManager: Error showing privacy options form: ${formError.message}")
                        _consentState.value = _consentState.value.copy(error = formError.message)
                    } else {
                        Timber.d("ConsentManager: Privacy options form dismissed, updating state")
                        // Update state after form is dismissed to reflect user's new choices
                        val canRequestAds = consentInformation.canRequestAds()
                        _consentState.value = _consentState.value.copy(
                            canRequestAds = canRequestAds,
                            consentStatus = consentInformation.consentStatus,
                            privacyOptionsRequired = consentInformation.privacyOptionsRequirementStatus ==
                                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                        )
                        Timber.d("ConsentManager: Privacy options updated - canRequestAds: ${consentInformation.canRequestAds()}")
                    }
                }
            )
        } else {
            Timber.d("ConsentManager: Privacy options not required for this user")
        }
    }

    /**
     * Checks if we can request ads based on consent status.
     */
    fun canRequestAds(): Boolean {
        // Before initialize has assigned consentInformation, this returns false instead of
        // throwing on the lateinit property.
        return if (::consentInformation.isInitialized) consentInformation.canRequestAds() else false
    }

    /**
     * Whether the user has consented to Meta data processing.
     *
     * Requires that ads can be requested, and additionally, for users where GDPR
     * applies, that the TCF Additional Consent string grants Meta (provider 89).
     */
    fun isMetaTrackingAllowed(context: Context): Boolean {
        // Both conditions must hold. A false canRequestAds() denies provider 89 without reading
        // preferences.
        if (!canRequestAds()) return false
        return hasMetaAdditionalConsent(context)
    }

    /**
     * Determines whether the user has consented to Meta under TCF v2 Additional Consent.
     *
     * Decision logic:
     * - If GDPR does NOT apply to this user -> defer to [canRequestAds].
     * - If GDPR applies -> require the Additional Consent string to list Meta
     *   (ATP provider 89). Missing or not granted -> deny Meta.
     */
    private fun hasMetaAdditionalConsent(context: Context): Boolean {
        return try {
            // The TCF keys are read from the app's default SharedPreferences file, which is named
            // "<packageName>_preferences".
            val prefs = context.getSharedPreferences(
                "${context.packageName}_preferences",
                Context.MODE_PRIVATE
            )
            // A missing key reads as 0 and is treated as GDPR not applying. A value stored as a
            // non-int makes getInt throw, which the catch below turns into false.
            val gdprApplies = prefs.getInt(TCF_GDPR_APPLIES_KEY, 0) == 1

            if (!gdprApplies) {
                Timber.d("ConsentManager: GDPR does not apply, deferring to canRequestAds()")
                // True only means "no extra condition here". The caller has already required
                // canRequestAds().
                true
            } else {
                val additionalConsent = prefs.getString(TCF_ADDITIONAL_CONSENT_KEY, null)
                if (additionalConsent.isNullOrEmpty()) {
                    Timber.w("ConsentManager: GDPR applies but no Additional Consent string, denying Meta")
                    false
                } else {
                    // Additional Consent format: "<MajorVersion>~<Provider IDs dot-separated>~..."
                    val providerList = additionalConsent.substringAfter('~', "").substringBefore('~')
                    // Ids are compared as whole dot-separated tokens, so "189" or "890" does not
                    // count as META_AC_PROVIDER_ID.
                    val allowed = providerList.split('.').contains(META_AC_PROVIDER_ID)
                    Timber.d("ConsentManager: Additional Consent for Meta (provider $META_AC_PROVIDER_ID) = $allowed")
                    allowed
                }
            }
        } catch (e: Exception) {
            // Any failure while reading preferences denies provider 89 rather than allowing it.
            Timber.e(e, "ConsentManager: could not read Additional Consent, denying Meta")
            false
        }
    }

    /**
     * Checks if privacy options entry point should be shown.
     */
    fun shouldShowPrivacyOptions(): Boolean {
        return _consentState.value.privacyOptionsRequired
    }

    /**
     * Configures AdMob for non-personalized ads when consent is not available.
     */
    private fun configureNonPersonalizedAds() {
        Timber.d("ConsentManager: Configuring non-personalized ads")
        
        // Tag requests as not child-directed
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
            .build()
        
        MobileAds.setRequestConfiguration(requestConfiguration)
        
        // Reflect whether UMP allows ad requests
        _consentState.value = _consentState.value.copy(canRequestAds = canRequestAds())
    }

    /**
     * Creates a default AdRequest.
     *
     * @return a new AdRequest
     */
    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Initializes the Mobile Ads SDK with consent-aware configuration.
     * Should be called after consent is gathered.
     *
     * @param context The application context
     */
    fun initializeAdMobWithConsent(context: Context) {
        // Checks UMP's own canRequestAds(), not the state flag. After the non-personalized
        // fallback, this returns false and the SDK is not initialized here.
        if (canRequestAds()) {
            Timber.d("ConsentManager: Initializing AdMob with consent")
            MobileAds.initialize(context) { initializationStatus ->
                Timber.d("ConsentManager: AdMob initialized with status: $initializationStatus")
            }
        } else {
            Timber.w("ConsentManager: Cannot initialize AdMob - consent not gathered")
        }
    }

    /**
     * Suspend function to wait for consent to be gathered.
     * Useful for sequential initialization flows.
     */
    suspend fun awaitConsent(activity: Activity): Boolean = suspendCancellableCoroutine { continuation ->
        initialize(activity) {
            // Resumes with UMP's canRequestAds(), so a completion that went through the
            // non-personalized fallback yields false. Every branch of initialize that reaches
            // onConsentGathered calls it once per call.
            continuation.resume(canRequestAds())
        }
    }

    /**
     * Currently does nothing.
     */
    fun resetConsentForTesting(context: Context) {
    }

    /**
     * Key names follow the IAB TCF v2 SharedPreferences convention that UMP writes to.
     */
    private companion object {
        /**
         * TCF v2 "GDPR applies" flag key in SharedPreferences.
         */
        const val TCF_GDPR_APPLIES_KEY = "IABTCF_gdprApplies"

        /**
         * TCF v2 Additional Consent string key in SharedPreferences.
         */
        const val TCF_ADDITIONAL_CONSENT_KEY = "IABTCF_AddtlConsent"

        /**
         * ATP (Ad Tech Provider) ID for Meta in the Additional Consent provider list.
         */
        const val META_AC_PROVIDER_ID = "89"
    }

    /**
     * consentStatus holds a ConsentInformation.ConsentStatus constant and starts at UNKNOWN until
     * the first successful update. error is never cleared by the shown updates once set.
     */
    data class ConsentState(
        val canRequestAds: Boolean = false,
        val isConsentFormAvailable: Boolean = false,
        val consentStatus: Int = ConsentInformation.ConsentStatus.UNKNOWN,
        val privacyOptionsRequired: Boolean = false,
        val isLoading: Boolean = false,
        val error: String? = null
    )
}

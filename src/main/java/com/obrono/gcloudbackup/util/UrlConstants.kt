package com.obrono.gcloudbackup.util

/**
 * Constants for external URLs used throughout the application
 */
object UrlConstants {
    
    // Social Media URLs
    const val INSTAGRAM_URL = "https://www.instagram.com/exampleapp"
    /**
     * This is the same profile as INSTAGRAM_URL plus a share query parameter. Use the plain one
     * wherever no query string is wanted.
     */
    const val INSTAGRAM_FULL_URL = "https://www.instagram.com/exampleapp/?igsh=IGSH_PLACEHOLDER"
    
    // Support and Help URLs
    const val HELP_CENTER = "https://www.links.example/help"
    const val FEEDBACK = "https://www.links.example/contactus"
    const val EXCLUSIVE_OFFERS = "https://www.links.example/exclusiveoffers"
    
    // Legal URLs
    const val PRIVACY_POLICY = "https://www.vendor.example/app/privacy-policy/"
    const val TERMS_OF_SERVICE = "https://www.links.example/terms"
    
    // App Store URLs
    const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.obrono.gcloudbackup"
    
    // Social Sharing URLs
    const val FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u="
}

/*
 * Merges a backend StoreProduct with Google Play ProductDetails into one display model. It derives
 * the price, currency symbol, introductory offer, discount percentage and a feature list from the
 * description text. create reads only the first subscription offer's pricing phases and returns
 * null when no formatted price can be found. It then calls the two private helpers to fill the
 * derived fields. The extensions check a list for completeness and copy the derived fields back
 * into a StoreProduct.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.android.billingclient.api.ProductDetails
import timber.log.Timber

/**
 * Complete product info combining API and Google Play data
 */
data class CompleteProduct(
    val id: String,
    val title: String,
    val description: String,
    val type: String,
    val displayOrder: Int = Int.MAX_VALUE,
    val features: List<String>,
    
    // Original API and Play data
    val apiData: StoreProduct,
    val billingData: ProductDetails,
    
    // Pricing info
    val formattedPrice: String,
    val rawPriceAmountMicros: Long,
    val currencyCode: String,
    val currencySymbol: String,
    
    // Promotional info
    val hasIntroductoryOffer: Boolean = false,
    val introductoryPrice: String? = null,
    val regularPrice: String? = null,
    val introductoryPeriod: String? = null,
    val discountPercentage: Int = 0,
    
    // UI state
    val isPopular: Boolean = false,
    val isBestValue: Boolean = false,
    
    // Status
    val isComplete: Boolean = formattedPrice.isNotEmpty()
) {
    companion object {
        /**
         * Creates CompleteProduct from API and Play data
         */
        fun create(
            apiProduct: StoreProduct,
            billingProduct: ProductDetails
        ): CompleteProduct? {
            // Extract pricing information
            val offerDetails = billingProduct.subscriptionOfferDetails?.firstOrNull() ?: return null
            val pricingPhases = offerDetails.pricingPhases?.pricingPhaseList
            val firstPhase = pricingPhases?.firstOrNull()
            // A second phase, when present, is treated as the regular price that follows an
            // introductory first phase.
            val secondPhase = pricingPhases?.getOrNull(1)
            
            // The first phase's price wins; the second is used only if the first is missing. If
            // neither exists, the string is empty and create returns null.
            val formattedPrice = firstPhase?.formattedPrice ?: secondPhase?.formattedPrice ?: ""
            if (formattedPrice.isEmpty()) return null // Must have basic price info
            
            // Amount and currency come only from the first phase. If the price above came from the
            // second phase, these stay at 0 and an empty string.
            val rawPriceAmountMicros = firstPhase?.priceAmountMicros ?: 0L
            val currencyCode = firstPhase?.priceCurrencyCode ?: ""
            // Six codes map to symbols; any other code is kept as the symbol itself, so "CHF"
            // stays "CHF" and an empty code stays empty.
            val currencySymbol = when (currencyCode.uppercase()) {
                "USD" -> "$"
                "EUR" -> "€"
                "GBP" -> "£"
                "JPY" -> "¥"
                "CAD" -> "C$"
                "AUD" -> "A$"
                else -> currencyCode
            }
            
            // Check for introductory pricing: first phase price differs from the following one
            val introductoryPrice = firstPhase?.formattedPrice
            // With a single phase, the regular price falls back to the introductory one, so the
            // two are equal and no offer is detected.
            val regularPrice = secondPhase?.formattedPrice ?: introductoryPrice
            // The offer is detected by comparing formatted strings, not micro amounts.
            val hasIntroductoryOffer = introductoryPrice != null && regularPrice != null &&
                introductoryPrice != regularPrice
            
            // Calculate discount percentage if applicable
            val discountPercentage = if (hasIntroductoryOffer && regularPrice != null) {
                // For "$9.99" and "$4.99", the prices parse to 9.99 and 4.99, giving (5.00 / 9.99
                // * 100) = 50.05, which is truncated to 50.
                calculateDiscountPercentage(regularPrice, introductoryPrice ?: "")
            } else 0
            
            // Parse features (minimal fallback)
            val description = if (apiProduct.description.isNotBlank()) {
                // A non-blank API description takes precedence over the Play description.
                apiProduct.description
            } else {
                // Minimal fallback to Google Play description
                billingProduct.description!!
            }
            
            val features = parseProductFeatures(description, apiProduct.type == "monthly")
            
            // The id is taken from the Play productId, not from the API product.
            return CompleteProduct(
                id = billingProduct.productId,
                title = apiProduct.title,
                description = description,
                type = apiProduct.type,
                displayOrder = apiProduct.displayOrder,
                features = features,
                
                apiData = apiProduct,
                billingData = billingProduct,
                
                formattedPrice = formattedPrice,
                rawPriceAmountMicros = rawPriceAmountMicros,
                currencyCode = currencyCode,
                currencySymbol = currencySymbol,
                
                hasIntroductoryOffer = hasIntroductoryOffer,
                introductoryPrice = introductoryPrice,
                regularPrice = regularPrice,
                introductoryPeriod = firstPhase?.billingPeriod,
                discountPercentage = discountPercentage,
                
                isPopular = apiProduct.isPopular, // From API
                isBestValue = apiProduct.isBestValue // From API
            )
        }
        
        /**
         * Calculate discount percentage between regular and discounted prices
         */
        private fun calculateDiscountPercentage(regularPriceStr: String, discountedPriceStr: String): Int {
            // Any exception during parsing yields 0 instead of failing create.
            return try {
                // Every character except digits and dots is stripped, so "$9.99" becomes "9.99".
                // Text that still cannot be parsed counts as 0.0.
                val regularPrice = regularPriceStr.replace("[^0-9.]".toRegex(), "").toDoubleOrNull() ?: 0.0
                val discountedPrice = discountedPriceStr.replace("[^0-9.]".toRegex(), "").toDoubleOrNull() ?: 0.0
                
                // A zero price, or an introductory price that is not lower, gives 0. Otherwise the
                // percentage is truncated toward zero by toInt.
                if (regularPrice > 0 && discountedPrice > 0 && regularPrice > discountedPrice) {
                    ((regularPrice - discountedPrice) / regularPrice * 100).toInt()
                } else 0
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Parse product features from description text
         */
        private fun parseProductFeatures(description: String, isMonthly: Boolean): List<String> {
            Timber.d("DEBUG_FEATURES: parseProductFeatures called with description: '$description'")
            
            // A blank description returns an empty list before any regex work.
            if (description.isBlank()) {
                Timber.d("DEBUG_FEATURES: Description is blank, returning empty list")
                return emptyList()
            }
            
            // Normalize line breaks (convert \r\n to \n, handle standalone \r)
            val normalizedDescription = description
                .replace("\r\n", "\n")
                .replace("\r", "\n")
            
            // Insertion order is kept, so features appear in the order they occur in the text.
            val features = mutableListOf<String>()
            
            // Bullet point patterns
            val bulletPatterns = listOf(
                "\u25aa\ufe0f\\s*([^\u25aa\ufe0f\\n]+)", // ▪️ Text
                "\u2022\\s*([^\u2022\\n]+)",             // • Text
                "^[-*]\\s+(.+)"                          // - Text, * Text (with whitespace)
            )
            
            // The patterns are tried in order: square bullet, round bullet, then dash or star.
            // Only the first pattern that yields at least one feature is used.
            for (pattern in bulletPatterns) {
                // MULTILINE lets the caret in the dash/star pattern match at each line start, not
                // only at the start of the text.
                val regex = pattern.toRegex(RegexOption.MULTILINE)
                val matches = regex.findAll(normalizedDescription)
                for (match in matches) {
                    // Group 1 holds the text after the bullet. Entries of two characters or fewer
                    // are dropped, as are repeats.
                    val featureText = match.groupValues[1].trim()
                    if (featureText.length > 2) {
                        if (!features.contains(featureText)) {
                            features.add(featureText)
                        }
                    }
                }
                // If we found features with this pattern, stop trying other bullet points
                if (features.isNotEmpty()) {
                    break
                }
            }
            
            // If no bullet points found, try line-break parsing (newline separated)
            if (features.isEmpty()) {
                // When no bullet matches, each trimmed line longer than two characters becomes a
                // feature. For example, "Pro sync\nOK\n" yields only "Pro sync".
                val lines = normalizedDescription.split('\n')
                    .map { it.trim() }
                    .filter { it.length > 2 }
                
                for (line in lines) {
                    if (!features.contains(line)) {
                        features.add(line)
                    }
                }
            }
            
            // Duplicates are already excluded on insertion; take(4) caps the result at the first
            // four features.
            val finalFeatures = features.distinct().take(4) // Max 4 features, no duplicates
            Timber.d("DEBUG_FEATURES: Parsed ${finalFeatures.size} features: $finalFeatures")
            return finalFeatures
        }
        
    }
}

/**
 * True only when every product has a price. An empty list returns true, because all holds
 * vacuously. isComplete is checked alongside the price because it can be set independently in the
 * constructor.
 */
fun List<CompleteProduct>.areComplete(): Boolean {
    return all { product ->
        product.isComplete && product.formattedPrice.isNotEmpty()
    }
}

/**
 * Produces a copy of the API product with the Play-derived fields applied. discountPercentage is
 * null when there is no introductory offer, and every field not listed keeps its API value.
 */
fun CompleteProduct.toStoreProduct(): StoreProduct {
    return apiData.copy(
        price = formattedPrice,
        discountPercentage = if (hasIntroductoryOffer) discountPercentage else null,
        introductoryPrice = introductoryPrice,
        introductoryPeriod = introductoryPeriod,
        features = features,
        description = description,
        regularPrice = regularPrice,
        hasDiscount = hasIntroductoryOffer
    )
}

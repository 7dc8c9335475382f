package com.obrono.gcloudbackup.data.remote.dto

/**
 * An empty list counts as complete; every product also needs a non-empty formatted price.
 */
fun List<CompleteProduct>.areComplete(): Boolean {
    return all { product ->
        product.isComplete() && product.formattedPrice.isNotEmpty()
    }
}

/**
 * The discount is null without an introductory offer; fields not listed keep their apiData values.
 */
fun CompleteProduct.toStoreProduct(): StoreProduct {
    return apiData.copy(
        basePrice = formattedPrice,
        introductoryDiscountPercentage = if (hasIntroductoryOffer) discountPercentage else null,
        subscriptionTrial = introductoryPrice,
        subscriptionBillingPeriod = introductoryPeriod,
        productFeatures = features,
        description = description,
        monthlyPrice = regularPrice,
        introductoryOffer = hasIntroductoryOffer
    )
}

package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Kotlin's checked cast takes a composable lambda for a 2-argument function; Function3 casts go
 * through this unchecked one. A receiver lambda is the compiler's composable lambda as it is: wrapped
 * once more (composableLambdaInstance), the outer one's call cast it to a Function3 and failed the
 * same way.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.uncheckedLambda(): T = this as T

// Shared composable lambda instances used by the update-ready snackbar.
object `ComposableSingletons$UpdateReadySnackbarKt` {

    /**
     * The first argument is the Compose group key, so each key must stay unique and unchanged.
     * Passing false leaves the lambda untracked, so one shared instance is reused.
     */
    internal val updateIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(602900741, false, updateReadyIconContent) as Function2<Composer, Int, Unit>

    /**
     * This one takes a RowScope receiver, so it only fits a slot that supplies a row scope.
     */
    internal val restartLabel: Function3<RowScope, Composer, Int, Unit> =
        updateReadyRestartLabelContent.uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()

    internal val titleText: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-522030848, false, updateReadyTitleContent) as Function2<Composer, Int, Unit>

    internal val messageText: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1537661182, false, updateReadyMessageContent) as Function2<Composer, Int, Unit>

    internal val dismissIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1328050981, false, updateReadyDismissIconContent) as Function2<Composer, Int, Unit>
}

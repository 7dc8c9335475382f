/*
 * Holds twenty-three composable lambdas as fields of one object, each built by
 * composableLambdaInstance around a singleton ComposableSingletonsContactDetailScreen object that
 * supplies its body. The object is initialized once on first access, so every read of a field
 * returns the same instance, and Compose can treat a lambda argument as unchanged between
 * recompositions. The fields come in three slot shapes: seven with no receiver, two with a
 * RowScope receiver and fourteen with a LazyItemScope receiver. Field numbers and body-object
 * numbers do not match, for example lambda_2 wraps ComposableSingletonsContactDetailScreen12 and
 * lambda_10 wraps ComposableSingletonsContactDetailScreen2, so find the body by the constructor
 * argument and not by the suffix.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Shared non-capturing composable lambdas of the contact detail screen,
 * each registered under a fixed key so they are created only once.
 */
internal object ComposableSingletonsContactDetailScreen {
    /**
     * The first argument is the group key Compose uses for this lambda, so every field here keeps
     * its own distinct key. false marks the lambda as untracked, so it is not set up to take new
     * captured values, which fits a body that captures nothing. The cast narrows the returned
     * ComposableLambda to the function type that callers pass it as.
     */
    internal val lambda_1: @Composable () -> Unit =
        composableLambdaInstance(-697732305, false, ComposableSingletonsContactDetailScreen1)
            as @Composable () -> Unit

    internal val lambda_2: @Composable () -> Unit =
        composableLambdaInstance(1849903787, false, ComposableSingletonsContactDetailScreen12)
            as @Composable () -> Unit

    internal val lambda_3: @Composable () -> Unit =
        composableLambdaInstance(-734412662, false, ComposableSingletonsContactDetailScreen17)
            as @Composable () -> Unit

    /**
     * One of the two fields whose body runs with a RowScope receiver. It can only be passed where
     * a slot is typed RowScope.() -> Unit, and row-only modifiers such as weight are available
     * inside it.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-1121703532, false, ComposableSingletonsContactDetailScreen18)
            as @Composable RowScope.() -> Unit

    internal val lambda_5: @Composable () -> Unit =
        composableLambdaInstance(-676794290, false, ComposableSingletonsContactDetailScreen19)
            as @Composable () -> Unit

    internal val lambda_6: @Composable () -> Unit =
        composableLambdaInstance(1033856557, false, ComposableSingletonsContactDetailScreen20)
            as @Composable () -> Unit

    internal val lambda_7: @Composable () -> Unit =
        composableLambdaInstance(-1815792091, false, ComposableSingletonsContactDetailScreen21)
            as @Composable () -> Unit

    internal val lambda_8: @Composable () -> Unit =
        composableLambdaInstance(255000965, false, ComposableSingletonsContactDetailScreen22)
            as @Composable () -> Unit

    internal val lambda_9: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-1161114293, false, ComposableSingletonsContactDetailScreen23)
            as @Composable RowScope.() -> Unit

    /**
     * From here through lambda_23, every field takes a LazyItemScope receiver, so these fit item
     * content in a LazyColumn or LazyRow. They cannot go into a plain () -> Unit slot without a
     * wrapping lambda.
     */
    internal val lambda_10: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-85026136, false, ComposableSingletonsContactDetailScreen2)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_11: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-2011233747, false, ComposableSingletonsContactDetailScreen3)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_12: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-334210420, false, ComposableSingletonsContactDetailScreen4)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_13: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(1358496483, false, ComposableSingletonsContactDetailScreen5)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_14: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(1437635852, false, ComposableSingletonsContactDetailScreen6)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_15: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(1342812907, false, ComposableSingletonsContactDetailScreen7)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_16: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-1259447486, false, ComposableSingletonsContactDetailScreen8)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_17: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-1180308117, false, ComposableSingletonsContactDetailScreen9)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_18: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-1275131062, false, ComposableSingletonsContactDetailScreen10)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_19: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(401892265, false, ComposableSingletonsContactDetailScreen11)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_20: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(2078915592, false, ComposableSingletonsContactDetailScreen13)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_21: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-539028377, false, ComposableSingletonsContactDetailScreen14)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_22: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(1137994950, false, ComposableSingletonsContactDetailScreen15)
            as @Composable LazyItemScope.() -> Unit

    internal val lambda_23: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-1025946778, false, ComposableSingletonsContactDetailScreen16)
            as @Composable LazyItemScope.() -> Unit
}

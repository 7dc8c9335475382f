/*
 * Keeps three composable lambdas as static singletons, so each is built once when the class loads
 * and the same instance is reused on every recomposition. The first takes a ColumnScope receiver
 * and the other two take a RowScope receiver, so they fit a column and row content slots
 * respectively. Callers reach them only through the getters, which return the shared fields.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.components;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$ExactAlarmPermissionStepKt {
    public static final ComposableSingletons$ExactAlarmPermissionStepKt INSTANCE = new ComposableSingletons$ExactAlarmPermissionStepKt();
    /**
     * Each field wraps a body object in a composable lambda instance. The integer is the key
     * Compose uses to identify that lambda's group, and false marks it as untracked.
     */
    private static Function3<ColumnScope, Composer, Integer, Unit> lambda_1 = (Function3) ComposableLambdaKt.composableLambdaInstance(1902923567,
            false, ComposableSingletons$ExactAlarmPermissionStepKt$1.INSTANCE);
    private static Function3<RowScope, Composer, Integer, Unit> lambda_2 = (Function3) ComposableLambdaKt.composableLambdaInstance(-297523831,
            false, ComposableSingletons$ExactAlarmPermissionStepKt$2.INSTANCE);
    private static Function3<RowScope, Composer, Integer, Unit> lambda_3 = (Function3) ComposableLambdaKt.composableLambdaInstance(723507158,
            false, ComposableSingletons$ExactAlarmPermissionStepKt$3.INSTANCE);

    /**
     * The getters return the stored field, so every caller receives the identical lambda object.
     */
    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_3$app_release() {
        return lambda_3;
    }
}

/*
 * Holds four composable lambdas as singleton fields, each built once through
 * composableLambdaInstance with tracking off.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Each lambda is registered under a fixed group key.
object `ComposableSingletons$CustomColorDemoKt` {
  internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(977292933,
      false,
      `ComposableSingletons$CustomColorDemoKt$1`.INSTANCE) as (@Composable () -> Unit)

  internal val `lambda-2`: @Composable () -> Unit = composableLambdaInstance(997213888,
      false,
      `ComposableSingletons$CustomColorDemoKt$2`.INSTANCE) as (@Composable () -> Unit)

  internal val `lambda-3`: @Composable () -> Unit = composableLambdaInstance(1274868657,
      false,
      `ComposableSingletons$CustomColorDemoKt$3`.INSTANCE) as (@Composable () -> Unit)

  /**
   * Wraps lambda-3 in a Surface, and object properties initialize in declaration order, so this
   * field must stay below lambda-3 or Surface would receive null.
   */
  internal val `lambda-4`: @Composable () -> Unit = composableLambdaInstance(-1356888042,
      false,
      @Composable { Surface(content = `lambda-3`) }) as (@Composable () -> Unit)
}

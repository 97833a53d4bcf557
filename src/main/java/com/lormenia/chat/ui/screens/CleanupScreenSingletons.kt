/*
 * Wraps each screen lambda once in a keyed composable lambda instance, so callers reuse the same
 * object on every recomposition instead of allocating a new one.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Memoized composable lambdas shared by the cleanup screen.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$CleanupScreenKt` {
    /**
     * composableLambdaInstance takes an integer key, a boolean flag (false here) and the block.
     * The cast is unchecked because generic types are erased, so only the Function2 interface is
     * verified at this point.
     */
    internal var lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(644438533, false, CleanupScreenLambda1.lambda) as Function2<Composer, Int, Unit>

    /**
     * Slots with a RowScope receiver take the scope as an extra first argument, so they are typed
     * as Function3 rather than Function2.
     */
    internal var lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(607915864, false, CleanupScreenLambda2.lambda) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_3: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1353687295, false, CleanupScreenLambda3.lambda) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1798239481, false, CleanupScreenLambda4.lambda) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_5: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(53607458, false, CleanupScreenLambda5.lambda) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Wraps the same kind of back icon as lambda_8, but from a distinct object, so the two keep
     * separate instances.
     */
    internal var lambda_6: Function2<Composer, Int, Unit> =
        composableLambdaInstance(709839870, false, ArchivedBackIcon.lambda) as Function2<Composer, Int, Unit>

    internal var lambda_7: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(463015662, false, CleanupScreenLambda7.lambda) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1348375071, false, TrashBackIcon.lambda) as Function2<Composer, Int, Unit>

    internal var lambda_9: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1270203838, false, CleanupScreenLambda9.lambda) as Function3<RowScope, Composer, Int, Unit>
}

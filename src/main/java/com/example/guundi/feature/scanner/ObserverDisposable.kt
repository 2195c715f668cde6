/*
 * Removes a lifecycle observer from its owner when a Compose DisposableEffect is disposed.
 */
package com.example.guundi.feature.scanner

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * After this runs, the observer receives no further lifecycle events from this owner.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

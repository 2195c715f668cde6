/*
 * A no-argument callback, usable as a click handler, that copies the tab's kind into the shared
 * selected-kind state.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.runtime.MutableState

class SelectOfferKindAction(
    private val tab: OfferTab,
    private val selectedKind: MutableState<String?>,

) : () -> Unit {
    override fun invoke() {
        selectedKind.value = tab.kind
    }
}

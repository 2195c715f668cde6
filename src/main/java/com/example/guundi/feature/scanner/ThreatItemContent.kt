/*
 * Renders one detected threat as a row in a lazy list: it picks the threat at the given position,
 * shows its action item, then adds a 12dp gap below it.
 */
package com.example.guundi.feature.scanner

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.guundi.core.data.model.DetectedThreat

@Composable
fun LazyItemScope.ThreatItemContent(
    index: Int,
    items: List<DetectedThreat>,
    context: Context
) {
    // index must fall within items, since the threat is read directly by position.
    val threat = items[index]
    ThreatActionItem(threat, context)
    Spacer(modifier = Modifier.height(12.dp))
}

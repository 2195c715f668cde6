/*
 * Shows a full-width outlined text field for the offer deadline inside a lazy list item, bound to
 * a MutableState string that the caller owns.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class PublishOfferDeadlineItem(
    private val deadline: MutableState<String>

) {
    @Composable
    fun LazyItemScope.Content() {
        OutlinedTextField(
            value= deadline.value,
            onValueChange = { deadline.value = it },
            label = { Text("마감일시 (예: 2026-02-10 18:00)") },
            modifier = Modifier.fillMaxWidth()
        )
    }





}

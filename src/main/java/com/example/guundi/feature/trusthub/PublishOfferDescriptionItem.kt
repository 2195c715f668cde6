/*
 * Shows a full-width outlined text field for the offer description inside a lazy list item, bound
 * to a MutableState string that the caller owns.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class PublishOfferDescriptionItem(
    private val description: MutableState<String>
) {

    @Composable
    fun LazyItemScope.Content(){
        OutlinedTextField(
            value=description.value,
            onValueChange = { description.value = it },
            minLines = 3,
            label = { Text("설명") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/*
 * Shows a full-width outlined text field for the offer level inside a lazy list item, bound to a
 * MutableState string that the caller owns.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class PublishOfferLevelItem (
    private val level : MutableState<String>
){
    @Composable
    fun LazyItemScope.Content(){
        OutlinedTextField(
            value=level.value,
            onValueChange = { level.value = it },
            label = { Text("레벨 (LV1/LV2/LV3)") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

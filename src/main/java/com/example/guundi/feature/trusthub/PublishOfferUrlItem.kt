/*
 * Binds a full-width outlined text field for an external URL to a MutableState string that the
 * caller owns, shown inside a lazy list item.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class PublishOfferUrlItem(
    private val url: MutableState<String>

){

    @Composable
    fun LazyItemScope.Content(){
        OutlinedTextField(
            value=url.value,
            onValueChange = { url.value = it },
            label = { Text("외부 URL (선택)") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

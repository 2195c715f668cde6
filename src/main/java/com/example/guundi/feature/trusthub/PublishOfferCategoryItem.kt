/*
 * Shows a full-width outlined text field for the offer category inside a lazy list item, bound to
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

class PublishOfferCategoryItem(
    private val category: MutableState<String>
) {

    @Composable
    fun LazyItemScope.Content(){
        OutlinedTextField(
            value=category.value,
            onValueChange = { category.value = it },
            label = { Text("카테고리") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

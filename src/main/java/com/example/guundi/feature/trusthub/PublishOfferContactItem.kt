/*
 * Binds a full-width outlined text field for the offer's contact method to a MutableState string
 * that the caller owns.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class PublishOfferContactItem (
    private val contact: MutableState<String>
){

    @Composable
    fun LazyItemScope.Content(){
        OutlinedTextField(
            value= contact.value,
            onValueChange = { contact.value = it },
            label = { Text("연락 방법 (최소 1개)") },
            modifier = Modifier.fillMaxWidth()
        )
    }


}

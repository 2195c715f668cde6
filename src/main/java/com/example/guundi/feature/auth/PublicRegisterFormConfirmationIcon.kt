/*
 * Draws the eye icon for the registration confirmation field, driven by its own flag so password
 * and confirmation reveal independently. Hidden shows the open eye with the show label; visible
 * shows the crossed eye with the hide label.
 */
package com.example.guundi.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PublicRegisterFormConfirmationIcon(
    confirmationVisible: MutableState<Boolean>
) {
    Icon(
        Icons.Filled.Visibility.takeIf { !confirmationVisible.value }
        ?: Icons.Filled.VisibilityOff,
        contentDescription = "Afficher la confirmation"
            .takeIf { !confirmationVisible.value }
            ?: "Masquer la confirmation"
    )
}

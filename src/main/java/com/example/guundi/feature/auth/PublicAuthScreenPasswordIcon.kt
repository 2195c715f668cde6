/*
 * Draws the trailing eye icon for the public sign-in password field, tinted SecondaryText. It only
 * reads the visibility flag, so the caller must do the toggling.
 */
package com.example.guundi.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.guundi.ui.theme.SecondaryText

@Composable
internal fun PublicAuthScreenPasswordIcon(
    passwordVisible: MutableState<Boolean>
) {
    Icon(
        Icons.Filled.Visibility.takeIf { !passwordVisible.value }
        ?: Icons.Filled.VisibilityOff,
        contentDescription = "Afficher le mot de passe"
            .takeIf { !passwordVisible.value }
            ?: "Masquer le mot de passe",
        tint = SecondaryText
    )
}

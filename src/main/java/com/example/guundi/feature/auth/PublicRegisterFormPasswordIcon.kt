/*
 * Draws the eye icon for the registration form's password field, with the same logic as the
 * sign-in icon but Icon's default tint. Reading passwordVisible.value makes it recompose whenever
 * the caller flips the flag.
 */
package com.example.guundi.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PublicRegisterFormPasswordIcon(
    passwordVisible: MutableState<Boolean>
) {
    Icon(
        Icons.Filled.Visibility.takeIf { !passwordVisible.value }
        ?: Icons.Filled.VisibilityOff,
        contentDescription = "Afficher le mot de passe"
            .takeIf { !passwordVisible.value }
            ?: "Masquer le mot de passe"
    )
}

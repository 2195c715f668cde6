/*
 * Draws the eye icon for a password field from a shared visibility flag.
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
internal fun PasswordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    // The icon shows the action now available, so a visible password gets the crossed-out eye. The
    // French descriptions give screen readers "hide password" or "show password" to match.
    Icon(
        imageVector = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = if (passwordVisible.value) "Masquer le mot de passe" else "Afficher le mot de passe",
        tint = SecondaryText,
    )
}

/*
 * Picks a Material 3 colour scheme and a matching set of app colours from one darkTheme flag, then
 * gives both to the wrapped content. The app colours come through LocalGuundiColors and the scheme
 * through MaterialTheme. In a real window, the system bar icons are set to match the same flag.
 */
package com.example.guundi.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Both schemes map tertiary to warning and error to danger, so those roles share colours across
 * modes.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Primary,
    onPrimary = DarkTextColor,
    secondary = Secondary,
    onSecondary = DarkTextColor,
    tertiary = Warning,
    onTertiary = DarkTextColor,
    background = DarkBackgroundColor,
    onBackground = DarkTextColor,
    surface = DarkCardBackgroundColor,
    onSurface = DarkTextColor,
    surfaceVariant = DarkCardElevatedColor,
    onSurfaceVariant = DarkSecondaryTextColor,
    error = Danger,
    outline = DarkDividerColor
)

private val LightColorScheme = lightColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    secondary = Color(0xFF087EA4),
    onSecondary = Color.White,
    tertiary = Warning,
    onTertiary = Color.Black,
    background = LightBackgroundColor,
    onBackground = LightTextColor,
    surface = LightCardBackgroundColor,
    onSurface = LightTextColor,
    surfaceVariant = LightCardElevatedColor,
    onSurfaceVariant = LightSecondaryTextColor,
    error = Danger,
    outline = LightDividerColor
)

/**
 * Dark is the default, so callers must pass false to get the light scheme.
 */
@Composable
fun GuundiTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    
    // 自定义 Guundi Colors
    val guundiColors = if (darkTheme) DarkGuundiColors else LightGuundiColors

    val view = LocalView.current
    // Edit-mode views, such as previews, skip the bar update here.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bars follow darkTheme
        // whenever it changes.
        SideEffect {
            val window = (view.context as Activity).window
            // True for the light theme gives dark bar icons, and the dark theme gets light icons.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = !darkTheme
        }
    }

    CompositionLocalProvider(
        LocalGuundiColors provides guundiColors
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}

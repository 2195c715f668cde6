/*
 * Defines fixed accent and badge colors plus a dark and a light palette, each bundled into a
 * GuundiExtendedColors value. LocalGuundiColors carries one bundle down the composition tree, and
 * the getters at the end read whichever bundle is currently provided. Accent and badge colors stay
 * the same in both themes.
 */
package com.example.guundi.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// ── Accent colors (theme-independent) ─────────────────────────────────────────
val Primary   = Color(0xFF2F80ED)   // Blue
val Secondary = Color(0xFF56CCF2)   // Light blue
val Danger    = Color(0xFFEB5757)   // Red
val Warning   = Color(0xFFF2994A)   // Orange

// ── Badge colors (theme-independent) ─────────────────────────────────────────
val BadgeCritical = Color(0xFFEB5757)
/**
 * BadgeWarning and BadgeCritical repeat the Warning and Danger literals as separate values, so
 * editing one does not change its twin.
 */
val BadgeWarning  = Color(0xFFF2994A)
val BadgeSafe     = Color(0xFF27AE60)

// ── Dark palette ──────────────────────────────────────────────────────────────
val DarkBackgroundColor = Color(0xFF000000)
/**
 * Components should read these through the getters below rather than directly, so they follow the
 * active theme.
 */
val DarkCardBackgroundColor = Color(0xFF0D0D0D)
val DarkCardElevatedColor = Color(0xFF171717)
val DarkPrimaryDimColor = Color(0xFF163D75)
val DarkSecondaryDimColor = Color(0xFF1D4E5E)
val DarkDangerDimColor = Color(0xFF4B1D1D)
val DarkTextColor = Color(0xFFFFFFFF)
val DarkSecondaryTextColor = Color(0xFFB3B3B3)
val DarkDividerColor = Color(0xFF2A2A2A)

// ── Light palette ─────────────────────────────────────────────────────────────
val LightBackgroundColor = Color(0xFFF5F7FB)
val LightCardBackgroundColor = Color(0xFFFFFFFF)
val LightCardElevatedColor = Color(0xFFEDF2F8)
val LightPrimaryDimColor = Color(0xFFDCEBFF)
val LightSecondaryDimColor = Color(0xFFDDF5FC)
val LightDangerDimColor = Color(0xFFFCE8E8)
val LightTextColor = Color(0xFF111827)
val LightSecondaryTextColor = Color(0xFF5F6B7A)
val LightDividerColor = Color(0xFFD9E0EA)

// ── Extended color holder ─────────────────────────────────────────────────────
val DarkGuundiColors = GuundiExtendedColors(
    background = DarkBackgroundColor,
    cardBackground = DarkCardBackgroundColor,
    cardElevated = DarkCardElevatedColor,
    primaryDim = DarkPrimaryDimColor,
    secondaryDim = DarkSecondaryDimColor,
    dangerDim = DarkDangerDimColor,
    text = DarkTextColor,
    secondaryText = DarkSecondaryTextColor,
    divider = DarkDividerColor
)

/**
 * LightGuundiColors fills the same nine fields from the light palette, so swapping bundles never
 * leaves a slot unset.
 */
val LightGuundiColors = GuundiExtendedColors(
    background = LightBackgroundColor,
    cardBackground = LightCardBackgroundColor,
    cardElevated = LightCardElevatedColor,
    primaryDim = LightPrimaryDimColor,
    secondaryDim = LightSecondaryDimColor,
    dangerDim = LightDangerDimColor,
    text = LightTextColor,
    secondaryText = LightSecondaryTextColor,
    divider = LightDividerColor
)

/**
 * With no provider above the caller, current yields DarkGuundiColors. Because the local is static,
 * providing a new bundle recomposes the whole subtree under the provider instead of tracking
 * individual readers.
 */
val LocalGuundiColors = staticCompositionLocalOf { DarkGuundiColors }

// ── Convenience composable getters ────────────────────────────────────────────
val Background: Color             @Composable get() = LocalGuundiColors.current.background
/**
 * Each getter reads LocalGuundiColors.current, so it works only during composition and returns the
 * nearest provided bundle's field.
 */
val CardBackground: Color         @Composable get() = LocalGuundiColors.current.cardBackground
val CardElevated: Color           @Composable get() = LocalGuundiColors.current.cardElevated
val PrimaryDim: Color             @Composable get() = LocalGuundiColors.current.primaryDim
val SecondaryDim: Color           @Composable get() = LocalGuundiColors.current.secondaryDim
val DangerDim: Color              @Composable get() = LocalGuundiColors.current.dangerDim
/**
 * Returns the bundle's text field, which is LightTextColor under the light palette.
 */
val TextWhite: Color              @Composable get() = LocalGuundiColors.current.text
val SecondaryText: Color          @Composable get() = LocalGuundiColors.current.secondaryText
val DividerColor: Color           @Composable get() = LocalGuundiColors.current.divider
val ButtonText: Color = Color.White

package com.example.guundi.feature.onboarding

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

/** One onboarding slide: an illustration, a title, a subtitle, and an accent. */
data class OnboardingPage(
    @DrawableRes val illustration: Int,
    val title: String,
    val subtitle: String,
    val accentColor: Color,
)

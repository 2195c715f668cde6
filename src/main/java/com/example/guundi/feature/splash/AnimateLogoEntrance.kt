/*
 * Runs the logo entrance animation and suspends the caller until the spring settles at 1.
 */
package com.example.guundi.feature.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Entrée du logo du `SplashScreen` : ressort vers 1. */
internal suspend fun animateLogoEntrance(logoEntrance: Animatable<Float, AnimationVector1D>) {
    // A damping ratio of 0.55 is below 1, so the value overshoots past 1 and springs back, and the
    // low stiffness slows the motion.
    logoEntrance.animateTo(
        targetValue = 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 140f),
    )
}

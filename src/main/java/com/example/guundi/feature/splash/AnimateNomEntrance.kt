/*
 * Animates the name entrance to 1 and suspends the caller for the tween's fixed duration.
 */
package com.example.guundi.feature.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/** Entrée du nom du `SplashScreen` : tween de 550 ms vers 1. */
internal suspend fun animateNomEntrance(nomEntrance: Animatable<Float, AnimationVector1D>) {
    // FastOutSlowInEasing starts quickly and then slows down, ending exactly at 1 with no
    // overshoot, unlike the logo spring.
    nomEntrance.animateTo(1f, animationSpec = tween(550, easing = FastOutSlowInEasing))
}

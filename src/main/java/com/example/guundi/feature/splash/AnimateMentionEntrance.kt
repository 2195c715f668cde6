/*
 * Animates the mention entrance to 1 and suspends the caller until the tween ends.
 */
package com.example.guundi.feature.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/** Entrée de la mention du `SplashScreen` : tween de 650 ms vers 1. */
internal suspend fun animateMentionEntrance(mentionEntrance: Animatable<Float, AnimationVector1D>) {
    // At 650 ms this runs 100 ms longer than the name tween, so if both start together the mention
    // finishes last.
    mentionEntrance.animateTo(1f, animationSpec = tween(650, easing = FastOutSlowInEasing))
}

/*
 * Wraps the splash drawing call as a plain DrawScope callback, so one object carries all the
 * captured animation state and can be passed wherever a (DrawScope) -> Unit is expected.
 */
package com.example.guundi.feature.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.example.guundi.ui.theme.Primary

/** Bloc de dessin du splash : transmet l'état capturé et le DrawScope à `drawSplashFrame`. */
class SplashDrawLambda(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val offset: Float,
    private val firstState: State<*>,
    private val flag: Boolean,
    private val delay: Long,
    private val secondState: State<Float>,
    private val thirdState: State<Offset>,
) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        // The states are passed as State objects rather than their values, so drawSplashFrame
        // reads their current values each time a frame is drawn.
        drawSplashFrame(
            animatable,
            offset,
            firstState,
            flag,
            delay,
            secondState,
            thirdState,
            scope,
        )
    }
}

/**
 * Une trame du splash : un halo centré sur `centre`, dont le rayon suit l'entrée et la pulsation,
 * clair sur fond sombre. La phase et le délai sont portés pour les trames suivantes.
 */
internal fun drawSplashFrame(
    entree: Animatable<Float, AnimationVector1D>,
    rayon: Float,
    @Suppress("UNUSED_PARAMETER") phase: State<*>,
    sombre: Boolean,
    @Suppress("UNUSED_PARAMETER") delai: Long,
    pulsation: State<Float>,
    centre: State<Offset>,
    scope: DrawScope,
) {
    val progression = entree.value.coerceIn(0f, 1f)
    scope.drawCircle(
        color = if (sombre) Color.White else Primary,
        radius = rayon * progression * pulsation.value,
        center = centre.value,
        alpha = 0.25f * progression,
    )
}

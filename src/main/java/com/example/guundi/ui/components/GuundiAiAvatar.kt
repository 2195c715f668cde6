/*
 * Draws an animated assistant avatar from back-to-front layers: a pulsing translucent halo, a
 * primary-to-secondary gradient disk, a robot face painted on a canvas, and a dot orbiting the
 * rim. One infinite transition drives both the orbit angle and the pulse scale. The active flag
 * picks their end values, so turning it off stops the orbit and narrows the pulse. All sizes are
 * fractions of the area the caller's modifier gives.
 */
package com.example.guundi.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.Secondary

@Composable
fun GuundiAiAvatar(modifier: Modifier = Modifier, active: Boolean = true) {
    val infinite = rememberInfiniteTransition(label = "guundi_ai_avatar")
    // Runs from 0 to 360 degrees every 7 seconds at constant speed, then restarts; when inactive
    // both ends are 0, so the dot stays at the top.
    val orbit by infinite.animateFloat(
        0f,
        if (active) 360f else 0f,
        infiniteRepeatable(tween(7000, easing = LinearEasing)),
        label = "orbit"
    )
    // Swings from 0.96 to 1.04 and back, taking 1.4 seconds each way; when inactive it still
    // moves, but only between 0.96 and 1.
    val pulse by infinite.animateFloat(
        0.96f,
        if (active) 1.04f else 1f,
        infiniteRepeatable(
            tween(1400, easing = FastOutSlowInEasing),
            RepeatMode.Reverse
        ),
        label = "pulse"
    )
    Box(
        modifier
            .semantics { contentDescription = "Assistant intelligent GUUNDI" },
        contentAlignment = Alignment.Center
    ) {
        // The scale is set in the graphics layer before clipping and filling, so the whole halo
        // grows and shrinks around its centre at 22% opacity.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = pulse
                    scaleY = pulse
                    alpha = .22f
                }
                .clip(CircleShape)
                .background(Primary)
        )
        Box(
            Modifier
                .fillMaxSize(.84f)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(Primary, Secondary)))
        )
        // Uses the same 84% size as the gradient disk, so the face coordinates below are fractions
        // of that disk.
        Canvas(Modifier.fillMaxSize(.84f)) {
            val w = size.width
            val h = size.height
            val ink = Color.White
            val eye = Color(0xFF1254A3)
            // The body spans 20–80% of the width and 28–74% of the height; on a 100 px canvas that
            // is 20..80 by 28..74 with 13 px corners.
            val body = RoundRect(
                w * .20f, h * .28f, w * .80f, h * .74f,
                w * .13f, w * .13f
            )
            drawRoundRect(
                ink,
                Offset(body.left, body.top),
                Size(body.width, body.height),
                cornerRadius = CornerRadius(w * .13f, w * .13f)
            )
            // The antenna rises from the body's top edge at 28% up to 17%, where it meets the knob
            // centred at 14%.
            drawLine(
                ink,
                Offset(w * .50f, h * .28f),
                Offset(w * .50f, h * .17f),
                strokeWidth = w * .055f
            )
            drawCircle(ink, w * .055f, Offset(w * .50f, h * .14f))
            drawCircle(eye, w * .055f, Offset(w * .37f, h * .48f))
            drawCircle(eye, w * .055f, Offset(w * .63f, h * .48f))
            // With the control point at 70%, the curve's midpoint lands at 0.25·61 + 0.5·70 +
            // 0.25·61 = 65.5% of the height, which gives a gentle downward smile.
            val smile = Path().apply {
                moveTo(w * .36f, h * .61f)
                quadraticTo(w * .50f, h * .70f, w * .64f, h * .61f)
            }
            drawPath(smile, eye, style = Stroke(w * .045f))
        }
        // This full-size layer rotates about its centre by the orbit angle and carries the dot
        // drawn at the top around the ring.
        Canvas(
            Modifier
                .fillMaxSize()
                .graphicsLayer { rotationZ = orbit }) {
            // The radii use the smaller dimension, so the dot stays round in a non-square box; the
            // smaller secondary circle drawn on top leaves a white rim.
            drawCircle(
                Color.White,
                size.minDimension * .055f,
                Offset(size.width / 2f, size.height * .04f)
            )
            drawCircle(
                Secondary,
                size.minDimension * .035f,
                Offset(size.width / 2f, size.height * .04f)
            )
        }
    }
}

/*
 * File-private immutable holder of a position, two amplitudes, a count, an offset and a radius.
 */
package com.example.guundi.feature.splash

private class Noeud(
    val x: Float,
    val y: Float,
    val amplitudeX: Float,
    val amplitudeY: Float,
    val tours: Int,
    val decalage: Float,
    val rayon: Float,
)

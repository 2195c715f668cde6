package com.example.guundi.service

/** Action affichable dans l'overlay Guundi. */
data class OverlayAction(
    val label: String,
    val onClick: () -> Unit,
)

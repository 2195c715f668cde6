package com.example.guundi.core.util

import android.graphics.Bitmap

/** Une application prise en compte par le centre de confidentialité. */
data class SensitiveApp(
    val packageName: String,
    val name: String,
    val isSystem: Boolean,
    /** Catégorie → formulation utilisateur de l'accès accordé. */
    val access: Map<SensitiveCategory, String>,
    val icon: Bitmap?
)

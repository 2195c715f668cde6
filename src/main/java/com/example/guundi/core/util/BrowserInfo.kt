/*
 * Describes one browser app, with an icon that may be absent.
 */
package com.example.guundi.core.util

import android.graphics.Bitmap

data class BrowserInfo(
    val packageName: String,
    val name: String,
    val icon: Bitmap?
)

/*
 * Finds the installed apps that can open an https link and turns each into a BrowserInfo with its
 * package name, label and icon bitmap. getInstalledBrowsers queries the package manager for VIEW
 * handlers and uses the call form that matches the API level. drawableToBitmap converts each app's
 * icon into a bitmap.
 */
package com.example.guundi.core.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BrowserDetector @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun getInstalledBrowsers(): List<BrowserInfo> {
        val packageManager = context.packageManager
        // Any https URL works here; it only serves to find activities that handle a web VIEW
        // intent.
        val uri = Uri.parse("https://www.google.com")
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // From API 33 the flags must be wrapped in ResolveInfoFlags; older releases take the plain
        // int form.
        val resolveInfos: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
        }

        return resolveInfos
            .map { 
                val pkgName = it.activityInfo.packageName
                val label = it.loadLabel(packageManager).toString()
                val drawable = it.loadIcon(packageManager)
                BrowserInfo(pkgName, label, drawableToBitmap(drawable))
            }
            .distinctBy { it.packageName }
            .toList()
    }

    /**
     * A BitmapDrawable's own bitmap is returned at its original size. Any other drawable is drawn
     * at its intrinsic size, or 96 pixels when that size is unknown, and then scaled to 96x96. For
     * example, a 48x48 vector icon is drawn on a 48x48 bitmap and then upscaled to 96x96.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 96
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 96
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return Bitmap.createScaledBitmap(bitmap, 96, 96, true)
    }
}

/*
 * Shows an AlertMessage in a floating window above other apps (layout_floating_alert): title, site,
 * explanation, advice, a gauge and colour for the level, the level's icon or the one given, the
 * alert's action buttons and the close button. The window needs the overlay permission; showAlert
 * answers false when it is missing, so callers can fall back to a notification. One alert is on
 * screen at a time; callers use it from the main thread.
 */
package com.example.guundi.service

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.example.guundi.R
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.util.AlertLevel
import com.example.guundi.core.util.AlertMessage
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FloatingOverlayManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionManager: SessionManager,
) {
    private val windowManager = context.getSystemService(WindowManager::class.java)!!

    /** Fenêtre d'alerte actuellement affichée, ou null. */
    private var overlayView: View? = null

    /**
     * Affiche l'alerte au-dessus des autres applications.
     *
     * @param replaceExisting false laisse en place une alerte déjà affichée au lieu de la remplacer.
     * @param iconRes icône à afficher ; par défaut, celle du niveau.
     * @return true si l'alerte est à l'écran.
     */
    fun showAlert(
        message: AlertMessage,
        replaceExisting: Boolean = true,
        @DrawableRes iconRes: Int? = null,
        actions: List<OverlayAction> = emptyList(),
    ): Boolean {
        if (!Settings.canDrawOverlays(context)) return false
        if (overlayView != null && !replaceExisting) return false
        hideOverlay()

        val view = LayoutInflater.from(context).inflate(R.layout.layout_floating_alert, null)
        val color = message.level.color

        view.find<TextView>(R.id.alert_title).apply {
            text = message.title
            setTextColor(color)
        }
        view.find<TextView>(R.id.alert_site).text = message.subject
        view.find<TextView>(R.id.alert_explanation).text = message.explanation
        view.find<TextView>(R.id.alert_advice).text = message.advice
        view.find<ProgressBar>(R.id.alert_gauge).apply {
            progress = message.level.gauge
            progressTintList = ColorStateList.valueOf(color)
        }
        view.find<View>(R.id.alert_icon_halo).background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ColorUtils.setAlphaComponent(color, 0x40))
        }
        view.find<ImageView>(R.id.alert_icon).setImageResource(
            iconRes ?: when (message.level) {
                AlertLevel.LOW -> R.drawable.ic_alerte_bouclier
                else -> R.drawable.ic_alerte_triangle
            }
        )

        val actionsContainer = view.find<LinearLayout>(R.id.alert_actions)
        actions.forEach { action ->
            actionsContainer.addView(Button(view.context).apply {
                text = action.label
                setOnClickListener {
                    action.onClick()
                    hideOverlay()
                }
            })
        }
        actionsContainer.visibility = if (actions.isEmpty()) View.GONE else View.VISIBLE
        view.find<Button>(R.id.alert_close).setOnClickListener { hideOverlay() }

        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.CENTER }

        windowManager.addView(view, params)
        overlayView = view
        return true
    }

    private fun <T : View> View.find(id: Int): T = ViewCompat.requireViewById(this, id)

    /** Vrai tant qu'une alerte flottante est à l'écran. */
    fun isModalVisible(): Boolean = overlayView != null

    /** Retire l'alerte affichée, s'il y en a une. */
    fun hideOverlay() {
        val view = overlayView ?: return
        overlayView = null
        runCatching { windowManager.removeView(view) }
    }
}

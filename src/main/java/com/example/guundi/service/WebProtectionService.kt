/*
 * Watches accessibility events from browser apps, reads the address bar text from the active
 * window, turns it into a normalized URL and sends it to the URL analysis repository. Each event
 * is handled on an IO coroutine, which checks the user's setting, a post-block pause, a per-URL
 * cooldown and an in-progress set before analyzing. A result the alert policy flags is shown as an
 * overlay, or as a notification if no overlay appears. A score of 50 or more also presses the
 * global back action and pauses browser events. onDestroy stops the sensor monitor, cancels
 * pending analyses and removes the overlay and the ongoing notification.
 */
package com.example.guundi.service

import android.accessibilityservice.AccessibilityService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

import androidx.core.app.NotificationCompat

import com.example.guundi.R
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.data.repository.UrlAnalysisCachePolicy
import com.example.guundi.core.data.repository.UrlAnalysisRepository
import com.example.guundi.core.util.AlertExplanation
import com.example.guundi.core.util.AlertMessage
import com.example.guundi.core.util.AutomaticAlertPolicy
import com.example.guundi.core.util.BrowserDetector

import dagger.hilt.android.AndroidEntryPoint

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Service d'accessibilité limité aux applications identifiées comme navigateur.
 * Il lit la zone d'adresse du navigateur et ne capture ni capture d'écran ni contenu de page.
 */
@AndroidEntryPoint
class WebProtectionService : Hilt_WebProtectionService() {

    /**
     * Filled in by Hilt through the generated base class; reading one before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var urlAnalysisRepository: UrlAnalysisRepository
    @Inject lateinit var browserDetector: BrowserDetector
    @Inject lateinit var overlayManager: FloatingOverlayManager
    @Inject lateinit var sensorUsageMonitor: SensorUsageMonitor
    @Inject lateinit var sessionManager: SessionManager

    /**
     * With a SupervisorJob, one failed analysis coroutine does not cancel the others; the job is
     * cancelled in onDestroy.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    // Évite les analyses concurrentes d'une même URL pendant les événements en rafale d'Android.
    private val analysesInProgress = ConcurrentHashMap.newKeySet<String>()

    /**
     * Volatile because checkUrlSafety reads it on the main thread without the lock, while writes
     * happen inside the synchronized block.
     */
    @Volatile
    private var lastObservedUrl = ""
    /**
     * Read and written only inside the synchronized block in onAccessibilityEvent.
     */
    private var lastObservedAt = 0L

    companion object {
        /**
         * Fixed IDs: each new result notification replaces the previous one, and the ongoing one
         * can be cancelled by ID.
         */
        private const val RESULT_NOTIFICATION_ID = 1003
        private const val ACTIVE_NOTIFICATION_ID = 1002
        /**
         * A repeated URL is analyzed again only after this delay: seen at t=0, it is skipped at
         * t=10 000 and analyzed again at t=16 000.
         */
        private const val URL_COOLDOWN_MS = 15_000L
        /** Durée pendant laquelle les événements du navigateur sont ignorés après un retour arrière automatique. */
        private const val POST_BLOCK_SUPPRESSION_MS = 5_000L

        // Navigateurs répandus ajoutés à ceux détectés sur l'appareil.
        private val KNOWN_BROWSER_PACKAGES = setOf(
            "com.android.chrome",
            "org.mozilla.firefox",
            "com.sec.android.app.sbrowser",
            "com.opera.browser",
            "com.opera.mini.native",
            "",
            "com.brave.browser",
            "com.duckduckgo.mobile.android"
        )
    }

    /**
     * Replaced as a whole in onServiceConnected and read on every event, so volatile makes the new
     * set visible to the event thread.
     */
    @Volatile
    private var browserPackages = KNOWN_BROWSER_PACKAGES

    /**
     * Time in epoch milliseconds before which browser events are dropped; 0 means no pause is
     * active.
     */
    @Volatile
    private var suppressBrowserEventsUntil = 0L

    override fun onServiceConnected() {
        super.onServiceConnected()

        // Merges the detected browsers with the known list; toSet removes duplicates.
        browserPackages =
            browserDetector
                .getInstalledBrowsers()
                .map { it.packageName }
                .plus(KNOWN_BROWSER_PACKAGES)
                .toSet()

        Log.i(
            "WebProtection",
            "Protection active pour ${browserPackages.size} navigateur(s)"
        )

        showBrowserProtectionNotification()
        // The monitor gets a callback that returns the foreground package on demand, not a fixed
        // value.
        sensorUsageMonitor.start { safeRootWindowPackage() }
    }

    private fun showBrowserProtectionNotification() {
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        // Creating an existing channel again does not reset its importance, so calling this on
        // every connection is harmless.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                "web_protection_channel",
                "Protection Web",
                NotificationManager.IMPORTANCE_LOW
            )
        )

        val notification = NotificationCompat.Builder(this, "web_protection_channel")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Guũndi protège votre navigateur")
            .setContentText("La protection contre les liens suspects est active.")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()

        // Ongoing and low priority; it stays until onDestroy cancels it by ID.
        notificationManager.notify(ACTIVE_NOTIFICATION_ID, notification)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val packageName = event?.packageName?.toString() ?: return
        // This cheap package filter runs before any coroutine is launched, so events from other
        // apps cost almost nothing.
        if (packageName !in browserPackages) return

        scope.launch {
            // The setting is read once per event, so turning protection off takes effect on the
            // next event.
            val isWebProtectionEnabled = sessionManager.webProtectionEnabled.first()
            
            if (!isWebProtectionEnabled) {
                return@launch
            }

            if (System.currentTimeMillis() < suppressBrowserEventsUntil) return@launch

            // The active window can be unavailable, for example during window transitions; the
            // event is then ignored.
            val rootNode = rootInActiveWindow ?: return@launch
            val address = findBrowserAddress(rootNode, packageName) ?: return@launch
            val url = normalizeBrowserAddress(address) ?: return@launch

            val now = System.currentTimeMillis()
            // The lock makes the compare and update one step, so two coroutines handling the same
            // burst cannot both treat a URL as new.
            val shouldAnalyze = synchronized(this@WebProtectionService) {
                val isNewUrl = url != lastObservedUrl ||
                    now - lastObservedAt >= URL_COOLDOWN_MS

                if (isNewUrl) {
                    lastObservedUrl = url
                    lastObservedAt = now
                }

                isNewUrl
            }

            // add returns false while the URL is still being analyzed, which covers a cooldown
            // that expires before a slow analysis finishes.
            if (!shouldAnalyze || !analysesInProgress.add(url)) return@launch

            Log.d("WebProtection", "Analyse locale puis distante : $url")

            // The finally block frees the URL even on failure or cancellation; otherwise it would
            // never be analyzed again.
            try {
                checkUrlSafety(url)
            } finally {
                analysesInProgress.remove(url)
            }
        }
    }

    /**
     * Recherche de l'adresse affichée :
     * 1. chercher les identifiants connus des navigateurs majeurs ;
     * 2. examiner le nœud courant s'il ressemble à une barre d'adresse ;
     * 3. parcourir récursivement ses enfants.
     */
    private fun findBrowserAddress(
        rootNode: AccessibilityNodeInfo,
        packageName: String
    ): String? {
        // Tries common address bar view IDs under the browser's own package, plus Firefox-specific
        // IDs.
        val knownAddressViewIds = buildList {
            add("$packageName:id/url_bar")
            add("$packageName:id/location_bar")
            add("$packageName:id/address_bar")
            add("$packageName:id/search_box")

            if (packageName == "org.mozilla.firefox") {
                add("org.mozilla.firefox:id/mozac_browser_toolbar_url_view")
                add("org.mozilla.firefox:id/browser_toolbar_url")
            }
        }

        // Uses the first non-blank text found for the first ID that matches; later IDs are tried
        // only if this one gives nothing.
        knownAddressViewIds.forEach { viewId ->
            val addressText = rootNode.findAccessibilityNodeInfosByViewId(viewId)
                .orEmpty()
                .firstNotNullOfOrNull { it.nodeText() }

            if (addressText != null) return addressText
        }

        // Fallback heuristic: any EditText, or a view whose ID contains a typical address bar
        // fragment.
        val nodeIdentifier = rootNode.viewIdResourceName.orEmpty().lowercase()
        val looksLikeAddressBar =
            rootNode.className == "android.widget.EditText" ||
                nodeIdentifier.contains("url_bar") ||
                nodeIdentifier.contains("location_bar") ||
                nodeIdentifier.contains("address_bar")

        if (looksLikeAddressBar) {
            // Text is accepted only if it normalizes to a URL; otherwise the search goes on into
            // the children.
            rootNode.nodeText()?.takeIf { normalizeBrowserAddress(it) != null }?.let { return it }
        }

        // Depth-first search that returns the first address found; getChild may return null for a
        // child that has gone.
        for (childIndex in 0 until rootNode.childCount) {
            val child = rootNode.getChild(childIndex) ?: continue
            val nestedAddress = findBrowserAddress(child, packageName)
            if (nestedAddress != null) return nestedAddress
        }

        return null
    }

    /**
     * Prefers the visible text and falls back to the content description; blank values count as
     * missing.
     */
    private fun AccessibilityNodeInfo.nodeText(): String? {
        return text?.toString()?.takeIf { it.isNotBlank() }
            ?: contentDescription?.toString()?.takeIf { it.isNotBlank() }
    }

    private fun normalizeBrowserAddress(rawAddress: String): String? {
        val candidate = rawAddress
            .replace("", "")
            .trim()
            .trimEnd(*charArrayOf())
            .trim()

        // Text with inner spaces, such as a typed search query, is not treated as an address.
        if (candidate.isBlank() || candidate.any(Char::isWhitespace)) return null

        // Ignore les textes qui ne ressemblent pas à une adresse web.
        val looksLikeHost = '.' in candidate || candidate.startsWith("http", ignoreCase = true)
        if (!looksLikeHost) return null

        // An exception thrown by normalizeUrl turns into null, so bad text only skips the event.
        return runCatching { UrlAnalysisCachePolicy.normalizeUrl(candidate) }.getOrNull()
    }

    private suspend fun checkUrlSafety(url: String) {
        val startMs = System.currentTimeMillis()

        try {
            val result = urlAnalysisRepository.analyze(url, source = "android-browser")
            val response = result.response

            // Results the policy does not flag are only logged and no alert is shown.
            if (!AutomaticAlertPolicy.shouldAlert(response.verdict, response.score)) {
                Log.d("WebProtection", "Lien sans danger : résultat conservé silencieusement")
                return
            }

            // Overlay display, the URL comparison and the global action run on the main thread.
            withContext(Dispatchers.Main) {
                // Évite de montrer un résultat ancien après une navigation plus rapide que le réseau.
                if (url != lastObservedUrl) {
                    Log.d("WebProtection", "Résultat conservé en cache : la page a changé")
                    return@withContext
                }

                val alert = AlertExplanation.build(
                    url = url,
                    verdict = response.verdict,
                    score = response.score,
                    signals = response.signals,
                    cacheState = result.cacheState
                )

                // A false return means no overlay was shown, so the user is told through a
                // notification instead.
                val overlayShown = overlayManager.showAlert(alert)

                if (!overlayShown) {
                    showBrowserResultNotification(alert)
                }
                
                // Score élevé : retour arrière et mise en pause des événements du navigateur.
                if (response.score >= 50) {
                    // The pause is set before pressing back so the browser events caused by going
                    // back are ignored: at now=100 000, events are dropped until 105 000.
                    suppressBrowserEventsUntil = System.currentTimeMillis() + POST_BLOCK_SUPPRESSION_MS
                    // Inviter le navigateur à revenir en arrière.
                    performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK)
                }
            }

            // Reached for flagged results, whether an alert was shown or the page had changed.
            Log.d(
                "WebProtection",
                "Résultat ${response.verdict}${System.currentTimeMillis() - startMs}" +
                    "${result.cacheState})"
            )
        } catch (exception: CancellationException) {
            // Les coroutines annulées doivent propager leur annulation normalement.
            throw exception
        } catch (exception: Exception) {
            // Other failures are logged and not rethrown, so the event coroutine ends quietly.
            Log.e("WebProtection", "Échec de l'analyse Web pour $url", exception)
        }
    }

    /**
     * Tapping this notification opens the overlay permission screen for this app, since a missing
     * overlay is why it is shown.
     */
    internal fun showBrowserResultNotification(message: AlertMessage) {
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(
            NotificationChannel(
                "web_analysis_results",
                "Alertes de navigation",
                NotificationManager.IMPORTANCE_HIGH
            )
        )

        // packageName here is this app's own package, from the Context.
        val overlaySettingsIntent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:$packageName")
        )
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; with request
        // code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            overlaySettingsIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "web_analysis_results")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Guũndi : ${message.title}")
            .setContentText("Touchez ici pour autoriser l'affichage des alertes.")
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    "${message.asPlainText()}\n${message.subject}\nTouchez ici pour autoriser l'affichage au-dessus du navigateur."
                )
            )
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        notificationManager.notify(RESULT_NOTIFICATION_ID, notification)
    }

    override fun onInterrupt() = Unit

    /**
     * Cancelling the job stops pending analyses, so none can show an overlay after it has been
     * hidden.
     */
    override fun onDestroy() {
        super.onDestroy()
        sensorUsageMonitor.stop()
        job.cancel()
        overlayManager.hideOverlay()
        // The "protection active" notification no longer holds once the service is gone.
        getSystemService(NotificationManager::class.java)?.cancel(ACTIVE_NOTIFICATION_ID)
    }

    /**
     * Any exception from reading the active window gives null instead of reaching the sensor
     * monitor.
     */
    private fun safeRootWindowPackage(): String? =
        runCatching { rootInActiveWindow?.packageName?.toString() }.getOrNull()
}

/*
 * Watches notifications posted by other apps, rebuilds their visible text, finds http/https links
 * in it and sends each link, with a sanitized copy of the text, to the URL analysis repository.
 * Each notification is handled in its own coroutine on the IO dispatcher. That coroutine belongs
 * to a scope tied to serviceJob, which onDestroy cancels. An overlay alert is shown on the main
 * thread only when AutomaticAlertPolicy accepts the verdict and score; other results are only
 * logged.
 */
package com.example.guundi.service

import android.app.Notification
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import com.example.guundi.BuildConfig
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.data.repository.UrlAnalysisRepository
import com.example.guundi.core.util.AutomaticAlertPolicy
import com.example.guundi.core.util.AlertExplanation
import com.example.guundi.core.util.MessageSanitizer
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * Service de surveillance des notifications (Notification Listener).
 * 
 * Objectif : Détecter automatiquement les URLs présentes dans les notifications.
 */
@AndroidEntryPoint
class GuundiNotificationListener : Hilt_GuundiNotificationListener() {

    @Inject lateinit var urlAnalysisRepository: UrlAnalysisRepository
    @Inject lateinit var sessionManager: SessionManager
    @Inject lateinit var overlayManager: FloatingOverlayManager
    @Inject lateinit var sanitizer: MessageSanitizer
    
    private val serviceJob = SupervisorJob()
    /**
     * Because the job is a SupervisorJob, a failure in one notification's coroutine does not
     * cancel the coroutines handling other notifications.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        // The protection setting is read again through first() for every notification, so a change
        // applies to the next notification posted.
        serviceScope.launch {
            // 1. Vérifier si la protection SMS est activée (on utilise le même réglage pour les notifs)
            if (sessionManager.isSmsProtectionEnabled.first() == false) return@launch

            // 2. Ignorer Guundi lui-même
            if (sbn == null) return@launch
            val packageName = sbn.packageName ?: return@launch
            if (packageName == BuildConfig.APPLICATION_ID) return@launch

            val notification = sbn.notification ?: return@launch
            // Missing extras become an empty Bundle, so every lookup below returns null and falls
            // back to an empty string.
            val extras = notification.extras ?: Bundle()

            // 3. Extraction de tout le texte de la notification
            val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""

            val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString()
            val baseText = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""

            // Tentative d'extraction via l'historique des messages (dernier message)
            val messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES)
            // Only the last entry of the message history is used; an entry that is not a Bundle or
            // has no "text" gives an empty string.
            val messageText = if (messages != null && messages.isNotEmpty()) {
                (messages.last() as? Bundle)?.getCharSequence("text")?.toString() ?: ""
            } else {
                ""
            }

            // Assembler la chaîne complète pour l'analyse
            val fullTextBuilder = StringBuilder()
            if (title.isNotEmpty()) fullTextBuilder.append("$title: ")
            
            if (messageText.isNotEmpty()) {
                // S'il y a un historique spécifique, l'utiliser
                fullTextBuilder.append(messageText)
            } else if (!bigText.isNullOrEmpty()) {
                fullTextBuilder.append(bigText)
            } else {
                fullTextBuilder.append(baseText)
            }
            
            // Trimming drops the space after "title: " when every body source is empty, giving
            // "Bank:".
            val fullContent = fullTextBuilder.toString().trim()

            // 4. Détection des URLs brutes
            val urls = extractUrls(fullContent)
            // A notification without links causes no sanitizing and no repository call.
            if (urls.isEmpty()) return@launch

            // The text is sanitized once and shared by every URL found in this notification.
            val sanitizedContext = sanitizer.sanitize(fullContent)

            urls.forEach { url ->
                try {
                    val result = urlAnalysisRepository.analyze(
                        rawUrl = url,
                        context = sanitizedContext,
                        source = "android-notification",
                    )
                    val analysis = result.response

                    Log.d("GuundiNotif", "Verdict ${result.cacheState} pour $url : ${analysis.verdict}")

                    if (AutomaticAlertPolicy.shouldAlert(analysis.verdict, analysis.score)) {
                        // The alert coroutine is a child of the IO coroutine, so cancelling
                        // serviceJob also cancels alerts that have not yet been shown.
                        launch(Dispatchers.Main) {
                            val explanation = AlertExplanation.build(
                                url = url,
                                verdict = analysis.verdict,
                                score = analysis.score,
                                signals = analysis.signals,
                                cacheState = result.cacheState,
                            )
                            overlayManager.showAlert(explanation)
                        }
                    } else {
                        Log.d("GuundiNotif", "Lien sans danger : résultat conservé silencieusement")
                    }

                } catch (e: Exception) {
                    Log.e("GuundiNotif", "Erreur d'analyse du lien : $url", e)
                }
            }
        }
    }

    private fun extractUrls(text: String): List<String> {
        // A match is http or https in any letter case, followed by a run of characters that are
        // not whitespace, angle or square or curly brackets, or quotes.
        val urlRegex = """https?://[^\s<>\[\]{}"']+""".toRegex(RegexOption.IGNORE_CASE)
        return urlRegex.findAll(text).map { match ->
            match.value.trimEnd('.', ',', ';', ':', '!', '?', ')')
        }.distinct().toList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops analyses still in progress and pending overlay launches once
        // the service is destroyed.
        serviceJob.cancel()
    }
}

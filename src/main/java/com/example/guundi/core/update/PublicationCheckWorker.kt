/*
 * Runs as a background job that, when a session token exists, fetches cyber news articles and
 * trust offers and posts notifications for the ones not yet announced. doWork feeds each list
 * through notifyNew, which compares item ids against a per-kind high-water mark in private shared
 * preferences, then builds the notifications through builder. Kind supplies each category's label,
 * route, request code and notification id base. Publication gives both API item types one shape.
 */
package com.example.guundi.core.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.guundi.EXTRA_OPEN_ROUTE
import com.example.guundi.MainActivity
import com.example.guundi.R
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.navigation.Screen
import com.example.guundi.data.remote.GuundiApi

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime

import kotlinx.coroutines.flow.first

@HiltWorker
class PublicationCheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val api: GuundiApi,
    private val sessionManager: SessionManager
) : CoroutineWorker(context, workerParams) {

    /**
     * Holds one stored id per kind under a key made from the Kind name, so renaming an enum
     * constant starts that kind over as never checked.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override suspend fun doWork(): Result {
        // With no token nothing is fetched, and success means no retry is scheduled.
        if (sessionManager.token.first().isNullOrBlank()) return Result.success()

        // Toute erreur (réseau ou notification) interrompt la vérification et la replanifie.
        return try {
            val articles = api.getCyberNews()
            notifyNew(
                kind = Kind.NEWS,
                items = articles.map { Publication(it.id, it.title, it.summary, it.published_at) }
            )
            // Trust offers are fetched only after the news notifications are posted, so a failure
            // here retries both. The news mark has already moved on, so news is not announced
            // twice.
            val items = api.getTrustOffers()
            notifyNew(
                kind = Kind.TRUST,
                items = items.map { Publication(it.id, it.title, it.organization, it.created_at) }
            )
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    private fun notifyNew(kind: Kind, items: List<Publication>) {
        if (items.isEmpty()) return
        // Taken before filtering, so the mark covers every returned item, not just the announced
        // ones.
        val latestId = items.maxOf { it.id }
        val lastSeen = prefs.getLong("last_seen_${kind.name.lowercase()}", NEVER_CHECKED)

        // À la première synchronisation, seules les publications récentes sont signalées ;
        // ensuite, celles dont l'identifiant dépasse le dernier vu.
        val newItems = if (lastSeen == NEVER_CHECKED) {
            // isRecent returns false for dates it cannot parse, so those items are skipped on the
            // first sync.
            items.filter { it.isRecent() }
        } else {
            items.filter { it.id > lastSeen }
        }.sortedBy { it.id }

        // Saved before anything is posted, and it never moves backward. For example, lastSeen 120
        // with latestId 118 keeps 120. If posting then throws, these items are not announced on
        // retry.
        prefs.edit().putLong("last_seen_${kind.name.lowercase()}", maxOf(latestId, lastSeen)).apply()
        if (newItems.isEmpty()) return

        val manager = applicationContext.getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists doesn't reset settings the user changed, so this
        // can run on every post.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Nouvelles publications GUUNDI", NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = "Articles Cyberactu et publications du hub de confiance" }
        )

        // The request code differs per kind, so each kind has its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the route extra on reuse.
        val intent = PendingIntent.getActivity(
            applicationContext,
            kind.requestCode,
            Intent(applicationContext, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_OPEN_ROUTE, kind.route),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 1-3 nouvelles -> une notification par contenu ; au-dela, un seul resume.
        if (newItems.size <= MAX_SEPARATE) {
            newItems.forEach { publication ->
                val id = kind.notificationBase + (publication.id % 10_000).toInt()
                manager.notify(id, builder(kind.label, publication.title, publication.detail, intent).build())
            }
        } else {
            val inbox = NotificationCompat.InboxStyle()
            newItems.takeLast(5).reversed().forEach { inbox.addLine(it.title) }
            manager.notify(
                kind.notificationBase,
                builder(
                    kind.label,
                    "${newItems.size} nouvelles publications",
                    newItems.last().title,
                    intent
                ).setStyle(inbox).build()
            )
        }
    }

    /**
     * Sets BigTextStyle, and the summary path replaces it with its inbox style through a later
     * setStyle call.
     */
    private fun builder(
        label: String,
        title: String,
        text: String,
        intent: PendingIntent
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setSubText(label)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
    }

    private enum class Kind(
        val label: String,
        val route: String,
        val requestCode: Int,
        val notificationBase: Int
    ) {
        NEWS("Cyberactu", Screen.News.route, 2_001, 20_000),
        TRUST("Hub de confiance", Screen.TrustHub.route, 3_001, 30_000)
    }

    private data class Publication(val id: Long, val title: String, val detail: String, val date: String) {
        /**
         * Parses an ISO-8601 date with an offset. An item counts as recent when it is at most
         * three days old, and any parse failure counts as not recent.
         */
        fun isRecent(): Boolean = runCatching {
            Duration.between(OffsetDateTime.parse(date).toInstant(), Instant.now()) <= RECENT
        }.getOrDefault(false)
    }

    private companion object {
        const val CHANNEL_ID = "guundi_publications"
        const val PREFS = "guundi_publications"
        /**
         * Sentinel for a kind with no stored id, and it selects the first-sync branch in
         * notifyNew.
         */
        const val NEVER_CHECKED = -1L
        /**
         * Up to this many new items get one notification each, and more get a single summary.
         */
        const val MAX_SEPARATE = 3
        val RECENT: Duration = Duration.ofDays(3)
    }
}

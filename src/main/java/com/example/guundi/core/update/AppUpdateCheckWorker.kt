/*
 * Runs as a background WorkManager job that asks AppUpdateManager for a newer release and, when
 * one exists, posts a notification that opens MainActivity. A null result from the check means
 * there is no newer release, so the job succeeds without showing anything. Any exception, whether
 * from the network check or from posting the notification, becomes a retry result so WorkManager
 * schedules another attempt. Hilt supplies the manager through assisted injection, alongside the
 * context and parameters that the framework provides.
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
import com.example.guundi.MainActivity
import com.example.guundi.R
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class AppUpdateCheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val updateManager: AppUpdateManager
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = try {
        updateManager.check()?.let { release ->
            notifyUpdate(release.version_name)
        }
        Result.success()
    } catch (_: Exception) {
        Result.retry()
    }

    private fun notifyUpdate(versionName: String) {
        val manager = applicationContext.getSystemService(NotificationManager::class.java)!!
        // Calling this on every notification works because creating a channel that already exists
        // keeps the user's settings for it.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "Mises à jour GUUNDI",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and FLAG_IMMUTABLE stops receivers from altering the wrapped intent.
        val open = PendingIntent.getActivity(
            applicationContext,
            0,
            Intent(applicationContext, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Mise à jour GUUNDI disponible")
            .setContentText("La version $versionName est prête à être installée.")
            .setContentIntent(open)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // The fixed ID makes a later update notice replace an earlier one instead of stacking
        // beside it.
        manager.notify(NOTIFICATION_ID, notification)
    }

    private companion object {
        const val CHANNEL_ID = "guundi_updates"
        const val NOTIFICATION_ID = 1010
    }
}

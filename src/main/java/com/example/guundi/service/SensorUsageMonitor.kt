/*
 * Watches camera and microphone use by other apps and raises an alert once a sensor has stayed
 * busy long enough. System availability and recording callbacks update busyCameras and
 * microphoneBusy. When a sensor goes from idle to busy, they schedule one settle job for that
 * sensor. After SETTLE_MS the job re-checks the busy state and the alerts setting, then alert()
 * skips this app, expected system apps, trusted apps and recent repeats before showing a floating
 * alert or, failing that, a notification. start() registers the callbacks and stop() undoes it;
 * the foreground package comes from the supplier passed to start().
 */
package com.example.guundi.service

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.telecom.TelecomManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.guundi.R
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.util.SensorAlertPolicy
import com.example.guundi.core.util.WatchedSensor
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Alerte quand une autre application utilise la caméra ou le micro.
 *
 * Les capteurs sont suivis par leurs callbacks système.
 */
@Singleton
class SensorUsageMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionManager: SessionManager,
    private val overlayManager: FloatingOverlayManager,
) {
    /**
     * SupervisorJob keeps one cancelled or failed settle job from cancelling the others, and the
     * Main dispatcher runs the jobs on the same thread as the callbacks, so the shared sets, flags
     * and maps are touched from one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The callbacks are registered with this handler, so they are delivered on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val cameraManager = context.getSystemService(CameraManager::class.java)
    private val audioManager = context.getSystemService(AudioManager::class.java)
    /**
     * Holds the per-sensor opt-outs set by an alert's second action; it is checked before every
     * alert.
     */
    private val trusted = TrustedSensorApps(context)

    /** Caméras actuellement ouvertes par quelqu'un. */
    private val busyCameras = mutableSetOf<String>()
    /**
     * True while at least one active recording counts as real; it is recomputed from each full
     * configuration list.
     */
    private var microphoneBusy = false

    /** Alertes en attente : voir [SETTLE_MS]. */
    private val pending = mutableMapOf<WatchedSensor, Job>()

    /** « capteur:package » -> dernière alerte émise. */
    private val lastAlerts = mutableMapOf<String, Long>()

    /**
     * Supplier of the current foreground package, set by start() and reset by stop(); a null
     * result leaves the using app anonymous.
     */
    private var foregroundPackage: () -> String? = { null }
    /**
     * Keeps the callbacks from being registered twice.
     */
    private var started = false

    /**
     * Calling this while already started only swaps the supplier; the callbacks stay registered
     * once.
     */
    fun start(foregroundPackage: () -> String?) {
        this.foregroundPackage = foregroundPackage
        if (started) return
        started = true

        // A registration failure is logged and ignored, so one sensor can still be watched when
        // the other cannot.
        runCatching { cameraManager?.registerAvailabilityCallback(cameraCallback, handler) }
            .onFailure { Log.w(TAG, "Suivi de la caméra indisponible", it) }
        runCatching { audioManager?.registerAudioRecordingCallback(microphoneCallback, handler) }
            .onFailure { Log.w(TAG, "Suivi du micro indisponible", it) }
    }

    /**
     * Pending jobs are cancelled so no alert fires after stopping; lastAlerts is kept, so the
     * repeat window still holds after a restart.
     */
    fun stop() {
        if (!started) return
        started = false
        runCatching { cameraManager?.unregisterAvailabilityCallback(cameraCallback) }
        runCatching { audioManager?.unregisterAudioRecordingCallback(microphoneCallback) }
        pending.values.forEach { it.cancel() }
        pending.clear()
        busyCameras.clear()
        microphoneBusy = false
        foregroundPackage = { null }
    }

    // ---------------------------------------------------------------
    // Caméra

    private val cameraCallback = object : CameraManager.AvailabilityCallback() {
        override fun onCameraUnavailable(cameraId: String) {
            // On ne réagit qu'au passage de « aucune caméra occupée » à
            // « au moins une caméra occupée ».
            val wasIdle = busyCameras.isEmpty()
            busyCameras.add(cameraId)
            if (wasIdle) onSensorStarted(WatchedSensor.CAMERA)
        }

        // Closing a camera only updates the set; an alert already scheduled is dropped by the busy
        // check when it fires.
        override fun onCameraAvailable(cameraId: String) {
            busyCameras.remove(cameraId)
        }
    }

    // ---------------------------------------------------------------
    // Micro

    private val microphoneCallback = object : AudioManager.AudioRecordingCallback() {
        // Each call carries the full list of active recordings, so the flag is recomputed rather
        // than toggled, and a null list counts as no recording. An alert is scheduled only on the
        // false-to-true edge.
        override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>?) {
            val recording = (configs ?: emptyList()).any { it.isRealRecording() }
            val justStarted = recording && !microphoneBusy
            microphoneBusy = recording
            if (justStarted) onSensorStarted(WatchedSensor.MICROPHONE)
        }
    }

    /**
     * N'est pas un véritable enregistrement :
     *  - la source [HOTWORD_SOURCE], réservée à la détection du mot-clé ;
     *  - [MediaRecorder.AudioSource.REMOTE_SUBMIX], qui capte le son interne
     *    et non le micro ;
     *  - à partir d'Android 10, un client réduit au silence.
     */
    private fun AudioRecordingConfiguration.isRealRecording(): Boolean {
        if (clientAudioSource == HOTWORD_SOURCE) return false
        if (clientAudioSource == MediaRecorder.AudioSource.REMOTE_SUBMIX) return false
        // À partir d'Android 10, un client réduit au silence n'utilise pas
        // réellement le micro.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !isClientSilenced
    }

    // ---------------------------------------------------------------

    private fun isBusy(sensor: WatchedSensor): Boolean = when (sensor) {
        // The camera counts as busy while any camera id is open.
        WatchedSensor.CAMERA -> busyCameras.isNotEmpty()
        WatchedSensor.MICROPHONE -> microphoneBusy
    }

    /**
     * Attend [SETTLE_MS] avant de réagir et n'alerte que si le capteur est
     * toujours occupé. Une tâche est remplacée à chaque déclenchement : seul
     * compte l'état stabilisé du capteur, pas chaque secousse.
     */
    private fun onSensorStarted(sensor: WatchedSensor) {
        // Example: a trigger at 0 ms and another at 500 ms; the first job is cancelled and the
        // second checks the state at 1,400 ms.
        pending[sensor]?.cancel()
        pending[sensor] = scope.launch {
            delay(SETTLE_MS)
            // If the sensor was released during the wait, nothing is shown.
            if (!isBusy(sensor)) return@launch
            // Le réglage est lu après l'attente : l'interrupteur s'applique
            // donc aussi aux alertes déjà calées mais pas encore tirées.
            if (sessionManager.isSensorAlertsEnabled.first() == false) return@launch
            alert(sensor)
        }
    }

    private fun alert(sensor: WatchedSensor) {
        // The supplier is read when the alert fires, after the settle delay, and not when the
        // sensor started.
        val foreground = foregroundPackage()
        // Notre propre application n'est jamais signalée.
        if (foreground == context.packageName) return

        // L'app au premier plan n'est retenue que si elle détient la
        // permission du capteur ; sinon l'usage reste anonyme.
        val genuine = foreground?.takeIf { hasPermission(it, sensor) }
        // The default dialer and the system camera apps are expected users and are never reported.
        if (genuine != null && genuine in expectedPackages(sensor)) return
        if (genuine != null && trusted.isTrusted(sensor, genuine)) return

        // All anonymous uses of a sensor share one key, so they throttle each other.
        val key = "${sensor.name}:${genuine ?: "inconnue"}"
        val now = System.currentTimeMillis()
        // A key that has never been seen reads as 0, so its first alert passes; after an alert at
        // time t, another alert for the same key is skipped until t + 300,000 ms.
        if (now - (lastAlerts[key] ?: 0L) < REPEAT_MS) return

        // labelOf falls back to the package name, so appLabel is non-null whenever genuine is.
        val appLabel = genuine?.let(::labelOf)
        val message = SensorAlertPolicy.message(sensor, appLabel)
        // Anonymous alerts carry no actions, because there is no app to manage or trust.
        val actions = buildList {
            if (genuine != null && appLabel != null) {
                add(OverlayAction("Gérer les accès de $appLabel") { openAppSettings(genuine) })
                add(OverlayAction("Ne plus m'alerter pour $appLabel") { trusted.trust(sensor, genuine) })
            }
        }

        val icon = when (sensor) {
            WatchedSensor.CAMERA -> R.drawable.ic_alerte_camera
            WatchedSensor.MICROPHONE -> R.drawable.ic_alerte_micro
        }
        val shown = overlayManager.showAlert(
            message = message,
            replaceExisting = false,
            iconRes = icon,
            actions = actions,
        )
        // Notification seulement si l'alerte flottante n'a pas pu s'afficher
        // et qu'aucune fenêtre modale n'est visible.
        if (!shown && !overlayManager.isModalVisible()) notify(sensor, message.title, message.asPlainText())
        // The timestamp is recorded even when neither the floating alert nor a notification
        // appeared, so the repeat window still starts.
        lastAlerts[key] = now
    }

    /** Vrai si le package détient la permission correspondant au capteur. */
    private fun hasPermission(packageName: String, sensor: WatchedSensor): Boolean {
        val permission = when (sensor) {
            WatchedSensor.CAMERA -> Manifest.permission.CAMERA
            WatchedSensor.MICROPHONE -> Manifest.permission.RECORD_AUDIO
        }
        // An unknown package yields a denied result, so it is treated as lacking the permission.
        return context.packageManager.checkPermission(permission, packageName) ==
            PackageManager.PERMISSION_GRANTED
    }

    /** Apps attendues sur un capteur : le téléphone par défaut et les appareils photo système. */
    private fun expectedPackages(sensor: WatchedSensor): Set<String> {
        // The set is rebuilt on every alert, so a change of default dialer or camera app is picked
        // up.
        val packages = mutableSetOf<String>()
        // A missing or failing TelecomManager just leaves the dialer out.
        runCatching { context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage }
            .getOrNull()?.let(packages::add)
        for (action in listOf(
            MediaStore.ACTION_IMAGE_CAPTURE,
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
        )) {
            // MATCH_SYSTEM_ONLY limits the match to system apps, so a third-party camera app is
            // not exempted here.
            context.packageManager.resolveActivity(
                Intent(action),
                PackageManager.MATCH_SYSTEM_ONLY or PackageManager.MATCH_DEFAULT_ONLY,
            )?.activityInfo?.packageName?.let(packages::add)
        }
        return packages
    }

    /**
     * Any lookup failure, such as an uninstalled package, returns the raw package name.
     */
    private fun labelOf(packageName: String): String = runCatching {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    }.getOrDefault(packageName)

    /**
     * The activity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; a
     * failure is only logged.
     */
    private fun openAppSettings(packageName: String) {
        runCatching {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }.onFailure { Log.w(TAG, "Réglages de l'application indisponibles", it) }
    }

    private fun notify(sensor: WatchedSensor, title: String, text: String) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists leaves it unchanged, so calling this on every
        // notification is harmless.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Caméra et micro", NotificationManager.IMPORTANCE_HIGH),
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        // Each sensor has one id, so a new alert for a sensor replaces that sensor's previous
        // notification instead of stacking.
        manager.notify(NOTIFICATION_BASE + sensor.ordinal, notification)
    }

    private companion object {
        const val TAG = "SensorUsage"

        /** Intervalle minimal entre deux alertes identiques. */
        const val REPEAT_MS = 5 * 60_000L

        /** Délai de stabilisation d'un capteur avant qu'on ne tire l'alerte. */
        const val SETTLE_MS = 900L

        /** Source audio réservée à la détection du mot-clé : ignorée ici. */
        const val HOTWORD_SOURCE = 1999

        const val CHANNEL_ID = "sensor_usage"
        const val NOTIFICATION_BASE = 1020
    }
}

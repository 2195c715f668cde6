/*
 * Notification links, browser shield, file monitor (and its boot restart) and camera alert:
 * Robolectric creates each service, Hilt injects it through its Hilt_ superclass, and links are
 * judged by the local signatures or the backend replacement.
 */
package com.example.guundi.service

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EICAR
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.GuundiApp
import com.example.guundi.R
import com.example.guundi.TestBackend
import com.example.guundi.addStorageVolume
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.data.repository.UrlAnalysisCachePolicy
import com.example.guundi.core.util.WatchedSensor
import com.example.guundi.downloadDir
import com.example.guundi.grantFileAccess
import com.example.guundi.notificationTitles
import com.example.guundi.signIn
import com.example.guundi.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Builds each service with Robolectric and feeds it notifications, accessibility events, files, a
 * boot broadcast or camera changes, then checks overlays, notifications and started services.
 */
@RunWith(AndroidJUnit4::class)
class ServiceJobsTest {
    private val app = ApplicationProvider.getApplicationContext<GuundiApp>()
    /**
     * A SessionManager of its own over the same application, used to switch the protections on or
     * off.
     */
    private val session = SessionManager(app)
    /**
     * JUnit makes a new instance for each test, so the storage volume is added before every test,
     * before the rule is even built.
     */
    init { addStorageVolume() }

    @get:Rule
    val emptyStores = EmptySessionAndHistory()

    /**
     * Text of the view with the given id inside the last view added to the window manager; null
     * when no view was added or it has no such view.
     */
    private fun overlayText(id: Int): String? =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
            .views.lastOrNull()?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Ten rounds of running the main looper's queue and sleeping 50 ms, about half a second, so
     * work done on other threads can post back and be handled.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /**
     * A freshly created browser service whose active window is a sealed EditText of
     * com.android.chrome holding the url, as an address bar would.
     */
    private fun browserShield(url: String): WebProtectionService {
        val service = Robolectric.buildService(WebProtectionService::class.java).create().get()
        shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo().apply {
            packageName = "com.android.chrome"; className = "android.widget.EditText"; text = url; isSealed = true
        })
        return service
    }

    /**
     * A window-content-changed event from the Chrome package, delivered straight to the service.
     */
    private fun AccessibilityService.browserEvent() = onAccessibilityEvent(
        AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED).apply { packageName = "com.android.chrome" })

    @Test
    fun notificationLinkIsAnalysedAndOnlyADangerousOneShowsTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true)
        signIn()
        val listener = Robolectric.buildService(GuundiNotificationListener::class.java).create().get()
        // Posts a notification titled Banque from an app with uid 10_100, with the user handle
        // derived from that uid.
        fun post(text: String) = listener.onNotificationPosted(StatusBarNotification(
            "com.example.messagerie", "com.example.messagerie", 1, null, 10_100, 0,
            Notification.Builder(app, "x").setContentTitle("Banque").setContentText(text).build(),
            UserHandle.getUserHandleForUid(10_100), null, 0L))

        val safe = "https://www.example.org/aide"
        post("Votre code 482913. Appelez le 70 12 34 56 ou $safe")
        // The cache key holds the context sent to the backend: only the masked text matches.
        val sent = UrlAnalysisCachePolicy.requestHash(safe, "Banque: Votre code [CODE_CONFIDENTIEL]. Appelez le [NUMÉRO_TEL] ou $safe")
        // Opens the app's database file read-only on each poll; runCatching turns a missing file
        // or table into null, which keeps the wait going until the row exists.
        waitFor {
            runCatching {
                SQLiteDatabase.openDatabase(app.getDatabasePath("guundi_db").path, null, SQLiteDatabase.OPEN_READONLY)
                    .use { it.rawQuery("SELECT 1 FROM url_analysis_cache WHERE requestHash = ?", arrayOf(sent)).use { c -> c.count } }
            }.getOrNull() == 1
        }
        // Once the safe link's analysis is stored, nothing may be shown: settle lets any pending
        // work finish before the check.
        settle()
        assertFalse(listener.overlayManager.isModalVisible())

        // Plain http, an IP address as host, an .apk path and prize wording; the overlay must
        // explain the risk and name the host 198.51.100.7.
        post("Félicitations, vous avez gagné ! Installez http://198.51.100.7/gain.apk")
        waitFor { listener.overlayManager.isModalVisible() }
        assertTrue(overlayText(R.id.alert_explanation)!!.startsWith("Ce lien est très probablement une arnaque."))
        assertEquals("198.51.100.7", overlayText(R.id.alert_site))
    }

    @Test
    fun browserShieldAlertsAndGoesBackOnlyWhenWebProtectionIsOn() {
        ShadowSettings.setCanDrawOverlays(true)
        val service = browserShield("example.com/guundi-demo/orange-recrutement")
        // Web protection off first: the event must give neither an overlay nor any global action.
        runBlocking { session.setWebProtectionEnabled(false) }
        service.browserEvent()
        settle()
        assertFalse(service.overlayManager.isModalVisible())
        assertTrue(shadowOf(service).globalActionsPerformed.isEmpty())

        // Switched on, the same event must show the dangerous-list explanation and perform exactly
        // one BACK action.
        runBlocking { session.setWebProtectionEnabled(true) }
        service.browserEvent()
        waitFor { service.overlayManager.isModalVisible() }
        assertEquals("Ce lien figure dans notre liste des liens dangereux.", overlayText(R.id.alert_explanation))
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
    }

    @Test
    fun withoutOverlayPermissionTheBrowserResultIsANotification() {
        // With overlays refused, the browser result must arrive as a notification with this title
        // and no modal.
        ShadowSettings.setCanDrawOverlays(false)
        val service = browserShield("https://example.com/guundi-demo/gain-loterie")
        service.browserEvent()
        waitFor { "Guũndi : Danger très élevé" in notificationTitles() }
        assertFalse(service.overlayManager.isModalVisible())
    }

    @Test
    fun fileMonitorReportsAnEicarFileWrittenIntoDownload() {
        grantFileAccess()
        runBlocking { session.setShieldEnabled(true) }
        val download = downloadDir()
        // The monitor is created and left running; the test reaches it only through the file it
        // moves in.
        Robolectric.buildService(FileMonitorService::class.java).create()

        // Written beside the folder, then moved in whole, so the scan never sees a half-written file.
        val file = File(download.parentFile, "facture.pdf")
        file.writeText(EICAR)
        assertTrue(file.renameTo(File(download, "facture.pdf")))
        waitFor { "🚨 Menace Détectée !" in notificationTitles() }
    }

    @Test
    fun bootReceiverStartsTheMonitorOnlyWhenPermanentScanIsReady() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // Before file access is granted, the boot broadcast starts nothing; once granted, the same
        // broadcast starts FileMonitorService.
        DeviceBootReceiver().onReceive(app, boot)
        assertNull(shadowOf(app).nextStartedService)

        grantFileAccess()
        DeviceBootReceiver().onReceive(app, boot)
        assertEquals(FileMonitorService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun cameraUseByAnotherAppAlertsOnceAndNotForATrustedApp() {
        ShadowSettings.setCanDrawOverlays(true)
        // Two installed apps with a labelled application and a granted CAMERA permission; Visio is
        // trusted for the camera below, SnapCam is not.
        listOf("com.example.snapcam" to "SnapCam", "com.example.visio" to "Visio").forEach { (name, label) ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
                requestedPermissions = arrayOf(Manifest.permission.CAMERA)
                requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            })
        }
        TrustedSensorApps(app).trust(WatchedSensor.CAMERA, "com.example.visio")
        val camera = shadowOf(app.getSystemService(CameraManager::class.java))
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val service = Robolectric.buildService(WebProtectionService::class.java).create().get()
        // onServiceConnected is protected in AccessibilityService, so reflection calls it to put
        // the service in its connected state.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        // Robolectric's camera service reports a removed camera as unavailable, as when an app opens it.
        fun cameraTakenBy(app: String) {
            // The app using the camera is given by the package of the active window.
            shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo().apply { packageName = app })
            camera.removeCamera("0")
            // One second of main-looper time passes while the camera is away, then settle lets the
            // service react before the camera is added back for the next call.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            settle()
            camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        }

        cameraTakenBy("com.example.snapcam")
        // The first use by SnapCam shows the modal naming the app by its label.
        assertTrue(service.overlayManager.isModalVisible())
        assertEquals("SnapCam semble utiliser votre caméra en ce moment.", overlayText(R.id.alert_explanation))
        service.overlayManager.hideOverlay()
        // After the modal is hidden, SnapCam again and the trusted Visio must raise no modal and
        // no notification titled with either label.
        cameraTakenBy("com.example.snapcam")
        cameraTakenBy("com.example.visio")
        assertFalse(service.overlayManager.isModalVisible())
        assertTrue(notificationTitles().none { it == "SnapCam" || it == "Visio" })

        // The connected service's "protection active" notification ends with the service.
        assertTrue("Guũndi protège votre navigateur" in notificationTitles())
        // Destroying the service must remove its protection notification.
        service.onDestroy()
        assertFalse("Guũndi protège votre navigateur" in notificationTitles())
    }

    /**
     * Touching TestBackend.stub initialises that object before any test of the class.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}

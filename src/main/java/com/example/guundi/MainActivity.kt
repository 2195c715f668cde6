/*
 * The app's single activity: it draws MainActivityContent inside GuundiTheme (dark mode read from
 * SessionManager), keeps the route that a notification asks to open, and starts the intents that
 * AppUpdateViewModel's events carry. The functions below it serve MainActivityContent.
 *
 * Shows the app-update dialog for the current update state: nothing while checking or up to date,
 * an install prompt when a release is available, and a failure dialog with retry and a browser
 * fallback on error. The caller owns the state and the three callbacks. The dialog only reports
 * taps, and download progress comes back in as a new state.
 */
package com.example.guundi

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelLazy
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.navigation.BottomBarScreen
import com.example.guundi.core.update.AppUpdateViewModel
import com.example.guundi.core.update.UpdateEvent
import com.example.guundi.core.update.installedVersionCode
import com.example.guundi.ui.theme.GuundiTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.guundi.core.update.UpdateUiState
import com.example.guundi.data.remote.MobileReleaseDto

/** The extra with which the workers' notifications name the tab or screen to open. */
const val EXTRA_OPEN_ROUTE = "com.example.guundi.OPEN_ROUTE"

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var sessionManager: SessionManager

    val updateViewModel: AppUpdateViewModel by ViewModelLazy(
        AppUpdateViewModel::class,
        MainActivityViewModelStore(this),
        MainActivityViewModelFactory(this),
        { defaultViewModelCreationExtras }
    )

    /** The route asked for by the intent, until handlePendingRoute has opened it. */
    val pendingRoute = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingRoute.value = intent?.getStringExtra(EXTRA_OPEN_ROUTE)
        val content = MainActivityContent(this)
        setContent {
            val darkMode by sessionManager.darkMode.collectAsState(initial = true)
            GuundiTheme(darkTheme = darkMode) { content() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.getStringExtra(EXTRA_OPEN_ROUTE)?.let { pendingRoute.value = it }
    }
}

/**
 * Starts the intents of the update events for as long as the content is composed: an install
 * directly, a request for the install permission through the launcher, whose result goes back to
 * the view model.
 */
internal suspend fun collectUpdateEvents(activity: MainActivity, launcher: ActivityResultLauncher<Intent>) {
    activity.updateViewModel.events.collect { event ->
        when (event) {
            is UpdateEvent.Install -> runCatching { activity.startActivity(event.intent) }
            is UpdateEvent.AskInstallPermission -> runCatching { launcher.launch(event.intent) }
        }
    }
}

/**
 * Opens the pending route once the bottom bar shows (the splash and sign-in are done), then
 * forgets it.
 */
internal fun handlePendingRoute(
    route: String?,
    showBottomBar: Boolean,
    activity: MainActivity,
    currentDestination: NavDestination?,
    navController: NavHostController
) {
    if (route == null || !showBottomBar) return
    activity.pendingRoute.value = null
    if (currentDestination?.route == route) return
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
    }
}

@Composable
internal fun BottomBarIcon(screen: BottomBarScreen) {
    Icon(imageVector = screen.icon, contentDescription = screen.title)
}

@Composable
internal fun BottomBarLabel(screen: BottomBarScreen, selected: Boolean) {
    Text(
        text = screen.title,
        fontSize = 11.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
    )
}

// Direct link to the latest APK, opened in the browser when the in-app update fails.
private val DIRECT_DOWNLOAD_URL = "https://updates.example:8443/".trimEnd('/') + "/api/v1/mobile/releases/latest/download"

@Composable
internal fun AppUpdateDialog(
    state: UpdateUiState,
    onDownload: (MobileReleaseDto) -> Unit,
    onDismiss: () -> Unit,
    onRetry: () -> Unit
) {
    when (state) {
        // Emitting nothing here means no dialog is on screen for these two states.
        UpdateUiState.Checking, UpdateUiState.UpToDate -> Unit
        is UpdateUiState.Available -> {
            // An installed version code older than the minimum supported one forces the update.
            val required = state.release.mandatory || LocalContext.current.installedVersionCode() < state.release.minimum_supported_version_code
            AlertDialog(
                onDismissRequest = { if (!required && !state.downloading) onDismiss() },
                title = { Text("Mise à jour GUUNDI ${state.release.version_name}") },
                text = {
                    Text(buildString {
                        append(if (required) "Cette mise à jour de sécurité est nécessaire.\n\n" else "Une nouvelle version est disponible.\n\n")
                        // Each note becomes one bullet line. An empty list leaves just the
                        // headline and the install hint.
                        state.release.release_notes.forEach { append("• ").append(it).append('\n') }
                        append("\nAndroid vous demandera de confirmer l'installation.")
                    })
                },
                confirmButton = {
                    TextButton(onClick = { onDownload(state.release) }, enabled = !state.downloading) {
                        // The spinner replaces the label while the button is disabled, so a second
                        // download cannot start during one.
                        if (state.downloading) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        else Text("METTRE À JOUR")
                    }
                },
                dismissButton = if (!required && !state.downloading) {
                    { TextButton(onClick = onDismiss) { Text("PLUS TARD") } }
                } else null
            )
        }
        is UpdateUiState.Error -> {
            // LocalContext.current is a composable read, so it is taken here, outside the click
            // lambda.
            val context = LocalContext.current
            AlertDialog(
                onDismissRequest = onDismiss,
                title = { Text("Mise à jour indisponible") },
                text = {
                    Column {
                        Text(state.message)
                        Spacer(Modifier.size(12.dp))
                        Text("Vous pouvez installer la mise à jour manuellement. Vos données seront conservées : ne désinstallez pas GUUNDI.")
                        TextButton(onClick = {
                            runCatching {
                                // runCatching stops a missing browser (ActivityNotFoundException)
                                // from crashing the app. The dialog stays open either way.
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(DIRECT_DOWNLOAD_URL))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                        }) { Text("TÉLÉCHARGER MANUELLEMENT") }
                    }
                },
                confirmButton = { TextButton(onClick = onRetry) { Text("RÉESSAYER") } },
                dismissButton = { TextButton(onClick = onDismiss) { Text("FERMER") } }
            )
        }
    }
}

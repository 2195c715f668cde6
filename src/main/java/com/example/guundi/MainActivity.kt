/*
 * Shows the app-update dialog for the current update state: nothing while checking or up to date,
 * an install prompt when a release is available, and a failure dialog with retry and a browser
 * fallback on error. The caller owns the state and the three callbacks. The dialog only reports
 * taps, and download progress comes back in as a new state.
 */
package com.example.guundi

import android.content.Intent
import android.net.Uri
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

// Direct link to the latest APK, opened in the browser when the in-app update fails.
private val DIRECT_DOWNLOAD_URL = "https://updates.example:8443/".trimEnd('/') + "/api/v1/mobile/releases/latest/download"

@Composable
private fun AppUpdateDialog(
    state: UpdateUiState,
    onDownload: (MobileReleaseDto) -> Unit,
    onDismiss: () -> Unit,
    onRetry: () -> Unit
) {
    when (state) {
        // Emitting nothing here means no dialog is on screen for these two states.
        UpdateUiState.Checking, UpdateUiState.UpToDate -> Unit
        is UpdateUiState.Available -> {
            // 16 is the installed version code; older than the minimum supported one forces the update.
            val required = state.release.mandatory || 16 < state.release.minimum_supported_version_code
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

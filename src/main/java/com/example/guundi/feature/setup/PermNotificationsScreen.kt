/*
 * Setup step for showing alerts. It explains why notifications are needed and asks for the
 * runtime permission; when the request is refused it opens the app's notification settings. The
 * permission state is read again each time the screen resumes, and the main button turns into
 * "CONTINUER" once alerts are allowed.
 */
package com.example.guundi.feature.setup

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.example.guundi.R
import com.example.guundi.core.security.ProtectionPermissionState

@Composable
fun PermNotificationsScreen(
    onNavigateToScan: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    val context = LocalContext.current
    var state by rememberGrantsOnResume(::PermNotificationsDisposable)
    val openSettings = {
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        state = ProtectionPermissionState.read(context)
        // A refusal the system no longer asks about can only be changed in the settings page.
        if (!granted) openSettings()
    }

    SetupStepLayout(
        step = "Étape 1 sur 3",
        image = R.drawable.ic_alerte_bouclier,
        title = "Autoriser les notifications",
        text = "GUUNDI vous prévient dès qu'une menace est détectée : fichier dangereux, lien piégé " +
            "ou caméra utilisée à votre insu. Sans cette autorisation, aucune alerte ne peut s'afficher.",
        primaryLabel = if (state.notificationsAllowed) "CONTINUER" else "AUTORISER LES NOTIFICATIONS",
        onPrimary = {
            when {
                state.notificationsAllowed -> onNavigateToScan()
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                else -> openSettings()
            }
        },
        onBack = onNavigateBack,
        secondaryLabel = if (state.notificationsAllowed) null else "Passer cette étape",
        onSecondary = onNavigateToScan,
    ) {
        GrantStatus("Affichage des alertes", state.notificationsAllowed)
    }
}

/*
 * Setup step for file scanning. It explains why GUUNDI needs to read every file and opens the
 * system page for all-files access (from Android 11), or asks for the storage permission on older
 * releases. The grant is read again each time the screen resumes.
 */
package com.example.guundi.feature.setup

import android.Manifest
import android.content.Intent
import android.net.Uri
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
fun PermScanScreen(
    onNavigateToPhishing: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    val context = LocalContext.current
    var state by rememberGrantsOnResume(::PermScanDisposable)
    // Only the pre-Android-11 branch uses this launcher. The granted flag it returns is ignored
    // and the grant is read again instead, so a refusal simply leaves the button label unchanged.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        state = ProtectionPermissionState.read(context)
    }

    SetupStepLayout(
        step = "Étape 2 sur 3",
        image = R.drawable.undraw_apk_scan,
        title = "Autoriser l'analyse des fichiers",
        text = "Pour repérer les fichiers piégés dès leur arrivée (téléchargements, documents reçus), " +
            "GUUNDI doit pouvoir lire tous les fichiers du téléphone.",
        primaryLabel = if (state.storageAccessGranted) "CONTINUER" else "AUTORISER L'ACCÈS AUX FICHIERS",
        onPrimary = {
            when {
                // This is checked first, so once access is granted the same button moves on
                // instead of asking again. Skipping through the secondary button also leads to the
                // phishing step.
                state.storageAccessGranted -> onNavigateToPhishing()
                // From API 30 (VERSION_CODES.R), all-files access is a toggle on a settings page,
                // and nothing comes back to this screen. The new grant is seen only when the
                // screen resumes and the shared state is read again.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> context.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:${context.packageName}")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                else -> launcher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        },
        onBack = onNavigateBack,
        secondaryLabel = if (state.storageAccessGranted) null else "Passer cette étape",
        onSecondary = onNavigateToPhishing,
    ) {
        GrantStatus("Scan permanent des fichiers", state.storageAccessGranted)
    }
}

/*
 * Last page of the setup flow. It tells the user the protections are about to be switched on and,
 * on the main button, runs finishSetupSuccess (the three protections on, the file monitor started
 * when permanent scanning is allowed) before onFinish leads home. Grants still missing are listed
 * so the user knows what the protection tab will ask for later.
 */
package com.example.guundi.feature.setup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.example.guundi.R
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.security.ProtectionPermissionState
import kotlinx.coroutines.launch

@Composable
fun SetupSuccessScreen(
    sessionManager: SessionManager,
    onFinish: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = remember { ProtectionPermissionState.read(context) }

    SetupStepLayout(
        step = null,
        image = R.drawable.logo_guundi,
        title = "Votre protection est prête",
        text = "Le bouclier permanent, la protection Web et la protection SMS vont être activés.",
        primaryLabel = "ACTIVER ET TERMINER",
        onPrimary = { scope.launch { finishSetupSuccess(sessionManager, context, onFinish) } },
        onBack = null,
    ) {
        state.missingLabels.forEach { label -> GrantStatus(label, granted = false) }
    }
}

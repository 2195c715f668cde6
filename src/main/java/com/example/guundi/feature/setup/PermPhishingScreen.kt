/*
 * Setup step for link protection. Three system pages are needed: notification access (links
 * received in notifications), display over other apps (the alert above the browser) and the
 * accessibility service (the address open in the browser). Each row shows its grant and opens its
 * page; the grants are read again each time the screen resumes.
 */
package com.example.guundi.feature.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.R
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText

@Composable
fun PermPhishingScreen(
    onNavigateToSuccess: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    // The main button always reads CONTINUER and goes straight to onNavigateToSuccess. The three
    // grants only decide which rows still offer an Activer button.
    val context = LocalContext.current
    // Returning from any of the three system pages triggers the resume observer, which overwrites
    // this state and redraws the rows. No permission launcher exists here because all three
    // accesses are switched on system pages, not through a request dialog.
    var state by rememberGrantsOnResume(::PermPhishingDisposable)

    SetupStepLayout(
        step = "Étape 3 sur 3",
        image = R.drawable.undraw_phishing,
        title = "Bloquer les liens dangereux",
        text = "Trois accès permettent à GUUNDI d'analyser les liens que vous recevez et ceux que " +
            "vous ouvrez, puis de vous alerter avant qu'il ne soit trop tard.",
        primaryLabel = "CONTINUER",
        onPrimary = onNavigateToSuccess,
        onBack = onNavigateBack,
    ) {
        // This intent opens the general list of notification listeners, so the user has to find
        // GUUNDI in it. The check mark follows state.notificationListenerEnabled after the next
        // resume.
        GrantRow(
            label = "Interception des liens reçus",
            detail = "Accès aux notifications, pour lire les liens reçus par SMS ou messagerie.",
            granted = state.notificationListenerEnabled,
        ) { openPage(context, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) }
        GrantRow(
            label = "Alerte au-dessus du navigateur",
            detail = "Affichage par-dessus les autres applications, pour vous montrer l'alerte.",
            granted = state.overlayAllowed,
        ) {
            // The package: URI names this app as the target of the overlay page. The row turns
            // green only once overlayAllowed reads true on resume.
            openPage(
                context,
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
            )
        }
        // The accessibility settings are opened at their top level, with no app named, so the
        // service has to be found in the list.
        GrantRow(
            label = "Bouclier de navigation Web",
            detail = "Service d'accessibilité, pour lire l'adresse ouverte dans le navigateur.",
            granted = state.accessibilityEnabled,
        ) { openPage(context, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }
    }
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets the start work from any Context that LocalContext yields, not only
 * an Activity. The flag is added to the intent passed in, which is built fresh at each call site.
 */
private fun openPage(context: Context, intent: Intent) {
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

@Composable
private fun GrantRow(label: String, detail: String, granted: Boolean, onOpen: () -> Unit) {
    // The detail text is indented by 34.dp, which is GrantStatus's 24.dp icon plus its 10.dp gap
    // before the label, so it lines up under the label text.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        GrantStatus(label, granted)
        Text(detail, color = SecondaryText, fontSize = 13.sp, modifier = Modifier.padding(start = 34.dp))
        // A granted row has nothing to tap: the Activer button exists only while the grant is
        // missing.
        if (!granted) {
            Row(Modifier.fillMaxWidth().padding(start = 34.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = onOpen) { Text("Activer", color = Primary) }
            }
        }
    }
}

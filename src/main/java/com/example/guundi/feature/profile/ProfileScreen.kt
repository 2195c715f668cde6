/*
 * Renders the profile: the signed-in user's name and account type read from SessionManager, the
 * notification icon, one entry per destination (settings, news, privacy, help, about) and the
 * sign-out button. Each entry only calls its callback; sign-out clears the stored session through
 * logoutSession before calling onSignOut.
 */
package com.example.guundi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.feature.history.BorderedCard
import com.example.guundi.feature.trusthub.logoutSession
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import kotlinx.coroutines.launch

/**
 * Reads the session straight from SessionManager, not from a view model, and leaves every
 * destination to the caller's callbacks.
 */
@Composable
fun ProfileScreen(
    sessionManager: SessionManager,
    onSettings: () -> Unit,
    onOpenNews: () -> Unit,
    onPrivacy: () -> Unit,
    onHelpSupport: () -> Unit,
    onAbout: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Unlike the home screen, an explicit initial value is given, so the first frames show null
    // until the flow emits. In that window the card shows "Utilisateur" and "Compte particulier".
    val userName by sessionManager.userName.collectAsState(initial = null)
    val accountType by sessionManager.accountType.collectAsState(initial = null)
    // The sign-out coroutine runs in this scope, which is cancelled if ProfileScreen leaves the
    // composition.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
    ) {
        Spacer(Modifier.height(60.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Profil", color = TextWhite, fontSize = 28.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            // The icon lambda carries no click handler, so it is shown only and does not react to
            // taps.
            ProfileScreenContent.notificationsIcon()
        }
        Spacer(Modifier.height(24.dp))

        BorderedCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 56dp Primary circle with a white person icon centered in it stands in as the
                // avatar.
                Box(
                    Modifier.size(56.dp).background(Primary, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Person, contentDescription = null, tint = Color.White)
                }
                Column(Modifier.padding(start = 14.dp)) {
                    // The elvis fallback covers both the null initial value and a session with no
                    // stored name.
                    Text(userName ?: "Utilisateur", color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Only the exact string "ENTERPRISE" selects the business label; null, any
                    // other casing or any other value shows "Compte particulier".
                    Text(
                        if (accountType == "ENTERPRISE") "Compte entreprise" else "Compte particulier",
                        color = SecondaryText,
                        fontSize = 14.sp
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))

        // The five entries appear in this order, and each callback is passed unchanged, so the
        // caller decides every destination.
        ProfileEntry(Icons.Filled.Settings, "Réglages", onSettings)
        ProfileEntry(Icons.Filled.Newspaper, "Actualités", onOpenNews)
        ProfileEntry(Icons.Filled.Lock, "Vie privée", onPrivacy)
        ProfileEntry(Icons.AutoMirrored.Filled.HelpOutline, "Aide", onHelpSupport)
        ProfileEntry(Icons.Filled.Info, "À propos", onAbout)
        Spacer(Modifier.height(24.dp))

        // onSignOut is handed to logoutSession rather than called here, so logoutSession decides
        // when navigation happens. logoutLabel fits the content slot because both are typed
        // RowScope.() -> Unit.
        Button(
            onClick = { scope.launch { logoutSession(sessionManager, onSignOut) } },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Danger),
            content = ProfileScreenContent.logoutLabel
        )
        Spacer(Modifier.height(100.dp))
    }
}

/** One entry row: icon, title and chevron; also the settings' "Ajouter des contacts". */
@Composable
internal fun ProfileEntry(icon: ImageVector, title: String, onClick: () -> Unit) {
    // Here clickable comes before padding, so the 14dp vertical padding lies inside the tappable
    // area and the full row height responds, unlike HomeEntry, whose margins lie outside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = Primary)
        // The weight(1f) makes the title take the leftover width, which keeps the chevron aligned
        // at the trailing edge whatever the title's length.
        Text(title, color = TextWhite, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = SecondaryText)
    }
}

/*
 * Renders the settings: a dark mode switch read from and written to SessionManager (the app's
 * theme follows the stored dark mode), an entry to add contacts and a back button. The switch only
 * persists the choice; it moves when the session's flow emits the new value. The camera/microphone
 * alerts are set in the privacy centre of the protection tab.
 */
package com.example.guundi.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.feature.profile.ProfileEntry
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import kotlinx.coroutines.launch

/**
 * The session manager is passed in directly rather than through a view model, so this screen both
 * reads the flow and calls setDarkMode itself.
 */
@Composable
fun SettingsScreen(
    sessionManager: SessionManager,
    onAddContacts: () -> Unit,
    onBack: () -> Unit
) {
    // Reads as on while absent, like the session's own default.
    val darkMode by sessionManager.darkMode.collectAsState(initial = true)
    // The coroutines launched from this scope belong to the composition and are cancelled when the
    // screen leaves it, together with any write still running.
    val scope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize().background(Background)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button only calls onBack; "Retour" is its accessibility description.
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = TextWhite)
            }
            Text("Paramètres", color = TextWhite, fontSize = 21.sp, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.padding(horizontal = 20.dp)) {
            // The lambda receives the value the user asked for and starts a write. The checked
            // state comes only from darkMode, so the switch keeps its old position until the
            // stored value is emitted. The tag lets tests reach this Switch.
            SettingSwitch(Icons.Filled.DarkMode, "Mode sombre", "Thème sombre de l'application", darkMode, "switch_dark_mode") {
                scope.launch { sessionManager.setDarkMode(it) }
            }
            Spacer(Modifier.height(8.dp))
            // onAddContacts is handed to ProfileEntry together with the icon and the label.
            ProfileEntry(Icons.Filled.PersonAdd, "Ajouter des contacts", onAddContacts)
        }
    }
}

/**
 * Holds no state of its own: the caller supplies checked and the change handler. The tag goes on
 * the Switch, not the row, so tests can toggle it directly.
 */
@Composable
private fun SettingSwitch(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    tag: String,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = Primary)
        // weight(1f) gives the title and subtitle the width the icon and switch leave over, so the
        // switch stays at the end of the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = TextWhite, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = SecondaryText, fontSize = 13.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = Primary),
            modifier = Modifier.testTag(tag)
        )
    }
}

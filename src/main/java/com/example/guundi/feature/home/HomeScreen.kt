/*
 * Renders the home screen: a greeting with the signed-in user's name, a card with the last stored
 * scan (files, threats, time) or a note that none was run yet, and three entries leading to the
 * news, the assistant and the protection setup. Both values come from HomeViewModel; the entries
 * only call the callbacks the navigation passes in.
 */
package com.example.guundi.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.feature.history.BorderedCard
import com.example.guundi.feature.history.FileScanCard
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite

/**
 * The view model defaults to the Hilt-provided instance, since the home route passes only the
 * three callbacks.
 */
@Composable
fun HomeScreen(
    onOpenNews: () -> Unit,
    onOpenAI: () -> Unit,
    onEnableDefense: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // The no-argument collectAsState exists only for StateFlow, so the first frame already shows
    // the view model's current value, and any later change to userName recomposes the screen.
    val userName by viewModel.userName.collectAsState()
    // Like userName, this is a StateFlow read through the delegate; a null value means no scan is
    // stored, and the card below switches on that.
    val lastScan by viewModel.lastScanResult.collectAsState()

    // Modifier order matters: the background fills the whole screen, while the 24dp horizontal
    // padding is applied inside the scrolling content, so the insets scroll with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
    ) {
        Spacer(Modifier.height(60.dp))
        Text("Bonjour, $userName", color = TextWhite, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Text(
            "Que souhaitez-vous faire aujourd'hui ?",
            color = SecondaryText,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 4.dp)
        )
        Spacer(Modifier.height(24.dp))

        Text("Dernière analyse", color = TextWhite, fontWeight = FontWeight.Bold, fontSize = 17.sp)
        Spacer(Modifier.height(8.dp))
        // The delegated lastScan goes through a getter on every read, so Kotlin cannot smart-cast
        // it; copying it into a local val lets the else branch pass scan to FileScanCard as
        // non-null.
        val scan = lastScan
        if (scan == null) {
            // Shown only while lastScan is null, so the section keeps the same title and spacing
            // whether or not a scan exists.
            BorderedCard { Text("Aucune analyse effectuée pour le moment.", color = SecondaryText) }
        } else {
            FileScanCard(scan)
        }
        Spacer(Modifier.height(16.dp))

        // The three entries appear in this order, and each callback is handed to HomeEntry
        // unchanged; the screen itself does no navigation.
        HomeEntry(Icons.Filled.Newspaper, "Cyber-Actualités", "Les dernières menaces et arnaques", onOpenNews)
        HomeEntry(Icons.AutoMirrored.Filled.Chat, "Assistant GUUNDI", "Faites vérifier un message suspect", onOpenAI)
        HomeEntry(Icons.Filled.Shield, "Activer la protection", "Configurez la défense de votre appareil", onEnableDefense)
        Spacer(Modifier.height(100.dp))
    }
}

/**
 * One tappable card: a leading icon tinted Primary, a title with a subtitle, and a trailing
 * chevron.
 */
@Composable
private fun HomeEntry(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // In this chain the padding comes before clickable, so the 6dp vertical margins between
    // entries lie outside the clickable region and taps in those gaps do nothing.
    BorderedCard(Modifier.padding(vertical = 6.dp).clickable(onClick = onClick)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both icons have a null contentDescription, so the title and subtitle texts are what
            // screen readers announce.
            Icon(icon, contentDescription = null, tint = Primary)
            // The weight(1f) gives the text column all width left after the two icons and the 14dp
            // gaps, which pushes the chevron to the trailing edge.
            Column(Modifier.weight(1f)) {
                Text(title, color = TextWhite, fontWeight = FontWeight.Bold)
                Text(subtitle, color = SecondaryText, fontSize = 13.sp)
            }
            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = SecondaryText)
        }
    }
}

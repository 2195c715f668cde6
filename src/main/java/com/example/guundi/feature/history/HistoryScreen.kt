/*
 * Renders the stored history in the order ScanHistoryManager keeps it (newest first). A file scan
 * shows its mode, file and threat counts and the detected threats; a dangerous link (entryType
 * "DANGEROUS_URL", as UrlAnalysisRepository saves it) shows its address, verdict, score and
 * explanation. An empty history shows a note instead of the list, and the clear action empties it
 * through HistoryViewModel.
 */
package com.example.guundi.feature.history

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.core.data.model.ScanResult
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The history route passes nothing, so the model is the Hilt-provided instance.
 */
@Composable
fun HistoryScreen(viewModel: HistoryViewModel = hiltViewModel()) {
    // The list is collected as state, so a save or a clearHistory in the model redraws the screen
    // and switches between the list and the empty note.
    val history by viewModel.history.collectAsState()

    Column(modifier = Modifier.fillMaxSize().background(Background)) {
        Spacer(Modifier.height(60.dp))
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title column take the width of the row left over after the clear
            // button.
            Column(Modifier.weight(1f)) {
                Text("Historique", color = TextWhite, fontSize = 28.sp, fontWeight = FontWeight.Black)
                Text("Vos analyses et les liens dangereux", color = SecondaryText, fontSize = 14.sp)
            }
            // The Effacer button appears only when there are entries to remove.
            if (history.isNotEmpty()) {
                TextButton(onClick = viewModel::clearHistory) {
                    // The icon has no description because the label next to it already names the
                    // action.
                    Icon(Icons.Filled.Delete, contentDescription = null, tint = Danger)
                    Text("Effacer", color = Danger, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(20.dp))

        // An empty list shows the centred icon and note instead of the LazyColumn; the two never
        // appear together.
        if (history.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.History, contentDescription = null, tint = SecondaryText, modifier = Modifier.size(64.dp))
                    Spacer(Modifier.height(12.dp))
                    Text("Aucune analyse dans l'historique", color = TextWhite, fontWeight = FontWeight.Bold)
                    Text(
                        "Vos analyses de fichiers et les liens dangereux détectés apparaîtront ici.",
                        color = SecondaryText,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            // The 100.dp bottom padding lets the last card scroll that far above the bottom edge
            // of the list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 100.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // No key: ids come from the clock and two results saved in the same millisecond
                // would share one.
                items(history) { result ->
                    if (result.entryType == "DANGEROUS_URL") DangerousLinkCard(result) else FileScanCard(result)
                }
            }
        }
    }
}

/** One file scan: mode, file and threat counts, the threats and the time; also the home screen's last scan. */
@Composable
internal fun FileScanCard(result: ScanResult) {
    // Each value is read straight from the ScanResult; only the threat wording and the formatted
    // time are derived here.
    BorderedCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.FolderOpen, contentDescription = null, tint = Primary)
            // The mode is printed as stored, after the word Analyse.
            Text(
                "Analyse ${result.mode}",
                color = TextWhite,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 10.dp)
            )
        }
        Text("${result.scannedFilesCount} fichiers analysés", color = TextWhite, modifier = Modifier.padding(top = 6.dp))
        // Zero threats gives "Aucune menace détectée" in BadgeSafe; any other count, for example
        // 3, gives "3 menace(s) détectée(s)" in Danger.
        Text(
            if (result.threatsFound == 0) "Aucune menace détectée" else "${result.threatsFound} menace(s) détectée(s)",
            color = if (result.threatsFound == 0) BadgeSafe else Danger,
            fontWeight = FontWeight.SemiBold
        )
        // One line per detected threat, as "• name : reason"; an empty list adds no lines. The
        // count above comes from threatsFound, not from the size of this list.
        result.detectedThreats.forEach { threat ->
            Text("• ${threat.fileName} : ${threat.reason}", color = SecondaryText, fontSize = 13.sp)
        }
        // The time line uses formatScanTime, the same format as the link card.
        Text(formatScanTime(result.timestamp), color = SecondaryText, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
    }
}

/**
 * Shown for entries whose entryType is "DANGEROUS_URL"; each nullable field has a fallback, so the
 * card always has the same rows apart from the explanation.
 */
@Composable
private fun DangerousLinkCard(result: ScanResult) {
    BorderedCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Link, contentDescription = null, tint = Danger)
            Text(
                "Lien dangereux",
                color = Danger,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 10.dp)
            )
        }
        // A null url gives an empty line rather than the text null.
        Text(result.url.orEmpty(), color = TextWhite, modifier = Modifier.padding(top = 6.dp))
        // A null verdict leaves "Verdict : " with nothing after it.
        Text("Verdict : ${result.verdict.orEmpty()}", color = Warning, fontWeight = FontWeight.SemiBold)
        // A null score is shown as 0, giving "Score : 0/100"; a score of 85 gives "Score :
        // 85/100".
        Text("Score : ${result.score ?: 0}/100", color = SecondaryText)
        // The explanation line is left out entirely when it is null.
        result.explanation?.let { Text(it, color = SecondaryText, fontSize = 13.sp) }
        Text(formatScanTime(result.timestamp), color = SecondaryText, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
    }
}

/** The bordered card of the history, home, profile and protection screens. */
@Composable
internal fun BorderedCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The caller's modifier comes first and fillMaxWidth is appended, so the card spans the full
    // width after any modifiers the caller passes.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
        border = BorderStroke(1.dp, DividerColor)
    ) {
        // The content lambda runs inside a padded Column, so callers list their rows one after
        // another without adding their own Column.
        Column(Modifier.padding(16.dp)) { content() }
    }
}

/** Formats a stored timestamp as "Le 05/03/2025 à 14:07". */
internal fun formatScanTime(timestamp: Long): String =
    SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm", Locale.FRANCE).format(Date(timestamp))

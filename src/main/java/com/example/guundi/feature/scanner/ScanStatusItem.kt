/*
 * Renders the result section of a scan screen: a tinted circular status icon, a title and a
 * summary card with the scanned-file count and the status. ScanStatusItem only holds its inputs,
 * and Content reads them as receiver properties. lastResult is read through State.value during
 * composition, so a new scan result recomposes the title and the count. isSafe and statusColor
 * come from the caller and are not derived from the result here, so the caller must keep them
 * consistent with it.
 */
package com.example.guundi.feature.scanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.guundi.core.data.model.ScanResult
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.TextWhite

/**
 * Élément de statut de l'écran de résultat de scan.
 *
 * Affiche une icône de statut, le nombre de menaces et le résumé du scan.
 */
internal class ScanStatusItem(
    val statusColor: Color,
    val isSafe: Boolean,
    val lastResult: State<ScanResult?>,
)

/**
 * Emits its children straight into the caller's layout, with no wrapping Column, so the vertical
 * stacking of the spacers, icon, title and card depends on the parent composable.
 */
@Composable
internal fun ScanStatusItem.Content() {
    Spacer(Modifier.height(40.dp))

    // ── Icône de statut ──────────────────────────────────────────────────────
    Box(
        modifier = Modifier
            .size(120.dp)
            .clip(CircleShape)
            .background(statusColor.copy(alpha = 0.1f)),
        contentAlignment = Alignment.Center
    ) {
        // contentDescription is null, so accessibility services skip the icon and rely on the
        // title text below for the scan outcome.
        Icon(
            imageVector = if (isSafe) Icons.Filled.Check else Icons.Filled.Warning,
            contentDescription = null,
            modifier = Modifier.size(70.dp),
            tint = statusColor
        )
    }

    Spacer(Modifier.height(24.dp))

    // ── Titre principal ──────────────────────────────────────────────────────
    Text(
        text = if (isSafe) "Aucune menace détectée"
        else "${lastResult.value?.threatsFound} Menace(s) détectée(s)",
        color = TextWhite,
        fontSize = 22.sp,
        fontWeight = FontWeight.Black
    )

    Spacer(Modifier.height(32.dp))

    // ── Carte résumé ────────────────────────────────────────────────────────
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            // When no result is loaded yet, lastResult.value is null and the count falls back to
            // 0, so the row shows "0".
            ScanResultRow(
                "Fichiers analysés",
                "${lastResult.value?.scannedFilesCount ?: 0}",
                TextWhite
            )
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 12.dp),
                color = DividerColor
            )
            // The label and colour come only from isSafe and statusColor, not from threatsFound,
            // so this row always matches the icon even if the count says otherwise.
            ScanResultRow(
                label = "Statut",
                value = if (isSafe) "SÉCURISÉ" else "DANGEREUX",
                valueColor = statusColor
            )
        }
    }

}

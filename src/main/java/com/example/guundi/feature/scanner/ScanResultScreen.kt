/*
 * Shows the outcome of the last scan stored in the history, once it has loaded: its status (safe
 * when it found no threat) and its summary through ScanStatusItem, then the button of
 * BackToHomeItem, which calls onDone. ScanResultRow draws one label and value line of the summary
 * card.
 */
package com.example.guundi.feature.scanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.feature.home.HomeViewModel
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.SecondaryText

@Composable
fun ScanResultScreen(
    onDone: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    val lastResult = viewModel.lastScanResult.collectAsState()
    val isSafe = (lastResult.value?.threatsFound ?: 0) == 0

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Drawn once the history has loaded, so a scan with threats never first reads as safe.
        if (lastResult.value != null) ScanStatusItem(if (isSafe) BadgeSafe else Danger, isSafe, lastResult).Content()
        BackToHomeItem(onDone).Content()
    }
}

@Composable
internal fun ScanResultRow(label: String, value: String, valueColor: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = SecondaryText, fontSize = 14.sp)
        Text(value, color = valueColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

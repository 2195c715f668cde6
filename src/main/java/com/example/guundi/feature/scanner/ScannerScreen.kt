/*
 * Shows a running file scan. The scan of the given mode starts when the screen resumes without a
 * finished scan (the view model ignores the call while a scan is active), so a failed scan also
 * restarts when the user comes back from granting storage access. The screen follows the view
 * model's progress with the current file, the percentage and the counts, and lists the detected
 * threats with their actions. A failed scan shows its error and a retry button; a finished one
 * offers to open the result screen through onResult.
 */
package com.example.guundi.feature.scanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.guundi.core.data.model.DetectedThreat
import com.example.guundi.feature.protection.ScanMode
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.ButtonText
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite

@Composable
fun ScannerScreen(
    mode: ScanMode,
    onResult: () -> Unit,
    viewModel: ScannerViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner, mode) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && !viewModel.uiState.value.isFinished) {
                viewModel.startScan(mode)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .padding(horizontal = 24.dp)
    ) {
        Spacer(Modifier.height(60.dp))
        Text(
            if (mode == ScanMode.QUICK) "Scan rapide" else "Scan complet",
            color = TextWhite,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.height(24.dp))

        val error = state.errorMessage
        if (error != null) {
            Text(error, color = Danger, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = { viewModel.retry(mode) },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Primary)
            ) {
                Text("RÉESSAYER", fontWeight = FontWeight.Bold, color = ButtonText)
            }
            return@Column
        }

        LinearProgressIndicator(
            progress = { state.progress },
            modifier = Modifier.fillMaxWidth(),
            color = Primary,
            trackColor = DividerColor
        )
        Spacer(Modifier.height(8.dp))
        Text("${(state.progress * 100).toInt()} %", color = TextWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(state.currentFile, color = SecondaryText, fontSize = 12.sp, maxLines = 1)
        Spacer(Modifier.height(8.dp))
        Text("Fichiers analysés : ${state.scannedCount}", color = TextWhite, fontSize = 14.sp)
        Text(
            "Menaces détectées : ${state.threatsFound}",
            color = if (state.threatsFound > 0) Danger else TextWhite,
            fontSize = 14.sp
        )

        if (state.isFinished) {
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = onResult,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Primary)
            ) {
                Text("VOIR LE RÉSULTAT", fontWeight = FontWeight.Bold, color = ButtonText)
            }
        }

        Spacer(Modifier.height(16.dp))
        // A copy, so the list the lambdas index stays fixed while the scanner keeps adding threats.
        val threats = state.detectedThreats.toList()
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            items(
                count = threats.size,
                key = ItemKeyLambda({ (it as DetectedThreat).filePath + "|" + it.fileName }, threats),
                contentType = ItemContentTypeLambda(DefaultContentType, threats)
            ) { index ->
                ThreatItemContent(index, threats, context)
            }
        }
    }
}

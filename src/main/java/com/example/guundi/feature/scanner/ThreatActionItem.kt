/*
 * Renders one detected threat as a card: its name, path, reason and severity, and the action that
 * fits it. A file threat offers to delete the file; an installed app, reported by the scanner with
 * "Application" as its path and its package name as its name, offers Android's uninstall request.
 * A deleted file is remembered for this card only, which then shows it as removed.
 */
package com.example.guundi.feature.scanner

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.core.data.model.DetectedThreat
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.ButtonText
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning
import java.io.File

@Composable
fun ThreatActionItem(threat: DetectedThreat, context: Context) {
    val isApp = threat.filePath == "Application"
    var removed by remember { mutableStateOf(false) }
    val severityColor = if (threat.severity >= 5) Danger else Warning

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(threat.fileName, color = TextWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(threat.filePath, color = SecondaryText, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            Text(threat.reason, color = severityColor, fontSize = 14.sp)
            Text("Gravité : ${threat.severity}/5", color = severityColor, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))

            if (removed) {
                Text("Fichier supprimé", color = BadgeSafe, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            } else {
                Button(
                    onClick = {
                        if (isApp) {
                            // The system asks the user to confirm the uninstall of this package.
                            val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:${threat.fileName}"))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } else {
                            removed = File(threat.filePath).delete()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Danger)
                ) {
                    Text(
                        text = if (isApp) "DÉSINSTALLER" else "SUPPRIMER",
                        fontWeight = FontWeight.Bold,
                        color = ButtonText
                    )
                }
            }
        }
    }
}

/*
 * Draws a 40 dp gap followed by a full-width, 56 dp high primary button that returns the user to
 * the dashboard through a callback held by BackToHomeItem.
 */
package com.example.guundi.feature.scanner

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.guundi.ui.theme.ButtonText
import com.example.guundi.ui.theme.Primary

/**
 * Holds only the click callback, so the Content extension can read it as a receiver property.
 */
internal class BackToHomeItem(
    val onBackToHome: () -> Unit,
)

/**
 * The click is passed unchanged to onBackToHome, so what navigation happens is decided by whoever
 * creates the holder.
 */
@Composable
internal fun BackToHomeItem.Content() {
    Spacer(Modifier.height(40.dp))

    // ── Bouton de retour ─────────────────────────────────────────────────────
    Button(
        onClick = onBackToHome,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Primary)
    ) {
        Text(
            text = "RETOUR AU DASHBOARD",
            fontWeight = FontWeight.Bold,
            color = ButtonText,
            fontSize = 14.sp
        )
    }

}

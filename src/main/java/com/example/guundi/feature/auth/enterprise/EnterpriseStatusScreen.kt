/*
 * Shows a static waiting screen to an enterprise whose application is still under review, and
 * holds no state of its own. A centered column stacks an hourglass, a title, an explanation and
 * one button. The button only calls onBackToLogin, so navigation is left to the caller.
 */
package com.example.guundi.feature.auth.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning

@Composable
fun EnterpriseStatusScreen(onBackToLogin: () -> Unit) {
    // The Box fills the screen and centers the column. The Top arrangement therefore only orders
    // children inside the wrapped column, rather than pinning them to the top of the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is decorative: contentDescription is null, so screen readers skip it and
            // rely on the title text.
            Icon(
                imageVector = Icons.Filled.HourglassEmpty,
                contentDescription = null,
                modifier = Modifier.size(100.dp),
                tint = Warning
            )

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = "Demande en attente",
                color = TextWhite, // Texte écriture blanc
                fontSize = 28.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(12.dp))

            // The embedded newline forces a break after the first sentence, and the 24sp
            // lineHeight gives the 16sp text 1.5 times spacing.
            Text(
                text = "Votre dossier est en cours de vérification par nos administrateurs.\nNous vous répondrons en moins de 24h.",
                color = SecondaryText, // Texte secondaire
                fontSize = 16.sp,
                lineHeight = 24.sp,
                textAlign = TextAlign.Center
            )

            // This is the largest gap, 48dp against 32 and 12 above, and it sets the action apart
            // from the message.
            Spacer(modifier = Modifier.height(48.dp))

            // fillMaxWidth spans the column's width inside its 32dp padding, and onClick passes
            // the callback straight through without wrapping it.
            Button(
                onClick = onBackToLogin,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Primary
                ),
                shape = RoundedCornerShape(16.dp)
            ) {
                Text("Retour à la connexion", fontWeight = FontWeight.Bold)
            }
        }
    }
}

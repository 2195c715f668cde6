/*
 * Renders a full-screen security alert from the type and description the route or the chat gives,
 * with one button that hands leaving to the caller through onBack.
 */
package com.example.guundi.feature.alert

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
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
import com.example.guundi.ui.theme.ButtonText
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.TextWhite

/**
 * Stateless: the two strings are shown exactly as given, and nothing navigates from here except
 * through onBack.
 */
@Composable
fun AlertScreen(type: String, description: String, onBack: () -> Unit) {
    // background comes before padding, so the colour also fills the 24 dp border; Center on both
    // axes keeps the short content in the middle of the screen.
    Column(
        modifier = Modifier.fillMaxSize().background(Background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Decorative icon: contentDescription is null, so screen readers go straight to the type
        // and description text.
        Icon(Icons.Filled.Warning, contentDescription = null, tint = Danger, modifier = Modifier.size(96.dp))
        Spacer(Modifier.height(20.dp))
        // Centred text keeps a title that wraps onto several lines aligned under the icon.
        Text(type, color = Danger, fontSize = 26.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(description, color = TextWhite, fontSize = 16.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        // onBack is passed as it is; the label speaks of home, but where the user lands is decided
        // by the caller.
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Primary)
        ) {
            // Fixed French label; it does not change with the type or the description.
            Text("Retour à l'accueil", color = ButtonText, fontWeight = FontWeight.Bold)
        }
    }
}

/*
 * First page of the setup flow: says why GUUNDI asks for permissions and lists the three steps to
 * come. The main button moves on to the notifications step, the back arrow leaves the flow.
 */
package com.example.guundi.feature.setup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.R
import com.example.guundi.ui.theme.TextWhite

@Composable
fun SetupInitScreen(
    onNavigateToPerm: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    SetupStepLayout(
        step = null,
        image = R.drawable.undraw_security,
        title = "Activons votre protection",
        text = "GUUNDI a besoin de quelques autorisations pour vous protéger en permanence. " +
            "Chaque étape vous explique à quoi elle sert.",
        primaryLabel = "COMMENCER",
        onPrimary = onNavigateToPerm,
        onBack = onNavigateBack,
    ) {
        Column(Modifier.fillMaxWidth()) {
            listOf(
                "1. Afficher les alertes",
                "2. Analyser vos fichiers",
                "3. Bloquer les liens dangereux"
            ).forEach { step ->
                Text(
                    step,
                    color = TextWhite,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(vertical = 6.dp)
                )
            }
        }
    }
}

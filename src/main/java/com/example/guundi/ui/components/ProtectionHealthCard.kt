/*
 * Shows the health of the protections from one ProtectionPermissionState snapshot: a line saying
 * whether every essential protection can run, the French label of each missing grant, and, while
 * something is missing, the "TERMINER LA CONFIGURATION" button that calls onSetup. The card only
 * draws the state it receives; re-reading it is the caller's job.
 */
package com.example.guundi.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.core.security.ProtectionPermissionState
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning

/**
 * Stateless: it reads only its parameters, so it recomposes when the caller passes a new state,
 * and onSetup is handed to the button unchanged.
 */
@Composable
fun ProtectionHealthCard(
    state: ProtectionPermissionState,
    onSetup: () -> Unit,
) {
    // This list is the one switch for the whole card: an empty list gives a green border, a check
    // icon, the all-active line and no button; one entry or more gives the warning colour, the
    // list of labels and the button.
    val missing = state.missingLabels
    // Full-width card; only its border colour depends on the state, while the container colour
    // stays CardBackground.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
        border = BorderStroke(1.dp, if (missing.isEmpty()) BadgeSafe else Warning)
    ) {
        Column(Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Decorative, with no content description, so it gives screen readers nothing to
                // announce; the heading text next to it carries the meaning.
                Icon(
                    if (missing.isEmpty()) Icons.Filled.CheckCircle else Icons.Filled.Warning,
                    contentDescription = null,
                    tint = if (missing.isEmpty()) BadgeSafe else Warning
                )
                Text(
                    "État des protections",
                    color = TextWhite,
                    fontWeight = FontWeight.Bold,
                    fontSize = 17.sp,
                    modifier = Modifier.padding(start = 10.dp)
                )
            }
            Spacer(Modifier.height(8.dp))
            if (missing.isEmpty()) {
                Text("Toutes les protections essentielles sont actives.", color = SecondaryText, fontSize = 14.sp)
            } else {
                Text("Autorisations manquantes :", color = SecondaryText, fontSize = 14.sp)
                // One row per label, in list order; a label present twice would show twice. Each
                // row carries the missing_permission tag, so tests can count the rows.
                missing.forEach { label ->
                    Row(
                        Modifier.padding(top = 6.dp).testTag("missing_permission"),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A fixed 16 dp cross in the danger colour, decorative like the header
                        // icon.
                        Icon(Icons.Filled.Close, contentDescription = null, tint = Danger, modifier = Modifier.size(16.dp))
                        Text(label, color = TextWhite, fontSize = 14.sp)
                    }
                }
                // An extra 14 dp gap before the button, present only in the missing branch, since
                // the button exists only there.
                Spacer(Modifier.height(14.dp))
                // The button does not refresh the card: after onSetup, the card changes only when
                // the caller passes a state with fewer missing labels. Its content is the shared
                // finishSetupLabel lambda, which fits the button's RowScope content slot.
                Button(
                    onClick = onSetup,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Primary, contentColor = Color.White),
                    content = finishSetupLabel
                )
            }
        }
    }
}

/*
 * Collects a scam testimony in a modal bottom sheet and hands it to the caller as a
 * ScamReportRequest. ScamReportSheet keeps every form field in local remembered state, checks the
 * title and story lengths on each recomposition, and builds the request only when the send button
 * is tapped. Submission progress comes back in through SubmitState, whose sending, confirmation
 * and error values drive the banners and the button. ChampTexte and ChoixDeroulant draw the shared
 * field styles. The dropdown stores the value of a (value, label) pair but shows its label, so
 * SCAM_TYPE_LABELS and CHANNEL_LABELS supply both what is sent and what the user reads.
 */
package com.example.guundi.feature.news

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.data.remote.ScamReportRequest
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.CardElevated
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning

/** Scam types as (value, label) pairs. */
val SCAM_TYPE_LABELS: List<Pair<String, String>> = listOf(
    "faux_gain" to "Faux gain ou loterie",
    "urgence_familiale" to "Fausse urgence familiale",
    "faux_recrutement" to "Faux recrutement ou bourse",
    "usurpation_operateur" to "Faux agent d'un opérateur",
    "usurpation_banque" to "Faux agent d'une banque",
    "faux_investissement" to "Fausse opportunité d'investissement",
    "demande_code" to "Demande de code secret",
    "renvoi_appel" to "Code de renvoi d'appel",
    "faux_support" to "Faux support technique",
    "sim_swap" to "Échange de carte SIM",
    "chantage" to "Chantage",
    "autre" to "Autre",
)

/** Contact channels as (value, label) pairs. */
val CHANNEL_LABELS: List<Pair<String, String>> = listOf(
    "sms" to "SMS",
    "whatsapp" to "WhatsApp",
    "appel" to "Appel téléphonique",
    "messenger" to "Messenger",
    "facebook" to "Facebook",
    "tiktok" to "TikTok",
    "telegram" to "Telegram",
    "email" to "E-mail",
    "autre" to "Autre",
)

/**
 * Bottom sheet for submitting a scam testimony.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScamReportSheet(
    submitState: SubmitState,
    onSend: (ScamReportRequest) -> Unit,
    onDismiss: () -> Unit,
) {
    // Each selector starts from the first pair's value, so the form opens on faux_gain and sms.
    // remember keeps all these values across recompositions, but they return to their defaults
    // once the sheet leaves composition.
    var scamType by remember { mutableStateOf(SCAM_TYPE_LABELS.first().first) }
    var channel by remember { mutableStateOf(CHANNEL_LABELS.first().first) }
    var title by remember { mutableStateOf("") }
    var story by remember { mutableStateOf("") }
    var excerpt by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    // Anonymous publication is the default, so the switch first appears checked.
    var anonymous by remember { mutableStateOf(true) }

    // The checks run on trimmed text, so whitespace alone never passes. For example, "  Arnaque "
    // trims to 7 characters and passes, and "Oui !" passes at exactly 5.
    val titleOk = title.trim().length >= 5
    val storyOk = story.trim().length >= 20
    // canSend is false while submitState.sending is true, so no second request can be built until
    // the first finishes.
    val canSend = titleOk && storyOk && !submitState.sending

    // Swiping the sheet away or tapping the scrim calls onDismiss, so the caller is the one that
    // removes the sheet from composition.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Background,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // The vertical scroll sits between the two paddings, so the 40 dp bottom padding scrolls
        // with the content and keeps the warning text away from the sheet's edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 40.dp),
        ) {
            // ── Header ─────────────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Signaler une arnaque",
                    color = TextWhite,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                )
                // The close icon calls the same onDismiss as swiping the sheet away, so both paths
                // behave alike.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Fermer", tint = TextWhite)
                }
            }
            Text(
                "Votre témoignage aide les autres à reconnaître le piège. " +
                    "Il est vérifié par notre équipe avant publication.",
                color = SecondaryText,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 4.dp, bottom = 20.dp),
            )

            // ── Feedback banners ───────────────────────────────────────────────
            submitState.confirmation?.let { msg ->
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = BadgeSafe.copy(alpha = 0.15f),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                ) {
                    Text(
                        "✅  $msg",
                        color = BadgeSafe,
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                        modifier = Modifier.padding(14.dp),
                    )
                }
            }
            // The confirmation and error banners are independent. If both are non-null they stack,
            // with confirmation first.
            submitState.error?.let { msg ->
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = Danger.copy(alpha = 0.15f),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                ) {
                    Text(msg, color = Danger, fontSize = 13.sp, modifier = Modifier.padding(14.dp))
                }
            }

            // ── Form ───────────────────────────────────────────────────────────
            ChoixDeroulant("Type d'arnaque", SCAM_TYPE_LABELS, scamType) { scamType = it }
            Spacer(Modifier.height(14.dp))
            ChoixDeroulant("Par quel moyen ?", CHANNEL_LABELS, channel) { channel = it }
            Spacer(Modifier.height(14.dp))

            // An edit that would go past 140 characters is rejected whole rather than cut short,
            // so an over-long paste leaves the title unchanged. The counter shows the untrimmed
            // length only once the title is valid; before that the hint takes its place. The red
            // outline appears only after something has been typed, so an empty form does not open
            // in error.
            ChampTexte(
                value = title,
                onValueChange = { if (it.length <= 140) title = it },
                label = "Titre",
                supporting = if (titleOk) "${title.length}/140" else "Au moins 5 caractères",
                isError = title.isNotEmpty() && !titleOk,
            )
            Spacer(Modifier.height(14.dp))

            // The story follows the same pattern, with a 3000-character cap and a 20-character
            // trimmed minimum. minLines 5 lets ChampTexte grow the field to 8 lines.
            ChampTexte(
                value = story,
                onValueChange = { if (it.length <= 3000) story = it },
                label = "Que s'est-il passé ?",
                supporting = if (storyOk) "${story.length}/3000" else "Au moins 20 caractères",
                isError = story.isNotEmpty() && !storyOk,
                minLines = 5,
            )
            Spacer(Modifier.height(14.dp))

            // The optional fields have length caps but no checks, and they never affect canSend.
            // Blank input is sent as null.
            ChampTexte(
                value = excerpt,
                onValueChange = { if (it.length <= 1000) excerpt = it },
                label = "Le message reçu (facultatif)",
                supporting = "Copiez-collez le message tel quel",
                minLines = 3,
            )
            Spacer(Modifier.height(14.dp))

            ChampTexte(
                value = contact,
                onValueChange = { if (it.length <= 255) contact = it },
                label = "Numéro ou lien utilisé (facultatif)",
                supporting = "Exemple : 65 XX XX XX",
            )
            Spacer(Modifier.height(14.dp))

            // Both cells take weight 1f, so the amount and city fields split the row evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
                Box(modifier = Modifier.weight(1f)) {
                    // Only strings of at most 10 digits are accepted, so the largest amount is
                    // 9,999,999,999, which fits in a Long. An empty string is allowed and becomes
                    // null in the request.
                    ChampTexte(
                        value = amount,
                        onValueChange = {
                            if (it.all(Char::isDigit) && it.length <= 10) amount = it
                        },
                        label = "Montant perdu (FCFA)",
                        supporting = "Laissez vide si aucune perte",
                        keyboardType = KeyboardType.Number,
                    )
                }
                Box(modifier = Modifier.weight(1f)) {
                    ChampTexte(
                        value = city,
                        onValueChange = { if (it.length <= 80) city = it },
                        label = "Ville (facultatif)",
                        supporting = "Exemple : Ouagadougou",
                    )
                }
            }
            Spacer(Modifier.height(18.dp))

            // The caption under the label follows the switch, telling the user whether their first
            // name will be shown.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = anonymous,
                    onCheckedChange = { anonymous = it },
                    colors = SwitchDefaults.colors(checkedThumbColor = Primary),
                )
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("Publier de façon anonyme", color = TextWhite, fontSize = 14.sp)
                    Text(
                        if (anonymous) "Votre nom n'apparaîtra pas" else "Votre prénom sera affiché",
                        color = SecondaryText,
                        fontSize = 12.sp,
                    )
                }
            }
            Spacer(Modifier.height(24.dp))

            // The request is built from the current state at tap time. Title and story are
            // trimmed, optional text becomes null when blank, and the amount becomes null when
            // empty. For example, amount "15000" sends 15000L and "" sends null.
            Button(
                onClick = {
                    onSend(
                        ScamReportRequest(
                            scam_type = scamType,
                            channel = channel,
                            title = title.trim(),
                            story = story.trim(),
                            message_excerpt = excerpt.trim().ifBlank { null },
                            contact_value = contact.trim().ifBlank { null },
                            amount_lost = amount.toLongOrNull(),
                            city = city.trim().ifBlank { null },
                            is_anonymous = anonymous,
                        )
                    )
                },
                enabled = canSend,
                modifier = Modifier.fillMaxWidth().height(54.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Primary,
                    disabledContainerColor = CardElevated,
                ),
            ) {
                // While sending, a spinner replaces the label. The button is disabled at the same
                // moment because canSend is false.
                if (submitState.sending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.5.dp,
                        color = Color.White,
                    )
                } else {
                    Text(
                        "Envoyer mon signalement",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // This warning shows under the button in every state, including while sending and
            // after confirmation.
            Text(
                "Ne partagez jamais vos codes secrets, même dans un signalement.",
                color = Warning,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 14.dp),
            )
        }
    }
}

/** A consistently styled text field for the report form. */
@Composable
private fun ChampTexte(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    supporting: String? = null,
    isError: Boolean = false,
    minLines: Int = 1,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // supporting is wrapped in a composable lambda only when it is non-null, so fields without
    // help text get no supporting slot. maxLines comes from minLines: single-line fields stay at
    // 1, and multi-line fields can grow three lines past their minimum. For example, minLines 3
    // gives maxLines 6.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        supportingText = supporting?.let { { Text(it, fontSize = 11.sp) } },
        isError = isError,
        singleLine = false,
        minLines = minLines,
        maxLines = if (minLines > 1) minLines + 3 else 1,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextWhite,
            unfocusedTextColor = TextWhite,
            cursorColor = Primary,
            focusedBorderColor = Primary,
            unfocusedBorderColor = DividerColor,
            focusedLabelColor = Primary,
            unfocusedLabelColor = SecondaryText,
        ),
    )
}

/** A dropdown select field over a list of (value, label) pairs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChoixDeroulant(
    label: String,
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    // The open state is local to each dropdown, so the two selectors open and close independently.
    var expanded by remember { mutableStateOf(false) }
    // The shown text is looked up from the stored value. A value missing from options shows an
    // empty field rather than failing.
    val selectedLabel = options.firstOrNull { it.first == selected }?.second.orEmpty()

    // onExpandedChange flips the current state, so tapping the anchor opens a closed menu and
    // closes an open one.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
    ) {
        // The field is read-only and ignores edits. Anchoring it with PrimaryNotEditable makes it
        // a tap target for the menu rather than a text input.
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextWhite,
                unfocusedTextColor = TextWhite,
                focusedBorderColor = Primary,
                unfocusedBorderColor = DividerColor,
                focusedLabelColor = Primary,
                unfocusedLabelColor = SecondaryText,
            ),
        )
        // Picking an item reports the pair's value, not its label, then closes the menu. Tapping
        // outside closes the menu without changing the selection.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { (value, optionLabel) ->
                DropdownMenuItem(
                    text = { Text(optionLabel) },
                    onClick = {
                        onSelect(value)
                        expanded = false
                    },
                )
            }
        }
    }
}

/*
 * Renders the trust hub: one lazy list with the title, the loading, error and success banners, the
 * account card (sign-in entry for a visitor; organisation, validation state, publish form or the
 * reason it is missing for an enterprise; sign-out for any session), the kind tabs and the offers.
 * The banners stand under the publish button when the form is shown, else at the top. The hub is
 * refreshed once with the stored account type; a tab narrows the offers shown and gives its kind
 * to a published offer (INFORMATION under "Toutes"), and tapping an offer hands its id to
 * onOfferClick. Sign-out clears the session through logoutSession, then leaves through onSignIn.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.data.remote.TrustOfferCreateRequest
import com.example.guundi.data.remote.TrustOfferDto
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The account type is read once for the refresh, while the collected value picks the account card,
 * so the card follows the session as soon as it is read.
 */
@Composable
fun TrustHubScreen(
    sessionManager: SessionManager,
    onOfferClick: (Long) -> Unit,
    onSignIn: () -> Unit,
    viewModel: TrustHubViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // With initial = null, the account card shows the sign-in text until the flow's first value
    // arrives, even for a signed-in user.
    val accountType by sessionManager.accountType.collectAsState(initial = null)
    val scope = rememberCoroutineScope()
    // null is the "all kinds" tab.
    val selectedKind = remember { mutableStateOf<String?>(null) }
    // The seven form fields are remembered in this composable. They survive recomposition but
    // reset when the screen leaves composition, and publish only receives a copy of their values,
    // so they are not cleared after sending.
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val level = remember { mutableStateOf("") }
    val deadline = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }

    // Keyed on Unit, so refresh runs once when the screen enters composition. first() waits for
    // the account type flow's first value, which may be null for a visitor, and passes it to the
    // view model.
    LaunchedEffect(Unit) {
        viewModel.refresh(sessionManager.accountType.first())
    }

    // Tabs come from the offers loaded now: "Toutes", then each distinct offer_kind in order of
    // first appearance, so kinds A, B, A give Toutes, A, B. If a refresh removes the selected
    // kind, selectedKind keeps it, no tab is highlighted and the list is empty.
    val tabs = listOf(OfferTab("Toutes", null)) +
        state.offers.map { it.offer_kind }.distinct().map { OfferTab(it, it) }
    // A null kind keeps every offer; otherwise only offers whose offer_kind equals it exactly are
    // kept.
    val shown = state.offers.filter { selectedKind.value == null || it.offer_kind == selectedKind.value }
    // Under Toutes a new offer is sent as INFORMATION, while under tab A it is sent as A. The form
    // can therefore publish only kinds already listed, plus INFORMATION.
    val publishKind = selectedKind.value ?: "INFORMATION"
    // Both tests use collected values: the form appears only for the exact string ENTERPRISE and
    // only after the view model reports the organisation as validated.
    val canPublish = accountType == "ENTERPRISE" && state.isValidated
    // banners is an extension lambda run inside the LazyColumn builder, so the same items can be
    // placed at either spot. The error strip comes before the message strip, and both close
    // through clearMessage.
    val banners: LazyListScope.() -> Unit = {
        state.error?.let { error ->
            item { Banner(error, Danger, viewModel::clearMessage) }
        }
        state.message?.let { message ->
            item { Banner(message, BadgeSafe, viewModel::clearMessage) }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Background).testTag("trusthub_list"),
        contentPadding = PaddingValues(start = 24.dp, end = 24.dp, top = 60.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text("Hub de confiance", color = TextWhite, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Text(
                "Offres publiées par des organisations vérifiées",
                color = SecondaryText,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }

        // The loading row is an extra item above the account card. It does not hide the offers, so
        // earlier offers stay listed while a refresh runs.
        if (state.isLoading) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(color = Primary, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(12.dp))
                    Text("Chargement…", color = SecondaryText, fontSize = 14.sp)
                }
            }
        }
        // This call and the one after the publish button test canPublish in opposite ways, so
        // exactly one runs and each banner appears once.
        if (!canPublish) banners()

        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = CardBackground),
                border = BorderStroke(1.dp, DividerColor)
            ) {
                Column(modifier = Modifier.padding(18.dp)) {
                    // null covers both a visitor and the moment before the session flow first
                    // emits.
                    if (accountType == null) {
                        Text(
                            "Connectez-vous pour publier les offres de votre organisation.",
                            color = SecondaryText,
                            fontSize = 14.sp
                        )
                        Spacer(Modifier.height(12.dp))
                        Button(
                            onClick = onSignIn,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = Primary),
                            shape = RoundedCornerShape(16.dp)
                        ) {
                            Text("Se connecter", fontWeight = FontWeight.Bold)
                        }
                    } else {
                        // Any other non-null account type gets no organisation lines, only the
                        // sign-out button.
                        if (accountType == "ENTERPRISE") {
                            // The word Organisation is used when the view model has no
                            // organisation name.
                            Text(state.organization ?: "Organisation", color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            Text(
                                if (state.isValidated) "Organisation validée" else "Validation en attente",
                                color = if (state.isValidated) BadgeSafe else Warning,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 4.dp)
                            )
                            if (!state.isValidated) {
                                Text(
                                    "Votre organisation doit être validée par nos administrateurs avant de publier des offres.",
                                    color = SecondaryText,
                                    fontSize = 14.sp,
                                    modifier = Modifier.padding(top = 8.dp)
                                )
                            }
                        }
                        // logoutSession runs in rememberCoroutineScope, which is cancelled when
                        // the screen leaves composition, and gets onSignIn as where to go once the
                        // session is cleared.
                        TextButton(onClick = { scope.launch { logoutSession(sessionManager, onSignIn) } }) {
                            Text("Se déconnecter", color = Danger, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // The publish form: only a validated enterprise gets it.
        if (canPublish) {
            item { Text("Nouvelle offre", color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
            // The kind has no form field of its own: it follows the tab selected in the row below,
            // as computed in publishKind.
            item { Text("Type de l'offre : $publishKind (onglet choisi ci-dessous)", color = SecondaryText, fontSize = 14.sp) }
            // Each field item wraps one of the remembered states above and is drawn by calling its
            // Content inside with(...).
            item { with(PublishOfferTitleItem(title)) { Content() } }
            item { with(PublishOfferDescriptionItem(description)) { Content() } }
            item { with(PublishOfferCategoryItem(category)) { Content() } }
            item { with(PublishOfferLevelItem(level)) { Content() } }
            item { with(PublishOfferDeadlineItem(deadline)) { Content() } }
            item { with(PublishOfferContactItem(contact)) { Content() } }
            item { with(PublishOfferUrlItem(url)) { Content() } }
            item {
                // The request is built from the field values at the moment of the tap, and the
                // button is disabled while the view model reports loading. With contact x@y,
                // contact_email gets it and contact_phone is null; with 0123 it becomes
                // contact_phone instead. A blank contact sets neither. Blank deadline and url
                // become null, but title, description, category and level are sent even when
                // empty.
                Button(
                    onClick = {
                        // The single contact field is an e-mail when it holds an @, else a phone.
                        val isEmail = "@" in contact.value
                        viewModel.publish(
                            TrustOfferCreateRequest(
                                title = title.value,
                                description = description.value,
                                category = category.value,
                                level = level.value,
                                deadline = deadline.value.ifBlank { null },
                                contact_email = contact.value.takeIf { isEmail },
                                contact_phone = contact.value.ifBlank { null }.takeIf { !isEmail },
                                official_url = url.value.ifBlank { null },
                                offer_kind = publishKind
                            )
                        )
                    },
                    enabled = !state.isLoading,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Primary),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text("Publier cette offre", fontWeight = FontWeight.Bold)
                }
            }
            // In this branch the strips follow the publish button, so the outcome of a publish
            // shows next to the button that sent it.
            banners()
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // isSelected compares kinds, so Toutes, whose kind is null, is highlighted while
                // selectedKind is null.
                tabs.forEach { tab ->
                    val isSelected = tab.kind == selectedKind.value
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (isSelected) Primary else CardBackground,
                        border = if (!isSelected) BorderStroke(1.dp, DividerColor) else null
                    ) {
                        // clickable comes before padding, so the tap area includes the padding.
                        // SelectOfferKindAction is built from the tab and the selected-kind state
                        // and used as the click handler.
                        Text(
                            text = tab.label,
                            color = if (isSelected) Color.White else SecondaryText,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            modifier = Modifier
                                .clickable(onClick = SelectOfferKindAction(tab, selectedKind))
                                .padding(horizontal = 20.dp, vertical = 10.dp)
                        )
                    }
                }
            }
        }

        // The empty text is held back while loading, so it does not appear before the first offers
        // arrive. It also shows when the selected kind has no offers.
        if (shown.isEmpty() && !state.isLoading) {
            item { Text("Aucune offre pour le moment.", color = SecondaryText, fontSize = 14.sp) }
        }
        // items is given no key, so cards are identified by position in the list; a tap passes
        // offer.id to onOfferClick.
        items(shown) { offer -> OfferCard(offer, onClick = { onOfferClick(offer.id) }) }
    }
}

/**
 * A coloured strip with the text and a close button that calls onClose.
 */
@Composable
private fun Banner(text: String, color: Color, onClose: () -> Unit) {
    // The background is the text colour at 18% alpha, so one colour tints the whole strip; error
    // uses Danger and message uses BadgeSafe.
    Surface(shape = RoundedCornerShape(12.dp), color = color.copy(alpha = 0.18f), modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 14.dp)) {
            Text(text, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = "Fermer", tint = color)
            }
        }
    }
}

/**
 * One offer: category and level, title, organisation and the deadline when there is one.
 */
@Composable
private fun OfferCard(offer: TrustOfferDto, onClick: () -> Unit) {
    // The whole card is clickable. deadline is the only optional line, shown in Warning colour
    // with its own label.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground.copy(alpha = 0.8f)),
        border = BorderStroke(1.dp, DividerColor.copy(alpha = 0.5f))
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(offer.category, color = Primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(offer.level, color = SecondaryText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))
            Text(offer.title, color = TextWhite, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(offer.organization, color = SecondaryText, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
            offer.deadline?.let {
                Text("Date limite : $it", color = Warning, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }
    }
}

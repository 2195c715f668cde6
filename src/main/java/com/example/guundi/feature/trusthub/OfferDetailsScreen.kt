/*
 * Shows one trust-hub offer: it asks the view model to load offerId, then draws the offer's fields,
 * its official link (opened through the platform URI handler) and its contacts. While loading a
 * spinner shows; on failure the view model's text (the 404 one when the offer is gone) shows in
 * place of the offer. The back arrow only calls onBack.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning

/**
 * Everything below the header comes from viewModel.state; the screen itself keeps only the URI
 * handler and the load trigger.
 */
@Composable
fun OfferDetailsScreen(
    offerId: Long,
    onBack: () -> Unit,
    viewModel: TrustHubViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val uriHandler = LocalUriHandler.current

    // Keyed on offerId, so loadOffer runs once per id and runs again only when a different id is
    // passed. Recomposition alone does not reload.
    LaunchedEffect(offerId) {
        viewModel.loadOffer(offerId)
    }

    Column(modifier = Modifier.fillMaxSize().background(Background).padding(top = 48.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 8.dp)) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = TextWhite)
            }
            Text("Détails de l’offre", color = TextWhite, fontSize = 22.sp, fontWeight = FontWeight.Black)
        }

        // The offer is copied to a local value because state is a delegated property read anew at
        // each access. The copy can be smart-cast to non-null in the offer branch.
        val offer = state.offer
        // Branch order sets priority. While isLoading is set the spinner wins, even if an earlier
        // offer or error is still there, and an offer wins over an error. When none of the three
        // holds, only the header is drawn.
        when {
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Primary)
            }
            offer != null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp)
            ) {
                Text(offer.category, color = Primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(offer.title, color = TextWhite, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(offer.organization, color = SecondaryText, fontSize = 15.sp, modifier = Modifier.padding(top = 4.dp))
                Spacer(Modifier.height(16.dp))
                Text(offer.description, color = TextWhite, fontSize = 15.sp, lineHeight = 22.sp)
                Spacer(Modifier.height(16.dp))
                // offer_kind, level and the publication date are always shown; contract_type and
                // deadline appear only when they are not null.
                Field("Type", offer.offer_kind)
                Field("Niveau", offer.level)
                offer.contract_type?.let { Field("Contrat", it) }
                offer.deadline?.let { Field("Date limite", it) }
                // take(10) keeps at most the first ten characters, which is the date part when
                // created_at is an ISO-8601 timestamp. A shorter string is shown whole.
                Field("Publiée le", offer.created_at.take(10))
                offer.official_url?.let { link ->
                    Spacer(Modifier.height(16.dp))
                    Text("Lien officiel", color = SecondaryText, fontSize = 12.sp)
                    // The link is shown exactly as received, and the whole text is clickable and
                    // passes it unchanged to LocalUriHandler.
                    Text(
                        link,
                        color = Primary,
                        fontSize = 15.sp,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable { uriHandler.openUri(link) }
                    )
                }
                // The Contacts heading appears only when at least one of the two values is
                // present, so an offer without contacts has no empty section.
                if (offer.contact_email != null || offer.contact_phone != null) {
                    Spacer(Modifier.height(16.dp))
                    Text("Contacts", color = TextWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    offer.contact_email?.let { Field("E-mail", it) }
                    offer.contact_phone?.let { Field("Téléphone", it) }
                }
            }
            // The elvis repeats the null check because state.error is read again through the
            // delegate; this branch is only reached with a non-null error.
            state.error != null -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(state.error ?: "", color = Warning, fontSize = 16.sp)
            }
        }
    }
}

/**
 * One "label: value" line of the offer.
 */
@Composable
private fun Field(label: String, value: String) {
    // The label gets its own " : " separator here, so callers pass only the bare word.
    Row(modifier = Modifier.padding(top = 6.dp)) {
        Text("$label : ", color = SecondaryText, fontSize = 14.sp)
        Text(value, color = TextWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

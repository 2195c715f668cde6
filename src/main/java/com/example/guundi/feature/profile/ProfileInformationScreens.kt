/*
 * Builds three full-screen information pages: help and support, about, and privacy. Each public
 * screen passes its title and onBack callback to InformationScaffold, which draws a fixed
 * back-and-title row above a scrolling column holding the screen's content. The help page uses
 * ContactButton rows whose clicks start Android intents, while the about and privacy pages stack
 * InfoCard rows of icon, title and body. No state is kept, and leaving a screen is handled
 * entirely by the caller through onBack.
 */
package com.example.guundi.feature.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.BuildConfig
import com.example.guundi.ui.components.GuundiAiAvatar
import com.example.guundi.ui.theme.*

private const val SUPPORT_EMAIL = "support@mail.example"
/**
 * The number dialled and the label shown on its button are written separately, so changing a
 * number here also requires changing the matching label string passed to ContactButton.
 */
private const val SUPPORT_PHONE_ONE = "+22600000001"
private const val SUPPORT_PHONE_TWO = "+22600000002"

@Composable
fun HelpSupportScreen(onBack: () -> Unit) {
    // Read during composition because the click lambdas below run outside composition, where
    // LocalContext.current cannot be read.
    val context = LocalContext.current
    InformationScaffold("Aide et support", onBack) {
        // align is available because the scaffold runs this content in a ColumnScope, so only the
        // avatar is centred while the text stays start-aligned.
        GuundiAiAvatar(Modifier.align(Alignment.CenterHorizontally).padding(8.dp).size(82.dp))
        Spacer(Modifier.height(14.dp))
        Text("Vous avez un doute, une difficulté ou simplement besoin d’être rassuré ? Écrivez-nous. Aucun problème n’est trop petit lorsqu’il concerne votre sécurité.", color = TextWhite, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(20.dp))
        ContactButton(Icons.Filled.Email, "Écrire par e-mail", SUPPORT_EMAIL) {
            // ACTION_SENDTO with a mailto: URI resolves only to apps that handle that scheme, and
            // the subject is prefilled through EXTRA_SUBJECT.
            context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_EMAIL")).putExtra(Intent.EXTRA_SUBJECT, "Aide GUUNDI"))
        }
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is required.
        ContactButton(Icons.Filled.Phone, "Appeler le premier numéro", "00 226 00 00 00 01") { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$SUPPORT_PHONE_ONE"))) }
        ContactButton(Icons.Filled.Phone, "Appeler le second numéro", "00 226 00 00 00 02") { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$SUPPORT_PHONE_TWO"))) }
        Spacer(Modifier.height(14.dp))
        Text("Conseil : ne joignez jamais votre mot de passe, votre code PIN ou un code secret reçu par SMS à votre demande d’aide.", color = SecondaryText, fontSize = 13.sp)
    }
}

@Composable
fun AboutGuundiScreen(onBack: () -> Unit) {
    InformationScaffold("À propos de GUUNDI", onBack, ProfileInformationContent.aboutContent)
}

@Composable
fun PrivacyScreen(onBack: () -> Unit) {
    InformationScaffold("Confidentialité", onBack, ProfileInformationContent.privacyContent)
}

@Composable
private fun InformationScaffold(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(Background)) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ProfileInformationContent.backArrowIcon)
                Text(title, color = TextWhite, fontSize = 21.sp, fontWeight = FontWeight.Bold)
            }
            // weight(1f) gives the body all the height left below the header, so the header stays
            // in place and only the body scrolls. Padding follows verticalScroll, so it sits
            // inside the scrolled content and moves with it.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 10.dp), content = content)
        }
    }
}

@Composable
private fun ContactButton(icon: ImageVector, title: String, value: String, onClick: () -> Unit) {
    // The Button's content slot is a row, so the icon and the text column sit side by side.
    // runCatching keeps a device with no mail or dialer app (ActivityNotFoundException) from
    // crashing the app; the address or number stays shown on the button.
    Button(onClick = { runCatching(onClick) }, modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = CardBackground)) {
        // The icon has no content description because the title text beside it already names the
        // action for accessibility services.
        Icon(icon, contentDescription = null, tint = Primary)
        // weight(1f) lets the two texts take the width left after the icon, so long values wrap
        // instead of pushing the icon out.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp, vertical = 5.dp)) {
            Text(title, color = TextWhite, fontWeight = FontWeight.SemiBold)
            Text(value, color = SecondaryText, fontSize = 13.sp)
        }
    }
}

@Composable
internal fun InfoCard(icon: ImageVector, title: String, body: String) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = CardBackground), border = BorderStroke(1.dp, DividerColor)) {
        // Top alignment keeps the icon level with the title when the body wraps over several
        // lines.
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, contentDescription = null, tint = Primary)
            Column(Modifier.weight(1f)) {
                Text(title, color = TextWhite, fontWeight = FontWeight.Bold)
                Text(body, color = SecondaryText, fontSize = 14.sp, lineHeight = 21.sp, modifier = Modifier.padding(top = 5.dp))
            }
        }
    }
}
